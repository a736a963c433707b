/*
 * Robolectric checks of the photo result screen and the history list in the user centre. A red
 * bitmap is posted as a sticky EventBus event, and PhotoResultActivity is then expected to write a
 * PNG to the cache directory and add a history row through SqliteImpl. UserActivity's list is
 * checked for newest-first order, labels per type, opening a full view, saving to the public
 * Pictures directory, sharing through a chooser, and deleting from both the adapter and the
 * database. RecyclerViews are measured and laid out at a fixed 1080x1920 so their view holders
 * exist before any click.
 */
package com.elnorio.manhuaxiangji.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnorio.manhuaxiangji.AppTest;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.db.bean.HistoryEntity;
import com.elnorio.manhuaxiangji.db.helper.SqliteImpl;
import com.elnorio.manhuaxiangji.ui.function.activity.HistorySaveActivity;
import com.elnorio.manhuaxiangji.ui.function.activity.PhotoResultActivity;
import com.elnorio.manhuaxiangji.ui.function.adapter.HistroyAdapter;
import com.elnorio.manhuaxiangji.ui.user.activity.UserActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HistoryTest extends AppTest {

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives create, start, postCreate, resume and visible, so the returned activity's
        // views are ready to click.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** PhotoActivity's hand-over: a sticky bitmap, then the result screen. */
    private ActivityController<PhotoResultActivity> result(int w, int h) {
        // The size varies per call so later width checks can tell the pictures apart, e.g. 30x20
        // against 70x20.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The event is posted before the activity is built, so it is already waiting when
        // PhotoResultActivity reads it during setup.
        EventBus.getDefault().postSticky(bitmap);
        return Robolectric.buildActivity(PhotoResultActivity.class).setup();
    }

    /** A result screen left by its back button, as before the next one opens. */
    private String saved(int w, int h) {
        ActivityController<PhotoResultActivity> c = result(w, h);
        // The back button only marks the activity as finishing, so pause, stop and destroy are
        // driven by hand to finish its lifecycle. The path is read after destroy and is still
        // returned.
        c.get().findViewById(R.id.tv_back).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        return c.get().getUrl();
    }

    private static Bitmap shown(ImageView view) {
        // The casts fail the test with a ClassCastException if the view holds anything but a
        // BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static List<File> pictures() {
        File[] f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // listFiles returns null when the directory is missing or can't be listed, and that case
        // counts as no saved pictures.
        return f == null ? new ArrayList<>() : List.of(f);
    }

    private void assertShares(Activity activity, int width) throws Exception {
        // Each call consumes one started intent from the shadow, which must be a chooser that
        // wraps an ACTION_SEND image intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.elnorio.manhuaxiangji.fileprovider", uri.getAuthority());
        // Reading the content URI back through the resolver checks that the provider serves an
        // image of the expected width.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(width, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    // job 15
    @Test
    public void photoResultWritesHistoryAndShares() throws Exception {
        PhotoResultActivity activity = result(64, 48).get();
        assertEquals(64, shown(activity.findViewById(R.id.iv_result)).getWidth());
        List<HistoryEntity> rows = SqliteImpl.queryAll(app);
        assertEquals(1, rows.size());
        // Pictures from the result screen are stored with type 2; the anime picture in the next
        // test is inserted by hand with type 1.
        assertEquals(2, rows.get(0).getMType());
        assertEquals(activity.getUrl(), rows.get(0).getMImageUrl());
        assertEquals(app.getCacheDir(), new File(activity.getUrl()).getParentFile());
        Bitmap written = BitmapFactory.decodeFile(activity.getUrl());
        assertEquals(64, written.getWidth());
        assertEquals(48, written.getHeight());

        activity.findViewById(R.id.tv_share).performClick();
        assertShares(activity, 64);

        activity.findViewById(R.id.tv_save).performClick();
        // Saving to the album completes asynchronously, so this polls until exactly one file
        // exists.
        waitFor(() -> pictures().size() == 1);
        assertEquals(64, BitmapFactory.decodeFile(pictures().get(0).getPath()).getWidth());
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast());
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A RecyclerView binds no holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null. It is run again on each call so the
        // latest adapter data is bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private PopupWindow menu(RecyclerView list, int position) {
        row(list, position).itemView.findViewById(R.id.iv_doing).performClick();
        // The row's menu button opens a PopupWindow, which the application shadow exposes as the
        // latest one.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    // job 6, SqliteImpl order and delete
    @Test
    public void historyOpensSavesSharesAndDeletes() throws Exception {
        login("13800060006");
        // Three entries are added in this order: a 30x20 result, a 50x40 PNG inserted directly
        // with type 1, and a 70x20 result.
        String oldest = saved(30, 20);
        File anime = new File(app.getCacheDir(), "anime.png");
        Bitmap pic = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(anime)) {
            pic.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HistoryEntity e = new HistoryEntity();
        e.setMImageUrl(anime.getPath());
        e.setMType(1);
        SqliteImpl.insertFile(app, e);
        String newest = saved(70, 20);

        UserActivity user = start(UserActivity.class, new Intent(app, UserActivity.class));
        waitFor(() -> "用户0006".contentEquals(((TextView) user.findViewById(R.id.user_name)).getText()));
        RecyclerView list = user.findViewById(R.id.history_list);
        HistroyAdapter adapter = (HistroyAdapter) list.getAdapter();
        // The adapter lists entries newest first, the reverse of insertion order.
        assertEquals(List.of(newest, anime.getPath(), oldest), paths(adapter.getData()));
        // Rows with type 1 and type 2 must show different label texts.
        assertEquals("动漫人像", ((TextView) row(list, 1).itemView.findViewById(R.id.tv_his)).getText().toString());
        assertEquals("百变滤镜", ((TextView) row(list, 2).itemView.findViewById(R.id.tv_his)).getText().toString());

        // Position 1 holds the 50x40 picture, so the full view must show width 50. Its intent is
        // then started by hand.
        row(list, 1).itemView.findViewById(R.id.iv_his).performClick();
        Intent open = shadowOf(user).getNextStartedActivity();
        assertEquals(HistorySaveActivity.class.getName(), open.getComponent().getClassName());
        HistorySaveActivity full = start(HistorySaveActivity.class, open);
        ImageView img = full.findViewById(R.id.imgss);
        assertEquals(50, shown(img).getWidth());
        img.performLongClick();
        // A long click opens a dialog, and its ll_1 option saves the picture; a height of 40 shows
        // that the picture at position 1 was saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_1).performClick();
        waitFor(() -> pictures().size() == 1);
        assertEquals(40, BitmapFactory.decodeFile(pictures().get(0).getPath()).getHeight());
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());

        // Position 2 is the oldest entry, so the shared image must be 30 wide.
        menu(list, 2).getContentView().findViewById(R.id.tv_share).performClick();
        assertShares(user, 30);

        PopupWindow popup = menu(list, 1);
        popup.getContentView().findViewById(R.id.tv_delete).performClick();
        assertFalse(popup.isShowing());
        assertEquals(List.of(newest, oldest), paths(adapter.getData()));
        // queryAll returns rows in insertion order, oldest first, and the deleted entry is gone
        // from both lists.
        assertEquals(List.of(oldest, newest), paths(SqliteImpl.queryAll(app)));
        // Laying the list out again makes its children match the two remaining rows.
        row(list, 0);
        assertEquals(2, list.getChildCount());
    }

    private static List<String> paths(List<HistoryEntity> rows) {
        List<String> p = new ArrayList<>();
        for (HistoryEntity r : rows) p.add(r.getMImageUrl());
        return p;
    }
}
