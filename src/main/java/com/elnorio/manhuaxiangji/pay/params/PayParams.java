/*
 * Field initialisers set the fixed values when the object is built, then the constructor reads the
 * account id, channel and app version, so every field is set before toBody serialises them.
 */
package com.elnorio.manhuaxiangji.pay.params;

import android.content.Context;

import com.elnorio.manhuaxiangji.MyApplication;
import com.elnorio.manhuaxiangji.api.Api;
import com.elnorio.manhuaxiangji.utils.MyUtils;
import com.elnorio.manhuaxiangji.utils.SPUtil;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Account and device fields sent with the pay and trial-card requests; toBody() is their JSON. */
public class PayParams {
    protected String accountId;
    protected String appName = "MANHUAXIANGJI_ELNORIO";
    protected String brand = Api.BRAND;
    protected String channel;
    protected String deviceModel = Api.DEVICE_MODEL;
    protected String deviceType = "ANDROID";
    /**
     * Read from MyApplication.mApp at construction, so this throws if mApp is unset, and it stays
     * null while userHead is unassigned.
     */
    protected String headImg = MyApplication.mApp.userHead;
    protected String uuid = Api.UUID;
    protected String version;

    public PayParams(Context context) {
        accountId = SPUtil.getAccId(context);
        channel = Api.getChannel(context);
        version = MyUtils.getAppVersionName(context);
    }

    public RequestBody toBody() {
        // Gson writes the protected fields of this class and of any subclass.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(this));
    }
}
