/*
 * Runs phone verification for an account. The user picks a country code and asks for an SMS code,
 * then submits it; on success the screen logs in, loads app and domain configuration and opens the
 * main screen. Every network call goes through ApiClient with apiHandler, and each reply comes
 * back as a Message whose what code picks the handler method. Each handler starts the next
 * request, which gives two chains: server time then captcha send, and verify then login, app
 * config and domain config. Shared fields hold the chosen country, whether the number counts as
 * foreign, and flags that block duplicate requests while one is pending.
 */
package com.zalrerix.lelink2.login;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.AppleOnlineOrderRequest;
import com.zalrerix.lelink2.api.CaptchaRequest;
import com.zalrerix.lelink2.api.ConfigRequest;
import com.zalrerix.lelink2.api.CountryListRequest;
import com.zalrerix.lelink2.api.DomainConfigRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LenovoRegisterMobile;
import com.zalrerix.lelink2.api.LoginRequest;
import com.zalrerix.lelink2.api.MobileCaptcha;
import com.zalrerix.lelink2.api.OverseaMobileCaptcha;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.download.LVClipDownloadService;
import com.zalrerix.lelink2.entity.CameraType;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.mqtt.LVMessageService;
import com.zalrerix.lelink2.player.VideoConfig;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.CryptoUtil;
import com.zalrerix.lelink2.util.DeviceSerialUtil;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.Validators;
import com.zalrerix.lelink2.widget.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册页面
 */
public class LenovoLoginRegisterViaMobileActivity extends LVBaseActivity{

	private FrameLayout leftActionLayout = null;
	private EditText phoneNumberEdit = null;
	private EditText captchaEdit = null;
	private Button getCaptchaButton = null;
	private TextView nextStepView = null;
	/**
	 * True from the moment a verify request is sent until its reply is handled; while set, the
	 * back action and further verify taps do nothing.
	 */
	private boolean verifyInProgress = false;// 手机验证码验证过程
	/**
	 * Passed as the second HttpResponse2 argument of the verify request.
	 */
	private final int verifyRequestType = 1;
	/**
	 * Seconds left before another code may be requested; 0 means a request is allowed, and the
	 * countdown starts at 60.
	 */
	private int countdownSeconds = 0;
	/**
	 * Set while the captcha send request is in flight, so a second tap cannot send another one.
	 */
	private boolean captchaSending = false;
	/**
	 * Guards against scheduling a second chain of delayed tick messages when a new countdown
	 * starts.
	 */
	private boolean countdownRunning = false;
	private RelativeLayout chooseCountryBar;
	private TextView countryNumberView, countryNameView;
	private List<CountryInfo> countryList;
	/**
	 * Passed as the second HttpResponse2 argument of the login request.
	 */
	private final int loginRequestType = 1;
	/**
	 * Matches exactly six consecutive digits that have no digit on either side: "code 123456."
	 * matches, "1234567" does not.
	 */
	private String sixDigitPattern = "(?<!\\d)\\d{6}(?!\\d)";
	private CountryInfo selectedCountry;
	/**
	 * Declared final with a constant value so it can serve as a switch case label in
	 * onActivityResult.
	 */
	private final int countryPickRequestCode=2;
	/**
	 * Index into countryList of the chosen entry; it starts at 0, so the first entry is used when
	 * no mainland China entry is found.
	 */
	private int selectedCountryIndex = 0;
	/**
	 * False for country code "86", true for any other code chosen in the picker; it switches
	 * validation between Validators.isValidPhone and a plain length check.
	 */
	private boolean isForeignNumber=false;// 是国内手机号还是国外手机号

	@Override
	protected void setApiHandler() {
		// Every reply and the countdown tick arrive here on the UI thread, keyed by msg.what;
		// codes without a case reach only super.handleMessage, which is also called after each
		// handled case.
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Countdown tick; tickCaptchaCountdown sends this message to itself once per
				// second.
				case 1:
					tickCaptchaCountdown();
					break;
				case 1050:// 域名系统返回结果
					handleDomainConfigResponse(msg);
					break;
				case 10341:// 请求发送验证码返回结果
					handleCaptchaSentResponse(msg);
					break;
				case 10342:// 验证手机验证码返回结果
					handleVerifyCodeResponse(msg);
					break;
				case 1003:// 登陆返回结果
					handleLoginResponse(msg);
					break;
				case 10501:
					handleAppConfigResponse(msg);
					break;
				case 1063:
					// Reply to the server-time request made by the get-code button; it starts the
					// actual captcha send.
					handleServerTimeResponse(msg);
					break;
				case 1126:
					handleCountryListResponse(msg);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void setUIHandler() {
		((TextView) findViewById(R.id.actionbar_title)).setText("手机验证");
		leftActionLayout = (FrameLayout) findViewById(R.id.actionbar_left_layout);
		leftActionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back is ignored while a verify request is pending. Otherwise the pending
				// messages, including countdown ticks, are cleared so none run after finish.
				if (!verifyInProgress) {
					apiHandler.removeCallbacksAndMessages(null);
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});
		nextStepView = (TextView) findViewById(R.id.next_step);
		getCaptchaButton = (Button) findViewById(R.id.get_captcha_button);
		phoneNumberEdit = (EditText) findViewById(R.id.get_password_edit);
		captchaEdit = (EditText) findViewById(R.id.captcha);
		chooseCountryBar = (RelativeLayout) findViewById(R.id.choose_country_bar);
		chooseCountryBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or missing cached list is fetched again instead of opening the picker,
				// so the user has to tap again once it has loaded.
				if (null == ApiClient.getDeviceList()
						|| ApiClient.getDeviceList().size() == 0) {
					loadCountryList();
				} else {
					Intent intent = new Intent(LenovoLoginRegisterViaMobileActivity.this,
							LVChooseCountryActivity.class);
					startActivityForResult(intent,countryPickRequestCode);
				}
			}
		});
		countryNumberView = (TextView) findViewById(R.id.country_number);
		countryNameView = (TextView) findViewById(R.id.country_name);
		// These labels show the default until the user picks a country; selectDefaultCountry does
		// not update them.
		countryNumberView.setText("86");
		countryNameView.setText("中国大陆");
		
		
		nextStepView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String validateResult = validatePhoneNumber();
				if (validateResult != null) {
					ToastUtil.show(LenovoLoginRegisterViaMobileActivity.this,
							validateResult);
				} else {
					verifyCaptcha();
				}
			}
		});
		getCaptchaButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button works only when no countdown is running and no send is pending.
				if (countdownSeconds == 0 && !captchaSending) {
					
					String validateResult = null;
					if (phoneNumberEdit.getText().toString().trim().length() == 0) {
						validateResult = "手机号码不能为空";
					} else if (!isForeignNumber &&!Validators.isValidPhone(phoneNumberEdit.getText()
							.toString().trim())) {
						validateResult = "请输入合法的手机号码";
					}
					else if(isForeignNumber && Integer.parseInt(selectedCountry.getSortKey()) != 0 && phoneNumberEdit.getText().toString().length() != Integer.parseInt(selectedCountry.getSortKey())){
						validateResult = "请输入合法的手机号码";
					}
					
					if (validateResult != null) {
						ToastUtil.show(LenovoLoginRegisterViaMobileActivity.this, validateResult);
						return;
					}
					
					// The button does not send the code directly. It first asks for the server
					// time, and handleServerTimeResponse builds the token and sends the code
					// request.
					CaptchaRequest request = new CaptchaRequest();
					HttpResponse2 httpResponse = new HttpResponse2(
							1063,
							1);
					ApiClient.sendRequestWithAuth(apiHandler, request,
							httpResponse);
				}
				}
		});
	}

	/**
	 * Builds an encrypted token from the server clock and sends the captcha request; it needs arg1
	 * 200 and arg2 2000, and otherwise only shows the error.
	 */
	protected void handleServerTimeResponse(Message msg) {
		if (msg.arg1 == 200
				&& msg.arg2 == 2000) {

			try {
				HttpResponse2 resp = (HttpResponse2) msg.obj;
				JSONObject resultObj = resp.getJson()
						.getJSONObject("result");
				String server_time = resultObj.getString("server_time");
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy年MM月dd日HH时mm分");// 将这个时间转换为毫秒
				// Formatting to minute precision and parsing back drops the seconds. Format and
				// parse share the default time zone, so the round trip holds: server_time
				// 1700000045 gives time 1700000040000 and string "1700000040".
				String result = simpleDateFormat
						.format(Long.parseLong(server_time) * 1000);

				long time = simpleDateFormat.parse(result).getTime();
				String string = time / 1000 + "";
				// The minute-rounded seconds with a fixed suffix are encrypted with a fixed key,
				// and the Base64 output without line breaks becomes the last argument of the
				// captcha request.
				String str = string + "YOUR_CAPTCHA_SALT";
				byte[] key = "YOUR_CAPTCHA_KEY".getBytes();

				byte[] jiami = str.getBytes();
				byte[] jiaminew = CryptoUtil.encrypt(key, jiami);
				String string2 = new String(Base64.encode(jiaminew,
						Base64.NO_WRAP));

				showWaitProgress(true, "");
				// The button stays disabled from here until handleCaptchaSentResponse either
				// re-enables it or the countdown ends.
				captchaSending = true;
				getCaptchaButton.setText("验证码发送过程中");
				getCaptchaButton.setTextSize(15);
				getCaptchaButton.setEnabled(false);
				
				// Foreign numbers use a separate request that also carries the selected country
				// code; both requests reply under 10341.
				if (isForeignNumber) {
					// 国外手机
					OverseaMobileCaptcha captcha = new OverseaMobileCaptcha(
							phoneNumberEdit.getText().toString(),
							"0", selectedCountry.getCountryNumber(), "1", string2);
					HttpResponse2 httpResponse = new HttpResponse2(
							10341);
					ApiClient.sendRequestWithAuth(apiHandler, captcha,
							httpResponse);
				} else {


					MobileCaptcha captcha = new MobileCaptcha(phoneNumberEdit
							.getText().toString(), "0", "1", string2);
					HttpResponse2 httpResponse = new HttpResponse2(
							10341);
					ApiClient.sendRequestWithAuth(apiHandler, captcha,
							httpResponse);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.show(LenovoLoginRegisterViaMobileActivity.this,
					ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}
	}

	/**
	 * Fetches the country list; the reply arrives as message 1126.
	 */
	protected void loadCountryList() {
		CountryListRequest request = new CountryListRequest();
		HttpResponse2 response = new HttpResponse2(
				1126);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);

	}

	protected void handleCountryListResponse(Message msg) {

		// Unlike the other handlers, this one accepts any result code except -1 once the HTTP
		// status is 200.
		if (msg.arg1 == 200
				&& msg.arg2 != -1) {
			HttpResponse2 resp = (HttpResponse2) msg.obj;
			try {
				// A missing "country" key throws JSONException, which is caught below, so the
				// cache is left as it was.
				JSONArray jsonArray = resp.getJson().getJSONArray("country");

				if (jsonArray != null && jsonArray.length() > 0) {
					CountryInfo[] countrys = new CountryInfo[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						// 将把jsonarray转成的数据再转换成自己的数据类型

						// 在这把jsonarray的数据拿出来
						CountryInfo info = new CountryInfo();
						info.setCountryEn(jsonObject.getString("abbre"));
						info.setCountryNumber(jsonObject.getString("country_code"));
						info.setCountryId(jsonObject.getString("country_id"));
						info.setCountryName(jsonObject.getString("name_cn"));
						info.setIsoCode(jsonObject.getString("name_en"));
						// sortKey holds phone_length and region holds phone_rule; validation reads
						// sortKey as the required digit count.
						info.setSortKey(jsonObject.getString("phone_length"));
						info.setRegion(jsonObject.getString("phone_rule"));

						// 按拼音插入到已排序的数组中
						CountryInfo preInfo = info;

						for (int j = 0; j < i; j++) {// 至此就出现了排序后的数据
							if (countrys[j].getPinyin().compareTo(
									preInfo.getPinyin()) >= 0) {
								CountryInfo tempInfo = preInfo;
								preInfo = countrys[j];
								countrys[j] = tempInfo;
							}
						}

						countrys[i] = preInfo;
					}

					countryList = new ArrayList<CountryInfo>();
					for (int i = 0; i < countrys.length; i++) {
						countryList.add(countrys[i]);
					}
					if (countryList != null && countryList.size() != 0) {
						// The sorted list is cached in ApiClient so later openings skip the
						// request; the default country is then chosen from it.
						ApiClient.setDeviceList(countryList);
						selectDefaultCountry();
					} else {
						ToastUtil.show(
								this.getApplicationContext(),
								"无法获取国家代码列表，请检查您的网络");
						ApiClient.setDeviceList((List<CountryInfo>) null);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.show(this,
					ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}

	}

	/**
	 * Decrements once per tick. At 0 it restores and re-enables the button and clears
	 * countdownRunning; otherwise it shows the remaining seconds and schedules the next tick one
	 * second later.
	 */
	private void tickCaptchaCountdown() {
		if (countdownSeconds != 0) {
			countdownSeconds--;
			if (countdownSeconds == 0) {
				getCaptchaButton.setText("获取验证码");
				getCaptchaButton.setTextSize(15);
				getCaptchaButton.setEnabled(true);
				countdownRunning = false;
			} else {
				getCaptchaButton.setText(countdownSeconds + "秒后重新获取");
				getCaptchaButton.setTextSize(15);
				apiHandler.sendEmptyMessageDelayed(1,
						1000);
			}
		}
	}

	/**
	 * Sends the phone number, the typed code and the country code together with the stored account
	 * id and data from LVLoginActivity. verifyInProgress is set first and cleared on an empty
	 * code, or later in handleVerifyCodeResponse.
	 */
	private void verifyCaptcha() {
		if (!verifyInProgress) {
			verifyInProgress = true;
			if (captchaEdit.getText().toString().trim().length() == 0) {
				ToastUtil.show(LenovoLoginRegisterViaMobileActivity.this,
						getResources().getString(
								R.string.get_password_with_mobile_blank_captcha));
				verifyInProgress = false;
			} else {
				showWaitProgress(true, "");
				LenovoRegisterMobile request = new LenovoRegisterMobile(
						LVLoginActivity.lenovoUserId,
						LVLoginActivity.lenovoStData,
						phoneNumberEdit.getText().toString(), captchaEdit
								.getText().toString(),selectedCountry != null ? selectedCountry.getCountryNumber()
										: countryNumberView.getText().toString());
				HttpResponse2 httpResponse = new HttpResponse2(
						10342,
						verifyRequestType);
				ApiClient.sendRequestWithAuth(apiHandler, request,
						httpResponse);
			}
		}
	}

	/**
	 * Returns the first error message for the phone field, or null when the number passes: it must
	 * be non-empty, valid per Validators for code 86, and of the country's length when abroad.
	 */
	private String validatePhoneNumber() {
		String validateResult = null;
		if (phoneNumberEdit.getText().toString().trim().length() == 0) {
			validateResult = "手机号码不能为空";
		} else if (!isForeignNumber && !Validators.isValidPhone(phoneNumberEdit.getText()
				.toString().trim())) {
			validateResult = "请输入合法的手机号码";
		}
		else if(isForeignNumber && Integer.parseInt(selectedCountry.getSortKey()) != 0 && phoneNumberEdit.getText().toString().length() != Integer.parseInt(selectedCountry.getSortKey())){
			validateResult = "请输入合法的手机号码";
		}
		return validateResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lenovo_login_register_via_mobile);
		// The API handler must exist before loadCountryList below sends a request that replies
		// through it.
		setApiHandler();
		setUIHandler();
		applyCurrentTheme();
		// Reuses a country list already cached by an earlier visit; only an empty or missing cache
		// triggers a request.
		countryList = ApiClient.getDeviceList();
		if (null == ApiClient.getDeviceList() || ApiClient.getDeviceList().size() == 0) {
			loadCountryList();
		} else {
			selectDefaultCountry();
		}
	}

	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case countryPickRequestCode:
				// The picker's result code itself is used as the index into countryList; RESULT_OK
				// (-1) leaves the current choice unchanged.
				if (resultCode != RESULT_OK) {
					selectedCountryIndex = resultCode;
					selectedCountry = countryList.get(selectedCountryIndex);
					countryNameView.setText(selectedCountry.getCountryName());
					countryNumberView.setText(selectedCountry.getCountryNumber());

					// Only code "86" counts as domestic; every other code turns on the foreign
					// length check.
					if (selectedCountry.getCountryNumber().equalsIgnoreCase("86")) {
						isForeignNumber = false;
					} else {
						isForeignNumber = true;
					}
				}


				break;

			// Any other request code ends this screen: pending messages are dropped, the handler
			// is discarded, and the result code is passed on to the caller.
			default:
				if (apiHandler != null) {
					apiHandler.removeCallbacksAndMessages(null);
					apiHandler = null;
				}
				setResult(resultCode);
				finish();
				break;
		}

	}

	@Override
	public void onReturnKeyDown() {
		// Hardware back follows the same path as the title-bar back action, including the
		// verifyInProgress guard.
		leftActionLayout.performClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Picks the last entry named "中国大陆". If there is none, the previous index is kept, 0 at first.
	 * The bounds check keeps a stale index from reading past a shorter list, and an empty list
	 * leaves selectedCountry unchanged.
	 */
	private void selectDefaultCountry() {
		if (null != countryList) {
			for (int i = 0; i < countryList.size(); i++) {
				if (countryList.get(i).getCountryName()
						.equalsIgnoreCase("中国大陆")) {
					selectedCountryIndex = i;
				}
			}
			if (selectedCountryIndex < countryList.size()) {
				selectedCountry = countryList.get(selectedCountryIndex);
			}
		}

	}

	/**
	 * Clears the pending flag in every case. On success it starts a 60-second countdown,
	 * scheduling the first tick only if no chain is already running. On failure it re-enables the
	 * button at once.
	 */
	private void handleCaptchaSentResponse(Message msg) {
		showWaitProgress(false, "");
		captchaSending = false;
		if (msg.arg1 == 200
				&& msg.arg2 == 2000) {
			countdownSeconds = 60;
			if (!countdownRunning) {
				apiHandler
						.sendEmptyMessageDelayed(1, 1000);
				countdownRunning = true;
			}
			LogUtil.error("LVLoginActivity", " captcha sent");
		} else {
			getCaptchaButton.setText("获取验证码");
			getCaptchaButton.setTextSize(15);
			getCaptchaButton.setEnabled(true);

			ToastUtil.show(mContext, ApiConfig.getResultMessage(msg));
		}
	}

	private void handleVerifyCodeResponse(Message msg) {
		if (msg.arg1 == 200
				&& msg.arg2 == 2000) {
			showWaitProgress(true, "");
			// A stored uuid is reused. When it is empty, a device serial is generated, saved and
			// set as the account, so later logins send the same value.
			String uuid = ApiClient.getSettings(this).getString(
					"uuid", "");

			if(TextUtils.isEmpty(uuid)){
				uuid = DeviceSerialUtil.getSerialNumber();
				ApiClient.getSettings(this).edit().putString("uuid", uuid).commit();
				ApiClient.setAccount(uuid);
			}

			// The first argument is empty; the uuid and the LVLoginActivity account id and data
			// identify the login. Its reply arrives as 1003.
			LoginRequest request = new LoginRequest("", uuid, LVLoginActivity.lenovoUserId, LVLoginActivity.lenovoStData);
			HttpResponse2 httpResponse = new HttpResponse2(
					1003,
					loginRequestType);
			ApiClient.sendRequestWithAuth(apiHandler, request, httpResponse);

		} else {

			ToastUtil.show(mContext,
					ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}

		// Runs on both branches, so verify and back are allowed again as soon as the verify reply
		// is handled, even while the login request is pending.
		showWaitProgress(false, "");
		verifyInProgress = false;
	}

	/**
	 * Saves the login result to settings and starts the configuration chain; a null settings
	 * object ends the flow with no further request.
	 */
	private void handleLoginResponse(Message msg) {
		if (msg.arg1 == 200
				&& msg.arg2 == 2000) {
			HttpResponse2 resp = (HttpResponse2) msg.obj;
			try {
				if (ApiClient.getSettings(this) != null) {
					// Each value is committed on its own, so a JSONException on a later key, such
					// as a missing token, leaves the earlier values saved and skips
					// requestAppConfig.
					ApiClient
							.getSettings(this)
							.edit()
							.putString(
									"user_id",
									resp.getJson()
											.getJSONObject("user")
											.getString("user_id"))
							.commit();
					ApiClient
							.getSettings(this)
							.edit()
							.putString(
									"mobile", phoneNumberEdit.getText()
											.toString()).commit();
					ApiClient
							.getSettings(this)
							.edit()
							.putString(
									"token",
									resp.getJson()
											.getString(
													"token")).commit();
					// Stores the country code shown on screen, not selectedCountry, as "code".
					ApiClient
							.getSettings(this)
							.edit()
							.putString("code",
									countryNumberView.getText().toString())
							.commit();
					ApiClient.getSettings(this)
							.edit()
							.putBoolean("lastLenovoLogin",
									true).commit();
					LogUtil.error("isLastLenovoLogin:", "handleLoginResponse set isLastLenovoLogin:true");

					requestAppConfig();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.show(mContext, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}
		showWaitProgress(false, "");
	}


	/**
	 * 在登陆成功后请求基础信息配置
	 */
	private void requestAppConfig() {
		ConfigRequest request = new ConfigRequest();
		HttpResponse2 httpResponse = new HttpResponse2(
				10501);
		ApiClient.sendRequestWithAuth(apiHandler, request, httpResponse);
	}
	/**
	 * Asks for the service host names; the reply arrives as 1050.
	 */
	private void requestDomainConfig() {
		DomainConfigRequest request = new DomainConfigRequest();
		HttpResponse2 httpResponse = new HttpResponse2(
				1050);
		ApiClient.sendRequestWithAuth(apiHandler, request, httpResponse);
	}
	/**
	 * Applies the returned host names to ApiConfig and then enters the app. A failed request or
	 * bad JSON shows a dialog whose button finishes the screen.
	 */
	private void handleDomainConfigResponse(Message msg) {
		String errorMessage = null;
		if (msg.arg1 == 200
				&& msg.arg2 == 2000) {
			HttpResponse2 resp = (HttpResponse2) msg.obj;
			try {
				JSONObject resultObj = resp.getJson()
						.getJSONObject("result");
				ApiConfig.shadowHost = resultObj
						.getString("shadow_domain");
				ApiConfig.localAddress=CommonUtils.optStringSafe(resultObj, "shadow_domain_ssl");
				ApiConfig.twinkleHost = resultObj
						.getString("twinkle_domain");
				ApiConfig.messageHost = resultObj.getString("message_domain");
				// The sirius domain gets port and path appended: a value of host becomes
				// "host:443/v1".
				ApiConfig.serverHost = resultObj.getString("sirius_domain")+":443/v1";
				// The message host is also persisted under "messageServer", outside ApiConfig's
				// static fields.
				ApiClient.getSettings(getApplicationContext()).edit().putString("messageServer", ApiConfig.messageHost).commit();
				// The version report is sent before the screen moves on; its reply code is 1103.
				reportAppVersion();
				enterMainScreen();
			} catch (JSONException e) {
				errorMessage = getString(R.string.error_domain_config_invalid_json);
				e.printStackTrace();
			}
		} else {
			errorMessage = ApiConfig.getErrorMessage(msg.arg1, msg.arg2);
		}
		if (errorMessage != null) {
			showWaitProgress(false, "");
			final MessageDialog dlg = new MessageDialog(this);
			dlg.setMessage(errorMessage);
			dlg.setSingleButton("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			dlg.show();
		}
	}

	/**
	 * Sends the installed versionName with the fixed value "2". A NameNotFoundException only
	 * prints its stack trace, and no request is sent.
	 */
	private void reportAppVersion() {
		try {
			String version = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			AppleOnlineOrderRequest request = new AppleOnlineOrderRequest(
					version, "2");
			HttpResponse2 httpResponse = new HttpResponse2(
					1103);
			ApiClient.sendRequestWithAuth(apiHandler, request, httpResponse);

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clears the cached camera ids and starts a local camera scan for the logged-in user on the
	 * Wi-Fi address. It then opens the main screen, cancels notification 1, starts the download
	 * and message services and finishes.
	 */
	private void enterMainScreen() {
		showWaitProgress(false, "");
		ApiConfig.cameraIds.clear();
		String ip = getLocalIpAddress();
		String username = ApiClient.getSettings(getApplicationContext()).getString(
				"user_id", "");
		BroadcastCameraIP.getInstance().StartScanLocalCamera(username, ip);
		/***
		 * 返回到主页面
		 * */
		Intent intent2 = new Intent(this, LVMainActivity.class);
		intent2.putExtra("type", "0");
		startActivity(intent2);
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNM.cancel(1);
		// start download service
		Intent downloadService = new Intent(this,
				LVClipDownloadService.class);
		downloadService
				.setAction("Lelink2.LVClipDownloadService.start");
		startService(downloadService);
		Intent service = new Intent(LenovoLoginRegisterViaMobileActivity.this,
				LVMessageService.class);
		service.setAction("subscribe");
		// The message service receives the user_id that handleLoginResponse saved.
		service.putExtra("user_id", ApiClient.getSettings(this).getString("user_id", ""));
		startService(service);
		finish();
	}

	/**
	 * 获取本地ip地址
	 */
	public String getLocalIpAddress() {
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// WifiInfo returns the IPv4 address with its first octet in the lowest byte, so the bytes
		// are read from low to high; a low byte of 0x0A gives a first octet of 10.
		int ipAddress = wifiInfo.getIpAddress();

		String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."

		+ ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);

		// An address of 0 means no Wi-Fi address, so the scan falls back to the broadcast address.
		if (ip.equals("0.0.0.0")) {
			ip = "255.255.255.255";
		}
		return ip;

	}
	/**
	 * Copies numeric settings from the "data" object into static LVApplication fields, then parses
	 * the definition and camera-type lists and requests the domain config. A missing "data" key
	 * shows a toast and ends the chain.
	 */
	private void handleAppConfigResponse(Message msg) {
		if (msg.arg1 == 200
				&& msg.arg2 == 2000) {
			HttpResponse2 resp = (HttpResponse2) msg.obj;
			try {
				JSONObject configObj = resp.getJson().getJSONObject(
						"data");
				if (configObj.has("RotateConfig")) {
					String speed_x = configObj.getJSONObject("RotateConfig").optString("speed_x");
					String speed_y = configObj.getJSONObject("RotateConfig").optString("speed_y");
					String interval = configObj.getJSONObject("RotateConfig").optString("interval");
					// optString gives "" for a missing key, so absent or non-numeric values leave
					// the current field unchanged.
					if (!TextUtils.isEmpty(speed_x) && TextUtils.isDigitsOnly(speed_x)) {
						LVApplication.playerStateCode=Integer.valueOf(speed_x);
					}
					if (!TextUtils.isEmpty(speed_y) && TextUtils.isDigitsOnly(speed_y)) {
						LVApplication.playerStatusCode=Integer.valueOf(speed_y);
					}if (!TextUtils.isEmpty(interval) && TextUtils.isDigitsOnly(interval)) {
						LVApplication.streamState=Integer.valueOf(interval);
					}
				}
				if (configObj.has("newAlarmImageOfCamera")) {
					String thinklife = configObj.getJSONObject("newAlarmImageOfCamera").optString("thinklife");

					if (!TextUtils.isEmpty(thinklife)) {
						if (TextUtils.isDigitsOnly(thinklife)) {// 是数字
							LVApplication.streamStatusCode=Integer.valueOf(thinklife);
						}
					}
					String snowman1080 = configObj.getJSONObject("newAlarmImageOfCamera").optString("Snowman1080");

					if (!TextUtils.isEmpty(snowman1080)) {
						if (TextUtils.isDigitsOnly(snowman1080)) {// 是数字
							LVApplication.scanState=Integer.valueOf(snowman1080);
						}
					}

					String snowman720 = configObj.getJSONObject("newAlarmImageOfCamera").optString("Snowman720");
					if (!TextUtils.isEmpty(snowman720)) {
						if (TextUtils.isDigitsOnly(snowman720)) {// 是数字
							LVApplication.scanProgress=Integer.valueOf(snowman720);
						}
					}
				}

				if (configObj.has("cameraVoiceControl")) {
					String snowman720p = configObj.getJSONObject("cameraVoiceControl").optString("Snowman720P");
					// Same digits-only rule as above, using CommonUtils.isNullOrEmptyText for the
					// emptiness test.
					if (!CommonUtils.isNullOrEmptyText(snowman720p)) {
						if (TextUtils.isDigitsOnly(snowman720p)) {// 是数字
							LVApplication.scanCount=Integer.valueOf(snowman720p);
						}
					}

					String snowman1080p = configObj.getJSONObject("cameraVoiceControl").optString("Snowman1080P");

					if (!CommonUtils.isNullOrEmptyText(snowman1080p)) {
						if (TextUtils.isDigitsOnly(snowman1080p)) {// 是数字
							LVApplication.scanErrorCount=Integer.valueOf(snowman1080p);
						}
					}

					String thinklifestr = configObj.getJSONObject("cameraVoiceControl").optString("thinklife");
					if (!CommonUtils.isNullOrEmptyText(thinklifestr)) {
						if (TextUtils.isDigitsOnly(thinklifestr)) {// 是数字
							LVApplication.scanRetryCount=Integer.valueOf(thinklifestr);
						}
					}

					String snowmansr = configObj.getJSONObject("cameraVoiceControl").optString("SnowmanSR");
					
					if (!CommonUtils.isNullOrEmptyText(snowmansr)) {
						if (TextUtils.isDigitsOnly(snowmansr)) {// 是数字
							LVApplication.scanTimeoutCount=Integer.valueOf(snowmansr);
						}
					}

					String snowmanr = configObj.getJSONObject("cameraVoiceControl").optString("SnowmanR");
					if (!CommonUtils.isNullOrEmptyText(snowmanr)) {
						if (TextUtils.isDigitsOnly(snowmanr)) {// 是数字
							LVApplication.scanFoundCount=Integer.valueOf(snowmanr);
						}
					}

				}
				// Both parsers run before the domain request, so the lists are filled before the
				// main screen opens.
				parseDefinitionConfig(configObj);
				parseCameraTypes(configObj);
				requestDomainConfig();

			} catch (JSONException e) {
				ToastUtil.show(mContext, "基础信息配置解析错误");
				e.printStackTrace();
			}

		} else {
			ToastUtil.show(mContext, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}
		showWaitProgress(false, "");
	}

    /**
     * 摄像机类型
     */
    protected void parseCameraTypes(JSONObject configObj) {
        // An absent key keeps the previous list. When the key is present the list is cleared and
        // rebuilt, and entries lacking any of the three fields are skipped.
        if (configObj.has("cameraType")) {
            JSONArray jsonArray = null;
            try {
                jsonArray = configObj.getJSONArray("cameraType");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            LVApplication.cameraTypes.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                CameraType cameraType = new CameraType();
                try {
                    cameraType.setCameratype_id(jsonObject.getString("cameratype_id"));
                    cameraType.setCameratype_name(jsonObject.getString("cameratype_name"));
                    cameraType.setCameratype_img(jsonObject.getString("cameratype_img"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                LVApplication.cameraTypes.add(cameraType);
            }
        }
    }

    /**
     * 分辨率配置
     */
    protected void parseDefinitionConfig(JSONObject configObj) {
        // Like parseCameraTypes, the old list is replaced only when the key is present. Entries
        // missing a required field are skipped, while r_x and r_y are optional and set only when
        // present.
        if (configObj.has("DefinitionConfig")) {
            JSONArray jsonArray = null;
            try {
                jsonArray = configObj.getJSONArray("DefinitionConfig");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            LVApplication.players.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                VideoConfig config = new VideoConfig();
                try {
                    config.setSerial(jsonObject.getString("camera_name"));
                    config.setName(jsonObject.getString("bit_rate"));
                    config.setFrameRate(jsonObject.getString("frame_rate"));
                    config.setAddress(jsonObject.getString("definition"));
                    config.setUsername(jsonObject.getString("speed"));
                    if(jsonObject.has("r_x")){
                        config.setWidth(jsonObject.getString("r_x"));
                    }
                    if(jsonObject.has("r_y")){
                        config.setHeight(jsonObject.getString("r_y"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                LVApplication.players.add(config);
            }
        }
    }
}
