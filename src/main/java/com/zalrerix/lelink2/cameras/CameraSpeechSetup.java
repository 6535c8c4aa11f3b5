/*
 * Runs the Wi-Fi step of camera setup: it reads the phone's current Wi-Fi network, takes its
 * password (or an explicit "no password" tick) and hands both to the next setup screen. onResume
 * calls refreshWifiState, which rebuilds the screen for the connected or unconnected case and
 * installs the Next button's listener, then refills the password saved for that network. The Next
 * path picks the next activity from installType, cameraType and the application's lastTimestamp.
 * It may first ask the server for an exp number, whose reply comes back through the handler into
 * handleExpNumResponse. Child screens are started with request code 15, and a VOICE_RESULT_OK
 * result closes this screen too.
 */
package com.zalrerix.lelink2.cameras;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.NewFontTextView;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ResourceAsColor")
public class CameraSpeechSetup extends Activity{
	/**
	 * Forwarded unchanged to every next screen; -1 when the launching intent does not set it.
	 */
	private int yuntaiControlInstall;
	/**
	 * Chooses the next screen: 2 goes to the QR-code hint, 0 goes to the exp-number or direct
	 * camera path, and any other value goes to the camera-network scan.
	 */
	private int installType;
	private RelativeLayout returnButton;
	private EditText wifiPassword;
	private SnapshotManager imageLoader;
	private ImageView stepBackIcon;
	private ImageView cameraIcon;
	/**
	 * Cleared on every failure in handleExpNumResponse, where it also drives whether the password
	 * field is enabled.
	 */
	private boolean isOpenSSID=false;
	private RelativeLayout moreSettingLayout;
	private RelativeLayout nextButton;
	private RelativeLayout noWifiLayout;
	/**
	 * One timer per activity, cancelled in onDestroy; it runs the task that re-enables the Next
	 * button.
	 */
	private Timer timer;
	private TimerTask clickEnableTask;
	private TextView descText;
	private TextView nextButtonText;
	private NewFontTextView cameraTitleText;
	private Handler handler;
	private ImageView stepTitleIcon;
	private String cameraType;
	/**
	 * Filled from the server reply in handleExpNumResponse; the direct path sends the fixed
	 * "00000" instead.
	 */
	private String expNum=null;
	private ImageView noPasswordIcon;
	private TextView noPassword;
	/**
	 * SSID without the surrounding quotes; it is "" until a connected network is seen, and it also
	 * keys the saved password.
	 */
	private String wifiNameString;
	private String wifiPasswordString;
	private String resetNetValue;
	public final int requestCode=16;
	/**
	 * State of the no-password checkbox; Next accepts an empty password only while this is true.
	 */
	private boolean isSelected=false;

	public CameraSpeechSetup() {
		yuntaiControlInstall=-1;
		installType=0;
		returnButton=null;
		wifiPassword=null;
		isOpenSSID=false;
		wifiNameString="";
		// The native library is loaded when the instance is constructed, so it is in place before
		// any of this activity's lifecycle methods run.
		System.loadLibrary("soundsetup");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speech_setup_view);
		// Requires the launching intent to carry extras; getExtras() is dereferenced straight
		// away.
		yuntaiControlInstall=getIntent().getExtras().getInt("yuntai_controll_install",-1);
		initHandler();
		stepBackIcon=(ImageView) findViewById(R.id.step_back);
		cameraIcon=(ImageView) findViewById(R.id.camera_img);
		imageLoader=SnapshotManager.getInstance();
		imageLoader.loadResourceImage(R.drawable.step_back, stepBackIcon);
		imageLoader.loadResourceImage(R.drawable.setupsm_speech_step_img, cameraIcon);
		nextButton=(RelativeLayout) findViewById(R.id.rl_btn);
		returnButton=(RelativeLayout) findViewById(R.id.return_button);
		wifiPassword=(EditText) findViewById(R.id.setting_wifi_password);
		noPasswordIcon=(ImageView) findViewById(R.id.iv_noPassword);
		noPassword=(TextView) findViewById(R.id.tv_wifipassword);
		descText=(TextView) findViewById(R.id.tv_desp);
		nextButtonText=(TextView) findViewById(R.id.btn_send);
		noWifiLayout=(RelativeLayout) findViewById(R.id.no_wifi_layout);
		cameraTitleText=(NewFontTextView) findViewById(R.id.camera_text);
		cameraTitleText.getPaint().setFakeBoldText(true); // 设置字体加粗
		moreSettingLayout=(RelativeLayout) findViewById(R.id.more_setting_background);
	
		Intent intent=getIntent();
		if(intent.getStringExtra("type")!=null){
			cameraType=getIntent().getStringExtra("type");
		}
		
		// installType is read only when a "type" string extra exists; otherwise it stays 0.
		Intent intent2=getIntent();
		if(intent2.getStringExtra("type")!=null){
			installType=getIntent().getIntExtra("install_type", 0);
		}
		
		Intent intent3=getIntent();
		if(intent3.getStringExtra("reset_net")!=null){
			resetNetValue=getIntent().getStringExtra("reset_net");
		}
		
		stepTitleIcon=(ImageView) findViewById(R.id.step_title);
		// cameraType must have been set from the "type" extra, or equals() fails here; "mini" and
		// "swan" share one title image.
		if(cameraType.equals("mini")){
			imageLoader.loadResourceImage(R.drawable.setupmini_speech_title, stepTitleIcon);
		}else if(cameraType.equals("swan")){
			imageLoader.loadResourceImage(R.drawable.setupmini_speech_title, stepTitleIcon);
		}else{
			imageLoader.loadResourceImage(R.drawable.setupsm_speech_title, stepTitleIcon);
		}
		
		timer=new Timer();
		
		//无密码复选框
		noPasswordIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Ticking clears any typed password and the hint. setText("") fires the
				// TextWatcher, but because the text is then empty it leaves the tick in place.
				isSelected=!isSelected;
				if(isSelected){
					noPasswordIcon.setImageResource(R.drawable.checkbox_select);
					if(TextUtils.isEmpty(wifiPassword.getText())){
						if(!TextUtils.isEmpty(wifiPassword.getHint())){
							wifiPassword.setHint("");
						}
					}else{
						wifiPassword.setText("");
						if(!TextUtils.isEmpty(wifiPassword.getHint())){
							wifiPassword.setHint("");
						}
					}
				}else{
					noPasswordIcon.setImageResource(R.drawable.checkbox_noselect);
				}
			}
		});
		
		wifiPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Typing any character removes the tick, so a password and "no password" cannot
				// both be in force.
				if(!TextUtils.isEmpty(wifiPassword.getText())){
					isSelected=false;
					noPasswordIcon.setImageResource(R.drawable.checkbox_noselect);
				}

			}
		});
		
		returnButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back key also ends up here through onKeyDown.
				CameraSpeechSetup.this.finish();
			}
		});
		
	
		Log.i("CSS", "onCreate");
	}
	
	
	/**
	 * Shows either the password form or the "connect Wi-Fi" form, and each form sets its own Next
	 * listener, which replaces the one from the previous resume.
	 */
	private void refreshWifiState(){
		WifiManager wifimanage=(WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo= wifimanage.getConnectionInfo();
		// A network counts as connected only when Wi-Fi is enabled and an IP address has been
		// assigned; a zero address means no connection yet.
		if(wifimanage.getWifiState()==WifiManager.WIFI_STATE_ENABLED && wifiinfo.getIpAddress()!=0){
			String str=wifiinfo.getSSID();
			if(!TextUtils.isEmpty(str)){
				// Android returns a UTF-8 SSID wrapped in double quotes; for example "\"Home\""
				// becomes Home, while an unquoted name is kept as it is.
				if(str.startsWith("\"")){
					wifiNameString=str.substring(1, str.length()-1);
				}else{
					wifiNameString=str;
				}
				
				noWifiLayout.setVisibility(View.GONE);
				if(cameraType.equals("mini")){
					imageLoader.loadResourceImage(R.drawable.setupmini_speech_title, stepTitleIcon);
				}else if(cameraType.equals("swan")){
					imageLoader.loadResourceImage(R.drawable.setupmini_speech_title, stepTitleIcon);
				}else{
					imageLoader.loadResourceImage(R.drawable.setupsm_speech_title, stepTitleIcon);
				}
				
				moreSettingLayout.setVisibility(View.VISIBLE);
				nextButtonText.setText("下一步");
				noPassword.setTextColor(Color.DKGRAY);
				noPassword.setText("请输入"+"\""+wifiNameString+"\""+"的密码");
				
				nextButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The field counts as empty when it has no text or when it holds exactly
						// the hint string "请输入密码". Without the tick, Next only paints that hint
						// red and goes no further.
						if(TextUtils.isEmpty(wifiPassword.getText())||wifiPassword.getText().toString().equals("请输入密码")){
							if(!isSelected){
								wifiPassword.setHint("请输入密码");
								wifiPassword.setHintTextColor(Color.RED);
							}else{
								// Saved under "wifi-password-" plus the SSID, for example
								// "wifi-password-Home", which onResume reads back for the same
								// network.
								wifiPasswordString=wifiPassword.getText().toString().trim();
								SharedPreferences prefs=ApiClient.getSettings(CameraSpeechSetup.this);
								prefs.edit().putString("wifi-password-"+wifiNameString, wifiPasswordString).commit();
								
								if(installType==2){
									Intent intent=new Intent();
									intent.setClass(getApplicationContext(), CameraQRCodeSetupHint.class);
									intent.putExtra("yuntai_controll_install", yuntaiControlInstall);
									intent.putExtra("wifi_name", wifiNameString);
									intent.putExtra("wifi_password", wifiPasswordString);
									startActivityForResult(intent, 15);
								}else if(installType==0){
									
									LVApplication app = (LVApplication)getApplication();
									// A lastTimestamp of 1 first requests an exp number, and the
									// next screen is opened later from handleExpNumResponse.
									// Greater values open the next screen at once with "00000".
									// Values below 1, or a cameraType other than snow, mini or
									// swan, open nothing.
									if(app.lastTimestamp==1){
										//开始获取试用号码
										ApiRequest req = new ApiRequest("/bind/get_exp_num");
										HttpResponse2 response = new HttpResponse2(1064,1);
										ApiClient.sendRequestWithAuth(handler, req, response);
									}else if(app.lastTimestamp>1){
										if(cameraType.equals("snow")){
											Intent intent=new Intent();
											intent.setClass(getApplicationContext(), SetupSMAdjustDistance.class);
											intent.putExtra("yuntai_controll_install", yuntaiControlInstall);
											intent.putExtra("wifi_name", wifiNameString);
											intent.putExtra("wifi_password", wifiPasswordString);
											intent.putExtra("exp_num", "00000");
											
											if(resetNetValue!=null){
												intent.putExtra("reset_net", resetNetValue);
											}
											startActivityForResult(intent, 15);
										}else if(cameraType.equals("mini")){
											//微型camera连接第二步
											Intent intent=new Intent();
											intent.setClass(getApplicationContext(),CloseToCamera.class);
											intent.putExtra("yuntai_controll_install", yuntaiControlInstall);
											intent.putExtra("wifi_name", wifiNameString);
											intent.putExtra("wifi_password", wifiPasswordString);
											intent.putExtra("type", cameraType);
											intent.putExtra("exp_num", "00000");
											if(resetNetValue!=null){
												intent.putExtra("reset_net", resetNetValue);
											}
											startActivityForResult(intent, 15);
										}else if(cameraType.equals("swan")){
											Intent intent=new Intent();
											intent.setClass(getApplicationContext(),CloseToCamera.class);
											intent.putExtra("yuntai_controll_install", yuntaiControlInstall);
											intent.putExtra("wifi_name", wifiNameString);
											intent.putExtra("wifi_password", wifiPasswordString);
											intent.putExtra("type", cameraType);
											intent.putExtra("exp_num", "00000");
											if(resetNetValue!=null){
												intent.putExtra("reset_net", resetNetValue);
											}
											startActivityForResult(intent, 15);
										}
									}
								}else{
									Intent intent=new Intent(CameraSpeechSetup.this,SetupWifiScanCameraNetActivity.class);
									intent.putExtra("yuntai_controll_install", yuntaiControlInstall);
									intent.putExtra("wifi_name", wifiNameString);
									intent.putExtra("wifi_password", wifiPasswordString);
									intent.putExtra("type", cameraType);
									if(resetNetValue!=null){
										intent.putExtra("reset_net", resetNetValue);
									}
									startActivityForResult(intent, 15);
								}
								
								
								
								// Blocks double taps: the button stays unclickable for 5000 ms,
								// even when no screen was launched, and the timer thread then
								// switches to the UI thread to re-enable it.
								nextButton.setClickable(false);
								clickEnableTask=new TimerTask() {
									@Override
									public void run() {
										// On the main thread: a view may not be touched from the timer's thread.
										runOnUiThread(new Runnable() {
											public void run() {
												nextButton.setClickable(true);
											}
										});
									}
								};
								timer.schedule(clickEnableTask, 5000l);
							}
							
							
						}else{
							// This branch repeats the no-password branch above using the typed,
							// trimmed password, so any change to the routing has to be made in
							// both places.
							wifiPasswordString=wifiPassword.getText().toString().trim();
							SharedPreferences prefs=ApiClient.getSettings(CameraSpeechSetup.this);
							prefs.edit().putString("wifi-password-"+wifiNameString, wifiPasswordString).commit();
							
							if(installType==2){
								Intent intent=new Intent();
								intent.setClass(getApplicationContext(), CameraQRCodeSetupHint.class);
								intent.putExtra("yuntai_controll_install", yuntaiControlInstall);
								intent.putExtra("wifi_name", wifiNameString);
								intent.putExtra("wifi_password", wifiPasswordString);
								startActivityForResult(intent, 15);
							}else if(installType==0){
								
								LVApplication app = (LVApplication)getApplication();
								if(app.lastTimestamp==1){
									//开始获取试用号码
									ApiRequest req = new ApiRequest("/bind/get_exp_num");
									HttpResponse2 response = new HttpResponse2(1064,1);
									ApiClient.sendRequestWithAuth(handler, req, response);
								}else if(app.lastTimestamp>1){
									if(cameraType.equals("snow")){
										Intent intent=new Intent();
										intent.setClass(getApplicationContext(), SetupSMAdjustDistance.class);
										intent.putExtra("yuntai_controll_install", yuntaiControlInstall);
										intent.putExtra("wifi_name", wifiNameString);
										intent.putExtra("wifi_password", wifiPasswordString);
										intent.putExtra("exp_num", "00000");
										if(resetNetValue!=null){
											intent.putExtra("reset_net", resetNetValue);
										}
										startActivityForResult(intent, 15);
									}else if(cameraType.equals("mini")){
										//微型camera连接第二步
										Intent intent=new Intent();
										intent.setClass(getApplicationContext(), CloseToCamera.class);
										intent.putExtra("yuntai_controll_install", yuntaiControlInstall);
										intent.putExtra("wifi_name", wifiNameString);
										intent.putExtra("wifi_password", wifiPasswordString);
										intent.putExtra("type", cameraType);
										intent.putExtra("exp_num", "00000");
										if(resetNetValue!=null){
											intent.putExtra("reset_net", resetNetValue);
										}
										startActivityForResult(intent, 15);
									}else if(cameraType.equals("swan")){
										Intent intent=new Intent();
										intent.setClass(getApplicationContext(), CloseToCamera.class);
										intent.putExtra("yuntai_controll_install", yuntaiControlInstall);
										intent.putExtra("wifi_name", wifiNameString);
										intent.putExtra("wifi_password", wifiPasswordString);
										intent.putExtra("type", cameraType);
										intent.putExtra("exp_num", "00000");
										if(resetNetValue!=null){
											intent.putExtra("reset_net", resetNetValue);
										}
										startActivityForResult(intent, 15);
									}
								}
							}else{
								Intent intent=new Intent(CameraSpeechSetup.this,SetupWifiScanCameraNetActivity.class);
								intent.putExtra("yuntai_controll_install", yuntaiControlInstall);
								intent.putExtra("wifi_name", wifiNameString);
								intent.putExtra("wifi_password", wifiPasswordString);
								intent.putExtra("type", cameraType);
								if(resetNetValue!=null){
									intent.putExtra("reset_net", resetNetValue);
								}
								startActivityForResult(intent, 15);
							}
							
							
							
							nextButton.setClickable(false);
							clickEnableTask=new TimerTask() {
								@Override
								public void run() {
									// On the main thread: a view may not be touched from the timer's thread.
									runOnUiThread(new Runnable() {
										public void run() {
											nextButton.setClickable(true);
										}
									});
								}
							};
							timer.schedule(clickEnableTask, 5000l);
							
						}
						
					}
				});
			}
		}else{
			// Without a connection, the password form is hidden and Next opens the system Wi-Fi
			// settings instead.
			noWifiLayout.setVisibility(View.VISIBLE);
			if(cameraType.equals("mini")){
				imageLoader.loadResourceImage(R.drawable.setupmini_speech_title_nowifi, stepTitleIcon);
			}else if(cameraType.equals("swan")){
				imageLoader.loadResourceImage(R.drawable.setupmini_speech_title_nowifi, stepTitleIcon);
			}else{
				imageLoader.loadResourceImage(R.drawable.setupsm_speech_title_nowifi, stepTitleIcon);
			}
			moreSettingLayout.setVisibility(View.GONE);
			nextButtonText.setText("连接WIFI");
			nextButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// API level 11 and above gets the Wi-Fi settings screen; older levels get the
					// general wireless settings.
					if(Build.VERSION.SDK_INT>10){  
						startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));  
					}else{  
						startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));  
					}  
				}
			});
		}
		
		// When no network is connected, this shows whatever wifiNameString already holds, which is
		// "" on the first pass.
		String description="摄像机暂不支持5G网路，如果"+"\""+wifiNameString+"\""+"不是2.4G网路，点击切换";
		descText.setText(description);
		
		SpannableString span=new SpannableString(descText.getText());
		
		// 最后两个字可点击，跳转到WIFI设置
		setClickableSpan(descText, span, span.length()-2, span.length(), new LinkSpan(new SpanListener() {
			@Override
			public void applyPaint(TextPaint tp) {
				tp.setColor(Color.RED);
				tp.setUnderlineText(true);
			}
			@Override
			public void onSpanClick() {
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)); 
			}
		}));
	}
	
    /**
     * EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link. Clicks on a
     * ClickableSpan are dispatched only after LinkMovementMethod is set.
     */
    private void setClickableSpan(TextView tv, SpannableString sstr ,int start,int end,ClickableSpan span) {
        sstr.setSpan(span, start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sstr);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
	
	private void initHandler() {
		// Created in onCreate on the main thread, so API replies are handled on the UI thread.
		// 1064 is the same number passed to HttpResponse2 when the exp-number request is sent.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1064:
					handleExpNumResponse(msg);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	protected void handleExpNumResponse(Message msg) {
		// Either an HTTP 200 in arg1 or 2000 in arg2 counts as success; any other reply only
		// clears expNum.
		if(msg.arg1==200 || msg.arg2==2000){
			HttpResponse2 response = (HttpResponse2)msg.obj;
			try {
				// optString gives "" when the key is missing, which the empty check below turns
				// into the server's "msg" dialog.
				expNum = response.getJson().optString("exp_num");
				if(!CommonUtils.isNetworkConnected(this)){
					isOpenSSID=false;
					ToastUtil.showMessageDialog(this, "网络不可用,请检查您的网络连接。");
					return;
				}
				// The password is re-read from the field here because the reply arrives some time
				// after the click.
				wifiPasswordString=wifiPassword.getText().toString().trim();
				
				if(wifiNameString==null || wifiNameString.equals("")){
					ToastUtil.showMessageDialog(this, "请选择要连接的无线网络名称");
					isOpenSSID=false;
				}
				else if(expNum == null || TextUtils.isEmpty(expNum)){
					isOpenSSID=false;
					// isOpenSSID was just set to false, so this re-enables the password field.
					wifiPassword.setEnabled(!isOpenSSID);
					ToastUtil.showMessageDialog(this, response.getJson().optString("msg").toString());
				}else{
					// Routing matches the direct path, except that the server's exp number
					// replaces "00000".
					if(cameraType.equals("snow")){
						Intent intent=new Intent();
						intent.setClass(getApplicationContext(), SetupSMAdjustDistance.class);
						intent.putExtra("yuntai_controll_install", yuntaiControlInstall);
						intent.putExtra("wifi_name", wifiNameString);
						intent.putExtra("wifi_password", wifiPasswordString);
						intent.putExtra("exp_num", expNum);
						startActivityForResult(intent, 15);
					}else if(cameraType.equals("mini")){
						//微型camera连接第二步
						Intent intent=new Intent();
						intent.setClass(getApplicationContext(), CloseToCamera.class);
						intent.putExtra("yuntai_controll_install", yuntaiControlInstall);
						intent.putExtra("wifi_name", wifiNameString);
						intent.putExtra("wifi_password", wifiPasswordString);
						intent.putExtra("type", cameraType);
						intent.putExtra("exp_num", expNum);
						startActivityForResult(intent, 15);
					}else if(cameraType.equals("swan")){
						Intent intent=new Intent();
						intent.setClass(getApplicationContext(), CloseToCamera.class);
						intent.putExtra("yuntai_controll_install", yuntaiControlInstall);
						intent.putExtra("wifi_name", wifiNameString);
						intent.putExtra("wifi_password", wifiPasswordString);
						intent.putExtra("type", cameraType);
						intent.putExtra("exp_num", expNum);
						startActivityForResult(intent, 15);
					}
					
				}
			} catch (Exception e) {
				Log.e("CSS", "handleExpNumResponse", e);
				isOpenSSID=false;
				ToastUtil.showMessageDialog(this, "获取试用号码失败，请重试。");
			}
		}else{
			expNum = null;
		}
	}

	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops a pending re-enable from touching the button after the
		// activity is gone.
		if(timer!=null){
			timer.cancel();
		}
		if(clickEnableTask!=null){
			clickEnableTask.cancel();
		}
		System.gc();
		Log.i("CSS", "onDestroy");
	}
	@Override
	protected void onStart() {
		Log.i("CSS", "onStart");
		super.onStart();
	}
	@Override
	protected void onResume() {
		// refreshWifiState must run first so that wifiNameString names the current network before
		// its saved password is looked up. A non-empty saved password then clears the no-password
		// tick through the TextWatcher.
		refreshWifiState();
		SharedPreferences prefs=ApiClient.getSettings(this);
		wifiPassword.setText(prefs.getString("wifi-password-"+wifiNameString, ""));
		Log.i("CSS", "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i("CSS", "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("CSS", "onStop");
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super; the back key finishes the activity
		// through the return button's listener.
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	returnButton.performClick();
        	return false;
		
        default:
        	return false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// VOICE_RESULT_OK is passed up and this activity finishes, so the whole chain of setup steps closes
		// together.
		if(resultCode == LVAPIConstant.VOICE_RESULT_OK){
			setResult(LVAPIConstant.VOICE_RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls see the new extras. Only cameraType and
		// installType are refreshed, and the screen is redrawn when onResume follows.
		setIntent(intent);
		if(getIntent().getStringExtra("type")!=null){
			cameraType=getIntent().getStringExtra("type");
		}
		if(getIntent().getStringExtra("type")!=null){
			installType=getIntent().getIntExtra("install_type", 0);
		}
	}
    
	
	
	/**
	 * Sends both clicks and the drawing style to the supplied listener, so each link sets its own
	 * look and action.
	 */
	private class LinkSpan extends ClickableSpan {
        private SpanListener listener = null;
        public LinkSpan(SpanListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onSpanClick();
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            // Called whenever the span is drawn; the listener here paints it red and underlined.
            listener.applyPaint(ds);
        }

    }
	
	/**
	 * Callbacks used by LinkSpan: one for a click on the span, one for styling its text before it
	 * is drawn.
	 */
	public interface SpanListener {
        public void onSpanClick();
        public void applyPaint(TextPaint ds);
    }
	
}
