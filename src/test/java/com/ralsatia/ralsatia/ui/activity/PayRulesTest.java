/*
 * Checks how the recharge screen handles Alipay result codes by feeding them in directly through
 * alipayAnswers, which posts a result map to the popup's private handler. The popup is given the
 * seeded recharge order's ID, so that each check asks the server about that order. Result 8000
 * only shows the waiting toast. 6001 leads to a check that finds the order unpaid, so the failure
 * toast appears and recharge stays enabled. After the order is marked paid in the state, 9000
 * leads to the success toast, and recharge is disabled.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.GridView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.State;

/** What the app makes of a payment's answer: Alipay's result status, then the server's check. */
public class PayRulesTest extends JobTest {

    @Test
    public void alipayAnswersAreCheckedWithTheServerExceptAPendingOne() throws Exception {
        logIn("10001");
        // The server holds an unpaid 50 recharge order that the popup's check will ask about.
        State.RechargeOrder order = new State.RechargeOrder();
        synchronized (server.state()) {
            order.rechargeOrderID = server.state().newId();
            order.userID = "10001";
            order.amount = 50;
            server.state().rechargeOrders.put(order.rechargeOrderID, order);
        }
        Act_Recharge recharge = Robolectric.buildActivity(Act_Recharge.class).setup().get();
        GridView amounts = (GridView) recharge.findViewById(R.id.gridview_recharge);
        // The screen loads four amounts; picking the first one enables recharge.
        waitUntil("the amounts", () -> amounts.getAdapter().getCount() == 4);
        amounts.performItemClick(amounts.getAdapter().getView(0, null, amounts), 0, 0);
        assertTrue(recharge.findViewById(R.id.btn_recharge).isEnabled());
        // The payment popup sits in the screen's private orderManager field.
        PayPopup popup = ReflectionHelpers.getField(recharge, "orderManager");
        HashMap<String, String> check = new HashMap<String, String>();
        check.put("userID", "10001");
        check.put("rechargeOrderID", order.rechargeOrderID);
        // These parameters say which user and order the server check looks at.
        popup.setPayParams(check);

        // A pending result shows the waiting toast at once, with no server check.
        alipayAnswers(popup, "8000");
        assertEquals(recharge.getString(R.string.toast_getting_pay_result), ShadowToast.getTextOfLatestToast());
        alipayAnswers(popup, "6001");
        String failed = recharge.getString(R.string.toast_recharge_fail);
        // The check finds the order still unpaid, so the failure toast appears and recharge stays
        // possible.
        waitUntil("the failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(recharge.findViewById(R.id.btn_recharge).isEnabled());

        synchronized (server.state()) {
            // What the channel's notice of a payment would do at the server.
            order.rechargeStatus = "1599";
        }
        // With the order now marked paid at the server, the check succeeds.
        alipayAnswers(popup, "9000");
        String paid = recharge.getString(R.string.toast_recharge_success);
        waitUntil("the success", () -> paid.equals(ShadowToast.getTextOfLatestToast()));
        // After a successful recharge the button is disabled.
        assertFalse(recharge.findViewById(R.id.btn_recharge).isEnabled());
    }

    /** Hands the popup Alipay's result map, as its payment thread does once payV2 returns. */
    static void alipayAnswers(PayPopup popup, String resultStatus) {
        // The handler reads the resultStatus key; the result and memo keys are filled with empty
        // strings.
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "");
        Handler handler = ReflectionHelpers.getField(popup, "payHandler");
        // Message what 1 carries the map; idling the main looper handles it before this method
        // returns.
        handler.sendMessage(handler.obtainMessage(1, result));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
