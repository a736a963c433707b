/*
 * Checks that the about screen shows its title and version text, and that each of the two
 * agreement links in the shared text view opens the web screen with its index in the "i" extra.
 */
package com.elnorio.manhuaxiangji.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.elnorio.manhuaxiangji.AppTest;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.ui.user.activity.AboutMeActivity;
import com.elnorio.manhuaxiangji.ui.user.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutTest extends AppTest {
    @Test
    public void versionAndLinks() {
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.t2)).getText().toString());
        TextView links = about.findViewById(R.id.one_text);
        // Label order matters: the loop expects the first link to carry index 0 and the second
        // index 1 in the intent that SplashTest.link returns.
        String[] labels = {"《用户协议》", "《隐私政策》"};
        for (int i = 0; i < 2; i++) {
            Intent intent = SplashTest.link(about, links, labels[i]);
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i, intent.getIntExtra("i", -1));
        }
    }
}
