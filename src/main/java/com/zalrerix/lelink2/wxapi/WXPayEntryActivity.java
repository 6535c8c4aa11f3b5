/*
 * Shows the result of a WeChat payment on the pay_result layout. A cancelled payment closes the
 * screen, and a failure shows an error. A reported success is checked against the server by
 * polling the order identified in ApiConfig.extra, about once a second. Only server code 2002
 * shows the success view and the button that opens the order list. Expired orders, bad parameters,
 * HTTP errors or too many pending replies end in an error dialog that closes the screen.
 */
package com.zalrerix.lelink2.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.QueryWxpayOrder;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.more.LVMyOrderAndRechargeCodeActivity;
import com.zalrerix.lelink2.util.ShareHelper;
import com.zalrerix.lelink2.widget.MessageDialog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.net.HttpURLConnection;

public class WXPayEntryActivity extends LVBaseActivity implements IWXAPIEventHandler {
	
	private RelativeLayout backButton;
	private TextView titleText;
	private LinearLayout successLayout;
	private IWXAPI wxApi;
	private RelativeLayout titleLayout;
	private TextView titleButton;
	
	/**
	 * A compile-time constant, so it can serve as a switch case label. It triggers a query and is
	 * distinct from 1091, the tag on the query's reply.
	 */
	private final int queryMessageWhat = 100;
	/**
	 * Checked before each retry, so up to 20 queries are made: replies 1 to 19 each schedule
	 * another, and a 20th pending reply ends in an error.
	 */
	private int retryCount = 1;
	private ShareHelper apiHelper = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Android requires window features to be requested before setContentView.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.setContentView(R.layout.pay_result);
    	
    	apiHelper = new ShareHelper(this);
    	setApiHandler();
    	// Must come before applyCurrentTheme, which colours titleLayout, and titleLayout is only
    	// looked up here.
    	setUIHandler();
		applyCurrentTheme();
		wxApi = apiHelper.getWxApi();
		wxApi.handleIntent(getIntent(), this);
    }
    
    @Override 
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent); 
		setIntent(intent); 
		wxApi.handleIntent(intent, this);
	}
	
    @Override
	protected void setUIHandler()
	{
		backButton = (RelativeLayout)findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		this.titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		titleText = (TextView) findViewById(R.id.titlename);
		successLayout = (LinearLayout) findViewById(R.id.successLayout);
		titleButton = (TextView) findViewById(R.id.titlebtn);
		titleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent orderIntent = new Intent(WXPayEntryActivity.this, LVMyOrderAndRechargeCodeActivity.class); 
				startActivity(orderIntent);
				finish();
			}
		});
	}
	
	@Override
	protected void applyCurrentTheme()
	{
		super.applyCurrentTheme();
		resourceManager.applyBackgroundColor(this.titleLayout, "title_bar_color");
	}
	
	@Override
	public void onReq(BaseReq req) {
	}
	
	@Override
	public void onResp(BaseResp resp) {
		
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) 
		{
			// In WeChat's error codes, -2 means the user cancelled, -1 a general error and 0
			// success.
			switch (resp.errCode) {
			case -2:
				finish();
				break;
			case -1:
				showErrorAndExit("订单支付失败！");
				break;
			case 0:
				// A client-side success is not final; the server's order status is polled to
				// confirm it.
				showWaitProgress(true, "");
				apiHandler.sendEmptyMessage(queryMessageWhat);
				break;
			default:
				showErrorAndExit("订单支付失败！");
				break;
			}
		}
	}
	
	private void scheduleRetry()
	{
		retryCount++;
		apiHandler.sendEmptyMessageDelayed(queryMessageWhat, 1 * 1000);
	}
	
	private void queryOrder()
	{
		QueryWxpayOrder queryRequest = new QueryWxpayOrder(ApiConfig.extra);
		HttpResponse2 response = new HttpResponse2(1091, 1);
		ApiClient.sendRequestWithAuth(apiHandler, queryRequest, response);
	}
	
	private void handleQueryResult(Message msg)
	{
		if (msg.arg1 == HttpURLConnection.HTTP_OK)
		{
			// arg2 carries the server's result code: 2002 means paid, 2003 expired and 4001 a
			// query parameter error.
			if (msg.arg2 == 2002)
			{
				showWaitProgress(false, "");
				titleText.setText("订单支付成功");
				successLayout.setVisibility(View.VISIBLE);
				
				titleButton.setVisibility(View.VISIBLE);
				
				return;
			}
			else if (msg.arg2 == 2003)
			{
				showErrorAndExit("订单已过期！");
				return;
			}
			else if (msg.arg2 == 4001)
			{
				showErrorAndExit("查询订单参数错误！");
				return;
			}
			
			// Any other code means the order is still pending, so another query is scheduled.
			if (retryCount < 20)
				scheduleRetry();
			else
				showErrorAndExit("查询订单信息失败!");
		}
		else
		{
			showErrorAndExit("查询订单信息失败！");
		}
	}
	
	private void showErrorAndExit(String msg)
	{
		showWaitProgress(false, "");
		titleText.setText(msg);
		successLayout.setVisibility(View.GONE);
		titleButton.setVisibility(View.GONE);
		
		MessageDialog errorDialog = new MessageDialog(this);
		errorDialog.setCancelable(false);
		errorDialog.setMessage((CharSequence) msg);
		errorDialog.setSingleButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXPayEntryActivity.this.finish();
			}
		});
		errorDialog.show();
	}
	
	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A reply that arrives after the screen was left is dropped.
				if (isFinishing())
					return;
				switch (msg.what) {
				// Runs the query itself; replies come back tagged 1091.
				case queryMessageWhat:
					queryOrder();
					break;
				case 1091:
					handleQueryResult(msg);
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	protected void onDestroy() {
		// Removes pending delayed polls so that no new query starts after the screen is destroyed;
		// replies already tagged 1091 are not removed here.
		apiHandler.removeMessages(queryMessageWhat);
		super.onDestroy();
	}
}
