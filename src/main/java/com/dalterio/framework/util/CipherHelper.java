/*
 * Encrypts and decrypts UTF-8 text with AES and returns null instead of throwing on any failure.
 */
package com.dalterio.framework.util;

import android.content.Context;

import com.dalterio.framework.config.AppInfo;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the MD5 of the key; the cipher text travels as Base64.
 */
public class CipherHelper {

    private static Cipher cipher(int mode, String key) throws Exception {
        // MD5 always yields 16 bytes, so any key string becomes an AES-128 key.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("utf-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }

    public static String encrypt(String text, String key) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String text, String key) {
        try {
            // Surrounding whitespace, such as a trailing newline, is trimmed before Base64
            // decoding.
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text.trim())), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(Context context, String text) {
        // Uses the app key saved through AppInfo.setAppKey, so that key must have been stored
        // first.
        return decrypt(text, AppInfo.getAppKey(context));
    }
}
