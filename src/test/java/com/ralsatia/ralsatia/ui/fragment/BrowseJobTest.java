/*
 * Opens the map without a login and checks that stations 1001 and 1002 have markers. It then taps
 * 1002 and reads its info window, its car pager and one car's price rows. Tapping that car's price
 * detail must open a PriceDetailDialog showing the day price with its unit and the night hours.
 */
package com.ralsatia.ralsatia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.dialog.PriceDetailDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: the stations around the device on the map, a station's cars, their price detail. */
public class BrowseJobTest extends MapJobs {

    @Test
    public void tappingAStationShowsItsCarsAndThePriceDetail() throws Exception {
        openMap(null);
        assertNotNull(stationMarker(map, "1001"));
        assertNotNull(stationMarker(map, "1002"));

        ViewPager pager = tapStationWithCars("1002", "A-10003");
        ViewGroup mapView = (MapView) home.getView().findViewById(R.id.map);
        // The info window is the map view's last child, added over the map when the marker is
        // tapped.
        View infoWindow = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("Wangfujing", text(infoWindow, R.id.tv_station_name));
        assertEquals("2", text(infoWindow, R.id.tv_available_count));
        // Two pages, matching the two available cars the info window reports.
        assertEquals(2, pager.getAdapter().getCount());

        View page = carPage(pager, "A-10003");
        assertEquals("e-Compact", text(page, R.id.tv_cartype));
        assertEquals("Range: 150 km", text(page, R.id.tv_carendurance));
        assertEquals("Day", text(page, R.id.tv_time1));
        assertEquals("0.50", text(page, R.id.tv_price1));
        assertEquals("Night", text(page, R.id.tv_time2));
        assertEquals("0.20", text(page, R.id.tv_price2));
        // The unit keeps its leading space, as it is shown right after the price.
        assertEquals(" yuan/min", text(page, R.id.tv_price_unit2));

        page.findViewById(R.id.iv_pricedetail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PriceDetailDialog && dialog.isShowing());
        // The dialog's views are found through its window's decor view.
        assertEquals("0.50 yuan/min", text(dialog.getWindow().getDecorView(), R.id.tv_daytime_orign_price));
        assertEquals("(23:00--07:00)", text(dialog.getWindow().getDecorView(), R.id.tv_nighttime_start_end));
    }
}
