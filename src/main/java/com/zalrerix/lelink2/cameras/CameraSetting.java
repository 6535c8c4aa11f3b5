/*
 * Runs the waiting screen after a camera is set up by voice. It polls the server about every 5 s
 * for the bind or wireless-switch result while a one-second timer shows a rising percentage and an
 * image pulses. A single Handler on the main thread routes both timer ticks and API replies by
 * their what code. A success reply shows the success panel, whose check button scans the network
 * and finishes with VOICE_RESULT_OK. Tick 20 shows the retry prompt and tick 100 the failure page.
 * cancelTasks stops the timer, the animation and queued messages, so the order of setup in
 * onCreate matters.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.BindStatusQueryRequest;
import com.zalrerix.lelink2.api.DeviceSwitchWirelessRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.util.NewFontTextView;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraSetting extends Activity {

	private EditText voiceSettingName;
	private ImageView voiceSettingDelete;
	private TextView numberText;
	private TextView returnText;
	private ImageView cameraImage;
	public RelativeLayout checkLayout;
	private RelativeLayout returnLayout;
	private RelativeLayout retryLayout;
	private RelativeLayout loseLayout;
	private RelativeLayout tryLayout;
	private RelativeLayout hintLayout;
	private RelativeLayout voiceSettingLayout;
	private NewFontTextView noiseText;
	private RelativeLayout askSuccessLayout;
	private RelativeLayout successLayout;
	private RelativeLayout msgSuccessLayout;
	private TextView introText;
	private TextView retryText;
	private ImageView stepImage;
	private ImageView loseImage;
	private ImageView successImage;
	private ImageView hintImage;
	private ImageView titleImage;
	private ImageView successPageImage;
	private NewFontTextView promotion1Text;
	private NewFontTextView promotion2Text;
	private NewFontTextView msgSuccessText;

	private ImageView installationImage;
	private ImageView stepBackImage;
	private ImageView installStep1Image;
	private ImageView installStep2Image;
	private ImageView installStep3Image;

	/**
	 * The three timer states double as Handler message codes 0, 1 and 2. As constant final ints
	 * they can be switch labels, and 0 is also the what of a freshly obtained Message.
	 */
	private final int stateIdle = 0;
	private final int stateSuccess = 1;
	private final int stateFailed = 2;

	private TimerTask timerTask;
	private Timer timer;
	private Handler handler;

	private AnimationSet pulseAnimation;

	/**
	 * Seconds since startProgressTimer. It is written only on the Timer thread, and each tick
	 * sends a boxed copy in msg.obj.
	 */
	private int tickCount = 0;

	private String expNum;
	private String swnetKey;
	/**
	 * Both come from the last bind reply. msgText keeps its earlier value when a reply has no msg.
	 */
	private String bindStatus;
	private String msgText;

	private LVApplication app = null;
	/**
	 * Filled only by a bind_status "1" reply and then handed to the type screen. The
	 * wireless-switch success path leaves it unset.
	 */
	private String cameraId;

	private String cameraType;

	private SnapshotManager imageLoader = null;

	private final int totalSteps = 3;

	/**
	 * Non-null when the caller passed reset_net. It hides the name field and makes the check
	 * button skip the camera-type screen.
	 */
	private String resetNet;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Android requires window features to be requested before any content is set, so this
		// precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_setting);

		app = (LVApplication) this.getApplication();

		Intent intent = getIntent();

		// expNum feeds the bind query and swnetKey the wireless-switch request; app.lastTimestamp
		// decides which of the two is sent.
		expNum = intent.getStringExtra("exp_num");

		swnetKey = intent.getStringExtra("strSwnetKey");

		cameraType = intent.getStringExtra("type");

		if(getIntent().getStringExtra("reset_net") != null) {
			resetNet = getIntent().getStringExtra("reset_net");
		}

		imageLoader = SnapshotManager.getInstance();

		// bindViews reads resetNet and cameraType and uses imageLoader, so it must run after all
		// three are set above.
		bindViews();

		// The pulse must exist before startProgressTimer starts it, and the handler before the
		// query thread and the timer post to it.
		initAnimation(1.5f);
		initHandler();
		// 开始后台定时任务
		postStatusQuery();
		startProgressTimer();
	}

	public void postStatusQuery() {
		// The thread only posts 1066. The Handler was built on the main thread, so requestBinding
		// runs there, at once for this first query.
		new Thread() {
			public void run() {
				// 1066: query bind status
				handler.sendEmptyMessage(1066);
			}
		}.start();
	}

	public void startProgressTimer() {
		
		cameraImage.startAnimation(pulseAnimation);

		// A new Timer is made on each call, and resetting tickCount makes the first tick, one
		// second later, show 1%.
		timer = new Timer();
		tickCount = 0;
		timerTask = new TimerTask() {

			@Override
			public void run() {
				tickCount++;

				Message msg = Message.obtain();

				// Trace: ticks 1–19 and 21–99 send stateIdle carrying the count. Tick 20 sends
				// stateFailed with no obj. Tick 100 sends stateSuccess, whose handler cancels this
				// timer.
				if (tickCount == 20) {
					msg.what = stateFailed;
				} else if (tickCount < 100) {

					msg.what = stateIdle;
					msg.obj = tickCount;
				} else if (tickCount == 100) {
					msg.what = stateSuccess;
				}

				handler.sendMessage(msg);
			}
		};

		// Both the initial delay and the period are 1000 ms, so tick 100 arrives after about 100
		// seconds.
		timer.schedule(timerTask, 1000, 1000);
	}


    //视图绑定
	private void bindViews() {

		stepBackImage = (ImageView) findViewById(R.id.step_back);
		installationImage = (ImageView) findViewById(R.id.installation);
		installStep1Image = (ImageView) findViewById(R.id.installation_step_1);
		installStep2Image = (ImageView) findViewById(R.id.installation_step_2);
		installStep3Image = (ImageView) findViewById(R.id.installation_step_3);
		imageLoader.loadResourceImage(R.drawable.step_back, stepBackImage);
		imageLoader.loadResourceImage(R.drawable.installation,
				installationImage);
		imageLoader.loadResourceImage(R.drawable.installation_step_1,
				installStep1Image);
		imageLoader.loadResourceImage(R.drawable.installation_step_2,
				installStep2Image);
		imageLoader.loadResourceImage(R.drawable.installation_step_3,
				installStep3Image);

		returnLayout = (RelativeLayout) findViewById(R.id.return_button);
		titleImage = (ImageView) findViewById(R.id.page_title);
		successPageImage = (ImageView) findViewById(R.id.page_success);
		hintImage = (ImageView) findViewById(R.id.hint_step2);
		msgSuccessText = (NewFontTextView) findViewById(R.id.iv_set_msgsuccess);
		msgSuccessText.getPaint().setFakeBoldText(true);

		returnLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		askSuccessLayout = (RelativeLayout) findViewById(R.id.rl_ask_success);
		promotion1Text = (NewFontTextView) findViewById(R.id.iv_promotion1);
		promotion1Text.getPaint().setFakeBoldText(true);
		promotion2Text = (NewFontTextView) findViewById(R.id.iv_promotion2);
		promotion2Text.getPaint().setFakeBoldText(true);
		SpannableString spannableString = new SpannableString("如果您未听到“配置成功”的提示音，\r\n" +"请点击“重试”按钮");
		// End indices are exclusive. 7–11 colours the four characters inside the first quote pair.
		// 24-1 to 26-1, that is 23–25, colours the two inside the second pair, counting \r\n as
		// two characters. Editing the text means recounting these indices.
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.setup_special_color)), 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.setup_special_color)), 24-1, 26-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		promotion2Text.setText(spannableString);
		numberText = (TextView) findViewById(R.id.tv_number);
		cameraImage = (ImageView) findViewById(R.id.iv_camera_set);
		imageLoader.loadResourceImage(R.drawable.six_step_title, titleImage);
		imageLoader.loadResourceImage(R.drawable.installation_step_iv_2, hintImage);
		imageLoader.loadResourceImage(R.drawable.fifth_step_smallimg, cameraImage);
		retryLayout = (RelativeLayout) findViewById(R.id.bt_retry);
		retryLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		voiceSettingLayout = (RelativeLayout) findViewById(R.id.voice_setting_layout);
		voiceSettingName = (EditText) findViewById(R.id.voice_setting_name);
		// The default name is filled in, but the field is hidden just below. The delete icon only
		// clears it.
		voiceSettingName.setText(getString(R.string.camera_hint_name));
		
		voiceSettingLayout.setVisibility(View.GONE);
		voiceSettingName.setVisibility(View.GONE);
		
		voiceSettingDelete = (ImageView) findViewById(R.id.voice_setting_delete);
		msgSuccessLayout = (RelativeLayout) findViewById(R.id.rl_msgsuccess);
		successLayout = (RelativeLayout) findViewById(R.id.rl_success);
		checkLayout = (RelativeLayout) findViewById(R.id.bt_check);
		returnText = (TextView) findViewById(R.id.rl_btn1);
		successImage = (ImageView) findViewById(R.id.iv_set_success);
		
		// Repeats the hiding above and also makes the delete icon invisible for the reset flow.
		if(resetNet != null){
			voiceSettingLayout.setVisibility(View.GONE);
			voiceSettingName.setVisibility(View.GONE);
			voiceSettingDelete.setVisibility(View.INVISIBLE);
		}
		

		voiceSettingDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				voiceSettingName.setText("");
			}
		});


		checkLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches start a network-wide camera scan from the local IP and finish with
				// result VOICE_RESULT_OK. Only the non-reset path opens the camera-type screen with
				// camera_id.
				if(resetNet != null){
					//全网广播摄像机设备
					String strIPAdress = getLocalIp();
					// user_id comes from the API client's stored settings and falls back to an
					// empty string.
					String user_key = ApiClient.getSettings(getApplicationContext()).getString("user_id", "");

					BroadcastCameraIP.getInstance().GloablScanCamera(user_key, strIPAdress);

					setResult(LVAPIConstant.VOICE_RESULT_OK);
					finish();
				}else{
					// cameraId may still be null here when success came from the wireless-switch
					// reply.
					Intent intent = new Intent(CameraSetting.this, InstallSuccessSelectCameraType.class);
					intent.putExtra("camera_id", cameraId);

					startActivity(intent);

					//全网广播摄像机设备
					String strIPAdress = getLocalIp();
					String user_key = ApiClient.getSettings(getApplicationContext()).getString("user_id", "");

					BroadcastCameraIP.getInstance().GloablScanCamera(user_key, strIPAdress);

					setResult(LVAPIConstant.VOICE_RESULT_OK);
					finish();
				}
			}

		});

		hintLayout = (RelativeLayout) findViewById(R.id.rl_hint);
		stepImage = (ImageView) findViewById(R.id.iv_buzhou);

		RelativeLayout hintClick2 = (RelativeLayout) findViewById(R.id.iv_caozuoqueren);
		hintClick2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the hint overlay that introText opens.
				hintLayout.setVisibility(View.GONE);
			}
		});

		loseLayout = (RelativeLayout) findViewById(R.id.ll_lose);
		tryLayout = (RelativeLayout) findViewById(R.id.bt_try);
		introText = (TextView) findViewById(R.id.set_intro);
		noiseText = (NewFontTextView) findViewById(R.id.iv_too_noise);
		noiseText.getPaint().setFakeBoldText(true);
		retryText = (TextView) findViewById(R.id.rl_btn3);
		loseImage = (ImageView) findViewById(R.id.iv_setup_lose);
		// cameraType must be non-null here. "mini" picks one image set and any other value picks
		// the alternate set.
		if (cameraType.equals("mini")) {
			imageLoader.loadResourceImage(R.drawable.seven_step_img, successImage);
			imageLoader.loadResourceImage(R.drawable.eight_step_img, loseImage);
			imageLoader.loadResourceImage(R.drawable.installation_step_iv_3, stepImage);
			
		} else {
			imageLoader.loadResourceImage(R.drawable.seven_step_swanimg, successImage);
			imageLoader.loadResourceImage(R.drawable.eight_step_swanimg, loseImage);
			imageLoader.loadResourceImage(R.drawable.installation_step_swaniv_3, stepImage);
			
		}
		// The underline makes the intro read as a link; tapping it opens the hint overlay.
		introText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		introText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hintLayout.setVisibility(View.VISIBLE);
				hintLayout.setClickable(false);
			}
		});

	}

	private void initAnimation(float clip) {

		pulseAnimation = new AnimationSet(true);
		// Scales from 100% to clip (150% as called) about the image centre, while the alpha part
		// fades from 1 to 0 over the same 3000 ms.
		ScaleAnimation animation1 = new ScaleAnimation(1.0f, clip, 1.0f, clip,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation1.setDuration(3000);
		pulseAnimation.addAnimation(animation1);

		AlphaAnimation animation2 = new AlphaAnimation(1, 0);
		animation2.setDuration(3000);
		pulseAnimation.addAnimation(animation2);

		// fillAfter holds the enlarged, transparent end frame until the listener restarts the set.
		pulseAnimation.setFillAfter(true);

		pulseAnimation.setInterpolator(new AccelerateInterpolator());

		pulseAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Restarting from onAnimationEnd loops the pulse. cancelTasks nulls the field, and
				// that is what ends the loop.
				if (pulseAnimation != null) {
					cameraImage.startAnimation(pulseAnimation);
				}
			}
		});
	}

	/**
	 * 获取本机Ip地址。
	 * */
	public String getLocalIp() {
		WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		int ipAddress = mWifiInfo.getIpAddress();
		String strIP = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF)
				+ "." + ((ipAddress >> 16) & 0xFF) + "."
				+ (ipAddress >> 24 & 0xFF);
		// With no Wi-Fi address the int is 0, so the scan falls back to the limited broadcast
		// address.
		if (strIP.equals("0.0.0.0")) {
			strIP = "255.255.255.255";
		}
		return strIP;
	}

	protected void logResult(Message message) {
		// Handles message 2500: it logs result_code, then starts another status query even when
		// parsing fails.
		HttpResponse2 response = (HttpResponse2) message.obj;

		try {
			JSONObject json = response.getJson();
			Log.d("abcdeffff",
					String.format("resultcode ==> %s",
							json.getString("result_code")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		postStatusQuery();
	}

	protected void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Codes 0–2 come from the timer. 1066 triggers a query, 1065 and 6000 are the
				// reply tags set in requestBinding, and 2500 and 3 are other reply handlers.
				switch (msg.what) {
				case stateIdle:
					updateProgress(msg);
					break;

				case stateFailed:
					showTimeoutState();
					break;

				case stateSuccess:
					showRetryState();
					break;

				case 1066: {
					// A re-query that a late reply scheduled after the screen finished is dropped.
					if (!isFinishing())
						requestBinding();
				}
					break;
				case 1065:
					handleBindResult(msg);
					break;
				case 6000:
					handleSwitchResult(msg);
					break;
				case 2500:
					logResult(msg);
					break;

				case 3:
					handleResultCode(msg);
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	/**
	 * Reached at tick 20. The timer is not cancelled, so the next tick overwrites "20%" with 21%
	 * and counting continues.
	 */
	public void showTimeoutState() {
		promotion1Text.setVisibility(View.GONE);
		promotion2Text.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.VISIBLE);
		checkLayout.setVisibility(View.GONE);
		numberText.setText("20%");
	}

	public void updateProgress(Message msg) {
		// Unboxes the count. Only stateIdle ticks from the timer carry an Integer here.
		int percentage = (Integer) msg.obj;
		numberText.setText(percentage + "%");
	}

	/**
	 * Reached at tick 100. It swaps the waiting panel for the failure panel and sets up the retry
	 * button.
	 */
	public void showRetryState() {
		imageLoader.loadResourceImage(R.drawable.eight_step_title, titleImage);
		titleImage.setVisibility(View.VISIBLE);
		successPageImage.setVisibility(View.GONE);
		askSuccessLayout.setVisibility(View.GONE);
		loseLayout.setVisibility(View.VISIBLE);
		retryText.setText("重试");
		introText.setVisibility(View.VISIBLE);

		returnLayout.setVisibility(View.VISIBLE);

		tryLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CameraSetting.this,
						CameraSpeechSetup.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", cameraType);
				bundle.putInt("install_type", 0);
				intent.putExtras(bundle);
				// CLEAR_TOP returns to an existing speech-setup activity in the task and closes
				// the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// This stops the timer and also drops any queued 5 s re-query, ending the polling.
		cancelTasks();

	}

	/**
	 * The null checks let this run more than once, as on success followed by onDestroy.
	 * removeCallbacksAndMessages(null) drops every pending message, ticks and retries alike.
	 */
	public void cancelTasks() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (pulseAnimation != null) {
			pulseAnimation.cancel();
			pulseAnimation = null;
		}
	}

	protected void requestBinding() {

		// A value of exactly 1 sends the bind query tagged 1065. A larger value is sent itself, as
		// a string, in the switch request tagged 6000. A value of 0 or less sends nothing, so no
		// reply arrives and polling stops.
		if (app.lastTimestamp == 1) {
			BindStatusQueryRequest request = new BindStatusQueryRequest(
					expNum);
			HttpResponse2 response = new HttpResponse2(
					1065, 1);

			ApiClient.sendRequestWithAuth(handler, request, response);
		} else if (app.lastTimestamp > 1) {
			DeviceSwitchWirelessRequest request = new DeviceSwitchWirelessRequest(
					Long.toString(app.lastTimestamp), swnetKey);
			HttpResponse2 response = new HttpResponse2(
					6000, 1);
			ApiClient.sendRequestWithAuth(handler, request, response);
		}
	}

	protected void handleSwitchResult(Message msg) {
		// 4502 re-queries after 5 s. Success here needs both HTTP 200 and arg2 2000.
		if (msg.arg2 == 4502) {
			handler.sendEmptyMessageDelayed(
					1066, 5000);

		} else if (msg.arg1 == 200 && msg.arg2 == 2000) {
			HttpResponse2 response = (HttpResponse2) msg.obj;
			try {
				JSONObject json = response.getJson();
				String state = json.getString("switch_state");
				Log.d("SWNET", "state:"
						+ state
						+ " Key:"
						+ json.getString("switch_key")
						+ " deviceid:"
						+ json.getString("device_id"));
				// "true", matched case-insensitively, shows success and stops everything. Any
				// other state keeps polling every 5 s.
				if (state.equalsIgnoreCase("true") == true) {
					imageLoader.loadResourceImage(R.drawable.seven_step_title, successPageImage);
					successPageImage.setVisibility(View.VISIBLE);
					titleImage.setVisibility(View.GONE);
					retryLayout.setVisibility(View.GONE);
					askSuccessLayout.setVisibility(View.GONE);
					successLayout.setVisibility(View.VISIBLE);
					msgSuccessLayout.setVisibility(View.VISIBLE);
					returnLayout.setVisibility(View.GONE);
					checkLayout.setVisibility(View.VISIBLE);
					returnText.setText("返回设置页面");
					cancelTasks();
				} else {
					handler.sendEmptyMessageDelayed(
							1066, 5000);
				}
			} catch (Exception e) {
				// A parse failure only prints the trace and schedules no further query.
				e.printStackTrace();
			}
		} else {
			// Any other status shows the server error text; the dialog's button finishes the
			// screen.
			showMessageDialog(
					this,
					ApiConfig.getErrorMessage(msg.arg1,
							msg.arg2));
			cancelTasks();
		}
	}

    private void handleResultCode(Message msg) {

		// Handles message 3 by reading the integer result_code from the reply body.
		HttpResponse2 response = (HttpResponse2) msg.obj;
        try{
            JSONObject json = response.getJson();
        	if(json.has("result_code")){
                int resultCode = json.getInt("result_code");

				        // 2000 performs the same scan and VOICE_RESULT_OK finish as the check button. 4021
				        // shows the server's msg, and other codes are ignored.
				        if(resultCode == 2000){
					//全网广播摄像机设备
					String strIPAdress = getLocalIp();
					String user_key = ApiClient.getSettings(getApplicationContext()).getString("user_id", "");
	                BroadcastCameraIP.getInstance().GloablScanCamera(user_key, strIPAdress);
					setResult(LVAPIConstant.VOICE_RESULT_OK);
					finish();
                }
                else if(resultCode == 4021){
                	ToastUtil.showToast(this, json.getString("msg"));
                }
                else if(resultCode == 4000){
                	// 4000 and 5000 get fixed toasts. Any other code, or a body without
                	// result_code, changes nothing.
                	ToastUtil.showToast(this, "参数错误");
                }
                else if(resultCode == 5000){
                	ToastUtil.showToast(this, "服务器出错");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	protected void handleBindResult(Message msg) {
		// 4502 means not ready yet, so it re-queries in 5 s.
		if (msg.arg2 == 4502) {
			handler.sendEmptyMessageDelayed(
					1066, 5000);

		} else if (msg.arg1 == 200 || msg.arg2 == 2000) {
			// Unlike the switch handler, either HTTP 200 or arg2 2000 alone is enough to enter
			// this branch.
			HttpResponse2 response = (HttpResponse2) msg.obj;
			try {
				JSONObject json = response.getJson();
				// Any exception in this block, such as a missing bind_status, is swallowed and no
				// retry is scheduled.
				bindStatus = json.getString("bind_status");
				if (json.has("msg")) {
					msgText = json.getString("msg");
				}
				if (bindStatus != null) {
					if (bindStatus.equals("1")) {
						try {
							// camera_id is read in its own try, so a reply without it still shows
							// the success panel.
							cameraId = json.getString("camera_id");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						retryLayout.setVisibility(View.GONE);
						checkLayout.setVisibility(View.VISIBLE);
						askSuccessLayout.setVisibility(View.GONE);
						successLayout.setVisibility(View.VISIBLE);
						msgSuccessLayout.setVisibility(View.VISIBLE);
						returnLayout.setVisibility(View.GONE);
						imageLoader.loadResourceImage(R.drawable.seven_step_title, successPageImage);
						titleImage.setVisibility(View.GONE);
						successPageImage.setVisibility(View.VISIBLE);
						cancelTasks();
					} else if (bindStatus.equals("2")) {
						// Status "2" reports the account from msgText, which may come from this
						// reply or an earlier one.
						showMessageDialog(this, "摄像机已被绑定到:" + msgText + "账号下，请先解绑。");
						cancelTasks();
					} else {
						// Any other status is treated as still pending.
						handler.sendEmptyMessageDelayed(1066, 5000);
					}
				}
			} catch (Exception e) {
			}
		} else {
			showMessageDialog(this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
			cancelTasks();
		}

	}

	/**
	 * 显示消息提示框
	 * 
	 * @param context
	 * @param message
	 *            提示内容
	 */
	public void showMessageDialog(Context context, String message) {
		try {
			// Any exception while building or showing the dialog is dropped, leaving no dialog.
			// Callers have already cancelled polling by then.
			MessageDialog dialog = new MessageDialog(
					context);
			// The dialog cannot be dismissed by back, so the button is the only way out. It always
			// finishes with VOICE_RESULT_OK.
			dialog.setCancelable(false);
			dialog.setMessage(message);
			dialog.setSingleButton("确定",
					new View.OnClickListener() {
						public void onClick(View v) {
							setResult(LVAPIConstant.VOICE_RESULT_OK);
							finish();
						}
					});
			dialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread and drops queued messages so nothing touches views after
		// destruction. System.gc is only a request to the runtime.
		cancelTasks();
		
		System.gc();
		super.onDestroy();
	}
}
