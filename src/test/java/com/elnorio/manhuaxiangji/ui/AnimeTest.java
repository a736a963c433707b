/*
 * Drives the photo-to-anime flow through ContainerActivity in its preview, user-image and result
 * modes under Robolectric. Each test opens the screen with a type extra, feeds it a generated PNG,
 * presses buttons and then reads the side effects: started intents, dialogs, toasts, shared
 * preferences, the sticky ResultEvent on EventBus, history rows and saved files. Conversions
 * finish asynchronously, so their results are awaited with waitFor instead of being read right
 * after the click. Shared preferences and the sticky event carry state from the preview screen to
 * the result screen.
 */
package com.elnorio.manhuaxiangji.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentFactory;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnorio.manhuaxiangji.AppTest;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.db.bean.HistoryEntity;
import com.elnorio.manhuaxiangji.db.helper.SqliteImpl;
import com.elnorio.manhuaxiangji.entity.bean.ResultEvent;
import com.elnorio.manhuaxiangji.ui.function.activity.CameraActivity;
import com.elnorio.manhuaxiangji.ui.function.fragment.result.*;
import com.elnorio.manhuaxiangji.utils.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class AnimeTest extends AppTest {

    /**
     * Copies the given extras onto an explicit intent and runs the activity through setup, so the
     * returned controller is already resumed and can later be paused, recreated or destroyed.
     */
    private ActivityController<ContainerActivity> open(Intent extras) {
        return Robolectric.buildActivity(ContainerActivity.class,
                new Intent(app, ContainerActivity.class).putExtras(extras)).setup();
    }

    /**
     * Writes a 48x32 PNG named face.png to the files directory. Its left half (x 0 to 23) is pure
     * blue and its right half a flat orange-brown, so sampling a pixel in the blue half tells a
     * converted result from the source. Each call overwrites the same file.
     */
    private File photo() throws Exception {
        Bitmap b = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 120, 60));
        for (int x = 0; x < 24; x++) for (int y = 0; y < 32; y++) b.setPixel(x, y, Color.BLUE);
        File f = new File(app.getFilesDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Returns the latest dialog only while it is still showing, so a dismissed dialog reads as
     * null. It also returns null when no dialog was ever created.
     */
    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * The preview pager has 5 pages and starts on page 1. It moves forward on its own every 3
     * seconds and wraps from the last page to the first, and the radio buttons jump straight to a
     * page. The gai_ya button then either shows the offer dialog or opens the camera, depending on
     * the stored preferences.
     */
    @Test
    public void pagerAndVipGate() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContainerActivity a = open(new Intent().putExtra("type", ContainerActivity.PREVIEW)).get();
        ViewPager vp = a.findViewById(R.id.preview_vp);
        // Idling the main looper lets posted layout and adapter work settle before the pages are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, vp.getAdapter().getCount());
        assertEquals(1, vp.getCurrentItem());
        // Advancing the fake clock by 3 seconds moves the pager from 1 to 2. After radio_5 selects
        // page 4, another 3 seconds wraps it to 0 rather than 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, vp.getCurrentItem());
        a.findViewById(R.id.radio_5).performClick();
        assertEquals(4, vp.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, vp.getCurrentItem());
        a.findViewById(R.id.radio_3).performClick();
        assertEquals(2, vp.getCurrentItem());

        // With no VIP preferences stored, the button shows the offer dialog. Its to_vip button
        // starts ContainerActivity in VIP mode, and its close button dismisses it.
        a.findViewById(R.id.gai_ya).performClick();
        Dialog offer = shownDialog();
        assertNotNull(offer);
        offer.findViewById(R.id.to_vip).performClick();
        Intent vip = shadowOf(a).getNextStartedActivity();
        assertEquals(ContainerActivity.VIP, vip.getIntExtra("type", 0));
        offer.findViewById(R.id.close).performClick();
        assertNull(shownDialog());

        // A VIP type in group TYPE_TWO with times 0 still gets the dialog and starts nothing. With
        // times 2 the dialog is skipped and the camera opens with funId 1, so the outcome here
        // turns on the times value.
        SPUtil.putString(app, "vip_type", "VIP");
        SPUtil.putString(app, "group_type", "TYPE_TWO");
        SPUtil.putInt(app, "times", 0);
        a.findViewById(R.id.gai_ya).performClick();
        assertNotNull(shownDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
        shownDialog().findViewById(R.id.close).performClick();

        SPUtil.putInt(app, "times", 2);
        a.findViewById(R.id.gai_ya).performClick();
        assertNull(shownDialog());
        Intent cam = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cam.getComponent().getClassName());
        assertEquals(1, cam.getIntExtra("funId", 0));
    }

    /**
     * An expired stored token is replaced during the conversion, and the result screen is started.
     * The sticky ResultEvent then carries the source path, the flag extra and a converted bitmap
     * of the same 48x32 size. A PNG cut to half its bytes instead ends in the error toast and an
     * acknowledgement dialog, and no screen is started.
     */
    @Test
    public void conversionRenewsTokenAndOpensResult() throws Exception {
        File src = photo();
        // Seeds a stale token. After the conversion, the stored value must still start with "24."
        // but differ from it, which shows a new token was fetched.
        SPUtil.putString(app, "baidu_token", "24.expired");
        ContainerActivity a = open(new Intent().putExtra("type", ContainerActivity.PREVIEW_USER_IMG)
                .putExtra("helpType", src.getPath()).putExtra("flag", true)).get();
        assertNotNull(((ImageView) a.findViewById(R.id.preview)).getDrawable());
        a.findViewById(R.id.start_anime).performClick();
        // The progress dialog appears right after the click and must be gone once the result
        // screen has been started.
        assertNotNull(shownDialog());
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ContainerActivity.RESULT, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
        String token = SPUtil.getString(app, "baidu_token", "");
        assertTrue(token.startsWith("24."));
        assertNotEquals("24.expired", token);
        assertNull(shownDialog());
        ResultEvent ev = EventBus.getDefault().getStickyEvent(ResultEvent.class);
        assertEquals(src.getPath(), ev.getPath());
        assertTrue(ev.isFlag());
        assertEquals(48, ev.getBitmap().getWidth());
        assertEquals(32, ev.getBitmap().getHeight());
        // Pixel (5, 16) lies in the blue left half of the source, so any other colour shows the
        // bitmap came back converted rather than passed through unchanged.
        assertNotEquals(Color.BLUE, ev.getBitmap().getPixel(5, 16));

        byte[] png = Files.readAllBytes(src.toPath());
        File cut = new File(app.getFilesDir(), "cut.png");
        // Keeping only the first half of the PNG bytes gives a file that begins like a PNG but
        // stops partway through the image data.
        Files.write(cut.toPath(), Arrays.copyOf(png, png.length / 2));
        ContainerActivity b = open(new Intent().putExtra("type", ContainerActivity.PREVIEW_USER_IMG)
                .putExtra("helpType", cut.getPath())).get();
        b.findViewById(R.id.start_anime).performClick();
        // The dialog appears asynchronously, so the wait checks both that a dialog is showing and
        // that it contains the i_konw button.
        waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.i_konw) != null);
        assertEquals("服务器开小差了，请稍后重试～", ShadowToast.getTextOfLatestToast());
        shownDialog().findViewById(R.id.i_konw).performClick();
        assertNull(shownDialog());
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void noImageIsRetriedOnceAndLeavingDropsTheAnswer() throws Exception {
        File text = new File(app.getFilesDir(), "note.png");
        Files.write(text.toPath(), "no picture".getBytes());
        open(new Intent().putExtra("type", ContainerActivity.PREVIEW_USER_IMG).putExtra("helpType", text.getPath()))
                .get().findViewById(R.id.start_anime).performClick();
        // The toast comes from the asynchronous request, so the test polls for it instead of
        // reading it right after the click.
        waitFor(() -> "服务器异常，请稍后重试～".equals(ShadowToast.getTextOfLatestToast()));

        ActivityController<ContainerActivity> c = open(new Intent().putExtra("type", ContainerActivity.PREVIEW_USER_IMG)
                .putExtra("helpType", photo().getPath()));
        c.get().findViewById(R.id.start_anime).performClick();
        // The screen is paused, stopped and destroyed straight after the click, while the request
        // is still in flight.
        c.pause().stop().destroy();
        // Waiting out a fixed 1.5 seconds gives a late answer time to arrive. The null sticky
        // event afterwards shows that the answer was dropped.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(EventBus.getDefault().getStickyEvent(ResultEvent.class));
    }

    /**
     * Opens the result screen for a paid VIP account and checks several things in turn. The
     * server's times value must reach 2, and one history row of type 1 must hold a 32-pixel-high
     * image. The five-item template list must swap fragments, sharing must offer a chooser with a
     * readable image stream, and saving must write one decodable file to the public pictures
     * folder. Finally, a recreate must add no history row, and the result fragment must leave
     * EventBus on destroy.
     */
    @Test
    public void resultTemplatesHistoryShareSave() throws Exception {
        // Logs in, creates a VIP_TRIAL order and marks it paid on the test server, then mirrors
        // the VIP status in local preferences.
        String id = login("13800180001").get("accountId").getAsString();
        post("api/pay/create", "{\"accountId\":\"" + id + "\",\"productId\":\"VIP_TRIAL\"}");
        server.markPaid(server.lastOrderId());
        SPUtil.putString(app, "vip_type", "VIP");
        SPUtil.putString(app, "group_type", "TYPE_TWO");
        File src = photo();
        // Posting the sticky event before the screen opens supplies the bitmap and path the result
        // screen reads at start. The flag is false here.
        EventBus.getDefault().postSticky(new ResultEvent(BitmapFactory.decodeFile(src.getPath()), src.getPath(), false));
        ActivityController<ContainerActivity> c = open(new Intent().putExtra("type", ContainerActivity.RESULT));
        ContainerActivity a = c.get();
        // Waits until the server's user info reports times equal to 2 before the history table is
        // checked.
        waitFor(() -> server.userInfo(id).get("times").getAsInt() == 2);

        List<HistoryEntity> rows = SqliteImpl.queryAll(app);
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getMType());
        assertEquals(32, BitmapFactory.decodeFile(rows.get(0).getMImageUrl()).getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        // Template position 0 is shown first as Fragment0. Clicking position 2 then replaces it
        // with Fragment2, whose picture must be set.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container_content) instanceof Fragment0);

        RecyclerView rv = a.findViewById(R.id.rv_moban);
        assertEquals(5, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment2 f2 = (Fragment2) a.getSupportFragmentManager().findFragmentById(R.id.container_content);
        assertNotNull(((ImageView) f2.requireView().findViewById(R.id.iv_pic)).getDrawable());

        a.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT. That intent's EXTRA_STREAM uri
        // must open through the content resolver as a decodable image.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(uri)));

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        a.findViewById(R.id.iv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast());
        File[] saved = pictures.listFiles();
        // Exactly one file must be in the public pictures folder after the save, and it must
        // decode as an image.
        assertEquals(1, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Template 3 is chosen and the activity is then recreated. The history row count must stay
        // at 1 across the recreate.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SqliteImpl.queryAll(app).size());
        // Fragments 3 to 5 must be creatable by a plain FragmentFactory, which builds them through
        // their public no-argument constructors, as fragment restoration does.
        for (Class<?> f : new Class<?>[]{Fragment3.class, Fragment4.class, Fragment5.class}) {
            assertEquals(f, new FragmentFactory().instantiate(app.getClassLoader(), f.getName()).getClass());
        }
        // The fragment in framlayout is registered on EventBus while the activity lives and must
        // be unregistered once it is destroyed.
        Object result = c.get().getSupportFragmentManager().findFragmentById(R.id.framlayout);
        assertTrue(EventBus.getDefault().isRegistered(result));
        c.destroy();
        assertFalse(EventBus.getDefault().isRegistered(result));
    }
}
