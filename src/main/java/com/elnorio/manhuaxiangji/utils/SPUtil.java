package com.elnorio.manhuaxiangji.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SPUtil {
    private static final String TOKEN = "token";
    private static final String ACCOUNT_ID = "accountId";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("manhua_sp", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /** "token_null" when no token, or an empty one (logout stores ""), is kept. */
    public static String getToken(Context context) {
        String token = getString(context, TOKEN, "");
        return TextUtils.isEmpty(token) ? "token_null" : token;
    }

    public static void putToken(Context context, String token) {
        putString(context, TOKEN, token);
    }

    public static void clearToken(Context context) {
        remove(context, TOKEN);
    }

    public static String getAccId(Context context) {
        return getString(context, ACCOUNT_ID, "");
    }

    public static void putAccId(Context context, String id) {
        putString(context, ACCOUNT_ID, id);
    }

    public static void clearAccId(Context context) {
        remove(context, ACCOUNT_ID);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
