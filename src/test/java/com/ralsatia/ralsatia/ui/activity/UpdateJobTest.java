/*
 * Drives the app's update check end to end under Robolectric: a screen starts UpdateAppService,
 * the test runs that service by hand, and the service in turn starts Act_Update, which the test
 * builds from the captured intent. In the first case a newer version is offered. Its reason is
 * shown, and the download ends in an installer intent whose file is opened as a zip. In the second
 * case the installed versionCode is raised first, so the same path ends in an up-to-date alert.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.service.UpdateAppService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 26: the update check from the main screen and from settings, and the package download. */
public class UpdateJobTest extends JobTest {

    /** Runs the update service the screen started, as the system would. */
    private static void runStartedUpdateService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        // Takes queued service intents until one names UpdateAppService. Any earlier ones are
        // consumed and lost, and the screen must already have started the update service.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!UpdateAppService.class.getName().equals(service.getComponent().getClassName()));
        // create() then startCommand(0, 1) runs the service's creation and its start with the
        // captured intent, flags 0 and start ID 1, as the system would after startService.
        Robolectric.buildService(UpdateAppService.class, service).create().startCommand(0, 1);
    }

    /**
     * Reads the stream to its end in 1024-byte chunks. The loop stops when read returns -1 at end
     * of stream, and the stream is left open for the caller.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void newerVersionShowsItsReasonAndDownloadsThePackage() throws Exception {
        // Set before the main screen starts, so any storage check the update path makes sees
        // mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        runStartedUpdateService();
        // peek leaves the intent queued, so the next line still takes it.
        waitUntil("the update screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Act_Update.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(Act_Update.class, next).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Faster map loading and fixes for paying orders",
                ((TextView) dialog.findViewById(R.id.tv_update_reason)).getText().toString());
        dialog.findViewById(R.id.btn_update).performClick();

        Application app = RuntimeEnvironment.getApplication();
        // The installer is started from the application, not from the update screen, so the
        // application's queue is the one watched.
        waitUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // Opening the downloaded file as a zip and reading its README proves it is the package the
        // server offered. try-with-resources closes the zip.
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(new String(readAll(zip.getInputStream(zip.getEntry("README.txt"))), "UTF-8").startsWith("Update package 2.9.0"));
        }
    }

    @Test
    public void onTheNewestVersionSettingsSaysUpToDate() {
        Application app = RuntimeEnvironment.getApplication();
        // Raised before the settings screen starts, so the check compares against 20900 and finds
        // nothing newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 20900;
        Act_Setting setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
        SettingJobTest.tapRowTitled((ListView) setting.findViewById(R.id.lv_setting), setting.getString(R.string.title_check_update));
        runStartedUpdateService();
        waitUntil("the update screen", () -> shadowOf(setting).peekNextStartedActivity() != null);
        Robolectric.buildActivity(Act_Update.class, shadowOf(setting).getNextStartedActivity()).setup();
        // The up-to-date result is an AlertDialog, read through its shadow's message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(setting.getString(R.string.tips_dont_need_update), shadowOf(dialog).getMessage().toString());
    }
}
