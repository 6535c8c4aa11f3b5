/*
 * Checks the live player screen end to end: open gives an account a camera in the cloud store,
 * signs in and taps the camera, so every test starts on LVZebraPlayerActivity. The camera JSON
 * held in the camera field is the same object the cloud store answers from. Tests read it to see
 * what the app sent, such as bit_rate, pan, presets and cruise, and write it to put the camera in
 * a state, such as a pan of 170. Recordings made with ClipsRoutes.record feed the clip row, the
 * timeline and the card and cloud sources. Most waits poll host.settle a bounded number of times
 * before asserting.
 */
package com.zalrerix.lelink2.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.h3c.DownloadEngine.db.EngineDBOperator;
import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.audio.SendAudioWebSocket;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.player.LVZebraPlayerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import standin.ClipsRoutes;
import standin.CloudStandIn;
import standin.Store;

/** The live view of a camera: video, definition, full screen, talk, sound, pan-tilt, presets, cruise, snapshots. */
@RunWith(AppTestRunner.class)
public class LiveViewTest {

    /**
     * Set by open and used by every helper.
     */
    private AppHost host;
    /**
     * Replaced on each open; later edits made by the app or the test show up in this object.
     */
    private JSONObject camera;

    /**
     * Gives the account a camera as the bind call keeps it (with cloud storage and 10-minute clips
     * that started minutesAgo, if any), signs in and taps the camera on the cameras tab.
     */
    private AppHost open(String mobile, String cameraId, boolean online, int... minutesAgo) throws Exception {
        // Finding or creating the account and filling its camera happen under the CloudStandIn
        // class lock, so they do not interleave with other code that takes the same lock.
        synchronized (CloudStandIn.class) {
            // An existing account for this mobile is reused; a new one gets the password that
            // signIn uses below.
            Store.Account account = CloudStandIn.store().byMobile("86", mobile);
            if (account == null) {
                account = CloudStandIn.store().create();
                account.mobile = mobile;
                account.password = "live1234";
            }
            camera = new JSONObject().put("camera_id", cameraId).put("camera_name", "客厅").put("is_online", online ? "Y" : "N")
                    .put("app_version", "8060").put("bivoicable", "true").put("rotatable", "true")
                    .put("storage", "Y").put("infoStatus", "0").put("left_time", new JSONObject().put("left_day", "30"));
            CloudStandIn.store().cameras(account).put(cameraId, camera);
            // Each entry makes a 600 s recording starting that many minutes back; 30 starts half
            // an hour ago.
            for (int m : minutesAgo) ClipsRoutes.record(camera, new Date(System.currentTimeMillis() - m * 60000L), 600);
        }
        host = new AppHost().signIn(mobile, "live1234");
        // Waits at most 50 × 200 ms = 10 s for the main screen, without failing here.
        for (int i = 0; i < 50 && !(host.top() instanceof LVMainActivity); i++) host.settle(200);
        // "客厅" is the camera name set above, so this taps that camera on the cameras tab.
        host.settle(1500).tap("客厅");
        for (int i = 0; i < 50 && !(host.top() instanceof LVZebraPlayerActivity); i++) host.settle(200);
        return host.settle(1000);
    }

    /** The stand-in answers 4040 while a camera starts its stream; the player asks again 2 s later and plays. */
    private void waitPlaying() throws Exception {
        // Up to 40 × 250 ms = 10 s while the hint shows; the assert fails if it is still up.
        for (int i = 0; i < 40 && shown("state_hint_lly"); i++) host.settle(250);
        assertFalse(shown("state_hint_lly"));
    }

    private boolean shown(String id) {
        return host.find(id).isShown();
    }

    @Test
    public void liveVideoPlaysInTheChosenDefinitionAndGoesFullScreen() throws Exception {
        open("13970000001", "live0001", true);
        assertEquals(LVZebraPlayerActivity.class, host.top().getClass());
        assertEquals("客厅", ((android.widget.TextView) host.find("clips_select_type_tv")).getText().toString());
        waitPlaying();
        assertTrue(camera.getBoolean("streaming"));
        // The first definition asked for is bit rate 800, labelled 高清.
        assertEquals("800", camera.getString("bit_rate"));
        assertEquals("高清", ((android.widget.TextView) host.find("live_definition_tv")).getText().toString());

        host.tap("live_definition_tv").tap("超清").settle(1000);
        assertEquals("1200", camera.getString("bit_rate"));
        // getInt's default of 1 means that reading 0 proves the choice was saved for this camera.
        assertEquals(0, ApiClient.getSettings(host.top()).getInt("nCurPopSelected-live0001", 1));

        host.tap("live_fullscreen_rl");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, host.top().getResources().getConfiguration().orientation);
        assertFalse(shown("title_bar"));
        host.back();
        assertEquals(Configuration.ORIENTATION_PORTRAIT, host.top().getResources().getConfiguration().orientation);
        assertTrue(shown("title_bar"));
        host.back();
        assertEquals(LVMainActivity.class, host.top().getClass());
    }

    @Test
    public void offlineCameraShowsItsRefreshAndThePublicOneOnlyItsVideo() throws Exception {
        open("13970000002", "live0002", false);
        assertTrue(shown("offline_hint_rl"));
        assertTrue(ShadowToast.showedToast(host.top().getString(com.zalrerix.lelink2.R.string.camera_video_play_offline)));
        // Refresh asks the cloud, which still finds the camera offline.
        host.tap("refresh_offline_button").settle(1000);
        // The refresh ends with this toast, and the offline panel stays.
        assertTrue(ShadowToast.showedToast("摄像机不在线"));
        assertTrue(shown("offline_hint_rl"));

        // A public camera: its stream is asked for by the public list, and the player only shows it.
        host.back().tap("公共摄像机").settle(1500).tap("风景1");
        for (int i = 0; i < 50 && !(host.top() instanceof LVZebraPlayerActivity); i++) host.settle(200);
        host.settle(1000);
        assertEquals("风景1", ((android.widget.TextView) host.find("clips_select_type_tv")).getText().toString());
        waitPlaying();
        // A public camera shows only its video, with neither the bottom controls nor talk.
        assertFalse(shown("portrait_bottom_controll_lly"));
        assertFalse(shown("live_talk_rl"));
    }

    @Test
    public void holdToTalkTakesTheSpeechChannelUnlessBusyAndSoundTurnsOff() throws Exception {
        open("13970000003", "live0003", true);
        // Holds the talk button for 1500 ms, which opens the speech channel.
        host.hold("live_talk_rl", 1500);
        assertTrue(ShadowToast.showedToast("语音通道建立成功"));
        // The talk socket carries the session and the voice: over TLS.
        java.lang.reflect.Field talk = LVZebraPlayerActivity.class.getDeclaredField("talkSocket");
        talk.setAccessible(true);
        org.java_websocket.client.WebSocketClient socket = (org.java_websocket.client.WebSocketClient) talk.get(host.top());
        assertEquals("wss", socket.getURI().getScheme());
        assertTrue(socket.getWebSocketFactory() instanceof org.java_websocket.client.DefaultSSLWebSocketClientFactory);
        // Once the hold ends, the talk timer is hidden.
        assertFalse(shown("talk_time_ll"));
        // Another phone talking: the camera refuses the channel, and that is told, not retried.
        new SendAudioWebSocket(URI.create("ws://relay.service.example:443/v1/voice/connect"), new org.java_websocket.drafts.Draft_17(),
                new HashMap<String, String>()).onMessage("{\"message_type\":\"speech_channel\",\"result_code\":5008}");
        host.settle(300);
        assertTrue(ShadowToast.showedToast("亲，有人正在通话哦，请您等一等再试。"));

        AudioManager audio = (AudioManager) host.top().getSystemService(Context.AUDIO_SERVICE);
        // Each tap on the sound button toggles the mute of the music stream.
        host.tap("live_sound_rl");
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        host.tap("live_sound_rl");
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void panTiltByButtonsAndSwipeAndPresetsUntilItCannotTurnFurther() throws Exception {
        open("13970000005", "live0005", true);
        host.tap("portrait_show_yuntai_rl").settle(1000);
        host.tap("view_guide_page");
        // pan starts absent, so optInt gives 0, and one left tap brings it to −10.
        host.tap("yuntai_left_tv").until(() -> camera.optInt("pan") == -10);
        assertEquals(-10, camera.getInt("pan"));
        host.tap("yuntai_up_tv").until(() -> camera.optInt("tilt") == 10);
        assertEquals(10, camera.getInt("tilt"));
        // A 40-pixel swipe right on the knob turns the camera back to a pan of 0 or more.
        host.swipe("yuntai_knob", 40, 0).until(() -> camera.optInt("pan") >= 0);
        assertTrue(camera.getInt("pan") >= 0);

        // A preset keeps where the camera looks: after turning away, tapping its picture turns it back.
        camera.put("pan", 10);
        host.tap("preset_add_tv").until(() -> ShadowToast.showedToast("添加预置点成功")).settle(500);
        assertTrue(ShadowToast.showedToast("添加预置点成功"));
        assertEquals(1, camera.getJSONArray("presets").length());
        GridView grid = (GridView) host.find("preset_grid");
        assertEquals(1, grid.getAdapter().getCount());

        // Two left taps take pan from 10 through 0 to −10.
        host.tap("yuntai_left_tv").tap("yuntai_left_tv").until(() -> camera.optInt("pan") == -10);
        assertEquals(-10, camera.getInt("pan"));
        // Tapping the preset's picture turns the camera back to the stored pan of 10.
        grid.getChildAt(0).findViewById(com.zalrerix.lelink2.R.id.imageView).performClick();
        host.until(() -> camera.optInt("pan") == 10);
        assertTrue(ShadowToast.showedToast("正在转向预置点"));
        assertEquals(10, camera.getInt("pan"));

        host.tap("preset_edit_tv").tap("preset_delete_tv");
        // Delete with no preset chosen only prompts for a choice.
        assertTrue(ShadowToast.showedToast("请选择要删除的预置点"));
        grid.getChildAt(0).findViewById(com.zalrerix.lelink2.R.id.imageView).performClick();
        host.tap("preset_delete_tv").until(() -> ShadowToast.showedToast("删除成功")).settle(300);
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertEquals(0, camera.getJSONArray("presets").length());
        assertTrue(shown("preset_empty_tv"));

        // From a pan of 170 a right turn is refused with a toast, and the pan is left unchanged.
        camera.put("pan", 170);
        host.tap("yuntai_right_tv").until(() -> ShadowToast.showedToast("我不能再转了"));
        assertTrue(ShadowToast.showedToast("我不能再转了"));
        assertEquals(170, camera.getInt("pan"));
    }

    @Test
    public void aCruiseIsChosenInItsPopupsAndThenTurnsTheCamera() throws Exception {
        open("13970000007", "live0007", true);
        host.tap("portrait_show_yuntai_rl").settle(1000);
        host.tap("view_guide_page");
        // The vertical mode, the 30-minute segment and the default time popup's OK fill
        // curise_type "1", cruise_inyerval_time "30" and curise_begin_time "08:00".
        host.tap("cruise_mode_rl").tap("垂直巡航").settle(500);
        host.tap("cruise_segment_rl").tap("30分钟").settle(500);
        host.tap("cruise_time_rl").tap("xunhang_double_time_ok_tv").settle(500);
        // The switch sends the cruise, turned on, with curise_switch "1".
        host.tap("cruise_switch_rl").settle(500);
        assertTrue(ShadowToast.showedToast("巡航设置成功"));
        JSONObject cruise = camera.getJSONObject("cruise");
        assertEquals("1", cruise.getString("curise_type"));
        assertEquals("30", cruise.getString("cruise_inyerval_time"));
        assertEquals("08:00", cruise.getString("curise_begin_time"));
        assertEquals("1", cruise.getString("curise_switch"));
        assertEquals("已开启", ((android.widget.TextView) host.find("cruise_switch_tv")).getText().toString());

        // While it cruises the camera takes no other turn.
        host.tap("yuntai_left_tv").settle(500);
        // The left tap only brings the cruising toast.
        assertTrue(ShadowToast.showedToast("正在巡航中"));
    }

    @Test
    public void aSnapshotGoesIntoTheAlbumAndTheGuideShowsOnce() throws Exception {
        open("13970000008", "live0008", true);
        host.tap("live_snapshot_rl").settle(1000);
        assertTrue(ShadowToast.showedToast("截图保存成功"));
        // The snapshot is grouped under the camera id in the engine's image database.
        assertTrue(EngineDBOperator.getInstance(host.top()).getCapturedImagesGroupByCamera().contains("live0008"));

        host.tap("portrait_show_yuntai_rl").settle(500);
        assertTrue(shown("view_guide_page"));
        // After the guide is dismissed, going to playback and back to pan-tilt shows it no more.
        host.tap("view_guide_page").tap("portrait_show_playback_rl").tap("portrait_show_yuntai_rl");
        assertNotEquals(View.VISIBLE, visibleGuide());
    }

    private String text(String id) {
        return ((android.widget.TextView) host.find(id)).getText().toString();
    }

    /** Taps a clip group in the row under the video (the row lists the latest first, from the right). */
    private void tapClip(int fromRight) throws Exception {
        RecyclerView row = (RecyclerView) host.find("playback_layout");
        // Waits up to 10 s for three children, then clicks the chosen child anyway.
        for (int i = 0; i < 40 && row.getChildCount() < 3; i++) host.settle(250);
        row.getChildAt(fromRight).performClick();
        host.settle(1000);
    }

    @Test
    public void recordingsOfTheDayPlayFromTheLiveViewOneAfterAnotherAndBackToLive() throws Exception {
        // Recordings 30, 90 and 150 minutes back make three groups, counted as 共3段.
        open("13970000009", "live0009", true, 30, 90, 150);
        tapClip(2);
        host.tap("view_guide_page");
        assertTrue(shown("portrait_back_live_rl2"));
        assertFalse(shown("live_talk_rl"));
        assertEquals("共3段", text("countVideoText"));

        host.tap("nav_records");
        assertEquals("1/3", text("index_of_count"));
        host.tap("btn_nextclip");
        assertEquals("2/3", text("index_of_count"));
        // Two steps back from 2/3 stop at 1/3, and the second step shows the first-clip toast.
        host.tap("btn_preclip").tap("btn_preclip");
        assertEquals("1/3", text("index_of_count"));
        assertTrue(ShadowToast.showedToast("已经是第一段录像"));
        host.tap("close_iv");

        // The day's timeline lists the clips by hour; a tapped one plays.
        host.tap("timeline_video");
        RecyclerView timeline = (RecyclerView) host.find("timeline_recycler");
        // The last timeline entry is the third clip, hence 3/3.
        timeline.getChildAt(timeline.getChildCount() - 1).performClick();
        host.settle(500);
        host.tap("nav_records");
        assertEquals("3/3", text("index_of_count"));
        host.tap("close_iv");

        host.tap("time_select").tap("今天");
        // Choosing localSource switches the list to the card.
        host.tap("video_source").press(host.find("localSource"));
        assertEquals("存储卡", text("videoSourceText"));

        host.tap("portrait_back_live_rl2");
        assertFalse(shown("portrait_back_live_rl2"));
        assertTrue(shown("live_talk_rl"));
    }

    @Test
    public void aPlayingClipIsSharedByItsLinkAndDownloadedOnce() throws Exception {
        open("13970000010", "live0010", true, 30);
        tapClip(0);
        host.tap("view_guide_page");
        // The link is made; without a Weibo app on the phone the share itself is refused.
        host.tap("portrait_share_rl").tap("微博").settle(500);
        assertTrue(ShadowToast.showedToast(host.top().getString(com.zalrerix.lelink2.R.string.share_weibo_failed)));
        host.tap("clips_share_tv");
        // Closed before the link comes: its late reply is dropped.
        host.tap("portrait_share_rl");
        host.find("layout_weibo").performClick();
        // Backing out before the share link returns, then settling, lets the late reply arrive
        // with nothing left to show it.
        host.back().settle(1500);

        host.tap("portrait_download_rl");
        assertTrue(ShadowToast.showedToast("已加入下载列表"));
        // A second download of the same clip is refused as already in the list.
        host.tap("portrait_download_rl");
        assertTrue(ShadowToast.showedToast("该录像已在下载列表中"));
    }

    /** Lets the app run until the row under the video holds that many items (clip groups and the rows of the days beside). */
    private void rowItems(int count) throws Exception {
        RecyclerView row = (RecyclerView) host.find("playback_layout");
        // Up to 60 × 250 ms = 15 s for the adapter's count to match.
        for (int i = 0; i < 60 && row.getAdapter().getItemCount() != count; i++) host.settle(250);
        assertEquals(count, row.getAdapter().getItemCount());
        host.settle(300);
    }

    @Test
    public void theSourceDialogShowsTheCardsRecordingsOrTheClouds() throws Exception {
        // Cloud and card recordings start 30, 90 and 1500 minutes back; 1500 minutes is 25 hours.
        open("13970000011", "live0011", true, 30, 90, 1500);
        Date cardOnly = new Date(System.currentTimeMillis() - 60 * 60000L);
        // The false flag records this 60-minute-old clip without a cloud copy.
        ClipsRoutes.record(camera, cardOnly, 600, false);
        rowItems(3);
        // Both days are listed; on the earlier one the row ends with one back to today.
        host.tap("time_select");
        host.find("今天");
        host.tap("昨天");
        rowItems(2);
        // Today's entry is labelled in the M月d日 pattern.
        host.tap(new SimpleDateFormat("M月d日").format(new Date()));
        rowItems(3);

        host.tap("video_source").press(host.find("localSource"));
        assertEquals("存储卡", text("videoSourceText"));
        // With the card as the source, the card-only recording joins the row, so 3 items become 4.
        rowItems(4);
        // Opened again after a restart, the live view lists the recordings of the source that its label names.
        host.back().restart().until(() -> host.top() instanceof LVMainActivity).settle(1500).tap("客厅");
        host.until(() -> host.top() instanceof LVZebraPlayerActivity).settle(1000);
        assertEquals("存储卡", text("videoSourceText"));
        rowItems(4);
        String time = new SimpleDateFormat("HH:mm").format(cardOnly);
        // Clip groups are labelled by start and end time; a single clip has both in the same
        // minute.
        host.tap(time + "-" + time).settle(1000);
        host.tap("view_guide_page");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cardOnly), text("clip_show_time_tv"));
        // The card's recording comes through the cloud by a link that carries the session: over https.
        java.lang.reflect.Field source = LVZebraPlayerView.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        String link = (String) source.get(host.find("surfaceView"));
        assertTrue(link, link.startsWith("https://"));
        assertEquals("共3段", text("countVideoText"));

        host.tap("video_source").press(host.find("cloudSource"));
        assertEquals("云存储", text("videoSourceText"));
        // Switching the source leaves playback, so the back-to-live button hides.
        assertFalse(shown("portrait_back_live_rl2"));
        rowItems(3);
        tapClip(0);
        assertEquals("共2段", text("countVideoText"));
    }

    private int visibleGuide() {
        try {
            // host.find throws AssertionError when no such view is found, which counts as GONE
            // here.
            return host.find("view_guide_page").isShown() ? View.VISIBLE : View.GONE;
        } catch (AssertionError gone) {
            return View.GONE;
        }
    }
}
