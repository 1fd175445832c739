/*
 * Walks user 10002 from the pending-payment list into one payment's detail, then pays it through a
 * channel whose result is a failure. The list's row and the detail's fields are checked against
 * the server's data before paying. After the failure toast, the server state is checked to confirm
 * the payment is still unsettled there.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.view.SwipeRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 17: pending payments, from the list to a payment's detail and a channel that ends unpaid. */
public class PaymentJobTest extends JobTest {

    @Test
    public void anUnpaidPaymentOpensAndPayingThroughAChannelEndsUnpaid() throws Exception {
        logIn("10002");
        Act_PaymentList list = Robolectric.buildActivity(Act_PaymentList.class).setup().get();
        ListView rows = ((SwipeRefreshListView) list.findViewById(R.id.refresh_list)).getListView();
        // The list fills in the background, so the test waits for its row count rather than
        // reading it straight after setup.
        waitUntil("the payments", () -> rows.getCount() == 3);
        // Builds the row view from the adapter itself, so its fields can be read without laying
        // the list out.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Unpaid", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("100.00元", ((TextView) row.findViewById(R.id.tv_cartype)).getText().toString());

        shadowOf(rows).performItemClick(1);
        // The detail is built from the intent that the item click started, so it loads whichever
        // payment the list put into that intent.
        Act_PaymentDetail detail = Robolectric.buildActivity(Act_PaymentDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TextView payAmount = (TextView) detail.findViewById(R.id.tv_pay_amount);
        // The amount field stays empty until the payment has loaded, so any text in it marks the
        // load as done.
        waitUntil("the payment", () -> payAmount.getText().length() > 0);
        assertEquals("Fine for order 9000004", ((TextView) detail.findViewById(R.id.tv_reason)).getText().toString());
        assertEquals("Pay 100.00", payAmount.getText().toString());

        detail.findViewById(R.id.btn_pay).performClick();
        // The pay button offers its channels in a popup window, and the shadow application keeps
        // the latest one.
        PopupWindow channels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        channels.getContentView().findViewById(R.id.btn_popup_alipay).performClick();
        // The channel's answer comes back asynchronously, so the test polls for the failure toast
        // instead of checking once.
        waitUntil("the payment's result", () -> "Bill payment failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_pay).getVisibility());
        // The server state is read under its own lock, as every test here does. An unpaid bill
        // keeps no pay time.
        synchronized (server.state()) {
            assertEquals("", server.state().payments.get("6002").payTime);
        }
    }
}
