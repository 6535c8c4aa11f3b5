/*
 * Checks which screen the app opens first, decided by the "count" setting. With no count stored
 * the intro appears, and finishing it stores 1; a stored count of 1 opens the login form directly.
 */
package com.zalrerix.lelink2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.login.LVLoginActivity;
import com.zalrerix.lelink2.ui.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LaunchTest {

    @Test
    public void laterStartShowsTheLoginForm() throws Exception {
        // commit writes synchronously, so the count is stored before AppHost starts the app and
        // reads it.
        ApiClient.getSettings(RuntimeEnvironment.getApplication()).edit().putInt("count", 1).commit();
        AppHost host = new AppHost().start();
        assertEquals(LVLoginActivity.class, host.top().getClass());
        assertTrue(host.find("login_username_red").isShown());
        assertTrue(host.find("login_login_btn_red").isShown());
    }

    @Test
    public void firstStartShowsTheIntroWhoseButtonLeadsToLogin() throws Exception {
        AppHost host = new AppHost().start();
        assertEquals(IntroActivity.class, host.top().getClass());
        host.page("viewpager", 2).tap("done_btn");
        assertEquals(LVLoginActivity.class, host.top().getClass());
        // Passing the intro raises count from 0 to 1, the value the other test seeds by hand.
        assertEquals(1, ApiClient.getSettings(host.top()).getInt("count", 0));
    }
}
