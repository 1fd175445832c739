// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI, the app's handle on the
// WeChat client (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean openWXApp();

    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
