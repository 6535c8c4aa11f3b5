package com.zalrerix.lelink2.camset;

import static com.zalrerix.lelink2.camset.Cameras.row;
import static com.zalrerix.lelink2.camset.Cameras.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.camera.LCNewCameraSettingActivity;
import com.zalrerix.lelink2.camera.SetCameraNameActivity;
import com.zalrerix.lelink2.more.LVSMCloudStorageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Each settings entry changes the camera in the cloud, and the settings screen shows the change. */
@RunWith(AppTestRunner.class)
public class SettingsEditTest {

    private static AppHost settings(String mobile, String id) throws Exception {
        AppHost host = Cameras.signIn(mobile);
        Cameras.bind(mobile, id, "客厅", "9120");
        return Cameras.settings(host, id, "客厅", "9120");
    }

    @Test
    public void renamingAndPickingWhereTheCameraStands() throws Exception {
        AppHost host = settings("13960000011", "81600011");
        host.tap("camera_name_layout").type("camera_name_et", "书房").tap("titlebtn");
        Cameras.on(host, LCNewCameraSettingActivity.class);
        assertEquals(LCNewCameraSettingActivity.class, screen(host));
        assertEquals("书房", row(host, "camera_name_layout"));
        assertEquals("书房", Cameras.stored("13960000011", "81600011").getString("camera_name"));
        String type = LVApplication.cameraTypes.get(1).getCameratype_name();
        host.tap("camera_name_layout").tap(type).tap("titlebtn");
        Cameras.on(host, LCNewCameraSettingActivity.class);
        assertEquals(type, row(host, "camera_name_layout"));
        assertEquals(LVApplication.cameraTypes.get(1).getCameratype_id(), Cameras.stored("13960000011", "81600011").getString("cameraType"));
    }

    @Test
    public void anEmptyOrTooLongNameIsRefused() throws Exception {
        AppHost host = settings("13960000012", "81600012");
        host.tap("camera_name_layout").type("camera_name_et", "").tap("titlebtn");
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        host.type("camera_name_et", "一二三四五六七八九十一").tap("titlebtn");
        assertEquals("摄像机名称最多为10个汉字或者10个字母，数字", ShadowToast.getTextOfLatestToast());
        assertEquals(SetCameraNameActivity.class, screen(host));
        assertEquals("客厅", Cameras.stored("13960000012", "81600012").getString("camera_name"));
    }

    @Test
    public void pictureSpeakerAndVoiceReminders() throws Exception {
        AppHost host = settings("13960000013", "81600013");
        host.tap("camera_pic_layout").tap("摄像机倒置").tap("titlebtn");
        Cameras.on(host, LCNewCameraSettingActivity.class);
        assertEquals("摄像机倒置", row(host, "camera_pic_layout"));
        host.tap("camera_speaker_layout").seek("seekbar_voice", 40).tap("titlebtn");
        Cameras.on(host, LCNewCameraSettingActivity.class);
        assertEquals("40%", row(host, "camera_speaker_layout"));
        host.tap("camera_voice_reminder_layout").tap("state_switch").tap("titlebtn");
        Cameras.on(host, LCNewCameraSettingActivity.class);
        assertTrue(ShadowToast.showedToast("设置成功"));
        JSONObject dvr = Cameras.stored("13960000013", "81600013").getJSONObject("dvr_info");
        assertEquals("3", dvr.getString("rotinf"));
        assertEquals(40, dvr.getInt("speakervol"));
        assertEquals("N", dvr.getString("cameravoice_romupdate"));
        assertEquals("Y", dvr.getString("cameravoice_tfcarderror"));
    }

    @Test
    public void motionAlarmsAtNightAndOff() throws Exception {
        AppHost host = settings("13960000014", "81600014");
        host.tap("move_layout").tap("夜间").tap("more_net_frequency_2").tap("titlebtn");
        Cameras.on(host, LCNewCameraSettingActivity.class);
        assertEquals("开启", row(host, "move_layout"));
        JSONObject cam = Cameras.stored("13960000014", "81600014");
        assertEquals("18:00", cam.getString("alarm_starttime"));
        assertEquals("06:00", cam.getString("alarm_endtime"));
        assertEquals("2", cam.getJSONObject("dvr_info").getString("frequency_send"));
        host.tap("move_layout").tap("关闭").tap("titlebtn");
        Cameras.on(host, LCNewCameraSettingActivity.class);
        assertEquals("关闭", row(host, "move_layout"));
        assertEquals("N", cam.getString("alarm_switch"));
    }

    @Test
    public void recordingTimesArePickedOnTheWheelsAndMustBeInOrder() throws Exception {
        AppHost host = settings("13960000015", "81600015");
        host.tap("clip_timestep_layout").tap("clip_timestep_stime").wheel("hour", 8).wheel("minute", 30).tap("dialog_right_btn");
        host.tap("clip_timestep_etime").wheel("hour", 7).tap("dialog_right_btn");
        assertEquals("结束时间必须晚于开始时间,建议修改结束时间!", ShadowToast.getTextOfLatestToast());
        host.wheel("hour", 20).wheel("minute", 0).tap("dialog_right_btn").tap("titlebtn");
        Cameras.on(host, LCNewCameraSettingActivity.class);
        assertEquals("08:30-20:00", row(host, "clip_timestep_layout"));
        JSONObject dvr = Cameras.stored("13960000015", "81600015").getJSONObject("dvr_info");
        assertEquals("08:30", dvr.getString("start_time"));
        assertEquals("20:00", dvr.getString("end_time"));
        host.tap("clip_timestep_layout").tap("switch_iv").tap("titlebtn");
        Cameras.on(host, LCNewCameraSettingActivity.class);
        assertEquals("关闭", row(host, "clip_timestep_layout"));
    }

    @Test
    public void localRecordingAllDayAndCloudWithoutAPlan() throws Exception {
        AppHost host = settings("13960000016", "81600016");
        host.tap("clip_storage_layout").tap("本地24小时录像").tap("titlebtn");
        Cameras.on(host, LCNewCameraSettingActivity.class);
        assertEquals("本地24小时录像", row(host, "clip_storage_layout"));
        JSONObject cam = Cameras.stored("13960000016", "81600016");
        assertEquals("all", cam.getJSONObject("local_storage").getString("local_storage_type"));
        assertEquals("N", cam.getString("storage"));
        host.tap("clip_storage_layout").tap("云端存储");
        assertEquals(LVSMCloudStorageActivity.class, screen(host));
    }
}
