/*
 * Opens the clips screen by an Intent on top of the signed-in main screen that Clips.start sets
 * up, then drives it with AppHost taps. Each test checks the outcome in the screen's views, in
 * Robolectric's toast and dialog records, and in the camera JSON that the cloud store keeps. open
 * can be called again on the same host after the app settings or the cloud sessions change, as the
 * refusal test does.
 */
package com.zalrerix.lelink2.clips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.clipsnew.LVClipsListActivity;
import com.zalrerix.lelink2.player.LVZebraPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.CloudStandIn;

/** A camera's recordings by day on the clips screen (clipsnew.LVClipsListActivity), cloud and SD card. */
@RunWith(AppTestRunner.class)
public class ClipsListTest {

    /** The screen as the camera list's cloud (0) or SD-card (1) button opens it. */
    static AppHost open(AppHost host, int operation) throws Exception {
        // The camera list's button is mapped to the extras the screen reads: operation 0 sends see
        // "2" and operation 1 sends see "3".
        Intent intent = new Intent(host.top(), LVClipsListActivity.class).putExtra("camera_id", Clips.id())
                .putExtra("see", operation == 0 ? "2" : "3").putExtra("camera_name", "客厅").putExtra("operation", operation)
                .putExtra("app_version", Clips.camera.getString("app_version"));
        ShadowToast.reset();
        ShadowDialog.reset();
        host.top().startActivity(intent);
        host.settle(500);
        // && binds tighter than ||, so the wait ends on a dialog, on playback, or on a toast once
        // the loading view is hidden.
        Clips.until(host, () -> ShadowDialog.getLatestDialog() != null || playing(host) || ShadowToast.getLatestToast() != null && !host.find("ll_loading").isShown());
        return host;
    }

    /**
     * The player's position only grows past 0 once video has actually advanced.
     */
    static boolean playing(AppHost host) {
        return ((LVZebraPlayerView) host.find("surfaceView")).getCurPosition() > 0;
    }

    static String day(int daysAgo) {
        // The product is taken in long, so whole days of milliseconds cannot overflow int, and the
        // pattern matches the timeShow label.
        return new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void cloudClipsByDayPlayAndDelete() throws Exception {
        // Three 30 s clips start 20, 80 and 26 × 60 = 1560 minutes back.
        AppHost host = open(Clips.start("13980000101", 20, 80, 26 * 60), 0);
        assertTrue(playing(host));
        assertEquals(day(0), text(host, "timeShow"));

        host.tap("time_select");
        host.find("今天");
        host.tap("昨天");
        assertTrue(Clips.until(host, () -> day(1).equals(text(host, "timeShow")) && playing(host)));

        // The left dialog button confirms the delete; the camera's clips array then holds 3 − 1 =
        // 2.
        host.tap("operation_delete").tap("dialog_left_btn");
        assertTrue(Clips.until(host, () -> "无录像信息！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, Clips.camera.getJSONArray("clips").length());
    }

    @Test
    public void sdCardClipsThroughTheCloudPlayButStay() throws Exception {
        AppHost host = open(Clips.start("13980000102", 20, 80), 1);
        assertTrue(Clips.until(host, () -> playing(host)));
        assertEquals(day(0), text(host, "timeShow"));
        // The cloud plays it by a link that carries the session: over https.
        java.lang.reflect.Field source = LVZebraPlayerView.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        String link = (String) source.get(host.find("surfaceView"));
        assertTrue(link, link.startsWith("https://"));

        host.tap("operation_delete");
        assertEquals("本地录像远程情况下无法删除", ShadowToast.getTextOfLatestToast());
        // Deleting from the card is refused remotely, so both card recordings remain.
        assertEquals(2, Clips.camera.getJSONArray("sd_clips").length());
    }

    @Test
    public void refusalsAndFailedReads() throws Exception {
        AppHost host = open(Clips.start("13980000103"), 0);
        assertEquals("未查询到云端录像！", ShadowToast.getTextOfLatestToast());

        // A left_day1 value of "0" for this camera makes the next open show the expired-service
        // dialog instead of the list.
        ApiClient.getSettings(host.top()).edit().putString("left_day1" + Clips.id(), "0").commit();
        open(host, 0);
        assertEquals("您的7天录像服务已过期", text(host, "dialog_message"));
        host.back();

        ApiClient.getSettings(host.top()).edit().putString("left_day1" + Clips.id(), "30").commit();
        // Clearing every session leaves the app's token unknown to the cloud, so the read fails.
        CloudStandIn.store().sessions.clear();
        open(host, 0);
        assertEquals("读取录像信息失败！", ShadowToast.getTextOfLatestToast());
    }
}
