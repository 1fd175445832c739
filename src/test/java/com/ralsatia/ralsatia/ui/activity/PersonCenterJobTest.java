/*
 * Checks the person centre for blocked user 10002. The header shows the user's name, masked
 * mobile, deposit and verified status, and the menu rows carry badges taken from the server. Each
 * menu row is clicked in turn and the activity it starts is compared with a table, followed by the
 * avatar and the deposit area. The same controller is then cycled through restart twice: once
 * after the messages are read, so the message badge must disappear, and once after a logout, so
 * the header must switch to the login button.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.util.CacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 20: the person centre's header, rows and badges. */
public class PersonCenterJobTest extends JobTest {

    @Test
    public void headerShowsTheUserAndRowsOpenTheirScreensWhileBadgesFollowTheServer() throws Exception {
        logIn("10002");
        ActivityController<Act_PersonCenter> controller = Robolectric.buildActivity(Act_PersonCenter.class).setup();
        Act_PersonCenter center = controller.get();
        ListView list = (ListView) center.findViewById(R.id.listview_personcenter);
        // The badges arrive after the user's data loads, and the message badge at position 5 is
        // used as the signal that they have.
        waitUntil("the user's badges", () -> badge(list, 5) != null);

        assertEquals("Sam", text(center, R.id.tv_nickname));
        assertEquals("139****9000", text(center, R.id.tv_mobile));
        assertEquals("299.00元", text(center, R.id.tv_deposit_amount));
        assertEquals(center.getString(R.string.identify_status_success), text(center, R.id.tv_auth_status));
        // The blocked user has an unhandled violation, a pending payment and unread messages.
        assertTrue(badge(list, 3) != null && badge(list, 4) != null);

        // Index i lists the activity expected from list position i + 1. A null entry means that
        // row starts no activity.
        Class<?>[] screens = {ActMyWallet.class, Act_MyTourList.class, Act_PeccancyList.class, Act_PaymentList.class,
                Act_MsgCenter.class, null, null, Act_Feedback.class, Act_Web.class, Act_Setting.class};
        for (int row = 0; row < screens.length; row++) {
            // Clicking with a null view and id 0 is enough, since only the position picks the row.
            list.performItemClick(null, row + 1, 0);
            // getNextStartedActivity consumes the intent, so each row sees only the start its own
            // click made, or null.
            Intent started = shadowOf(center).getNextStartedActivity();
            assertEquals(screens[row] == null ? null : screens[row].getName(),
                    started == null ? null : started.getComponent().getClassName());
        }
        // The latest alert dialog is the one left by the null rows above, and it carries the
        // service number.
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(center.getString(R.string.service_phone_no), shadowOf(call).getMessage().toString());
        center.findViewById(R.id.img_avatar).performClick();
        assertEquals(Act_Profile.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        center.findViewById(R.id.ll_deposit_container).performClick();
        assertEquals(ActReturnDeposit.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        // Reading the messages on the server takes the message badge away on the way back.
        Act_MsgCenter messages = Robolectric.buildActivity(Act_MsgCenter.class).setup().get();
        // The message centre puts its loaded list in CacheManager, so a non-null list shows the
        // server has returned the messages.
        waitUntil("the messages", () -> CacheManager.getInstance().getMsgList() != null);
        messages.finish();
        // The restart cycle runs the centre's restart and resume callbacks on the same instance,
        // which is what refreshes the badges.
        controller.pause().stop().restart().start().resume();
        waitUntil("the message badge to go", () -> badge(list, 5) == null);

        // Logging out elsewhere leaves nobody's details on the way back.
        CacheManager.getInstance().logout();
        // A second restart after logging out checks that resume rebuilds the header from the
        // cleared session.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, center.findViewById(R.id.ll_info_container).getVisibility());
        assertEquals(View.VISIBLE, center.findViewById(R.id.btn_login).getVisibility());
    }

    private static String text(Act_PersonCenter center, int id) {
        return ((TextView) center.findViewById(id)).getText().toString();
    }

    /**
     * Reads the subtitle of the menu item at the position; null means the row shows no badge.
     */
    private static CharSequence badge(ListView list, int position) {
        return ((Act_PersonCenter.MenuItem) list.getAdapter().getItem(position)).getSubtitle();
    }
}
