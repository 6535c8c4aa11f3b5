package com.zalrerix.lelink2.clips;

import android.content.Intent;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.download.LVClipDownloadService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import standin.ClipsRoutes;
import standin.CloudStandIn;
import standin.Store;

/** The state the clip screens start from: a signed-in account with a bound camera, as login, bind and the camera list leave it. */
final class Clips {
    static Store.Account account;
    static JSONObject camera;

    /** Signs in (session, settings, domain config, download service as login does) and binds camera "<mobile>c" with clips that started minutesAgo. */
    static AppHost start(String mobile, int... minutesAgo) throws Exception {
        account = CloudStandIn.store().create();
        account.mobile = mobile;
        account.password = "abc12345";
        String token = CloudStandIn.store().startSession(account);
        ApiClient.setToken(token);
        ApiClient.getSettings(RuntimeEnvironment.getApplication()).edit().putInt("count", 1).putString("user_id", account.userId)
                .putString("token", token).putString("mobile", mobile).commit();
        LVAPIConstant.SiriusServer_Address = CloudStandIn.store().domains.getString("sirius_domain") + ":443";
        String id = mobile + "c";
        camera = new JSONObject().put("camera_id", id).put("camera_name", "客厅").put("is_online", "1").put("app_version", "8010")
                .put("storage", "Y").put("infoStatus", "2").put("sdcard_status", "0").put("left_time", new JSONObject().put("left_day", "30"));
        CloudStandIn.store().cameras(account).put(id, camera);
        for (int m : minutesAgo) ClipsRoutes.record(camera, new Date(System.currentTimeMillis() - m * 60000L), 30);
        ApiClient.getSettings(RuntimeEnvironment.getApplication()).edit().putString("infoStatus" + id, "2").putString("sdcard_status" + id, "0")
                .putString("storage" + id, "Y").putString("left_day1" + id, "30").commit();
        AppHost host = new AppHost().start();
        host.top().startService(new Intent(host.top(), LVClipDownloadService.class).setAction("Lelink2.LVClipDownloadService.start"));
        return host.settle(200);
    }

    interface Check {
        boolean done() throws Exception;
    }

    /** Lets the app run until check holds (replies come slower on a busy machine); false after 30 s. */
    static boolean until(AppHost host, Check check) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; host.settle(200))
            if (check.done()) return true;
        return check.done();
    }

    static String id() throws Exception {
        return camera.getString("camera_id");
    }
}
