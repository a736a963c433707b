/*
 * Checks the login screen's two steps against the test server: requesting an SMS code, then
 * logging in with it. open grants the storage permission group before building LoginActivity. The
 * first test covers phone validation and the 60-second resend countdown, driven by idling the main
 * looper. The second covers the agreement checkbox, code format checks, a wrong code, and the
 * session values stored after success.
 */
package com.elnorio.manhuaxiangji.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorio.manhuaxiangji.AppTest;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.utils.SPUtil;
import com.hjq.permissions.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends AppTest {
    private LoginActivity open() {
        // Storage is granted first, so building the activity is not held up by a permission
        // request.
        shadowOf(app).grantPermissions(Permission.Group.STORAGE);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void codeOnlyForValidMobileThenCountdown() {
        LoginActivity a = open();
        TextView send = a.findViewById(R.id.send_code);
        EditText phone = a.findViewById(R.id.edit_phone);
        // An empty number, one starting 148 and a 10-digit one all get the same toast, and the
        // send button stays enabled.
        for (String bad : new String[]{"", "14812345678", "1381234567"}) {
            phone.setText(bad);
            tap(send);
            assertEquals("手机号码为空或不合法", ShadowToast.getTextOfLatestToast());
            assertTrue(send.isEnabled());
        }
        String mobile = "13800000401";
        phone.setText(mobile);
        tap(send);
        assertFalse(send.isEnabled());
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.lastCode(mobile) != null);
        // The countdown reads 60s right after sending and 59s after 1.5 s of looper time, so it
        // ticks once a second. After another 60 s it returns to the default label and the button
        // is enabled again.
        assertEquals("60s", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("59s", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
        assertFalse(a.isFinishing());
    }

    @Test
    public void loginNeedsAgreementAndNumericCodeAndStoresSession() throws Exception {
        LoginActivity a = open();
        String mobile = "13800000402";
        ((EditText) a.findViewById(R.id.edit_phone)).setText(mobile);
        tap(a.findViewById(R.id.send_code));
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        TextView start = a.findViewById(R.id.login_start);
        EditText code = a.findViewById(R.id.edit_pwd);
        code.setText(server.lastCode(mobile));
        tap(start);
        // Even with a correct code, login refuses until the agreement box is checked, so the
        // agreement is checked before the code.
        assertEquals("请先勾选隐私政策与用户协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.login_check)).setChecked(true);
        // Empty and non-numeric codes are rejected on the device with the invalid-code toast.
        for (String bad : new String[]{"", "12a4"}) {
            code.setText(bad);
            tap(start);
            assertEquals("验证码为空或不合法", ShadowToast.getTextOfLatestToast());
        }
        String right = server.lastCode(mobile);
        // Builds a wrong code of the same length by raising the first digit by one, mod 10. For
        // example, "4821" becomes "5821", and a leading 9 wraps to 0.
        code.setText((char) ('0' + (right.charAt(0) - '0' + 1) % 10) + right.substring(1));
        tap(start);
        // The button is disabled while the request is out. After the error it reads the retry
        // label and is enabled again, with the token still "token_null".
        assertFalse(start.isEnabled());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("重新登录", start.getText().toString());
        assertTrue(start.isEnabled());
        assertEquals("token_null", SPUtil.getToken(app));
        code.setText(right);
        tap(start);
        waitFor(a::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(mobile, SPUtil.getString(app, "mobile", null));
        assertEquals(server.accountIdOf(mobile), SPUtil.getAccId(app));
        String token = SPUtil.getToken(app);
        // The server's newAccount endpoint accepts the stored token for this mobile, so the saved
        // session is one the server knows.
        assertTrue(post("api/user/newAccount", "{\"token\":\"" + token + "\",\"mobile\":\"" + mobile + "\"}")
                .get("success").getAsBoolean());
    }
}
