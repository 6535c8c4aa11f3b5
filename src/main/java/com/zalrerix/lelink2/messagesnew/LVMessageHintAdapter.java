/*
 * Binds a JSON array of hint messages to list rows, and shows a single placeholder row when the
 * array is empty. getView sends real rows to getItemView, which reads the type from "event_type"
 * (or "message_trait" when that key is absent) and fills a recycled row. Each type picks the left
 * or right bubble through selectLayout and a button style through selectLeftLayout, then sets
 * text, icon and time. Button clicks either post numbered Messages to the inherited handler or
 * start MarketingActivity or LVShoppingMallActivity. The msg and mHolder fields are shared scratch
 * state that getItemView overwrites on every call.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.more.MarketingActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVShowSnapshot;

import org.json.JSONException;
import org.json.JSONObject;

//提示 消息列表

public class LVMessageHintAdapter extends LVBaseAdapter {
	/**
	 * Holds the JSON object of the row being bound right now; each getItemView call replaces it,
	 * so click listeners read their data from view tags rather than from this field.
	 */
	private JSONObject msg;	//保存消息的变量
	/**
	 * Holder of the row being bound; selectLayout and selectLeftLayout act on it, so getItemView
	 * must assign it before calling them.
	 */
	private ViewHolder mHolder;
	private Context mContext;
	private Handler mHandler = new Handler();
	/**
	 * Shared LVShowSnapshot instance; only the marketing branch uses it, to load the banner image
	 * into hintImage.
	 */
	private LVShowSnapshot ss = null;

	private int i;


	public static final int TagKey_Event_ID = 1;
	public static final int TagKey_Camera_ID = 2;
	public static final int TagKey_User_ID = 3;

	/**
	 * Fields such as activity, handler, dataArray, inflater and logTag are not declared here and
	 * come from LVBaseAdapter.
	 */
	public LVMessageHintAdapter(Activity activity, Handler viewHandler) {
		super(activity, viewHandler);
		mContext = activity;
		ss = LVShowSnapshot.getInstance();
	}

	@Override
	protected void setAdapterHandler() {
		super.setAdapterHandler();
		adapterHandler = new Handler(){

		};
	}

	@Override
	public int getCount() {
		// A null array gives no rows, and an empty array gives one row for the empty-list tip; for
		// example, 0 items gives a count of 1 and 5 items gives 5.
		return dataArray == null ? 0 : (dataArray.length() == 0 ? 1 : dataArray
				.length());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// Position 0 with no data is the placeholder row; it is inflated fresh on each call and
		// never reuses convertView.
		if (position == 0 && dataArray.length() == 0) {
			RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.null_list_tip,
					null);
			TextView tip = (TextView) relativeLayout.findViewById(R.id.null_list_item);
			tip.setText(R.string.null_list_messages);
			v = relativeLayout;
		} else {
			v = getItemView(position, convertView, parent);
		}
		return v;
	}

	@SuppressLint("InflateParams")
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// Standard view recycling: a new row is inflated and its child views are looked up once,
		// and the holder is stored as the tag so a reused row skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.message_hint_item, null);
			mHolder = new ViewHolder();
			// 初始化各个组件
			mHolder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.hint_leftlayout);
			
			mHolder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.hint_rightLayout);
			
			mHolder.leftImg = (ImageView) convertView.findViewById(R.id.hint_otherimg);
			
			mHolder.rightImg = (ImageView) convertView.findViewById(R.id.hint_myimg);
			
			mHolder.hintImage = (ImageView) convertView.findViewById(R.id.hint_otherImage);
			
			mHolder.leftTextView = (TextView) convertView.findViewById(R.id.hint_othertext);
			
			mHolder.rightTextView = (TextView) convertView.findViewById(R.id.hint_mytext);
			
			mHolder.left2BtnLayout = (LinearLayout) convertView.findViewById(R.id.hint_btn_layout);
			
			mHolder.leftSingleLayout = (RelativeLayout) convertView.findViewById(R.id.hint_other2btnlayout);
			
			mHolder.rightSingleLayout = (RelativeLayout) convertView.findViewById(R.id.hint_btnlayout);
			
			mHolder.left2btnLeftLayout = (RelativeLayout) convertView.findViewById(R.id.hint_left_btn);
			
			mHolder.left2btnRightLayout = (RelativeLayout) convertView.findViewById(R.id.hint_right_btn);
			
			mHolder.leftSingleBtnLayout = (RelativeLayout) convertView.findViewById(R.id.hint_single_otherbtn);
			
			mHolder.rightSingleBtnLayout  = (RelativeLayout) convertView.findViewById(R.id.hint_single_mybtn);
			
			mHolder.leftTimeText = (TextView) convertView.findViewById(R.id.hint_lefttime);
			
			mHolder.rightTimeText = (TextView) convertView.findViewById(R.id.hint_righttime);
			
			mHolder.left2BtnLeftText = (TextView) convertView.findViewById(R.id.hint_left_text);
			
			mHolder.left2BtnRightText = (TextView) convertView.findViewById(R.id.hint_right_text);
			
			mHolder.leftSingleBtnText = (TextView) convertView.findViewById(R.id.hint_single_othertext);
			
			mHolder.rightSingleBtnText = (TextView) convertView.findViewById(R.id.hint_single_text);

			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		try {
			String event_type;
			// compareTo(...) == 0 below is an exact, case-sensitive string match, so a type that
			// matches none of the branches falls through to the final unknown-type else.
			msg = (JSONObject) dataArray.get(position);
			if(msg.opt("event_type")!=null){
				event_type = msg.getString("event_type");
			}else{//没有事件类型时使用消息特征
				event_type = msg.getString("message_trait");
			}
			if (event_type.compareTo("invite") == 0) {
				String name = null;
				// A missing or JSON-null sender shows a fixed anonymous label; otherwise LVAPI
				// maps the number to a contact name.
				if(msg.opt("from_mobile") == null || msg.get("from_mobile") == JSONObject.NULL){
					name = "匿名用户";
				}else{
					name = LVAPI.getContactNameByNumber(activity, msg.getString("from_mobile"));
				}
				// Determine whether it belongs to the invited
				if (msg.opt("status") == null || Integer.valueOf(msg.getString("status")) == 0) {
					try {
						// set up for belongs to the invited
						if(msg.opt("selectable") != null){
							mHolder.leftTextView.setText(name + "向您共享了一个摄像头");
						}else{
							mHolder.leftTextView.setText(name + "向您共享了一个摄像头");
						}
						// The two-button group is shown and the single button hidden, and the left
						// bubble wins over the right; the order of these two calls does not matter
						// because they touch different views.
						selectLeftLayout(false,true);
						selectLayout(true, false);
						// Every branch hides leftSingleLayout and hintImage unless it needs them,
						// because a recycled row may still show them from an earlier marketing or
						// renew row.
						mHolder.leftSingleLayout.setVisibility(View.GONE);
						mHolder.hintImage.setVisibility(View.GONE);
						mHolder.leftImg
								.setImageResource(R.drawable.hint_share);
						// Camera id and position go on the button itself, so the shared listener
						// reads the values of this row even after the view is recycled for another
						// position.
						mHolder.left2btnLeftLayout.setTag(R.id.camera_id, msg.getString("camera_id"));
						mHolder.left2btnLeftLayout.setTag(R.id.item_position, position);
						mHolder.left2btnLeftLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Message 3002 carries arg1 = 0 for the left button (1 for the
								// right one), arg2 = row position and obj = camera id.
								Message m = handler.obtainMessage();
								m.what = 3002;
								m.arg1 = 0;
								m.arg2 = (Integer)v.getTag(R.id.item_position);
								m.obj = v.getTag(R.id.camera_id);
								m.sendToTarget();
							}
						});
						mHolder.left2btnRightLayout.setTag(R.id.camera_id, msg.getString("camera_id"));
						mHolder.left2btnRightLayout.setTag(R.id.item_position, position);
						mHolder.left2btnRightLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								Message m = handler.obtainMessage();
								m.what = 3002;
								m.arg1 = 1;
								m.arg2 = (Integer)v.getTag(R.id.item_position);
								m.obj = v.getTag(R.id.camera_id);
								m.sendToTarget();
								// 防止重复点击，10秒后恢复可点击
								v.setClickable(false);
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										v.setClickable(true);
									}
								}, 10000);
							}
						});
						mHolder.leftTimeText.setText(msg.getString("create_time"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// set up for belongs to the inviter
					if (Integer.valueOf(msg.getString("status")) == 1 || Integer.valueOf(msg.getString("status")) == -2) {
						selectLayout(false, true);
						selectLeftLayout(true,false);
						mHolder.leftSingleLayout.setVisibility(View.GONE);
						mHolder.hintImage.setVisibility(View.GONE);
						mHolder.rightSingleLayout.setVisibility(View.VISIBLE);
						mHolder.rightTextView.setText("我接受了" + name
								+ "共享的一个摄像头");
						mHolder.rightSingleBtnText.setText("立即查看");
						mHolder.rightTimeText.setText(msg
								.getString("create_time"));
						mHolder.rightImg
								.setImageResource(R.drawable.hint_acceptright);
						mHolder.rightSingleBtnLayout.setTag(R.id.camera_id, msg.getString("camera_id"));
						// camera_name falls back to the default label when the key is absent.
						mHolder.rightSingleBtnLayout.setTag(R.id.camera_name, msg.has("camera_name")?msg.getString("camera_name"):"看家宝");
						mHolder.rightSingleBtnLayout.setTag(R.id.select_able, msg.opt("selectable")!=null?true:false);
						mHolder.rightSingleBtnLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Message 3003 sends its data in a Bundle (camera_id, camera_name,
								// shared_camera = 1) instead of in arg1 and arg2.
								Message m = handler.obtainMessage();
								m.what = 3003;
								Bundle b = new Bundle();
								b.putString("camera_id", (String)arg0.getTag(R.id.camera_id));
								b.putString("camera_name", (String)arg0.getTag(R.id.camera_name));
								b.putInt("shared_camera", 1);
								m.setData(b);
								m.sendToTarget();
							}
						});
					} else {
						selectLayout(false, true);
						// With both arguments false, selectLeftLayout changes no visibility.
						selectLeftLayout(false,false);
						mHolder.leftSingleLayout.setVisibility(View.GONE);
						// The refused bubble has no button, so the right single-button group is
						// hidden in case a recycled row had made it visible.
						mHolder.rightSingleLayout.setVisibility(View.GONE);
						mHolder.hintImage.setVisibility(View.GONE);
						mHolder.rightImg
								.setImageResource(R.drawable.hint_refuseright);
						mHolder.rightTextView.setText("我拒绝了" + name
								+ "共享的一个摄像头");
						mHolder.rightTimeText.setText(msg
								.getString("create_time"));
					}
				}

			} else if (event_type.compareTo("accept") == 0) {
				String name = null;
				if(msg.opt("from_mobile") == null || msg.get("from_mobile") == JSONObject.NULL){
					name = "匿名用户";
				}else{
					name = LVAPI.getContactNameByNumber(activity, msg.getString("from_mobile"));
				}
				
				selectLayout(true, false);
				mHolder.leftSingleLayout.setVisibility(View.GONE);
				mHolder.hintImage.setVisibility(View.GONE);
				mHolder.leftImg.setImageResource(R.drawable.hint_acceptleft);
				mHolder.leftTextView.setText(name + "已经接受您的共享摄像头邀请");
				mHolder.leftTimeText.setText(msg.getString("create_time"));
			} else if (event_type.compareTo("decline") == 0) {
				String name = null;
				if(msg.opt("from_mobile") == null || msg.get("from_mobile") == JSONObject.NULL){
					name = "匿名用户";
				}else{
					name = LVAPI.getContactNameByNumber(activity, msg.getString("from_mobile"));
				}
				selectLayout(true, false);
				mHolder.leftSingleLayout.setVisibility(View.GONE);
				mHolder.hintImage.setVisibility(View.GONE);
				mHolder.leftImg.setImageResource(R.drawable.hint_refuseleft);
				mHolder.leftTextView.setText(name + "已经拒绝您的共享摄像头邀请");
				mHolder.leftTimeText.setText(msg.getString("create_time"));
			} else if (event_type.compareTo("online") == 0) {
				selectLayout(true, false);
				mHolder.leftSingleLayout.setVisibility(View.GONE);
				mHolder.hintImage.setVisibility(View.GONE);
				mHolder.leftImg.setImageResource(R.drawable.hint_online);
				// getCameraName supplies the default label when camera_name is missing, null or
				// empty.
				mHolder.leftTextView.setText(getCameraName(msg) + "上线了");
				mHolder.leftTimeText.setText(msg.getString("create_time"));
			} else if (event_type.compareTo("reboot") == 0) {
				selectLayout(true, false);
				mHolder.leftSingleLayout.setVisibility(View.GONE);
				mHolder.hintImage.setVisibility(View.GONE);
				mHolder.leftImg.setImageResource(R.drawable.hint_reboot);
				// Reboot rows show the server-provided content as they are; a missing content key
				// throws and ends binding in the outer catch.
				mHolder.leftTextView.setText(msg.getString("content"));
				mHolder.leftTimeText.setText(msg.getString("create_time"));
			} else if (event_type.compareTo("drop") == 0) {
				selectLayout(true, false);
				mHolder.leftSingleLayout.setVisibility(View.GONE);
				mHolder.hintImage.setVisibility(View.GONE);
				mHolder.leftImg.setImageResource(R.drawable.hint_offline);
				mHolder.leftTextView.setText(getCameraName(msg) + "下线了");
				mHolder.leftTimeText.setText(msg.getString("create_time"));
			} else if (event_type.compareTo("kick") == 0) {
				String name = null;
				if(msg.opt("from_mobile") == null || msg.get("from_mobile") == JSONObject.NULL){
					name = "匿名用户";
				}else{
					name = LVAPI.getContactNameByNumber(activity, msg.getString("from_mobile"));
				}
				selectLayout(true, false);
				mHolder.leftSingleLayout.setVisibility(View.GONE);
				mHolder.hintImage.setVisibility(View.GONE);
				mHolder.leftImg.setImageResource(R.drawable.hint_cancle);
				mHolder.leftTextView.setText(name + "取消了对您的一个摄像头共享");
				mHolder.leftTimeText.setText(msg.getString("create_time"));
			} else if (event_type.compareTo("unbind") == 0) {
				String name = null;
				if(msg.opt("from_mobile") == null || msg.get("from_mobile") == JSONObject.NULL){
					name = "匿名用户";
				}else{
					name = LVAPI.getContactNameByNumber(activity, msg.getString("from_mobile"));
				}
				selectLayout(true, false);
				mHolder.leftSingleLayout.setVisibility(View.GONE);
				mHolder.hintImage.setVisibility(View.GONE);
				mHolder.leftImg.setImageResource(R.drawable.hint_delete);
				mHolder.leftTextView.setText(name + "已经取消了对某摄像头的绑定，后续您将无法再查看该摄像头的视频");
				mHolder.leftTimeText.setText(msg.getString("create_time"));
			} else if (event_type.compareTo("quit") == 0) {
				String name = null;
				if(msg.opt("from_mobile") == null || msg.get("from_mobile") == JSONObject.NULL){
					name = "匿名用户";
				}else{
					name = LVAPI.getContactNameByNumber(activity, msg.getString("from_mobile"));
				}
				selectLayout(true, false);
				mHolder.leftSingleLayout.setVisibility(View.GONE);
				mHolder.hintImage.setVisibility(View.GONE);
				mHolder.leftImg.setImageResource(R.drawable.hint_out);
				mHolder.leftTextView.setText(name + "已经退出您的摄像头共享");
				mHolder.leftTimeText.setText(msg.getString("create_time"));
			} else if (event_type.compareTo("notice") == 0) {
				String name = null;
				// Uses content only when it exists and is not JSON null; otherwise a fixed
				// announcement label is shown.
				if(msg.opt("content")!=null&&msg.get("content")!=JSONObject.NULL){
					name = msg.getString("content");
				}else{
					name = "公告信息";
				}
				mHolder.leftSingleLayout.setVisibility(View.GONE);
				mHolder.hintImage.setVisibility(View.GONE);
				mHolder.leftTextView.setText(name);
				mHolder.leftImg.setImageResource(R.drawable.hint_show);
				mHolder.leftTimeText.setText(msg.getString("create_time"));
				selectLayout(true, false);
			} else if(event_type.compareTo("marketing") == 0){
				
				// The marketing row is the only one that shows the banner image and the single
				// left button, with the text "查看详情".
				selectLayout(true, false);
				selectLeftLayout(true,false);
				mHolder.leftSingleLayout.setVisibility(View.VISIBLE);
				mHolder.hintImage.setVisibility(View.VISIBLE);
				
				// optString returns an empty string for a missing key, so the listener always
				// finds String tags; "image" uses getString, though, so a missing image throws to
				// the outer catch and leaves the rest of this row unset.
				mHolder.leftSingleBtnLayout.setTag(R.id.messagenew_hint_title,msg.optString("title"));
				mHolder.leftSingleBtnLayout.setTag(R.id.messagenew_hint_linkurl,msg.optString("linkurl"));
				
				String imageurl = msg.getString("image");
				mHolder.leftTextView.setText(msg.optString("title"));
				mHolder.leftSingleBtnText.setText("查看详情");
				// Hands the URL and target view to the shared snapshot loader, which fills
				// hintImage.
				ss.loadPicToImageView(imageurl, mHolder.hintImage);
				
				mHolder.leftImg.setImageResource(R.drawable.hint_message);
				mHolder.leftTimeText.setText(msg.getString("create_time"));
				//设置响应事件
				mHolder.leftSingleBtnLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens MarketingActivity with the title and link taken from the tapped
						// view's tags, not from the msg field.
						Intent intent = new Intent(activity,MarketingActivity.class);
						intent.putExtra("title", (String)v.getTag(R.id.messagenew_hint_title));
						intent.putExtra("linkurl", (String)v.getTag(R.id.messagenew_hint_linkurl));
						activity.startActivity(intent);
					}
				});
			} else if(event_type.compareTo("renew") == 0) {
				selectLayout(true, false);
				selectLeftLayout(true,false);
				mHolder.leftSingleLayout.setVisibility(View.VISIBLE);
				mHolder.hintImage.setVisibility(View.VISIBLE);
				// This inner catch takes any Exception, so a bad renew row is logged here and
				// never reaches the outer JSONException handler.
				try {
					String name = msg.getString("content");
					// optString gives an empty id when camera_id is absent, so the shop page then
					// receives "".
					mHolder.leftSingleBtnLayout.setTag(R.id.messagenew_hint_camera_id,msg.optString("camera_id"));
					mHolder.leftImg.setImageResource(R.drawable.hint_renew);
					mHolder.leftTextView.setText(name);
					mHolder.leftSingleBtnText.setText("立即续费");
					mHolder.leftTimeText.setText(msg.getString("create_time"));
					mHolder.leftSingleBtnLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Starts LVShoppingMallActivity with the row's camera id as the "id"
							// extra.
							Intent i = new Intent(activity,LVShoppingMallActivity.class);//去购买页面
							i.putExtra("id", (String)v.getTag(R.id.messagenew_hint_camera_id));
							activity.startActivity(i);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (event_type.compareTo("inform") == 0) {
				// Same handling as "notice": content if present and non-null, otherwise the fixed
				// announcement label.
				String name = null;
				if(msg.opt("content")!=null&&msg.get("content")!=JSONObject.NULL){
					name = msg.getString("content");
				}else{
					name = "公告信息";
				}
				mHolder.leftSingleLayout.setVisibility(View.GONE);
				mHolder.hintImage.setVisibility(View.GONE);
				mHolder.leftTextView.setText(name);
				mHolder.leftImg.setImageResource(R.drawable.hint_show);
				mHolder.leftTimeText.setText(msg.getString("create_time"));
				selectLayout(true, false);

			} else {
				// Fallback for any type not matched above; it uses a different default sender
				// label than the known types.
				mHolder.leftSingleLayout.setVisibility(View.GONE);
				mHolder.hintImage.setVisibility(View.GONE);
				String name = null;
				if(msg.opt("from_mobile") == null || msg.get("from_mobile") == JSONObject.NULL){
					name = "未知用户";
				}else{
					name = LVAPI.getContactNameByNumber(activity, msg.getString("from_mobile"));
				}
				selectLayout(true, false);
				mHolder.leftImg.setImageResource(R.drawable.hint_unknownuser);
				mHolder.leftTextView.setText(name + "发来了一个未知类型消息");
				mHolder.leftTimeText.setText(msg.getString("create_time"));
			}

		} catch (JSONException e) {
			String exception = e.toString();
			LogUtil.info(logTag, exception);
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Returns camera_name, or the default label "看家宝" when the key is absent, JSON null or empty,
	 * or when reading it fails; for example {"camera_name":""} gives the default label.
	 */
	private String getCameraName(JSONObject msg) {
		try {
			String ret;
			if (msg.opt("camera_name") != null && msg.get("camera_name")!=JSONObject.NULL) {
				ret = msg.getString("camera_name");
				return ret.length() == 0 ? "看家宝" : ret;
			} else {
				return "看家宝";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "看家宝";
		}
	}
	/**
	 * Shows one of the two bubbles and hides the other; the left bubble wins when both flags are
	 * true, and nothing changes when both are false.
	 */
	private void selectLayout(boolean leftLayout,boolean rightLayout) {
		if (leftLayout) {
			if (mHolder == null) {
				mHolder = new ViewHolder();
			} 
			mHolder.leftLayout.setVisibility(View.VISIBLE);
			mHolder.rightLayout.setVisibility(View.GONE);
		}else if(rightLayout){
			if (mHolder == null) {
				mHolder = new ViewHolder();
			} 
			mHolder.leftLayout.setVisibility(View.GONE);
			mHolder.rightLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Switches between the single button and the two-button group; single wins when both flags are
	 * true, and both false leaves visibility as it was.
	 */
	private void selectLeftLayout(boolean single,boolean btn) {
		if (single) {
			mHolder.leftSingleBtnLayout.setVisibility(View.VISIBLE);
			mHolder.left2BtnLayout.setVisibility(View.GONE);
		}else if(btn){
			mHolder.leftSingleBtnLayout.setVisibility(View.GONE);
			mHolder.left2BtnLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Cached child views of one message_hint_item row, stored as its tag so findViewById runs only
	 * when the row is first inflated.
	 */
	class ViewHolder {
		RelativeLayout leftLayout;
		RelativeLayout rightLayout;
		ImageView leftImg;
		ImageView rightImg;
		ImageView hintImage;
		TextView leftTextView;
		TextView rightTextView;
		LinearLayout left2BtnLayout;
		RelativeLayout leftSingleLayout;
		RelativeLayout rightSingleLayout;
		RelativeLayout left2btnLeftLayout;
		RelativeLayout left2btnRightLayout;
		RelativeLayout leftSingleBtnLayout;
		RelativeLayout rightSingleBtnLayout;
		TextView leftTimeText;
		TextView rightTimeText;
		TextView left2BtnLeftText;
		TextView left2BtnRightText;
		TextView leftSingleBtnText;
		TextView rightSingleBtnText;
	}

}
