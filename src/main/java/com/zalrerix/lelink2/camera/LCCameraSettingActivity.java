/*
 * Shows and edits one camera's settings: its name, alarm switch and alarm frequency, motion
 * recording and its daily time window, cloud or local card storage, mounting rotation and firmware
 * version. It also offers a card check and format, a sound-wave network switch and unbinding.
 * onCreate reads the camera id from the intent and cached storage flags from ApiClient's settings,
 * then fires two authenticated requests and wires the views. Replies come back as Messages to
 * apiHandler, whose what code picks the handler that fills the shared fields and redraws the
 * views. The click handlers change those same fields, and saveSettings sends them all in one
 * request. Card formatting is the one call made straight to the camera over the local network, on
 * a worker thread that reports back to the same handler with codes 0 and 1.
 */
package com.zalrerix.lelink2.camera;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CameraInfoRequest2;
import com.zalrerix.lelink2.api.CameraSettingRequest;
import com.zalrerix.lelink2.api.CameraSettingsRequest;
import com.zalrerix.lelink2.api.CameraUnbindRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.base.ThemeManager;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.cameras.CameraSpeechSetup;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.ConfirmDialog;
import com.zalrerix.lelink2.util.Listener;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SettingsPrefs;
import com.zalrerix.lelink2.util.TimePickerDialog;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Listener callbacks onChanged2 and onReturnKeyDown close the screen with RESULT_OK and
 * RESULT_CANCELED respectively.
 */
public class LCCameraSettingActivity extends LVBaseActivity implements Listener {

    /**
     * Both switches start on and are overwritten from the camera's motion_record and alarm_switch
     * values when the info reply arrives; saveSettings sends each as Y or N.
     */
    public boolean alarmEnabled = true;
    public boolean videoEnabled = true;

    private ConfirmDialog themeResource = null;

    /**
     * Recording window as zero-padded HH:MM strings. The pickers split them on the colon and parse
     * both parts as the initial time, so both values must keep that shape; the defaults cover the
     * whole day.
     */
    private String startTime = "00:00";
    private String endTime = "23:59";

    private ImageView returnButton = null;
    private RelativeLayout returnLayout = null;

    private TextView nextStepText = null;

    private String cameraName = "";
    private String cameraId = "";
    /**
     * Remaining cloud service days as text from left_time.left_day; leftDayCount holds its integer
     * value, and the cloud option can only be chosen while that count is above zero.
     */
    private String leftDays = "0";
    /**
     * Local address of the camera, looked up by id from the broadcast discovery cache; formatting
     * the card is refused when it is null or empty.
     */
    private String cameraIp = null;

    /**
     * Alarm frequency option number from dvr_info, counted from 1 into the frequency option row; a
     * server value of 0 is replaced with 3.
     */
    private String frequencySend = "3";

    /**
     * Bit mask of recording days, one bit per weekday in the low seven bits, Monday at bit 0;
     * 0x007f sets all seven.
     */
    private int weeklyValue = 0x007f;

    private TimePickerDialog timePickerDialog = null;
    /**
     * True while local card storage is chosen, matching storageValue N; saveSettings turns it back
     * into N or Y.
     */
    private boolean storageDisabled = false;
    private String storageValue = "";

    /**
     * Capability and card state strings from the setting_values reply. localSavable decides
     * whether the storage selector may be shown, and sdcardStatus drives the card status labels.
     */
    private String audioEnabled = "false";
    private String localSavable = "false";
    private String rotatable = "false";
    private String sdcardStatus = "0";

    /**
     * Camera firmware version from the info reply. It picks the update type and the sound-wave
     * setup type, and stays empty until that reply arrives.
     */
    private String appVersion = "";

    /**
     * Cached storage support flag, read per camera from preferences with default 0; the checks use
     * 0, 1 and 2. With 1 or 2 the storage selector may show and local storage greys out the time
     * window; the cloud option is allowed for 0 and 2 but never for 1.
     */
    private String supportStorage = null;
    private int leftDayCount = 0;

    private RelativeLayout titleBarLayout;
    private TextView frequency1Text;
    private TextView frequency2Text;
    private TextView frequency3Text;
    private TextView frequency4Text;
    private TextView frequency5Text;
    private TextView versionText;
    private TextView storageCardText;
    private TextView storageModeText;

    private EditText cameraNameEdit;

    private View swnetButton;
    private View unbindButton;
    /**
     * Full-screen background; tapping it hides the keyboard opened by the name field.
     */
    private LinearLayout backgroundLayout;

    private ImageView alarmSwitchButton;
    private ImageView videoSwitchButton;

    private LinearLayout videoDetailLayout;
    private TextView startTimeText;
    private TextView endTimeText;
    private String weekdaysText;
    private TextView repeatText;
    private RelativeLayout repeatLayout;
    private TextView endText;
    private TextView startText;
    private LinearLayout startLayout;
    private LinearLayout endLayout;

    /**
     * Storage mode selector with a local and a cloud row, each with a tick icon, plus the card
     * status texts and the detect button.
     */
    private LinearLayout storageSelectLayout;
    private LinearLayout localLayout;
    private LinearLayout cloudLayout;
    private TextView sdcardWarningText;
    private TextView detectText;
    private TextView resumeText;
    private TextView statusHintText;
    private TextView cloudStorageText;
    private TextView localStorageText;
    private ImageView selectLocalIcon;
    private ImageView selectCloudIcon;

    private Button romUpdateButton;

    private LinearLayout rotationInfoLayout;
    private TextView rotationInfoText;
    private ImageView rotationButton;

    /**
     * Mounting orientation sent with the settings: 0 for upright, 3 for inverted. It stays null
     * until an info reply carries rotinf.
     */
    private String rotationInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before the content view is set, which Android
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcsetting_view);
        // The handler must exist before the two load requests below, because their replies are
        // posted to apiHandler.
        setApiHandler();
        cameraName = getIntent().getStringExtra("camera_name");
        cameraId = getIntent().getStringExtra("camera_id");

        cameraIp = BroadcastCameraIP.getInstance().GetCameraIp(this.cameraId);

        // Both values are cached per camera under keys ending in the camera id; they set up the
        // storage views before any server reply arrives.
        supportStorage = ApiClient.getSettings(this).getString("supportStorage" + this.cameraId, "0");
        storageValue = ApiClient.getSettings(this).getString("storage" + this.cameraId, "");

        // Storage value N means local card storage, so the flag starts in step with the cached
        // value.
        storageDisabled = storageValue.equals("N");

        versionText = (TextView) this.findViewById(R.id.rm_version_value);
        // appVersion is still empty here; handleCameraInfo fills this label later.
        versionText.setText(appVersion);

        rotationInfoLayout = (LinearLayout) this.findViewById(R.id.rotinf_layout);
        rotationInfoText = (TextView) this.findViewById(R.id.rotinf_tv);
        rotationButton = (ImageView) this.findViewById(R.id.rotinf_button);
        rotationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between upright 0 and inverted 3 and updates the label and icon to match.
                // While rotationInfo is still null the else branch runs, so the first tap sets
                // upright 0.
                if (TextUtils.equals(rotationInfo, "0")) {
                    rotationInfoText.setText("摄像机倒置");
                    rotationButton.setImageResource(R.drawable.segment_setting_off);
                    rotationInfo = "3";
                } else {
                    rotationInfoText.setText("摄像机正放");
                    resourceManager.applyImage(rotationButton, "segment_setting_on");
                    rotationInfo = "0";
                }
            }
        });

        // Both replies are posted to apiHandler, which was created on the main thread, so their
        // handlers run only after onCreate returns, when every view looked up below is already
        // assigned.
        loadSettingValues(cameraId);
        loadCameraInfo(cameraId);

        this.returnLayout = (RelativeLayout) this.findViewById(R.id.return_layout);
        returnButton = (ImageView) this.findViewById(R.id.return_button);
        returnButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Back leaves without saving anything.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        returnLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Taps on the wider layout are forwarded to the arrow button so both cancel the
                // same way.
                returnButton.performClick();
            }
        });

        nextStepText = (TextView) this.findViewById(R.id.next_step);
        nextStepText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Saving sends one request; the screen closes only after the success dialog is
                // confirmed.
                saveSettings();
            }
        });

        // Editing the camera name

        cameraNameEdit = (EditText) this.findViewById(R.id.more_setting_cameraname);

        // The intent's name shows first and is replaced by the server name when the info reply
        // arrives.
        cameraNameEdit.setText(cameraName);

        backgroundLayout = (LinearLayout) this.findViewById(R.id.more_setting_background);
        backgroundLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                hideKeyboard();
            }
        });

        alarmSwitchButton = (ImageView) this.findViewById(R.id.more_setting_catch_button);
        alarmSwitchButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The boolean is flipped first, then the icon and the frequency row are redrawn
                // from it.
                alarmEnabled = !alarmEnabled;
                updateAlarmSwitch();
            }
        });

        videoSwitchButton = (ImageView) this.findViewById(R.id.more_setting_video_button);
        videoSwitchButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Turning recording off hides the time window and repeat rows, but the times are
                // still sent by saveSettings.
                videoEnabled = !videoEnabled;
                updateVideoSwitch();
            }
        });
        videoDetailLayout = (LinearLayout) this.findViewById(R.id.more_setting_video_detail);
        startTimeText = (TextView) this.findViewById(R.id.more_setting_start_time);
        endTimeText = (TextView) this.findViewById(R.id.more_setting_end_time);
        repeatText = (TextView) this.findViewById(R.id.more_setting_re_text);

        // With the default mask 0x007f this lists all seven days; the fallback joins the Monday,
        // to and Sunday strings.
        weekdaysText = formatWeekdays(weeklyValue);
        if (weekdaysText == null) {
            weekdaysText = getString(R.string.more_seting_mon) + getString(R.string.more_setting_to)
                    + getString(R.string.more_seting_sun);
        }

        updateRepeatText();

        repeatLayout = (RelativeLayout) this.findViewById(R.id.more_setting_repeat_layout);
        repeatLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                openRepeatPicker();
            }
        });

        endText = (TextView) this.findViewById(R.id.more_setting_end);
        startText = (TextView) this.findViewById(R.id.more_setting_start);

        startLayout = (LinearLayout) this.findViewById(R.id.more_setting_start_layout);
        startLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showStartTimePicker();
            }
        });

        endLayout = (LinearLayout) this.findViewById(R.id.more_setting_end_layout);
        endLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showEndTimePicker();
            }
        });

        unbindButton = this.findViewById(R.id.more_setting_unbind_button);
        unbindButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                showUnbindDialog();
            }
        });

        swnetButton = this.findViewById(R.id.more_setting_swnet_button);
        swnetButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showSwitchNetworkDialog();
            }
        });

        TextView change_camera_name_text = (TextView) this.findViewById(R.id.change_camera_name);
        // Theme manager colours for the two section headings, the name field and both time labels.
        ThemeManager.getInstance(this).applyTextColor(change_camera_name_text,
                getString(R.string.theme_blue_button_color));
        TextView advanced_setting_text = (TextView) this.findViewById(R.id.advanced_setting);
        ThemeManager.getInstance(this).applyTextColor(advanced_setting_text,
                getString(R.string.theme_blue_button_color));

        ThemeManager.getInstance(this).applyEditTextColor(cameraNameEdit, getString(R.string.theme_blue_button_color));
        ThemeManager.getInstance(this).applyTextColor(startTimeText, getString(R.string.theme_blue_button_color));
        ThemeManager.getInstance(this).applyTextColor(endTimeText, getString(R.string.theme_blue_button_color));

        // Same colouring rule as selectCloudStorage and selectLocalStorage, applied to the cached
        // storage value: with supportStorage 1 or 2 and storage N the time window is greyed and
        // not clickable; otherwise it takes the theme colour and stays editable. Any other
        // supportStorage value leaves the views as laid out.
        if (supportStorage.equals("1") || supportStorage.equals("2")) {
            if (storageValue.equals("N")) {
                startTimeText.setTextColor(0xffc0c0c0);
                endTimeText.setTextColor(0xffc0c0c0);
                endText.setTextColor(0xffc0c0c0);
                startText.setTextColor(0xffc0c0c0);
                startLayout.setClickable(false);
                endLayout.setClickable(false);

            } else {

                resourceManager.applyTextColor(startTimeText, "setting_tv_color");
                resourceManager.applyTextColor(endTimeText, "setting_tv_color");
                endText.setTextColor(0xff535357);
                startText.setTextColor(0xff535357);
                startLayout.setClickable(true);
                endLayout.setClickable(true);

            }
        } else if (supportStorage.equals("0")) {

            resourceManager.applyTextColor(startTimeText, "setting_tv_color");
            resourceManager.applyTextColor(endTimeText, "setting_tv_color");
            endText.setTextColor(0xff535357);
            startText.setTextColor(0xff535357);
            startLayout.setClickable(true);
            endLayout.setClickable(true);
        }

        // 存储卡选择
        storageSelectLayout = (LinearLayout) findViewById(R.id.setting_bd_or_yun);
        // Layout and text views for the storage selector and the card status row.
        localLayout = (LinearLayout) findViewById(R.id.bendi);
        cloudLayout = (LinearLayout) findViewById(R.id.yunduan);
        sdcardWarningText = (TextView) findViewById(R.id.weijiuxu);
        detectText = (TextView) findViewById(R.id.jiance);
        resumeText = (TextView) findViewById(R.id.jiuxu);
        statusHintText = (TextView) findViewById(R.id.statushint);
        cloudStorageText = (TextView) findViewById(R.id.yunduancunchu);
        localStorageText = (TextView) findViewById(R.id.bendicunchu);
        selectLocalIcon = (ImageView) findViewById(R.id.select_bendi);
        selectCloudIcon = (ImageView) findViewById(R.id.select_yunduan);

        // At this point localSavable still holds its default false, so the selector starts hidden;
        // handleSettingValues reruns this check with the server value.
        if (localSavable.equals("false")) {
            // 不显示存储卡选择
            storageSelectLayout.setVisibility(View.GONE);
        } else if (localSavable.equals("true")) {
            if (supportStorage.equals("1") || supportStorage.equals("2")) {
                storageSelectLayout.setVisibility(View.VISIBLE);
            } else if (supportStorage.equals("0")) {
                storageSelectLayout.setVisibility(View.GONE);
            }
        }

        // 是否只读之类的存储
        if (sdcardStatus.equals("0") || sdcardStatus.equals("4")) {
            sdcardWarningText.setVisibility(View.GONE);
            detectText.setVisibility(View.GONE);
            resumeText.setVisibility(View.VISIBLE);
            if (sdcardStatus.equals("4"))
                statusHintText.setText("TF卡存储空间已满，将循环录制");
            else
                statusHintText.setText("更换TF卡后，需要重启设备");
        } else if (sdcardStatus.equals("3")) {
            sdcardWarningText.setVisibility(View.VISIBLE);
            sdcardWarningText.setText("只读");
            detectText.setVisibility(View.VISIBLE);
            resumeText.setVisibility(View.GONE);
        } else if (sdcardStatus.equals("5")) {
            sdcardWarningText.setVisibility(View.VISIBLE);
            detectText.setVisibility(View.VISIBLE);
            sdcardWarningText.setText("空间不足");
            resumeText.setVisibility(View.GONE);
        } else {
            sdcardWarningText.setVisibility(View.VISIBLE);
            detectText.setVisibility(View.VISIBLE);
            resumeText.setVisibility(View.GONE);
        }

        cloudLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: supportStorage 2 with leftDayCount 30 selects cloud; with leftDayCount
                // 0, or with supportStorage 1 at any count, only a toast appears. Other
                // supportStorage values do nothing.
                if (supportStorage.equals("0") || supportStorage.equals("2")) {
                    if (leftDayCount <= 0) {
                        ToastUtil.show(LCCameraSettingActivity.this, "云端服务未购买或已过期，不能选择该服务。");
                    } else {
                        selectCloudStorage();
                    }
                } else if (supportStorage.equals("1")) {
                    ToastUtil.show(LCCameraSettingActivity.this, "云端服务未购买或已过期，不能选择该服务。");
                }
            }
        });

        localLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local storage can always be chosen; whether the time window greys out is decided
                // inside selectLocalStorage.
                selectLocalStorage();
            }
        });

        detectText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detect re-fetches the setting values under code 1060, so the reply goes to
                // handleSdcardCheck rather than handleSettingValues.
                checkSdcard(cameraId);
            }
        });

        // Views whose colours or backgrounds come from the theme in applyCurrentTheme.
        titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar);
        frequency1Text = (TextView) findViewById(R.id.more_net_frequency_1);
        frequency2Text = (TextView) findViewById(R.id.more_net_frequency_2);
        frequency3Text = (TextView) findViewById(R.id.more_net_frequency_3);
        frequency4Text = (TextView) findViewById(R.id.more_net_frequency_4);
        frequency5Text = (TextView) findViewById(R.id.more_net_frequency_5);
        storageCardText = (TextView) findViewById(R.id.chucunka);
        storageModeText = (TextView) findViewById(R.id.cunchumoshi);

        romUpdateButton = (Button) findViewById(R.id.more_setting_rom_update_button);
        romUpdateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LCCameraSettingActivity.this, LCRomUpdateActivity.class);
                intent.putExtra("version", appVersion);
                intent.putExtra("camera_id", cameraId);
                // Firmware versions starting with 7 open the update screen as type snowman; all
                // others open it as mini.
                if (appVersion.startsWith("7")) {
                    intent.putExtra("type", "snowman");
                } else {
                    intent.putExtra("type", "mini");
                }
                startActivity(intent);
            }
        });

        // Theme resources are applied last, after every view used in applyCurrentTheme has been
        // looked up.
        applyCurrentTheme();
    }

    @Override
    protected void applyCurrentTheme() {
        // Applies named theme resources to the title bar, the five frequency options (the outer
        // two get left and right end backgrounds), the storage labels and the switch and tick
        // icons.
        resourceManager.applyBackgroundColor(titleBarLayout, "title_bar_color");
        resourceManager.applyBackground((View) frequency1Text, "draw_frequency_left");
        resourceManager.applyBackground((View) frequency2Text, "draw_frequency_model");
        resourceManager.applyBackground((View) frequency3Text, "draw_frequency_model");
        resourceManager.applyBackground((View) frequency4Text, "draw_frequency_model");
        resourceManager.applyBackground((View) frequency5Text, "draw_frequency_right");
        resourceManager.applyTextColor(storageCardText, "setting_tv_color");
        resourceManager.applyTextColor(storageModeText, "setting_tv_color");
        resourceManager.applyTextColor(detectText, "setting_tv_color");
        resourceManager.applyTextColor(sdcardWarningText, "setting_tv_color");
        resourceManager.applyTextColor(resumeText, "setting_tv_color");
        resourceManager.applyImage(videoSwitchButton, "setting_tv_color");
        resourceManager.applyImage(alarmSwitchButton, "segment_setting_on");
        resourceManager.applyImage(selectLocalIcon, "setting_repeat_select");
        resourceManager.applyImage(selectCloudIcon, "setting_repeat_select");

    }

    /** 选择云端存储模式 */
    public void selectCloudStorage() {
        // Sets the shared storage state to cloud. storageDisabled and storageValue change together
        // because saveSettings reads the first and the save dialog caches the second.
        this.storageDisabled = false;
        storageValue = "Y";

        // storageValue was just set to Y, so the inner check takes the enabled branch and the time
        // window becomes editable.
        if (supportStorage.equals("1") || supportStorage.equals("2")) {
            if (storageValue.equals("N")) {
                startTimeText.setTextColor(0xffc0c0c0);
                endTimeText.setTextColor(0xffc0c0c0);
                endText.setTextColor(0xffc0c0c0);
                startText.setTextColor(0xffc0c0c0);
                startLayout.setClickable(false);
                endLayout.setClickable(false);
            } else {
                resourceManager.applyTextColor(startTimeText, "setting_tv_color");
                resourceManager.applyTextColor(endTimeText, "setting_tv_color");
                endText.setTextColor(0xff535357);
                startText.setTextColor(0xff535357);
                startLayout.setClickable(true);
                endLayout.setClickable(true);
            }
        } else if (supportStorage.equals("0")) {
            resourceManager.applyTextColor(startTimeText, "setting_tv_color");
            resourceManager.applyTextColor(endTimeText, "setting_tv_color");
            endText.setTextColor(0xff535357);
            startText.setTextColor(0xff535357);
            startLayout.setClickable(true);
            endLayout.setClickable(true);
        }

        // Only the tick icon of the chosen mode is shown.
        selectLocalIcon.setVisibility(View.GONE);
        selectCloudIcon.setVisibility(View.VISIBLE);
    }

    /** 选择本地存储 */
    public void selectLocalStorage() {
        // Marks local card storage. With supportStorage 1 or 2 the branch below greys the time
        // window and stops its clicks because storageValue is now N; with 0 it stays editable.
        this.storageDisabled = true;
        storageValue = "N";

        if (supportStorage.equals("1") || supportStorage.equals("2")) {
            if (storageValue.equals("N")) {
                startTimeText.setTextColor(0xffc0c0c0);
                endTimeText.setTextColor(0xffc0c0c0);
                endText.setTextColor(0xffc0c0c0);
                startText.setTextColor(0xffc0c0c0);
                startLayout.setClickable(false);
                endLayout.setClickable(false);
            } else {
                resourceManager.applyTextColor(startTimeText, "setting_tv_color");
                resourceManager.applyTextColor(endTimeText, "setting_tv_color");
                endText.setTextColor(0xff535357);
                startText.setTextColor(0xff535357);
                startLayout.setClickable(true);
                endLayout.setClickable(true);
            }
        } else if (supportStorage.equals("0")) {
            resourceManager.applyTextColor(startTimeText, "setting_tv_color");
            resourceManager.applyTextColor(endTimeText, "setting_tv_color");
            endText.setTextColor(0xff535357);
            startText.setTextColor(0xff535357);
            startLayout.setClickable(true);
            endLayout.setClickable(true);
        }

        selectLocalIcon.setVisibility(View.VISIBLE);
        selectCloudIcon.setVisibility(View.GONE);
    }

    private void loadCameraInfo(String id) {
        // The reply arrives as message 1058 and is handled by handleCameraInfo.
        CameraInfoRequest2 cameraInfoRequest2 = new CameraInfoRequest2(id);
        HttpResponse2 httpResponse2 = new HttpResponse2(1058);
        ApiClient.sendRequestWithAuth(apiHandler, cameraInfoRequest2, httpResponse2);
    }

    private void loadSettingValues(String id) {
        // The reply arrives as message 1059 and is handled by handleSettingValues.
        CameraSettingsRequest cameraSettingsRequest = new CameraSettingsRequest(id);
        HttpResponse2 httpResponse2 = new HttpResponse2(1059);
        ApiClient.sendRequestWithAuth(apiHandler, cameraSettingsRequest, httpResponse2);
    }

    private void checkSdcard(String id) {
        // Shows a wait dialog that handleSdcardCheck closes. The request matches loadSettingValues
        // but is tagged 1060 so the reply reaches the card check handler.
        showWaitProgress(true, "检测中...");
        CameraSettingsRequest cameraSettingsRequest = new CameraSettingsRequest(id);
        HttpResponse2 httpResponse2 = new HttpResponse2(1060);
        ApiClient.sendRequestWithAuth(apiHandler, cameraSettingsRequest, httpResponse2);
    }

    // 初始SD卡
    private JSONObject formatSdcard(String ip) {
        URL url;
        JSONObject jsonObj = null;
        // Talks to the camera's own HTTP server on port 8080, not to the API server, so the phone
        // must reach the camera's local address. The I/O blocks, so callers run it off the main
        // thread, as the format dialog does.
        String curlurl = "http://" + ip + ":8080" + "/format/tfcard";

        try {
            url = new URL(curlurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            // The JSON body is sent as UTF-8 bytes, and Content-length is set to the byte count
            // rather than the character count.
            String para = "{\"formatblock\":\"true\",\"operate\":\"format\"}";
            byte[] bypes = para.getBytes("UTF-8");
            conn.setRequestProperty("Content-length", "" + bypes.length);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");

            OutputStream outStream = conn.getOutputStream();
            outStream.write(bypes);
            outStream.close();

            int responseCode = conn.getResponseCode();
            String line;
            // Only a 200 reply is read; its lines are joined with newlines and parsed as one JSON
            // object. Any other code, or any exception, leaves the result null, which the caller
            // reports as a failed format.
            if (200 == responseCode) {
                StringBuffer stringBuffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    stringBuffer.append(line).append("\n");
                }

                jsonObj = new JSONObject(stringBuffer.toString());
                reader.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    // 选择时间-开始时间
    private void showStartTimePicker() {
        // The current start time splits into hour and minute, which become the picker's initial
        // values.
        String[] ss = startTime.split(":");

        // One field holds the dialog for both pickers. A new dialog, with this picker's title and
        // OK handler, is built whenever the field is null or its dialog is no longer showing.
        if (timePickerDialog == null || !timePickerDialog.isShowing()) {
            timePickerDialog = new TimePickerDialog(this, Integer.parseInt(ss[0]), Integer.parseInt(ss[1]));
            timePickerDialog.setTitle(getString(R.string.more_setting_select) + getString(R.string.more_setting_start)
                    + getString(R.string.more_setting_time));
            View.OnClickListener cancelClickListener = new View.OnClickListener() {

                public void onClick(View view) {
                    dismissTimePicker();

                }
            };
            View.OnClickListener okClickListener = new View.OnClickListener() {

                public void onClick(View view) {
                    // Builds a zero-padded HH:MM string: hour 7 and minute 5 first give 7:05, then
                    // 07:05.
                    int hour = timePickerDialog.getHour();
                    int minute = timePickerDialog.getMinute();
                    if (minute < 10) {
                        startTime = hour + ":0" + minute;
                    } else {
                        startTime = hour + ":" + minute;
                    }

                    if (hour < 10) {
                        startTime = "0" + startTime;
                    }

                    // startTime has already been overwritten by the time this check runs. When the
                    // check fails, it is restored from the label, which holds the last applied value.
                    int f = checkTimeOrder(1, hour, minute);
                    // Flag 1 compares the new start against endTime, which this picker leaves
                    // untouched.
                    if (f == 1) {
                        dismissTimePicker();
                        updateStartTimeText();
                    } else {
                        startTime = startTimeText.getText().toString();
                        ToastUtil.show(LCCameraSettingActivity.this, "开始时间必须早于结束时间,建议修改开始时间!");
                    }
                }
            };
            timePickerDialog.setTwoButtons("取消", cancelClickListener, "确定", okClickListener);
        }
        timePickerDialog.show();
    }

    private void dismissTimePicker() {
        // The field is cleared only when the dialog was still showing. A dialog closed by any
        // other route stays in the field, but the next picker builds a new one.
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
    }

    // 选择时间-结束时间
    private void showEndTimePicker() {
        // Mirror of showStartTimePicker for the end time, sharing the same dialog field.
        String[] ss = endTime.split(":");

        if (timePickerDialog == null || !timePickerDialog.isShowing()) {
            timePickerDialog = new TimePickerDialog(this, Integer.parseInt(ss[0]), Integer.parseInt(ss[1]));
            timePickerDialog.setTitle(getString(R.string.more_setting_select) + getString(R.string.more_setting_end)
                    + getString(R.string.more_setting_time));
            View.OnClickListener cancelClickListener = new View.OnClickListener() {

                public void onClick(View view) {
                    dismissTimePicker();

                }
            };
            View.OnClickListener okClickListener = new View.OnClickListener() {

                public void onClick(View view) {
                    // Same padding as the start picker: hour 9 and minute 0 give 9:00, then 09:00.
                    int hour = timePickerDialog.getHour();
                    int minute = timePickerDialog.getMinute();
                    if (minute < 10) {
                        endTime = hour + ":0" + minute;
                    } else {
                        endTime = hour + ":" + minute;
                    }
                    if (hour < 10) {
                        endTime = "0" + endTime;
                    }

                    // endTime is written before validation, the same as in the start picker. A
                    // rejected end time is restored from the label.
                    int f = checkTimeOrder(0, hour, minute);
                    // Flag 0 compares the new end against startTime.
                    if (f == 1) {
                        dismissTimePicker();
                        updateEndTimeText();
                    } else {
                        endTime = endTimeText.getText().toString();
                        ToastUtil.show(LCCameraSettingActivity.this, "结束时间必须晚于开始时间,建议修改结束时间!");
                    }
                }
            };
            timePickerDialog.setTwoButtons("取消", cancelClickListener, "确定", okClickListener);
        }
        timePickerDialog.show();
    }

    /**
     * Returns 1 when the candidate time keeps start strictly before end, else 0. Flag 0 treats
     * hour:minute as the new end and compares it with startTime; any other flag treats it as the
     * new start and compares it with endTime. Example: startTime 08:30 and a new end of 08:30 give
     * 0, because equal times are not later; a new end of 09:00 gives 1.
     */
    private int checkTimeOrder(int flag, int hour, int minute) {
        int f = 1;
        String start = startTime;
        String end = endTime;
        // Both strings are split even though each branch uses only one, so both must hold
        // colon-separated values.
        String[] ss = start.split(":");
        String[] se = end.split(":");

        if (flag == 0) {
            // 结束时间
            LogUtil.debug("camera_setting", "ss[0]: " + ss[0] + "ss[1]: " + ss[1] + "flag: " + flag + " hour: " + hour
                    + " minute: " + minute);
            if ((hour > Integer.parseInt(ss[0]))) {
                f = 1;
            } else {
                if (hour == Integer.parseInt(ss[0])) {
                    if (minute > Integer.parseInt(ss[1])) {
                        f = 1;
                    } else {
                        f = 0;
                    }
                } else {
                    f = 0;
                }
            }

        } else {
            LogUtil.debug("camera_setting", "se[0]: " + se[0] + "se[1]: " + se[1] + "flag: " + flag + " hour: " + hour
                    + " minute: " + minute);
            if ((Integer.parseInt(se[0]) > hour)) {
                f = 1;
            } else {
                if (hour == Integer.parseInt(se[0])) {
                    if (Integer.parseInt(se[1]) > minute) {
                        f = 1;
                    } else {
                        f = 0;
                    }
                } else {
                    f = 0;
                }
            }
        }
        return f;
    }

    private void openRepeatPicker() {
        // The current mask goes to the day picker; its result returns through onActivityResult.
        Intent intent = new Intent(this, LCRecordDateSelectActivity.class);
        intent.putExtra("weekly_value", this.weeklyValue);
        startActivityForResult(intent, 0x03e9);
    }

    /**
     * Lists the days whose bit is set, Monday at bit 0 through Sunday at bit 6, separated by
     * commas. OR-ing with a mask that has every other low-16 bit set gives 0xffff only when the
     * tested bit is set. Example: 0x05 has bits 0 and 2, giving Monday and Wednesday, and the
     * substring cuts the trailing comma. A zero mask gives the never string.
     */
    private String formatWeekdays(int mweeklyValue) {
        String result = "";
        if (mweeklyValue == 0) {
            result = getString(R.string.more_setting_never);
        } else {
            result = "";
            // 低7位依次对应周一到周日
            if ((mweeklyValue | 0xfffe) == 0xffff) {
                result = result + getString(R.string.more_seting_mon) + ",";
            }
            if ((mweeklyValue | 0xfffd) == 0xffff) {
                result = result + getString(R.string.more_seting_tus) + ",";
            }
            if ((mweeklyValue | 0xfffb) == 0xffff) {
                result = result + getString(R.string.more_seting_wes) + ",";
            }
            if ((mweeklyValue | 0xfff7) == 0xffff) {
                result = result + getString(R.string.more_seting_thi) + ",";
            }
            if ((mweeklyValue | 0xffef) == 0xffff) {
                result = result + getString(R.string.more_seting_fri) + ",";
            }
            if ((mweeklyValue | 0xffdf) == 0xffff) {
                result = result + getString(R.string.more_seting_sar) + ",";
            }
            if ((mweeklyValue | 0xffbf) == 0xffff) {
                result = result + getString(R.string.more_seting_sun) + ",";
            }
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The result Intent and requestCode are not read: any OK result sets the mask to 127,
            // all seven days, including the one from the sound-wave setup started with request 0.
            // This matches the fixed 127 that saveSettings sends.
            this.weeklyValue = 127;
            weekdaysText = formatWeekdays(this.weeklyValue);
            updateRepeatText();
        }
    }

    private void updateRepeatText() {
        repeatText.setText(weekdaysText);
    }

    public void updateStartTimeText() {
        startTimeText.setText(startTime);
    }

    public void updateEndTimeText() {
        endTimeText.setText(endTime);
    }

    /**
     * Redraws both switches from their booleans; handleCameraInfo calls it after overwriting them.
     */
    public void refreshSwitches() {
        updateAlarmSwitch();
        updateVideoSwitch();
    }

    public void updateAlarmSwitch() {
        // Alarm on shows the frequency row and its container; off hides both. The two layouts are
        // looked up on every call.
        if (alarmEnabled) {
            ThemeManager.getInstance(this).applyImage(alarmSwitchButton, "segment_setting_on");

            ((LinearLayout) findViewById(R.id.more_net_frequency_layout)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.more_net_frequency)).setVisibility(View.VISIBLE);
        } else {

            alarmSwitchButton.setImageResource(R.drawable.segment_setting_off);

            ((LinearLayout) findViewById(R.id.more_net_frequency_layout)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.more_net_frequency)).setVisibility(View.GONE);
        }
    }

    public void updateVideoSwitch() {
        // Recording on shows the time window and repeat rows; off hides them.
        if (videoEnabled) {
            resourceManager.applyImage(videoSwitchButton, "segment_setting_on");
            videoDetailLayout.setVisibility(View.VISIBLE);
        } else {
            videoSwitchButton.setImageResource(R.drawable.segment_setting_off);
            videoDetailLayout.setVisibility(View.GONE);
        }
    }

    private void saveSettings() {
        // A blank or whitespace-only name stops the save with a toast.
        if (cameraNameEdit.getText().toString().trim().length() == 0) {
            ToastUtil.show(this, getString(R.string.camera_setup_name_null));
            return;
        }
        // Sends the trimmed name, the switches as Y or N, the fixed weekday mask 127, the time
        // window, the selected frequency counted from 1, storage as Y or N, and rotationInfo,
        // which is null when no rotinf was received.
        CameraSettingRequest cameraSettingRequest = new CameraSettingRequest(cameraId, cameraNameEdit.getText()
                .toString().trim(), alarmEnabled ? "Y" : "N", videoEnabled ? "Y" : "N", 127, startTime, endTime,
                getSelectedFrequency(), storageDisabled ? "N" : "Y", rotationInfo);
        HttpResponse2 httpResponse2 = new HttpResponse2(1040);
        ApiClient.sendRequestWithAuth(apiHandler, cameraSettingRequest, httpResponse2);
    }

    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(cameraNameEdit.getWindowToken(), 0);
    }

    /**
     * Marks child frequency-1 of the frequency row as selected with white text and the rest
     * unselected in the theme colour, then sets click listeners that move the selection to the
     * tapped option. Example: frequency 3 selects the third child. Values below 1 change nothing;
     * with five children, 6 passes the guard but matches no index, so every option ends
     * unselected. Each child is cast to TextView.
     */
    protected void updateFrequencyOptions(int frequency) {
        final LinearLayout layout = (LinearLayout) findViewById(R.id.more_net_frequency_layout);
        if (layout != null && frequency - 1 <= layout.getChildCount() && frequency >= 1) {
            int yourChoice = frequency - 1;
            for (int i = 0; i < layout.getChildCount(); i++) {
                final TextView option = (TextView) layout.getChildAt(i);
                if (yourChoice == i) {
                    option.setSelected(true);
                    option.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    option.setSelected(false);
                    resourceManager.applyTextColor(option, "setting_tv_color");
                }
                option.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is matched by view id, so the option views need distinct
                        // ids.
                        for (int i = 0; i < layout.getChildCount(); i++) {
                            final TextView item = (TextView) layout.getChildAt(i);
                            if (item.getId() == option.getId()) {
                                item.setSelected(true);
                                item.setTextColor(Color.parseColor("#FFFFFF"));
                            } else {
                                item.setSelected(false);
                                resourceManager.applyTextColor(item, "setting_tv_color");
                            }
                        }
                    }
                });
            }
        }
    }

    protected int getSelectedFrequency() {
        // Returns the position, counted from 1, of the last selected child; with none selected it
        // returns 1.
        final LinearLayout layout = (LinearLayout) findViewById(R.id.more_net_frequency_layout);
        int selectedIndex = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View item = layout.getChildAt(i);
            if (item.isSelected()) {
                selectedIndex = i;
            }
        }

        return selectedIndex + 1;
    }

    @Override
    protected void setUIHandler() {

    }

    @Override
    protected void setApiHandler() {
        // Dispatches on msg.what: API reply codes 1040, 1058, 1059, 1060 and 1018 go to their
        // handlers, while 0 and 1 are posted by the card format worker thread.
        this.apiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1040:
                        handleSaveResult(msg);
                        break;
                    case 1058:
                        handleCameraInfo(msg);
                        break;

                    case 1060:
                        handleSdcardCheck(msg);
                        break;

                    case 1059:
                        handleSettingValues(msg);
                        break;

                    case 1018:
                        handleUnbindResult(msg);
                        break;

                    case 0:
                        // After a successful format, camera info and setting values are reloaded
                        // so the card status labels update.
                        loadCameraInfo(cameraId);
                        loadSettingValues(cameraId);
                        showWaitProgress(false, "");
                        ToastUtil.show(LCCameraSettingActivity.this, "初始化成功，存储卡已就绪。");
                        break;
                    case 1:
                        showWaitProgress(false, "");
                        ToastUtil.show(LCCameraSettingActivity.this,
                                "存储卡初始化失败，设备自动重启后将再次初始化存储卡，请在设备上线后再检测!");
                        break;
                }

                super.handleMessage(msg);
            }
        };
    }

    protected void handleSdcardCheck(Message message) {
        // The wait dialog from checkSdcard is closed first, whatever the outcome. Success needs
        // arg1 200 and arg2 2000; anything else shows the API error message for that pair.
        showWaitProgress(false, "");
        if ((message.arg1 == 200) && (message.arg2 == 2000)) {
            HttpResponse2 response2 = (HttpResponse2) message.obj;

            try {
                JSONObject json = response2.getJson();
                JSONObject settingValues = json.getJSONObject("setting_values");
                // The field is updated for showReadonlyWarning and later checks; a missing key
                // throws JSONException into the catch below.
                this.sdcardStatus = settingValues.getString("sdcard_status");

                if (sdcardStatus != null && !sdcardStatus.equals("")) {
                    // Unlike the initial load, this check has no separate text branches for 3 and
                    // 5; those statuses get the general warning layout and then a dialog from
                    // showReadonlyWarning.
                    if (sdcardStatus.equals("0") || sdcardStatus.equals("4")) {
                        sdcardWarningText.setVisibility(View.GONE);
                        detectText.setVisibility(View.GONE);
                        resumeText.setVisibility(View.VISIBLE);
                        if (sdcardStatus.equals("4"))
                            statusHintText.setText("TF卡存储空间已满，将循环录制");
                        else
                            statusHintText.setText("更换TF卡后，需要重启设备");
                    } else {
                        sdcardWarningText.setVisibility(View.VISIBLE);
                        detectText.setVisibility(View.VISIBLE);
                        resumeText.setVisibility(View.GONE);
                    }

                    if (sdcardStatus.equals("1")) {
                        ToastUtil.show(this, "未检测到TF卡");
                    }

                    // Status 2 offers to format the card, which erases its contents. Formatting
                    // needs a known local camera address. The POST runs on a new thread because
                    // Android refuses network calls on the main thread, and that thread posts 0
                    // for result_code 2000 and 1 for any other outcome back to apiHandler.
                    if (sdcardStatus.equals("2")) {
                        final MessageDialog dialog = new MessageDialog(this);
                        dialog.setMessage((CharSequence) "检测到存储卡，请先初始化后再使用，初始化将删除TF卡全部内容。");
                        dialog.setTwoButtons("初始化", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(cameraIp)) {
                                    showWaitProgress(true, "初始化存储卡中...");
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject jsonObject = formatSdcard(cameraIp);
                                                if (jsonObject != null) {
                                                    if (jsonObject.getString("result_code").equals("2000")) {
                                                        apiHandler.sendEmptyMessage(0);
                                                    } else {
                                                        apiHandler.sendEmptyMessage(1);
                                                    }
                                                } else {
                                                    apiHandler.sendEmptyMessage(1);
                                                }
                                                super.run();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }.start();
                                } else {
                                    ToastUtil.show(LCCameraSettingActivity.this, "初始化TF卡必须在同一网络环境下进行。");
                                }
                                // The confirm dialog closes at once; the wait dialog is closed by
                                // handler cases 0 and 1.
                                dialog.dismiss();
                            }
                        }, "取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                    }

                    // Shows a dialog only for statuses 3 and 5.
                    showReadonlyWarning(cameraName, sdcardStatus);
                }

            } catch (JSONException e) {
                getString(R.string.error_domain_config_invalid_json);
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(this, ApiConfig.getErrorMessage(message.arg1, message.arg2));
        }
    }

    private void showMessageDialog(String message) {
        // One-button dialog whose button only closes it.
        final MessageDialog dialog2 = new MessageDialog(this);
        dialog2.setMessage((CharSequence) message);
        dialog2.setSingleButton("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        dialog2.show();
    }

    protected void handleSettingValues(Message message) {
        // Reply to loadSettingValues, code 1059. It stores the card status and capability strings,
        // then redraws the storage selector and card status layout that onCreate drew from
        // defaults. All four keys are read with getString, so a reply missing any of them skips
        // every view update through the catch.
        if ((message.arg1 == 200) && (message.arg2 == 2000)) {
            HttpResponse2 response2 = (HttpResponse2) message.obj;
            try {
                JSONObject json = response2.getJson();
                JSONObject settingValues = json.getJSONObject("setting_values");

                if (settingValues != null) {
                    this.sdcardStatus = settingValues.getString("sdcard_status");
                    this.localSavable = settingValues.getString("localsavable");
                    this.audioEnabled = settingValues.getString("bivoicable");
                    this.rotatable = settingValues.getString("rotatable");

                    // The selector shows only when the camera can save locally and supportStorage
                    // is 1 or 2.
                    if (localSavable != null && !localSavable.equals("")) {
                        if (localSavable.equals("false")) {
                            // 不显示存储卡选择
                            storageSelectLayout.setVisibility(View.GONE);
                        } else if (localSavable.equals("true")) {
                            if (supportStorage.equals("1") || supportStorage.equals("2")) {
                                storageSelectLayout.setVisibility(View.VISIBLE);
                            } else if (supportStorage.equals("0")) {
                                storageSelectLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Same status layout as in onCreate, now using the server's value.
                    if (sdcardStatus != null && !sdcardStatus.equals("")) {
                        if (sdcardStatus.equals("0") || sdcardStatus.equals("4")) {
                            sdcardWarningText.setVisibility(View.GONE);
                            detectText.setVisibility(View.GONE);
                            resumeText.setVisibility(View.VISIBLE);
                            if (sdcardStatus.equals("4"))
                                statusHintText.setText("TF存储空间已满，将循环录制");
                            else
                                statusHintText.setText("更换TF卡后，需要重启设备");

                        } else if (sdcardStatus.equals("3")) {
                            sdcardWarningText.setVisibility(View.VISIBLE);
                            sdcardWarningText.setText("只读");
                            detectText.setVisibility(View.VISIBLE);
                            resumeText.setVisibility(View.GONE);
                        } else if (sdcardStatus.equals("5")) {
                            sdcardWarningText.setVisibility(View.VISIBLE);
                            detectText.setVisibility(View.VISIBLE);
                            sdcardWarningText.setText("空间不足");
                            resumeText.setVisibility(View.GONE);
                        } else {
                            sdcardWarningText.setVisibility(View.VISIBLE);
                            detectText.setVisibility(View.VISIBLE);
                            resumeText.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (JSONException e) {
                getString(R.string.error_domain_config_invalid_json);
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(this, ApiConfig.getErrorMessage(message.arg1, message.arg2));
        }
    }

    protected void handleCameraInfo(Message message) {
        // Reply to loadCameraInfo, code 1058. It fills the name, rotation, remaining cloud days,
        // time window, alarm frequency and its labels, switches, firmware version and storage
        // mode, in that order. Values read with getString or getJSONObject throw on a missing key,
        // which jumps to the catch and leaves the later steps undone.
        if ((message.arg1 == 200) && (message.arg2 == 2000)) {
            HttpResponse2 response2 = (HttpResponse2) message.obj;
            try {
                JSONObject json = response2.getJson();
                JSONObject camera = json.getJSONObject("camera");
                cameraName = camera.optString("camera_name");
                cameraNameEdit.setText(cameraName);

                if (camera.has("rotinf")) {
                    rotationInfo = camera.optString("rotinf");
                    // Any value other than 0 or 3, including empty, counts as upright 0. The row
                    // shows only when the reply carries rotinf; otherwise rotationInfo keeps its
                    // earlier value.
                    if (TextUtils.isEmpty(rotationInfo) || !TextUtils.equals(rotationInfo, "0") && !TextUtils.equals(rotationInfo, "3")) {
                        rotationInfo = "0";
                    }
                    rotationInfoLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(rotationInfo, "0")) {
                        rotationInfoText.setText("摄像机正放");
                        resourceManager.applyImage(rotationButton, "segment_setting_on");
                    } else {
                        rotationInfoText.setText("摄像机倒置");
                        rotationButton.setImageResource(R.drawable.segment_setting_off);
                    }
                } else {
                    rotationInfoLayout.setVisibility(View.GONE);
                }

                JSONObject dateobj = camera.getJSONObject("left_time");
                // leftDayCount gates the cloud option in the cloud row's click handler.
                leftDays = dateobj.getString("left_day");

                if (leftDays != null && !leftDays.equals("")) {
                    leftDayCount = Integer.valueOf(leftDays);
                }
                JSONObject dvr = camera.getJSONObject("dvr_info");
                // Every recording, switch, version and storage update sits inside this block, so
                // they run only when dvr_info is a non-empty object.
                if (dvr != null && dvr.length() > 0) {
                    // The times are shown as received; the pickers later split them on the colon.
                    startTime = dvr.getString("start_time");
                    endTime = dvr.getString("end_time");
                    updateStartTimeText();
                    updateEndTimeText();
                    this.frequencySend = dvr.getString("frequency_send");
                    if (!TextUtils.isEmpty(frequencySend)) {
                        // A server value of 0 maps to option 3; for example, frequency_send 2
                        // selects the second option.
                        if (frequencySend.equals("0")) {
                            this.frequencySend = "3";
                        }
                        updateFrequencyOptions(Integer.valueOf(frequencySend).intValue());
                    }

                    JSONArray frequency_info = dvr.optJSONArray("frequency_info");
                    if ((frequency_info != null) && (!frequency_info.equals(JSONObject.NULL))) {
                        // The labels are filled only when at least five durations are given. Each
                        // is a count of seconds passed through formatDuration, so 300 shows as 5
                        // minutes.
                        if (frequency_info.length() >= 5) {
                            this.frequency1Text.setText(formatDuration(frequency_info.getInt(0)));
                            this.frequency2Text.setText(formatDuration(frequency_info.getInt(1)));
                            this.frequency3Text.setText(formatDuration(frequency_info.getInt(2)));
                            this.frequency4Text.setText(formatDuration(frequency_info.getInt(3)));
                            this.frequency5Text.setText(formatDuration(frequency_info.getInt(4)));

                        }
                    }
                    // Only Y and N change the switches; other values keep the current setting.
                    String shared_motion = camera.getString("motion_record");
                    if (shared_motion != null && !shared_motion.equals("")) {
                        if (shared_motion.equals("Y")) {
                            this.videoEnabled = true;
                        } else if (shared_motion.equals("N")) {
                            this.videoEnabled = false;
                        }
                    }

                    String alarm_switch = camera.getString("alarm_switch");
                    if (alarm_switch != null && !alarm_switch.equals("")) {
                        if (alarm_switch.equals("Y")) {
                            this.alarmEnabled = true;
                        } else if (alarm_switch.equals("N")) {
                            this.alarmEnabled = false;
                        }
                    }
                    refreshSwitches();

                    // Y or N reapplies the storage views through the same select methods a tap
                    // uses; other values keep the state drawn from preferences.
                    this.storageValue = camera.getString("storage");
                    this.appVersion = camera.getString("app_version");
                    ((LVApplication) getApplication()).timeOffset = Integer.parseInt(this.appVersion);
                    versionText.setText(this.appVersion);

                    if (storageValue != null && !storageValue.equals("")) {
                        if (storageValue.equals("Y")) {
                            selectCloudStorage();
                        } else if (storageValue.equals("N")) {
                            selectLocalStorage();
                        }
                    }
                }
            } catch (JSONException e) {
                // On a parse failure the frequency row is still marked, using the value parsed so
                // far or the default 3.
                updateFrequencyOptions(Integer.valueOf(frequencySend).intValue());
                getString(R.string.error_domain_config_invalid_json);
                e.printStackTrace();
            }

        } else {
            ToastUtil.show(this, ApiConfig.getErrorMessage(message.arg1, message.arg2));
        }
    }

    private void handleSaveResult(Message message) {
        // On success it broadcasts a refresh with fragment_id 2 and shows a dialog that cannot be
        // cancelled, so the screen closes only through its button. That button returns the edited
        // name with RESULT_OK, stores the chosen frequency in SettingsPrefs, caches storageValue
        // under the per-camera key that onCreate reads, and finishes. Any other reply shows a
        // general failure toast.
        if ((message.arg1 == 200) && (message.arg2 == 2000)) {
            try {
                Intent intent = new Intent("lelink2.refresh");
                intent.putExtra("fragment_id", 2);
                sendBroadcast(intent);

                final MessageDialog dialog = new MessageDialog(this);
                dialog.setCancelable(false);
                dialog.setMessage((CharSequence) "摄像机设置修改成功");
                dialog.setSingleButton("确定", new OnClickListener() {
                    public void onClick(View v) {
                        Intent data = new Intent();
                        data.putExtra("camera_name", cameraNameEdit.getText().toString());
                        setResult(RESULT_OK, data);
                        SettingsPrefs.putInt("move_frequency", getSelectedFrequency());
                        if (ApiClient.getSettings(LCCameraSettingActivity.this) != null) {
                            ApiClient.getSettings(LCCameraSettingActivity.this).edit().putString("storage" + cameraId, storageValue).commit();
                        }
                        finish();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                LogUtil.debug("LCCameraSettingActivity", e.toString());
            }
        } else {
            ToastUtil.show(this, "设置失败，请稍后再试");
        }
    }

    private void handleUnbindResult(Message message) {
        // Closes the wait dialog opened by unbindCamera before the reply is checked.
        showWaitProgress(false, "");
        if ((message == null) || (message.obj == null))
            return;
        // Success needs arg1 == 200 and result code 2000. A reply with a null obj is ignored and
        // leaves the activity open.
        if (message.arg1 == 200 && message.arg2 == 2000) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.show(getApplicationContext(), "解绑失败");
        }
    }

    private void unbindCamera(String id) {
        // The reply comes back as 1018 to handleUnbindResult; the id is also put into the response
        // object as camera_id.
        showWaitProgress(true, "");
        CameraUnbindRequest cameraUnbindRequest = new CameraUnbindRequest(id);
        HttpResponse2 httpResponse2 = new HttpResponse2(1018, 1);
        httpResponse2.putStringParam("camera_id", id);
        ApiClient.sendRequestWithAuth(apiHandler, cameraUnbindRequest, httpResponse2);
    }

    @Override
    public void onChanged2() {
        // Closes the screen with RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onReturnKeyDown() {
        // Closes the screen with RESULT_CANCELED, the same result as the back button.
        setResult(RESULT_CANCELED);
        finish();
    }

    /** 切换网络对话框 */
    public void showSwitchNetworkDialog() {
        // Confirm stores the camera id, parsed as a long, in the application's lastTimestamp
        // field, so cameraId must be numeric. It then opens the sound-wave setup as type snow when
        // CommonUtils.isPort7000Range accepts appVersion, otherwise as mini, with reset_net 1.
        final MessageDialog dialog = new MessageDialog(this);
        final TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);
        // The message view is looked up by id and may be missing from the dialog, hence the null
        // check before changing its layout.
        if (dialog_message != null) {
            dialog_message.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            dialog_message.setPadding(30, 10, 30, 10);
        }
        dialog.setTwoButtons(getResources().getString(R.string.local_image_delete_ok), new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                ((LVApplication) getApplication()).lastTimestamp = Long.parseLong(cameraId);
                if (CommonUtils.isPort7000Range(appVersion)) {
                    Intent intent = new Intent(getApplicationContext(), CameraSpeechSetup.class);
                    Bundle extras = new Bundle();
                    extras.putInt("install_type", 0);
                    extras.putString("type", "snow");
                    extras.putString("reset_net", "1");
                    intent.putExtras(extras);
                    startActivityForResult(intent, 0);

                } else {
                    Intent intent = new Intent(getApplicationContext(), CameraSpeechSetup.class);
                    Bundle extras = new Bundle();
                    extras.putInt("install_type", 0);
                    extras.putString("type", "mini");
                    extras.putString("reset_net", "1");
                    intent.putExtras(extras);
                    startActivityForResult(intent, 0);
                }
            }
        }, getResources().getString(R.string.local_image_delete_cancel), new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setTitle("温馨提示：");
        dialog.setMessage((CharSequence) "通过声波方式修改密码或切换网络,这可能需要花费一些时间！\r\n\n您确定要这么做吗？");
        dialog.show();
    }

    /** 解绑对话框 */
    public void showUnbindDialog() {
        // The warning text is built as one string; a fixed colour is applied to characters 4
        // through 22, because the end index 23 is exclusive. The span indices count UTF-16 units
        // of this exact text, so editing the text moves the highlight.
        Spannable spanStr = new SpannableString("解"
                + "绑"
                + "后，"
                + "需"
                + "重"
                + "新"
                + "reset"
                + "摄"
                + "像"
                + "机，"
                + "否"
                + "则"
                + "解"
                + "绑"
                + "不"
                + "成"
                + "功，"
                + "如"
                + "果"
                + "再"
                + "次"
                + "观"
                + "看"
                + "视"
                + "频，"
                + "需"
                + "要"
                + "重"
                + "新"
                + "安"
                + "装"
                + "摄"
                + "像"
                + "机"
                + "。"
                + "之"
                + "前"
                + "所"
                + "有"
                + "云"
                + "端"
                + "录"
                + "像"
                + "全"
                + "部"
                + "无"
                + "法"
                + "观"
                + "看"
                + "。"
                + "建"
                + "议"
                + "您"
                + "先"
                + "将"
                + "录"
                + "像"
                + "下"
                + "载"
                + "到"
                + "本"
                + "地"
                + "。"
                + "\r\n\n"
                + "您"
                + "确"
                + "定"
                + "解"
                + "绑"
                + "吗？");
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#DF4B59")), 4, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置文字的颜色
        final MessageDialog dialog = new MessageDialog(this);
        final TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);
        if (dialog_message != null) {
            dialog_message.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            dialog_message.setPadding(30, 10, 30, 10);
        }
        // Here cancel is the first button and confirm the second, the reverse of the network
        // dialog.
        dialog.setTwoButtons(getResources().getString(R.string.local_image_delete_cancel), new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, getResources().getString(R.string.local_image_delete_ok), new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Confirm sends the unbind request and at once clears this camera's cached values
                // before the reply arrives; writing null removes the supportStorage key.
                unbindCamera(cameraId);
                if (ApiClient.getSettings(LCCameraSettingActivity.this) != null) {
                    ApiClient.getSettings(LCCameraSettingActivity.this).edit().putString("supportStorage" + cameraId, null).commit();
                    ApiClient.getSettings(LCCameraSettingActivity.this).edit().putString("storage" + cameraId, "").commit();
                }
            }
        });
        dialog.setTitle("温馨提示");
        dialog.setMessage(spanStr);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 存储卡只读或空间不足时提示
    private void showReadonlyWarning(String cameraName, String sdcardStatus) {
        // Only statuses 3 (read-only) and 5 (low space) show a dialog; the camera name is included
        // when it is known.
        if (sdcardStatus.equals("3")) {
            if (!TextUtils.isEmpty(cameraName))
                showMessageDialog("您的" + cameraName + "摄像机存储卡为只读,请断电重启摄像机再试");
            else
                showMessageDialog("您的摄像机存储卡为只读,请断电重启摄像机再试");
        } else if (sdcardStatus.equals("5")) {
            if (!TextUtils.isEmpty(cameraName))
                showMessageDialog("您的" + cameraName + "摄像机存储卡存储空间不足，无法进行本地录像，请您至少预留200M以上的存储空间");
            else
                showMessageDialog("您的摄像机存储卡存储空间不足，无法进行本地录像，请您至少预留200M以上的存储空间");
        }
    }

    /**
     * Splits the seconds into hours, minutes and seconds and writes only the non-zero parts.
     * Example: 3725 gives 1 hour, 2 minutes and 5 seconds; 3600 gives only the hour part; 0 gives
     * an empty string.
     */
    private String formatDuration(int seconds) {
        int hour = seconds / 3600;
        int minute = (seconds - (hour * 3600)) / 60;
        int second = seconds - (hour * 3600) - (minute * 60);

        String result = "";
        if (hour > 0) {
            result = result + Integer.toString(hour) + "小时";
        }
        if (minute > 0) {
            result = result + Integer.toString(minute) + "分钟";
        }
        if (second > 0) {
            result = result + Integer.toString(second) + "秒";
        }
        return result;
    }
}
