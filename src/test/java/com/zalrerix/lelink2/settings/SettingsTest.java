/*
 * Drives the settings screens reached from the app's fourth page, checking both what they show and
 * what they write to ApiClient's settings or CloudStandIn's store. mine() signs in with the
 * password abc123 that the accounts use and turns to that page. Screens are found by view id or
 * label and followed by tapping, with back() and return_button to leave them; ids such as
 * iv_haqa#1 pick the view at that index. The last test starts the account SDK's settings activity
 * directly through Robolectric.
 */
package com.zalrerix.lelink2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.camera.LCNewCameraSettingActivity;
import com.zalrerix.lelink2.login.LVLoginActivity;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.setting.LCAboutActivity;
import com.zalrerix.lelink2.setting.LCHelpAndFeedbackActivity;
import com.zalrerix.lelink2.setting.LCNetPreferenceActivity;
import com.zalrerix.lelink2.ui.IntroActivity;
import com.zalrerix.lelink2.util.ShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;
import standin.Store;

import org.json.JSONObject;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    static AppHost mine(String mobile) throws Exception {
        // Page index 3 of viewpager is the fourth page, where the settings entries are.
        return new AppHost().signIn(mobile, "abc123").page("viewpager", 3);
    }

    /**
     * Same as OrdersTest.text, kept here for the settings package.
     */
    static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void videoNetworkCamerasCacheAndLogout() throws Exception {
        // The account and its one online camera are created in the store before sign-in, so the
        // screen shows 1个摄像机.
        Store.Account a = CloudStandIn.store().create();
        a.mobile = "13912000101";
        a.password = "abc123";
        CloudStandIn.store().cameras(a).put("cam-12001", new JSONObject().put("camera_id", "cam-12001").put("camera_name", "客厅").put("is_online", "Y"));
        AppHost host = mine("13912000101").tap("mine_iv").settle(500);
        assertEquals("1个摄像机", text(host, "camera_hint"));
        // until() waits for the camera list to load before tapping 客厅.
        host.tap("cameras_setting").until(() -> host.describe().contains("客厅")).tap("客厅");
        assertEquals(LCNewCameraSettingActivity.class, host.top().getClass());
        // Choosing Wi-Fi only sets videoWifiOnly to true; the default passed to the second read is
        // true, so only a stored false passes.
        host.back().back().tap("net_setting").tap("more_net_wifi_layout");
        assertTrue(ApiClient.getSettings(host.top()).getBoolean("videoWifiOnly", false));
        host.tap("more_net_3g_layout");
        assertFalse(ApiClient.getSettings(host.top()).getBoolean("videoWifiOnly", true));
        // Opening cache_setting clears the cache at once, showing 没有缓存 and the 清除成功 toast.
        host.back().tap("cache_setting");
        assertEquals("没有缓存", text(host, "cache_hint"));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        host.tap("logout_button").settle(500);
        assertEquals(LVLoginActivity.class, host.top().getClass());
        // After logout the password field is empty, and no session in the store maps to this user.
        assertEquals("", text(host, "login_password_red"));
        assertFalse(CloudStandIn.store().sessions.containsValue(CloudStandIn.store().byMobile("86", "13912000101").userId));
        // A restart still opens the login screen, since logout ended the session.
        host.restart().settle(2000);
        assertEquals(LVLoginActivity.class, host.top().getClass());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        // Each check is hit in turn: empty current password, wrong current password, a 4-letter
        // new one outside 6 to 16, then two entries that differ.
        AppHost host = mine("13912000102").tap("修改密码").tap("change_password_commit_button");
        assertEquals("当前密码不能为空！", ShadowToast.getTextOfLatestToast());
        host.type("current_password_edit", "wrong12").tap("change_password_commit_button");
        assertEquals("当前密码错误", ShadowToast.getTextOfLatestToast());
        host.type("current_password_edit", "abc123").type("new_password_edit", "new1").tap("change_password_commit_button");
        assertEquals("新密码长度应在6到16位之间", ShadowToast.getTextOfLatestToast());
        host.type("new_password_edit", "newpass1").type("confirm_password_edit", "newpass2").tap("change_password_commit_button");
        assertEquals("两次密码不相同", ShadowToast.getTextOfLatestToast());
        host.type("confirm_password_edit", "newpass1").tap("change_password_commit_button").settle(1000);
        assertTrue(host.describe().contains("密码修改成功"));
        // The store holds the new password, and a restart signs straight in to LVMainActivity.
        assertEquals("newpass1", CloudStandIn.store().byMobile("86", "13912000102").password);
        host.tap("dialog_single_text").restart().until(() -> host.top() instanceof LVMainActivity);
        assertEquals(LVMainActivity.class, host.top().getClass());
    }

    @Test
    public void helpGridQuestionPagesAndFeedbackOfEachType() throws Exception {
        AppHost host = mine("13912000103").tap("帮助与反馈").settle(1000);
        assertEquals(LCHelpAndFeedbackActivity.class, host.top().getClass());
        // The question page loads into the first child of jion_in_webView.
        host.tap("云存储");
        assertEquals("https://help.example/v1/qa/page?id=3", shadowOf((WebView) ((android.view.ViewGroup) host.find("jion_in_webView")).getChildAt(0)).getLastLoadedUrl());
        assertEquals("云存储", text(host, "page_title"));
        // The first feedback type rejects empty input before sending.
        host.back().tap("iv_haqa#0").tap("feedback_view_submit");
        assertEquals("请填写您的宝贵意见和反馈再提交", ShadowToast.getTextOfLatestToast());
        host.type("feed_detail_input", "摄像机偶尔离线").tap("feedback_view_submit").settle(1000).tap("dialog_single_text");
        // Two feedbacks are sent, one from the first type and one from the second; the list then
        // shows both.
        host.tap("iv_haqa#1").settle(1000).type("feed_detail_input", "希望支持更多分辨率").tap("feedback_view_submit").settle(1000).tap("dialog_single_text");
        host.tap("iv_haqa#0").settle(1000);
        assertEquals(2, ((android.widget.ListView) host.find("feedback_list")).getAdapter().getCount());
        assertTrue(host.describe().contains("摄像机偶尔离线"));
        // The types of the stored feedbacks are joined in the order they were sent, so "12" means
        // the first type went first.
        String types = "";
        for (org.json.JSONObject sent : standin.SettingsRoutes.feedback.get(CloudStandIn.store().byMobile("86", "13912000103").userId))
            types += sent.getString("types");
        assertEquals("12", types);
        assertEquals("555-0100", text(host, "hot_phone"));
        // The third entry copies supportwx to the clipboard.
        host.back().tap("iv_haqa#2").tap("btn_step_1");
        assertEquals("supportwx", ((ClipboardManager) host.top().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionItsNotesTheIntroductionAndChecksForUpdates() throws Exception {
        // With no newer build, the check shows 当前已是最新版本.
        AppHost host = mine("13912000104").tap("发现新版本").settle(1000);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        host.tap("关于");
        assertEquals(LCAboutActivity.class, host.top().getClass());
        assertEquals("版本1.0.0", text(host, "more_about_version"));
        // Version notes load after settle(1000); the introduction and welcome pages follow, and
        // close_welcome returns to the about screen.
        host.tap("about_versioninfo_layout").settle(1000);
        assertEquals("首个版本", text(host, "versioninfo"));
        host.tap("return_button").tap("about_introduce_layout");
        assertTrue(host.describe().contains("实时观看摄像机画面"));
        host.tap("return_button").tap("about_wel_layout");
        assertEquals(IntroActivity.class, host.top().getClass());
        host.tap("close_welcome");
        assertEquals(LCAboutActivity.class, host.top().getClass());
    }

    @Test
    public void aPickedThemeIsWhatTheScreensShow() throws Exception {
        AppHost host = mine("13912000105").tap("mine_iv").startActivity("com.zalrerix.lelink2.setting.LVThemeSettingActivity");
        // The pink choice is marked at once and changes the network screen's selected icon to its
        // pink drawable.
        host.tap("theme_image_pink");
        assertTrue(host.find("theme_select_pink").isShown());
        host.tap("return_button").tap("net_setting");
        ImageView selected = (ImageView) host.find("more_net_3g_sel");
        assertEquals(R.drawable.net_setting_on_pink, shadowOf(selected.getDrawable()).getCreatedFromResId());
        // Choosing blue sets the theme back to THEME_DEFAULT.
        host.back().startActivity("com.zalrerix.lelink2.setting.LVThemeSettingActivity").tap("theme_image_blue");
        assertEquals(com.zalrerix.lelink2.api.ApiConfig.Theme.THEME_DEFAULT, com.zalrerix.lelink2.base.ThemeManager.getInstance(host.top()).getTheme());
    }

    @Test
    public void sharingEndsAsTheSdksDoWithNoAppInstalled() throws Exception {
        AppHost host = mine("13912000106");
        ShareHelper share = new ShareHelper(host.top());
        // With neither app present, both share calls return false.
        assertFalse(share.shareToWeChat("https://app-api.example/v1/ad/page?id=1", null, 0, "看家宝", "和家人一起看家"));
        assertFalse(share.shareImagesToWeibo("看家宝", new java.io.File(host.top().getCacheDir(), "a.png")));
    }

    @Test
    public void theLenovoAccountSettingsPageOpensSignInOrTheAccountPage() throws Exception {
        AppHost host = new AppHost();
        Intent withAccount = new Intent().putExtra("account", "someone");
        // getNextStartedActivity removes each intent it returns, so the second check sees only the
        // launch made without an account.
        Robolectric.buildActivity(com.lenovo.lsf.account.PsUserSettingActivity.class, withAccount).setup();
        assertEquals(com.lenovo.lsf.lenovoid.ui.AccountInfoActivity.class.getName(),
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(com.lenovo.lsf.account.PsUserSettingActivity.class).setup();
        assertEquals(com.lenovo.lsf.lenovoid.ui.PsLoginActivity.class.getName(),
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
