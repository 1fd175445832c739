package com.ralsatia.ralsatia.bean;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.Serializable;

/**
 * A place to search for or recommend: an AMap input tip, a POI or the current location. The
 * fields are named as the keys of AMap's input tips response.
 */
public class TipItemEntity implements Serializable, Comparable<TipItemEntity> {
    private String id;
    private String name;
    private String district;
    private String adcode;
    /**
     * "longitude,latitude"
     */
    private String location;
    private String address;
    /**
     * When this item was made; kept in the search history, which lists the newest first.
     */
    private long time = System.currentTimeMillis();

    public TipItemEntity() {
    }

    public TipItemEntity(AMapLocation aMapLocation) {
        this.name = aMapLocation.getPoiName();
        this.address = aMapLocation.getAddress();
        this.location = aMapLocation.getLongitude() + "," + aMapLocation.getLatitude();
    }

    public TipItemEntity(PoiItem poiItem) {
        this.id = poiItem.getPoiId();
        this.name = poiItem.getTitle();
        this.address = poiItem.getSnippet();
        LatLonPoint point = poiItem.getLatLonPoint();
        this.location = point.getLongitude() + "," + point.getLatitude();
    }

    public String getName() {
        return name;
    }

    public String getPoiName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    /**
     * "longitude,latitude", the same text as getLocation.
     */
    public String getPosition() {
        return location;
    }

    /**
     * Newer items sort first.
     */
    @Override
    public int compareTo(TipItemEntity another) {
        return Long.compare(another.time, time);
    }
}
