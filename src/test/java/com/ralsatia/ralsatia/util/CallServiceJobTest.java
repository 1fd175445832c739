/*
 * Reaches the customer-service number from two places: a row tapped in Act_PersonCenter, and a
 * tel: link handled by Act_Web's WebViewClient. Both go through confirmCall, which checks the
 * confirmation dialog, accepts it and returns the intent that was started.
 */
package com.ralsatia.ralsatia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.activity.Act_PersonCenter;
import com.ralsatia.ralsatia.ui.activity.Act_Web;
import com.ralsatia.ralsatia.ui.activity.SettingJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 29: customer service is called from the person centre and from a page's tel: link. */
public class CallServiceJobTest extends JobTest {

    /**
     * Reads the latest dialog and checks that it shows the dashed number. It presses the positive
     * button, then idles the main looper so work posted by the click runs before the next started
     * intent is read.
     */
    private static Intent confirmCall(Activity activity) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("400-000-0000", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void personCentreAndTelLinksDialCustomerService() {
        Act_PersonCenter center = Robolectric.buildActivity(Act_PersonCenter.class).setup().get();
        SettingJobTest.tapRowTitled((ListView) center.findViewById(R.id.listview_personcenter), center.getString(R.string.title_service_phone));
        Intent dial = confirmCall(center);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        Intent page = new Intent().putExtra(Act_Web.keyUrl, server.baseUrl() + "/wap/protocol");
        Act_Web web = Robolectric.buildActivity(Act_Web.class, page).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        // A return of true means the WebView does not load the tel: URL itself. The link holds
        // undashed digits, yet the dialog and the dial intent carry the dashed number, so the
        // number dialled is not the link's text.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:4000000000"));
        assertEquals("tel:400-000-0000", confirmCall(web).getDataString());
    }
}
