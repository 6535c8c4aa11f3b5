package com.zalrerix.lelink2.mine;

import android.content.Intent;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.BaseRequest;
import com.zalrerix.lelink2.api.CreateOrder;
import com.zalrerix.lelink2.api.CreateWxpayOrder;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LoginRequest;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.CloudStandIn;
import standin.MineRoutes;
import standin.Store;

/** The "mine" screens' tests: an account signed in as the login screen does it, its cameras, and a screen opened as its callers open it. */
final class Mine {
    static final String PASSWORD = "secret18";

    /** Starts the app on its login screen and signs the account in with the app's own login call. */
    static AppHost signedIn(String mobile) throws Exception {
        Store.Account a = CloudStandIn.store().byMobile("86", mobile);
        if (a == null) {
            a = CloudStandIn.store().create();
            a.mobile = mobile;
            a.password = PASSWORD;
        }
        ApiClient.getSettings(RuntimeEnvironment.getApplication()).edit().putInt("count", 1).commit();
        AppHost host = new AppHost().start();
        ApiClient.setToken(null);
        ApiClient.sendRequest(null, new LoginRequest(mobile, PASSWORD, "mine-test"), new HttpResponse2(0, 1));
        for (int i = 0; i < 100 && ApiClient.getToken() == null; i++) host.settle(50);
        return host;
    }

    static Store.Account account(String mobile) {
        return CloudStandIn.store().byMobile("86", mobile);
    }

    /** A camera on the account, kept as the bind call keeps it. */
    static JSONObject camera(String mobile, String id, String name) throws Exception {
        JSONObject camera = new JSONObject().put("camera_id", id).put("camera_name", name);
        CloudStandIn.store().cameras(account(mobile)).put(id, camera);
        return camera;
    }

    static AppHost open(AppHost host, Intent intent) throws Exception {
        host.top().startActivity(intent);
        return host.settle(1500);
    }

    static AppHost open(AppHost host, Class<?> screen) throws Exception {
        return open(host, new Intent(host.top(), screen));
    }

    /** Sends one of the app's calls as its screens do and hands back the answer. */
    static JSONObject call(AppHost host, BaseRequest request) throws Exception {
        HttpResponse2 response = new HttpResponse2(0, 1);
        ApiClient.sendRequestWithAuth(null, request, response);
        for (int i = 0; i < 100 && response.getJson() == null; i++) host.settle(50);
        return response.getJson();
    }

    /** An order placed as the plan screen places it: plan 101 for the camera, paid by WeChat. */
    static String planOrder(AppHost host, String cameraId, int num) throws Exception {
        return call(host, new CreateWxpayOrder("101", String.valueOf(num), cameraId, "1")).getJSONObject("data").getString("order_no");
    }

    /** An order placed as the mini camera screen places it. */
    static String goodsOrder(AppHost host, String goodsId) throws Exception {
        return call(host, new CreateOrder(goodsId, "1", "2")).getJSONObject("data").getString("order_no");
    }

    /** The cloud's copy of an order (tests set its paid state, as the payment's notice would). */
    static JSONObject order(String mobile, String orderNo) {
        return MineRoutes.orders.get(account(mobile).userId).get(orderNo);
    }
}
