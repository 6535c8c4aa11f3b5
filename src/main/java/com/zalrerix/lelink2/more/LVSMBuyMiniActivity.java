/*
 * Lists the products of the category whose id arrives in the launching Intent, lets the user pick
 * one, a quantity and a payment method, and submits an order for it. Requests go out through
 * ApiClient with an HttpResponse2 tagged 1084 or 1085, and the reply comes back to apiHandler
 * under that tag. MiniCameraBuyAdapter also posts message 100 to the same handler when a row's
 * count changes. selectedIndex, quantity and payType are the shared state that updatePriceDisplay
 * and placeOrder read. A successful order hands the server's order fields to
 * LVSMOrderConfirmActivity.
 */
package com.zalrerix.lelink2.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.CreateOrder;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.WxbuyCategorySelect;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.LVAppUtil;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.ToastUtil;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// MINI相机购买
public class LVSMBuyMiniActivity extends LVBaseActivity {
	// Data
	private MiniCameraBuyAdapter productAdapter = null;
	private ListView productList = null;
	/**
	 * Units to order; changed only by message 100 for the selected row, and sent as a decimal
	 * string with the order.
	 */
	private int quantity = 1;
	/**
	 * Adapter row whose prices are shown and whose goods_id is ordered; reset to 0 each time a
	 * product list arrives.
	 */
	private int selectedIndex = 0;
	/**
	 * 1 when the WeChat row was last tapped, 2 for Alipay; starts at 1 to match the default
	 * highlight set in applyCurrentTheme.
	 */
	private int payType = 1;
	private String pageTitle;
	// UI
	private RelativeLayout backLayout; // 返回按钮
	private TextView titleView;
	private RelativeLayout wechatLayout; // 微信支付parent
	private RelativeLayout alipayLayout; // 支付宝支付parent
	private Button submitButton; // 提交订单按钮
	private TextView priceText; // 价格值
	private TextView totalPriceText; // 总价值
	private TextView reducePriceText; // 优惠值
	private RelativeLayout titleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_sm_buymini);

		String cid = getIntent().getStringExtra("c_id");
		pageTitle = getIntent().getStringExtra("name");
		// setApiHandler runs first because setUIHandler gives apiHandler to the adapter;
		// applyCurrentTheme needs the views setUIHandler finds; the request goes out last, once
		// its reply has a handler.
		setApiHandler();
		setUIHandler();
		applyCurrentTheme();
		loadProducts(cid);
		LVAppUtil.getInstance().addActivity(this);
	}

	@Override
	protected void setApiHandler() {
		// Created on the main thread without a Looper argument, so handleMessage runs on the UI
		// thread and may update views directly.
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1084: { // 产品信息
					handleProductsResponse(msg);
					break;
				}
				case 1085: { // 下单
					handleOrderResponse(msg);
					break;
				}
				// obj carries the row position and arg1 its new count; for example, with
				// selectedIndex 0, a message for position 2 with arg1 3 leaves quantity unchanged.
				case 100: { // 购买的mini机数据更新
					int position = (Integer) msg.obj;
					int quantityTemp = msg.arg1;
					if (selectedIndex == position) {
						quantity = quantityTemp;
						updatePriceDisplay();
					}
					break;
				}
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void setUIHandler() {
		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LVSMBuyMiniActivity.this.finish();
			}
		});
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleView = (TextView) findViewById(R.id.titlename);
		productList = (ListView) findViewById(R.id.listCamera);
		// The adapter gets apiHandler so it can post message 100 when a row's count changes.
		productAdapter = new MiniCameraBuyAdapter(LVSMBuyMiniActivity.this, apiHandler);
		productList.setAdapter(productAdapter);
		// A tap only moves the selection; the current quantity is kept and repriced against the
		// new row.
		productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				updatePriceDisplay();
			}
		});
		wechatLayout = (RelativeLayout) findViewById(R.id.wechat_layout);
		wechatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payType = 1;
				// The chosen row gets the themed highlight and the other the plain shape, so only
				// one payment row looks selected.
				resourceManager.applyBackground(wechatLayout, "shape_sm_cloudstorage_clicked");
				alipayLayout.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
			}
		});
		alipayLayout = (RelativeLayout) findViewById(R.id.alipay_layout);
		alipayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payType = 2;
				resourceManager.applyBackground(alipayLayout, "shape_sm_cloudstorage_clicked");
				wechatLayout.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
			}
		});
		submitButton = (Button) findViewById(R.id.summit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				placeOrder();
			}
		});
		if (TextUtils.isEmpty(pageTitle)) {
			titleView.setText(R.string.buy_mini_camera);
		} else {
			titleView.setText(pageTitle.trim());
		}
		priceText = (TextView) findViewById(R.id.price);
		totalPriceText = (TextView) findViewById(R.id.total_price_num);
		reducePriceText = (TextView) findViewById(R.id.reduce_price_num);
	}

	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
		// Resets the highlight to WeChat, which matches payType's starting value of 1.
		resourceManager.applyBackgroundColor(titleLayout, "title_bar_color");
		resourceManager.applyBackground(wechatLayout, "shape_sm_cloudstorage_clicked");
		alipayLayout.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
	}

	// 获取产品
	private void loadProducts(String cid) {
		WxbuyCategorySelect cmd = new WxbuyCategorySelect(cid);
		// apiHandler maps what 1084 to handleProductsResponse.
		HttpResponse2 response = new HttpResponse2(1084, 1);
		ApiClient.sendRequestWithAuth(apiHandler, cmd, response);
	}

	// 产品列表
	private void handleProductsResponse(Message msg) {
		// arg1 must be 200 and arg2 2000 for the list to be read; arg2 4000 means no products,
		// other codes give generic toasts.
		if (msg.arg1 == 200) {
			if (msg.arg2 == 2000) {
				JSONObject json = ((HttpResponse2) msg.obj).getJson();
				try {
					// A missing or non-array products key throws JSONException, which is caught,
					// leaving the list as it was.
					JSONArray jarray = json.getJSONArray("products");
					productAdapter.setDataArray(jarray);
					productAdapter.notifyDataSetChanged();
					CommonUtils.setListViewHeight(productList, -1);
					// Selecting row 0 by a simulated click runs the item listener, which fills the
					// price labels.
					selectedIndex = 0;
					selectItemAt(0);
				} catch (JSONException e) {
					e.printStackTrace(); 
				}
			} else if (msg.arg2 == 4000) {
				ToastUtil.showToast(this, "暂无可购买的产品");
			} else {
				ToastUtil.showToast(this, "未知错误！");
			}
		} else {
			ToastUtil.showToast(this, "获取产品信息失败！");
		}
	}

	/**
	 * Posting defers the click until the ListView has laid out the rows added by
	 * notifyDataSetChanged; performItemClick then calls the OnItemClickListener with that
	 * position.
	 */
	private void selectItemAt(final int index) {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				productList.performItemClick(productList.getChildAt(index), index, productList.getAdapter().getItemId(index));
			}
		});
	}

	// 下单
	private void placeOrder() {
		if (productAdapter != null) {
			// The selected row's goods_id, the quantity and payType go to the server as strings;
			// the reply returns under what 1085.
			JSONObject json = productAdapter.getItemAt(selectedIndex);
			CreateOrder command = new CreateOrder(json.optString("goods_id"), Integer.toString(quantity), Integer.toString(payType));
			HttpResponse2 response = new HttpResponse2(1085, 1);
			ApiClient.sendRequestWithAuth(apiHandler, command, response);
			// Blocks repeat orders until handleOrderResponse turns the button back on at its end.
			submitButton.setClickable(false);
		}
	}

	// 完成下单
	private void handleOrderResponse(Message msg) {
		// Same codes as the product reply, plus 4000 for bad parameters and 4001 for a failed
		// local order.
		if (msg.arg1 == 200) {
			if (msg.arg2 == 2000) {
				JSONObject json = ((HttpResponse2) msg.obj).getJson();
				// data
				JSONObject jorder = null;
				try {
					// If data is missing, JSONException is caught and no confirm screen opens.
					jorder = json.getJSONObject("data");
					Intent intent = new Intent(LVSMBuyMiniActivity.this, LVSMOrderConfirmActivity.class);
					intent.putExtra("type", 2); // 购买的是mini相机，传2
					intent.putExtra("order_no", jorder.optString("order_no"));
					// goods fields go under the epack_* and camera_id keys used by the cloud
					// storage screen, so the confirm screen reads both with one set of names.
					intent.putExtra("epack_no", jorder.optString("goods_id"));
					intent.putExtra("epack_name", jorder.optString("goods_name"));
					intent.putExtra("order_num", jorder.optString("goods_num"));
					intent.putExtra("price", jorder.optString("price"));
					intent.putExtra("total_price", jorder.optString("total_price")); // 实际付款
					intent.putExtra("camera_id", jorder.optString("owner"));
					intent.putExtra("pay_way", jorder.optString("pay_type"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.arg2 == 4000) {
				ToastUtil.showToast(this, "参数错误！");
			} else if (msg.arg2 == 4001) {
				ToastUtil.showToast(this, "创建本地订单失败！");
			} else {
				ToastUtil.showToast(this, "未知错误！");
			}
		} else {
			ToastUtil.showToast(this, "提交订单失败！");
		}
		// Runs after every branch, including a caught JSONException, so the button never stays
		// disabled after a reply.
		submitButton.setClickable(true);
	}

	// 实时更新界面价格
	private void updatePriceDisplay() {
		if (productAdapter != null) {
			JSONObject selected = productAdapter.getItemAt(selectedIndex);
			String originalPrice = selected.optString("order_price");
			String actualPrice = selected.optString("actual_price");
			// Both price fields must be numeric strings, because optString gives "" for a missing
			// key and parseFloat then throws NumberFormatException. Example: order_price "29.9",
			// actual_price "19.9" and quantity 2 give a total of 59.8, a pay of 39.8
			// and a saving of 20.0.
			BigDecimal totalRawPrice = new BigDecimal(Float.toString(Float.parseFloat(originalPrice))).multiply(BigDecimal.valueOf(quantity));
			// Going through Float.toString gives BigDecimal the short decimal text, not the binary
			// float value, so 19.9f becomes exactly 19.9 before multiplying.
			BigDecimal rawPrice = new BigDecimal(Float.toString(Float.parseFloat(actualPrice)));
			BigDecimal totalPayPrice = rawPrice.multiply(BigDecimal.valueOf(quantity));
			// priceText shows what is paid, totalPriceText the list total, reducePriceText their
			// difference.
			priceText.setText("¥" + totalPayPrice.toPlainString());
			totalPriceText.setText("¥" + totalRawPrice.toPlainString());
			reducePriceText.setText("¥" + totalRawPrice.subtract(totalPayPrice).toPlainString());
		}
	}

}
