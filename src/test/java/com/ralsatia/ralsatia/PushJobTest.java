/*
 * Checks how push messages reach screens, by two routes. openedFor stores a message through
 * CacheManager, hands an already running main screen a new intent and reports which activity it
 * started. openedFromTheStart sends the receiver's broadcast, checks that the splash screen is
 * launched, builds the splash and then the main screen from the intents each started, and reports
 * the main screen's next activity. Both tests use JobTest's logIn to move from the logged-out
 * routes to the user's own screens.
 */
package com.ralsatia.ralsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralsatia.ralsatia.ui.activity.Act_CarIntroList;
import com.ralsatia.ralsatia.ui.activity.Act_CouponList;
import com.ralsatia.ralsatia.ui.activity.Act_Feedback;
import com.ralsatia.ralsatia.ui.activity.Act_IdAuth;
import com.ralsatia.ralsatia.ui.activity.Act_Login;
import com.ralsatia.ralsatia.ui.activity.Act_Main;
import com.ralsatia.ralsatia.ui.activity.Act_Profile;
import com.ralsatia.ralsatia.ui.activity.Act_Recharge;
import com.ralsatia.ralsatia.ui.activity.Act_RecommandSite;
import com.ralsatia.ralsatia.ui.activity.Act_Splash;
import com.ralsatia.ralsatia.util.CacheManager;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 30 (push): a tapped push notification is kept by the app's receiver and opens its screen
 * from the start; the main screen routes each subject.
 */
public class PushJobTest extends JobTest {

    /** The screen the main screen opens for a push message that came in while it was away. */
    private static String openedFor(ActivityController<Act_Main> main, String message) {
        // The message must be saved before newIntent, as the intent carries no extras and the main
        // screen reads it from CacheManager.
        CacheManager.getInstance().savePushMessage(message);
        main.newIntent(new Intent(main.get(), Act_Main.class));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // Null means the main screen opened nothing for this message.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Delivers a tapped notification as the push service would, a broadcast to the app's receiver,
     * and follows the app from the launcher it opens to the screen the main screen opens then.
     */
    private String openedFromTheStart(String message) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, message));
        // Idling the main looper delivers the broadcast, so the receiver has run before the launch
        // is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(Act_Splash.class.getName(), launch.getComponent().getClassName());
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class, launch).setup().get();
        // The splash screen starts the main screen only after its own delay, so the looper runs
        // until that start appears; peek leaves the intent for the next line.
        waitUntil("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Act_Main main = Robolectric.buildActivity(Act_Main.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aTappedPushOpensItsScreenFromTheStart() throws Exception {
        Robolectric.buildActivity(Act_Splash.class).setup().get().finish(); // past the first run's guide
        // No user is held yet, so subject 1 leads to login; after logIn the same subject opens
        // recharge.
        assertEquals(Act_Login.class.getName(), openedFromTheStart("{\"subject\":1}"));
        logIn("10001");
        assertEquals(Act_Recharge.class.getName(), openedFromTheStart("{\"subject\":1}"));
        assertEquals(Act_CarIntroList.class.getName(), openedFromTheStart("{\"subject\":7}"));
        // The message is cleared once handled, so it cannot open its screen a second time.
        assertNull(CacheManager.getInstance().getPushMessage());
    }

    @Test
    public void eachSubjectOpensItsScreenAndTheUsersOnesAskForLoginFirst() throws Exception {
        ActivityController<Act_Main> main = Robolectric.buildActivity(Act_Main.class).setup();
        // Subjects 1, 2, 3 and 8 are the user's own screens, so without a login each of them
        // routes to login.
        for (int subject : new int[] {1, 2, 3, 8}) {
            assertEquals(Act_Login.class.getName(), openedFor(main, "{\"subject\":" + subject + "}"));
        }
        assertEquals(Act_Feedback.class.getName(), openedFor(main, "{\"subject\":5}"));
        assertEquals(Act_RecommandSite.class.getName(), openedFor(main, "{\"subject\":6}"));
        assertEquals(Act_CarIntroList.class.getName(), openedFor(main, "{\"subject\":7}"));
        // Subject 4 opens no activity here, yet the message is still cleared afterwards.
        assertNull(openedFor(main, "{\"subject\":4}"));
        assertNull(CacheManager.getInstance().getPushMessage());
        // A message that is not JSON opens nothing and stays stored, as the next line checks.
        assertNull(openedFor(main, "subject 2"));
        assertEquals("subject 2", CacheManager.getInstance().getPushMessage());

        logIn("10001");
        // The same controller is reused; only the login state has changed, and subjects 1, 3 and 8
        // now reach their own screens.
        assertEquals(Act_Recharge.class.getName(), openedFor(main, "{\"subject\":1}"));
        assertEquals(Act_IdAuth.class.getName(), openedFor(main, "{\"subject\":3}"));
        assertEquals(Act_Profile.class.getName(), openedFor(main, "{\"subject\":8}"));
    }
}
