/*
 * Small helpers: dp-to-pixel conversion, clickable spans that open the agreement pages, a
 * one-second click throttle built on one static timestamp, the app version name, and a foreground
 * check.
 */
package com.elnorio.manhuaxiangji.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.elnorio.manhuaxiangji.ui.user.activity.WebActivity;

public class MyUtils {
    /**
     * Time of the last accepted click, -1 before the first. Every caller shares it, so a click in
     * one place blocks clicks elsewhere within the same second.
     */
    private static long lastClick = -1;

    public static class Custom {
        public static int dip2px(Context context, float dp) {
            // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75
            // gives 27.5 + 0.5 = 28 px.
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }

    /** 0: user agreement, 1: privacy policy, both shown by WebActivity. */
    public static ClickableSpan getClickSpan(Context context, int i) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.launch(context, i);
            }
        };
    }

    /** True unless the last accepted click is under a second old. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick >= 0 && now - lastClick < 1000) {
            return false;
        }
        lastClick = now;
        return true;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether the activity is the resumed screen in front. */
    public static boolean isForeground(Activity activity) {
        if (activity instanceof LifecycleOwner) {
            return ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        }
        // Activities without a lifecycle fall back to window focus, which a dialog on top can take
        // away.
        return activity.hasWindowFocus();
    }
}
