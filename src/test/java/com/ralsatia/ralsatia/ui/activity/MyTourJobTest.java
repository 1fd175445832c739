/*
 * Follows the trip history from the person centre's menu to the trip list and into a finished
 * trip's detail, checking the row texts and the detail's plate, price and costs section against
 * the seeded trips. Each screen is built from the intent started by the click before it, and
 * waitUntil waits for the server's answers.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 19: trip history, from the person centre to the trips and a finished trip's detail. */
public class MyTourJobTest extends JobTest {

    /**
     * Reads the text of a TextView below the given parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void personCenterListsTheTripsAndAFinishedOneOpensItsDetail() throws Exception {
        logIn("10001");
        Act_PersonCenter center = Robolectric.buildActivity(Act_PersonCenter.class).setup().get();
        ListView menu = (ListView) center.findViewById(R.id.listview_personcenter);
        // Row 0 is the header, then the wallet and the trips.
        shadowOf(menu).performItemClick(2);
        // The trip list is built from the intent the menu click started.
        Act_MyTourList list = Robolectric.buildActivity(Act_MyTourList.class, shadowOf(center).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.mytourlist_listview);
        // The seeded user 10001 has three trips.
        waitUntil("the trips", () -> rows.getCount() == 3);
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("A-10003", text(row, R.id.mytour_carno));
        assertEquals("Wangfujing", text(row, R.id.mytour_address));
        // The time is shown as year/month/day hours:minutes.
        assertEquals("2024/06/11 22:20", text(row, R.id.mytour_time));

        // Row 1 is a finished trip, so it opens the finished-trip detail.
        shadowOf(rows).performItemClick(1);
        Act_MyTourDetail detail = Robolectric.buildActivity(Act_MyTourDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The detail's fields are looked up through the window's decor view.
        View screen = detail.getWindow().getDecorView();
        // The price is filled in only once the trip loads, and it ends with the 元 unit.
        waitUntil("the trip", () -> text(screen, R.id.tv_finishtour_price).endsWith("元"));
        assertEquals("Plate: A-10003", text(screen, R.id.tv_finishtour_cartno));
        assertEquals("Paid: 23.00元", text(screen, R.id.tv_finishtour_price));
        // A finished trip shows its time and price section; a cancelled one hides it.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_finishtour_timeprice).getVisibility());
    }
}
