/*
 * Adds a camera in each way the app offers, from the setup entry to the camera bound in the
 * account. CameraStandIn models the camera and the Wi-Fi networks, and signIn puts the phone on
 * HOME beside an unboxed camera. Each test drives the screens, and until() waits for the text a
 * step ends in. onlyCamera() then checks the one camera stored for the account.
 */
package com.zalrerix.lelink2.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.cameras.CameraQRCodeSetup;
import com.zalrerix.lelink2.cameras.InstallSuccessSelectCameraType;
import com.zalrerix.lelink2.cameras.LVSwanSecondStep;
import com.zalrerix.lelink2.cameras.SetupWifiScanCameraNetActivity;
import com.zalrerix.lelink2.login.LVSetPasswordActivity;
import com.zalrerix.lelink2.main.LVMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.CameraStandIn;
import standin.CloudStandIn;
import standin.Store;

import static org.robolectric.Shadows.shadowOf;

/** Each way of adding a camera, from the cameras tab to the camera in the account. */
@RunWith(AppTestRunner.class)
public class CameraSetupTest {
    /**
     * The networks must hold HOME with this password before joinWifi, and PASSWORD is what the
     * tests type as the Wi-Fi password.
     */
    static final String HOME = "Home", PASSWORD = "home1234";
    /**
     * JUnit makes a new instance for each test, so host and account start empty; signIn sets them,
     * or a test sets them itself.
     */
    AppHost host;
    Store.Account account;

    /** Signs in with a new camera beside the phone, which is on the home Wi-Fi. */
    AppHost signIn(String mobile) throws Exception {
        CameraStandIn.networks.put(HOME, PASSWORD);
        host = new AppHost().signIn(mobile, "secret1");
        account = CloudStandIn.store().byMobile("86", mobile);
        // The camera is unboxed after sign-in and before the phone joins HOME.
        CameraStandIn.unbox();
        return host.joinWifi(HOME);
    }

    /** Lets the app run until the screen (or its dialog) shows the text. */
    static AppHost until(AppHost host, String text) throws Exception {
        // This waits up to 150 × 200 ms = 30 s of settle time; the failure message includes the
        // screen description.
        for (int i = 0; i < 150 && !host.describe().contains(text); i++) host.settle(200);
        assertTrue("no '" + text + "' on " + host.describe(), host.describe().contains(text));
        return host;
    }

    JSONObject onlyCamera() {
        // Exactly one camera must be stored, so a second binding fails the test.
        assertEquals(1, CloudStandIn.store().cameras(account).size());
        return CloudStandIn.store().cameras(account).values().iterator().next();
    }

    @Test
    public void bySoundTheCameraJoinsTheHomeWifiAndIsNamedWithItsType() throws Exception {
        signIn("13950000101").tap("camera_setup_yuyin").tap("btn_next_sm").tap("btn_wave_Setup_sm").tap("rl_btn");
        assertTrue(host.describe().contains("[setting_wifi_password] 请输入密码"));
        host.type("setting_wifi_password", PASSWORD).tap("rl_btn").tap("rel_adjsutSM_btn_next");
        until(host, "查看摄像机");
        assertEquals(HOME, CameraStandIn.network());
        JSONObject camera = onlyCamera();
        assertEquals("Y", camera.getString("is_online"));
        host.tap("bt_check").tap("camera_type_submit_btn");
        // Submitting without a name asks for one; tapping 卧室 gives the name and cameraType "2".
        assertTrue(host.describe().contains("请输入摄像机名称"));
        host.tap("卧室").tap("camera_type_submit_btn").settle(1000);
        assertEquals(LVMainActivity.class, host.top().getClass());
        // The JSON read before naming now holds the name and type, so the stored object is updated
        // in place.
        assertEquals("卧室", camera.getString("camera_name"));
        assertEquals("2", camera.getString("cameraType"));
    }

    @Test
    public void aNewAccountNamesItsFirstCameraFromTheLocationTypes() throws Exception {
        CameraStandIn.networks.put(HOME, PASSWORD);
        // cameraTypes is emptied before the new account exists, so 卧室 can only come from types
        // loaded after sign-up.
        LVApplication.cameraTypes.clear();
        ApiClient.getSettings(RuntimeEnvironment.getApplication()).edit().putInt("count", 1).commit();
        host = new AppHost().start().tap("tv_regist");
        // Registration sends an SMS code, then sets the password and lands on the main screen.
        host.type("mobile", "13950000110").tap("get_captcha_button").sms("captcha", "+86 13950000110").tap("next_step_button");
        host.until(() -> host.top() instanceof LVSetPasswordActivity).type("password", PASSWORD).type("confirm_password", PASSWORD);
        host.tap("set_password_finish_button").until(() -> host.top() instanceof LVMainActivity);
        account = CloudStandIn.store().byMobile("86", "13950000110");
        CameraStandIn.unbox();
        host.joinWifi(HOME).tap("camera_setup_yuyin").tap("btn_next_sm").tap("btn_wave_Setup_sm").tap("rl_btn");
        host.type("setting_wifi_password", PASSWORD).tap("rl_btn").tap("rel_adjsutSM_btn_next");
        until(host, "查看摄像机").tap("bt_check").tap("卧室").tap("camera_type_submit_btn").settle(1000);
        assertEquals("2", onlyCamera().getString("cameraType"));
    }

    @Test
    public void aQrCodeCarriesTheWifiDetailsAndIsRenewedWhenItExpires() throws Exception {
        signIn("13950000102").tap("camera_setup_yuyin").tap("btn_next_sm").tap("btn_QRCode_Setup_sm");
        host.type("setting_wifi_password", PASSWORD).tap("rl_btn").settle(500).tap("rel_adjsutSM_btn_next").settle(1000);
        assertEquals(CameraQRCodeSetup.class, host.top().getClass());
        // The QR code has four lines: Wi-Fi name, password, user id and a fourth value that
        // changes when the code is renewed.
        String[] code = host.qrCode().split("\n");
        assertEquals(HOME, code[0]);
        assertEquals(PASSWORD, code[1]);
        assertEquals(account.userId, code[2]);
        // Eight minutes of main looper time expire the code.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(8));
        until(host, "当前二维码已过期，请重新获取").tap("dialog_single_btn").settle(1000);
        assertNotEquals(code[3], host.qrCode().split("\n")[3]);
        // showQrCode lets the camera read the code; the next screen waits for the camera to be
        // configured.
        host.showQrCode().settle(1500).tap("rl_btn");
        assertEquals(SetupWifiScanCameraNetActivity.class, host.top().getClass());
        until(host, "摄像机配置成功");
        assertEquals(account.userId, onlyCamera().getString("owner"));
    }

    /** The phone's steps over the camera's access point, up to its Wi-Fi password. */
    AppHost configureOverTheCamerasAccessPoint(String password) throws Exception {
        // The access-point path confirms a dialog and shows the camera's MAC before the name and
        // Wi-Fi password are entered.
        host.tap("camera_tiane").tap("btn_next1").tap("btn_Wifi_Setup_sm").tap("dialog_left_btn");
        until(host, "摄像机Mac地址:" + CameraStandIn.mac());
        host.type("camera_name_edit", "客厅").tap("next_step");
        until(host, HOME).tap(HOME).type("wifi_password_edit", password).tap("next_step");
        return host;
    }

    @Test
    public void overItsAccessPointTheCameraIsConfiguredThenBoundOnceOnline() throws Exception {
        signIn("13950000103");
        configureOverTheCamerasAccessPoint(PASSWORD);
        until(host, "摄像机安装成功");
        // After setup the phone is back on HOME.
        assertTrue(host.describe().contains("phone Wi-Fi: " + HOME));
        assertEquals("客厅", onlyCamera().getString("camera_name"));
        host.tap("dialog_left_btn");
        assertEquals(LVMainActivity.class, host.top().getClass());
    }

    @Test
    public void whenTheCameraNeverComesOnlineTheCountdownEndsInTheRebootNotice() throws Exception {
        signIn("13950000105");
        // A wrong password keeps the camera off HOME; the prefix 01:5 matches any countdown from
        // 01:59 to 01:50.
        configureOverTheCamerasAccessPoint("wrong123");
        until(host, "等待摄像机上线,2分钟左右,请稍候 01:5");
        // The camera's access point is still up.
        assertTrue(CameraStandIn.accessPoint() != null);
        // Two minutes of looper time end the countdown in the reboot notice, and closing it
        // returns to LVSwanSecondStep with no camera stored.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        host.settle(300);
        assertEquals(LVRebootCameraNotificationActivity.class, host.top().getClass());
        host.tap("close_notification");
        assertEquals(LVSwanSecondStep.class, host.top().getClass());
        assertEquals(0, CloudStandIn.store().cameras(account).size());
    }

    @Test
    public void aMiniCameraTakesTheWifiBySound() throws Exception {
        signIn("13950000106").tap("camera_setup").tap("btn_next1").tap("btn_wave_Setup_sm");
        host.type("setting_wifi_password", PASSWORD).tap("rl_btn").tap("btn_next");
        until(host, "摄像机配置成功").tap("bt_check");
        assertEquals(InstallSuccessSelectCameraType.class, host.top().getClass());
        assertEquals(HOME, CameraStandIn.network());
        assertEquals("Y", onlyCamera().getString("is_online"));
    }

    @Test
    public void aWifiNamedInChineseReachesTheMiniCameraBySound() throws Exception {
        // The Chinese network name is registered before the phone joins it.
        CameraStandIn.networks.put("我的家", PASSWORD);
        signIn("13950000107").joinWifi("我的家").tap("camera_setup").tap("btn_next1").tap("btn_wave_Setup_sm");
        host.type("setting_wifi_password", PASSWORD).tap("rl_btn").tap("btn_next");
        until(host, "摄像机配置成功");
        assertEquals("我的家", CameraStandIn.network());
    }

    @Test
    public void aMiniCameraTakesTheWifiOverItsAccessPoint() throws Exception {
        signIn("13950000104").tap("camera_setup").tap("btn_next1").tap("btn_Wifi_Setup_sm");
        host.type("setting_wifi_password", PASSWORD).tap("rl_btn").tap("btn_wifi_next");
        // The app sends the user to the system Wi-Fi settings; the test joins the camera's access
        // point there and comes back.
        assertTrue(host.describe().contains("WIFI_SETTINGS"));
        host.joinWifi(CameraStandIn.accessPoint()).back();
        until(host, "摄像机配置成功");
        assertTrue(host.describe().contains("phone Wi-Fi: " + HOME));
        // The camera is bound with the MAC that CameraStandIn reports.
        assertEquals(CameraStandIn.mac(), onlyCamera().getString("mac"));
    }
}
