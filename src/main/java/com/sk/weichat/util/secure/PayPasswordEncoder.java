/*
 * Hashes the pay password before it is used elsewhere.
 */
package com.sk.weichat.util.secure;

public class PayPasswordEncoder {

    // The pay password never leaves in plain form: md5(userId + md5(payPassword)).
    public static String encode(String userId, String payPassword) {
        // The user id is added after the inner hash, so the same password gives different results
        // for different users.
        return HashUtil.hash(userId + HashUtil.hash(payPassword));
    }
}
