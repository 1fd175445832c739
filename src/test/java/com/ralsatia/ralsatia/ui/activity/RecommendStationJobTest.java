/*
 * Places the device at a fixed spot and opens the suggestion screen from the main map's button.
 * The test picks the first nearby place, which starts the reason screen for a result. There it
 * picks reason 1 and commits. It then checks the newest note on the server for the suggestion's
 * kind, user, reason, place name and latitude. Last, it feeds an empty search result to the place
 * screen and returns the reason screen's result to it, which must close it.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import server.State;

/** Job 7: suggest a station, from the map's button through a place and a reason to the server. */
public class RecommendStationJobTest extends JobTest {

    @Test
    public void aPickedPlaceAndReasonReachTheServer() throws Exception {
        logIn("10001");
        // The location is set before the main screen starts, so the map and the nearby search both
        // see it.
        placeDevice(39.9087, 116.3975);
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        main.findViewById(R.id.iv_recommand).performClick();
        Intent suggest = shadowOf(main).getNextStartedActivity();

        Act_RecommandSite site = Robolectric.buildActivity(Act_RecommandSite.class, suggest).setup().get();
        ListView nearby = (ListView) site.findViewById(R.id.lv_nearby);
        // Nearby places come from an asynchronous search around the device's position.
        waitUntil("places near the device", () -> nearby.getAdapter().getCount() > 0);
        shadowOf(nearby).performItemClick(0);
        // The place row starts the reason screen for a result, and that request is kept so its
        // answer can be returned later.
        ShadowActivity.IntentForResult pick = shadowOf(site).getNextStartedActivityForResult();

        Act_RecommandSiteReason reason = Robolectric.buildActivity(Act_RecommandSiteReason.class, pick.intent).setup().get();
        ListView reasons = (ListView) reason.findViewById(R.id.lv_select_reason);
        shadowOf(reasons).performItemClick(1);
        reason.findViewById(R.id.tv_commit).performClick();
        // The reason screen finishes only after the server accepts the suggestion, so finishing
        // marks success.
        waitUntil("the suggestion to be accepted", reason::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reason).getResultCode());

        synchronized (server.state()) {
            // The newest note is the last one in the list, which is the one this commit added.
            State.Note note = server.state().notes.get(server.state().notes.size() - 1);
            assertEquals("station suggestion", note.kind);
            assertEquals("10001", note.userID);
            // The stored reason must be the resource string at the clicked position 1.
            assertEquals(reason.getResources().getStringArray(R.array.recommandsite_reason)[1], note.fields.get("reason"));
            // The place name is compared with what the reason screen displays, which is what it
            // sent.
            assertEquals(TripJobTest.text(reason, R.id.tv_recommand_place), note.fields.get("name"));
            assertTrue(note.fields.containsKey("latitude"));
        }

        // The map SDK answers a failed search with a null result, which empties the list.
        site.onPoiSearched(null, 27);
        assertEquals(0, nearby.getAdapter().getCount());

        // Returning RESULT_OK with no data to the place screen's pending request must close that
        // screen too.
        shadowOf(site).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertTrue(site.isFinishing());
    }
}
