/*
 * Drives the invoice job end to end against the test server's shared state: a paid trip is seeded,
 * then the list, the new invoice form, its confirmation dialog and the list again are checked.
 * addPaidTrip writes an order straight into the state under the state's lock, the same lock the
 * test takes when it reads invoices back. Each screen is built from the intent the previous screen
 * started, and waitUntil polls until the asynchronous answers reach the views. The quota shown
 * falls from 628.00 to 108.00 once a 520 invoice is sent (628 − 520 = 108).
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.view.SwipeRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** Job 16: invoices, from the list through the new invoice form and its confirmation. */
public class InvoiceJobTest extends JobTest {

    /** Gives the user a finished trip paid with the amount, which the invoice quota counts. */
    static void addPaidTrip(State state, String userID, double paid) {
        // The server answers on its own thread, so every write to the state holds the state's
        // lock, as every read in these tests does.
        synchronized (state) {
            State.Order order = new State.Order();
            order.orderID = state.newId();
            order.userID = userID;
            order.rentalCarID = "2001";
            order.pickUpStationID = "1001";
            order.returnStationID = "1001";
            // Status "199" is the settled status, the same one a paid trip reaches in the payment
            // tests, so this order counts as finished.
            order.status = "199";
            order.createTime = System.currentTimeMillis();
            // The wallet amount is what the quota counts; with 600 here the list shows a quota of
            // 628.00.
            order.walletAmount = paid;
            state.orders.put(order.orderID, order);
        }
    }

    /**
     * The quota, the minimum check, the confirmation and the refreshed list are all tested in one
     * flow, because each step depends on the state the step before it leaves.
     */
    @Test
    public void quotaShowsAnInvoiceBelowTheMinimumIsRefusedAndAValidOneIsListed() throws Exception {
        logIn("10001");
        addPaidTrip(server.state(), "10001", 600);
        ActivityController<Act_InvoiceList> controller = Robolectric.buildActivity(Act_InvoiceList.class).setup();
        Act_InvoiceList list = controller.get();
        TextView quota = (TextView) list.findViewById(R.id.tv_invoice_detail);
        ListView rows = ((SwipeRefreshListView) list.findViewById(R.id.refresh_list)).getListView();
        // Both the quota and the first page arrive asynchronously, so the test waits for both
        // before it clicks anything.
        waitUntil("the quota and the first page", () -> quota.getText().toString().contains("628.00") && rows.getCount() == 2);

        list.findViewById(R.id.btn_add_invoice).performClick();
        // The add button only records an intent, so the form is built from that intent.
        Act_InvoiceDetail detail = Robolectric.buildActivity(Act_InvoiceDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        EditText amount = (EditText) detail.findViewById(R.id.edt_invoice_amount);
        EditText name = (EditText) detail.findViewById(R.id.edt_invoice_name);
        // A new form starts with the whole quota as its amount.
        waitUntil("the quota as the amount", () -> "628.00".equals(amount.getText().toString()));
        name.setText("Alex");
        ((EditText) detail.findViewById(R.id.edt_invoice_phone)).setText("13800138000");
        ((EditText) detail.findViewById(R.id.edt_invoice_address)).setText("1 Example Road, Beijing");
        // With the amount and all three contact fields filled in, submitting is allowed.
        assertTrue(detail.findViewById(R.id.btn_addinvoice).isEnabled());

        // The amount gets focus first, so that moving focus to the name afterwards runs the
        // minimum check on the value typed.
        amount.requestFocus();
        amount.setText("100");
        // An amount below the minimum disables submit as soon as it is typed, before any dialog
        // appears.
        assertFalse(detail.findViewById(R.id.btn_addinvoice).isEnabled());
        name.requestFocus();
        AlertDialog minimum = ShadowAlertDialog.getLatestAlertDialog();
        // The alert names the minimum, 500.00; 100 is below it.
        assertTrue(shadowOf(minimum).getMessage().toString().contains("at least 500.00"));
        // The alert is dismissed before the next amount is typed, so a later getLatestDialog
        // returns the confirmation dialog, not this alert.
        minimum.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // 520 lies between the 500.00 minimum and the 628.00 quota, so it is accepted.
        amount.setText("520");
        detail.findViewById(R.id.btn_addinvoice).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ListView items = (ListView) confirm.findViewById(R.id.listview_invoice_info);
        // The confirmation's first row echoes the amount as typed, "520", without formatting.
        assertEquals("520", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.btn_submit).performClick();
        // The form finishes only after the server has accepted the invoice, so the state is read
        // only after that.
        waitUntil("the invoice to be sent", detail::isFinishing);
        synchronized (server.state()) {
            // The newest invoice is the last one in the server's list.
            State.Invoice sent = server.state().invoices.get(server.state().invoices.size() - 1);
            assertEquals("520.00", sent.amount);
            // The title is checked although the form never typed one, so it comes from outside
            // this form.
            assertEquals("Example Trading Co.", sent.title);
        }

        // Taking the list through stop and restart makes it load again, as when the user comes
        // back from the form.
        controller.pause().stop().restart().resume();
        // 628.00 − 520.00 leaves 108.00, and the new invoice is a third row.
        waitUntil("the new invoice listed", () -> quota.getText().toString().contains("108.00") && rows.getCount() == 3);
        // The newest invoice is listed first.
        TextView first = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_invoice_amount);
        assertEquals("Amount: 520.00", first.getText().toString());
    }
}
