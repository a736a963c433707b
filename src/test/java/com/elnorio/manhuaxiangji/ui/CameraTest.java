/*
 * Tests the camera screen and how it is reached from the home screen. The checks cover the
 * three-permission request, the size popup that moves the preview between the top and bottom bars,
 * front and back facing, the VIP-gated filter list, and picking an album image. The pick leads
 * either to editing or to the anime preview. Helpers grant the permissions and build
 * CameraActivity for a given funId, generate a colour-gradient PNG, click RecyclerView rows after
 * layout, and drive the GET_CONTENT album pick. The funId extra selects the flow: 0 goes to
 * PhotoActivity and 1 to ContainerActivity's user-image preview.
 */
package com.elnorio.manhuaxiangji.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.elnorio.manhuaxiangji.AppTest;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.entity.bean.ResultEvent;
import com.elnorio.manhuaxiangji.ui.function.activity.*;
import com.elnorio.manhuaxiangji.utils.MyUtils;
import com.elnorio.manhuaxiangji.utils.PublicFuc;
import com.elnorio.manhuaxiangji.utils.SPUtil;
import com.elnorio.manhuaxiangji.widget.dialog.CameraSizePopup;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.filter.NoFilter;
import com.otaliastudios.cameraview.filters.SharpnessFilter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.*;

public class CameraTest extends AppTest {
    /**
     * The order matters, because assertArrayEquals compares the requested permissions against this
     * exact sequence.
     */
    static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * With all three permissions denied, the home screen shows a toast and opens the app's system
     * settings page. With storage granted, camera denied and the rationale flag set, it shows the
     * other toast and starts nothing. Once all three are granted, the camera opens with funId 0.
     */
    @Test
    public void startMeOpensCameraOnlyWithAllPermissions() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int[][] answers = {{-1, -1, -1}, {0, 0, -1}};
        String[] toasts = {"拒绝授权，请手动授予权限", "授予权限以正常使用功能"};
        for (int k = 0; k < 2; k++) {
            if (k == 1) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
            home.findViewById(R.id.to_camear).performClick();
            assertArrayEquals(PERMS, shadowOf(home).getLastRequestedPermission().requestedPermissions);
            // The permission answer is fed back as an activity result carrying the platform's
            // permission name and result extras, where -1 means denied and 0 means granted.
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMS)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answers[k]));
            assertEquals(toasts[k], ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(home).getNextStartedActivity();
            if (k == 0) assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
            else assertNull(next);
        }
        shadowOf(app).grantPermissions(PERMS);
        home.findViewById(R.id.to_camear).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("funId", -1));
    }

    @Test
    public void sizePopupFacingAndFilterOffer() {
        CameraActivity a = camera(0);
        CameraView cv = a.findViewById(R.id.camera_view);
        View top = a.findViewById(R.id.f_layout), bottom = a.findViewById(R.id.c_layout);
        assertEquals(View.VISIBLE, a.findViewById(R.id.filter).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.face_view).getVisibility());
        // The sizes are tried from s3 to s1. With s3 the preview fills the whole parent and both
        // bars are transparent. With s2 it runs from the top edge down to the bottom bar, and only
        // the bottom bar is white. With s1 it sits between the two bars, and both bars are white.
        int[] sizes = {R.id.s3, R.id.s2, R.id.s1};
        for (int k = 0; k < 3; k++) {
            boolean under = k < 2, full = k == 0;
            a.findViewById(R.id.f3).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            popup.getContentView().findViewById(sizes[k]).performClick();
            assertFalse(popup.isShowing());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(under ? 0 : top.getBottom(), cv.getTop());
            assertEquals(full ? ((View) cv.getParent()).getHeight() : bottom.getTop(), cv.getBottom());
            assertEquals(under ? Color.TRANSPARENT : Color.WHITE, ((ColorDrawable) top.getBackground()).getColor());
            assertEquals(full ? Color.TRANSPARENT : Color.WHITE, ((ColorDrawable) bottom.getBackground()).getColor());
        }
        // Each click on f4 flips the facing, first to front and then back again.
        a.findViewById(R.id.f4).performClick();
        assertEquals(Facing.FRONT, cv.getFacing());
        a.findViewById(R.id.f4).performClick();
        assertEquals(Facing.BACK, cv.getFacing());

        RecyclerView list = a.findViewById(R.id.filter_list);
        // Without VIP preferences, choosing filter 1 shows the offer dialog and leaves the filter
        // at NoFilter.
        click(list, 1);
        Dialog offer = PhotoEditTest.offer(a);
        assertTrue(cv.getFilter() instanceof NoFilter);

        // With VIP and TYPE_ONE stored, item 10 applies the sharpness filter without a new dialog.
        // assertSame proves this, because the latest dialog is still the earlier offer. Item 0
        // then resets the filter to NoFilter.
        SPUtil.putString(a, "vip_type", "VIP");
        SPUtil.putString(a, "group_type", "TYPE_ONE");
        // Item 10 is off screen, so the list is scrolled and laid out before its view holder can
        // be found.
        list.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("锐化", ((TextView) list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.f_text)).getText());
        click(list, 10);
        assertTrue(cv.getFilter() instanceof SharpnessFilter);
        assertSame(offer, ShadowDialog.getLatestDialog());
        list.scrollToPosition(0);
        click(list, 0);
        assertTrue(cv.getFilter() instanceof NoFilter);
    }

    @Test
    public void sizePopupOpensAboveItsAnchor() {
        CameraActivity a = camera(0);
        View anchor = a.findViewById(R.id.c_layout);
        CameraSizePopup popup = new CameraSizePopup(a);
        popup.showUp(anchor);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        View content = popup.getContentView();
        assertTrue(content.getHeight() > 0);
        // The popup's window y must equal the anchor's on-screen top minus the popup height minus
        // 10 dp. For example, an anchor at y 1800, a 300-pixel popup and 10 dp of 30 pixels give y
        // 1470.
        assertEquals(at[1] - content.getHeight() - MyUtils.Custom.dip2px(a, 10), ((WindowManager.LayoutParams) content.getRootView().getLayoutParams()).y);
    }

    /**
     * With funId 0, the picked image is written to a file, PhotoActivity opens with flag true and
     * the camera finishes. With funId 1 and size s3, the user-image preview opens with flag false.
     * Converting there yields a 60x80 result carrying the same path.
     */
    @Test
    public void albumImageGoesToEditingOrAnimePreview() throws IOException {
        File img = image(app.getCacheDir(), 60, 80);
        CameraActivity a = camera(0);
        Intent next = pick(a, img);
        assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(next.getStringExtra("path")).exists());
        assertTrue(next.getBooleanExtra("flag", false));
        assertTrue(a.isFinishing());

        CameraActivity b = camera(1);
        assertEquals(View.VISIBLE, b.findViewById(R.id.face_view).getVisibility());
        b.findViewById(R.id.f3).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.s3).performClick();
        next = pick(b, img);
        // After s3 is chosen, the pick goes to the user-image preview with flag false. helpType
        // carries the path that the ResultEvent must later report.
        assertEquals(ContainerActivity.PREVIEW_USER_IMG, next.getIntExtra("type", -1));
        assertFalse(next.getBooleanExtra("flag", true));
        String path = next.getStringExtra("helpType");

        // PublicFuc's Base64 round trip: the preview posts the file, the answer is decoded
        ContainerActivity preview = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        preview.findViewById(R.id.start_anime).performClick();
        waitFor(() -> EventBus.getDefault().getStickyEvent(ResultEvent.class) != null);
        ResultEvent result = EventBus.getDefault().getStickyEvent(ResultEvent.class);
        assertEquals("60x80", result.getBitmap().getWidth() + "x" + result.getBitmap().getHeight());
        assertEquals(path, result.getPath());
        assertEquals(ContainerActivity.RESULT, shadowOf(preview).getNextStartedActivity().getIntExtra("type", -1));
        // imageToBase64 must return null for a file that does not exist. stringToBitmap must
        // return null for both strings given and for null.
        assertNull(PublicFuc.imageToBase64(new File(app.getCacheDir(), "gone.jpg").getPath()));
        assertNull(PublicFuc.stringToBitmap("not*base64"));
        assertNull(PublicFuc.stringToBitmap("aGVsbG8="));
        assertNull(PublicFuc.stringToBitmap(null));
    }

    /**
     * Grants all three permissions before building the activity, so setup runs with them held.
     * funId is passed through as the intent extra that selects the flow.
     */
    CameraActivity camera(int funId) {
        shadowOf(app).grantPermissions(PERMS);
        return Robolectric.buildActivity(CameraActivity.class, new Intent().putExtra("funId", funId)).setup().get();
    }

    /**
     * Idles the main looper first so the RecyclerView has laid out and bound the row. Otherwise
     * findViewHolderForAdapterPosition can return null for a row that is not yet bound.
     */
    static void click(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Writes a w-by-h PNG named src<w>x<h>.png. Red rises with x, green rises with y and blue
     * stays at 90, so every region has its own colour. For example, with w 60 the pixel at x 30
     * gets red 30*255/60 = 127.
     */
    static File image(File dir, int w, int h) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) b.setPixel(x, y, Color.rgb(x * 255 / w, y * 255 / h, 90));
        File f = new File(dir, "src" + w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Clicks the picture button, checks that it asked for GET_CONTENT, answers with a file Uri and
     * idles. It then returns whatever the activity started next, or null if nothing was started.
     */
    static Intent pick(Activity a, File img) {
        a.findViewById(R.id.picture).performClick();
        Intent get = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(a).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }
}
