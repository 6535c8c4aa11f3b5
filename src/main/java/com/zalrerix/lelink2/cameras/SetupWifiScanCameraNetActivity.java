/*
 * Walks a camera through joining the user's router network, then checks with the server that the
 * camera is registered and owned by the current user. In the normal path, the user opens the Wi-Fi
 * settings and joins the camera's hotspot. On return, onResume posts a delayed message that sends
 * the router SSID and password to the camera over HTTP on a worker thread. When the phone reports
 * a connected network afterwards, a server probe runs, then camera-info lookups that end in the
 * success view, the failure view or an error dialog. When an "exp_num" extra is present, the
 * hotspot steps are skipped and camera info is requested at once. All results return to the main
 * thread through one Handler keyed by message codes, while connectState, a 70-second timeout
 * message and two Timers (progress percentage and 6-second polling) order the steps.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ClipDeleteRequest;
import com.zalrerix.lelink2.api.GetCameraInfoSMRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.util.DeviceIdUtil;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.NewFontTextView;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描并安装摄像机
 */
public class SetupWifiScanCameraNetActivity extends Activity {

    /**
     * Handler message codes. The literal codes 3, 103, 1035 and 1047 in handleMessage are the
     * other kinds; 1035 and 1047 are also given to HttpResponse2 for the server probe and the
     * camera-info requests.
     */
    public final int networkMsg = 101;
    public final int timeoutMsg = 102;

    private final int progressMsg = 104;
    private final int progressDoneMsg = 105;
    private final int sendInfoMsg = 106;
    private final int retryWifiMsg = 108;

    /**
     * Filled from the camera-info response when it has camera_id, and handed to the next screen by
     * the check button; it stays null if no such response arrived.
     */
    private String cameraId;

    private String tag = "SetupWifiScanCameraNetActivity";
    private String wifiName = "";
    private String wifiPassword = "";
    private Timer progressTimer;
    private Timer retryTimer;
    private MessageDialog dialog;
    private TimerTask progressTask;
    private TimerTask retryTask;

    private Handler handler = null;
    private BroadcastReceiver networkReceiver;
    private ConnectivityManager connectivityManager;

    /**
     * connectState moves from stateIdle to stateConnected on the first connected broadcast, and to
     * stateSent once the camera answers the credential POST with HTTP 200; handleNetworkConnected
     * reacts differently in each of these three states.
     */
    private final int stateIdle = 0;
    private final int stateConnected = 1;
    private final int stateSent = 2;
    private final int stateDone = 3;
    /**
     * Non-null only when the starting intent carries "reset_net"; the check button then finishes
     * instead of opening the camera-type screen, and the delete button is hidden.
     */
    private String resetNet;
    private int connectState = stateIdle;

    private WifiManager wifiManager = null;
    private String targetSsid = "";
    /**
     * Set when the 70-second timeout fires, so late probe replies are ignored; cleared each time a
     * probe is sent.
     */
    private boolean detectTimedOut = false;
    /**
     * First derived from the hotspot SSID by the hotspot check, then possibly replaced on the
     * worker thread by a 17-character body from the camera; used as the key for camera-info
     * requests and polling.
     */
    private String cameraMac = "";
    /**
     * Incremented on the progress Timer thread every 900 ms and shown as a percentage; the buttons
     * reset it to 0 before finishing.
     */
    private int progressCount = 0;
    /**
     * Set once onResume finds the phone on the camera hotspot, so credentials are scheduled only
     * once and the back-key hint is no longer shown.
     */
    private boolean cameraWifiJoined = false;
    /**
     * Limits the "press back" toast to a single display.
     */
    private boolean backKeyPromptShown = false;
    /**
     * True once the post-credential server probe, or the exp_num lookup, has begun. It stops later
     * connectivity events from restarting detection, and it decides whether progress reaching 100
     * shows the no-result dialog or the failure view.
     */
    private boolean configStarted = false;
    /**
     * Counts offline-but-owned camera-info replies after the first one; eleven of them end polling
     * with the failure view.
     */
    private int pollCount = 0;
    /**
     * Failed credential sends so far; the third failure ends the flow with an error dialog.
     */
    private int sendFailCount = 0;
    /**
     * True when the camera's reply body was exactly 17 characters; it chooses which camera-info
     * request shape requestCameraInfo builds.
     */
    private boolean macFound = false;
    /**
     * Keeps the screen dimly on during setup; acquired in onResume and released in onPause.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * The "exp_num" extra. When present, the hotspot steps are skipped and camera info is
     * requested by this value alone.
     */
    private String installType;
    /**
     * From "yuntai_controll_install". For non-mini cameras, 1 and 0 choose two alternative image
     * sets and any other value, including the default -1, chooses the default set.
     */
    private int expNum = -1;

    private TextView numberText;
    private ImageView cameraImage;
    private ImageView cameraSetImage;
    private AnimationSet animationSet;
    private RelativeLayout returnButton;
    private TextView introText;
    private RelativeLayout wifiSettingLayout;
    private EditText wifiNameEdit;
    private ImageView wifiDeleteButton;
    private RelativeLayout checkButton;

    private RelativeLayout nextButton;

    private NewFontTextView promotionText;
    private NewFontTextView noiseText;
    private NewFontTextView msgSuccessText;
    private ImageView setupLoseImage;
    private ImageView setupSuccessImage;
    private RelativeLayout tryButton;
    private RelativeLayout macLayout;
    private LinearLayout setupLayout;
    private RelativeLayout setupLoseLayout;
    private RelativeLayout setupSuccessLayout;
    private ImageView channelTitleImage;
    private ImageView fifthTitleImage;
    private ImageView stepBackImage;
    private ImageView setupLoseTitleImage;
    private ImageView setupSuccessTitleImage;

    /**
     * True until the first offline-but-owned camera-info reply starts the retry timer; later such
     * replies only count toward the polling limit.
     */
    private boolean firstPoll = true;

    /**
     * Overwritten in onCreate by the "type" extra; "mini" picks its own images and "snow" picks a
     * different no-result message.
     */
    private String cameraType = "mini";

    /**
     * Registers one connectivity receiver for the life of the activity; the null check keeps
     * repeated taps on the next button from registering it twice. Each broadcast that finds an
     * active, connected network is forwarded as networkMsg, so all state handling stays on the
     * main thread.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (handler != null) {
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (info != null && info.isConnected()) {
                        handler.sendEmptyMessage(networkMsg);
                    }
                }
            }
        };
        // Listens for the raw connectivity-change action; onDestroy unregisters the receiver.
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Opens the system Wi-Fi settings, where the user joins the camera hotspot; coming back to
     * this activity runs onResume, which inspects the joined network.
     */
    private void openWifiSettings() {

        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A window feature must be requested before content is set, which is why this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setupwifi_scancameranet);

// 云台安装机会
        expNum = getIntent().getIntExtra("yuntai_controll_install", -1);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiName = getIntent().getStringExtra("wifi_name");
        wifiPassword = getIntent().getStringExtra("wifi_password");
        cameraType = getIntent().getStringExtra("type");
        installType = getIntent().getStringExtra("exp_num");
        // 是否是重置路由器密码
        if (getIntent().getStringExtra("reset_net") != null) {
            // Read before initViews runs, because initViews hides widgets based on resetNet.
            resetNet = getIntent().getStringExtra("reset_net");
        }

        // An empty or missing router name only shows a toast; the activity keeps running.
        if (wifiName == null || wifiName.equals("")) {
            ToastUtil.show(this, "参数错误！");
        }

        // The handler must exist before any receiver, timer or request can post to it, so it is
        // created before the views wire their buttons.
        initHandler();
        initViews();

        // Starts the repeating grow-and-fade loop on the setup image; it keeps restarting itself
        // until cancelTimers nulls animationSet.
        initIntroAnimation(1.5f);
        cameraSetImage.startAnimation(animationSet);

        if (dialog == null) {
            dialog = new MessageDialog(this);
        }

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only created here; acquire and release are paired in onResume and onPause.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");


    }


    private void initHandler() {
        // Every asynchronous result arrives here: connectivity broadcasts, worker-thread HTTP
        // replies, ApiClient responses and Timer ticks. So all field updates and view changes
        // triggered by them run on the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (handler == null) return;

                switch (msg.what) {
                    case networkMsg:
                        handleNetworkConnected(msg);
                        break;
                    case timeoutMsg:
                        onDetectTimeout();
                        break;
                    case 3:
                        handleServerResponse(msg);
                        break;

                    // Result of sendWifiCredentials, carrying the HTTP status, or -1 on an
                    // exception, in arg1.
                    case 103:
                        // 配置摄像机联网
                        handleConfigResult(msg);
                        break;

                    case progressMsg:
                        updateProgress(msg);
                        break;

                    case sendInfoMsg: // 发送指令开始 进度条
                        LogUtil.debug("Message_cameranet sendToCameraWifiInfo", "Message_cameranet sendToCameraWifiInfo"
                                + wifiName);
                        onSendWifiInfoMessage(msg);
                        break;

                    case progressDoneMsg:
                        onProgressDone();
                        break;

                    // Delayed retry of the credential send, scheduled by handleConfigResult after
                    // a failed attempt.
                    case retryWifiMsg:
                        LogUtil.debug("Message_HttpCamera sendToCameraWifiInfo", "Message_HttpCamera sendToCameraWifiInfo"
                                + wifiName);
                        sendWifiCredentials(wifiName, wifiPassword);
                        break;

                    // Reply to the server-reachability probe sent by detectServerConnection2.
                    case 1035:
                        handleDetectResponse(msg);
                        break;

                    // Reply to a camera-info request from requestCameraInfo, whether sent directly
                    // or by the retry timer.
                    case 1047:
                        handleCameraInfoResponse(msg);
                        break;

                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     * Runs three seconds after onResume detects the camera hotspot and starts the first credential
     * send.
     */
    private void onSendWifiInfoMessage(Message msg) {
        LogUtil.debug("setup_progress_actvity", "get commands for progress, send command to exit");
        sendWifiCredentials(wifiName, wifiPassword);

    }

    /**
     * Looks up the views and wires the buttons; the three buttons that finish reset progressCount
     * first. The camera, failure and success pictures are chosen from cameraType and, for non-mini
     * cameras, expNum.
     */
    private void initViews() {

        noiseText = (NewFontTextView) findViewById(R.id.iv_too_noise);
        noiseText.getPaint().setFakeBoldText(true);
        promotionText = (NewFontTextView) findViewById(R.id.iv_promotion2);
        promotionText.getPaint().setFakeBoldText(true);

        msgSuccessText = (NewFontTextView) findViewById(R.id.iv_set_msgsuccess);
        msgSuccessText.getPaint().setFakeBoldText(true);
        setupLoseImage = (ImageView) findViewById(R.id.iv_setup_lose);
        setupSuccessImage = (ImageView) findViewById(R.id.iv_set_success);
        returnButton = (RelativeLayout) findViewById(R.id.return_button);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving by this button reports RESULT_OK without starting a camera scan.
                setResult(RESULT_OK);
                progressCount = 0;
                finish();
            }
        });

        nextButton = (RelativeLayout) findViewById(R.id.btn_wifi_next);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Registration happens on this tap, not in onCreate, so connectivity changes are
                // observed only from the moment the user heads to Wi-Fi settings.
                registerNetworkReceiver();
                openWifiSettings();
            }
        });
        macLayout = (RelativeLayout) findViewById(R.id.camera_mac_layout);
        setupLayout = (LinearLayout) findViewById(R.id.camera_setup_layout);
        setupLoseLayout = (RelativeLayout) findViewById(R.id.camera_setup_lose);
        setupSuccessLayout = (RelativeLayout) findViewById(R.id.camera_setup_success);
        tryButton = (RelativeLayout) findViewById(R.id.bt_try);
        tryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Puts polling back to its first stage before finishing with RESULT_OK.
                firstPoll = true;
                setResult(RESULT_OK);
                progressCount = 0;
                finish();
            }
        });
        introText = (TextView) findViewById(R.id.set_intro);
        introText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        introText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetupWifiScanCameraNetActivity.this, SetupSMInstallProb.class);
                startActivity(intent);
            }
        });
        wifiSettingLayout = (RelativeLayout) findViewById(R.id.wifi_setting_layout);
        wifiNameEdit = (EditText) findViewById(R.id.wifi_setting_name);
        wifiNameEdit.setText(getString(R.string.camera_hint_name));
        // The name editor is hidden in both modes; the reset branch below additionally hides the
        // delete button.
        wifiSettingLayout.setVisibility(View.GONE);
        wifiNameEdit.setVisibility(View.GONE);
        wifiDeleteButton = (ImageView) findViewById(R.id.wifi_setting_delete);

        if (resetNet != null) {// 是重置路由器界面 去除删除 和 名称

            wifiSettingLayout.setVisibility(View.GONE);
            wifiNameEdit.setVisibility(View.GONE);
            wifiDeleteButton.setVisibility(View.INVISIBLE);

        }

        checkButton = (RelativeLayout) findViewById(R.id.bt_check);
        wifiDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wifiNameEdit.setText("");
            }
        });
        // Both branches start a global camera scan with the stored user id and device id, and
        // return VOICE_RESULT_OK. The normal branch first opens the camera-type screen with
        // cameraId, which is null if no camera-info reply supplied it.
        checkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (resetNet != null) {
                    String user_device_id = DeviceIdUtil.getDeviceId();
                    SharedPreferences settings = ApiClient.getSettings(getApplicationContext());
                    String user_id = settings.getString("user_id", "");

                    BroadcastCameraIP.getInstance().GloablScanCamera(user_id, user_device_id);
                    setResult(LVAPIConstant.VOICE_RESULT_OK);
                    progressCount = 0;
                    finish();
                } else {
                    Intent intent = new Intent(SetupWifiScanCameraNetActivity.this, InstallSuccessSelectCameraType.class);
                    intent.putExtra("camera_id", cameraId);
                    startActivity(intent);
                    String user_device_id = DeviceIdUtil.getDeviceId();
                    SharedPreferences settings = ApiClient.getSettings(getApplicationContext());
                    String user_id = settings.getString("user_id", "");
                    BroadcastCameraIP.getInstance().GloablScanCamera(user_id, user_device_id);
                    setResult(LVAPIConstant.VOICE_RESULT_OK);
                    progressCount = 0;
                    finish();
                }
            }
        });

        cameraSetImage = (ImageView) findViewById(R.id.iv_camera_set);
        channelTitleImage = (ImageView) findViewById(R.id.select_channel_step_title_sm);
        stepBackImage = (ImageView) findViewById(R.id.step_back);
        fifthTitleImage = (ImageView) findViewById(R.id.fifith_step_title);
        setupLoseTitleImage = (ImageView) findViewById(R.id.setup_lose);
        setupSuccessTitleImage = (ImageView) findViewById(R.id.setup_success);
        SnapshotManager snapshotManager = SnapshotManager.getInstance();
        snapshotManager.loadResourceImage(R.drawable.fifth_step_smallimg, cameraSetImage);
        snapshotManager.loadResourceImage(R.drawable.step_back, stepBackImage);
        snapshotManager.loadResourceImage(R.drawable.fifith_step_title, fifthTitleImage);
        snapshotManager.loadResourceImage(R.drawable.eight_step_title, setupLoseTitleImage);
        snapshotManager.loadResourceImage(R.drawable.seven_step_title, setupSuccessTitleImage);
        snapshotManager.loadResourceImage(R.drawable.image_setupwifi_title, channelTitleImage);
        numberText = (TextView) findViewById(R.id.tv_number);

        cameraImage = (ImageView) findViewById(R.id.camera_img_sm);
        // Expects the "type" extra to be present; any value other than "mini" falls through to the
        // expNum choice.
        if (cameraType.equals("mini")) {
            snapshotManager.loadResourceImage(R.drawable.setupsm_camera_mac_mini, cameraImage);
            snapshotManager.loadResourceImage(R.drawable.eight_step_img, setupLoseImage);
            snapshotManager.loadResourceImage(R.drawable.seven_step_img, setupSuccessImage);
        } else {
            if (expNum == 1) {
                snapshotManager.loadResourceImage(R.drawable.yuntai_install_wifi_rotate_sr, cameraImage);
                snapshotManager.loadResourceImage(R.drawable.yuntai_install_joinwrong_sr, setupLoseImage);
                snapshotManager.loadResourceImage(R.drawable.yuntai_install_joinsucceed_sr, setupSuccessImage);
            } else if (expNum == 0) {
                snapshotManager.loadResourceImage(R.drawable.yuntai_install_wifi_rotate, cameraImage);
                snapshotManager.loadResourceImage(R.drawable.yuntai_install_joinwrong, setupLoseImage);
                snapshotManager.loadResourceImage(R.drawable.yuntai_install_joinsucceed, setupSuccessImage);
            } else {
                snapshotManager.loadResourceImage(R.drawable.setupsm_camera_mac, cameraImage);
                snapshotManager.loadResourceImage(R.drawable.eight_step_img2, setupLoseImage);
                snapshotManager.loadResourceImage(R.drawable.seven_step_img2, setupSuccessImage);
            }
        }
    }

    /**
     * Builds a 3-second set that scales the view from 1x to the given factor around its centre
     * while fading it from opaque to transparent, accelerating over time. fillAfter keeps the last
     * frame until the end listener restarts the set, which makes it loop. cancelTimers stops the
     * loop by cancelling and nulling animationSet, which the listener checks.
     */
    private void initIntroAnimation(float scale) {
        animationSet = new AnimationSet(true);
        //添加一个缩放动画
        ScaleAnimation as = new ScaleAnimation(1.0f, scale, 1.0f, scale,
                Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF,
                (float) 0.5);
        as.setDuration(3000);
        animationSet.addAnimation(as);
        //添加一个渐变动画
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(3000);
        animationSet.addAnimation(aa);
        //设置动画停留在最后状态
        animationSet.setFillAfter(true);
        //设置插值器(控制动画的执行速度;加速)
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 重复显示动画
                if (animationSet != null) {
                    cameraSetImage.startAnimation(animationSet);
                }
            }
        });

    }

    /**
     * Reads result_code from the reply JSON. 2000 starts a global camera scan and finishes with
     * VOICE_RESULT_OK, 4021 shows the server's msg text, 4000 and 5000 show fixed toasts, and
     * other codes or a missing key do nothing. JSON errors are only printed.
     */
    private void handleServerResponse(Message msg) {
        HttpResponse2 resp = (HttpResponse2) msg.obj;
        try {
            if (resp.getJson().has("result_code")) {
                int resultCode = resp.getJson().getInt("result_code");
                if (resultCode == 2000) {

                    String user_device_id = DeviceIdUtil.getDeviceId();
                    SharedPreferences settings = ApiClient.getSettings(getApplicationContext());
                    String user_id = settings.getString("user_id", "");

                    BroadcastCameraIP.getInstance().GloablScanCamera(user_id, user_device_id);
                    setResult(LVAPIConstant.VOICE_RESULT_OK);
                    progressCount = 0;
                    finish();
                } else if (resultCode == 4021) {

                    String temp = resp.getJson().getString("msg");
                    ToastUtil.show(this, temp);

                } else if (resultCode == 4000) {
                    ToastUtil.show(this, "参数错误");
                } else if (resultCode == 5000) {
                    ToastUtil.show(this, "服务器出错");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleNetworkConnected(Message msg) {

        // Drops connectivity messages when no receiver is registered.
        if (networkReceiver == null) {
            LogUtil.debug(tag, "network connected message got while connectivity change receiver released, ignored");
            return;
        }

        // The first connected broadcast only advances to stateConnected. In stateConnected, each
        // later broadcast shows a hint: press back if the phone is on the camera hotspot and
        // onResume has not used it yet (shown once), otherwise choose the camera hotspot. In
        // stateSent, the first broadcast starts the 70-second timeout and the server probe, and
        // configStarted keeps later broadcasts from starting them again.
        if (connectState == stateIdle) {
            connectState = stateConnected;
        } else if (connectState == stateConnected) {
            if (!backKeyPromptShown) {
                if (isLenovoCameraWifi()) {
                    if (!cameraWifiJoined) {
                        ToastUtil.show(this, "请按手机返回键");
                        backKeyPromptShown = true;
                    }
                } else
                    ToastUtil.show(this, "请选择以  Lenovo- 开头，BB 结尾的摄像机热点网络 ");

            }
        } else if (connectState == stateSent) {
            if (!configStarted) {
                configStarted = true;
                // Removing before posting keeps a single pending timeout, even if one was already
                // queued.
                handler.removeMessages(timeoutMsg);
                handler.sendEmptyMessageDelayed(timeoutMsg, 70000);
                detectServerConnection2();
            }
        }
    }

    /**
     * Returns true when the current SSID, with its quotes removed, contains the expected
     * seven-character prefix and "BB". As a side effect it stores cameraMac; without a readable
     * SSID it returns false and leaves cameraMac unchanged.
     */
    private boolean isLenovoCameraWifi() {

        boolean bNetOk = false;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null) {
            LogUtil.debug(tag, "network connected with null ssid info, ignored");
            return false;
        }

        LogUtil.debug(tag, "network connected with " + wifiInfo.getSSID() + " with target ap:" + targetSsid);
        String ssid = "";
        ssid = wifiInfo.getSSID().replace("\"", "");
        if (ssid.contains("Lenovo-") && ssid.contains("BB")) {
            // Takes characters 7 to 14, so the stripped SSID needs at least 15 characters.
            // Example: the prefix followed by A1B2C3D4BB gives A1B2C3D4, formatted as A1:B2:C3:D4.
            String mac = ssid.substring(7, 15);
            cameraMac = mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":" + mac.substring(4, 6) + ":" + mac.substring(6, 8);
            bNetOk = true;
        } else {
            bNetOk = false;
        }
        return bNetOk;
    }

    // 转义 JSON 字符串值中的反斜杠和双引号
    private static String escapeJson(String value) {
        // Backslashes are escaped before quotes so that the backslashes added for quotes are not
        // doubled. Example: a"b\c becomes a"b\\c, then a\"b\\c; the reverse order would give
        // a\\"b\\c. Null stays null.
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * 通过摄像机热点把路由器的 SSID 和密码发给摄像机
     */
    private void sendWifiCredentials(final String wifiName, final String wifiPassword) {

        LogUtil.debug("sendToCameraWifiInfo", "sendToCameraWifiInfo" + wifiName);
        Runnable task = new Runnable() {
            public void run() {
                final Message message = handler.obtainMessage(103);
                HttpURLConnection connection = null;
                try {
                    // The host comes from the camera.ap.address system property, falling back to
                    // the address in the code, on port 8080; reads time out after 6 seconds.
                    URL url = new URL("http://" + System.getProperty("camera.ap.address", "10.10.0.1") + ":8080/wifi/access_points");
                    connection = (HttpURLConnection) url.openConnection();

                    connection.setReadTimeout(6000);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");

                    SharedPreferences settings = ApiClient.getSettings(getApplicationContext());
                    String user_id = settings.getString("user_id", "0");
                    // Hand-built JSON object with ssid, user_id and password, each passed through
                    // escapeJson. user_id falls back to "0" when unset.
                    String params = "{\"ssid\":\"" + escapeJson(wifiName) + "\",\"user_id\":\""
                            + escapeJson(user_id) +
                            "\",\"password\":\"" + escapeJson(wifiPassword) + "\"}";
                    connection.getOutputStream().write(params.getBytes());
                    connection.getOutputStream().flush();

                    // Waits for the response
                    int responseCode = connection.getResponseCode();
                    LogUtil.debug("test timeout", "test timeout code:" + responseCode);
                    InputStream is = new BufferedInputStream(connection.getInputStream());

                    StringBuilder builder = new StringBuilder();
                    byte[] buffer = new byte[1024];

                    // Reads the whole body in 1024-byte chunks; each chunk is decoded on its own
                    // with the platform default charset.
                    while (true) {
                        int length = is.read(buffer);
                        if (length == -1)
                            break;
                        String temp = new String(buffer, 0, length);
                        builder.append(temp);

                    }
                    connection.disconnect();

                    // Only a body of exactly 17 characters replaces cameraMac; otherwise macFound
                    // is false and the SSID-derived value stays. Both fields are written on this
                    // worker thread and read later on the main thread.
                    if (builder != null && builder.length() > 0) {
                        String result = builder.toString();
                        if (result != null && !result.equals("") && result.length() == 17) {
                            cameraMac = result;
                            macFound = true;
                        } else
                            macFound = false;
                    } else {
                        macFound = false;
                    }

                    LogUtil.debug("camera_setup", "set camera wifi with " + wifiName);
                    LogUtil.debug("camera_setup", "get response with code " + responseCode);
                    message.arg1 = responseCode;

                } catch (Exception e) {
                    LogUtil.debug("test timeout", "test timeout e:" + e);
                    e.printStackTrace();
                    message.arg1 = -1;
                    LogUtil.debug("camera_setup", "get response with exception " + e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                message.sendToTarget();
            }
        };
        new Thread(task).start();
    }

    /**
     * HTTP 200 moves to stateSent, so the next connected broadcast starts server detection. Any
     * other result retries after 3 seconds: failures 1 and 2 post retryWifiMsg, and failure 3
     * shows the reset dialog. The counter is not reset while the activity lives.
     */
    private void handleConfigResult(Message msg) {

        LogUtil.debug("handleCameraNetworkConfigResult sendToCameraWifiInfo", "handleCameraNetworkConfigResult sendToCameraWifiInfo" + msg.arg1);
        if (msg.arg1 == 200) {
            LogUtil.debug(tag, "发送SSID 及 密码成功 ");
            connectState = stateSent;
        } else {
            sendFailCount++;
            LogUtil.debug(tag, "发送SSID 及 密码失败第" + sendFailCount + "次");
            if (sendFailCount < 3) {
                handler.sendEmptyMessageDelayed(retryWifiMsg, 3000);
            } else {
                showErrorDialog("摄像机网络不稳定，请重新reset摄像机，并重新安装");
            }
        }
    }

    /**
     * Clears the queued progress, camera-info, timeout and credential messages, the progress
     * timer, the animation and polling before showing, so those steps stop behind the dialog. Its
     * single button starts a global camera scan, returns VOICE_RESULT_OK and finishes. The dialog
     * is skipped when the activity is already finishing.
     */
    private void showErrorDialog(CharSequence msg) {
        removeHandlerMessages();
        cancelTimers();
        cancelRetryTimer();
        dialog.setMessage(msg);
        dialog.setSingleButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String user_device_id = DeviceIdUtil.getDeviceId();
                SharedPreferences settings = ApiClient.getSettings(getApplicationContext());
                String user_id = settings.getString("user_id", "");

                BroadcastCameraIP.getInstance().GloablScanCamera(user_id, user_device_id);

                setResult(LVAPIConstant.VOICE_RESULT_OK);
                progressCount = 0;
                finish();
            }
        });

        if (!isFinishing()) dialog.show();
    }

    /**
     * 测试网络，使用删除clip方式进行测试
     */
    private void detectServerConnection2() {
        LogUtil.debug(tag, "networkSwitch: detectServerConnection() ");

        ClipDeleteRequest request = new ClipDeleteRequest("0");
        HttpResponse2 res = new HttpResponse2(1035);
        ApiClient.sendRequestWithAuth(handler, request, res);

        detectTimedOut = false;
    }

    private void handleDetectResponse(Message msg) {

        // Replies that arrive after the timeout fired are dropped, so no lookups start behind the
        // no-result dialog.
        if (detectTimedOut) {
            LogUtil.debug(tag, "networkSwitch: handleDeleteClipResponse() with detectServerConnectionTimeout true ");
            return;
        }

        // A non-200 reply resends the probe at once, so probes repeat back to back until one
        // succeeds or the timeout sets detectTimedOut.
        if (msg.arg1 != 200) {
            LogUtil.debug(tag, "networkSwitch: handleDeleteClipResponse() with connection error ");
            detectServerConnection2();

        } else {
            LogUtil.debug(tag, "networkSwitch: handleDeleteClipResponse() with connection ok ");
            // Success cancels the pending timeout before moving on to the camera lookup by
            // cameraMac with no delay.
            handler.removeMessages(timeoutMsg);
            requestCameraInfo(cameraMac, 0);
        }
    }


    /**
     * Fires 70 seconds after detection starts, from handleNetworkConnected or the exp_num path in
     * onResume, unless a successful probe removed it. It marks detection as timed out and shows
     * the no-result dialog.
     */
    private void onDetectTimeout() {

        LogUtil.debug(tag, "networkSwitch: handleDeleteClipResponse() with timeout ");
        detectTimedOut = true;
        showNoResultError();
    }

    /**
     * Builds one of three request shapes, each answered under code 1047 with the mac stored on the
     * response so that retries can reuse it: by installType alone, by mac when the camera reported
     * its own 17-character value, or otherwise by user id, mac and the current local time. A
     * missing user id shows a toast and sends nothing. This method is also called from the retry
     * Timer's thread.
     */
    private void requestCameraInfo(String mac, int delay) {
        if (installType != null) {
            GetCameraInfoSMRequest request = new GetCameraInfoSMRequest(installType, 0);
            HttpResponse2 response = new HttpResponse2(1047);
            response.putStringParam("mac", mac);
            ApiClient.sendRequestDelayed(handler, request, response, delay);
            LogUtil.debug("camera_binding", "start to send get camera info request exp_num");
        } else {
            if (macFound) {
                GetCameraInfoSMRequest request = new GetCameraInfoSMRequest(null, mac);
                HttpResponse2 response = new HttpResponse2(1047);
                response.putStringParam("mac", mac);
                ApiClient.sendRequestDelayed(handler, request, response, delay);
                LogUtil.debug("camera_binding", "start to send get camera info request bGetCameraMac=true");
            } else {
                String user_id = "";
                if (ApiClient.getSettings(this) != null) {
                    user_id = ApiClient.getSettings(this).getString("user_id", "");
                    if (user_id == null || user_id.equals("")) {
                        ToastUtil.show(this, "获取user_id失败！");
                        return;
                    }
                } else {
                    ToastUtil.show(this, "获取user_id失败！");
                    return;
                }

                // The time is formatted with the device's default locale and time zone, using
                // 24-hour hours.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar aCalendar = Calendar.getInstance();

                String time = sdf.format(aCalendar.getTime());
                GetCameraInfoSMRequest request = new GetCameraInfoSMRequest(user_id, mac, time);
                HttpResponse2 response = new HttpResponse2(1047);
                response.putStringParam("mac", mac);
                ApiClient.sendRequestDelayed(handler, request, response, delay);
                LogUtil.debug("camera_binding", "start to send get camera info request bGetCameraMac=true");
            }
        }

    }

    /**
     * A non-200 HTTP status shows the no-result dialog; for 200, arg2 selects the branch. Any
     * Exception, including JSON errors and the deliberate "camera offline" throws, is caught and
     * the same lookup is resent with a delay of 3000 using the mac saved on the response. Offline
     * or incomplete replies therefore keep looping until another branch ends the flow.
     */
    private void handleCameraInfoResponse(Message msg) {

        LogUtil.debug(tag, "get response for camera info request");
        HttpResponse2 resp = (HttpResponse2) msg.obj;
        try {
            if (msg.arg1 == 200) {
                switch (msg.arg2) {
                    case 2000: {

                        // A reply with a "cameras" key ends with the not-registered dialog;
                        // otherwise the single "camera" object decides the outcome.
                        if (!resp.getJson().has("cameras")) {
                            JSONObject cameraInfo = resp.getJson().getJSONObject("camera");
                            LogUtil.error("error_set", cameraInfo.toString());
                            LogUtil.debug(tag, "get camera info response with online status : "
                                    + cameraInfo.getString("is_online") + " init_status : " + cameraInfo.getInt("init_status"));
                            if (cameraInfo.has("camera_id")) {
                                cameraId = cameraInfo.getString("camera_id");
                            }
                            // Initialised (status 3) but owned by another user: shows who owns it
                            // and stops, since showErrorDialog cancels polling and queued
                            // messages.
                            if (cameraInfo.getInt("init_status") == 3 &&
                                    !cameraInfo.getString("owner").equals(
                                            ApiClient.getSettings(this).getString("user_id", ""))) {
                                String mobile = cameraInfo.optString("mobile");
                                if (mobile != null && !mobile.equals("") && mobile.length() >= 8) {
                                    // Masks the middle digits. Example: 12345678901 gives 123 +
                                    // **** + 8901 = 123****8901; numbers shorter than 8 characters
                                    // get the generic message.
                                    String mobileResult = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
                                    showErrorDialog("摄像机已被绑定到:" + mobileResult + "账号下，请先解绑。");
                                } else {
                                    showErrorDialog("摄像机已被绑定到未知账号下，请拨打客服电话：400-000-0000");
                                }
                            } else if ((cameraInfo.getString("is_online").toUpperCase().contains("Y")) &&
                                    (cameraInfo.getInt("init_status") == 2 || cameraInfo.getInt("init_status") == 3) &&
                                    cameraInfo.getString("owner").equals(ApiClient.getSettings(this).getString("user_id", ""))) {

                                showSuccessView();
                            } else if ((cameraInfo.getString("is_online").toUpperCase().contains("N")) &&
                                    (cameraInfo.getInt("init_status") == 3) &&
                                    cameraInfo.getString("owner").equals(ApiClient.getSettings(this).getString("user_id", ""))) {
                                // 对摄像头设备查询注册是否成功1分钟轮询，每隔6s查询一次是否注册上云端，
                                // 若1分钟内没有注册上，则提示安装失败，是否需要重新安装，
                                // 若摄像头查询数据成功，摄像头在线为Y且初始化状态为3且绑定账号为用户自己的帐号，
                                // 则提示安装成功,1分钟轮询失败后，退出轮询跳转到安装失败界面
                                if (firstPoll) {
                                    firstPoll = false;
                                    startRetryTimer();
                                } else {
                                    if (pollCount < 10) {
                                        pollCount++;
                                    } else {
                                        pollCount = 0;
                                        cancelRetryTimer();
                                        showFailureView();
                                    }
                                }
                            } else
                                throw new Exception("camera offline");
                        } else {
                            showErrorDialog("设备未注册，请拨打客服电话：400-000-0000");
                            LogUtil.error("error_setup", resp.getJson().toString());
                            return;
                        }

                        break;
                    }

                    // Here the mobile number is shown without masking; a missing or short one gets
                    // the generic message.
                    case 5000: {
                        String mobile = resp.getJson().optString("mobile");
                        if (mobile != null && !mobile.equals("") && mobile.length() >= 8) {
                            showErrorDialog("摄像机已被绑定到:" + mobile + "账号下，请先解绑。");
                        } else {
                            showErrorDialog("摄像机已被绑定到未知账号下，请拨打客服电话：400-000-0000");
                        }

                        break;
                    }

                    // These result codes end at once in the failure view.
                    case 4440:
                    case 4000:
                    case 4001:
                    case 4009:
                    case 4003: {
                        showFailureView();
                        break;
                    }

                    // Routed through the catch block, so the lookup is retried after the delay.
                    case 4002:
                        throw new Exception("camera offline");

                    default:
                        break;
                }
            } else {
                showNoResultError();
            }
        } catch (Exception ex) {
            LogUtil.debug(tag, " handle get camera info response with exception " + ex.toString());
            requestCameraInfo(resp.getStringParam("mac"), 3000);
        }
    }


    /**
     * A fresh Timer ticks every 900 ms, first after 900 ms. Ticks 1 to 99 post progressMsg with
     * the count, and tick 100 posts progressDoneMsg, so the done message comes about 90 seconds
     * after a start from 0. progressCount is not reset here, so a restart after onPause continues
     * from the previous value. Ticks past 100 post code 0, which the handler ignores.
     */
    private void startProgressTimer() {

        progressTimer = new Timer();
        progressTask = new TimerTask() {
            public void run() {
                progressCount += 1;
                final Message message = Message.obtain();
                if (progressCount < 100) {
                    message.what = progressMsg;
                    message.obj = progressCount;
                } else if (progressCount == 100) {
                    message.what = progressDoneMsg;
                }
                handler.sendMessage(message);
            }
        };
        // 延迟900ms后执行，每900ms执行一次
        progressTimer.schedule(progressTask, 900, 900);
    }

    /**
     * Every 6 seconds after an initial 6 seconds, requests camera info for the current cameraMac
     * from the Timer's own thread; replies come back through the handler as 1047.
     */
    private void startRetryTimer() {
        retryTimer = new Timer();
        retryTask = new TimerTask() {
            public void run() {
                requestCameraInfo(cameraMac, 0);
            }
        };

        retryTimer.schedule(retryTask, 6000, 6000);
    }

    /**
     * Null checks make repeated calls harmless; several end states and onDestroy all call it.
     */
    private void cancelRetryTimer() {
        if (retryTask != null) {
            retryTask.cancel();
            retryTask = null;
        }
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
    }

    /**
     * msg.obj is the boxed progressCount from a timer tick.
     */
    public void updateProgress(Message msg) {
        int progress = ((Integer) msg.obj).intValue();
        numberText.setText(progress + "%");
    }

    /**
     * Progress reached 100. If detection never started, the outcome is unknown and the no-result
     * dialog is shown; once it has started, reaching 100 counts as failure.
     */
    public void onProgressDone() {
        if (!configStarted) {
            showNoResultError();
        } else {
            showFailureView();
        }
    }

    /**
     * The coloured span indices depend on the exact text: the snow message colours characters 23
     * to 26 and the other colours 11 to 17, with the end index exclusive. Changing either wording
     * requires new indices.
     */
    private void showNoResultError() {
        SpannableString styledText;
        if (cameraType.equals("snow")) {
            styledText = new SpannableString("没有获取到安装结果，请查看摄像机指示灯，如果为绿灯常亮，则已安装成功，否则请重新安装。");
            styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#DF4B59")), 23, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            styledText = new SpannableString("没有获取到安装结果，请刷新摄像机列表，如果存在新摄像机，则已安装成功，否则请重新安装。");
            styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#DF4B59")), 11, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        showErrorDialog(styledText);
    }

    /**
     * Stops only the progress timer; polling, the timeout message and pending requests keep
     * running. It also releases the wake lock taken in onResume.
     */
    @Override
    protected void onPause() {

        super.onPause();

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        wakeLock.release();
    }


    /**
     * Stops both timers, the animation and the listed queued messages, and unregisters the
     * receiver if it was ever registered.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        cancelTimers();
        cancelRetryTimer();
        removeHandlerMessages();
        if (networkReceiver != null)
            unregisterReceiver(networkReceiver);
        System.gc();
    }

    /**
     * Clears only the listed codes; networkMsg, 103 and 1035 messages already queued are still
     * delivered.
     */
    private void removeHandlerMessages() {
        if (handler != null) {
            handler.removeMessages(progressMsg);
            handler.removeMessages(progressDoneMsg);
            handler.removeMessages(1047);
            handler.removeMessages(timeoutMsg);
            handler.removeMessages(sendInfoMsg);
            handler.removeMessages(retryWifiMsg);
        }
    }

    /**
     * Besides the progress timer, this ends the intro animation by cancelling and nulling
     * animationSet, so the end listener stops restarting it and later onResume calls skip the
     * animation.
     */
    private void cancelTimers() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (animationSet != null) {
            animationSet.cancel();
            animationSet = null;
        }
    }


    @Override
    protected void onResume() {

        super.onResume();

        // Acquired on every resume and released in onPause, so the lock is held only while the
        // activity is in front.
        wakeLock.acquire();
        // In the exp_num path, every resume restarts progress, the 70-second timeout and a
        // camera-info lookup with an empty mac, since installType alone identifies the camera.
        // Setting configStarted makes progress reaching 100 show the failure view.
        if (installType != null) {
            startProgressTimer();
            showSetupView();

            if (animationSet != null) {
                animationSet.start();
                cameraSetImage.startAnimation(animationSet);
            }
            configStarted = true;
            handler.removeMessages(timeoutMsg);
            handler.sendEmptyMessageDelayed(timeoutMsg, 70000);

            requestCameraInfo("", 0);
        } else {

            // The normal path acts only after the receiver has seen a connected network, and only
            // once. When the current network is the camera hotspot and has not been used yet,
            // progress starts and the credential send is posted three seconds later as
            // sendInfoMsg.
            if (connectState == stateConnected) {
                if (isLenovoCameraWifi() && !cameraWifiJoined) {
                    startProgressTimer();// start progress when user returns from network setting,instead of in onCreate
                    showSetupView();
                    if (animationSet != null) {
                        animationSet.start();
                    }
                    cameraWifiJoined = true;
                    handler.sendEmptyMessageDelayed(sendInfoMsg, 3000);
                }
            }
        }

    }

    /**
     * Returns false for every key without calling the superclass implementation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * Performs the same cleanup as the success view, then shows only the failure layout; the try
     * button there finishes with RESULT_OK.
     */
    private void showFailureView() {
        removeHandlerMessages();
        cancelTimers();
        cancelRetryTimer();
        macLayout.setVisibility(View.GONE);
        setupLoseLayout.setVisibility(View.VISIBLE);
        setupSuccessLayout.setVisibility(View.GONE);
        setupLayout.setVisibility(View.GONE);
    }

    /**
     * Switches to the progress layout only; it does not start or stop any timer or message.
     */
    private void showSetupView() {

        macLayout.setVisibility(View.GONE);
        setupLoseLayout.setVisibility(View.GONE);
        setupSuccessLayout.setVisibility(View.GONE);
        setupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the listed queued messages, both timers, the animation and polling, then shows only
     * the success layout.
     */
    private void showSuccessView() {
        removeHandlerMessages();
        cancelTimers();
        cancelRetryTimer();
        macLayout.setVisibility(View.GONE);
        setupLoseLayout.setVisibility(View.GONE);
        setupSuccessLayout.setVisibility(View.VISIBLE);
        setupLayout.setVisibility(View.GONE);
    }

}
