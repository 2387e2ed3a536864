/*
 * Base of the server's JSON answers. It holds the status code, message and server time, and offers
 * static checks that callers use before reading data.
 */
package com.xuan.xuanhttplibrary.okhttp.result;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * The server's answer: {"resultCode":1,"resultMsg":"...","currentTime":...}; 1 is success.
 */
public class Result {
    private int resultCode;
    private String resultMsg;
    private long currentTime;

    public static boolean checkSuccess(Context ctx, Result result) {
        return checkSuccess(ctx, result, true);
    }

    // On failure the server's message is toasted when showMsg is set.
    public static boolean checkSuccess(Context ctx, Result result, boolean showMsg) {
        // A null result counts as failure, and so does any code other than 1.
        if (result != null && result.resultCode == 1) {
            return true;
        }
        // A null context suppresses the toast. A null result or an empty message falls back to a
        // fixed text.
        if (showMsg && ctx != null) {
            String msg = result == null || TextUtils.isEmpty(result.resultMsg) ? "请求失败" : result.resultMsg;
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Tests for one particular code without any toast; a null result gives false.
     */
    public static boolean checkError(Result result, int code) {
        return result != null && result.resultCode == code;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
}
