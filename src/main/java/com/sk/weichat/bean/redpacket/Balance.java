/*
 * Bean carrying a wallet balance as a double; it is 0.0 until set.
 */
package com.sk.weichat.bean.redpacket;

public class Balance {
    private double balance;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
