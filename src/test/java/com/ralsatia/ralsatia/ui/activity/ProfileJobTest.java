/*
 * Has user 10001 edit three things from the profile screen: the nickname on its own screen, saved
 * by pressing back; the trade in a chooser, saved by the title's back arrow; and the portrait,
 * through the gallery and a crop. Each edit's result is fed back into the activity by hand. The
 * test waits until the server holds each change, then restarts the same profile and checks that
 * its rows show the new values. Rows are read through their adapter items, position 1 being the
 * nickname, 4 the trade and 5 the next chooser field.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 21: nickname, a chooser field (saved by the title's back arrow) and the portrait reach the server and show on return. */
public class ProfileJobTest extends JobTest {

    @Test
    public void nicknameTradeAndPortraitAreSavedAndShownOnReturn() throws Exception {
        logIn("10001");
        Act_PersonCenter center = Robolectric.buildActivity(Act_PersonCenter.class).setup().get();
        center.findViewById(R.id.img_avatar).performClick();
        ActivityController<Act_Profile> controller = Robolectric.buildActivity(Act_Profile.class, shadowOf(center).getNextStartedActivity()).setup();
        Act_Profile profile = controller.get();
        ListView rows = (ListView) profile.findViewById(R.id.lv_profile);
        // These are the values before any edit; they are checked so the later summary checks show
        // a real change.
        assertEquals("IT and internet", summary(rows, 4));
        assertEquals("Civil servant", summary(rows, 5));

        // Clicking with a null view and id 0 works, since only the position selects the row.
        rows.performItemClick(null, 1, 0);
        Intent nicknameIntent = shadowOf(profile).getNextStartedActivity();
        Act_Profile_ModifyNic nickname = Robolectric.buildActivity(Act_Profile_ModifyNic.class, nicknameIntent).setup().get();
        ((android.widget.EditText) nickname.findViewById(R.id.modify_nickname)).setText("Robin");
        // Pressing back is what saves the nickname here, and the activity finishes once the server
        // has accepted it.
        nickname.onBackPressed();
        waitUntil("the nickname to be saved", () -> nickname.isFinishing());

        // The trade row preselects the user's trade; the row below it is picked.
        rows.performItemClick(null, 4, 0);
        Intent tradeIntent = shadowOf(profile).getNextStartedActivity();
        // The index extra carries the user's current trade as the chooser's preselected position,
        // with -1 meaning it was missing.
        assertEquals(1, tradeIntent.getIntExtra("index", -1));
        Act_Profile_ModifyInfo trade = Robolectric.buildActivity(Act_Profile_ModifyInfo.class, tradeIntent).setup().get();
        ((ListView) trade.findViewById(R.id.listview_changeprofile)).performItemClick(null, 3, 0);
        trade.findViewById(R.id.top_title_back).performClick();
        waitUntil("the trade to be saved", () -> trade.isFinishing());

        rows.performItemClick(null, 0, 0);
        Dialog photoDialog = ShadowDialog.getLatestDialog();
        photoDialog.findViewById(R.id.pick_gallery).performClick();
        Intent gallery = shadowOf(profile).getNextStartedActivity();
        // The gallery's answer is fed back as a content URI, and the profile then asks for a crop
        // of it.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's answer carries the bitmap in the data extra, which the profile then uploads.
        // 240 by 240 is just a valid size.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)));
        // The upload is done once the server's portrait path points under /img/upload/, and the
        // lock is held while reading it.
        waitUntil("the portrait to be uploaded", () -> {
            synchronized (server.state()) {
                return server.state().users.get("10001").portrait != null
                        && server.state().users.get("10001").portrait.contains("/img/upload/");
            }
        });

        // Restarting the same instance makes the profile reload its rows, so the checks below read
        // what came back from the server.
        controller.pause().stop().restart().start().resume();
        synchronized (server.state()) {
            assertEquals("Robin", server.state().users.get("10001").nickname);
            assertEquals(4, server.state().users.get("10001").business);
        }
        assertEquals("Robin", summary(rows, 1));
        assertEquals("Finance", summary(rows, 4));
        // The portrait row's subtitle holds the image path, which can change after the rows
        // reload, hence the wait.
        waitUntil("the new portrait on the row", () -> ((Act_Profile.ProfileItem) rows.getAdapter().getItem(0)).getSubtitle().contains("/img/upload/"));
    }

    private static String summary(ListView rows, int position) {
        return ((Act_Profile.ProfileItem) rows.getAdapter().getItem(position)).getSummary().toString();
    }
}
