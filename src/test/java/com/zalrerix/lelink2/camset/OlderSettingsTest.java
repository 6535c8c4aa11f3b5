package com.zalrerix.lelink2.camset;

import static com.zalrerix.lelink2.camset.Cameras.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.camera.LCCameraSettingActivity;
import com.zalrerix.lelink2.camera.LCRecordDateSelectActivity;
import com.zalrerix.lelink2.camera.LCRomUpdateActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The older settings screen, which nothing in this version opens: started with the camera it is for. */
@RunWith(AppTestRunner.class)
public class OlderSettingsTest {

    private static AppHost open(String mobile, String id, String status) throws Exception {
        AppHost host = Cameras.signIn(mobile);
        Cameras.bind(mobile, id, "客厅", "9120").put("local_storage", new JSONObject().put("sdcard_status", status).put("local_storage_type", "md"));
        return Cameras.open(host, new Intent(host.top(), LCCameraSettingActivity.class).putExtra("camera_id", id).putExtra("camera_name", "客厅"));
    }

    @Test
    public void savesNameRecordingAndDaysAtOnce() throws Exception {
        AppHost host = open("13960000021", "81600021", "0");
        assertEquals("客厅", ((TextView) host.find("more_setting_cameraname")).getText().toString());
        host.tap("more_setting_repeat_layout");
        assertEquals(LCRecordDateSelectActivity.class, screen(host));
        host.tap("more_seting_layout7").tap("next_step");
        assertEquals(LCCameraSettingActivity.class, screen(host));
        assertEquals("周一,周二,周三,周四,周五,周六,周日", ((TextView) host.find("more_setting_re_text")).getText().toString());
        host.type("more_setting_cameraname", "").tap("next_step");
        assertEquals("摄像机名称不能为空", ShadowToast.getTextOfLatestToast());
        host.type("more_setting_cameraname", "阳台").tap("more_setting_video_button").tap("next_step");
        Cameras.until(host, () -> host.find("摄像机设置修改成功").isShown());
        assertEquals("摄像机设置修改成功", ((TextView) host.find("dialog_message")).getText().toString());
        host.tap("dialog_single_btn");
        JSONObject cam = Cameras.stored("13960000021", "81600021");
        assertEquals("阳台", cam.getString("camera_name"));
        assertEquals("N", cam.getString("motion_record"));
        assertTrue(screen(host) != LCCameraSettingActivity.class);
    }

    @Test
    public void newerFirmwareIsListedAndDownloaded() throws Exception {
        AppHost host = open("13960000022", "81600022", "0");
        Cameras.until(host.tap("more_setting_rom_update_button"), () -> host.find("9140").isShown());
        assertEquals(LCRomUpdateActivity.class, screen(host));
        assertTrue(host.find("9130").isShown());
        assertTrue(host.find("9140").isShown());
        Cameras.until(host.tap("btn_download"), () -> host.find("已下载！").isShown());
        assertEquals("已下载！", ((Button) host.find("btn_download")).getText().toString());
    }

    @Test
    public void aCardToInitialiseNeedsTheCameraOnTheSameNetwork() throws Exception {
        AppHost host = open("13960000023", "81600023", "2");
        Cameras.until(host.tap("jiance"), () -> host.find("检测到存储卡，请先初始化后再使用，初始化将删除TF卡全部内容。").isShown());
        assertTrue(host.find("检测到存储卡，请先初始化后再使用，初始化将删除TF卡全部内容。").isShown());
        host.tap("dialog_left_btn");
        assertEquals("初始化TF卡必须在同一网络环境下进行。", ShadowToast.getTextOfLatestToast());
    }
}
