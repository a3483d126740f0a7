/*
 * Hashes the UTF-8 bytes of the text and returns an empty string if hashing throws.
 */
package com.dalterio.open.common;

import java.security.MessageDigest;

public class EncryptUtils {
    /** MD5 of the text as upper-case hex. */
    public static String encryptMD5ToString(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"))) {
                // %02X pads each byte to two digits, so the 16-byte digest always gives 32
                // characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
