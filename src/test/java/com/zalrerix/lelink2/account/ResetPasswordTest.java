package com.zalrerix.lelink2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.login.LVLoginActivity;
import com.zalrerix.lelink2.main.LVMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ResetPasswordTest {

    @Test
    public void aMobileCodeSetsANewPasswordThatLogsIn() throws Exception {
        LoginTest.account("13930000301", "abc123");
        AppHost host = LoginTest.start().tap("tv_password_forgot_red");
        host.type("get_password_edit", "13930000301").tap("next_step").tap("get_captcha_button").settle(1000);
        host.sms("captcha", "+86 13930000301").tap("next_step").settle(1000);
        host.type("password", "newpass1").type("confirm_password", "newpass1").tap("set_password_finish_button").settle(1000);
        host.tap("dialog_single_text").settle(2000);
        assertEquals(LVMainActivity.class, host.top().getClass());
        host.restart();
        assertEquals(LVMainActivity.class, host.top().getClass());
    }

    @Test
    public void unknownNumbersAndEmptyCodesAreRefused() throws Exception {
        AppHost host = LoginTest.start().tap("tv_password_forgot_red").tap("next_step");
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        host.type("get_password_edit", "13930000399").tap("next_step").tap("next_step");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        host.tap("get_captcha_button").settle(1000);
        assertEquals("该手机号不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMailedLinkSetsANewPasswordForAnEmailAccount() throws Exception {
        LoginTest.account("", "abc123").email = "reset@mail.example";
        AppHost host = LoginTest.start().startActivity("com.zalrerix.lelink2.login.LVGetPasswordBackViaEmailActivity");
        host.type("get_password_edit", "reset@").tap("next_step");
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        host.type("get_password_edit", "nobody@mail.example").tap("next_step").settle(1000);
        assertEquals("该邮件地址未注册过,请先注册", ShadowToast.getTextOfLatestToast());
        host.type("get_password_edit", "reset@mail.example").tap("next_step").settle(1000).tap("dialog_single_text");
        assertEquals(LVLoginActivity.class, host.top().getClass());
        host.mailLink("reset@mail.example", "newpass2");
        host.type("login_username_red", "reset@mail.example").type("login_password_red", "newpass2").tap("login_login_btn_red").settle(2000);
        assertEquals(LVMainActivity.class, host.top().getClass());
    }
}
