package com.elnorio.manhuaxiangji;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.elnorio.manhuaxiangji.pay.manager.PayManager;
import com.elnorio.manhuaxiangji.utils.MyUtils;
import com.elnorio.manhuaxiangji.utils.SPUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** One sandbox for all tests (native graphics: real bitmaps). Runs each test in the app's own MyApplication, with the stand-in server of stubs/ on the port the app's settings name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected static StubServer server;
    protected MyApplication app;

    @Before
    public void startServer() throws IOException {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        if (server == null) {
            server = StubServer.start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
        }
        server.failing.clear();
        // The app's static state outlives one test's application: start each test as a fresh launch.
        reset(MyUtils.class, "lastClick", -1L);
        reset(PayManager.class, "mPayManager", null);
        reset(EventBus.class, "defaultInstance", null);
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void reset(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, as the app's network answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A user's tap, a moment after the last one so that MyUtils.isFastClick lets it through. */
    protected static void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ShadowToast.reset();
        v.performClick();
    }

    /** Logs in on the server by SMS code and stores the session as LoginActivity does. */
    protected JsonObject login(String mobile) throws IOException {
        post("api/login/code", "{\"mobile\":\"" + mobile + "\"}");
        JsonObject result = post("api/login/login", "{\"mobile\":\"" + mobile + "\",\"verifyCode\":\""
                + server.lastCode(mobile) + "\"}").getAsJsonObject("result");
        SPUtil.putString(app, "mobile", mobile);
        SPUtil.putToken(app, result.get("token").getAsString());
        SPUtil.putAccId(app, result.get("accountId").getAsString());
        return result;
    }

    protected JsonObject post(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
    }
}
