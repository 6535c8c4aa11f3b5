/*
 * Covers the public cameras page, which is reached by paging the main screen's cameras pager to
 * index 1. It checks paging ten at a time, filtering by category, a like that counts only once,
 * opening the player, and the trial entry without an account. Likes are checked both in the row's
 * text and in the likes map that MainRoutes keeps, which is read by reflection. openAt clicks a
 * row, idles the main looper and returns the next started intent without launching its screen.
 */
package com.zalrerix.lelink2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PublicCamerasTest {

    static AppHost publicTab(String mobile) throws Exception {
        // Index 1 of the cameras pager is the public page; the settle lets its first page load.
        return Main.signIn(mobile).page("cameras_viewpager", 1).settle(1000);
    }

    @Test
    public void listsTenAPageAndTheNextPageAtTheEnd() throws Exception {
        AppHost host = publicTab("13940000021");
        RecyclerView list = (RecyclerView) host.onScreen("recycler");
        // The first page holds ten items and each scroll to the end loads the next page: 10 + 10 +
        // 3 gives the 23 seen after the second scroll.
        assertEquals(10, list.getAdapter().getItemCount());
        host.scroll("recycler").settle(1000);
        assertEquals(20, list.getAdapter().getItemCount());
        host.scroll("recycler").settle(1000);
        assertEquals(23, list.getAdapter().getItemCount());
    }

    @Test
    public void aCategoryShowsItsCamerasOnly() throws Exception {
        AppHost host = publicTab("13940000022").tap("camera_btn");
        assertTrue(host.find("街景").isShown());
        // After the categories are opened, selecting one reloads the list with only that
        // category's cameras, six here.
        host.tap("动物").settle(1000);
        RecyclerView list = (RecyclerView) host.onScreen("recycler");
        assertEquals(6, list.getAdapter().getItemCount());
        assertTrue(host.find("动物1").isShown());
    }

    @Test
    public void aLikeCountsOnceAndOpeningPlaysTheCamera() throws Exception {
        AppHost host = publicTab("13940000023");
        View row = ((RecyclerView) host.onScreen("recycler")).getLayoutManager().findViewByPosition(0);
        TextView likes = (TextView) row.findViewById(R.id.camera_like_info);
        // The starting count is read from the row, so the test does not depend on a fixed number
        // of likes in the store.
        int before = Integer.parseInt(likes.getText().toString());
        row.findViewById(R.id.like_layout).performClick();
        host.settle(1000);
        // The row is looked up again after settling because the adapter may rebind or replace the
        // view when the count changes.
        row = ((RecyclerView) host.onScreen("recycler")).getLayoutManager().findViewByPosition(0);
        assertEquals(String.valueOf(before + 1), ((TextView) row.findViewById(R.id.camera_like_info)).getText().toString());
        // A second tap must not count again; it only shows a toast, and the stored set for the
        // camera keeps the same size.
        row.findViewById(R.id.like_layout).performClick();
        host.settle(300);
        assertEquals("您已赞过该摄像机", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, standin.MainRoutes.class.getName().isEmpty() ? 0 : likesOf("pub1"));
        // row is the first public camera, whose id is pub1.
        Intent live = openAt(row);
        assertEquals("pub1", live.getStringExtra("camera_id"));
        // getIntExtra falls back to 0 when the extra is absent, so 1 proves the screen set it.
        assertEquals(1, live.getIntExtra("public_camera", 0));
    }

    @Test
    public void theTrialPlaysAPublicCameraWithoutAnAccount() throws Exception {
        com.zalrerix.lelink2.api.ApiClient.getSettings(org.robolectric.RuntimeEnvironment.getApplication()).edit().putInt("count", 1).commit();
        AppHost host = new AppHost().start().tap("tv_login_trial_red");
        // The first screen is polled until its text shows the item, then that item is tapped.
        host.until(() -> host.describe().contains("风景1")).tap("风景1");
        // dataSource is private on the player view, so it is read by reflection; the wait ends
        // only once the player is on top and the field is set.
        java.lang.reflect.Field source = com.zalrerix.lelink2.player.LVZebraPlayerView.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        host.until(() -> {
            try {
                return host.top() instanceof com.zalrerix.lelink2.player.LVZebraPlayerActivity && source.get(host.find("surfaceView")) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(((String) source.get(host.find("surfaceView"))).startsWith("rtsp://stream.service.example/live/pub1?bit_rate=800"));
        // No token-expired toast shows that playing without an account was not treated as an
        // expired sign-in.
        assertFalse(ShadowToast.showedToast("访问令牌过期,请重新登录"));
    }

    /**
     * Reads MainRoutes' private static likes map by reflection; each camera maps to a set, so
     * adding the same liker again leaves the size unchanged, and a camera without an entry makes
     * get return null.
     */
    static int likesOf(String camera) throws Exception {
        java.lang.reflect.Field f = standin.MainRoutes.class.getDeclaredField("likes");
        f.setAccessible(true);
        return ((java.util.Map<String, java.util.Set<String>>) f.get(null)).get(camera).size();
    }

    static Intent openAt(View row) {
        // Same steps as MainScreenTest.opens, but it returns the whole intent so that its extras
        // can be checked.
        row.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
