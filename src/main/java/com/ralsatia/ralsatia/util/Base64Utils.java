package com.ralsatia.ralsatia.util;

import android.util.Base64;

public class Base64Utils {

    /**
     * Base64 with a line break after every 76 characters.
     */
    public static byte[] encodeChunked(byte[] data) {
        return Base64.encode(data, Base64.DEFAULT);
    }
}
