/*
 * Plain bean for one bound card: id, the bank's full and short names, the card number, and a card
 * type code held as a string.
 */
package com.sk.weichat.bean;

/**
 * A bound bank card; cardType "1" is debit.
 */
public class CardRcpss {
    private String id;
    private String bankFullName;
    private String bankShortName;
    /**
     * Kept as text, so leading zeros survive.
     */
    private String cardNo;
    /**
     * A string, so the check for debit is equals("1"), not a number comparison.
     */
    private String cardType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankFullName() {
        return bankFullName;
    }

    public void setBankFullName(String bankFullName) {
        this.bankFullName = bankFullName;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
