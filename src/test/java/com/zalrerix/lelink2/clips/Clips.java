package com.zalrerix.lelink2.clips;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.main.LVMainActivity;

import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import standin.ClipsRoutes;
import standin.CloudStandIn;
import standin.Store;

/** The state the clip screens start from: a camera bound to the account, with recorded clips, and the account signed in to the main screen. */
final class Clips {
    static Store.Account account;
    static JSONObject camera;

    /** Binds camera "<mobile>c" (cloud storage for 30 days, an SD card) with 30 s clips that started minutesAgo, then signs in. */
    static AppHost start(String mobile, int... minutesAgo) throws Exception {
        account = CloudStandIn.store().create();
        account.mobile = mobile;
        account.password = "abc12345";
        String id = mobile + "c";
        camera = new JSONObject().put("camera_id", id).put("camera_name", "客厅").put("is_online", "Y").put("app_version", "8010")
                .put("storage", "Y").put("infoStatus", "2").put("sdcard_status", "0").put("left_time", new JSONObject().put("left_day", "30"));
        CloudStandIn.store().cameras(account).put(id, camera);
        for (int m : minutesAgo) ClipsRoutes.record(camera, new Date(System.currentTimeMillis() - m * 60000L), 30);
        // The user let the app write to the phone's storage when it first asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost().signIn(mobile, "abc12345");
        until(host, () -> host.top() instanceof LVMainActivity);
        return host.settle(1500);
    }

    interface Check {
        boolean done() throws Exception;
    }

    /** Lets the app run until check holds (replies come slower on a busy machine); false after 30 s. */
    static boolean until(AppHost host, Check check) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; host.settle(200))
            if (check.done()) return true;
        if (check.done()) return true;
        System.out.println("still waiting on " + host.describe());
        return false;
    }

    static String id() throws Exception {
        return camera.getString("camera_id");
    }
}
