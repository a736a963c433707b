/*
 * Gson maps the token endpoint's JSON onto these snake_case fields; on an error the token is
 * absent and error holds the reason.
 */
package com.elnorio.manhuaxiangji.entity.bean;

/** Access-token answer of the image service. */
public class BaiduTokenBean {
    private String access_token;
    private String error;
    private String error_description;

    public String getAccess_token() { return access_token; }

    public String getError() { return error; }

    public String getError_description() { return error_description; }
}
