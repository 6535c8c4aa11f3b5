/*
 * Checks clip downloads from end to end. A clip opened through ClipsListTest.open is queued with
 * operation_download, and LVClipDownloadService writes it into a per-camera folder in its cache
 * directory. LVClipDownloadManagerActivity lists each task while it runs, until only its empty
 * item is left. album reads the service's current task through its binder: a finished clip shows
 * the camera id there, while a failed or deleted one does not.
 */
package com.zalrerix.lelink2.clips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.download.LVClipDownloadManagerActivity;
import com.zalrerix.lelink2.download.LVClipDownloadService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

/** Downloads of clips (download.LVClipDownloadService) and the download manager of the album (download.LVClipDownloadManagerActivity). */
@RunWith(AppTestRunner.class)
public class ClipDownloadTest {

    /**
     * Downloads for the camera go to a folder named by Clips.id() under the service's cache
     * directory.
     */
    static File folder(AppHost host) throws Exception {
        return new File(host.service(LVClipDownloadService.class).getCacheDir(), Clips.id());
    }

    /** The download manager as the album tab's download button opens it. */
    static ListView manager(AppHost host) throws Exception {
        // Starts the manager from whatever screen is on top and returns its list after a short
        // settle.
        host.top().startActivity(new Intent(host.top(), LVClipDownloadManagerActivity.class));
        host.settle(300);
        return (ListView) host.find("downloading_list");
    }

    static boolean empty(ListView list) {
        // The list counts as empty when its only child holds null_list_item; a task row holds
        // camera_name or status instead.
        return list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.null_list_item) != null;
    }

    @Test
    public void aClipDownloadsWithItsProgressShownIntoAFile() throws Exception {
        AppHost host = ClipsListTest.open(Clips.start("13980000301", 20), 0);
        host.tap("operation_download");
        ListView list = manager(host);
        assertTrue(Clips.until(host, () -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.camera_name) != null));
        assertEquals("客厅", ((TextView) list.getChildAt(0).findViewById(R.id.camera_name)).getText().toString());
        assertTrue(((TextView) host.find("progress")).getText().toString().endsWith("M"));

        File folder = folder(host);
        assertTrue(Clips.until(host, () -> empty(list)));
        // The first folder entry's name, with .png swapped for .mp4, names the video, which must
        // be 28 + 30 * 2048 = 61468 bytes long.
        assertTrue(new File(folder, folder.list()[0].replace(".png", ".mp4")).length() == 28 + 30 * 2048);
        assertTrue(album(host).contains("\"camera_id\":\"" + Clips.id() + "\""));
    }

    static String album(AppHost host) throws Exception {
        // onBind(null) hands back the service's ClipBinder, whose getCurrentTask text is searched
        // for the camera id.
        return ((LVClipDownloadService.ClipBinder) host.service(LVClipDownloadService.class).onBind(null)).getCurrentTask();
    }

    @Test
    public void aFailedDownloadStopsAndSelectedTasksAreDeleted() throws Exception {
        // Clips.start with 20 and 80 gives two clips; index 1 is removed from the camera's clips
        // array before the download, and the icon then stops animating with no task for the camera
        // in the album.
        AppHost host = ClipsListTest.open(Clips.start("13980000302", 20, 80), 0);
        Clips.camera.getJSONArray("clips").remove(1);
        host.tap("operation_download");
        ImageView icon = (ImageView) host.find("imageview_download");
        assertTrue(Clips.until(host, () -> !(icon.getDrawable() instanceof AnimationDrawable)));
        assertFalse(album(host).contains(Clips.id()));

        // A second download is started after time_pre, then deleted from the manager with
        // select-all.
        host.tap("time_pre");
        host.tap("operation_download");
        ListView list = manager(host);
        assertTrue(Clips.until(host, () -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.status) != null));
        host.tap("delete_button").tap("全选").tap("delete_items_confirm");
        assertTrue(Clips.until(host, () -> empty(list)));
        // Settling 7 s after the delete lets any remaining work run before the album is checked.
        host.settle(7000);
        assertFalse(album(host).contains(Clips.id()));
    }
}
