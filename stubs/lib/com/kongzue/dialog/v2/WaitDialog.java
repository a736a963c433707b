// Stand-in for Kongzue DialogV2's WaitDialog (not served by any registry here): one waiting dialog at a time.
package com.kongzue.dialog.v2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class WaitDialog {
    private static Dialog dialog;

    public static void show(Context context, String tip) {
        dismiss();
        dialog = ProgressDialog.show(context, null, tip, true, false);
    }

    public static void dismiss() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
