/*
 * Robolectric tests that Act_TourDetail shows the fragment or starts the screen matching an
 * order's status. Orders are made and moved directly on the server with TripJobTest.book and post.
 * The detail screen is then built for each order; shown reads the fragment in layout_content, and
 * the order's server record is read inside a block synchronized on the state. Loading an unknown
 * order must leave no fragment and no showing dialog.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.fragment.FinishedTourFragment;
import com.ralsatia.ralsatia.ui.fragment.UnpaidTourFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Act_TourDetail shows an order by its status: 101 booked, 102 in use, 103 to pay, any other done. */
public class TourDetailRulesTest extends JobTest {

    @Test
    public void theOrderStatusChoosesTheScreen() throws Exception {
        logIn("10001");
        placeDevice(39.9135, 116.4100);

        String booked = TripJobTest.book(server, "10001", "2003", "1002");
        Act_TourDetail tour = open(booked);
        waitUntil("the booked order", () -> shown(tour) instanceof UnpaidTourFragment);
        // Giving up a booked order in time cancels it (100): the trip's record opens instead.
        tour.findViewById(R.id.btn_giveup_takecar).performClick();
        AlertDialog giveUp = ShadowAlertDialog.getLatestAlertDialog();
        giveUp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the record of the cancelled order", () -> shadowOf(tour).peekNextStartedActivity() != null);
        assertEquals(Act_MyTourDetail.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tour.isFinishing());
        // The order is read inside a block synchronized on the state object, the same way
        // TripJobTest reads it.
        synchronized (server.state()) {
            assertEquals("100", server.state().orders.get(booked).status);
        }

        String inUse = TripJobTest.book(server, "10001", "2004", "1002");
        // Posting /order/lock with status 0 for the booked order puts it in use, which must show
        // FinishedTourFragment.
        TripJobTest.post(server, "/order/lock", "10001", "orderID", inUse, "status", "0");
        Act_TourDetail driving = open(inUse);
        waitUntil("the order in use", () -> shown(driving) instanceof FinishedTourFragment);

        // After /order/endRentalOrder the order is to be paid, so the screen starts
        // Act_PayTourDetail and finishes instead of showing a fragment.
        TripJobTest.post(server, "/order/endRentalOrder", "10001", "orderID", inUse);
        Act_TourDetail returned = open(inUse);
        waitUntil("the bill", () -> shadowOf(returned).peekNextStartedActivity() != null);
        assertEquals(Act_PayTourDetail.class.getName(), shadowOf(returned).getNextStartedActivity().getComponent().getClassName());
        assertTrue(returned.isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndLetsTheUserLeave() throws Exception {
        logIn("10002");
        // User 10002 asks for order 9000001, which the server answers with a No such order error
        // shown as a toast.
        Act_TourDetail tour = open("9000001");
        waitUntil("the error", () -> "No such order".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the latest dialog must no longer be showing and no fragment is placed,
        // so nothing holds the user on the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(tour) == null);
    }

    private Act_TourDetail open(String orderID) {
        // The order id goes in the order_id extra, the key the booking flow in TripJobTest also
        // puts on its Act_TourDetail intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_TourDetail.class).putExtra("order_id", orderID);
        return Robolectric.buildActivity(Act_TourDetail.class, intent).setup().get();
    }

    private static Fragment shown(Act_TourDetail tour) {
        return tour.getSupportFragmentManager().findFragmentById(R.id.layout_content);
    }
}
