/*
 * Shows a list of order JSON objects from dataArray with two row layouts. "wxpay" orders use one
 * layout and every other order_type uses the other, tagged "wxbuy". getView binds each row and
 * sets its state from status (-1, 1, 2) and, for paid goods orders, from post_status. Its buttons
 * start the confirm, logistics or details screens through Intents. A delete confirmed in a
 * MessageDialog does not delete the order here: it posts the order_no to the handler, with what
 * 1094 for "wxpay" orders and 1092 for the others. Listeners keep only a row index in a view tag
 * and read dataArray again when clicked.
 */
package com.zalrerix.lelink2.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.widget.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends LVBaseAdapter {

	private Activity activity2;
	/**
	 * Replaced each time a cancel button is clicked. closeListener and the dialog's cancel action
	 * both read this shared field.
	 */
	private MessageDialog dialog;
	private SnapshotManager imageLoader = null;

	public OrderListAdapter(Activity activity2, Handler handler) {
		super(activity2, handler);
		this.activity2 = activity2;
		imageLoader = SnapshotManager.getInstance();
	}

	/**
	 * Dismisses the current dialog and finishes the host activity. It relies on dialog having been
	 * assigned first by a cancel click.
	 */
	View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity2.finish();
		}
	};
	
	/**
	 * Expects the order's index as the clicked view's tag. It posts the order_no with the same
	 * what codes as the delete dialogs: 1094 for "wxpay" and 1092 for anything else.
	 */
	View.OnClickListener orderActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			try {
				JSONObject order = dataArray.getJSONObject(index);
				final String order_no = order.optString("order_no");
				final String order_type = order.optString("order_type");
				
				Message msg = handler.obtainMessage();
				if (order_type.equals("wxpay")) {
					msg.what = 1094;
				} else {
					msg.what = 1092;
				}
				msg.arg1 = 0;
				msg.obj = order_no;
				msg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public int getCount() {
		// A null or empty array gives zero rows.
		return dataArray == null || dataArray.length() == 0 ? 0 : dataArray.length();
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		OrderViewHolder holder = null;

		try {
			final JSONObject order = dataArray.getJSONObject(index);
			String type = order.optString("order_type");

			// A recycled view is reused only when its holder was built for the same layout.
			// Otherwise a new view is inflated. For example, a "wxbuy" row is never reused for a
			// "wxpay" order, because the two holders fill different view fields.
			if (type.equals("wxpay")) {
				if (convertView != null && (OrderViewHolder) convertView.getTag() != null
						&& ((OrderViewHolder) convertView.getTag()).type.equals("wxpay")) {
					holder = (OrderViewHolder) convertView.getTag();
				} else {
					convertView = inflater.inflate(R.layout.more_finished_order_item, null);
					holder = new OrderViewHolder();
					holder.type = "wxpay";

					holder.timeView = (TextView) convertView.findViewById(R.id.order_time);
					holder.nameView = (TextView) convertView.findViewById(R.id.epack_name);
					holder.numView = (TextView) convertView.findViewById(R.id.epack_num);
					holder.cameraNameView = (TextView) convertView.findViewById(R.id.camera_name);
					holder.priceView = (TextView) convertView.findViewById(R.id.price);
					holder.totalPriceView = (TextView) convertView.findViewById(R.id.total_price);

					holder.statusView = (TextView) convertView.findViewById(R.id.order_status);
					holder.status2View = (TextView) convertView.findViewById(R.id.order_status2);
					holder.statusButton = (Button) convertView.findViewById(R.id.btn_status);
					holder.cancelButton = (Button) convertView.findViewById(R.id.btn_cancel);
					holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.order_root);

					convertView.setTag(holder);
				}
			} else {
				// Any order_type other than "wxpay", including an empty one, goes down this branch
				// and gets the "wxbuy" layout.
				if (convertView != null && (OrderViewHolder) convertView.getTag() != null
						&& ((OrderViewHolder) convertView.getTag()).type.equals("wxbuy")) {
					holder = (OrderViewHolder) convertView.getTag();
				} else {
					convertView = inflater.inflate(R.layout.more_unfinished_order_item, null);
					holder = new OrderViewHolder();
					holder.type = "wxbuy";

					holder.timeView = (TextView) convertView.findViewById(R.id.order_time);
					holder.imageView = (ImageView) convertView.findViewById(R.id.buymini_img);
					holder.nameView = (TextView) convertView.findViewById(R.id.goods_name);
					holder.numView = (TextView) convertView.findViewById(R.id.goods_num);
					holder.priceView = (TextView) convertView.findViewById(R.id.price);
					holder.totalPriceView = (TextView) convertView.findViewById(R.id.total_price);

					holder.statusView = (TextView) convertView.findViewById(R.id.order_status);
					holder.status2View = (TextView) convertView.findViewById(R.id.order_status2);
					holder.statusButton = (Button) convertView.findViewById(R.id.btn_status);
					holder.logisticsButton = (Button) convertView.findViewById(R.id.btn_showlogistics);
					holder.cancelButton = (Button) convertView.findViewById(R.id.btn_cancel);
					holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.order_root);

					convertView.setTag(holder);
				}
			}

			if (type.equals("wxpay")) {
				holder.timeView.setText(order.optString("ctime"));
				holder.nameView.setText(order.optString("epack_name"));
				holder.cameraNameView.setText(order.optString("camera_name"));
				holder.numView.setText(order.optString("order_num"));
				holder.priceView.setText(order.optString("price") + "元");
				holder.totalPriceView.setText("¥" + order.optString("total_price"));

				// status取值:(1未付款 2已付款 -1失效订单)
				int orderStatus = order.optInt("status");
				// -1 shows only the expired label. 1 shows the waiting text with the pay and
				// cancel buttons. 2 shows only the paid label, because a paid order cannot be
				// deleted.
				if (orderStatus == -1) {
					holder.status2View.setText("已失效");
					holder.status2View.setVisibility(View.VISIBLE);
					holder.statusView.setVisibility(View.GONE);
					holder.statusButton.setVisibility(View.GONE);
					holder.cancelButton.setVisibility(View.GONE);
				} else if (orderStatus == 1) {
					holder.statusView.setText("等待付款");
					holder.statusButton.setText("去付款");
					holder.cancelButton.setText("取消订单");
					holder.cancelButton.setVisibility(View.VISIBLE);
					holder.status2View.setVisibility(View.GONE);
					holder.statusView.setVisibility(View.VISIBLE);
					holder.statusButton.setVisibility(View.VISIBLE);
				} else if (orderStatus == 2) {
					holder.status2View.setText("已付款");
					holder.cancelButton.setVisibility(View.GONE); // 已付款不能删除订单
					holder.status2View.setVisibility(View.VISIBLE);
					holder.statusView.setVisibility(View.GONE);
					holder.statusButton.setVisibility(View.GONE);
				}

				// The index is stored on the button and the order is read from dataArray at click
				// time, so the intent carries that row's current data.
				holder.statusButton.setTag(index);
				holder.statusButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						try {
							JSONObject order = dataArray.getJSONObject(index);
							Intent intent = new Intent(activity2, LVSMOrderConfirmActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("order_no", order.optString("order_no"));
							intent.putExtra("epack_no", order.optString("epack_no"));
							intent.putExtra("epack_name", order.optString("epack_name"));
							intent.putExtra("order_num", order.optString("order_num"));
							intent.putExtra("price", order.optString("price"));
							intent.putExtra("total_price", order.optString("total_price"));
							intent.putExtra("camera_id", order.optString("camera_id"));
							intent.putExtra("camera_name", order.optString("camera_name"));
							intent.putExtra("pay_way", order.optString("pay_type"));
							intent.putExtra("isFromOrder", true);
							// An empty invoice_type is sent as "0", so the next screen always gets
							// a value.
							if (CommonUtils.isNullOrEmptyText((CharSequence) CommonUtils.optStringSafe(order, "invoice_type"))) {
								intent.putExtra("invoice_type", "0");
							} else {
								intent.putExtra("invoice_type", order.optString("invoice_type"));
							}
							intent.putExtra("invoice_title", CommonUtils.optStringSafe(order, "invoice_title"));
							intent.putExtra("invoice_corpaddress", CommonUtils.optStringSafe(order, "invoice_corpaddress"));
							intent.putExtra("invoice_tel", CommonUtils.optStringSafe(order, "invoice_tel"));
							intent.putExtra("invoice_no", CommonUtils.optStringSafe(order, "invoice_no"));
							intent.putExtra("invoice_bank", CommonUtils.optStringSafe(order, "invoice_bank"));
							intent.putExtra("invoice_bankaccount", CommonUtils.optStringSafe(order, "invoice_bankaccount"));
							
							// The address extras are added only when the order has an address_id.
							if (!CommonUtils.isNullOrEmptyText((CharSequence) order.optString("address_id"))) {
								intent.putExtra("address_id", order.optString("address_id"));
								intent.putExtra("address_name", order.optString("address_name"));
								intent.putExtra("address_tell", order.optString("address_tell"));
								intent.putExtra("address_area", order.optString("address_area"));
								intent.putExtra("address", order.optString("address"));
							}
							activity2.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				// Opens a yes/no dialog. "确定" (confirm) posts the order_no for deletion and "取消"
				// (cancel) only dismisses the dialog. The index is captured as final so the inner
				// listener can read it later.
				holder.cancelButton.setTag(index);
				holder.cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final int index = (Integer) v.getTag();
						dialog = new MessageDialog(activity2);
						dialog.setMessage("是否删除该订单");
						dialog.setTwoButtonsAutoDismiss("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								try {
									JSONObject order = dataArray.getJSONObject(index);
									final String order_no = order.optString("order_no");

									Message msg = handler.obtainMessage();
									// "wxpay" deletions use what 1094, matching
									// orderActionListener.
									msg.what = 1094;
									msg.arg1 = 0;
									msg.obj = order_no;
									msg.sendToTarget();
								} catch (JSONException e) {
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

				// The root holds two tags: the index under the more_sm_order_details key and the
				// holder as the plain tag. The click handler reads both, so neither may be
				// overwritten.
				holder.rootLayout.setTag(R.id.more_sm_order_details, index);
				holder.rootLayout.setTag(holder);
				holder.rootLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag(R.id.more_sm_order_details);
						OrderViewHolder holder = (OrderViewHolder) v.getTag();

						try {
							JSONObject order = dataArray.getJSONObject(index);
							String status = order.optString("status");
							// status is read as text here, while getView used optInt. A numeric 1
							// in the JSON still gives "1". An unpaid row click reuses the pay
							// button's path. A paid row opens the details screen. Any other status
							// does nothing.
							if (status.equals("1")) {
								// 未付款时转到付款
								holder.statusButton.performClick();
							} else if (status.equals("2")) {
								openOrderDetails(index, order);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

			} else {
				// Goods orders fill the same holder slots from goods_* keys and also load a
				// product image through the shared SnapshotManager.
				holder.timeView.setText(order.optString("ctime"));
				holder.nameView.setText(order.optString("goods_name"));
				holder.numView.setText(order.optString("goods_num"));
				holder.priceView.setText(order.optString("price") + "元");
				holder.totalPriceView.setText("¥" + order.optString("total_price"));
				imageLoader.loadImageUrl(order.optString("image_url"), holder.imageView);

				int orderStatus = order.optInt("status");
				if (orderStatus == -1) {
					holder.status2View.setText("已失效");
					holder.cancelButton.setVisibility(View.GONE);
					holder.status2View.setVisibility(View.VISIBLE);
					holder.statusView.setVisibility(View.GONE);
					holder.statusButton.setVisibility(View.GONE);
					holder.logisticsButton.setVisibility(View.GONE);

				} else if (orderStatus == 1) {
					holder.statusButton.setText("去付款");
					holder.statusView.setText("等待付款");

					holder.cancelButton.setText("取消订单");
					holder.cancelButton.setVisibility(View.VISIBLE);
					holder.status2View.setVisibility(View.GONE);
					holder.statusView.setVisibility(View.VISIBLE);
					holder.statusButton.setVisibility(View.VISIBLE);
					holder.logisticsButton.setVisibility(View.GONE);

				} else if (orderStatus == 2) {
					// A paid goods order with post_status 1 is waiting to be shipped. Any other
					// post_status is treated as shipped and shows the logistics button.
					if (order.optInt("post_status") == 1) {
						holder.statusView.setText("等待发货");
						holder.status2View.setText("已付款");
						holder.statusView.setVisibility(View.VISIBLE);
						holder.status2View.setVisibility(View.VISIBLE);
						holder.statusButton.setVisibility(View.GONE);
						holder.cancelButton.setVisibility(View.GONE); // 已付款不能删除订单
						holder.logisticsButton.setVisibility(View.GONE); // 已付款未发货不显示物流信息
					} else {
						holder.statusView.setText("已发货");
						holder.logisticsButton.setText("查看物流");

						holder.statusView.setVisibility(View.VISIBLE);
						holder.status2View.setVisibility(View.GONE);
						holder.statusButton.setVisibility(View.GONE);
						holder.cancelButton.setVisibility(View.GONE);
						holder.logisticsButton.setVisibility(View.VISIBLE);
					}
				}

				// Type 2 reuses the confirm screen's epack_* extras for goods. goods_id,
				// goods_name and goods_num are mapped onto epack_no, epack_name and order_num.
				holder.statusButton.setTag(index);
				holder.statusButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						try {
							JSONObject order = dataArray.getJSONObject(index);
							Intent intent = new Intent(activity2, LVSMOrderConfirmActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("order_no", order.optString("order_no"));
							intent.putExtra("epack_no", order.optString("goods_id"));
							intent.putExtra("epack_name", order.optString("goods_name"));
							intent.putExtra("order_num", order.optString("goods_num"));
							intent.putExtra("price", order.optString("price"));
							intent.putExtra("total_price", order.optString("total_price"));
							// For goods orders the camera_id extra is taken from the "owner" key.
							intent.putExtra("camera_id", order.optString("owner"));
							if (CommonUtils.isNullOrEmptyText((CharSequence) order.optString("invoice_type"))) {
								intent.putExtra("invoice_type", "0");
							} else {
								intent.putExtra("invoice_type", order.optString("invoice_type"));
							}
							intent.putExtra("invoice_title", order.optString("invoice_title"));
							intent.putExtra("address_id", order.optString("address_id"));
							intent.putExtra("address_name", order.optString("address_name"));
							intent.putExtra("address_tell", order.optString("address_tell"));
							intent.putExtra("address_area", order.optString("address_area"));
							intent.putExtra("address", order.optString("address"));
							intent.putExtra("pay_way", order.optString("pay_type"));
							intent.putExtra("isFromOrder", true);
							if (CommonUtils.isNullOrEmptyText((CharSequence) CommonUtils.optStringSafe(order, "invoice_type"))) {
								intent.putExtra("invoice_type", "0");
							} else {
								intent.putExtra("invoice_type", order.optString("invoice_type"));
							}
							intent.putExtra("invoice_title", CommonUtils.optStringSafe(order, "invoice_title"));
							intent.putExtra("invoice_corpaddress", CommonUtils.optStringSafe(order, "invoice_corpaddress"));
							intent.putExtra("invoice_tel", CommonUtils.optStringSafe(order, "invoice_tel"));
							intent.putExtra("invoice_no", CommonUtils.optStringSafe(order, "invoice_no"));
							intent.putExtra("invoice_bank", CommonUtils.optStringSafe(order, "invoice_bank"));
							intent.putExtra("invoice_bankaccount", CommonUtils.optStringSafe(order, "invoice_bankaccount"));
							activity2.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				// Passes only the carrier, tracking number and post time to the logistics screen.
				holder.logisticsButton.setTag(index);
				holder.logisticsButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						try {
							JSONObject order = dataArray.getJSONObject(index);
							Intent intent = new Intent(activity2, LVSMOrderLogisticsActivity.class);
							intent.putExtra("post_company", order.optString("post_company"));
							intent.putExtra("post_no", order.optString("post_no"));
							intent.putExtra("post_time", order.optString("post_time"));
							activity2.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

				// Same confirm flow as the "wxpay" cancel, but the delete message uses what 1092.
				holder.cancelButton.setTag(index);
				holder.cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final int index = (Integer) v.getTag();
						dialog = new MessageDialog(activity2);
						dialog.setMessage("是否删除该订单");
						dialog.setTwoButtonsAutoDismiss("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								try {
									JSONObject order = dataArray.getJSONObject(index);
									final String order_no = order.optString("order_no");

									Message msg = handler.obtainMessage();
									msg.what = 1092;
									msg.arg1 = 0;
									msg.obj = order_no;
									msg.sendToTarget();
								} catch (JSONException e) {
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

				// Same two-tag layout and click routing as the "wxpay" root above.
				holder.rootLayout.setTag(R.id.more_sm_order_details, index);
				holder.rootLayout.setTag(holder);
				holder.rootLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag(R.id.more_sm_order_details);
						OrderViewHolder holder = (OrderViewHolder) v.getTag();

						try {
							JSONObject order = dataArray.getJSONObject(index);
							String status = order.optString("status");
							if (status.equals("1")) {
								// 未付款时转到付款
								holder.statusButton.performClick();
							} else if (status.equals("2")) {
								openOrderDetails(index, order);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
			}

		} catch (JSONException e) {
			// A JSON failure skips the binding, and the view is returned as far as it got.
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * One details screen serves both order types, so this sends the goods_* and the epack_* keys
	 * together. The keys missing from a given order come through as empty strings from optString.
	 * pay_type is sent twice, as pay_type and as pay_way.
	 */
	public void openOrderDetails(int index, JSONObject order) {
		Intent intent = new Intent(activity2, LVSMOrderDetailsActivity.class);
		intent.putExtra("order_no", order.optString("order_no"));
		intent.putExtra("goods_name", order.optString("goods_name"));
		intent.putExtra("goods_num", order.optString("goods_num"));
		intent.putExtra("total_price", order.optString("total_price"));
		intent.putExtra("address_name", order.optString("address_name"));
		intent.putExtra("address_tell", order.optString("address_tell"));
		intent.putExtra("address_area", order.optString("address_area"));
		intent.putExtra("address", order.optString("address"));
		intent.putExtra("pay_type", order.optString("pay_type"));
		intent.putExtra("order_type", order.optString("order_type"));

		intent.putExtra("epack_name", order.optString("epack_name"));
		intent.putExtra("order_num", order.optString("order_num"));

		intent.putExtra("pay_way", order.optString("pay_type"));
		// An empty invoice_type again defaults to "0", as on the confirm path.
		if (CommonUtils.isNullOrEmptyText((CharSequence) CommonUtils.optStringSafe(order, "invoice_type"))) {
			intent.putExtra("invoice_type", "0");
		} else {
			intent.putExtra("invoice_type", order.optString("invoice_type"));
		}
		intent.putExtra("invoice_title", CommonUtils.optStringSafe(order, "invoice_title"));
		intent.putExtra("invoice_corpaddress", CommonUtils.optStringSafe(order, "invoice_corpaddress"));
		intent.putExtra("invoice_tel", CommonUtils.optStringSafe(order, "invoice_tel"));
		intent.putExtra("invoice_no", CommonUtils.optStringSafe(order, "invoice_no"));
		intent.putExtra("invoice_bank", CommonUtils.optStringSafe(order, "invoice_bank"));
		intent.putExtra("invoice_bankaccount", CommonUtils.optStringSafe(order, "invoice_bankaccount"));

		activity2.startActivity(intent);
	}

	/**
	 * Caches a row's views and records which layout it was built for in type ("wxpay" or "wxbuy").
	 * imageView and logisticsButton are set only for "wxbuy", and cameraNameView only for "wxpay".
	 */
	public class OrderViewHolder {
		String type;
		TextView timeView;
		ImageView imageView;
		TextView nameView;
		TextView numView;
		TextView cameraNameView;
		TextView priceView;
		TextView totalPriceView;
		TextView statusView;
		TextView status2View;
		Button logisticsButton;
		Button statusButton;
		Button cancelButton;
		LinearLayout rootLayout;
	}

}
