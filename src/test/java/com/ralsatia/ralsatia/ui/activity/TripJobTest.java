/*
 * Robolectric test of one booked trip from the main screen to the car licence, plus helpers other
 * tests use to call the server and read text. User 10001 books car 2003, and the test follows the
 * intents from Act_Main to Act_TourDetail. It then uses the detail screen's menu and buttons in
 * order: find the car, change the return station from 1002 to 1003 through the station map and
 * picker, open the car, lock it, show the key-box code and the licence. After each step it waits
 * for the screen to change and, where needed, checks the server's order under the state's lock.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.OrderItemEntity;
import com.ralsatia.ralsatia.network.GsonUtils;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.view.LockPwdDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import server.State;

/** Job 9: the trip of a booked order: find the car, change the return station, open, lock, key-box code, licence. */
public class TripJobTest extends JobTest {

    @Test
    public void aBookedCarIsFoundMovedToAnotherReturnStationOpenedAndLocked() throws Exception {
        logIn("10001");
        placeDevice(39.9135, 116.4100);
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        // createOrder from Act_Main starts Act_Main again, and that second instance starts
        // Act_TourDetail; the two intents are read in turn.
        DialogUtils.createOrder(main, "2003", "1002");
        waitUntil("the booking", () -> shadowOf(main).peekNextStartedActivity() != null);
        Act_Main host = Robolectric.buildActivity(Act_Main.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(Act_TourDetail.class.getName(), detail.getComponent().getClassName());

        Act_TourDetail tour = Robolectric.buildActivity(Act_TourDetail.class, detail).setup().get();
        // The booked order shows Wangfujing as the return station, the name for station 1002 here;
        // after the change it must show Xidan for 1003.
        waitUntil("the booked order", () -> "Wangfujing".equals(text(tour, R.id.tv_returncar_station_name)));
        String orderID = detail.getStringExtra("order_id");

        shadowOf(tour).clickMenuItem(R.id.menu_findcar);
        waitUntil("the car to be found", () -> tour.getString(R.string.toast_find_car_success).equals(ShadowToast.getTextOfLatestToast()));

        // The return station: its map, then the picker of return stations.
        tour.findViewById(R.id.layout_returncar).performClick();
        Intent returnStation = shadowOf(tour).getNextStartedActivity();
        Act_StationMap stationMap = Robolectric.buildActivity(Act_StationMap.class, returnStation).setup().get();
        waitUntil("the return station", () -> "Wangfujing".equals(text(stationMap, R.id.rentsitemap_name)));
        stationMap.findViewById(R.id.top_title_right).performClick();
        // The picker is started for a result; its result intent is passed back to the station map
        // by hand with RESULT_OK below.
        ShadowActivity.IntentForResult change = shadowOf(stationMap).getNextStartedActivityForResult();
        Act_SelectReturnStationMap picker = Robolectric.buildActivity(Act_SelectReturnStationMap.class, change.intent).setup().get();
        MapView pickerMap = (MapView) picker.findViewById(R.id.mapview);
        Marker[] xidan = new Marker[1];
        waitUntil("the return stations", () -> (xidan[0] = StationMapJobTest.stationMarker(pickerMap.getMap(), "1003")) != null);
        pickerMap.getMap().performMarkerClick(xidan[0]);
        picker.findViewById(R.id.tv_sure).performClick();
        // Waiting until the picker is finishing makes sure it has set its result intent before
        // that intent is passed back.
        waitUntil("the return station to change", picker::isFinishing);
        shadowOf(stationMap).receiveResult(change.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitUntil("the new return station", () -> "Xidan".equals(text(stationMap, R.id.rentsitemap_name)));
        synchronized (server.state()) {
            assertEquals("1003", server.state().orders.get(orderID).returnStationID);
        }

        tour.findViewById(R.id.btn_takecar).performClick();
        // btn_lockdoor exists only once the car is opened, so a non-null lookup marks the change
        // to the in-use layout.
        waitUntil("the opened car", () -> tour.findViewById(R.id.btn_lockdoor) != null);
        waitUntil("the order in use", () -> "Xidan".equals(text(tour, R.id.tv_returncar_station_name)));

        tour.findViewById(R.id.btn_lockdoor).performClick();
        waitUntil("the car to lock", () -> tour.getString(R.string.toast_close_door_success).equals(ShadowToast.getTextOfLatestToast()));
        String boxPassword;
        synchronized (server.state()) {
            State.Order order = server.state().orders.get(orderID);
            // After locking, the order stays 102, in use, with locked set; its boxPassword is kept
            // for the dialog check below.
            assertEquals("102", order.status);
            assertTrue(order.locked);
            boxPassword = order.boxPassword;
        }

        tour.findViewById(R.id.btn_action_door_tips).performClick();
        Dialog keyCode = ShadowDialog.getLatestDialog();
        assertTrue(keyCode instanceof LockPwdDialog);
        // The dialog's text must be the step-one string formatted with the server's box password.
        assertEquals(tour.getString(R.string.tips_lock_pwd_step1, boxPassword), text(keyCode.findViewById(R.id.tv_lock_pwd)));
        keyCode.findViewById(R.id.btn_ok).performClick();

        shadowOf(tour).clickMenuItem(R.id.menu_car_license);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_car_license).performClick();
        Intent zoom = shadowOf(tour).getNextStartedActivity();
        Act_ZoomImage licence = Robolectric.buildActivity(Act_ZoomImage.class, zoom).setup().get();
        assertTrue(zoom.getStringExtra(Act_ZoomImage.keyImgUrl).endsWith("/img/license-2003.png"));
        licence.findViewById(R.id.btn_close).performClick();
        assertTrue(licence.isFinishing());
    }

    /** Calls the stand-in server as the user does through the app: a form POST with the userID header. */
    public static String post(StandInServer server, String path, String userID, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments pair up as name then value; each value is URL-encoded as UTF-8 and pairs
        // joined by &, so an odd count throws ArrayIndexOutOfBoundsException. Example: orderID, 7,
        // status, 0 gives orderID=7&status=0.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        // The user goes in a userID header, not in the form.
        connection.setRequestProperty("userID", userID);
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
        // The \A delimiter makes next() return the whole response body as one token; an empty body
        // makes it throw NoSuchElementException.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Books a car through the server's booking endpoint; returns the order's id. */
    public static String book(StandInServer server, String userID, String rentalCarID, String returnStationID) throws Exception {
        String answer = post(server, "/rentalCar/newOrder", userID, "rentalCarID", rentalCarID, "returnStationID", returnStationID);
        // The answer is parsed as OrderItemEntity and the id read from the order it holds.
        return ((OrderItemEntity) GsonUtils.parseEntity(answer, OrderItemEntity.class)).getOrder().getOrderID();
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    public static String text(android.view.View view) {
        // A null view gives null, so a wait on a view not yet present just fails its check; any
        // other view must be a TextView, or the cast throws.
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
