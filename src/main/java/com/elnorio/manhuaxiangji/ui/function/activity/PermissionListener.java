/*
 * Callback that BaseActivity.showPermission calls once the user agrees.
 */
package com.elnorio.manhuaxiangji.ui.function.activity;

public interface PermissionListener {
    void onSuccess();
}
