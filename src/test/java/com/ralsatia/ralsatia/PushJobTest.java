package com.ralsatia.ralsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralsatia.ralsatia.ui.activity.Act_CarIntroList;
import com.ralsatia.ralsatia.ui.activity.Act_CouponList;
import com.ralsatia.ralsatia.ui.activity.Act_Feedback;
import com.ralsatia.ralsatia.ui.activity.Act_IdAuth;
import com.ralsatia.ralsatia.ui.activity.Act_Login;
import com.ralsatia.ralsatia.ui.activity.Act_Main;
import com.ralsatia.ralsatia.ui.activity.Act_Profile;
import com.ralsatia.ralsatia.ui.activity.Act_Recharge;
import com.ralsatia.ralsatia.ui.activity.Act_RecommandSite;
import com.ralsatia.ralsatia.util.CacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 30 (push): a pending push message opens its screen from the main screen. No app code stores
 * one (its push receiver is missing), so the test stores it where the receiver would have.
 */
public class PushJobTest extends JobTest {

    /** The screen the main screen opens for a push message that came in while it was away. */
    private static String openedFor(ActivityController<Act_Main> main, String message) {
        CacheManager.getInstance().savePushMessage(message);
        main.newIntent(new Intent(main.get(), Act_Main.class));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void pendingPushOpensItsScreenFromTheMainScreen() throws Exception {
        logIn("10001");
        CacheManager.getInstance().savePushMessage("{\"subject\":2}");
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        assertEquals(Act_CouponList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(CacheManager.getInstance().getPushMessage());
    }

    @Test
    public void eachSubjectOpensItsScreenAndTheUsersOnesAskForLoginFirst() throws Exception {
        ActivityController<Act_Main> main = Robolectric.buildActivity(Act_Main.class).setup();
        for (int subject : new int[] {1, 2, 3, 8}) {
            assertEquals(Act_Login.class.getName(), openedFor(main, "{\"subject\":" + subject + "}"));
        }
        assertEquals(Act_Feedback.class.getName(), openedFor(main, "{\"subject\":5}"));
        assertEquals(Act_RecommandSite.class.getName(), openedFor(main, "{\"subject\":6}"));
        assertEquals(Act_CarIntroList.class.getName(), openedFor(main, "{\"subject\":7}"));
        assertNull(openedFor(main, "{\"subject\":4}"));
        assertNull(CacheManager.getInstance().getPushMessage());
        assertNull(openedFor(main, "subject 2"));
        assertEquals("subject 2", CacheManager.getInstance().getPushMessage());

        logIn("10001");
        assertEquals(Act_Recharge.class.getName(), openedFor(main, "{\"subject\":1}"));
        assertEquals(Act_IdAuth.class.getName(), openedFor(main, "{\"subject\":3}"));
        assertEquals(Act_Profile.class.getName(), openedFor(main, "{\"subject\":8}"));
    }
}
