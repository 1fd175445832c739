/*
 * Checks that the trip list sends each order to a screen chosen by its status, and what the
 * finished-trip detail does for a cancelled trip and on back. setStatus rewrites the seeded orders
 * in the server's state before the list loads, and open clicks a row and returns the intent that
 * the click started. The cancelled trip's detail hides its costs; back from it starts nothing when
 * it came from the list, and starts the main screen when it was opened with only an order_id.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.State;

/** Trip history rules: an order's status picks the screen it opens; a cancelled trip has no costs. */
public class MyTourRulesTest extends JobTest {

    /**
     * Sets the status and clears the pay time together, under the state's lock.
     */
    private void setStatus(String orderID, String status) {
        synchronized (server.state()) {
            State.Order order = server.state().orders.get(orderID);
            order.status = status;
            order.payTime = 0;
        }
    }

    /**
     * Clicks a row and returns the intent it started; each call takes that intent off the queue,
     * so the calls do not see each other's intents.
     */
    private Intent open(Act_MyTourList screen, ListView rows, int position) {
        shadowOf(rows).performItemClick(position);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachStatusOpensItsScreenAndACancelledTripShowsNoCosts() throws Exception {
        logIn("10001");
        // Newest first: 9000003 cancelled, 9000002 returned unpaid, 9000001 in use.
        setStatus("9000002", "103");
        setStatus("9000001", "102");
        // The statuses are set before the list is built, so its first load already sees them.
        Act_MyTourList screen = Robolectric.buildActivity(Act_MyTourList.class).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.mytourlist_listview);
        waitUntil("the trips", () -> rows.getCount() == 3);

        Intent cancelled = open(screen, rows, 0);
        // A cancelled trip opens the finished-trip detail and is passed its order ID.
        assertEquals(Act_MyTourDetail.class.getName(), cancelled.getComponent().getClassName());
        assertEquals("9000003", cancelled.getStringExtra("order_id"));
        // Status 103, returned and unpaid, opens the payment screen.
        assertEquals(Act_PayTourDetail.class.getName(), open(screen, rows, 1).getComponent().getClassName());
        // Status 102, in use, opens the trip screen.
        assertEquals(Act_TourDetail.class.getName(), open(screen, rows, 2).getComponent().getClassName());

        Act_MyTourDetail detail = Robolectric.buildActivity(Act_MyTourDetail.class, cancelled).setup().get();
        // The cancelled label appears only after the trip loads.
        waitUntil("the cancelled trip", () -> detail.findViewById(R.id.tv_finishtour_cancel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.layout_finishtour_timeprice).getVisibility());
        detail.onBackPressed();
        // Back from a detail opened by the list starts no other screen.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        // Opened from elsewhere than the list, leaving goes back to the map.
        Intent fromPay = new Intent(RuntimeEnvironment.getApplication(), Act_MyTourDetail.class).putExtra("order_id", "9000003");
        // This intent carries only the order ID, unlike the one the list started.
        Act_MyTourDetail paid = Robolectric.buildActivity(Act_MyTourDetail.class, fromPay).setup().get();
        paid.onBackPressed();
        assertEquals(Act_Main.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
    }
}
