/*
 * A 100x35dp popup offering share and delete actions for a single history entry. Callers pass the
 * entry to setEntity and then call showUp on the item view; both button handlers read that entry,
 * so it must be set before either is tapped. Delete removes the entry's row by id, hands the list
 * returned by SqliteImpl.deleteFile to the adapter, and then dismisses the popup. Share sends the
 * entry's image URL to ShareUtil and dismisses.
 */
package com.elnorio.manhuaxiangji.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.db.bean.HistoryEntity;
import com.elnorio.manhuaxiangji.db.helper.SqliteImpl;
import com.elnorio.manhuaxiangji.ui.function.adapter.HistroyAdapter;
import com.elnorio.manhuaxiangji.utils.MyUtils;
import com.elnorio.manhuaxiangji.utils.ShareUtil;

import java.util.ArrayList;

public class HisItemPopup extends PopupWindow {
    private final View contentView;
    private Context context;
    /**
     * The history entry the buttons act on. It is replaced through setEntity before each showing.
     */
    private HistoryEntity entity;

    public HisItemPopup(Context context, HistroyAdapter adapter) {
        super(context);
        this.context = context;

        // A fixed height lets showUp use getHeight() directly, without measuring the content.
        setHeight(MyUtils.Custom.dip2px(context, 35));
        setWidth(MyUtils.Custom.dip2px(context, 100));
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_item, null, false);
        setContentView(contentView);

        TextView shareBtn = contentView.findViewById(R.id.tv_share);
        TextView deleteBtn = contentView.findViewById(R.id.tv_delete);
        shareBtn.setOnClickListener(view -> {
            ShareUtil.shareImg(context, entity.getMImageUrl());
            dismiss();
        });
        deleteBtn.setOnClickListener(view -> {
            // deleteFile takes a list of ids, so a one-element list deletes just this entry. Its
            // return value becomes the adapter's data, so the visible list reflects what
            // deleteFile returns.
            ArrayList<Long> ids = new ArrayList<>();
            ids.add(entity.getId());
            adapter.setList(SqliteImpl.deleteFile(context, ids));
            dismiss();
        });

    }


    public void showUp(View anchor) {
        int width = getWidth();
        int height = getHeight();

        // Example: with a popup 300px wide and an anchor at x=300 with width 90, the left edge is
        // 300 + 45 - 200 = 145. The anchor's centre at 345 then falls 200px into the popup.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // x puts the anchor's centre one third of the way into the popup. Because the height is
        // 35dp, the +35dp cancels -height, so the top edge lines up with the anchor's top.
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth() / 2 - (int) (width / 1.5), location[1] - height + MyUtils.Custom.dip2px(context, 35));
    }

    public HistoryEntity getEntity() {
        return entity;
    }

    public void setEntity(HistoryEntity entity) {
        this.entity = entity;
    }
}
