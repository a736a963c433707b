/*
 * A full-width Dialog at the bottom of the screen with two rows: ll1 calls the listener's onSave
 * and then closes, and ll2 only closes. The constructor builds the window and shows it at once.
 * Because of that, setListener must be called before the user can tap ll1, since onSave is called
 * without a null check.
 */
package com.elnorio.manhuaxiangji.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elnorio.manhuaxiangji.R;

public class SaveDialog {
    private final Dialog mDialog;
    private SaveListener listener;
    private Context mContext;

    public SaveDialog(final Context mContext) {

        this.mContext = mContext;
        mDialog = new Dialog(mContext, R.style.style_bottom);
        View view = View.inflate(mContext, R.layout.layout_dialog_save, null);
        mDialog.setContentView(view);

        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(layoutParams);


        LinearLayout ll1 = view.findViewById(R.id.ll_1);

        LinearLayout ll2 = view.findViewById(R.id.ll_2);


        ll1.setOnClickListener(v -> {
            // onSave runs before dismiss, so the listener is called while the dialog is still
            // showing.
            listener.onSave();
            mDialog.dismiss();
        });
        ll2.setOnClickListener(v -> mDialog.dismiss());

        // The dialog appears as soon as it is constructed, so callers don't call show for the
        // first display.
        show();
    }


    /**
     * Shows the same Dialog again after it has been dismissed.
     */
    public void show() {
        mDialog.show();
    }


    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    public interface SaveListener {
        void onSave();
    }


}
