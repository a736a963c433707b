/*
 * Gathers the device and install fields sent with server requests: build brand and model, a
 * per-install id, and the manifest's channel tag. The install id is read from preferences through
 * MyApplication.mApp, so it depends on the application having set mApp before Api is first loaded.
 */
package com.elnorio.manhuaxiangji.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.elnorio.manhuaxiangji.MyApplication;
import com.elnorio.manhuaxiangji.utils.SPUtil;

public class Api {
    public static final String BRAND = Build.BRAND;
    public static final String DEVICE_MODEL = Build.MODEL;
    /** Identifier of this install: made once and kept in the preferences. */
    public static final String UUID = installId();

    private static String installId() {
        Context c = MyApplication.mApp;
        // UUID is computed once when the class loads; if mApp is still null then, a random id is
        // used for this run and never stored, so the next run gets a different one.
        if (c == null) return java.util.UUID.randomUUID().toString();
        String id = SPUtil.getString(c, "install_id", "");
        if (id.isEmpty()) {
            id = java.util.UUID.randomUUID().toString();
            SPUtil.putString(c, "install_id", id);
        }
        return id;
    }

    /** The manifest's CHANNEL meta-data, "" when it has none. */
    public static String getChannel(Context context) {
        try {
            Bundle md = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object v = md == null ? null : md.get("CHANNEL");
            return v == null ? "" : v.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
