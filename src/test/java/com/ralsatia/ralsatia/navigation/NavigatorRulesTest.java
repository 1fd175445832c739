/*
 * Checks two parts of Navigator's routing from a bare Robolectric activity. startActivityByFlag
 * maps a flag string straight to a screen and passes the caller's extras on. startMainWithFlag
 * sends the flag to Act_Main under "key_activity_flag" and drops a repeat of the current flag
 * until clearCurrentFlag is called. requireLogin is checked on both sides of a login. Each started
 * intent is read with getNextStartedActivity, which takes it off the shadow's queue, so every
 * start has to be read once, in order, before the next assertion.
 */
package com.ralsatia.ralsatia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.ui.activity.ActReturnDeposit;
import com.ralsatia.ralsatia.ui.activity.Act_IdAuth;
import com.ralsatia.ralsatia.ui.activity.Act_Login;
import com.ralsatia.ralsatia.ui.activity.Act_Main;
import com.ralsatia.ralsatia.ui.activity.Act_PayTourDetail;
import com.ralsatia.ralsatia.ui.activity.Act_PeccancyList;
import com.ralsatia.ralsatia.ui.activity.Act_PersonCenter;
import com.ralsatia.ralsatia.ui.activity.Act_Recharge;
import com.ralsatia.ralsatia.ui.activity.Act_TourDetail;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The flags that route through Act_Main, and the login guard. */
public class NavigatorRulesTest extends JobTest {

    @Test
    public void eachFlagOpensItsScreenWithTheExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row pairs a flag with the activity class it must open; ACTIVITY_RECHARGE and
        // ACTIVITY_RECHARGE_BY_MAIN both lead to Act_Recharge.
        Object[][] routes = {
                {Navigator.ACTIVITY_MAIN, Act_Main.class}, {Navigator.ACTIVITY_TOUR_CALCULATE, Act_PayTourDetail.class},
                {Navigator.ACTIVITY_TOUR_DETAIL, Act_TourDetail.class}, {Navigator.ACTIVITY_ILLEGAL_LIST, Act_PeccancyList.class},
                {Navigator.ACTIVITY_AUTH, Act_IdAuth.class}, {Navigator.ACTIVITY_RECHARGE, Act_Recharge.class},
                {Navigator.ACTIVITY_DEPOSIT, ActReturnDeposit.class}, {Navigator.ACTIVITY_LOGIN_BY_MAIN, Act_Login.class},
                {Navigator.ACTIVITY_PERSON_CENTER_BY_MAIN, Act_PersonCenter.class}, {Navigator.ACTIVITY_RECHARGE_BY_MAIN, Act_Recharge.class}};
        for (Object[] route : routes) {
            // A fresh bundle is made each round, so a match on "order_id" shows that the extras of
            // this start reached its intent.
            Bundle extras = new Bundle();
            extras.putString("order_id", "9000001");
            Navigator.startActivityByFlag(activity, (String) route[0], extras);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) route[1]).getName(), started.getComponent().getClassName());
            assertEquals("9000001", started.getStringExtra("order_id"));
        }
        // A null flag with null extras starts nothing, so the queue stays empty.
        Navigator.startActivityByFlag(activity, null, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void repeatedPayScreenIsDroppedUntilClearedAndLoginIsRequiredOnlyWhenLoggedOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The current flag is kept between calls, so it is cleared first; a flag left over from
        // before could otherwise drop the first start below.
        Navigator.clearCurrentFlag();
        Navigator.startMainWithFlag(activity, Navigator.ACTIVITY_TOUR_CALCULATE, null);
        assertEquals(Navigator.ACTIVITY_TOUR_CALCULATE, shadowOf(activity).getNextStartedActivity().getStringExtra("key_activity_flag"));
        // The same flag again while it is still current starts nothing.
        Navigator.startMainWithFlag(activity, Navigator.ACTIVITY_TOUR_CALCULATE, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Navigator.clearCurrentFlag();
        // After clearing, the same flag opens Act_Main again.
        Navigator.startMainWithFlag(activity, Navigator.ACTIVITY_TOUR_CALCULATE, null);
        assertEquals(Act_Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // TOUR_DETAIL is started twice and both intents come out, so a second start of this flag
        // is not dropped the way TOUR_CALCULATE was.
        Navigator.startMainWithFlag(activity, Navigator.ACTIVITY_TOUR_DETAIL, null);
        Navigator.startMainWithFlag(activity, Navigator.ACTIVITY_TOUR_DETAIL, null);
        assertEquals(Navigator.ACTIVITY_TOUR_DETAIL, shadowOf(activity).getNextStartedActivity().getStringExtra("key_activity_flag"));
        assertEquals(Navigator.ACTIVITY_TOUR_DETAIL, shadowOf(activity).getNextStartedActivity().getStringExtra("key_activity_flag"));

        // While logged out, requireLogin answers true and opens Act_Login itself.
        assertTrue(Navigator.requireLogin(activity));
        assertEquals(Act_Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        logIn("10001");
        // Once logged in, it answers false and starts nothing.
        assertFalse(Navigator.requireLogin(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
