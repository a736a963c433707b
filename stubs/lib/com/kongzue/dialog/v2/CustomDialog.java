// Stand-in for Kongzue DialogV2's CustomDialog (not served by any registry here): shows a layout in a plain dialog.
package com.kongzue.dialog.v2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class CustomDialog {
    public interface BindView {
        void onBind(CustomDialog dialog, View rootView);
    }

    private final Dialog dialog;

    private CustomDialog(Context context, int layoutId, BindView bindView) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View root = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        if (bindView != null) bindView.onBind(this, root);
        dialog.show();
    }

    public static CustomDialog show(Context context, int layoutId, BindView bindView) {
        return new CustomDialog(context, layoutId, bindView);
    }

    public static CustomDialog show(Context context, int layoutId) {
        return new CustomDialog(context, layoutId, null);
    }

    public CustomDialog setCanCancel(boolean canCancel) {
        dialog.setCancelable(canCancel);
        return this;
    }

    public void doDismiss() {
        dialog.dismiss();
    }
}
