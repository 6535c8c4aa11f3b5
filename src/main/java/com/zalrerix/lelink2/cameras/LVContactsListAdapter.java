/*
 * Lists contacts who already received a camera-share invitation, with each contact's status and a
 * delete action. getCount and getView switch between two modes: invited rows when invitedContacts
 * has entries, and a single hint row when it is empty. getView passes position + 1 to
 * getInvitedContactView, which reads element pos - 1, so list position 0 maps to array element 0.
 * Taps are posted to the base-class handler: delete sends 3004 with the index and status, and
 * invite sends 3005 with the index.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.base.LVResourceManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 分享摄像机操作列表适配器 两部分：1、已被邀请的好友 2、未被邀请的可以被邀请的好友
 */
public class LVContactsListAdapter extends LVBaseAdapter {

	/**
	 * Holds the invited contacts as JSON objects with "name", "mobile" and a numeric "status"
	 * string; setInvitedContacts replaces the reference.
	 */
	private JSONArray invitedContacts = null;
	private JSONArray availableContacts = null;

	public LVContactsListAdapter(Activity activity, Handler viewHandler) {
		super(activity, viewHandler);
		invitedContacts = new JSONArray();
		availableContacts = new JSONArray();
	}

	@Override
	public int getCount() {
		// An empty invited list still yields one row, so the hint can be displayed.
		if (invitedContacts.length() == 0) {
			return 1; // 有一个提示头
		} else {
			return invitedContacts.length();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (invitedContacts.length() > 0) {
			// The +1 offset is undone inside getInvitedContactView, so position 2 shows element 2.
			v = getInvitedContactView(position + 1);
		} else {
			v = getHintView(position);
		}
		return v;
	}

	/*
	 * 获取邀请人视图
	 */
	private View getInvitedContactView(int pos) {
		View v = inflater.inflate(R.layout.contact_invited, null);
		TextView name = (TextView) v.findViewById(R.id.name);
		TextView mobile = (TextView) v.findViewById(R.id.mobile);
		TextView ops_status = (TextView) v.findViewById(R.id.ops_status);
		ImageView invited = (ImageView)v.findViewById(R.id.invited);
		ImageView delete_icon = (ImageView)v.findViewById(R.id.delete_icon);
		// Icons and the theme colour are applied to each newly inflated view, because these rows
		// are never recycled.
		LVResourceManager.getResourceManager(activity).setImageResource(invited, "share_camera_invited");
		LVResourceManager.getResourceManager(activity).setImageResource(delete_icon, "share_camera_delete");
		TextView delete = (TextView) v.findViewById(R.id.delete);
		LVResourceManager.getResourceManager(activity).setTextColor(delete, activity.getString(R.string.theme_blue_button_color));
		LVResourceManager.getResourceManager(activity).setTextColor(ops_status, activity.getString(R.string.theme_blue_button_color));
		try {
			name.setText(invitedContacts.getJSONObject(pos - 1)
					.getString("name"));
			mobile.setText(invitedContacts.getJSONObject(pos - 1).getString(
					"mobile"));

			String statusText = invitedContacts.getJSONObject(pos - 1).getString(
					"status");
			// The status arrives as a string and is parsed to an int before the switch; a value
			// outside the five cases leaves the layout's default text.
			int status = Integer.valueOf(statusText);
			switch (status) {
			case 0:
				ops_status.setText(R.string.camera_share_not_processed);
				break;
			case 1:
				ops_status.setText(R.string.camera_share_accepted);
				break;
			case -1:
				ops_status.setText(R.string.camera_share_declined);
				break;
			case -2:
				ops_status.setText(R.string.camera_share_expired);
				break;
			case -3:
				ops_status.setText(R.string.camera_share_canceled);
				break;
			}

			// Both tags are read back in the click listener, so the handler gets the invited index
			// in arg1 and the status in arg2.
			delete.setTag(R.id.item_position, pos - 1);
			delete.setTag(R.id.camera_share_status, status);
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage();
					msg.what = 3004;
					msg.arg1 = (int) v.getTag(R.id.item_position);
					msg.arg2 = (int) v.getTag(R.id.camera_share_status);
					msg.sendToTarget();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}

	/*
	 * 获取可以被邀请的人视图
	 */
	private View getAvailableContactView(int pos) {
		View v = inflater.inflate(R.layout.contact_available, null);
		TextView name = (TextView) v.findViewById(R.id.name);
		TextView mobile = (TextView) v.findViewById(R.id.mobile);
		TextView invite = (TextView) v.findViewById(R.id.invite);
		int pa;
		// This offset fits a combined list of one hint row, the invited rows, a second hint row,
		// then the available rows: with 3 invited contacts, pos 5 gives 5 - 3 - 2 = 0, the first
		// available contact.
		if (invitedContacts != null && invitedContacts.length() != 0) {
			pa = pos - invitedContacts.length() - 2;
		} else {
			pa = pos - 1;
		}

		try {
			name.setText(availableContacts.getJSONObject(pa).getString("name"));
			mobile.setText(availableContacts.getJSONObject(pa).getString(
					"mobile"));

			invite.setTag(R.id.item_position, pa);
			invite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage();
					msg.what = 3005;
					msg.arg1 = (int) v.getTag(R.id.item_position);
					msg.sendToTarget();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}

	/*
	 * 获取提示和分类标题视图
	 */
	private View getHintView(int pos) {
		//分享及已被邀请人提示信息和分类子标题
		View v = inflater.inflate(R.layout.share_camera_hint, null);
		TextView hint = (TextView) v.findViewById(R.id.hint);
		// getView calls this only when the invited list is empty, so it then shows the not-shared
		// title if contacts are available, and the empty-list title if not.
		if (pos == 0 && invitedContacts != null && invitedContacts.length() > 0) {
			hint.setText("");// 已经邀请
		} else if (availableContacts != null && availableContacts.length() > 0) {
			hint.setText(R.string.not_share_contacts_camera_title);// 未被邀请
		}else {
			hint.setText(R.string.null_share_contacts_camera_title);
		}
		
		LVResourceManager.getResourceManager(activity).setTextColor(hint, activity.getString(R.string.theme_blue_button_color));
		
		return v;
	}

	/**
	 * Both setters store the caller's array reference; getCount and getView read it on their next
	 * call.
	 */
	public void setInvitedContacts(JSONArray contacts) {
		invitedContacts = contacts;
	}

	public void setAvailableContacts(JSONArray contacts) {
		availableContacts = contacts;
	}
}
