/*
 * Runs an SMS verification step for the mobile number stored in settings. Opening the page fetches
 * a server time, signs it and asks for an SMS code, then runs a 60-second countdown before another
 * code can be requested, and finally submits the entered code. Every network reply and every
 * countdown tick arrives on one Handler and is dispatched by message code: 1063 for the time, 1001
 * for the send result, 1119 for the verify result and 1 for a tick. A receiver registered at
 * runtime fills the code field from matching incoming SMS, and a successful verification stores a
 * flag and closes the page through the return button.
 */
package com.zalrerix.lelink2.setting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CaptchaRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.SmsCodeRequest;
import com.zalrerix.lelink2.api.UserProtectionRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.CryptoUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LCVerificationActivity extends LVBaseActivity {

	private RelativeLayout returnLayout = null;
	private ImageView returnButton = null;
	private TextView pageTitle;
	private TextView passwordHintText = null;
	private EditText captchaEdit = null;
	private TextView getCaptchaText = null;
	private RelativeLayout okButton = null;
	private final int mode = 1;
	/**
	 * Seconds left before another code may be requested; zero means the request button is usable.
	 * It is set to 60 after each send reply.
	 */
	private int countdownSeconds = 0;
	/**
	 * True while the send-SMS request is in flight; together with countdownSeconds it makes
	 * repeated taps on the request button do nothing.
	 */
	private boolean requesting = false;
	private Timer timer = null;
	private TimerTask timerTask = null;
	/**
	 * True while a chain of delayed tick messages is scheduled, so handleSendResponse never starts
	 * a second chain that would count down twice per second.
	 */
	private boolean timerRunning = false;

	private IntentFilter smsFilter;// 短信拦截
	private BroadcastReceiver smsReceiver;

	private final int maxRetries = 1;

	/**
	 * Matches exactly six digits that have no digit on either side: "code 123456." yields 123456,
	 * while a seven-digit run such as 1234567 yields nothing.
	 */
	private String verificationCodePattern = "(?<!\\d)\\d{6}(?!\\d)";

	private String mobile = "";

	@Override
	protected void setApiHandler() {//接口均在此Override
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each code here must equal the one given to HttpResponse2 when the matching
				// request is sent.
				switch (msg.what) {
				case 1063:
					handleCaptchaResponse(msg);
					break;
				case 1119: {
					handleVerifyResult(msg);
					break;
				}
				case 1:
					countdownTick();
					break;
				case 1001: {
					handleSendResponse(msg);
					break;
				}
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@SuppressLint("NewApi")
	protected void handleVerifyResult(Message msg) {
		showWaitProgress(false, "");
		// Success needs both HTTP status 200 in arg1 and API status 2000 in arg2.
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			ApiClient.getSettings(this).edit().putString("mainFlag", "1")
					.commit();
			// Going through the return button clears the handler queue, which stops pending
			// countdown ticks, before the page finishes.
			returnButton.callOnClick();
		} else {
			HttpResponse2 response = (HttpResponse2) msg.obj;
			try {
				// Shows the server's "msg" text; if the body has no such field, it falls back to a
				// message derived from the two status codes.
				JSONObject json = response.getJson();
				ToastUtil.show(this, json.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.show(this,
						ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
			}
		}
	}
	
	/**
	 * Handles the reply that carries the server time. On success it builds a signature from that
	 * time and sends the SMS request under code 1001; on failure it shows a modal dialog about
	 * requesting too often.
	 */
	protected void handleCaptchaResponse(Message msg) {
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			try {
				HttpResponse2 response = (HttpResponse2) msg.obj;
				JSONObject json = response.getJson();
				JSONObject result = json.getJSONObject("result");
				String server_time = result.getString("server_time");
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy年MM月dd日HH时mm分");
				// Format to minute precision and parse back, which drops the seconds: 1700000059
				// becomes 1700000040. Both steps use the device's default time zone.
				String time = sdf.format(Long.parseLong(server_time) * 1000L);
				server_time = sdf.parse(time).getTime() / 1000 + "";
				String content = server_time + "SIGN_SALT_PLACEHOLDER";
				String key = "SIGN_KEY_PLACEHOLDER";
				// The truncated time plus a fixed suffix is encrypted with a fixed key and
				// Base64-encoded without line breaks to form the signature.
				byte[] contentByte = content.getBytes();
				byte[] keyByte = CryptoUtil.encrypt(key.getBytes(), contentByte);
				String signature = new String(Base64.encode(keyByte,
						Base64.NO_WRAP));

				// 发送短信请求

				showWaitProgress(true, "");
				// Set before sending, so taps during the send are ignored.
				requesting = true;

				getCaptchaText.setTextColor(getResources().getColor(R.color.default_text_color));
				getCaptchaText.setText("验证码发送过程中");
				getCaptchaText.setTextSize(15);
				getCaptchaText.setEnabled(false);
				SmsCodeRequest request = new SmsCodeRequest(mobile, "0", signature);
				HttpResponse2 response2 = new HttpResponse2(1001, 1);
				ApiClient.sendRequestWithAuth(apiHandler, request, response2);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			MessageDialog mDialog = new MessageDialog(this);
			mDialog.setCancelable(false);
			mDialog.setMessageLeftAligned("获取验证码过于频繁，请您稍后重试！");
			mDialog.setSingleButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			mDialog.show();
		}
	}

	/**
	 * The countdown starts whether or not the send succeeded, so a failed send still waits 60
	 * seconds before a retry is allowed.
	 */
	private void handleSendResponse(Message msg) {
		showWaitProgress(false, "");
		requesting = false;
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			 passwordHintText.setText(
					 getResources().getString(R.string.get_password_sms_sent_hint) + mobile);
		} else {
			ToastUtil.show(this,
					ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}
		countdownSeconds = 60;
		// If a tick chain is already running, it simply continues from the reset value of 60.
		if (!timerRunning) {
			apiHandler.sendEmptyMessageDelayed(1, 1000);
			timerRunning = true;
		}
	}

	@Override
	protected void setUIHandler() {
		returnLayout = (RelativeLayout)findViewById(R.id.return_layout);
		returnButton = (ImageView)findViewById(R.id.return_button);
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Drops pending ticks and replies so that none are handled after finish.
				apiHandler.removeCallbacksAndMessages(null);
				finish();
			}
		});
		returnLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnButton.performClick();
			}
		});
		pageTitle = (TextView) findViewById(R.id.page_title);
		passwordHintText = (TextView) findViewById(R.id.get_password_text_hint);
		okButton = (RelativeLayout) findViewById(R.id.ok_button);
		getCaptchaText = (TextView) findViewById(R.id.get_captcha);
		captchaEdit = (EditText) findViewById(R.id.captcha);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (apiHandler != null) {
					Message msg = apiHandler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				}
			}
		};
		timer = new Timer();
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!validateCaptchaInput()) {
					// Do nothing.
				} else {
					String validateCapbility = "Y";
					requestVerify(validateCapbility);
				}
			}
		});
		getCaptchaText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Ignores taps during the countdown or while a send is in flight.
				if (countdownSeconds != 0 || requesting)
					return;
				String validateCapbility = null;
				if (validateCapbility != null) {
					ToastUtil.show(LCVerificationActivity.this, validateCapbility);
					return;
				}
				// The first step only fetches the server time; its handler, handleCaptchaResponse,
				// then sends the actual SMS request.
				CaptchaRequest request = new CaptchaRequest();
				HttpResponse2 response = new HttpResponse2(
						1063, 1);
				ApiClient.sendRequestWithAuth(apiHandler, request, response);
			}
		});
		captchaEdit.setVisibility(View.VISIBLE);
		getCaptchaText.setVisibility(View.VISIBLE);
		String title = getResources().getString(
				R.string.get_password_with_mobile_title_1);
		pageTitle.setText(title);
	}

	/**
	 * Called once per tick. It decrements the counter and reschedules itself one second later
	 * until the counter reaches zero, then re-enables the button and clears timerRunning. Starting
	 * from 60, the first tick shows 59 and the sixtieth re-enables the button.
	 */
	private void countdownTick() {
		// Guards against a stray tick arriving after the countdown has ended.
		if (countdownSeconds == 0) {
			return;
		}
		countdownSeconds--;
		if (countdownSeconds == 0) {
			getCaptchaText.setText("获取验证码");
			getCaptchaText.setTextColor(getResources().getColor(R.color.red_text_color));
			getCaptchaText.setTextSize(15);
			getCaptchaText.setEnabled(true);
			timerRunning = false;
		} else {
			getCaptchaText.setText(countdownSeconds + "秒后重新获取");
			getCaptchaText.setTextSize(15);
			apiHandler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	/**
	 * Only checks that the field is not empty; the code's format is left to the server.
	 */
	private boolean validateCaptchaInput() {
		boolean valid = true;
		if (TextUtils.isEmpty(captchaEdit.getText())) {
			ToastUtil.show(this, "请输入验证码");
			valid = false;
		}
		return valid;
	}

	private void requestVerify(String control) {
		UserProtectionRequest request = new UserProtectionRequest(captchaEdit.getText().toString(), control);
		HttpResponse2 response = new HttpResponse2(1119, 1);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification);

		mobile = ApiClient.getSettings(this).getString("mobile", "");
		// The handler must exist before the UI is set up, because the listeners and the initial
		// click send through apiHandler.
		setApiHandler();
		setUIHandler();
		applyCurrentTheme();
		
		smsFilter = new IntentFilter();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The highest priority lets this receiver come first when the broadcast is delivered in
		// order.
		smsFilter.setPriority(Integer.MAX_VALUE);

		smsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Each PDU is one SMS part and is decoded on its own.
				Object[] pdus = (Object[]) intent.getExtras().get("pdus");
				for (Object pdu : pdus) {
					SmsMessage message = SmsMessage
							.createFromPdu((byte[]) pdu);
					String body = message.getMessageBody();
					String from = message.getOriginatingAddress();

					// Only messages that contain both fixed phrases and have a sender address are
					// used; the first six-digit match fills the field.
					if (body.contains("示例品牌") && body.contains("密码重置验证码")) {
						if (!TextUtils.isEmpty(from)) {
							String code = extractCode(body);
							if (!TextUtils.isEmpty(code)) {
								captchaEdit.setText(code);
							}
						}
					}
				}
			}

		};
		this.registerReceiver(smsReceiver, smsFilter);
		
		// Requests a code as soon as the page opens, after the receiver is registered so the
		// arriving SMS can be caught.
		getCaptchaText.callOnClick();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a launched activity returns, this page stops its countdown and its queued messages,
		// passes the result code to its caller and closes.
		if (timerRunning && timer != null) {
			timer.cancel();
		}
		apiHandler.removeCallbacksAndMessages(null);
		apiHandler = null;
		this.setResult(resultCode);
		finish();
	}

	@Override
	public void onReturnKeyDown() {
		returnButton.performClick();
	}

	/**
	 * Returns null for empty text or when there is no six-digit match.
	 */
	private String extractCode(String text) {
		String code = null;
		if (!TextUtils.isEmpty(text)) {
			Pattern pattern = Pattern.compile(verificationCodePattern);
			Matcher matcher = pattern.matcher(text);
			if (matcher.find()) {
				code = matcher.group();
			}
		}
		return code;
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver at most once; setting it to null stops a second unregister
		// call.
		if (timer != null) {
			timer.cancel();
		}
		if (smsReceiver != null) {
			this.unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		super.onDestroy();
	}
}
