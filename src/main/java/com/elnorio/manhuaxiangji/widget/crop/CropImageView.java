package com.elnorio.manhuaxiangji.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shows a crop frame over its bitmap while cropping is enabled. The frame is kept
 * in bitmap pixels; dragging moves it inside the image, and in free mode a corner drag resizes it.
 */
public class CropImageView extends AppCompatImageView {

    public enum CropMode {
        RATIO_FREE(0, 0), RATIO_1_1(1, 1), RATIO_3_4(3, 4), RATIO_9_16(9, 16);

        final int w, h;

        CropMode(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    private static final int MOVE = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final float touchRadius;
    private Bitmap bitmap;
    private CropMode mode = CropMode.RATIO_FREE;
    private boolean cropEnabled;
    // -1 none, 0..3 corner (left-top, right-top, left-bottom, right-bottom), MOVE whole frame
    private int drag = -1;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetFrame();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        Drawable d = getDrawable();
        bitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        resetFrame();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setCropEnabled(boolean enabled) {
        cropEnabled = enabled;
        invalidate();
    }

    public void setCropMode(CropMode cropMode) {
        mode = cropMode;
        resetFrame();
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        int l = Math.round(frame.left), t = Math.round(frame.top);
        return Bitmap.createBitmap(bitmap, l, t, Math.max(1, Math.round(frame.right) - l), Math.max(1, Math.round(frame.bottom) - t));
    }

    public void rotateBitmap(float degrees) {
        if (bitmap == null) return;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
    }

    private void resetFrame() {
        if (bitmap != null) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            if (mode.w > 0) {
                float s = Math.min(w / mode.w, h / mode.h), fw = mode.w * s, fh = mode.h * s;
                frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
            } else {
                frame.set(0, 0, w, h);
            }
        }
        invalidate();
    }

    /** Bitmap pixels to view coordinates. */
    private Matrix toView() {
        Matrix m = new Matrix(getImageMatrix());
        Drawable d = getDrawable();
        m.preScale(d.getIntrinsicWidth() / (float) bitmap.getWidth(), d.getIntrinsicHeight() / (float) bitmap.getHeight());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!cropEnabled || bitmap == null) return;
        RectF r = new RectF();
        toView().mapRect(r, frame);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(r, paint);
        if (mode == CropMode.RATIO_FREE) {
            paint.setStyle(Paint.Style.FILL);
            float c = touchRadius / 3;
            for (float x : new float[]{r.left, r.right}) {
                for (float y : new float[]{r.top, r.bottom}) canvas.drawCircle(x, y, c, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!cropEnabled || bitmap == null) return super.onTouchEvent(e);
        Matrix toView = toView(), inv = new Matrix();
        toView.invert(inv);
        float[] p = {e.getX(), e.getY()};
        inv.mapPoints(p);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drag = hit(toView, e.getX(), e.getY());
                if (drag < 0) return false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag < 0) return false;
                dragBy(p[0] - lastX, p[1] - lastY);
                invalidate();
                break;
            default:
                drag = -1;
        }
        lastX = p[0];
        lastY = p[1];
        return true;
    }

    private int hit(Matrix toView, float x, float y) {
        RectF r = new RectF();
        toView.mapRect(r, frame);
        if (mode == CropMode.RATIO_FREE) {
            for (int i = 0; i < 4; i++) {
                float cx = i % 2 == 0 ? r.left : r.right, cy = i < 2 ? r.top : r.bottom;
                if (Math.hypot(x - cx, y - cy) < touchRadius) return i;
            }
        }
        return r.contains(x, y) ? MOVE : -1;
    }

    private void dragBy(float dx, float dy) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (drag == MOVE) {
            frame.offset(clamp(dx, -frame.left, w - frame.right), clamp(dy, -frame.top, h - frame.bottom));
            return;
        }
        float min = Math.min(w, h) / 10;
        if (drag % 2 == 0) frame.left = clamp(frame.left + dx, 0, frame.right - min);
        else frame.right = clamp(frame.right + dx, frame.left + min, w);
        if (drag < 2) frame.top = clamp(frame.top + dy, 0, frame.bottom - min);
        else frame.bottom = clamp(frame.bottom + dy, frame.top + min, h);
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(v, hi));
    }
}
