/*
 * Logs in, opens the main screen near station 1001, then hands the map fragment two picked
 * addresses as if returned from the search. Stations load around the first, and no note is filed.
 * Around the second there are none, so the app files one statistics-station note with the user,
 * place name and latitude.
 */
package com.ralsatia.ralsatia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.activity.Act_Main;
import com.ralsatia.ralsatia.ui.activity.StationMapJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.State;

/**
 * An address picked in the search is reported to the server as a wish for a station only when the
 * station load around it fails, as it does where there is no station yet.
 */
public class PickedAddressRulesTest extends JobTest {

    @Test
    public void onlyAnAddressWithoutStationsIsReported() throws Exception {
        logIn("10001");
        placeDevice(39.9080, 116.3930);
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        MapView map = (MapView) main.findViewById(R.id.map);
        waitUntil("the stations around the device", () -> StationMapJobTest.stationMarker(map.getMap(), "1001") != null);

        // Calls the fragment's result handler directly with the extras picked builds, as the
        // search screen would return them.
        home.onActivityResult(0, 101, picked(39.9072, 116.3745, "Xidan Mall", "132 Xidan North Street"));
        waitUntil("the stations around Xidan", () -> StationMapJobTest.stationMarker(map.getMap(), "1003") != null);
        // Stations were found around Xidan, so nothing is reported.
        assertEquals(0, stationReports().length);

        home.onActivityResult(0, 101, picked(39.9990, 116.3260, "Summer Palace", "19 Xinjiangongmen Road"));
        waitUntil("the report", () -> stationReports().length == 1);
        State.Note report = stationReports()[0];
        assertEquals("10001", report.userID);
        assertEquals("Summer Palace", report.fields.get("name"));
        // Only a prefix is checked, so any formatting of 39.999 after those digits passes.
        assertTrue(report.fields.get("latitude").startsWith("39.999"));
    }

    private static Intent picked(double latitude, double longitude, String name, String address) {
        return new Intent().putExtra("latlng", new LatLng(latitude, longitude)).putExtra("name", name).putExtra("address", address);
    }

    private State.Note[] stationReports() {
        synchronized (server.state()) {
            // The matches are copied to an array under the lock, so the caller can read them after
            // it is released.
            return server.state().notes.stream().filter(note -> note.kind.equals("statistics station")).toArray(State.Note[]::new);
        }
    }
}
