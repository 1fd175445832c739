/*
 * Robolectric test of the place search, using openMap, home, main and map from its MapJobs base.
 * It taps the home screen's search field and builds Act_Search from the intent started for a
 * result. It then types a query, waits for two tips and picks the second, hands the search's
 * result back to the main activity and checks the camera target. Two more search screens built
 * from the same intent show the kept pick and whether clearing it lasts.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.TipItemEntity;
import com.ralsatia.ralsatia.ui.fragment.MapJobs;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 4: typing a place shows the server's input tips; a pick moves the map and is kept in the history. */
public class SearchJobTest extends MapJobs {

    @Test
    public void aPickedTipMovesTheMapAndStaysInTheHistoryUntilCleared() throws Exception {
        openMap(null);
        home.getView().findViewById(R.id.main_search).performClick();
        Intent toSearch = shadowOf(main).getNextStartedActivityForResult().intent;
        Act_Search search = Robolectric.buildActivity(Act_Search.class, toSearch).setup().get();
        ListView list = (ListView) search.findViewById(R.id.search_listview);

        ((EditText) search.findViewById(R.id.search_searchview)).setText("Joy");
        waitUntil("the input tips", () -> list.getAdapter().getCount() == 2
                && "Xidan Joy City".equals(((TipItemEntity) list.getAdapter().getItem(1)).getPoiName()));
        // Position 1 is the Xidan Joy City tip checked above; picking it sets result code 101,
        // which the main activity receives next.
        shadowOf(list).performItemClick(1);
        assertEquals(101, shadowOf(search).getResultCode());

        shadowOf(main).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The camera must sit on the picked place to within 1e-9 degrees before stations near it
        // are looked for.
        assertEquals(39.9110, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(116.3733, map.getCameraPosition().target.longitude, 1e-9);
        waitUntil("the stations around the place", () -> stationMarker(map, "1003") != null);

        Act_Search again = Robolectric.buildActivity(Act_Search.class, toSearch).setup().get();
        ListView history = (ListView) again.findViewById(R.id.search_listview);
        // A fresh screen with a saved pick has one footer. Clicking the view at position 2 clears
        // the history: the footer goes, nearby places fill the list, and a third screen built
        // afterwards has no footer either, so the clearing was stored.
        assertEquals(1, history.getFooterViewsCount());
        assertEquals("Xidan Joy City", ((TipItemEntity) history.getAdapter().getItem(1)).getPoiName());
        history.getAdapter().getView(2, null, history).performClick();
        assertEquals(0, history.getFooterViewsCount());
        waitUntil("the places nearby", () -> history.getAdapter().getCount() > 2);
        Act_Search third = Robolectric.buildActivity(Act_Search.class, toSearch).setup().get();
        assertEquals(0, ((ListView) third.findViewById(R.id.search_listview)).getFooterViewsCount());
    }
}
