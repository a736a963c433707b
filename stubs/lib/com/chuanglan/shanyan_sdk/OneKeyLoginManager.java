// Stand-in for the Shanyan one-key login SDK (sign-in service, not served here): answers as a device without a carrier number.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    private static final int INIT_OK = 1022, NO_NUMBER = 1023;
    private static final String NO_NUMBER_MSG = "{\"message\":\"no SIM / carrier number unavailable\"}";
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    public static OneKeyLoginManager getInstance() { return INSTANCE; }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public void init(Context context, String appId, InitListener listener) {
        post(() -> listener.getInitStatus(INIT_OK, "{\"message\":\"init ok\",\"appId\":\"" + appId + "\"}"));
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        post(() -> listener.getPhoneInfoStatus(NO_NUMBER, NO_NUMBER_MSG));
    }

    /** The auth page is never shown here (no carrier number), so the theme is not kept. */
    public void setAuthThemeConfig(ShanYanUIConfig config) {}

    public void openLoginAuth(boolean finishAuthOnClick, OpenLoginAuthListener openListener, OneKeyLoginListener oneKeyListener) {
        post(() -> openListener.getOpenLoginAuthStatus(NO_NUMBER, NO_NUMBER_MSG));
    }
}
