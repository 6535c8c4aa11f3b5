/*
 * Lets the user switch account protection, with the state kept in the shared setting "mainFlag".
 * onResume reads the flag: "-1" shows the off switch, and any other value shows the on switch and
 * requests the bound device list. Tapping the binding row sends a switch-off request when the flag
 * is "1" and otherwise opens the verification page. Server replies return on apiHandler tagged
 * 1119 for the switch and 1120 for the device list.
 */
package com.zalrerix.lelink2.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.ProListRequest;
import com.zalrerix.lelink2.api.UserProtectionRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.ToastUtil;
import com.maxwin.xlistview.XListView;

/**
 * 设置账号安全限定性
 */
public class LCAccountProtectActivity extends LVBaseActivity{

	/**
	 * 返回按钮
	 */
	private ImageView returnButton;
	/**
	 * 返回按钮背景
	 */
	private RelativeLayout returnLayout;
	/**
	 * 开关按钮
	 */
	private ImageView switchButton;

	/**
	 * 设备列表说明
	 */
	private TextView deviceListHint;

	/**
	 * 设备列表界面
	 */
	private XListView deviceList;

	/**
	 * 账号绑定
	 */
	private LinearLayout accountBindingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_protect);
		// apiHandler has to exist before onResume sends the device list request, so it is built
		// here.
		setApiHandler();
		returnLayout = (RelativeLayout) findViewById(R.id.return_layout);
		returnButton = (ImageView) findViewById(R.id.return_button);
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePage();
			}

		});
		returnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back area forwards its tap to the button, so both close the page.
				returnButton.performClick();
			}

		});

		switchButton = (ImageView) findViewById(R.id.switch_button);
		accountBindingLayout = (LinearLayout) findViewById(R.id.account_bindding);
		accountBindingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//开启或关闭安全绑定
				onAccountBindingClick();
			}

		});
		deviceListHint = (TextView) findViewById(R.id.device_list_hint);
		deviceList = (XListView) findViewById(R.id.device_list);
	}
	/**
	 * 开启或关闭安全绑定
	 */
	protected void onAccountBindingClick() {
		// Defaults to "-1" when nothing is stored. Only the exact value "1" (ignoring case) leads
		// to switching off. For example, a stored "0" shows the on switch in onResume, but tapping
		// the row still opens verification.
		String mainFlag = ApiClient.getSettings(this).getString("mainFlag", "-1");
		if(mainFlag.equalsIgnoreCase("1")){
			sendProtectSwitch("N");
		}else{
			openVerification();
		}
	}

	/**
	 * 请求账号安全限定性开关
	 * 
	 * @param switchValue
	 */
	private void sendProtectSwitch(String switchValue) {
		showWaitProgress(true,"");
		UserProtectionRequest upRequest = new UserProtectionRequest("null", switchValue);
		// The reply is tagged 1119, which is the code the handler below matches to reach
		// onProtectSwitchResult.
		HttpResponse2 hr = new HttpResponse2(1119, 1);
		ApiClient.sendRequestWithAuth(apiHandler, upRequest, hr);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String mainFlag = ApiClient.getSettings(this).getString("mainFlag", "-1");
		if(mainFlag.equalsIgnoreCase("-1")){
			// The hint and list are not hidden here; onProtectSwitchResult hides them after a
			// successful switch-off.
			switchButton.setImageResource(R.drawable.segment_setting_off);
		}else{
			switchButton.setImageResource(R.drawable.segment_setting_on_red);
			deviceListHint.setVisibility(View.VISIBLE);
			deviceList.setVisibility(View.VISIBLE);
			//请求设备列表
			requestDeviceList();
		}
	}

	/**
	 * 请求设备列表
	 */
	private void requestDeviceList() {
		showWaitProgress(true,"");
		ProListRequest proRequest = new ProListRequest("1");
		// Tagged 1120 so that the reply is routed to onDeviceListResult.
		HttpResponse2 hr = new HttpResponse2(1120, 1);
		ApiClient.sendRequestWithAuth(apiHandler, proRequest, hr);
	}

	@SuppressLint("NewApi")
	protected void onProtectSwitchResult(Message message) {
		showWaitProgress(false,"");
		// Success requires both HTTP 200 and result code 2000. Only then is the flag reset to
		// "-1", so the next onResume shows the off state.
		if (message.arg1 == 200 && message.arg2 == 2000) {
			ApiClient.getSettings(this).edit().putString("mainFlag", "-1").commit();
			switchButton.setImageResource(R.drawable.segment_setting_off);
			deviceListHint.setVisibility(View.GONE);
			deviceList.setVisibility(View.GONE);
		}else{
			ToastUtil.show(this,ApiConfig.getErrorMessage(message.arg1, message.arg2));
		}
	}

	/**
	 * 设备列表返回
	 * @param message
	 */
	protected void onDeviceListResult(Message message) {
		showWaitProgress(false,"");
		if(message.arg1 == 200 && message.arg2 == 2000){
			// Paging and pull-to-refresh are turned off. The adapter receives the whole reply
			// message along with apiHandler.
			deviceList.setPullLoadEnable(false);
			deviceList.setPullRefreshEnable(false);
			deviceListHint.setVisibility(View.VISIBLE);
			deviceList.setVisibility(View.VISIBLE);
			DeviceListAdapter deviceListAdapter = new DeviceListAdapter(this,apiHandler,message);
			deviceList.setAdapter(deviceListAdapter);
		}else{
			ToastUtil.show(this,ApiConfig.getErrorMessage(message.arg1, message.arg2));
		}
	}
	/**
	 * 打开更改绑定
	 */
	protected void openVerification() {
		// Protection is turned on through LCVerificationActivity. When that page returns, onResume
		// reads mainFlag again.
		Intent intent = new Intent(this, LCVerificationActivity.class);
		startActivity(intent);
	}

	/**
	 * 关闭页面
	 */
	private void closePage() {
		finish();
	}

	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1119:
					onProtectSwitchResult(msg);
					break;
				case 1120:
					onDeviceListResult(msg);
					break;
				default:
					break;
				}
				// Codes other than 1119 and 1120 reach the default branch, which does nothing.
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void setUIHandler() {
		
	}
}
