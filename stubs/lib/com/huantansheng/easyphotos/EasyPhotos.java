// Stand-in for EasyPhotos (not served by any registry here): picks one image with the system picker; saves bitmaps to Pictures.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.utils.bitmap.SaveBitmapCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class EasyPhotos {
    private static int requests;

    /**
     * showCamera and engine are ignored: the system picker shows no camera entry and draws its own
     * thumbnails, whereas EasyPhotos adds a camera entry when showCamera is true and loads
     * previews through the engine.
     */
    public static AlbumBuilder createAlbum(ComponentActivity activity, boolean showCamera, ImageEngine engine) {
        return new AlbumBuilder(activity);
    }

    public static AlbumBuilder createAlbum(Fragment fragment, boolean showCamera, ImageEngine engine) {
        return new AlbumBuilder(fragment.requireActivity());
    }

    /** The system picker gives one image, uncropped and uncompressed; the option setters only keep the chain. */
    public static final class AlbumBuilder {
        private final ComponentActivity activity;

        private AlbumBuilder(ComponentActivity activity) { this.activity = activity; }

        public AlbumBuilder setCount(int count) { return this; }

        public AlbumBuilder isCrop(boolean crop) { return this; }

        public AlbumBuilder isCompress(boolean compress) { return this; }

        public AlbumBuilder enableSingleCheckedBack(boolean single) { return this; }

        /** Answers the picked image copied into the cache dir; nothing when the user backs out. */
        public void start(SelectCallback callback) {
            @SuppressWarnings("unchecked")
            ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = activity.getActivityResultRegistry().register("EasyPhotos#" + requests++,
                    new ActivityResultContracts.GetContent(), (Uri uri) -> {
                        launcher[0].unregister();
                        if (uri == null) return;
                        try {
                            ContentResolver resolver = activity.getContentResolver();
                            String type = resolver.getType(uri);
                            String ext = type == null || !type.startsWith("image/") || type.equals("image/jpeg") ? "jpg" : type.substring(6);
                            File file = new File(activity.getCacheDir(), "IMG_" + System.currentTimeMillis() + "." + ext);
                            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                                byte[] buf = new byte[8192];
                                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                            }
                            ArrayList<Photo> photos = new ArrayList<>();
                            photos.add(new Photo(file.getName(), uri, file.getPath(), type));
                            ArrayList<String> paths = new ArrayList<>();
                            paths.add(file.getPath());
                            // isOriginal is always false here, while EasyPhotos reports whether
                            // the user ticked its original-image option.
                            callback.onResult(photos, paths, false);
                        } catch (IOException | RuntimeException e) {
                            Log.e("EasyPhotos", "cannot read " + uri, e);
                        }
                    });
            launcher[0].launch("image/*");
        }
    }

    /** Writes a PNG into the public Pictures folder; the callback runs on the UI thread. */
    public static void saveBitmapToDir(Activity activity, Bitmap bitmap, SaveBitmapCallBack callBack) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            activity.runOnUiThread(callBack::onCreateDirFailed);
            return;
        }
        try {
            File file = File.createTempFile("IMG_", ".png", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("cannot encode bitmap");
            }
            activity.runOnUiThread(() -> callBack.onSuccess(file.getPath()));
        } catch (IOException e) {
            activity.runOnUiThread(() -> callBack.onFailed(e));
        }
    }

    public static void notifyMedia(Context context, File... files) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) paths[i] = files[i].getPath();
        notifyMedia(context, paths);
    }

    public static void notifyMedia(Context context, String... paths) {
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
