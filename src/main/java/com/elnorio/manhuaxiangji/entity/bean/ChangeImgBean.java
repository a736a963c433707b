package com.elnorio.manhuaxiangji.entity.bean;

/** Anime answer of the image service: {"image": base64} or {"error_code", "error_msg"}. */
public class ChangeImgBean {
    private String image;
    private Integer error_code;
    private String error_msg;

    public String getImage() { return image; }

    public Integer getError_code() { return error_code; }

    public String getError_msg() { return error_msg; }
}
