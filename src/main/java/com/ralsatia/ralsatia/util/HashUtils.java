package com.ralsatia.ralsatia.util;

import java.security.MessageDigest;

/**
 * MD5 as 32 lowercase hex digits, which RequestSigner needs (it takes characters 8 to 23 of the
 * hash as the default salt).
 */
public class HashUtils {

    /**
     * The MD5 of text followed by salt (a null salt counts as empty).
     */
    public static String hash(String text, String salt) {
        String input = salt == null ? text : text + salt;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
