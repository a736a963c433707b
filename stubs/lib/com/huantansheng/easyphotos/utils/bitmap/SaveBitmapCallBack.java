// Stand-in for EasyPhotos' SaveBitmapCallBack (not served by any registry here).
package com.huantansheng.easyphotos.utils.bitmap;

public interface SaveBitmapCallBack {
    void onSuccess(String path);

    void onFailed(Exception e);

    void onCreateDirFailed();
}
