/*
 * Robolectric test of sharing the app. User 10001 taps the person centre's share row, the started
 * intent builds Act_Web, and its share button is pressed until the share board appears. Picking
 * the Sina row records a ShareAction, read from ShareAction.last, whose platform, title, text and
 * link are checked, the link carrying the user's id as inviter. A ShareDialog built from the web
 * screen alone must show the same row.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.util.ShareDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 27: the person centre's share row opens the download page, whose share goes out with the server's text. */
public class ShareJobTest extends JobTest {

    @Test
    public void downloadPageSharesTheServersInvitation() throws Exception {
        logIn("10001");
        Act_PersonCenter center = Robolectric.buildActivity(Act_PersonCenter.class).setup().get();
        SettingJobTest.tapRowTitled((ListView) center.findViewById(R.id.listview_personcenter), center.getString(R.string.title_shareapp_leftmenu));
        Intent next = shadowOf(center).getNextStartedActivity();
        Act_Web web = Robolectric.buildActivity(Act_Web.class, next).setup().get();
        View share = web.findViewById(R.id.web_share_app);
        // The visibility checked is that of the share button's parent, which must be VISIBLE on
        // this page.
        assertEquals(View.VISIBLE, ((View) share.getParent()).getVisibility());
        // The share button does nothing until the server's share text has come.
        waitUntil("the share board", () -> {
            // The click is repeated on each check, because an early tap opens nothing; the board
            // is known by its Sina row.
            share.performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_sina) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_sina).performClick();
        // ShareAction.last holds the action the Sina tap sent; its link must end in the download
        // path with the logged-in user's id.
        ShareAction sent = ShareAction.last;
        assertEquals(SHARE_MEDIA.SINA, sent.getPlatform());
        assertEquals("A free ride for your friends", sent.getTitle());
        assertTrue(sent.getText().startsWith("Sign up with this link and get a ride coupon"));
        assertTrue(sent.getTargetUrl().endsWith("/wap/app/down?inviter=10001"));

        // A board made from the context alone shows the same platforms.
        new ShareDialog(web).show();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_sina).isShown());
    }
}
