/*
 * Orders two cameras from the shop: the buy page's price, discount and color choice feed the
 * confirm screen, which asks for a delivery address before it goes on.
 */
package com.zalrerix.lelink2.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.more.LVSMOrderConfirmActivity;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ShopTest {

    @Test
    public void twoMiniCamerasAreOrderedAndWaitForAnAddress() throws Exception {
        String me = "13980000601";
        AppHost host = Mine.signedIn(me);
        Mine.open(host, LVShoppingMallActivity.class);
        // The shop lists the camera at ￥199.
        assertTrue(host.find("￥199").isShown());
        host.tapItem("购买摄像机", false).settle(1500);
        assertEquals("购买摄像机", OrdersTest.text(host, "titlename"));
        // add raises the quantity to 2, as tv_buynum confirms later, so the total is 2 × 199 =
        // 398.0; the discount is ¥60.0 for the default color and ¥40.0 once black is chosen.
        host.tap("add");
        assertEquals("¥398.0", OrdersTest.text(host, "total_price_num"));
        assertEquals("¥60.0", OrdersTest.text(host, "reduce_price_num"));
        host.tapItem("看家宝MINI 黑色", false);
        assertEquals("¥40.0", OrdersTest.text(host, "reduce_price_num"));

        host.tap("summit").settle(1000);
        assertEquals(LVSMOrderConfirmActivity.class, host.top().getClass());
        assertEquals("看家宝MINI 黑色", OrdersTest.text(host, "tv_productname"));
        assertEquals("2", OrdersTest.text(host, "tv_buynum"));
        assertTrue(host.find("add_consignees_addr").isShown());
        // Without a delivery address, summit stops at 请选择收货地址.
        host.tap("summit");
        assertTrue(host.describe().contains("请选择收货地址"));
    }
}
