package com.zalrerix.lelink2.clips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.download.LVClipDownloadManagerActivity;
import com.zalrerix.lelink2.download.LVClipDownloadService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

/** Downloads of clips (download.LVClipDownloadService) and the download manager of the album (download.LVClipDownloadManagerActivity). */
@RunWith(AppTestRunner.class)
public class ClipDownloadTest {

    static File folder(AppHost host) throws Exception {
        return new File(host.service(LVClipDownloadService.class).getCacheDir(), Clips.id());
    }

    /** The album tab's download button, as the user reaches it from the clips screen. */
    static ListView manager(AppHost host) throws Exception {
        host.back();
        host.tap("相册");
        host.press(host.onScreen("camera_btn"));
        assertTrue(host.top() instanceof LVClipDownloadManagerActivity);
        return (ListView) host.find("downloading_list");
    }

    @Test
    public void aClipDownloadsWithItsProgressShownIntoAFile() throws Exception {
        AppHost host = ClipsListTest.open(Clips.start("13980000301", 20), 0);
        host.tap("operation_download");
        ListView list = manager(host);
        assertTrue(Clips.until(host, () -> list.getCount() == 1 && list.getChildCount() == 1
                && "客厅".equals(((TextView) list.getChildAt(0).findViewById(com.zalrerix.lelink2.R.id.camera_name)).getText().toString())));
        assertTrue(((TextView) host.find("progress")).getText().toString().endsWith("M"));

        File folder = folder(host);
        assertTrue(Clips.until(host, () -> host.find("null_list_item").isShown()));
        assertTrue(new File(folder, folder.list()[0].replace(".png", ".mp4")).length() == 28 + 30 * 2048);
        assertEquals(Clips.id(), new JSONArray(album(host)).getJSONObject(0).getString("camera_id"));
    }

    static String album(AppHost host) throws Exception {
        return ((LVClipDownloadService.ClipBinder) host.service(LVClipDownloadService.class).onBind(null)).getCurrentTask();
    }

    @Test
    public void selectedTasksAreDeletedAndAFailedOneStops() throws Exception {
        AppHost host = ClipsListTest.open(Clips.start("13980000302", 20, 80), 0);
        host.tap("operation_download");
        ListView list = manager(host);
        assertTrue(Clips.until(host, () -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(com.zalrerix.lelink2.R.id.status).isShown()));
        host.tap("delete_button").tap("全选").tap("delete_items_confirm");
        assertTrue(Clips.until(host, () -> host.find("null_list_item").isShown()));
        host.settle(7000);
        assertEquals("[]", new JSONArray(album(host)).toString());

        host.back();
        ClipsListTest.open(host, 0);
        Clips.camera.getJSONArray("clips").remove(0);
        host.tap("operation_download");
        AnimationDrawable icon = (AnimationDrawable) ((ImageView) host.find("imageview_download")).getDrawable();
        assertTrue(icon.isRunning());
        assertTrue(Clips.until(host, () -> !icon.isRunning()));
        assertEquals("[]", new JSONArray(album(host)).toString());
    }
}
