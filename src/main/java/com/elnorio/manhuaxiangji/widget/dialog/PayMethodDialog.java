/*
 * Wraps a full-width Dialog pinned to the bottom of the screen, used to choose between two payment
 * rows that both show the product's discounted price. Clicking a row marks its image selected and
 * clears the other, and the llAlipay row starts selected. setPbean must be called before show,
 * because show reads the price from that bean. hideOne removes one row and forces the other to be
 * selected. The image views and mLlOpen are public so callers can reach them directly.
 */
package com.elnorio.manhuaxiangji.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.pay.entity.ProductBean;

public class PayMethodDialog {
    private final Dialog mDialog;


    private LinearLayout open;
    private ProductBean.ResultBean pBean;
    private TextView priceALI;
    private RelativeLayout llAlipay;
    private RelativeLayout llWechat;
    private TextView priceWX;
    public ImageView imgAlipay;
    public ImageView imgWechat;
    public LinearLayout mLlOpen;

    public PayMethodDialog(final Context mContext) {
        mDialog = new Dialog(mContext, R.style.style_bottom);
        View view = View.inflate(mContext, R.layout.dialog_pay_method, null);
        mDialog.setContentView(view);

        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = mDialog.getWindow();
        // The attributes are changed and written back with setAttributes after setContentView.
        // MATCH_PARENT width and BOTTOM gravity make the window span the bottom edge of the
        // screen.
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(layoutParams);

        ImageView imgClose = view.findViewById(R.id.img_cancel);

        llAlipay = view.findViewById(R.id.ll_alipay);
        llWechat = view.findViewById(R.id.ll_wechat);

        imgAlipay = view.findViewById(R.id.img_alipay);
        imgWechat = view.findViewById(R.id.img_wechat);

        priceWX = view.findViewById(R.id.price_wx);
        priceALI = view.findViewById(R.id.price_ali);
        // A default selection means one option is already marked even if the user taps neither
        // row.
        imgAlipay.setSelected(true);

        llAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row handler selects its own image and clears the other, so exactly one
                // image is in the selected state.
                imgAlipay.setSelected(true);
                imgWechat.setSelected(false);
            }
        });

        llWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgWechat.setSelected(true);
                imgAlipay.setSelected(false);
            }
        });

        mLlOpen = view.findViewById(R.id.ll_open);


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });

    }

    /**
     * The price labels are refreshed on every show, so calling setPbean again before the next show
     * updates both. Both rows get the same discount price with a "¥" prefix.
     */
    public void show() {
        priceWX.setText("¥" + pBean.getDiscountPrice());
        priceALI.setText("¥" + pBean.getDiscountPrice());
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * The comparison is case-sensitive: any value other than "ALIPAY" takes the else branch and
     * hides llAlipay. type must be non-null because equals is called on it. No method here makes a
     * row visible again, so a hidden row stays GONE on later shows of the same instance.
     */
    public void hideOne(String type) {
        if (type.equals("ALIPAY")) {
            llWechat.setVisibility(View.GONE);
            imgAlipay.setSelected(true);
            imgWechat.setSelected(false);
        } else {
            llAlipay.setVisibility(View.GONE);
            imgAlipay.setSelected(false);
            imgWechat.setSelected(true);
        }
    }

    /**
     * Only stores the reference; show reads it, so changes take effect at the next show.
     */
    public void setPbean(ProductBean.ResultBean pBean) {
        this.pBean = pBean;
    }

}
