/*
 * Shows the camera scan layout, installs the API and UI handlers and applies the current theme.
 * The API handler hands every message to default Handler processing, and the UI handler sets
 * nothing up.
 */
package com.zalrerix.lelink2.setup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;

public class LVAutoSetupCameraActivity extends LVBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.camera_setup_scan);
		
		setApiHandler();
		setUIHandler();
		
		applyCurrentTheme();
		
		
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	protected void setUIHandler() {
		
	}
}
