/*
 * Drives paying for a returned trip. returnedOrder seeds a status 103 order whose cost comes from
 * the server's Billing over the minutes of use. openPayScreen reaches the payment page the way the
 * app does: the trip screen receives the 103 order and starts the payment page, which is then
 * built from that intent and waited on until the cost shows. The wallet test picks coupon 3002
 * from the coupon list, hands its result back to the payment page, looks at the cost detail and
 * pays. It then checks the settled order, the coupon's use and the new balance, which is 200 −
 * max(0, cost − 20). The channel test empties the wallet, so paying offers the payment channels;
 * choosing Alipay ends in the failure toast, with the order still at 103.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.CouponItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Billing;
import server.State;

/** Job 11: paying for a returned trip, from the wallet with a picked coupon, or through a channel. */
public class PayTourJobTest extends JobTest {

    /** A trip of the user's, returned minutes ago after the given minutes of use: status 103. */
    static String returnedOrder(State state, String userID, int minutes) {
        // Written under the state's lock, because the server thread reads the same maps.
        synchronized (state) {
            State.Order order = new State.Order();
            order.orderID = state.newId();
            order.userID = userID;
            order.rentalCarID = "2003";
            order.pickUpStationID = "1002";
            order.returnStationID = "1003";
            order.status = "103";
            // The trip ends now and started the given minutes before; 150 minutes puts openTime
            // 9,000,000 ms earlier.
            order.endTime = System.currentTimeMillis();
            order.openTime = order.endTime - minutes * 60000L;
            // The order is created one minute before the car was opened.
            order.createTime = order.openTime - 60000L;
            // The cost is priced over the time of use, and the amount due starts equal to it.
            order.cost = Billing.cost(state, order, order.openTime, order.endTime);
            order.amount = order.cost;
            // The mileage is the distance between the pick-up and return stations.
            order.mileage = Billing.km(state.stations.get("1002"), state.stations.get("1003"));
            state.orders.put(order.orderID, order);
            return order.orderID;
        }
    }

    /** The returned trip's page reached as the app reaches it: the trip screen hands a 103 order on. */
    Act_PayTourDetail openPayScreen(String orderID) {
        Act_TourDetail trip = Robolectric.buildActivity(Act_TourDetail.class,
                new Intent().putExtra("order_id", orderID)).setup().get();
        // The trip screen moves on only after loading the order, so the test waits for the intent
        // it starts.
        waitUntil("the trip screen to hand on", () -> shadowOf(trip).peekNextStartedActivity() != null);
        Intent next = shadowOf(trip).getNextStartedActivity();
        assertEquals(Act_PayTourDetail.class.getName(), next.getComponent().getClassName());
        Act_PayTourDetail pay = Robolectric.buildActivity(Act_PayTourDetail.class, next).setup().get();
        TextView fee = (TextView) pay.findViewById(R.id.tourdetail_fee_integer);
        // The page is returned only once the cost is filled in, so callers can read it at once.
        waitUntil("the cost", () -> fee.getText().length() > 0);
        return pay;
    }

    @Test
    public void walletPaysTheTripWithAPickedCouponAndTheOrderIsSettled() throws Exception {
        logIn("10001");
        String orderID = returnedOrder(server.state(), "10001", 150);
        double cost;
        synchronized (server.state()) {
            cost = server.state().orders.get(orderID).cost;
        }
        Act_PayTourDetail pay = openPayScreen(orderID);
        // The cost is split between an integer view and a decimal view; joined, they must equal
        // the server's money format of the cost.
        assertEquals(Billing.money(cost), ((TextView) pay.findViewById(R.id.tourdetail_fee_integer)).getText()
                + "" + ((TextView) pay.findViewById(R.id.tourdetail_fee_float)).getText());
        // 150 minutes is shown as 2 hours 30 minutes.
        assertEquals("2小时30分", ((TextView) pay.findViewById(R.id.tourdetail_time)).getText().toString());
        // The seeded wallet holds 200.00.
        assertTrue(((TextView) pay.findViewById(R.id.tourdetail_wallet)).getText().toString().contains("200.00"));

        pay.findViewById(R.id.tourdetail_coupon_container).performClick();
        // The coupon list is started for a result, so its intent is kept for the receiveResult
        // call below.
        Intent pick = shadowOf(pay).getNextStartedActivity();
        Act_CouponList list = Robolectric.buildActivity(Act_CouponList.class, pick).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.refresh_list).findViewById(R.id.listview_swiperefresh);
        waitUntil("the coupons", () -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3);
        int position = 0;
        // Finds coupon 3002 wherever it is listed; if it were missing, the loop would run past the
        // end and getItem would throw.
        while (!"3002".equals(((CouponItem) rows.getAdapter().getItem(position)).getCouponId())) {
            position++;
        }
        // Clicking a coupon row sets the result and closes the list.
        rows.getAdapter().getView(position, null, rows).performClick();
        assertTrue(list.isFinishing());
        // The list's result is handed back to the payment page by hand, as the system would do.
        shadowOf(pay).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Coupon 3002 is worth 20.
        assertEquals("20元", ((TextView) pay.findViewById(R.id.tourdetail_coupon)).getText().toString());

        pay.findViewById(R.id.tourdetail_fee_unit).performClick();
        Intent detail = shadowOf(pay).getNextStartedActivity();
        Act_CostDetail costDetail = Robolectric.buildActivity(Act_CostDetail.class, detail).setup().get();
        ListView costs = (ListView) costDetail.findViewById(R.id.list_costdetail);
        // Row 2 of the cost detail names the car model.
        TextView model = (TextView) costs.getAdapter().getView(2, null, costs).findViewById(R.id.tv_costdetail_content);
        assertEquals("e-Compact", model.getText().toString());

        pay.findViewById(R.id.tourcal_pay).performClick();
        // After payment the page starts the finished-trip detail.
        waitUntil("the paid trip's page", () -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(Act_MyTourDetail.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        synchronized (server.state()) {
            State.Order order = server.state().orders.get(orderID);
            assertEquals("199", order.status);
            assertEquals("3002", order.couponID);
            // The coupon takes 20 off and the rest comes out of the wallet, with a floor of zero:
            // a cost of 35 would leave 185, and any cost up to 20 leaves 200.
            assertEquals(Billing.round(200 - Math.max(0, cost - 20)), server.state().users.get("10001").wallet, 0.001);
            assertEquals(orderID, server.state().coupons.get("3002").usedOrderID);
        }
    }

    @Test
    public void aChannelPaymentEndsUnpaidAndTheAppSaysSo() throws Exception {
        synchronized (server.state()) {
            // With the wallet emptied before login, the wallet cannot pay, so paying offers the
            // channels instead.
            server.state().users.get("10001").wallet = 0;
        }
        logIn("10001");
        String orderID = returnedOrder(server.state(), "10001", 30);
        Act_PayTourDetail pay = openPayScreen(orderID);

        pay.findViewById(R.id.tourcal_pay).performClick();
        // The popup appears only after the server has answered, so the test waits until it is
        // showing.
        waitUntil("the channels", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow channels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        channels.getContentView().findViewById(R.id.btn_popup_alipay).performClick();
        String failed = pay.getString(R.string.toast_pay_fail);
        // The Alipay attempt ends with the payment failure toast.
        waitUntil("the failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        synchronized (server.state()) {
            // The order stays returned and unpaid, and the payment page stays open.
            assertEquals("103", server.state().orders.get(orderID).status);
        }
    }
}
