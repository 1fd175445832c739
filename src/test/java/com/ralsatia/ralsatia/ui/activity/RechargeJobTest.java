/*
 * User 10001 goes from the wallet to the recharge screen and checks the amounts, the balance and
 * the protocol link. The user then picks an amount and pays through a channel whose result
 * activity reports a failure. The test expects a failure toast and a result activity that finishes
 * itself. On the server it expects one recharge order for the amount chosen and a wallet balance
 * that has not changed.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.unionpay.Act_UnionPayResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Job 12: recharging the wallet ends unpaid through the UnionPay stand-in, and the app says so. */
public class RechargeJobTest extends JobTest {

    @Test
    public void aRechargeThroughUnionPayIsMadeButEndsUnpaid() throws Exception {
        logIn("10001");
        ActMyWallet wallet = Robolectric.buildActivity(ActMyWallet.class).setup().get();
        wallet.findViewById(R.id.tv_charge).performClick();
        Act_Recharge recharge = Robolectric.buildActivity(Act_Recharge.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        GridView amounts = (GridView) recharge.findViewById(R.id.gridview_recharge);
        // The amounts come from the server, and the grid is ready once all four are present.
        waitUntil("the amounts", () -> amounts.getAdapter().getCount() == 4);
        assertTrue(((TextView) recharge.findViewById(R.id.tv_recharge_balance)).getText().toString().contains("200.00"));

        TextView protocol = (TextView) recharge.findViewById(R.id.tv_recharge_protocol);
        ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class)[0].onClick(protocol);
        assertTrue(shadowOf(recharge).getNextStartedActivity().getStringExtra("key_url").endsWith("/wap/activity/rechargeProtocol"));

        // Clicking position 2 with its own view and id 2 selects the third amount, which the order
        // below records as 200.
        amounts.performItemClick(amounts.getAdapter().getView(2, null, amounts), 2, 2);
        recharge.findViewById(R.id.btn_recharge).performClick();
        // The channel popup appears only after the app has handled the click, so both its presence
        // and its showing state are polled.
        waitUntil("the channels", () -> latestPopup() != null && latestPopup().isShowing());
        latestPopup().getContentView().findViewById(R.id.btn_popup_unionpay).performClick();
        waitUntil("UnionPay", () -> shadowOf(recharge).peekNextStartedActivity() != null);
        Intent unionPay = shadowOf(recharge).getNextStartedActivity();
        assertEquals(Act_UnionPayResult.class.getName(), unionPay.getComponent().getClassName());
        Act_UnionPayResult result = Robolectric.buildActivity(Act_UnionPayResult.class, unionPay).setup().get();
        String failed = recharge.getString(R.string.toast_recharge_fail);
        // The failure text is read from the app's resources, so the comparison holds in any locale
        // the test runs in.
        waitUntil("the failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(result.isFinishing());
        synchronized (server.state()) {
            // A single order shows that the failed payment still created exactly one recharge
            // order.
            assertEquals(1, server.state().rechargeOrders.size());
            State.RechargeOrder order = server.state().rechargeOrders.values().iterator().next();
            assertEquals(200, order.amount, 0);
            // The wallet still holds its earlier 200, so nothing was credited, and the 0 is the
            // allowed difference for the double.
            assertEquals(200, server.state().users.get("10001").wallet, 0);
        }
    }

    /**
     * The shadow application tracks the most recently shown popup window, which is null until one
     * appears.
     */
    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
