package com.zalrerix.lelink2.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.h3c.DownloadEngine.db.EngineDBOperator;
import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.audio.SendAudioWebSocket;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.HashMap;

import standin.CloudStandIn;
import standin.Store;

/** The live view of a camera: video, definition, full screen, talk, sound, pan-tilt, presets, cruise, snapshots. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {

    private AppHost host;
    private JSONObject camera;

    /** Signs in, gives the account a camera as the bind call keeps it, and opens its live view as the cameras list does. */
    private AppHost open(String mobile, String cameraId, boolean online) throws Exception {
        host = new AppHost().signIn(mobile, "live1234");
        Store.Account account = CloudStandIn.store().byMobile("86", mobile);
        camera = new JSONObject().put("camera_id", cameraId).put("camera_name", "客厅").put("is_online", online ? "Y" : "N")
                .put("app_version", "8060").put("bivoicable", "true").put("rotatable", "true");
        synchronized (CloudStandIn.class) {
            CloudStandIn.store().cameras(account).put(cameraId, camera);
        }
        ApiClient.getSettings(host.top()).edit().putString("bivoicable" + cameraId, "true")
                .putString("rotatable" + cameraId, "true").commit();
        host.top().startActivity(new Intent(host.top(), LVZebraPlayerActivity.class).putExtra("camera_version_key", "8060")
                .putExtra("camera_id", cameraId).putExtra("camera_name", "客厅").putExtra("key_see_from", "1")
                .putExtra("shared_camera", 0).putExtra("left_day", "30").putExtra("localip", "")
                .putExtra("camera_online", online).putExtra("sdcard_status", "0"));
        return host.settle(3000);
    }

    private boolean shown(String id) {
        return host.find(id).isShown();
    }

    @Test
    public void liveVideoPlaysInTheChosenDefinitionAndGoesFullScreen() throws Exception {
        open("13970000001", "live0001", true);
        assertEquals(LVZebraPlayerActivity.class, host.top().getClass());
        assertEquals("客厅", ((android.widget.TextView) host.find("clips_select_type_tv")).getText().toString());
        // The stand-in answers 4040 while the camera starts its stream; the player asks again and plays.
        assertTrue(camera.getBoolean("streaming"));
        assertEquals("800", camera.getString("bit_rate"));
        for (int i = 0; i < 40 && shown("state_hint_lly"); i++) host.settle(250);
        assertFalse(shown("state_hint_lly"));
        assertEquals("高清", ((android.widget.TextView) host.find("live_definition_tv")).getText().toString());

        host.tap("live_definition_tv").tap("超清").settle(1000);
        assertEquals("1200", camera.getString("bit_rate"));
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
        assertTrue(ShadowToast.showedToast("摄像机不在线"));
        assertTrue(shown("offline_hint_rl"));

        host.top().startActivity(new Intent(host.top(), LVZebraPlayerActivity.class).putExtra("camera_id", "live0002")
                .putExtra("camera_name", "客厅").putExtra("public_camera", 1).putExtra("camerasSelectorIndex", 1)
                .putExtra("rtsp_url", "rtsp://stream.service.example/live/live0002"));
        host.settle(1000);
        assertFalse(shown("state_hint_lly"));
        assertFalse(shown("portrait_bottom_controll_lly"));
        assertFalse(shown("live_talk_rl"));
    }

    @Test
    public void holdToTalkTakesTheCamerasSpeechChannelAndSoundTurnsOff() throws Exception {
        open("13970000003", "live0003", true);
        host.hold("live_talk_rl", 1500);
        assertTrue(ShadowToast.showedToast("语音通道建立成功"));
        assertFalse(shown("talk_time_ll"));

        AudioManager audio = (AudioManager) host.top().getSystemService(Context.AUDIO_SERVICE);
        host.tap("live_sound_rl");
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        host.tap("live_sound_rl");
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aBusySpeechChannelIsReportedAndNotRetried() throws Exception {
        open("13970000004", "live0004", true);
        SendAudioWebSocket socket = new SendAudioWebSocket(URI.create("ws://relay.service.example:443/v1/voice/connect"),
                new org.java_websocket.drafts.Draft_17(), new HashMap<String, String>());
        socket.onMessage("{\"message_type\":\"speech_channel\",\"result_code\":5008}");
        host.settle(300);
        assertTrue(ShadowToast.showedToast("亲，有人正在通话哦，请您等一等再试。"));
    }

    @Test
    public void panTiltByButtonsAndSwipeUntilItCannotTurnFurther() throws Exception {
        open("13970000005", "live0005", true);
        host.tap("portrait_show_yuntai_rl").settle(1000);
        host.tap("view_guide_page");
        host.tap("yuntai_left_tv").settle(500);
        assertEquals(-10, camera.getInt("pan"));
        host.tap("yuntai_up_tv").settle(500);
        assertEquals(10, camera.getInt("tilt"));
        host.swipe("yuntai_knob", 40, 0).settle(500);
        assertTrue(camera.getInt("pan") >= 0);

        camera.put("pan", 170);
        host.tap("yuntai_right_tv").settle(500);
        assertTrue(ShadowToast.showedToast("我不能再转了"));
        assertEquals(170, camera.getInt("pan"));
    }

    @Test
    public void presetsAreAddedVisitedAndDeleted() throws Exception {
        open("13970000006", "live0006", true);
        host.tap("portrait_show_yuntai_rl").settle(1000);
        host.tap("view_guide_page");
        host.tap("yuntai_right_tv").settle(500);
        host.tap("preset_add_tv").settle(2000);
        assertTrue(ShadowToast.showedToast("添加预置点成功"));
        assertEquals(1, camera.getJSONArray("presets").length());
        GridView grid = (GridView) host.find("preset_grid");
        assertEquals(1, grid.getAdapter().getCount());

        host.tap("yuntai_left_tv").tap("yuntai_left_tv").settle(500);
        assertEquals(-10, camera.getInt("pan"));
        grid.getChildAt(0).findViewById(com.zalrerix.lelink2.R.id.imageView).performClick();
        host.settle(1000);
        assertTrue(ShadowToast.showedToast("正在转向预置点"));
        assertEquals(10, camera.getInt("pan"));

        host.tap("preset_edit_tv").tap("preset_delete_tv");
        assertTrue(ShadowToast.showedToast("请选择要删除的预置点"));
        grid.getChildAt(0).findViewById(com.zalrerix.lelink2.R.id.imageView).performClick();
        host.tap("preset_delete_tv").settle(1000);
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertEquals(0, camera.getJSONArray("presets").length());
        assertTrue(shown("preset_empty_tv"));
    }

    @Test
    public void aCruiseIsChosenInItsPopupsAndThenTurnsTheCamera() throws Exception {
        open("13970000007", "live0007", true);
        host.tap("portrait_show_yuntai_rl").settle(1000);
        host.tap("view_guide_page");
        host.tap("cruise_mode_rl").tap("垂直巡航").settle(500);
        host.tap("cruise_segment_rl").tap("30分钟").settle(500);
        host.tap("cruise_time_rl").tap("xunhang_double_time_ok_tv").settle(500);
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
        assertTrue(ShadowToast.showedToast("正在巡航中"));
    }

    @Test
    public void aSnapshotGoesIntoTheAlbumAndTheGuideShowsOnce() throws Exception {
        open("13970000008", "live0008", true);
        host.tap("live_snapshot_rl").settle(1000);
        assertTrue(ShadowToast.showedToast("截图保存成功"));
        assertTrue(EngineDBOperator.getInstance(host.top()).getCapturedImagesGroupByCamera().contains("live0008"));

        host.tap("portrait_show_yuntai_rl").settle(500);
        assertTrue(shown("view_guide_page"));
        host.tap("view_guide_page").tap("portrait_show_playback_rl").tap("portrait_show_yuntai_rl");
        assertNotEquals(View.VISIBLE, visibleGuide());
    }

    private int visibleGuide() {
        try {
            return host.find("view_guide_page").isShown() ? View.VISIBLE : View.GONE;
        } catch (AssertionError gone) {
            return View.GONE;
        }
    }
}
