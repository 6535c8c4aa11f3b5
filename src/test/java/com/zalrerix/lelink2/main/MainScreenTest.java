/*
 * Drives the signed-in main screen: the bottom tabs and pager, the back-to-exit prompt, a notice
 * intent routed to the messages page, the account tab's entries and logout. The opens helper
 * clicks a view, runs the main looper and reads the next started intent from the application
 * without creating its screen. Because of this, many entries can be checked in turn from one
 * screen. The tab helper clicks the parent of a tab's custom view, which is the tab's own view,
 * then settles the host.
 */
package com.zalrerix.lelink2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.login.LVLoginActivity;
import com.zalrerix.lelink2.mqtt.LVMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MainScreenTest {

    /** Clicks a view and gives the class of the screen it starts, without opening it. */
    static String opens(View view) {
        view.performClick();
        // Idling the main looper runs any work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity gives null when the click started nothing, which this turns into
        // a clear failure.
        assertNotNull("nothing started", next);
        return next.getComponent().getClassName();
    }

    /** Taps a tab of the bottom bar. */
    static AppHost tab(AppHost host, int index) throws Exception {
        ((View) ((TabLayout) host.find("tablayout")).getTabAt(index).getCustomView().getParent()).performClick();
        return host.settle(300);
    }

    @Test
    public void opensOnTheCamerasTabEachTabShowsAndBackTwiceLeaves() throws Exception {
        AppHost host = Main.signIn("13940000001");
        assertEquals(LVMainActivity.class, host.top().getClass());
        assertNotNull(host.service(LVMessageService.class));
        ViewPager pager = (ViewPager) host.find("viewpager");
        assertEquals(0, pager.getCurrentItem());
        String[] tabs = {"相册", "消息", "我的", "看家"};
        // Tabs are visited 1, 2, 3 and then back to 0, so the first tab is checked after leaving
        // it and not only at launch; pages[i] pairs with the title in tabs[i].
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            tab(host, pages[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(tabs[i], ((android.widget.TextView) host.onScreen("textview_blue")).getText().toString());
        }
        // The back key asks first; a second one within two seconds leaves the app.
        Activity main = host.back().top();
        assertEquals("再按一次退出看家宝", ShadowToast.getTextOfLatestToast());
        host.back();
        // isFinishing on the reference saved after the first back proves the second back closed
        // that same main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNoticeOpensTheMessagesTabOnItsHintsPage() throws Exception {
        AppHost host = Main.signIn("13940000002");
        Intent notice = new Intent(host.top(), LVMainActivity.class).putExtra("fromSource", "Notice").putExtra("hint", "1");
        // onNewIntent is protected on Activity, so it is called by reflection to hand the intent
        // to the already running screen.
        java.lang.reflect.Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(host.top(), notice);
        host.settle(300);
        // Index 2 is the page the tab loop above pairs with the messages title.
        assertEquals(2, ((ViewPager) host.find("viewpager")).getCurrentItem());
    }

    @Test
    public void mineShowsTheAccountAndEachEntryOpensItsScreen() throws Exception {
        AppHost host = tab(Main.signIn("13940000003"), 3);
        assertEquals("13940000003", ((android.widget.TextView) host.find("tv_cell_phone")).getText().toString());
        String[][] entries = {{"商城", "LVShoppingMallActivity"}, {"我的订单", "LVMyOrderAndRechargeCodeActivity"},
                {"续费服务", "RenewalFeesParticularsActivity"}, {"mine_iv", "LCNetPreferenceActivity"},
                {"修改密码", "LVModifyPasswordActivity"}, {"帮助与反馈", "LCHelpAndFeedbackActivity"},
                {"网络设置", "LCNetPreferenceActivity"}, {"关于", "LCAboutActivity"}};
        for (String[] entry : entries) {
            View view = host.find(entry[0]);
            while (!view.isClickable()) view = (View) view.getParent();
            // The regex strips everything up to the last dot, leaving the simple class name; the
            // entry's label is the failure message.
            assertEquals(entry[0], entry[1], opens(view).replaceAll(".*\\.", ""));
        }
        // The update check answers with a toast, read after a one-second settle.
        host.tap("发现新版本").settle(1000);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutFromTheAccountSettingsLeadsBackToLogin() throws Exception {
        AppHost host = tab(Main.signIn("13940000004"), 3).tap("mine_iv").tap("logout_button").settle(1000);
        assertEquals(LVLoginActivity.class, host.top().getClass());
    }
}
