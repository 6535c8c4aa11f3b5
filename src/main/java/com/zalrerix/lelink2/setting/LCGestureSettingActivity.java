/*
 * Settings screen for an existing gesture password, offering reset and turn-off; both open
 * GestureEditActivity, with a TYPE extra of 1 or 2. The gesture is stored in settings under the
 * saved mobile number plus "--gesture". onResume closes this screen once that stored value is
 * empty, so coming back after turning the gesture off leaves it at once.
 */
package com.zalrerix.lelink2.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.nornevel.fund.GestureEditActivity;

public class LCGestureSettingActivity extends LVBaseActivity {

	// 手势密码重置按钮
	private LinearLayout resetLayout;
	// 手势密码关闭按钮
	private LinearLayout stopLayout;
	// 返回按钮
	private ImageView returnButton;
	private RelativeLayout returnLayout;
	//手势密码用户标识
	private String gestureKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_setting);
		// Built once when the screen is created, so a change of the saved mobile while this screen
		// lives is not picked up.
		gestureKey = ApiClient.getSettings(LCGestureSettingActivity.this).getString("mobile","")+"--gesture";
		returnLayout = (RelativeLayout) this.findViewById(R.id.return_layout);
		returnButton = (ImageView) this.findViewById(R.id.return_button);
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		
		// The whole bar acts like the back icon by replaying its click.
		returnLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				returnButton.performClick();
			}
			
		});

		//手势密码更改按键
		resetLayout = (LinearLayout) findViewById(R.id.gesture_reset);
		resetLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startGestureEdit(1);
			}
		});
		//手势密码关闭按键
		stopLayout = (LinearLayout) findViewById(R.id.gesture_stop);
		stopLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startGestureEdit(2);
			}
		});
		
		applyCurrentTheme();
	}

	/**
	 * TYPE tells the edit screen which flow to run; here 1 means reset and 2 means turn off.
	 */
	protected void startGestureEdit(int type) {

		Intent intent = new Intent(LCGestureSettingActivity.this,GestureEditActivity.class);
		intent.putExtra("TYPE", type);
		startActivity(intent);
	}

	private void closeActivity() {
		finish();
	}

	@Override
	protected void setApiHandler() {
	}

	@Override
	protected void setUIHandler() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		//如果手势密码关闭了，则直接退回
		if (ApiClient
				.getSettings(LCGestureSettingActivity.this)
				.getString(gestureKey,"").isEmpty()) {
			closeActivity();
		}
	}
}
