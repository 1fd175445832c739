/*
 * Robolectric test following a station from the main map to its own screen. A com.autonavi.minimap
 * package is installed and the device placed near station 1001. The test taps that station's
 * marker and its info window, builds Act_StationMap from the started intent, and waits for the
 * name and walking route. It then opens the second photo in the pager and picks that app in the
 * map-app chooser. stationMarker, also used by other tests, finds a marker by the StationEntity it
 * carries; markerAt finds one by position.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.StationEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 8: a station from the map's info window, its photos, the walking route and the map-app chooser. */
public class StationMapJobTest extends JobTest {

    @Test
    public void theInfoWindowOpensTheStationWithPhotosRouteAndMapApps() {
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Only this map app is installed, so the chooser must hide btn_popup_baidu and offer
        // btn_popup_gaode.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gaode);
        // A short walk from Tiananmen West, which the map shows around the device.
        placeDevice(39.9080, 116.3930);
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        MapView mainMap = (MapView) main.findViewById(R.id.map);
        // A one-element array lets the lambda store the marker it finds, since a lambda cannot
        // assign a local variable.
        Marker[] station = new Marker[1];
        waitUntil("the station markers", () -> (station[0] = stationMarker(mainMap.getMap(), "1001")) != null);

        mainMap.getMap().performMarkerClick(station[0]);
        // The info window's name container is looked up inside the map view, where the marker tap
        // put it.
        mainMap.findViewById(R.id.rl_stationname_container).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Act_StationMap.class.getName(), open.getComponent().getClassName());

        Act_StationMap map = Robolectric.buildActivity(Act_StationMap.class, open).setup().get();
        TextView name = (TextView) map.findViewById(R.id.rentsitemap_name);
        waitUntil("the station", () -> name.getText().length() > 0);
        assertEquals("Tiananmen West", name.getText().toString());
        MapView stationMap = (MapView) map.findViewById(R.id.map);
        // The walking route's overlay starts at the device.
        waitUntil("the walking route", () -> markerAt(stationMap.getMap(), new LatLng(39.9080, 116.3930)));

        ViewGroup photos = (ViewGroup) map.findViewById(R.id.image_container);
        assertEquals(2, photos.getChildCount());
        // Tapping the second of the two photos must open the pager at index 1 over both images.
        photos.getChildAt(1).performClick();
        Intent pager = shadowOf(map).getNextStartedActivity();
        Act_ImagesPager images = Robolectric.buildActivity(Act_ImagesPager.class, pager).setup().get();
        ViewPager viewPager = (ViewPager) images.findViewById(R.id.viewpager);
        assertEquals(2, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());

        map.findViewById(R.id.iv_navigation).performClick();
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(chooser.isShowing());
        assertEquals(View.GONE, chooser.getContentView().findViewById(R.id.btn_popup_baidu).getVisibility());
        chooser.getContentView().findViewById(R.id.btn_popup_gaode).performClick();
        Intent navigate = shadowOf(map).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", navigate.getPackage());
        // The data URI must carry the destination's coordinates, 39.9075 and 116.3912, not the
        // device's; the failure message shows the whole URI.
        assertTrue(navigate.getDataString(), navigate.getDataString().contains("lat=39.9075&lon=116.3912"));
        assertFalse(chooser.isShowing());
    }

    /**
     * LatLng.equals decides a match, so only a marker at exactly that latitude and longitude
     * counts; returns false when none is there.
     */
    private static boolean markerAt(AMap map, LatLng position) {
        for (Marker marker : map.getMapScreenMarkers()) {
            if (position.equals(marker.getPosition())) {
                return true;
            }
        }
        return false;
    }

    public static Marker stationMarker(AMap map, String stationID) {
        // Returns the first marker whose object is a StationEntity with this id, or null; markers
        // with no object or another kind of object are skipped.
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getObject() instanceof StationEntity
                    && stationID.equals(((StationEntity) marker.getObject()).getRentalStationID())) {
                return marker;
            }
        }
        return null;
    }
}
