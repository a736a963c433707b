/*
 * A popup with three size options that appears above an anchor view and reports which option was
 * tapped as an index from 0 to 2. The constructor sets a fixed 150dp width and routes clicks on
 * s1, s2 and s3 to onClick. showUp positions the popup and re-highlights the option stored in pos.
 * onClick updates pos, recolours all three options and notifies the listener, and pos keeps its
 * value across later shows of the same instance.
 */
package com.elnorio.manhuaxiangji.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.utils.MyUtils;

public class CameraSizePopup extends PopupWindow implements View.OnClickListener {
    private final View contentView;
    private final TextView s1;
    private final TextView s2;
    private final TextView s3;
    /**
     * Index of the highlighted option: 0 for s1, 1 for s2, 2 for s3. It starts at 0, so s1 is
     * highlighted on the first show.
     */
    private int pos = 0;
    private onSizeChangeListener onSizeChangeListener;
    private Context mContext;

    public CameraSizePopup(Context context) {
        super(context);
        mContext = context;

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(MyUtils.Custom.dip2px(context, 150));
        setOutsideTouchable(true);
        // A focusable, outside-touchable popup with a background drawable set closes when the user
        // touches outside it; the drawable is transparent, so only the inflated layout is visible.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_camera_size, null, false);
        setContentView(contentView);

        s1 = contentView.findViewById(R.id.s1);
        s2 = contentView.findViewById(R.id.s2);
        s3 = contentView.findViewById(R.id.s3);
        s1.setOnClickListener(this::onClick);
        s2.setOnClickListener(this::onClick);
        s3.setOnClickListener(this::onClick);

    }


    public void showUp(View anchor) {
        // The height is measured because it is WRAP_CONTENT.
        int width = getWidth();
        // getHeight() would return the WRAP_CONTENT constant (-2), not pixels. Measuring at
        // EXACTLY the popup width gives the height the content will have inside the 150dp window.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        int height = contentView.getMeasuredHeight();
        // Example: anchor at x=300 with width 100 and a popup 450px wide gives a left edge of 300
        // + 50 - 225 = 125.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // NO_GRAVITY makes x and y absolute screen coordinates. The left edge is set so the popup
        // is centred horizontally on the anchor, and its bottom sits 10dp above the anchor's top.
        showAtLocation(anchor, Gravity.NO_GRAVITY,  location[0] + anchor.getWidth() / 2 - width / 2, location[1] - height - MyUtils.Custom.dip2px(mContext, 10));
        // Every show highlights the option at pos, the last clicked index.
        change(s1, pos == 0);
        change(s2, pos == 1);
        change(s3, pos == 2);
    }

    public void setOnSizeChangeListener(CameraSizePopup.onSizeChangeListener onSizeChangeListener) {
        this.onSizeChangeListener = onSizeChangeListener;
    }

    @Override
    public void onClick(View view) {
        // Each case sets pos, then highlights the tapped view and clears the other two, so exactly
        // one option is marked.
        switch (view.getId()) {
            case R.id.s1:
                pos = 0;
                change(s1, true);
                change(s2, false);
                change(s3, false);
                break;
            case R.id.s2:
                pos = 1;
                change(s2, true);
                change(s1, false);
                change(s3, false);

                break;
            case R.id.s3:
                pos = 2;
                change(s3, true);
                change(s2, false);
                change(s1, false);
                break;
        }
        // This runs after every option click, including a tap on the option that is already
        // selected. A listener must be set before the popup can be clicked, because it is called
        // without a check.
        onSizeChangeListener.onChange(pos);
    }

    /**
     * Applies the highlight colour or white to both the text and any compound drawables, so icon
     * and label always match.
     */
    private void change(TextView textView, boolean on) {
        if (on) {
            textView.setTextColor(Color.parseColor("#FFDC49"));
            setDrawableColor(textView, Color.parseColor("#FFDC49"));

        } else {
            textView.setTextColor(Color.WHITE);
            setDrawableColor(textView, Color.WHITE);
        }
    }

    private void setDrawableColor(TextView view, int setColor) {
        // getCompoundDrawables returns four slots (left, top, right, bottom), with null for unset
        // ones, which is why each entry is checked.
        Drawable[] drawables = view.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // SRC_IN keeps the drawable's alpha shape but replaces its colours with setColor.
                drawable.setColorFilter(new PorterDuffColorFilter(setColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Receives the new index (0, 1 or 2) after each option click.
     */
    public interface onSizeChangeListener {
        void onChange(int pos);
    }
}
