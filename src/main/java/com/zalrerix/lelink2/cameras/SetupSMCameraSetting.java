/*
 * Runs the waiting step of camera setup: once created, it polls the server for the outcome while a
 * 60-second progress count and a looping pulse animation run on screen. All work reaches the UI
 * through one main-thread Handler keyed by message numbers: 1066 sends a query, whose reply
 * returns as 1065 (bind status) or 6000 (wireless switch) depending on app.lastTimestamp, and
 * timer ticks arrive as 0 and 1. A 2000 reply shows the success view, codes such as 4502 schedule
 * another query five seconds later, and when the count reaches 100 the failure view replaces the
 * wait. stopTimers ends polling, ticks and animation together, and the finished flag drops replies
 * that arrive afterwards. The check button and the no-result dialog start a camera scan with the
 * user id and local IP, then return VOICE_RESULT_OK.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.BindStatusQueryRequest;
import com.zalrerix.lelink2.api.DeviceSwitchWirelessRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.util.NewFontTextView;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class SetupSMCameraSetting extends Activity{
	private RelativeLayout wifiSettingLayout;
	private EditText wifiNameEdit;
	private ImageView wifiDeleteIcon;
	
	private NewFontTextView cameraText;
	
	private ImageView loseImage;
	private ImageView successImage;
	private ImageView stepBackIcon;
	public  RelativeLayout checkButton;
	/**
	 * Non-null when the "reset_net" extra is present; the check button then only rescans and
	 * returns instead of opening the camera-type screen, and the Wi-Fi name fields are hidden.
	 */
	private String resetNet;
	private final int stateIdle = 0;
	private final int stateDone = 1;
	private final int stateError = 2;
	
	private Handler handler;
	
	private RelativeLayout returnButton;
	private ImageView pageTitleImage;
	private ImageView pageSuccessImage;
	private ImageView cameraImage;
	private RelativeLayout retryButton;
	private RelativeLayout buttonsLayout;
	private RelativeLayout successButtonLayout;
	private TextView progressText;
	private RelativeLayout askSuccessLayout;//询问页面
	
	private RelativeLayout msgSuccessLayout;//msg配置成功页面
	private NewFontTextView promotionText;
	private AnimationSet animationSet;
	private Timer progressTimer;
	private TimerTask progressTask;
	private RelativeLayout contentLayout;
	/**
	 * Tick count of the progress timer, written on the timer thread and read on the main thread;
	 * 100 means the 60-second wait is over.
	 */
	private int progress = 0;
	
	private RelativeLayout successLayout;//配置成功页面
	private NewFontTextView msgSuccessText;
	
	/**
	 * Holds lastTimestamp, which picks both the polling request and the failure title.
	 */
	private LVApplication app = null;
	
	/**
	 * Set by showRetryView and onDestroy; once true, bind and switch replies are ignored.
	 */
	private boolean finished = false;
	private boolean gotResult = false;
	
	private RelativeLayout loseLayout;//配置失败页面
	/**
	 * Filled from a successful bind reply and passed on to InstallSuccessSelectCameraType; stays
	 * null otherwise.
	 */
	private String cameraId;
	private String expNum;
	private String swnetKey = null;
	private String errorMessage;
	
	private SnapshotManager snapshotManager = null;
	
	private final int maxRetries = 3;
	
	private RelativeLayout tryButton;
	private TextView introText;
	private TextView retryButtonText;
	private NewFontTextView tooNoiseText;
	private TextView checkButtonText;

	private static final int SCAN_CAMERA = 3;
	/**
	 * From the "yuntai_controll_install" extra: 1 and 0 each pick their own image pair in
	 * initViews, and any other value, including the default -1, picks the generic step images.
	 */
	private int installType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setupsm_setting);
		app = (LVApplication) getApplication();
		Intent intent = getIntent();
		installType = intent.getIntExtra("yuntai_controll_install",-1);
		expNum = intent.getStringExtra("exp_num");
        // swnetKey goes with the wireless-switch request, expNum with the bind-status query.
        swnetKey = intent.getStringExtra("strSwnetKey");
        if(getIntent().getStringExtra("reset_net") != null){
        	resetNet = getIntent().getStringExtra("reset_net");
        }
        snapshotManager = SnapshotManager.getInstance();
		// Order matters: initViews reads installType and resetNet set above, the handler must
		// exist before triggerCheck and the timer post to it, and startProgressTimer starts
		// animationSet, so initAnimation must run first.
		initViews();
		initHandler();
		initAnimation(1.5f);
		triggerCheck();
		startProgressTimer();
	}
	
	
	/**
	 * The thread only posts 1066, so sendQueryRequest and the request setup run on the main thread
	 * through the handler.
	 */
	public void triggerCheck() {//初始设置类似循环
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1066);
			}
		}.start();
	}
	public void startProgressTimer() {
		cameraImage.startAnimation(animationSet);
		progressTimer = new Timer();
		progress = 0;
		progressTask = new TimerTask() {
			@Override
			public void run() {
				progress++;
				Message msg = Message.obtain();
				// Ticks 1 to 99 carry the percentage: with a 600 ms period the 50th tick, 30
				// seconds in, shows "50%". Tick 100, at 60 seconds, sends message 1, which opens
				// the retry view.
				if(progress < 100) {
					msg.what = 0;
					msg.obj = progress;
				}
				else if(progress == 100){
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		};
		// First tick after 600 ms, then one every 600 ms.
		progressTimer.schedule(progressTask, 600, 600);//进度条显示
	}
	private void initViews(){
		stepBackIcon = (ImageView) findViewById(R.id.step_back);
		snapshotManager.loadResourceImage(R.drawable.step_back, stepBackIcon);
		
		msgSuccessText = (NewFontTextView) findViewById(R.id.iv_set_msgsuccess);
		msgSuccessText.getPaint().setFakeBoldText(true);
		successImage = (ImageView) findViewById(R.id.iv_set_success);
		loseImage = (ImageView) findViewById(R.id.iv_setup_lose);
		
		cameraText = (NewFontTextView) findViewById(R.id.camera_text);
		cameraText.getPaint().setFakeBoldText(true);
		String msg = "请根据您听到的提示音，\r\n点击下面按钮";
		SpannableString txt = new SpannableString(msg);
		int start = msg.indexOf("提示音");
		// Adding 3 spans the three characters of the searched word, which is coloured with
		// setup_special_color.
		int end = start + 3;
		txt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.setup_special_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cameraText.setText(txt);
		if (installType == 1){
			snapshotManager.loadResourceImage(R.drawable.yuntai_install_joinwrong_sr, loseImage);
			snapshotManager.loadResourceImage(R.drawable.yuntai_install_joinsucceed_sr, successImage);
		}else if (installType == 0){
			snapshotManager.loadResourceImage(R.drawable.yuntai_install_joinwrong, loseImage);
			snapshotManager.loadResourceImage(R.drawable.yuntai_install_joinsucceed, successImage);
		}else {
			snapshotManager.loadResourceImage(R.drawable.eight_step_img2, loseImage);
			snapshotManager.loadResourceImage(R.drawable.seven_step_img2, successImage);
		}
		
		returnButton = (RelativeLayout) findViewById(R.id.return_button);
		pageTitleImage = (ImageView) findViewById(R.id.page_title);
		pageSuccessImage  = (ImageView) findViewById(R.id.page_success);
		snapshotManager.loadResourceImage(R.drawable.fifith_step_title, pageTitleImage);
		snapshotManager.loadResourceImage(R.drawable.setup_seven_step_title, pageSuccessImage);
		// Hidden while waiting; showRetryView makes it visible. Leaving through it finishes
		// without setting a result.
		returnButton.setVisibility(View.GONE);
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		buttonsLayout = (RelativeLayout) findViewById(R.id.bt_btns);
		
		successButtonLayout = (RelativeLayout) findViewById(R.id.bt_success);
		askSuccessLayout = (RelativeLayout) findViewById(R.id.rl_ask_success);
		promotionText = (NewFontTextView) findViewById(R.id.iv_promotion2);
		promotionText.getPaint().setFakeBoldText(true);
		progressText = (TextView) findViewById(R.id.tv_number);
		cameraImage = (ImageView) findViewById(R.id.iv_camera_set);
		snapshotManager.loadResourceImage(R.drawable.fifth_step_smallimg, cameraImage);
		contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		
		retryButton = (RelativeLayout) findViewById(R.id.bt_retry);
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Returns from the ask view to the waiting content: shows the promotion text and step
		// title again and hides the buttons, success title, prompt and return button.
		successButtonLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				promotionText.setVisibility(View.VISIBLE);
				buttonsLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				pageSuccessImage.setVisibility(View.GONE);
				cameraText.setVisibility(View.GONE);
				returnButton.setVisibility(View.GONE);
				pageTitleImage.setVisibility(View.VISIBLE);
				snapshotManager.loadResourceImage(R.drawable.fifith_step_title, pageTitleImage);
			}
		});
		
		wifiSettingLayout = (RelativeLayout)findViewById(R.id.wifi_setting_layout);
		wifiNameEdit = (EditText) findViewById(R.id.wifi_setting_name);
		// Prefilled with camera_hint_name; the whole Wi-Fi setting block is hidden here and again
		// when resetNet is set.
		wifiNameEdit.setText(getString(R.string.camera_hint_name));
		wifiSettingLayout.setVisibility(View.GONE);
		wifiDeleteIcon = (ImageView) findViewById(R.id.wifi_setting_delete);
		
		msgSuccessLayout = (RelativeLayout) findViewById(R.id.rl_msgsuccess);
		successLayout = (RelativeLayout)findViewById(R.id.rl_success);
		checkButton = (RelativeLayout) findViewById(R.id.bt_check);
		checkButtonText = (TextView) findViewById(R.id.rl_btn1);
		if (resetNet != null) {
            wifiSettingLayout.setVisibility(View.GONE);
            wifiNameEdit.setVisibility(View.INVISIBLE);
            wifiDeleteIcon.setVisibility(View.INVISIBLE);
		}
		wifiDeleteIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wifiNameEdit.setText("");
			}
		});
		
		// Both branches start a camera scan with the current user id and local IP, then finish
		// with result VOICE_RESULT_OK. Only the first setup opens InstallSuccessSelectCameraType. cameraId
		// there may be null, for example after the wireless-switch path.
		checkButton.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				if(resetNet != null){
					   String localIp = getLocalIp();
				       String userid = ApiClient.getSettings(getApplicationContext()).getString("user_id", "");
				       BroadcastCameraIP.getInstance().GloablScanCamera(userid, localIp);
					   setResult(LVAPIConstant.VOICE_RESULT_OK);
					   finish();
				}else {
					Intent intent = new Intent(SetupSMCameraSetting.this, InstallSuccessSelectCameraType.class);
					intent.putExtra("camera_id", cameraId);
					startActivity(intent);

					String localIp = getLocalIp();
					String userid = ApiClient.getSettings(getApplicationContext()).getString("user_id", "");
					BroadcastCameraIP.getInstance().GloablScanCamera(userid, localIp);
					setResult(LVAPIConstant.VOICE_RESULT_OK);
					finish();
				}
			}
		});
				
		loseLayout = (RelativeLayout)findViewById(R.id.ll_lose);
		tryButton = (RelativeLayout)findViewById(R.id.bt_try);
		introText = (TextView)findViewById(R.id.set_intro);
		retryButtonText = (TextView)findViewById(R.id.rl_btn3);
		tooNoiseText = (NewFontTextView)findViewById(R.id.iv_too_noise);
		tooNoiseText.getPaint().setFakeBoldText(true);
		introText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//添加下划线
		introText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetupSMCameraSetting.this, SetupSMInstallProb.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Builds the pulse for cameraImage: over 3000 ms it grows from 1.0 to scale (1.5 from
	 * onCreate) about its centre while fading from opaque to transparent, at an accelerating rate,
	 * keeping the last frame.
	 */
	private void initAnimation(float scale) {
		animationSet = new AnimationSet(true);
		// 缩放动画
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, scale,
				1.0f, scale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(3000);
		animationSet.addAnimation(scaleAnimation);
		// 透明度变化
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(3000);
		animationSet.addAnimation(alphaAnimation);
		
		animationSet.setFillAfter(true);
		animationSet.setInterpolator(new AccelerateInterpolator());//加速插值器
		animationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Restarting on each end makes the pulse loop; the null check ends the loop once
				// stopTimers has cleared animationSet.
				if(animationSet != null) {
					cameraImage.startAnimation(animationSet);
				}
			}
		});
	}

	public String getLocalIp() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiInfo.getIpAddress packs the address low byte first, so the shifts below read the
        // octets in order: 0x0101A8C0 gives 192.168.1.1. Masking after the 24-bit shift drops sign
        // extension, so a first octet above 127 still reads correctly.
        int ipAddress = wifiInfo.getIpAddress();

        String ip = String.valueOf((ipAddress & 0xFF)) + "." +
                    String.valueOf(((ipAddress >> 8 ) & 0xFF)) + "." +
                    String.valueOf(((ipAddress >> 16) & 0XFF)) + "." +
                    String.valueOf((ipAddress >> 24) & 0XFF);
        // An address of 0 (no Wi-Fi address) is replaced by the broadcast address before it is
        // handed to the scan.
        if(ip.equals("0.0.0.0")){
        	ip = "255.255.255.255";
        }
        return ip;
	}
	
	
	/**
	 * Handles message 2500: logs the reply's result_code and then always queries again via
	 * triggerCheck, even when the code cannot be read.
	 */
	protected void logResultCode( Message msg) {
        HttpResponse2 res = (HttpResponse2) msg.obj;
        try{
            String resultCode = res.getJson().getString("result_code");
            Log.d("abcdeffff", String.format("resultcode ==> %s", resultCode));
        } catch (JSONException e) {
           e.printStackTrace();
        }
        triggerCheck();
	 }
	 /**
	  * Handles SCAN_CAMERA replies: 2000 starts the camera scan and finishes with VOICE_RESULT_OK,
	  * 4021 shows the server's msg, 4000 and 5000 show fixed texts, and other codes or replies
	  * without result_code do nothing.
	  */
	 private void handleScanResult(Message msg) {
	        HttpResponse2 res = (HttpResponse2) msg.obj;
	        try {
	            if ( res.getJson().has("result_code") ) {
	                int result_code = res.getJson().getInt("result_code");
	                if(result_code == 2000){
	                	String localIp = getLocalIp();
	                    String userid = ApiClient.getSettings(getApplicationContext()).getString("user_id", "");
	                    BroadcastCameraIP.getInstance().GloablScanCamera(userid, localIp);
	                    setResult(LVAPIConstant.VOICE_RESULT_OK);
		                finish();
	                } else if (result_code == 4021) {
		                ToastUtil.show(SetupSMCameraSetting.this, res.getJson().getString("msg"));
	                } else if (result_code == 4000) {
		                ToastUtil.show(SetupSMCameraSetting.this, "参数错误");
		            } else if (result_code == 5000) {
		                ToastUtil.show(SetupSMCameraSetting.this, "服务器出错");
		            }
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        
	    }

	protected void initHandler() {

		// Created on the main thread in onCreate, so every case, including request replies and
		// timer ticks, runs on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					updateProgress(msg);
					break;
				case 1:
					showRetryView();
					break;
					
				case 2:
					showTimeoutState();
					break;
				case SCAN_CAMERA:
		                handleScanResult(msg);
					break;
				case 1065:
					handleBindResponse(msg);
					break;
				case 1066:
					sendQueryRequest();
					break;
				case 2500:
					logResultCode(msg);
					break;
				case 6000:
					handleSwitchResponse(msg);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	
	}
	/**
	 * Handles message 2: swaps the check button for the retry button, which finishes the screen,
	 * and shows a fixed 60%.
	 */
	public void showTimeoutState() {
		retryButton.setVisibility(View.VISIBLE);
		checkButton.setVisibility(View.GONE);
		progressText.setText("60%");
	}
	public void updateProgress(Message msg) {
		// obj is the tick count boxed as an Integer by the timer task.
		int d = (Integer)msg.obj;
		progressText.setText(d + "%");
	}
	/**
	 * Reached from tick 100. Sets finished first so replies already queued are ignored, swaps to
	 * the failure layout, and on the bind path (lastTimestamp 1) shows the failure title. The try
	 * button reopens CameraSpeechSetup with CLEAR_TOP, so activities above an existing instance
	 * are closed.
	 */
	public void showRetryView() {//失败重试
		finished = true;
		handler.removeMessages(1066);
		if(app.lastTimestamp == 1){
			snapshotManager.loadResourceImage(R.drawable.eight_step_title, pageTitleImage);
			pageTitleImage.setVisibility(View.VISIBLE);
			pageSuccessImage.setVisibility(View.GONE);
		}
		askSuccessLayout.setVisibility(View.GONE);
		loseLayout.setVisibility(View.VISIBLE);
		buttonsLayout.setVisibility(View.GONE);
		retryButtonText.setText("重试");
		introText.setVisibility(View.VISIBLE);
		returnButton.setVisibility(View.VISIBLE);
		tryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetupSMCameraSetting.this, CameraSpeechSetup.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("type", "snow");
				mBundle.putInt("install_type", 0);
				intent.putExtras(mBundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		stopTimers();
		
	}
	/**
	 * removeCallbacksAndMessages(null) drops every pending message, including delayed 1066
	 * re-queries and queued ticks. The timer task and timer are cancelled and nulled, so repeated
	 * calls skip them, and nulling animationSet ends the pulse loop.
	 */
	public void stopTimers() {
		handler.removeCallbacksAndMessages(null);
		if(progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
		if(progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if(animationSet != null) {
			animationSet.cancel();
			animationSet = null;
		}
		
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event)  {
	    return false;
	}
	/**
	 * lastTimestamp selects the request: 1 asks the bind status for expNum (reply as 1065), above
	 * 1 asks the wireless-switch state with the timestamp and swnetKey (reply as 6000), and 0 or
	 * below sends nothing, leaving only the progress timer to end the wait.
	 */
	protected void sendQueryRequest() {
		if(app.lastTimestamp == 1){
			BindStatusQueryRequest bsr = new BindStatusQueryRequest(expNum);
			HttpResponse2 res = new HttpResponse2(1065, 1);
			ApiClient.sendRequestWithAuth(handler, bsr, res);
		} else if(app.lastTimestamp > 1){
			DeviceSwitchWirelessRequest dis = new DeviceSwitchWirelessRequest(Long.toString(app.lastTimestamp), swnetKey);
			HttpResponse2 res = new HttpResponse2(6000, 1);
			ApiClient.sendRequestWithAuth(handler, dis, res);
		}
	}
	protected void handleSwitchResponse(Message msg) {
		// After showRetryView has run, late switch replies are ignored.
		if(finished) return;
		// 4502 is checked before the status, so it re-queries in 5 s whatever arg1 holds.
		if(msg.arg2 == 4502) {
			handler.sendEmptyMessageDelayed(1066, 1000 * 5);
			return;
		}
		
		// An error is shown when the status is not 200 or the code is not 2000. Only a reply
		// matching both is parsed.
		if(msg.arg1 != 200 || msg.arg2 != 2000){
			showErrorDialog(this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
			stopTimers();
			return;
		}
		
		HttpResponse2 res = (HttpResponse2) msg.obj;
		try {
			// A missing field throws into the catch below, which schedules nothing, so polling
			// ends and only the progress timer closes the wait.
			String switchStatus = res.getJson().getString("switch_state");
			String key = res.getJson().getString("switch_key");
			String deviceId = res.getJson().getString("device_id");
			Log.d("SWNET","state:" + switchStatus + " Key:" + key + " deviceid:" + deviceId);
			// The state arrives as a string; anything but "true", in any letter case, polls again
			// in 5 s.
			if(switchStatus.equalsIgnoreCase("true")) {
				pageTitleImage.setVisibility(View.GONE);
				pageSuccessImage.setVisibility(View.VISIBLE);
				snapshotManager.loadResourceImage(R.drawable.seven_step_title, pageSuccessImage);
				retryButton.setVisibility(View.GONE);
				askSuccessLayout.setVisibility(View.GONE);
				successLayout.setVisibility(View.VISIBLE);
				msgSuccessLayout.setVisibility(View.VISIBLE);
				buttonsLayout.setVisibility(View.GONE);
				returnButton.setVisibility(View.GONE);			
				checkButton.setVisibility(View.VISIBLE);	
				checkButtonText.setText("返回设置页面");
				stopTimers();
			} else {
				handler.sendEmptyMessageDelayed(1066, 1000 * 5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reply to the bind-status query; arg1 and arg2 are handled like an HTTP status and a server
	 * result code.
	 */
	protected void handleBindResponse(Message msg) {
		if(finished) return;
		HttpResponse2 res = (HttpResponse2) msg.obj;
		if(msg.arg1 == 200) {
			gotResult = true;
			// 2000 means bound: camera_id is kept for the check button, the success layout
			// replaces the wait and all timers stop. A reply without camera_id still shows
			// success, with cameraId left null.
			if(msg.arg2 == 2000) {
				try {
					cameraId = res.getJson().getString("camera_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loseLayout.setVisibility(View.GONE);
				retryButton.setVisibility(View.GONE);
				checkButton.setVisibility(View.VISIBLE);
				askSuccessLayout.setVisibility(View.GONE);
				successLayout.setVisibility(View.VISIBLE);
				msgSuccessLayout.setVisibility(View.VISIBLE);
				returnButton.setVisibility(View.GONE);
				buttonsLayout.setVisibility(View.GONE);
				snapshotManager.loadResourceImage(R.drawable.seven_step_title, pageTitleImage);
				pageTitleImage.setVisibility(View.GONE);
				pageSuccessImage.setVisibility(View.VISIBLE);
				snapshotManager.loadResourceImage(R.drawable.seven_step_title, pageSuccessImage);
				stopTimers();
				handler.removeMessages(1066);
			} else if(msg.arg2 == 4500) {
				try {
					if(res.getJson().has("msg")) {
						errorMessage = res.getJson().getString("msg");
					}
					showErrorDialog(SetupSMCameraSetting.this, "摄像机已被绑定到:" + errorMessage + "账号下，请先解绑。");
					stopTimers();	
					handler.removeMessages(1066);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if(msg.arg2 == 4502) {//查询中，5秒后再查
				handler.sendEmptyMessageDelayed(1066, 1000 * 5);
			} else if(msg.arg2 == 5000) {  
				handler.sendEmptyMessageDelayed(1066, 1000 * 5);
			}
					
		} else {
			gotResult = false;
			// The no-result dialog needs progress exactly 100, which happens when a failed reply
			// is handled after the 100th tick but before its message 1 has opened the retry view;
			// other failed replies show the mapped error and stop the timers.
			if(!gotResult && progress == 100 ) {
				stopTimers();
				handler.removeMessages(1066);
				MessageDialog dialog = new MessageDialog(SetupSMCameraSetting.this);
				String msg2 = "没有获取到安装结果，请查看摄像机指示灯，如果为绿灯常亮，则已安装成功，否则请重新安装。";
				SpannableString videoSS = new SpannableString(msg2);
				// Colours three characters of the message, indices 23 to 25, in red.
				videoSS.setSpan(new ForegroundColorSpan(Color.parseColor("#DF4B59")), 23, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				dialog.setMessage(videoSS);
				// Unlike showErrorDialog, this button also starts the camera scan before returning
				// VOICE_RESULT_OK.
				dialog.setSingleButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
					   String localIp = getLocalIp();
				       String userid = ApiClient.getSettings(getApplicationContext()).getString("user_id", "");
				       BroadcastCameraIP.getInstance().GloablScanCamera(userid, localIp);
					   setResult(LVAPIConstant.VOICE_RESULT_OK);
					   finish();
					}
				});
				dialog.show();
			} else {
				showErrorDialog(SetupSMCameraSetting.this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
				stopTimers();
			}
		}
		
	}
	/**
	 * The dialog cannot be cancelled, so only its button closes it, and that finishes with result
	 * VOICE_RESULT_OK. Exceptions from showing it are dropped.
	 */
	public void showErrorDialog(Context context, String msg) {
		try{	
			MessageDialog dialog = new MessageDialog(context);
			dialog.setCancelable(false);
			dialog.setMessageLeftAligned(msg);
			dialog.setSingleButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(LVAPIConstant.VOICE_RESULT_OK);
					finish();
				}
			});
			dialog.show();
		} catch(Exception e) {}
	}
	
	@Override
	protected void onDestroy() {
		// finished is set so that replies posted after stopTimers are dropped by the reply
		// handlers.
		finished = true;
		stopTimers();
		System.gc();
		super.onDestroy();
	}
}
