package com.ralsatia.ralsatia.receiver;

import android.content.Context;

import com.ralsatia.ralsatia.util.CacheManager;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;

/**
 * Receives XGPush messages. A tapped notification's custom content ({"subject":n}) is kept as the
 * pending push message that Act_Main opens.
 */
public class PushMessageReceiver extends XGPushBaseReceiver {

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult result) {
        CacheManager.getInstance().savePushMessage(result.getCustomContent());
    }
}
