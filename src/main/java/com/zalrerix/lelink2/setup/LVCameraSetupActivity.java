/*
 * Runs the camera setup flow from a user-started Wi-Fi scan through binding the configured camera.
 * A scan splits nearby networks into candidate camera hotspots (SSIDs containing "IPC"), which are
 * shown in the list, and other networks, which are recorded with their auth type. Picking a
 * candidate opens a mode dialog. Auto mode joins the open hotspot itself, while manual mode sends
 * the user to Wi-Fi settings and checks the SSID in onResume. On the camera network, a UDP
 * listener thread waits for the camera's JSON while discovery broadcasts repeat every second; the
 * first reply opens LVCameraInitConfigActivity, and its result leads back to the initial network
 * and a bind request. Every step runs as a message on apiHandler, keyed by currentState, and each
 * timeout is a delayed message that is removed on success.
 */
package com.zalrerix.lelink2.setup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CameraAddress;
import com.zalrerix.lelink2.api.CameraBindRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.ConfirmDialog;
import com.zalrerix.lelink2.util.Listener;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像机配置流程：扫描摄像机热点，连接后通过UDP发现摄像机并进行配置，
 * 完成后恢复手机初始网络并绑定摄像机
 */
public class LVCameraSetupActivity extends LVBaseActivity implements Listener {
    private WifiManager wifiManager = null;

    private ImageView returnButton = null;
    private RelativeLayout returnLayout = null;
    private TextView nextStepButton = null;
    private ListView scanResultList = null;
    private WifiScanAdapter scanResultAdapter = null;
    private TextView cameraLabel = null;
    private ImageView wifiScanButton = null;
    /**
     * Raw list from the last WifiManager.getScanResults() call; startWifiScan clears it before
     * each new scan.
     */
    private List<ScanResult> scanResults = null;
    /**
     * Candidate camera hotspots from the last user scan, in the same order the adapter shows them,
     * so a list position from message 101 indexes straight into it. Created in setUIHandler before
     * any scan can run.
     */
    private List<ScanResult> candidateNetworks = null;
    /**
     * Non-camera networks as {ssid, auth, auth_type} objects, rebuilt on every scan; passed to the
     * config screen as "networks" when setup starts from a UDP broadcast.
     */
    private JSONArray accessPoints = null;
    /**
     * -1 means the phone's own network has not been recorded yet; startWifiScan reads it only
     * while it is -1, so the first scan fixes the network that recovery returns to.
     */
    private int initialNetworkId = -1;

    private boolean scanRequested = false;  // 是否由用户发起的扫描操作
    /**
     * JSON from the latest camera UDP broadcast, which must hold "node_id" and "wlap1.address" for
     * later steps. It stays null until a broadcast arrives, and joinCameraNetwork resets it so the
     * next-step button refuses to run without a fresh one.
     */
    private JSONObject cameraInfo = null;

    private final int modelTimeoutFlag = 1;

    /**
     * States are consecutive ints: idle 1, scanning 2, joining 3, camera network 4, discovering 5,
     * configuring 6, recovering 7, binding 8, recovered 9, aborted 10. currentState decides how
     * connectivity events and camera broadcasts are handled.
     */
    private final int stateIdle = 1;
    private final int stateScanning = stateIdle + 1;
    private final int stateJoiningCamera = stateScanning + 1;
    private final int stateCameraNetwork = stateJoiningCamera + 1;
    private final int stateDiscovering = stateCameraNetwork + 1;
    private final int stateConfiguring = stateDiscovering + 1;
    private final int stateRecoveringWifi = stateConfiguring + 1;
    private final int stateBinding = stateRecoveringWifi + 1;
    private final int stateRecovered = stateBinding + 1;
    private final int stateAborted = stateRecovered + 1;

    private BroadcastReceiver scanReceiver = null;
    private BroadcastReceiver connectivityReceiver = null;

    private String logTag = "LVCameraSetupActivity";

    private boolean configStarted = false;
    private int currentState = stateIdle;
    /**
     * Stored without quotes so it can be compared directly with stripped SSIDs from WifiInfo.
     */
    private String initialSsid = "";

    /**
     * SSID the user picked; compared with the connected SSID after joining and cleared when the
     * flow falls back to the initial network.
     */
    private String cameraSsid = "";

    private String cameraNodeId = "";

    /**
     * Listener thread is started at most once; every start site checks for null and nothing resets
     * it, so one socket serves all later attempts until onDestroy.
     */
    private Thread udpThread = null;
    private UdpListener udpListener = null;

    /**
     * Handler codes run from 102 (join timeout) up to 112 (request wifi info). This keeps them
     * clear of 101, 1006 and 1028, which the handler also dispatches.
     */
    public final int msgJoinTimeout = 100 + 2;
    public final int msgNetworkConnected = msgJoinTimeout + 1;
    public final int msgCheckCameraWifi = msgNetworkConnected + 1;
    public final int msgDiscoverTimeout = msgCheckCameraWifi + 1;
    public final int msgCameraBroadcast = msgDiscoverTimeout + 1;
    public final int msgRecoverNetwork = msgCameraBroadcast + 1;
    public final int msgRecoverTimeout = msgRecoverNetwork + 1;
    public final int msgDiscoverRetry = msgRecoverTimeout + 1;
    public final int msgRetryWifiInfo = msgDiscoverRetry + 1;
    public final int msgWifiInfoTimeout = msgRetryWifiInfo + 1;
    public final int msgRequestWifiInfo = msgWifiInfoTimeout + 1;

    /**
     * Set once a camera network list has been accepted, so duplicate or late 1028 replies do not
     * open the config screen twice.
     */
    private boolean wifiInfoReceived = false;
    /**
     * Set when a bind reply arrives, so a later onResume in manual mode does not send the bind
     * request again.
     */
    private boolean setupDone = false;

    /**
     * All three waits are 30 seconds, used as the delays of the matching timeout messages.
     */
    private int joinTimeoutMs = 30000;
    private int discoverTimeoutMs = 30000;
    private int recoverTimeoutMs = 30000;

    /**
     * Defaults to auto, so onResume does nothing until the user picks manual in the mode dialog.
     */
    private int setupMode = 1;  // 1, 自动配置，2，手动配置
    private final int modeAutoFlag = 1;
    private final int modeManualFlag = 2;

    private View.OnClickListener autoModeClickListener = null;
    private View.OnClickListener manualModeClickListener = null;
    private ConfirmDialog modeSelectDialog = null;

    /**
     * In manual mode, stageWaitSwitch means the user should be joining the camera hotspot in
     * settings, and stageReturn means the user should be going back to the initial network.
     */
    private int wifiStage = 1;
    private final int stageWaitSwitch = 1;
    private final int stageReturn = 2;

    private View.OnClickListener resumeClickListener = null;
    private View.OnClickListener cancelClickListener = null;
    private ConfirmDialog resumeDialog = null;

    private ConfirmDialog hintDialog = null;

    private View.OnClickListener bindClickListener = null;

    /**
     * Name returned by the config screen; sent with node_id in the bind request.
     */
    private String cameraName = "";
    /**
     * Manual mode only: marks that configuration succeeded, which lets onResume bind once the
     * phone is back on the initial network.
     */
    private boolean cameraNameReceived = false;

    /**
     * Maps a ScanResult capabilities string to the camera's auth fields and returns false when no
     * branch matches, so the caller drops that network. Order matters. "WPA2" is tested before
     * plain "WPA" because "WPA2" also contains "WPA". A network with no WEP/WPA/RSN/EAP marker
     * counts as open. For example, "[WPA2-PSK-CCMP][ESS]" falls through to WPA2PSK, auth_type 4.
     * "[ESS]" gives OPEN, 0. "[WPA2-EAP-CCMP]" matches nothing and is skipped.
     */
    private boolean putAuthType(JSONObject parent, String scanResult) {
        boolean ret = false;
        try {
            if (scanResult.contains("OPEN") || !(scanResult.contains("WEP") || scanResult.contains("WPA")
                    || scanResult.contains("RSN") || scanResult.contains("EAP"))) {
                parent.put("auth", "OPEN");
                parent.put("auth_type", 0);
                ret = true;
            } else if (scanResult.contains("SHARED")) {
                parent.put("auth", "SHARED");
                parent.put("auth_type", 1);
                ret = true;
            } else if (scanResult.contains("WEP")) {
                parent.put("auth", "WEPAUTO");
                parent.put("auth_type", 2);
                ret = true;
            } else if (scanResult.contains("WPA2") &&
                    scanResult.contains("PSK")) {
                parent.put("auth", "WPA2PSK");
                parent.put("auth_type", 4);
                ret = true;
            } else if (scanResult.contains("WPA") &&
                    scanResult.contains("PSK")) {
                parent.put("auth", "WPAPSK");
                parent.put("auth_type", 3);
                ret = true;
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_setup_scan);

        // WifiManager is needed by both receivers below and by every network step.
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        scanReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Scan broadcasts also arrive from system scans; only one started by
                // startWifiScan, which sets scanRequested, is processed.
                if (!scanRequested) {
                    LogUtil.debug(logTag, "get a scan complete msg not caused by user select, ignored");
                } else {
                    scanResults = wifiManager.getScanResults();
                    // Each result goes either to candidateNetworks or, as JSON, to accessPoints. A
                    // network with "IPC" in its name is never offered as a home network.
                    for (ScanResult scanResult : scanResults) {
                        if (scanResult.SSID.contains("IPC")) {
                            candidateNetworks.add(scanResult);
                        } else {
                            try {
                                JSONObject accessPoint = new JSONObject();
                                // Quotes are stripped so the camera receives the bare SSID.
                                accessPoint.put("ssid", scanResult.SSID.replace("\"", ""));
                                if (putAuthType(accessPoint, scanResult.capabilities)) {
                                    accessPoints.put(accessPoint);
                                }

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    // With at least one candidate, the list replaces the scan button; otherwise
                    // the button comes back and a toast says no camera was found.
                    if (candidateNetworks.size() > 0) {
                        // 展示扫描到的摄像机网络
                        wifiScanButton.setVisibility(View.GONE);
                        scanResultList.setVisibility(View.VISIBLE);
                        showScanResults();
                    } else {
                        wifiScanButton.setVisibility(View.VISIBLE);
                        scanResultList.setVisibility(View.GONE);
                        ToastUtil.show(
                                LVCameraSetupActivity.this,
                                getResources()
                                        .getString(
                                                R.string.camera_setup_no_camera_network_found)
                        );
                    }

                    // Cleared so later system scans are ignored until the user scans again.
                    scanRequested = false;
                    LogUtil.debug(logTag,
                            "get a scan complete msg not caused by user select, ignored");
                    showWaitProgress(false);
                }
            }

        };

        registerReceiver(scanReceiver, new IntentFilter(
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Disconnect events carry no useful SSID and are dropped; each connect event
                // forwards the current WifiInfo to apiHandler, so every state change is decided on
                // the handler's thread.
                boolean noConnectivity = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (noConnectivity) {
                    LogUtil.debug(
                            logTag,
                            "get connectivity change event without network connectivity, ignored");
                } else {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    Message message = apiHandler
                            .obtainMessage(msgNetworkConnected);
                    message.obj = wifiInfo;
                    message.sendToTarget();
                    LogUtil.debug(logTag, "send out network connected message");
                }
            }
        };

        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // The API handler must exist before setUIHandler, because the list adapter is built there
        // with apiHandler.
        setApiHandler();
        setUIHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request code 1 is the one used when starting LVCameraInitConfigActivity.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    cameraName = data.getStringExtra("camera_name");
                    // Auto mode returns to the initial network with state recovered, so the next
                    // connect event on that SSID sends the bind request, with a 30 s recovery
                    // timeout.
                    if (setupMode == modeAutoFlag) {
                        currentState = stateRecovered;
                        apiHandler.sendEmptyMessage(msgRecoverNetwork);
                        apiHandler.sendEmptyMessageDelayed(msgRecoverTimeout, recoverTimeoutMs);
                    } else {
                        // Manual mode only records success; binding waits until onResume sees the
                        // user back on the initial network.
                        cameraNameReceived = true;
                    }
                } else {
                    showWaitProgress(false);
                    ToastUtil.show(this, getResources().getString(R.string.camera_setup_config_camera_wifi_failed));
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        // Only manual mode acts here, because the user comes back from the system Wi-Fi settings
        // and the SSID must be checked on return.
        if (setupMode != modeManualFlag) {
            super.onResume();
            return;
        }

        String ssidConnected = wifiManager.getConnectionInfo().getSSID();
        // Waiting for the camera hotspot: if the phone is now on cameraSsid, start the listener
        // and begin discovery after 1000 / 2 = 500 ms, with the usual discovery timeout. Any other
        // SSID leaves the dialog up and does nothing.
        if (wifiStage == stageWaitSwitch) {
            if (ssidConnected != null && ssidConnected.replace("\"", "").equals(cameraSsid)) {
                // 连接后请求摄像机获取网络接口配置信息
                LogUtil.debug("lelink2", "current network id : " + ssidConnected);
                modeSelectDialog.dismiss();
                if (udpThread == null) {
                    udpListener = new UdpListener(wifiManager);
                    udpThread = new Thread(udpListener);
                    udpThread.start();
                    LogUtil.debug(logTag, "udp receiver initiated here");
                }

                showWaitProgress(true);
                currentState = stateCameraNetwork;
                apiHandler.sendEmptyMessageDelayed(msgCheckCameraWifi, 1000 / 2);
                apiHandler.sendEmptyMessageDelayed(msgDiscoverTimeout, discoverTimeoutMs);
            }
        } else {
            // 用户设置的网络切到非摄像机网络
            if (!cameraNameReceived || setupDone) {
                super.onResume();
                return;
            }

            currentState = stateIdle;
            // Back on the initial network, bind directly. Otherwise show a single-button prompt
            // naming initialSsid; dismissing it reopens Wi-Fi settings, and the next onResume
            // repeats this check.
            if (ssidConnected != null && ssidConnected.replace("\"", "").equals(initialSsid)) {
                try {
                    CameraBindRequest bindRequest = new CameraBindRequest(cameraInfo.getString("node_id"), cameraName);
                    HttpResponse2 response = new HttpResponse2(1006);
                    ApiClient.sendRequest(apiHandler, bindRequest, response);

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            } else {
                ConfirmDialog dialog = new ConfirmDialog(this, R.style.confirm_dialog, R.layout.confirm_dialog);
                dialog.setStringExtra("content", "请将手机网络设置为" + initialSsid + "以完成摄像机绑定过程");
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ConfirmDialog confirmDialog = (ConfirmDialog)dialog;
                        confirmDialog.setSingleButtonMode(true);
                        confirmDialog.setActionText(confirmDialog.getStringExtra("content"));
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        wifiStage = stageReturn;
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                });

                dialog.show();
            }

        }

        super.onResume();
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void setApiHandler() {
        apiHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Once onDestroy has set exited, queued messages are dropped, including pending
                // delayed timeouts.
                if (exited) {
                    return;
                }
                // 1028 and 1006 are the codes given to HttpResponse2 when the camera network
                // request and the bind request are sent, so their replies arrive under those
                // codes; the rest are the internal codes above.
                switch (message.what) {
                    case 1028:
                        onWifiInfoResponse(message);
                        break;

                    case msgRetryWifiInfo:
                        retryWifiInfo(message);
                        break;

                    case 1006:
                        onBindResult(message);
                        break;

                    case msgJoinTimeout:
                        onJoinFailed();
                        break;

                    case msgNetworkConnected:
                        onNetworkConnected(message);
                        break;

                    case msgCameraBroadcast:
                        onCameraBroadcast(message);
                        break;

                    case msgDiscoverTimeout:
                        onDiscoverTimeout();
                        break;

                    case msgCheckCameraWifi:
                        scheduleDiscovery();
                        break;

                    case msgRecoverNetwork:
                        recoverInitialNetwork();
                        break;

                    case msgRecoverTimeout:
                        onRecoverFailed();
                        break;

                    case msgDiscoverRetry:
                        discoverCameraUdp();
                        break;

                    case msgRequestWifiInfo:
                        requestWifiInfo(message);
                        break;

                    case msgWifiInfoTimeout:
                        onWifiInfoTimeout();
                        break;
                    // 101 carries the tapped list position in arg1, which indexes
                    // candidateNetworks.
                    case 101:
                        showModeDialog(message.arg1);
                        break;
                    default:
                        break;
                }
                super.handleMessage(message);
            }
        };
    }


    private void onWifiInfoTimeout() {
        LogUtil.debug(logTag, " get wifi info request timeout ");
    }

    /**
     * Delayed follow-up queued by the next-step button; message.obj holds the camera address
     * string, so the request can be repeated after cameraInfo changes.
     */
    private void requestWifiInfo(Message message) {
        LogUtil.debug(logTag,
                "send out get wifi info request to " + (String) message.obj);
        CameraAddress cameraAddress = new CameraAddress(
                (String) message.obj, 8080);
        HttpResponse2 response = new HttpResponse2(
                1028, 3);
        ApiClient.sendRequest(apiHandler, cameraAddress, response);
    }

    /**
     * Any bind reply ends the flow. Only HTTP 200 with code 2000 counts as success; anything else
     * shows ApiConfig's message. The activity is passed as the dialog's Listener, whose onChanged2
     * finishes it.
     */
    private void onBindResult(Message message) {
        showWaitProgress(false);
        setupDone = true;

        if (message.arg1 == 200 && message.arg2 == 2000) {
            CommonUtils.showDialogWithCallback(this, getResources().getString(R.string.camera_setup_success), this);
        } else {
            CommonUtils.showDialogWithCallback(this, ApiConfig.getErrorMessage(message.arg1, message.arg2), this);
        }
    }

    /**
     * Resends the camera network request to the address in cameraInfo with retry_count 1; it
     * throws JSONException, caught here, when cameraInfo lacks wlap1.address.
     */
    private void retryWifiInfo(Message message) {
        try {
            CameraAddress cameraAddress = new CameraAddress(
                    cameraInfo.getJSONObject("wlap1").getString("address"), 8080);
            HttpResponse2 response = new HttpResponse2(
                    1028, 3);
            response.putIntParam("retry_count", 1);
            ApiClient.sendRequest(apiHandler, cameraAddress, response);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void onWifiInfoResponse(Message message) {
        // The first accepted reply wins; later ones are only logged.
        if (wifiInfoReceived) {
            LogUtil.debug(logTag,
                    "get repeated camera aware wifi response, ignored");
        } else {
            HttpResponse2 response = (HttpResponse2) message.obj;
            // A non-200 reply is logged only; the queued 5 s retry and 15 s timeout still run.
            if (message.arg1 != 200) {
                LogUtil.debug(logTag,
                        "get camera aware wifi info failed with "
                                + message.arg1);

            } else {
                try {
                    JSONObject networkObj = new JSONObject(response.getText());
                    // An empty access point list counts as "not ready yet": clicking next step
                    // again sends a fresh request and queues another retry and timeout.
                    if (networkObj.getJSONArray("access_points").length() == 0) {
                        LogUtil.debug(logTag,
                                "get camera aware wifi info with 0 aps, auto retry");
                        nextStepButton.performClick();
                    } else {
                        // Pending retry and timeout are cancelled before the config screen opens,
                        // so no further request goes out.
                        apiHandler.removeMessages(msgRequestWifiInfo);
                        apiHandler.removeMessages(msgWifiInfoTimeout);

                        wifiInfoReceived = true;
                        Intent cameraConfig = new Intent(
                                LVCameraSetupActivity.this,
                                LVCameraInitConfigActivity.class);
                        cameraConfig.putExtra("camera_address", cameraInfo.getJSONObject("wlap1").getString("address"));
                        cameraConfig.putExtra("camera_port", 8080);
                        cameraConfig.putExtra("networks", networkObj.getJSONArray("access_points").toString());
                        startActivityForResult(cameraConfig, 1);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onReturnKeyDown() {
        super.onReturnKeyDown();
    }

    /**
     * Each camera broadcast replaces cameraInfo, which stops the discovery loop and its timeout
     * whatever the current state is.
     */
    private void onCameraBroadcast(Message message) {
        String cameraDescr = message.getData().getString("camera");
        try {
            cameraInfo = new JSONObject(cameraDescr);
            apiHandler.removeMessages(msgDiscoverRetry);
            apiHandler.removeMessages(msgDiscoverTimeout);
            LogUtil.debug(logTag, "get camera udp broadcast message");
            switch (currentState) {
                // Only the first broadcast on the camera network starts configuration; moving to
                // stateConfiguring sends later broadcasts to the default branch.
                case stateCameraNetwork:
                    currentState = stateConfiguring;
                    cameraNodeId = cameraInfo.getString("node_id");
                    showWaitProgress(false);
                    LogUtil.debug(logTag, "perform next step click ");
                    // stageReturn makes the next manual-mode onResume take the return-and-bind
                    // branch.
                    wifiStage = stageReturn;
                    wifiInfoReceived = true;
                    Intent cameraConfig = new Intent(this, LVCameraInitConfigActivity.class);
                    cameraConfig.putExtra("camera_address", cameraInfo.getJSONObject("wlap1").getString("address"));
                    cameraConfig.putExtra("camera_port", 8080);
                    // This path hands over the phone's own scan list, unlike the 1028 path, which
                    // passes the list the camera reported.
                    cameraConfig.putExtra("networks", accessPoints.toString());
                    startActivityForResult(cameraConfig, 1);
                    break;

                // In the binding state, a broadcast supplies node_id for the bind request.
                case stateBinding:
                    CameraBindRequest bindRequest = new CameraBindRequest(cameraInfo.getString("node_id"), cameraName);
                    HttpResponse2 response = new HttpResponse2(1006);
                    ApiClient.sendRequest(apiHandler, bindRequest, response);
                    break;
                default:
                    break;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the {"type":"discover"} payload and sends it on a separate thread, because Android
     * does not allow socket I/O on the main thread.
     */
    private void discoverCameraUdp() {
        LogUtil.debug(logTag, "really detect camear via udp begin");
        ByteArrayOutputStream discoverMessage = new ByteArrayOutputStream();
        try {
            discoverMessage.write("{\"type\":\"discover\"}".getBytes());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        final byte[] udpMessage = discoverMessage.toByteArray();
        new Thread(new Runnable() {
            @Override
            public void run() {
                broadcastUdp(udpMessage);
            }
        }).start();
        // The loop re-arms itself every second until onCameraBroadcast or onDiscoverTimeout
        // removes msgDiscoverRetry.
        apiHandler.sendEmptyMessageDelayed(msgDiscoverRetry, 1000);
    }

    /**
     * msgCheckCameraWifi only starts the loop; the first send goes out as soon as the handler runs
     * it.
     */
    private void scheduleDiscovery() {
        apiHandler.sendEmptyMessage(msgDiscoverRetry);
    }

    private void onDiscoverTimeout() {
        // Stopping the loop first prevents further broadcasts after the 30 s limit.
        apiHandler.removeMessages(msgDiscoverRetry);
        // Still on the camera network with no reply: warn and go back to the initial network. In
        // any other state the screen is only reset to idle with the scan button shown.
        if (currentState == stateCameraNetwork) {
            // 连接摄像机热点正常，但无法检测到摄像机设备
            ToastUtil.show(
                    LVCameraSetupActivity.this,
                    getResources()
                            .getString(
                                    R.string.camera_setup_discover_camera_in_camera_network_failed)
            );
            currentState = stateRecoveringWifi;
            apiHandler.sendEmptyMessage(msgRecoverNetwork);
            apiHandler.sendEmptyMessageDelayed(msgRecoverTimeout, recoverTimeoutMs);

        } else {
            currentState = stateIdle;
            showWaitProgress(false);
            wifiScanButton.setVisibility(View.VISIBLE);
            scanResultList.setVisibility(View.GONE);
            ToastUtil.show(
                    LVCameraSetupActivity.this,
                    getResources().getString(
                            R.string.camera_setup_camera_wifi_ok_but_not_found)
            );
        }
    }

    private void onRecoverFailed() {
        LogUtil.debug("lelink2", "failed to recovery to initial network with id : " + initialNetworkId);
        CommonUtils.showDialogWithCallback(this, getResources().getString(R.string.camera_setup_recovery_intial_network_failed), this);
    }

    /**
     * enableNetwork with disableOthers true asks Wi-Fi to switch back; the result comes in later
     * as a connectivity event, handled by the current state, or as the recovery timeout.
     */
    private void recoverInitialNetwork() {
        LogUtil.debug("lelink2", "start recovery to initial network with id : " + initialNetworkId);
        wifiManager.enableNetwork(initialNetworkId, true);
    }

    private void onJoinFailed() {
        // 连接超时，尝试恢复初始网络
        ToastUtil.show(LVCameraSetupActivity.this,
                getResources().getString(
                        R.string.camera_setup_join_camera_network_failed)
        );

        // Clearing cameraSsid before recovery means a connect event cannot be matched to the
        // failed hotspot.
        cameraSsid = "";
        currentState = stateRecoveringWifi;
        apiHandler.sendEmptyMessage(msgRecoverNetwork);
        apiHandler.sendEmptyMessageDelayed(msgRecoverTimeout, recoverTimeoutMs);
    }

    private void onNetworkConnected(Message message) {
        // Manual mode checks networks in onResume, so connectivity events are ignored here.
        if (setupMode == modeManualFlag) {
            LogUtil.debug(logTag, "get network connected msg with model manual, ignored");
            return;
        }

        WifiInfo wifiInfo = (WifiInfo)message.obj;
        switch (currentState) {
            case stateJoiningCamera:
                // Any connect event while joining cancels the 30 s join timeout, even one on the
                // wrong network, which is then handled as a failed join.
                apiHandler.removeMessages(msgJoinTimeout);
                String ssid = wifiInfo.getSSID();
                ssid = ssid.replace("\"", "");
                // WifiInfo SSIDs come wrapped in quotes, so the stripped value is compared with
                // the bare cameraSsid.
                if (cameraSsid.equals(ssid)) {
                    LogUtil.debug(logTag, "success to join camera network "+ ssid);
                    if (udpThread == null) {
                        udpListener = new UdpListener(wifiManager);
                        udpThread = new Thread(udpListener);
                        udpThread.start();
                        LogUtil.debug(logTag, "udp receiver initiated here");
                    }
                    currentState = stateCameraNetwork;
                    // Auto mode starts discovery at once; manual mode waits 500 ms first.
                    apiHandler.sendEmptyMessage(msgCheckCameraWifi);
                    apiHandler.sendEmptyMessageDelayed(msgDiscoverTimeout,
                            discoverTimeoutMs);
                } else {
                    ToastUtil.show(
                            LVCameraSetupActivity.this,
                            getResources()
                                    .getString(
                                            R.string.camera_setup_join_camera_network_failed)
                    );

                    currentState = stateRecoveringWifi;
                    apiHandler.sendEmptyMessage(msgRecoverNetwork);
                    apiHandler.sendEmptyMessageDelayed(msgRecoverTimeout, recoverTimeoutMs);
                }

                break;

            // After a failed join or discovery, either outcome returns the screen to the scan
            // button; only a non-matching SSID also shows the failure dialog.
            case stateRecoveringWifi:
                apiHandler.removeMessages(msgRecoverTimeout);
                String ssidConnected = wifiInfo.getSSID();
                ssidConnected = ssidConnected.replace("\"", "");
                if (initialSsid.equals(ssidConnected)) {
                    LogUtil.debug(logTag, "success to recovery initial network " + ssidConnected);
                    currentState = stateIdle;
                } else {
                    CommonUtils.showDialogWithCallback(this, getResources().getString(R.string.camera_setup_recovery_intial_network_failed), this);
                }
                cameraSsid = "";
                wifiScanButton.setVisibility(View.VISIBLE);
                scanResultList.setVisibility(View.GONE);
                showWaitProgress(false);
                break;

            // Reached after successful configuration in auto mode. Back on the initial SSID, the
            // bind request is sent with the node_id from the last broadcast.
            case stateRecovered:
                cameraSsid = "";
                apiHandler.removeMessages(msgRecoverTimeout);
                ssidConnected = wifiInfo.getSSID();
                ssidConnected = ssidConnected.replace("\"", "");
                if (initialSsid.equals(ssidConnected)) {
                    LogUtil.debug(logTag, "success to recovery initial network "
                            + ssidConnected);
                    currentState = stateIdle;
                    try {
                        CameraBindRequest bindRequest = new CameraBindRequest(cameraInfo.getString("node_id"), cameraName);
                        HttpResponse2 response = new HttpResponse2(1006);
                        ApiClient.sendRequest(apiHandler, bindRequest, response);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    LogUtil.debug(logTag, "failed to recovery initial network: " + initialSsid + " but connected with " + ssidConnected);
                    CommonUtils.showDialogWithCallback(this,
                            getResources()
                                    .getString(
                                            R.string.camera_setup_recovery_intial_network_failed), this);
                }

                break;

            // Set by the return button: once the phone is back on the initial SSID, the activity
            // closes with RESULT_CANCELED. Otherwise the failure dialog's callback finishes it.
            case stateAborted:
                apiHandler.removeMessages(msgRecoverTimeout);
                ssidConnected = wifiInfo.getSSID();
                ssidConnected = ssidConnected.replace("\"", "");
                if (initialSsid.equals(ssidConnected)) {
                    LogUtil.debug(logTag,
                            "success to recovery initial network "
                                    + ssidConnected);
                    currentState = stateIdle;
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    LogUtil.debug(logTag, "failed to recovery initial network: " + initialSsid + " but connected with " + ssidConnected);
                    CommonUtils.showDialogWithCallback(this, getResources().getString(R.string.camera_setup_recovery_intial_network_failed), this);
                }
                break;
            default:
                break;
        }
    }

    private void showModeDialog(int pos) {
        // The dialog is reused when the same SSID is tapped again and rebuilt for a different one;
        // it stores ssid and pos, which the auto-mode listener reads back.
        if (modeSelectDialog == null || !candidateNetworks.get(pos).SSID.equals(modeSelectDialog.getStringExtra("ssid"))) {
            modeSelectDialog = CommonUtils.createConfirmDialog(this,
                    getResources().getString(R.string.model_select_title),
                    getResources().getString(R.string.model_select_title_hint) + candidateNetworks.get(pos).SSID,
                    R.string.model_auto, R.string.model_manual,
                    manualModeClickListener, autoModeClickListener);
        }
        cameraSsid = candidateNetworks.get(pos).SSID;

        modeSelectDialog.setStringExtra("ssid", candidateNetworks.get(pos).SSID);
        modeSelectDialog.setIntExtra("pos", pos);
        modeSelectDialog.show();
    }

    private void joinCameraNetwork(int pos) {
        // 1, 连接摄像机热点
        // 2, 尝试确定网络状态并检测摄像机热点
        cameraInfo = null;
        cameraSsid = candidateNetworks.get(pos).SSID;

        WifiConfiguration cameraWifi = new WifiConfiguration();
        // WifiConfiguration expects an ASCII SSID wrapped in double quotes; the hotspot is added
        // as an open network with no key management.
        cameraWifi.SSID = String.format("\"%s\"", cameraSsid);
        cameraWifi.status = WifiConfiguration.Status.ENABLED;
        cameraWifi.allowedAuthAlgorithms
                .set(WifiConfiguration.AuthAlgorithm.OPEN);
        cameraWifi.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        // addNetwork returns the new network id, and enableNetwork with true switches to it.
        // Success is judged only by the next connect event or the 30 s join timeout.
        int netId = wifiManager.addNetwork(cameraWifi);
        wifiManager.enableNetwork(netId, true);
        LogUtil.debug(logTag, "star to join camera network "+ cameraSsid);
        currentState = stateJoiningCamera;
        showWaitProgress(true);
        apiHandler.sendEmptyMessageDelayed(msgJoinTimeout, joinTimeoutMs);
    }

    @Override
    protected void onDestroy() {
        try {
        	// Stopping the listener closes its socket to end the blocked receive. Exceptions here,
        	// for example when no listener was started, are printed and teardown continues.
        	udpListener.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Setting exited makes apiHandler ignore messages still queued, such as delayed timeouts.
        exited = true;
        
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }

        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    protected void setUIHandler() {
        returnLayout = (RelativeLayout)findViewById(R.id.return_layout);
        returnButton = (ImageView) findViewById(R.id.return_button);
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When idle, the return button leaves at once. Otherwise it first moves back to
                // the initial network under stateAborted, and onNetworkConnected finishes the
                // activity once the SSID matches.
                if (currentState == stateIdle) {
                    setResult(RESULT_CANCELED);
                    onReturnKeyDown();
                } else {
                    currentState = stateAborted;
                    apiHandler.sendEmptyMessage(msgRecoverNetwork);
                    apiHandler.sendEmptyMessageDelayed(msgRecoverTimeout, recoverTimeoutMs);
                }
            }
        });

        returnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                returnButton.performClick();
            }
        });

        nextStepButton = (TextView) findViewById(R.id.next_step);
        // The button stays invisible, but onWifiInfoResponse still triggers it through
        // performClick.
        nextStepButton.setVisibility(View.INVISIBLE);

        scanResultList = (ListView) findViewById(R.id.scan_result_list);
        scanResultAdapter = new WifiScanAdapter(this, apiHandler);
        scanResultList.setAdapter(scanResultAdapter);

        candidateNetworks = new ArrayList<ScanResult>();

        cameraLabel = (TextView) findViewById(R.id.label_camera_scan_and_debug);
        cameraLabel.setText("  " + getResources().getString(R.string.camera_scan_and_debug) + "  ");

        wifiScanButton = (ImageView) findViewById(R.id.wifi_scan);
        wifiScanButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startWifiScan();
            }

        });

        nextStepButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button needs a discovered camera; it then sends the network request at once,
                // queues a repeat after 5 s with the address in obj, and queues a 15 s timeout
                // that only logs.
                if (cameraInfo == null) {
                    ToastUtil.show(
                            LVCameraSetupActivity.this,
                            getResources().getString(R.string.camera_setup_config_without_discovered_camera)
                    );
                } else {
                    try {
                        showWaitProgress(true);
                        LogUtil.debug(
                                logTag,
                                "send out get wifi info request to "
                                        + cameraInfo.getJSONObject("wlap1")
                                        .getString("address"));
                        CameraAddress cameraAddress = new CameraAddress(
                                cameraInfo.getJSONObject("wlap1").getString(
                                        "address"), 8080);
                        HttpResponse2 response = new HttpResponse2(
                                1028, 3);
                        ApiClient.sendRequest(apiHandler, cameraAddress,
                                response);
                        // The retry message carries the address string, so requestWifiInfo does
                        // not need cameraInfo.
                        Message requestRetryMessage = apiHandler
                                .obtainMessage(msgRequestWifiInfo);
                        requestRetryMessage.obj = cameraInfo.getJSONObject(
                                "wlap1").getString("address");
                        apiHandler
                                .sendMessageDelayed(requestRetryMessage, 5 * 1000);
                        apiHandler.sendEmptyMessageDelayed(
                                msgWifiInfoTimeout, 15 * 1000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showWaitProgress(false);
                    }
                }
            }
        });


        // Auto mode joins the hotspot at the position stored in the dialog, defaulting to 0.
        autoModeClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupMode = modeAutoFlag;
                modeSelectDialog.dismiss();
                joinCameraNetwork(modeSelectDialog.getIntExtra("pos", 0));
            }
        };

        // Manual mode leaves the dialog open and opens Wi-Fi settings; onResume checks whether the
        // user joined cameraSsid.
        manualModeClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupMode = modeManualFlag;
                wifiStage = stageWaitSwitch;
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        };


        resumeClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                resumeDialog.dismiss();
                // Starts the listener when needed and discovery right away, like the auto path,
                // but only while waiting for the camera hotspot.
                if (wifiStage == stageWaitSwitch) {

                    if (udpThread == null) {
                        udpListener = new UdpListener(wifiManager);
                        udpThread = new Thread(udpListener);
                        udpThread.start();
                        LogUtil.debug(logTag, "udp receiver initiated here");
                    }

                    currentState = stateCameraNetwork;
                    apiHandler.sendEmptyMessage(msgCheckCameraWifi);
                    apiHandler.sendEmptyMessageDelayed(msgDiscoverTimeout, discoverTimeoutMs);
                }
            }
        };

        cancelClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                resumeDialog.dismiss();
            }
        };

        bindClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CameraBindRequest bindRequest = new CameraBindRequest(cameraInfo.getString("node_id"), cameraName);
                    HttpResponse2 response = new HttpResponse2(1006);
                    ApiClient.sendRequest(apiHandler, bindRequest, response);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    private void showScanResults() {
        scanResultAdapter.setScanResults(candidateNetworks);
    }

    private void startWifiScan() {
        // Wi-Fi is switched on first if it is not fully enabled.
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            wifiManager.setWifiEnabled(true);
        }

        showWaitProgress(true);
        // The initial network is read on the first scan only, so later scans, even while on a
        // camera hotspot, keep the original network as the recovery target.
        if (initialNetworkId == -1) {
            readInitialNetwork();
        }

        if (scanResults != null) {
            scanResults.clear();
        }

        if (candidateNetworks != null) {
            candidateNetworks.clear();
        }

        // A fresh array per scan keeps access points from earlier scans out of the config request.
        if (accessPoints != null) {
            accessPoints = null;
        }
        accessPoints = new JSONArray();

        currentState = stateScanning;
        // The flag must be set before startScan so the receiver accepts the resulting broadcast.
        scanRequested = true;
        wifiManager.startScan();
    }

    private void readInitialNetwork() {
        WifiInfo info= wifiManager.getConnectionInfo();
        // getNetworkId returns -1 when the phone is not on a Wi-Fi network.
        initialNetworkId = info.getNetworkId();
        initialSsid = info.getSSID();
        // 去掉系统返回的SSID两端引号，便于与扫描及连接结果比较
        if (initialSsid != null) {
            initialSsid = initialSsid.replace("\"", "");
        }
        LogUtil.debug("lelink2", "mobile network id : " + initialNetworkId + " ssid: " + initialSsid);
    }


    /**
     * Sends one datagram to port 5000 at the subnet broadcast address; it returns silently when
     * DhcpInfo is unavailable.
     */
    public void broadcastUdp(byte[] udpMessage) {
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        if (dhcp == null) {
            LogUtil.debug(logTag, "Could not get broadcast address");
            return;
        }

        int broadcast = (dhcp.ipAddress & dhcp.netmask)
                | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        try {
            InetAddress address = InetAddress.getByAddress(quads);
            LogUtil.debug(logTag, "send out udp message to "
                            + address.getHostAddress()
            );
            // A new socket per send is closed in finally even when send throws.
            DatagramSocket socket = new DatagramSocket();
            try {
                int udpPackageSize = udpMessage.length;

                DatagramPacket packet = new DatagramPacket(udpMessage,
                        udpPackageSize, address, 5000);
                socket.send(packet);
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener callback from the result dialogs; closing the dialog ends the activity.
     */
    @Override
    public void onChanged2() {
        finish();
    }

    /**
     * Runs on udpThread, blocking on port 5001 and passing each camera JSON containing node_id to
     * apiHandler as msgCameraBroadcast.
     */
    public class UdpListener implements Runnable {
        public Boolean stopRequested = false;
        DatagramSocket socket;
        private WifiManager.MulticastLock multicastLock;

        public UdpListener(WifiManager wifiManager) {
            // A multicast lock lets the Wi-Fi stack pass multicast packets to the app; it is held
            // only around each receive.
            multicastLock = wifiManager.createMulticastLock("UDPwifi");
        }

        /**
         * Setting the flag alone would not wake a blocked receive; closing the socket makes
         * receive throw, and the catch block ends the loop.
         */
        public void stop() {
            stopRequested = true;
            socket.close();
        }

        public void listenUdp() {
            // Datagrams longer than 10000 bytes are cut to the buffer size.
            byte[] message = new byte[10000];
            try {
            	socket = new DatagramSocket(5001);
            	socket.setBroadcast(true);
                DatagramPacket packet = new DatagramPacket(message,
                        message.length);
                String text;
                while (!stopRequested) {
                    LogUtil.debug(
                            logTag,
                            "ready to receive broadcast udp from camera"
                    );
                    multicastLock.acquire();
                    socket.receive(packet);
                    // Only the received length is decoded, so bytes left in the buffer from a
                    // longer earlier packet are ignored.
                    text = new String(message, 0, packet.getLength());
                    LogUtil.debug(logTag,
                            "get udp data from "
                                    + packet.getAddress().getHostAddress()
                                    .toString()
                                    + ", data length:"
                                    + packet.getLength() + " content: " + text
                    );
                    try {
                        JSONObject cameraMsg = new JSONObject(text);
                        // Valid JSON without node_id is skipped; invalid JSON is printed and the
                        // loop goes on.
                        if (cameraMsg.has("node_id")) {
                            Message broadcastMessage = apiHandler
                                    .obtainMessage(msgCameraBroadcast);
                            Bundle data = new Bundle();
                            data.putString("camera", cameraMsg.toString());
                            broadcastMessage.setData(data);
                            // The sender's address travels in obj, but onCameraBroadcast reads
                            // only the "camera" string from the bundle.
                            broadcastMessage.obj = packet.getAddress();
                            broadcastMessage.sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    multicastLock.release();
                }
                socket.close();
            } catch (IOException e) {
                // The lock may still be held when receive throws, for example after stop(), so it
                // is released before the thread ends.
                if (multicastLock.isHeld()) {
                    multicastLock.release();
                }
                e.printStackTrace();
                LogUtil.debug(logTag,
                        "get broadcast udp message failed with "
                                + e.toString());

            }
        }

        @Override
        public void run() {
            listenUdp();
        }

    }
}
