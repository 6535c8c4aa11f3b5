/*
 * Checks camera setup rules end to end: each test drives the app through AppHost taps and reads
 * the screen through describe(), while CameraStandIn supplies the camera and CloudStandIn holds
 * accounts and bindings. HOME, PASSWORD and the polling helper until come from CameraSetupTest.
 * The tests cover the Wi-Fi check before sound setup, refusal of a camera bound to another
 * account, the wait screen driven by progress broadcasts, and the LAN scan that records a camera's
 * address.
 */
package com.zalrerix.lelink2.setup;

import static com.zalrerix.lelink2.setup.CameraSetupTest.HOME;
import static com.zalrerix.lelink2.setup.CameraSetupTest.PASSWORD;
import static com.zalrerix.lelink2.setup.CameraSetupTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.cameras.CameraSpeechSetup;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.util.LVUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.CameraStandIn;
import standin.CloudStandIn;
import standin.Store;

@RunWith(AppTestRunner.class)
public class SetupRulesTest {

    @Test
    public void withoutWifiTheSetupFirstSendsThePhoneToItsWifiSettings() throws Exception {
        CameraStandIn.networks.put(HOME, PASSWORD);
        AppHost host = new AppHost().signIn("13950000201", "secret1");
        // Sound setup is opened before the phone has joined any Wi-Fi, so the next assertion
        // expects the not-connected notice instead of the password step.
        host.tap("camera_setup_yuyin").tap("btn_next_sm").tap("btn_wave_Setup_sm");
        assertTrue(host.describe().contains("手机尚未连接Wi-Fi"));
        host.tap("连接WIFI");
        assertTrue(host.describe().contains("WIFI_SETTINGS"));
        // Once HOME is joined and back is pressed, setup resumes on CameraSpeechSetup and asks for
        // HOME's password.
        host.joinWifi(HOME).back();
        assertEquals(CameraSpeechSetup.class, host.top().getClass());
        assertTrue(host.describe().contains("请输入\"" + HOME + "\"的密码"));
    }

    /** A camera that another account owns, reset and set up again by sound. */
    @Test
    public void aCameraThatAnotherAccountOwnsIsNotTaken() throws Exception {
        CameraStandIn.networks.put(HOME, PASSWORD);
        AppHost host = new AppHost().signIn("13950000202", "secret1");
        Store.Account owner = CloudStandIn.store().create();
        owner.mobile = "13950000203";
        CameraStandIn.unbox();
        // The camera gets the network, the password and owner.userId one per line, plus a last
        // line, and ends up bound to owner, as the count of owner's cameras below shows.
        CameraStandIn.see(HOME + "\n" + PASSWORD + "\n" + owner.userId + "\n1");
        host.settle(1500);
        CameraStandIn.reset();
        host.joinWifi(HOME).tap("camera_setup_yuyin").tap("btn_next_sm").tap("btn_wave_Setup_sm");
        host.type("setting_wifi_password", PASSWORD).tap("rl_btn").tap("rel_adjsutSM_btn_next");
        // The owner's mobile 13950000203 is shown masked as 139****0203: the first three digits,
        // four stars, then the last four.
        until(host, "摄像机已被绑定到:139****0203账号下，请先解绑。");
        assertEquals(1, CloudStandIn.store().cameras(owner).size());
        // The signed-in account, looked up under country code 86, gains no camera.
        assertEquals(0, CloudStandIn.store().cameras(CloudStandIn.store().byMobile("86", "13950000202")).size());
    }

    @Test
    public void theWaitScreenShowsEachTipAndClosesOnABroadcastWithout() throws Exception {
        AppHost host = new AppHost().signIn("13950000204", "secret1");
        LVUtil.startWaitProgressActivity(host.top(), 7, "正在连接摄像机", true);
        host.settle(300);
        assertTrue(host.describe().contains("正在连接摄像机"));
        host.top().sendBroadcast(new Intent("command_for_progress").putExtra("tip", "正在配置网络"));
        assertTrue(host.settle(300).describe().contains("正在配置网络"));
        // Without a tip extra, the same action closes the wait screen and leaves LVMainActivity on
        // top.
        host.top().sendBroadcast(new Intent("command_for_progress"));
        assertEquals(LVMainActivity.class, host.settle(300).top().getClass());
    }

    @Test
    public void theScanFindsACameraOnTheLanByItsIdOrMac() throws Exception {
        new AppHost().start();
        Store.Account owner = CloudStandIn.store().create();
        CameraStandIn.networks.put(HOME, PASSWORD);
        CameraStandIn.unbox();
        CameraStandIn.see(HOME + "\n" + PASSWORD + "\n" + owner.userId + "\n2");
        Thread.sleep(1500);
        JSONObject camera = CloudStandIn.store().cameras(owner).values().iterator().next();
        BroadcastCameraIP scan = BroadcastCameraIP.getInstance();
        // Before any scan, the id maps to the empty string.
        assertEquals("", scan.GetCameraIp(camera.getString("camera_id")));
        scan.GloablScanCamera(owner.userId, CameraStandIn.address());
        Thread.sleep(500);
        assertEquals(CameraStandIn.address(), scan.GetCameraIp(camera.getString("camera_id")));
        // After the scan, the camera is found by its MAC as well as by its camera_id.
        assertEquals(CameraStandIn.address(), scan.GetCameraIp(CameraStandIn.mac()));
    }
}
