/*
 * Adapts Glide to the EasyPhotos ImageEngine interface so that the photo picker loads images, GIFs
 * and cached bitmaps through Glide. Only one instance is reachable, through getInstance, because
 * the constructor is private.
 */
package com.elnorio.manhuaxiangji.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class GlideEngine implements ImageEngine {

    private GlideEngine() {
    }

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static GlideEngine instance = null;

    /**
     * The first null check skips locking once the instance exists, and the second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static GlideEngine getInstance() {
        if (null == instance) {
            synchronized (GlideEngine.class) {
                if (null == instance) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadPhoto(@NonNull Context context, @NonNull String photoPath, @NonNull ImageView imageView) {
        // Cross-fades the loaded drawable into the view instead of swapping it abruptly.
        Glide.with(context).load(photoPath).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    @Override
    public void loadGifAsBitmap(@NonNull Context context, @NonNull String gifPath, @NonNull ImageView imageView) {
        // asBitmap decodes only a still frame of the GIF, so nothing animates.
        Glide.with(context).asBitmap().load(gifPath).into(imageView);
    }

    @Override
    public void loadGif(@NonNull Context context, @NonNull String gifPath, @NonNull ImageView imageView) {
        // asGif keeps the animation, and the cross-fade transition applies to its appearance.
        Glide.with(context).asGif().load(gifPath).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    @Override
    public Bitmap getCacheBitmap(@NonNull Context context, @NonNull String path, int width, int height) throws Exception {
        // get() blocks the calling thread until Glide has decoded the bitmap at the requested
        // width and height, and throws if loading fails.
        return Glide.with(context).asBitmap().load(path).submit(width, height).get();
    }
}
