/*
 * Covers the account-cancellation flow reached from row 6 of the help list. If no request was
 * filed yet, the row shows a confirm dialog. Its next button opens CancelActivity with isCancel
 * false, and that activity sends the request to /api/user/cancel itself. If a request already
 * exists, CancelActivity opens straight away with isCancel true and shows the stored time. Both
 * tests log in first and compare the screen text with the server's applyCancelTime.
 */
package com.elnorio.manhuaxiangji.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnorio.manhuaxiangji.AppTest;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.ui.user.activity.CancelActivity;
import com.elnorio.manhuaxiangji.ui.user.activity.HelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CancelTest extends AppTest {
    private static HelpActivity tapCancelRow() {
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = h.findViewById(R.id.help_list);
        // Row 6 must be the cancel entry, or the taps below would test a different screen.
        assertEquals("注销账号", list.getAdapter().getItem(6));
        // performItemClick with a freshly built row view fires the list's item listener as a user
        // tap would.
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        return h;
    }

    private static String text(CancelActivity c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    @Test
    public void firstApplicationGoesThroughDialogAndApplies() throws Exception {
        String mobile = "13800001001", id = login(mobile).get("accountId").getAsString();
        HelpActivity h = tapCancelRow();
        // The dialog appears only after the server answers whether a request exists, hence the
        // wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.cancel_next).performClick();
        assertFalse(d.isShowing());
        Intent next = shadowOf(h).getNextStartedActivity();
        assertEquals(CancelActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isCancel", true));
        // Nothing is filed yet at this point; CancelActivity sends the request, not the dialog.
        assertNull(server.userInfo(id).get("applyCancelTime"));
        // The first launch runs with the endpoint failing and must show the network-error toast.
        // Clearing the failure lets the second launch succeed.
        server.failing.add("/api/user/cancel");
        Robolectric.buildActivity(CancelActivity.class, next).setup();
        waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        server.failing.clear();
        CancelActivity c = Robolectric.buildActivity(CancelActivity.class, next).setup().get();
        // The wait ends once the server has a time and the screen no longer shows the
        // "cancel_null" text.
        waitFor(() -> server.userInfo(id).get("applyCancelTime") != null && !text(c, R.id.cancel_time).contains("cancel_null"));
        assertEquals("注销申请时间：" + server.userInfo(id).get("applyCancelTime").getAsString(), text(c, R.id.cancel_time));
        assertEquals("注销账号：" + mobile, text(c, R.id.cancel_phone));
        // The cancel button closes the screen.
        c.findViewById(R.id.cancel_but).performClick();
        assertTrue(c.isFinishing());
    }

    @Test
    public void earlierApplicationShownStraightAway() throws Exception {
        String mobile = "13800001002", id = login(mobile).get("accountId").getAsString();
        // The request is filed straight through the API, so the help row finds an existing one and
        // skips the dialog.
        String time = post("api/user/cancel", "{\"accountId\":\"" + id + "\"}").getAsJsonObject("result")
                .get("applyTime").getAsString();
        HelpActivity h = tapCancelRow();
        waitFor(() -> shadowOf(h).peekNextStartedActivity() != null);
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = shadowOf(h).getNextStartedActivity();
        assertEquals(CancelActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isCancel", false));
        CancelActivity c = Robolectric.buildActivity(CancelActivity.class, next).setup().get();
        assertEquals("注销申请时间：" + time, text(c, R.id.cancel_time));
        assertEquals("注销账号：" + mobile, text(c, R.id.cancel_phone));
    }
}
