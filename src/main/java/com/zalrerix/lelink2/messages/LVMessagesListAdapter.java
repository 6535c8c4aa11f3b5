/*
 * Builds the rows of a message list from the base adapter's JSON array dataArray. Each message's
 * kind comes from its event_type or message_trait field and picks a layout and wording. getView
 * shows one placeholder row when the array is empty; otherwise getItemView sends each message to a
 * builder for its kind. Each builder reuses a recycled row only when the row's view_type tag
 * matches, fills the text and wires click listeners. Row actions start an activity or post
 * Messages with codes 3001, 3002, 3003 or 3009 to the base handler. The "selected" flag in each
 * message is toggled by the row's delete button, and performItemsSelectedAction later reads it to
 * build the ids to delete.
 */
package com.zalrerix.lelink2.messages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.base.LVResourceManager;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.more.MarketingActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.LVDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LVMessagesListAdapter extends LVBaseAdapter{
	
	public static final int TagKey_Event_ID = 1;
	public static final int TagKey_Camera_ID = 2;
	public static final int TagKey_User_ID = 3;
	
	/**
	 * One worker thread shared by every instance of this adapter. Marketing image downloads
	 * therefore run one at a time, in the order they were submitted, and never on the UI thread.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(1);
	/**
	 * The Handler is created when the adapter is constructed, so it is bound to the constructing
	 * thread's Looper. Download results are posted through it, so image views are only touched on
	 * that thread. The adapter must therefore be built on a thread that has a Looper.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Passes both arguments to the base adapter. The row click listeners below post their Messages
	 * to the base class's handler field.
	 */
	public LVMessagesListAdapter(Activity a, Handler h) {
		super(a, h);
	}
	/**
	 * Lets the base class do its own setup first, then replaces adapterHandler with a Handler that
	 * overrides nothing. Messages sent to adapterHandler are dispatched but have no effect; row
	 * actions go through handler instead.
	 */
	@Override
	protected void setAdapterHandler() {
		super.setAdapterHandler();
		adapterHandler = new Handler(){
			
		};
	}
	
	/**
	 * Null data gives no rows. An empty array still gives one row, which getView fills with the
	 * empty-list tip. Example: null gives 0, an empty array gives 1, and an array of 5 gives 5.
	 */
	@Override
	public int getCount()
	{
		return dataArray == null ? 0 : (dataArray.length() == 0 ? 1 : dataArray.length());
	}
	
	/**
	 * Position 0 of an empty array is the placeholder row counted by getCount; it is inflated
	 * fresh each time and never reuses convertView. A builder that fails returns null, and that is
	 * replaced by an empty View so the list always receives a view.
	 */
	@Override
	public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
		
		View v;;
		if(position == 0 && dataArray.length() == 0)
		{
			RelativeLayout l = (RelativeLayout)inflater.inflate(R.layout.null_list_tip, null);
			v = l;
			TextView tv = (TextView)l.findViewById(R.id.null_list_item);
			tv.setText(R.string.null_list_messages);
		}
		else
		{
			v = this.getItemView(position, convertView, parent);
			if(v == null)
			{
				v = new View(activity);
			}
		}
		
		return v;
	}
	
	/**
	 * Fetches the message at position and hands it to the builder for its kind. The match on the
	 * kind string is exact and case-sensitive, and any kind not listed gets the generic
	 * unknown-message row. If neither kind key can be read, getString throws and this returns
	 * null.
	 */
	public View getItemView(int position, View convertView, ViewGroup parent)
	{
		View v = null;
		//取出消息
	    JSONObject msg;
		try {
			msg = (JSONObject)dataArray.get(position);
			//获得消息类型
			String event_type;
			// opt returns null only when the key is absent, so event_type wins whenever it exists
			// and message_trait is only the fallback.
			if(msg.opt("event_type")!=null)
			{
			    event_type = msg.getString("event_type");
			}else
			{
				event_type = msg.getString("message_trait");
			}
			
			if(event_type.compareTo("invite") == 0)
			{
				//一个摄像头共享邀请
				v = getInviteMessageView(convertView, msg, position);
			}else if(event_type.compareTo("accept") == 0)
			{
				//一个摄像头接受共享邀请
				v = getAcceptMessageView(convertView, msg, position);
			}else if(event_type.compareTo("decline") == 0)
			{
				//一个摄像头拒绝共享邀请
				v = getDeclineMessageView(convertView, msg, position);
			}else if(event_type.compareTo("online") == 0)
			{
				//摄像头上线
				v = getOnlineMessageView(convertView, msg, position);
			}else if(event_type.compareTo("drop") == 0)
			{
				//摄像头下线
				v = getDropMessageView(convertView, msg, position);
			}else if(event_type.compareTo("moving") == 0)
			{
				//摄像头检测到物体移动
				v = getMotionMessageView(convertView, msg, position);
			}else if(event_type.compareTo("kick") == 0)
			{
				//取消摄像头共享
				v = getKickMessageView(convertView, msg, position);
			}else if(event_type.compareTo("unbind") == 0)
			{
				//取消摄像头绑定
				v = getUnbindMessageView(convertView, msg, position);
			}else if(event_type.compareTo("quit") == 0)
			{
				//退出摄像头共享
				v = getQuitMessageView(convertView, msg, position);
			}else if(event_type.compareTo("notice") == 0)
			{
				//系统公告 通知消息
				v = getNoticeMessageView(convertView, msg, position);
			}else if(event_type.compareTo("marketing") == 0)
			{
				//营销消息
				v = getMarketingMessageView(convertView, msg, position);
			}else if(event_type.compareTo("renew") == 0)
			{
				//续费消息
				v = getRenewMessageView(convertView, msg, position);
			}else
			{
				//未知消息
				v = getUnknownMessageView(convertView, msg, position);
			}
			
		} catch (JSONException e) {
			// Only JSONException is caught here. A NumberFormatException from a non-numeric invite
			// status passes through to the caller.
			LogUtil.info(logTag, e.toString());
			e.printStackTrace();
		}
		
		return v;
	}
	
	/**
	 * Row for a message kind that has no dedicated builder. The sender name comes from the contact
	 * lookup on from_mobile, or a fixed placeholder when that key is absent or JSON null. It uses
	 * the layout shared with the accept, decline, online and drop rows.
	 */
	private View getUnknownMessageView(View convertView, JSONObject msg, int position) throws JSONException
	{
		String friendName;
		if(msg.opt("from_mobile")==null || msg.get("from_mobile") == JSONObject.NULL)
		{
			friendName = "未知用户";
		}else
		{
			friendName = LVAPI.getContactNameByNumber(activity, msg.getString("from_mobile"));
		}
		
		View v;
		// A recycled row is reused only if its view_type tag is the same object as this message's
		// message_trait, because the test is != rather than equals. Otherwise a new row is
		// inflated and tagged with the trait so a later bind can test it.
		if(convertView == null || convertView.getTag(R.id.view_type) != msg.getString("message_trait"))
		{						
			v = inflater.inflate(R.layout.message_accept_decline_online_drop, null);
			v.setTag(R.id.view_type, msg.getString("message_trait"));
		}else
		{
			v = convertView;
		};
		
		ImageView item_delete_button = (ImageView)v.findViewById(R.id.item_delete_button);
		// The selectable key is present only in selection mode. Its boolean value then shows or
		// hides the delete button, and the row position is stored on the button for its click
		// handler.
		if(msg.opt("selectable") != null)
		{
			item_delete_button.setVisibility(msg.getBoolean("selectable") ? View.VISIBLE:View.GONE);
			item_delete_button.setTag(R.id.item_position, position);
			
			ImageView message_from = (ImageView)v.findViewById(R.id.message_from);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) message_from.getLayoutParams();
			// Recycled rows keep their old rules, so each branch clears the opposite rule; addRule
			// with 0 removes a rule. With the delete button shown, the source icon sits to its
			// left; with it hidden, the icon moves to the parent's right edge.
			if(msg.getBoolean("selectable"))
			{
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params.addRule(RelativeLayout.LEFT_OF,R.id.item_delete_button);
			}else
			{
				params.addRule(RelativeLayout.LEFT_OF, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			message_from.setLayoutParams(params);
		}
		
		TextView content = (TextView)v.findViewById(R.id.message_content);
		content.setText(friendName+"发来了一个未知类型消息");
		
		TextView created_at = (TextView)v.findViewById(R.id.message_created_at);
		// create_time is shown exactly as stored. A missing key throws, and the row becomes a
		// blank view.
		created_at.setText(msg.getString("create_time"));
		
		// Whenever selectable exists, selected must exist too, or getBoolean throws. The button
		// image follows the flag on every bind, so a recycled row shows this message's state and
		// not the previous one's.
		if(msg.opt("selectable") != null)
		{
			if(msg.getBoolean("selected"))
			{
				themeManager.applyImage(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
			}else
			{
				item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
			}
		}
		
		// The click reads the row index from the button's tag and looks the message up in
		// dataArray at click time. It swaps the image, then stores the flipped flag. Example:
		// selected false at index 4 gives the themed image and stores true at index 4; a second
		// tap restores false.
		item_delete_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag(R.id.item_position);
				try {
					boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
					if(!selected)
					{
						themeManager.applyImage((ImageView)v, activity.getString(R.string.theme_item_delete_button_color));
					}else
					{
						((ImageView)v).setImageResource(R.drawable.item_delete_unselected_default);
					}
					
					dataArray.getJSONObject(pos).put("selected", !selected);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		return v;
	}
	
	/**
	 * Row telling the user that a sender revoked a camera share. It borrows the invite layout, and
	 * its sender name falls back to an anonymous placeholder. Unlike the unknown and
	 * processed-invite rows, it leaves the source icon's layout rules untouched.
	 */
	private View getKickMessageView(View convertView, JSONObject msg, int position) throws JSONException
	{
		String friendName;
		if(msg.opt("from_mobile")==null || msg.get("from_mobile") == JSONObject.NULL)
		{
			friendName = "匿名用户";
		}else
		{
			friendName = LVAPI.getContactNameByNumber(activity, msg.getString("from_mobile"));
		}
	    
		View v;
		if(convertView == null || convertView.getTag(R.id.view_type) != msg.getString("message_trait"))
		{						
			v = inflater.inflate(R.layout.message_invite, null);
			v.setTag(R.id.view_type, msg.getString("message_trait"));
		}else
		{
			v = convertView;
		}
		
		ImageView item_delete_button = (ImageView)v.findViewById(R.id.item_delete_button);
		if(msg.opt("selectable") != null)
		{
			item_delete_button.setVisibility(msg.getBoolean("selectable") ? View.VISIBLE:View.GONE);
			item_delete_button.setTag(R.id.item_position, position);
		}
		
		TextView content = (TextView)v.findViewById(R.id.message_content);
		content.setText(friendName+"取消了对您的一个摄像头共享");
		
		TextView accpet_text_button = (TextView)v.findViewById(R.id.accpet_text_button);
		// Both invite links exist in this layout but mean nothing for a revoked share, so they are
		// hidden on every bind. This also covers a row recycled from an unanswered invite.
		accpet_text_button.setVisibility(View.GONE);
		
		TextView decline_text_button = (TextView)v.findViewById(R.id.decline_text_button);
		decline_text_button.setVisibility(View.GONE);
		
		TextView created_at = (TextView)v.findViewById(R.id.message_created_at);
		created_at.setText(msg.getString("create_time"));
		
		if(msg.opt("selectable") != null)
		{
			if(msg.getBoolean("selected"))
			{
				themeManager.applyImage(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
			}else
			{
				item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
			}
		}
		
		item_delete_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag(R.id.item_position);
				try {
					boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
					if(!selected)
					{
						themeManager.applyImage((ImageView)v, activity.getString(R.string.theme_item_delete_button_color));
					}else
					{
						((ImageView)v).setImageResource(R.drawable.item_delete_unselected_default);
					}
					
					dataArray.getJSONObject(pos).put("selected", !selected);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		return v;
		
	}
	
	/**
	 * Builds an invite row in one of two forms. A status that is absent or 0 means unanswered: the
	 * invite layout with accept and decline links. Any other status means answered: the processed
	 * layout, with an accepted text and a view link for 1 or -2, and a declined text otherwise.
	 * status is read as a string and parsed, so a non-numeric value throws NumberFormatException.
	 */
	private View getInviteMessageView(View convertView, JSONObject msg, int position) throws NumberFormatException, JSONException
	{
		View v;
		ImageView item_delete_button;
		
		String friendName;
		if(msg.opt("from_mobile")==null || msg.get("from_mobile") == JSONObject.NULL)
		{
			friendName = "匿名用户";
		}else
		{
			friendName = LVAPI.getContactNameByNumber(activity, msg.getString("from_mobile"));
		}
		
		// Integer.valueOf boxes the parsed value and == 0 unboxes it, so this is a numeric test.
		// Example: "0" takes this branch, while "1" and "-1" take the answered branch.
		if(msg.opt("status") == null || (Integer.valueOf(msg.getString("status")) == 0)){
			
			if(convertView == null || convertView.getTag(R.id.view_type) != msg.getString("message_trait"))
			{						
				v = inflater.inflate(R.layout.message_invite, null);
				v.setTag(R.id.view_type, msg.getString("message_trait"));
			}else
			{
				v = convertView;
			}
			TextView tv = (TextView)v.findViewById(R.id.message_content);
			TextView accept = (TextView)v.findViewById(R.id.accpet_text_button);
			// Both links are drawn as underlined text in the theme's light-blue button colour.
			accept.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
			LVResourceManager.getResourceManager(activity).setTextColor(accept, "light_blue_button_color");
			TextView decline = (TextView)v.findViewById(R.id.decline_text_button);
			LVResourceManager.getResourceManager(activity).setTextColor(decline, "light_blue_button_color");
			decline.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
			item_delete_button = (ImageView)v.findViewById(R.id.item_delete_button);
			
			// A JSONException inside this block makes the whole method return null, which getView
			// turns into a blank row. JSON errors outside the block propagate to getItemView,
			// which also yields null.
			try{
				if(msg.opt("selectable") != null)
				{
					item_delete_button.setVisibility(msg.getBoolean("selectable") ? View.VISIBLE:View.GONE);
				}
				
				item_delete_button.setTag(R.id.item_position, position);
				
				tv.setText(friendName+"向您共享了一个摄像头");
				
				accept.setTag(R.id.camera_id, msg.getString("camera_id"));
				accept.setTag(R.id.item_position,position);
				// select_able records whether the selectable key exists, whatever its value.
				// Clicks act only outside selection mode, so tapping a link while choosing
				// messages to delete does nothing.
				accept.setTag(R.id.select_able, msg.opt("selectable") != null);
				
				accept.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean select_able = (Boolean)v.getTag(R.id.select_able);
						if(!select_able)
						{
							// Posts code 3002 to the base handler. arg1 is 1 for accept, arg2 is
							// the row position and obj is the camera id string taken from the
							// link's tags.
							Message m = handler.obtainMessage();
							m.what = 3002;
							m.arg1 = 1;//接受摄像头共享邀请
							m.arg2 = (Integer)v.getTag(R.id.item_position);
							m.obj = v.getTag(R.id.camera_id);
							m.sendToTarget();
						}
					}
				});
				
				decline.setTag(R.id.camera_id, msg.getString("camera_id"));
				decline.setTag(R.id.item_position, position);
				decline.setTag(R.id.select_able, msg.opt("selectable") != null);
				
				decline.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean select_able = (Boolean)v.getTag(R.id.select_able);
						if(!select_able)
						{
							// Same message as accept except that arg1 is 0; the receiver can tell
							// the two answers apart only by arg1.
							Message m = handler.obtainMessage();
							m.what = 3002;
							m.arg1 = 0;//拒绝摄像头共享邀请
							m.arg2 = (Integer)v.getTag(R.id.item_position);
							m.obj = v.getTag(R.id.camera_id);
							m.sendToTarget();
						}
					}
				});
				TextView created_at = (TextView)v.findViewById(R.id.message_created_at);
				created_at.setText(msg.getString("create_time"));
			}catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			
		}else{
			
			// Answered and unanswered invites share the trait "invite", so a recycled row can pass
			// the tag test and still be the unanswered layout. The check for
			// message_process_result catches that case and inflates the processed layout.
			if(convertView == null || convertView.getTag(R.id.view_type) != msg.getString("message_trait"))
			{						
				v = inflater.inflate(R.layout.message_processed, null);
				v.setTag(R.id.view_type, msg.getString("message_trait"));
			}else if(convertView.findViewById(R.id.message_process_result) == null)
			{
				v = inflater.inflate(R.layout.message_processed, null);
				v.setTag(R.id.view_type, msg.getString("message_trait"));
			}else
			{
				v = convertView;
			}
			
			item_delete_button = (ImageView)v.findViewById(R.id.item_delete_button);
			
			ImageView message_from = (ImageView)v.findViewById(R.id.message_from);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) message_from.getLayoutParams();
			
			if(msg.opt("selectable") != null)
			{
				item_delete_button.setVisibility(msg.getBoolean("selectable") ? View.VISIBLE:View.GONE);
				item_delete_button.setTag(R.id.item_position, position);
				if(msg.getBoolean("selectable"))
				{
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					params.addRule(RelativeLayout.LEFT_OF,R.id.item_delete_button);
				}else
				{
					params.addRule(RelativeLayout.LEFT_OF, 0);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				message_from.setLayoutParams(params);
			}
			
			TextView created_at = (TextView)v.findViewById(R.id.message_created_at);
			created_at.setText(msg.getString("create_time"));
			            
			TextView content = (TextView)v.findViewById(R.id.message_content);
			TextView result = (TextView)v.findViewById(R.id.message_process_result);
			// The camera id and name ride on the link as tags, so its click handler reads them
			// from the view. A missing camera_name falls back to a fixed default, but a missing
			// camera_id throws.
			result.setTag(R.id.camera_id,msg.getString("camera_id"));
			result.setTag(R.id.camera_name,msg.has("camera_name") ? msg.getString("camera_name"):"看家宝");
			result.setTag(R.id.select_able, msg.opt("selectable") != null);
			
			// Status 1 is what setCameraInviteHandleResult writes for an accepted invite, and -2
			// is also shown as accepted. Any other non-zero value, such as -1, shows the declined
			// text with the link hidden.
			if((Integer.valueOf(msg.getString("status")) == 1)||(Integer.valueOf(msg.getString("status")) == -2)){
				content.setText("我接受了"+friendName+"共享的一个摄像头");
				result.setVisibility(View.VISIBLE);
				LVResourceManager.getResourceManager(activity).setTextColor(result, "light_blue_button_color");
				result.setText("立即查看");
				result.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
				result.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						boolean select_able = (Boolean)arg0.getTag(R.id.select_able);
						if(!select_able)
						{
							// Outside selection mode, posts code 3003 with a Bundle holding
							// camera_id, camera_name and shared_camera set to 1.
							Message m = handler.obtainMessage();
							m.what = 3003;
							Bundle b = new Bundle();
							b.putString("camera_id", (String)arg0.getTag(R.id.camera_id));
							b.putString("camera_name", (String)arg0.getTag(R.id.camera_name));
							b.putInt("shared_camera", 1);
							m.setData(b);
							m.sendToTarget();
						}
					}
				});
			}else{
				content.setText("我拒绝了"+friendName+"共享的一个摄像头");
				result.setVisibility(View.GONE);
			}
			// Adds a bottom alignment to the same params object already set on the source icon,
			// anchoring the icon to the content block of the processed layout.
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.message_content_layout);
		}
		
		// Runs for both invite forms and uses the delete button of whichever layout was chosen
		// above.
		if(msg.opt("selectable") != null)
		{
			if(msg.getBoolean("selected"))
			{
				LVResourceManager.getResourceManager(activity).setImageResource(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
			}else
			{
				item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
			}
		}
		
		// Same toggle as in the other rows. Because the flag is read from dataArray when the click
		// happens, repeated taps alternate true and false.
		item_delete_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag(R.id.item_position);
				try {
					boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
					if(!selected)
					{
						themeManager.applyImage((ImageView)v, activity.getString(R.string.theme_item_delete_button_color));
					}else
					{
						((ImageView)v).setImageResource(R.drawable.item_delete_unselected_default);
					}
					
					dataArray.getJSONObject(pos).put("selected", !selected);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		return v;
	}
	
	/**
	 * Row telling the user that a recipient accepted one of their share invites. Unlike the
	 * unknown, kick, invite and unbind rows, from_mobile has no fallback: if it is missing,
	 * getString throws and the method returns null.
	 */
	private View getAcceptMessageView(View convertView, JSONObject msg, int position)
	{
		View v;
		try {
			if(convertView == null || convertView.getTag(R.id.view_type) != msg.getString("message_trait"))
			{						
				v = inflater.inflate(R.layout.message_accept_decline_online_drop, null);
				v.setTag(R.id.view_type, msg.getString("message_trait"));
			}else
			{
				v = convertView;
			}
			
			ImageView item_delete_button = (ImageView)v.findViewById(R.id.item_delete_button);
			// In this row, all delete-button setup, including its click listener, happens only in
			// selection mode.
			if(msg.opt("selectable") != null)
			{
				item_delete_button.setVisibility(msg.getBoolean("selectable") ? View.VISIBLE:View.GONE);
				item_delete_button.setTag(R.id.item_position, position);
				if(msg.getBoolean("selected"))
				{
					// The selected image comes from the theme, looked up by the name in the
					// theme_item_delete_button_color string resource.
					LVResourceManager.getResourceManager(activity).setImageResource(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
				}else
				{
					item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
				}
				
				item_delete_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag(R.id.item_position);
						try {
							boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
							if(!selected)
							{
								themeManager.applyImage((ImageView)v, activity.getString(R.string.theme_item_delete_button_color));
							}else
							{
								((ImageView)v).setImageResource(R.drawable.item_delete_unselected_default);
							}
							
							dataArray.getJSONObject(pos).put("selected", !selected);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			//根据共享接受者手机号获得联系人名称
			String friendName = LVAPI.getContactNameByNumber(activity, msg.getString("from_mobile"));
			
			TextView tv = (TextView)v.findViewById(R.id.message_content);
			tv.setText(friendName+"已经接受您的共享摄像头邀请");
			
			TextView created_at = (TextView)v.findViewById(R.id.message_created_at);
			created_at.setText(msg.getString("create_time"));
			
			return v;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	/**
	 * Row telling the user that a recipient left one of their shares. It follows the accept row,
	 * except that the text is filled before the selection handling; any JSON error yields null.
	 */
	private View getQuitMessageView(View convertView, JSONObject msg, int position)
	{
		View v;
		try {
			if(convertView == null || convertView.getTag(R.id.view_type) != msg.getString("message_trait"))
			{						
				v = inflater.inflate(R.layout.message_accept_decline_online_drop, null);
				v.setTag(R.id.view_type, msg.getString("message_trait"));
			}else
			{
				v = convertView;
			}
			//根据共享接受者手机号获得联系人名称
			String friendName = LVAPI.getContactNameByNumber(activity, msg.getString("from_mobile"));
			
			TextView tv = (TextView)v.findViewById(R.id.message_content);
			tv.setText(friendName+"已经退出您的摄像头共享");
			
			TextView created_at = (TextView)v.findViewById(R.id.message_created_at);
			created_at.setText(msg.getString("create_time"));
			
			ImageView item_delete_button = (ImageView)v.findViewById(R.id.item_delete_button);
			if(msg.opt("selectable") != null)
			{
				item_delete_button.setVisibility(msg.getBoolean("selectable") ? View.VISIBLE:View.GONE);
				item_delete_button.setTag(R.id.item_position, position);
				if(msg.getBoolean("selected"))
				{
					LVResourceManager.getResourceManager(activity).setImageResource(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
				}else
				{
					item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
				}
				
				item_delete_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag(R.id.item_position);
						try {
							boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
							if(!selected)
							{
								themeManager.applyImage((ImageView)v, activity.getString(R.string.theme_item_delete_button_color));
							}else
							{
								((ImageView)v).setImageResource(R.drawable.item_delete_unselected_default);
							}
							
							dataArray.getJSONObject(pos).put("selected", !selected);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			return v;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Row for a declined share invite. As in the accept and quit rows, from_mobile is required,
	 * and a missing key returns null.
	 */
	private View getDeclineMessageView(View convertView, JSONObject msg, int position)
	{
		View v;
		try {
			if(convertView == null || convertView.getTag(R.id.view_type) != msg.getString("message_trait"))
			{						
				v = inflater.inflate(R.layout.message_accept_decline_online_drop, null);
				v.setTag(R.id.view_type, msg.getString("message_trait"));
			}else
			{
				v = convertView;
			}
			
			String friendName = LVAPI.getContactNameByNumber(activity, msg.getString("from_mobile"));
			
			TextView tv = (TextView)v.findViewById(R.id.message_content);
			tv.setText(friendName+"已经拒绝您的共享摄像头邀请");
			
			TextView created_at = (TextView)v.findViewById(R.id.message_created_at);
			created_at.setText(msg.getString("create_time"));
			
			ImageView item_delete_button = (ImageView)v.findViewById(R.id.item_delete_button);
			if(msg.opt("selectable") != null)
			{
				item_delete_button.setVisibility(msg.getBoolean("selectable") ? View.VISIBLE:View.GONE);
				item_delete_button.setTag(R.id.item_position, position);
				if(msg.getBoolean("selected"))
				{
					LVResourceManager.getResourceManager(activity).setImageResource(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
				}else
				{
					item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
				}
				
				item_delete_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag(R.id.item_position);
						try {
							boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
							if(!selected)
							{
								themeManager.applyImage((ImageView)v, activity.getString(R.string.theme_item_delete_button_color));
							}else
							{
								((ImageView)v).setImageResource(R.drawable.item_delete_unselected_default);
							}
							
							dataArray.getJSONObject(pos).put("selected", !selected);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			return v;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Row telling the user that a camera's owner removed its binding. The sender falls back to an
	 * anonymous name and the camera to getCameraName's default. Besides the selection keys, only
	 * message_trait and create_time are required.
	 */
	private View getUnbindMessageView(View convertView, JSONObject msg, int position)
	{
		String friendName;
		View v;
		try {
			if(msg.opt("from_mobile")==null || msg.get("from_mobile") == JSONObject.NULL)
			{
				friendName = "匿名用户";
			}else
			{
				friendName = LVAPI.getContactNameByNumber(activity, msg.getString("from_mobile"));
			}
			
			if(convertView == null || convertView.getTag(R.id.view_type) != msg.getString("message_trait"))
			{						
				v = inflater.inflate(R.layout.message_accept_decline_online_drop, null);
				v.setTag(R.id.view_type, msg.getString("message_trait"));
			}else
			{
				v = convertView;
			}
			
			TextView tv = (TextView)v.findViewById(R.id.message_content);
			tv.setText(friendName+"已经取消了对"+getCameraName(msg)+"摄像头的绑定，后续您将无法再查看该摄像头的视频");
			
			TextView created_at = (TextView)v.findViewById(R.id.message_created_at);
			created_at.setText(msg.getString("create_time"));
			
			ImageView item_delete_button = (ImageView)v.findViewById(R.id.item_delete_button);
			if(msg.opt("selectable") != null)
			{
				item_delete_button.setVisibility(msg.getBoolean("selectable") ? View.VISIBLE:View.GONE);
				item_delete_button.setTag(R.id.item_position, position);
				if(msg.getBoolean("selected"))
				{
					LVResourceManager.getResourceManager(activity).setImageResource(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
				}else
				{
					item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
				}
				
				item_delete_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag(R.id.item_position);
						try {
							boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
							if(!selected)
							{
								themeManager.applyImage((ImageView)v, activity.getString(R.string.theme_item_delete_button_color));
							}else
							{
								((ImageView)v).setImageResource(R.drawable.item_delete_unselected_default);
							}
							
							dataArray.getJSONObject(pos).put("selected", !selected);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			return v;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Row announcing that a camera came online: the camera name from getCameraName followed by a
	 * fixed suffix. No sender lookup is done.
	 */
	private View getOnlineMessageView(View convertView, JSONObject msg, int position)
	{
		View v;
		try {
			if(convertView == null || convertView.getTag(R.id.view_type) != msg.getString("message_trait"))
			{						
				v = inflater.inflate(R.layout.message_accept_decline_online_drop, null);
				v.setTag(R.id.view_type, msg.getString("message_trait"));
			}else
			{
				v = convertView;
			}
			
			TextView tv = (TextView)v.findViewById(R.id.message_content);
			tv.setText(getCameraName(msg)+"上线了");
			
			TextView created_at = (TextView)v.findViewById(R.id.message_created_at);
			created_at.setText(msg.getString("create_time"));
			ImageView item_delete_button = (ImageView)v.findViewById(R.id.item_delete_button);
			if(msg.opt("selectable") != null)
			{
				item_delete_button.setVisibility(msg.getBoolean("selectable") ? View.VISIBLE:View.GONE);
				item_delete_button.setTag(R.id.item_position, position);
				if(msg.getBoolean("selected"))
				{
					LVResourceManager.getResourceManager(activity).setImageResource(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
				}else
				{
					item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
				}
				
				item_delete_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag(R.id.item_position);
						try {
							boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
							if(!selected)
							{
								themeManager.applyImage((ImageView)v, activity.getString(R.string.theme_item_delete_button_color));
							}else
							{
								((ImageView)v).setImageResource(R.drawable.item_delete_unselected_default);
							}
							
							dataArray.getJSONObject(pos).put("selected", !selected);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			return v;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Row announcing that a camera went offline, worded like the online row.
	 */
	private View getDropMessageView(View convertView, JSONObject msg, int position)
	{
		View v;
		try {
			if(convertView == null || convertView.getTag(R.id.view_type) != msg.getString("message_trait"))
			{						
				v = inflater.inflate(R.layout.message_accept_decline_online_drop, null);
				v.setTag(R.id.view_type, msg.getString("message_trait"));
			}else
			{
				v = convertView;
			}
			
			// The source icon is set to the camera drawable on every bind of this row.
			ImageView message_from = (ImageView)v.findViewById(R.id.message_from);
			message_from.setImageResource(R.drawable.message_from_camera_default);
			
			TextView tv = (TextView)v.findViewById(R.id.message_content);
			tv.setText(getCameraName(msg)+"下线了");
			
			TextView created_at = (TextView)v.findViewById(R.id.message_created_at);
			created_at.setText(msg.getString("create_time"));
			ImageView item_delete_button = (ImageView)v.findViewById(R.id.item_delete_button);
			if(msg.opt("selectable") != null)
			{
				item_delete_button.setVisibility(msg.getBoolean("selectable") ? View.VISIBLE:View.GONE);
				item_delete_button.setTag(R.id.item_position, position);
				if(msg.getBoolean("selected"))
				{
					LVResourceManager.getResourceManager(activity).setImageResource(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
				}else
				{
					item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
				}
				
				item_delete_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag(R.id.item_position);
						try {
							boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
							if(!selected)
							{
								themeManager.applyImage((ImageView)v, activity.getString(R.string.theme_item_delete_button_color));
							}else
							{
								((ImageView)v).setImageResource(R.drawable.item_delete_unselected_default);
							}
							
							dataArray.getJSONObject(pos).put("selected", !selected);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			return v;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns camera_name, or a fixed default when the key is absent, holds JSON null, is empty or
	 * cannot be read. Example: {} and {"camera_name":""} both give the default, while
	 * {"camera_name":"Hall"} gives "Hall".
	 */
	private String getCameraName(JSONObject msg)
	{
		try {
			String cn;
			if(msg.opt("camera_name")==null || msg.get("camera_name") == JSONObject.NULL)
			{
				cn = "看家宝";
			}else
			{
				cn = msg.getString("camera_name");
				if(cn.length() == 0)
				{
					cn = "看家宝";
				}
			}
			
			return cn;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return "看家宝";
	}
	
	/**
	 * Motion-detection row. Outside selection mode, tapping the check link posts code 3001 with
	 * the whole message object, so the receiver gets every field of the message.
	 */
	private View getMotionMessageView(View convertView, JSONObject msg, int position)
	{
		View v;
		try {
			if(convertView == null || convertView.getTag(R.id.view_type) != msg.getString("message_trait"))
			{						
				v = inflater.inflate(R.layout.message_motion, null);
				v.setTag(R.id.view_type, msg.getString("message_trait"));
			}else
			{
				v = convertView;
			}
			
			TextView tv = (TextView)v.findViewById(R.id.message_content);
			
			TextView check = (TextView)v.findViewById(R.id.check_text_button);
			LVResourceManager.getResourceManager(activity).setTextColor(check, "light_blue_button_color");
			check.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
			
			TextView created_at = (TextView)v.findViewById(R.id.message_created_at);
			created_at.setText(msg.getString("create_time"));
			
			tv.setText(getCameraName(msg)+"检测到物体移动");
			
			// setTag(Object) and setTag(int, Object) use separate slots, so the message and the
			// select_able flag sit on the link together.
			check.setTag(msg);
			check.setTag(R.id.select_able, msg.opt("selectable") != null);
			check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean select_able = (Boolean)v.getTag(R.id.select_able);
					if(!select_able)
					{
						Message m = handler.obtainMessage();
						m.what = 3001;
						m.obj = v.getTag();
						m.sendToTarget();
					}
				}
			});
			
			ImageView item_delete_button = (ImageView)v.findViewById(R.id.item_delete_button);
			if(msg.opt("selectable") != null)
			{
				item_delete_button.setVisibility(msg.getBoolean("selectable") ? View.VISIBLE:View.GONE);
				item_delete_button.setTag(R.id.item_position, position);
				if(msg.getBoolean("selected"))
				{
					LVResourceManager.getResourceManager(activity).setImageResource(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
				}else
				{
					item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
				}
				
				item_delete_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag(R.id.item_position);
						try {
							boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
							if(!selected)
							{
								themeManager.applyImage((ImageView)v, activity.getString(R.string.theme_item_delete_button_color));
							}else
							{
								((ImageView)v).setImageResource(R.drawable.item_delete_unselected_default);
							}
							
							dataArray.getJSONObject(pos).put("selected", !selected);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			return v;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Notice row that shows the message's content text directly. content is read before inflation,
	 * so a missing key returns null without creating a view.
	 */
	private View getNoticeMessageView(View convertView, JSONObject msg, int position)
	{
		View v;
		String content;
		try {
			content = msg.getString("content");
			
			if(convertView == null || convertView.getTag(R.id.view_type) != msg.getString("message_trait"))
			{						
				v = inflater.inflate(R.layout.message_notice, null);
				v.setTag(R.id.view_type, msg.getString("message_trait"));
			}else
			{
				v = convertView;
			}
			
			TextView tv = (TextView)v.findViewById(R.id.message_content);
			tv.setText(content);
			
			TextView created_at = (TextView)v.findViewById(R.id.message_created_at);
			created_at.setText(msg.getString("create_time"));
			
			ImageView item_delete_button = (ImageView)v.findViewById(R.id.item_delete_button);
			if(msg.opt("selectable") != null)
			{
				item_delete_button.setVisibility(msg.getBoolean("selectable") ? View.VISIBLE:View.GONE);
				item_delete_button.setTag(R.id.item_position, position);
				if(msg.getBoolean("selected"))
				{
					LVResourceManager.getResourceManager(activity).setImageResource(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
				}else
				{
					item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
				}
				
				item_delete_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag(R.id.item_position);
						try {
							boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
							if(!selected)
							{
								themeManager.applyImage((ImageView)v, activity.getString(R.string.theme_item_delete_button_color));
							}else
							{
								((ImageView)v).setImageResource(R.drawable.item_delete_unselected_default);
							}
							
							dataArray.getJSONObject(pos).put("selected", !selected);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			return v;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Marketing row with a title, a remotely loaded image and two tap targets that open
	 * MarketingActivity with the title and link url. The image is cleared at bind and filled in
	 * later, off the UI thread.
	 */
	private View getMarketingMessageView(View convertView, JSONObject msg, int position)
	{
		View v;
		String title,linkurl,mescontent;
		try {
			// Each of these keys must exist. A missing one throws before any view is inflated, and
			// the row becomes blank.
			msg.getString("content");
			title = msg.getString("title");
			linkurl = msg.getString("linkurl");
			mescontent = msg.getString("image");
			
			if(convertView == null || convertView.getTag(R.id.view_type) != msg.getString("message_trait"))
			{						
				v = inflater.inflate(R.layout.message_marketing, null);
				v.setTag(R.id.view_type, msg.getString("message_trait"));
			}else
			{
				v = convertView;
			}
			
			final String imgurl = mescontent;
	        final ImageView ivv = (ImageView)v.findViewById(R.id.message_image);
	        // The URL is stored on the image view under its own id, so the posted callback can
	        // tell whether the view was rebound to another message while the download ran.
	        ivv.setTag(R.id.message_image, imgurl);
	        // Clearing the image first keeps a recycled view from showing the previous message's
	        // picture until the new one arrives.
	        ivv.setImageBitmap(null);
	        // The download runs on the shared single worker, and the result is handed back through
	        // mHandler, so the ImageView is only changed on the handler's thread.
	        executorService.submit(new Runnable() {
				public void run() {
				final String url = imgurl;
				final Bitmap bitmap = getHttpBitmap(url);
				mHandler.post(new Runnable() {
				public void run() {
				// Only a decoded bitmap for the URL the view is still bound to changes the view. After
				// a failed download, the image keeps its visibility, with its picture cleared at bind.
				if (bitmap != null && url.equals(ivv.getTag(R.id.message_image))) {
					ivv.setVisibility(View.VISIBLE);
					ivv.setImageBitmap(bitmap);
				}
				}
				});
				}
				});
			
			TextView tv = (TextView)v.findViewById(R.id.message_content);
			tv.setText(title);
			
			TextView check = (TextView)v.findViewById(R.id.check_text_button);
			LVResourceManager.getResourceManager(activity).setTextColor(check, "light_blue_button_color");
			check.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
			
			TextView created_at = (TextView)v.findViewById(R.id.message_created_at);
			created_at.setText(msg.getString("create_time"));
			
			check.setTag(msg);
			check.setTag(R.id.select_able, msg.opt("selectable") != null);
			// Outside selection mode, tapping the text link opens the marketing page with the
			// title and link url as extras.
			check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean select_able = (Boolean)v.getTag(R.id.select_able);
					if(!select_able)
					{
						Intent intent = new Intent(activity, MarketingActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("linkurl", linkurl);
						activity.startActivity(intent);
					}
				}
			});
			// The image listener has no selection-mode check, so tapping the picture opens the
			// marketing page in either mode.
			ivv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, MarketingActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("linkurl", linkurl);
					activity.startActivity(intent);
				}
			});
			
			ImageView item_delete_button = (ImageView)v.findViewById(R.id.item_delete_button);
			if(msg.opt("selectable") != null)
			{
				item_delete_button.setVisibility(msg.getBoolean("selectable") ? View.VISIBLE:View.GONE);
				item_delete_button.setTag(R.id.item_position, position);
				if(msg.getBoolean("selected"))
				{
					LVResourceManager.getResourceManager(activity).setImageResource(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
				}else
				{
					item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
				}
				
				item_delete_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag(R.id.item_position);
						try {
							boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
							if(!selected)
							{
								themeManager.applyImage((ImageView)v, activity.getString(R.string.theme_item_delete_button_color));
							}else
							{
								((ImageView)v).setImageResource(R.drawable.item_delete_unselected_default);
							}
							
							dataArray.getJSONObject(pos).put("selected", !selected);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			return v;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Renewal row whose link, outside selection mode, opens LVShoppingMallActivity with the camera
	 * id as the "id" extra. content and camera_id are read first, so a missing one returns null
	 * before inflation.
	 */
	private View getRenewMessageView(View convertView, JSONObject msg, int position)
	{
		View v;
		String content,camera_id;
		try {
			content = msg.getString("content");
			camera_id = msg.getString("camera_id");
			
			if(convertView == null || convertView.getTag(R.id.view_type) != msg.getString("message_trait"))
			{						
				v = inflater.inflate(R.layout.message_renew, null);
				v.setTag(R.id.view_type, msg.getString("message_trait"));
			}else
			{
				v = convertView;
			}
			
			TextView tv = (TextView)v.findViewById(R.id.message_content);
			tv.setText(content);
			
			TextView check = (TextView)v.findViewById(R.id.check_text_button);
			LVResourceManager.getResourceManager(activity).setTextColor(check, "light_blue_button_color");
			check.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
			
			TextView created_at = (TextView)v.findViewById(R.id.message_created_at);
			created_at.setText(msg.getString("create_time"));
			tv.setText(content);
			
			check.setTag(msg);
			check.setTag(R.id.select_able, msg.opt("selectable") != null);
			check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean select_able = (Boolean)v.getTag(R.id.select_able);
					if(!select_able)
					{
						Intent intent = new Intent(activity, LVShoppingMallActivity.class);
						intent.putExtra("id",camera_id);
						activity.startActivity(intent);
					}
				}
			});
			
			ImageView item_delete_button = (ImageView)v.findViewById(R.id.item_delete_button);
			if(msg.opt("selectable") != null)
			{
				item_delete_button.setVisibility(msg.getBoolean("selectable") ? View.VISIBLE:View.GONE);
				item_delete_button.setTag(R.id.item_position, position);
				if(msg.getBoolean("selected"))
				{
					LVResourceManager.getResourceManager(activity).setImageResource(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
				}else
				{
					item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
				}
				
				item_delete_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag(R.id.item_position);
						try {
							boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
							if(!selected)
							{
								themeManager.applyImage((ImageView)v, activity.getString(R.string.theme_item_delete_button_color));
							}else
							{
								((ImageView)v).setImageResource(R.drawable.item_delete_unselected_default);
							}
							
							dataArray.getJSONObject(pos).put("selected", !selected);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			return v;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Records the user's answer on the message at item_position, with status "1" for accept or
	 * "-1" for decline. On its next bind the invite row shows the answered form: accepted for "1"
	 * and declined for "-1". Nothing here redraws the list. An out-of-range position makes
	 * getJSONObject throw, which is caught and only printed.
	 */
	public void setCameraInviteHandleResult(int item_position, boolean accept)
	{
		try {
			JSONObject msg = dataArray.getJSONObject(item_position);
			msg.put("status", accept ? "1": "-1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins the event_id of every message whose selected flag is true into one comma-separated
	 * string, in array order, then asks for confirmation; confirming posts code 3009 with that
	 * string. Example: selected messages with event_id 12 and 40 give "12,40". A message without a
	 * readable selected or event_id is skipped, and the scan continues.
	 */
	@Override
	public void performItemsSelectedAction()
	{
		// With no data, or only the placeholder row, there is nothing to delete and no toast is
		// shown either.
		if(dataArray == null || dataArray.length() == 0)
		{
			return;
		}
		
		String event_ids = null;
		for(int i = 0; i < dataArray.length();i++)
		{
			JSONObject d;
			try {
				
				d = dataArray.getJSONObject(i);
				if(d.getBoolean("selected"))
				{
					// null marks that no id has been added yet, so the first id goes in without a
					// leading comma.
					if(event_ids == null)
					{
						event_ids = d.getString("event_id");
					}else
					{
						event_ids += ","+d.getString("event_id");
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		if(event_ids != null)
		{
			// Copied into a final local because the anonymous listener cannot capture event_ids,
			// which is reassigned in the loop.
			final String event_ids1 = event_ids;
			LVDialog dialog = new LVDialog(this.activity);
			dialog.setLeftAlignMessage("是否要删除选中的消息？");
        	dialog.setCancelable(false);
        	dialog.add2Button("取消", null, "确定", new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Deletion is left to the handler's owner; this adapter does not remove any
					// entries from dataArray.
					Message msg = handler.obtainMessage();
					msg.what = 3009;
					msg.obj = event_ids1;
					msg.sendToTarget();
				}
        		
        	});
        	
        	dialog.show();
		}else
		{
			// Shown when the scan found no message whose selected flag is true.
			ToastUtil.showToast(activity.getApplicationContext(), "请选择要删除的消息");
		}
	}
	
	/**
	 * Downloads url and decodes it into a Bitmap, blocking the calling thread; in this file it is
	 * called only from the worker. Any failure is printed and yields null, such as a malformed
	 * URL, a connection error or the 6000 ms connect timeout. decodeStream also returns null when
	 * the bytes are not an image.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
		// new URL throws on a malformed string, and that is caught below with every other
		// exception.
		myFileURL = new URL(url);
		//获得连接
		HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();
		//设置超时时间为6000毫秒
		conn.setConnectTimeout(6000);
		//连接设置获得数据流
		conn.setDoInput(true);
		//不使用缓存
		conn.setUseCaches(false);
		conn.connect();
		//得到数据流
		InputStream is = conn.getInputStream();
		//解析得到图片
		bitmap = BitmapFactory.decodeStream(is);
		//关闭数据流
		is.close();
		} catch (Exception e) {
		e.printStackTrace();
		}
		return bitmap;
		}
	

}
