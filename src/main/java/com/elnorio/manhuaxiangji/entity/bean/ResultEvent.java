package com.elnorio.manhuaxiangji.entity.bean;

import android.graphics.Bitmap;

/** The converted picture, the source path and the preview flag, posted to the result screen. */
public class ResultEvent {
    private final Bitmap bitmap;
    private final String path;
    private final boolean flag;

    public ResultEvent(Bitmap bitmap, String path, boolean flag) {
        this.bitmap = bitmap;
        this.path = path;
        this.flag = flag;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getPath() {
        return path;
    }

    public boolean isFlag() {
        return flag;
    }
}
