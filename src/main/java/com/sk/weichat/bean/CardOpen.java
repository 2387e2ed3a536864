/*
 * Plain bean for the answer to opening a card account: the new account's id and a certNo string,
 * with no logic.
 */
package com.sk.weichat.bean;

/**
 * The card account just opened.
 */
public class CardOpen {
    private String id;
    private String certNo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }
}
