/*
 * Shows which people a camera is shared with, and lets the user invite a phone number or remove a
 * member. Each resume calls initViews, which requests the member list; apiHandler routes replies
 * by msg.what. Code 1017 fills the list together with device contacts that are not yet members.
 * Codes 3004 and 3005 open the shared confirmDialog, whose extras tell onShow which buttons to
 * build. ConfirmClickListener then sends a kick (1015) or invite (1016) request, and both results
 * reload the list through initViews.
 */
package com.zalrerix.lelink2.cameras;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.ShareInviteRequest;
import com.zalrerix.lelink2.api.ShareKickRequest;
import com.zalrerix.lelink2.api.ShareMembersRequest;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.util.ConfirmDialog;
import com.zalrerix.lelink2.util.KeyboardUtil;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.Validators;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVShareCameraActivity extends BaseSecondaryActivity implements DialogInterface.OnShowListener{
	private String logTag = "Lelink2.LVShareCameraActivity";
	/**
	 * Opened and closed inside the contacts-permission runnable in loadContacts.
	 */
	private Cursor contactCursor = null;

	private ListView contactsList = null;
	private InvitedContactsAdapter membersAdapter = null;
	private RelativeLayout addContactLayout;
	private EditText phoneInput;

	/**
	 * Member list from the last 1017 reply, each entry given a "name"; kick requests index into it
	 * by position, so it must match the adapter rows.
	 */
	private JSONArray sharedMembers = null;
	JSONArray contactList;
	/**
	 * Stays null until the first member list loads, and onRightClick will not open the invite
	 * screen before then.
	 */
	private JSONArray avContacts = null;
	private ConfirmDialog confirmDialog = null;
	private String cameraId = null;
	/**
	 * Cleared when an add or delete result arrives and set again only after the next member list
	 * loads. So a failed add, which does not reload, keeps the invite screen closed until
	 * onRightClick itself triggers a reload.
	 */
	private Boolean idle = true;

	@Override
	protected void setApiHandler() {
		this.apiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){		
					case 1017:
						onSharedMembersLoaded(msg);
						idle = true;
						break;
					case 3004:
						showDeleteDialog(msg);
						break;
					case 3005:
						showAddDialog(msg);
						break;
					case 1016:
						idle = false;
						onAddMemberResult(msg);
						break;
					case 1015:
						idle = false;
						onDeleteMemberResult(msg);
						break;
				}

				// Runs for every message, including codes not matched above.
				super.handleMessage(msg);

			}
		};
	}
	@Override
	protected void setUIHandler() {
	}

	private void onSharedMembersLoaded(Message msg){
		if(validAPIResponseMessage(msg)){
			HttpResponse2 response = (HttpResponse2) msg.obj;
			try {
				sharedMembers = response.getJson().getJSONArray("shared_members");
				// Builds a comma list of excluded numbers that starts with ", ": members A and B
				// plus the user's own number C give ", A, B, C".
				String mobiles = "";
				for(int i = 0; i< sharedMembers.length();i++){
					String mobile = sharedMembers.getJSONObject(i).getString("mobile");
					mobiles = mobiles + ", " + mobile;
					String name = ApiClient.getContactName(this, mobile);
					sharedMembers.getJSONObject(i).put("name", name);
				}
				mobiles = mobiles + ", " + ApiClient.getSettings(this).getString("mobile", "");
				// loadContacts checks membership with contains on this string, so a contact is
				// dropped whenever its number appears anywhere in it.
				avContacts = loadContacts(mobiles);

				membersAdapter.setInvitedUsers(sharedMembers);
				membersAdapter.setContactList(avContacts);
				contactsList.setAdapter(membersAdapter);
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(this, R.string.shared_members_unknown, Toast.LENGTH_SHORT).show();
			}
			
		}else{
			Toast.makeText(this, R.string.shared_members_unknown, Toast.LENGTH_SHORT).show();
			finish();
		}
		// Hides the progress shown by initViews on every path.
		showWaitProgress(false, "");
	}

	private void onAddMemberResult(Message msg ){
		showWaitProgress(false, "");
		if(validAPIResponseMessage(msg)){
			// Reloads members only on a valid reply; the toast below still reports the outcome
			// either way.
			initViews();
		}
		// Re-enables the add button that requestAddMember disabled.
		addContactLayout.setClickable(true);
		confirmDialog.dismiss();
		// Success means HTTP 200 with result 2000; any other pair shows the message ApiConfig maps
		// for it.
		if (msg.arg1 == 200 && msg.arg2 == 2000)
			ToastUtil.showToast(mContext, "邀请共享成功");
		else
			ToastUtil.showToast(mContext, ApiConfig.getResultMessage(msg));
	}

	private void onDeleteMemberResult(Message msg ){
		showWaitProgress(false, "");
		if(validAPIResponseMessage(msg)){
			HttpResponse2 response = (HttpResponse2) msg.obj;
			initViews();
			// After a removal, tells listeners of "lelink2.refresh" to refresh fragment 2.
			Intent intent = new Intent("lelink2.refresh");
			intent.putExtra("fragment_id", 2);
			sendBroadcast(intent);
		}else{
			ToastUtil.showToast(mContext, ApiConfig.getResultMessage(msg));
		}
		addContactLayout.setClickable(true);
		confirmDialog.dismiss();
	}
	
	private void showAddDialog(Message msg){
		// This key, spelled the same way, is what onShow reads to choose add or delete buttons.
		confirmDialog.setBooleanExtra("dilaogForDelete", false);
		confirmDialog.show();
	}
	
	private void showDeleteDialog(Message msg){
		// The row position comes in arg1 and the share status in arg2; they are stored as extras
		// so onShow can hand them to the button listeners.
		confirmDialog.setIntExtra("posForAction", msg.arg1);
		confirmDialog.setIntExtra("shareStatus",  msg.arg2);
		confirmDialog.setBooleanExtra("dilaogForDelete", true);
		confirmDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cameraId = getIntent().getStringExtra("camera_id");

		// finish() does not end this method, so the setup below still runs when the id is missing.
		if(cameraId == null){
			Toast.makeText(this, R.string.share_camera_without_id, Toast.LENGTH_SHORT).show();
			finish();
		}
		confirmDialog = new ConfirmDialog(this, R.style.confirm_dialog, R.layout.confirm_dialog);
		// Buttons are rebuilt on every show from the extras set just before show().
		confirmDialog.setOnShowListener(this);
		setApiHandler();
		setUIHandler();
		contactsList = (ListView)findViewById(R.id.contacts_list);
		// The adapter holds the same handler, so messages it posts reach the switch above.
		membersAdapter = new InvitedContactsAdapter(this, apiHandler);
		addContactLayout = (RelativeLayout) this.findViewById(R.id.add_contact);
		phoneInput = (EditText) findViewById(R.id.name);
		addContactLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation fails with a toast; only valid input leads to the confirm dialog.
				if(initTitleSwitch())
					requestAddMember();
				
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.share_camera;
	}

	@Override
	protected int getTitleRes() {
		return R.string.share_members;
	}

	@Override
	protected int getRightIconRes() {
		return R.drawable.add_camera_new;
	}

	@Override
	protected void onRightClick() {
		if(idle && avContacts != null){
			Intent intent = new Intent(this, LVShareCameraInviteActivity.class);
			intent.putExtra("camera_id", cameraId);
			intent.putExtra("av_contacts", avContacts.toString());
			startActivity(intent);
		}else
			initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.debug(logTag, "on resume ");
		// Reloading on each resume picks up changes made on the invite screen.
		initViews();
	}

	private void initViews(){
		showWaitProgress(true, "");
		ShareMembersRequest request = new ShareMembersRequest(cameraId);
		// 1017 is the code the handler routes to onSharedMembersLoaded.
		HttpResponse2 response = new HttpResponse2(1017, 1);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);
	}

	/*
	 * 获取公用于邀请共享界面和该界面的联系人列表，去除已加入的联系人
	 */
	public JSONArray loadContacts(final String existMembers){
		// A fresh array on each call; only the granted-permission runnable adds to it, and the
		// denial path just shows a toast.
		contactList = new JSONArray();
		requestPermission(new Runnable(){
					@Override
					public void run() {
						//联系人Uri，可以理解为地址
						Uri uri = ContactsContract.Data.CONTENT_URI;
				        //查询出来的结果集合，“data1”为电话号码，“display_name”为姓名
				        String projection[] = {"data1","display_name","sort_key"};
				        //调用query开启查询
				        contactCursor = getContentResolver().query(uri, projection, "mimetype='vnd.android.cursor.item/phone_v2'", null,
				                "sort_key COLLATE LOCALIZED ASC");
				        // Accepts 11 digits starting with 1.
				        String numberRegex = "^1\\d{10}$";// 手机号码的匹配规则。
				    	Pattern numberPattern = Pattern.compile(numberRegex);
				        
				        //遍历结果集合
				        while(contactCursor.moveToNext()){
				            //获取电话号码
				            String phone = contactCursor.getString(0).replaceAll("-","").replaceAll(" ", "");
				            if(phone.indexOf("+86")==0){
				            	phone = phone.substring(3);										//去除+86标示
				            }else if(phone.indexOf("86")==0){
				            	phone = phone.substring(2);										//去除86标示
				            }
				            // Skips existing members, the user's own number and anything that is
				            // not a mobile number after cleanup.
				            if(((existMembers != null) && existMembers.contains(phone))   || !numberPattern.matcher(phone).matches())
				            	continue;
				            try{
				            	JSONObject contact = new JSONObject();
				            	contact.put("name", contactCursor.getString(1));
				            	contact.put("soft_key", contactCursor.getString(2));
				            	contact.put("mobile", phone);
				            	// Every listed contact starts with status "0".
				            	contact.put("status", "0");
				            	contactList.put(contact);
				            }catch(JSONException e){
				            	e.printStackTrace();
				            }
				        }
				        contactCursor.close();
					}
				},new Runnable(){
			       @Override
			       public void run() {
		       		   ToastUtil.showToast(mContext, "获取联系人的权限申请失败");
			       }
			   },Manifest.permission.READ_CONTACTS);
		 
		LogUtil.info(logTag, "build contact list success with count");
		 return contactList;
	}
	@Override
	public void onShow(DialogInterface dialog) {
		ConfirmDialog dlg = (ConfirmDialog)dialog;
		if(dlg.getBooleanExtra("dilaogForDelete")){
			dlg.setActionResIds(R.string.confirm_delete_camera_share_member, R.string.confirm_delete_camera_share_member_hint);
			// Both buttons get the same position and status; only the positive flag tells confirm
			// from cancel.
			dlg.setButtons(new ConfirmClickListener(false, true, dlg.getIntExtra("posForAction", -1), dlg.getIntExtra("shareStatus", 0)), 
					new ConfirmClickListener(false, false, dlg.getIntExtra("posForAction", -1), dlg.getIntExtra("shareStatus", 0)));
		}else{
			dlg.setActionResIds(R.string.confirm_add_camera_share_member, R.string.confirm_add_camera_share_member_hint);
			// Add buttons receive default position -1, which the add path never reads.
			dlg.setButtons(new ConfirmClickListener(true, true, dlg.getIntExtra("posForAction", -1), dlg.getIntExtra("shareStatus", 0)), 
					new ConfirmClickListener(true, false, dlg.getIntExtra("posForAction", -1), dlg.getIntExtra("shareStatus", 0)));
		}
		
	}

	public class ConfirmClickListener implements View.OnClickListener{

		private boolean isPositive = false;
		private boolean isAdd = false;
		private int position = 0;
		private int shareStatus = 0;

		public ConfirmClickListener(boolean _isAdd, boolean _isPositive, int _position, int _shareStatus){
			isAdd = _isAdd;
			isPositive = _isPositive;
			position = _position;
			shareStatus = _shareStatus;
		}
		
		@Override
		public void onClick(View v) {
			if(isPositive){
				if(isAdd){
					showWaitProgress(true, "");
					// Reads the phone field at the moment of confirming, not when the dialog
					// opened.
					ShareInviteRequest request = new ShareInviteRequest(cameraId,phoneInput.getText().toString().trim());
					HttpResponse2 response = new HttpResponse2(1016, 1);
					ApiClient.sendRequestWithAuth(apiHandler, request, response);
				}else{
					try {
						showWaitProgress(true, "");
						// The position must still index the same member; a JSONException here is
						// only logged, leaving the progress indicator shown.
						JSONObject member =  sharedMembers.getJSONObject(position);
						ShareKickRequest request = new ShareKickRequest(cameraId, member.getString("mobile"));
						HttpResponse2 response = new HttpResponse2(1015, 1);
						// Sends the position along with the request so the reply carries it.
						response.putIntParam("item_position", position);
						ApiClient.sendRequestWithAuth(apiHandler, request, response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				// Cancel re-enables the add button and closes the dialog without a request.
				addContactLayout.setClickable(true);
				confirmDialog.dismiss();
			}

		}
		
	}
	@Override
	public void onReturnKeyDown() {
		super.onReturnKeyDown();
		
	}
	private Boolean initTitleSwitch() {
		Boolean isValid = false;
		String msg = "";
		// Trims the input first, so input made only of spaces counts as empty.
		if (phoneInput.getText().toString().trim().length() == 0) {
			isValid = false;
			msg = "手机号码不能为空";
		} else if (!Validators.isValidPhone(phoneInput.getText().toString().trim())) {
			isValid = false;
			msg = "请输入合法的手机号码";
		}else{
			isValid = true;
		}
		
		
		if(isValid == false){
			ToastUtil.showToast(getApplicationContext(), msg);
			return false;
		}else{
			return true;
		}
	}
	private void requestAddMember(){
		// Stays disabled until a result or a cancel re-enables it, which blocks repeat taps.
		addContactLayout.setClickable(false);
		// Routes through the handler, so the dialog opens from showAddDialog on the handler's
		// thread.
		Message msg = apiHandler.obtainMessage();
		msg.what=3005;
		msg.sendToTarget();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard the phone field may have opened when leaving the screen.
		KeyboardUtil.hideKeyboard(phoneInput);
	}
}
