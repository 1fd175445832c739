package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for the AMap SDK interface LocationSource: the app's location provider for the map's
 * my-location layer. AMap calls activate while the layer is enabled and the map resumed, and
 * deactivate when the map pauses or the layer is switched off.
 */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
