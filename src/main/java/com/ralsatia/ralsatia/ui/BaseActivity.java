/*
 * Base for the app's activities. Each activity registers the shared finish receiver for its whole
 * life and a home-key receiver while it is started. It also records itself as the current activity
 * on resume and tracks whether it is resumed. A static reload flag, settable from anywhere, makes
 * the next activity to start refresh the user info through CacheManager, with itself as the
 * callback. Helpers show or hide the soft keyboard.
 */
package com.ralsatia.ralsatia.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.receiver.FinishActivityReceiver;
import com.ralsatia.ralsatia.receiver.HomeKeyReceiver;
import com.ralsatia.ralsatia.util.CacheManager;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity implements CacheManager.Callback {

    /**
     * Static, so one flag serves all activities; only the first activity to start after it is set
     * consumes it.
     */
    private static boolean needReload = false; //  是否需要重新加载。
    private boolean resumed;
    private HomeKeyReceiver homeKeyReceiver;

    public static void setNeedReload(boolean need) {
        needReload = need;
    }

    public static boolean isNeedReload() {
        return needReload;
    }

    public boolean isActivityResumed() { return resumed; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeKeyReceiver = new HomeKeyReceiver();
        // The same receiver object is registered by every live activity. Each registration is
        // removed in onDestroy, keeping the pair balanced.
        registerReceiver(FinishActivityReceiver.getInstance(), FinishActivityReceiver.getIntentFilter());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (needReload) {
            // Cleared before the refresh, so activities that start later do not refresh again.
            needReload = false;
            onRetry();
        }
        // Registered in onStart and removed in onStop, so the receiver is active only while the
        // activity is visible. The two must stay matched, because unregistering a receiver that is
        // not registered throws.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(homeKeyReceiver);
    }

    private void onRetry() {
        CacheManager.getInstance().refreshUserInfo(this, this);
    }

    /**
     * Empty callbacks for the refresh started in onRetry; subclasses override them to react.
     */
    @Override
    public void onSuccess() {}

    @Override
    public void onFailure() {}

    @Override
    protected void onResume() {
        // Keeps landscape activities in landscape and sets every other one to portrait on each
        // resume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        LeCarShareApplication.setCurrentActivity(this);
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(FinishActivityReceiver.getInstance());
        super.onDestroy();
    }

    public void hideSystemKeyBoard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSystemKeyBoard(final View targetView) {
        // Waits 100 ms before showing the keyboard. The task runs on the timer's own thread and
        // cancels the timer so that thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(targetView, InputMethodManager.SHOW_FORCED);
                timer.cancel();
            }
        }, 100);
    }
}
