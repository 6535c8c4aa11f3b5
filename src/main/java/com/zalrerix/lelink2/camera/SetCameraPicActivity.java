/*
 * A screen for choosing whether a camera is mounted upright or inverted. It keeps the choice as
 * the string rotation, read from the "rotinf" extra. It builds three rows from included layouts: a
 * header, an upright option and an inverted option. It shows a check mark on the chosen row. "完成"
 * sends only the rotation in a CameraRecordSettingRequest. On a 200/2000 reply on apiHandler (what
 * 1113), it returns the rotation to the caller under the same "rotinf" key.
 */
package com.zalrerix.lelink2.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CameraRecordSettingRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.ToastUtil;

public class SetCameraPicActivity extends LVBaseActivity {

	private String cameraId;
	/**
	 * Holds "0" for upright or "3" for inverted; any other value is forced to "0" by
	 * updateSelection.
	 */
	private String rotation = "";
	
	private RelativeLayout titleLayout;
	private TextView titleName;
	private RelativeLayout backLayout;
	private TextView titleBtn;

	/**
	 * The order matters: index 0 is the header, 1 is upright and 2 is inverted, matching the
	 * switch cases in initPicOptions.
	 */
	private int[] picIds = new int[] { R.id.pic_select, R.id.pic_forward, R.id.pic_reverse };
	private ImageView selectIv;
	private ImageView reverseIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcsetting_view_camerapic);

		cameraId = getIntent().getStringExtra("camera_id");
		rotation = getIntent().getStringExtra("rotinf");
		
		setApiHandler();
		setUIHandler();
		applyCurrentTheme();
	}

	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
	}
	
	/**
	 * Each id is an included row that has the same child ids, so the lookups are repeated per row
	 * and then set up by index.
	 */
	private void initPicOptions() {
		for (int i = 0; i < picIds.length; i++) {
			View view = findViewById(picIds[i]);
			TextView firstTv = (TextView) view.findViewById(R.id.first_tv);
			ImageView firIv = (ImageView) view.findViewById(R.id.first_pic_iv);
			TextView secondTv = (TextView) view.findViewById(R.id.second_tv);
			ImageView nextIv = (ImageView) view.findViewById(R.id.next_iv);
			
			switch (i) {
			case 0:
				firstTv.setText("摄像机摆放方式");
				secondTv.setVisibility(View.GONE);
				nextIv.setVisibility(View.GONE);
				break;
			case 1:
				firstTv.setText("摄像机正放");
				firIv.setVisibility(View.VISIBLE);
				resourceManager.applyImage(firIv, "set_camerapic_forward");
				secondTv.setVisibility(View.GONE);
				// selectIv becomes the check mark of the upright row; reverseIv below is the check
				// mark of the inverted row.
				selectIv = nextIv;
				resourceManager.applyImage(selectIv, "set_select");
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						rotation = "0";
						updateSelection();
					}
				});
				break;
			case 2:
				firstTv.setText("摄像机倒置");
				firIv.setVisibility(View.VISIBLE);
				resourceManager.applyImage(firIv, "set_camerapic_reverse");
				secondTv.setVisibility(View.GONE);
				reverseIv = nextIv;
				resourceManager.applyImage(reverseIv, "set_select");
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						rotation = "3";
						updateSelection();
					}
				});
				break;
			default:
				break;
			}
		}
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
		titleName.setText("摄像机画面");

		titleBtn = (TextView) findViewById(R.id.titlebtn);
		titleBtn.setVisibility(View.VISIBLE);
		titleBtn.setText("完成");
		titleBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				submitRotation();
			}
		});
		
		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		// initPicOptions must run first because it assigns selectIv and reverseIv, which
		// updateSelection dereferences.
		initPicOptions();
		updateSelection();
	}
	
	private void updateSelection() {
		// Only "0" (upright) and "3" (inverted) are valid; anything else falls back to upright
		if (TextUtils.isEmpty(rotation) || (!TextUtils.equals(rotation, "0") && !TextUtils.equals(rotation, "3"))) {
			rotation = "0";
		} 
		// Exactly one check mark is visible: upright's for "0", inverted's for "3".
		if (TextUtils.equals(rotation, "0")) {
			selectIv.setVisibility(View.VISIBLE);
			reverseIv.setVisibility(View.GONE);
		} else {
			selectIv.setVisibility(View.GONE);
			reverseIv.setVisibility(View.VISIBLE);
		}
	}
	
	private void submitRotation() {
		showWaitProgress(true, "");

		// The constructor is positional; rotation is the ninth of twelve arguments, and the empty
		// strings leave the other settings out of this request.
		CameraRecordSettingRequest cameraRequest = new CameraRecordSettingRequest(
				cameraId, "", "", "", "", "", "", "", rotation, "", "", "");
		HttpResponse2 response = new HttpResponse2(1113);
		ApiClient.sendRequestWithAuth(apiHandler, cameraRequest, response);
	}
	
	private void onSaveResult(Message message) {
		showWaitProgress(false,"");
		// Only a reply with arg1 == 200 and arg2 == 2000 closes the screen; otherwise the screen
		// stays open with the user's selection unchanged.
		if (message.arg1 == 200
				&& message.arg2 == 2000) {
			Intent it = new Intent();
			it.putExtra("rotinf", rotation);
			setResult(RESULT_OK, it);			
			finish();
		} else {
			ToastUtil.show(this, ApiConfig.getResultMessage(message));
		}
	}

}
