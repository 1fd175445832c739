/*
 * Books and unlocks an order through the server, opens its trip screen, then points the app's
 * server address at a port where nothing answers. Opening the door must then show the tips panel
 * with the order's box password followed by #. Locking must show *, and the I-know button must
 * hide the panel.
 */
package com.ralsatia.ralsatia.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.activity.Act_TourDetail;
import com.ralsatia.ralsatia.ui.activity.TripJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** When the car can't be reached, the trip screen shows the code to key in on the car's pad instead. */
public class FinishedTourRulesTest extends JobTest {

    @Test
    public void anUnreachableCarShowsTheCodeToKeyIn() throws Exception {
        logIn("10001");
        String orderID = TripJobTest.book(server, "10001", "2003", "1002");
        // Puts the order in use, so the trip screen shows its door buttons, which the wait below
        // needs.
        TripJobTest.post(server, "/order/lock", "10001", "orderID", orderID, "status", "0");
        String boxPassword;
        // Read under the state's lock, before the screen starts, to compare with the keyed-in
        // code.
        synchronized (server.state()) {
            boxPassword = server.state().orders.get(orderID).boxPassword;
        }
        Intent trip = new Intent(RuntimeEnvironment.getApplication(), Act_TourDetail.class).putExtra("order_id", orderID);
        Act_TourDetail tour = Robolectric.buildActivity(Act_TourDetail.class, trip).setup().get();
        waitUntil("the car in use", () -> tour.findViewById(R.id.btn_opendoor) != null);
        // No answer from the car's service now.
        System.setProperty("stub.server", "http://127.0.0.1:1");

        tour.findViewById(R.id.btn_opendoor).performClick();
        waitUntil("the code to open", () -> tour.findViewById(R.id.layout_action_door_tips).isShown());
        // The code cells must read as the box password with # appended.
        assertEquals(boxPassword + "#", keyed((ViewGroup) tour.findViewById(R.id.layout_pwd)));

        tour.findViewById(R.id.btn_lockdoor).performClick();
        waitUntil("the code to lock", () -> "*".equals(keyed((ViewGroup) tour.findViewById(R.id.layout_pwd))));
        tour.findViewById(R.id.btn_action_door_iknow).performClick();
        // The panel is hidden with INVISIBLE, not GONE, so that is the state waited for.
        waitUntil("the tips to close", () -> tour.findViewById(R.id.layout_action_door_tips).getVisibility() == View.INVISIBLE);
    }

    /**
     * Joins the text of the direct TextView children in order and skips any other view, so cells
     * 1, 2 and # read 12#.
     */
    private static String keyed(ViewGroup cells) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (cells.getChildAt(i) instanceof TextView) {
                code.append(((TextView) cells.getChildAt(i)).getText());
            }
        }
        return code.toString();
    }
}
