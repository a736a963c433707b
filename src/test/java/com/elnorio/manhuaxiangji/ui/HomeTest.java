/*
 * Checks HomeActivity's permission explanation dialog, its entry buttons, login state read from
 * the stored token, and member state reloaded from the server on resume. In the permission test no
 * permissions are granted, so each new activity shows a dialog that can't be cancelled. After
 * CAMERA alone is granted, the third activity asks only for the two storage permissions. buy
 * creates an order through the test server and marks it paid; each pause and resume then makes the
 * activity query the server again.
 */
package com.elnorio.manhuaxiangji.ui;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.elnorio.manhuaxiangji.AppTest;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.ui.function.activity.CameraActivity;
import com.elnorio.manhuaxiangji.ui.function.activity.HomeActivity;
import com.elnorio.manhuaxiangji.ui.user.activity.UserActivity;
import com.elnorio.manhuaxiangji.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

public class HomeTest extends AppTest {
    private HomeActivity home() {
        // Granting all three permissions first means no explanation dialog appears, which
        // entriesOpenTheirScreens checks with assertNull.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private Intent click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        // Returns null if the click started nothing, and callers would then fail when they read
        // the component.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void permissionExplanationAndRequest() {
        // Nothing is granted yet, so this activity shows the explanation dialog during setup.
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(shadowOf(d).isCancelable());
        d.findViewById(R.id.permission_cancel).performClick();
        assertFalse(d.isShowing());
        // Cancelling closes the dialog without making any permission request.
        assertNull(shadowOf(first).getLastRequestedPermission());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog d2 = ShadowDialog.getLatestDialog();
        assertNotSame(d, d2);
        d2.findViewById(R.id.permission_ok).performClick();
        assertFalse(d2.isShowing());
        ShadowActivity.PermissionsRequest req = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA), Arrays.asList(req.requestedPermissions));
        // The grant on the shadow matches the result array, so later permission checks in the
        // activity see CAMERA as granted.
        shadowOf(app).grantPermissions(CAMERA);
        home.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // showedToast searches every toast shown so far, while getTextOfLatestToast sees only the
        // last one. The denial toast must come first and the partial-success toast last.
        assertTrue(ShadowToast.showedToast("权限被拒绝，请手动授予权限"));
        assertEquals("权限获取成功，部分权限未正常授予", ShadowToast.getTextOfLatestToast());
        // pre_code is written asynchronously, so the wait lasts until it is no longer the default
        // 0.
        waitFor(() -> SPUtil.getInt(app, "pre_code", 0) != 0);
        assertEquals(1023, SPUtil.getInt(app, "pre_code", 0));

        // CAMERA is now granted, so confirming this dialog requests only the two storage
        // permissions.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotSame(d2, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_ok).performClick();
        assertEquals(Arrays.asList(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(again).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void entriesOpenTheirScreens() {
        HomeActivity home = home();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(UserActivity.class.getName(), click(home, R.id.to_user).getComponent().getClassName());
        // Each pair is a button id and the "type" extra that the ContainerActivity intent must
        // carry.
        int[][] containers = {{R.id.to_activity, ContainerActivity.VIP}, {R.id.to_cut, ContainerActivity.CUT},
                {R.id.to_renwu, ContainerActivity.PREVIEW}};
        for (int[] c : containers) {
            Intent i = click(home, c[0]);
            assertEquals(ContainerActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(c[1], i.getIntExtra("type", -1));
        }
        // Both the camera entry and the anime entry open CameraActivity with funId 0.
        for (int id : new int[]{R.id.to_camear, R.id.to_anime}) {
            Intent i = click(home, id);
            assertEquals(CameraActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(0, i.getIntExtra("funId", -1));
        }
    }

    @Test
    public void emptyTokenIsLoggedOut() throws IOException {
        HomeActivity home = home();
        // getToken reports "token_null" both when nothing is stored and after an empty string is
        // stored.
        assertEquals("token_null", SPUtil.getToken(app));
        assertFalse(home.isLogin());
        String token = login("13800010001").get("token").getAsString();
        assertTrue(home.isLogin());
        assertEquals(token, SPUtil.getToken(app));
        SPUtil.putToken(app, "");
        assertEquals("token_null", SPUtil.getToken(app));
        assertFalse(home.isLogin());
    }

    private void buy(String accountId, String productId) throws IOException {
        // The JSON body is built by concatenation, so the ids are inserted exactly as given.
        String order = post("api/pay/create", "{\"accountId\":\"" + accountId + "\",\"productId\":\"" + productId + "\"}")
                .get("result").getAsString();
        assertTrue(server.markPaid(order));
    }

    @Test
    public void vipGatesFollowServer() throws IOException {
        String b = login("13800010002").get("accountId").getAsString();
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        View offer = home.findViewById(R.id.to_activity);
        // Member data arrives asynchronously after setup. A fresh account is NORMAL with an empty
        // group type.
        waitFor(() -> !SPUtil.getString(app, "vip_type", "").isEmpty());
        assertEquals("NORMAL", SPUtil.getString(app, "vip_type", ""));
        assertFalse(home.isVip());
        assertEquals("", home.getGroupType());

        buy(b, "VIP_MONTH");
        // Pausing and resuming makes the activity fetch member data again after the purchase.
        c.pause().resume();
        waitFor(home::isVip);
        assertEquals("TYPE_ONE", home.getGroupType());
        assertEquals(0, home.getTimes());
        // The offer stays visible on the resume that made the account VIP and is hidden on the
        // next resume.
        assertEquals(View.VISIBLE, offer.getVisibility());
        c.pause().resume();
        assertEquals(View.INVISIBLE, offer.getVisibility());

        // Logging in a second account switches the session. A trial alone gives TYPE_TWO with 3
        // uses.
        String a = login("13800010003").get("accountId").getAsString();
        buy(a, "VIP_TRIAL");
        c.pause().resume();
        waitFor(() -> "TYPE_TWO".equals(home.getGroupType()));
        assertEquals(3, home.getTimes());
        c.pause().resume();
        assertEquals(View.VISIBLE, offer.getVisibility());

        // Buying a month and a second trial on the same account gives TYPE_ONE. The count becomes
        // 6, which is 3 for each of the two trials.
        buy(a, "VIP_MONTH");
        buy(a, "VIP_TRIAL");
        c.pause().resume();
        waitFor(() -> "TYPE_ONE".equals(home.getGroupType()));
        assertEquals(6, home.getTimes());
        assertTrue(home.isVip());
    }
}
