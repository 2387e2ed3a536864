/*
 * Decrypts Base64 cipher text with a Base64 AES key. The decoded key's length picks the AES key
 * size: 32 bytes from SecretKeyUtil means AES-256.
 */
package com.sk.weichat.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 with a key from SecretKeyUtil; the cipher text is Base64(iv + encrypted bytes).
 */
public class CryptoUtil {
    private static final String AES = "AES/CBC/PKCS5Padding";

    public static String decrypt(String encrypted, String key) throws Exception {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(AES);
        // The first 16 decoded bytes are the IV, so the input must decode to at least 16 bytes.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new IvParameterSpec(in, 0, 16));
        // The rest is decrypted and read as UTF-8. A wrong key or damaged input makes doFinal
        // throw.
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
