package com.zalrerix.lelink2.main;

import com.zalrerix.lelink2.AppHost;

import org.json.JSONObject;

import standin.CloudStandIn;
import standin.Store;

/** Signs in to the main screen, with cameras put in the cloud stand-in's store for the account first. */
final class Main {
    static Store.Account account(String mobile) {
        CloudStandIn.start();
        Store store = CloudStandIn.store();
        Store.Account a = store.byMobile("86", mobile);
        if (a == null) {
            a = store.create();
            a.mobile = mobile;
            a.password = "abc12345";
        }
        return a;
    }

    /** Adds a camera to the account: id, name, "Y" online or "N" offline. */
    static JSONObject camera(String mobile, String id, String name, String online) throws Exception {
        JSONObject camera = new JSONObject().put("camera_id", id).put("camera_name", name).put("is_online", online);
        CloudStandIn.store().cameras(account(mobile)).put(id, camera);
        return camera;
    }

    /** Signs in and waits until the main screen has its lists. */
    static AppHost signIn(String mobile) throws Exception {
        account(mobile);
        AppHost host = new AppHost().signIn(mobile, "abc12345");
        for (int i = 0; i < 50 && !(host.top() instanceof LVMainActivity); i++) host.settle(200);
        return host.settle(1500);
    }
}
