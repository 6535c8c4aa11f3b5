/*
 * Files invoices through the edit-invoice screen. A company invoice is filed for a plan order from
 * its confirm screen, with checks for its address and title, and a special invoice is refused for
 * a short tax number. confirm opens the confirm screen with type 1 for a plan order, while the
 * goods path in the address tests uses type 2. After filing, the test marks the order paid in the
 * server's copy and reads the invoice back from the orders list.
 */
package com.zalrerix.lelink2.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.activity.EditInvoiceActivity;
import com.zalrerix.lelink2.activity.InvoiceDetailsActivity;
import com.zalrerix.lelink2.more.LVMyOrderAndRechargeCodeActivity;
import com.zalrerix.lelink2.more.LVSMOrderConfirmActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class InvoiceTest {

    static AppHost confirm(String me, String orderNo, AppHost host) throws Exception {
        return Mine.open(host, new Intent(host.top(), LVSMOrderConfirmActivity.class).putExtra("type", 1)
                .putExtra("order_no", orderNo).putExtra("pay_way", "2"));
    }

    @Test
    public void aCompanyInvoiceIsFiledForAPlanAndShownWithThePaidOrder() throws Exception {
        String me = "13980000401";
        AppHost host = Mine.signedIn(me);
        Mine.camera(me, "c401", "客厅");
        String orderNo = Mine.planOrder(host, "c401", 1);
        confirm(me, orderNo, host).tap("invoice_state_lly").settle(1000);
        assertEquals(EditInvoiceActivity.class, host.top().getClass());
        // Choosing the ordinary invoice and the company option, then submitting with no address,
        // hits the address refusal first.
        host.tap("normal_invoice_tv").tap("check_invoice_company").tap("summit");
        assertEquals("请选择发票收货地址", ShadowToast.getTextOfLatestToast());

        host.tap("add_consignees_addr").settle(500);
        // The address is added from inside the invoice screen and returns there after submit.
        AddressesTest.fill(host, "赵六", "13712345678", 1, 0, 0, "外滩1号");
        host.tap("summit").settle(1000);
        // The title is cleared first so that the empty-title refusal shows.
        host.type("invoice_title_0_et", "").tap("summit");
        assertEquals("发票抬头不能为空", ShadowToast.getTextOfLatestToast());
        host.type("invoice_title_0_et", "示例科技有限公司").type("invoice_no_0_et", "91310000MA1").tap("summit")
                .tap("dialog_left_btn").settle(1500);
        assertEquals(LVSMOrderConfirmActivity.class, host.top().getClass());
        assertEquals("普通发票(单位)", OrdersTest.text(host, "invoice_state_tv"));
        JSONObject order = Mine.order(me, orderNo);
        // The server's order, not just the screen, must hold the invoice type and the address
        // name.
        assertEquals("3", order.getString("invoice_type"));
        assertEquals("赵六", order.getString("address_name"));

        // The status is set straight on the cloud's copy of the order so it lists as paid and
        // offers its invoice.
        order.put("status", 2);
        // The order row is found by its plan's title text.
        Mine.open(host, LVMyOrderAndRechargeCodeActivity.class).tap("7天循环录像 月卡").tap("invoice_lly");
        assertEquals(InvoiceDetailsActivity.class, host.top().getClass());
        assertEquals("示例科技有限公司", OrdersTest.text(host, "invoice_title_0_tv"));
        assertEquals("91310000MA1", OrdersTest.text(host, "invoice_no_0_tv"));
    }

    @Test
    public void aSpecialInvoiceNeedsAFullTaxNumber() throws Exception {
        String me = "13980000402";
        AppHost host = Mine.signedIn(me);
        Mine.camera(me, "c402", "客厅");
        // The edit-invoice screen is opened straight from an intent for a new goods order, without
        // going through its confirm screen.
        Mine.open(host, new Intent(host.top(), EditInvoiceActivity.class).putExtra("type", 2)
                .putExtra("order_no", Mine.goodsOrder(host, "201")));
        // A five-character tax number fails the completeness check, while the other fields are
        // filled.
        host.tap("increment_invoice_tv").type("invoice_title_1_et", "示例公司").type("invoice_corpaddress_et", "北京市海淀区")
                .type("invoice_tel_et", "01012345678").type("invoice_no_et", "12345").tap("summit");
        assertEquals("税号信息不完整", ShadowToast.getTextOfLatestToast());
    }
}
