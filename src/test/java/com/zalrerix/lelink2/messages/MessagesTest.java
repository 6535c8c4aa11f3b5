package com.zalrerix.lelink2.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.main.LVMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.CloudStandIn;
import standin.MessagesRoutes;
import standin.Store;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {

    static Store.Account account(String mobile) {
        CloudStandIn.start();
        Store.Account a = CloudStandIn.store().byMobile("86", mobile);
        if (a == null) {
            a = CloudStandIn.store().create();
            a.mobile = mobile;
            a.password = "abc12345";
        }
        return a;
    }

    static void camera(Store.Account a, String id, String name, String alarmSwitch) throws Exception {
        CloudStandIn.store().cameras(a).put(id, new JSONObject().put("camera_id", id).put("camera_name", name).put("is_online", "Y").put("alarm_switch", alarmSwitch));
    }

    static AppHost signIn(String mobile) throws Exception {
        AppHost host = new AppHost().signIn(mobile, "abc12345");
        for (int i = 0; i < 100 && !(host.top() instanceof LVMainActivity); i++) host.settle(200);
        return host.settle(1000);
    }

    @Test
    public void explore() throws Exception {
        Store.Account a = account("13971000001");
        camera(a, "c1", "客厅", "Y");
        camera(a, "c2", "门口", "N");
        long now = System.currentTimeMillis() / 1000;
        MessagesRoutes.alarm(a, "c1", now - 600);
        MessagesRoutes.alarm(a, "c1", now - 300);
        MessagesRoutes.alarm(a, "c2", now - 86400 * 2);
        AppHost host = signIn("13971000001");
        host.page("viewpager", 2).settle(2000);
        System.out.println("DEBUG " + host.describe());
        host.screenshot(new File("target/screens/m1.png"));
    }
}
