/*
 * Seeds twelve transactions for user 10001, opens the wallet, then follows its title button to the
 * trade list and visits each of the three tabs. For each tab it waits for the first page and
 * checks the first row's type against the tab title. For non-empty tabs it then scrolls to the end
 * and waits for the full count. scrollToEnd and adapterCount are public because other tests reuse
 * them for the same paging checks.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.fragment.FragmentTrade;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import server.State;

/** Job 14: the wallet's balance and coupons, and the trade list's three tabs, paging. */
public class WalletJobTest extends JobTest {

    @Test
    public void theWalletShowsItsBalanceAndEachTabListsAndPagesItsTransactions() throws Exception {
        // The server's state is shared with the stub server, so writes to it hold its lock.
        synchronized (server.state()) {
            for (int i = 0; i < 12; i++) {
                State.Transaction t = new State.Transaction();
                t.userID = "10001";
                t.transactionType = 1;
                // i % 9 + 1 keeps the day between 1 and 9 behind the fixed 0, so i = 9 wraps back
                // to day 01.
                t.date = "2024/07/0" + (i % 9 + 1) + " 10:00";
                // Amounts run 10.00, 11.00 up to 111.00 for i = 11, since i is concatenated, not
                // added.
                t.amount = "1" + i + ".00";
                server.state().transactions.add(t);
            }
        }
        logIn("10001");
        ActMyWallet wallet = Robolectric.buildActivity(ActMyWallet.class).setup().get();
        assertEquals("200.00", ((TextView) wallet.findViewById(R.id.tv_recharge_balance)).getText().toString());
        assertEquals("2", ((TextView) wallet.findViewById(R.id.tv_coupon_count)).getText().toString());

        wallet.findViewById(R.id.top_title_right).performClick();
        ActTradeList trades = Robolectric.buildActivity(ActTradeList.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) trades.findViewById(R.id.viewpager);
        // tabs[i] is the title of pager page i and expected[i] is its full row count.
        int[] tabs = {R.id.tv_consume, R.id.tv_charge, R.id.tv_refund};
        int[] expected = {1, 14, 0};
        // Visiting tab 2 first moves the pager off its start page, so each click is seen to change
        // the current item.
        for (int tab : new int[] {2, 0, 1}) {
            TextView title = (TextView) trades.findViewById(tabs[tab]);
            title.performClick();
            assertEquals(tab, pager.getCurrentItem());
            FragmentTrade trade = (FragmentTrade) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
            ListView list = (ListView) trade.getView().findViewById(R.id.listview_swiperefresh);
            // A first load shows at most 10 rows. A tab of 14 waits for 10, then for 14 after
            // paging; a tab of 1 waits for 1.
            int first = Math.min(expected[tab], 10);
            waitUntil(title.getText() + " transactions", () -> adapterCount(list) == first);
            // An empty tab has no row to read or scroll to, so paging is skipped.
            if (first > 0) {
                TextView type = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_type);
                assertEquals(title.getText(), type.getText());
                scrollToEnd(list);
                int all = expected[tab];
                waitUntil(title.getText() + " paged", () -> adapterCount(list) == all);
            }
        }
    }

    /** Flings the list to its end: its last row shows and the scrolling stops there. */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // The list's scroll listener is read from AbsListView's private field, since ListView has
        // no getter for it.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        // Reporting the idle state by hand runs the listener's end-of-scroll handling as it would
        // after a real fling.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    public static int adapterCount(ListView list) {
        // Returns -1 until an adapter is set, so a wait for 0 rows can't pass early. Header and
        // footer views are subtracted, so 10 rows under a loading footer count as 10, not 11.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }
}
