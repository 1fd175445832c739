package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.view.SwipeRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.State;

/** Paging of the record lists: the next page loads at the end of the list, and the last one ends it. */
public class RecordPagingRulesTest extends JobTest {

    /** Scrolls the list to its last row and lets it come to rest, as a fling to the end does. */
    private void scrollToTheEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        waitUntil("the list to show its end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void violationListLoadsItsSecondPageAtTheEndAndThenSaysNoMore() throws Exception {
        logIn("10001");
        synchronized (server.state()) {
            for (int i = 0; i < 11; i++) {
                State.Violation v = new State.Violation();
                v.illegalRecordID = server.state().newId();
                v.userID = "10001";
                v.orderID = "9000001";
                v.createTime = "2024/06/0" + (i % 9 + 1) + " 12:00";
                v.illegalScore = "1";
                v.illegalAmount = "50";
                server.state().violations.put(v.illegalRecordID, v);
            }
        }
        Act_PeccancyList screen = Robolectric.buildActivity(Act_PeccancyList.class).setup().get();
        ListView list = ((SwipeRefreshListView) screen.findViewById(R.id.refresh_list)).getListView();
        // The empty header, ten records and the loading footer.
        waitUntil("the first page", () -> list.getCount() == 12);

        scrollToTheEnd(list);
        // Two more records, and the no-more footer in place of the loading one.
        waitUntil("the second page", () -> list.getCount() == 14);
        TextView noMore = (TextView) list.getAdapter().getView(13, null, list).findViewById(R.id.tv_footerview_nomore);
        assertEquals("No more violations", noMore.getText().toString());
    }

    @Test
    public void tripListLoadsItsSecondPageAtTheEndAndStopsAfterTheLast() throws Exception {
        logIn("10001");
        for (int i = 0; i < 10; i++) {
            InvoiceJobTest.addPaidTrip(server.state(), "10001", 20);
        }
        Act_MyTourList screen = Robolectric.buildActivity(Act_MyTourList.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.mytourlist_listview);
        waitUntil("the first page", () -> list.getCount() == 10);

        scrollToTheEnd(list);
        waitUntil("the second page", () -> list.getCount() == 13 && list.getFooterViewsCount() == 0);
        scrollToTheEnd(list);
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(13, list.getCount());
    }
}
