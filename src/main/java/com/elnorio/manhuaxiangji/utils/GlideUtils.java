/*
 * Configures Glide for the app and offers static helpers for loading images. Glide applies
 * applyOptions once when it initialises, which sets up a bounded disk cache. The helpers load from
 * a URL or path, a resource id or a Bitmap, and the rounded-corner helpers clip the result to a
 * given radius.
 */
package com.elnorio.manhuaxiangji.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

@GlideModule
public class GlideUtils extends AppGlideModule {

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes; Glide's LRU disk cache evicts the oldest entries once
     * this size is reached.
     */
    private final int max = 100 * 1024 * 1024; // 设置缓存图片 100 兆 byte

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);
        // The cache lives in a cache folder under the app's external Pictures directory rather
        // than in internal storage.
        builder.setDiskCache(new DiskLruCacheFactory(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/cache", max));
    }

    /**
     * 加载源图片
     *
     * @param context
     * @param path    加载地址
     * @param img     显示view
     */
    public static void loadImage(Context context, String path, ImageView img) {
        // No request options are applied, so Glide's defaults decide caching and scaling.
        Glide.with(context)
                .load(path)
                .into(img);
    }

    /**
     * 加载圆角图片
     *
     * @param context
     * @param path
     * @param img
     * @param roundingRadius 圆角半径
     */
    public static void loadCornersImage(Context context, String path, ImageView img, int roundingRadius) {
        // bitmapTransform replaces any other transformation on the request. The radius is in
        // pixels and must be positive, because RoundedCorners rejects zero or negative values.
        Glide.with(context)
                .load(path)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(roundingRadius)))
                .into(img);
    }

    /**
     * Same rounding as above, but the image comes from a local resource id instead of a path.
     */
    public static void loadCornersImage(Context context, Integer resourseId, ImageView img, int roundingRadius) {
        Glide.with(context)
                .load(resourseId)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(roundingRadius)))
                .into(img);
    }

    /**
     * Same rounding, applied to a Bitmap that is already in memory instead of one loaded from a
     * source.
     */
    public static void loadCornersImage(Context context, Bitmap mBitmap, ImageView img, int roundingRadius) {
        Glide.with(context)
                .load(mBitmap)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(roundingRadius)))
                .into(img);
    }

}
