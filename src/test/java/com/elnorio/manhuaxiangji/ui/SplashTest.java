/*
 * Drives the splash screen's first-run consent dialog and checks where each choice leads. The
 * agree and refuse tests press a dialog button, then build a second SplashActivity. That shows
 * whether the saved "isdialog" flag makes a later launch skip the dialog. The link test uses link
 * to pull the clickable spans out of the dialog text and follow each one into WebActivity. web
 * then checks the page title, the loaded asset URL and, for the first link, the script call made
 * once the page finishes.
 */
package com.elnorio.manhuaxiangji.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnorio.manhuaxiangji.AppTest;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.ui.function.activity.HomeActivity;
import com.elnorio.manhuaxiangji.ui.splash.SplashActivity;
import com.elnorio.manhuaxiangji.ui.user.activity.WebActivity;
import com.elnorio.manhuaxiangji.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

public class SplashTest extends AppTest {
    /** Clicks the link span over label in the text view; returns the started intent. */
    static Intent link(Activity a, TextView t, String label) {
        // The movement method is checked first so that a text view with no link handling fails
        // here rather than as a missing link.
        assertTrue(t.getMovementMethod() instanceof LinkMovementMethod);
        Spanned s = (Spanned) t.getText();
        for (ClickableSpan c : s.getSpans(0, s.length(), ClickableSpan.class)) {
            // The match is on the exact text the span covers, so label must include the 《》
            // brackets, as the callers pass it.
            if (label.equals(s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)).toString())) {
                c.onClick(t);
                // Only the first matching span is clicked and its intent returned.
                return shadowOf(a).getNextStartedActivity();
            }
        }
        throw new AssertionError("no link " + label + " in " + s);
    }

    @Test
    public void agreeOpensHomeAndLaterLaunchGoesStraightHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // A non-cancelable dialog cannot be closed with back or an outside tap, so one of the two
        // buttons must be pressed.
        assertFalse(shadowOf(d).isCancelable());
        // Nothing is launched while the dialog is still up.
        assertNull(shadowOf(splash).getNextStartedActivity());
        d.findViewById(R.id.splash_dialog_t).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Agreeing stores "isdialog" as true, the flag the second launch below depends on.
        assertTrue(SPUtil.getBoolean(app, "isdialog", false));
        assertFalse(d.isShowing());
        assertTrue(splash.isFinishing());

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The latest dialog is still the same object, so the second launch opened no new dialog
        // and went straight to HomeActivity.
        assertSame(d, ShadowDialog.getLatestDialog());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void refuseClosesApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.splash_dialog_f).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Refusing leaves the flag unset, so the next launch shows a fresh dialog, which the
        // assertNotSame below checks.
        assertFalse(SPUtil.getBoolean(app, "isdialog", false));
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotSame(d, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreementAndPrivacyLinksOpenWebPages() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.splash_dialog_content);
        web(link(splash, text, "《用户协议》"), 0, "用户协议", "file:///android_asset/network.html", "network.html");
        web(link(splash, text, "《隐私政策》"), 1, "隐私政策", "file:///android_asset/elnorio.html", "elnorio.html");

        // Built without the link intent, WebActivity has no page index, so it finishes and shows
        // the network-error toast.
        WebActivity bad = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertTrue(bad.isFinishing());
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    private void web(Intent intent, int i, String title, String url, String page) throws Exception {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // The "i" extra picks the page: 0 for the agreement, 1 for the privacy policy. The -1
        // default makes a missing extra fail.
        assertEquals(i, intent.getIntExtra("i", -1));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertFalse(web.isFinishing());
        assertEquals(title, ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        WebView view = web.findViewById(R.id.load_network);
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals(url, view.getUrl());
        // The client's onPageFinished is called by hand so that the activity's page-finished step
        // runs.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // For index 0 the activity loads a javascript: URL after the page finishes, so getUrl
        // reports that call. For index 1 the URL stays the asset.
        assertEquals(i == 0 ? "javascript:setCompanyName()" : url, view.getUrl());
        String html = new String(app.getAssets().open(page).readAllBytes(), StandardCharsets.UTF_8);
        // The asset must contain the title, and for index 0 it must also define the setCompanyName
        // function that the call above invokes.
        assertTrue(html.contains(title) && (i == 1 || html.contains("function setCompanyName")));
    }
}
