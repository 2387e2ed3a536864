/*
 * One bank that a card can be bound to: its id, and the full name that BankAdapter shows.
 */
package com.sk.weichat.bean;

public class Bank {
    private String id;
    private String bankFullName;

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
}
