package com.zalrerix.lelink2.camset;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.camera.LCNewCameraSettingActivity;

import org.json.JSONException;
import org.json.JSONObject;

import standin.CloudStandIn;
import standin.Store;

/** Cameras of this area's test accounts, put in the cloud stand-in as binding one would, and the ways the app opens their screens. */
final class Cameras {
    private Cameras() {
    }

    static Store.Account account(String mobile) {
        synchronized (CloudStandIn.class) {
            Store.Account a = CloudStandIn.store().byMobile("86", mobile);
            if (a == null) {
                a = CloudStandIn.store().create();
                a.mobile = mobile;
                a.password = "secret1";
            }
            return a;
        }
    }

    /** The account's camera, bound and online: owner, mac, name and firmware version as the camera list shows them. */
    static JSONObject bind(String mobile, String id, String name, String version) throws JSONException {
        Store.Account a = account(mobile);
        synchronized (CloudStandIn.class) {
            JSONObject cam = new JSONObject().put("camera_id", id).put("camera_name", name).put("mac", "00:1A:2B:3C:" + id.substring(id.length() - 4, id.length() - 2) + ":" + id.substring(id.length() - 2))
                    .put("owner", a.userId).put("owner_mobile", mobile).put("init_status", 3).put("cameraType", "1").put("is_online", "Y").put("app_version", version);
            CloudStandIn.store().cameras(a).put(id, cam);
            return cam;
        }
    }

    static JSONObject stored(String mobile, String id) {
        synchronized (CloudStandIn.class) {
            return CloudStandIn.store().cameras(account(mobile)).get(id);
        }
    }

    /** Signs in and waits for the cameras tab to list the account's cameras. */
    static AppHost signIn(String mobile) throws Exception {
        account(mobile);
        return new AppHost().signIn(mobile, "secret1").settle(1500);
    }

    /** Opens the camera's settings as its row on the cameras tab does, and waits for them. */
    static AppHost settings(AppHost host, String id, String name, String version) throws Exception {
        open(host, new Intent(host.top(), LCNewCameraSettingActivity.class).putExtra("camera_name", name).putExtra("camera_id", id)
                .putExtra("camera_type_id", "1").putExtra("camera_version_key", version));
        return loaded(host);
    }

    /** Waits until the settings screen shows the camera's settings (or the error that came instead). */
    static AppHost loaded(AppHost host) throws Exception {
        for (int i = 0; i < 50 && host.top() instanceof LCNewCameraSettingActivity && !host.find("scroll_view").isShown(); i++) host.settle(200);
        return host.settle(300);
    }

    static AppHost open(AppHost host, Intent intent) throws Exception {
        host.top().startActivity(intent);
        return host.settle(1500);
    }

    /** Lets the app run until the condition holds (a view or value that a server reply brings), at most 10 s. */
    static AppHost until(AppHost host, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 50; i++) {
            try {
                if (done.call()) break;
            } catch (AssertionError | NullPointerException e) {
                // not there yet
            }
            host.settle(200);
        }
        return host.settle(200);
    }

    /** Waits until the app is on this screen, e.g. after a save that closes one. */
    static AppHost on(AppHost host, Class<? extends Activity> screen) throws Exception {
        for (int i = 0; i < 50 && host.top().getClass() != screen; i++) host.settle(200);
        return host.settle(300);
    }

    /** The value shown on a row of the settings screen. */
    static String row(AppHost host, String rowId) {
        return ((TextView) host.find(rowId).findViewById(R.id.second_tv)).getText().toString();
    }

    static Class<? extends Activity> screen(AppHost host) {
        return host.top().getClass();
    }
}
