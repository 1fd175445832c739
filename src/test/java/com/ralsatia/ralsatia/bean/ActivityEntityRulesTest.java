/*
 * Parses ActivityEntity JSON with GsonUtils, calls navigate from a plain activity and inspects the
 * next intent it started. Kind 2 carries a web link for Act_Web, kind 1 picks a screen by subject,
 * and kind 3 here opens nothing. The same activity is reused before and after logIn, so only the
 * login state separates the two halves of the test.
 */
package com.ralsatia.ralsatia.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.network.GsonUtils;
import com.ralsatia.ralsatia.ui.activity.Act_CarIntroList;
import com.ralsatia.ralsatia.ui.activity.Act_CouponList;
import com.ralsatia.ralsatia.ui.activity.Act_Feedback;
import com.ralsatia.ralsatia.ui.activity.Act_IdAuth;
import com.ralsatia.ralsatia.ui.activity.Act_Login;
import com.ralsatia.ralsatia.ui.activity.Act_Profile;
import com.ralsatia.ralsatia.ui.activity.Act_Recharge;
import com.ralsatia.ralsatia.ui.activity.Act_RecommandSite;
import com.ralsatia.ralsatia.ui.activity.Act_Web;

import org.junit.Test;
import org.robolectric.Robolectric;

/** What a promotion opens, by its kind and subject, with and without a user. */
public class ActivityEntityRulesTest extends JobTest {

    private static Intent navigate(Activity from, String json) {
        ((ActivityEntity) GsonUtils.parseEntity(json, ActivityEntity.class)).navigate(from);
        // getNextStartedActivity consumes the intent, so each call sees only what this navigate
        // started, or null.
        return shadowOf(from).getNextStartedActivity();
    }

    private static String opened(Activity from, int subject) {
        Intent next = navigate(from, "{\"kind\":1,\"subject\":" + subject + "}");
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void kindAndSubjectPickTheScreenAndTheUsersOnesAskForLoginFirst() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("https://x.example/wap/a", navigate(from, "{\"kind\":2,\"link\":\"https://x.example/wap/a\"}").getStringExtra(Act_Web.keyUrl));
        // An empty link starts nothing instead of an empty web page.
        assertNull(navigate(from, "{\"kind\":2,\"link\":\"\"}"));
        assertNull(navigate(from, "{\"kind\":3,\"subject\":1}"));
        for (int subject : new int[] {1, 2, 3, 8}) {
            assertEquals(Act_Login.class.getName(), opened(from, subject));
        }
        // Subject 4 opens Act_Web; only the path is compared, so the host the URL is built on is
        // left free.
        assertEquals("/wap/app/down", Uri.parse(navigate(from, "{\"kind\":1,\"subject\":4}").getStringExtra(Act_Web.keyUrl)).getPath());
        assertEquals(Act_Feedback.class.getName(), opened(from, 5));
        assertEquals(Act_RecommandSite.class.getName(), opened(from, 6));
        assertEquals(Act_CarIntroList.class.getName(), opened(from, 7));
        // Subject 9 is not routed and starts nothing.
        assertNull(opened(from, 9));

        logIn("10001");
        // Once logged in, the user's subjects reach their own screens; subject 2 is the coupon
        // list.
        assertEquals(Act_Recharge.class.getName(), opened(from, 1));
        assertEquals(Act_CouponList.class.getName(), opened(from, 2));
        assertEquals(Act_IdAuth.class.getName(), opened(from, 3));
        assertEquals(Act_Profile.class.getName(), opened(from, 8));
    }
}
