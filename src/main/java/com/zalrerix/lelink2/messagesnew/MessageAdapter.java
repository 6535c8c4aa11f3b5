/*
 * Turns a JSON array of message records into list rows, choosing each row's look from the record's
 * event_type, or message_trait when event_type is absent. Messages from others are drawn on the
 * left side, and the user's own answers to a share invitation are drawn on the right. Some buttons
 * send Messages to the handler given at construction: what 3002 answers an invitation and what
 * 3003 opens an accepted camera. Other buttons start an activity directly. bindView stores the
 * row's holder and item in fields, and the two visibility helpers read that holder field, so they
 * are only meaningful during a bind call.
 */
package com.zalrerix.lelink2.messagesnew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.more.MarketingActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SnapshotManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提示Adapter
 */
public class MessageAdapter extends LVBaseAdapter {
	/**
	 * The hosting activity, kept as a Context for inflating row layouts in bindView.
	 */
	private Context context;
	private Handler handler4 = new Handler();
	/**
	 * Shared SnapshotManager instance, used only by marketing rows to fill otherImage from the
	 * item's image URL.
	 */
	private SnapshotManager imageLoader = null;
	/**
	 * Item of the row currently being bound, overwritten on every bind, so click listeners read
	 * view tags instead of this field.
	 */
	private JSONObject currentItem;
	/**
	 * Holder of the row currently being bound; setSideVisibility and setButtonVisibility act on
	 * this field, not on a parameter.
	 */
	private HintViewHolder holder;
	/**
	 * One flag for the whole adapter, so a tap on any invitation's right button blocks the right
	 * buttons of every row until the delayed reset runs.
	 */
	private boolean clickEnabled = true;

	/**
	 * The handler goes to the base adapter, and the click listeners below send their Messages
	 * through it.
	 */
	public MessageAdapter(Activity activity, Handler handler) {
		super(activity, handler);
		context = activity;
		imageLoader = SnapshotManager.getInstance();
	}

	/**
	 * A null array gives no rows, and an empty array gives one row so the empty-list tip can be
	 * shown; for example, 3 items give 3 rows.
	 */
	@Override
	public int getCount() {
		if (dataArray == null) {
			return 0;
		} else if (dataArray.length() == 0) {
			return 1;
		} else {
			return dataArray.length();
		}
	}

	/**
	 * Position 0 of an empty array gets the tip view, which has no holder tag; all other positions
	 * are bound as message rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if ((position == 0) && (dataArray.length() == 0)) {
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.null_list_tip, null);
			TextView textView = layout.findViewById(R.id.null_list_item);
			textView.setText(R.string.null_list_messages);
			return layout;
		} else {
			return bindView(position, convertView, parent);
		}
	}

	/**
	 * Binds one message row and may leave it partly bound when the item lacks a required key. The holder field
	 * is assigned first because setSideVisibility and setButtonVisibility operate on that field
	 * rather than on a parameter.
	 */
	@SuppressLint("InflateParams")
	public View bindView(final int position, View view, ViewGroup parent) {
		// A recycled view carries its HintViewHolder in its tag, so the findViewById lookups run
		// only once per inflated view; the empty-list tip, recycled here, carries none.
		if (view == null || !(view.getTag() instanceof HintViewHolder)) {
			// Inflated without a parent, which is why InflateParams is suppressed; a new
			// HintViewHolder is then filled from the fresh view.
			view = LayoutInflater.from(context).inflate(R.layout.message_hint_item, null);
			holder = new HintViewHolder();
			holder.leftLayout = view.findViewById(R.id.hint_leftlayout);
			holder.rightLayout = view.findViewById(R.id.hint_rightLayout);
			holder.otherIcon = view.findViewById(R.id.hint_otherimg);
			holder.myIcon = view.findViewById(R.id.hint_myimg);
			holder.otherImage = view.findViewById(R.id.hint_otherImage);
			holder.otherText = view.findViewById(R.id.hint_othertext);
			holder.myText = view.findViewById(R.id.hint_mytext);
			holder.buttonLayout = view.findViewById(R.id.hint_btn_layout);
			holder.otherButtonLayout = view.findViewById(R.id.hint_other2btnlayout);
			holder.myButtonLayout = view.findViewById(R.id.hint_btnlayout);
			holder.leftButton = view.findViewById(R.id.hint_left_btn);
			holder.rightButton = view.findViewById(R.id.hint_right_btn);
			holder.singleOtherButton = view.findViewById(R.id.hint_single_otherbtn);
			holder.singleMyButton = view.findViewById(R.id.hint_single_mybtn);
			holder.leftTime = view.findViewById(R.id.hint_lefttime);
			holder.rightTime = view.findViewById(R.id.hint_righttime);
			holder.leftText = view.findViewById(R.id.hint_left_text);
			holder.rightText = view.findViewById(R.id.hint_right_text);
			holder.singleOtherText = view.findViewById(R.id.hint_single_othertext);
			holder.singleMyText = view.findViewById(R.id.hint_single_text);
			// Storing the holder in the tag is what lets the recycled-view branch below reuse it.
			view.setTag(holder);
		} else {
			holder = (HintViewHolder) view.getTag();
		}
		// Every branch reads required keys such as create_time through getString. Any missing key
		// throws and lands in the outer catch, so the row is left partly bound.
		try {
			currentItem = (JSONObject) dataArray.get(position);
			String messageType;
			// event_type wins when present; if neither key exists, getString throws and the outer
			// catch returns the row unbound.
			if (currentItem.opt("event_type") != null) {
				messageType = currentItem.getString("event_type");
			} else {
				messageType = currentItem.getString("message_trait");
			}
			// Exact, case-sensitive match; any type not listed falls through to the final else and
			// is shown as an unknown message.
			if (messageType.compareTo("invite") == 0) {
				// Fallback shown when from_mobile is absent or JSON null; otherwise getContactName
				// resolves the number through ApiClient.
				String name = "匿名用户";
				if ((currentItem.opt("from_mobile") != null) && (currentItem.get("from_mobile") != JSONObject.NULL))
					name = ApiClient.getContactName(activity, currentItem.getString("from_mobile"));
				// a missing status is treated as a pending invitation
				if ((currentItem.opt("status") == null) || (Integer.valueOf(currentItem.getString("status")) == 0)) {
					// A JSONException here, such as a missing camera_id or create_time, returns
					// the row as bound so far.
					try {
						if (holder.otherText == null) {
							return (null);
						}
						if (currentItem.opt("selectable") != null) {
							holder.otherText.setText(name + "向您共享了一个摄像机");
						} else {
							holder.otherText.setText(name + "向您共享了一个摄像机");
						}
						// Two-button layout for a pending invitation: buttonLayout shown,
						// singleOtherButton hidden.
						setButtonVisibility(false, true);
						setSideVisibility(true, false);
						holder.otherButtonLayout.setVisibility(View.VISIBLE);
						holder.otherImage.setVisibility(View.GONE);
						holder.otherIcon.setImageResource(R.drawable.hint_share);
						// Camera id and position travel as tags on the button, so a listener
						// reports the row that was last bound into this view.
						holder.leftButton.setTag(R.id.camera_id, currentItem.getString("camera_id"));
						holder.leftButton.setTag(R.id.item_position, position);
						holder.leftButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Answer message: what 3002, arg1 0 for the left button (the right
								// one sends 1), arg2 the row position, obj the camera id string.
								Message msg = handler.obtainMessage();
								msg.what = 3002;
								msg.arg1 = 0;
								msg.arg2 = (Integer) v.getTag(R.id.item_position);
								msg.obj = v.getTag(R.id.camera_id);
								msg.sendToTarget();
							}
						});
						holder.rightButton.setTag(R.id.camera_id, currentItem.getString("camera_id"));
						holder.rightButton.setTag(R.id.item_position, position);
						holder.rightButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Only the first tap within the window is sent; the flag is
								// cleared 10 * 1000 = 10,000 ms later through the same handler.
								// The left button has no such guard.
								if (clickEnabled) {
									clickEnabled = false;
									Message msg = handler.obtainMessage();
									msg.what = 3002;
									msg.arg1 = 1;
									msg.arg2 = (Integer) v.getTag(R.id.item_position);
									msg.obj = v.getTag(R.id.camera_id);
									msg.sendToTarget();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											clickEnabled = true;
										}
									}, 10 * 1000);
								}
							}
						});
						holder.leftTime.setText(currentItem.getString("create_time"));
					} catch (JSONException e) {
						e.printStackTrace();
						return view;
					}
				} else if ((Integer.valueOf(currentItem.getString("status")) == 1)
						|| (Integer.valueOf(currentItem.getString("status")) == -2)) {
					// Accepted row: right side, with one button inside myButtonLayout.
					setSideVisibility(false, true);
					setButtonVisibility(true, false);
					holder.otherButtonLayout.setVisibility(View.GONE);
					holder.otherImage.setVisibility(View.GONE);
					holder.myButtonLayout.setVisibility(View.VISIBLE);
					holder.myText.setText("我接受了" + name + "共享的一个摄像机");
					holder.singleMyText.setText("立即查看");
					holder.rightTime.setText(currentItem.getString("create_time"));
					holder.myIcon.setImageResource(R.drawable.hint_acceptright);
					holder.singleMyButton.setTag(R.id.camera_id, currentItem.getString("camera_id"));
					// Default name when the item has no camera_name key.
					holder.singleMyButton.setTag(R.id.camera_name,
							currentItem.has("camera_name") ? currentItem.getString("camera_name") : "看家宝");
					holder.singleMyButton.setTag(R.id.select_able, currentItem.opt("selectable") != null);
					holder.singleMyButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Open request: what 3003 with camera_id, camera_name and
							// shared_camera = 1 in the data Bundle, and no arg fields.
							Message msg = handler.obtainMessage();
							msg.what = 3003;
							Bundle data = new Bundle();
							data.putString("camera_id", (String) v.getTag(R.id.camera_id));
							data.putString("camera_name", (String) v.getTag(R.id.camera_name));
							data.putInt("shared_camera", 1);
							msg.setData(data);
							msg.sendToTarget();
						}
					});
				} else {
					// Any other status, for example -1, shows the declined row without buttons.
					setSideVisibility(false, true);
					// With both flags false this call changes nothing, so hiding myButtonLayout
					// and otherButtonLayout below is what removes buttons left over from a
					// recycled invitation row.
					setButtonVisibility(false, false);
					holder.myButtonLayout.setVisibility(View.GONE);
					holder.otherButtonLayout.setVisibility(View.GONE);
					holder.otherImage.setVisibility(View.GONE);
					holder.myIcon.setImageResource(R.drawable.hint_refuseright);
					holder.myText.setText("我拒绝了" + name + "共享的一个摄像机");
					holder.rightTime.setText(currentItem.getString("create_time"));
				}
			} else if (messageType.compareTo("accept") == 0) {
				String name = "匿名用户";
				if ((currentItem.opt("from_mobile") != null) && (currentItem.get("from_mobile") != JSONObject.NULL))
					name = ApiClient.getContactName(activity, currentItem.getString("from_mobile"));
				// Information-only row; otherButtonLayout and otherImage are hidden because a
				// recycled view may still show them from an invitation or marketing row.
				setSideVisibility(true, false);
				holder.otherButtonLayout.setVisibility(View.GONE);
				holder.otherImage.setVisibility(View.GONE);
				holder.otherIcon.setImageResource(R.drawable.hint_acceptleft);
				holder.otherText.setText(name + "已经接受您的共享摄像机邀请");
				holder.leftTime.setText(currentItem.getString("create_time"));
			} else if (messageType.compareTo("decline") == 0) {
				String name = "匿名用户";
				if ((currentItem.opt("from_mobile") != null) && (currentItem.get("from_mobile") != JSONObject.NULL))
					name = ApiClient.getContactName(activity, currentItem.getString("from_mobile"));
				setSideVisibility(true, false);
				holder.otherButtonLayout.setVisibility(View.GONE);
				holder.otherImage.setVisibility(View.GONE);
				holder.otherIcon.setImageResource(R.drawable.hint_refuseleft);
				holder.otherText.setText(name + "已经拒绝您的共享摄像机邀请");
				holder.leftTime.setText(currentItem.getString("create_time"));
			} else if (messageType.compareTo("online") == 0) {
				// Missing, JSON null or empty camera_name falls back to the default name.
				String cameraName = getCameraName(currentItem);
				setSideVisibility(true, false);
				holder.otherButtonLayout.setVisibility(View.GONE);
				holder.otherImage.setVisibility(View.GONE);
				holder.otherIcon.setImageResource(R.drawable.hint_online);
				holder.otherText.setText(cameraName + "上线了");
				holder.leftTime.setText(currentItem.getString("create_time"));
			} else if (messageType.compareTo("reboot") == 0) {
				setSideVisibility(true, false);
				holder.otherButtonLayout.setVisibility(View.GONE);
				holder.otherImage.setVisibility(View.GONE);
				holder.otherIcon.setImageResource(R.drawable.hint_reboot);
				// content is required here. A reboot item without it yields a partly bound row.
				holder.otherText.setText(currentItem.getString("content"));
				holder.leftTime.setText(currentItem.getString("create_time"));
			} else if (messageType.compareTo("drop") == 0) {
				String cameraName = getCameraName(currentItem);
				setSideVisibility(true, false);
				holder.otherButtonLayout.setVisibility(View.GONE);
				holder.otherImage.setVisibility(View.GONE);
				holder.otherIcon.setImageResource(R.drawable.hint_offline);
				holder.otherText.setText(cameraName + "下线了");
				holder.leftTime.setText(currentItem.getString("create_time"));
			} else if (messageType.compareTo("kick") == 0) {
				String name = "匿名用户";
				if ((currentItem.opt("from_mobile") != null) && (currentItem.get("from_mobile") != JSONObject.NULL))
					name = ApiClient.getContactName(activity, currentItem.getString("from_mobile"));
				setSideVisibility(true, false);
				holder.otherButtonLayout.setVisibility(View.GONE);
				holder.otherImage.setVisibility(View.GONE);
				holder.otherIcon.setImageResource(R.drawable.hint_cancle);
				holder.otherText.setText(name + "取消了对您的一个摄像机共享");
				holder.leftTime.setText(currentItem.getString("create_time"));
			} else if (messageType.compareTo("unbind") == 0) {
				String name = "匿名用户";
				if ((currentItem.opt("from_mobile") != null) && (currentItem.get("from_mobile") != JSONObject.NULL))
					name = ApiClient.getContactName(activity, currentItem.getString("from_mobile"));
				setSideVisibility(true, false);
				holder.otherButtonLayout.setVisibility(View.GONE);
				holder.otherImage.setVisibility(View.GONE);
				holder.otherIcon.setImageResource(R.drawable.hint_delete);
				holder.otherText.setText(name + "已经取消了对某摄像机的绑定，后续您将无法再" + "查看该摄像机的视频");
				holder.leftTime.setText(currentItem.getString("create_time"));
			} else if (messageType.compareTo("quit") == 0) {
				String name = "匿名用户";
				if ((currentItem.opt("from_mobile") != null) && (currentItem.get("from_mobile") != JSONObject.NULL))
					name = ApiClient.getContactName(activity, currentItem.getString("from_mobile"));
				setSideVisibility(true, false);
				holder.otherButtonLayout.setVisibility(View.GONE);
				holder.otherImage.setVisibility(View.GONE);
				holder.otherIcon.setImageResource(R.drawable.hint_out);
				holder.otherText.setText(name + "已经退出您的摄像机共享");
				holder.leftTime.setText(currentItem.getString("create_time"));
			} else if (messageType.compareTo("notice") == 0) {

				// Unlike reboot, a missing or null content falls back to a fixed title instead of
				// failing the row.
				String content = "公告信息";
				if ((currentItem.opt("content") != null) && (currentItem.get("content") != JSONObject.NULL)) {
					content = currentItem.getString("content");
				}
				holder.otherButtonLayout.setVisibility(View.GONE);
				holder.otherImage.setVisibility(View.GONE);
				holder.otherText.setText(content);
				holder.otherIcon.setImageResource(R.drawable.hint_show);
				holder.leftTime.setText(currentItem.getString("create_time"));
				setSideVisibility(true, false);
			} else if (messageType.compareTo("marketing") == 0) {

				// Marketing row: single button and visible image; title and linkurl come from
				// optString, so they are empty strings when absent.
				setSideVisibility(true, false);
				setButtonVisibility(true, false);
				holder.otherButtonLayout.setVisibility(View.VISIBLE);
				holder.otherImage.setVisibility(View.VISIBLE);
				holder.singleOtherButton.setTag(R.id.messagenew_hint_title, currentItem.optString("title"));
				holder.singleOtherButton.setTag(R.id.messagenew_hint_linkurl, currentItem.optString("linkurl"));
				// image is required. A marketing item without it yields a partly bound row.
				String url = currentItem.getString("image");
				holder.otherText.setText(currentItem.optString("title"));
				holder.singleOtherText.setText("查看详情");
				// The loader fills otherImage from the URL read above.
				imageLoader.loadImageUrl(url, holder.otherImage);
				holder.otherIcon.setImageResource(R.drawable.hint_message);
				holder.leftTime.setText(currentItem.getString("create_time"));

				holder.singleOtherButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Title and link are read back from the clicked button's tags and passed
						// to MarketingActivity as extras.
						Intent i = new Intent(activity, MarketingActivity.class);
						String title = (String) v.getTag(R.id.messagenew_hint_title);
						String linkurl = (String) v.getTag(R.id.messagenew_hint_linkurl);
						i.putExtra("title", title);
						i.putExtra("linkurl", linkurl);
						activity.startActivity(i);
					}
				});

			} else if (messageType.compareTo("renew") == 0) {
				// Renew row: single button and image area shown; the inner catch below returns the
				// row if content or create_time is missing.
				setSideVisibility(true, false);
				setButtonVisibility(true, false);
				holder.otherButtonLayout.setVisibility(View.VISIBLE);
				holder.otherImage.setVisibility(View.VISIBLE);

				// This inner catch handles any exception, not only JSONException. The renew row
				// is then returned partly bound.
				try {
					String content = currentItem.getString("content");
					holder.singleOtherButton.setTag(R.id.messagenew_hint_camera_id,
							currentItem.optString("camera_id"));
					holder.otherIcon.setImageResource(R.drawable.hint_renew);
					holder.otherText.setText(content);
					holder.singleOtherText.setText("立即续费");
					holder.leftTime.setText(currentItem.getString("create_time"));

					holder.singleOtherButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the shop screen with the camera id as the id extra; optString
							// makes it an empty string when the item had none.
							Intent i = new Intent(activity, LVShoppingMallActivity.class);
							String camera_id = (String) v.getTag(R.id.messagenew_hint_camera_id);
							i.putExtra("id", camera_id);
							activity.startActivity(i);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					return view;
				}
			} else if (messageType.compareTo("inform") == 0) {

				// Same handling as notice, including the fallback text.
				String content = "公告信息";
				if ((currentItem.opt("content") != null) && (currentItem.get("content") != JSONObject.NULL)) {
					content = currentItem.getString("content");
				}
				holder.otherButtonLayout.setVisibility(View.GONE);
				holder.otherImage.setVisibility(View.GONE);
				holder.otherText.setText(content);
				holder.otherIcon.setImageResource(R.drawable.hint_show);
				holder.leftTime.setText(currentItem.getString("create_time"));
				setSideVisibility(true, false);
			} else {
				// Unknown types use a different fallback name from the known sender types.
				holder.otherButtonLayout.setVisibility(View.GONE);
				holder.otherImage.setVisibility(View.GONE);
				String name = "未知用户";
				if ((currentItem.opt("from_mobile") != null) && (currentItem.get("from_mobile") != JSONObject.NULL))
					name = ApiClient.getContactName(activity, currentItem.getString("from_mobile"));
				setSideVisibility(true, false);
				holder.otherIcon.setImageResource(R.drawable.hint_unknownuser);
				holder.otherText.setText(name + "发来了一个未知类型消息");
				holder.leftTime.setText(currentItem.getString("create_time"));
			}
		} catch (JSONException | NumberFormatException e) {
			// The failure is logged before the row is returned.
			String errString = e.toString();
			// logTag is inherited from the base adapter.
			LogUtil.debug(logTag, errString);
			e.printStackTrace();
			return view;
		}
		return view;
	}

	/**
	 * Returns the default name when camera_name is absent, JSON null or empty; for example,
	 * {"camera_name":""} gives the default, and {"camera_name":"Door"} gives Door.
	 */
	private String getCameraName(JSONObject cameraObject) {
		String cameraName = "看家宝";
		try {
			if ((cameraObject.opt("camera_name") == null) || (cameraObject.get("camera_name") == JSONObject.NULL)) {
				cameraName = "看家宝";
			} else {
				cameraName = cameraObject.getString("camera_name");
			}
			if (cameraName.length() == 0)
				cameraName = "看家宝";
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return cameraName;
	}

	/**
	 * Left wins when both flags are true, and nothing changes when both are false. The left path
	 * skips a holder whose leftLayout is null.
	 */
	private void setSideVisibility(boolean left, boolean right) {
		if (left == true) {
			if (holder == null) {
				holder = new HintViewHolder();
			}
			if (holder.leftLayout != null) {
				holder.leftLayout.setVisibility(View.VISIBLE);
				holder.rightLayout.setVisibility(View.GONE);
			}
		} else if (right == true) {
			if (holder == null) {
				holder = new HintViewHolder();
			}
			holder.leftLayout.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Single wins when both flags are true, and both false changes nothing; it always acts on the
	 * holder field set by bindView.
	 */
	private void setButtonVisibility(boolean single, boolean multi) {
		if (single == true) {
			holder.singleOtherButton.setVisibility(View.VISIBLE);
			holder.buttonLayout.setVisibility(View.GONE);
		} else if (multi == true) {
			holder.singleOtherButton.setVisibility(View.GONE);
			holder.buttonLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Non-static inner holder; the views are looked up once per inflated row and reused through
	 * the view tag.
	 */
	class HintViewHolder {
		RelativeLayout leftLayout;
		RelativeLayout rightLayout;
		ImageView otherIcon;
		ImageView myIcon;
		ImageView otherImage;
		TextView otherText;
		TextView myText;
		LinearLayout buttonLayout;
		RelativeLayout otherButtonLayout;
		RelativeLayout myButtonLayout;
		RelativeLayout leftButton;
		RelativeLayout rightButton;
		RelativeLayout singleOtherButton;
		RelativeLayout singleMyButton;
		TextView leftTime;
		TextView rightTime;
		TextView leftText;
		TextView rightText;
		TextView singleOtherText;
		TextView singleMyText;
	}
}
