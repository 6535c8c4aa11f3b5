/*
 * Edits a camera's recording time window: an on/off switch plus start and end times kept as
 * "HH:mm" text, sent to the server when done is pressed. onCreate reads the current values from
 * the launching intent, and setUIHandler binds the title bar and calls initItems to build the
 * three rows. The start and end rows open a shared TimePickerDialog. Its confirm step formats the
 * picked time and checks it against the other end with checkTimeRange, then either shows it or
 * restores the previous value. submitSettings sends the values, and onSaveResult, reached through
 * apiHandler under what 1113, returns them to the caller.
 */
package com.zalrerix.lelink2.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.CameraRecordSettingRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.TimePickerDialog;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.LogUtil;

public class SetClipTimestepActivity extends LVBaseActivity {
	
	private RelativeLayout titleLayout;
	private TextView titleText;
	private TextView doneButton;
	private RelativeLayout backLayout;
	
	private String cameraId;
	/**
	 * Order matters: initItems treats index 0 as the switch row, 1 as start and 2 as end.
	 */
	private int[] itemIds = {R.id.clip_timestep_select, R.id.clip_timestep_stime, R.id.clip_timestep_etime};
	private TextView startTimeText, endTimeText, explainText;
	private ImageView switchIcon;
	
	private boolean videoEnabled = false;
	/**
	 * Both times are split on the colon and parsed each time a picker opens and in each range
	 * check, so they must keep an hour:minute form.
	 */
	private String startTime = "", endTime = "";
	/**
	 * Only one picker exists at a time; it is cleared on dismiss so the next open rebuilds it with
	 * the current values.
	 */
	private TimePickerDialog timePickerDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcsetting_view_cliptimestep);
		
		Intent intent = getIntent();
		cameraId = intent.getStringExtra("camera_id");
		// The switch defaults to off when the caller passes no videoOn extra.
		videoEnabled = intent.getBooleanExtra("videoOn", false);
		startTime = intent.getStringExtra("starttime");
		endTime = intent.getStringExtra("endtime");
		
		setApiHandler();
		setUIHandler();
		applyCurrentTheme();
	}
	
	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
	}
	
	private void initItems() {
		for (int i = 0; i < itemIds.length; i++) {
			View view = findViewById(itemIds[i]);
			ImageView nextIcon = (ImageView) view.findViewById(R.id.next_iv);
			// The trailing arrow is hidden on every row; only the switch row uses the switch
			// image.
			nextIcon.setVisibility(View.GONE);
			TextView firstTextView = (TextView) view.findViewById(R.id.first_tv);
			TextView secondTextView = (TextView) view.findViewById(R.id.second_tv);
			ImageView switchImageView = (ImageView) view.findViewById(R.id.switch_iv);
			switch (i) {
			case 0:
				firstTextView.setText("选择录像时段");
				secondTextView.setVisibility(View.GONE);
				switchIcon = switchImageView;
				switchIcon.setVisibility(View.VISIBLE);
				switchIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping flips the flag in memory and redraws the switch; nothing is
						// saved until done is pressed.
						videoEnabled = !videoEnabled;
						updateSwitch();
					}
				});
				break;
			case 1:
				firstTextView.setText("开始");
				startTimeText = secondTextView;
				startTimeText.setText(startTime);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showStartTimePicker();
					}
				});
				break;
			case 2:
				firstTextView.setText("结束");
				endTimeText = secondTextView;
				endTimeText.setText(endTime);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showEndTimePicker();
					}
				});
				break;
			}
		}
		
		explainText = (TextView) findViewById(R.id.explain);
		explainText.setText("移动报警侦测仅在录像开启的时间段内有效。");
	}
	
	@Override
	protected void setApiHandler() {
		apiHandler = new Handler(){
			public void handleMessage(android.os.Message msg){
				switch (msg.what) {
				case 1113:
					onSaveResult(msg);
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
		titleText = (TextView) findViewById(R.id.titlename);
		titleText.setText("录像时段");
		doneButton = (TextView)findViewById(R.id.titlebtn);
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setText("完成");
		doneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitSettings();
			}
		});
		
		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		initItems();
		updateSwitch();
		
	}
	
	private void updateSwitch() {
		// The on image goes through resourceManager for theming, while the off image uses the
		// drawable directly.
		if (videoEnabled) {
			resourceManager.applyImage(switchIcon, "segment_setting_on");
		} else {
			switchIcon.setImageResource(R.drawable.segment_setting_off);
		}
	}
	
	private void showStartTimePicker() {
		// Both parts of startTime are parsed as the dialog's initial hour and minute.
		String[] ss = startTime.split(":");
		// If a picker is already showing, it is shown again as is rather than rebuilt.
		if (timePickerDialog == null || !timePickerDialog.isShowing()) {
			timePickerDialog = new TimePickerDialog(this, Integer.parseInt(ss[0]), Integer.parseInt(ss[1]));
			timePickerDialog.setTitle((getString(R.string.more_setting_select))
					+ getString(R.string.more_setting_start)
					+ getString(R.string.more_setting_time));
			
			OnClickListener cancelListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissTimePicker();
				}
			};
			OnClickListener confirmListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					int flag = 1; // 0: save to end 1: save to start
					int hour = timePickerDialog.getHour();
					int minute = timePickerDialog.getMinute();
					// Zero-pads both parts, e.g. hour 7 minute 5 gives "7:05" and then "07:05";
					// startTime is updated before the check and restored from the displayed text
					// if the check rejects it.
					if (minute < 10)
						startTime = hour + ":0" + minute;
					else
						startTime = hour + ":" + minute;
					if (hour < 10)
						startTime = "0" + startTime;
					
					
					// flag 1 checks the new start against the current endTime.
					if (checkTimeRange(flag, hour, minute) == 1) {
						dismissTimePicker();
						applyStartTime();
					} else {
						startTime = startTimeText.getText().toString();
						ToastUtil.showToast(SetClipTimestepActivity.this, "开始时间必须早于结束时间,建议修改开始时间!");
					}
				}
			};
			timePickerDialog.setTwoButtons("取消", cancelListener,
					"确定", confirmListener);
		}
		timePickerDialog.show();
	}
	
	private void dismissTimePicker() {
		if (timePickerDialog != null && timePickerDialog.isShowing()) {
			timePickerDialog.dismiss();
			// Clearing the field makes the next open create a new dialog seeded from the latest
			// times.
			timePickerDialog = null;
		}
	}
	
	private void showEndTimePicker() {
		
		String[] sendtime = endTime.split(":");
		if (timePickerDialog == null || !timePickerDialog.isShowing()) {
			timePickerDialog = new TimePickerDialog(this, Integer.parseInt(sendtime[0]), Integer.parseInt(sendtime[1]));
			timePickerDialog.setTitle((getString(R.string.more_setting_select))
					+ getString(R.string.more_setting_end)
					+ getString(R.string.more_setting_time));
			
			OnClickListener cancelListener = new OnClickListener() {
				public void onClick(View v) {
					dismissTimePicker();
				}
			};
			OnClickListener confirmListener = new OnClickListener() {
				public void onClick(View v) {
					int flag = 0; // 0: save to end 1: save to start
					int hour = timePickerDialog.getHour();
					int minute = timePickerDialog.getMinute();
					if (minute < 10)
						endTime = hour + ":0" + minute;
					else
						endTime = hour + ":" + minute;
					
					if (hour < 10)
						endTime = "0" + endTime;
					
					// flag 0 checks the picked end against the current startTime; on rejection
					// endTime is restored from the displayed text, so a rejected value is not
					// kept.
					if (checkTimeRange(flag, hour, minute) == 1) {
						dismissTimePicker();
						applyEndTime();
					} else {
						endTime = endTimeText.getText().toString();
						ToastUtil.showToast(SetClipTimestepActivity.this, "结束时间必须晚于开始时间,建议修改结束时间!");
					}
				}
			};
			timePickerDialog.setTwoButtons("取消", cancelListener,
					"确定", confirmListener);
		}
		timePickerDialog.show();
	}
	
	/**
	 * Returns 1 when the picked time keeps start strictly before end, and 0 otherwise. Flag 0
	 * compares a picked end against startTime, any other flag compares a picked start against
	 * endTime, hour first and then minute. Equal times fail: with startTime "08:30", an end of
	 * 08:30 returns 0 and 08:31 returns 1.
	 */
	private int checkTimeRange(int flag, int hour, int minute) {
		int ret = 1;
		String[] ss = startTime.split(":");
		String[] se = endTime.split(":");
		if (flag == 0) {
			LogUtil.debug("camera_setting", "ss[0]: " + ss[0] + "ss[1]: " + ss[1] + "flag: " + flag + " hour: " + hour + " minute: " + minute);
			if (hour > Integer.parseInt(ss[0])) {
				ret = 1;
			} else if (hour == Integer.parseInt(ss[0])) {
				if (minute > Integer.parseInt(ss[1])) {
					ret = 1;
				} else {
					ret = 0;
				}
			} else 
				ret = 0;
		} else {
			LogUtil.debug("camera_setting", "se[0]: " + se[0] + "se[1]: " + se[1] + "flag: " + flag + " hour: " + hour + " minute: " + minute);
			if (hour < Integer.parseInt(se[0])) {
				ret = 1;
			} else if (hour == Integer.parseInt(se[0])) {
				if (Integer.parseInt(se[1]) > minute) {
					ret = 1;
				} else {
					ret = 0;
				}
			} else
				ret = 0;
		}
		
		return ret;
	}
	
	private void applyStartTime() {
		startTimeText.setText(startTime);
	}
	
	private void applyEndTime() {
		endTimeText.setText(endTime);
	}
	
	private void submitSettings() {
		showWaitProgress(true, "");
		// The switch is sent as "Y" or "N" and the times as their text; the other fields are sent
		// empty.
		CameraRecordSettingRequest request = new CameraRecordSettingRequest(cameraId, "", "", videoEnabled ? "Y" : "N",
				startTime, endTime, "", "", "", "",
				"", "");
		HttpResponse2 response = new HttpResponse2(1113);
		ApiClient.sendRequest(apiHandler, request, response);
	}
	
	private void onSaveResult(Message msg) {
		showWaitProgress(false, "");
		// Success needs HTTP 200 in arg1 and 2000 in arg2; otherwise an error toast is shown and
		// the edits stay on screen.
		if (msg.arg1 == HttpURLConnection.HTTP_OK && msg.arg2 == 2000) {
			Intent data = new Intent();
			// Values go back to the caller under the same keys that onCreate read.
			data.putExtra("videoOn", videoEnabled);
			data.putExtra("starttime", startTime);
			data.putExtra("endtime", endTime);
			setResult(Activity.RESULT_OK, data);
			finish();
		} else {
			ToastUtil.showToast(this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}
	}
}
