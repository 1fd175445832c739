/*
 * Runs the update check with both wifi and mobile reported as disconnected, once from the settings
 * row and once from the launch of Act_Main. Each path only queues UpdateAppService. The test pulls
 * that intent off the application's queue and drives the service by hand with create and
 * startCommand. From settings the user gets the toast_net_not_link toast; from launch the service
 * starts no further service and no activity.
 */
package com.ralsatia.ralsatia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.service.UpdateAppService;
import com.ralsatia.ralsatia.ui.activity.Act_Main;
import com.ralsatia.ralsatia.ui.activity.Act_Setting;
import com.ralsatia.ralsatia.ui.activity.SettingJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The update check offline: asked for in settings it says so; at launch it ends without a word. */
public class UpdateCheckerRulesTest extends JobTest {

    /**
     * Pops the next service started anywhere in the application, or null when none is queued.
     */
    private static Intent nextStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static void runUpdateService(Intent intent) {
        // Fails early if the queued intent is for another service; flags 0 and start id 1 make a
        // first plain start.
        assertEquals(UpdateAppService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(UpdateAppService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void offlineTheSettingsCheckSaysSoAndTheLaunchCheckEndsWithoutRestarting() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types the app could use are marked disconnected, so neither reads as
        // connected.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }

        Act_Setting setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
        // Tapping the row titled title_check_update is what queues the service; the title comes
        // from resources, so the row is found by its text.
        SettingJobTest.tapRowTitled((ListView) setting.findViewById(R.id.lv_setting), setting.getString(R.string.title_check_update));
        runUpdateService(nextStartedService());
        assertEquals(setting.getString(R.string.toast_net_not_link), ShadowToast.getTextOfLatestToast());

        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        // Building Act_Main through setup is enough to queue the launch check.
        runUpdateService(nextStartedService());
        // An empty queue here means the service ended without starting itself or anything else,
        // and the next line checks that no screen opened.
        assertNull(nextStartedService());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
