/*
 * Plain bean for one bound card as the server lists it: an id plus the bank name, phone number and
 * card number, all kept as strings.
 */
package com.sk.weichat.bean;

/**
 * A bound bank card.
 */
public class CardList {
    private String id;
    private String bankName;
    private String mobile;
    /**
     * Kept as text, so the digits, leading zeros included, stay exactly as sent.
     */
    private String cardNo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
