/*
 * Base for the app's screens: onCreate sets the layout, then calls initView, initToolbar and
 * initData in that order, and onDestroy ends with finishModule. It also offers shared helpers for
 * status-bar styling, toasts, network checks and screen launches. Login and VIP state are read
 * from SPUtil preferences. getInfo refreshes that VIP state from the server and getBaiduToken
 * stores an image-service token, and both deliver their results on the main thread.
 */
package com.elnorio.manhuaxiangji.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.api.Api;
import com.elnorio.manhuaxiangji.api.ApiService;
import com.elnorio.manhuaxiangji.entity.bean.user.UserInfoBean;
import com.elnorio.manhuaxiangji.ui.function.activity.PermissionListener;
import com.elnorio.manhuaxiangji.ui.function.activity.TokenListener;
import com.elnorio.manhuaxiangji.ui.splash.LoginActivity;
import com.elnorio.manhuaxiangji.utils.ConfigUtils;
import com.elnorio.manhuaxiangji.utils.GsonUtils;
import com.elnorio.manhuaxiangji.utils.MyUtils;
import com.elnorio.manhuaxiangji.utils.RetrofitUtils;
import com.elnorio.manhuaxiangji.utils.RetrofitUtils2;
import com.elnorio.manhuaxiangji.utils.SPUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialog.v2.CustomDialog;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * setContentView runs before initView, so the view lookups in initView find the inflated
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bindLayoutId());
        initView();
        initToolbar();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishModule();
    }

    protected abstract int bindLayoutId();

    protected abstract void initView();

    protected abstract void initToolbar();

    protected abstract void initData();

    protected abstract void finishModule();

    public void statusBar(boolean dark) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(dark).init();
    }

    public void paddingTop(Activity activity, View view) {
        padByStatusBar(view, ImmersionBar.getStatusBarHeight(activity));
    }

    /**
     * BaseFragment uses this too. A fixed positive height grows by the bar so the added top
     * padding does not squeeze the content; match or wrap heights (negative) are left alone.
     * Example: a 48 px bar with a 72 px status bar becomes 120 px tall with 72 px more top
     * padding. Each call adds again, so it should run once per view.
     */
    static void padByStatusBar(View view, int bar) {
        if (view.getLayoutParams() != null && view.getLayoutParams().height > 0) {
            view.getLayoutParams().height += bar;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + bar, view.getPaddingRight(), view.getPaddingBottom());
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public boolean isNetWork() {
        return netWork(this);
    }

    /**
     * A missing ConnectivityManager and no active network both count as offline.
     */
    static boolean netWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void launch(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void launch(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Logged out is marked by the stored token reading token_null; any other value, even an empty
     * one, counts as logged in.
     */
    public boolean isLogin() {
        return !"token_null".equals(SPUtil.getToken(this));
    }

    /**
     * Only the exact string VIP, as written by getInfo, counts; a missing value reads as empty and
     * so as not VIP.
     */
    public boolean isVip() {
        return "VIP".equals(SPUtil.getString(this, "vip_type", ""));
    }

    public String getGroupType() {
        return SPUtil.getString(this, "group_type", "");
    }

    public int getTimes() {
        return SPUtil.getInt(this, "times", 0);
    }

    /** One-key login; where it cannot open (no carrier number), the SMS login screen. */
    public void goToLogin() {
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getCJSConfig(getApplicationContext()));
        // The first callback reports whether the auth page opened, and any code other than 1000
        // falls back to the SMS login screen. The second callback receives the login result, which
        // is only logged here.
        OneKeyLoginManager.getInstance().openLoginAuth(false, (code, result) -> {
            if (code != 1000) {
                launch(LoginActivity.class);
            }
        }, (code, result) -> Log.e("oneKeyLogin", "code==" + code + " result==" + result));
    }

    /** Refreshes vip_type, group_type and times as VipFragemnt.getInfo does. */
    public void getInfo() {
        // Logged-out users skip the request and leave the stored VIP fields unchanged.
        if (!isLogin()) {
            return;
        }
        // These are the account and device fields that PayParams also carries, without headImg.
        HashMap<String, Object> map = new HashMap<>();
        map.put("accountId", SPUtil.getAccId(this));
        map.put("appName", "MANHUAXIANGJI_ELNORIO");
        map.put("brand", Api.BRAND);
        map.put("channel", Api.getChannel(this));
        map.put("deviceModel", Api.DEVICE_MODEL);
        map.put("deviceType", "ANDROID");
        map.put("uuid", Api.UUID);
        map.put("version", MyUtils.getAppVersionName(this));
        RetrofitUtils.getInstance().netCreate(ApiService.user.class)
                .USER_INFO(GsonUtils.toRequestBody(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    if (!bean.isSuccess()) {
                        return;
                    }
                    UserInfoBean.ResultBean r = bean.getResult();
                    // vip_type is overwritten on every successful answer. group_type and times
                    // change only for VIP answers, so after a non-VIP answer the earlier values
                    // stay stored.
                    SPUtil.putString(this, "vip_type", r.getType());
                    if ("VIP".equals(r.getType())) {
                        // With one group, its group type is stored, and times only when that group
                        // is TYPE_TWO. With two groups, TYPE_ONE and times are stored. Any other
                        // count stores neither. Example: [TYPE_TWO] with times 5 stores times 5
                        // and group_type TYPE_TWO; [TYPE_ONE] stores only group_type.
                        if (r.getVipGroupInfos().size() == 1) {
                            if ("TYPE_TWO".equals(r.getVipGroupInfos().get(0).getGroupType())) {
                                SPUtil.putInt(this, "times", r.getTimes());
                            }
                            SPUtil.putString(this, "group_type", r.getVipGroupInfos().get(0).getGroupType());
                        } else if (r.getVipGroupInfos().size() == 2) {
                            SPUtil.putString(this, "group_type", "TYPE_ONE");
                            SPUtil.putInt(this, "times", r.getTimes());
                        }
                    }
                }, e -> Log.e("getInfo", String.valueOf(e.getMessage())));
    }

    public void getBaiduToken(TokenListener listener) {
        RetrofitUtils2.getInstance().netCreate(ApiService.user.class)
                .BAIDU_TOKEN("client_credentials", getString(R.string.image_client_id), getString(R.string.image_client_secret))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    // An answer without a token, such as an error body, counts as failure; the
                    // listener is optional in every branch.
                    if (TextUtils.isEmpty(bean.getAccess_token())) {
                        if (listener != null) listener.failed();
                        return;
                    }
                    // onToken fires only after the token is stored, so the listener can read
                    // baidu_token at once.
                    SPUtil.putString(this, "baidu_token", bean.getAccess_token());
                    if (listener != null) listener.onToken();
                }, e -> {
                    if (listener != null) listener.failed();
                });
    }

    /** Explains why camera and storage are asked for; agreeing calls listener.onSuccess(). */
    public void showPermission(PermissionListener listener) {
        // setCanCancel(false) keeps the dialog open until a button is pressed. Cancel only closes
        // it; ok closes it and calls the listener, which must not be null.
        CustomDialog.show(this, R.layout.dialog_permission, (dialog, v) -> {
            v.findViewById(R.id.permission_cancel).setOnClickListener(x -> dialog.doDismiss());
            v.findViewById(R.id.permission_ok).setOnClickListener(x -> {
                dialog.doDismiss();
                listener.onSuccess();
            });
        }).setCanCancel(false);
    }
}
