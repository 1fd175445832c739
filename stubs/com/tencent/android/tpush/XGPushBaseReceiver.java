// Stand-in for XGPush's com.tencent.android.tpush.XGPushBaseReceiver: the base of the app's push
// receiver. No push service runs here; a tapped notification reaches the receiver as a broadcast
// with the action ACTION_FEEDBACK and the message's custom content in EXTRA_CUSTOM_CONTENT. It is
// handed to onNotifactionClickedResult, then, as the push service does for a tapped notification,
// the app's launcher activity opens.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_FEEDBACK.equals(intent.getAction())) {
            onNotifactionClickedResult(context, new XGPushClickedResult(intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);
}
