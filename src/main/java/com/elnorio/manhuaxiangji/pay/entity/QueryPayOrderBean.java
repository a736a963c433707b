package com.elnorio.manhuaxiangji.pay.entity;

/** resultCode: "SUCCESS" (paid), "FAIL" or "RETRY". */
public class QueryPayOrderBean {
    private String resultCode;

    public String getResultCode() { return resultCode; }
}
