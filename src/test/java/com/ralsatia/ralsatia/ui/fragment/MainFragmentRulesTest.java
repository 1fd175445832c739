/*
 * Opens the map through MapJobs and checks three rules of the station panel. A car's sale mark
 * shows when its price is below its original or when its station runs a discount. Use now leads to
 * the login screen until a user is logged in, and then to ActEnsureUserCar with the pick-up
 * station and no return station. A reminder on a station with no free car is cancelled on the
 * server once a car is moved there and the map reloads.
 */
package com.ralsatia.ralsatia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.StationEntity;
import com.ralsatia.ralsatia.ui.activity.ActEnsureUserCar;
import com.ralsatia.ralsatia.ui.activity.Act_Login;

import org.junit.Test;

import server.State;

/** The rules of the map's station panel: the sale style, where "use now" leads, a reminder's end. */
public class MainFragmentRulesTest extends MapJobs {

    @Test
    public void theSaleStyleShowsForADiscountedStationOrAChangedPriceOnly() throws Exception {
        synchronized (server.state()) {
            // Changed before the map opens, so the second price row of model 1 shows its own unit
            // when the pages are built.
            server.state().models.get("1").rentalPrice.get(1).unit = " yuan/hour";
        }
        openMap(null);
        // 1001 has no station discount: the compact's night price is below its original, the sedan's are not.
        ViewPager pager = tapStationWithCars("1001", "A-10001");
        // Each price row shows its own unit.
        assertEquals(" yuan/min", text(carPage(pager, "A-10001"), R.id.tv_price_unit1));
        assertEquals(" yuan/hour", text(carPage(pager, "A-10001"), R.id.tv_price_unit2));
        // Same station, different cars: the compact shows the sale mark, and the sedan hides it
        // with GONE.
        assertEquals(View.VISIBLE, carPage(pager, "A-10001").findViewById(R.id.iv_car_sale).getVisibility());
        assertEquals(View.GONE, carPage(pager, "A-10002").findViewById(R.id.iv_car_sale).getVisibility());
        // 1002 runs a station discount: every car shows the sale.
        pager = tapStationWithCars("1002", "A-10004");
        assertEquals(View.VISIBLE, carPage(pager, "A-10004").findViewById(R.id.iv_car_sale).getVisibility());
        // Under a station discount the original price row also shows.
        assertEquals(View.VISIBLE, carPage(pager, "A-10004").findViewById(R.id.tv_price_org1).getVisibility());
    }

    @Test
    public void useNowAsksForALoginFirstAndAtAReturnHereStationGoesStraightToTheConfirmation() throws Exception {
        openMap(null);
        ViewPager pager = tapStationWithCars("1001", "A-10001");
        // Clears earlier starts so the next read sees only the screen this click opens.
        shadowOf(main).clearNextStartedActivities();
        carPage(pager, "A-10001").findViewById(R.id.tv_usecar_now).performClick();
        assertEquals(Act_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With a login, the same button skips the login screen.
        logIn("10001");
        carPage(pager, "A-10001").findViewById(R.id.tv_usecar_now).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActEnsureUserCar.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", ((StationEntity) next.getSerializableExtra(ActEnsureUserCar.KEY_GET_STATION)).getRentalStationID());
        // Only the pick-up station is passed.
        assertNull(next.getSerializableExtra(ActEnsureUserCar.KEY_RETURN_STATION));
    }

    @Test
    public void aReminderIsCancelledOnceItsStationHasAFreeCar() throws Exception {
        synchronized (server.state()) {
            State.Remind remind = new State.Remind();
            remind.remindID = "5001";
            remind.userID = "10001";
            remind.rentalStationID = "1004";
            // Thirty minutes is 1,800,000 ms ahead, so the reminder is still running through the
            // test.
            remind.endTime = System.currentTimeMillis() + 30 * 60000L;
            server.state().reminds.put(remind.remindID, remind);
        }
        openMap("10001");
        map.performMarkerClick(stationMarker(map, "1004"));
        TextView button = (TextView) home.getView().findViewById(R.id.btn_tip);
        waitUntil("the reminder", () -> button.getText().toString().equals(main.getString(R.string.tips_btn_cancel_remind)));

        synchronized (server.state()) {
            // Moving car 2001 to 1004 on the server gives that station a free car, which the app
            // only sees when it reloads.
            server.state().cars.get("2001").stationID = "1004";
        }
        // Back on the map from another screen, the stations reload.
        controller.pause().stop().restart().start().resume();
        // The app cancels the reminder on the server, so the wait reads the server's reminders
        // under its lock.
        waitUntil("the reminder to end", () -> {
            synchronized (server.state()) {
                return server.state().reminds.isEmpty();
            }
        });
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.vp_carinfo);
        // The car's page then appears in 1004's pager, which must be visible.
        waitUntil("the car now at 1004", () -> carPage(pager, "A-10001") != null);
        assertEquals(View.VISIBLE, pager.getVisibility());
    }
}
