/*
 * Tests the grid-cut screen of ContainerActivity. After an album pick and a grid choice, the save
 * button writes one JPEG per cell through MediaStore and posts a sticky SendCutEvent holding a
 * snapshot of the cut view. It then starts the share page, which shows that same bitmap. The test
 * supplies the output streams for the MediaStore item uris, so the saved bytes can be decoded and
 * compared with the snapshot. Other tests cover saving with no picture and a save that completes
 * after the screen is destroyed.
 */
package com.elnorio.manhuaxiangji.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.widget.ImageView;

import com.elnorio.manhuaxiangji.AppTest;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.entity.event.SendCutEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

public class CutTest extends AppTest {
    @Test
    public void eachGridModeSavesItsPiecesInOrderAndOpensSharePage() throws Exception {
        File img = CameraTest.image(app.getCacheDir(), 300, 300);
        List<ByteArrayOutputStream> saved = new ArrayList<>();
        // Each row holds a radio id, then columns, then rows. For example, radio_2x3 means 3
        // columns by 2 rows, so 6 pieces, each a third of the cut view's width and half its
        // height.
        int[][] modes = {{R.id.radio_2x2, 2, 2}, {R.id.radio_1x2, 2, 1}, {R.id.radio_2x1, 1, 2},
                {R.id.radio_1x3, 3, 1}, {R.id.radio_2x3, 3, 2}, {R.id.radio_3x3, 3, 3}};
        Intent share = null;
        for (int[] m : modes) {
            int cols = m[1], rows = m[2];
            ContainerActivity a = Robolectric.buildActivity(ContainerActivity.class, new Intent().putExtra("type", ContainerActivity.CUT)).setup().get();
            ContentResolver cr = a.getContentResolver();
            // Each supplier hands back a fresh buffer and records it in saved, so the bytes of
            // every inserted image can be decoded later.
            for (int id = 1; id < 40; id++) {
                shadowOf(cr).registerOutputStreamSupplier(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), () -> {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    saved.add(out);
                    return out;
                });
            }
            Intent get = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
            shadowOf(a).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
            shadowOf(Looper.getMainLooper()).idle();
            a.findViewById(R.id.radio_2x2).performClick();
            a.findViewById(m[0]).performClick();
            View bar = a.findViewById(R.id.seek_bar);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                bar.onTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth(), 10, 0));
            }
            View cut = a.findViewById(R.id.cut_view);
            assertTrue(cut.getBackground() instanceof BitmapDrawable);
            // saved is cleared and the insert count recorded just before the save, so only this
            // save's pieces and inserts are counted.
            saved.clear();
            int before = shadowOf(cr).getInsertStatements().size();
            assertNull(shadowOf(a).getNextStartedActivity());
            a.findViewById(R.id.toolbar_right_img).performClick();
            waitFor(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            assertEquals(cols * rows, saved.size());
            Bitmap snap = EventBus.getDefault().getStickyEvent(SendCutEvent.class).getmBitmap();
            // The snapshot must be white 4 pixels past each inner column boundary on row 3 and
            // each inner row boundary on column 3. Eight pixels past the first boundary it must be
            // picture colour again. For example, with a 600-pixel-wide view and 3 columns, x 204
            // and x 404 must be white and x 208 must not.
            for (int i = 1; i < cols; i++) assertEquals(Color.WHITE, snap.getPixel(cut.getWidth() * i / cols + 4, 3));
            for (int i = 1; i < rows; i++) assertEquals(Color.WHITE, snap.getPixel(3, cut.getHeight() * i / rows + 4));
            assertNotEquals(Color.WHITE, cols > 1 ? snap.getPixel(cut.getWidth() / cols + 8, 3) : snap.getPixel(3, cut.getHeight() / rows + 8));
            for (int k = 0; k < saved.size(); k++) {
                byte[] jpeg = saved.get(k).toByteArray();
                Bitmap piece = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                assertEquals(cut.getWidth() / cols, piece.getWidth());
                assertEquals(cut.getHeight() / rows, piece.getHeight());
                // Pieces are saved row by row: piece k sits at column k % cols and row k / cols.
                // Its centre is compared with the same point in the snapshot, allowing 8 per
                // channel for JPEG loss. For example, with 3 columns, piece 4 is row 1, column 1.
                int c = piece.getPixel(piece.getWidth() / 2, piece.getHeight() / 2);
                int s = snap.getPixel((k % cols) * piece.getWidth() + piece.getWidth() / 2, (k / cols) * piece.getHeight() + piece.getHeight() / 2);
                assertEquals(Color.red(s), Color.red(c), 8);
                assertEquals(Color.green(s), Color.green(c), 8);
            }
            List<ShadowContentResolver.InsertStatement> inserts = shadowOf(cr).getInsertStatements();
            assertEquals(cols * rows, inserts.size() - before);
            for (int i = before; i < inserts.size(); i++) {
                // Every new insert must carry the same DCIM relative path.
                assertEquals("DCIM/漫画相机", inserts.get(i).getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
            }
            // After the loop ends, share holds the intent from the 3x3 run and the sticky event
            // holds that run's snapshot.
            share = shadowOf(a).getNextStartedActivity();
            assertEquals(ContainerActivity.SHARE, share.getIntExtra("type", -1));
            assertTrue(a.isFinishing());
        }
        Bitmap snapshot = EventBus.getDefault().getStickyEvent(SendCutEvent.class).getmBitmap();
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, share).setup().get();
        ImageView preview = page.findViewById(R.id.cut_preview);
        // The share page must show the very bitmap instance from the event, not a copy.
        assertSame(snapshot, ((BitmapDrawable) preview.getDrawable()).getBitmap());
    }

    @Test
    public void cutWithoutPictureOnlyWarns() {
        ContainerActivity a = Robolectric.buildActivity(ContainerActivity.class, new Intent().putExtra("type", ContainerActivity.CUT)).setup().get();
        a.findViewById(R.id.cut_view).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.toolbar_right_img).performClick();
        assertEquals("还没有选择图片哦～", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void piecesAreSavedAfterTheScreenCloses() throws Exception {
        ActivityController<ContainerActivity> c = Robolectric.buildActivity(ContainerActivity.class, new Intent().putExtra("type", ContainerActivity.CUT)).setup();
        ContainerActivity a = c.get();
        for (int id = 1; id < 10; id++) {
            shadowOf(a.getContentResolver()).registerOutputStreamSupplier(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), () -> {
                while (!a.isDestroyed()) Thread.yield();
                return new ByteArrayOutputStream();
            });
        }
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(CameraTest.image(app.getCacheDir(), 300, 300))));
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.toolbar_right_img).performClick();
        c.pause().stop().destroy();
        waitFor(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
    }
}
