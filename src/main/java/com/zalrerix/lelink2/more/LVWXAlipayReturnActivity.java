/*
 * Shows the outcome of a payment whose result_status extra comes with the intent, and for a "9000"
 * status confirms it with the server by polling an order query. onCreate sets up the API handler
 * and the views before handlePayStatus runs, which either posts the first poll message or shows an
 * error. The handler turns each poll message into queryOrder and each response with what 1091 into
 * handleQueryResult. handleQueryResult then shows success, shows an error, or calls scheduleRetry
 * to poll again one second later. The destroyed flag and onDestroy stop this loop once the
 * activity goes away.
 */
package com.zalrerix.lelink2.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zalrerix.lelink2.widget.MessageDialog;

public class LVWXAlipayReturnActivity extends LVBaseActivity {
	
	private RelativeLayout backButton;
	private RelativeLayout titleLayout;
	private TextView titleText;
	private LinearLayout successLayout;
	private TextView titleButton;
	
	/**
	 * Message code for a poll; it must differ from the response code 1091, since both arrive on
	 * apiHandler.
	 */
	private final int pollWhat = 100;
	/**
	 * Counts the queries sent, the first one included; with the limit of 20 in handleQueryResult,
	 * at most 20 queries are made, 19 of them retries.
	 */
	private int retryCount = 1;
	
	private String resultStatus="";
	
	/**
	 * Set in onDestroy so that replies arriving later are dropped before they touch views.
	 */
	private boolean destroyed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_result);
		
		resultStatus=this.getIntent().getStringExtra("result_status");
		
		// apiHandler must exist before handlePayStatus posts to it, and the views must be found
		// before applyCurrentTheme and handlePayStatus use titleLayout and titleText.
		setApiHandler();
		setUIHandler();
		applyCurrentTheme();
		
		handlePayStatus(resultStatus);
		
	}
	
	@Override
	protected void setUIHandler(){
		backButton=(RelativeLayout) findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LVWXAlipayReturnActivity.this.finish();
			}
		});
		
		titleLayout=(RelativeLayout) findViewById(R.id.titleLayout);
		titleText=(TextView) findViewById(R.id.titlename);
		successLayout=(LinearLayout) findViewById(R.id.successLayout);
		titleButton=(TextView) findViewById(R.id.titlebtn);
		titleButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(LVWXAlipayReturnActivity.this, LVMyOrderAndRechargeCodeActivity.class);
				startActivity(intent);
				LVWXAlipayReturnActivity.this.finish();
			}
		});
	}

	@Override
	protected void applyCurrentTheme(){
		super.applyCurrentTheme();
		resourceManager.applyBackgroundColor(titleLayout,"title_bar_color");
	}
	
	private void handlePayStatus(String resultStatus){
		if (TextUtils.equals(resultStatus, "9000")) {
			showWaitProgress(true, "");
			// Posting the first query through apiHandler puts it behind the same destroyed check
			// as every retry.
			apiHandler.sendEmptyMessage(pollWhat);
		} else if(TextUtils.equals(resultStatus, "8000")){
			showError("支付结果确认中");
		} else{
			showError("支付失败");
		}
	}
	
	private void scheduleRetry(){
		retryCount++;
		apiHandler.sendEmptyMessageDelayed(pollWhat, 1000);
	}
	
	private void queryOrder(){
		QueryWxpayOrder request=new QueryWxpayOrder(ApiConfig.extra);
		// Response id 1091 is the what value the handler sends to handleQueryResult.
		HttpResponse2 response=new HttpResponse2(1091, 1);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);
	}
	
	private void handleQueryResult(Message msg){
		// Only an arg1 of 200 is examined further; arg2 then selects success (2002), expired
		// (2003), bad parameters (4001), or, for any other code, another poll.
		if(msg.arg1==200){
			if(msg.arg2==2002){
				showWaitProgress(false, "");
				titleText.setText("订单支付成功");
				successLayout.setVisibility(View.VISIBLE);
				titleButton.setVisibility(View.VISIBLE);
			} else if(msg.arg2==2003){
				showError("订单已过期！");
			} else if(msg.arg2==4001){
				showError("查询订单参数错误！");
			} else{
				// Trace: a first query at count 1 that keeps getting other codes retries at counts
				// 2 through 20; the reply to the twentieth query fails this test and shows the
				// failure message.
				if(retryCount<20)
					scheduleRetry();
				else
					showError("查询订单信息失败!");
			}
		} else{
			showError("查询订单信息失败！");
		}
	}
	
	/**
	 * Puts the screen into its failure state and shows a non-cancelable dialog whose only button
	 * closes the activity.
	 */
	private void showError(String message){
		showWaitProgress(false, "");
		titleText.setText(message);
		successLayout.setVisibility(View.GONE);
		titleButton.setVisibility(View.GONE);
		
		MessageDialog dialog=new MessageDialog(this);
		dialog.setCancelable(false);
		dialog.setMessage((CharSequence) message);
		dialog.setSingleButton("确定", new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LVWXAlipayReturnActivity.this.finish();
			}
		});
		dialog.show();
	}

	@Override
	protected void setApiHandler() {
		apiHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (destroyed) {
					return;
				}
				switch (msg.what) {
				case pollWhat:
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
		destroyed = true;
		// Pending poll messages are removed; a query reply already in flight can still arrive and
		// is ignored by the destroyed check.
		apiHandler.removeMessages(pollWhat);
		super.onDestroy();
	}
	
}
