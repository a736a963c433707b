/*
 * Serializes objects to JSON with Gson, either as a plain string or wrapped in an OkHttp
 * RequestBody for JSON requests. The model classes use toRequestBody to send their params maps.
 */
package com.elnorio.manhuaxiangji.utils;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class GsonUtils {
    public static RequestBody toRequestBody(Object object) {
        // A new Gson instance is built on every call, so no settings are shared between calls.
        Gson gson = new Gson();
        // A HashMap with nickname set to a turns into {"nickname":"a"}; a null object turns into
        // the text null.
        String jsonRequest = gson.toJson(object); // 对象转成Json格式的String   gson.toJson(Object)
        // The charset in the media type makes OkHttp encode the JSON string as UTF-8 and send it
        // with a JSON content type.
        return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonRequest);
    }

    /**
     * Same serialization as toRequestBody, but the JSON string is returned without being wrapped.
     */
    public static String toJson(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object); // 对象转成Json格式的String   gson.toJson(Object)
    }
}
