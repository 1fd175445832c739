/*
 * Follows user 10002 from the violation list into one record's detail. It checks the row's status,
 * plate and points-and-fine text, then the detail's place, action and handling advice. Last, it
 * unfolds the linked rental to read its take-car station and return time.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.view.SwipeRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 18: traffic violations, the list and a record's detail with its rental. */
public class PeccancyJobTest extends JobTest {

    /**
     * Reads the text of the TextView with the given id anywhere under the parent; it fails with a
     * cast or null error if there is none.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theListOpensAnUnhandledRecordWithItsRental() throws Exception {
        logIn("10002");
        Act_PeccancyList list = Robolectric.buildActivity(Act_PeccancyList.class).setup().get();
        ListView rows = ((SwipeRefreshListView) list.findViewById(R.id.refresh_list)).getListView();
        waitUntil("the violations", () -> rows.getCount() == 3);
        // Row 1 is built straight from the adapter, so its fields are readable without layout.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Not handled", text(row, R.id.tv_status));
        assertEquals("A-10004", text(row, R.id.tv_carno));
        assertEquals("0分 100元", text(row, R.id.tv_description));

        shadowOf(rows).performItemClick(1);
        // The detail opens from the intent the row click started, carrying that record's id.
        Act_PeccancyDetail detail = Robolectric.buildActivity(Act_PeccancyDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The decor view covers the whole window, so text() can reach every field in the detail.
        View screen = detail.getWindow().getDecorView();
        // The detail loads asynchronously; a non-empty place field marks the record as arrived.
        waitUntil("the record", () -> text(screen, R.id.tv_illegal_place).length() > 0);
        assertEquals("Wangfujing Street", text(screen, R.id.tv_illegal_place));
        assertEquals("Parking in a no-parking zone", text(screen, R.id.tv_illegal_action));
        // The handling advice is shown for this unhandled record and is checked as visible before
        // its text is read.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_illegal_handlemethod).getVisibility());
        assertEquals("Pay the fine at a traffic police office and keep the receipt", text(screen, R.id.tv_illegal_handlemethod));

        detail.findViewById(R.id.layout_order).performClick();
        // isShown is true only when the view and all its parents are visible, so it confirms that
        // the rental section really unfolded.
        waitUntil("the rental to unfold", () -> detail.findViewById(R.id.layout_orderdetail).isShown());
        assertEquals("Wangfujing", text(screen, R.id.tv_takecar_station));
        assertEquals("2024/04/20 15:35", text(screen, R.id.tv_returncar_time));
    }
}
