package com.elnorio.manhuaxiangji;

import android.app.Application;

import com.elnorio.manhuaxiangji.utils.SDKInit;
import com.elnorio.manhuaxiangji.utils.SPUtil;

public class MyApplication extends Application {
    public static MyApplication mApp;
    public String userHead;
    public String nickName;
    public String mobile;
    public String vipTime;
    public String oaid;

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        // Consent given on an earlier launch: start the SDKs now (SplashActivity does it on the consent launch).
        if (SPUtil.getBoolean(this, "isdialog", false)) {
            SDKInit.getInstance().init(this);
        }
    }
}
