/*
 * Lets the user buy a cloud service plan for one of their cameras: a single request fetches both
 * the cameras and the available plans, then the user picks a camera, a plan, a quantity and a
 * payment method and sends them as an order. Requests go through ApiClient with HttpResponse2 tags
 * 1081 and 1082, and apiHandler routes each reply by that tag. selectedCamera, selectedService,
 * quantity and payType are the shared state written by the list listeners and the add and subtract
 * buttons and read by updatePriceDisplay and submitOrder. A successful order opens
 * LVSMOrderConfirmActivity with the server's order fields.
 */
package com.zalrerix.lelink2.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.CreateWxpayOrder;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.WxpaySelect;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.util.LVAppUtil;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.ToastUtil;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 续费套餐
public class LVSMCloudStorageActivity extends BaseSecondaryActivity {

	// Data
	private CameraListAdapter cameraAdapter = null;
	private ServiceListAdapter serviceAdapter = null;
	private ListView cameraList = null;
	private ListView serviceList = null;
	private Button submitButton = null;
	/**
	 * JSON row of the chosen camera; null until the first list arrives, and the order and quantity
	 * buttons refuse to act while it is null.
	 */
	private JSONObject selectedCamera = null;
	/**
	 * JSON row of the chosen plan; updatePriceDisplay reads it, so it must be set before any price
	 * refresh.
	 */
	private JSONObject selectedService = null;
	/**
	 * Starts at 1 and returns to 1 on each change of plan; subtract is disabled at 1, so the
	 * buttons never take it below 1.
	 */
	private int quantity = 1;
	/**
	 * -1 matches no row, so the first plan tap always counts as a change and resets the quantity
	 * controls.
	 */
	private int selectedServiceIndex = -1;
	private int payType = 1;

	// UI
	private LinearLayout wechatLayout; // 微信支付Parent
	private RelativeLayout alipayLayout; // 支付宝支付Parent
	private RelativeLayout subtractLayout; // 减商品数按钮
	private TextView numText; // 商品数
	private RelativeLayout addLayout; // 加商品数按钮
	private ImageView subtractIcon; // 商品数减图标
	private TextView originalPriceText; // 原价
	private TextView actualPriceText; // 实际价格
	private TextView priceText; // 实际价格（初始化后显示）
	private TextView totalPriceText; // 总价
	private TextView reducePriceText; // 优惠价格
	private TextView numXText; // x1

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setApiHandler runs first because both adapters take apiHandler; applyCurrentTheme uses
		// the payment rows found in setUIHandler; the request goes last.
		setApiHandler();
		setUIHandler();
		applyCurrentTheme();
		initTitleSwitch();
		LVAppUtil.getInstance().addActivity(this);
	}

	@Override
	protected int getTitleRes() {
		return R.string.more_sm_cs_title;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.more_sm_cloudstorage;
	}

	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
		// Default highlight on WeChat, matching payType's starting value of 1.
		resourceManager.applyBackground(wechatLayout, "shape_sm_cloudstorage_clicked");
		alipayLayout.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
	}

	@Override
	protected void setApiHandler() {
		// Created on the main thread, so replies are handled on the UI thread.
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1081: {
					handleCamerasResponse(msg);
					break;
				}
				case 1082: {
					handleOrderResponse(msg);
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
		cameraList = (ListView) findViewById(R.id.listCamera);
		cameraList.setFocusable(true);
		cameraAdapter = new CameraListAdapter(LVSMCloudStorageActivity.this, apiHandler);
		wechatLayout = (LinearLayout) findViewById(R.id.wechat_layout);
		wechatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CODE 1:微信支付，2:支付宝支付
				payType = 1;
				// Highlight the tapped payment row and clear the other, so one row looks chosen.
				resourceManager.applyBackground(wechatLayout, "shape_sm_cloudstorage_clicked");
				alipayLayout.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
			}
		});
		alipayLayout = (RelativeLayout) findViewById(R.id.alipay_layout);
		alipayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CODE 1:微信支付，2:支付宝支付
				payType = 2;
				resourceManager.applyBackground(alipayLayout, "shape_sm_cloudstorage_clicked");
				wechatLayout.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
			}
		});
		cameraList.setAdapter(cameraAdapter);
		cameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped row's icon and clears the rest; positions with no child view
				// return null and are skipped.
				for (int i = 0; i < parent.getCount(); i++) {
					View v = parent.getChildAt(i);
					if (v != null) {
						CameraListAdapter.ViewHolder holder = (CameraListAdapter.ViewHolder) v.getTag();
						if (position == i) {
							resourceManager.applyBackground(holder.selectIcon, "more_sm_cs_click");
						} else {
							resourceManager.applyBackground(holder.selectIcon, "more_sm_cs_unclick");
						}
					}
				}
				selectedCamera = cameraAdapter.getItemAt(position);
			}
		});
		serviceList = (ListView) findViewById(R.id.listService);
		serviceList.setFocusable(false);
		serviceAdapter = new ServiceListAdapter(LVSMCloudStorageActivity.this, apiHandler);
		serviceList.setAdapter(serviceAdapter);
		serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a different plan resets the count; for example, quantity 3 on plan 0
				// becomes 1 after tapping plan 1, but re-tapping plan 0 keeps 3.
				if (selectedServiceIndex != position) {
					selectedServiceIndex = position;
					quantity = 1;
					numText.setText(Integer.toString(quantity));
					subtractLayout.setEnabled(false);
					subtractIcon.setBackgroundResource(R.drawable.more_sm_cs_reduction_unclick);
				}
				// Gives the tapped plan the themed background and the others the plain shape.
				for (int i = 0; i < parent.getCount(); i++) {
					View v = parent.getChildAt(i);
					ServiceListAdapter.ViewHolder holder = (ServiceListAdapter.ViewHolder) v.getTag();
					if (position == i) {
						resourceManager.applyBackground(holder.background, "shape_sm_cloudstorage_clicked");
					} else {
						holder.background.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
					}
				}
				selectedService = serviceAdapter.getItemAt(position);
				// selectedService is set just above, which updatePriceDisplay requires.
				updatePriceDisplay();
			}
		});
		submitButton = (Button) findViewById(R.id.summit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitOrder();
			}
		});
		subtractLayout = (RelativeLayout) findViewById(R.id.subtract);
		subtractIcon = (ImageView) findViewById(R.id.iv_subtract);
		// Subtract starts disabled with the grey icon because quantity starts at 1.
		subtractIcon.setBackgroundResource(R.drawable.more_sm_cs_reduction_unclick);
		subtractLayout.setEnabled(false);
		subtractLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both selections are needed, since updatePriceDisplay reads selectedService;
				// otherwise a toast names the first missing one.
				if (selectedCamera != null && selectedService != null) {
					quantity--;
					// Stepping from 2 to 1 disables the button, so a further tap cannot go to 0.
					if (quantity == 1) {
						subtractLayout.setEnabled(false);
						subtractIcon.setBackgroundResource(R.drawable.more_sm_cs_reduction_unclick);
					}
					numText.setText(Integer.toString(quantity));
					updatePriceDisplay();
				} else {
					if (selectedCamera == null) {
						Toast.makeText(LVSMCloudStorageActivity.this, "您尚未绑定摄像机,请先绑定摄像机", Toast.LENGTH_SHORT).show();
					} else if (selectedService == null) {
						Toast.makeText(LVSMCloudStorageActivity.this, "您尚未选择服务类型,请选择服务类型", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		numText = (TextView) findViewById(R.id.num);
		// Labels start at 1 and x1 to match the field.
		numText.setText(Integer.toString(quantity));
		numXText = (TextView) findViewById(R.id.num_x);
		numXText.setText("x" + Integer.toString(quantity));
		addLayout = (RelativeLayout) findViewById(R.id.add);
		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedCamera != null && selectedService != null) {
					// Any increase leaves quantity at 2 or more, so subtract becomes usable.
					subtractLayout.setEnabled(true);
					subtractIcon.setBackgroundResource(R.drawable.more_sm_cs_reduction_click);
					quantity++;
					numText.setText(Integer.toString(quantity));
					updatePriceDisplay();
				} else {
					if (selectedCamera == null) {
						Toast.makeText(LVSMCloudStorageActivity.this, "您尚未绑定摄像机,请先绑定摄像机", Toast.LENGTH_SHORT).show();
					} else if (selectedService == null) {
						Toast.makeText(LVSMCloudStorageActivity.this, "您尚未选择服务类型,请选择服务类型", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		originalPriceText = (TextView) findViewById(R.id.original_price);
		actualPriceText = (TextView) findViewById(R.id.actual_price);
		priceText = (TextView) findViewById(R.id.price);
		totalPriceText = (TextView) findViewById(R.id.total_price_num);
		reducePriceText = (TextView) findViewById(R.id.reduce_price_num);
	}

	/**
	 * Shows the unit prices as the server's strings and the totals computed from them; for
	 * example, order_price "30", actual_price "25" and quantity 3 show ¥90.0 total, ¥75.0 to pay
	 * and ¥15.0 saved.
	 */
	private void updatePriceDisplay() {
		numXText.setText("x" + Integer.toString(quantity));
		String originalPrice = selectedService.optString("order_price");
		String actualPrice = selectedService.optString("actual_price");
		originalPriceText.setText("¥" + originalPrice);
		actualPriceText.setText("¥" + actualPrice);
		// parseFloat throws NumberFormatException on an empty or non-numeric price; the
		// Float.toString step gives BigDecimal short decimal text rather than the float's binary
		// value.
		BigDecimal totalRawPrice = new BigDecimal(Float.toString(Float.parseFloat(originalPrice))).multiply(BigDecimal.valueOf(quantity));
		BigDecimal totalPayPrice = new BigDecimal(Float.toString(Float.parseFloat(actualPrice))).multiply(BigDecimal.valueOf(quantity));
		priceText.setText("¥" + totalPayPrice.toPlainString());
		totalPriceText.setText("¥" + totalRawPrice.toPlainString());
		reducePriceText.setText("¥" + totalRawPrice.subtract(totalPayPrice).toPlainString());
	}

	// 获取摄像机及续费服务信息
	private void initTitleSwitch() {
		// One request returns both the cameras and the serviceProducts; apiHandler maps 1081 to
		// handleCamerasResponse.
		WxpaySelect command = new WxpaySelect();
		HttpResponse2 response = new HttpResponse2(1081, 1);
		ApiClient.sendRequestWithAuth(apiHandler, command, response);
	}

	// 处理摄像机信息
	private void handleCamerasResponse(Message msg) {
		// arg1 200 with arg2 2000 is success; 4061 means the user has no camera and 4071 no
		// renewable service.
		if (msg.arg1 == 200) {
			if (msg.arg2 == 2000) {
				JSONObject json = ((HttpResponse2) msg.obj).getJson();
				try {
					JSONObject _json = json; // data
					// A missing cameras key throws JSONException, caught below, leaving both lists
					// empty.
					JSONArray jarray = _json.getJSONArray("cameras");
					cameraAdapter.setDataArray(jarray);
					cameraAdapter.notifyDataSetChanged();
					if (jarray != null && jarray.length() > 0) {
						CommonUtils.setListViewHeight(cameraList, jarray.length());
					} else {
						CommonUtils.setListViewHeight(cameraList, 10);
					}
					// On an empty camera array this throws JSONException, so the rest of the
					// block, including the plan list, is skipped.
					selectedCamera = jarray.getJSONObject(0);
					// The posted click runs only after this method returns, when serviceAdapter
					// already holds the plans, and it resets the quantity controls and prices for
					// plan 0.
					loadServiceAt(0);
					JSONArray jarr = _json.getJSONArray("serviceProducts");
					serviceAdapter.setDataArray(jarr);
					serviceAdapter.notifyDataSetChanged();
					CommonUtils.setListViewHeight(serviceList, -1);
					// Set directly as well, so the state holds a plan before the posted click
					// runs.
					selectedService = jarr.getJSONObject(0);
					// Posted click on camera 0 marks its icon and sets selectedCamera through the
					// listener.
					selectCameraAt(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.arg2 == 4061) {
				ToastUtil.showToast(this, "该用户没有摄像机！");
			} else if (msg.arg2 == 4071) {
				ToastUtil.showToast(this, "系统没有可续费的服务");
			} else {
				ToastUtil.showToast(this, "未知错误！");
			}
		} else {
			ToastUtil.showToast(this, "获取续费信息失败！");
		}
	}

	/**
	 * Posting waits until the list has laid out its new rows, so getChildAt can find the view for
	 * the click.
	 */
	private void loadServiceAt(final int index) {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				serviceList.performItemClick(serviceList.getChildAt(index), index, serviceList.getAdapter().getItemId(index));
			}
		});
	}

	private void selectCameraAt(final int index) {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				cameraList.performItemClick(cameraList.getChildAt(index), index, cameraList.getAdapter().getItemId(index));
			}
		});
	}

	// 提交订单
	private void submitOrder() {
		if (selectedCamera != null && selectedService != null) {
			// Sends the plan's epack_id, the quantity, the camera's camera_id and payType as
			// strings; the reply returns under what 1082.
			CreateWxpayOrder command = new CreateWxpayOrder(selectedService.optString("epack_id"), Integer.toString(quantity), selectedCamera.optString("camera_id"), Integer.toString(payType));
			HttpResponse2 response = new HttpResponse2(1082, 1);
			ApiClient.sendRequestWithAuth(apiHandler, command, response);
			// Blocks repeat orders until handleOrderResponse turns the button back on at its end.
			submitButton.setClickable(false);
		} else {
			if (selectedCamera == null) {
				Toast.makeText(LVSMCloudStorageActivity.this, "您尚未绑定摄像机,请先绑定摄像机", Toast.LENGTH_SHORT).show();
			} else if (selectedService == null) {
				Toast.makeText(LVSMCloudStorageActivity.this, "您尚未选择服务类型,请选择服务类型", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LVSMCloudStorageActivity.this, "创建订单失败,请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}

	}

	// 下单处理
	private void handleOrderResponse(Message msg) {
		// 4000 means bad parameters and 4001 a failed local order; other codes give generic
		// toasts.
		if (msg.arg1 == 200) {
			if (msg.arg2 == 2000) {
				JSONObject json = ((HttpResponse2) msg.obj).getJson();
				JSONObject _json = null;
				try {
					// Missing data throws JSONException, caught below, so no confirm screen opens.
					_json = json.getJSONObject("data");
					Intent intent = new Intent(LVSMCloudStorageActivity.this, LVSMOrderConfirmActivity.class);
					// type 1 marks a plan order; the mini camera screen sends 2 with the same
					// extra keys.
					intent.putExtra("type", 1);
					intent.putExtra("order_no", _json.optString("order_no"));
					intent.putExtra("epack_no", _json.optString("epack_no"));
					intent.putExtra("epack_name", _json.optString("epack_name"));
					intent.putExtra("order_num", _json.optString("order_num"));
					intent.putExtra("price", _json.optString("price"));
					intent.putExtra("total_price", _json.optString("total_price"));
					intent.putExtra("camera_id", _json.optString("camera_id"));
					intent.putExtra("camera_name", _json.optString("camera_name"));
					intent.putExtra("pay_way", _json.optString("pay_type"));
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
		// Runs after every branch, including a caught JSONException, so submitting becomes
		// possible again.
		submitButton.setClickable(true);
	}

}
