package com.zalrerix.lelink2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.login.LVLoginActivity;
import com.zalrerix.lelink2.main.LVMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;
import standin.Store;

@RunWith(AppTestRunner.class)
public class LoginTest {

    @Test
    public void rightDetailsOpenMainAndTheNextStartLogsInByItself() throws Exception {
        AppHost host = new AppHost().signIn("13930000101", "secret1");
        assertEquals(LVMainActivity.class, host.top().getClass());
        host.restart().until(() -> host.top() instanceof LVMainActivity);
        assertEquals(LVMainActivity.class, host.top().getClass());
        String userId = CloudStandIn.store().byMobile("86", "13930000101").userId;
        assertEquals(2, java.util.Collections.frequency(CloudStandIn.store().sessions.values(), userId));
    }

    @Test
    public void theAccountIsRememberedInTheDropDown() throws Exception {
        AppHost host = new AppHost().signIn("13930000102", "secret1");
        ApiClient.getSettings(host.top()).edit().remove("password").commit();
        host.restart();
        assertEquals(LVLoginActivity.class, host.top().getClass());
        host.tap("yde_edit_account_list_iv").settle(100);
        assertEquals(View.VISIBLE, host.find("lstv_login_username_red").getVisibility());
        host.type("login_username_red", "").tap("13930000102");
        assertEquals("13930000102", ((EditText) host.find("login_username_red")).getText().toString());
        assertEquals(View.GONE, host.find("lstv_login_username_red").getVisibility());
    }

    @Test
    public void emptyOrMalformedFieldsAreRefused() throws Exception {
        AppHost host = start();
        host.tap("login_login_btn_red");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        host.type("login_username_red", "1393").type("login_password_red", "secret1").tap("login_login_btn_red");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        host.type("login_username_red", "13930000103").type("login_password_red", "12345").tap("login_login_btn_red");
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(LVLoginActivity.class, host.top().getClass());
    }

    @Test
    public void wrongPasswordShowsTheServersTextAndAfterThreeTheCaptcha() throws Exception {
        account("13930000104", "secret1");
        AppHost host = start();
        host.type("login_username_red", "13930000104");
        for (int i = 0; i < 3; i++) {
            host.type("login_password_red", "wrong12").tap("login_login_btn_red").settle(500);
            assertTrue(host.describe(), host.describe().contains("用户名或密码错误"));
            host.tap("dialog_single_text");
        }
        assertEquals(View.VISIBLE, host.find("captcha_red").getVisibility());
        host.type("login_password_red", "secret1").tap("login_login_btn_red");
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withProtectionOnANewPhoneWaitsToBeAllowed() throws Exception {
        account("13930000105", "secret1").flag = "1";
        AppHost host = start().type("login_username_red", "13930000105").type("login_password_red", "secret1").tap("login_login_btn_red").settle(500);
        assertTrue(host.describe().contains("请在已登录的设备上允许本机登录"));
        assertEquals(LVLoginActivity.class, host.top().getClass());
    }

    static Store.Account account(String mobile, String password) {
        Store.Account a = CloudStandIn.store().create();
        a.mobile = mobile;
        a.password = password;
        return a;
    }

    static AppHost start() throws Exception {
        ApiClient.getSettings(org.robolectric.RuntimeEnvironment.getApplication()).edit().putInt("count", 1).commit();
        return new AppHost().start();
    }
}
