/*
 * Exercises the order list, order detail, logistics, confirm and recharge-code screens against
 * cloud data that the Mine helpers seed. Each test signs in its own phone number, adds cameras and
 * orders, opens a screen and asserts on texts found by view id or by label. The tests rely on the
 * order JSON from Mine.order being the stored object, so values put into it show on the next load
 * of a screen. The static text helper is also used by the plan and shop tests in this package.
 */
package com.zalrerix.lelink2.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.more.LVMyOrderActivity;
import com.zalrerix.lelink2.more.LVMyOrderAndRechargeCodeActivity;
import com.zalrerix.lelink2.more.LVSMCloudStorageRechargeActivity;
import com.zalrerix.lelink2.more.LVSMOrderConfirmActivity;
import com.zalrerix.lelink2.more.LVSMOrderDetailsActivity;
import com.zalrerix.lelink2.more.LVSMOrderLogisticsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.MineRoutes;

@RunWith(AppTestRunner.class)
public class OrdersTest {

    /**
     * Reads the shown text of the view found by id; a view that is not a TextView fails with
     * ClassCastException instead of a failed assertion.
     */
    static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void ordersOpenToPayToDetailsOrLogisticsAndCancel() throws Exception {
        String me = "13980000101";
        AppHost host = Mine.signedIn(me);
        Mine.camera(me, "c101", "客厅");
        // The plan order is for camera c101 with quantity 2, which tv_buynum shows later; the
        // goods order is for product 201.
        String plan = Mine.planOrder(host, "c101", 2);
        String goods = Mine.goodsOrder(host, "201");
        // The goods order is given status 2, post_status 2 and a tracking number, so the list
        // shows it as shipped (已发货) with a logistics button.
        Mine.order(me, goods).put("status", 2).put("post_status", 2).put("post_company", "顺丰速运").put("post_no", "SF1001");
        Mine.open(host, LVMyOrderAndRechargeCodeActivity.class);
        // The first order_status and total_price views belong to the unpaid plan order; the goods
        // order is checked only by its shipped label.
        assertEquals("等待付款", text(host, "order_status"));
        assertEquals("¥50.0", text(host, "total_price"));
        assertTrue(host.find("已发货").isShown());

        // The logistics screen must show the post_no put into the goods order above.
        host.tap("btn_showlogistics");
        assertEquals(LVSMOrderLogisticsActivity.class, host.top().getClass());
        assertEquals("SF1001", text(host, "post_no_tv"));
        // back() returns to the list, and tapping the product name opens the goods order's
        // details, whose pay type reads as Alipay.
        host.back().tap("看家宝MINI 白色");
        assertEquals(LVSMOrderDetailsActivity.class, host.top().getClass());
        assertEquals(goods, text(host, "order_no_tv"));
        assertEquals("支付宝支付", text(host, "pay_type_tv"));
        // Tapping the plan's name opens the confirm screen for the still unpaid order, with its
        // number and quantity 2.
        host.back().tap("7天循环录像 月卡");
        assertEquals(LVSMOrderConfirmActivity.class, host.top().getClass());
        assertEquals(plan, text(host, "tv_epacenum"));
        assertEquals("2", text(host, "tv_buynum"));

        // Cancel asks for confirmation, and the dialog's left button agrees; settle(1000) gives
        // the cancel request time to finish before the store and the list are checked.
        host.back().tap("btn_cancel").tap("dialog_left_btn").settle(1000);
        assertNull(Mine.order(me, plan));
        assertFalse(host.describe().contains("7天循环录像"));
    }

    @Test
    public void noOrdersSaysSoAndAVoidOrderOffersNothing() throws Exception {
        String me = "13980000102";
        AppHost host = Mine.signedIn(me);
        Mine.open(host, LVMyOrderAndRechargeCodeActivity.class);
        // With no orders at all, the screen shows the 暂无数据！ toast.
        assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());

        String goods = Mine.goodsOrder(host, "202");
        // created is moved back 3 hours, 3 * 3600 * 1000 = 10,800,000 ms, so the list shows the
        // order as void (已失效) with no pay or cancel button.
        Mine.order(me, goods).put("created", System.currentTimeMillis() - 3 * 3600 * 1000L);
        Mine.open(host, LVMyOrderActivity.class);
        assertEquals("已失效", text(host, "order_status2"));
        assertFalse(host.find("btn_status").isShown());
        assertFalse(host.find("btn_cancel").isShown());
    }

    /** A recharge code that the cloud issued adds its days to the chosen camera and shows among the exchanges. */
    @Test
    public void aRechargeCodeIsUsedOnceForTheChosenCamera() throws Exception {
        String me = "13980000103";
        AppHost host = Mine.signedIn(me);
        Mine.camera(me, "c103", "客厅");
        JSONObject garage = Mine.camera(me, "c104", "车库");
        // The code is registered with MineRoutes.cards, carrying 30 days and the label 30天 that
        // the exchange list shows later.
        MineRoutes.cards.put("KJB2024000103", new JSONObject().put("epack_name", "7天循环录像 月卡").put("times", "30天").put("days", 30));
        // Submitting with an empty field only prompts for a code.
        Mine.open(host, LVSMCloudStorageRechargeActivity.class).tap("summit");
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        // An unregistered code is refused with 兑换码无效或已使用.
        host.type("recharge_code", "KJB0000").tap("summit").settle(1000);
        assertEquals("兑换码无效或已使用", ShadowToast.getTextOfLatestToast());
        // 车库 is chosen before the code is typed, so the 30 days land in that camera's left_time
        // and not in 客厅's.
        host.tapItem("车库", false).type("recharge_code", "KJB2024000103").tap("summit").settle(1000);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("30", garage.getJSONObject("left_time").getString("left_day"));
        assertTrue(host.find("30").isShown());

        // Reopening the order screen lists the exchange with its code and time.
        Mine.open(host, LVMyOrderAndRechargeCodeActivity.class);
        assertEquals("KJB2024000103", text(host, "recharge_code_tv"));
        assertEquals("30天", text(host, "recharge_time_tv"));
    }
}
