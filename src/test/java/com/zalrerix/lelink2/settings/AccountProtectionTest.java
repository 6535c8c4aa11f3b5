/*
 * Drives account protection and sign-in approval against the account held by CloudStandIn's store.
 * Switching protection on needs an SMS code and sets account.flag to "1"; switching it off sets it
 * to "-1". The list of trusted devices lets this phone be renamed but not deleted. The second test
 * sends a keep-alive through MessagesRoutes, then has another phone sign in while this one
 * approves.
 */
package com.zalrerix.lelink2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;
import standin.Store;

@RunWith(AppTestRunner.class)
public class AccountProtectionTest {

    @Test
    public void protectionIsSwitchedOnWithACodeAndListsRenamesAndDeletesTrustedDevices() throws Exception {
        // SettingsTest.mine lands on the app's fourth page, and the protection screen is opened by
        // its class name.
        AppHost host = SettingsTest.mine("13912000201").tap("mine_iv").startActivity("com.zalrerix.lelink2.setting.LCAccountProtectActivity");
        Store.Account account = CloudStandIn.store().byMobile("86", "13912000201");
        // A second trusted device is added to the store before protection is switched on, so the
        // list must show it next to this phone.
        account.devices.put("tablet-1", new JSONObject().put("device_uuid", "tablet-1").put("device_name", "平板").put("device_model", "Tab")
                .put("ctime", "2026-01-01 10:00"));
        host.tap("account_bindding").tap("ok_button");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // 000000 is not the code sent, so the app asks for it again.
        host.tap("get_captcha").settle(1000).type("captcha", "000000").tap("ok_button").settle(500);
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // host.sms types the code sent to +86 13912000201, and protection switches on with flag
        // "1".
        host.sms("captcha", "+86 13912000201").tap("ok_button").settle(1000);
        assertEquals("1", account.flag);
        assertTrue(host.describe().contains("(本机)"));
        assertTrue(host.describe().contains("平板"));
        // device_info#0 is this phone (本机); deleting it is refused, while renaming it through
        // titlebtn works.
        host.tap("device_info#0").tap("device_manage_delete");
        assertEquals("提示：不能删除本机！", ShadowToast.getTextOfLatestToast());
        host.tap("device_manage_rename").type("camera_name_et", "我的手机").tap("titlebtn").settle(1000);
        assertTrue(host.describe().contains("我的手机(本机)"));
        // device_info#1 is the tablet, deleted after the dialog's left text confirms it.
        host.tap("device_info#1").tap("device_manage_delete").tap("dialog_left_text").settle(1000);
        assertFalse(account.devices.containsKey("tablet-1"));
        assertFalse(host.describe().contains("平板"));
        // A second tap on account_bindding switches protection off and hides the device list.
        host.tap("account_bindding").settle(1000);
        assertEquals("-1", account.flag);
        assertFalse(host.find("device_list").isShown());
    }

    @Test
    public void aSignInFromAnotherPhoneWaitsUntilThisOneAllowsIt() throws Exception {
        AppHost host = SettingsTest.mine("13912000202");
        Store.Account account = CloudStandIn.store().byMobile("86", "13912000202");
        // The flag is set in the store directly, so protection is on without the UI steps.
        account.flag = "1";
        // The message service has its channel open.
        JSONObject keepalive = new JSONObject().put("message_trait", "keepalive_ack");
        // until() retries the push until the message channel accepts it.
        host.until(() -> standin.MessagesRoutes.push(account, keepalive));
        // While the sign-in waits for approval, the other phone gets result_code 4051.
        assertEquals(4051, host.otherPhone("13912000202", "abc123").getInt("result_code"));
        host.until(() -> host.describe().contains("您收到来自于设备OtherPhone的登录授权申请")).tap("同意");
        // The test waits for the pending mark on that phone's device entry to clear before signing
        // in again, which then returns 2000.
        host.until(() -> !account.devices.get("other-13912000202").optBoolean("pending"));
        assertEquals(2000, host.otherPhone("13912000202", "abc123").getInt("result_code"));
    }
}
