/*
 * Plays clips in LVZebraForClipActivity from two sources: a cloud clip chosen in
 * LVCameraClipsActivity, and a local mp4 passed by path with clip_source 1. Playback is judged
 * only by LVZebraPlayerView.getCurPosition, which must rise while playing and hold still while
 * paused. The cloud test then shares and downloads from the player. The local test checks that
 * deleting hands the file path back to the caller as the activity result.
 */
package com.zalrerix.lelink2.clips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.clips.LVCameraClipsActivity;
import com.zalrerix.lelink2.download.LVClipDownloadService;
import com.zalrerix.lelink2.player.LVZebraForClipActivity;
import com.zalrerix.lelink2.player.LVZebraPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A camera's clip list (clips.LVCameraClipsActivity) and the clip player (player.LVZebraForClipActivity). */
@RunWith(AppTestRunner.class)
public class ClipPlayerTest {

    /**
     * The player view is looked up by its surfaceView id and read for its position.
     */
    static LVZebraPlayerView video(AppHost host) {
        return (LVZebraPlayerView) host.find("surfaceView");
    }

    @Test
    public void cloudClipFromTheListPlaysPausesSharesAndDownloads() throws Exception {
        AppHost host = Clips.start("13980000201", 20, 80);
        host.top().startActivity(new Intent(host.top(), LVCameraClipsActivity.class).putExtra("camera_id", Clips.id())
                .putExtra("camera_name", "客厅").putExtra("localip", ""));
        host.settle(300);
        ListView list = (ListView) host.find("camera_clips_list");
        // Counts only data rows by subtracting header and footer views, and waits for more than
        // two children so the row tapped below is laid out; Clips.start with 20 and 80 gives these
        // two rows.
        assertTrue(Clips.until(host, () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2 && list.getChildCount() > 2));
        // Taps the row at child index 1 by its created-at text.
        host.tap(((TextView) list.getChildAt(1).findViewById(R.id.clip_created_at)).getText().toString());
        assertTrue(Clips.until(host, () -> host.top() instanceof LVZebraForClipActivity && video(host).getCurPosition() > 0));
        assertEquals("客厅", ((TextView) host.find("camera_name")).getText().toString());

        // play_control toggles: the first tap pauses, so the position holds over 600 ms, and the
        // second resumes it.
        host.tap("play_control");
        int at = video(host).getCurPosition();
        host.settle(600);
        assertEquals(at, video(host).getCurPosition());
        host.tap("play_control").settle(600);
        assertTrue(video(host).getCurPosition() > at);

        host.tap("commands_share").tap("share_weixin_friend");
        // The test expects the share to end with the app's share_weixin_failed string as a toast.
        assertTrue(Clips.until(host, () -> host.top().getString(R.string.share_weixin_failed).equals(ShadowToast.getTextOfLatestToast())));

        host.tap("commands_download");
        File clips = new File(((LVClipDownloadService) host.service(LVClipDownloadService.class)).getCacheDir(), Clips.id());
        // The download is complete when the camera folder holds two entries and the mp4 reaches 28
        // + 30 * 2048 bytes, the same size ClipDownloadTest expects.
        assertTrue(Clips.until(host, () -> clips.list() != null && clips.list().length == 2
                && new File(clips, clips.list()[0].replace(".png", ".mp4")).length() == 28 + 30 * 2048));
    }

    @Test
    public void aDownloadedClipPlaysAndIsHandedBackForDeleting() throws Exception {
        AppHost host = Clips.start("13980000202");
        File file = new File(host.top().getCacheDir(), "202612170101010030.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 2048-byte file is written for the player to open.
            out.write(new byte[2048]);
        }
        // Started for a result, so the player's result can be read from its shadow after the
        // delete.
        host.top().startActivityForResult(new Intent(host.top(), LVZebraForClipActivity.class).putExtra("clip_source", 1)
                .putExtra("local_file_path", file.getPath()).putExtra("camera_id", Clips.id()).putExtra("camera_name", "客厅"), 1);
        host.settle(300);
        assertTrue(Clips.until(host, () -> video(host).getCurPosition() > 0));
        // A local clip shows no download command.
        assertFalse(host.find("commands_download").isShown());

        // The player is held before the taps so its result is read from it, not from whatever is
        // on top afterwards.
        Activity player = host.top();
        host.tap("commands_delete").tap("dialog_left_btn");
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals(file.getPath(), shadowOf(player).getResultIntent().getStringExtra("file_path"));
    }
}
