/*
 * Shows a waiting screen with a looping animation while a camera setup step runs elsewhere, and
 * closes itself when a broadcast tells it to. onCreate builds the handler and the receiver first,
 * then binds the views, then applies the launch extras "tip", "cancelable" and
 * "cancelableDelayed". Other components drive the screen with "command_for_progress" broadcasts:
 * one that carries a "tip" replaces the text, and one without it finishes the activity with a
 * result taken from "result_ok". The cancel button and the return key only close the screen while
 * the button is enabled, so the delayed enable message decides when the user can leave.
 */
package com.zalrerix.lelink2.setup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.LogUtil;

public class LVCameraSetupProgressActivity extends LVBaseActivity {
	private TextView cancelButton = null;
	private TextView loadingTip = null;
	private BroadcastReceiver receiver = null;
	/**
	 * Compile-time constant, so it can serve as a case label in handleMessage; it is the message
	 * code that re-enables cancel, not an amount of progress.
	 */
	private final int maxProgress = 100;
	private int cancelDelayed = 0;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (apiHandler == null) {
					LogUtil.debug("LVCameraSetupProgressActivity", "get a message with invalid apihandler");
				}
				else {
					switch (msg.what) {
						case maxProgress:
							cancelButton.setEnabled(true);
							break;
					}
				}
			}
		};
		
		// Delivered on the main thread after onCreate has returned, so loadingTip has already been
		// bound by setUIHandler.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String tipString = intent.getStringExtra("tip");
				if (tipString == null) {
					LogUtil.debug("setup_progress_actvity", "get commands for progress, exit");
					// A missing "result_ok" counts as success, so a broadcast with no extras
					// finishes with RESULT_OK.
					boolean result = intent.getBooleanExtra("result_ok", true);
					if (result) {
						LVCameraSetupProgressActivity.this.setResult(RESULT_OK);
					}
					else {
						LVCameraSetupProgressActivity.this.setResult(RESULT_CANCELED);
					}
					LVCameraSetupProgressActivity.this.finish();
				}
				else {
					loadingTip.setText(intent.getStringExtra("tip"));
					LogUtil.debug("setup_progress_actvity", "get commands for progress, set tip");
				}
			}
		};
		
		// Paired with the unregister in onDestroy; nulling the field there keeps the unregister
		// from running twice.
		registerReceiver(receiver, new IntentFilter("command_for_progress"));
	}
	
	@Override
	protected void setUIHandler() {
		cancelButton = (TextView)findViewById(R.id.cancel_waiting);
		loadingTip = (TextView)findViewById(R.id.loading_tip);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LVCameraSetupProgressActivity.this.setResult(RESULT_CANCELED);
				LVCameraSetupProgressActivity.this.finish();
			}
			
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_setup_progress);
		setApiHandler();
		setUIHandler();
		
		// Must come after setUIHandler, which binds loadingTip.
		String tip = null;
		tip = getIntent().getStringExtra("tip");
		if (tip != null) {
			loadingTip.setText(tip);
		}
		
		int delay = 0;
		delay = getIntent().getIntExtra("cancelableDelayed", 0);
		cancelDelayed = delay;
		
		boolean cancelable = true;
		cancelable = getIntent().getBooleanExtra("cancelable", true);
		cancelButton.setEnabled(cancelable);

		ImageView loading = (ImageView)findViewById(R.id.loading_image);
		AnimationDrawable background = (AnimationDrawable)loading.getBackground();
		background.start();
		
		// Keep the cancel button disabled until the delay has passed
		if (cancelDelayed > 0 && cancelable) {
			// Example: with cancelable true and cancelableDelayed 3000, the button is disabled now
			// and message 100 is handled after 3000 ms, which enables it; with cancelable false
			// the delay is ignored and the button stays disabled.
			cancelButton.setEnabled(false);
			apiHandler.sendEmptyMessageDelayed(maxProgress, cancelDelayed);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		super.onDestroy();
	}
	
	@Override
	public void onReturnKeyDown() {
		// While cancel is disabled or not visible, the return key does nothing, so the user cannot
		// leave before the delay ends or when cancel is turned off.
		if (cancelButton.isEnabled() && cancelButton.getVisibility() == View.VISIBLE) {
			super.onReturnKeyDown();
		}
	}
}
