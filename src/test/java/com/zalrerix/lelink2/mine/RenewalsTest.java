/*
 * Checks the web-view renewal screens. Each screen, opened with camera_id and linkurl extras,
 * loads a URL into webView1, and kjb: links in the page are handled by the screen's WebViewClient.
 * loaded() reads the last loaded URL through Robolectric's WebView shadow.
 */
package com.zalrerix.lelink2.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.login.LVLoginActivity;
import com.zalrerix.lelink2.more.MarketingActivity;
import com.zalrerix.lelink2.more.RenewalFeesActivity;
import com.zalrerix.lelink2.more.RenewalFeesParticularsActivity;
import com.zalrerix.lelink2.more.RenewalFeesRecordActivity;
import com.zalrerix.lelink2.util.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;

@RunWith(AppTestRunner.class)
public class RenewalsTest {

    static String loaded(AppHost host) {
        return shadowOf((WebView) host.find("webView1")).getLastLoadedUrl();
    }

    /** Each renewal page loads from the cloud with the session and closes by its kjb:close link. */
    @Test
    public void renewalPagesLoadAndCloseByTheirLink() throws Exception {
        String me = "13980000501";
        AppHost host = Mine.signedIn(me);
        Mine.camera(me, "c501", "客厅");
        // screens and urls are parallel arrays, so index i pairs a screen with the URL it must
        // load; only RenewalFeesActivity's expected URL carries the camera id.
        Class<?>[] screens = { RenewalFeesParticularsActivity.class, RenewalFeesActivity.class, RenewalFeesRecordActivity.class,
                MarketingActivity.class };
        String[] urls = { ApiUrls.SERVICE_DETAIL_URL, ApiUrls.ORDER_SELECT_CAMERA_URL + "c501", ApiUrls.ORDER_RENEW_URL,
                ApiUrls.ORDER_SELECT_URL };
        for (int i = 0; i < screens.length; i++) {
            Mine.open(host, new Intent(host.top(), screens[i]).putExtra("camera_id", "c501").putExtra("linkurl", urls[i]));
            assertEquals(urls[i], loaded(host));
            // The page is kept before the link is followed, because host.top() changes once it
            // finishes.
            Activity page = host.top();
            host.link("关闭");
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void anExpiredSessionLeadsBackToLoginAndAnUnknownCommandIsRefused() throws Exception {
        String me = "13980000502";
        AppHost host = Mine.signedIn(me);
        Mine.open(host, RenewalFeesActivity.class);
        WebView web = (WebView) host.find("webView1");
        // shouldOverrideUrlLoading is called directly with kjb:share, a command the app refuses
        // with 当前版本不支持此操作.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "kjb:share");
        assertEquals("当前版本不支持此操作", ShadowToast.getTextOfLatestToast());

        // Removing the current token from the sessions makes the next request fail, so the 重新登录
        // link shows 验证失败,请重新登录. and its right button leads to the login screen.
        CloudStandIn.store().sessions.remove(ApiClient.getToken());
        host.link("重新登录");
        assertTrue(host.describe().contains("验证失败,请重新登录."));
        host.tap("dialog_right_btn").settle(1000);
        assertEquals(LVLoginActivity.class, host.top().getClass());
    }
}
