package com.zalrerix.lelink2.main;

import static org.junit.Assert.assertEquals;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MainScreenTest {

    @Test
    public void opensOnTheCamerasTabAndEachTabShows() throws Exception {
        AppHost host = new AppHost().signIn("13940000001", "abc12345");
        assertEquals(LVMainActivity.class, host.top().getClass());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) host.find("viewpager");
        assertEquals(0, pager.getCurrentItem());
        String[] tabs = {"相册", "消息", "我的", "看家"};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            host.tap(tabs[i]);
            System.out.println(host.describe());
            assertEquals(pages[i], pager.getCurrentItem());
        }
    }
}
