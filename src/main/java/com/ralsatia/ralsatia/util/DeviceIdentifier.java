/*
 * Hands out, through one shared instance, an id that stays the same across calls and launches
 * until the app's data is cleared.
 */
package com.ralsatia.ralsatia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable id for this installation: a random UUID made on first use and kept in preferences.
 */
public class DeviceIdentifier {
    private static final String PREFS_NAME = "device";
    private static final String KEY_UDID = "udid";

    private static final DeviceIdentifier instance = new DeviceIdentifier();

    private DeviceIdentifier() {
    }

    public static DeviceIdentifier getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two first calls cannot each make and store a different UUID.
     */
    public synchronized String getUdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String udid = prefs.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // apply() writes in the background, but the preferences already hold the value in
            // memory, so the next call returns the same id.
            prefs.edit().putString(KEY_UDID, udid).apply();
        }
        return udid;
    }
}
