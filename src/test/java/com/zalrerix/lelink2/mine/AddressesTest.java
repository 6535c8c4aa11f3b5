/*
 * Drives the consignee address screens from a goods order's confirm screen. It checks refusals for
 * an empty or bad form and adding a default address that fills in the order. It then adds a second
 * address through the address manager, edits one, deletes one, and picks one for the order. fill
 * types each field and turns the province, city and town wheels to given indices. refused submits
 * and checks both the toast and that the form stayed open. Mine.order reads the server's copy of
 * the order to confirm that the chosen name was saved.
 */
package com.zalrerix.lelink2.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.eltetor.widget.WheelView;
import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.more.LVMoreAddOrCompileAddrActivity;
import com.zalrerix.lelink2.more.LVMoreConsigneeAddrAdminActivity;
import com.zalrerix.lelink2.more.LVSMOrderConfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AddressesTest {

    static void fill(AppHost host, String name, String tell, int province, int city, int town, String addr) throws Exception {
        // Wheels are turned by index, not by name, so the address text checked later depends on
        // the order of each wheel's list.
        host.type("consignees_name", name).type("consignees_tell", tell).tap("consignees_city")
                .turn("id_province", province).turn("id_city", city).tap("consignees_town").turn("id_town", town)
                .type("consignees_addr", addr);
    }

    static void refused(AppHost host, String message) throws Exception {
        host.tap("summit");
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(LVMoreAddOrCompileAddrActivity.class, host.top().getClass());
    }

    @Test
    public void addEditDeleteAndPickAConsigneeForAGoodsOrder() throws Exception {
        String me = "13980000301";
        AppHost host = Mine.signedIn(me);
        String orderNo = Mine.goodsOrder(host, "201");
        Mine.open(host, new Intent(host.top(), LVSMOrderConfirmActivity.class).putExtra("type", 2)
                .putExtra("order_no", orderNo).putExtra("pay_way", "2"));
        host.tap("add_consignees_addr").settle(500);
        // With nothing typed, the name is the first field refused.
        refused(host, "收货人姓名不能为空");
        fill(host, "李四", "12345", 2, 1, 1, "科技园1号");
        // 12345 fails the phone check, and the other fields from fill stay for the next steps.
        refused(host, "请输入合法的手机号码");
        // An empty postcode is typed to reach the postcode check, which comes after the phone
        // check.
        host.type("consignees_tell", "13912345678").type("consignees_postcode", "");
        refused(host, "邮政编码不能为空");
        host.tap("consignees_town").tap("default_addr_layout").tap("summit").settle(1000);
        assertEquals(LVSMOrderConfirmActivity.class, host.top().getClass());
        // Indices 2, 1, 1 give this region text; the street part follows the town with no space.
        assertEquals("广东省 深圳市 南山区 南头街道科技园1号", OrdersTest.text(host, "addr"));
        assertEquals("李四", Mine.order(me, orderNo).getString("address_name"));

        // The current address opens the address manager, so after this submit the manager is on
        // top and not the order.
        host.tap("cur_consignees_addr").tap("add_consignees_addr").settle(500);
        fill(host, "王五", "13812345678", 0, 0, 0, "东华门1号");
        host.tap("summit").settle(1000);
        assertEquals(LVMoreConsigneeAddrAdminActivity.class, host.top().getClass());
        assertTrue(host.find("王五").isShown());

        host.tap("consignees_compile").settle(500);
        assertEquals("编辑收货地址", OrdersTest.text(host, "titlename"));
        // Editing reopens the wheels at the saved indices; province 2 and town 1 show that the
        // first address was opened.
        assertEquals(2, ((WheelView) host.find("id_province")).getCurrentItem());
        assertEquals(1, ((WheelView) host.find("id_town")).getCurrentItem());
        host.type("consignees_name", "李四四").tap("summit").settle(1000);
        // The dialog's right button confirms deleting the second address, and describe then proves
        // no view still shows its name.
        host.tapItem("王五", true).tap("dialog_right_btn").settle(1000);
        assertFalse(host.describe().contains("王五"));

        // Picking the renamed address returns to the confirm screen and saves it on the order too.
        host.tapItem("李四四", false);
        assertEquals(LVSMOrderConfirmActivity.class, host.top().getClass());
        assertEquals("李四四", OrdersTest.text(host, "consignees"));
        assertEquals("李四四", Mine.order(me, orderNo).getString("address_name"));
    }
}
