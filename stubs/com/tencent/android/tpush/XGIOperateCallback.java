// Stand-in for XGPush's com.tencent.android.tpush.XGIOperateCallback: told how a push operation
// such as XGPushManager.registerPush ended.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
