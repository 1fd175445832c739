/*
 * Builds query strings and signs parameter maps. signParams writes a millisecond timestamp into
 * the caller's map, joins all entries by key, appends a salt plus that timestamp, URL-encodes and
 * hashes the result, and stores the hash under "sign". The map is changed in place, so it must be
 * mutable.
 */
package com.ralsatia.ralsatia.network;

import android.text.TextUtils;

import com.ralsatia.ralsatia.util.HashUtils;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class RequestSigner {
    /**
     * Source of the fallback salt when getSignSalt receives a key that is too short.
     */
    private static String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

    public static void applySignature(String url, Map<String, String> params) {
    }

    /**
     * A null map gives null and an empty map gives "". Any encoding exception, including a null
     * value, gives null. Pairs follow the map's iteration order, unlike signing, which sorts.
     */
    public static final String buildQueryString(Map<String, String> params) {
        String queryString = null;

        if (params != null) {
            StringBuilder sb = new StringBuilder();

            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

            try {
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));

                    if (iterator.hasNext()) {
                        sb.append('&');
                    }
                }

                queryString = sb.toString();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return queryString;
    }

    /**
     * An empty key, or one shorter than 24 characters, falls back to a hash of SIGN_KEY, since
     * characters 8 to 23 are taken.
     */
    private static String getSignSalt(String key) {
        String salt = TextUtils.isEmpty(key)
                || key.length() < 24 ? HashUtils.hash(SIGN_KEY,null) : key;
        return salt.substring(8, 24);
    }

    /**
     * Milliseconds since the epoch, written as a decimal string.
     */
    private static String currentTimestamp() {
        return String.valueOf(Calendar.getInstance().getTimeInMillis());
    }

    private static String buildSignSuffix(String key, String timestamp) {
        return getSignSalt(key) + timestamp;
    }

    /**
     * Example: {b=2, a=1, timestamp=T} is iterated as a, b, timestamp and yields
     * "timestamp=T&b=2&a=1&", with a trailing ampersand. A null value is written as "null".
     */
    private static StringBuilder buildSortedParams(Map<String, String> params) {
        TreeSet<String> keysSort = new TreeSet<String>(params.keySet());
        StringBuilder sb = new StringBuilder();

        // Each pair is prepended, so the keys end up in descending order
        for (String key : keysSort) {
            sb.insert(0, "&");
            sb.insert(0, key + "=" + params.get(key));
        }

        return sb;
    }

    public static void signParams(String key, Map<String, String> params) {
        String timestamp = currentTimestamp();
        // Added before sorting, so the timestamp is part of the signed string as well as being
        // sent; any earlier timestamp entry is replaced.
        params.put("timestamp", timestamp);

        StringBuilder sb = buildSortedParams(params);
        // The one-argument URLEncoder.encode uses the platform default charset.
        String encoded = URLEncoder.encode(sb.append(buildSignSuffix(key, timestamp)).toString());
        // "sign" is added after the hash is computed, but if the map already held a "sign" from an
        // earlier call, that value was included in the input.
        params.put("sign", HashUtils.hash(encoded, ""));
    }
}
