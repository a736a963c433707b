package com.elnorio.manhuaxiangji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.markers.AutoFocusMarker;
import com.otaliastudios.cameraview.markers.AutoFocusTrigger;

/**
 * Auto-focus marker: a ring that CameraView centres on the focus point; shown while focusing.
 */
public class CameraFocusMarker implements AutoFocusMarker {
    private final View ring;

    public CameraFocusMarker(CameraView cameraView) {
        final float density = cameraView.getResources().getDisplayMetrics().density;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
        ring = new View(cameraView.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - paint.getStrokeWidth(), paint);
            }
        };
        int size = (int) (64 * density);
        ring.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        ring.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onAttach(Context context, ViewGroup container) {
        return ring;
    }

    @Override
    public void onAutoFocusStart(AutoFocusTrigger trigger, PointF point) {
        ring.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAutoFocusEnd(AutoFocusTrigger trigger, boolean successful, PointF point) {
        ring.setVisibility(View.INVISIBLE);
    }
}
