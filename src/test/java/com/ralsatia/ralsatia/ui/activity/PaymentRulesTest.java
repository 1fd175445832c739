/*
 * Opens payment 6002 directly by its id and starts paying through a channel whose result activity
 * then runs. Before that result arrives, the test marks the payment paid on the server. The detail
 * must then show it settled, with the server's pay time, whatever the channel reports.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.unionpay.Act_UnionPayResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pay results of a payment: whatever the channel says, the server's check decides. */
public class PaymentRulesTest extends JobTest {

    @Test
    public void aPaymentTheServerSettledShowsPaidAfterTheChannelReturns() throws Exception {
        logIn("10002");
        // Opening the detail with only the id extra skips the list; the detail loads the rest from
        // the server.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Act_PaymentDetail.class)
                .putExtra(Act_PaymentDetail.paymentIdKey, "6002");
        Act_PaymentDetail detail = Robolectric.buildActivity(Act_PaymentDetail.class, open).setup().get();
        // The pay area turns visible once an unpaid payment has loaded, so it serves as the load
        // signal.
        waitUntil("the payment", () -> detail.findViewById(R.id.layout_pay).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.btn_pay).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_popup_unionpay).performClick();
        // The channel's activity starts only after the app's own request returns, hence the wait.
        waitUntil("the UnionPay control", () -> shadowOf(detail).peekNextStartedActivity() != null);
        // The bank tells the server, as its notice does when the payment went through.
        synchronized (server.state()) {
            // This is written before the result activity is built, so the server already reads as
            // settled when the app checks back.
            server.state().payments.get("6002").payTime = "2024/05/01 10:00";
        }
        Intent control = shadowOf(detail).getNextStartedActivity();
        assertEquals(Act_UnionPayResult.class.getName(), control.getComponent().getClassName());
        // The result activity is driven with the app's own intent and nothing added, so the
        // outcome below comes from the server's record.
        Robolectric.buildActivity(Act_UnionPayResult.class, control).setup();

        // Paid bills hide the pay area as INVISIBLE, not GONE.
        waitUntil("the paid payment", () -> detail.findViewById(R.id.layout_pay).getVisibility() == View.INVISIBLE);
        assertEquals("Bill paid", ShadowToast.getTextOfLatestToast());
        assertEquals("2024/05/01 10:00", ((TextView) detail.findViewById(R.id.tv_pay_time)).getText().toString());
    }
}
