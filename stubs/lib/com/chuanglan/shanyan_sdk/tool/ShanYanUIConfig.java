// Stand-in for the Shanyan one-key login SDK's auth page theme (not served here): the page never opens without a carrier number, so setters keep nothing.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

public class ShanYanUIConfig {
    public static class Builder {
        public Builder setLogoImgPath(Drawable d) { return this; }
        public Builder setLogoHeight(int v) { return this; }
        public Builder setLogoWidth(int v) { return this; }
        public Builder setLogoOffsetY(int v) { return this; }
        public Builder setActivityTranslateAnim(String enter, String exit) { return this; }
        public Builder setNavColor(int v) { return this; }
        public Builder setNavText(String v) { return this; }
        public Builder setNavReturnBtnWidth(int v) { return this; }
        public Builder setNavReturnBtnHeight(int v) { return this; }
        public Builder setNavReturnBtnOffsetX(int v) { return this; }
        public Builder setAuthBGImgPath(Drawable d) { return this; }
        public Builder setDialogDimAmount(float v) { return this; }
        public Builder setNavReturnImgPath(Drawable d) { return this; }
        public Builder setFullScreen(boolean v) { return this; }
        public Builder setStatusBarHidden(boolean v) { return this; }
        public Builder setNumberColor(int v) { return this; }
        public Builder setNumFieldOffsetY(int v) { return this; }
        public Builder setNumberSize(int v) { return this; }
        public Builder setNumFieldHeight(int v) { return this; }
        public Builder setLogBtnText(String v) { return this; }
        public Builder setLogBtnTextColor(int v) { return this; }
        public Builder setLogBtnImgPath(Drawable d) { return this; }
        public Builder setLogBtnTextSize(int v) { return this; }
        public Builder setLogBtnHeight(int v) { return this; }
        public Builder setLogBtnOffsetY(int v) { return this; }
        public Builder setLogBtnWidth(int v) { return this; }
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setCheckedImgPath(Drawable d) { return this; }
        public Builder setUncheckedImgPath(Drawable d) { return this; }
        public Builder setAppPrivacyColor(int base, int link) { return this; }
        public Builder setPrivacyText(String a, String b, String c, String d, String e) { return this; }
        public Builder setCheckBoxWH(int w, int h) { return this; }
        public Builder setCheckBoxTipDisable(boolean v) { return this; }
        public Builder setPrivacyOffsetBottomY(int v) { return this; }
        public Builder setPrivacyState(boolean v) { return this; }
        public Builder setPrivacyTextSize(int v) { return this; }
        public Builder setSloganHidden(boolean v) { return this; }
        public Builder setShanYanSloganTextColor(int v) { return this; }
        public Builder setLoadingView(View v) { return this; }
        /**
         * The listener is never registered, so its onClick never runs; the SDK calls it when the
         * custom view on its auth page is clicked.
         */
        public Builder addCustomView(View v, boolean finish, boolean type, ShanYanCustomInterface listener) { return this; }
        /**
         * The built config carries none of the values set on the builder, whereas the SDK's config
         * takes them to the auth page it draws.
         */
        public ShanYanUIConfig build() { return new ShanYanUIConfig(); }
    }
}
