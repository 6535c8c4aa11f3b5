/*
 * Lists the user's consignee addresses fetched from the server and lets the user add, delete or
 * pick one. Requests go out through ApiClient with an HttpResponse2 tagged by a message code. The
 * replies come back on apiHandler, which routes 1086 to onLoadResult, 1089 to onDeleteResult and
 * 1088 to onSelectResult. The consignees array that onLoadResult fills is indexed by list position
 * in the click handlers, in deleteConsignee and in onSelectResult. selectedPosition carries the
 * chosen row from a click to the later dialog button or reply, and picking a row hands its fields
 * back to the caller through setResult.
 */
package com.zalrerix.lelink2.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.DeleteAddress;
import com.zalrerix.lelink2.api.GetAddress;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;

import org.json.JSONArray;
import org.json.JSONException;

public class LVMoreConsigneeAddrAdminActivity extends BaseSecondaryActivity{

	private ListView consigneesList;
	private ConsigneeAddrAdapter consigneesAdapter;
	private Button addConsigneeButton;

	/**
	 * Replaced on each successful load and set to null when the server reports no data; a list
	 * position maps directly to an index in it.
	 */
	private JSONArray consignees;
	/**
	 * Passed to startActivityForResult for the add screen; onActivityResult matches the same value
	 * as the literal 1000.
	 */
	private final int requestCode = 1000;
	/**
	 * Shared by the click listeners, the delete button and onSelectResult; each new click
	 * overwrites it.
	 */
	private int selectedPosition;

	/**
	 * OnCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUIHandler();
		setApiHandler();
		applyCurrentTheme();
		initViews();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.more_consignees_addr;
	}

	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) 
				{
					case 1086:
						onLoadResult(msg);
						break;
						
					case 1089:
						onDeleteResult(msg);
						break;
	
					case 1088:
						onSelectResult(msg);
						break;
	
				}
			}
		};
	}
	
	@Override
	protected String getTitleText() {
		return "收货地址管理";
	}

	@Override
	protected void setUIHandler() {

		// find and prepare the list view of recipients
		consigneesList = (ListView) findViewById(R.id.consignees_list);
		consigneesAdapter = new ConsigneeAddrAdapter(this, apiHandler);
		consigneesList.setAdapter(consigneesAdapter); // set adapter

		// Add recipients button
		addConsigneeButton = (Button) findViewById(R.id.add_consignees_addr);
		addConsigneeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LVMoreConsigneeAddrAdminActivity.this,
						LVMoreAddOrCompileAddrActivity.class);
				// On RESULT_OK from the add screen, onActivityResult reloads the list.
				intent.putExtra("type", 1);
				startActivityForResult(intent, requestCode);				
			}
		});
		
		//long click item to delete an item
		consigneesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Stored because the dialog's delete button acts later and reads selectedPosition
				// rather than this argument.
				selectedPosition = position;
				MessageDialog dialog = new MessageDialog(
						LVMoreConsigneeAddrAdminActivity.this);
				dialog.setMessage((CharSequence) "是否删除该地址?");
				dialog.show();
				dialog.setTwoButtonsAutoDismiss("取消",  cancelListener,
						"删除地址", deleteListener);
				
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire and close the screen.
				return true;
			}
		});
		//short click item to select it
		consigneesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {					
					
					selectedPosition = position;
					Intent intent = new Intent();
					// Area and address go back as separate extras here, unlike onSelectResult,
					// which joins them. If any key is missing, getString throws, the exception is
					// swallowed and the screen stays open without a result.
					intent.putExtra("id", consignees.getJSONObject(position).getString("id"));
					intent.putExtra("name", consignees.getJSONObject(position).getString("name"));
					intent.putExtra("tell", consignees.getJSONObject(position).getString("tell"));
					intent.putExtra("area", consignees.getJSONObject(position).getString("area"));
					intent.putExtra("address", consignees.getJSONObject(position).getString("address"));
					setResult(RESULT_OK, intent);
					finish();
				} catch (JSONException e) {
				}

			}
		});
		
	}
	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
	}
	
	private void initViews() 
	{
		GetAddress request = new GetAddress();
		HttpResponse2 response = new HttpResponse2(1086, 1);
		// Fetches the whole list. The reply arrives as message 1086 and is applied in
		// onLoadResult, so every reload goes through this method.
		ApiClient.sendRequestWithAuth(apiHandler, request, response);
	}
	
	View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			deleteConsignee(selectedPosition);
		}
	};

	private void deleteConsignee(int position) 
	{		
		try {
			// The server identifies the row by its id string. On success onDeleteResult reloads
			// the full list rather than removing the row locally.
			DeleteAddress request = new DeleteAddress(consignees.getJSONObject(position).getString("id"));
			HttpResponse2 response  = new HttpResponse2(1089, 1);
			ApiClient.sendRequestWithAuth(apiHandler, request, response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	private void onLoadResult(Message msg)
	{
		try
		{
			// Only arg1 200 together with arg2 2000 reads the data array from the response and
			// hands it to the adapter.
			if (msg.arg1 == 200)
			{
				if (msg.arg2 == 2000)	 //成功
				{
					HttpResponse2 response = (HttpResponse2) msg.obj;
					consignees = response.getJson().getJSONArray("data");
					consigneesAdapter.setDataArray(consignees);
					consigneesAdapter.notifyDataSetChanged();
				}
				else if (msg.arg2 == 2001)				 //无数据
				{
					// With no data the adapter is given null, so the list stops showing the
					// previous rows.
					consignees = null;
					consigneesAdapter.setDataArray(consignees);
					consigneesAdapter.notifyDataSetChanged();
					ToastUtil.show(this,"暂无数据！");
				}
				else
				{
					ToastUtil.show(this, "未知错误！");
				}
			}
			else
			{
				ToastUtil.show(this, "读取收货地址失败！");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void onDeleteResult(Message msg)
	{
		if (msg.arg1 == 200) // 执行成功之后, 刷新列表
		{
			if (msg.arg2 == 2000)//成功
			{
				// A successful delete triggers a fresh load, which keeps consignees and the list
				// aligned with the server.
				initViews();
			}

			else if (msg.arg2 == 2001)//无数据
				ToastUtil.show(this,"暂无数据！");

			else //未知错误
				ToastUtil.show(this, "未知错误！");
		}
		else//失败
			ToastUtil.show(this, "读取收货地址失败！");
	}
	
	private void onSelectResult(Message msg) {
		if (msg.arg1 == 200)
		{
			if (msg.arg2 == 2000)//成功
			{
				try {					
					String name = consignees.getJSONObject(selectedPosition).getString("name");
					String tell = consignees.getJSONObject(selectedPosition).getString("tell");
					String area = consignees.getJSONObject(selectedPosition).getString("area");
					String address = consignees.getJSONObject(selectedPosition).getString("address");
					String id =consignees.getJSONObject(selectedPosition).getString("id");
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					intent.putExtra("tell", tell);
					// Area and address are joined with nothing between them, so area "A" and
					// address "B" give "AB".
					intent.putExtra("address", area + address);
					setResult(RESULT_OK, intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.arg2 ==4000 )//参数错误
				ToastUtil.show(this, "参数错误！");
			else if (msg.arg2 ==4001 )//添加收货信息失败
				ToastUtil.show(this, "添加收货信息失败");
		}
		else//失败
			ToastUtil.show(this, "添加收货信息失败");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
			case 300:
				
				// Both request codes only reload from the server; the new rows are set by
				// onLoadResult when its 1086 message is handled.
				initViews();
				consigneesAdapter.notifyDataSetChanged();
				break;
				
			case 1000:
				
				initViews();
				consigneesAdapter.notifyDataSetChanged();
				break;
			}
				
		}
			
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			
			// Back returns RESULT_OK with no intent, so the caller gets an OK result carrying no
			// address; the default back handling still runs afterwards.
			setResult(RESULT_OK);
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
