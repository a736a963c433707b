/*
 * Checks the settings screen, ContainerActivity with type 1, for a logged-in and a logged-out
 * user. entry taps one row of set_list and returns the started activity's class name. When the
 * intent has no component, as for the system app-details page, it returns the intent's action.
 * Logout is checked through the confirm dialog, the cleared stored values, the server refusing the
 * old token and the move to LoginActivity.
 */
package com.elnorio.manhuaxiangji.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.elnorio.manhuaxiangji.AppTest;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.ui.ContainerActivity;
import com.elnorio.manhuaxiangji.ui.splash.LoginActivity;
import com.elnorio.manhuaxiangji.ui.splash.LoginTest;
import com.elnorio.manhuaxiangji.ui.user.activity.AboutMeActivity;
import com.elnorio.manhuaxiangji.ui.user.activity.HelpActivity;
import com.elnorio.manhuaxiangji.ui.user.activity.UserInfoActivity;
import com.elnorio.manhuaxiangji.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class SettingTest extends AppTest {
    /**
     * Set by open and read by entry, so open must run before any entry call.
     */
    private ContainerActivity a;

    private ContainerActivity open() {
        a = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(app, ContainerActivity.class).putExtra("type", 1)).setup().get();
        return a;
    }

    private String entry(int position) {
        ListView list = a.findViewById(R.id.set_list);
        // The clock moves 2 seconds ahead before each tap, so consecutive taps are well apart in
        // time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        // An intent to a system screen carries an action rather than a component.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void entriesOpenTheirScreensAndLogoutEndsSession() throws Exception {
        String mobile = "13800000701";
        login(mobile);
        String token = SPUtil.getToken(app);
        // vip_type and times are seeded so the logout can be seen clearing them.
        SPUtil.putString(app, "vip_type", "VIP");
        SPUtil.putInt(app, "times", 2);
        open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_out).getVisibility());
        assertEquals(UserInfoActivity.class.getName(), entry(0));
        assertEquals(HelpActivity.class.getName(), entry(1));
        assertEquals(AboutMeActivity.class.getName(), entry(2));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, entry(3));

        a.findViewById(R.id.login_out).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.sure).performClick();
        waitFor(a::isFinishing);
        // Logout resets the token to "token_null", clears the account id, sets times to 0 and
        // empties vip_type.
        assertEquals("token_null", SPUtil.getToken(app));
        assertEquals("", SPUtil.getAccId(app));
        assertEquals(0, SPUtil.getInt(app, "times", -1));
        assertEquals("", SPUtil.getString(app, "vip_type", null));
        // The server now refuses the old token, so logout also ended the session on the server.
        assertFalse(post("api/user/newAccount", "{\"token\":\"" + token + "\",\"mobile\":\"" + mobile
                + "\"}").get("success").getAsBoolean());
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutEntriesOpenLogin() {
        open();
        // Logged out, the logout button is invisible and tapping it shows no dialog. The first two
        // rows lead to login, while the about page still opens.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.login_out).getVisibility());
        a.findViewById(R.id.login_out).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LoginActivity.class.getName(), entry(0));
        assertEquals(LoginActivity.class.getName(), entry(1));
        assertEquals(AboutMeActivity.class.getName(), entry(2));
        assertFalse(a.isFinishing());
    }
}
