/*
 * Builds the one-key login screen configuration for the ShanYan SDK. First it prepares the
 * drawables and two inflated layouts: a hidden full-screen loading view, and an "other login" view
 * whose text opens LoginActivity when tapped. Then it feeds them with fixed sizes, offsets,
 * colours and privacy texts into a ShanYanUIConfig.Builder. Each call inflates new views and so
 * returns an independent config.
 */
package com.elnorio.manhuaxiangji.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.ui.splash.LoginActivity;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class ConfigUtils {

    /**
     * 获取创蓝相关
     */
    public static ShanYanUIConfig getCJSConfig(final Context context) {
        /**
         * 授权界面背景图
         */
        Drawable authBackground = context.getResources().getDrawable(R.drawable.shanyan_demo_auth_no_bg);
        // Back arrow drawable, later passed to the builder as the navigation return image.
        Drawable backIcon = context.getResources().getDrawable(R.mipmap.ic_back);
        //布局
        RelativeLayout loadingView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.shanyan_demo_dialog_layout, null);
        // MATCH_PARENT in both directions, so the loading view covers the whole authorization page
        // when the SDK shows it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Layout params must be set before the view is given to the builder, because the view is
        // inflated with a null parent and has none yet.
        loadingView.setLayoutParams(layoutParams);
        // Starts hidden, so the loading view does not cover the page until it is made visible.
        loadingView.setVisibility(View.GONE);

        // Custom entry for logging in another way, placed on the authorization page through
        // addCustomView below.
        RelativeLayout otherLoginView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_other_login, null);
        RelativeLayout.LayoutParams otherLoginParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 340 dp top margin is converted to pixels by MyUtils.Custom.dip2px. It equals the
        // login button's offset of 298 plus its height of 42, so these numbers must be changed
        // together to keep the same spacing.
        otherLoginParams.setMargins(0, MyUtils.Custom.dip2px(context, 340), 0, 0);
        // Centres the view horizontally; the only vertical placement comes from the top margin set
        // above.
        otherLoginParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherLoginView.setLayoutParams(otherLoginParams);
        // The click handler is attached before the view is handed to the SDK, so the builder
        // receives a view that is already wired.
        otherLogin(context, otherLoginView);

        // Top to bottom, the layout is: logo at offset 72 (88 by 88), number field at 170, login
        // button at 298 (256 by 42), and the custom view at 340. The privacy row is anchored 25
        // from the bottom.
        return new ShanYanUIConfig.Builder()

                //logo
                .setLogoImgPath(ContextCompat.getDrawable(context, R.mipmap.ic_logo_r))
                .setLogoHeight(88)
                .setLogoWidth(88)
                .setLogoOffsetY(72)

                //切换
                .setActivityTranslateAnim("shanyan_demo_fade_in_anim", "shanyan_dmeo_fade_out_anim")
                //导航栏
                .setNavColor(Color.parseColor("#ffffff"))
                .setNavText("")
                .setNavReturnBtnWidth(13)
                .setNavReturnBtnHeight(20)
                .setNavReturnBtnOffsetX(16)
                .setAuthBGImgPath(authBackground)
                .setDialogDimAmount(0f)
                .setNavReturnImgPath(backIcon)
                .setFullScreen(false)
                .setStatusBarHidden(false)

                //号码
                .setNumberColor(Color.parseColor("#000000"))
                .setNumFieldOffsetY(170)
                .setNumberSize(20)
                .setNumFieldHeight(50)

                //登录按钮
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.parseColor("#333333"))
                .setLogBtnImgPath(ContextCompat.getDrawable(context, R.drawable.shape_cancel_btn))
                .setLogBtnTextSize(15)
                .setLogBtnHeight(42)
                .setLogBtnOffsetY(298)
                .setLogBtnWidth(256)
                //授权页隐私条款
                .setAppPrivacyOne("用户协议", "file:///android_asset/network.html")
                .setAppPrivacyTwo("隐私政策", "file:///android_asset/elnorio.html")
                .setCheckedImgPath(context.getDrawable(R.mipmap.ic_login_check_t))
                .setUncheckedImgPath(context.getDrawable(R.mipmap.ic_login_check_f))
                .setAppPrivacyColor(Color.parseColor("#ffffff"), Color.parseColor("#60C4FC"))
                .setPrivacyText("同意", "授权\n登录代表您已同意", "&", "&", "")

                //协议一栏
                .setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#157EFB"))
                .setCheckBoxWH(15, 15)
                .setCheckBoxTipDisable(false)
                .setPrivacyOffsetBottomY(25)
                .setPrivacyState(false)
                .setPrivacyTextSize(10)
                //隐藏slogan
                .setSloganHidden(true)

                //修改slogan的画法，setSloganHidden(true) 优先于此方法执行
                .setShanYanSloganTextColor(Color.parseColor("#ffffff"))

                //开发者自定义加载框
                .setLoadingView(loadingView)
                //自定义add布局，自定义对添加的view的点击事件实现，可以通过同级view对象传参获取，确保单例即可
                .addCustomView(otherLoginView, false, false, null)
                .build();
    }

    /**
     * Attaches the click handler that leaves the one-key page for the normal login screen.
     */
    private static void otherLogin(Context context, RelativeLayout otherLoginView) {
        // tv_other_login must exist in custom_other_login, or other is null and setOnClickListener
        // throws.
        TextView other = otherLoginView.findViewById(R.id.tv_other_login);
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, LoginActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is called with
                // a Context that is not an Activity, which this method cannot rule out.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
    }
}
