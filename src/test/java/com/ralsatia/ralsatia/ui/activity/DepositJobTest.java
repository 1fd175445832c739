/*
 * Starts from Act_Main for user 10001, whose free deposit carries a warning. Once the ad dialog is
 * closed, the deposit-delay dialog shows and leads to ActReturnDeposit. There a refund is asked
 * for and confirmed. The server state is then edited so that a second visit to the screen finds
 * the refund finished. Confirming it leaves the deposit unpaid, and an Alipay payment that fails
 * adds a deposit order without changing the deposit state.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.dialog.DepositDelayDialog;
import com.ralsatia.ralsatia.view.AdDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the deposit, reached from the deposit-delay dialog: its state, a refund and its confirmation. */
public class DepositJobTest extends JobTest {

    @Test
    public void theDelayDialogLeadsToTheDepositWhichIsRefundedAndConfirmed() throws Exception {
        synchronized (server.state()) {
            // Both fields are set before login and launch, so the main screen sees them when it
            // loads.
            server.state().users.get("10001").freeDeposit = "1";
            server.state().users.get("10001").depositWarning = "Your free deposit ends soon";
        }
        logIn("10001");
        placeDevice(39.9087, 116.3975);
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        // The ad comes up first, and the delay dialog shows only after the ad is closed.
        waitUntil("the ad", () -> ShadowDialog.getLatestDialog() instanceof AdDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_adcancel).performClick();
        Dialog delay = ShadowDialog.getLatestDialog();
        assertEquals(DepositDelayDialog.class, delay.getClass());
        // Pending main-thread work runs before the dialog's button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        delay.findViewById(R.id.tv_pay_deposit).performClick();
        // The dialog's button starts the deposit screen; its intent is kept and reused for the
        // second visit.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActReturnDeposit.class.getName(), next.getComponent().getClassName());

        ActReturnDeposit deposit = Robolectric.buildActivity(ActReturnDeposit.class, next).setup().get();
        View loading = deposit.findViewById(R.id.loading_container);
        // The loading view hides once the deposit state has loaded, and only then is the
        // unreturned container checked.
        waitUntil("the paid deposit", () -> loading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.ll_deposit_unreturn_container).getVisibility());
        // The refund is asked for through a confirmation dialog, which is accepted with its
        // positive button.
        deposit.findViewById(R.id.tv_return_deposit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View returning = deposit.findViewById(R.id.ll_deposit_returning_container);
        waitUntil("the refund under way", () -> returning.getVisibility() == View.VISIBLE);
        synchronized (server.state()) {
            // The server now holds depositState 4.
            assertEquals(4, server.state().users.get("10001").depositState);
            // refundRequested is moved back by 60000 so that the next load finds the refund
            // finished.
            server.state().users.get("10001").refundRequested -= 60000;
        }

        // Coming back to the screen shows the refund as done; confirming it leaves the deposit unpaid.
        ActReturnDeposit again = Robolectric.buildActivity(ActReturnDeposit.class, next).setup().get();
        // A new activity built from the same intent loads the state again; tv_reapply is checked
        // once loading ends.
        View confirm = again.findViewById(R.id.tv_reapply);
        View reloading = again.findViewById(R.id.loading_container);
        waitUntil("the finished refund", () -> reloading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        View pay = again.findViewById(R.id.ll_paydeposit_container);
        waitUntil("the unpaid deposit", () -> pay.getVisibility() == View.VISIBLE);
        synchronized (server.state()) {
            // After confirming, the server holds depositState 1.
            assertEquals(1, server.state().users.get("10001").depositState);
        }

        // Alipay is chosen and the main looper runs before the pay button is tapped.
        again.findViewById(R.id.ll_alipay_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.btn_pay).performClick();
        String failed = again.getString(R.string.toast_pay_fail);
        // The payment fails with toast_pay_fail. The server keeps the one deposit order it made,
        // and depositState stays at 1.
        waitUntil("the failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.state()) {
            assertEquals(1, server.state().depositOrders.size());
            assertEquals(1, server.state().users.get("10001").depositState);
        }
    }
}
