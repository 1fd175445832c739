/*
 * Walks the coupon list that user 10001 reaches from the wallet. Ten extra coupons are put into
 * the server state, so the usable list needs two pages. Codes are then exchanged through the
 * screen's field, and each server answer is checked through the latest toast. The last step
 * switches the list to the unusable coupons.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Job 15: the usable and unusable coupons page in; codes are exchanged or refused with their message. */
public class CouponJobTest extends JobTest {

    @Test
    public void couponsPageInAndACodeAddsOneWhileBadCodesSayWhy() throws Exception {
        synchronized (server.state()) {
            // Ids run from 400 to 409, each worth 3 with an end time far off, so all ten count as
            // usable.
            for (int i = 0; i < 10; i++) {
                State.Coupon c = new State.Coupon();
                c.couponID = "40" + i;
                c.userID = "10001";
                c.name = "Extra coupon " + i;
                c.amount = 3;
                c.endTime = "2099/12/31";
                server.state().coupons.put(c.couponID, c);
            }
        }
        logIn("10001");
        ActMyWallet wallet = Robolectric.buildActivity(ActMyWallet.class).setup().get();
        wallet.findViewById(R.id.ll_coupon_container).performClick();
        // The coupon screen is built from the intent started by the wallet's click.
        Act_CouponList coupons = Robolectric.buildActivity(Act_CouponList.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        ListView list = (ListView) coupons.findViewById(R.id.listview_swiperefresh);
        // A page holds 10 rows, and scrolling to the end loads the rest, 12 in all, so the user
        // has two usable coupons beyond the ten added here.
        waitUntil("the first page", () -> WalletJobTest.adapterCount(list) == 10);
        WalletJobTest.scrollToEnd(list);
        waitUntil("the second page", () -> WalletJobTest.adapterCount(list) == 12);

        EditText code = (EditText) coupons.findViewById(R.id.coupon_exchange_code);
        code.setText("WELCOME10");
        coupons.findViewById(R.id.coupon_exchange).performClick();
        String success = coupons.getString(R.string.toast_exchage_code_success);
        // After a good exchange the list reloads from its first page, so the count drops back to
        // 10, and the field is emptied.
        waitUntil("the new coupon", () -> success.equals(ShadowToast.getTextOfLatestToast()) && WalletJobTest.adapterCount(list) == 10);
        assertEquals("", code.getText().toString());
        // Exactly one coupon named "Code coupon" is handed to the user for the code.
        synchronized (server.state()) {
            int drawn = 0;
            for (State.Coupon c : server.state().coupons.values()) {
                drawn += "10001".equals(c.userID) && "Code coupon".equals(c.name) ? 1 : 0;
            }
            assertEquals(1, drawn);
        }
        // A used code, an expired code and an unknown code each give their own message; the three
        // messages differ, so each wait can only pass on its own answer.
        exchange(coupons, "WELCOME10", "This coupon code has already been used");
        exchange(coupons, "SPRING2015", "This coupon code has expired");
        exchange(coupons, "NOSUCH99", "Unknown coupon code");

        // The title's right button switches to the unusable coupons, of which this user has 2.
        coupons.findViewById(R.id.top_title_right).performClick();
        waitUntil("the unusable coupons", () -> WalletJobTest.adapterCount(list) == 2);
    }

    /**
     * Types the code, taps exchange and polls until the latest toast is the expected message; a
     * message that was already the latest toast would pass at once.
     */
    void exchange(Act_CouponList coupons, String text, String message) {
        ((EditText) coupons.findViewById(R.id.coupon_exchange_code)).setText(text);
        coupons.findViewById(R.id.coupon_exchange).performClick();
        waitUntil(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }
}
