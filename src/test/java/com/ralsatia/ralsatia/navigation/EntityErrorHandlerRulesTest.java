/*
 * Exercises EntityErrorHandler.handleError with error entities either answered by the test server
 * or built by entity from a code and message. The first test removes the user from the server's
 * state so that a real feedback submission comes back with -40001, then passes -40007 directly,
 * and shows that on Act_Login the same lost-login code only raises a toast. The second walks the
 * identity codes through their confirm dialog to Act_IdAuth and shows that a code outside the
 * account rules returns false.
 */
package com.ralsatia.ralsatia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.GsonUtils;
import com.ralsatia.ralsatia.ui.activity.Act_Feedback;
import com.ralsatia.ralsatia.ui.activity.Act_IdAuth;
import com.ralsatia.ralsatia.ui.activity.Act_Login;
import com.ralsatia.ralsatia.ui.activity.Act_Main;
import com.ralsatia.ralsatia.util.CacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account error codes: a lost login goes back to log in, identity codes open verification. */
public class EntityErrorHandlerRulesTest extends JobTest {

    @Test
    public void lostLoginOpensLoginThroughTheMainScreenAndForgetsTheUser() throws Exception {
        logIn("10001");
        // The server answers on other threads, so its user map is changed under the lock on its
        // state.
        synchronized (server.state()) {
            server.state().users.remove("10001");
        }
        // Submitting feedback sends a request as the stored user, whom the server no longer knows.
        Act_Feedback feedback = Robolectric.buildActivity(Act_Feedback.class).setup().get();
        ((EditText) feedback.findViewById(R.id.edt_feedback)).setText("Hello");
        feedback.findViewById(R.id.btn_submit).performClick();
        // The request answers off the main thread; the wait ends when the feedback screen starts
        // an activity.
        waitUntil("the answer -40001", () -> shadowOf(feedback).peekNextStartedActivity() != null);
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        assertFalse(CacheManager.getInstance().isLoggedIn());
        Intent main = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Act_Main.class.getName(), main.getComponent().getClassName());
        // The login route goes through Act_Main with the login flag as an extra instead of
        // starting Act_Login directly.
        assertEquals(Navigator.ACTIVITY_LOGIN_BY_MAIN, main.getStringExtra("key_activity_flag"));

        // Logged in elsewhere: the offline dialog's button does the same.
        logIn("10002");
        assertTrue(EntityErrorHandler.handleError(feedback, entity(-40007, "Logged in on another phone")));
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Logged in on another phone", shadowOf(offline).getMessage().toString());
        // The negative button is the one that logs out; idling the looper lets the work its click
        // posts finish before the checks.
        offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CacheManager.getInstance().isLoggedIn());
        assertEquals(Navigator.ACTIVITY_LOGIN_BY_MAIN, shadowOf(feedback).getNextStartedActivity().getStringExtra("key_activity_flag"));

        // On the login screen itself the user only hears that the login failed.
        logIn("10002");
        Act_Login login = Robolectric.buildActivity(Act_Login.class).setup().get();
        assertTrue(EntityErrorHandler.handleError(login, entity(-40001, "Please log in first")));
        assertEquals(login.getString(R.string.toast_login_fail), ShadowToast.getTextOfLatestToast());
        // On the login screen the stored user is kept and no screen is started.
        assertTrue(CacheManager.getInstance().isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void identityCodesOpenVerificationWithTheirStatusAndOtherCodesGoBackToTheCaller() {
        Act_Feedback screen = Robolectric.buildActivity(Act_Feedback.class).setup().get();
        // Codes and statuses pair by index: -40009 gives "200", -40011 gives "202" and -40012
        // gives "203".
        int[] codes = {-40009, -40011, -40012};
        String[] statuses = {"200", "202", "203"};
        for (int i = 0; i < codes.length; i++) {
            assertTrue(EntityErrorHandler.handleError(screen, entity(codes[i], "")));
            // Each identity code first shows a dialog, and its positive button is what opens
            // verification.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent auth = shadowOf(screen).getNextStartedActivity();
            assertEquals(Act_IdAuth.class.getName(), auth.getComponent().getClassName());
            assertEquals(statuses[i], auth.getStringExtra("status"));
        }
        // -40010 is handled with a toast, not a dialog.
        assertTrue(EntityErrorHandler.handleError(screen, entity(-40010, "")));
        assertEquals(screen.getString(R.string.tips_before_rental_identity_confirming), ShadowToast.getTextOfLatestToast());
        // false leaves a code outside the account rules to the caller.
        assertFalse(EntityErrorHandler.handleError(screen, entity(-40003, "Wrong verification code")));
    }

    /**
     * The message goes into the JSON unescaped, so it must contain no quote or backslash.
     */
    private static BaseEntity entity(int code, String message) {
        return GsonUtils.parseEntity("{\"errorCode\":" + code + ",\"errorMessage\":\"" + message + "\"}", BaseEntity.class);
    }
}
