package com.ralsatia.ralsatia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the AMap web service input-tips request (a GET returning {"status":"1","tips":[...]}).
 * The key is the AMap key in the manifest meta-data "com.amap.api.v2.apikey".
 */
public class TipsUrlBuilder {
    private static final String INPUT_TIPS_URL = "https://restapi.amap.com/v3/assistant/inputtips";
    private static final String KEY_META_DATA = "com.amap.api.v2.apikey";

    /**
     * Tips for keywords, ranked for city (an empty city searches everywhere).
     */
    public static String buildInputTipsUrl(Context context, String keywords, String city) {
        return INPUT_TIPS_URL + "?key=" + encode(getKey(context)) + "&keywords=" + encode(keywords)
                + "&city=" + encode(city) + "&datatype=all";
    }

    private static String getKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.getString(KEY_META_DATA) != null) {
                return metaData.getString(KEY_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
