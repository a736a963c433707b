/*
 * Checks PhotoActivity's crop, four adjustments, filters and member-gated anime entry without
 * OpenGL. open() reports GLES 2.0 support, writes a 90x160 image, and runs the lifecycle without
 * the visible step, so nothing is laid out. gpu() then replaces the activity's private gpuImage
 * field with Gpu, which records each filter set and returns a copy of its input instead of
 * rendering. Single views are measured at fixed sizes by hand so that RecyclerView holders exist.
 * The fields img and c hold the current test's input file and controller.
 */
package com.elnorio.manhuaxiangji.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.view.*;

import androidx.recyclerview.widget.RecyclerView;

import com.elnorio.manhuaxiangji.AppTest;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.ui.function.activity.*;
import com.elnorio.manhuaxiangji.ui.function.adapter.FilterAdapter;
import com.elnorio.manhuaxiangji.utils.SPUtil;
import com.elnorio.manhuaxiangji.widget.crop.CropImageView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;
import java.util.stream.Collectors;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.*;

/** No OpenGL here: the activity is not laid out (the filter rows render with GPUImage), and Gpu stands for the GPU. */
public class PhotoEditTest extends AppTest {
    File img;
    ActivityController<PhotoActivity> c;

    PhotoActivity open() throws Exception {
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits, so 0x20000 means GLES 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        img = CameraTest.image(app.getCacheDir(), 90, 160);
        Intent i = new Intent().putExtra("path", img.getPath()).putExtra("flag", true);
        // Unlike setup(), visible() is skipped here, so views are laid out only by the layout
        // helper.
        c = Robolectric.buildActivity(PhotoActivity.class, i).create().start().postCreate(null).resume();
        return c.get();
    }

    @Test
    public void cropEachRatioRotateCancelOkAndSave() throws Exception {
        PhotoActivity a = open();
        // The recorder is swapped in before any edit so that every filter call reaches it.
        gpu(a);
        CropImageView iv = a.findViewById(R.id.iv_preview);
        Bitmap original = iv.getImageBitmap();
        click(a.findViewById(R.id.rv_function_list), 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_crop).getVisibility());
        RecyclerView crop = a.findViewById(R.id.rv_crop_list);
        // Each row holds a crop list position and the expected cropped width and height of the
        // 90x160 image. Position 0 gives 160x90, and repeating position 2 afterwards returns the
        // square 90x90.
        int[][] ratios = {{2, 90, 90}, {3, 90, 120}, {4, 90, 160}, {1, 90, 160}, {0, 160, 90}, {2, 90, 90}};
        for (int[] r : ratios) {
            click(crop, r[0]);
            assertEquals(r[1] + "x" + r[2], size(iv.getCroppedBitmap()));
        }
        // Cancel and reset both keep the very same bitmap object, so an unconfirmed crop changes
        // nothing.
        a.findViewById(R.id.iv_crop_cancel).performClick();
        assertSame(original, iv.getImageBitmap());
        a.findViewById(R.id.iv_reset).performClick();
        assertSame(original, iv.getImageBitmap());

        click(a.findViewById(R.id.rv_function_list), 0);
        // Position 0 first turns the frame to 160x90, so position 3's ratio then fits a height of
        // 90. Since 3:4 of 90 is 67.5, the result is expected as 68x90.
        click(crop, 0);
        click(crop, 3);
        a.findViewById(R.id.iv_crop_ok).performClick();
        // Reset after confirming does not undo the crop; the cropped bitmap stays in the view.
        a.findViewById(R.id.iv_reset).performClick();
        Bitmap cropped = iv.getImageBitmap();
        assertEquals("68x90", size(cropped));

        // The right toolbar button posts the current bitmap as a sticky event, opens the result
        // screen and finishes the activity.
        a.findViewById(R.id.toolbar_right_img).performClick();
        assertSame(cropped, EventBus.getDefault().getStickyEvent(Bitmap.class));
        assertEquals(PhotoResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        filter(a, 10);
        assertEquals("68x90", size(iv.getImageBitmap()));
    }

    static void filter(PhotoActivity a, int position) {
        // Both preferences are set so that the filter passes the member gate, which
        // filtersAndAnimeBehindVip shows opens only for TYPE_ONE.
        SPUtil.putString(a, "vip_type", "VIP");
        SPUtil.putString(a, "group_type", "TYPE_ONE");
        RecyclerView list = a.findViewById(R.id.rv_filter_list);
        FilterAdapter f = (FilterAdapter) list.getAdapter();
        // The listener is called directly because the filter rows are never laid out.
        f.getOnItemClickListener().onItemClick(f, list, position);
    }

    @Test
    public void fourAdjustmentsChainTheirValuesAndReset() throws Exception {
        PhotoActivity a = open();
        Gpu gpu = gpu(a);
        CropImageView iv = a.findViewById(R.id.iv_preview);
        Bitmap original = iv.getImageBitmap();
        View bar = a.findViewById(R.id.sb_img);
        // A 1000-pixel width lets touch x values from 0 to 1000 cover the bar's whole range.
        layout(bar, 1000);
        // Each chain first lists the four current base values, then one filter per touch value.
        // For brightness, a touch down at 0 gives -1.0 and a move to 1000 gives 1.0. Later chains
        // begin with the values left by earlier steps.
        String[] chains = {
                "Brightness0.0 Contrast1.0 Saturation1.0 Sharpen0.0 Brightness-1.0 Brightness1.0 ",
                "Brightness1.0 Contrast1.0 Saturation1.0 Sharpen0.0 Contrast-3.0 Contrast5.0 ",
                "Brightness1.0 Contrast5.0 Saturation1.0 Sharpen0.0 Saturation-3.0 Saturation5.0 ",
                "Brightness1.0 Contrast5.0 Saturation5.0 Sharpen0.0 Sharpen10.0 "};
        for (int p = 1; p <= 4; p++) {
            gpu.set.clear();
            click(a.findViewById(R.id.rv_function_list), p);
            // The touches are down at x 0, then move and up at x 1000, each at y 50.
            for (int[] t : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
                bar.onTouchEvent(MotionEvent.obtain(0, 0, t[0], t[1], 50, 0));
            }
            StringBuilder chain = new StringBuilder();
            for (GPUImageFilter f : gpu.set) {
                // Stripping the prefix and suffix turns GPUImageBrightnessFilter into Brightness.
                // The field is then read by reflection; the sharpen filter's field is named
                // sharpness.
                String name = f.getClass().getSimpleName().replaceAll("GPUImage|Filter", "");
                Field v = f.getClass().getDeclaredField(name.replace("Sharpen", "Sharpness").toLowerCase());
                v.setAccessible(true);
                chain.append(name).append(v.getFloat(f)).append(' ');
            }
            assertEquals(chains[p - 1], chain.toString());
            assertNotSame(original, iv.getImageBitmap());
        }
        a.findViewById(R.id.iv_reset).performClick();
        assertSame(original, iv.getImageBitmap());

        gpu.set.clear();
        // After a restart, a single touch sets brightness, contrast and saturation first again.
        c.pause().stop().restart().resume();
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 50, 0));
        assertEquals(Arrays.asList(GPUImageBrightnessFilter.class, GPUImageContrastFilter.class, GPUImageSaturationFilter.class),
                gpu.set.stream().limit(3).map(Object::getClass).collect(Collectors.toList()));
        filter(a, 10);
        Bitmap filtered = iv.getImageBitmap();
        // After a filter, adjustments start from the filtered bitmap, which Gpu recorded as the
        // last input.
        a.findViewById(R.id.tv_edit).performClick();
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 800, 50, 0));
        assertSame(filtered, gpu.base);
    }

    @Test
    public void filtersAndAnimeBehindVip() throws Exception {
        PhotoActivity a = open();
        Gpu gpu = gpu(a);
        CropImageView iv = a.findViewById(R.id.iv_preview);
        RecyclerView list = a.findViewById(R.id.rv_filter_list);
        FilterAdapter filters = (FilterAdapter) list.getAdapter();
        // Each row holds vip_type, group_type and times. The anime entry opens when times is not
        // zero or the group is TYPE_ONE; filters open only for TYPE_ONE.
        String[][] members = {{"", "", "0"}, {"VIP", "TYPE_TWO", "0"}, {"VIP", "TYPE_TWO", "2"}, {"VIP", "TYPE_ONE", "0"}};
        for (String[] m : members) {
            SPUtil.putString(a, "vip_type", m[0]);
            SPUtil.putString(a, "group_type", m[1]);
            SPUtil.putInt(a, "times", Integer.parseInt(m[2]));
            a.findViewById(R.id.tv_anime).performClick();
            if (m[2].equals("0") && !m[1].equals("TYPE_ONE")) offer(a);
            else {
                Intent next = shadowOf(a).getNextStartedActivity();
                assertEquals(ContainerActivity.PREVIEW_USER_IMG, next.getIntExtra("type", -1));
                // The image path travels in the "helpType" extra.
                assertEquals(img.getPath(), next.getStringExtra("helpType"));
                assertTrue(next.getBooleanExtra("flag", false));
            }
            gpu.set.clear();
            filters.getOnItemClickListener().onItemClick(filters, list, 10);
            if (!m[1].equals("TYPE_ONE")) {
                offer(a);
                // When the gate blocks, no filter is set at all.
                assertTrue(gpu.set.isEmpty());
            }
        }
        // The loop ends on the TYPE_ONE row, so filter 10 has been applied as a sketch filter.
        assertEquals("素描", filters.getItem(10));
        assertEquals(GPUImageSketchFilter.class, gpu.set.get(0).getClass());
        Bitmap filtered = iv.getImageBitmap();
        a.findViewById(R.id.iv_reset).performClick();
        // Reset does not remove an applied filter.
        assertSame(filtered, iv.getImageBitmap());
        filters.getOnItemClickListener().onItemClick(filters, list, 0);
        // Position 0 sets a plain GPUImageFilter, recorded after the sketch filter.
        assertEquals(GPUImageFilter.class, gpu.set.get(1).getClass());
    }

    static Dialog offer(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.to_vip).performClick();
        assertFalse(d.isShowing());
        // This consumes the activity's next started intent, which must open the VIP container.
        assertEquals(ContainerActivity.VIP, shadowOf(a).getNextStartedActivity().getIntExtra("type", -1));
        return d;
    }

    static void layout(View v, int w) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, 300);
    }

    static void click(RecyclerView rv, int position) {
        // A 2000-pixel width keeps the requested position laid out; if it isn't, the holder is
        // null and the click throws.
        layout(rv, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String size(Bitmap b) {
        return b.getWidth() + "x" + b.getHeight();
    }

    static Gpu gpu(PhotoActivity a) throws Exception {
        Gpu gpu = new Gpu(a);
        // The recorder starts from the bitmap currently shown, just as the replaced instance
        // would.
        gpu.setImage(((CropImageView) a.findViewById(R.id.iv_preview)).getImageBitmap());
        Field f = PhotoActivity.class.getDeclaredField("gpuImage");
        f.setAccessible(true);
        f.set(a, gpu);
        return gpu;
    }

    /** Records the filters the activity chose and the picture last drawn on; "renders" by copying the picture. */
    static class Gpu extends GPUImage {
        /**
         * Filters are kept in call order, and the tests clear the list between steps.
         */
        final List<GPUImageFilter> set = new ArrayList<>();
        Bitmap base;

        Gpu(Context c) {
            super(c);
        }

        @Override
        public void setFilter(GPUImageFilter filter) {
            set.add(filter);
            super.setFilter(filter);
        }

        @Override
        public Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
            // Returning a new copy makes the shown bitmap differ from the input, which the
            // assertNotSame checks rely on.
            base = bitmap;
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}
