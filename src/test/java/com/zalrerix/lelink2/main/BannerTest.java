/*
 * Signs an account with one online camera in to the main screen, opens the banner's detail page
 * and checks that the web page it loads ends with the account's user id. It then fetches that
 * page's HTML itself and finds the setting and share links by their markers. Each link is handed
 * to the web view's client. The setting link must start the camera settings screen for that
 * camera, and the share link must grow the adClicks list that MainRoutes keeps by one.
 */
package com.zalrerix.lelink2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.cameras.BannerDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class BannerTest {

    @Test
    public void aBannerOpensItsPageWhoseLinksShareAndOpenCameraSettings() throws Exception {
        Main.camera("13940000031", "cam31a", "客厅", "Y");
        AppHost host = Main.signIn("13940000031");
        assertTrue(host.find("收起").isShown());
        host.press(host.onScreen("snapshot"));
        assertEquals(BannerDetailActivity.class, host.top().getClass());
        String userId = Main.account("13940000031").userId;
        // The page's WebView is taken as the first child of the frame found by that name, so the
        // cast relies on that layout.
        WebView web = (WebView) ((FrameLayout) host.find("jion_in_webView")).getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        // Matching the end with the leading ampersand checks that userid is its own query
        // parameter, placed last, with exactly this value.
        assertTrue(page, page.endsWith("&userid=" + userId));
        // The page URL is opened here outside the WebView, so the links can be read from the
        // served HTML.
        String html = new String(new java.net.URL(page).openStream().readAllBytes(), "UTF-8");
        // Group 1 captures the whole href value holding the marker; the class excluding quotes
        // keeps one match inside one attribute.
        java.util.regex.Matcher setting = java.util.regex.Pattern.compile("href=\"([^\"]*__app_setting__[^\"]*)\"").matcher(html);
        assertTrue(html, setting.find());
        // Handing the link to shouldOverrideUrlLoading is how the app sees a followed link; the
        // screen it starts is then read from the application's started-activity queue.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, setting.group(1));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.zalrerix.lelink2.camera.LCNewCameraSettingActivity", next.getComponent().getClassName());
        assertEquals("cam31a", next.getStringExtra("camera_id"));
        // The count is read before the share link, so the check below measures only what that link
        // adds.
        int clicks = adClicks();
        java.util.regex.Matcher share = java.util.regex.Pattern.compile("href=\"([^\"]*__app_share__[^\"]*)\"").matcher(html);
        assertTrue(share.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, share.group(1));
        // The host is settled for a second so that any work the share link posts has run before
        // the count is read.
        host.settle(1000);
        assertEquals(clicks + 1, adClicks());
    }

    /**
     * Reads the size of MainRoutes' private static adClicks list by reflection; the test compares
     * two reads taken around the share link.
     */
    static int adClicks() throws Exception {
        java.lang.reflect.Field f = standin.MainRoutes.class.getDeclaredField("adClicks");
        f.setAccessible(true);
        return ((java.util.List<?>) f.get(null)).size();
    }
}
