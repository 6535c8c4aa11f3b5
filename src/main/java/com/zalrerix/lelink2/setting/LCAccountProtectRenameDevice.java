/*
 * Renames a protected device. It reads the serialized "deviceInfo" entry and shows the entry's
 * getThird() value as the input hint. Finish sends the typed name together with getFourth() and
 * the stored user id; the reply returns on apiHandler tagged 1121, and a successful reply closes
 * the page. The order in onCreate matters: setUIHandler has to run before applyCurrentTheme,
 * because the override colors titleLayout, which setUIHandler assigns.
 */
package com.zalrerix.lelink2.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.SetProRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.ToastUtil;

public class LCAccountProtectRenameDevice extends LVBaseActivity {

	private RelativeLayout titleLayout;
	private RelativeLayout backLayout;
	private TextView titleName;
	private TextView firstHint;
	private TextView confirmButton;
	private EditText nameInput;
	private ImageView clearButton;
	private SettingEntry deviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcsetting_view_cameraname);
		deviceInfo = (SettingEntry) getIntent().getSerializableExtra("deviceInfo");
		setApiHandler();
		setUIHandler();
		applyCurrentTheme();
	}

	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
		//设置标题栏颜色
		resourceManager.applyBackgroundColor(titleLayout, "title_bar_color");
	}

	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1121:
					onRenameResult(msg);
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
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleName = (TextView) findViewById(R.id.titlename);
		titleName.setText("重命名");
		firstHint = (TextView) findViewById(R.id.first_tv);
		firstHint.setVisibility(View.GONE);
		confirmButton = (TextView) findViewById(R.id.titlebtn);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setText("完成");
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//完成后
				submitName();
			}
		});
		nameInput = (EditText) findViewById(R.id.camera_name_et);
		// Set only as a hint, so the field starts empty and an untouched field is rejected by
		// submitName.
		nameInput.setHint(deviceInfo.getThird());
		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_CANCELED is set only here; finishing after a successful rename sets no
				// result.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		clearButton = (ImageView) findViewById(R.id.clear_iv);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nameInput.setText("");
			}
		});
	}

	/**
	 * 提交名字给服务器
	 */
	protected void submitName() {
		// Empty or null text shows a toast and sends nothing.
		if(TextUtils.isEmpty(nameInput.getText())){
			ToastUtil.show(this, "名称不能为空");
		}else{
			String userId = ApiClient.getSettings(this).getString("user_id","");
			// A name made only of spaces passes the empty check and is sent exactly as typed.
			SetProRequest spRequest = new SetProRequest(nameInput.getText().toString(),deviceInfo.getFourth(), userId);
			HttpResponse2 hr = new HttpResponse2(1121, 1);
			ApiClient.sendRequestWithAuth(apiHandler, spRequest, hr);
		}

	}

	/**
	 * 重命名完成
	 * @param message
	 */
	private void onRenameResult(Message message) {
		// Hides the base class's wait indicator. On failure the page stays open and shows the
		// server's message.
		showWaitProgress(false,"");
		if(message.arg1 == 200 && message.arg2 == 2000){
			finish();
		}else{
			ToastUtil.show(this,ApiConfig.getResultMessage(message));
		}
	}

}
