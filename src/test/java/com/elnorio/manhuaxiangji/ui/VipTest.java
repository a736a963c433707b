/*
 * Exercises the VIP purchase screen hosted in ContainerActivity against AppTest's server: loading
 * products, picking a plan and channel, and handling pay results. pay taps a product row, opens
 * the pay dialog and confirms with one channel row. wxResult builds WXPayEntryActivity from a
 * PayResp bundle, so each WeChat result can be replayed in the test. Toasts and log lines are
 * awaited with waitFor because the network replies arrive later. toast resets the shadow so the
 * next wait cannot match an old toast. Paid orders, pay channels and user info are set and read
 * through server.
 */
package com.elnorio.manhuaxiangji.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnorio.manhuaxiangji.AppTest;
import com.elnorio.manhuaxiangji.R;
import com.elnorio.manhuaxiangji.ui.function.activity.CameraActivity;
import com.elnorio.manhuaxiangji.ui.splash.LoginActivity;
import com.elnorio.manhuaxiangji.ui.user.adapter.VipAdapter;
import com.elnorio.manhuaxiangji.utils.SPUtil;
import com.elnorio.manhuaxiangji.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

public class VipTest extends AppTest {

    /**
     * The "type" extra picks which screen the container shows, such as VIP or PREVIEW.
     */
    private ActivityController<ContainerActivity> open(int type) {
        return Robolectric.buildActivity(ContainerActivity.class,
                new Intent(app, ContainerActivity.class).putExtra("type", type)).setup();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * A RecyclerView has no bound rows until it is measured and laid out. This 1080x600 pass
     * creates holders for the positions that fit, so the lookup below can return one.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Opens the pay dialog for the tapped plan and presses "open" with the given method row. */
    private static Dialog pay(ContainerActivity a, int plan, int method) {
        row(a.findViewById(R.id.vip_type_list), plan).performClick();
        a.findViewById(R.id.open_vip).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // method is the view id of the channel row, R.id.ll_alipay or R.id.ll_wechat, and it is
        // tapped before the open button.
        d.findViewById(method).performClick();
        d.findViewById(R.id.ll_open).performClick();
        return d;
    }

    /** A pay result as WeChat hands it to the app's WXPayEntryActivity. */
    private WXPayEntryActivity wxResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        // The response is written into the bundle with toBundle, so errCode travels in the form
        // the entry activity reads back.
        resp.toBundle(b);
        String content = "weixin://pay";
        int sdk = 638067200;
        // The checksum extra is computed from the same content, sdk and package values put in the
        // other extras, so all of these must change together.
        Intent i = new Intent(app, WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdk, "com.tencent.mm"));
        return Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get();
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting means the next toast call waits for a new toast instead of matching this one
        // again.
        ShadowToast.reset();
    }

    @Test
    public void productsSelectAndPay() throws Exception {
        String id = login("13800120001").get("accountId").getAsString();
        ActivityController<ContainerActivity> c = open(ContainerActivity.VIP);
        ContainerActivity a = c.get();
        RecyclerView list = a.findViewById(R.id.vip_type_list);
        // Both the product list and the status text load asynchronously, so the wait covers both:
        // two products and a non-empty status.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && text(a.getWindow().getDecorView(), R.id.vipop).length() > 0);
        assertEquals("未开通高级版", text(a.getWindow().getDecorView(), R.id.vipop));
        assertEquals("高级版月卡", text(row(list, 0), R.id.vip_type));
        assertEquals("¥3.00", text(row(list, 1), R.id.price));
        assertEquals("¥6.00", text(row(list, 1), R.id.r_price));

        Dialog d = pay(a, 1, R.id.ll_alipay);
        // The tapped row's index becomes the adapter's checked position, and that row's title view
        // is made visible.
        assertEquals(1, ((VipAdapter) list.getAdapter()).getCheck());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.title).getVisibility());
        assertEquals("¥3.00", text(d.getWindow().getDecorView(), R.id.price_ali));
        // With two pay channels both rows show; channelCountBranches covers the one-channel case.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_wechat).getVisibility());
        // The Alipay attempt here ends in the failure toast.
        toast("支付失败");
        // The Alipay order id is kept so it can be marked paid later and told apart from the
        // WeChat order.
        String alipayOrder = server.lastOrderId();

        pay(a, 0, R.id.ll_wechat);
        assertEquals("¥18.00", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.price_wx));
        // The WeChat hand-off is confirmed by the "send" line logged under the wechatPay tag.
        waitFor(() -> ShadowLog.getLogsForTag("wechatPay").stream().anyMatch(l -> "send".equals(l.msg)));
        // Each pay attempt creates its own order on the server.
        assertNotEquals(alipayOrder, server.lastOrderId());
        String wxOrder = server.lastOrderId();
        // errCode 0 for an order the server has not marked paid still gives the failure toast, and
        // the user stays NORMAL. The result only counts once the server agrees.
        WXPayEntryActivity wx = wxResult(0);
        toast("支付失败");
        assertTrue(wx.isFinishing());
        assertEquals("NORMAL", server.userInfo(id).get("type").getAsString());

        // After markPaid, the same errCode 0 gives the success toast, and the stored vip_type and
        // group_type are updated.
        server.markPaid(wxOrder);
        wxResult(0);
        toast("支付成功");
        waitFor(() -> "VIP".equals(SPUtil.getString(app, "vip_type", "")));
        assertEquals("TYPE_ONE", SPUtil.getString(app, "group_type", ""));
        // The month plan leaves times at 0. Marking the earlier Alipay order paid then raises
        // times to 3 on the server.
        assertEquals(0, server.userInfo(id).get("times").getAsInt());
        server.markPaid(alipayOrder);
        assertEquals(3, server.userInfo(id).get("times").getAsInt());

        // Pausing and resuming makes the screen fetch the status again, picking up the new times
        // and expiry.
        c.pause().resume();
        // The opened status is followed by a date, so only the start of the text is compared.
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.vipop).startsWith("已开通高级版 20"));
        assertEquals("体验卡内剩余次数：3次", text(a.getWindow().getDecorView(), R.id.vip_times));

        // With camera and storage already granted, the PREVIEW button starts CameraActivity and
        // opens no new dialog, as checked below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContainerActivity anime = open(ContainerActivity.PREVIEW).get();
        Dialog before = ShadowDialog.getLatestDialog();
        anime.findViewById(R.id.gai_ya).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        Intent cam = shadowOf(anime).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cam.getComponent().getClassName());
        assertEquals(1, cam.getIntExtra("funId", 0));
    }

    @Test
    public void channelCountBranches() {
        try {
            // With only WeChat offered, the Alipay row is hidden and WeChat is preselected.
            server.setPayChannels("WECHAT_PAY");
            ContainerActivity one = open(ContainerActivity.VIP).get();
            waitFor(() -> ((RecyclerView) one.findViewById(R.id.vip_type_list)).getAdapter().getItemCount() == 2);
            one.findViewById(R.id.open_vip).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(View.GONE, d.findViewById(R.id.ll_alipay).getVisibility());
            assertTrue(d.findViewById(R.id.img_wechat).isSelected());
            // With no channels, PayManager logs "支付渠道null" and the product list stays empty.
            server.setPayChannels();
            ContainerActivity none = open(ContainerActivity.VIP).get();
            waitFor(() -> ShadowLog.getLogsForTag("PayManager").stream().anyMatch(l -> "支付渠道null".equals(l.msg)));
            assertEquals(0, ((RecyclerView) none.findViewById(R.id.vip_type_list)).getAdapter().getItemCount());
        } finally {
            // Restored in finally so later tests on the same server see both channels again.
            server.setPayChannels("ALIPAY", "WECHAT_PAY");
        }
    }

    @Test
    public void payErrors() {
        ActivityController<ContainerActivity> c = open(ContainerActivity.VIP);
        ContainerActivity a = c.get();
        RecyclerView list = a.findViewById(R.id.vip_type_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // No one is logged in, so paying opens LoginActivity, and the unchanged last order id
        // shows no order was created.
        String last = server.lastOrderId();
        pay(a, 0, R.id.ll_alipay);
        // Idling the main looper runs the posted work that starts LoginActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(last, server.lastOrderId());

        // A fake token with an unknown account makes the status fetch on resume fail with one
        // toast. The pay attempt then fails with a slightly different one, and again no order is
        // made.
        SPUtil.putToken(app, "t");
        SPUtil.putAccId(app, "no-such-account");
        c.pause().resume();
        toast("服务器开小差了，请稍后重试～");
        pay(a, 0, R.id.ll_alipay);
        toast("服务器开小差了，请稍后再试～");
        assertEquals(last, server.lastOrderId());
        // With no order created, a WeChat errCode 0 ends with the order-query failure toast, and
        // the entry activity closes.
        WXPayEntryActivity noOrder = wxResult(0);
        toast("订单查询失败");
        assertTrue(noOrder.isFinishing());

        // errCode -2 shows the cancel toast at once, with no wait needed, and closes without
        // starting another screen.
        WXPayEntryActivity wx = wxResult(-2);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
        assertNull(shadowOf(wx).getNextStartedActivity());
    }

    @Test
    public void infoAnswerAfterLeavingIsDropped() throws Exception {
        login("13800120002");
        List<Throwable> errors = new ArrayList<>();
        // RxJava errors are collected here instead of going to the default handler. A reply
        // delivered to the destroyed first screen therefore shows up in the list.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            // The first screen is destroyed before its info reply arrives. Waiting for the second
            // screen's reply also gives the first one time to land.
            open(ContainerActivity.VIP).pause().stop().destroy();
            ContainerActivity next = open(ContainerActivity.VIP).get();
            waitFor(() -> text(next.getWindow().getDecorView(), R.id.vipop).length() > 0);
            // Comparing against an empty list prints any collected errors when the check fails.
            assertEquals(new ArrayList<Throwable>(), errors);
        } finally {
            // Passing null puts RxJava's default error handling back for the other tests.
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
