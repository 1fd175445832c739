package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/**
 * Stand-in for the AMap SDK interface AMapLocationListener: receives the fixes of an
 * AMapLocationClient (or of the older LocationManagerProxy). The older SDK's listener also carried
 * the android.location.LocationListener callbacks; they are kept as empty defaults for the classes
 * that still override them, and nothing here calls them.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);

    default void onLocationChanged(Location location) {
    }

    default void onStatusChanged(String provider, int status, Bundle extras) {
    }

    default void onProviderEnabled(String provider) {
    }

    default void onProviderDisabled(String provider) {
    }
}
