/*
 * Checks the own-cameras list on the main screen against cameras stored for an account before
 * sign-in. It covers names, the online state and a written small snapshot, and a pull-to-refresh
 * that picks up a camera added later. It also covers the setup cards shown when there is no
 * camera, a row's settings, rename and live-view links, and the screen shown after a setup result
 * with no camera. Each test uses its own mobile number, so each test's cameras sit on a separate
 * account. The list helper returns the on-screen RecyclerView named recycler.
 */
package com.zalrerix.lelink2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.entity.ResultData;
import com.zalrerix.lelink2.util.SnapshotManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class OwnCamerasTest {

    static RecyclerView list(AppHost host) {
        return (RecyclerView) host.onScreen("recycler");
    }

    @Test
    public void listsTheAccountsCamerasWithNameStateAndSnapshot() throws Exception {
        Main.camera("13940000011", "cam11a", "客厅", "Y");
        Main.camera("13940000011", "cam11b", "门口", "N");
        AppHost host = Main.signIn("13940000011");
        // GONE, not just hidden, means the empty-state layout takes no space once the account has
        // cameras.
        assertEquals(View.GONE, host.find("no_cameras_layout").getVisibility());
        assertTrue(host.find("客厅").isShown());
        assertEquals("在线", ((android.widget.TextView) host.find("state_hint_text_online")).getText().toString());
        // The list is scrolled so that the second camera's row is laid out before it is checked.
        host.scroll("recycler");
        assertTrue(host.find("门口").isShown());
        // File.length returns 0 for a missing file, so a positive length proves a snapshot was
        // written for that camera id.
        assertTrue(new File(SnapshotManager.getSmallSnapshotPath("cam11a")).length() > 0);
    }

    @Test
    public void pullToRefreshShowsACameraAddedSince() throws Exception {
        Main.camera("13940000012", "cam12a", "客厅", "Y");
        AppHost host = Main.signIn("13940000012");
        // The baseline is counted before the second camera is stored; it exists only in the cloud
        // store, so the list can show it only after a refresh.
        int before = list(host).getAdapter().getItemCount();
        Main.camera("13940000012", "cam12b", "阳台", "Y");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) list(host).getParent();
        // The refresh listener is a private field, so it is read by reflection and called
        // directly, the same call a pull gesture leads to.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        host.settle(1500);
        // The check is one more item rather than a fixed count, since the adapter holds a row
        // besides the cameras.
        assertEquals(before + 1, list(host).getAdapter().getItemCount());
    }

    @Test
    public void withNoCameraTheInstallCardsLeadToSetup() throws Exception {
        AppHost host = Main.signIn("13940000013");
        assertTrue(host.find("no_cameras_layout").isShown());
        // opens reads each started screen's class without opening it, so all three install cards
        // are checked from the same screen.
        assertEquals("com.zalrerix.lelink2.cameras.ConfirmPowerOn", MainScreenTest.opens(host.find("camera_setup")));
        assertEquals("com.zalrerix.lelink2.cameras.SetupSMFirstStep", MainScreenTest.opens(host.find("camera_setup_yuyin")));
        assertEquals("com.zalrerix.lelink2.cameras.LVSwanFirstStep", MainScreenTest.opens(host.find("camera_tiane")));
        host.tap("camera_btn");
        assertTrue(host.find("yuntai_install_btn").isShown());
    }

    @Test
    public void aCamerasRowLeadsToItsLiveViewSettingsAndRename() throws Exception {
        Main.camera("13940000014", "cam14a", "客厅", "Y");
        AppHost host = Main.signIn("13940000014");
        // Position 1 is the only camera's row; position 0 holds a row above it.
        View row = list(host).getLayoutManager().findViewByPosition(1);
        assertEquals("com.zalrerix.lelink2.camera.LCNewCameraSettingActivity", MainScreenTest.opens(row.findViewById(com.zalrerix.lelink2.R.id.setting_layout)));
        assertEquals("com.zalrerix.lelink2.camera.SetCameraNameActivity", MainScreenTest.opens(row.findViewById(com.zalrerix.lelink2.R.id.camera_online_status)));
        for (int open = 0; open < 2; open++) { // after back, the row opens the live view again
            // until waits for the player to become the top screen, because the tap starts it
            // through the looper.
            host.tap("客厅").until(() -> host.top() instanceof com.zalrerix.lelink2.player.LVZebraPlayerActivity);
            Intent live = host.top().getIntent();
            assertEquals("cam14a", live.getStringExtra("camera_id"));
            // The camera was stored with is_online Y, which the intent must carry as true; the
            // default false would fail.
            assertTrue(live.getBooleanExtra("camera_online", false));
            host.back();
        }
    }

    @Test
    public void aSetupThatEndsWithoutCameraShowsTheRebootNoticeOnce() throws Exception {
        AppHost host = Main.signIn("13940000015");
        // Posting the result through the application's bus plays the end of a setup; its values
        // must be the ones the main screen's subscriber treats as a setup with no camera.
        FApplication.getInstance().post(new ResultData(14, 0, new Intent()));
        host.settle(500);
        assertEquals("com.zalrerix.lelink2.setup.LVRebootCameraNotificationActivity", host.top().getClass().getName());
        // One bus subscription handles the result, so one back returns to the camera list.
        host.back();
        assertEquals(LVMainActivity.class, host.top().getClass());
    }
}
