/*
 * A screen for renaming a camera and picking its type. It takes the camera id, current name and
 * type from the launching intent, or the saved type from CameraTypePrefs if none was passed. It
 * fills a three-column grid from LVApplication.cameraTypes. Tapping a type fills in a suggested
 * name and changes the pending type id. "完成" checks the name and sends name and type in one
 * authenticated request. The reply comes back on apiHandler as what 1113, and on success the type
 * is saved locally and the new name and type are returned to the caller.
 */
package com.zalrerix.lelink2.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.adapter.CameraTypeAdapter;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CameraRecordSettingRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.cameras.GridSpacingDecoration2;
import com.zalrerix.lelink2.cameras.ItemClickListener;
import com.zalrerix.lelink2.util.CameraTypePrefs;
import com.zalrerix.lelink2.util.KeyboardUtil;
import com.zalrerix.lelink2.util.ToastUtil;

public class SetCameraNameActivity extends LVBaseActivity {
	
	private String cameraId = "";	
	/**
	 * Pending type id: comes from the intent or prefs, changes on each grid tap, and is written to
	 * prefs only after the server accepts it.
	 */
	private String cameraTypeId = "";
	
	private RelativeLayout titleLayout;
	private TextView titleName;
	private RelativeLayout backLayout;
	private EditText cameraNameEt;
	private TextView explainText;
	private ImageView clearIv;
	private TextView titleBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window. FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcsetting_view_cameraname);
		mContext = this;
		
		cameraId = getIntent().getStringExtra("camera_id");
		cameraTypeId = getIntent().getStringExtra("camera_type_id");
		// An empty or missing extra falls back to the type stored per camera id.
		if (TextUtils.isEmpty(cameraTypeId)) {
			cameraTypeId = CameraTypePrefs.getCameraType(this, cameraId);
		}

		// apiHandler must exist before any submit can run; setUIHandler must assign cameraNameEt
		// before loadCameraTypes, whose click listener writes to it.
		setApiHandler();
		setUIHandler();
		applyCurrentTheme();
		
		loadCameraTypes();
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
				// 1113 is the id given to HttpResponse2 in submitName, which lets this handler
				// recognise the reply.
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
		titleName.setText("摄像机名称");
		
		titleBtn = (TextView) findViewById(R.id.titlebtn);	
		titleBtn.setVisibility(View.VISIBLE);			
		titleBtn.setText("完成");	
		titleBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				submitName();
			}
		});
		
		cameraNameEt = (EditText) findViewById(R.id.camera_name_et);
		cameraNameEt.setText(getIntent().getStringExtra("camera_name"));
		
		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		explainText = (TextView) findViewById(R.id.explain);
		explainText.setText("摄像机名称最多为10个汉字或者10个字母，数字");
		
		clearIv = (ImageView) findViewById(R.id.clear_iv);
		clearIv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cameraNameEt.setText("");
			}
		});
	}

	private void submitName() {
		// The limit uses String.length, so "摄像机" counts 3 and "cam01" counts 5; each has to be at
		// most 10, whatever the script.
		if (TextUtils.isEmpty(cameraNameEt.getText())) {
			ToastUtil.show(this, "名称不能为空");
		} else if (cameraNameEt.getText().toString().length() > 10) {
			ToastUtil.show(this, "摄像机名称最多为10个汉字或者10个字母，数字");
		} else {
			// The progress indicator stays up until onSaveResult hides it, on success or on
			// failure.
			showWaitProgress(true, "");
			
			CameraRecordSettingRequest cameraRequest = new CameraRecordSettingRequest();
			cameraRequest.setCameraNameAndType(cameraId, cameraNameEt.getText().toString(), cameraTypeId);

			HttpResponse2 response = new HttpResponse2(1113);
			ApiClient.sendRequestWithAuth(apiHandler, cameraRequest, response);
		}
	}
	
	private void onSaveResult(Message message) {
		showWaitProgress(false,"");
		// Success needs both arg1 == 200 and arg2 == 2000; any other pair shows the message
		// ApiConfig builds from the reply.
		if (message.arg1 == 200
				&& message.arg2 == 2000) {
			
			// The type is stored locally only after the server has confirmed it, so the prefs
			// never hold a choice that was rejected.
			CameraTypePrefs.saveCameraType(LVApplication.getAppContext(), cameraId, cameraTypeId);
			
			Intent it = new Intent();
			it.putExtra("camera_name", cameraNameEt.getText().toString());
			it.putExtra("camera_type_id", cameraTypeId);
			setResult(RESULT_OK, it);			
			finish();
		} else {
			ToastUtil.show(this, ApiConfig.getResultMessage(message));
		}
	}
	
	public void loadCameraTypes() {
		final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.camera_type_show_recycler_view);
		recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
		recyclerView.addItemDecoration(new GridSpacingDecoration2(20, 3));

		recyclerView.setAdapter(new CameraTypeAdapter(mContext, LVApplication.cameraTypes, cameraTypeId, new ItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// The last entry gets a fixed name instead of its own type name, but its type id
				// is still taken from the list below.
				if (position == LVApplication.cameraTypes.size() - 1) {
					cameraNameEt.setText("看家萌神");
				} else {
					cameraNameEt.setText(LVApplication.cameraTypes.get(position).getCameratype_name());
				}

				highlightSelected(recyclerView, v);

				// The id is only recorded here; nothing is sent until "完成" is tapped.
				cameraTypeId = LVApplication.cameraTypes.get(position).getCameratype_id();
			}
		}));
	}
	
	private void highlightSelected(RecyclerView recyclerView, View v) {
		// This resets only the children attached right now, so items scrolled off screen keep
		// whatever border they had. Each child's tag must hold a View, or the cast and call fail.
		for (int i = 0; i < recyclerView.getChildCount(); i++) {
			View item = recyclerView.getChildAt(i);

			View imageView = (View) item.getTag();
			imageView.setBackgroundResource(R.drawable.view_border_camera_type_normal);
		}

		v.setBackgroundResource(R.drawable.view_border_camera_type_selected);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The guard covers a pause before setUIHandler has assigned the field.
		if (cameraNameEt != null) {
			KeyboardUtil.hideKeyboard(cameraNameEt);
		}
	}
}
