/*
 * Watches connectivity and Wi-Fi broadcasts and turns each into a message on a caller-supplied
 * Handler: 4001 for Wi-Fi state changes, 4002 for scan results, 4003 for Wi-Fi network state and
 * 4004 for connectivity changes, the last two carrying a "connected" boolean. register must run
 * first, as it stores the context getLocalIp reads, and setHandler must be called before
 * broadcasts arrive because every branch sends through the handler. A Wi-Fi CONNECTED on a new
 * SSID also starts a camera scan with the stored user id and local IP.
 */
package com.zalrerix.lelink2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;

/**
 * 网络状态检测
 */
public class NetworkStateMonitor {
    public enum ConnectionState {
        UNKNOWN,
        CONNECTED,
        NOT_CONNECTED
    }

    private boolean registered;//标记注册(注册BroadCast)与注销，true已注册
    /**
     * One receiver instance serves every registration; register guards against adding it twice.
     */
    private NetworkReceiver receiver = new NetworkReceiver();

    /**
     * Stays UNKNOWN until the first connectivity broadcast sets it.
     */
    private ConnectionState connectionState = ConnectionState.UNKNOWN;

    /**
     * These four are copied from the extras of the latest connectivity broadcast.
     */
    private NetworkInfo networkInfo;
    private NetworkInfo otherNetworkInfo;
    private String reason;
    private boolean failover;//是否发生故障切换

    private Context context;
    private Handler handler;

    /**
     * 获取本机内网IP
     *
     * @return IP
     */
    public String getLocalIp() {
        // WifiInfo gives the IPv4 address as an int with the first octet in the lowest byte, so
        // bytes are read low to high; for example 0x0101A8C0 gives 192.168.1.1. With no Wi-Fi
        // address the int is 0, and the broadcast address is returned instead of 0.0.0.0.
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String IP = (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "."
                + (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff);
        if (IP.equals("0.0.0.0")) {
            return "255.255.255.255";
        }
        return IP;
    }

    /**
     * Only the first call registers and stores its application context. Later calls with another context
     * change nothing until registered is cleared.
     */
    public synchronized void register(Context context) {
        if (!registered) {
            this.context = context.getApplicationContext();
            IntentFilter filter = new IntentFilter();
            // The literal actions equal the WifiManager constants that onReceive compares against,
            // so each registered action reaches one of its branches.
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("android.net.wifi.SCAN_RESULTS");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            this.context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    /**
     * Every receiver branch posts through this handler; replacing it only redirects later
     * messages.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private class NetworkReceiver extends BroadcastReceiver {
        private String ssid;
        /**
         * Keeps the SSID from the previous CONNECTED broadcast, so a scan runs only when the
         * network name changes.
         */
        private String lastSsid;
        private String ip;
        private String userId;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();//获取当前广播的action
            // Broadcasts are dropped unless register has set registered to true.
            if (registered) {
                if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    Message message = Message.obtain(handler, 4001);
                    handler.sendMessage(message);
                } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo netInfo = intent
                            .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);//获取网络连接的包裹信息

                    Message message = Message.obtain(handler, 4003);
                    Bundle bundle = new Bundle();
                    // Handlers read the "connected" key to tell a finished Wi-Fi connection from
                    // any other state.
                    bundle.putBoolean("connected", netInfo.getState() == NetworkInfo.State.CONNECTED);
                    message.setData(bundle);
                    handler.sendMessage(message);

                    if (netInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        ssid = wifiInfo.getSSID();
                        ip = getLocalIp();
                        // Reads the stored context rather than the broadcast one; a missing user
                        // id yields an empty string, which blocks the scan below.
                        SharedPreferences sp = ApiClient.getSettings(NetworkStateMonitor.this.context);
                        userId = sp.getString("user_id", "");
                        // 有跟其他WIFI连接过时, 防止重复扫描
                        if (!ssid.equals(lastSsid) && !TextUtils.isEmpty(ip) && !TextUtils.isEmpty(userId)) {
                            try {
                                BroadcastCameraIP.getInstance().GloablScanCamera(userId, ip);
                            } catch (UnsatisfiedLinkError error) {
                                // 本地库不可用时忽略
                            }
                        }
                        // Updated even when the scan is skipped: connecting to "A" with no user id
                        // leaves lastSsid as "A", so a later CONNECTED on "A" will not scan until
                        // the SSID changes.
                        lastSsid = ssid;
                    }
                } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    Message message = Message.obtain(handler, 4002);
                    handler.sendMessage(message);
                } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // A missing extra counts as false, so the state becomes CONNECTED.
                    boolean noConnectivity = intent.getBooleanExtra(
                            ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    if (noConnectivity) {
                        connectionState = ConnectionState.NOT_CONNECTED;
                    } else {
                        connectionState = ConnectionState.CONNECTED;
                    }
                    networkInfo = (NetworkInfo) intent
                            .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    otherNetworkInfo = (NetworkInfo) intent
                            .getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
                    reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
                    failover = intent
                            .getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

                    // 4004 is sent for every connectivity broadcast, with "connected" mirroring
                    // connectionState.
                    Message message = Message.obtain(handler, 4004);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("connected", connectionState == ConnectionState.CONNECTED);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        }
    }
}
