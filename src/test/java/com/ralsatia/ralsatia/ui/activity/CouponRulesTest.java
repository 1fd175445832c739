/*
 * Follows a returned trip of user 10001 through Act_PayTourDetail and the coupon picker. A coupon
 * worth 100 with no minimum hours is added. The pay screen picks it on its own and shows 0.00 to
 * pay, and a coupon whose rules do not fit the trip is refused in the list. Choosing no coupon
 * brings back the full cost. Paying then takes that cost from the wallet and leaves the big coupon
 * unused.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.CouponItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Billing;
import server.State;

/** Which coupon fits a trip, and what is left to pay with it or without it. */
public class CouponRulesTest extends JobTest {

    @Test
    public void aCouponFitsOnlyTripsItsRulesAllowAndThePayableAmountNeverGoesBelowZero() throws Exception {
        State.Coupon big = new State.Coupon();
        big.couponID = "3100";
        big.userID = "10001";
        big.name = "Big coupon";
        big.amount = 100;
        big.endTime = "2099/12/31";
        // The server leaves out the minimum hours of this one.
        big.needHour = null;
        synchronized (server.state()) {
            server.state().coupons.put(big.couponID, big);
        }
        logIn("10001");
        // The cost is read under the state's lock so the later checks can compare against it.
        String orderID = PayTourJobTest.returnedOrder(server.state(), "10001", 10);
        double cost;
        synchronized (server.state()) {
            cost = server.state().orders.get(orderID).cost;
        }
        Act_PayTourDetail pay = Robolectric.buildActivity(Act_PayTourDetail.class,
                new Intent().putExtra("order_id", orderID)).setup().get();
        TextView coupon = (TextView) pay.findViewById(R.id.tourdetail_coupon);
        TextView payable = (TextView) pay.findViewById(R.id.tourcal_pay);
        // The best coupon is chosen after the screen loads, so its text is polled. With 100 off,
        // the payable amount stops at 0.00 and does not go negative.
        waitUntil("the best coupon", () -> "100元".equals(coupon.getText().toString()));
        assertEquals(pay.getString(R.string.order_calculate_pay_amount, "0.00"), payable.getText().toString());

        // Tapping the coupon row starts the picker; its intent is kept so the result can be handed
        // back.
        pay.findViewById(R.id.tourdetail_coupon_container).performClick();
        Intent pick = shadowOf(pay).getNextStartedActivity();
        Act_CouponList list = Robolectric.buildActivity(Act_CouponList.class, pick).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listview_swiperefresh);
        // Three coupons are listed for this trip.
        waitUntil("the coupons", () -> WalletJobTest.adapterCount(rows) == 3);
        for (int row = 0; row < 3; row++) {
            rows.getAdapter().getView(row, null, rows);
        }
        // The row for coupon 3002 is found by its id, not by a fixed position.
        int longTrip = 0;
        while (!"3002".equals(((CouponItem) rows.getAdapter().getItem(longTrip)).getCouponId())) {
            longTrip++;
        }
        // Coupon 3002's rules do not allow this trip, so tapping it gives the toast_coupon_disable
        // toast and the list stays open.
        rows.getAdapter().getView(longTrip, null, rows).performClick();
        assertEquals(list.getString(R.string.toast_coupon_disable), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());

        // The right title button picks no coupon; its result code and intent are passed back to
        // the pay screen by hand.
        list.findViewById(R.id.top_title_right).performClick();
        shadowOf(pay).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(pay.getString(R.string.order_calculate_dont_use_coupon), coupon.getText().toString());
        // Without a coupon the full cost is due, formatted by Billing.money.
        assertEquals(pay.getString(R.string.order_calculate_pay_amount, Billing.money(cost)), payable.getText().toString());

        // Tapping the payable amount pays, and the wait ends once the pay screen starts its next
        // screen.
        pay.findViewById(R.id.tourcal_pay).performClick();
        waitUntil("the paid trip's page", () -> shadowOf(pay).peekNextStartedActivity() != null);
        synchronized (server.state()) {
            // The order's status becomes "199". The expected balance assumes 200 in the wallet
            // before paying, less the full cost rounded by Billing.round.
            assertEquals("199", server.state().orders.get(orderID).status);
            assertEquals(Billing.round(200 - cost), server.state().users.get("10001").wallet, 0.001);
            // An empty usedOrderID shows the big coupon was not spent on this order.
            assertEquals("", big.usedOrderID);
        }
    }
}
