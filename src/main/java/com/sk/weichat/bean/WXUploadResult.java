/*
 * Single-field bean holding the code string from WeChat sign-in, read through getCode.
 */
package com.sk.weichat.bean;

/**
 * WeChat sign-in answer, sent on as the third-party token.
 */
public class WXUploadResult {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
