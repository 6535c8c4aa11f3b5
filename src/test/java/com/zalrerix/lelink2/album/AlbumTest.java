/*
 * Builds album content as the app stores it and checks the album tab, the per-day screen, the
 * picture viewer and the per-camera screens. snapshot() binds LVClipDownloadService to get the
 * download service, writes a PNG under the folder named by getLog() and records it with
 * addTaskSimple. clip() copies a bundled MP4 and a PNG icon under the folder named by getError()
 * and saves a DownloadBean through EngineDBOperator. Both then send the lelink2.refresh broadcast,
 * and signIn() must run first so the album is on screen to reload.
 */
package com.zalrerix.lelink2.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.h3c.DownloadEngine.db.EngineDBOperator;
import com.h3c.DownloadEngine.entity.DownloadBean;
import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.download.DownloadService;
import com.zalrerix.lelink2.download.LVClipDownloadService;
import com.zalrerix.lelink2.local.LVImagesViewPagerActivity;
import com.zalrerix.lelink2.local.LVLocalImagesPerCameraActivity;
import com.zalrerix.lelink2.local.LVLocalVideosPerCameraActivity;
import com.zalrerix.lelink2.localnew.LVLocalAllActivity;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.player.LVZebraForClipActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The album tab over what the app keeps: snapshots taken in the player and clips downloaded. */
@RunWith(AppTestRunner.class)
public class AlbumTest {
    /**
     * Two times in seconds exactly 86400 apart, so DAY1 and DAY2 give different yyyyMMdd values;
     * they are multiplied by 1000 wherever a Date is built.
     */
    static final long DAY1 = 1700000000L, DAY2 = DAY1 + 86400;

    /** The download database is opened once per JVM: each test starts with it empty. */
    @Before
    public void emptyDownloadStore() throws Exception {
        // Setting the private static instance to null drops the object a previous test left
        // behind, so the next getInstance call cannot reuse it.
        java.lang.reflect.Field instance = EngineDBOperator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The file name is read from EngineDBHelper's DATABASE_NAME, so the deleted file matches
        // the helper's own name; delete()'s result is ignored, so a missing file is no problem.
        java.lang.reflect.Field name = com.h3c.DownloadEngine.db.EngineDBHelper.class.getDeclaredField("DATABASE_NAME");
        name.setAccessible(true);
        new File(RuntimeEnvironment.getApplication().getFilesDir(), (String) name.get(null)).delete();
    }

    static DownloadService service() {
        // A one-element array lets the anonymous ServiceConnection hand the interface built from
        // the binder back to this method.
        final DownloadService[] got = new DownloadService[1];
        Application app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, LVClipDownloadService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName n, IBinder b) { got[0] = DownloadService.DownloadServiceStub.asInterface(b); }
            public void onServiceDisconnected(ComponentName n) { }
        }, Context.BIND_AUTO_CREATE);
        // Robolectric delivers the connection on the main looper, so idling it for 100 ms lets
        // onServiceConnected run; if it has not run, null is returned.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return got[0];
    }

    /** A snapshot as the player saves it: a PNG in the snapshots folder, recorded by the download service. */
    static String snapshot(String camera, long time, int color) throws Exception {
        DownloadService s = service();
        // The file name is the time times ten, so DAY1 gives 17000000000.png, placed under the
        // folder the service reports through getLog().
        String path = s.getLog() + "/" + time * 10 + ".png";
        png(path, color);
        // The record carries the camera, a room name, the path, the time and its yyyyMMdd date,
        // which the album groups on.
        s.addTaskSimple(camera, "客厅", path, time, date(time));
        refreshAlbum();
        return path;
    }

    /** A finished clip download: the MP4 and its icon where the download service puts them, and its record. */
    static String clip(String camera, long time, String mobile) throws Exception {
        DownloadBean bean = new DownloadBean();
        bean.url = "https://media.example/clip/" + camera + "/" + time;
        bean.camera_id = camera;
        bean.camera_name = "门口";
        // Seconds become milliseconds for Date; like date(), this formats in the JVM's default
        // time zone.
        bean.recorded_at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(time * 1000));
        bean.create_time = time;
        bean.video_duration = "75";
        bean.date = date(time);
        // Files go under getError()/camera/ with the mobile number and time as the name stem; the
        // .mp4 and .png share it, which lets a test delete only the icon.
        String stem = service().getError() + "/" + camera + "/" + mobile + time;
        new File(stem).getParentFile().mkdirs();
        bean.savePath = stem + ".mp4";
        bean.saveIconUrl = stem + ".png";
        // The clip body is copied from the test resource /album/clip.mp4, replacing any file
        // already at that path.
        try (InputStream in = AlbumTest.class.getResourceAsStream("/album/clip.mp4")) {
            Files.copy(in, new File(bean.savePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        png(bean.saveIconUrl, Color.GREEN);
        bean.doneTime = System.currentTimeMillis();
        EngineDBOperator.getInstance(RuntimeEnvironment.getApplication()).addCompleteTask(bean);
        refreshAlbum();
        return bean.savePath;
    }

    /** A real PNG of one colour (drawn off the Android sandbox, whose legacy bitmaps don't encode). */
    static void png(String path, int color) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        // The mask keeps only the RGB bits of an Android ARGB colour: Color.RED, 0xFFFF0000,
        // becomes 0xFF0000.
        g.setColor(new java.awt.Color(color & 0xFFFFFF));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        javax.imageio.ImageIO.write(img, "png", new File(path));
    }

    static int date(long time) {
        // Returns the day as an eight-digit int; it is both the record's date and the key later
        // passed to getTaskStatus.
        return Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(time * 1000)));
    }

    /** What the player sends after a snapshot or download so that the album reloads. */
    static void refreshAlbum() {
        // The extra fragment_id is set to 4 alongside the lelink2.refresh action; snapshot() and
        // clip() call this after every new record.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("lelink2.refresh").putExtra("fragment_id", 4));
    }

    /** Signs in and waits for the main screen (a cold first sign-in can take a while). */
    static AppHost signIn(String mobile) throws Exception {
        AppHost host = new AppHost().signIn(mobile, "abc12345");
        // Polls at most 100 times with settle(200) between checks and returns even if the main
        // screen never appears, leaving the test's assertions to report it.
        for (int i = 0; i < 100 && !(host.top() instanceof LVMainActivity); i++) host.settle(200);
        return host;
    }

    static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    static int gridCount(AppHost host) throws Exception {
        // Settles first so the adapter reflects the loads or deletions caused by the taps before
        // it.
        host.settle(1000);
        return ((GridView) host.find("local_images_grid")).getAdapter().getCount();
    }

    @Test
    public void albumGroupsByDayAndCountsEachPage() throws Exception {
        AppHost host = signIn("13970000001");
        snapshot("cam1", DAY1, Color.RED);
        snapshot("cam1", DAY2, Color.BLUE);
        clip("cam2", DAY2 + 60, "13970000001");
        // The download records stay in the app's own folder.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "download.db").exists());
        // Page 1 of viewpager is the album; album_viewpager pages then show the total of 3,
        // pictures only (2) and clips only (1), each with its own label.
        host.page("viewpager", 1).settle(300);
        assertEquals("3", text(host, "count_text"));
        assertEquals(" 份照片和录像", text(host, "count_righttext"));
        host.page("album_viewpager", 1);
        assertEquals("2", text(host, "count_text"));
        host.page("album_viewpager", 2);
        assertEquals("1", text(host, "count_text"));
        assertEquals(" 份录像", text(host, "count_righttext"));
    }

    @Test
    public void dayScreenViewsSharesAndDeletes() throws Exception {
        AppHost host = signIn("13970000002");
        snapshot("cam1", DAY1, Color.RED);
        snapshot("cam1", DAY1 + 30, Color.BLUE);
        clip("cam2", DAY1 + 60, "13970000002");
        // All three items fall on DAY1, so the first day cell opens one LVLocalAllActivity with
        // three entries.
        host.page("viewpager", 1).tapItem("local_item_gridview", 0);
        assertEquals(LVLocalAllActivity.class, host.top().getClass());
        assertEquals(3, gridCount(host));

        // The viewer: newest first, swipe, share without WeChat, delete the shown one.
        host.tapItem("local_images_grid", 1);
        assertEquals(LVImagesViewPagerActivity.class, host.top().getClass());
        // Grid item 1 opens as picture 2 of 3, and paging to index 2 shows 3 of 3: the title
        // counts from one.
        assertEquals("第2张(共3张)", text(host, "page_title"));
        host.page("image_view_pager", 2);
        assertEquals("第3张(共3张)", text(host, "page_title"));
        host.tap("image_share").tap("layout_weixin");
        assertEquals("分享到微信失败", ShadowToast.getTextOfLatestToast());
        host.tap("image_delete").tap("dialog_right_btn");
        assertEquals(LVLocalAllActivity.class, host.top().getClass());
        assertEquals(2, gridCount(host));

        // Select and delete: nothing selected, then one picture and the clip.
        host.tap("delete_button").tap("delete_items_confirm");
        assertEquals(2, gridCount(host));
        // delete_all_text_button selects every entry and confirming empties the day; back on the
        // main screen the total reads 0.
        host.tap("delete_button").tap("delete_all_text_button").tap("delete_items_confirm");
        assertEquals(0, gridCount(host));
        host.back();
        assertEquals(LVMainActivity.class, host.top().getClass());
        assertEquals("0", text(host, "count_text"));
    }

    @Test
    public void aClipWithoutItsIconKeepsItsPageSoTheViewerDeletesTheShownPicture() throws Exception {
        AppHost host = signIn("13970000004");
        String older = snapshot("cam1", DAY1, Color.RED);
        String newer = snapshot("cam1", DAY1 + 30, Color.BLUE);
        String clip = clip("cam2", DAY1 + 60, "13970000004");
        // The icon shares the MP4's stem, so only the PNG is removed while the video and its
        // record stay.
        new File(clip.replace(".mp4", ".png")).delete();
        host.page("viewpager", 1).tapItem("local_item_gridview", 0);
        // Newest first, grid index 2 is the older snapshot; paging the viewer to index 1 shows the
        // newer one, which the delete must remove.
        host.tapItem("local_images_grid", 2).page("image_view_pager", 1).tap("image_delete").tap("dialog_right_btn");
        // getTaskStatus with the day's yyyyMMdd key returns text that must still name the older
        // file and no longer the newer one.
        String left = service().getTaskStatus(String.valueOf(date(DAY1)));
        assertTrue(left.contains(new File(older).getName()));
        assertFalse(left.contains(new File(newer).getName()));
    }

    @Test
    public void perCameraScreensDeleteImagesAndPlayClips() throws Exception {
        AppHost host = signIn("13970000003");
        snapshot("cam1", DAY1, Color.RED);
        snapshot("cam1", DAY1 + 30, Color.BLUE);
        String file = clip("cam2", DAY1 + 60, "13970000003");
        // album_viewpager page 1 groups pictures by camera; item 1 opens the camera with both
        // snapshots.
        host.page("viewpager", 1).page("album_viewpager", 1).tapItem("local_item_gridview", 1);
        assertEquals(LVLocalImagesPerCameraActivity.class, host.top().getClass());
        assertEquals(2, gridCount(host));
        // Deleting in the viewer returns to the grid with one left, and select-all then clears it.
        host.tapItem("local_images_grid", 0).tap("image_delete").tap("dialog_right_btn");
        assertEquals(1, gridCount(host));
        host.tap("delete_button").tap("delete_all_text_button").tap("delete_items_confirm");
        assertEquals(0, gridCount(host));
        host.back().page("album_viewpager", 2).tapItem("local_item_gridview", 1);
        assertEquals(LVLocalVideosPerCameraActivity.class, host.top().getClass());
        // Sharing with no clip selected is refused; cancelling leaves select mode so that tapping
        // the item opens the player.
        host.tap("delete_button").tap("share_items");
        assertEquals("请选择一份录像", ShadowToast.getTextOfLatestToast());
        host.tap("delete_items_cancel").tapItem("local_images_grid", 0);
        assertEquals(LVZebraForClipActivity.class, host.top().getClass());
        // The player must get the same path clip() saved, under local_file_path.
        assertEquals(file, host.top().getIntent().getStringExtra("local_file_path"));
    }
}
