package com.elnorio.manhuaxiangji.entity.bean;

/** Envelope of every answer of the app's server: {"success", "returnCode", "errorCode", "errorMsg", "result"}. */
public class BaseBean<T> {
    private boolean success;
    private String returnCode;
    private String errorCode;
    private String errorMsg;
    private T result;

    public boolean isSuccess() { return success; }

    public String getReturnCode() { return returnCode; }

    public String getErrorCode() { return errorCode; }

    public String getErrorMsg() { return errorMsg; }

    public T getResult() { return result; }
}
