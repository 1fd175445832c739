package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK class AMapLocationClient. The real client locates through AMap's
 * servers; this one hands on to Android's LocationManager (under Robolectric a test sets the device
 * position through ShadowLocationManager):
 * - startLocation picks the option mode's providers that are enabled (Device_Sensors: GPS; the
 *   other modes: GPS and network). With none, the listener gets error 12.
 * - Single fix (setOnceLocation(true)): the freshest last known location of those providers, or
 *   else the first update; if none arrives within the option's time-out, error 13.
 * - Continuous: the last known location at once, then updates every interval ms until
 *   stopLocation.
 * Each fix becomes an AMapLocation with error code 0 (and, when the option asks for the address,
 * the first Geocoder result) and reaches the listener on the main thread. The client has one
 * listener; setLocationListener replaces it.
 */
public class AMapLocationClient {
    private static final int ERROR_LOCATION_OFF = 12;
    private static final int ERROR_NO_FIX = 13;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    // Raised by every start and stop, so fixes posted for an earlier run are dropped.
    private int generation;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                stopUpdates();
                started = false;
            }
            deliver(toAMapLocation(location), generation);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * A null option means the defaults.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option : new AMapLocationClientOption();
    }

    public void startLocation() {
        stopLocation();
        started = true;
        final int thisRun = generation;

        List<String> providers = new ArrayList<String>();
        providers.add(LocationManager.GPS_PROVIDER);
        if (option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        Location last = null;
        for (int i = providers.size() - 1; i >= 0; i--) {
            String provider = providers.get(i);
            if (!locationManager.isProviderEnabled(provider)) {
                providers.remove(i);
                continue;
            }
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }

        if (providers.isEmpty()) {
            started = false;
            deliver(AMapLocation.failure(ERROR_LOCATION_OFF, "location is switched off"), thisRun);
            return;
        }
        if (option.isOnceLocation() && last != null) {
            started = false;
            deliver(toAMapLocation(last), thisRun);
            return;
        }
        if (last != null) {
            deliver(toAMapLocation(last), thisRun);
        }
        long minTime = option.isOnceLocation() ? 0 : option.getInterval();
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, minTime, 0f, updates, Looper.getMainLooper());
        }
        if (option.isOnceLocation()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (started && generation == thisRun) {
                        stopUpdates();
                        started = false;
                        deliver(AMapLocation.failure(ERROR_NO_FIX, "no location fix"), thisRun);
                    }
                }
            }, option.getHttpTimeOut());
        }
    }

    public void stopLocation() {
        stopUpdates();
        started = false;
        generation++;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void stopUpdates() {
        locationManager.removeUpdates(updates);
    }

    private void deliver(final AMapLocation location, final int forRun) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (generation == forRun && listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    private AMapLocation toAMapLocation(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    location.setAddress(found.get(0));
                }
            } catch (IOException e) {
                // No address for this fix.
            }
        }
        return location;
    }
}
