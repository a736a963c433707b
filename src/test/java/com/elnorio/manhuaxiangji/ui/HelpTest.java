/*
 * Tests the help screen's list. Its first five rows open the feedback form in ContainerActivity
 * mode 3 with the row's title, and submitting sends the category code, account id and text to the
 * test server. The sixth row instead shows a contact dialog. That dialog copies a service id to
 * the clipboard, shows a toast and launches a messaging app, staying open afterwards.
 */
package com.elnorio.manhuaxiangji.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnorio.manhuaxiangji.AppTest;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.ui.user.activity.HelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class HelpTest extends AppTest {

    /**
     * Builds the row view from the adapter, because ListView.performItemClick needs a view, then
     * uses the position as both position and id.
     */
    private static void choose(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Returns the most recent feedback the test server received, or null when it has received
     * none.
     */
    private Map<String, String> lastFeedback() {
        List<Map<String, String>> all = server.feedbacks();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    // job 9
    @Test
    public void categoryFormSendsItsCode() throws Exception {
        String acc = login("13700090009").get("accountId").getAsString();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = help.findViewById(R.id.help_list);
        // The codes line up with list positions 0 to 4, so a row sending the wrong code fails the
        // map comparison.
        String[] codes = {"UI", "FUNCTION", "CONTENT", "OTHER", "PROD_SUGGEST"};
        for (int i = 0; i < codes.length; i++) {
            choose(list, i);
            Intent open = shadowOf(help).getNextStartedActivity();
            assertEquals(3, open.getIntExtra("type", 0));
            Activity form = Robolectric.buildActivity(ContainerActivity.class, open).setup().get();
            assertEquals(open.getStringExtra("helpType"), ((TextView) form.findViewById(R.id.help_title)).getText());
            EditText content = form.findViewById(R.id.help_content);
            // On the first row only, a text of exactly four characters is rejected: a toast
            // appears, the form stays open and nothing reaches the server.
            if (i == 0) {
                content.setText("四个字符");
                form.findViewById(R.id.help_commit).performClick();
                assertEquals("填写内容不可小于4个字符", ShadowToast.getTextOfLatestToast());
                assertFalse(form.isFinishing());
                assertNull(lastFeedback());
            }
            String text = "第" + i + "条反馈";
            content.setText(text);
            form.findViewById(R.id.help_commit).performClick();
            // Submission is asynchronous, so waiting until the form finishes guarantees the toast
            // and the server record are in place.
            waitFor(form::isFinishing);
            assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
            assertEquals(Map.of("accountId", acc, "type", codes[i], "content", text), lastFeedback());
        }
    }

    // job 9: contact service
    @Test
    public void contactServiceCopiesWeChatId() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Row 5 starts no activity; it only shows the contact dialog.
        choose(help.findViewById(R.id.help_list), 5);
        assertNull(shadowOf(help).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin_service).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_service", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("微信号已为您添加到粘贴板", ShadowToast.getTextOfLatestToast());
        Intent wechat = shadowOf(help).getNextStartedActivity();
        // The launched intent targets the messaging app's package, and the dialog must still be
        // showing afterwards.
        assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
