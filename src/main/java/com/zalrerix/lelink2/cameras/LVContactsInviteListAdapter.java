/*
 * Turns a JSON array of contacts into list rows that each show a name and mobile number, with a
 * letter index header above the first row of each initial group. getCount, getItem and getView all
 * index into availableContacts, and the header check in getView compares each row's "soft_key"
 * initial with the previous row's. Taps are not handled here: row clicks, invite taps and delete
 * taps are each posted as a Message to the base-class handler, carrying the item index in arg1.
 * The invited-row and hint helpers also read invitedContacts, which is filled through its setter.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.base.LVResourceManager;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class LVContactsInviteListAdapter extends LVBaseAdapter {
	private LayoutInflater layoutInflater;
	private OnClickListener onClickListener;
	/**
	 * Starts empty and is replaced only through setInvitedContacts; getView never reads it, only
	 * the invited-row and hint helpers do.
	 */
	private JSONArray invitedContacts = null;
	/**
	 * One JSON object per row with "name", "mobile" and "soft_key" keys; the list position is the
	 * array index.
	 */
	private JSONArray availableContacts = null;
	
 // 联系人
	public LVContactsInviteListAdapter(Activity _activity,
			Handler _viewHandler, Context context, String[] arr,
			OnClickListener listener, Map<String, String> ma, Map<String, String> md,JSONArray jr) {
		super(_activity, _viewHandler);
		invitedContacts = new JSONArray();
		availableContacts = new JSONArray();
		// The empty array created above is replaced by jr, so the rows are exactly jr's entries;
		// arr, ma and md are not stored.
		availableContacts = jr;

		// getView inflates rows with this inflater, while the helper views below use the base
		// class's inflater.
		layoutInflater = LayoutInflater.from(context);
		onClickListener = listener;
	}

	@Override
	public int getCount() {
		// Both branches return the array length, so an empty array gives zero rows.
		if (availableContacts.length() == 0) {
			return 0;
		}
		return availableContacts.length();
	}

	/**
	 * Holds a row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView nameTextView;
		public TextView mobileTextView;
		public TextView firstCharHintTextView;//索引
		public TextView invite;
		public ImageView invite_icon;
	}

	@Override
	public Object getItem(int position) {
		// Yields the contact's name, or null when the array is empty or the entry has no "name"
		// (the JSONException is printed and swallowed).
		String s=null;
		if (availableContacts.length() > 0) {
			try {
				s = availableContacts
						.getJSONObject(position)
						.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView相当于该item view
		ViewHolder holder;
		// A new row is inflated only when the list has no view to recycle; otherwise the holder is
		// taken from the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item, null);

			holder = new ViewHolder();

			holder.firstCharHintTextView = (TextView) convertView
					.findViewById(R.id.text_first_char_hint);
			
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.name);
			holder.mobileTextView = (TextView) convertView
					.findViewById(R.id.mobile);
			holder.invite = (TextView) convertView
					.findViewById(R.id.invite);
			holder.invite_icon = (ImageView) convertView.findViewById(R.id.invite_icon);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Theme colour and icon are reapplied on every bind, whether the row is new or recycled.
		LVResourceManager.getResourceManager(activity).setTextColor(holder.invite, activity.getString(R.string.theme_blue_button_color));
		LVResourceManager.getResourceManager(activity).setImageResource(holder.invite_icon,"share_camera_invite");
		
		// Row 0 has no predecessor, so it compares against a space, which is not a letter.
		char previewChar=' ';
		String sname;
		String smobile;
		try {
			sname = availableContacts.getJSONObject(position).getString("name");
			smobile = availableContacts.getJSONObject(position).getString("mobile");
			holder.nameTextView.setText(sname);// 姓名
			holder.mobileTextView.setText(smobile);
			if (position-1>=0) {
				//前一个指定条目的首字母
				previewChar = availableContacts.getJSONObject(position-1).getString("soft_key").toUpperCase().charAt(0);
			}
			//当前条目首字符
			char currentChar =  availableContacts.getJSONObject(position).getString("soft_key").toUpperCase().charAt(0);
			// Example with soft_keys "amy", "ann", "bob", "#1", "$2": row 0 shows "A", row 1 hides
			// (same 'A'), row 2 shows "B", row 3 shows "*" because '#' follows the letter 'B', and
			// row 4 hides because the previous initial '#' is not a letter.
			if (currentChar!=previewChar) {
				//当和上一个条目首字母不同的时候显示首字符
				if (isWord(currentChar)) {
					//第一个条目显示索引
					if (position!=0) {
						holder.firstCharHintTextView.setVisibility(View.VISIBLE);
					}else {
						holder.firstCharHintTextView.setVisibility(View.VISIBLE);
					}
					
					holder.firstCharHintTextView.setText(String.valueOf(currentChar));
				}else {
					// A run of non-letter initials gets one "*" header on its first row, the one
					// that follows a letter row.
					if (isWord(previewChar)) {
						holder.firstCharHintTextView.setVisibility(View.VISIBLE);
						holder.firstCharHintTextView.setText("*");
					}else {
						holder.firstCharHintTextView.setVisibility(View.GONE);
					}
				}
			}else {
				// The header must be hidden explicitly, because a recycled row may still show one
				// from its earlier position.
				holder.firstCharHintTextView.setVisibility(View.GONE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		
		// The position is re-stored on each bind so the click listener reads the row's current
		// index, not the one it had when first inflated.
		convertView.setTag(R.id.item_position, position);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				// Message 3005 carries the tapped index into availableContacts in arg1.
				msg.what = 3005;
				msg.arg1 = (int) v.getTag(R.id.item_position);
				msg.sendToTarget();
			}
		});
		return convertView;
	}
	
	/**
	 * 判断一个字符是否是字母
	 * 
	 * @param str 要判断的字符
	 * @return true表示是字母，false表示不是字母
	 */
	public boolean isWord(char str) {
		// Matches a single ASCII letter, so digits, symbols and Chinese characters all return
		// false.
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		Matcher isNum = pattern.matcher(String.valueOf(str));
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 获取邀请人视图
	 */
	private View getInvitedContactView(int pos) {
		// pos is one-based here: the contact shown is element pos - 1 of invitedContacts.
		View v = inflater.inflate(R.layout.contact_invited, null);
		TextView name = (TextView) v.findViewById(R.id.name);
		TextView mobile = (TextView) v.findViewById(R.id.mobile);
		TextView delete = (TextView) v.findViewById(R.id.delete);
		TextView ops_status = (TextView) v.findViewById(R.id.ops_status);
		try {
			name.setText(invitedContacts.getJSONObject(pos - 1)
					.getString("name"));
			mobile.setText(invitedContacts.getJSONObject(pos - 1).getString(
					"mobile"));

			int status = invitedContacts.getJSONObject(pos - 1).getInt(
					"status");
			// Status codes map to labels: 0 not processed, 1 accepted, -1 declined, -2 expired, -3
			// canceled.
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
			// The final label is whatever LVAPIConstant returns for the raw status string,
			// replacing the text set by the switch.
			ops_status.setText(LVAPIConstant.getCameraShareInviteStatus(invitedContacts.getJSONObject(pos - 1).getString("status")));

			// The delete tap posts message 3004 with the invited index in arg1 and the status code
			// in arg2.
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
		// Here pos is used directly as the index into availableContacts, with no offset.
		int pa = pos;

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
		// The invited count appears only for pos 0 with a non-empty invited list; otherwise the
		// available count is shown, or the empty-address-book text when neither branch applies.
		if (pos == 0 && invitedContacts != null && invitedContacts.length() > 0) {
			hint.setText("已经邀请" + invitedContacts.length() + "位好友");
		} else if (availableContacts != null && availableContacts.length() > 0) {
			hint.setText(availableContacts.length() + "位好友可邀请");
		}else {
			hint.setText("通信录为空，无好友可邀请");
		}
		return v;
	}

	public void setInvitedContacts(JSONArray contacts) {
		invitedContacts = contacts;
	}

	public void setAvailableContacts(JSONArray contacts) {
		availableContacts = contacts;
	}

	public void setArrayContacts(String[] arrayContacts) {
	}

	public void setMapName(Map<String, String> mapName) {
	}

	public void setMapMobileContacts(Map<String, String> mapMobileContacts) {
	}

}
