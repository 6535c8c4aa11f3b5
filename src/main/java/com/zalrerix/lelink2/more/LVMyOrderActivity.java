/*
 * Shows the user's orders in a pull-to-refresh list and accepts confirm and cancel requests posted
 * to its handler. All server traffic goes through ApiClient, and replies arrive on apiHandler.
 * Code 1090 delivers the order list. Codes 1092 and 1094 start a confirm or cancel request, whose
 * replies come back as 1093 and 1095. Each successful reply reloads the list through loadOrders.
 * The activity registers itself with LVAppUtil, which closes it on back.
 */
package com.zalrerix.lelink2.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.DeleteOrder;
import com.zalrerix.lelink2.api.DeleteWxpayOrder;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.OrderList;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.LVAppUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.maxwin.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("static-access")
@Deprecated
public class LVMyOrderActivity extends LVBaseActivity implements XListView.IXListViewListener  
{
	private XListView	orderList;
	private OrderListAdapter orderAdapter = null;
	private RelativeLayout backLayout;
	private RelativeLayout titleLayout;
	private TextView titleText;
	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, so these two calls have to stay in
		// this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
		setContentView(R.layout.more_my_order);	
		// The handler is created before setUIHandler because the adapter built there is given
		// apiHandler.
		setApiHandler();
		setUIHandler();
	}

	@Override
	protected void setApiHandler()
	{
        apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1090://读取订单
						onOrdersLoaded(msg);
						break;

					case 1092: //确认订单
						// Messages 1092 and 1094 must carry a String in obj, since it is cast and
						// passed straight to the request constructor.
						confirmOrder(msg);
						break;
	
					case 1094: //取消订单
						cancelOrder(msg);
						break;
					case 1093:
						onConfirmResult(msg);
						break;
					case 1095:
						onCancelResult(msg);
						break;

				}
			}
        };
	}

	@Override
	protected void setUIHandler() 
	{
		//返回按钮
		backLayout = (RelativeLayout)findViewById(R.id.back);
		backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				LVAppUtil.getInstance().finishCurrentActivity();
			}
		});
		
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		titleText = (TextView)findViewById(R.id.titlename);
		titleText.setText("我的订单");
		
		orderList = (XListView)findViewById(R.id.order_list);
		orderAdapter = new OrderListAdapter(this, apiHandler);
		orderList.setAdapter(orderAdapter);
		orderList.setXListViewListener(this);
		// Only pull-down refresh is enabled. onRefresh reloads the whole list, and onLoadMore does
		// nothing.
		orderList.setPullLoadEnable(false);
		orderList.setPullRefreshEnable(true);
		
		applyCurrentTheme();		
		// On first start the list is requested here and again by onResume, which runs after
		// onCreate.
		loadOrders();
        
        LVAppUtil.getInstance().addActivity(this);
	}
	
	@Override
	protected void applyCurrentTheme() 
	{
		super.applyCurrentTheme();
		
		resourceManager.applyBackgroundColor(titleLayout, "title_bar_color");
	}

	private void loadOrders() 
	{
        // load orders
		OrderList requestList = new OrderList();		
		HttpResponse2 responseList = new HttpResponse2(1090, 1);
        ApiClient.sendRequestWithAuth(apiHandler, requestList, responseList);
	}
	
	private void onOrdersLoaded(Message msg) 
	{
		// The refresh header is stopped and stamped with the current time before the status is
		// checked, so it also stops when the load fails.
		orderList.stopRefresh();
		Calendar c=Calendar.getInstance();
	    SimpleDateFormat year=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String time = year.format(c.getTime());
	    orderList.setRefreshTime(time);
		
		if (msg.arg1 == 200) // 执行成功之后, 刷新列表
		{
			if (msg.arg2 == 2000)//成功
			{
				HttpResponse2 response = (HttpResponse2) msg.obj;
		    	try
		    	{
					JSONArray orders = response.getJson().getJSONArray("data");
					orderAdapter.setDataArray(orders);
					orderAdapter.notifyDataSetChanged();
				} 
		    	catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			else if (msg.arg2 == 2001)				 //无数据
			{
				// On no data the adapter keeps its previous rows, because nothing is cleared here.
				ToastUtil.show(this,"暂无数据！");
			}
			else
			{
				ToastUtil.show(this, "未知错误！");
			}
		}
		else
		{
			ToastUtil.show(this,"获取订单信息失败！");
		}
	
	}

	private void cancelOrder(Message msg) 
	{		
		// Cancel builds a DeleteWxpayOrder request while confirm builds DeleteOrder; reply code
		// 1095 routes the outcome to onCancelResult.
		DeleteWxpayOrder request = new DeleteWxpayOrder((String) msg.obj);
		HttpResponse2 response  = new HttpResponse2(1095, 1);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);
	}
	
	private void onCancelResult(Message msg) 
	{
		if (msg.arg1 == 200)//执行成功之后, 刷新列表
		{
			if (msg.arg2 == 2000)// 成功
				loadOrders();			
			else if (msg.arg2 == 2001)// 无数据
				ToastUtil.show(this,"暂无数据！");
			else
				ToastUtil.show(this, "操作失败,请重试");
		}
		else //失败
			ToastUtil.show(this, "操作失败,请重试");
	}
	
	private void confirmOrder(Message msg) 
	{		
		DeleteOrder request = new DeleteOrder((String) msg.obj);
		HttpResponse2 response  = new HttpResponse2(1093, 1);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);
	}
	
	private void onConfirmResult(Message msg) 
	{
		if (msg.arg1 == 200) //执行成功之后, 刷新列表
		{
			if (msg.arg2 == 2000)//成功
				loadOrders();			
			else if (msg.arg2 == 2001)   //无数据
				ToastUtil.show(this,"暂无数据！");
			else
				ToastUtil.show(this, "操作失败,请重试");
		}
		else //失败
			ToastUtil.show(this, "操作失败,请重试");
	}

	@Override
	public void onRefresh() {
		loadOrders();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		loadOrders();//加载数据
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		// Each new intent rebuilds the views, reloads the orders and registers the activity with
		// LVAppUtil again.
		setUIHandler();
		super.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// LVAppUtil closes the activity, and the key event still goes on to the default
			// handling.
			LVAppUtil.getInstance().finishCurrentActivity();
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
