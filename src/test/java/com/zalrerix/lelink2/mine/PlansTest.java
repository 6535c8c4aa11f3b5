/*
 * Covers buying a cloud storage plan and the screens that report a payment's result. The first
 * test walks from the shop through camera and plan choice to the confirm screen and checks the
 * stored order. The second covers an account without cameras and the WeChat path. The third drives
 * LVWXAlipayReturnActivity and WXPayEntryActivity: ApiConfig.extra holds the order number they
 * query, and the stored order's status is changed between screens. Main looper time is advanced
 * through Robolectric shadows, so polling and delays run without real waiting.
 */
package com.zalrerix.lelink2.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.more.LVMyOrderAndRechargeCodeActivity;
import com.zalrerix.lelink2.more.LVSMCloudStorageActivity;
import com.zalrerix.lelink2.more.LVSMOrderConfirmActivity;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.more.LVWXAlipayReturnActivity;
import com.zalrerix.lelink2.wxapi.WXPayEntryActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PlansTest {

    @Test
    public void aPlanForTheSecondCameraIsConfirmedAndAlipayLeavesItUnpaid() throws Exception {
        String me = "13980000201";
        AppHost host = Mine.signedIn(me);
        Mine.camera(me, "c201", "客厅");
        Mine.camera(me, "c202", "卧室");
        // settle(1500) lets the cloud storage page load the cameras and plans that the next taps
        // find by label.
        Mine.open(host, LVShoppingMallActivity.class).tapItem("云存储服务", false).settle(1500);
        // The second camera 卧室 is chosen, then the year card, add and Alipay as the pay method.
        host.tapItem("卧室", false).tapItem("7天循环录像 年卡", false).tap("add").tap("alipay_layout");
        assertEquals("¥480.0", OrdersTest.text(host, "price"));
        host.tap("summit").settle(1000);
        assertEquals(LVSMOrderConfirmActivity.class, host.top().getClass());
        assertEquals("支付宝支付", OrdersTest.text(host, "tv_pay_type"));
        assertEquals("480.0元", OrdersTest.text(host, "tv_totle"));
        // The order number on the confirm screen links the UI to the stored order JSON; its
        // camera_name shows that the second camera was used.
        String orderNo = OrdersTest.text(host, "tv_epacenum");
        JSONObject order = Mine.order(me, orderNo);
        assertEquals("卧室", order.getString("camera_name"));

        // Under Alipay, summit stays on the confirm screen and shows a toast whose text is not
        // pinned; the order keeps status 1 and gets pay_type "2".
        host.settle(3000).tap("summit").settle(3000);
        assertEquals(LVSMOrderConfirmActivity.class, host.top().getClass());
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, order.getInt("status"));
        assertEquals("2", order.getString("pay_type"));
    }

    @Test
    public void wechatAsksForTheWalletAndNoCameraNoPlan() throws Exception {
        String me = "13980000202";
        AppHost host = Mine.signedIn(me);
        Mine.open(host, LVSMCloudStorageActivity.class);
        // With no camera, the cloud storage screen shows 该用户没有摄像机！
        assertEquals("该用户没有摄像机！", ShadowToast.getTextOfLatestToast());

        Mine.camera(me, "c203", "门口");
        // The confirm screen is opened directly with type 1, a new plan order and pay_way "1"; in
        // this environment the summit tap ends in the 请安装微信后再试! prompt.
        Intent confirm = new Intent(host.top(), LVSMOrderConfirmActivity.class).putExtra("type", 1)
                .putExtra("order_no", Mine.planOrder(host, "c203", 1)).putExtra("pay_way", "1");
        Mine.open(host, confirm).tap("summit");
        assertTrue(host.describe().contains("请安装微信后再试!"));
    }

    /** The pay result screens ask the cloud until it reports the order paid (set here as the payment's notice would). */
    @Test
    public void payResultsPollTheOrderUntilPaid() throws Exception {
        String me = "13980000203";
        AppHost host = Mine.signedIn(me);
        Mine.camera(me, "c204", "车库");
        // ApiConfig.extra is static; the result screens read the order number from it, and the
        // later lines use it to change the same stored order.
        ApiConfig.extra = Mine.planOrder(host, "c204", 1);
        // A result_status of 9000 makes the screen query the order.
        Mine.open(host, new Intent(host.top(), LVWXAlipayReturnActivity.class).putExtra("result_status", "9000"));
        // 25 rounds of one second of main looper time plus settle(150) cover about 25 s of
        // scheduled time, after which the unpaid order ends the polling in 查询订单信息失败!
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.settle(150);
        }
        assertTrue(host.describe().contains("查询订单信息失败!"));
        host.tap("dialog_single_btn");

        // Status 2 is set before the WeChat result screen opens, so its query finds the order
        // paid.
        Mine.order(me, ApiConfig.extra).put("status", 2);
        Mine.open(host, new Intent(host.top(), WXPayEntryActivity.class));
        // A PayResp with errCode 0 is delivered straight to onResp.
        PayResp paid = new PayResp();
        paid.errCode = 0;
        ((WXPayEntryActivity) host.top()).onResp(paid);
        host.settle(1500);
        assertEquals("订单支付成功", OrdersTest.text(host, "titlename"));
        // titlebtn on the success screen opens the order list.
        host.tap("titlebtn");
        assertEquals(LVMyOrderAndRechargeCodeActivity.class, host.top().getClass());

        // A result_status of 8000 shows the 支付结果确认中 message.
        Mine.open(host, new Intent(host.top(), LVWXAlipayReturnActivity.class).putExtra("result_status", "8000"));
        assertTrue(host.describe().contains("支付结果确认中"));

        // Left while the query is on its way: its late reply opens no dialog on the closed screen.
        Mine.order(me, ApiConfig.extra).put("status", -1);
        Mine.open(host, new Intent(host.top(), WXPayEntryActivity.class));
        ((WXPayEntryActivity) host.top()).onResp(paid);
        // idle() runs the work that onResp posted, so the query is already in flight when the
        // screen finishes.
        shadowOf(Looper.getMainLooper()).idle();
        host.top().finish();
        // The latest dialog is recorded before settling; the same object afterwards means the late
        // reply opened no new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        host.settle(3000);
        assertSame(shown, ShadowDialog.getLatestDialog());
    }
}
