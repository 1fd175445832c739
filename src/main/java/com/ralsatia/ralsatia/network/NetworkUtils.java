/*
 * Reports connectivity as true when either the Wi-Fi or the mobile network info says it is
 * connected; other transport types are not counted.
 */
package com.ralsatia.ralsatia.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralsatia.ralsatia.LeCarShareApplication;

public class NetworkUtils {
    public static boolean isNetworkAvailable() {
        // Needs LeCarShareApplication.instance to be set already, including when
        // LoadingController's constructor calls this.
        ConnectivityManager connectivityManager = (ConnectivityManager)LeCarShareApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Devices without a mobile or Wi-Fi radio return null for that type
        return  (wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected());
    }
}
