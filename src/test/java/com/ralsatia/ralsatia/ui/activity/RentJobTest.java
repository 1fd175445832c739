/*
 * Books a car for user 10001 on the map: tapping station 1002 opens its car pages, and "use now"
 * on car A-10003 opens the return-station map, where station 1004 is picked and confirmed. The
 * confirm screen then starts the main screen, which forwards to the new order's detail. The test
 * checks that the detail shows an unpaid-trip fragment with both stations. It then checks the
 * server's order for its user, car, return station and status. Each screen is built from the
 * intent its predecessor started.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.fragment.MapJobs;
import com.ralsatia.ralsatia.ui.fragment.UnpaidTourFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.State;

/** Job 5: "use now" on a car, a return station picked on the map, confirmed; the order is booked. */
public class RentJobTest extends MapJobs {

    @Test
    public void aCarIsBookedWithTheReturnStationPickedOnTheMap() throws Exception {
        openMap("10001");
        // The map helper taps station 1002 and returns the pager of its cars, with one page per
        // car.
        ViewPager pager = tapStationWithCars("1002", "A-10003");
        carPage(pager, "A-10003").findViewById(R.id.tv_usecar_now).performClick();

        Act_SelectReturnStationMap returnMap = Robolectric.buildActivity(Act_SelectReturnStationMap.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AMap returnStations = ((MapView) returnMap.findViewById(R.id.mapview)).getMap();
        // The return stations' markers appear after they load, so the test waits for station
        // 1004's marker before clicking it.
        waitUntil("the return stations", () -> stationMarker(returnStations, "1004") != null);
        returnStations.performMarkerClick(stationMarker(returnStations, "1004"));
        returnMap.findViewById(R.id.tv_sure).performClick();

        ActEnsureUserCar confirm = Robolectric.buildActivity(ActEnsureUserCar.class,
                shadowOf(returnMap).getNextStartedActivity()).setup().get();
        // The confirm screen shows the car that was picked back on the first map.
        assertEquals("A-10003", text(confirm.getWindow().getDecorView(), R.id.tv_carno));
        confirm.findViewById(R.id.tv_sure).performClick();
        // Booking waits on the server, and the next activity starts only once the order exists.
        waitUntil("the order", () -> shadowOf(confirm).peekNextStartedActivity() != null);

        // The main screen is built with the confirm screen's intent, and that intent makes it open
        // the order's detail at once.
        Act_Main mainWithFlag = Robolectric.buildActivity(Act_Main.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
        Intent toDetail = shadowOf(mainWithFlag).getNextStartedActivity();
        assertEquals(Act_TourDetail.class.getName(), toDetail.getComponent().getClassName());
        Act_TourDetail detail = Robolectric.buildActivity(Act_TourDetail.class, toDetail).setup().get();
        // The detail shows a fragment that depends on the order's state, and an unpaid-trip
        // fragment appears once the order has loaded.
        waitUntil("the booked order", () -> detail.getSupportFragmentManager().findFragmentById(R.id.layout_content) instanceof UnpaidTourFragment);
        Fragment shown = detail.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        assertEquals("138 Wangfujing Street", text(shown.getView(), R.id.tv_takecar_addr));
        assertEquals("Qianmen", text(shown.getView(), R.id.tv_returncar_station_name));
        synchronized (server.state()) {
            // The order is looked up by the order_id extra that the main screen passed to the
            // detail.
            State.Order order = server.state().orders.get(toDetail.getStringExtra("order_id"));
            assertNotNull(order);
            assertEquals("10001", order.userID);
            // The car with plate A-10003 has rental id 2003 on the server.
            assertEquals("2003", order.rentalCarID);
            assertEquals("1004", order.returnStationID);
            // "101" is the status code a fresh booking has on the server.
            assertEquals("101", order.status);
        }
    }
}
