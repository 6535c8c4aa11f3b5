package com.zalrerix.lelink2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.login.CountryInfo;
import com.zalrerix.lelink2.login.LVLoginActivity;
import com.zalrerix.lelink2.login.LVRegisterActivity;
import com.zalrerix.lelink2.login.LVUserTermsActivity;
import com.zalrerix.lelink2.main.LVTrialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(AppTestRunner.class)
public class AccountScreensTest {

    @Test
    public void trialShowsPublicCamerasByCategory() throws Exception {
        AppHost host = LoginTest.start().tap("tv_login_trial_red").settle(1500);
        assertEquals(LVTrialActivity.class, host.top().getClass());
        // The first category's camera is listed before any filter is chosen; after the other
        // category is picked its camera must appear and this one must be gone, so the list is
        // replaced, not appended to.
        assertTrue(host.describe().contains("风景1"));
        host.tap("actionbar_right_layout").tap("动物").settle(1500);
        assertTrue(host.describe(), host.describe().contains("动物1"));
        assertTrue(!host.describe().contains("风景1"));
    }

    @Test
    public void theTermsLinkOpensTheTermsPage() throws Exception {
        AppHost host = LoginTest.start().tap("tv_regist").settle(1000).tap("terms");
        assertEquals(LVUserTermsActivity.class, host.top().getClass());
        // The shadow records the exact URL handed to the WebView, including the explicit port 443.
        assertEquals("https://terms.example:443/terms.html", shadowOf((WebView) host.find("webview")).getLastLoadedUrl());
        host.tap("actionbar_left_layout");
        assertEquals(LVRegisterActivity.class, host.top().getClass());
    }

    @Test
    public void countriesAreSortedByPinyinAndTheLetterBarScrollsTheList() throws Exception {
        AppHost host = LoginTest.start().tap("tv_login_haiwai").settle(1000).tap("choose_country_bar");
        List<CountryInfo> countries = ApiClient.getDeviceList();
        // Starts at 1 so each adjacent pair is compared once; an empty or one-entry list passes.
        for (int i = 1; i < countries.size(); i++)
            assertTrue(countries.get(i - 1).getPinyin().compareTo(countries.get(i).getPinyin()) <= 0);
        // indexOf gives -1 for a missing code, and get(-1) then throws, which fails the test.
        assertEquals("中国大陆", countries.get(indexOf(countries, "86")).getCountryName());
        host.press(host.find("rightCharacterListView"));
        // Pressing the letter bar must move the list away from its first row.
        assertTrue(((ListView) host.find("country_list")).getFirstVisiblePosition() > 0);
        host.tap("墨西哥");
        // The tapped row fills in its country code without a plus sign.
        assertEquals("52", ((android.widget.TextView) host.find("country_number")).getText().toString());
    }

    @Test
    public void lenovoIdSignInIsNotAvailableAndItsBindingIsRefused() throws Exception {
        AppHost host = LoginTest.start().tap("tv_login_lenovo_id").settle(500);
        assertEquals(LVLoginActivity.class, host.top().getClass());
        // Opened with startActivity, since the sign-in button above leaves the login screen
        // showing.
        host.startActivity("com.zalrerix.lelink2.login.LenovoLoginRegisterViaMobileActivity");
        host.type("get_password_edit", "13930000701").tap("get_captcha_button").settle(1000);
        host.sms("captcha", "+86 13930000701").tap("next_step").settle(1000);
        assertEquals("请求参数错误", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Linear scan returning the first index whose country number equals code, or -1 when none
     * does.
     */
    private static int indexOf(List<CountryInfo> countries, String code) {
        for (int i = 0; i < countries.size(); i++) if (countries.get(i).getCountryNumber().equals(code)) return i;
        return -1;
    }
}
