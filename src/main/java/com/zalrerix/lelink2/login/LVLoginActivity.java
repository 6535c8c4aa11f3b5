/*
 * Drives the sign-in screen. On create it either sends the user to the intro screen or tries an
 * automatic login: a gesture check, a silent LenovoIDApi login, or the stored phone and password.
 * Replies come back to apiHandler as Messages whose what code picks the handler. A successful
 * login fetches the app config (10501), then the domain config (1050), which sets the ApiConfig
 * hosts and starts the main screen and services. State is shared through the ApiClient settings
 * store, static fields on ApiConfig, LVApplication and this class, and the loginInProgress flag,
 * which blocks repeat button logins.
 */
package com.zalrerix.lelink2.login;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.AppleOnlineOrderRequest;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.ConfigRequest;
import com.zalrerix.lelink2.api.CountryListRequest;
import com.zalrerix.lelink2.api.DomainConfigRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LenovoCheckRequest;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LoginRequest;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.base.InjectableActivity;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.download.LVClipDownloadService;
import com.zalrerix.lelink2.entity.CameraType;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.main.LVTrialActivity;
import com.zalrerix.lelink2.mqtt.LVMessageService;
import com.zalrerix.lelink2.player.VideoConfig;
import com.zalrerix.lelink2.ui.IntroActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.ConfirmDialog;
import com.zalrerix.lelink2.util.DensityUtil;
import com.zalrerix.lelink2.util.DesCipher;
import com.zalrerix.lelink2.util.DeviceSerialUtil;
import com.zalrerix.lelink2.util.KeyboardUtil;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SharedPrefsUtils;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.Validators;
import com.zalrerix.lelink2.widget.MessageDialog;
import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.nornevel.fund.GestureEditActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * Registers itself as a global layout listener so it can scroll the form above the soft keyboard.
 * As OnShowListener it fills in a ConfirmDialog's text when that dialog appears.
 */
public class LVLoginActivity extends InjectableActivity implements android.content.DialogInterface.OnShowListener, ViewTreeObserver.OnGlobalLayoutListener{
	/**
	 * Set in onCreate before initViews. The captcha image click handler and
	 * setCaptchaVisible(true) both load through it, so neither may run before onCreate assigns it.
	 */
	private SnapshotManager imageLoader = null;
	
	private EditText usernameEdit;
	private EditText passwordEdit;
	private EditText captchaEdit;
	
	private Button loginButton;

	private TextView registerView;
	private TextView overseasView;
	private TextView forgotPasswordView;
	private TextView trialView;
	private ImageView captchaImage;
	
	/**
	 * Filled by handleCountryResponse with entries sorted by pinyin, then handed to
	 * ApiClient.setDeviceList.
	 */
	private List<CountryInfo> countryList;
	
	/**
	 * Request codes for startActivityForResult. requestCodeLenovo is used for the register screen
	 * opened with loginHaiwai set to true, and requestCodeCaptcha for LVMainActivity.
	 */
	private final int requestCodeRegister = 1;
	private final int requestCodeLenovo = 2;
	private final int requestCodeCaptcha=3;
	
	/**
	 * Random number string sent both in the captcha image URL and in the captcha LoginRequest, so
	 * the typed answer is checked against the image fetched with that same token.
	 */
	private String captchaToken = "";
	/**
	 * Changed only by setCaptchaVisible. While true, validateInput requires a captcha entry and
	 * the login button builds the five-argument LoginRequest.
	 */
	private boolean captchaRequired = false;
	
	/**
	 * Set when the login button sends a request, and cleared when a reply arrives. While set,
	 * further button clicks are ignored.
	 */
	private boolean loginInProgress = false;
	private boolean registerInProgress = false;

	private MessageDialog errorDialog;

	/**
	 * Used as the request code for the forgot-password screen. onActivityResult handles it as a
	 * separate case.
	 */
	private final int resultCodeUnused = 4;
	/**
	 * Filled in onCreate from DeviceSerialUtil before autoLogin runs. Every LoginRequest built
	 * here carries it.
	 */
	private String deviceUuid = "";
	
	/**
	 * Request code whose RESULT_OK reply puts the returned "email" extra into the username field.
	 */
	private final int resultCodeUnused2 = 5;
	/**
	 * Starts at "0". startMainActivity replaces it with the launching intent's "type" extra when
	 * that extra exists, then forwards it to LVMainActivity.
	 */
	private String loginType = "0";

    /**
     * Main-thread Rx worker that runs the keyboard scroll animations. finish() unsubscribes it and
     * sets it to null, which makes onGlobalLayout do nothing afterwards.
     */
    private Scheduler.Worker scheduleWorker;
    /**
     * Records whether the keyboard was up at the last layout pass. onGlobalLayout uses it to run
     * each scroll animation once per show or hide. onKeyDown also overwrites it.
     */
    boolean keyboardShown = false;

	@BindView(R.id.root_layout)
	LinearLayout mMainLayout;

	/**
	 * The view bound here is the login button. Its bottom edge is the point onGlobalLayout scrolls
	 * into view above the keyboard.
	 */
	@BindView(R.id.login_login_btn_red)
	Button scrollToView;
	
	@Override
	public void onReturnKeyDown() {
		this.finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.login;
	}

	/**
	 * Shared by the 4051 "unauthorised" dialogs. errorDialog must be assigned before this listener
	 * can fire, and both handlers do so just before showing it.
	 */
	View.OnClickListener dismissListener = new View.OnClickListener() {
		public void onClick(View v) {
			showWaitProgress(false,"");
			errorDialog.dismiss();
		}
	};

	@Override
	protected void setApiHandler() {
		// new Handler() binds to the looper of the calling thread. onCreate calls this on the main
		// thread, so the handlers can touch views. The what codes come from the HttpResponse2
		// given to each request: 1003 for button and LenovoIDApi logins, 1042 for auto-login, 1050
		// for domain config, 1126 for the country list, 10031 for the LenovoIDApi check, 10500 for
		// trial and 10501 for app config. 1103, sent by requestDomainConfig, has no case here.
		apiHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1003:
						handleLoginResponse(msg);
						break;
					case 1042:
						handleLoginError(msg);
						break;
					case 1050:
						handleDomainConfigResponse(msg);
						break;
					case 1126:
						handleCountryResponse(msg);
						break;
					case 1201:
						handleUnusedResponse(msg);
						break;
					case 10031:
						handleLenovoLoginResponse(msg);
						break;
					case 10500:
						handleTrialDomainResponse(msg);
						break;	
					case 10501:
						handleConfigResponse(msg);
						break;			
				}
			}
		};
	}

	/**
	 * Acts only on HTTP 200 with arg2 other than -1. The "country" array is parsed into
	 * CountryInfo objects, sorted by pinyin, cached in ApiClient, and the overseas register screen
	 * is opened. An empty array, or a JSON error, opens nothing.
	 */
	protected void handleCountryResponse(Message msg) {
		
		if (msg.arg1 == 200 && msg.arg2 != -1) {
			HttpResponse2 response = (HttpResponse2) msg.obj;
			try {
				JSONArray jItems = response.getJson().getJSONArray("country");
				if (jItems != null && jItems.length() > 0) {
					CountryInfo[] items = new CountryInfo[jItems.length()];
					for (int i = 0; i < jItems.length(); i++) {
						JSONObject jItem = (JSONObject) jItems.get(i);

						CountryInfo info = new CountryInfo();
						info.setCountryEn(jItem.getString("abbre"));
						info.setCountryNumber(jItem.getString("country_code"));
						info.setCountryId(jItem.getString("country_id"));
						info.setCountryName(jItem.getString("name_cn"));
						info.setIsoCode(jItem.getString("name_en"));// 英文
						info.setSortKey(jItem.getString("phone_length"));
						info.setRegion(jItem.getString("phone_rule"));

						// 按顺序插入
						int j;
						for (j=0; j<i; j++) {
							if (items[j].getPinyin().compareTo(info.getPinyin()) < 0)
								continue;
							
							CountryInfo t = info;
							for (; j<i; j++) {
								info = items[j];
								items[j] = t;
								t = info;
							}
							break;
						}
						
						// If no existing entry sorts after the new one, j has reached i and the
						// new entry is appended at the end.
						items[j] = info;
					}
					
					// Caching the list in ApiClient lets later overseas clicks skip the request,
					// because that click handler checks getDeviceList() for null first.
					countryList = new ArrayList<CountryInfo>();
					for (int i=0; i<items.length; i++)
						countryList.add(items[i]);
					
					ApiClient.setDeviceList(countryList);
					Intent intent = new Intent(LVLoginActivity.this,
							LVRegisterActivity.class);
					intent.putExtra("loginHaiwai", true);
					this.startActivityForResult(intent, requestCodeLenovo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		LogUtil.error("LVLoginActivity", "LVLoginActivity  onDestroy");
		// The receiver is registered only by lenovoLogin, so it is unregistered only when that
		// happened. Resetting the flag keeps the two in step.
		if(receiverRegistered && intentReceiver != null){
			unregisterReceiver(intentReceiver);
			intentReceiver = null;
		}
		receiverRegistered = false;
		super.onDestroy();
	}
	
	/**
	 * Handles the 1050 reply that ends the login chain. It needs HTTP 200 with code 2000. The
	 * hosts in "result" go into ApiConfig, the message host is stored as "messageServer", a 1103
	 * request is sent, and startMainActivity opens the main screen and closes this one. Any
	 * failure shows a dialog whose button closes this screen.
	 */
	private void handleDomainConfigResponse(Message msg) {
		
		String error = null;
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			HttpResponse2 response = (HttpResponse2) msg.obj;
			try {
				JSONObject json = response.getJson();
				json = json.getJSONObject("result");
				
				// getString throws when a key is missing, which sends control to the invalid-JSON
				// message. optStringSafe does not throw, so "shadow_domain_ssl" may be absent.
				ApiConfig.shadowHost = json.getString("shadow_domain");
				ApiConfig.localAddress = CommonUtils.optStringSafe(json, "shadow_domain_ssl");
				ApiConfig.twinkleHost = json.getString("twinkle_domain");
				ApiConfig.messageHost = json.getString("message_domain");
				// Port and path are appended to the bare domain. For example, "h" becomes
				// "h:443/v1" here and "h:443" for SiriusServer_Address.
				ApiConfig.serverHost = json.getString("sirius_domain")+":443/v1";
				LVAPIConstant.SiriusServer_Address = json.getString("sirius_domain") + ":443";
				
				ApiClient.getSettings(getApplicationContext()).edit().putString("messageServer", ApiConfig.messageHost).commit();
				
				requestDomainConfig();
				
				startMainActivity();
				
			} catch (JSONException e) {
				error = getString(R.string.error_domain_config_invalid_json);
				e.printStackTrace();
			}
		} else {
			error = ApiConfig.getErrorMessage(msg.arg1, msg.arg2);
		}
		
		// error stays null only on the fully parsed success path, so the dialog appears for HTTP
		// or code failures and for parse errors alike.
		if (error != null) {
			MessageDialog dialog = new MessageDialog(this);
			dialog.setMessage(error);
			dialog.setSingleButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			dialog.show();
		}
		
		showWaitProgress(false, "");
	}
	
	/**
	 * Handles the 10500 reply for the trial button. It sets the same ApiConfig hosts as
	 * handleDomainConfigResponse but does not set SiriusServer_Address, sends no 1103 request, and
	 * opens LVTrialActivity without finishing this screen.
	 */
	private void handleTrialDomainResponse(Message msg) {
		
		String error = null;
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			HttpResponse2 response = (HttpResponse2) msg.obj;
			try {
				JSONObject json = response.getJson();
				json = json.getJSONObject("result");
				
				ApiConfig.shadowHost = json.getString("shadow_domain");
				ApiConfig.localAddress = CommonUtils.optStringSafe(json, "shadow_domain_ssl");
				ApiConfig.twinkleHost = json.getString("twinkle_domain");
				ApiConfig.messageHost = json.getString("message_domain");
				ApiConfig.serverHost = json.getString("sirius_domain")+":443/v1";
				
				ApiClient.getSettings(getApplicationContext()).edit().putString("messageServer", ApiConfig.messageHost).commit();
				
				startActivity(new Intent(LVLoginActivity.this, LVTrialActivity.class));
				
			} catch (JSONException e) {
				error = getString(R.string.error_domain_config_invalid_json);
				e.printStackTrace();
			}
		} else {
			error = ApiConfig.getErrorMessage(msg.arg1, msg.arg2);
		}
		
		if (error != null) {
			MessageDialog dialog = new MessageDialog(this);
			dialog.setMessage(error);
			dialog.setSingleButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			dialog.show();
		}
		
		showWaitProgress(false, "");
	}
	
	/**
	 * Handles the 10501 app config reply, which needs HTTP 200 with code 2000. Values from "data"
	 * are copied into static LVApplication fields, then the definition and camera type lists are
	 * rebuilt. Only then is global config (1050) requested, so the main screen opens after these
	 * values are in place. A parse error stops the chain with a toast.
	 */
	private void handleConfigResponse(Message msg) {
		
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			HttpResponse2 response = (HttpResponse2) msg.obj;
			try {
				JSONObject json = response.getJson();
				json = json.getJSONObject("data");
				if(json.has("RotateConfig")){
					String x_scale =  json.getJSONObject("RotateConfig").optString("speed_x");
					String y_scale =  json.getJSONObject("RotateConfig").optString("speed_y");
					String angle =  json.getJSONObject("RotateConfig").optString("interval");
					// Each value is taken only if it is a non-empty string of digits. A missing
					// key (optString gives ""), "-1" or "1.5" leaves the old static value in
					// place. A digit string above 2147483647 makes Integer.valueOf throw
					// NumberFormatException, which the JSONException catch does not handle.
					if(!TextUtils.isEmpty(x_scale) && TextUtils.isDigitsOnly(x_scale))
						LVApplication.playerStateCode = Integer.valueOf(x_scale);
					if(!TextUtils.isEmpty(y_scale) && TextUtils.isDigitsOnly(y_scale))
						LVApplication.playerStatusCode = Integer.valueOf(y_scale);
					if(!TextUtils.isEmpty(angle) && TextUtils.isDigitsOnly(angle))
						LVApplication.streamState = Integer.valueOf(angle);
				}
				if(json.has("newAlarmImageOfCamera")){
					String streamStatusCodeStr = json.getJSONObject("newAlarmImageOfCamera").optString("thinklife");
					if(!TextUtils.isEmpty(streamStatusCodeStr) && TextUtils.isDigitsOnly(streamStatusCodeStr))
						LVApplication.streamStatusCode = Integer.valueOf(streamStatusCodeStr);
					String scanStateStr = json.getJSONObject("newAlarmImageOfCamera").optString("Snowman1080");
					if(!TextUtils.isEmpty( scanStateStr) && TextUtils.isDigitsOnly(scanStateStr))
						LVApplication.scanState = Integer.valueOf(scanStateStr);
					String scanProgressStr = json.getJSONObject("newAlarmImageOfCamera").optString("Snowman720");
					if(!TextUtils.isEmpty(scanProgressStr) && TextUtils.isDigitsOnly(scanProgressStr))
						LVApplication.scanProgress = Integer.valueOf(scanProgressStr);
				} 
				if(json.has("cameraVoiceControl")){
					String scanCountStr = json.getJSONObject("cameraVoiceControl").optString("Snowman720P");
					if(!CommonUtils.isNullOrEmptyText(scanCountStr) && TextUtils.isDigitsOnly(scanCountStr))
						  LVApplication.scanCount = Integer.valueOf(scanCountStr);
					String scanErrorCountStr = json.getJSONObject("cameraVoiceControl").optString("Snowman1080P");
					if(!CommonUtils.isNullOrEmptyText(scanErrorCountStr) && TextUtils.isDigitsOnly(scanErrorCountStr))
						  LVApplication.scanErrorCount = Integer.valueOf(scanErrorCountStr);
					
					String scanRetryCountStr = json.getJSONObject("cameraVoiceControl").optString("thinklife");
					if(!CommonUtils.isNullOrEmptyText(scanRetryCountStr) && TextUtils.isDigitsOnly(scanRetryCountStr))
						  LVApplication.scanRetryCount = Integer.valueOf(scanRetryCountStr);
					
					String scanTimeoutCountStr = json.getJSONObject("cameraVoiceControl").optString("SnowmanSR");
					if(!CommonUtils.isNullOrEmptyText(scanTimeoutCountStr) && TextUtils.isDigitsOnly(scanTimeoutCountStr))
						  LVApplication.scanTimeoutCount = Integer.valueOf(scanTimeoutCountStr);
					
					String scanFoundCountStr = json.getJSONObject("cameraVoiceControl").optString("SnowmanR");
					if(!CommonUtils.isNullOrEmptyText(scanFoundCountStr) && TextUtils.isDigitsOnly(scanFoundCountStr))
						  LVApplication.scanFoundCount = Integer.valueOf(scanFoundCountStr);
				}
				// Both parsers clear their static list only after the array is read. A missing key
				// keeps the previous list.
				parseDefinitionConfig(json);
				parseCameraTypes(json);
				
				requestGlobalConfig();
				
			} catch (JSONException e) {
				ToastUtil.show(appContext, "基础信息配置解析错误");
				e.printStackTrace();
			}
		} else {
			ToastUtil.show(appContext, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}
		
		showWaitProgress(false, "");
	}
	
	/**
	 * Rebuilds LVApplication.cameraTypes from the "cameraType" array. An entry that is not an
	 * object, or lacks any of the three fields, is skipped, so the list holds only complete
	 * entries. If the value is not an array, the method returns before clearing.
	 */
	protected void parseCameraTypes(JSONObject json){
		if(json.has("cameraType")){
	
			JSONArray itemList = null;
			try {
				itemList = json.getJSONArray("cameraType");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			JSONObject item;
			LVApplication.cameraTypes.clear();
			for(int i = 0; i < itemList.length(); i++){
				try {
					item = itemList.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				
				CameraType type = new CameraType();
				try {
					type.setCameratype_id(item.getString("cameratype_id"));
					type.setCameratype_name(item.getString("cameratype_name"));
					type.setCameratype_img(item.getString("cameratype_img"));
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				
				LVApplication.cameraTypes.add(type);
			}
		}
		
	}
	
	/**
	 * Rebuilds LVApplication.players from "DefinitionConfig" using the same skip rules. The five
	 * named fields are required, while "r_x" and "r_y" are set only when present.
	 */
	protected void parseDefinitionConfig(JSONObject json){
		if(json.has("DefinitionConfig")){
	
			JSONArray itemList = null;
			try {
				itemList = json.getJSONArray("DefinitionConfig");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			JSONObject item;
			LVApplication.players.clear();
			for(int i = 0; i < itemList.length(); i++){
				try {
					item = itemList.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				
				VideoConfig videoConfig = new VideoConfig();
				try {
					videoConfig.setSerial(item.getString("camera_name"));
					videoConfig.setName(item.getString("bit_rate"));
					videoConfig.setFrameRate(item.getString("frame_rate"));
					videoConfig.setAddress(item.getString("definition"));
					videoConfig.setUsername(item.getString("speed"));
					if(item.has("r_x")){
					      videoConfig.setWidth(item.getString("r_x"));
					}
					if(item.has("r_y")){
						  videoConfig.setHeight(item.getString("r_y"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				
				LVApplication.players.add(videoConfig);
				
			}
		}
		
	}
	
	public String getLocalIp(){
		WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
		String ip = (ipAddress & 0xFF) + "." +
					 ((ipAddress >> 8) & 0xFF) + "." +
					 ((ipAddress >> 16) & 0xFF) + "." +
					 ( ipAddress >> 24 & 0xFF);
		 if(ip.equals("0.0.0.0"))
			 ip = "255.255.255.255";
		
		return ip;
	  }
 
	/**
	 * Sequence after a complete login: clear cached camera ids, start the local camera scan with
	 * the stored user_id and the Wi-Fi IP, open LVMainActivity, cancel notification 1, start the
	 * download and message services, then finish. Because finish() sets finishing, later
	 * onActivityResult calls on this instance return at once.
	 */
	private void startMainActivity() {
		
		showWaitProgress(false, "");
		ApiConfig.cameraIds.clear();
		//发送当前的IP 给底层，底层进行广播
		String ip =getLocalIp(); 
		String userId = ApiClient.getSettings(getApplicationContext()).getString("user_id", "");
		BroadcastCameraIP.getInstance().StartScanLocalCamera(userId,ip);
		
		Intent intent = getIntent();
		if(null != intent.getStringExtra("type")){
			loginType = intent.getStringExtra("type");
		}
		
		Intent i = new Intent(this, LVMainActivity.class);
		i.putExtra("type", loginType);
		startActivityForResult(i, requestCodeCaptcha);
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); // 消息管理类，参数为系统服务提供的名称 
		notificationManager.cancel(1); 
		
		Intent intent02 = new Intent(this, LVClipDownloadService.class);
		intent02.setAction("Lelink2.LVClipDownloadService.start");
		startService(intent02);
		
		Intent intent03 = new Intent(this, LVMessageService.class);
		intent03.setAction("subscribe");
		intent03.putExtra("user_id", ApiClient.getSettings(LVLoginActivity.this).getString("user_id", ""));
		startService(intent03);
		
		finish();
	}

	/**
	 * Handles auto-login replies (what 1042). Code -10000 or -1 only clears the flags and hides
	 * progress. 4051 shows the server's "user.content" text, falling back to the default text. Any
	 * other code stores the current token and the encrypted password, resets mainFlag to "-1", and
	 * continues to the app config request if validAPIResponseMessage accepts the message;
	 * otherwise it shows the error.
	 */
	private void handleLoginError(Message msg) {
		if (msg.arg1 == -10000 || msg.arg2 == -1) {
			// 隐藏等待框
			if (loginInProgress) {
				loginInProgress = false;
			}
			if (registerInProgress) {
				registerInProgress = false;
			}
			showWaitProgress(false, "");
		} else if(msg.arg2 == 4051) {
			HttpResponse2 response = (HttpResponse2) msg.obj;
			String content ="未授权！";
			try {
			JSONObject user = response.getJson().getJSONObject("user");
			 content = user.getString("content");
		  } catch (JSONException e) {
			e.printStackTrace();
		 }
			errorDialog = new MessageDialog(this);
			errorDialog.setMessage(content);
			errorDialog.setLeftButton("确定", dismissListener);
			errorDialog.show();
		}else {
			// The password is taken from the text field, which initViews filled from the stored
			// value, and written back through DesCipher with encryptDES set. The encrypt and
			// decrypt sites must use the same key string.
			if (ApiClient.getSettings(getApplicationContext()) != null) {
				ApiClient.getSettings(getApplicationContext()).edit()
						.putString("token", ApiClient.getToken()).commit();
				String password = passwordEdit.getText().toString();
				if (!TextUtils.isEmpty(password)) {
					try {
						ApiClient
								.getSettings(LVLoginActivity.this)
								.edit()
								.putString("password",
										DesCipher.encrypt(password, "YOUR_DES_KEY"))
								.commit();

						ApiClient.getSettings(LVLoginActivity.this).edit()
								.putBoolean("encryptDES", true).commit();
					} catch (Exception e) {
						e.getMessage();
					}
				}
			}		
			
			HttpResponse2 response = (HttpResponse2) msg.obj;
			
			// Both the try and the catch write "-1", so mainFlag ends as "-1" either way.
			try {
				ApiClient.getSettings(this).edit()
				.putString("mainFlag",  "-1").commit();
			} catch (Exception e) {
				e.printStackTrace();
				ApiClient.getSettings(this).edit()
				.putString("mainFlag",  "-1").commit();
			}
			
			if (validAPIResponseMessage(msg)) {
				requestAppConfig();

			} else {

				// 隐藏等待框
				showWaitProgress(false, "");

				ToastUtil.show(this,
						ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
			}
		}
	}

	/**
	 * Handles button logins and the follow-up to a LenovoIDApi check (what 1003). On failure it
	 * shows a dialog, turns on the captcha once the server's error_count passes 2, and clears the
	 * in-progress flags. On success it stores the user's id, mobile, encrypted password, token and
	 * code "86", records which login kind was used, and requests app config.
	 */
	private void handleLoginResponse(Message msg) {
		
		if (!validAPIResponseMessage(msg)) {
			// 隐藏等待框
			showWaitProgress(false, "");
			if(msg.arg2 == 4051) {
				HttpResponse2 response = (HttpResponse2) msg.obj;
				String content ="未授权！";
				try {
				content = response.getJson().getString("msg");
			  } catch (JSONException e) {
				e.printStackTrace();
			 }
				errorDialog = new MessageDialog(this);
				errorDialog.setMessage(content);
				errorDialog.setLeftButton("确定", dismissListener);
				errorDialog.show();
			}else {
			 if (!isFinishing() )
				{
				MessageDialog dialog = new MessageDialog(LVLoginActivity.this);
				dialog.setMessage(ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
				dialog.setSingleButton("确定", null);
				dialog.show();
			
				}
			}
	
			// Example: the third wrong password returns error_count 3, which is greater than 2, so
			// the captcha row appears and validateInput then requires it. If error_count is
			// missing, the JSONException is only logged.
			if (msg.arg1 == 200 && msg.arg2 != -1) {
				HttpResponse2 response = (HttpResponse2) msg.obj;
				try {
					if (response.getJson().getInt("error_count") > 2)
						setCaptchaVisible(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (loginInProgress) {
				loginInProgress = false;
			}

			if (registerInProgress) {
				registerInProgress = false;
			}
		} else {
			// 成功的返回
			loginInProgress = false;
			HttpResponse2 response = (HttpResponse2) msg.obj;
			
			try {
				ApiClient.getSettings(this).edit()
				.putString("mainFlag", response.getJson().getJSONObject("user").getString("flag")).commit();
			} catch (JSONException e1) {
				e1.printStackTrace();
				ApiClient.getSettings(this).edit()
				.putString("mainFlag", "-1").commit();
			}							
			// A JSONException anywhere in this block skips requestAppConfig. The user then stays
			// on this screen with progress hidden.
			String name = null;
			String password = null;
			try {		
				name = response.getJson().getJSONObject("user")
						.getString("mobile");
				password = passwordEdit.getText().toString();
				if (ApiClient.getSettings(this) != null) {
					ApiClient.getSettings(this).edit()
							.putString("user_id", response.getJson().getJSONObject("user")
									.getString("user_id")).commit();
					ApiClient.getSettings(this).edit().putString("mobile", name).commit();
					if (!TextUtils.isEmpty(password)) {

						try {
							ApiClient.getSettings(LVLoginActivity.this).edit()
									.putString("password", DesCipher.encrypt(password, "YOUR_DES_KEY"))
									.commit();

							ApiClient.getSettings(LVLoginActivity.this).edit()
									.putBoolean("encryptDES", true).commit();
						} catch (Exception e) {
							e.getMessage();
						}
					}
					ApiClient.getSettings(this).edit().putString("token", response.getJson().getString("token")).commit();
					ApiClient.getSettings(this).edit().putString("code", "86").commit();
					
					// Only handleLenovoLoginResponse puts this param on its HttpResponse2. Button
					// logins therefore take the first branch: record lastLenovoLogin as false and
					// remember the mobile number in the account list.
					String isLastLenovoLogin = response.getStringParam("isLastLenovoLogin");
					if(CommonUtils.isNullOrEmptyText(isLastLenovoLogin) || !isLastLenovoLogin.contains("true")) {
						

						ApiClient.getSettings(this).edit().putBoolean("lastLenovoLogin", false).commit();
						LogUtil.error("isLastLenovoLogin:", "LVLoginAcitity handleLoginResponse set isLastLenovoLogin:" + false);
						
						// Each stored map holds one entry whose key and value are both the mobile
						// number, so the first entry's value is compared. The list is saved only
						// when a new number is added.
						boolean existFlag = false;
						for (Map<String, Object> map : accountList) {
							if(map.entrySet().iterator().hasNext() && map.entrySet().iterator().next().getValue() != null && (map.entrySet().iterator().next().getValue().equals(name))) {
								existFlag = true;
								break;
							}
						}
						if(!existFlag) {
							Map<String, Object> data = new HashMap<String, Object>();
							data.put(name, name);
							accountList.add(data);
							saveAccounts(appContext,"account_key",accountList);

						}
					} else {
						ApiClient.getSettings(this).edit().putBoolean("lastLenovoLogin", true).commit();
						LogUtil.error("isLastLenovoLogin:", "LVLoginAcitity handleLoginResponse set isLastLenovoLogin:" + true);
					}

					// 获取用户配置
					requestAppConfig();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 隐藏等待框
			showWaitProgress(false, "");
		}	
	}
	
	private void handleUnusedResponse(Message msg) {
		
	}

	@Override
	protected void setUIHandler() {
		
	}
	
	/**
	 * Looks up the form views, fills them from stored credentials, and wires the listeners for
	 * login, captcha refresh, keyboard Done and the navigation links. accountListView is still
	 * null while this runs, because onCreate assigns it afterwards, so the touch handlers check it
	 * for null.
	 */
	private void initViews() {
		
		/*
		 * 初始化界面元素值
		 */
		usernameEdit = (EditText) findViewById(R.id.login_username_red);
		passwordEdit = (EditText) findViewById(R.id.login_password_red);

		// Returning false lets the field still receive the touch, so it gains focus and the
		// cursor, while the saved account list collapses.
		usernameEdit.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {  // 编辑框click事件时  关闭显示 曾经输入过的账号信息列表 
					if (accountListView != null && accountListView.getVisibility() != View.GONE) {
						accountListView.setVisibility(View.GONE);
						accountListIcon.setImageResource(R.drawable.yde_down_list);
					}
				} 
				
				return false;
			}
		});
		passwordEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {   // 编辑框click事件时  关闭显示 曾经输入过的账号信息列表 
					if (accountListView != null && accountListView.getVisibility() != View.GONE) {
						accountListView.setVisibility(View.GONE);
						accountListIcon.setImageResource(R.drawable.yde_down_list);
					}
				} 
				
				return false;
			}
		});

		// Fields are prefilled only when the stored code is "86". The password is decrypted only
		// when encryptDES is set. If decryption throws, the stored string is shown as it is.
		String code = ApiClient.getSettings(this).getString("code", "86");
		if (code.equalsIgnoreCase("86")) {
			usernameEdit.setText(ApiClient.getSettings(this).getString("mobile",""));	
			String password = ApiClient.getSettings(this).getString("password","");
			
			if (ApiClient.getSettings(this).getBoolean("encryptDES", false) &&
					!TextUtils.isEmpty(password)) {
				try {
					password = DesCipher.decrypt(password, "YOUR_DES_KEY");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			passwordEdit.setText(password);
			
			
			// Puts the cursor after the prefilled text instead of at the start.
			usernameEdit.setSelection(usernameEdit.getText().length());
			
			passwordEdit.setSelection(passwordEdit.getText().length());
		}
		
		loginButton = (Button) findViewById(R.id.login_login_btn_red);
		forgotPasswordView = (TextView)findViewById(R.id.tv_password_forgot_red);
		overseasView = (TextView)findViewById(R.id.tv_login_haiwai);
		lenovoIdView = (TextView)findViewById(R.id.tv_login_lenovo_id); // Lenovo ID login
		lenovoIdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lenovoLogin(false);
			}
		});
		registerView = (TextView)findViewById(R.id.tv_regist);
		trialView = (TextView)findViewById(R.id.tv_login_trial_red);
		
		captchaEdit = (EditText)findViewById(R.id.captcha_red);
		captchaImage = (ImageView)findViewById(R.id.image_captcha_red);
		// Each tap makes a new token and clears the old answer, because the server matches the
		// answer to the token in the image URL.
		captchaImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				captchaEdit.setText("");
				captchaToken = String.valueOf(Math.random());
				String captchaUrl = "https://api.example:443/v1/user/login/captcha?token=" + captchaToken;
				imageLoader.loadImageWithPlaceholder(captchaUrl, R.drawable.captcha_default, 
						captchaImage);
			}
		});
		
		// The IME Done action hides the keyboard and reuses the login button's click path.
		// Returning true consumes the action. The captcha field's listener below does the same.
		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					loginButton.performClick();
					return true;
				}
				return false;
			}
		});
		
		captchaEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					loginButton.performClick();
					return true;
				}
				return false;
			}
		});
		
		// Login: ignored while a login is pending, then validated. The reply is tagged 1003.
		// Cookies are cleared before sending, and a 10 second timeout is armed.
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断是否重复点击 
				if (loginInProgress == true)
					return;

				if (validateInput()) //判断输入是否合法
				{
					loginInProgress = true;
					
					// 显示等待框
					showWaitProgress(true, "");

					LoginRequest request;
					if (captchaRequired) {
						request = new LoginRequest(usernameEdit.getText().toString(), 
								passwordEdit.getText().toString(),
								captchaEdit.getText().toString(),
								captchaToken, deviceUuid);	
						// The captcha variant also sets enabled on the request.
						request.enabled = true;
					} else {
						request = new LoginRequest(usernameEdit.getText().toString(), 
								passwordEdit.getText().toString(),
								deviceUuid);	
					}
					
					HttpResponse2 response = new HttpResponse2(1003, 1);
					
					ApiClient.clearCookies(appContext);
					ApiClient.sendRequest(apiHandler, request, response);

					scheduleLoginTimeout();
				}
			}
		});
		

		// Without a cached country list, the list is fetched first, and handleCountryResponse
		// opens the screen once it arrives.
		overseasView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ApiClient.getDeviceList() == null) {
					// 需要先获取国家列表
					requestCountryList();
				} else {
					Intent intent = new Intent(LVLoginActivity.this,
							LVRegisterActivity.class);

					intent.putExtra("loginHaiwai", true);
					startActivityForResult(intent, requestCodeLenovo);
				}
			}
		});

		registerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// registerInProgress blocks opening the register screen while it is set.
				if (registerInProgress == false) {
					Intent intent = new Intent(LVLoginActivity.this,
							LVRegisterActivity.class);

					intent.putExtra("loginHaiwai", false);
					startActivityForResult(intent, requestCodeRegister);
				}
			}
		});
		
		trialView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestTrialConfig();
			}
		});
 
		forgotPasswordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(LVLoginActivity.this,
							LVGetPasswordBackViaMobileActivity.class);
					// resultCodeUnused serves as the request code here, which is how
					// onActivityResult recognises this screen's reply.
					startActivityForResult(intent, resultCodeUnused);
			}
		});
		
		// Hides the captcha row at start. This must come after captchaEdit and captchaImage are
		// found, because setCaptchaVisible touches both.
		setCaptchaVisible(false);
		
	    // Removed again in finish(), which also stops any scroll animation.
	    mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);// 为界面添加监听事件
	   
	}
	

	@Override
	protected void onResume()
	{
		super.onResume();
		
		LogUtil.error("LVLoginActivity", "LVLoginActivity  onResume");
		// Clears doLogout each time the screen returns to the front.
		ApiClient.getSettings(this).edit().putBoolean("doLogout", false).commit();
		
		// doClearPassword is a one-shot flag: it is reset and the field emptied. Otherwise, a set
		// gestureDone reruns autoLogin, which then skips the gesture step and resets gestureDone.
		if (ApiClient.getSettings(this).getBoolean("doClearPassword", false)) {
			ApiClient.getSettings(this).edit().putBoolean("doClearPassword", false).commit();
			passwordEdit.setText("");
		} else if (ApiClient.getSettings(this).getBoolean("gestureDone", false)) {
			autoLogin();
		}
	}

	/*
	 * 获取国家列表
	 */
	private void requestCountryList() {
		// Tagged 1126 so handleCountryResponse receives the reply.
		CountryListRequest request = new CountryListRequest();
		HttpResponse2 response = new HttpResponse2(1126);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);
	}
	
	@Override
	public void finish()
	{
		LVLoginActivity.this.overridePendingTransition(R.anim.fade_in,
                R.anim.fade_out);
		
        // Set before super.finish() so onActivityResult replies arriving afterwards are ignored.
        finishing  = true;
		
		super.finish();
		
		// Unsubscribing stops any running scroll animation. Setting the field to null makes
		// onGlobalLayout skip all work from now on.
		if (scheduleWorker != null) {
			   scheduleWorker.unsubscribe();
			   scheduleWorker = null;
		}
		
		// removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN), so older versions use
		// the deprecated removeGlobalOnLayoutListener.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { 
			mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			mMainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}
	

	@Override
	protected void onPause()
	{
		super.onPause();
		
		LogUtil.error("LVLoginActivity", "LVLoginActivity  onPause");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		LogUtil.error("LVLoginActivity", "LVLoginActivity  onStop");
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		LogUtil.error("LVLoginActivity", "LVLoginActivity  onRestart");
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		LogUtil.error("LVLoginActivity", "LVLoginActivity  onStart");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After finish() no result changes this screen, including results from screens it opened.
		if(finishing)
			return;
		
		switch (requestCode) {
		case requestCodeRegister:
			// Register screen result. RESULT_OK with the "mobile" boolean extra means the user is
			// already signed in, so only app config is requested. RESULT_OK without it fills in
			// the new account. Any other result with a "mobile" string extra also fills the
			// fields. The RESULT_OK branch reads data without a null check, so that reply must
			// carry an Intent.
			final Boolean register = resultCode == RESULT_OK;
			if (register){
				if ( data.getBooleanExtra("mobile", false) ) {
				   if (ApiClient.getSettings(LVLoginActivity.this).getString("code", "86")
						.equalsIgnoreCase("86")) {				            
			          fillSavedAccount();
				      // 不需要重新登录，跳过该次登录
				      requestAppConfig();
				   } else {
					   // 不需要重新登录，跳过该次登录
					   requestAppConfig();
				   }
				} else {
					// 填充刚注册的账号密码
					if (ApiClient.getSettings(LVLoginActivity.this)
                                 .getString("code", "86").equalsIgnoreCase("86")) {
						usernameEdit.setText(ApiClient.getSettings(this).getString("mobile",""));
						String password = ApiClient.getSettings(this).getString("password","");
						if (!TextUtils.isEmpty(password)) {
							try {
								password = DesCipher.decrypt(password, "YOUR_DES_KEY");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						passwordEdit.setText(password);
					}
				}
			} else {	
				if (data != null && data.getStringExtra("mobile") != null) {
					if (ApiClient.getSettings(LVLoginActivity.this).getString("code", "86")
							  .equalsIgnoreCase("86")) {
						usernameEdit.setText(ApiClient.getSettings(this).getString("mobile",""));
						String password = ApiClient.getSettings(this).getString("password","");
						if (!TextUtils.isEmpty(password)) {
							try {
								password = DesCipher.decrypt(password, "YOUR_DES_KEY");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						passwordEdit.setText(password);
					}
				}
			}
			break;
		// Overseas register screen result: RESULT_OK continues to app config, 1 opens register, 2
		// opens forgot password, and 886 closes this screen.
		case requestCodeLenovo:
			if (resultCode == RESULT_OK) {
				requestAppConfig();
			} else if (resultCode == 1){ 
				 registerView.performClick();
			} else if (resultCode == 2) {	
				 forgotPasswordView.performClick();
			} else if (resultCode == 886) { 
		    	finish();
			}
			break;
	    case requestCodeCaptcha:
	    	 {
	    		    // Reply from LVMainActivity: progress is hidden, and RESULT_OK closes this
	    		    // screen as well.
	    		    showWaitProgress(false, "");
	    		    
	                if (resultCode == RESULT_OK){
	                    finish();//结束界面
	            		              
	                }else if (requestCode == requestCodeRegister){
	                	if (ApiClient.getSettings(this).getString("code", "86").equalsIgnoreCase("86")) {		    					
	    					if (ApiClient.getSettings(this).getString("code", "86").equalsIgnoreCase("86")) {
	    						usernameEdit.setText(ApiClient.getSettings(this).getString("mobile",""));
	    						String password = ApiClient.getSettings(this).getString("password","");
	    						if (!TextUtils.isEmpty(password)) {
	    							try {
	    								password = DesCipher.decrypt(password, "YOUR_DES_KEY");
	    							} catch (Exception e) {
	    								e.printStackTrace();
	    							}
	    						}
	    						passwordEdit.setText(password);
	    					}
	       
	    		         }else {
	    		        	 overseasView.performClick();
	    		         }     
	               }
	    	}
	        break;
        // Forgot-password result: on RESULT_OK the user is treated as signed in, so the fields are
        // filled and app config is requested without a new login.
        case resultCodeUnused:
			if (resultCode == RESULT_OK) {
				if (ApiClient.getSettings(this).getString("code", "86")
                     .equalsIgnoreCase("86")) {		            
		         fillSavedAccount();
			     // 不需要重新登录，跳过该次登录
			     requestAppConfig();
			   } else {
				   // 不需要重新登录，跳过该次登录
				   requestAppConfig();
			   }
			}
			break;
		case resultCodeUnused2:
			if (resultCode == RESULT_OK) {
				 usernameEdit.setText(data.getStringExtra("email"));	
				 passwordEdit.setText("");
				 
			}
		default:
			break;
		}
	}

	/**
	 * Fills the fields from the stored mobile and password when the stored code is "86". Unlike
	 * initViews and autoLogin, it does not check encryptDES before decrypting. If decryption
	 * throws, the stored string is used as it is.
	 */
	private void fillSavedAccount() {
		if (ApiClient.getSettings(this).getString("code", "86")
				.equalsIgnoreCase("86")) {
			usernameEdit.setText(ApiClient.getSettings(this).getString("mobile",""));	
			String password = ApiClient.getSettings(this).getString("password","");
			if (!TextUtils.isEmpty(password)) {
				try {
					password = DesCipher.decrypt(password, "YOUR_DES_KEY");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			passwordEdit.setText(password);
		}
	}

	//配置
	private void requestGlobalConfig()
	{
		// Tagged 1050, so handleDomainConfigResponse opens the main screen once the reply arrives.
		DomainConfigRequest request = new DomainConfigRequest();
		HttpResponse2 response = new HttpResponse2(1050);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);
	}
	
	//试用体验
	private void requestTrialConfig() {
		// The same request as requestGlobalConfig. Only the 10500 tag differs, and that tag alone
		// sends the reply to handleTrialDomainResponse.
		DomainConfigRequest request = new DomainConfigRequest();
		HttpResponse2 response = new HttpResponse2(10500);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);
	}
	
	private void requestAppConfig()
    {
        // Shows progress because this step can be reached from screen results, where no dialog is
        // up yet.
        showWaitProgress(true, "");
        ConfigRequest configRequest = new ConfigRequest();
        HttpResponse2 configResponse = new HttpResponse2(10501);
        ApiClient.sendRequestWithAuth(apiHandler, configRequest, configResponse);
    }
	
	/**
	 * Sends the app's versionName with "2", tagged 1103. If the package lookup fails, nothing is
	 * sent.
	 */
	private void requestDomainConfig()
	{
		PackageManager manager;
		PackageInfo info = null;
		manager = getPackageManager();
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
			AppleOnlineOrderRequest request = new AppleOnlineOrderRequest(info.versionName, "2");
			HttpResponse2 response = new HttpResponse2(1103);
			ApiClient.sendRequestWithAuth(apiHandler, request, response);	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks the automatic path. A stored gesture for this mobile, while gestureDone is unset,
	 * opens the gesture screen. Otherwise gestureDone is reset and either the silent LenovoIDApi
	 * login runs, the stored "86" credentials are sent tagged 1042 (answered by handleLoginError),
	 * or for other codes the overseas register screen opens in auto mode. With no stored name or
	 * password under "86", nothing is sent.
	 */
	private void autoLogin()
	{	
    	    Intent i;
    	    
    	    String code = ApiClient.getSettings(this).getString("code", "86");
    	    String name = ApiClient.getSettings(this).getString("mobile", "");
    	    String password = ApiClient.getSettings(this).getString("password", "");
    	    if (ApiClient.getSettings(this).getBoolean("encryptDES", false) &&
    	    		!TextUtils.isEmpty(password)) {
	        	    try {
						password = DesCipher.decrypt(password, "YOUR_DES_KEY");
					} catch (Exception e) {
						e.printStackTrace();
					}
    	    }
	        // The gesture key is the mobile number followed by "--gesture". For example, "139"
	        // gives "139--gesture", and an empty mobile gives "--gesture".
	        if (!ApiClient.getSettings(this).getString(name + "--gesture", "").isEmpty() && !ApiClient.getSettings(this).getBoolean("gestureDone", false)) { // 如果有手势密码就做手势密码
				i = new Intent(this, GestureEditActivity.class);
				i.putExtra("TYPE", 3);
				i.putExtra("userName", name);
				i.putExtra("userPsd", password);
				startActivity(i);
			} else { 
				ApiClient.getSettings(this).edit().putBoolean("gestureDone", false).commit();
				
				// Written by handleLoginResponse, true after a LenovoIDApi login. It chooses the
				// silent fetch of the user id instead of showing the account page.
				boolean isLastLenovoLogin = ApiClient.getSettings(this).getBoolean("lastLenovoLogin", false);
				LogUtil.error("isLastLenovoLogin:", "autoLogin get isLastLenovoLogin:" + isLastLenovoLogin);
			
				if(isLastLenovoLogin){
				    lenovoLogin(true);
				}
				else { 
					if (code.equalsIgnoreCase("86")) {
						if(!name.equals("") && !password.equals("")) {   // 有存储的账号和密码时登录
							showWaitProgress(true, "");   //显示进度 loading
        					LoginRequest request = new LoginRequest(name, password,deviceUuid);
        					HttpResponse2 response = new HttpResponse2(1042, 1);
		        	    	ApiClient.clearCookies(appContext);
							ApiClient.sendRequest(apiHandler, request, response);
							scheduleLoginTimeout();
						}
					} else {  
						i = new Intent(this, LVRegisterActivity.class);
						i.putExtra("loginHaiwai", true);
						i.putExtra("autoLogin", true);
						startActivityForResult(i, requestCodeLenovo);  
					}
				}
	        }	        	
	} 

	/**
	 * After 10 seconds, hides progress and drops any 1003 or 1042 replies still queued on
	 * apiHandler. A reply posted after that moment is still handled. Each call adds its own timer,
	 * and earlier ones are not cancelled.
	 */
	private void scheduleLoginTimeout() {
		if (apiHandler == null)
			return;
		
		apiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showWaitProgress(false, "");
				apiHandler.removeMessages(1003);
				apiHandler.removeMessages(1042);
			}
		}, 10000);
	}

	@Override
	protected void applyCurrentTheme()
	{
	}

	/**
	 * A "@" in the username selects the email rules; otherwise the phone rules apply. The password
	 * length (untrimmed) must be 6 to 16 inclusive, and a visible captcha must not be blank. Only
	 * the first failed check is shown, for example a 5-character password gives invalid_password.
	 */
	private boolean validateInput() {
		
		boolean bvalidateInput = false;
		String str = null;
		
		/*
		 * 设置合法性验证
		 */
		if (usernameEdit.getText().toString().trim().length() == 0) {
			str = getResources().getString(R.string.account_null);
		} else if (usernameEdit.getText().toString().contains("@")) {
			if (!(Validators.isValidEmail(usernameEdit.getText().toString().trim()))) {
				str = getResources().getString(R.string.invalid_email);
			} else if (passwordEdit.getText().length() < 6 || passwordEdit.getText().length() > 16) {
				str = getResources().getString(R.string.invalid_password);
			} else if (captchaRequired && captchaEdit.getText().toString().trim().length() == 0) {
				str = getResources().getString(R.string.invalid_captcha);
			} else {
				bvalidateInput = true;
			}
		} else {
			if (!(Validators.isValidPhone(usernameEdit.getText().toString().trim()))) {
				str = getResources().getString(R.string.invalid_moible);
			} else if (passwordEdit.getText().length() < 6 || passwordEdit.getText().length() > 16) {
				str = getResources().getString(R.string.invalid_password);		
			} else if (captchaRequired && captchaEdit.getText().toString().trim().length() == 0) {
				str = getResources().getString(R.string.invalid_captcha);
			} else {
				bvalidateInput = true;
			}
		}
		
		if (false == bvalidateInput)
		{
			ToastUtil.show(this, str);
		}
		return bvalidateInput;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		
		// The cast holds only for dialogs of type ConfirmDialog that use this listener. The
		// "login" extra chooses between an error text built from the stored arg codes and a plain
		// "content" string.
		ConfirmDialog my = (ConfirmDialog)dialog;
		// 为了统一，使用单按钮方式
		my.setSingleButtonMode(true);
		
		// 登录会传入
		if (my.getBooleanExtra("login")) {
			my.setActionText(ApiConfig.getErrorMessage(my.getIntExtra("msg.arg1", 0), my.getIntExtra("msg.arg2", 0)));
		} else {
            my.setActionText(my.getStringExtra("content"));
		}
	}
	
	/**
	 * Sets captchaRequired and the row's visibility together so validation and the UI stay in
	 * step. Showing the row also makes a new token and loads a fresh image.
	 */
	private void setCaptchaVisible(boolean flag) {
		captchaRequired = flag;
		captchaEdit.setVisibility(flag ? View.VISIBLE : View.GONE);
		captchaImage.setVisibility(flag ? View.VISIBLE : View.GONE);
		if (flag) {
			captchaToken = String.valueOf(Math.random());
			String captchaUrl = "https://api.example:443/v1/user/login/captcha?token=" + captchaToken;
			
			imageLoader.loadImageWithPlaceholder(captchaUrl, R.drawable.captcha_default, 
					captchaImage);
		}
	}

	/**
	 * Remembered usernames, each a one-entry map from the mobile number to itself. It is loaded in
	 * onCreate and saved to "accounts_file" after each add or delete.
	 */
	private List<Map<String, Object>> accountList = new ArrayList<Map<String, Object>>();

	private AccountListAdapter accountAdapter;
	private ImageView accountListIcon;
	private ListView accountListView;
	private boolean initialized = false;
	private ImageView passwordVisibleIcon;
	private TextView lenovoIdView;//Lenovo id login
	/**
	 * Assigned this activity in onCreate and passed where a Context is needed.
	 */
	private Context appContext;
	
	/**
	 * Setup order matters. The handler must exist before initViews and autoLogin can send
	 * requests, imageLoader is needed by the captcha views, and deviceUuid must be set before
	 * autoLogin builds a LoginRequest. The saved account list and its views are set up after
	 * autoLogin has already run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		scheduleWorker = AndroidSchedulers.mainThread().createWorker();
		inputMethodManager = ((InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE));
		
		LogUtil.error("LVLoginActivity", "LVLoginActivity  onCreate");
		appContext = this;
		/**
		 * 初始化版本号
		 */
		PackageManager manager;
		PackageInfo info = null;
		manager = getPackageManager();
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// version_key 0 means no version was stored yet, so app_is_first_l becomes true. Example:
		// stored 0 and versionCode 12 gives first true and stores 12. The next launch reads 12, so
		// first is false. The key is only raised, never lowered.
		int versionKey = SharedPrefsUtils.getInt(appContext,
				"sharedPreferences_file", "version_key",0);
		
		if (versionKey == 0)
			SharedPrefsUtils.putBoolean(appContext,
					"sharedPreferences_file", "app_is_first_l",true);
		else
			SharedPrefsUtils.putBoolean(appContext,
					"sharedPreferences_file", "app_is_first_l",false);
		
		if ((info != null)
				&& (info.versionCode > versionKey))
			SharedPrefsUtils.putInt(appContext, 
					"sharedPreferences_file","version_key",info.versionCode);

		imageLoader = SnapshotManager.getInstance();
        ApiClient.clearCookies(LVLoginActivity.this);
		ApiClient.getInstance();
        
		finishing = false;
		setApiHandler();
		initViews();
	     
		applyCurrentTheme();
		
		deviceUuid = DeviceSerialUtil.getSerialNumber();
		ApiClient.getSettings(this).edit().putString("uuid", deviceUuid).commit();
		ApiClient.setAccount(deviceUuid);
		
		// A "count" of 0 sends the user to IntroActivity and closes this screen, skipping
		// automatic login.
		if (ApiClient.getSettings(this).getInt("count", 0) == 0) {
			startActivity(new Intent(this, IntroActivity.class));
			finish();
		} else {
			autoLogin();
		}
		
		accountList.clear();
		accountList.addAll(loadAccounts(appContext,"account_key"));   // 获取以前输入过的账号信息
		accountListView = (ListView) findViewById(R.id.lstv_login_username_red);    // 之前登录过的账号显示列表
		
		accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the single entry's value, so picking a row puts that number in the
				// username and clears the password.
				Object objValue = accountList.get(position).entrySet().iterator().next().getValue();
				usernameEdit.setText((null == objValue)? "":objValue.toString());
				passwordEdit.setText("");
				showAccountList(appContext, 1);
			}
		});
		
		accountAdapter = new AccountListAdapter(appContext, accountList);
		accountAdapter.setOnDeleteListener(new AccountListAdapter.OnAccountDeleteListener() {
			
			@Override
			public void onDelete(int position) {
				accountList.remove(position);
				
				accountAdapter.notifyDataSetChanged();
				
				saveAccounts(appContext,"account_key",accountList);
			}
		});
		
		accountListView.setAdapter(accountAdapter);
		
		accountListIcon = (ImageView) findViewById(R.id.yde_edit_account_list_iv);
		accountListIcon.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if(accountListView.getVisibility() == View.GONE) {
					showAccountList(appContext, 0);
				} else {
					showAccountList(appContext, 1);
				}
			}
		});
		
		passwordVisibleIcon = (ImageView) findViewById(R.id.login_password_visiable_iv);
		passwordVisibleIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The tag holds the visibility state. null or false switches to visible, and true
				// switches back to hidden, each time swapping the icon to match.
				if(passwordEdit.getTag() == null) {
					passwordEdit.setTag(true);
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordVisibleIcon.setImageResource(R.drawable.password_visiable);
				} else if ((Boolean)passwordEdit.getTag()) {
					passwordEdit.setTag(false);
					passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
					passwordVisibleIcon.setImageResource(R.drawable.password_invisiable);
				} else {
					passwordEdit.setTag(true);
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordVisibleIcon.setImageResource(R.drawable.password_visiable);
				}
				
				
			}
		});
		
		// Lenovo Id login
		int width = CommonUtils.pxToDp(appContext, 30.0F);
		Drawable topDrawable = getResources().getDrawable(R.drawable.login_lenovo_logo);
		topDrawable.setBounds(0, 0, width, width);
		lenovoIdView.setCompoundDrawables(null, topDrawable, null, null);
		
		Drawable topDrawable2 = getResources().getDrawable(R.drawable.login_haiwai_logo);
		topDrawable2.setBounds(0, 0, width, width);
		overseasView.setCompoundDrawables(null, topDrawable2, null, null);
	}
	
	/**
	 * Option 0 shows the saved account list and option 1 hides it. Other values only hide the
	 * keyboard. An empty list shows a toast and changes nothing.
	 */
	private void showAccountList(Context context,int option) {
		if(accountList == null || accountList.size() ==0) {
			ToastUtil.show(context, "当前未记录任何账号信息");
			return;
		}
			
	    KeyboardUtil.hideKeyboard(usernameEdit);
	    KeyboardUtil.hideKeyboard(passwordEdit);
		switch(option) {
		case 0:
			if (apiHandler != null) {
				// The list is shown 50 ms later, after the keyboard hide calls above. Without
				// apiHandler nothing is shown.
				apiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						accountListView.setVisibility(View.VISIBLE);
						accountListIcon.setImageResource(R.drawable.yde_up_list);
					}
				}, 50);
			}	
			break;
		case 1:
			accountListView.setVisibility(View.GONE);
			accountListIcon.setImageResource(R.drawable.yde_down_list);
			break;
		}
		
	}
	
	// 保存以前输入过的账号信息
	private void saveAccounts(Context context, String key,List<Map<String, Object>> list)  {

		JSONArray jArray = new JSONArray();
		for (int i=0; i<list.size(); i++) {
			Iterator<Map.Entry<String, Object>> it = list.get(i).entrySet().iterator();
			JSONObject jObject = new JSONObject();
			while (it.hasNext()) {
	            Map.Entry<String, Object> entry = it.next();
	            try {
					jObject.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
				}
	        }
			jArray.put(jObject);
		}
		
		SharedPreferences preferences = context.getSharedPreferences(
                "accounts_file", MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, jArray.toString());
		editor.commit();
	}
	
	/**
	 * Reverses saveAccounts, with every value read back as a string. A missing key gives "", which
	 * the JSONArray constructor rejects, so the result is an empty list. A parse error partway
	 * through keeps the entries read before it.
	 */
	private List<Map<String, Object>> loadAccounts(Context context, String key) {
		
		List<Map<String, Object>> datas = new ArrayList<Map<String,Object>>();

		SharedPreferences preferences = context.getSharedPreferences(
                "accounts_file", MODE_PRIVATE);
		
		String values = preferences.getString(key,"");
		try {
			JSONArray jArray = new JSONArray(values);
			for(int i=0; i<jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				Map<String, Object> hMap = new HashMap<String, Object>();
				JSONArray jNames = jObject.names();
				if (jNames != null) {
                    for (int j = 0; j < jNames.length(); j++) {
                        String name = jNames.getString(j);
                        String value = jObject.getString(name);
                        hMap.put(name, value);
                    }
                }
				datas.add(hMap);
			}
		} catch (JSONException e) {
		}
		return datas;
	}
	
	InputMethodManager inputMethodManager ;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK ){
			// Back key: if the input method reports an active view, the keyboard is hidden and the
			// event still reaches super. Otherwise System.exit(0) ends the process at once. The
			// result also feeds keyboardShown, which onGlobalLayout reads.
			keyboardShown = inputMethodManager.isActive(); // 返回键 是否应该关闭输入法
			if(keyboardShown ){
			
					KeyboardUtil.hideKeyboard(findViewById(android.R.id.content));
			}else
				{
				
                    System.exit(0);
			}
			
					
			
		}
		return super.onKeyDown(keyCode, event);
	}

	boolean finishing;
	private boolean receiverRegistered = false;
	/**
	 * Created with the activity but registered only by the first lenovoLogin call.
	 */
	private IntentActionReceiver intentReceiver = new IntentActionReceiver();
	//Lenovo
	public static String lenovoStData = "";
	public static String lenovoUserId = "";
	
	@Override  // 当 软键盘弹出或者收起的时候 触发
	public void onGlobalLayout() {
		if (scheduleWorker!=null) {
		Rect r = new Rect();
	    mMainLayout.getWindowVisibleDisplayFrame(r);
	    int screenHeight = mMainLayout.getRootView().getHeight();
	    int heightDifference = screenHeight - r.bottom;

	    if (heightDifference > 300) 
	    {
	    	final int[] location = new int[2];

			// Get the x,y location and store it in
			// the location[] array
			// location[0] = x, location[1] = y.
			scrollToView.getLocationInWindow(location);
	    	
	    	if (!keyboardShown) 
	    	{
	    		// An unsubscribed Rx Worker does not run newly scheduled actions, so a new one is
	    		// created after a finished animation.
	    		if (scheduleWorker.isUnsubscribed())
	    			  scheduleWorker = AndroidSchedulers.mainThread().createWorker();
	    			
	    			final int statusBarHeight = DensityUtil.getStatusBarHeight(this);
	    		    // Distance that lifts the login button's bottom above the keyboard, minus the
	    		    // status bar. Example: button top 1200, height 150, visible bottom 1100 and
	    		    // status bar 50 give 200.
	    		    final int[] scrollhight={(location[1] + scrollToView.getHeight() - r.bottom) -  statusBarHeight}; // 减去状态栏的高度
	    		    
	    		    final int start = scrollhight[0];
	    		    final int delatY=scrollhight[0] / 20;
	    		  
	    		    // Every 5 ms the remaining distance drops by one twentieth. With 200 the steps
	    		    // are 10, scrolling to 10, 20 and so on up to 200. The tick that goes below
	    		    // zero pins the scroll at the full distance and stops the worker.
	    		    scheduleWorker.schedulePeriodically(new Action0() {
	                    @Override
	                    public void call() {
	                    	scrollhight[0] -= delatY;
	                    	if (scrollhight[0] >= 0) {
	                    		mMainLayout.scrollTo(0, start - scrollhight[0]);
	    	    			} else {
	    	    				mMainLayout.scrollTo(0, start);
	    	    				scheduleWorker.unsubscribe();
	    	    			}
	                    }
					}, 0, 5, TimeUnit.MILLISECONDS);
	    		} //弹出软键盘的时候   界面滑动 
	    	
	    	keyboardShown = true;
	    } 
	    else 
	    {
	    	if (keyboardShown) 
	    	{
	    		keyboardShown = false;
	    		// While a login is pending the form jumps back to the top at once. Otherwise it
	    		// glides from the current scrollY back to 0 in steps of one twentieth.
	    		if (loginInProgress) {
	    			mMainLayout.scrollTo(0, 0);
	    		} 
	    		else {
	    			  if (scheduleWorker.isUnsubscribed())
	      				   scheduleWorker = AndroidSchedulers.mainThread().createWorker();
	      				
	    			   final int[] scrollhight = {mMainLayout.getScrollY()};
	    			   final int delatY=scrollhight[0] / 20;
	       			  scheduleWorker.schedulePeriodically(new Action0() {
	    	                 @Override
	    	                 public void call() {
	    	                 	scrollhight[0] -= delatY;
	    	                 	if (scrollhight[0] >= 0) {
	    	                 		mMainLayout.scrollTo(0, scrollhight[0]);
	    	                 	} else {
	    	                 		mMainLayout.scrollTo(0, 0);	
	    	                 		scheduleWorker.unsubscribe();
	    	                 	}
	    	                 }
	    				}, 0, 5, TimeUnit.MILLISECONDS);
	    			 }
	    		 
	    	   } 
	    	else {
	    		mMainLayout.scrollTo(0, 0);
	    	      }
	    	}
   	    }
	    
	}	
	
	 /** Lenovo
     * 联想账号登录
     * */
    private void lenovoLogin(boolean alreadyLogined){
      // 初始化联想sdk并注册广播接收
		if(!receiverRegistered) {
			receiverRegistered = true;
			
			LenovoIDApi.init(this, "YOUR_LENOVO_REALM_ID",null);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.lenovo.lsf.id.action.LOGIN_SUCCESS");
			intentFilter.addAction("com.lenovo.lsf.id.action.LOGIN_FAILED");
			intentFilter.addAction("com.lenovo.lsf.id.action.LOGIN_CANCEL");
			intentFilter.addAction("android.intent.action.LENOVOUSER_STATUS");
			intentFilter.addAction("android.intent.action.user.LENOVOUSER_STATUS");
			this.registerReceiver(intentReceiver, intentFilter);
		}
       
        if(!alreadyLogined){
        	showLenovoAccountPage();
        }else{
        	fetchLenovoUserId();
        }
        
    }
       
    /** Lenovo
     * 跳转到联想登录注册界面*/
   private void showLenovoAccountPage(){
	   //调用联想登录注册页面
	   LenovoIDApi.showAccountPage(this, "YOUR_LENOVO_REALM_ID");
   }
   
   /** Lenovo
    * 获取联想用户ID */
   private void fetchLenovoUserId(){
	   
	   // The SDK calls run on a background thread. onPostExecute runs on the main thread, so it
	   // may show progress and send the check. The check goes out only when both the user id and
	   // the token data are non-empty; otherwise the account page is shown.
	   new AsyncTask<Void, Integer, AccountInfo>() {
		   @Override
		   protected AccountInfo doInBackground(Void... params) {
			   lenovoStData = LenovoIDApi.getStData(LVLoginActivity.this, "YOUR_LENOVO_REALM_ID");
			   return LenovoIDApi.getUserId(LVLoginActivity.this, lenovoStData, "YOUR_LENOVO_REALM_ID");
		   }

		   @Override
		   protected void onPostExecute(AccountInfo info) {
			   lenovoUserId = info.getUserId();

			   if(!TextUtils.isEmpty(lenovoUserId) && !TextUtils.isEmpty(lenovoStData)){
				   // 联机登录服务器 
				   showWaitProgress(true, "");
				   LenovoCheckRequest request = new LenovoCheckRequest(lenovoUserId, lenovoStData);
				   // Tagged 10031 for handleLenovoLoginResponse. Cookies are cleared first, as in
				   // the other login requests.
				   HttpResponse2 response = new HttpResponse2(10031, 1);
				   ApiClient.clearCookies(appContext);
				   ApiClient.sendRequest(apiHandler, request, response);
			   }else{
				   showLenovoAccountPage();
			   }
		   }
	   }.execute();
	   
   }
   
   /**
    * A 200/2000 reply with a non-empty "token" stores that token in ApiClient and sends the real
    * login as an authenticated 1003 request. The isLastLenovoLogin param makes handleLoginResponse
    * record this login kind. A reply without a token opens the mobile register screen instead.
    */
   private void handleLenovoLoginResponse(Message msg){
	   
	   if (msg.arg1 == 200 && msg.arg2 == 2000) {

		   boolean isSuccess = false;
		   HttpResponse2 response = (HttpResponse2) msg.obj;
		   if (response.getJson() != null && response.getJson().has("token")) {
			   String token = response.getJson().optString("token");
			   if (!CommonUtils.isNullOrEmptyText(token)) {
				   ApiClient.setToken(token);
				   isSuccess = true;
			   }
		   }

		   if (isSuccess) {
			   
			   showWaitProgress(true, "");
			   LoginRequest loginRequest = new LoginRequest("", deviceUuid, lenovoUserId, lenovoStData);
			   HttpResponse2 loginResponse = new HttpResponse2(1003, 1);
			   loginResponse.putStringParam("isLastLenovoLogin", String.valueOf(true));
			   ApiClient.sendRequestWithAuth(apiHandler, loginRequest, loginResponse);
		   } else {				
			   // 跳转到移动登录注册
			   Intent i = new Intent(this, LenovoLoginRegisterViaMobileActivity.class);
			   startActivity(i);
		   }

	   } else {
		   ToastUtil.show(appContext, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
	   }

	   showWaitProgress(false, "");
   }  
   
	/**
	 * Both user-status actions start a fresh user id fetch, which sends the check or reopens the
	 * account page. The success, failed and cancel actions are only logged.
	 */
	public  class IntentActionReceiver extends BroadcastReceiver { 
		   @Override
        public void onReceive(Context context, Intent intent) { 
			if ("android.intent.action.user.LENOVOUSER_STATUS".equals(intent.getAction()) ||
					"android.intent.action.LENOVOUSER_STATUS".equals(intent.getAction())) {
			  fetchLenovoUserId();
	          LogUtil.error("LVLoginActivity", "onReceive:getUserID");  
	        } else if ("com.lenovo.lsf.id.action.LOGIN_SUCCESS".equals(intent.getAction())) {   
	        	LogUtil.error("LVLoginActivity", "action:" + intent.getAction());
	        } else if ("com.lenovo.lsf.id.action.LOGIN_FAILED".equals(intent.getAction())) {
	        	LogUtil.error("LVLoginActivity", "action:" + intent.getAction());
	        } else if ("com.lenovo.lsf.id.action.LOGIN_CANCEL".equals(intent.getAction())) {
	        	LogUtil.error("LVLoginActivity", "action:" + intent.getAction());
	        }	
		} 
	 }  

}
