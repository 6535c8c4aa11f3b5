/*
 * Shows one camera's settings and lets the user change them. onCreate reads the camera id, name,
 * type id and version from the intent and requests the camera's info; the reply reaches apiHandler
 * as message 1058, and onCameraInfo then calls setUIHandler to bind the rows and their listeners,
 * fills each row from the JSON and hides rows the device does not report. Some rows open a
 * sub-screen with startActivityForResult, and the request code picks the branch in
 * onActivityResult that stores the returned values in fields and redraws that row. Other rows send
 * a setting request whose reply returns on apiHandler under its own what code. Leaving through the
 * action bar button or back goes through initViews, which hands a changed name back to the caller.
 */
package com.zalrerix.lelink2.camera;

import android.annotation.SuppressLint;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CameraInfoRequest2;
import com.zalrerix.lelink2.api.CameraRecordSettingRequest;
import com.zalrerix.lelink2.api.CameraUnbindRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.ResetPresetCruiseRequest;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.cameras.CameraSpeechSetup;
import com.zalrerix.lelink2.more.LVSMCloudStorageActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.widget.MessageDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class LCNewCameraSettingActivity extends BaseSecondaryActivity {
    @BindView(R.id.scroll_view)
    ScrollView scrollView;

    private TextView timeText;
    private LinearLayout motionLayout;
    private TextView motionText;
    private LinearLayout pictureLayout;
    private TextView pictureText;
    private ImageView pictureIcon;
    private String cameraName = "";
    private String cameraId = "";
    private String cameraVersion = "";
    /**
     * Set only when the name screen returns RESULT_OK; initViews reads it to decide whether to
     * return the new name to the caller.
     */
    boolean refreshNeeded;
    private LinearLayout statusLayout;
    private ImageView statusSwitch;
    private LinearLayout micLayout;
    private ImageView micSwitch;
    private LinearLayout speakerLayout;
    private TextView volumeText;
    private LinearLayout firmwareLayout;
    private TextView firmwareText;
    private LinearLayout infoLayout;
    private LinearLayout voiceLayout;
    private LinearLayout wifiLayout;
    private TextView wifiText;
    private TextView rebootText;
    /**
     * The "wifi" array from the info reply; the info row is hidden when it is null or empty, and
     * tapping the row does nothing while it is null.
     */
    private JSONArray jsonInfo;
    /**
     * The "dvr_info" object from the info reply. It supplies the recording times, the switch
     * values, the volume and the rotation, and it is sent whole to the voice reminder screen,
     * whose returned values are written back into it.
     */
    private JSONObject dvrInfo;
    private ImageView linePicUp;
    private String startTime;
    private String endTime;
    private JSONArray frequencyInfo;
    /**
     * alarmSwitch, alarmStartTime and alarmEndTime come from the top-level camera object, not from
     * dvrInfo, and are refreshed from the motion screen's result.
     */
    private String alarmSwitch;
    private String alarmStartTime;
    private String alarmEndTime;
    private String statusLed;
    /**
     * Holds "Y" or "y" for on; any other value, including null, counts as off in the toggle and in
     * updateSwitchIcon.
     */
    private String micSwitchValue;
    /**
     * Shown with a percent sign; it stays 0 until the info reply or the speaker screen sets it.
     */
    private int speakerVolume;
    private String wifiName;
    private String rebootTime;
    private LinearLayout storageLayout;
    private TextView storageText;
    private ImageView storageIcon;
    private ImageView storageArrow;
    /**
     * The four selectors accepted by updateStorageText; each one picks the icon, the text and
     * whether the storage row can be clicked.
     */
    private final int storageCloud = 0;
    private final int storageLocal = 1;
    private final int storageCloudDays = 2;
    private final int storageOpenCloud = 3;
    /**
     * Reported storage support from the info reply: "0", "1" and "2" each pick a storage row
     * layout in onCameraInfo, and any other value, including empty, gives the open-cloud row.
     */
    private String supportStorage = "";
    private String leftDays;
    private String sdcardStatus;
    private String storageMode = "";
    private String localStorageType = "";
    private boolean videoOn = false;
    private String frequencyLevel;
    private LinearLayout timestepLayout;
    private LinearLayout nameLayout;
    private TextView nameText;
    private String rotationInfo;

    private final int idxCameraName = 0;
    private final int idxStorage = 1;
    private final int idxTimestep = 2;
    private final int idxMove = 3;
    private final int idxPicture = 4;
    private final int idxStatusLed = 5;
    private final int idxMic = 6;
    private final int idxSpeaker = 7;
    private final int idxVoice = 8;

    /**
     * Order matters: initItemViews binds each row by its position here (0 name through 14 voice
     * reminder), and onCameraInfo hides positions 11 and 13 by index, so reordering breaks both.
     */
    private int itemLayoutIds[] = new int[]{
            R.id.camera_name_layout,
            R.id.clip_storage_layout,
            R.id.clip_timestep_layout,
            R.id.move_layout,
            R.id.camera_pic_layout,
            R.id.camera_state_layout,
            R.id.camera_mike_layout,
            R.id.camera_speaker_layout,
            R.id.firmware_update_layout,
            R.id.camera_info_layout,
            R.id.change_wifi_layout,
            R.id.restart_layout,
            R.id.unbind_layout,
            R.id.camera_fuwei_layout,
            R.id.camera_voice_reminder_layout
    };
    private String cameraTypeId;
    /**
     * Counts how many of the four dvr_info rows (status light, mic, speaker, picture) were hidden
     * for missing keys; when all four are gone the divider linePicUp is hidden too.
     */
    private Integer hiddenItemCount = 0;
    /**
     * Set when the user confirms the sound-wave network change, so onResume fetches the camera
     * info again once the setup screen returns.
     */
    private boolean resetPendingFlag = false;
    /**
     * When true, tapping the storage row opens LVSMCloudStorageActivity with no result instead of
     * the storage setting screen.
     */
    private boolean cloudOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler must exist before the request below is sent, because the reply is posted to
        // apiHandler.
        setApiHandler();
        // The progress indicator stays up until onCameraInfo hides it.
        showWaitProgress(true, "");

        Intent intent = this.getIntent();

        // getStringExtra returns null for any extra the caller did not supply.
        cameraName = intent.getStringExtra("camera_name");
        cameraTypeId = intent.getStringExtra("camera_type_id");
        cameraId = intent.getStringExtra("camera_id");
        cameraVersion = intent.getStringExtra("camera_version_key");

        // The rows are not bound yet at this point; setUIHandler runs only when the info reply
        // arrives, so no row responds to taps before then.
        requestCameraInfo(cameraId);

        // The action bar's left button finishes through initViews so the changed name is set as
        // the result before the screen closes.
        FrameLayout mActionFrontLayout = (FrameLayout) findViewById(R.id.actionbar_left_layout);
        mActionFrontLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                initViews();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // initViews sets the result and calls finish before the default back handling runs, so the
        // caller still sees the changed name.
        initViews();
        super.onBackPressed();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.lcsetting_view_new;
    }

    @Override
    protected String getTitleText() {
        return "摄像机设置";
    }

    @Override
    protected void setApiHandler() {
        // Dispatches replies by what code; each code is the one passed to HttpResponse2 by the
        // sending method: 1058 camera info, 1113 status light, 1018 unbind, 1118 reboot, 1114 mic,
        // 10817 position reset.
        apiHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 1058:
                        onCameraInfo(msg);
                        break;

                    case 1113:
                        onStatusLedResult(msg);
                        break;

                    case 1018:
                        onUnbindResult(msg);
                        break;

                    case 1118:
                        onRebootResult(msg);
                        break;

                    case 1114:
                        onMicResult(msg);
                        break;
                    case 10817:
                        onResetPositionResult(msg);
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void setUIHandler() {

        // initItemViews must run first because every setup call below dereferences the row fields
        // it assigns. This method runs on every info reply, so listeners are set again each time
        // and replace the earlier ones.
        initItemViews();

        setupCameraName();
        setupStorage();
        setupTimestep();
        setupMove();
        setupPicture();
        setupStatusLed();
        setupMic();
        setupSpeaker();
        setupVoice();// 摄像机声音提示
        setupFirmware();
        setupInfo();
        setupWifi();

        // Looked up here so onCameraInfo can hide the divider when all four dvr_info rows are
        // hidden.
        linePicUp = (ImageView) findViewById(R.id.line_pic_up);
    }

    /*
	 * setup section
	 */
    private void setupCameraName() {
        nameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LCNewCameraSettingActivity.this, SetCameraNameActivity.class);
                // Sends the name currently displayed; request code 0 brings the edited name and
                // type id back through onActivityResult.
                intent.putExtra("camera_name", nameText.getText().toString());
                intent.putExtra("camera_id", cameraId);
                intent.putExtra("camera_type_id", cameraTypeId);
                startActivityForResult(intent, 0);
            }
        });
    }

    private void setupStorage() {
        storageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // In cloud-only mode the storage row opens the cloud storage screen with plain
                // startActivity, so no result comes back.
                if (!cloudOnly) {
                    // Request code 1: the screen returns "storage" as "N" or "Y" plus the local
                    // storage type, and onActivityResult redraws the row from them.
                    Intent intent = new Intent(LCNewCameraSettingActivity.this, SetClipStorageActivity.class);
                    intent.putExtra("camera_id", cameraId);
                    intent.putExtra("supportStorage", supportStorage);
                    intent.putExtra("storage", storageMode);
                    intent.putExtra("left_day", leftDays);
                    intent.putExtra("sdcard_status", sdcardStatus);
                    intent.putExtra("local_storage_type", localStorageType);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(LCNewCameraSettingActivity.this, LVSMCloudStorageActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void setupTimestep() {
        timestepLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LCNewCameraSettingActivity.this, SetClipTimestepActivity.class);
                intent.putExtra("camera_id", cameraId);
                // Request code 2 returns the on flag and the start and end times, which
                // refreshTimeText turns into the row text.
                intent.putExtra("videoOn", videoOn);
                intent.putExtra("starttime", startTime);
                intent.putExtra("endtime", endTime);

                startActivityForResult(intent, 2);
            }
        });
    }

    private void setupMove() {
        motionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LCNewCameraSettingActivity.this, SetMoveActivity.class);
                intent.putExtra("camera_id", cameraId);
                intent.putExtra("frequency_level", frequencyLevel);
                // frequencyInfo is null when dvr_info has no "frequency_info" array, so an empty
                // array string "[]" is sent instead.
                intent.putExtra("jsonFrequencyInfo", frequencyInfo != null ? frequencyInfo.toString() : new JSONArray().toString());
                intent.putExtra("alarm_switch", alarmSwitch);
                intent.putExtra("alarm_starttime", alarmStartTime);
                intent.putExtra("alarm_endtime", alarmEndTime);

                startActivityForResult(intent, 3);
            }
        });
    }

    private void setupPicture() {
        pictureLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LCNewCameraSettingActivity.this, SetCameraPicActivity.class);
                intent.putExtra("camera_id", cameraId);
                // rotationInfo has already been normalized to "0" or "3" by refreshPictureText
                // when the row is visible.
                intent.putExtra("rotinf", rotationInfo);

                startActivityForResult(intent, 4);
            }
        });
    }

    private void setupStatusLed() {
        statusSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The field is flipped before the request is sent, for example "y" becomes "N" and
                // null becomes "Y". The icon changes only when onStatusLedResult sees a successful
                // reply, so after a failed request the field and the icon disagree until the next
                // tap flips the field back.
                if (TextUtils.equals(statusLed, "Y") || TextUtils.equals(statusLed, "y")) {
                    statusLed = "N";
                } else {
                    statusLed = "Y";
                }

                sendStatusLed();
            }
        });
    }

    private void setupMic() {
        micSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same flip as the status light: the field changes first, and onMicResult redraws
                // the icon only on success.
                if (TextUtils.equals(micSwitchValue, "Y") || TextUtils.equals(micSwitchValue, "y")) {
                    micSwitchValue = "N";
                } else {
                    micSwitchValue = "Y";
                }

                sendMic();
            }
        });
    }

    private void setupSpeaker() {
        speakerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LCNewCameraSettingActivity.this, SetCameraSpeakerActivity.class);
                intent.putExtra("camera_id", cameraId);
                // Passed as an int extra; the speaker screen returns it under the same "voice" key
                // with request code 5.
                intent.putExtra("voice", speakerVolume);

                startActivityForResult(intent, 5);
            }
        });
    }

    private void setupVoice() {
        voiceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LCNewCameraSettingActivity.this, SetCameraVoiceReminderActivity.class);
                intent.putExtra("camera_id", cameraId);
                // Sends "{}" when dvrInfo is null. Request code 8 brings back the four reminder
                // values, which onActivityResult writes into dvrInfo.
                intent.putExtra("voice_reminder", dvrInfo != null ? dvrInfo.toString() : new JSONObject().toString());
                startActivityForResult(intent, 8);
            }
        });
    }

    private void setupFirmware() {
        firmwareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //判断属于那款产品，mini和雪人固件升级会有区别
                if (TextUtils.isEmpty(cameraVersion)) {
                    ToastUtil.showToast(LCNewCameraSettingActivity.this, "固件版本无法更新！");
                } else {
                    Intent intent = new Intent(LCNewCameraSettingActivity.this, SetCameraUpdateActivity.class);
                    intent.putExtra("version", cameraVersion);
                    intent.putExtra("camera_id", cameraId);
                    // The type is chosen by the first character of the version string: "7105"
                    // gives "snowman", "9002" gives "mini".
                    if (cameraVersion.startsWith("7")) {
                        intent.putExtra("type", "snowman");
                    } else {
                        intent.putExtra("type", "mini");
                    }
                    // Request code 7 has no branch in onActivityResult, so whatever the update
                    // screen returns is ignored here.
                    startActivityForResult(intent, 7);
                }
            }
        });
    }

    private void setupInfo() {
        infoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the row does nothing until the info reply has supplied a non-null wifi
                // array.
                if (jsonInfo != null) {
                    Intent intent = new Intent(LCNewCameraSettingActivity.this, SetCameraInfoActivity.class);
                    intent.putExtra("camera_id", cameraId);
                    intent.putExtra("info", jsonInfo.toString());

                    // Request code 6 has no branch in onActivityResult, so the info screen's
                    // result is not read.
                    startActivityForResult(intent, 6);
                }
            }
        });
    }

    private void setupWifi() {
        wifiLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the sound-wave confirmation dialog rather than a settings screen.
                initTitleSwitch();
            }
        });
    }

    private void initItemViews() {
        // Each id in itemLayoutIds must be a row holding next_iv, first_tv, second_tv, pic_iv,
        // switch_iv and first_other_tv children, since they are looked up without null checks for
        // the row view and most are used directly.
        for (int i = 0; i < itemLayoutIds.length; i++) {
            View itemView = findViewById(itemLayoutIds[i]);
            ImageView iv = itemView.findViewById(R.id.next_iv);

            // Every row's arrow gets the themed indicator image first; the switch rows hide it
            // again below.
            resourceManager.applyImage(iv, "set_indicator");

            TextView tv1 = itemView.findViewById(R.id.first_tv);
            TextView tv2 = itemView.findViewById(R.id.second_tv);
            ImageView pic_iv = itemView.findViewById(R.id.pic_iv);
            ImageView switch_iv = itemView.findViewById(R.id.switch_iv);

            TextView firmware = (TextView) itemView.findViewById(R.id.first_other_tv);

            // The case numbers are positions in itemLayoutIds, so case 7 is camera_speaker_layout
            // and case 14 is camera_voice_reminder_layout.
            switch (i) {
                case 7:
                    tv1.setText("摄像机扬声器的音量");
                    speakerLayout = (LinearLayout) itemView;
                    volumeText = tv2;
                    // On the first bind speakerVolume is still 0, so the row reads "0%" until the
                    // info reply arrives.
                    volumeText.setText(speakerVolume + "%");
                    break;

                case 4:
                    tv1.setText("摄像机画面");
                    pictureLayout = (LinearLayout) itemView;
                    pictureText = tv2;
                    pictureIcon = pic_iv;
                    break;

                case 5:
                    tv1.setText("摄像机状态指示灯");
                    statusLayout = (LinearLayout) itemView;
                    // The two switch rows hide the value text and the arrow and show switch_iv
                    // with the on image until the info reply sets the real state.
                    tv2.setVisibility(View.GONE);
                    iv.setVisibility(View.GONE);
                    statusSwitch = switch_iv;
                    statusSwitch.setVisibility(View.VISIBLE);
                    resourceManager.applyImage(statusSwitch, "segment_setting_on");
                    break;

                case 6:
                    tv1.setText("摄像机麦克风的开关");
                    micLayout = (LinearLayout) itemView;
                    tv2.setVisibility(View.GONE);
                    iv.setVisibility(View.GONE);
                    micSwitch = switch_iv;
                    micSwitch.setVisibility(View.VISIBLE);
                    resourceManager.applyImage(micSwitch, "segment_setting_on");
                    break;

                case 1:
                    tv1.setText("录像存储");
                    storageLayout = (LinearLayout) itemView;
                    storageIcon = pic_iv;
                    // The storage row keeps its icon and arrow in fields because updateStorageText
                    // changes both for each storage mode.
                    storageIcon.setVisibility(View.VISIBLE);
                    storageText = tv2;
                    storageArrow = iv;
                    break;

                case 2:
                    tv1.setText("选择录像时段");
                    timestepLayout = (LinearLayout) itemView;
                    timeText = tv2;
                    break;

                case 3:
                    tv1.setText("移动侦测报警");
                    motionLayout = (LinearLayout) itemView;
                    motionText = tv2;
                    break;
                case 0:
                    tv1.setText("摄像机名称");
                    nameLayout = (LinearLayout) itemView;
                    nameText = tv2;
                    break;
                case 12:
                    // The unbind, reboot and reset rows get their listeners here and are not kept
                    // in fields; each one opens a confirmation dialog first.
                    tv1.setText("摄像机解绑");

                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            showUnbindDialog();
                        }
                    });
                    break;

                case 11:
                    tv1.setText("摄像机重启");
                    rebootText = tv2;
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            showRebootDialog();
                        }
                    });
                    break;

                case 10:
                    tv1.setText("更改WIFI连接");
                    wifiLayout = (LinearLayout) itemView;
                    wifiText = tv2;
                    break;
                case 8:
                    tv1.setText("固件版本更新");
                    firmwareLayout = (LinearLayout) itemView;
                    // The firmware row shows its version in first_other_tv rather than second_tv.
                    firmwareText = firmware;
                    firmwareText.setVisibility(View.VISIBLE);
                    break;

                case 9:
                    tv1.setText("摄像机信息");
                    infoLayout = (LinearLayout) itemView;
                    tv2.setVisibility(View.GONE);
                    break;

                case 14:
                    tv1.setText("摄像机语音提示");
                    voiceLayout = (LinearLayout) itemView;
                    break;

                case 13:
                    tv1.setText("云台转动复位");
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            showResetPositionDialog();
                        }
                    });
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * The result carries the refreshed name only when a name change came back with OK earlier
     * and both the name and cameraId are non-empty. Otherwise the activity finishes without
     * setting a result here.
     */
    protected void initViews() {
        if (refreshNeeded && !TextUtils.isEmpty(nameText.getText()) && !TextUtils.isEmpty(cameraId)) {
            Intent intent = new Intent();
            intent.putExtra("bFresh", refreshNeeded);
            intent.putExtra("key_camera_id", cameraId);
            intent.putExtra("freshCameraName", nameText.getText().toString().trim());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag stays set once the name screen comes back with OK, so initViews reports the
        // name change even after other screens return.
        switch (requestCode) {
            case 0:
                if (RESULT_OK == resultCode) {
                    refreshNeeded = true;
                    nameText.setText(data.getStringExtra("camera_name"));
                    // The type id is kept so a later name edit sends the updated value.
                    cameraTypeId = data.getStringExtra("camera_type_id");
                }
                break;
            case 1:
                if (RESULT_OK == resultCode && null != data) {
                    storageMode = data.getStringExtra("storage");
                    localStorageType = data.getStringExtra("local_storage_type");
                    // "N" redraws the row as local storage and "Y" as cloud storage with days
                    // left; any other value leaves the row text unchanged.
                    if (storageMode.equals("N")) {
                        updateStorageText(storageLocal);
                    } else if (storageMode.equals("Y")) {
                        updateStorageText(storageCloudDays);
                    }
                }
                break;

            case 2:
                if (RESULT_OK == resultCode && null != data) {
                    // If the extra is missing the current videoOn value is kept.
                    videoOn = data.getBooleanExtra("videoOn", videoOn);
                    startTime = data.getStringExtra("starttime");
                    endTime = data.getStringExtra("endtime");

                    refreshTimeText();
                }
                break;

            case 3:
                if (RESULT_OK == resultCode && null != data) {
                    frequencyLevel = data.getStringExtra("frequency_level");
                    alarmSwitch = data.getStringExtra("alarm_switch");
                    alarmStartTime = data.getStringExtra("alarm_starttime");
                    alarmEndTime = data.getStringExtra("alarm_endtime");

                    refreshAlarmText();
                }
                break;

            case 4:
                if (RESULT_OK == resultCode && null != data) {
                    rotationInfo = data.getStringExtra("rotinf");
                    refreshPictureText();
                }
                break;

            case 5:
                if (RESULT_OK == resultCode && null != data) {
                    // Falls back to 20 when the result carries no "voice" extra.
                    speakerVolume = data.getIntExtra("voice", 20);
                    volumeText.setText(speakerVolume + "%");
                }
                break;
            case 8:
                if (RESULT_OK == resultCode && null != data) {
                    // Values are written back only when the screen reports a change and dvrInfo
                    // exists, and only for keys dvrInfo already has, so no new keys are added and
                    // the next voice reminder screen receives the merged object.
                    if (data.getBooleanExtra("fresh", false) && dvrInfo != null) {
                        String cameravoice_online = data.getStringExtra("cameravoice_online");
                        String cameravoice_offline = data.getStringExtra("cameravoice_offline");
                        String cameravoice_romupdate = data.getStringExtra("cameravoice_romupdate");
                        String cameravoice_tfcarderror = data.getStringExtra("cameravoice_tfcarderror");

                        try {
                            if (dvrInfo.has("cameravoice_online")) {
                                dvrInfo.put("cameravoice_online", cameravoice_online);
                            }
                            if (dvrInfo.has("cameravoice_offline")) {
                                dvrInfo.put("cameravoice_offline", cameravoice_offline);
                            }
                            if (dvrInfo.has("cameravoice_romupdate")) {
                                dvrInfo.put("cameravoice_romupdate", cameravoice_romupdate);
                            }
                            if (dvrInfo.has("cameravoice_tfcarderror")) {
                                dvrInfo.put("cameravoice_tfcarderror", cameravoice_tfcarderror);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshTimeText() {
        // With recording on, "00:00" to "23:59" shows the all-day text and any other pair is
        // joined with a dash, for example "08:00" and "18:00" give "08:00-18:00"; with recording
        // off the off text is shown.
        if (videoOn) {
            if (!TextUtils.isEmpty(startTime) && TextUtils.equals(startTime, "00:00")
                    && !TextUtils.isEmpty(endTime) && TextUtils.equals(endTime, "23:59")) {
                timeText.setText("全天");
            } else {
                timeText.setText("" + startTime + "-" + endTime);
            }
        } else {
            timeText.setText("关闭");
        }
    }

    /**
     * Sent from onCreate and again from onResume after a sound-wave reset; the reply code 1058
     * routes it to onCameraInfo.
     */
    private void requestCameraInfo(String cameraId) {
        CameraInfoRequest2 request = new CameraInfoRequest2(cameraId);
        HttpResponse2 response = new HttpResponse2(1058);
        ApiClient.sendRequestWithAuth(apiHandler, request, response);
    }

    protected void onCameraInfo(Message msg) {
        showWaitProgress(false, "");
        // Rows are bound and the scroll view shown for every reply, successful or not, so a failed
        // request still leaves visible rows with their default text.
        setUIHandler();

        scrollView.setVisibility(View.VISIBLE);
        applyCurrentTheme();
        // Reset on every reply so a second parse after onResume does not add to the previous
        // count.
        hiddenItemCount = 0;
        // Success needs both the HTTP status 200 and the result code 2000 in the message.
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            HttpResponse2 response = (HttpResponse2) msg.obj;
            try {
                JSONObject data = response.getJson();
                JSONObject camera = data.getJSONObject("camera");

                // optString returns an empty string for a missing key, so the name row is cleared
                // rather than left as it was.
                cameraName = camera.optString("camera_name");
                cameraTypeId = camera.optString("camera_type_id");
                nameText.setText(cameraName);

                // camera, local_storage, left_time, motion_record and dvr_info are read with get*,
                // so a missing one throws JSONException. The rest of the parse is then skipped,
                // leaving the rows partly filled, and an error toast is shown.
                JSONObject jsonStorage = camera.getJSONObject("local_storage");
                sdcardStatus = jsonStorage.optString("sdcard_status");

                JSONObject leftTime = camera.getJSONObject("left_time");
                supportStorage = camera.optString("supportStorage");
                storageMode = camera.optString("storage");

                cameraVersion = camera.optString("app_version");
                // The local storage type is read only for versions that pass isSupportedVersion;
                // otherwise the earlier value, initially empty, is kept.
                if (isSupportedVersion(cameraVersion)) {
                    localStorageType = jsonStorage.optString("local_storage_type");
                }

                leftDays = leftTime.optString("left_day");

                // supportStorage "0" forces storageMode "Y"; zero days left gives the open-cloud
                // row and cloud-only mode, otherwise the cloud row with days. "1" gives the local
                // row. "2" follows storageMode: "N" local, anything else cloud with days. For
                // example "2", "Y" and left_day "15" show the cloud text with 15 days.
                if (supportStorage.equals("0")) {
                    storageMode = "Y";
                    if (leftDays.equalsIgnoreCase("0")) {
                        updateStorageText(storageOpenCloud);
                        cloudOnly = true;
                    } else {
                        updateStorageText(storageCloud);
                    }

                } else if (supportStorage.equals("1")) {
                    updateStorageText(storageLocal);
                } else {

                    if (supportStorage.equals("2")) {
                        if (storageMode.equals("N")) {
                            updateStorageText(storageLocal);
                        } else {
                            updateStorageText(storageCloudDays);
                        }
                    } else {
                        updateStorageText(storageOpenCloud);
                        cloudOnly = true;
                    }
                }

                String motionRecord = camera.getString("motion_record");

                dvrInfo = camera.getJSONObject("dvr_info");

                // getJSONObject never returns null, so the check only skips an empty object; in
                // that case times, switches, volume and rotation keep their earlier values and the
                // four rows stay visible.
                if (dvrInfo != null && dvrInfo.length() > 0) {
                    startTime = dvrInfo.optString("start_time");
                    endTime = dvrInfo.optString("end_time");

                    // The time text is redrawn only when motion_record is non-empty; a value other
                    // than "Y" or "N" keeps the current videoOn.
                    if (null != motionRecord && !motionRecord.equals("")) {
                        if (motionRecord.equals("Y")) {
                            videoOn = true;
                        } else if (motionRecord.equals("N")) {
                            videoOn = false;
                        }

                        refreshTimeText();
                    }

                    frequencyLevel = dvrInfo.optString("frequency_send");
                    // A level of "0" from the device is replaced by "3" before it is passed to the
                    // motion screen.
                    if (frequencyLevel != "" && null != frequencyLevel && frequencyLevel.equals("0")) {
                        frequencyLevel = "3";
                    }

                    frequencyInfo = dvrInfo.optJSONArray("frequency_info");

                    // Each of the four keys below either fills its row or, when absent, hides the
                    // row and adds one to hiddenItemCount.
                    if (dvrInfo.has("status_led")) {
                        statusLed = dvrInfo.optString("status_led");

                        updateSwitchIcon(statusLed, statusSwitch);
                    } else {
                        hiddenItemCount++;
                        statusLayout.setVisibility(View.GONE);
                    }

                    if (dvrInfo.has("micsw")) {
                        micSwitchValue = dvrInfo.optString("micsw");

                        updateSwitchIcon(micSwitchValue, micSwitch);
                    } else {
                        hiddenItemCount++;
                        micLayout.setVisibility(View.GONE);
                    }

                    if (dvrInfo.has("speakervol")) {
                        // optInt gives 0 when the value is missing or not numeric.
                        speakerVolume = dvrInfo.optInt("speakervol", 0);
                        volumeText.setText(speakerVolume + "%");
                    } else {
                        hiddenItemCount++;
                        speakerLayout.setVisibility(View.GONE);
                    }

                    if (dvrInfo.has("rotinf")) {
                        rotationInfo = dvrInfo.optString("rotinf");
                        refreshPictureText();
                    } else {
                        hiddenItemCount++;
                        pictureLayout.setVisibility(View.GONE);
                    }
                }

                alarmSwitch = camera.optString("alarm_switch");

                // refreshAlarmText reads only alarmSwitch, so the start and end times can be read
                // after it.
                refreshAlarmText();

                alarmStartTime = camera.optString("alarm_starttime");
                alarmEndTime = camera.optString("alarm_endtime");
                // Four is the number of dvr_info rows that can be hidden, so the divider
                // disappears only when all of them are gone.
                if (hiddenItemCount >= 4) {
                    linePicUp.setVisibility(View.GONE);
                }

                wifiName = camera.optString("wifi_name");

                wifiText.setText(wifiName);
                rebootTime = camera.optString("reboot_time");
                // The reboot row's text is filled even though the row is hidden further down.
                rebootText.setText("上次操作时间 " + rebootTime);

                // 按固件版本决定是否显示摄像机语音提示
                int softVer = TextUtils.isEmpty(cameraVersion) ? 0 : Integer.parseInt(cameraVersion);
                int scanBase = 7000;
                int scanEnd = 12000;
                // Versions 7000 to 12000 are split into 1000-wide bands, each compared against its
                // own LVApplication threshold. For example 8500 falls in the 8000 to 9000 band and
                // shows the voice row only if it is at least LVApplication.scanErrorCount;
                // versions outside the whole range, including an empty version read as 0, hide the
                // row.
                if (softVer >= scanBase && softVer <= scanEnd) {
                    int scanCount = scanBase + 1000;
                    int scanErrorCount = scanCount + 1000;
                    int scanRetryCount = scanErrorCount + 1000;
                    int scanTimeoutCount = scanRetryCount + 1000;
                    int scanFoundCount = scanTimeoutCount + 1000;

                    if (softVer >= scanBase && softVer < scanCount) {
                        if (softVer >= LVApplication.scanCount) {
                            voiceLayout.setVisibility(View.VISIBLE);
                        } else {
                            voiceLayout.setVisibility(View.GONE);
                        }
                    } else if (softVer >= scanCount && softVer < scanErrorCount) {
                        if (softVer >= LVApplication.scanErrorCount) {
                            voiceLayout.setVisibility(View.VISIBLE);
                        } else {
                            voiceLayout.setVisibility(View.GONE);
                        }
                    } else if (softVer >= scanErrorCount && softVer < scanRetryCount) {
                        if (softVer >= LVApplication.scanRetryCount) {
                            voiceLayout.setVisibility(View.VISIBLE);
                        } else {
                            voiceLayout.setVisibility(View.GONE);
                        }
                    } else if (softVer >= scanRetryCount && softVer < scanTimeoutCount) {
                        if (softVer >= LVApplication.scanTimeoutCount) {
                            voiceLayout.setVisibility(View.VISIBLE);
                        } else {
                            voiceLayout.setVisibility(View.GONE);
                        }
                    } else if (softVer >= scanTimeoutCount && softVer < scanFoundCount) {
                        if (softVer >= LVApplication.scanFoundCount) {
                            voiceLayout.setVisibility(View.VISIBLE);
                        } else {
                            voiceLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    voiceLayout.setVisibility(View.GONE);
                }

                // optJSONArray returns null when "wifi" is missing or not an array, which hides
                // the info row below.
                jsonInfo = camera.optJSONArray("wifi");

                if (jsonInfo == null || jsonInfo.length() <= 0)
                    infoLayout.setVisibility(View.GONE);

                // The version is stored in the application's timeOffset as an int and shown on the
                // firmware row; a non-numeric version throws and is caught below.
                cameraVersion = camera.optString("app_version");// 固件版本更新
                if (!TextUtils.isEmpty(cameraVersion)) {
                    ((LVApplication) getApplication()).timeOffset = Integer.parseInt(cameraVersion);
                    firmwareText.setText(cameraVersion);
                }
                // 隐藏摄像机重启
                findViewById(itemLayoutIds[11]).setVisibility(View.GONE);

                // Position 13 is the position-reset row, shown only when
                // CommonUtils.isPort9000Range accepts the firmware version.
                if (!CommonUtils.isPort9000Range(cameraVersion)) {
                    // 云台转动复位
                    findViewById(itemLayoutIds[13]).setVisibility(View.GONE);
                } else {
                    findViewById(itemLayoutIds[13]).setVisibility(View.VISIBLE);
                }
            } catch (JSONException | NumberFormatException e) {
                // Both a missing required JSON key and a non-numeric version string end here,
                // showing the same invalid-data toast.
                String errMsg = getString(R.string.error_domain_config_invalid_json);
                e.printStackTrace();
                ToastUtil.showToast(this, errMsg);
            }
        } else {
            // On failure the toast text comes from ApiConfig for the HTTP status and result code.
            String errMsg = ApiConfig.getErrorMessage(msg.arg1, msg.arg2);
            ToastUtil.showToast(this, errMsg);
        }
    }

    private void refreshPictureText() {
        // Anything other than "0" or "3" is normalized to "0", so "1" or an empty value shows the
        // upright picture and only "3" shows the inverted one.
        if (TextUtils.isEmpty(rotationInfo) || !(TextUtils.equals(rotationInfo, "0") || TextUtils.equals(rotationInfo, "3"))) {
            rotationInfo = "0";
        }
        // Makes the row visible again, undoing a hide from an earlier parse in which dvr_info had
        // no "rotinf" key.
        pictureLayout.setVisibility(View.VISIBLE);
        if (TextUtils.equals(rotationInfo, "0")) {
            pictureText.setText("摄像机正放");
            resourceManager.applyImage(pictureIcon, "set_camerapic_forward");
        } else {
            pictureText.setText("摄像机倒置");
            resourceManager.applyImage(pictureIcon, "set_camerapic_reverse");
        }
    }

    private void updateStorageText(int type) {
        switch (type) {
            // The cloud case hides the arrow and makes the row unclickable. This works because
            // setOnClickListener in setupStorage, which makes the row clickable, has already run
            // in setUIHandler before this is called.
            case storageCloud:
                storageIcon.setVisibility(View.VISIBLE);
                resourceManager.applyImage(storageIcon, "set_yunduan");
                storageText.setText("剩余" + leftDays + "天云端存储");
                storageArrow.setVisibility(View.INVISIBLE);
                storageLayout.setClickable(false);
                break;
            case storageLocal:
                storageIcon.setVisibility(View.VISIBLE);
                resourceManager.applyImage(storageIcon, "set_bendi");
                // "md" and "all" get their own local storage texts; any other type shows the
                // generic local text.
                if (localStorageType.equals("md")) {
                    storageText.setText("本地移动侦测录像");
                } else if (localStorageType.equals("all")) {
                    storageText.setText("本地24小时录像");
                } else {
                    storageText.setText("本地存储");
                }
                storageLayout.setClickable(true);
                break;
            case storageCloudDays:
                storageIcon.setVisibility(View.VISIBLE);
                resourceManager.applyImage(storageIcon, "set_yunduan");
                storageText.setText("云端存储-" + leftDays + "天");
                storageLayout.setClickable(true);
                break;
            case storageOpenCloud:
                storageIcon.setVisibility(View.INVISIBLE);
                storageText.setText("开通云存服务");
                resourceManager.applyTextColor(storageText, "new_setting_opencloud_color");
                storageLayout.setClickable(true);
                break;
        }
    }

    private void updateSwitchIcon(String str, ImageView iv) {
        // Only "Y" or "y" shows the on icon, matching the toggle listeners. "N", "n", empty and
        // null all show off.
        if (!TextUtils.equals(str, "Y") && !TextUtils.equals(str, "y"))
            iv.setImageResource(R.drawable.segment_setting_off);
        else {
            // The on image goes through the theme's resource manager, while the off image is a
            // fixed drawable.
            resourceManager.applyImage(iv, "segment_setting_on");
        }

    }

    private void refreshAlarmText() {
        // "Y" or "y" shows the on text; everything else, including null, shows off.
        if (TextUtils.equals(alarmSwitch, "Y") || TextUtils.equals(alarmSwitch, "y")) {
            motionText.setText("开启");
        } else {
            motionText.setText("关闭");
        }
    }

    /**
     * Popup a dialog box
     */

    public void initTitleSwitch() {
        //声波安装未识别
        if (TextUtils.isEmpty(cameraVersion)) {
            ToastUtil.showToast(this, "声波安装不可用！");
        } else {
            final MessageDialog dialog = new MessageDialog(this);

            TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);

            if (dialog_message != null) {
                dialog_message.setGravity(android.view.Gravity.CENTER_VERTICAL | Gravity.LEFT);
                dialog_message.setPadding(30, 10, 30, 10);
            }

            // In this dialog the first button confirms and the second cancels, the reverse of the
            // unbind, reset and reboot dialogs.
            dialog.setTwoButtons(getResources().getString(R.string.local_image_delete_ok), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Marks a pending reload so onResume fetches the camera info again once the
                    // setup screen has been left.
                    resetPendingFlag = true;
                    ((LVApplication) getApplication()).lastTimestamp = Long.parseLong(cameraId);

                    // Firmware versions in CommonUtils.isPort7000Range use the "snow" setup type
                    // and all others use "mini"; both start the same screen with request code 0.
                    if (CommonUtils.isPort7000Range(cameraVersion)) {
                        Intent i = new Intent(getApplicationContext(), CameraSpeechSetup.class);
                        Bundle b = new Bundle();
                        b.putInt("install_type", 0);
                        b.putString("type", "snow");
                        b.putString("reset_net", "1");
                        i.putExtras(b);
                        startActivityForResult(i, 0);
                    } else {
                        Intent i = new Intent(getApplicationContext(), CameraSpeechSetup.class);
                        Bundle b = new Bundle();
                        b.putInt("install_type", 0);
                        b.putString("type", "mini");
                        b.putString("reset_net", "1");
                        i.putExtras(b);
                        startActivityForResult(i, 0);
                    }
                }
            }, getResources().getString(R.string.local_image_delete_cancel), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    resetPendingFlag = false;
                    dialog.dismiss();
                }

            });

            dialog.setTitle("温馨提示：");
            dialog.setMessage((CharSequence) "通过声波方式修改密码或切换网络,这可能需要花费一些时间！\r\n\n您确定要这么做吗？");

            dialog.show();
        }
    }

    public void showUnbindDialog() {
        String s = "解绑后，需重新reset摄像机，否则解绑不成功，如果再次观看视频，需要重新安装摄像机。之前所有云端录像全部无法观看。建议您先将录像下载到本地。\r\n\n您确定解绑吗？";

        SpannableString spannableString = new SpannableString(s);

        // Colors the characters from index 4 up to, but not including, index 23 of the message.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#DF4B59")), 4, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final MessageDialog dialog = new MessageDialog(this);

        TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);

        if (dialog_message != null) {
            dialog_message.setGravity(android.view.Gravity.CENTER_VERTICAL | Gravity.LEFT);
            dialog_message.setPadding(30, 10, 30, 10);
        }

        dialog.setTwoButtons(getResources().getString(R.string.local_image_delete_cancel), new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, getResources().getString(R.string.local_image_delete_ok), new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The per-camera stored "supportStorage" and "storage" settings are cleared as
                // soon as the user confirms, before the unbind reply arrives.
                requestUnbind(cameraId);
                if (ApiClient.getSettings(LCNewCameraSettingActivity.this) != null) {
                    ApiClient.getSettings(LCNewCameraSettingActivity.this).edit().putString("supportStorage" + cameraId, null).apply();
                    ApiClient.getSettings(LCNewCameraSettingActivity.this).edit().putString("storage" + cameraId, "").apply();
                }
            }

        });

        dialog.setTitle("温馨提示");
        dialog.setMessage(spannableString);

        dialog.show();
    }

    public void showResetPositionDialog() {
        final MessageDialog dialog = new MessageDialog(this);

        TextView dialog_message = dialog.findViewById(R.id.dialog_message);
        if (dialog_message != null) {
            dialog_message.setGravity(android.view.Gravity.CENTER);

            dialog_message.setPadding(30, 10, 30, 10);
        }

        dialog.setTwoButtons(getResources().getString(R.string.local_image_delete_cancel), new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, getResources().getString(R.string.local_image_delete_ok), new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The reply comes back as 10817 and is handled by onResetPositionResult; no
                // progress indicator is shown for this request.
                ResetPresetCruiseRequest request = new ResetPresetCruiseRequest(cameraId);
                HttpResponse2 response = new HttpResponse2(10817);
                ApiClient.sendRequestWithAuth(apiHandler, request, response);
            }
        });
        dialog.setTitle("提示");
        dialog.setMessage((CharSequence) "确定要让摄像机回到原点处吗");

        dialog.show();
    }

    private void requestUnbind(String cameraId) {
        showWaitProgress(true, "");
        CameraUnbindRequest request = new CameraUnbindRequest(cameraId);
        // The reply is routed by code 1018 to onUnbindResult, with the camera id attached to the
        // response.
        HttpResponse2 response = new HttpResponse2(1018, 1);
        response.putStringParam("camera_id", cameraId);

        ApiClient.sendRequestWithAuth(apiHandler, request, response);
    }

    private void onUnbindResult(Message msg) {
        showWaitProgress(false, "");
        // A message with no reply object only hides the progress indicator, with no toast.
        if (msg != null && msg.obj != null) {
            // Success requires arg1 == 200 and result code 2000. On success the caller receives
            // RESULT_OK with no extras, and the screen closes.
            if (msg.arg1 == 200 && msg.arg2 == 2000) {
                // The caller receives RESULT_OK with no extras and the screen closes; the failure
                // branch keeps the screen open.
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showToast(getApplicationContext(), "解绑失败");
            }
        }
    }

    public void showRebootDialog() {
        SpannableString spannableString = new SpannableString("您确定重启吗？");

        final MessageDialog dialog = new MessageDialog(this);

        TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);

        if (dialog_message != null) {
            dialog_message.setGravity(android.view.Gravity.CENTER_VERTICAL | Gravity.LEFT);
            dialog_message.setPadding(30, 10, 30, 10);
        }

        dialog.setTwoButtons(getResources().getString(R.string.local_image_delete_cancel), new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        }, getResources().getString(R.string.local_image_delete_ok), new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestReboot(cameraId);
            }

        });

        dialog.setTitle("温馨提示");
        dialog.setMessage(spannableString);

        dialog.show();
    }

    private void requestReboot(String cameraId) {
        showWaitProgress(true, "");
        // A single setting request with "reboot" set to "1"; the reply comes back as 1118.
        CameraRecordSettingRequest request = new CameraRecordSettingRequest(cameraId, "reboot", "1");
        HttpResponse2 response = new HttpResponse2(1118);
        ApiClient.sendRequestWithAuth(apiHandler, request, response);
    }

    private void onRebootResult(Message msg) {
        showWaitProgress(false, "");
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            LogUtil.info("RebootCamera", "start RebootCamera");
            // Success only means the command was accepted; the screen does not wait for the camera
            // to restart.
            ToastUtil.showToast(this, "发送重启指令成功");
        } else {
            String errMsg = ApiConfig.getResultMessage(msg);
            ToastUtil.showToast(this, errMsg);
        }
    }

    private void onResetPositionResult(Message msg) {
        showWaitProgress(false, "");
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            ToastUtil.showToast(this, "让摄像机回到原点指令发送成功");
        } else {
            String errMsg = ApiConfig.getResultMessage(msg);
            ToastUtil.showToast(this, errMsg);
        }
    }

    private void sendStatusLed() {
        showWaitProgress(true, "");
        // Only the status light value is set, as the ninth string after the camera id; every other
        // position is passed as an empty string.
        CameraRecordSettingRequest request = new CameraRecordSettingRequest(cameraId,
                "", "", "", "", "", "", "", "", statusLed, "", "");
        HttpResponse2 response = new HttpResponse2(1113);
        ApiClient.sendRequestWithAuth(apiHandler, request, response);
    }

    private void onStatusLedResult(Message msg) {
        showWaitProgress(false, "");

        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            // The icon is redrawn from the already-flipped field only after a successful reply.
            updateSwitchIcon(statusLed, statusSwitch);
        } else {
            String errMsg = ApiConfig.getResultMessage(msg);

            ToastUtil.showToast(this, errMsg);
        }
    }

    private void sendMic() {
        showWaitProgress(true, "");
        // Only the mic value is set, as the tenth string after the camera id; all other positions
        // are empty strings.
        CameraRecordSettingRequest request = new CameraRecordSettingRequest(cameraId,
                "", "", "", "", "", "", "", "", "", micSwitchValue, "");
        HttpResponse2 response = new HttpResponse2(1114);
        ApiClient.sendRequestWithAuth(apiHandler, request, response);
    }

    private void onMicResult(Message msg) {
        showWaitProgress(false, "");

        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            updateSwitchIcon(micSwitchValue, micSwitch);
        } else {
            String errMsg = ApiConfig.getResultMessage(msg);

            ToastUtil.showToast(this, errMsg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first, but the flag is false until the sound-wave
        // dialog is confirmed, so no extra request is sent at startup. The flag is cleared only
        // when a request was actually sent.
        if (resetPendingFlag) {
            if (!TextUtils.isEmpty(cameraId)) {
                requestCameraInfo(cameraId);
                resetPendingFlag = false;
            }
        }
    }

    public boolean isSupportedVersion(String softVerKey) {
        // A null version gives false; otherwise CommonUtils.isHighPort decides.
        return softVerKey == null ? false : CommonUtils.isHighPort(softVerKey);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
