/*
 * A double, so sums may carry binary rounding when shown.
 */
package com.sk.weichat.bean;

/**
 * Total recharged.
 */
public class Total {
    private double total;

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
