package com.amap.api.location;

import android.location.Address;
import android.location.Location;

/**
 * Stand-in for the AMap SDK class AMapLocation: an android.location.Location from the
 * LocationManager plus AMap's error code (0 on success) and the address found for it by Android's
 * Geocoder (empty strings when none was found or none was asked for).
 */
public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String city = "";
    private String address = "";
    private String poiName = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    static AMapLocation failure(int errorCode, String errorInfo) {
        AMapLocation location = new AMapLocation("lbs");
        location.errorCode = errorCode;
        location.errorInfo = errorInfo;
        return location;
    }

    void setAddress(Address found) {
        city = found.getLocality() != null ? found.getLocality() : "";
        address = found.getAddressLine(0) != null ? found.getAddressLine(0) : "";
        poiName = found.getFeatureName() != null ? found.getFeatureName() : "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * The older SDK's way to read the error code.
     */
    public AMapLocException getAMapException() {
        return new AMapLocException(errorCode, errorInfo);
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }
}
