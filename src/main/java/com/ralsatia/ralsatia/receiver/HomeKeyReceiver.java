package com.ralsatia.ralsatia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsatia.ralsatia.ui.BaseActivity;

/**
 * Registered by each started activity for ACTION_CLOSE_SYSTEM_DIALOGS. When the home key sent it,
 * the next activity to start refreshes the user info (BaseActivity's reload flag).
 */
public class HomeKeyReceiver extends BroadcastReceiver {
    private static final String KEY_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && REASON_HOME_KEY.equals(intent.getStringExtra(KEY_REASON))) {
            BaseActivity.setNeedReload(true);
        }
    }
}
