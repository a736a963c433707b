package com.elnorio.manhuaxiangji.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class PublicFuc {
    /** The file's bytes in Base64 without line breaks; null when the file cannot be read. */
    public static String imageToBase64(String path) {
        if (path == null) {
            return null;
        }
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /** null for null or a string that is not a Base64 image. */
    public static Bitmap stringToBitmap(String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] b = Base64.decode(s, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Scales to the given width, keeping the aspect ratio. */
    public static Bitmap ResizeBitmap(Bitmap bitmap, int width) {
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The long full-screen shape: centre-cropped to the screen's height/width ratio, then scaled to the width. */
    public static Bitmap ResizeBitmapLong(Context context, Bitmap bitmap, int width) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float ratio = (float) Math.max(dm.heightPixels, dm.widthPixels) / Math.min(dm.heightPixels, dm.widthPixels);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (h > w * ratio) {
            h = Math.round(w * ratio);
        } else {
            w = Math.round(h / ratio);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        return Bitmap.createScaledBitmap(cropped, width, Math.round(width * ratio), true);
    }
}
