/*
 * Pop-up menu for one protected device, which arrives as the serialized "deviceInfo" extra. Rename
 * closes this menu and opens LCAccountProtectRenameDevice with the same entry. Delete is refused
 * when the entry's getFifth() is "1". Otherwise it asks for confirmation and then sends a delete
 * request, whose reply returns on apiHandler tagged 1121; a successful reply closes the menu.
 * Cancel simply closes the menu.
 */
package com.zalrerix.lelink2.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.SetProRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;

public class LCAccountProtectButtonList extends LVBaseActivity implements View.OnClickListener {


	private Button renameButton;
	private Button deleteButton;
	private Button cancelButton;
	private LinearLayout popLayout;
	private SettingEntry deviceInfo;
	private MessageDialog confirmDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_protect_device_manage_buttonlist);
		renameButton = (Button) findViewById(R.id.device_manage_rename);
		deleteButton = (Button) findViewById(R.id.device_manage_delete);
		cancelButton = (Button) findViewById(R.id.device_manage_cancel);
		popLayout = (LinearLayout) findViewById(R.id.pop_layout);
		
		deviceInfo = (SettingEntry) getIntent().getSerializableExtra("deviceInfo");
		// Setting an empty listener makes the panel clickable, so taps on it are consumed here and
		// do nothing.
		popLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//是这个页面内部不响应onclick事件
			}			
		});
		renameButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		setApiHandler();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.device_manage_rename:
			// finish only schedules closing and the method carries on, so openRenameDevice still
			// starts the rename page.
			finish();
			//重命名时应该进入重命名的对话框
			openRenameDevice();
			break;
		case R.id.device_manage_delete:
			confirmDelete();
			break;
		case R.id.device_manage_cancel:
			finish();
			break;
		}
	}


	/**
	 * 确认删除
	 */
	private void confirmDelete() {
		//询问是否为本机
		if(deviceInfo.getFifth().equalsIgnoreCase("1")){
			// Reached when getFifth() equals "1" in any letter case; any other value opens the
			// dialog instead. A null value throws on the comparison.
			Toast.makeText(getApplicationContext(), "提示：不能删除本机！", Toast.LENGTH_SHORT).show();
		}else{
			confirmDialog = new MessageDialog(this);
			confirmDialog.setTwoButtons("删除", 
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The request is sent and the dialog closed at once; the dialog does
							// not wait for the reply.
							deleteDevice();
							confirmDialog.dismiss();
						}
					}, 
					"取消", new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
						}
					}
					);
			confirmDialog.setTitle("提示");
			confirmDialog.setMessage((CharSequence) "是否确认删除该设备？");
			confirmDialog.show();
		}	
	} 


	/**
	 * 删除设备
	 */
	protected void deleteDevice() {
		// Falls back to an empty string when no user id is stored.
		String userId = ApiClient.getSettings(this).getString("user_id","");
		// This call passes "2" as an extra leading argument; the rename page uses the
		// three-argument constructor instead.
		SetProRequest spRequest = new SetProRequest("2", deviceInfo.getThird(), deviceInfo.getFourth(), userId);
		HttpResponse2 hr = new HttpResponse2(1121, 1);
		ApiClient.sendRequestWithAuth(apiHandler, spRequest, hr);
	}

	/**
	 * 启动重命名页面
	 */
	private void openRenameDevice() {
		Intent intent = new Intent();
		intent.setClass(this, LCAccountProtectRenameDevice.class);
		Bundle mBundle = new Bundle();  
		mBundle.putSerializable("deviceInfo", deviceInfo);         
		intent.putExtras(mBundle);  
		startActivity(intent);
	}

	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1121:
					onDeleteResult(msg);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * 删除后
	 * @param message
	 */
	protected void onDeleteResult(Message message) {
		// On failure the menu stays open and the server's message is shown as a toast.
		if(message.arg1 == 200 && message.arg2 == 2000){
			finish();
		}else{
			ToastUtil.show(this,ApiConfig.getResultMessage(message));
		}
	}

	@Override
	protected void setUIHandler() {
		
	}

}
