/*
 * Result of submitting an order: a single payInfo string.
 */
package com.elnorio.manhuaxiangji.pay.entity;

public class SubmitOrderBean {
    private String payInfo;

    public String getPayInfo() { return payInfo; }
}
