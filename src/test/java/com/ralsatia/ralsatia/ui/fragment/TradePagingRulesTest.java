/*
 * Seeds twelve payments for user 10001, opens the trade list on its first tab and pages it to the
 * end, where the no-more footer must show. A refresh then reloads only the first page rather than
 * adding to the rows already listed.
 */
package com.ralsatia.ralsatia.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.activity.ActTradeList;
import com.ralsatia.ralsatia.ui.activity.WalletJobTest;
import com.ralsatia.ralsatia.view.SwipeRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.State;

/** A transaction list stops at its last page, and a refresh starts over instead of appending. */
public class TradePagingRulesTest extends JobTest {

    @Test
    public void theLastPageEndsLoadingMoreAndARefreshStartsOver() throws Exception {
        synchronized (server.state()) {
            for (int i = 0; i < 12; i++) {
                State.Transaction t = new State.Transaction();
                t.userID = "10001";
                // Type 0 rows belong to the tab at pager page 0.
                t.transactionType = 0;
                // Minutes run 10 to 21, always two digits.
                t.date = "2024/08/01 10:" + (10 + i);
                t.amount = i + ".50";
                server.state().transactions.add(t);
            }
        }
        logIn("10001");
        ActTradeList trades = Robolectric.buildActivity(ActTradeList.class).setup().get();
        ViewPager pager = (ViewPager) trades.findViewById(R.id.viewpager);
        FragmentTrade payments = (FragmentTrade) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        SwipeRefreshListView refresh = (SwipeRefreshListView) payments.getView().findViewById(R.id.lv_trade);
        ListView list = refresh.getListView();
        waitUntil("the first page", () -> WalletJobTest.adapterCount(list) == 10);
        WalletJobTest.scrollToEnd(list);
        // 13 rows is the 12 added plus one more. The second page holds 3, fewer than 10, so it is
        // the last.
        waitUntil("the last page", () -> WalletJobTest.adapterCount(list) == 13);
        assertTrue(list.findViewById(R.id.tv_footerview_nomore).isShown());


        // Calls the refresh handler directly, as a pull would.
        refresh.onRefresh();
        // The count is back to 10 and not refreshing; had the reload appended, the count would be
        // 23.
        waitUntil("the refreshed first page", () -> WalletJobTest.adapterCount(list) == 10 && !refresh.isRefreshing());
    }
}
