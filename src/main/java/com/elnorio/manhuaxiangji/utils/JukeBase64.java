/*
 * Base64-encodes bytes as a single line, since NO_WRAP leaves out line breaks.
 */
package com.elnorio.manhuaxiangji.utils;

import android.util.Base64;

public class JukeBase64 {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
