/*
 * With user 10001 logged in, checks both ways into promotions from the main map screen. The ad
 * dialog that pops up must open a web page for its campaign. The main screen's ad button must open
 * the activity list, where row 2 leads to recharging.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.view.AdDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 28: the ad dialog and the activity list open the screen of each promotion. */
public class PromotionsJobTest extends JobTest {

    @Test
    public void adDialogAndActivityListOpenThePromotionsScreens() throws Exception {
        logIn("10001");
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        // The ad dialog appears only after the main screen has loaded its ads, so the test waits
        // for it to be the latest dialog.
        waitUntil("the ad dialog", () -> ShadowDialog.getLatestDialog() instanceof AdDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ad).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Act_Web.class.getName(), page.getComponent().getClassName());
        // Only the URL's ending is checked, so the test does not depend on the server's host.
        assertTrue(page.getStringExtra("key_url").endsWith("/wap/activity/summer"));

        main.findViewById(R.id.main_ad).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        Act_Activities activities = Robolectric.buildActivity(Act_Activities.class, list).setup().get();
        // Row 2 of the activity list is the recharge promotion, tapped with the helper the
        // settings test shares.
        SettingJobTest.tapRow((ListView) activities.findViewById(R.id.activities_listview), 2);
        Intent recharge = shadowOf(activities).getNextStartedActivity();
        assertEquals(Act_Recharge.class.getName(), recharge.getComponent().getClassName());
    }
}
