/*
 * Smoke-tests the older screens and fragments: each is built with the extras it reads and must not
 * finish. open builds an activity from key and value pairs of string extras and asserts that it is
 * still open. order fetches an order over HTTP from the test server and parses it with the app's
 * own Gson helper, so the older trip fragments get a real order. The fragments are added one by
 * one into the older trip screen's container. The test then lets the main looper run for three
 * seconds of real time, so the screens' network answers, callbacks and timers run; any exception
 * they raise fails the test. A second test checks that the customer service call asks for the
 * phone permission before it calls.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.OrderEntity;
import com.ralsatia.ralsatia.bean.OrderItemEntity;
import com.ralsatia.ralsatia.network.GsonUtils;
import com.ralsatia.ralsatia.ui.fragment.Fm_Main;
import com.ralsatia.ralsatia.ui.fragment.Fm_PrepareTour;
import com.ralsatia.ralsatia.ui.fragment.Fm_TourDetail;
import com.ralsatia.ralsatia.ui.fragment.LeadPagerContainerFragment;
import com.ralsatia.ralsatia.ui.fragment.MyTourDetailFragment;
import com.ralsatia.ralsatia.ui.fragment.PrepareRentalCarFragment;
import com.ralsatia.ralsatia.ui.fragment.StartLogoFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The screens of the app's older versions that are built open without a throw. */
public class OldScreensJobTest extends JobTest {

    @Test
    public void oldScreensOpenWithoutAThrow() throws Exception {
        logIn("10001");
        // Screens that need no extras.
        Class<?>[] plain = {MainActivity.class, LoginActivity.class, PersonCenterActivity.class,
                ModifyNickNameActivity.class, SexChooserActivity.class, AgeChooserActivity.class,
                IndustryChooserActivity.class, CareerChooserActivity.class, LevelChooserActivity.class,
                PassportCameraActivity.class, SettingActivity.class, WebViewActivity.class,
                MsgCenterActivity.class, CouponListActivity.class, WeizhangListActivity.class,
                WeizhangDetailActivity.class, MapDetailActivity.class, ParkingStationActivity.class,
                Act_ParkingStationMap.class};
        // open fails on the first screen that finishes while it is set up, and the assertion
        // message names that screen.
        for (Class<?> screen : plain) {
            open(screen);
        }
        // Screens that read extras get them as key and value pairs.
        open(RegisterActivity.class, "type", "register");
        open(Act_Reg_Step1.class, "type", "register");
        open(Act_Reg_Step2.class, "type", "register", "mobile", "13800138000");
        open(IdentityConfirmActivity.class, "status", "299");
        open(Act_StationDetail.class, "stationID", "1001");
        open(MapRentsiteActivity.class, "stationID", "1001");
        open(Act_StartTour.class, "rentalCarID", "2001");
        open(SelectServiceActivity.class, "rentalCarID", "2001");
        open(Act_ReturnCheck.class, "order_id", "9000002");
        open(Act_ReturnCar.class, "order_id", "9000002");
        open(TourCalculateActivity.class, "order_id", "9000002");

        // The old trip fragments and the old home, launcher and guide fragments, in the old trip
        // screen's container.
        OrderEntity order = order("9000002");
        // The older trip screen is opened only to serve as a container for the fragments.
        TourDetailActivity host = (TourDetailActivity) open(TourDetailActivity.class);
        Fragment[] fragments = {PrepareRentalCarFragment.newInstance(order), MyTourDetailFragment.newInstance(order),
                Fm_PrepareTour.newInstance(order), Fm_TourDetail.newInstance(order), new Fm_Main(),
                new StartLogoFragment(), new LeadPagerContainerFragment()};
        for (Fragment fragment : fragments) {
            // commitNow runs each transaction at once, so the fragment's view can be checked on
            // the next line.
            host.getSupportFragmentManager().beginTransaction().add(R.id.layout_tourdetail_conten, fragment).commitNow();
            assertNotNull(fragment.getClass().getSimpleName(), fragment.getView());
        }
        // Adding all the fragments must not close their host.
        assertFalse(host.isFinishing());

        // The screens' requests answer and their callbacks and timers run.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void theServiceCallAsksForThePermissionBeforeCalling() {
        Activity detail = open(WeizhangDetailActivity.class);
        // With the phone permission denied, the service button must not place a call.
        shadowOf(detail.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.weizhangdetai_kefu).performClick();
        assertNotEquals(Intent.ACTION_CALL, shadowOf(detail).getNextStartedActivity().getAction());
        // Instead it asks for CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, the same click starts a call intent.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.weizhangdetai_kefu).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(detail).getNextStartedActivity().getAction());
    }

    /**
     * Extras come in key and value pairs; an odd count makes extras[i + 1] throw an
     * ArrayIndexOutOfBoundsException.
     */
    private Activity open(Class<?> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
        // Setup that closes the screen, for example on a missing extra, fails here, and the
        // message names the screen.
        assertFalse(screen.getSimpleName(), activity.isFinishing());
        return activity;
    }

    /** An order of the logged-in user as the server describes it. */
    private OrderEntity order(String orderID) throws Exception {
        // The request is a form-encoded POST for user 10001, the same account the test logs in as.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/order/getRentOrder").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("userID=10001&orderID=" + orderID).getBytes("UTF-8"));
        }
        // The \A delimiter makes the whole response body one token; an empty body makes next()
        // throw.
        String json = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The server wraps the order, so it is taken out of the parsed item.
        return ((OrderItemEntity) GsonUtils.parseEntity(json, OrderItemEntity.class)).getOrder();
    }
}
