// Stand-in for XXPermissions (not served by any registry here): checks and requests runtime permissions through the activity's result registry.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class XXPermissions {
    private static int requests;
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) { this.activity = activity; }

    public static XXPermissions with(Activity activity) { return new XXPermissions(activity); }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public XXPermissions permission(String[]... groups) {
        for (String[] group : groups) permission(group);
        return this;
    }

    /** All held: hasPermission(all, true) at once. Else asks; reports denied (quick: one is denied for good), then any granted with all=false. */
    public void request(OnPermission call) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) if (!isHasPermission(activity, p)) missing.add(p);
        if (missing.isEmpty()) {
            call.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        @SuppressWarnings("unchecked")
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        // The cast means the Activity given to with must be a ComponentActivity, or this line
        // throws ClassCastException; the library's with takes any Activity.
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register("XXPermissions#" + requests++,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
                    for (String p : permissions) {
                        Boolean g = result.get(p);
                        ((g != null ? g : isHasPermission(activity, p)) ? granted : denied).add(p);
                    }
                    if (denied.isEmpty()) {
                        call.hasPermission(granted, true);
                        return;
                    }
                    boolean quick = false;
                    for (String p : denied) quick |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
                    call.noPermission(denied, quick);
                    if (!granted.isEmpty()) call.hasPermission(granted, false);
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        for (String p : permissions)
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        return true;
    }

    public static boolean isHasPermission(Context context, String[]... groups) {
        for (String[] group : groups) if (!isHasPermission(context, group)) return false;
        return true;
    }

    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
