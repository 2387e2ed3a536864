// Stands in for the Alibaba real-person verification SDK's RPVerify (not served): no face check can run here,
// so it answers AUDIT_NOT ("3203", device cannot verify faces) unless a test has set the next answer.
package com.alibaba.security.realidentity;

import android.content.Context;
import android.text.TextUtils;

public class RPVerify {
    private static RPResult nextResult;
    private static String nextCode;

    // Sets the answer of the next start call only.
    public static void setNextResult(RPResult result, String code) {
        nextResult = result;
        nextCode = code;
    }

    public static void start(Context context, String token, RPEventListener listener) {
        RPResult result = nextResult;
        String code = nextCode;
        nextResult = null;
        nextCode = null;
        if (TextUtils.isEmpty(token)) {
            listener.onFinish(RPResult.AUDIT_NOT, "3001", "token is empty");
        } else if (result == null) {
            listener.onFinish(RPResult.AUDIT_NOT, "3203", "face verification is not available");
        } else {
            listener.onFinish(result, code, result.name());
        }
    }
}
