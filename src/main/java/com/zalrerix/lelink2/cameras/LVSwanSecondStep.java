/*
 * Walks the user through the second step of adding a camera and then binds the found camera to the
 * signed-in account. The user can start a voice-based setup, or a Wi-Fi scan activity whose result
 * comes back in onActivityResult. On a usable scan result, the camera's MAC and name are saved
 * under pending-bind keys in ApiClient settings, a loading dialog with a countdown is shown, and
 * MSG_BIND and MSG_COUNTDOWN are posted. Every timer and server reply returns through apiHandler,
 * which leads to camera-info polling, a single bind request and a final result dialog. The stored
 * pending ID is shared state: polling retries and binding only go on while it is non-empty, and
 * success, timeout or cancel clears it.
 */
package com.zalrerix.lelink2.cameras;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CameraBindRequest2;
import com.zalrerix.lelink2.api.CameraInfoRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.setup.LVCameraNetworkScanActivity;
import com.zalrerix.lelink2.setup.LVRebootCameraNotificationActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.NewFontTextView;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.widget.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LVSwanSecondStep extends LVBaseActivity{
	
	private RelativeLayout waveSetupButton;
	private RelativeLayout returnButton;
	private ImageView cameraImage;
	private RelativeLayout setupButton;
	private NewFontTextView cameraText;
	private ImageView second_step_title;
	private ImageView step_back;
	/**
	 * Set just before the user is sent to the system Wi-Fi settings, so that onResume runs the
	 * setup button's Wi-Fi check again once, on return.
	 */
	private boolean scanningForCamera = false;
	public final int REQUEST_CODE_SCAN = 10;
	private String macAddress = null;
	private String cameraName = null;
	/**
	 * Settings keys for the camera awaiting a bind. An empty stored ID means no bind is pending,
	 * and that stops both the bind and the info-request retry loop.
	 */
	private final String pendingBindIdKey = "pendingBindCameraId";
	private final String pendingBindNameKey = "PendingBindCameraName";
	private MessageDialog loadingDialog = null;
	/**
	 * Set before the bind request is sent and cleared when its reply is handled, so repeated
	 * "online" info replies cannot start a second bind.
	 */
	private boolean isBinding = false;
	
	/**
	 * These share apiHandler with the reply codes 1047 and 1006, so new codes must not collide
	 * with them.
	 */
	public final int MSG_BIND_TIMEOUT = 102;
	public final int MSG_BIND = 104;
	public final int MSG_COUNTDOWN = 105;
	/**
	 * Starts at 119, so the first tick, shown one second after the dialog opens, reads 01:59. It
	 * is reset before each bind attempt.
	 */
	private int countdownSeconds = 60 * 2 - 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_ding);
		// apiHandler is created before anything can post to it, because onActivityResult and every
		// timer rely on it.
		setApiHandler();
		setUIHandler();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// VOICE_RESULT_OK marks a successful bind; it is passed up to the caller and this screen closes.
		// finish() does not return, so the request-code checks below still run.
		if (resultCode == LVAPIConstant.VOICE_RESULT_OK)
		{
			setResult(LVAPIConstant.VOICE_RESULT_OK);
			finish();
		}
		
		// Each of the four cancel or not-found flags below ends handling with no message and no
		// bind.
		if (requestCode == REQUEST_CODE_SCAN)
		{
			// deal with all non-success cases first
			String message = null;
			boolean rebootCamera = false;
			if (data.getBooleanExtra("camera_ap_not_found", false))
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
			else if (data.getBooleanExtra("camera_select_canceled", false))
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
			else if (data.getBooleanExtra("switch_camera_network_canceled", false))
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
			else if (data.getBooleanExtra("camera_config_canceled", false))
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
			else
			{
				if (data.getBooleanExtra("camera_config_success", false) == false)
				{

					if (data.getBooleanExtra("camera_ap_not_found", false))
					{
						message = "未能发现摄像机的AP网络，您可重新启动摄像机再次尝试";
						rebootCamera = true;
					}
					else if (data.getBooleanExtra("switch_to_camera_timeout", false))
					{
						message = "无法接入摄像机所在网络，您可重新启动摄像机再次尝试";
						rebootCamera = true;
					}
					else if (data.getBooleanExtra("camera_discover_failed", false))
					{
						message = "在摄像机网络中无法发现摄像机，您可重新启动摄像机再次尝试";
						rebootCamera = true;
					}
					else if (data.getIntExtra("camera_setwifi_result_code", 0) != 200)
					{
						if (data.getIntExtra("camera_setwifi_result_code", 0) == 400)
							message = "该摄像机已经使用其它用户账号进行过未成功的安装操作，请先重置摄像机再进行安装操作";
						else
							message = "配置摄像机连接网络失败，错误代码："+data.getIntExtra("camera_setwifi_result_code", 0);
						rebootCamera = true;
					}
					else if (data.getBooleanExtra("camera_setwifi_failed", false))
					{
						message = "配置摄像机连接互联网所需的网络配置信息失败，您可重新启动摄像机再次尝试";
						rebootCamera = true;
					}
					else if (data.getBooleanExtra("switch_to_mobile_timeout", false))
					{
						message = "恢复手机与看家宝后台服务连接所需的网络连接失败，请检查手机系统设置是否正确";

					}
				}

				// A null message covers success and also a failed config that matched no flag.
				// Either way, binding starts with the MAC and name from the result.
				if (message == null)
				{
					macAddress = data.getStringExtra("camera_mac_address");
					cameraName = data.getStringExtra("camera_name");
					
					// The pending ID is stored before polling starts, because handleBindResponse
					// only binds, and the catch block only retries, while this value is non-empty.
					if(ApiClient.getSettings(this)!=null){
	    				ApiClient.getSettings(this).edit().putString(pendingBindIdKey, macAddress).commit();
	                	ApiClient.getSettings(this).edit().putString(pendingBindNameKey, cameraName).commit();
	    			};
					
	        		if (loadingDialog == null)
	        			loadingDialog = new MessageDialog(LVSwanSecondStep.this, true);
	    			loadingDialog.setMessage("等待摄像机上线,2分钟左右,请稍候");
	    			// Cancel stops the countdown and the timeout and clears the pending bind. A
	    			// reply that is already queued still arrives, but it can neither bind nor
	    			// retry once the ID is empty.
	    			loadingDialog.setSingleButton("取消", new OnClickListener() {		
						@Override
						public void onClick(View v) {
							apiHandler.removeMessages(MSG_BIND_TIMEOUT);
							apiHandler.removeMessages(MSG_COUNTDOWN);
							clearPendingBind();
						}
					});
	    			loadingDialog.show();
	    			countdownSeconds = 60 * 2 - 1;
	    			// The first countdown tick and the first info request both fire one second
	    			// after the dialog appears.
	    			apiHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
	        		apiHandler.sendEmptyMessageDelayed(MSG_BIND, 1000);
				}
				else
				{
					if (rebootCamera)
					{
						Intent rebootCameraIntent = new Intent(this, LVRebootCameraNotificationActivity.class);
						startActivity(rebootCameraIntent);
					}
					else
						CommonUtils.showMessageDialog(this, message);
				}
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The flag is cleared before performClick, so returning from Wi-Fi settings re-runs the
		// check only once.
		if (scanningForCamera)
		{
			scanningForCamera = false;
			setupButton.performClick();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dropping every queued message and callback stops the countdown, the timeout and any
		// delayed retry from touching dialogs after the activity is destroyed.
		apiHandler.removeCallbacksAndMessages(null);
		if (loadingDialog != null)
			loadingDialog.dismiss();
		super.onDestroy();
		System.gc();
						
	}

	@Override
	protected void setApiHandler() {
		// Built with no Looper argument, the handler is tied to the thread that creates it, here
		// the UI thread, so handleMessage may update the dialogs directly.
		apiHandler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				super.handleMessage(msg);
				
				switch (msg.what)
				{
					case MSG_BIND_TIMEOUT:
						onBindTimeout();
						break;
					case MSG_BIND:
						bindCamera();
						break;
					case MSG_COUNTDOWN:
						updateCountdown();
						break;
					// Replies to requests built with HttpResponse2(1047) or HttpResponse2(1006)
					// arrive here. msg.obj is that response object, whose params carry mac,
					// camera_name, camera_id and silent forward.
					case 1047:
						handleBindResponse(msg);
						break;
					case 1006:
						handleBindResult(msg);
						break;		
				}
			}
		};
	}

	@Override
	protected void setUIHandler() {
		waveSetupButton = (RelativeLayout) findViewById(R.id.btn_wave_Setup_sm);
		setupButton = (RelativeLayout) findViewById(R.id.btn_Wifi_Setup_sm);
		second_step_title = (ImageView)findViewById(R.id.second_step_title);
		step_back = (ImageView)findViewById(R.id.step_back);
		SnapshotManager snapshotManager = SnapshotManager.getInstance();
		snapshotManager.loadResourceImage(R.drawable.second_step_title, second_step_title);
		snapshotManager.loadResourceImage(R.drawable.step_back, step_back);	
		returnButton = (RelativeLayout) findViewById(R.id.return_button);
		cameraImage = (ImageView) findViewById(R.id.camera_img);
		cameraText = (NewFontTextView)findViewById(R.id.camera_text);
	    cameraText.getPaint().setFakeBoldText(true); 
		// The span offsets count characters of this exact string, so any change to the text needs
		// the ranges recomputed.
		SpannableString cameraHint = new SpannableString("摄像机启动大概需要30秒，启动成功\r\n之后，您将听到“叮叮叮”三声\r\n或“等待安装”");
    			cameraHint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.setup_special_color)), 27, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			cameraHint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.setup_special_color)), 37, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			cameraText.setText(cameraHint);
    	snapshotManager.loadResourceImage(R.drawable.second_step_swanimg, cameraImage);		
		waveSetupButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent easySetupIntent = new Intent(getApplicationContext(),CameraSpeechSetup.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "swan");
				bundle.putInt("install_type", 0);
				easySetupIntent.putExtras(bundle);
				// Request code 15 has no branch of its own. Only a VOICE_RESULT_OK result from it is acted
				// on.
				startActivityForResult(easySetupIntent, 15);
			}
		});
		
		// asks to turn on Wi-Fi first, otherwise confirms before starting the camera network scan
		setupButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				WifiManager wifiManager = (WifiManager)getApplication().getSystemService(Context.WIFI_SERVICE);
				
				// Only WIFI_STATE_ENABLED passes. Disabled, enabling or unknown states all show
				// the enable-Wi-Fi hint instead.
				if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
				{
					MessageDialog dialog = new MessageDialog(LVSwanSecondStep.this);
					dialog.setMessageLeftAligned(getString(R.string.camera_setup_enable_wifi_hint));
					dialog.setCancelable(false);
					dialog.setTwoButtonsAutoDismiss("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							scanningForCamera = true;
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						}
					}, "取消", null);
					dialog.show();
					return;
				}
				
				MessageDialog dialog = new MessageDialog(LVSwanSecondStep.this);
	    		dialog.setCancelable(false);
	    		dialog.setMessageLeftAligned(getString(R.string.camera_setup_wait_camera_ready));
	    		dialog.setTwoButtonsAutoDismiss("继续", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The result returns to onActivityResult under REQUEST_CODE_SCAN, with
						// outcome flags in the intent extras.
						Intent setupIntent = new Intent(LVSwanSecondStep.this, LVCameraNetworkScanActivity.class);
						startActivityForResult(setupIntent, REQUEST_CODE_SCAN);
					}
				}, "放弃", null);
	    		dialog.show();
			}
		});
		
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Polling from this screen is non-silent, so replies update and dismiss the loading dialog.
	 */
	private void bindCamera()
    {
    	sendBindRequest(macAddress, cameraName, false);
    }
    
    /**
     * Sends one camera-info request and carries mac, name and silent on the response object, so
     * each reply and each retry can rebuild the next request without reading fields. The timeout
     * is posted only here, and the retries in handleBindResponse do not add more, so the whole
     * poll is capped at 2 * 1000 * 60 = 120000 ms from this call.
     */
    private void sendBindRequest(String mac, String camName, boolean bindSilently)
    {
    	CameraInfoRequest request = new CameraInfoRequest(null, mac);
		HttpResponse2 response = new HttpResponse2(1047);
		response.putStringParam("mac", mac);
		response.putStringParam("camera_name", camName);
		response.putIntParam("silent", bindSilently ? 1 : 0);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);
		
		apiHandler.sendEmptyMessageDelayed(MSG_BIND_TIMEOUT, 2 * 1000 * 60);	// set up a 2-min timeout
    }
    
    private void clearPendingBind()
    {
    	// Emptying the stored ID is what stops later replies from binding or retrying.
    	if(ApiClient.getSettings(this)!=null){
	    	ApiClient.getSettings(this).edit().putString(pendingBindIdKey, "").commit();
	    	ApiClient.getSettings(this).edit().putString(pendingBindNameKey, "").commit();
    	}
    	Intent rebootCameraIntent = new Intent(LVSwanSecondStep.this, LVRebootCameraNotificationActivity.class);
		startActivity(rebootCameraIntent);
    }
    
    /**
     * Reached only when no reply removed MSG_BIND_TIMEOUT within two minutes. It stops the
     * countdown and sends the user to the reboot notice through clearPendingBind.
     */
    private void onBindTimeout()
    {
    	apiHandler.removeMessages(MSG_COUNTDOWN);
    	loadingDialog.dismiss();
		clearPendingBind();
    }
    
    private void updateCountdown()
    {
    	// Formats minutes and seconds from the remaining count, for example 119 gives "01:59", 65
    	// gives "01:05" and 9 gives "00:09".
    	String leftTime = (countdownSeconds >= 60 ? "01:" + ((countdownSeconds - 60 >= 10)? String.valueOf(countdownSeconds - 60) : "0" + String.valueOf(countdownSeconds - 60)) :
    		"00:" + ((countdownSeconds >= 10) ? String.valueOf(countdownSeconds) : "0" + String.valueOf(countdownSeconds)));
		loadingDialog.setMessage("等待摄像机上线,2分钟左右,请稍候\n" + leftTime);
    	countdownSeconds--;
    	
		// The tick reschedules itself every second. Only removeMessages(MSG_COUNTDOWN) or
		// onDestroy stops it.
		apiHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
    }
    
    private void handleBindResponse(Message msg)
    {
    	HttpResponse2 resp = (HttpResponse2)msg.obj;
    	
    	try
    	{
	    	// arg1 is compared with 200 and arg2 with 2000. Any other arg2 with status 200 stops
	    	// both timers and reports the camera as not registered.
	    	if (msg.arg1 == 200) {
				if(msg.arg2!= 2000){
					loadingDialog.dismiss();					
					CommonUtils.showMessageDialog(this, getString(R.string.camera_not_registed));
					apiHandler.removeMessages(MSG_BIND_TIMEOUT);
	        		apiHandler.removeMessages(MSG_COUNTDOWN);
				}else{
					// A reply that contains a "cameras" field is handled the same way as an
					// unregistered camera.
					if(resp.getJson().has("cameras")){
						loadingDialog.dismiss();
	                    CommonUtils.showMessageDialog(this, getString(R.string.camera_not_registed));
	                    apiHandler.removeMessages(MSG_BIND_TIMEOUT);
		        		apiHandler.removeMessages(MSG_COUNTDOWN);
	                }else{
		        		JSONObject camera = resp.getJson().getJSONObject("camera");
		        		// init_status 3 with an owner different from the stored user_id (empty
		        		// when absent) stops polling and clears the pending bind. When not silent,
		        		// it opens the reboot notice with reason 1.
		        		if (camera.getInt("init_status") == 3  && !camera.getString("owner").equals(ApiClient.getSettings(LVSwanSecondStep.this).getString("user_id", "")))
		        		{
		        			apiHandler.removeMessages(MSG_BIND_TIMEOUT);
		        			apiHandler.removeMessages(MSG_COUNTDOWN);
		        			if(ApiClient.getSettings(this)!=null){
			        			ApiClient.getSettings(LVSwanSecondStep.this).edit().putString(pendingBindIdKey, "").commit();
			        			ApiClient.getSettings(LVSwanSecondStep.this).edit().putString(pendingBindNameKey, "").commit();
		        			}
		                	if (resp.getIntParam("silent") == 0)
		                	{
			        			loadingDialog.dismiss();
				            	Intent rebootCameraIntent = new Intent(LVSwanSecondStep.this, LVRebootCameraNotificationActivity.class);
				            	rebootCameraIntent.putExtra("reason", 1);
								startActivity(rebootCameraIntent);
		                	}
		        		}
		        		else if ((camera.getString("is_online").toUpperCase().contains("Y") && (camera.getInt("init_status") == 2)&& camera.getString("owner").equals(ApiClient.getSettings(LVSwanSecondStep.this).getString("user_id", ""))) ||
		                		 (camera.getInt("init_status") == 3 && camera.getString("owner").equals(ApiClient.getSettings(LVSwanSecondStep.this).getString("user_id", ""))))
		        		{
		        			// online and not yet initialized, or already initialized by this user -> bind
		        			if (resp.getIntParam("silent") == 0)
		        				loadingDialog.setMessage("摄像机上线，绑定过程中,请稍候...");
		        			
		        			apiHandler.removeMessages(MSG_BIND_TIMEOUT);
		        			apiHandler.removeMessages(MSG_COUNTDOWN);
		        			// Both guards must hold: no bind in flight and an ID still pending.
		        			// This keeps repeated online replies, or replies that arrive after a
		        			// cancel or timeout, from binding.
		        			if (!isBinding && !ApiClient.getSettings(LVSwanSecondStep.this).getString(pendingBindIdKey, "").equals(""))
		        			{
								isBinding = true;
			        			// The name comes from the request's params, and the MAC comes from
			        			// the server's camera object. camera_id and silent are passed on
			        			// for handleBindResult.
			        			CameraBindRequest2 req = new CameraBindRequest2(resp.getStringParam("camera_name"), camera.getString("mac"));
								HttpResponse2 resp3 = new HttpResponse2(1006);
								resp3.putStringParam("camera_id", camera.getString("camera_id"));
								resp3.putIntParam("silent", resp.getIntParam("silent"));
								ApiClient.sendRequestWithAuth(apiHandler, req, resp3);
		        			}
		        		}
		        		else throw new Exception("camera offline");
	                }
	        	}
			}
			else
			{
				// When not silent, a non-200 status ends polling with a message whose button
				// clears the pending bind. When silent, it throws into the catch block and
				// retries.
				if (resp.getIntParam("silent") == 0)
				{
					loadingDialog.setMessage("无法连接看家宝后台服务完成摄像机安装，请检查网络再重新安装");
					loadingDialog.setSingleButton("确定", new OnClickListener() {		
						@Override
						public void onClick(View v) {
							apiHandler.removeMessages(MSG_BIND_TIMEOUT);
							apiHandler.removeMessages(MSG_COUNTDOWN);
							clearPendingBind();
						}
					});
					apiHandler.removeMessages(MSG_BIND_TIMEOUT);
					apiHandler.removeMessages(MSG_COUNTDOWN);
				}else{
	            	throw new Exception("lelink server unreachable");
	            }
			}
    	}
    	catch (Exception e) // probably camera offline, try again later
    	{
    		// Any exception, including JSON errors and the two thrown above, repeats the same info
    		// request after 3000 ms while a bind is still pending. The countdown and timeout are
    		// left as they are, so the two-minute limit still applies.
    		if(!ApiClient.getSettings(this).getString(pendingBindIdKey, "").equals("")){
        		CameraInfoRequest req = new CameraInfoRequest(null, resp.getStringParam("mac"));
    			HttpResponse2 resp2 = new HttpResponse2(1047);			
    			resp2.putStringParam("mac", resp.getStringParam("mac"));
    			resp2.putStringParam("camera_name", resp.getStringParam("camera_name"));
    			resp2.putIntParam("silent", resp.getIntParam("silent"));
    			
    			ApiClient.sendRequestDelayed(apiHandler, req, resp2, 3000);
        	}
        	e.printStackTrace();	
    	}
		
    }
    
    private void handleBindResult(Message msg)
    {
    	// Reset before any branch, so every outcome allows another bind attempt.
    	isBinding = false;
    	HttpResponse2 resp = (HttpResponse2)msg.obj;
    	if (resp.getIntParam("silent") == 0)
    		loadingDialog.dismiss();
    	if (msg.arg1 == 200) {
			// A status of 200 with arg2 2000 is the only path that clears the pending bind and
			// broadcasts lelink2.refresh with fragment_id 3.
			if(msg.arg2 == 2000){
				if(ApiClient.getSettings(this)!=null){
					ApiClient.getSettings(this).edit().putString(pendingBindIdKey, "").commit();
	            	ApiClient.getSettings(this).edit().putString(pendingBindNameKey, "").commit();
				}
				Intent intent = new Intent("lelink2.refresh");
				intent.putExtra("fragment_id", 3);
				sendBroadcast(intent);
				
				if (resp.getIntParam("silent") == 0)
				{
					// The result is set before the dialog, so finish() from its button hands
					// VOICE_RESULT_OK back to the caller.
					setResult(LVAPIConstant.VOICE_RESULT_OK); //表示摄像机绑定成功
					final MessageDialog dialog = new MessageDialog(LVSwanSecondStep.this);
					dialog.setTitle("提示");
					dialog.setMessage("摄像机安装成功"); 
					dialog.setLeftButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
					dialog.show();
				}
				
			}
			else if(msg.arg2 == 4020){
					try {
						if(resp.getJson()!=null && resp.getJson().has("msg")){
							CommonUtils.showMessageDialog(LVSwanSecondStep.this, resp.getJson().getString("msg"));
						}else{
							CommonUtils.showMessageDialog(LVSwanSecondStep.this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
            }
			else{
				// Any other arg2 with status 200 sends the user to the reboot notice, whether or
				// not silent.
				Intent rebootCameraIntent = new Intent(LVSwanSecondStep.this, LVRebootCameraNotificationActivity.class);
				startActivity(rebootCameraIntent);
			}
		}else{
			// Transport or HTTP failures of the bind are only shown when not silent, and the
			// pending bind is left stored.
			if (resp.getIntParam("silent") == 0)
				CommonUtils.showMessageDialog(LVSwanSecondStep.this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}
    }
}
