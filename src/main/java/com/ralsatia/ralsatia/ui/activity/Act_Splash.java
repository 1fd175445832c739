/*
 * Opens the app: on create it compares the installed version code through CacheManager, makes the
 * system bars transparent on API 21 and above, and shows either a guide fragment or a launch-ad
 * fragment. When the activity is not the root of its task it finishes at once and skips the rest
 * of startup. Otherwise it registers for push, loads message options and starts the GPS service.
 * The launch-ad fragment reports its close through onRetry, which opens the main screen only when
 * needLogin is false.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.service.SendGPSService;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.fragment.GuideFragment;
import com.ralsatia.ralsatia.ui.fragment.LaunchAdFragment;
import com.ralsatia.ralsatia.util.CacheManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

public class Act_Splash extends BaseActivity implements LaunchAdFragment.OnCloseListener {
    /**
     * Set once in onCreate. It picks the fragment in showContentFragment and blocks goToMain while
     * true.
     */
    private boolean needLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // needLogin is true when the version check returns false. It must be set before
        // showContentFragment reads it.
        needLogin = !CacheManager.getInstance().checkAndSaveVersionCode(LeCarShareApplication.getVersionCode());
        //透明状态栏
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // Clearing the translucent flags and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
            // required for the bar colours set below to take effect. The layout flags let the
            // content draw behind both bars.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.start_main);
        // A non-root splash was started on top of an existing task, so it closes without
        // registering push or starting the service a second time.
        if (!isTaskRoot()) {
            finish();
        } else {
            // 注册接口
            XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    // The callback's data is cast straight to String and stored as the push token.
                    String token = (String) data;
                    CacheManager.getInstance().saveXgToken(token);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                }
            });
            showContentFragment();
            CacheManager.getInstance().fetchMessageOptions();
            // The GPS service starts only on the task-root path.
            SendGPSService.start(this,"1");
        }
    }

    private void showContentFragment() {
        // The guide fragment gets no listener, so only the ad fragment can lead to goToMain.
        if (needLogin) {
            GuideFragment fragment = new GuideFragment();
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(R.id.content_frame, fragment);
            tx.commit();
        } else {
            LaunchAdFragment fragment = new LaunchAdFragment();
            fragment.setListener(this);
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(R.id.content_frame, fragment);
            tx.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private boolean isVersionOutdated(String versionCode) {
        try {
            int code = Integer.parseInt(versionCode);
            return LeCarShareApplication.getVersionCode() < code;
        } catch (Exception e) {

        }
        return true;
    }

    private void goToMain() {
        // With needLogin true this does nothing and the splash stays on screen.
        if (!needLogin) {
            Intent intent = new Intent(this, Act_Main.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Callback from LaunchAdFragment.OnCloseListener, registered in showContentFragment.
     */
    @Override
    public void onRetry() {
        goToMain();
    }
}
