/*
 * Lets the user choose where a camera's clips are recorded (cloud, local motion-detection, or
 * local 24-hour) and saves that choice to the server. onCreate reads the current settings from the
 * launching intent. It picks the extended layout when local_storage_type is "md" or "all",
 * otherwise the basic one. setUIHandler then binds the rows through initItems and marks the
 * current choice through updateSelection. Row taps only change storageType and localStorageType in
 * memory; the done button sends them through submitSettings, and onSaveResult, reached through
 * apiHandler under what 1113, returns the new values to the caller.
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
import com.zalrerix.lelink2.more.LVSMCloudStorageActivity;
import com.zalrerix.lelink2.more.LVSMCloudStorageRechargeActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.ToastUtil;

public class SetClipStorageActivity extends LVBaseActivity {
	private RelativeLayout titleLayout;
	private TextView titleText;
	private TextView doneButton;
	private RelativeLayout backLayout;
	
	private String cameraId;
	private TextView explainText, cloudStatusText, localStatusText,local24StatusText;
	private ImageView cloudSelectIcon, localSelectIcon,local24SelectIcon;
	
	/**
	 * Row view ids in display order; initItems uses the index into this array to decide each row's
	 * role, so index 1 must stay the cloud row and index 2 the local row.
	 */
	private int[] basicItemIds = {R.id.clip_storage_change, R.id.clip_storage_yunduan, R.id.clip_storage_bendi};
	/**
	 * The extended layout adds the local 24-hour row at index 3 and the renewal row at index 4.
	 */
	private int[] extendedItemIds = {R.id.clip_storage_change, R.id.clip_storage_yunduan, R.id.clip_storage_bendi, R.id.clip_storage_local_24hour, R.id.clip_storage_recharge};
	
	/**
	 * storageType holds "Y" when cloud is selected, and any other value means local;
	 * supportStorage equal to "1" or leftDays of "0" marks cloud as not usable, which sends cloud
	 * taps to the cloud storage page instead.
	 */
	private String storageType = "", leftDays = "", sdcardStatus = "", supportStorage = "", localStorageType = ""; // localStorageType: "md" motion-detection recording only, "all" motion-detection and 24-hour recording
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content view is set, since the window
		// rejects feature requests once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		cameraId = intent.getStringExtra("camera_id");
		storageType = intent.getStringExtra("storage");
		leftDays = intent.getStringExtra("left_day");
		
		// A remaining-days value that CommonUtils.isNullOrEmptyText reports as blank becomes "0",
		// which the cloud checks below read as no usable cloud service.
		if (CommonUtils.isNullOrEmptyText(leftDays)) {
			leftDays = "0";
		}
		
		sdcardStatus = intent.getStringExtra("sdcard_status");
		supportStorage = intent.getStringExtra("supportStorage");
		localStorageType = intent.getStringExtra("local_storage_type");
		
		// The layout must be set here, before setUIHandler, because every findViewById there and
		// in initItems reads from it; "md" or "all" selects the five-row layout.
		if (localStorageType.equals("md") || localStorageType.equals("all")) {
			setContentView(R.layout.lcsetting_view_clipstoragenew);
		} else {
			setContentView(R.layout.lcsetting_view_clipstorage);
		}
		// setApiHandler runs first so apiHandler exists before any submit can happen.
		setApiHandler();
		setUIHandler();
		applyCurrentTheme();
	}
	
	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
	}
	
	private void initItems() {
		// Copies the id list that matches the chosen layout, so the loop looks up only rows that
		// layout contains.
		int items[] = null;
		if (localStorageType.equals("md") || localStorageType.equals("all")) {
			items = new int[5];
			System.arraycopy(extendedItemIds, 0, items, 0, extendedItemIds.length);
		} else {
			items = new int[3];
			System.arraycopy(basicItemIds, 0, items, 0, basicItemIds.length);
		}
		
		// Each row uses one sub-layout with a title, a status text, a trailing icon and a leading
		// picture; on storage rows the trailing icon serves as the selected check mark.
		for (int i = 0; i < items.length; i++) {
			View view = findViewById(items[i]);
			TextView firstTextView = (TextView) view.findViewById(R.id.first_tv);
			TextView secondTextView = (TextView) view.findViewById(R.id.second_tv);
			ImageView nextIcon = (ImageView) view.findViewById(R.id.next_iv);
			ImageView iconImageView = (ImageView)view.findViewById(R.id.first_pic_iv);
			switch (i) {
			case 0:
				firstTextView.setText("存储模式选择");
				secondTextView.setVisibility(View.GONE);
				nextIcon.setVisibility(View.GONE);
				break;
			case 1:
				firstTextView.setText("云端存储");
				iconImageView.setVisibility(View.VISIBLE);
				resourceManager.applyImage(iconImageView, "set_yunduan");
				// Keeps this row's status text and check icon; updateSelection and setUIHandler
				// use them, so initItems must run before either.
				cloudStatusText = secondTextView;
				cloudSelectIcon = nextIcon;
				cloudSelectIcon.setVisibility(View.INVISIBLE);
				resourceManager.applyImage(cloudSelectIcon, "set_select");
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// When cloud is not usable, a tap opens the cloud storage page instead of
						// selecting cloud; otherwise it selects cloud in memory only, and nothing
						// is sent until done is pressed.
						if (supportStorage.equals("1") || leftDays.equalsIgnoreCase("0")) {
							Intent intent = new Intent(SetClipStorageActivity.this, LVSMCloudStorageActivity.class);
							startActivity(intent);
						}
						else {
							storageType = "Y";
							updateSelection();
						}
					}
				});
				break;
			case 2:
				if (localStorageType.equals("md") || localStorageType.equals("all")) {
					firstTextView.setText("本地移动侦测录像");
				} else {
					firstTextView.setText("本地存储");
				}

				iconImageView.setVisibility(View.VISIBLE);
				resourceManager.applyImage(iconImageView, "set_bendi");
				localStatusText = secondTextView;
				localSelectIcon = nextIcon;
				localSelectIcon.setVisibility(View.INVISIBLE);
				resourceManager.applyImage(localSelectIcon, "set_select");
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Selecting the motion-detection row turns "all" into "md" so
						// updateSelection moves the check here; in the basic layout
						// localStorageType stays as it is and only storageType matters.
						storageType = "N";
						if (localStorageType.equals("all")) {
							localStorageType = "md";
						}
						updateSelection();
					}
				});
				break;
			case 3:
				if (localStorageType.equals("all") || localStorageType.equals("md")){
					firstTextView.setText("本地24小时录像");
					iconImageView.setVisibility(View.VISIBLE);
					resourceManager.applyImage(iconImageView, "set_bendi");
					local24StatusText = secondTextView;
					local24SelectIcon = nextIcon;
					local24SelectIcon.setVisibility(View.INVISIBLE);
					resourceManager.applyImage(local24SelectIcon, "set_select");
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Selecting the 24-hour row sets local mode and turns "md" into "all",
							// the reverse of the motion-detection row.
							storageType = "N";
							if (localStorageType.equals("md")) {
								localStorageType = "all";
							}
							updateSelection();
						}
					});
				}
				break;
			case 4:
				if (localStorageType.equals("all") || localStorageType.equals("md")) {
					firstTextView.setText("云端存储续费");
					secondTextView.setVisibility(View.GONE);
					nextIcon.setVisibility(View.GONE);
					// The renewal row wires two inner buttons rather than the row itself: one
					// opens the cloud storage page and the other the recharge page.
					View.OnClickListener listener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SetClipStorageActivity.this,
									LVSMCloudStorageActivity.class);
							startActivity(intent);
						}

					};
					View.OnClickListener listener2 = new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SetClipStorageActivity.this,
									LVSMCloudStorageRechargeActivity.class);
							startActivity(intent);
						}
					};
					findViewById(R.id.more_smcs_cloud_buy_tv).setOnClickListener(listener);
					findViewById(R.id.more_smcs_cloud_exchange_tv).setOnClickListener(listener2);
				}
				break;
			}
		}
	}
	
	@Override
	protected void setApiHandler() {
		apiHandler = new Handler(){
			public void handleMessage(android.os.Message msg){
				// 1113 is the id given to HttpResponse2 in submitSettings, so only the save reply
				// is handled here.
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
		titleText.setText("录像存储");
		doneButton = (TextView)findViewById(R.id.titlebtn);
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setText("完成");
		doneButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				submitSettings();
			}
		});
		
		explainText = (TextView) findViewById(R.id.explain);
		
		
		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED without sending anything, so any selection changed
				// on this screen is discarded.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		// initItems must come before updateSelection because it assigns the icon fields that
		// updateSelection reads.
		initItems();
		updateSelection();
		
		// When cloud is not usable, its check is hidden even if storageType is "Y", overriding
		// updateSelection. For example, storageType "Y" with leftDays "0" leaves no row checked,
		// while "N" with "all" checks only the 24-hour row.
		if (supportStorage.equals("1") || leftDays.equalsIgnoreCase("0")) {
			cloudStatusText.setText("开通云存服务");
			resourceManager.applyTextColor(cloudStatusText, "new_setting_opencloud_color");
			cloudSelectIcon.setVisibility(View.INVISIBLE);
			
			if (storageType.equals("N")) {
				if (localStorageType.equals("md")) {
					localSelectIcon.setVisibility(View.VISIBLE);
					local24SelectIcon.setVisibility(View.INVISIBLE);
				} else if (localStorageType.equals("all")) {
					localSelectIcon.setVisibility(View.INVISIBLE);
					local24SelectIcon.setVisibility(View.VISIBLE);
				}
			} else {
				localSelectIcon.setVisibility(View.INVISIBLE);
				if (localStorageType.equals("md") || localStorageType.equals("all")){
					local24SelectIcon.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			cloudStatusText.setText("还剩" + leftDays + "天到期");
		}
		
		// A null or empty sdcardStatus leaves the status texts as the layout provides them; codes
		// "0" through "5" each set one message on the local row or rows and on the explanation,
		// and any other value shows a generic not-ready message.
		if (sdcardStatus == null || sdcardStatus.equals("")) {
		} else if (sdcardStatus.equals("0")) {
			localStatusText.setText("存储卡正常");
			if (localStorageType.equals("md") || localStorageType.equals("all")){
				local24StatusText.setText("存储卡正常");
			}
			explainText.setText("存储卡正常录像中。");
		} else if (sdcardStatus.equals("1")) {
			localStatusText.setText("存储卡未就绪");
			if (localStorageType.equals("md") || localStorageType.equals("all")){
				local24StatusText.setText("存储卡未就绪");
			}
			explainText.setText("请您将摄像机断电，插入存储卡再试。");
		} else if (sdcardStatus.equals("2")) {
			localStatusText.setText("存储卡需要格式化");
			if (localStorageType.equals("md") || localStorageType.equals("all")){
				local24StatusText.setText("存储卡需要格式化");
			}
			explainText.setText("请您将TF卡格式化成FAT32格式后，放入摄像机再试。");
		} else if (sdcardStatus.equals("3")) {
			localStatusText.setText("存储卡只读");
			if (localStorageType.equals("md") || localStorageType.equals("all")){
				local24StatusText.setText("存储卡只读");
			}
			explainText.setText("请您断电重启摄像机再试。");
		} else if (sdcardStatus.equals("4")) {
			localStatusText.setText("存储卡循环录制中");
			if (localStorageType.equals("md") || localStorageType.equals("all")){
				local24StatusText.setText("存储卡循环录制中");
			}
			explainText.setText("当前会进行循环录制视频，将自动覆盖最早的视频文件。");
		} else if (sdcardStatus.equals("5")) {
			localStatusText.setText("存储卡空间不足");
			if (localStorageType.equals("md") || localStorageType.equals("all")){
				local24StatusText.setText("存储卡空间不足");
			}
			explainText.setText("无法腾出空间本地录像。请您删除多余文件，为存储卡至少预留200M的存储空间，插入摄像机再试。");
		} else {
			localStatusText.setText("未就绪");
			if (localStorageType.equals("md") || localStorageType.equals("all")){
				local24StatusText.setText("未就绪");
			}
			explainText.setText("未就绪，请检测");
		}
	}
	
	/**
	 * Maps the two in-memory fields onto the check icons: "Y" checks cloud; otherwise "md" checks
	 * the motion row, "all" checks the 24-hour row, and any other local type (basic layout) checks
	 * the single local row. The 24-hour icon is touched only when the type is "md" or "all", the
	 * only case in which initItems assigns it.
	 */
	private void updateSelection() {
		if (storageType.equals("Y")) {
			cloudSelectIcon.setVisibility(View.VISIBLE);
			localSelectIcon.setVisibility(View.INVISIBLE);
			if (localStorageType.equals("md") || localStorageType.equals("all")){
				local24SelectIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			if (localStorageType.equals("md")) {
				cloudSelectIcon.setVisibility(View.INVISIBLE);
				localSelectIcon.setVisibility(View.VISIBLE);
				local24SelectIcon.setVisibility(View.INVISIBLE);
			} else if (localStorageType.equals("all")) {
				cloudSelectIcon.setVisibility(View.INVISIBLE);
				localSelectIcon.setVisibility(View.INVISIBLE);
				local24SelectIcon.setVisibility(View.VISIBLE);
			} else {
				cloudSelectIcon.setVisibility(View.INVISIBLE);
				localSelectIcon.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void submitSettings() {
		// The wait indicator stays up until onSaveResult hides it.
		showWaitProgress(true, "");
		String newLocalType = "";
		// The basic layout sends null for the local type instead of its stored value; the extended
		// layout sends "md" or "all".
		if (localStorageType.equals("md") || localStorageType.equals("all")) {
			newLocalType = localStorageType;
		} else {
			newLocalType = null;
		}
		CameraRecordSettingRequest request = new CameraRecordSettingRequest(cameraId, "", storageType,
				"", "", "", "", "", "", "",
				"", "", newLocalType);
		// The id 1113 routes the reply back to the apiHandler case that calls onSaveResult.
		HttpResponse2 response = new HttpResponse2(1113);
		ApiClient.sendRequest(apiHandler, request, response);
	}
	
	private void onSaveResult(Message msg) {
		showWaitProgress(false, "");
		// Success needs both HTTP 200 in arg1 and 2000 in arg2; anything else shows the error text
		// from ApiConfig and keeps the screen open for another try.
		if (msg.arg1 == HttpURLConnection.HTTP_OK && msg.arg2 == 2000) {
			Intent data = new Intent();
			// The caller receives the saved storage and local type under the same keys it passed
			// in.
			data.putExtra("storage", storageType);
			data.putExtra("local_storage_type", localStorageType);
			setResult(Activity.RESULT_OK, data);
			finish();
		} else {
			ToastUtil.showToast(this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}
	}
}
