/*
 * Checks the profile screen: nickname editing, avatar upload, phone number masking, and behaviour
 * offline or when requests fail, against the server from the base class. profile() logs in, opens
 * UserActivity and waits for the name built from the digits after the seventh, then opens
 * UserInfoActivity. Nickname edits go through a ContainerActivity form of type 2. Avatars are
 * picked through an ACTION_GET_CONTENT request whose result the shadow delivers.
 */
package com.elnorio.manhuaxiangji.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnorio.manhuaxiangji.AppTest;
import com.elnorio.manhuaxiangji.MyApplication;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.ui.user.activity.UserActivity;
import com.elnorio.manhuaxiangji.ui.user.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class ProfileTest extends AppTest {

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logged in, the user centre loads the profile; then the profile screen opens. */
    private UserInfoActivity profile(String mobile) throws Exception {
        login(mobile);
        UserActivity user = start(UserActivity.class, new Intent(app, UserActivity.class));
        // substring(7) of an 11-digit number keeps the last four digits, e.g. 13912345678 gives
        // 5678.
        String name = "用户" + mobile.substring(7);
        waitFor(() -> name.contentEquals(((TextView) user.findViewById(R.id.user_name)).getText()));
        return start(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
    }

    private static String content(ListView list, int position) {
        // getView with a null convertView inflates a fresh row from the current data, so the list
        // never needs a layout pass.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.edit_content)).getText().toString();
    }

    private static String save(Activity form, String name) {
        ((EditText) form.findViewById(R.id.nick_name)).setText(name);
        form.findViewById(R.id.title_right).performClick();
        // Returns the latest toast text, which is null if none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    // job 8: nickname
    @Test
    public void nicknameReachesServerAndScreen() throws Exception {
        UserInfoActivity info = profile("13912345678");
        String acc = server.accountIdOf("13912345678");
        ListView list = info.findViewById(R.id.edit_list);
        assertEquals("用户5678", content(list, 0));
        // Masking keeps the first four and the last three digits: 1391****678.
        assertEquals("1391****678", content(list, 1));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent edit = shadowOf(info).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("type", 0));
        Activity form = start(ContainerActivity.class, edit);
        assertEquals("用户5678", ((EditText) form.findViewById(R.id.nick_name)).getText().toString());

        // Fourteen characters are rejected, a name equal to the current one after trimming is
        // rejected, and an empty name is rejected once clearing has hidden the clear button.
        assertEquals("昵称太长了", save(form, "一二三四五六七八九十一二三四"));
        assertEquals("还没有修改哦", save(form, " 用户5678 "));
        form.findViewById(R.id.name_clear).performClick();
        assertEquals(View.INVISIBLE, form.findViewById(R.id.name_clear).getVisibility());
        assertEquals("不能为空", save(form, ""));
        assertFalse(form.isFinishing());

        // Thirteen characters are accepted, so the form finishes.
        String name = "一二三四五六七八九十一二三";
        save(form, name);
        assertTrue(form.isFinishing());
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(name, server.userInfo(acc).get("nickname").getAsString());
        // Rereading the row shows the new name without reopening the profile screen.
        assertEquals(name, content(list, 0));
        assertEquals(name, MyApplication.mApp.nickName);
    }

    private void pick(Activity info, File file) {
        info.findViewById(R.id.head_layout).performClick();
        // The head area starts a content request for a result, and receiveResult hands back the
        // file's Uri as if it had been picked.
        ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private File png() throws Exception {
        File png = new File(app.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    // job 8: avatar
    @Test
    public void pickedAvatarIsUploadedAndStored() throws Exception {
        UserInfoActivity info = profile("13987654321");
        String acc = server.accountIdOf("13987654321");

        File text = new File(app.getCacheDir(), "note.txt");
        // Text content is refused, and the stored avatar stays empty.
        Files.write(text.toPath(), "not an image".getBytes());
        pick(info, text);
        waitFor(() -> "仅支持jpg,png格式图片".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", server.userInfo(acc).get("headImg").getAsString());

        File png = png();
        pick(info, png);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String head = server.userInfo(acc).get("headImg").getAsString();
        // The stored URL points at the test server's /files/ path and must serve the same bytes
        // that were uploaded.
        assertTrue(head, head.startsWith("http://127.0.0.1:" + server.port() + "/files/"));
        try (InputStream in = new URL(head).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }
        assertEquals(head, MyApplication.mApp.userHead);
        // Uploading an avatar leaves the nickname unchanged.
        assertEquals("用户4321", server.userInfo(acc).get("nickname").getAsString());
    }

    // job 8: only the middle of the number is masked; a screen opened offline takes an avatar once online; failures are told
    @Test
    public void maskingOfflineOpenAndFailures() throws Exception {
        UserInfoActivity online = profile("12341234567");
        // 12341234567 is masked as 1234****567.
        assertEquals("1234****567", content(online.findViewById(R.id.edit_list), 1));
        String acc = server.accountIdOf("12341234567");

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo on = cm.getActiveNetworkInfo();
        // With no active network the screen shows the offline toast when it opens. The network is
        // restored before the picks.
        shadowOf(cm).setActiveNetworkInfo(null);
        UserInfoActivity info = start(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
        assertEquals("无网络连接！", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(on);
        File png = png();
        // Each endpoint fails in turn. Resetting the toasts makes the wait see only the new
        // failure toast.
        for (String failing : new String[]{"/api/user/upload", "/api/user/edit"}) {
            server.failing.add(failing);
            ShadowToast.reset();
            pick(info, png);
            waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            server.failing.clear();
        }
        // The same screen, opened offline, uploads successfully once nothing fails.
        pick(info, png);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户4567", server.userInfo(acc).get("nickname").getAsString());

        // A number of only four digits is shown as it is, without a mask.
        MyApplication.mApp.mobile = "1234";
        UserInfoActivity shortNumber = start(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
        assertEquals("1234", content(shortNumber.findViewById(R.id.edit_list), 1));
    }
}
