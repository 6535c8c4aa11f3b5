/*
 * Renders a list of orders held as JSON objects in the inherited dataArray, choosing one of two
 * row layouts per item by its "order_type": "wxpay" rows show a package order, every other type
 * shows a goods order with an image and shipping state. getView reuses a recycled row only when
 * its ViewHolder was built for the same layout, otherwise it inflates the matching one. Each
 * button and row root carries its row position as a tag, and the click handlers reread the JSON at
 * that position to open the confirm, logistics or details activity, or, after an LVDialog
 * confirmation, post a message holding the order number to the inherited handler.
 */
package com.zalrerix.lelink2.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.widget.LVDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LVMyOrderListAdapter extends LVBaseAdapter {
	/**
	 * Holds the most recently created confirmation dialog; every row's cancel button overwrites
	 * it, so the "取消" listeners and rightClickListener act on the latest one.
	 */
	private LVDialog dialog;
	private Activity activity;
	/**
	 * Singleton fetched in the constructor and used only to load the goods image into goods rows.
	 */
	private LVShowSnapshot ss = null;
	/**
	 * strType records which layout the views came from ("wxpay" or "wxbuy"), and getView checks it
	 * before reuse; fields the layout lacks stay null, such as img and btn_showlogistics for wxpay
	 * and camera_name for wxbuy.
	 */
	public class ViewHolder {
		String strType;
		TextView order_time;
		TextView name;//套餐名称
		TextView camera_name;// 机主名称
		TextView num;//套餐数量
		TextView price;//套餐单价
		TextView total_price;//总价
		TextView order_status;// 订单状态
		TextView order_status2;// 订单状态：已失效、已付款
		Button btn_status;// 去付款按钮
		Button btn_cancel;// 取消订单按钮
		Button btn_showlogistics;
		ImageView img;
		LinearLayout order_root;
	}

	/**
	 * 关闭对话框并结束当前页面
	 */
	View.OnClickListener rightClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.finish();
		}
	};
	/**
	 * 发送删除订单消息，订单位置取自按钮的 tag
	 */
	OnClickListener leftClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view must carry the row position as an Integer tag, as the buttons bound
			// in getView do.
			Integer pos = (Integer) v.getTag();
			try {
				JSONObject curData = dataArray.getJSONObject(pos);
				String order = curData.optString("order_no");
				String strType = curData.optString("order_type");
				Message m = handler.obtainMessage();
				// Picks the message code by order type, 1094 for "wxpay" and 1092 otherwise, the
				// same codes the per-row confirm buttons send; obj carries the order number string
				// and arg1 is always 0.
				if(strType.equals("wxpay")){
					m.what = 1094;
				} else {
					m.what = 1092;
				}
				m.arg1 = 0;
				m.obj = order;
				m.sendToTarget();
			}catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	public LVMyOrderListAdapter(Activity activity, Handler viewHandler) {
		super(activity, viewHandler);
		this.activity = activity;
		ss = LVShowSnapshot.getInstance();
	}

	protected void setAdapterHandler() {
		// Runs the base setup first, then replaces adapterHandler with a Handler bound to the
		// looper of the calling thread.
		super.setAdapterHandler();
		adapterHandler = new Handler();
	}
	
	public int getCount() {
		// Returns 0 for a null or empty array, otherwise the number of orders.
		return dataArray == null || dataArray.length() == 0 ? 0 : dataArray.length();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Any JSONException from reading the item, such as a position outside dataArray, is only
		// printed, and convertView is returned as it was passed in.
		try {
			final JSONObject jsonOrder = dataArray.getJSONObject(position);
			final String strType = jsonOrder.optString("order_type");
			ViewHolder holder;
			if(strType.equals("wxpay")){
				// Reuse needs a recycled view whose holder was built for "wxpay"; for example a
				// view recycled from a goods row fails the strType check, so the finished-order
				// layout is inflated fresh instead of binding into the wrong views.
				if (convertView == null || (ViewHolder) convertView.getTag() == null
					|| !((ViewHolder) convertView.getTag()).strType.equals("wxpay")) {
				convertView = inflater.inflate(R.layout.more_finished_order_item, null);
				holder = new ViewHolder();
				holder.strType = "wxpay";
				holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
				holder.name = (TextView)convertView.findViewById(R.id.epack_name);
				holder.num = (TextView)convertView.findViewById(R.id.epack_num);
				holder.camera_name = (TextView)convertView.findViewById(R.id.camera_name);
				holder.price = (TextView)convertView.findViewById(R.id.price);
				holder.total_price = (TextView)convertView.findViewById(R.id.total_price);
				holder.order_status = (TextView) convertView.findViewById(R.id.order_status);
				holder.order_status2 = (TextView) convertView.findViewById(R.id.order_status2);
				holder.btn_status = (Button) convertView.findViewById(R.id.btn_status);
				holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
				holder.order_root = (LinearLayout) convertView.findViewById(R.id.order_root);
				convertView.setTag(holder);
				}else {
				holder = (ViewHolder) convertView.getTag();
				}
			}else {
					// Every order_type other than "wxpay", including a missing one, takes the
					// goods layout tagged "wxbuy".
					if (convertView == null || (ViewHolder) convertView.getTag() == null
							|| !((ViewHolder) convertView.getTag()).strType.equals("wxbuy")) {
						convertView = inflater.inflate(R.layout.more_unfinished_order_item, null);
						holder = new ViewHolder();
						holder.strType = "wxbuy";
						holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
						holder.img = (ImageView) convertView.findViewById(R.id.buymini_img);
						holder.name = (TextView)convertView.findViewById(R.id.goods_name);
						holder.num = (TextView)convertView.findViewById(R.id.goods_num);
						holder.price = (TextView)convertView.findViewById(R.id.price);
						holder.total_price = (TextView)convertView.findViewById(R.id.total_price);
						holder.order_status = (TextView) convertView.findViewById(R.id.order_status);
						holder.order_status2 = (TextView) convertView.findViewById(R.id.order_status2);
						holder.btn_status = (Button) convertView.findViewById(R.id.btn_status);
						holder.btn_showlogistics = (Button) convertView.findViewById(R.id.btn_showlogistics);
						holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
						holder.order_root = (LinearLayout) convertView.findViewById(R.id.order_root);
						convertView.setTag(holder);
					}else {
						holder = (ViewHolder) convertView.getTag();
					}
			}
		
			if(strType.equals("wxpay")){
				
				holder.order_time.setText(jsonOrder.optString("ctime"));
				holder.name.setText(jsonOrder.optString("epack_name"));
				holder.camera_name.setText(jsonOrder.optString("camera_name"));
				holder.num.setText(jsonOrder.optString("order_num"));
				holder.price.setText(jsonOrder.optString("price") + "元");
				holder.total_price.setText("¥" + jsonOrder.optString("total_price"));
				// Only -1, 1 and 2 set visibility; any other status keeps the visibility left by
				// the row's previous binding.
				int status = jsonOrder.optInt("status");
				if (status == -1) {// 已失效
					holder.order_status2.setText("已失效");
					holder.order_status2.setVisibility(View.VISIBLE);
					holder.order_status.setVisibility(View.GONE);
					holder.btn_status.setVisibility(View.GONE);
					holder.btn_cancel.setVisibility(View.GONE);
				} else if (status == 1) {// 等待付款
					holder.order_status.setText("等待付款");
					holder.btn_status.setText("去付款");
					holder.btn_cancel.setText("取消订单");
					holder.btn_cancel.setVisibility(View.VISIBLE);
					holder.order_status2.setVisibility(View.GONE);
					holder.order_status.setVisibility(View.VISIBLE);
					holder.btn_status.setVisibility(View.VISIBLE);
				} else if (status == 2) {// 已付款
					holder.order_status2.setText("已付款");
					holder.btn_cancel.setVisibility(View.GONE);
					holder.order_status2.setVisibility(View.VISIBLE);
					holder.order_status.setVisibility(View.GONE);
					holder.btn_status.setVisibility(View.GONE);
				}

				// The position is stored on the button and read back at click time, because
				// listeners are attached again on every bind while the view may be reused for
				// another position.
				holder.btn_status.setTag(position);
				holder.btn_status.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Integer pos = (Integer) v.getTag();
						try {
							JSONObject curData = dataArray.getJSONObject(pos);
							// type 1 marks a package order for the confirm screen; the order's
							// pay_type is passed under the pay_way key.
							Intent intent = new Intent(activity, LVSMOrderConfirmActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("order_no", curData.optString("order_no"));
							intent.putExtra("epack_no", curData.optString("epack_no"));
							intent.putExtra("epack_name", curData.optString("epack_name"));
							intent.putExtra("order_num", curData.optString("order_num"));
							intent.putExtra("price", curData.optString("price"));
							intent.putExtra("total_price", curData.optString("total_price"));
							intent.putExtra("camera_id", curData.optString("camera_id"));
							intent.putExtra("camera_name", curData.optString("camera_name"));
							intent.putExtra("pay_way", curData.optString("pay_type"));
							activity.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				holder.btn_cancel.setTag(position);
				holder.btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Captured as final so the confirm listener inside the dialog can read it
						// after this click returns.
						final Integer pos = (Integer) v.getTag();
						dialog = new LVDialog(activity);
						dialog.setMessage("是否删除该订单");
						dialog.add2Button("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									JSONObject curData = dataArray.getJSONObject(pos);
									String order = curData.optString("order_no");
									Message m = handler.obtainMessage();
								    m.what = 1094;
									m.arg1 = 0;
									m.obj = order;
									m.sendToTarget();
								}catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, "取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				});
				// The root keeps two tags: the position under the keyed slot and the holder as the
				// plain tag, so the click handler can reach both the data and this row's pay
				// button.
				holder.order_root.setTag(R.id.more_sm_order_details,position);
				holder.order_root.setTag(holder);
				holder.order_root.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Status "1" replays a click on the row's pay button, status "2" opens the
						// details screen, and any other status does nothing.
						Integer pos = (Integer)v.getTag(R.id.more_sm_order_details);
						ViewHolder cruHolder = (ViewHolder) v.getTag();
						JSONObject curData;
						try {
							curData = dataArray.getJSONObject(pos);
							String status = curData.optString("status");
							if(status.equals("1")){
								cruHolder.btn_status.performClick();
							}else if(status.equals("2")){
								showOrderDetails(pos,curData);
							}
						
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});	
			}else {
				// Goods rows bind goods_name and goods_num where package rows bind epack_name and
				// order_num.
				holder.order_time.setText(jsonOrder.optString("ctime"));
				holder.name.setText(jsonOrder.optString("goods_name"));
				holder.num.setText(jsonOrder.optString("goods_num"));
				holder.price.setText(jsonOrder.optString("price") + "元");
				holder.total_price.setText("¥" + jsonOrder.optString("total_price"));
				ss.loadPicToImageView(jsonOrder.optString("image_url"), holder.img);
				int status = jsonOrder.optInt("status");
				if (status == -1) {// 已失效
					holder.order_status2.setText("已失效");
					holder.btn_cancel.setVisibility(View.GONE);
					holder.order_status2.setVisibility(View.VISIBLE);
					holder.order_status.setVisibility(View.GONE);
					holder.btn_status.setVisibility(View.GONE);
					holder.btn_showlogistics.setVisibility(View.GONE);
				} else if (status == 1) {// 等待付款
					holder.btn_status.setText("去付款");
					holder.order_status.setText("等待付款");
					holder.btn_cancel.setText("取消订单");
					holder.btn_cancel.setVisibility(View.VISIBLE);
					holder.order_status2.setVisibility(View.GONE);
					holder.order_status.setVisibility(View.VISIBLE);
					holder.btn_status.setVisibility(View.VISIBLE);
					holder.btn_showlogistics.setVisibility(View.GONE);
				} else if (status == 2) {// 已付款
					// A paid goods order with post_status 1 shows waiting for shipment; any other
					// value counts as shipped and shows the logistics button. For example status 2
					// with post_status 0 gives "已发货" and a visible "查看物流".
					if(jsonOrder.optInt("post_status") == 1 ){
					holder.order_status.setText("等待发货");
					holder.order_status2.setText("已付款");
					holder.order_status.setVisibility(View.VISIBLE);
					holder.order_status2.setVisibility(View.VISIBLE);
					holder.btn_status.setVisibility(View.GONE);
					holder.btn_cancel.setVisibility(View.GONE);
					holder.btn_showlogistics.setVisibility(View.GONE);
				    }else {
					holder.order_status.setText("已发货");
					holder.btn_showlogistics.setText("查看物流");
					holder.order_status.setVisibility(View.VISIBLE);
					holder.order_status2.setVisibility(View.GONE);
					holder.btn_status.setVisibility(View.GONE);
					holder.btn_cancel.setVisibility(View.GONE);
					holder.btn_showlogistics.setVisibility(View.VISIBLE);
					}
				}
						
				holder.btn_status.setTag(position);
				holder.btn_status.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Integer pos = (Integer) v.getTag();
						try {
							JSONObject curData = dataArray.getJSONObject(pos);
							Intent intent = new Intent(activity, LVSMOrderConfirmActivity.class);
							// type 2 marks a goods order, and goods fields are sent under the
							// package flow's keys: goods_id as epack_no, goods_name as epack_name,
							// goods_num as order_num and owner as camera_id, plus invoice and
							// address fields.
							intent.putExtra("type", 2);
							intent.putExtra("order_no", curData.optString("order_no"));
							intent.putExtra("epack_no", curData.optString("goods_id"));
							intent.putExtra("epack_name", curData.optString("goods_name"));
							intent.putExtra("order_num", curData.optString("goods_num"));
							intent.putExtra("price", curData.optString("price"));
							intent.putExtra("total_price", curData.optString("total_price"));
							intent.putExtra("camera_id", curData.optString("owner"));
							intent.putExtra("invoice_type", curData.optString("invoice_type"));
							intent.putExtra("invoice_title", curData.optString("invoice_title"));
							intent.putExtra("address_id", curData.optString("address_id"));
							intent.putExtra("address_name", curData.optString("address_name"));
							intent.putExtra("address_tell", curData.optString("address_tell"));
							intent.putExtra("address_area", curData.optString("address_area"));
							intent.putExtra("address", curData.optString("address"));
							intent.putExtra("pay_way", curData.optString("pay_type"));
							activity.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
						
				holder.btn_showlogistics.setTag(position);
				holder.btn_showlogistics.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						Integer pos = (Integer) v.getTag();
						try {
							JSONObject curData = dataArray.getJSONObject(pos);
							// Only the carrier, tracking number and shipping time are passed to
							// the logistics screen.
							Intent intent = new Intent(activity, LVSMOrderLogisticsActivity.class);
							intent.putExtra("post_company", curData.optString("post_company"));
							intent.putExtra("post_no", curData.optString("post_no"));
							intent.putExtra("post_time", curData.optString("post_time"));
							activity.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
				holder.btn_cancel.setTag(position);
				holder.btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					final	Integer pos = (Integer) v.getTag();
					dialog = new LVDialog(activity);
					dialog.setMessage("是否删除该订单");
					dialog.add2Button("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					try {
						
						JSONObject curData = dataArray.getJSONObject(pos);
						String order = curData.optString("order_no");
						Message m = handler.obtainMessage();
					    // Goods orders confirm with code 1092, while package orders above use
					    // 1094.
					    m.what = 1092;
						m.arg1 = 0;
						m.obj = order;
						m.sendToTarget();
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
			},"取消",new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			};
		});
				
		// Same two-tag scheme and status dispatch as the package rows.
		holder.order_root.setTag(R.id.more_sm_order_details,position);
		holder.order_root.setTag(holder);
		holder.order_root.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
					
				Integer pos = (Integer)v.getTag(R.id.more_sm_order_details);
				ViewHolder cruHolder = (ViewHolder) v.getTag();
				JSONObject curData;
				try {
					curData = dataArray.getJSONObject(pos);
					String status = curData.optString("status");
					if(status.equals("1")){
						cruHolder.btn_status.performClick();
					}else if(status.equals("2")){
						showOrderDetails(pos,curData);
					}
					
				}catch (JSONException e) {
					e.printStackTrace();
				}
					
			}
		});
	}
	}catch (JSONException e1) {
		e1.printStackTrace();
	}
		return convertView;
	
	}
	/**
	 * Copies both the goods and the package field sets into one intent, so the details screen gets
	 * whichever set the order has; pay_type is sent under both pay_type and pay_way.
	 */
	public void showOrderDetails(int pos,JSONObject curData){
	
		Intent intent = new Intent(activity, LVSMOrderDetailsActivity.class);
		intent.putExtra("order_no", curData.optString("order_no"));
		intent.putExtra("goods_name",curData.optString("goods_name"));
		intent.putExtra("goods_num",curData.optString("goods_num"));
		intent.putExtra("total_price", curData.optString("total_price"));
		intent.putExtra("address_name", curData.optString("address_name"));
		intent.putExtra("address_tell", curData.optString("address_tell"));
		intent.putExtra("address_area", curData.optString("address_area"));
		intent.putExtra("address", curData.optString("address"));
		intent.putExtra("invoice_type", curData.optString("invoice_type"));
		intent.putExtra("invoice_title", curData.optString("invoice_title"));
		intent.putExtra("pay_type", curData.optString("pay_type"));
		intent.putExtra("order_type", curData.optString("order_type"));
		intent.putExtra("epack_name",curData.optString("epack_name"));
		intent.putExtra("order_num",curData.optString("order_num"));
		intent.putExtra("pay_way", curData.optString("pay_type"));
		activity.startActivity(intent);
	}
}
