package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.util.DialogUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** When the server refuses an order, the renter is led to the screen that clears the refusal. */
public class RentRulesTest extends JobTest {

    @Test
    public void eachRefusalOfAnOrderLeadsToItsOwnScreen() throws Exception {
        ActEnsureUserCar confirm = Robolectric.buildActivity(ActEnsureUserCar.class).setup().get();

        logIn("10003"); // identity check failed
        Intent next = orderAndAccept(confirm, "2003");
        assertEquals(Act_IdAuth.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("status"));

        logIn("10002"); // a traffic violation not yet handled
        next = orderAndAccept(confirm, "2003");
        assertEquals("IllegalListActivity", next.getStringExtra(Act_Main.EXTRA_ACTIVITY_FLAG));

        logIn("10001"); // a second order while the first is booked
        DialogUtils.createOrder(confirm, "2003", "1002");
        waitUntil("the first order", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        String firstOrder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("order_id");
        next = orderAndAccept(confirm, "2005");
        assertEquals("TourDetailActivity", next.getStringExtra(Act_Main.EXTRA_ACTIVITY_FLAG));
        assertEquals(firstOrder, next.getStringExtra("order_id"));
    }

    /** Orders the car, accepts the refusal's dialog and gives the screen the app then started. */
    private Intent orderAndAccept(ActEnsureUserCar confirm, String rentalCarID) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        DialogUtils.createOrder(confirm, rentalCarID, "1002");
        waitUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
