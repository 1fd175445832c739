/*
 * Holds one shared receiver that finishes the activity it was registered from when the finish
 * action arrives. createFinishIntent builds that broadcast and getIntentFilter matches it. A true
 * flag extra spares Act_Main while other registered activities still close.
 */
package com.ralsatia.ralsatia.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsatia.ralsatia.ui.activity.Act_Main;

public class FinishActivityReceiver extends BroadcastReceiver {

    private static FinishActivityReceiver instance;
    private FinishActivityReceiver() {}

    public static FinishActivityReceiver getInstance() {
        if (instance == null) { instance = new FinishActivityReceiver();}
        return  instance;
    }

    public static final String ACTION_FINISH_ACTIVITY = "com.ralsatia.ralsatia.receiver.finish_activity";
    public static final String KEY_DONT_FINISH_MAIN = "key_dont_finish_MainActivity";

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_FINISH_ACTIVITY);
    }

    public static Intent createFinishIntent(boolean dontFinishMain) {
        Intent intent = new Intent(ACTION_FINISH_ACTIVITY);
        intent.putExtra(KEY_DONT_FINISH_MAIN, dontFinishMain);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean dontFinishMain = intent.getBooleanExtra(KEY_DONT_FINISH_MAIN, false);
        // Finishes unless the flag is set and the receiving context is Act_Main. With the flag
        // true, an Act_Main context is skipped. With the flag false or absent, Act_Main finishes
        // too.
        if (!(dontFinishMain && context instanceof Act_Main)) {
            // Contexts that are not activities are ignored, so nothing happens for them.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
