/*
 * Walks registration from the login screen's tv_regist link: number, SMS code, then password,
 * ending on LVMainActivity. host.sms fills the captcha field for a given country code and number,
 * and the new account is looked up in the store by that code and number to check its password.
 * Other tests cover an overseas country with its own length rule, refusals for an empty, taken or
 * wrong entry, and email registration, where signing in is blocked until host.mailLink sets the
 * password. Accounts and the app start come from LoginTest's helpers.
 */
package com.zalrerix.lelink2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.login.LVSetPasswordActivity;
import com.zalrerix.lelink2.main.LVMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;

@RunWith(AppTestRunner.class)
public class RegisterTest {

    @Test
    public void mobileRegistrationLogsInAndTheNextStartLogsInAgain() throws Exception {
        AppHost host = LoginTest.start().tap("tv_regist").settle(1000);
        host.type("mobile", "13930000201").tap("get_captcha_button").settle(1000);
        // The "+86 13930000201" string pairs the default country code with the number, matching
        // the byMobile("86", ...) lookup below.
        host.sms("captcha", "+86 13930000201").tap("next_step_button").settle(1000);
        host.type("password", "abc123").type("confirm_password", "abc123").tap("set_password_finish_button").settle(2000);
        assertEquals(LVMainActivity.class, host.top().getClass());
        assertEquals("abc123", CloudStandIn.store().byMobile("86", "13930000201").password);
        // A restart with no typing must return to the main screen, so the new account was kept for
        // signing in at start.
        host.restart().until(() -> host.top() instanceof LVMainActivity);
        assertEquals(LVMainActivity.class, host.top().getClass());
    }

    @Test
    public void overseasRegistrationUsesTheChosenCountrysCodeAndLength() throws Exception {
        AppHost host = LoginTest.start().tap("tv_regist").settle(1000);
        // Choosing the country by its shown name changes the code and the accepted length: eight
        // digits are refused, nine pass, and the account is stored under "61".
        host.tap("choose_country_bar").tap("澳大利亚");
        host.type("mobile", "41230001").tap("get_captcha_button");
        assertEquals("请输入合法的手机号码", ShadowToast.getTextOfLatestToast());
        host.type("mobile", "412300002").tap("get_captcha_button").settle(1000);
        host.sms("captcha", "+61 412300002").tap("next_step_button").settle(1000);
        host.type("password", "abc123").type("confirm_password", "abc123").tap("set_password_finish_button").settle(2000);
        assertEquals(LVMainActivity.class, host.top().getClass());
        assertEquals("abc123", CloudStandIn.store().byMobile("61", "412300002").password);
        // Signing in again at each start keeps the stored password.
        for (int i = 0; i < 2; i++) {
            host.restart().until(() -> host.top() instanceof LVMainActivity);
            assertEquals(LVMainActivity.class, host.top().getClass());
        }
    }

    @Test
    public void takenNumbersWrongCodesAndUnequalPasswordsAreRefused() throws Exception {
        // This number is registered beforehand so that asking for its code brings up the
        // already-registered dialog.
        LoginTest.account("13930000202", "abc123");
        AppHost host = LoginTest.start().tap("tv_regist").settle(1000);
        host.tap("get_captcha_button");
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        host.type("mobile", "13930000202").tap("get_captcha_button").settle(1000);
        assertTrue(host.describe().contains("此账号已被注册"));
        // The dialog's 重新注册 button leads back to the form, and a second, free number is used for
        // the wrong-code and mismatch checks.
        host.tap("重新注册").type("mobile", "13930000203").tap("get_captcha_button").settle(1000);
        // A typed 000000 is refused with the wrong-code toast; only the code filled by host.sms
        // lets next_step go on.
        host.type("captcha", "000000").tap("next_step_button").settle(1000);
        assertEquals("手机验证码错误,请核对再次输入或重新获取验证码", ShadowToast.getTextOfLatestToast());
        host.sms("captcha", "+86 13930000203").tap("next_step_button").settle(1000);
        // Passwords that differ in their last character keep LVSetPasswordActivity open with the
        // mismatch text.
        host.type("password", "abc123").type("confirm_password", "abc124").tap("set_password_finish_button");
        assertTrue(host.describe().contains("两次输入密码不相同"));
        assertEquals(LVSetPasswordActivity.class, host.top().getClass());
    }

    @Test
    public void emailRegistrationLogsInOnceTheMailedLinkSetsThePassword() throws Exception {
        // Tapping register_method switches to email; the mobile field then takes the address and
        // captcha() fills the form's captcha.
        AppHost host = LoginTest.start().tap("tv_regist").settle(1000).tap("register_method").settle(500);
        host.type("mobile", "reg@mail.example").captcha("captcha").tap("next_step_button").settle(1000);
        host.tap("dialog_single_text");
        // Signing in before the mailed link is used shows the not-activated message; mailLink then
        // sets abc123 and the same login opens the main screen.
        host.type("login_username_red", "reg@mail.example").type("login_password_red", "abc123").tap("login_login_btn_red").settle(1000);
        assertTrue(host.describe().contains("该邮件还未激活"));
        host.tap("dialog_single_text").mailLink("reg@mail.example", "abc123").tap("login_login_btn_red").settle(2000);
        assertEquals(LVMainActivity.class, host.top().getClass());
    }
}
