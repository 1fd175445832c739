package com.ralsatia.ralsatia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralsatia.ralsatia.skin.SkinManager;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.activity.Act_CarIntroList;
import com.ralsatia.ralsatia.ui.activity.Act_CouponList;
import com.ralsatia.ralsatia.ui.activity.Act_Feedback;
import com.ralsatia.ralsatia.ui.activity.Act_IdAuth;
import com.ralsatia.ralsatia.ui.activity.Act_Login;
import com.ralsatia.ralsatia.ui.activity.Act_Profile;
import com.ralsatia.ralsatia.ui.activity.Act_Recharge;
import com.ralsatia.ralsatia.ui.activity.Act_RecommandSite;
import com.ralsatia.ralsatia.util.CacheManager;

import org.json.JSONObject;

/**
 * The application: keeps the app context, the activity last resumed and how many activities are
 * started (for the foreground check), and builds the screens a push message opens.
 */
public class LeCarShareApplication extends Application {

    public static LeCarShareApplication instance;
    public static Context appContext;
    public static Context context;

    private static Activity currentActivity;
    private static int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        context = appContext;
        currentActivity = null;
        startedActivities = 0;
        CacheManager.getInstance().init(appContext);
        SkinManager.getInstance().init(appContext);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static LeCarShareApplication getInstance() {
        return instance;
    }

    /**
     * Where ApiCallback's error handling shows its dialogs and starts screens: as getCurrentContext.
     */
    public static Context getContext() {
        return getCurrentContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The activity last resumed, or the app context when there is none (dialogs need an activity).
     */
    public static Context getCurrentContext() {
        return currentActivity != null ? currentActivity : appContext;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(BaseActivity activity) {
        currentActivity = activity;
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * True while at least one of the app's activities is started, so moving from one screen to
     * another keeps the app in the foreground.
     */
    public static boolean isAppInForeground(Context context) {
        return startedActivities > 0;
    }

    /**
     * The screen for a push message {"subject":n}: 1 recharge, 2 coupons, 3 ID check, 5 feedback,
     * 6 recommend a station, 7 car introductions, 8 profile. Subjects 1, 2, 3 and 8 need a
     * logged-in user and open the login screen otherwise. Null for any other subject or a message
     * that does not parse.
     */
    public static Intent buildPushIntent(Context context, String message) {
        int subject;
        try {
            subject = new JSONObject(message).getInt("subject");
        } catch (Exception e) {
            return null;
        }
        boolean loginRequired = subject == 1 || subject == 2 || subject == 3 || subject == 8;
        if (loginRequired && !CacheManager.getInstance().isLoggedIn()) {
            return new Intent(context, Act_Login.class);
        }
        switch (subject) {
            case 1:
                return new Intent(context, Act_Recharge.class);
            case 2:
                return new Intent(context, Act_CouponList.class);
            case 3:
                Intent intent = new Intent(context, Act_IdAuth.class);
                intent.putExtra("key_new_user", CacheManager.getInstance().getUserOrDefault().isNewUser());
                return intent;
            case 5:
                return new Intent(context, Act_Feedback.class);
            case 6:
                return new Intent(context, Act_RecommandSite.class);
            case 7:
                return new Intent(context, Act_CarIntroList.class);
            case 8:
                return new Intent(context, Act_Profile.class);
            default:
                return null;
        }
    }
}
