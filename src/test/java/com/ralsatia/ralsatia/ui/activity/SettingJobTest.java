/*
 * Robolectric tests of the settings screen. The helpers find menu rows by title rather than
 * position, tap them through the list's item click, press a dialog's positive button and read the
 * path a web screen loads. Each test opens a row, follows the intent the settings screen started,
 * and checks what that screen shows or what the cache then holds. The cache test rebuilds Glide's
 * disk cache before writing one file. The logout test fills the app cache first to see which
 * entries logout removes and which it keeps.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.TipItemEntity;
import com.ralsatia.ralsatia.util.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 25: settings, its documents, the car introductions, the image cache and logout. */
public class SettingJobTest extends JobTest {

    /**
     * Builds the row's view through the adapter and passes it to performItemClick with the
     * position as both position and id, so item click listeners run as for a tap on that row.
     */
    public static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the menu row with this title, wherever it sits in the list. */
    public static void tapRowTitled(ListView list, CharSequence title) {
        // Items that are not Act_PersonCenter.MenuItem never match; the first matching title is
        // tapped, and no match fails the test.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            Object item = list.getAdapter().getItem(position);
            if (item instanceof Act_PersonCenter.MenuItem && title.equals(((Act_PersonCenter.MenuItem) item).getTitle())) {
                tapRow(list, position);
                return;
            }
        }
        throw new AssertionError("no row titled " + title);
    }

    private static Act_Setting openSettings() {
        return Robolectric.buildActivity(Act_Setting.class).setup().get();
    }

    private static ListView menu(Act_Setting setting) {
        return (ListView) setting.findViewById(R.id.lv_setting);
    }

    private static String subtitle(ListView list, CharSequence title) {
        // Unlike tapRowTitled, every item is cast to MenuItem, so a list holding other items
        // throws ClassCastException; the description comes from a view built fresh through
        // getView.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            Act_PersonCenter.MenuItem item = (Act_PersonCenter.MenuItem) list.getAdapter().getItem(position);
            if (title.equals(item.getTitle())) {
                return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_description)).getText().toString();
            }
        }
        throw new AssertionError("no row titled " + title);
    }

    /**
     * Presses the positive button of the latest dialog and idles the main looper so the work it
     * posted runs before the next check.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The path of the page the web screen opened by this intent loads. */
    private static String loadedPath(Intent intent) {
        // Setting up Act_Web makes it load its page; only the path of the last loaded URL is
        // compared, so host and query do not matter.
        Act_Web web = Robolectric.buildActivity(Act_Web.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        return Uri.parse(shadowOf(view).getLastLoadedUrl()).getPath();
    }

    @Test
    public void documentsAndCarIntroductionsOpenTheirPages() {
        Act_Setting setting = openSettings();
        tapRowTitled(menu(setting), setting.getString(R.string.title_price_detail));
        // Each tap starts one activity, and getNextStartedActivity takes it off the queue so the
        // next tap's intent is the one read next.
        assertEquals("/mobile/document/charge", loadedPath(shadowOf(setting).getNextStartedActivity()));
        tapRowTitled(menu(setting), setting.getString(R.string.title_protocol));
        assertEquals("/wap/protocol", loadedPath(shadowOf(setting).getNextStartedActivity()));
        tapRowTitled(menu(setting), setting.getString(R.string.title_about_me));
        assertEquals("/wap/apiAbout", loadedPath(shadowOf(setting).getNextStartedActivity()));

        tapRowTitled(menu(setting), setting.getString(R.string.title_car_introduction));
        Act_CarIntroList intro = Robolectric.buildActivity(Act_CarIntroList.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        ListView introductions = (ListView) intro.findViewById(R.id.introduction_listview);
        // The introduction list fills after setup, so the tap waits for four rows; the page it
        // starts is read from the application, not from the settings screen.
        waitUntil("the introductions", () -> introductions.getAdapter().getCount() == 4);
        tapRowTitled(introductions, "e-Sedan: how to drive");
        assertEquals("/wap/car/sedan", loadedPath(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
    }

    @Test
    public void cacheSizeShowsAndClears() throws Exception {
        // Glide and its disk cache live on across tests in statics: built anew on this test's folder.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // tearDown is not public, so it is called by reflection; clearing DiskLruCacheWrapper's
        // static wrapper field as well means the cache used below is not the one kept from an
        // earlier test.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        diskCache.set(null, null);
        File dir = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
        // One 4096-byte file gives the size the row must show: 4096 / 1024 = 4.0, shown as 4.0K.
        FileOutputStream out = new FileOutputStream(new File(dir, "image.0"));
        out.write(new byte[4096]);
        out.close();

        Act_Setting setting = openSettings();
        String clearCache = setting.getString(R.string.title_clear_cache);
        assertEquals("4.0K", subtitle(menu(setting), clearCache));
        // Clearing rebuilds the menu with a new adapter, so a different adapter object marks when
        // the subtitle and folder can be read.
        ListAdapter before = menu(setting).getAdapter();
        tapRowTitled(menu(setting), clearCache);
        confirm();
        waitUntil("the menu to be rebuilt", () -> menu(setting).getAdapter() != before);
        assertEquals("", subtitle(menu(setting), clearCache));
        assertEquals(0, dir.list().length);
    }

    @Test
    public void logoutForgetsTheUserAndReturnsToTheMainScreen() throws Exception {
        logIn("10001");
        CacheManager cache = CacheManager.getInstance();
        // Search history, message list and push token are all set first, so the checks below show
        // logout clears the first two and keeps the token.
        cache.saveSearchHistory(new TipItemEntity());
        cache.saveMsgList("{\"errorCode\":0,\"messages\":[]}");
        cache.saveXgToken("device-token");

        Act_Setting setting = openSettings();
        tapRowTitled(menu(setting), setting.getString(R.string.logout));
        confirm();
        assertFalse(cache.isLoggedIn());
        assertEquals("", cache.getUserID());
        assertFalse(cache.hasSearchHistory());
        assertNull(cache.getMsgList());
        assertEquals("device-token", cache.getXgToken());

        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(Act_Main.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set on the main screen's intent; building Act_Main from
        // it then checks the main screen starts with no user logged in.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Robolectric.buildActivity(Act_Main.class, next).setup();
    }
}
