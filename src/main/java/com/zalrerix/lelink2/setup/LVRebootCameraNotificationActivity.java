/*
 * Shows a full-screen notification image and closes on any tap. A "reason" extra of 1 swaps in the
 * reboot_binded drawable; any other value keeps the image set in the layout. Both the close button
 * and the root view finish the activity, and the API and UI handler hooks are left empty.
 */
package com.zalrerix.lelink2.setup;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;

public class LVRebootCameraNotificationActivity extends LVBaseActivity {
	private ImageView closeButton = null;
	private RelativeLayout rootLayout = null;
	private ImageView notificationImage = null;
	
	/**
	 * Defaults to 0 when the caller passes no reason.
	 */
	private int reason = 0;

	@Override
	protected void setApiHandler() {

	}

	@Override
	protected void setUIHandler() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reboot_camera_notification);

		rootLayout = (RelativeLayout) findViewById(R.id.root_view);
		closeButton = (ImageView) findViewById(R.id.close_notification);
		notificationImage = (ImageView) findViewById(R.id.notification_iv);

		reason = getIntent().getIntExtra("reason", 0);
		if (reason == 1) {
			notificationImage.setImageResource(R.drawable.reboot_binded);
		}

		// A tap anywhere on the background closes the notification as well as the close button.
		rootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
