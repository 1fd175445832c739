/*
 * Checks the message centre's paging and its read colours against the test server. The server's
 * page size is set to 2 through reflection, so the three messages come in two pages. The scroll to
 * the end is done by hand, and the list's scroll listener is then called with the idle state to
 * load the next page. Rows are read through the adapter wrapped inside the list's
 * HeaderViewListAdapter, so their indexes count messages only. Unread text is black and read text
 * is gray, and a second visit shows the cached first page already gray.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.MsgListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Job 24: the message centre pages its list in and shows which messages are new. */
public class MsgCenterJobTest extends JobTest {

    @Test
    public void messagesPageInAndThoseSeenBeforeTurnGray() throws Exception {
        logIn("10001");
        synchronized (server.state()) {
            // With a page size of 2, three messages take two pages.
            ReflectionHelpers.setField(server.state().config, "pageSize", 2);
        }
        Act_PersonCenter center = Robolectric.buildActivity(Act_PersonCenter.class).setup().get();
        ((ListView) center.findViewById(R.id.listview_personcenter)).performItemClick(null, 5, 0);
        Act_MsgCenter messages = Robolectric.buildActivity(Act_MsgCenter.class, shadowOf(center).getNextStartedActivity()).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.listview_swiperefresh);
        // The list wraps the message adapter for its header or footer views, so the counts are
        // taken from the wrapped adapter.
        MsgListAdapter adapter = (MsgListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitUntil("the first page", () -> adapter.getCount() == 2);
        assertEquals("You can now return cars at Qianmen, 1 Qianmen Street.", content(list, 0));
        // Text of a message not yet seen is black.
        assertEquals(black(messages), color(list, 0));

        // The user scrolls to the end of the list and stops there.
        shadowOf(Looper.getMainLooper()).idle();
        // The last position of the wrapping adapter is the end of the list; the looper is idled
        // before and after so that layout has settled.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The list's own scroll listener is called directly with the idle state, which is what
        // makes the screen ask for the next page.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("the second page", () -> adapter.getCount() == 3);
        // Once the second page has loaded, the first two messages are shown as already seen.
        assertEquals(gray(messages), color(list, 0));
        assertEquals(gray(messages), color(list, 1));
        // The message from the second page is still new.
        assertEquals(black(messages), color(list, 2));

        // The next visit shows the first page from the cache, already seen.
        messages.finish();
        Act_MsgCenter again = Robolectric.buildActivity(Act_MsgCenter.class).setup().get();
        ListView againList = (ListView) again.findViewById(R.id.listview_swiperefresh);
        // This is checked without waiting, so the first page is shown from the cache before any
        // answer arrives.
        assertEquals(gray(again), color(againList, 0));
        synchronized (server.state()) {
            // The server has recorded all three messages as read for this user.
            assertEquals(3, server.state().users.get("10001").readMessages.size());
        }
    }

    /**
     * Text of a message row, found by its index among messages only.
     */
    private static String content(ListView list, int row) {
        return ((TextView) rowView(list, row).findViewById(R.id.tv_msg_content)).getText().toString();
    }

    private static int color(ListView list, int row) {
        return ((TextView) rowView(list, row).findViewById(R.id.tv_msg_content)).getCurrentTextColor();
    }

    /**
     * Builds a fresh row view from the wrapped adapter, so headers do not shift the index.
     */
    private static android.view.View rowView(ListView list, int row) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter.getWrappedAdapter().getView(row, null, list);
    }

    /**
     * Colours are taken from the app's resources, so the comparison uses the same values the
     * adapter sets.
     */
    private static int black(Act_MsgCenter activity) {
        return activity.getResources().getColor(R.color.black);
    }

    private static int gray(Act_MsgCenter activity) {
        return activity.getResources().getColor(R.color.gray_new_version2);
    }
}
