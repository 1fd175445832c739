/*
 * Checks the invoice form's field rules and the list's rules against the test server. The first
 * test seeds a 600 paid trip, so the quota is 628.00, and then checks decimal trimming, the empty
 * amount and the over-quota alert, which cuts the amount down to the quota. The second test checks
 * that a user with no quota cannot add an invoice and that an issued invoice opens in a read-only
 * form.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.view.SwipeRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The invoice rules: the amount field's limits, the quota that allows adding, listed invoices read only. */
public class InvoiceRulesTest extends JobTest {

    @Test
    public void amountKeepsTwoDecimalsAndAnAmountAboveTheQuotaIsRefusedThenCutToIt() throws Exception {
        logIn("10001");
        InvoiceJobTest.addPaidTrip(server.state(), "10001", 600);
        // An intent with no extras opens a blank new invoice form.
        Act_InvoiceDetail detail = Robolectric.buildActivity(Act_InvoiceDetail.class).setup().get();
        EditText amount = (EditText) detail.findViewById(R.id.edt_invoice_amount);
        EditText name = (EditText) detail.findViewById(R.id.edt_invoice_name);
        View submit = detail.findViewById(R.id.btn_addinvoice);
        waitUntil("the quota as the amount", () -> "628.00".equals(amount.getText().toString()));
        name.setText("Alex");
        ((EditText) detail.findViewById(R.id.edt_invoice_phone)).setText("13800138000");
        ((EditText) detail.findViewById(R.id.edt_invoice_address)).setText("1 Example Road, Beijing");

        // The field keeps two decimals and drops the rest without rounding: 600.129 becomes
        // 600.12, not 600.13.
        amount.setText("600.129");
        assertEquals("600.12", amount.getText().toString());
        assertTrue(submit.isEnabled());
        // An empty amount disables submit, even though the other fields are filled in.
        amount.setText("");
        assertFalse(submit.isEnabled());

        // Focus is put on the amount first, so that moving it to the name runs the quota check.
        amount.requestFocus();
        // 700 is more than the 628.00 quota.
        amount.setText("700");
        assertFalse(submit.isEnabled());
        name.requestFocus();
        AlertDialog tooMuch = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The amount cannot exceed 628.00", shadowOf(tooMuch).getMessage().toString());
        // Confirming the alert replaces the amount with the quota, and submit is allowed again.
        tooMuch.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the amount cut to the quota", () -> "628.00".equals(amount.getText().toString()));
        assertTrue(submit.isEnabled());
    }

    @Test
    public void noQuotaDisablesAddingAndAListedInvoiceOpensReadOnly() throws Exception {
        // User 10003 has no quota.
        logIn("10003");
        Act_InvoiceList empty = Robolectric.buildActivity(Act_InvoiceList.class).setup().get();
        TextView quota = (TextView) empty.findViewById(R.id.tv_invoice_detail);
        // Waiting for the quota text makes sure the server's answer has reached the screen before
        // the add button is checked.
        waitUntil("the quota", () -> quota.getText().length() > 0);
        assertFalse(empty.findViewById(R.id.btn_add_invoice).isEnabled());

        // Logging in again switches the shared session to user 10001 for the rest of the test.
        logIn("10001");
        Act_InvoiceList list = Robolectric.buildActivity(Act_InvoiceList.class).setup().get();
        ListView rows = ((SwipeRefreshListView) list.findViewById(R.id.refresh_list)).getListView();
        waitUntil("the invoice", () -> rows.getCount() == 2);
        // Row 0 is an invoice already on the server.
        shadowOf(rows).performItemClick(0);
        Act_InvoiceDetail detail = Robolectric.buildActivity(Act_InvoiceDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // An existing invoice shows its status, and its amount cannot be edited.
        assertEquals("Issued", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("10.00", ((EditText) detail.findViewById(R.id.edt_invoice_amount)).getText().toString());
        assertFalse(detail.findViewById(R.id.edt_invoice_amount).isEnabled());
        // The submit button is invisible rather than gone.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_addinvoice).getVisibility());
    }
}
