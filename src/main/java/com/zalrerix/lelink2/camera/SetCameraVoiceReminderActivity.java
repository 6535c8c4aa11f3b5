/*
 * A screen for two spoken camera reminders, firmware update and storage-card fault, shown in a
 * ListView. Their "Y"/"N" states come from a JSON string in the "voice_reminder" extra. The labels
 * are in reminderNames, and reminderStates is a parallel list whose index 0 is the firmware update
 * and index 1 is the card fault. The adapter is given both lists and apiHandler. "完成" sends both
 * states in a CameraSettingRecordRequest. The reply arrives as what 10421 and either returns the
 * states with "fresh" set, or flips back the flagged entries and redraws the list.
 */
package com.zalrerix.lelink2.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CameraSettingRecordRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCameraVoiceReminderActivity extends LVBaseActivity {
	private TextView titleName;
	private RelativeLayout backLayout;
	private ListView reminderList;

	public ArrayList<String> reminderNames = new ArrayList<String>();
	/**
	 * first is a per-entry flag, cleared here when parsing and on revert, that marks which entries
	 * onSaveResult flips back on failure; second is the status string such as "Y" or "N".
	 */
	public ArrayList<Pair<Boolean, String>> reminderStates = new ArrayList<Pair<Boolean, String>>();
	private CameraVoiceReminderAdapter reminderAdapter;
	private String cameraId;
	
	private TextView titleBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcsetting_view_camera_voicereminder);
		
		titleBtn = (TextView)findViewById (R.id.titlebtn);
		titleBtn.setVisibility(View.VISIBLE);			
		titleBtn.setText("完成");
		titleBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				submitReminders();
			}
		});	
		
		cameraId = getIntent().getStringExtra("camera_id");
		String voice_reminder = getIntent().getStringExtra("voice_reminder");
		
		JSONObject obj;
		// If the JSON is malformed or a key is missing, reminderStates stays empty and
		// submitReminders later returns without sending.
		try {
			obj = new JSONObject(voice_reminder);
			String romupdate = obj.getString("cameravoice_romupdate");
			String tfcarderror = obj.getString("cameravoice_tfcarderror");
			
			reminderStates.clear();
			reminderStates.add(new Pair<Boolean, String>(false, romupdate));
			reminderStates.add(new Pair<Boolean, String>(false, tfcarderror));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		reminderNames.clear();
		reminderNames.add("摄像机固件升级语音提示");
		reminderNames.add("存储卡故障语音提示");
		
		setApiHandler();
		setUIHandler();
		applyCurrentTheme();
	}

	private void submitReminders() {
		showWaitProgress(true, "");

		// The early return hides the indicator it has just shown, so the screen is not left
		// waiting.
		if (reminderStates == null || reminderStates.size() < 2) {
			showWaitProgress(false, "");
			return;
		}

		String sCamera_romupdate = reminderStates.get(0).second;
		String sCamera_tfCard_error = reminderStates.get(1).second;

		CameraSettingRecordRequest request = new CameraSettingRecordRequest(
				cameraId, sCamera_romupdate, sCamera_tfCard_error);

		// 10421 has to match the case in setApiHandler, or the reply is dropped by the default
		// branch.
		HttpResponse2 response = new HttpResponse2(
				10421,
				1);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);
	}

	private void onSaveResult(Message msg) {
		if (msg.arg1 == 200
				&& msg.arg2 == 2000) {
			
			ToastUtil.show(mContext, "设置成功");
			
			Intent it = new Intent();
			it.putExtra("fresh", true);
			// Index 0 maps to cameravoice_romupdate and index 1 to cameravoice_tfcarderror, the
			// same keys parsed in onCreate.
			for (int i = 0; i < reminderStates.size(); i++) {
				switch (i) {
				case 0:
					it.putExtra("cameravoice_romupdate", reminderStates.get(i).second);
					break;
				case 1:
					it.putExtra("cameravoice_tfcarderror", reminderStates.get(i).second);
					break;
				}
			}
			setResult(RESULT_OK, it);
			finish();
		} else {
			// Operation failed: revert the toggled entries to their previous status
			for (int i = 0; i < reminderStates.size(); i++) {
				// Only flagged entries are flipped, and the flag is cleared: (true, "Y") becomes
				// (false, "N"), and (true, "N"), an empty value or any other value becomes (false,
				// "Y").
				if (reminderStates.get(i).first) {
					String status = reminderStates.get(i).second;
					if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("Y")) {
						reminderStates.set(i, new Pair<Boolean, String>(false, "N"));
					} else {
						reminderStates.set(i, new Pair<Boolean, String>(false, "Y"));
					}
				}
			}
			
			// The adapter holds this same list, so redrawing the rows is enough to show the
			// reverted states.
			reminderList.invalidateViews();
			ToastUtil.show(mContext, ApiConfig.getResultMessage(msg));
		}
		
		// The indicator is hidden on both branches, after the result has been handled.
		showWaitProgress(false, "");
	}

	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
		// titleName is assigned in setUIHandler, so this method must run after it, as in onCreate.
		titleName.setText("摄像机语音提示");
	}

	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {
			public void handleMessage(Message msg) {
				// When apiHandler is null, the reply is dropped and only the progress indicator is
				// hidden.
				if (apiHandler == null) {
					showWaitProgress(false, "");
				} else {
					switch (msg.what) {
					case 10421:
						onSaveResult(msg);
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			}
		};
	}

	@Override
	protected void setUIHandler() {
		titleName = (TextView) findViewById(R.id.titlename);

		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Back always reports RESULT_OK with no extras, so the caller sees no "fresh" flag
				// and no reminder values.
				Intent it = new Intent();
				setResult(RESULT_OK, it);
				finish();
			}
		});

		reminderList = (ListView) findViewById(R.id.list_cameravoice_reminder);
		// apiHandler must already exist here, which is why onCreate calls setApiHandler first; the
		// adapter shares the list objects, not copies.
		reminderAdapter = new CameraVoiceReminderAdapter(this, apiHandler, reminderNames, reminderStates);
		reminderList.setAdapter(reminderAdapter);
	}
}
