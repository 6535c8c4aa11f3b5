/*
 * Puts accounts, cameras, alarms and messages straight into the cloud store, then drives the
 * messages tab, the alarm settings and the pushed message channel. The local account helper
 * creates the account if needed and reads cameras as flat triples of id, name and alarm switch.
 * signIn waits for the main screen for up to a hundred settles. shows settles for a second before
 * searching the host's description, so a false result means the text was still absent after that
 * wait. MessagesRoutes.push returning false is taken to mean that no channel is open.
 */
package com.zalrerix.lelink2.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.activity.PictureAlarmDetailActivity;
import com.zalrerix.lelink2.messagesnew.LVMessagesAlarmMoreActivity;
import com.zalrerix.lelink2.messagesnew.LVMessagesAlarmSetting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.CloudStandIn;
import standin.MessagesRoutes;
import standin.Store;

/** The messages tab over the alarms the cloud stand-in holds, alarm settings and the pushed message channel. */
@RunWith(AppTestRunner.class)
public class MessagesTest {

    static Store.Account account(String mobile, String... cameras) throws Exception {
        CloudStandIn.start();
        Store.Account a = CloudStandIn.store().byMobile("86", mobile);
        if (a == null) {
            a = CloudStandIn.store().create();
            a.mobile = mobile;
            a.password = "abc12345";
        }
        // Cameras come in triples; with six values the loop runs for i = 0 and i = 3.
        for (int i = 0; i + 2 < cameras.length + 1; i += 3)
            CloudStandIn.store().cameras(a).put(cameras[i], new JSONObject().put("camera_id", cameras[i])
                    .put("camera_name", cameras[i + 1]).put("is_online", "Y").put("alarm_switch", cameras[i + 2]));
        return a;
    }

    static AppHost signIn(String mobile) throws Exception {
        AppHost host = new AppHost().signIn(mobile, "abc12345");
        // Waits up to 100 settles of 200 ms for the main screen, twice the limit in the main
        // tests' helper, then settles once more.
        for (int i = 0; i < 100 && !(host.top() instanceof LVMainActivity); i++) host.settle(200);
        return host.settle(1000);
    }

    static boolean shows(AppHost host, String text) throws Exception {
        host.settle(1000);
        return host.describe().contains(text);
    }

    @Test
    public void alarmsOfTodayShowPerCamera() throws Exception {
        Store.Account a = account("13971000001", "c1", "客厅", "Y", "c2", "门口", "Y");
        // Alarm times are seconds since the epoch, matching what MessagesRoutes.alarm and format
        // take.
        long now = System.currentTimeMillis() / 1000;
        MessagesRoutes.alarm(a, "c1", now - 600);
        MessagesRoutes.alarm(a, "c1", now - 300);
        // c2's only alarm is three days old, so it falls outside today and its camera must not be
        // listed.
        MessagesRoutes.alarm(a, "c2", now - 3 * 86400);
        AppHost host = signIn("13971000001").page("viewpager", 2);
        assertTrue(shows(host, "[tv_camera_name] 客厅"));
        assertTrue(shows(host, "[count_text] 1"));
        // The negative check also settles first, so the absence holds after the list has loaded.
        assertTrue(!shows(host, "门口"));

        // An alarm's pictures, then the more-alarms screen of that camera.
        host.tap("layout_message_1");
        assertEquals(PictureAlarmDetailActivity.class, host.top().getClass());
        // The detail title is an alarm time in this pattern: the later of c1's two alarms, which
        // the first message row opens.
        assertTrue(shows(host, "[actionbar_title] " + MessagesRoutes.format("yyyy-MM-dd HH:mm:ss", now - 300)));
        host.back().tap("messages_more");
        assertEquals(LVMessagesAlarmMoreActivity.class, host.top().getClass());
        assertTrue(shows(host, "[alarm_camera_name] 客厅"));
    }

    @Test
    public void alarmSettingsTurnAlarmsOnAllDay() throws Exception {
        // c3 is stored with alarm_switch N, so the tab shows the not-enabled state and its open
        // button.
        Store.Account a = account("13971000002", "c3", "书房", "N");
        AppHost host = signIn("13971000002").page("viewpager", 2);
        assertTrue(shows(host, "报警未开启"));
        host.tap("open_alarm");
        assertEquals(LVMessagesAlarmSetting.class, host.top().getClass());
        // The change is checked in the store below, not only in the toast, so the saved camera
        // fields are what is proven.
        host.tap("iv_setting_first").tap("messagesnew_allday").tap("tv_finish");
        assertTrue(shows(host, "摄像机设置修改成功"));
        JSONObject camera = CloudStandIn.store().cameras(a).get("c3");
        assertEquals("Y", camera.getString("alarm_switch"));
        // All day is stored as the span 00:00 to 24:00.
        assertEquals("00:00", camera.getString("alarm_starttime"));
        assertEquals("24:00", camera.getString("alarm_endtime"));
    }

    @Test
    public void pushedAlarmIsNotified() throws Exception {
        Store.Account a = account("13971000003", "c4", "阳台", "Y");
        AppHost host = signIn("13971000003");
        // Pushing a keepalive ack both probes for and waits for the connection, up to fifty tries
        // of 200 ms.
        boolean pushed = false;
        for (int i = 0; i < 50 && !pushed; i++) {
            host.settle(200);
            pushed = MessagesRoutes.push(a, new JSONObject().put("message_trait", "keepalive_ack"));
        }
        assertTrue("the message service connected", pushed);
        MessagesRoutes.alarm(a, "c4", System.currentTimeMillis() / 1000);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to fifty settles of 100 ms for the first notification to be posted.
        for (int i = 0; i < 50 && shadowOf(nm).size() == 0; i++) host.settle(100);
        // Alarms are notified under id 10000; the second alarm below updates that same
        // notification.
        Notification n = shadowOf(nm).getNotification(10000);
        assertEquals("阳台检测到物体移动", shadowOf(n).getContentText().toString());
        // Only the sound bit is masked out of defaults, so other default flags cannot affect the
        // check.
        assertEquals(Notification.DEFAULT_SOUND, n.defaults & Notification.DEFAULT_SOUND);

        // With sound turned off in the settings, the next alarm comes silent.
        host.page("viewpager", 3).tap("mine_iv").tap("more_setting_sound_button");
        MessagesRoutes.alarm(a, "c4", System.currentTimeMillis() / 1000);
        // The title is polled until it mentions a second alarm, so the sound flag is read from the
        // updated notification and not the first one.
        for (int i = 0; i < 50 && !shadowOf(shadowOf(nm).getNotification(10000)).getContentTitle().toString().contains("2"); i++) host.settle(100);
        n = shadowOf(nm).getNotification(10000);
        assertTrue(shadowOf(n).getContentTitle().toString().contains("2"));
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);

        // Logging out stops the message service's channel.
        host.tap("logout_button");
        // This loop runs while pushes still succeed, so it ends as soon as the channel is gone.
        for (int i = 0; i < 50 && pushed; i++) {
            host.settle(200);
            pushed = MessagesRoutes.push(a, new JSONObject().put("message_trait", "keepalive_ack"));
        }
        assertTrue("the channel closed at logout", !pushed);

        // Signed in while the message server is away, the service soon gives up; signed in again once it is back, the channel opens.
        CloudStandIn.store().domains.put("message_domain", "message.service.example:9");
        try {
            // The three-second settle gives the service time to try the unreachable address before
            // logging out.
            host.type("login_username_red", "13971000003").type("login_password_red", "abc12345").tap("login_login_btn_red").settle(3000);
            host.page("viewpager", 3).tap("mine_iv").tap("logout_button");
        } finally {
            CloudStandIn.store().domains.put("message_domain", "message.service.example:443");
        }
        // pushed is still false from the logout loop, so the loop below waits for the new channel.
        host.type("login_username_red", "13971000003").type("login_password_red", "abc12345").tap("login_login_btn_red");
        for (int i = 0; i < 50 && !pushed; i++) {
            host.settle(200);
            pushed = MessagesRoutes.push(a, new JSONObject().put("message_trait", "keepalive_ack"));
        }
        assertTrue("the channel opened again", pushed);
    }

    @Test
    public void noticesShowWhatTheAccountWasTold() throws Exception {
        Store.Account a = account("13971000004");
        // The notice text is built from the stored message's camera_name and its online event
        // type.
        CloudStandIn.store().messages(a).add(new JSONObject().put("event_id", "s1").put("event_type", "online").put("camera_id", "x9")
                .put("camera_name", "邻居家").put("from_mobile", "13900000000").put("status", "0").put("create_time", "2024-01-01 10:00:00"));
        // On the messages page, page 1 of the inner cameras pager holds the notices.
        AppHost host = signIn("13971000004").page("viewpager", 2).page("cameras_viewpager", 1);
        assertTrue(shows(host, "邻居家上线了"));
    }
}
