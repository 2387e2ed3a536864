/*
 * Turns any seed text into an AES key string for CryptoUtil.
 */
package com.sk.weichat.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecretKeyUtil {

    // A 256-bit AES key derived from the seed (SHA-256), Base64 encoded.
    public static String generate(String seed) {
        try {
            // The same seed always gives the same 32 bytes, which encode as 44 Base64 characters.
            // A null seed throws.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
