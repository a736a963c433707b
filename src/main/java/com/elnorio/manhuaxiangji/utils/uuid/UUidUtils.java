package com.elnorio.manhuaxiangji.utils.uuid;

import android.content.Context;

import com.elnorio.manhuaxiangji.utils.SPUtil;

import java.util.UUID;

public class UUidUtils {
    /** No advertising-id service on this device: an identifier of this install, made once. */
    public static String getOaid(Context context) {
        String id = SPUtil.getString(context, "oaid", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SPUtil.putString(context, "oaid", id);
        }
        return id;
    }
}
