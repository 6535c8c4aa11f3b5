/*
 * A screen for setting a camera speaker's volume as a percentage. It reads the camera id and the
 * current "voice" value from the intent. A SeekBar keeps the volume field and the "%" label in
 * step. "完成" sends the value as a string in a CameraRecordSettingRequest. When the 200/2000 reply
 * arrives on apiHandler (what 1113), it returns the int volume to the caller.
 */
package com.zalrerix.lelink2.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CameraRecordSettingRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.ToastUtil;

public class SetCameraSpeakerActivity extends LVBaseActivity {
	
	private String cameraId;
	/**
	 * The volume percentage; it starts from the "voice" extra, or 0 if that is absent, and then
	 * follows the SeekBar.
	 */
	private Integer volume = 0;
	
	private RelativeLayout titleLayout;
	private TextView titleName;
	private RelativeLayout backLayout;
	private TextView voiceValue;
	private TextView titleBtn;
	private SeekBar voiceSeekBar;
	private TextView explainText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window. FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcsetting_view_cameraspeaker);

		cameraId = getIntent().getStringExtra("camera_id");
		volume = getIntent().getIntExtra("voice", 0);

		setApiHandler();
		setUIHandler();
		applyCurrentTheme();
	}
	
	@Override
	protected void applyCurrentTheme() {		
		super.applyCurrentTheme();
	}
	
	@Override
	protected void setApiHandler() {
		apiHandler = new Handler(){
			public void handleMessage(Message msg) {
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
		titleName = (TextView) findViewById(R.id.titlename);		
		titleName.setText("摄像机扬声器的音量");

		voiceValue = (TextView) findViewById(R.id.voice_value);
		// The label is set here directly because setProgress below does not call the listener when
		// the progress is already at that value.
		voiceValue.setText(volume + "%");

		explainText = (TextView) findViewById (R.id.explain);		
		explainText.setText("扬声器音量小于90%的时候，会影响直播对讲通话质量哦");

		titleBtn = (TextView) findViewById(R.id.titlebtn);			
		titleBtn.setVisibility(View.VISIBLE);			
		titleBtn.setText("完成");	
		titleBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				submitVolume();
			}
		});
		
		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		voiceSeekBar = (SeekBar) findViewById(R.id.seekbar_voice);
		voiceSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This runs for user drags and for the setProgress call below, so both the field
				// and the label always match the bar.
				volume = progress;
				voiceValue.setText(progress + "%");
			}
		});
		// The listener is attached first so that an initial value such as 75 both moves the bar
		// and passes through onProgressChanged.
		voiceSeekBar.setProgress(volume);
	}
	
	private void submitVolume() {
		showWaitProgress(true, "");
		
		// The volume is the twelfth positional argument; for example, 75 is sent as "75", and the
		// empty strings leave the other settings unchanged.
		CameraRecordSettingRequest cameraRequest = new CameraRecordSettingRequest(
				cameraId, "", "", "", "", "", "", "", "", "", "", Integer.toString(volume));
		HttpResponse2 response = new HttpResponse2(1113);
		ApiClient.sendRequestWithAuth(apiHandler, cameraRequest, response);
	}
	
	private void onSaveResult(Message msg) {
		showWaitProgress(false,"");
		if (msg.arg1 == 200
				&& msg.arg2 == 2000) {
			Intent it = new Intent();
			// The result goes back as an int extra, the same type that onCreate reads.
			it.putExtra("voice", volume);
			setResult(RESULT_OK, it);			
			finish();
		} else {
			ToastUtil.show(this, ApiConfig.getResultMessage(msg));
		}
	}
}
