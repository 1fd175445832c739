/*
 * Books and unlocks an order, opens its trip screen and returns the car through the confirm
 * dialog. The screen must then start the bill screen for the same order and finish itself, and the
 * server must mark the order 103. The bill, once built from that intent, must show Wangfujing as
 * the car's location.
 */
package com.ralsatia.ralsatia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.activity.Act_PayTourDetail;
import com.ralsatia.ralsatia.ui.activity.Act_TourDetail;
import com.ralsatia.ralsatia.ui.activity.TripJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 10: returning the car from the trip screen ends the order and opens its bill. */
public class ReturnCarJobTest extends JobTest {

    @Test
    public void returningTheCarEndsTheOrderAndOpensItsBill() throws Exception {
        logIn("10001");
        placeDevice(39.9135, 116.4100);
        String orderID = TripJobTest.book(server, "10001", "2003", "1002");
        TripJobTest.post(server, "/order/lock", "10001", "orderID", orderID, "status", "0");

        Intent trip = new Intent(RuntimeEnvironment.getApplication(), Act_TourDetail.class).putExtra("order_id", orderID);
        Act_TourDetail tour = Robolectric.buildActivity(Act_TourDetail.class, trip).setup().get();
        waitUntil("the car in use", () -> tour.findViewById(R.id.btn_returncar) != null);
        tour.findViewById(R.id.btn_returncar).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tour.getString(R.string.tips_giveup_takecar), shadowOf(confirm).getMessage().toString());
        // Only the positive button goes on to end the order.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil("the bill", () -> shadowOf(tour).peekNextStartedActivity() != null);
        Intent bill = shadowOf(tour).getNextStartedActivity();
        assertEquals(Act_PayTourDetail.class.getName(), bill.getComponent().getClassName());
        assertEquals(orderID, bill.getStringExtra("order_id"));
        // The trip screen closes itself once the bill opens.
        assertTrue(tour.isFinishing());
        synchronized (server.state()) {
            // Checked under the state's lock because the server writes it.
            assertEquals("103", server.state().orders.get(orderID).status);
        }

        Act_PayTourDetail pay = Robolectric.buildActivity(Act_PayTourDetail.class, bill).setup().get();
        // Wangfujing is the name of station 1002, the station passed to book.
        waitUntil("the bill of the order", () -> "Wangfujing".equals(TripJobTest.text(pay, R.id.tv_tourcal_carlocation)));
    }
}
