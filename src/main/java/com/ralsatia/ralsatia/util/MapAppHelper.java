package com.ralsatia.ralsatia.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Starts navigation in an installed map app (Gaode, Baidu, Tencent) through its URI scheme.
 * Coordinates are the AMap ones (GCJ-02), passed as strings.
 */
public class MapAppHelper {
    private static final String GAODE_PACKAGE = "com.autonavi.minimap";
    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";
    private static final String TENCENT_PACKAGE = "com.tencent.map";

    public static boolean isAppInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isMapAppInstalled(Activity activity) {
        return isAppInstalled(activity, GAODE_PACKAGE) || isAppInstalled(activity, BAIDU_PACKAGE)
                || isAppInstalled(activity, TENCENT_PACKAGE);
    }

    /**
     * Driving directions in Baidu Map from the user's position to the destination.
     */
    public static void openBaiduMap(Activity activity, String myLon, String myLat, String lon, String lat,
            String dest, String myPos) {
        String uri = "baidumap://map/direction?origin=latlng:" + myLat + "," + myLon + "|name:" + encode(myPos)
                + "&destination=latlng:" + lat + "," + lon + "|name:" + encode(dest)
                + "&coord_type=gcj02&mode=driving&src=" + activity.getPackageName();
        start(activity, BAIDU_PACKAGE, uri);
    }

    /**
     * Navigation in Gaode Map from the current position to the destination.
     */
    public static void openGaodeMap(Activity activity, String lon, String lat, String dest) {
        String uri = "androidamap://navi?sourceApplication=" + activity.getPackageName() + "&poiname=" + encode(dest)
                + "&lat=" + lat + "&lon=" + lon + "&dev=0";
        start(activity, GAODE_PACKAGE, uri);
    }

    /**
     * A driving route in Tencent Map from the current position to the destination.
     */
    public static void openTencentMap(Activity activity, String lon, String lat, String dest) {
        String uri = "qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation&to=" + encode(dest)
                + "&tocoord=" + lat + "," + lon + "&referer=" + activity.getPackageName();
        start(activity, TENCENT_PACKAGE, uri);
    }

    private static void start(Activity activity, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }

    private static String encode(String text) {
        return text == null ? "" : Uri.encode(text);
    }
}
