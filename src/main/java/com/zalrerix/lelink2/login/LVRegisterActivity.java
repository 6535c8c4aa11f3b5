/*
 * Runs one screen in two modes, chosen by the "loginHaiwai" intent extra: new-user registration by
 * mobile SMS code or by email plus image captcha, or a phone-and-password login for overseas
 * numbers. Every network reply comes back through a single Handler and is routed by its message
 * code. A successful login runs a fixed chain: the login reply (1003) stores the credentials and
 * asks for basic config (10501), that reply fills app-wide statics and asks for domain config
 * (1050), and that reply sets the server hosts and opens the main screen. Sending an SMS code
 * first fetches the server time (1063), signs a token from it, then sends the code request (1001);
 * success starts a 60-second countdown driven by a Timer posting message 1. The country list gates
 * default country selection and optional auto-login through the initPending flag.
 */
package com.zalrerix.lelink2.login;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.api.ConfigRequest;
import com.zalrerix.lelink2.api.CountryListRequest;
import com.zalrerix.lelink2.api.DomainConfigRequest;
import com.zalrerix.lelink2.api.CaptchaRequest;
import com.zalrerix.lelink2.api.SmsCodeRequest;
import com.zalrerix.lelink2.api.IntlSmsCodeRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LoginRequest;
import com.zalrerix.lelink2.api.OverseaLoginRequest;
import com.zalrerix.lelink2.api.EmailRegisterRequest;
import com.zalrerix.lelink2.api.AppleOnlineOrderRequest;
import com.zalrerix.lelink2.api.MobileCaptchaCheckRequest;
import com.zalrerix.lelink2.api.OverseaMobileCaptchaCheck;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.base.FBaseActivity;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.download.LVClipDownloadService;
import com.zalrerix.lelink2.entity.CameraType;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.mqtt.LVMessageService;
import com.zalrerix.lelink2.player.VideoConfig;
import com.zalrerix.lelink2.util.Validators;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.CryptoUtil;
import com.zalrerix.lelink2.util.DesCipher;
import com.zalrerix.lelink2.util.ConfirmDialog;
import com.zalrerix.lelink2.util.Listener;
import com.zalrerix.lelink2.widget.MessageDialog;
import com.nornevel.fund.common.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnShowListener to fill ConfirmDialog text when it appears, and Listener so it can
 * pass itself as the callback of the email-success dialog, whose onChanged2 closes this screen.
 */
public class LVRegisterActivity extends FBaseActivity implements OnShowListener, Listener {

	/**
	 * Read in onCreate before setUIHandler runs, because setUIHandler wires different listeners
	 * and labels depending on it.
	 */
	private boolean overseasLogin;
	private RelativeLayout forgotPasswordLayout;
	private TextView forgotPasswordText;
	private LinearLayout overseasRegisterLayout;
	private TextView overseasLoginText;
	private TextView registerText;
	private RelativeLayout chooseCountryBar;
	private TextView countryNameText;
	private TextView countryCodeText;
	/**
	 * Country list sorted by pinyin, or null until it is cached or loaded; the chooser's result
	 * code is used as an index into it.
	 */
	private List<CountryInfo> countries;
	private LinearLayout captchaLayout;
	private EditText redCaptchaInput;
	private ImageView redCaptchaImage;
	private TextView noReceiveText;
	/**
	 * Also sets captchaRequired, which the login click reads to pick the request variant that
	 * carries captcha text and token. Each time the captcha is shown, a new token is generated and
	 * put in the image URL, and the same captchaToken is later sent with the login.
	 */
	private void setCaptchaVisible(boolean captchaVisible) {
		captchaRequired = captchaVisible;
		captchaLayout.setVisibility(captchaVisible ? View.VISIBLE : View.INVISIBLE);
		redCaptchaInput.setVisibility(captchaVisible ? View.VISIBLE : View.GONE);
		redCaptchaImage.setVisibility(captchaVisible ? View.VISIBLE : View.INVISIBLE);
		if (captchaVisible) {
			// Math.random() as text, e.g. "0.7342...", so each load yields a new token and a
			// freshly fetched image.
			captchaToken = String.valueOf(Math.random());
			String url = "https://captcha.example:443/v1/user/login/captcha?token=" + captchaToken;
			imageLoader.loadImageWithPlaceholder(url, R.drawable.captcha_default, redCaptchaImage);
		}
	}
	private ImageView returnButton = null;
	private Button captchaButton = null;
	private EditText mobileInput = null;
	private EditText captchaInput = null;
	private Button nextStepButton = null;
	private TextView hintText = null;
	private TextView registerMethodText = null;
	private TextView titleText = null;
	/**
	 * Flipped by registerMethodText; true means SMS-code registration, false means email
	 * registration.
	 */
	private boolean registerWithMobile = true;
	private ImageView captchaImage = null;
	/**
	 * Shared by the red login captcha and the email captcha image, so a request sends the token of
	 * whichever image was loaded last.
	 */
	private String captchaToken = "";
	/**
	 * Created once in setUIHandler and cancelled in onDestroy.
	 */
	private Timer timer = null;
	private TimerTask countdownTask = null;
	/**
	 * Guards the single schedule call, since java.util.Timer throws IllegalStateException if the
	 * same TimerTask is scheduled twice.
	 */
	private boolean timerScheduled = false;
	private final int requestCodeMain = 3;
	private final int requestCodeSetPassword = 1;
	private final int requestCodeCountry = 2;
	/**
	 * Same value as requestCodeSetPassword, so results from the set-password screen are handled by
	 * the requestCodeAlt branch of onActivityResult.
	 */
	private final int requestCodeAlt = 1;
	/**
	 * 0 means idle. It is set to 60 after a code is sent and drops by one per tick; any nonzero
	 * value blocks a new send.
	 */
	private int countdownSeconds = 0;
	/**
	 * True from the moment the signed SMS request is built until its 1001 reply arrives; blocks
	 * repeated taps on the code button.
	 */
	private boolean captchaSending = false;
	private SnapshotManager imageLoader = null;
	private BroadcastReceiver smsReceiver;
	private IntentFilter smsFilter;
	/**
	 * Matches six digits with no digit on either side: "code 123456." yields 123456, while
	 * "1234567" has no match.
	 */
	private String smsCodePattern = "(?<!\\d)\\d{6}(?!\\d)";
	/**
	 * Set from the chooser's result code in onActivityResult, or by selectDefaultCountry.
	 */
	private int selectedCountryIndex = 0;
	private CountryInfo selectedCountry = null;
	/**
	 * Changed only in onActivityResult, where it becomes false for country number "86" and true
	 * for any other; selectDefaultCountry leaves it unchanged.
	 */
	private boolean isOverseasCountry = false;
	private boolean captchaRequired = false;
	/**
	 * Taken from the "autoLogin" extra and cleared after the first attempt, so at most one
	 * automatic login runs.
	 */
	private boolean autoLoginPending = false;
	/**
	 * Stays true until a default country is selected, either in onResume when a list is already
	 * cached or in handleCountryList after the list loads.
	 */
	private boolean initPending = true;

	@Override
	protected void setApiHandler() {
		// Created during onCreate on the main thread, so handleMessage runs on the UI thread; this
		// is also how Timer ticks (what 1) reach the views. The 1103 reply requested by
		// requestAppVersion has no case and falls through to default.
		this.apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {
					tickCountdown();
					break;
				}
				case 1030: {
					handleVerifyPassed(msg);
					break;
				}
				case 1001: {
					handleSendCaptchaResult(msg);
					break;
				}
				case 1003: {
					handleRegisterResult(msg);
					break;
				}
				case 1063:{ //发送短信
					handleServerTime(msg);
					break;
				}
				case 10501:{ //基本信息
					handleBasicInfo(msg);
					break;
				}
				case 1050:
					handleDomainConfig(msg);
					break;
				case 1027:{	//邮箱注册， 成功
					handleEmailRegisterResult(msg);
					break;
				}
				case 1126:{
					handleCountryList(msg);
					break;
				}
				default:
					break;
				}
			}
		};
	}
	
		/**
		 * Accepts a reply only when HTTP status arg1 is 200 and API code arg2 is 2000. The
		 * result's domains are written into ApiConfig statics, and serverHost gets ":443/v1"
		 * appended, so "host.name" becomes "host.name:443/v1". A missing required key throws
		 * JSONException midway; any fields already assigned stay set, and an error dialog follows.
		 */
		private void handleDomainConfig(Message msg) {
			String errMsg = null;
			if(msg.arg1 == 200 && msg.arg2 == 2000){
				HttpResponse2 response = (HttpResponse2) msg.obj;
				try {
					JSONObject jsonObject = response.getJson().getJSONObject("result");
					ApiConfig.shadowHost = jsonObject.getString("shadow_domain");
					// Read through optStringSafe, so this is the only domain here whose absence
					// does not abort parsing.
					ApiConfig.localAddress = CommonUtils.optStringSafe(jsonObject,"shadow_domain_ssl");
					ApiConfig.twinkleHost = jsonObject.getString("twinkle_domain");
					ApiConfig.messageHost = jsonObject.getString("message_domain");

					ApiConfig.serverHost = jsonObject.getString("sirius_domain")+":443/v1";
					// Persisted to the "messageServer" setting, so the message host outlives this
					// process.
					ApiClient.getSettings(getApplicationContext()).edit().putString("messageServer", ApiConfig.messageHost).commit();

					requestAppVersion();

					goToMainScreen();
				} catch (final JSONException e) {
					errMsg = getString(R.string.error_domain_config_invalid_json);
					e.printStackTrace();
				}
			} else {
				errMsg = ApiConfig.getErrorMessage(msg.arg1, msg.arg2);
			}
			// errMsg stays null on success; in that case goToMainScreen has already hidden the
			// progress indicator.
			if (errMsg != null) {
				showWaitProgress(false, "");
				MessageDialog dialog = new MessageDialog(this);
				dialog.setMessage(errMsg);
				dialog.setSingleButton("确定",new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Returns 886, the same code used when the main screen is cancelled, so
						// the caller sees one exit code for both.
						setResult(886);
						finish();
					}
				});
				dialog.show();
			}
		}

	/**
	 * Sends the installed versionName with "2" under reply code 1103; a NameNotFoundException is
	 * only printed and nothing is sent.
	 */
	private void requestAppVersion() {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo info = null;
			info = packageManager.getPackageInfo(getPackageName(), 0);
			String versionApp = info.versionName;

			AppleOnlineOrderRequest appleOnlineOrderRequest = new AppleOnlineOrderRequest(versionApp, "2");
			HttpResponse2 checkLogin = new HttpResponse2(1103);
			ApiClient.sendRequestWithAuth(apiHandler, appleOnlineOrderRequest,
					checkLogin);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the old camera ids before starting the LAN scan with the stored user_id and the Wi-Fi
	 * IP. It then opens the main screen for a result, so cancelling there also finishes this
	 * screen. Finally it cancels notification 1 and starts the download service and the message
	 * service, passing the user_id to the message service.
	 */
	private void goToMainScreen() {
		showWaitProgress(false, "");
		ApiConfig.cameraIds.clear();
		String ip = this.getLocalIpAddress();
		String userName = ApiClient.getSettings(getApplicationContext())
				.getString("user_id", "");
		BroadcastCameraIP.getInstance().StartScanLocalCamera(userName, ip);
		getIntent();
		Intent intent = new Intent(this, LVMainActivity.class);
		intent.putExtra("type", "0");
		startActivityForResult(intent, requestCodeMain);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(1);

		Intent service = new Intent(LVRegisterActivity.this,
				LVClipDownloadService.class);
		service.setAction("Lelink2.LVClipDownloadService.start");
		startService(service);

		Intent messageService = new Intent(LVRegisterActivity.this,
				LVMessageService.class);
		messageService.setAction("subscribe");
		messageService.putExtra("user_id", ApiClient.getSettings(this)
				.getString("user_id", ""));
		startService(messageService);
	}

	/**
	 * WifiInfo gives the IPv4 address as an int, and the lowest byte is printed first: 0x0101A8C0
	 * gives 192.168.1.1.
	 */
	public String getLocalIpAddress() {
		WifiManager wifimanage = (WifiManager) getApplicationContext()
				.getSystemService(WIFI_SERVICE);// 获取WifiManager
		WifiInfo wifiinfo = wifimanage.getConnectionInfo();
		// 获取32位整型IP地址
		int ipAdd = wifiinfo.getIpAddress();
		// 把整型地址转换成“*.*.*.*”地址
		String strIp = "" + (ipAdd & 0xFF) + "." + ((ipAdd >> 8) & 0xFF) + "."
				+ ((ipAdd >> 16) & 0xFF) + "." + (ipAdd >> 24 & 0xFF);
		// With no Wi-Fi address the int is 0, and the all-ones broadcast address is returned in
		// its place.
		if(strIp.equals("0.0.0.0")){  //为防止得到0.0.0.0
			strIp = "255.255.255.255";
		}

		return strIp;
	}

	/**
	 * Handles the login reply (1003). On success it stores the flag ("-1" if missing), user_id,
	 * typed mobile, country code text and, if typed, the DES-encrypted password; onResume and
	 * handleCountryList read these back for auto-login. The basic-config chain then starts even if
	 * storing user_id threw.
	 */
	private void handleRegisterResult(Message msg) {
		// 登陆成功
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			HttpResponse2 response = (HttpResponse2) msg.obj;
			try {
				String mainFlag = response.getJson()
						.getJSONObject("user").getString("flag");
				ApiClient
						.getSettings(this)
						.edit()
						.putString("mainFlag",mainFlag)
						.commit();
			} catch (JSONException e) {
				e.printStackTrace();
				ApiClient
						.getSettings(this)
						.edit()
						.putString("mainFlag","-1")
						.commit();
			}
			try {
				if (ApiClient.getSettings(this) != null) {
					ApiClient
							.getSettings(this)
							.edit()
							.putString("user_id",
									response.getJson()
											.getJSONObject("user")
											.getString("user_id")).commit();
					ApiClient
							.getSettings(this).edit()
							.putString("mobile", mobileInput.getText().toString())
							.commit();
					ApiClient
							.getSettings(this).edit()
							.putString("code", countryCodeText.getText().toString())
							.commit();
					// In login mode captchaInput is the password field, so its text is what gets
					// encrypted here.
					if (captchaInput.getText().length() > 0) {
						ApiClient
								.getSettings(this)
								.edit()
								.putString("password",
										DesCipher.encrypt(captchaInput.getText().toString(), "YOUR_DES_KEY"))
								.commit();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			requestBasicInfo();
		} else {
			ToastUtil.show(this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
			// Only an HTTP 200 reply with an API code other than -1 carries error_count. Three or
			// more failures (count > 2) show the image captcha, so the next login must include it.
			if(msg.arg1 == 200 && msg.arg2 != -1){
				HttpResponse2 response = (HttpResponse2) msg.obj;
				try {
					int error_count = response.getJson().getInt("error_count");
					if (error_count > 2) {
						setCaptchaVisible(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 解析摄像头类型
	protected void parseCameraTypes(JSONObject jsonObject) {
		if (jsonObject.has("cameraType")) {
			JSONArray jsonArray = null;
			try {
				jsonArray = jsonObject.getJSONArray("cameraType");
			} catch (JSONException e1) {
				e1.printStackTrace();
				return ;
			}
			LVApplication.cameraTypes.clear();
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject dictCameraType;
				try {
					dictCameraType = jsonArray.getJSONObject(j);
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				CameraType cameratype = new CameraType();
				try {
					cameratype.setCameratype_id(dictCameraType
							.getString("cameratype_id"));
					cameratype.setCameratype_name(dictCameraType
							.getString("cameratype_name"));
					cameratype.setCameratype_img(dictCameraType
							.getString("cameratype_img"));
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				LVApplication.cameraTypes.add(cameratype);
			}
		}
	}

	// 解析清晰度
	protected void parseDefinitionConfig(JSONObject jsonObject) {
		if (jsonObject.has("DefinitionConfig")) {
			JSONArray jsonArray = null;
			try {
				jsonArray = jsonObject.getJSONArray("DefinitionConfig");
			} catch (JSONException e1) {
				e1.printStackTrace();
				return ;
			}
			LVApplication.players.clear();
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject DefinitionConfig;
				try {
					DefinitionConfig = jsonArray.getJSONObject(j);
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				VideoConfig player = new VideoConfig();
				try {
					player.setSerial(DefinitionConfig.getString("camera_name"));
					player.setName(DefinitionConfig.getString("bit_rate"));
					player.setFrameRate(DefinitionConfig.getString("frame_rate"));
					player.setAddress(DefinitionConfig.getString("definition"));
					player.setUsername(DefinitionConfig.getString("speed"));
					if (DefinitionConfig.has("r_x")) {
						player.setWidth(DefinitionConfig.getString("r_x"));
					}
					if (DefinitionConfig.has("r_y")) {
						player.setHeight(DefinitionConfig.getString("r_y"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				LVApplication.players.add(player);
			}
		}
	}

	/**
	 * Requests basic config with auth; the reply comes back as 10501 to handleBasicInfo.
	 */
	private void requestBasicInfo() {
		ConfigRequest configRequest = new ConfigRequest();
		HttpResponse2 login = new HttpResponse2(10501);
		ApiClient.sendRequestWithAuth(apiHandler, configRequest, login);
	}
	
	/**
	 * Requests the domain config with auth; the reply comes back as 1050 to handleDomainConfig. It
	 * is only called after basic config parses.
	 */
	private void requestServerConfig() {
			DomainConfigRequest request = new DomainConfigRequest();
			HttpResponse2 response = new HttpResponse2(1050);
			ApiClient.sendRequestWithAuth(apiHandler, request, response);
	}
	
	/**
	 * Each numeric field is copied into its LVApplication static only when it is non-empty and all
	 * digits, so "15" becomes 15, while "-1" or "1.5" is ignored and the old value is kept. A
	 * missing section key skips that whole section.
	 */
	private void handleBasicInfo(Message msg) {
		if(msg.arg1 == 200 && msg.arg2 == 2000){
			HttpResponse2 response = (HttpResponse2) msg.obj;
			try {
				JSONObject jsonObject = response.getJson().getJSONObject("data");

				if(jsonObject.has("RotateConfig")){
					String speedX = jsonObject.getJSONObject("RotateConfig").optString("speed_x");
					String speedY = jsonObject.getJSONObject("RotateConfig").optString("speed_y");
					String interval = jsonObject.getJSONObject("RotateConfig").optString("interval");
					if(!TextUtils.isEmpty(speedX)&&TextUtils.isDigitsOnly(speedX)){
						LVApplication.playerStateCode = Integer.valueOf(speedX);
					}
					if(!TextUtils.isEmpty(speedY)&&TextUtils.isDigitsOnly(speedY)){
						LVApplication.playerStatusCode = Integer.valueOf(speedY);
					}
					if(!TextUtils.isEmpty(interval)&&TextUtils.isDigitsOnly(interval)){
						LVApplication.streamState = Integer.valueOf(interval);
					}
				}

				if(jsonObject.has("newAlarmImageOfCamera")){
					String thinklife = jsonObject.getJSONObject("newAlarmImageOfCamera").optString("thinklife");
					if(!TextUtils.isEmpty(thinklife)&&TextUtils.isDigitsOnly(thinklife)){
						LVApplication.streamStatusCode = Integer.valueOf(thinklife);
					}
					String snowman1080 = jsonObject.getJSONObject("newAlarmImageOfCamera").optString("Snowman1080");
					if(!TextUtils.isEmpty(snowman1080)&&TextUtils.isDigitsOnly(snowman1080)){
						LVApplication.scanState = Integer.valueOf(snowman1080);
					}
					String snowman720 = jsonObject.getJSONObject("newAlarmImageOfCamera").optString("Snowman720");
					if(!TextUtils.isEmpty(snowman720)&&TextUtils.isDigitsOnly(snowman720)){
						LVApplication.scanProgress = Integer.valueOf(snowman720);
					}
				}
				if(jsonObject.has("cameraVoiceControl")){
					String snowman720P = jsonObject.getJSONObject("cameraVoiceControl").optString("Snowman720P");
					if(!CommonUtils.isNullOrEmptyText(snowman720P)&&TextUtils.isDigitsOnly(snowman720P)){
						LVApplication.scanCount = Integer.valueOf(snowman720P);
					}
					String snowman1080P = jsonObject.getJSONObject("cameraVoiceControl").optString("Snowman1080P");
					if(!CommonUtils.isNullOrEmptyText(snowman1080P)&&TextUtils.isDigitsOnly(snowman1080P)){
						LVApplication.scanErrorCount = Integer.valueOf(snowman1080P);
					}

					String thinklife = jsonObject.getJSONObject("cameraVoiceControl").optString("thinklife");
					if(!CommonUtils.isNullOrEmptyText(thinklife)&&TextUtils.isDigitsOnly(thinklife)){
						LVApplication.scanRetryCount = Integer.valueOf(thinklife);
					}
					String snowmanSR = jsonObject.getJSONObject("cameraVoiceControl").optString("SnowmanSR");
					if(!CommonUtils.isNullOrEmptyText(snowmanSR)&&TextUtils.isDigitsOnly(snowmanSR)){
						LVApplication.scanTimeoutCount = Integer.valueOf(snowmanSR);
					}
					String snowmanR = jsonObject.getJSONObject("cameraVoiceControl").optString("SnowmanR");
					if(!CommonUtils.isNullOrEmptyText(snowmanR)&&TextUtils.isDigitsOnly(snowmanR)){
						LVApplication.scanFoundCount = Integer.valueOf(snowmanR);
					}
				}

				// Both helpers keep the old lists when their key is absent, so a partial config
				// does not clear existing data.
				parseDefinitionConfig(jsonObject);
				parseCameraTypes(jsonObject);

				// Inside the try block, so a parse error above stops the chain with a toast and
				// never reaches the domain config step.
				requestServerConfig();
			} catch (JSONException e) {
				ToastUtil.show(mContext, "基础信息配置解析错误");
				e.printStackTrace();
			}
		}else{
			ToastUtil.show(mContext, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}
		// Runs on success, failure and parse error alike, so the progress started before login is
		// always dismissed here.
		showWaitProgress(false, "");
	}

	/**
	 * Reply to the CaptchaRequest sent by the code button. server_time is in seconds; formatting
	 * it to minute precision and parsing it back truncates the seconds, so 1700000059 becomes
	 * 1700000040. That minute value plus the sign key is encrypted with the cipher key and
	 * Base64-encoded without line wraps to form the token sent with the SMS request.
	 */
	protected void handleServerTime(Message msg) {
		if (msg.arg1==200 && msg.arg2==2000){
			try {
				HttpResponse2 response=(HttpResponse2) msg.obj;
				String timeStr = response.getJson().getJSONObject("result").getString("server_time");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
				String strDate = sdf.format(Long.parseLong(timeStr)*1000);
				Date date = sdf.parse(strDate);
				long timestamp = date.getTime()/1000;
				byte[] keyData = ApiConfig.getCipherKey().getBytes();
				byte[] charData = (timestamp  + "" + ApiConfig.getSignKey()).getBytes();
				byte[] tinyCode = CryptoUtil.encrypt(keyData, charData);
				String crc = new String(Base64.encode(tinyCode, Base64.NO_WRAP));
				// Progress and captchaSending are set before sending; handleSendCaptchaResult
				// clears both when reply 1001 arrives.
				showWaitProgress(true, "");
				captchaSending = true;
				captchaButton.setText("验证码发送过程中");
				captchaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				// Overseas numbers also send the country code. The domestic request passes "0"
				// here, whereas the no-receive link sends "1" with no token.
				if (isOverseasCountry) {
					IntlSmsCodeRequest httpRequest = new IntlSmsCodeRequest(mobileInput
							.getText().toString(),countryCodeText.getText().toString(), crc);
					HttpResponse2 response2 = new HttpResponse2(1001, 1);
					ApiClient.sendRequestWithAuth(apiHandler, httpRequest, response2);
				} else {
					SmsCodeRequest httpRequest = new SmsCodeRequest(mobileInput
							.getText().toString(), "0", crc);
					HttpResponse2 response2 = new HttpResponse2(1001, 1);
					ApiClient.sendRequestWithAuth(apiHandler, httpRequest, response2);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		}else{
			ToastUtil.show(this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}
	}

	/**
	 * On success, shows a dialog with this activity as its callback; confirming it runs
	 * onChanged2, which returns the email to the caller.
	 */
	private void handleEmailRegisterResult(Message msg) {
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			CommonUtils.showDialogWithCallback(this, getResources().getString(R.string.register_with_email_success), this);
		} else {
			ToastUtil.show(this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}
	}

	/**
	 * The country chooser returns the chosen list position as its result code. Any value other
	 * than RESULT_OK (-1) is used as an index, so 0 selects the first country. Country number "86"
	 * marks the number as domestic.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == requestCodeCountry){  //选择国家
			if(resultCode != RESULT_OK){
				selectedCountryIndex = resultCode;
				selectedCountry = countries.get(selectedCountryIndex);
				countryNameText.setText(selectedCountry.getCountryName());
				countryCodeText.setText(selectedCountry.getCountryNumber());
				if (selectedCountry.getCountryNumber().equalsIgnoreCase("86")) {
					isOverseasCountry = false;
				} else {
					isOverseasCountry = true;
				}
			}
		}   else if (requestCode == requestCodeAlt) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra("mobile", true);
				requestBasicInfo();
			}
		} else if (requestCode == requestCodeMain) {
			// Backing out of the main screen also closes this one, with code 886.
			if(resultCode == RESULT_CANCELED){
				setResult(886);
				this.finish();
			}
		}
	}

	/**
	 * Called on the UI thread once per second. The timer keeps running after 0 is reached, but
	 * each tick does nothing while the count is 0. From 60, the first tick shows 59.
	 */
	private void tickCountdown() {
		if (countdownSeconds != 0) { //计时
			countdownSeconds -= 1;

			if (countdownSeconds == 0) {
				captchaButton.setText("获取验证码");
				captchaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			} else {
				captchaButton.setText(countdownSeconds + "秒后重新获取");
				captchaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

			}
			// At exactly 20 seconds left, and only for mainland China, the "can't receive SMS"
			// link appears; from 60 down to 21 it stays hidden.
			if (countdownSeconds == 20 && selectedCountry.getCountryName().equalsIgnoreCase("中国大陆")) {
				//倒计时剩余20秒时，显示无法接收短信验证码的链接
				noReceiveText.setVisibility(View.VISIBLE);
			} else if (countdownSeconds <= 60 && countdownSeconds > 20) {
				//60秒期间，在倒计时到20秒之前，不显示无法接收短信的链接
				noReceiveText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * After the server accepts the SMS code, passes mobile, code, country code and mode to the
	 * set-password screen; its result comes back under request code 1.
	 */
	private void handleVerifyPassed(Message msg2) {
		if (msg2.arg1 == 200 && msg2.arg2 == 2000) {
			Intent intent = new Intent(this, com.zalrerix.lelink2.login.LVSetPasswordActivity.class);
			intent.putExtra("mobile", mobileInput.getText().toString());
			intent.putExtra("captcha", captchaInput.getText().toString());
			intent.putExtra("code", countryCodeText.getText().toString());
			intent.putExtra("register_with_mobile", registerWithMobile);
			startActivityForResult(intent, requestCodeSetPassword);
		} else {
			ToastUtil.show(this, ApiConfig.getErrorMessage(msg2.arg1, msg2.arg2));
		}
	}

	/**
	 * Clears the sending flag and the progress first, so every outcome re-enables the button. On
	 * success the count resets to 60. The timer is scheduled only on the first success, with a
	 * one-second delay and period; later successes just reset the count while the same task keeps
	 * ticking.
	 */
	private void handleSendCaptchaResult(Message message) {
		captchaSending = false;
		showWaitProgress(false, "");
		if (validAPIResponseMessage(message)) {
			hintText.setText(R.string.mobile_captcha_sent);
			countdownSeconds = 60;
			if (timerScheduled == false) {
				timer.schedule(countdownTask, 1000, 1000);
				timerScheduled = true;
			}
		} else if (message.arg2 == 4012) {
			MessageDialog dialog = new MessageDialog(this);
			OnClickListener negListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					mobileInput.setText("");
					captchaButton.setText("获取验证码");
					captchaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				}
			};
			OnClickListener posListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("mobile", mobileInput.getText().toString());
					setResult(0, intent);
					finish();
				}
			};
			dialog.setCancelable(false);
			dialog.setTitle("此账号已被注册");
			dialog.setMessage("此账号已被注册,换个账号重新注册或直接登录");
			dialog.setSecondButtons("重新注册", negListener, "直接登录", posListener);
			dialog.show();
		} else if (message.arg2 == 4015) {
			MessageDialog dialog = new MessageDialog(this);
			dialog.setCancelable(false);
			dialog.setMessageLeftAligned("获取验证码过于频繁，请您稍后重试！");
			dialog.setSingleButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(selectedCountry.getCountryName().equalsIgnoreCase("中国大陆")){
						noReceiveText.setVisibility(View.VISIBLE);
					}
				}
			});
			dialog.show();
		} else {
			ToastUtil.show(this, ApiConfig.getErrorMessage(message.arg1, message.arg2));
			captchaButton.setText("获取验证码");
			captchaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}
	}

	/**
	 * Binds views and wires listeners; most branches depend on overseasLogin. In login mode the
	 * code field becomes a masked password field, the code button is hidden, and next-step sends a
	 * login instead of a verification.
	 */
	@Override
	protected void setUIHandler() {
		mobileInput = (EditText) findViewById(R.id.mobile);
		captchaInput = (EditText) findViewById(R.id.captcha);
		if (overseasLogin){
			captchaInput.setHint("请输入密码");
			captchaInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		} else {
			// Leaving the code field with 1 to 20 seconds left shows the link for mainland China;
			// focusing the field hides it again.
			captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						//失去焦点且倒计时剩余不超过20秒时，显示无法收到短信的链接
						if (countdownSeconds <= 20 && countdownSeconds > 0 && selectedCountry.getCountryName().equalsIgnoreCase("中国大陆")) {
							noReceiveText.setVisibility(View.VISIBLE);
						}
					} else {
						noReceiveText.setVisibility(View.GONE);
					}
				}
			});
		}
		hintText = (TextView) findViewById(R.id.hint);

		returnButton = (ImageView) findViewById(R.id.return_button);
		// Returns result 0 and finishes; the surrounding back layout forwards its clicks here.
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(0);
				finish();
			}
		});
		findViewById(R.id.backLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				returnButton.performClick();
			}
		});

		captchaButton = (Button) findViewById(R.id.get_captcha_button);
		if (overseasLogin) {
			captchaButton.setVisibility(View.GONE);
		} else {
			captchaButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores taps while counting down, while a send is in flight, or before any
					// country has been selected.
					if (countdownSeconds != 0 || captchaSending) {
						return;
					} else if (selectedCountry == null) {
						return;
					}
					boolean proceed = false;
					String toast = null;

					if (mobileInput.getText().toString().trim().length() == 0) {
						toast = "手机号码不能为空";
					} else if (selectedCountry.getCountryName().equalsIgnoreCase("中国大陆")) {
						if (!Validators.isValidPhone(mobileInput.getText().toString().trim())) {
							toast = "请输入合法的手机号码";
						} else {
							proceed = true;
						}
					} else if (!(0 == Integer.parseInt(selectedCountry.getSortKey()) ||
							Integer.parseInt(selectedCountry.getSortKey()) == mobileInput.getText().toString().trim().length())) {
						toast = "请输入合法的手机号码";
					} else {
						proceed = true;
					}

					if (!proceed) {
						ToastUtil.show(getApplicationContext(), toast);
					} else {
						// This only fetches the server time (reply 1063); handleServerTime builds
						// the token and sends the actual SMS request.
						CaptchaRequest httpRequest = new CaptchaRequest();
						HttpResponse2 response = new HttpResponse2(1063, 1);
						ApiClient.sendRequestWithAuth(apiHandler, httpRequest, response);
					}
				}
			});
		}

		redCaptchaInput = (EditText) findViewById(R.id.captcha_red);
		redCaptchaImage = (ImageView) findViewById(R.id.image_captcha_red);
		captchaLayout = (LinearLayout) findViewById(R.id.ll_captcha);
		// Widens the red captcha input and image to the first value returned by
		// AppUtil.get40ScreenDispaly.
		int[] screenArgs = AppUtil.get40ScreenDispaly(this);
		int screenWidth = screenArgs[0];
		ViewGroup.LayoutParams params = redCaptchaInput.getLayoutParams();
		params.width = screenWidth;
		redCaptchaInput.setLayoutParams(params);
		ViewGroup.LayoutParams params2 = redCaptchaImage.getLayoutParams();
		params2.width = screenWidth;
		redCaptchaImage.setLayoutParams(params2);
		// Tapping reloads the captcha with a new token and clears the typed text, which belonged
		// to the previous image.
		redCaptchaImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				redCaptchaInput.setText("");
				captchaToken = String.valueOf(Math.random());
				String url = "https://captcha.example:443/v1/user/login/captcha?token=" + captchaToken;
				imageLoader.loadImageWithPlaceholder(url, R.drawable.captcha_default, redCaptchaImage);
			}
		});


		nextStepButton = (Button) findViewById(R.id.next_step_button);
		// Login checks run in order: phone length rule, password of 6 to 16 characters, then
		// captcha text when required. The request type depends on the country number: "86" uses
		// LoginRequest and others use OverseaLoginRequest. The captcha variants add the captcha
		// text and token and set enabled. Cookies are cleared before each request, the request
		// goes out without auth, and the reply code is 1003.
		if (overseasLogin) {
			nextStepButton.setText("登录");
			nextStepButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean proceed = false;
					String toast= null;
					if (!(0 == Integer.parseInt(selectedCountry.getSortKey()) ||
							Integer.parseInt(selectedCountry.getSortKey()) == mobileInput.getText().toString().trim().length())) {
						toast = "请输入合法的手机号码";
					} else if (captchaInput.getText().length() < 6 ||
							captchaInput.getText().length() > 16) {
						toast = getResources().getString(R.string.invalid_password);
					} else if (captchaRequired && redCaptchaInput.getText().toString().trim().length() == 0) {
						toast = getResources().getString(R.string.invalid_captcha);
					} else {
						proceed = true;
					}

					if (!proceed) {
						ToastUtil.show(getApplicationContext(), toast);
					} else {
						// Empty string when no uuid has been stored.
						String uuid = ApiClient.getSettings(LVRegisterActivity.this).getString("uuid", "");
						if (captchaRequired) {
							if(selectedCountry.getCountryNumber().equalsIgnoreCase("86")){
								LoginRequest loginRequest = new LoginRequest(mobileInput.getText().toString(),
										captchaInput.getText().toString(), redCaptchaInput.getText().toString(), captchaToken, uuid);
								loginRequest.enabled = true;
								HttpResponse2 login = new HttpResponse2(1003, 1);
								/** clear cookies **/
								ApiClient.clearCookies(mContext);
								ApiClient.sendRequest(apiHandler, loginRequest, login);
							}else{
								OverseaLoginRequest overseaLoginRequest = new OverseaLoginRequest(mobileInput.getText().toString(),
										countryCodeText.getText().toString(), captchaInput.getText().toString(), redCaptchaInput.getText().toString(), captchaToken, uuid);
								overseaLoginRequest.enabled = true;
								HttpResponse2 login = new HttpResponse2(1003, 1);
								/** clear cookies **/
								ApiClient.clearCookies(mContext);
								ApiClient.sendRequest(apiHandler, overseaLoginRequest, login);
							}

						} else {
							if(selectedCountry.getCountryNumber().equalsIgnoreCase("86")){//登陆
								LoginRequest loginRequest = new LoginRequest(mobileInput.getText().toString(),
										captchaInput.getText().toString(), uuid);
								HttpResponse2 login = new HttpResponse2(1003, 1);
								/** clear cookies **/
								ApiClient.clearCookies(mContext);
								ApiClient.sendRequest(apiHandler, loginRequest, login);
							}else{
								OverseaLoginRequest overseaLoginRequest = new OverseaLoginRequest(mobileInput.getText().toString(),
										countryCodeText.getText().toString(), captchaInput.getText().toString(), uuid);
								HttpResponse2 login = new HttpResponse2(1003, 1);
								/** clear cookies **/
								ApiClient.clearCookies(mContext);
								ApiClient.sendRequest(apiHandler, overseaLoginRequest, login);
							}


						}
					}
				}
			});
		} else {
			// Registration mode: after validation, mobile mode asks the server to check the SMS
			// code, and email mode submits the email registration directly.
			nextStepButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (validateInput()) {
						if (registerWithMobile) { //手机注册
							requestVerifyCode();
						} else {
							submitEmailRegister(); //邮箱确认
						}
					}
				}
			});
		}

		// Runs on the Timer thread and only posts what=1, so view changes happen in tickCountdown
		// on the handler's thread. apiHandler is assigned after this method returns, but the task
		// reads it only when it runs, after a successful send.
		countdownTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = apiHandler.obtainMessage();
				msg.what = 1;
				msg.sendToTarget();
			}
		};
		timer = new Timer();
		captchaImage = (ImageView) findViewById(R.id.image_captcha);
		titleText = (TextView) findViewById(R.id.register_title);
		if (overseasLogin) {
			captchaImage.setClickable(false);
			titleText.setText("海外手机号登录");
		}
		registerMethodText = (TextView) findViewById(R.id.register_method);
		// Switching mode flips registerWithMobile, swaps title, link, hint and input hint, and
		// clears both inputs. Email mode hides the code button and loads the email captcha with a
		// new token; switching back to mobile keeps that token.
		registerMethodText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				registerWithMobile = !registerWithMobile;
				titleText.setText(registerWithMobile ? R.string.register_with_mobile_title : R.string.register_with_email_title);
				registerMethodText.setText(registerWithMobile ? R.string.register_with_email : R.string.register_with_moible);
				hintText.setText(registerWithMobile ? R.string.register_with_mobile_hint : R.string.register_with_email_hint);
				mobileInput.setHint(registerWithMobile ? R.string.mobile_input_hint : R.string.email_input_hint);
				mobileInput.setText("");
				captchaInput.setText("");
				captchaButton.setVisibility(registerWithMobile ? View.VISIBLE : View.GONE);
				if (!registerWithMobile) {
					captchaToken = String.valueOf(Math.random());
					String url = "https://captcha.example:443/v1/user/register/email/captcha?token=" + captchaToken;
					imageLoader.loadImageWithPlaceholder(url, R.drawable.captcha_default, captchaImage);
					captchaImage.setScaleType(ScaleType.FIT_XY);
				}
			}
		});
		if (!overseasLogin) {
			captchaImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					captchaToken = String.valueOf(Math.random());
					String url = "https://captcha.example:443/v1/user/register/email/captcha?token=" + captchaToken;
					imageLoader.loadImageWithPlaceholder(url, R.drawable.captcha_default, captchaImage);
					captchaImage.setScaleType(ScaleType.FIT_XY);
				}
			});
		}

		// In login mode the terms are hidden, and the three links finish with results 0, 1 and 2,
		// leaving the next screen to the caller.
		TextView termsText = (TextView) findViewById(R.id.terms);
		overseasRegisterLayout = (LinearLayout)findViewById(R.id.login_haiwai_regist);
		overseasLoginText = (TextView)findViewById(R.id.tv_login_no_haiwai);
		registerText = (TextView)findViewById(R.id.tv_regist);
		forgotPasswordLayout = (RelativeLayout)findViewById(R.id.rl_login_password_forgot_red);
		forgotPasswordText = (TextView)findViewById(R.id.tv_password_forgot_red);
		if (overseasLogin) {
			termsText.setVisibility(View.GONE);
			overseasRegisterLayout.setVisibility(View.VISIBLE);
			forgotPasswordLayout.setVisibility(View.VISIBLE);
			overseasLoginText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					setResult(0, intent);
					finish();
				}
			});
			registerText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(1);
					finish();
				}
			});
			forgotPasswordText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(2);
					finish();
				}
			});
		} else {
			termsText.setText(Html.fromHtml("点击上面的下一步按钮，即表示你同意<font color=\"#476094\">《示例应用服务协议》。</font>"));
			termsText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LVRegisterActivity.this, LVUserTermsActivity.class);
					startActivity(intent);
				}
			});
		}
		// With no cached list, this only requests it; once loaded, the list is cached but the
		// chooser opens on the next tap. With a list, it opens the chooser for requestCodeCountry.
		chooseCountryBar = (RelativeLayout) findViewById(R.id.choose_country_bar);
		chooseCountryBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ApiClient.getDeviceList() == null || ApiClient.getDeviceList().size() == 0) {
					requestCountryList();
				} else {
					Intent intent = new Intent(LVRegisterActivity.this, LVChooseCountryActivity.class);
					startActivityForResult(intent, requestCodeCountry);
				}
			}
		});
		countryCodeText = (TextView) findViewById(R.id.country_number);
		countryNameText = (TextView) findViewById(R.id.country_name);
		noReceiveText = (TextView) findViewById(R.id.tv_no_receive);
		// Confirming the dialog sends an SMS request with "1" and no token through the same 1001
		// reply path, so success restarts the 60-second countdown.
		noReceiveText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MessageDialog dialog = new MessageDialog(LVRegisterActivity.this);
				dialog.setCancelable(false);
				dialog.setMessageLeftAligned(getString(R.string.camera_tv_no_receive));
				dialog.setSingleButton("确定", new OnClickListener() {
					@Override
					public void onClick(View view) {
						SmsCodeRequest httpRequest = new SmsCodeRequest(mobileInput
								.getText().toString(), "1", null);
						HttpResponse2 response2 = new HttpResponse2(1001, 1);
						ApiClient.sendRequestWithAuth(apiHandler, httpRequest, response2);
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Requests the country list with auth; the reply comes back as 1126.
	 */
	protected void requestCountryList() {
		CountryListRequest request = new CountryListRequest();
		HttpResponse2 response = new HttpResponse2(1126);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);
	}

	/**
	 * Builds countries from the reply, sorted by the pinyin value of each entry. A missing
	 * "country" array throws and is swallowed by the outer catch; an empty array changes nothing.
	 */
	protected void handleCountryList(Message message) {
		showWaitProgress(false, "");
		if (message.arg1 == 200 && message.arg2 != -1) {
			HttpResponse2 response = (HttpResponse2) message.obj;
			try {
				JSONArray ja = response.getJson().getJSONArray("country");
				CountryInfo[] deviceArray = null;
				if (ja != null && ja.length() > 0) {
					deviceArray = new CountryInfo[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						JSONObject countryJSON = (JSONObject) ja.get(i);
						CountryInfo countryInfo = new CountryInfo();

						countryInfo.setCountryEn(countryJSON.getString("abbre"));
						countryInfo.setCountryNumber(countryJSON.getString("country_code"));
						countryInfo.setCountryId(countryJSON.getString("country_id"));
						countryInfo.setCountryName(countryJSON.getString("name_cn"));
						// name_en is stored through setIsoCode, phone_length as the sort key used
						// by the length checks, and phone_rule as the region.
						countryInfo.setIsoCode(countryJSON.getString("name_en"));
						countryInfo.setSortKey(countryJSON.getString("phone_length"));
						countryInfo.setRegion(countryJSON.getString("phone_rule"));
						// 按拼音插入排序
						boolean exchanged = false;
						// Insertion: the new entry walks from slot 0 to the first entry whose
						// pinyin is not smaller, takes that slot, and carries each displaced entry
						// one slot right, ending in slot i. With [A, C] and a new B, B lands in
						// slot 1 and C moves to slot 2. An entry with equal pinyin goes before the
						// existing one.
						int insertPos = 0;
						while (insertPos < i) {
							if (deviceArray[insertPos].getPinyin().compareTo(
									countryInfo.getPinyin()) < 0) {
								insertPos++;
							} else {
								CountryInfo temp = deviceArray[insertPos];
								deviceArray[insertPos] = countryInfo;
								countryInfo = temp;
								insertPos++;
								exchanged = true;
								break;
							}
						}
						if (exchanged) {
							while (insertPos < i) {
								CountryInfo temp = deviceArray[insertPos];
								deviceArray[insertPos] = countryInfo;
								countryInfo = temp;
								insertPos++;
							}
							deviceArray[insertPos] = countryInfo;
						} else {
							deviceArray[insertPos] = countryInfo;
						}
					}
					CountryInfo[] countryArray = null;
					countries = new ArrayList<CountryInfo>();
					countryArray = deviceArray;
					for (int j = 0; j < countryArray.length; j++) {
						countries.add(countryArray[j]);
					}
					// The list is cached in ApiClient for later screens. Only the first load after
					// creation runs the default selection and any pending auto-login.
					if (countries != null && countries.size() != 0) {
						ApiClient.setDeviceList(countries);

						if (initPending) {
							initPending = false;
							selectDefaultCountry();
							if (autoLoginPending) {
								String uuid = ApiClient.getSettings(this).getString("uuid", "");
								String mobile = ApiClient.getSettings(this).getString("mobile", "");
								String code = ApiClient.getSettings(this).getString("code", "");
								String password = ApiClient.getSettings(this).getString("password", "");
								if (!TextUtils.isEmpty(password)) {
									password = DesCipher.decrypt(password, "YOUR_DES_KEY");
								}
								// Auto-login needs both a stored password and a stored mobile, and
								// it uses OverseaLoginRequest whatever the stored code is.
								if (!password.equalsIgnoreCase("") && !mobile.equalsIgnoreCase("")) {

									OverseaLoginRequest overseaLoginRequest = new OverseaLoginRequest(mobile,
											code, password, uuid);
									HttpResponse2 login = new HttpResponse2(1003, 1);
									ApiClient.clearCookies(mContext);
									ApiClient.sendRequest(apiHandler, overseaLoginRequest, login);
									autoLoginPending = false;
								} else {
									autoLoginPending = false;
								}
							}
						}

					} else {
						ToastUtil.show(getApplicationContext(), "无法获取国家代码列表，请检查您的网络");
						ApiClient.setDeviceList((List)null);
					}
				}
			} catch (Exception e) { // 解析异常
				e.printStackTrace();
			}
		} else {
			ToastUtil.show(this, ApiConfig.getErrorMessage(message.arg1, message.arg2));
		}
	}

	/**
	 * Extras are read before setUIHandler because its wiring depends on them; countries is taken
	 * from the ApiClient cache and may be null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_mobile);
		imageLoader = SnapshotManager.getInstance();
		mContext = this;
		overseasLogin = getIntent().getBooleanExtra("loginHaiwai", false);
		autoLoginPending = getIntent().getBooleanExtra("autoLogin", false);
		setUIHandler();
		setApiHandler();
		applyCurrentTheme();
		countries = ApiClient.getDeviceList();
		smsFilter = new IntentFilter();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Highest priority lets this receiver see SMS_RECEIVED broadcasts ahead of lower-priority
		// receivers; it stays registered until onDestroy.
		smsFilter.setPriority(Integer.MAX_VALUE);
		// For each PDU whose body contains both marker phrases and whose sender is non-empty,
		// copies the first six-digit code into the code field.
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				Object[] pdus = (Object[])bundle.get("pdus");
				for (Object pdu : pdus) {
					SmsMessage smg = SmsMessage.createFromPdu((byte[]) pdu);
					String body = smg.getMessageBody();
					String address = smg.getOriginatingAddress();
					if (body.contains("示例") && body.contains("注册验证码") && !TextUtils.isEmpty(address)) {
						String code = extractSmsCode(body);
						if (!TextUtils.isEmpty(code)) {
							captchaInput.setText(code);
						}
					}
				}
			}
		};
		registerReceiver(smsReceiver, smsFilter);
	}

	/**
	 * Runs on every resume, but initPending limits the setup to once. Without a list it shows
	 * progress and fetches it, and handleCountryList finishes the setup; with a cached list it
	 * selects the default country and runs any pending auto-login here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (initPending) {
			if (countries == null) {
				showWaitProgress(true, "");
				requestCountryList();
			} else {
				initPending = false;
				selectDefaultCountry();
				if (autoLoginPending) {
					String uuid = ApiClient.getSettings(this).getString("uuid", "");
					String mobile = ApiClient.getSettings(this).getString("mobile", "");
					String code = ApiClient.getSettings(this).getString("code", "");
					String password = ApiClient.getSettings(this).getString("password", "");
					if (!TextUtils.isEmpty(password)) {
						try {
							password = DesCipher.decrypt(password, "YOUR_DES_KEY");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Cleared before the emptiness check, so auto-login is tried at most once even
					// when nothing is stored.
					autoLoginPending = false;
					if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
						OverseaLoginRequest overseaLoginRequest = new OverseaLoginRequest(mobile,
								code, password, uuid);
						HttpResponse2 login = new HttpResponse2(1003, 1);
						ApiClient.clearCookies(mContext);
						ApiClient.sendRequest(apiHandler, overseaLoginRequest, login);
					}
				}
			}
		}
	}

	/**
	 * Looks up the stored "code" (default "86") in countries and selects the match; if several
	 * match, the last one wins. With no match, selectedCountry stays null and the code button does
	 * nothing. Login mode also refills the saved mobile.
	 */
	private void selectDefaultCountry() {
		String defaultCC = ApiClient.getSettings(this).getString("code", "86");
		for (int i=0; i<countries.size(); i++) {
			if (countries.get(i).getCountryNumber().equalsIgnoreCase(defaultCC)) {
				selectedCountryIndex = i;
				selectedCountry = countries.get(selectedCountryIndex);
				countryNameText.setText(selectedCountry.getCountryName());
				countryCodeText.setText(defaultCC);
				if (overseasLogin) {
					mobileInput.setText(ApiClient.getSettings(this).getString("mobile", ""));
				}
			}
		}
	}

	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
	}

	/**
	 * Asks the server to check the typed SMS code; overseas numbers also send the country code.
	 * The reply 1030 goes to handleVerifyPassed.
	 */
	private void requestVerifyCode() {
		if(isOverseasCountry){
			OverseaMobileCaptchaCheck overseaMobileCaptchaCheck = new OverseaMobileCaptchaCheck(
					mobileInput.getText().toString(),countryCodeText.getText().toString(),
					captchaInput.getText().toString());
			HttpResponse2 httpResponse = new HttpResponse2(1030);
			ApiClient
					.sendRequestWithAuth(apiHandler, overseaMobileCaptchaCheck, httpResponse);
		}else{
			MobileCaptchaCheckRequest captchaCheck = new MobileCaptchaCheckRequest(
					mobileInput.getText().toString(), captchaInput.getText()
					.toString());
			HttpResponse2 httpResponse = new HttpResponse2(
					1030);
			ApiClient
					.sendRequestWithAuth(apiHandler, captchaCheck, httpResponse);
		}

	}

	/**
	 * Checks run in order and only the first failure is shown. Mobile mode checks the phone format
	 * for domestic numbers and the length rule for overseas ones, email mode checks the address,
	 * and in every mode the code field must be non-blank (in email mode it holds the image captcha
	 * text).
	 */
	private boolean validateInput() {
		String toast = "";
		boolean valid = true;
		if(registerWithMobile && !isOverseasCountry && !Validators.isValidPhone(
				mobileInput.getText().toString().trim())) {
			toast = "请输入合法的手机号码";
			valid = false;
		} else if (registerWithMobile && isOverseasCountry && !(0 == Integer.parseInt(selectedCountry.getSortKey())
			|| Integer.parseInt(selectedCountry.getSortKey()) == mobileInput.getText().toString().trim().length())) {
			toast = "请输入合法的手机号码";
			valid = false;
		} else if (!registerWithMobile && !Validators.isValidEmail(mobileInput.getText().toString().trim())) {
			toast = "请输入合法的邮件地址";
			valid = false;
		} else if (captchaInput.getText().toString().trim().length() == 0) {
			toast = "请输入验证码";
			valid = false;
		} else {
			valid = true;
		}
		if(!valid){
			ToastUtil.show(getApplicationContext(), toast);
		}
		return valid;
	}

	/**
	 * Uses the ConfirmDialog extras: with "get_captcha" set, the text is the error message for the
	 * stored arg1/arg2; otherwise it is the "content" string.
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		final ConfirmDialog confirmDialog = (ConfirmDialog) dialog;
		confirmDialog.setSingleButtonMode(true);
		if (confirmDialog.getBooleanExtra("get_captcha")) {
			confirmDialog
					.setActionText(ApiConfig.getErrorMessage(
							confirmDialog.getIntExtra("msg.arg1", 0),
							confirmDialog.getIntExtra("msg.arg2", 0)));
		} else {
			confirmDialog.setActionText(confirmDialog
					.getStringExtra("content"));
		}
	}

	/**
	 * Sends email, typed captcha text and the token of the email captcha image that is currently
	 * loaded; the reply comes back as 1027.
	 */
	private void submitEmailRegister() {
		EmailRegisterRequest httpRequest = new EmailRegisterRequest(
				mobileInput.getText().toString(), captchaInput.getText()
				.toString(), captchaToken);

		HttpResponse2 response2 = new HttpResponse2(1027, 1);
		ApiClient.sendRequestWithAuth(apiHandler, httpRequest, response2);
	}

	/**
	 * Reports email registration to the caller with RESULT_OK, "mobile" false and the entered
	 * address.
	 */
	@Override
	public void onChanged2() {
		Intent intent = new Intent();
		intent.putExtra("mobile", false);  //邮箱注册
		intent.putExtra("email", mobileInput.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Cancels the timer so its thread stops posting ticks, and unregisters the SMS receiver;
	 * nulling the field guards against a second unregister.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onReturnKeyDown() {
		super.onReturnKeyDown();
	}

	/**
	 * Returns the first match of smsCodePattern, or null for an empty message or no match; the
	 * pattern is compiled on each call.
	 */
	private String extractSmsCode(String message) {
		String code = null;
		if (!TextUtils.isEmpty(message)) {
			Pattern pattern = Pattern.compile(smsCodePattern);
			Matcher matcher = pattern.matcher(message);
			if (matcher.find()) {
				code = matcher.group();
			}
		}
		return code;
	}

}
