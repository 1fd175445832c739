/*
 * Robolectric tests of Act_Splash, which puts either a guide or a launch ad into its content
 * frame. On a fresh app the guide is shown; paging to its third page and tapping that page starts
 * Act_Main with isupdate set and finishes the splash. When one splash has already been set up and
 * finished, the next shows the ad, which starts Act_Main by itself, and Act_Main then shows
 * MainFragment.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.fragment.GuideFragment;
import com.ralsatia.ralsatia.ui.fragment.LaunchAdFragment;
import com.ralsatia.ralsatia.ui.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the start, through the guide on a first run and the launch ad later. */
public class StartJobTest extends JobTest {

    @Test
    public void firstRunShowsTheGuideAndItsLastPageOpensTheMainScreen() {
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        Fragment shown = splash.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof GuideFragment);

        ViewPager pager = (ViewPager) shown.getView().findViewById(R.id.lead_viewpager);
        pager.setCurrentItem(2);
        // setCurrentItem(2) moves to the last of three pages; the wait is for the pager to hold
        // three child views, so that page's fragment has a view to tap.
        waitUntil("the last guide page", () -> pager.getChildCount() == 3);
        for (Fragment page : shown.getChildFragmentManager().getFragments()) {
            // Pages are told apart by their page argument, not by their order in the fragment
            // manager, so only the page whose argument is 2 is clicked.
            if (page.getArguments().getInt("page") == 2) {
                page.getView().performClick();
            }
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Act_Main.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isupdate", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunShowsTheLaunchAdThenTheMapOfStations() {
        // A first splash is set up and finished so that the splash built next is not a first run.
        Robolectric.buildActivity(Act_Splash.class).setup().get().finish();

        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        LaunchAdFragment ad = (LaunchAdFragment) splash.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull(ad);
        // The ad closes on its own, so the test waits until the splash has started an activity.
        waitUntil("the ad to close", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Act_Main.class.getName(), next.getComponent().getClassName());

        ActivityController<Act_Main> main = Robolectric.buildActivity(Act_Main.class, next).setup();
        Fragment home = main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(home instanceof MainFragment);
    }
}
