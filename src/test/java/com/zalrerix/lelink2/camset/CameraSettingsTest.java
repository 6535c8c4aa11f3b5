/*
 * Exercises the camera settings screen, LCNewCameraSettingActivity, through the Cameras helpers:
 * bind registers a camera under a mobile number and returns its JSON record, signIn and settings
 * open the screens, stored reads the record back and until waits on a condition. Tests cover the
 * rows shown after opening, each row opening its own screen and returning, switches saved into
 * dvr_info and shown again on reopening, unbinding while another owner is set and after it is
 * restored, rows that differ between the last bind values 6120 and 9120, a camera bound to another
 * account, and the cloud-storage offer when supportStorage is "0".
 */
package com.zalrerix.lelink2.camset;

import static com.zalrerix.lelink2.camset.Cameras.row;
import static com.zalrerix.lelink2.camset.Cameras.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.camera.LCNewCameraSettingActivity;
import com.zalrerix.lelink2.camera.SetCameraInfoActivity;
import com.zalrerix.lelink2.camera.SetCameraNameActivity;
import com.zalrerix.lelink2.camera.SetCameraPicActivity;
import com.zalrerix.lelink2.camera.SetCameraSpeakerActivity;
import com.zalrerix.lelink2.camera.SetCameraUpdateActivity;
import com.zalrerix.lelink2.camera.SetCameraVoiceReminderActivity;
import com.zalrerix.lelink2.camera.SetClipStorageActivity;
import com.zalrerix.lelink2.camera.SetClipTimestepActivity;
import com.zalrerix.lelink2.camera.SetMoveActivity;
import com.zalrerix.lelink2.more.LVSMCloudStorageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.zalrerix.lelink2.AppTestRunner;

@RunWith(AppTestRunner.class)
public class CameraSettingsTest {

    @Test
    public void settingsShowTheCameraAndEachEntryOpensItsScreen() throws Exception {
        Cameras.bind("13960000001", "81600001", "客厅", "9120");
        // Here the camera is bound before sign-in and the screen is opened by tapping
        // setting_layout; later tests bind after sign-in and open it through settings().
        AppHost host = Cameras.loaded(Cameras.signIn("13960000001").tap("setting_layout"));
        assertEquals(LCNewCameraSettingActivity.class, screen(host));
        assertEquals("客厅", row(host, "camera_name_layout"));
        assertEquals("本地移动侦测录像", row(host, "clip_storage_layout"));
        assertEquals("全天", row(host, "clip_timestep_layout"));
        assertEquals("摄像机正放", row(host, "camera_pic_layout"));
        assertEquals("80%", row(host, "camera_speaker_layout"));
        // The restart row must be hidden for this camera.
        assertEquals(View.GONE, host.find("restart_layout").getVisibility());
        // Each pair is a row id and the screen it must open; back() after each must return to the
        // settings screen so the next row can be tapped.
        Object[][] entries = {{"camera_name_layout", SetCameraNameActivity.class}, {"clip_storage_layout", SetClipStorageActivity.class},
                {"clip_timestep_layout", SetClipTimestepActivity.class}, {"move_layout", SetMoveActivity.class},
                {"camera_pic_layout", SetCameraPicActivity.class}, {"camera_speaker_layout", SetCameraSpeakerActivity.class},
                {"camera_voice_reminder_layout", SetCameraVoiceReminderActivity.class}, {"firmware_update_layout", SetCameraUpdateActivity.class},
                {"camera_info_layout", SetCameraInfoActivity.class}};
        for (Object[] entry : entries) {
            host.tap((String) entry[0]);
            assertEquals(entry[1], screen(host));
            // Only the info screen is also checked for content: the 设备ID label and the camera's ID
            // must be shown.
            if (entry[1] == SetCameraInfoActivity.class) {
                assertTrue(host.find("设备ID").isShown());
                assertTrue(host.find("81600001").isShown());
            }
            host.back();
            assertEquals(LCNewCameraSettingActivity.class, screen(host));
        }
    }

    @Test
    public void switchesAreSavedAndShownWhenTheScreenOpensAgain() throws Exception {
        AppHost host = Cameras.signIn("13960000002");
        Cameras.bind("13960000002", "81600002", "门口", "9120");
        Cameras.settings(host, "81600002", "门口", "9120");
        // Each switch is clicked on its switch_iv icon, and until waits for its dvr_info value to
        // read "N" before the next one, so the two saves are checked one at a time.
        toggle(host, "camera_state_layout");
        Cameras.until(host, () -> Cameras.stored("13960000002", "81600002").getJSONObject("dvr_info").getString("status_led").equals("N"));
        toggle(host, "camera_mike_layout");
        Cameras.until(host, () -> Cameras.stored("13960000002", "81600002").getJSONObject("dvr_info").getString("micsw").equals("N"));
        assertEquals("N", Cameras.stored("13960000002", "81600002").getJSONObject("dvr_info").getString("status_led"));
        assertEquals("N", Cameras.stored("13960000002", "81600002").getJSONObject("dvr_info").getString("micsw"));
        // Leaving and reopening the screen makes it show the saved state; both icons must then be
        // built from segment_setting_off.
        host.back();
        Cameras.settings(host, "81600002", "门口", "9120");
        for (String rowId : new String[] {"camera_state_layout", "camera_mike_layout"}) {
            ImageView icon = (ImageView) host.find(rowId).findViewById(R.id.switch_iv);
            assertEquals(R.drawable.segment_setting_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    private static void toggle(AppHost host, String rowId) throws Exception {
        // Clicks the icon inside the row rather than the row itself.
        host.find(rowId).findViewById(R.id.switch_iv).performClick();
    }

    @Test
    public void unbindingAfterTheWarningRemovesTheCamera() throws Exception {
        AppHost host = Cameras.signIn("13960000003");
        Cameras.bind("13960000003", "81600003", "卧室", "9120");
        Cameras.settings(host, "81600003", "卧室", "9120");
        // The cloud refuses (the camera has passed to another owner): the screen says so and stays.
        JSONObject cam = Cameras.stored("13960000003", "81600003");
        // owner is set to another value here and back to the account's userId before the second
        // try; only that second unbind removes the record.
        cam.put("owner", "someone-else");
        Cameras.until(host.tap("unbind_layout").tap("dialog_right_btn"), () -> ShadowToast.showedToast("解绑失败"));
        assertTrue(ShadowToast.showedToast("解绑失败"));
        assertEquals(LCNewCameraSettingActivity.class, screen(host));
        cam.put("owner", Cameras.account("13960000003").userId);
        host.tap("unbind_layout");
        // The second tap must bring up the warning dialog again before it is confirmed.
        assertTrue(host.find("dialog_message").isShown());
        // After confirming, until waits for stored() to return null; the settings screen must then
        // have closed.
        Cameras.until(host.tap("dialog_right_btn"), () -> Cameras.stored("13960000003", "81600003") == null);
        assertNull(Cameras.stored("13960000003", "81600003"));
        assertTrue(screen(host) != LCNewCameraSettingActivity.class);
    }

    @Test
    public void firmwareVersionDecidesWhichRowsShow() throws Exception {
        AppHost host = Cameras.signIn("13960000004");
        Cameras.bind("13960000004", "81600004", "老款", "6120");
        Cameras.settings(host, "81600004", "老款", "6120");
        // With 6120 as the last bind value, the voice-reminder and camera_fuwei_layout rows are
        // hidden; with 9120 camera_fuwei_layout is present and its confirm shows the sent toast.
        assertEquals(View.GONE, host.find("camera_voice_reminder_layout").getVisibility());
        assertEquals(View.GONE, host.find("camera_fuwei_layout").getVisibility());
        host.back();
        Cameras.bind("13960000004", "81600005", "云台", "9120");
        Cameras.settings(host, "81600005", "云台", "9120");
        Cameras.until(host.tap("camera_fuwei_layout").tap("dialog_right_btn"), () -> ShadowToast.showedToast("让摄像机回到原点指令发送成功"));
        assertTrue(ShadowToast.showedToast("让摄像机回到原点指令发送成功"));
    }

    @Test
    public void anotherAccountsCameraIsRefused() throws Exception {
        // The camera is bound to one number and opened while signed in with another; only the
        // no-permission toast is checked.
        Cameras.bind("13960000006", "81600006", "别人的", "9120");
        AppHost host = Cameras.signIn("13960000007");
        Cameras.until(Cameras.settings(host, "81600006", "别人的", "9120"), () -> ShadowToast.showedToast("对不起,您无权操作该摄像机"));
        assertTrue(ShadowToast.showedToast("对不起,您无权操作该摄像机"));
    }

    @Test
    public void withoutCloudDaysTheStorageRowOffersCloudStorage() throws Exception {
        AppHost host = Cameras.signIn("13960000008");
        // bind's returned record is given supportStorage "0" before the screen opens, so the
        // storage row offers cloud storage and tapping it opens LVSMCloudStorageActivity.
        Cameras.bind("13960000008", "81600008", "客厅", "9120").put("supportStorage", "0");
        Cameras.settings(host, "81600008", "客厅", "9120");
        assertEquals("开通云存服务", row(host, "clip_storage_layout"));
        host.tap("clip_storage_layout");
        assertEquals(LVSMCloudStorageActivity.class, screen(host));
    }
}
