/*
 * Robolectric tests of two renting rules. The first builds the return-station picker for a device
 * position and pick-up station 1002, then taps markers and reads each station's pinned flag to see
 * whether the selection moved. The second orders car 2003 as three users from one confirmation
 * screen. For each, orderAndAccept orders, accepts the dialog the refusal opens and returns the
 * activity the app starts next; that intent's class and extras show which screen the refusal led
 * to. ownPosition and station find markers through the object each marker carries.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.StationEntity;
import com.ralsatia.ralsatia.ui.fragment.MapJobs;
import com.ralsatia.ralsatia.util.DialogUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * When the server refuses an order, the renter is led to the screen that clears the refusal; on the
 * return-station map only a station's marker changes the selection.
 */
public class RentRulesTest extends JobTest {

    @Test
    public void onTheReturnMapATapOnTheOwnPositionKeepsTheSelection() {
        placeDevice(39.9087, 116.3975);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_SelectReturnStationMap.class)
                .putExtra(Act_SelectReturnStationMap.EXTRA_STATION_LOCATION, new LatLng(39.9140, 116.4105))
                .putExtra(Act_SelectReturnStationMap.EXTRA_STATION_ID, "1002");
        Act_SelectReturnStationMap returnMap = Robolectric.buildActivity(Act_SelectReturnStationMap.class, intent).setup().get();
        AMap map = ((MapView) returnMap.findViewById(R.id.mapview)).getMap();
        // Markers appear only after the map has loaded its stations, so the taps wait until
        // station 1002 is pinned and the own-position marker, the one without a StationEntity,
        // exists.
        waitUntil("the pick-up station and the own position",
                () -> MapJobs.stationMarker(map, "1002") != null && station(map, "1002").isPinned() && ownPosition(map) != null);

        // A tap on the marker with no station object must leave 1002 pinned, while the tap after
        // it, on station 1004, must move the pin away from 1002.
        map.performMarkerClick(ownPosition(map));
        assertTrue(station(map, "1002").isPinned());

        map.performMarkerClick(MapJobs.stationMarker(map, "1004"));
        assertTrue(station(map, "1004").isPinned());
        assertFalse(station(map, "1002").isPinned());
    }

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

        // User 10001 first books car 2003 successfully. getNextStartedActivity removes that
        // intent, so orderAndAccept later reads the screen opened by the refusal, whose order_id
        // must match this first order's.
        logIn("10001"); // a second order while the first is booked
        DialogUtils.createOrder(confirm, "2003", "1002");
        waitUntil("the first order", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        String firstOrder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("order_id");
        next = orderAndAccept(confirm, "2005");
        assertEquals("TourDetailActivity", next.getStringExtra(Act_Main.EXTRA_ACTIVITY_FLAG));
        assertEquals(firstOrder, next.getStringExtra("order_id"));
    }

    /** The own-position marker: the one marker that has no station. */
    private static Marker ownPosition(AMap map) {
        // Returns the first marker whose object is null, or null when every marker carries an
        // object or the map shows none.
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getObject() == null) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Throws a NullPointerException when no marker carries this id, since stationMarker then
     * returns null; callers wait for the marker first.
     */
    private static StationEntity station(AMap map, String stationID) {
        return (StationEntity) MapJobs.stationMarker(map, stationID).getObject();
    }

    /** Orders the car, accepts the refusal's dialog and gives the screen the app then started. */
    private Intent orderAndAccept(ActEnsureUserCar confirm, String rentalCarID) {
        // The latest dialog is kept before ordering, so the wait ends on the refusal's own dialog
        // and not on one left from an earlier order in the same test.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        DialogUtils.createOrder(confirm, rentalCarID, "1002");
        waitUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so the screen it starts
        // is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
