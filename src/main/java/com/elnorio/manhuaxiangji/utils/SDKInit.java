package com.elnorio.manhuaxiangji.utils;

import android.content.Context;
import android.util.Log;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.elnorio.manhuaxiangji.api.Api;
import com.umeng.commonsdk.UMConfigure;

/** Analytics and one-key login, set up once after the user's consent. */
public class SDKInit {
    private static final String UMENG_APPKEY = "manhua";
    private static final String SHANYAN_APPID = "manhua";
    private static SDKInit instance;
    private boolean done;

    public static synchronized SDKInit getInstance() {
        if (instance == null) {
            instance = new SDKInit();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (done) {
            return;
        }
        done = true;
        UMConfigure.init(context, UMENG_APPKEY, Api.getChannel(context), UMConfigure.DEVICE_TYPE_PHONE, null);
        OneKeyLoginManager.getInstance().init(context, SHANYAN_APPID,
                (code, result) -> Log.e("SDKInit", "one-key login init: code==" + code + " result==" + result));
    }
}
