package com.elnorio.manhuaxiangji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows its background (the picked picture) with the grid lines of the chosen cut over it.
 * Types: 0 3x3, 1 2x2, 2 two side by side, 3 two stacked, 4 three side by side, 5 3 columns x 2 rows.
 */
public class CutView extends View {
    private static final int[] COLUMNS = {3, 2, 2, 1, 3, 3};
    private static final int[] ROWS = {3, 2, 1, 2, 1, 2};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int type;

    public CutView(Context context) {
        this(context, null);
    }

    public CutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);
    }

    public void changeLineType(int type) {
        this.type = type;
        invalidate();
    }

    public void changeLineWidth(float width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight(), cols = COLUMNS[type], rows = ROWS[type];
        for (int i = 1; i < cols; i++) canvas.drawLine(w * i / (float) cols, 0, w * i / (float) cols, h, paint);
        for (int i = 1; i < rows; i++) canvas.drawLine(0, h * i / (float) rows, w, h * i / (float) rows, paint);
    }
}
