/*
 * Checks UserActivity, the user centre, in three states: logged in with a paid plan, logged in
 * with an account id the server does not know, and logged out. history runs before each test and
 * inserts two history rows, of types 1 and 2, into the local database. Logged in, the screen
 * fetches info from the test server, shows the name and expiry, and stores values in
 * MyApplication.mApp and SPUtil. Logged out, it shows fixed texts and an empty history list,
 * though the database still holds the rows.
 */
package com.elnorio.manhuaxiangji.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnorio.manhuaxiangji.AppTest;
import com.elnorio.manhuaxiangji.MyApplication;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.db.bean.HistoryEntity;
import com.elnorio.manhuaxiangji.db.helper.SqliteImpl;
import com.elnorio.manhuaxiangji.ui.ContainerActivity;
import com.elnorio.manhuaxiangji.ui.function.adapter.HistroyAdapter;
import com.elnorio.manhuaxiangji.ui.splash.LoginActivity;
import com.elnorio.manhuaxiangji.ui.splash.LoginTest;
import com.elnorio.manhuaxiangji.ui.user.activity.UserActivity;
import com.elnorio.manhuaxiangji.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class UserCentreTest extends AppTest {
    @Before
    public void history() throws Exception {
        // One row per type. The image paths point nowhere because only the rows' order and count
        // are checked.
        for (int type = 1; type <= 2; type++) {
            HistoryEntity e = new HistoryEntity();
            e.setMImageUrl("/none/" + type + ".png");
            e.setMType(type);
            SqliteImpl.insertFile(app, e);
        }
    }

    private static String text(UserActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the adapter's data list directly, so no layout pass is needed.
     */
    private static List<HistoryEntity> rows(UserActivity a) {
        return ((HistroyAdapter) ((RecyclerView) a.findViewById(R.id.history_list)).getAdapter()).getData();
    }

    @Test
    public void loggedInShowsServerInfoAndHistory() throws Exception {
        String mobile = "13800000501", id = login(mobile).get("accountId").getAsString();
        // Creates a VIP_MONTH order and marks it paid, so the server reports a VIP expiry time.
        server.markPaid(post("api/pay/create", "{\"accountId\":\"" + id + "\",\"productId\":\"VIP_MONTH\"}")
                .get("result").getAsString());
        ActivityController<UserActivity> c = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity a = c.get();
        // The nickname uses the last four digits of the mobile: "13800000501" gives "用户0501".
        waitFor(() -> "用户0501".equals(text(a, R.id.user_name)));
        String expire = server.userInfo(id).get("vipExpireTime").getAsString();
        // Only the part of the expiry before the first space is shown, followed by 过期.
        assertEquals(expire.split(" ")[0] + "过期", text(a, R.id.vip_time));
        assertEquals("立即续费", text(a, R.id.vip_gy));
        assertEquals("用户0501", MyApplication.mApp.nickName);
        assertEquals(expire, MyApplication.mApp.vipTime);
        assertEquals("VIP", SPUtil.getString(app, "vip_type", ""));
        assertEquals("TYPE_ONE", SPUtil.getString(app, "group_type", ""));
        List<HistoryEntity> rows = rows(a);
        assertEquals(2, rows.size());
        // Newest first: the type 2 row, inserted last, comes first.
        assertEquals(2, rows.get(0).getMType());
        assertEquals(1, rows.get(1).getMType());
        // The toolbar's right image opens the settings screen, ContainerActivity with type 1.
        a.findViewById(R.id.toolbar_right_img).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", -1));
        // With an empty token, resuming switches to the logged-out texts and clears the history
        // list.
        SPUtil.putToken(app, "");
        c.pause().resume();
        assertEquals("未登录", text(a, R.id.user_name));
        assertEquals("开通高级版", text(a, R.id.vip_time));
        assertEquals("立即开通", text(a, R.id.vip_gy));
        assertEquals(0, rows(a).size());
    }

    @Test
    public void unknownAccountIsRegisteredElseSessionEnds() throws Exception {
        String mobile = "13800000502";
        login(mobile);
        // An unknown account id with a valid token: the screen stores the server's account id for
        // this mobile, and with no purchase shows the not-opened texts.
        SPUtil.putAccId(app, "unknown-to-server");
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        waitFor(() -> "用户0502".equals(text(a, R.id.user_name)));
        assertEquals(server.accountIdOf(mobile), SPUtil.getAccId(app));
        assertEquals("开通高级版", text(a, R.id.vip_time));
        assertEquals("立即开通", text(a, R.id.vip_gy));

        SPUtil.putAccId(app, "unknown-to-server");
        // With an expired token as well, the session ends: the token is reset, the account id and
        // mobile are removed, and login opens.
        SPUtil.putToken(app, "expired-token");
        UserActivity b = Robolectric.buildActivity(UserActivity.class).setup().get();
        waitFor(() -> "token_null".equals(SPUtil.getToken(app)));
        assertEquals("身份过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUtil.getAccId(app));
        assertEquals("none", SPUtil.getString(app, "mobile", "none"));
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutShowsLoggedOutTextsAndHeadOpensLogin() {
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("未登录", text(a, R.id.user_name));
        assertEquals("开通高级版", text(a, R.id.vip_time));
        assertEquals("立即开通", text(a, R.id.vip_gy));
        assertEquals(0, rows(a).size());
        // The history rows are still in the database even though the logged-out list is empty.
        assertNotEquals(0, SqliteImpl.queryAll(app).size());
        // Logged out, both the head image and the VIP area lead to LoginActivity.
        tap(a.findViewById(R.id.user_head));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tap(a.findViewById(R.id.vip_layout));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
