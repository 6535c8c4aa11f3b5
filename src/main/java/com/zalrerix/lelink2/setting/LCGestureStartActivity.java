/*
 * Intro screen for turning on a gesture password: its start button opens GestureEditActivity with
 * TYPE 0. onResume looks up the gesture under the saved mobile plus "--gesture" and closes this
 * screen when a value exists. So once a gesture is set, the user does not come back to this page,
 * the reverse of the check in the gesture setting screen.
 */
package com.zalrerix.lelink2.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.nornevel.fund.GestureEditActivity;

public class LCGestureStartActivity extends LVBaseActivity {

	private Button startButton;
	private RelativeLayout returnLayout;
	private ImageView returnButton;
	private ImageView backgroundImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_start);
		returnLayout = (RelativeLayout) this.findViewById(R.id.return_layout);
		returnButton = (ImageView) this.findViewById(R.id.return_button);
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		// The whole bar forwards its click to the back icon.
		returnLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				returnButton.performClick();
			}
			
		});
		startButton = (Button) findViewById(R.id.start_btn);
		startButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startGestureEdit(0);
			}
		});
		backgroundImage = (ImageView) this
		.findViewById(R.id.login_layout_background_red);
		ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// The image is three quarters of the screen width, with height kept at a 633:707
		// width-to-height ratio. The integer math runs left to right, so a 1080px screen gives 810
		// wide and 810*707/633 = 904 high.
		params.width = width*3/4;
		params.height = width*3/4*707/633;
		backgroundImage.setLayoutParams(params);
		applyCurrentTheme();
	}

	/**
	 * TYPE 0 asks the edit screen for the flow that creates a new gesture.
	 */
	protected void startGestureEdit(int i) {

		Intent intent = new Intent(LCGestureStartActivity.this,GestureEditActivity.class);
		intent.putExtra("TYPE", i);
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
		//已设置手势密码时直接退回
		if (!ApiClient
				.getSettings(LCGestureStartActivity.this)
				.getString(ApiClient
						.getSettings(LCGestureStartActivity.this)
						.getString("mobile","")+"--gesture","").isEmpty()) {
			closeActivity();
		}
	}
}
