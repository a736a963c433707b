/*
 * Event carrying one bitmap; it holds the reference as given and never copies the bitmap.
 */
package com.elnorio.manhuaxiangji.entity.event;

import android.graphics.Bitmap;

public class SendCutEvent {
    private final Bitmap mBitmap;

    public SendCutEvent(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }
}
