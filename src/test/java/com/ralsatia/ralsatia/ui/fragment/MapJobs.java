package com.ralsatia.ralsatia.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.StationEntity;
import com.ralsatia.ralsatia.ui.activity.Act_Main;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Base of the tests that start on the map: the main screen with the device at the seed point. The
 * screen is a common phone's, so the map shows the stations around that point.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class MapJobs extends JobTest {
    protected ActivityController<Act_Main> controller;
    protected Act_Main main;
    protected MainFragment home;
    protected AMap map;

    /** Opens the main screen, logged in as userID unless it is null, and waits for the stations. */
    protected void openMap(String userID) throws Exception {
        if (userID != null) {
            logIn(userID);
        }
        placeDevice(39.9087, 116.3975);
        controller = Robolectric.buildActivity(Act_Main.class).setup();
        main = controller.get();
        home = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        map = ((MapView) home.getView().findViewById(R.id.map)).getMap();
        waitUntil("the station markers", () -> stationMarker(map, "1004") != null);
    }

    public static Marker stationMarker(AMap map, String stationID) {
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getObject() instanceof StationEntity
                    && stationID.equals(((StationEntity) marker.getObject()).getRentalStationID())) {
                return marker;
            }
        }
        return null;
    }

    /** Taps a station with free cars and waits until the pager shows the car with this licence. */
    protected ViewPager tapStationWithCars(String stationID, String licence) {
        map.performMarkerClick(stationMarker(map, stationID));
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.vp_carinfo);
        waitUntil("the cars of station " + stationID,
                () -> pager.getVisibility() == View.VISIBLE && carPage(pager, licence) != null);
        return pager;
    }

    /** The pager's page of the car with this licence, or null. */
    protected static View carPage(ViewPager pager, String licence) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (licence.equals(text(page, R.id.tv_carno))) {
                return page;
            }
        }
        return null;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
