// Stand-in for EasyPhotos' SelectCallback (not served by any registry here).
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public interface SelectCallback {
    void onResult(ArrayList<Photo> photos, ArrayList<String> paths, boolean isOriginal);
}
