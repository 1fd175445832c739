/*
 * Follows a new user's login from the main screen's head icon through the person centre to the SMS
 * login screen and then on to ID verification. The code the server sends is read straight from the
 * server's state through smsCode, which takes the state's lock. The steps run in order: the
 * protocol link, an empty phone, a short code, a wrong code and finally the right one. Only the
 * last step logs the user in, and it uses up the code.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.util.CacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 2: log in by phone and SMS code, from the main screen's head icon. */
public class LoginJobTest extends JobTest {

    @Test
    public void newUserLogsInWithTheSmsCodeAndGoesOnToIdVerification() {
        // The head icon belongs to the home fragment in content_frame, so the fragment's view is
        // used to reach it.
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        home.getView().findViewById(R.id.main_image_head).performClick();
        Act_PersonCenter center = Robolectric.buildActivity(Act_PersonCenter.class, shadowOf(main).getNextStartedActivity()).setup().get();
        center.findViewById(R.id.btn_login).performClick();
        // Each screen is built from the intent the screen before it started, because the test
        // framework starts nothing on its own.
        Act_Login login = Robolectric.buildActivity(Act_Login.class, shadowOf(center).getNextStartedActivity()).setup().get();

        login.findViewById(R.id.tv_protcal).performClick();
        Intent protocol = shadowOf(login).getNextStartedActivity();
        assertEquals(Act_Web.class.getName(), protocol.getComponent().getClassName());
        // The protocol link opens the web screen on a URL that ends in /wap/protocol.
        assertTrue(protocol.getStringExtra(Act_Web.keyUrl).endsWith("/wap/protocol"));

        EditText phone = (EditText) login.findViewById(R.id.edt_phone);
        EditText code = (EditText) login.findViewById(R.id.edt_verificationcode);
        login.findViewById(R.id.btn_get_verificationcode).performClick();
        // With no phone number, asking for a code only shows the phone error toast.
        assertEquals(login.getString(R.string.toast_phone_error), ShadowToast.getTextOfLatestToast());

        String mobile = "13600136000";
        phone.setText(mobile);
        login.findViewById(R.id.btn_get_verificationcode).performClick();
        // The code exists in the server's state only once the request has been handled, so the
        // test polls for it.
        waitUntil("the SMS code", () -> smsCode(mobile) != null);
        String sent = smsCode(mobile);

        // A code cut to three characters keeps login disabled.
        code.setText(sent.substring(0, 3));
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        // Picks a four-character code that is sure to differ from the one sent; four characters
        // are enough to enable login.
        code.setText(sent.equals("0000") ? "1111" : "0000");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("the wrong code's message", () -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code leaves the session logged out.
        assertFalse(CacheManager.getInstance().isLoggedIn());

        code.setText(sent);
        login.findViewById(R.id.btn_login).performClick();
        // A successful login closes the login screen.
        waitUntil("the login", () -> login.isFinishing());
        assertTrue(CacheManager.getInstance().isLoggedIn());
        assertEquals(mobile, CacheManager.getInstance().getUserOrDefault().getMobile());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Act_IdAuth.class.getName(), next.getComponent().getClassName());
        // This number had no account before, so the app goes on to ID verification flagged as a
        // new user.
        assertTrue(next.getBooleanExtra(Act_IdAuth.NEW_USER_KEY, false));
        // Once login succeeds, the server no longer holds a code for the number.
        assertNull(smsCode(mobile));
    }

    /**
     * Reads the code while holding the state's lock, because the server writes it from another
     * thread.
     */
    private String smsCode(String mobile) {
        synchronized (server.state()) {
            return server.state().smsCode(mobile);
        }
    }
}
