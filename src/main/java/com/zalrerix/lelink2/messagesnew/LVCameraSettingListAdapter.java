/*
 * Shows one row per entry of the inherited dataArray, and each row offers four alarm choices: all
 * day, day, night and off. getView first copies the row's entry into shared fields through
 * initCameraAlarmInfo, then highlights a choice by matching the switch and the exact start and end
 * times. The adapter is itself the click listener for every choice: a tap highlights that choice,
 * rewrites the entry's alarm_switch and time keys in dataArray, and sets settingChange. Callers
 * read the edited array back with getDataList and ask whether anything changed with getsetChange.
 */
package com.zalrerix.lelink2.messagesnew;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警设置界面
 * 
 */
public class LVCameraSettingListAdapter extends LVBaseAdapter implements View.OnClickListener {

	/**
	 * Scratch values for the row being drawn. They are shared by all rows and hold only the last
	 * entry read, so initCameraAlarmInfo must fill them just before getItemView reads them.
	 */
	private String strCameraName, strSwitch, startTime, endTime;
	/**
	 * Set to true by any tap, even on the choice that is already selected; nothing in this adapter
	 * sets it back to false.
	 */
	private boolean settingChange = false; // 记录页面是否有设置变化

	public LVCameraSettingListAdapter(Activity activity, Handler viewHandler) {
		super(activity, viewHandler);
	}

	@Override
	public int getCount() {
		// A null dataArray gives no rows.
		return dataArray == null ? 0 : dataArray.length();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	private View getItemView(int position, View convertView, ViewGroup parent) {
		// Must run before strCameraName, strSwitch, startTime and endTime are read below.
		initCameraAlarmInfo(position);
		ViewHolder mHolder;

		// A new row caches its child views in a ViewHolder stored as the row's tag. A recycled row
		// gets the same holder back from that tag, so the findViewById lookups run only once per
		// inflated row.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.messagesnew_alarm_setting_list, null);
			mHolder.cameraName = (TextView) convertView.findViewById(R.id.camera_name);
			mHolder.cameraState = (TextView) convertView.findViewById(R.id.camera_state);
			mHolder.messagesnewClose = (ImageView) convertView.findViewById(R.id.messagesnew_closeImg);
			mHolder.messagesnewAllday = (ImageView) convertView.findViewById(R.id.messagesnew_alldayImg);
			mHolder.messagesnewDay = (ImageView) convertView.findViewById(R.id.messagesnew_dayImg);
			mHolder.messagesnewNight = (ImageView) convertView.findViewById(R.id.messagesnew_nightImg);
			mHolder.allDayLayout = (RelativeLayout) convertView.findViewById(R.id.messagesnew_allday);
			mHolder.daylaLayout = (RelativeLayout) convertView.findViewById(R.id.messagesnew_day);
			mHolder.nightLayout = (RelativeLayout) convertView.findViewById(R.id.messagesnew_night);
			mHolder.closeLayout = (RelativeLayout) convertView.findViewById(R.id.messagesnew_close);
			mHolder.allDayText = (TextView) convertView.findViewById(R.id.messagesnew_alldayText);
			mHolder.dayText = (TextView) convertView.findViewById(R.id.messagesnew_dayText);
			mHolder.nightText = (TextView) convertView.findViewById(R.id.messagesnew_nightText);
			mHolder.closeText = (TextView) convertView.findViewById(R.id.messagesnew_closeText);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.cameraName.setText(strCameraName);

		// The switch is compared ignoring case, but the times must match exactly. For example,
		// start "18:00" and end "06:00" select index 2, night. An entry without alarm_switch has
		// strSwitch set to "", so it goes to the off branch.
		if (strSwitch.equalsIgnoreCase("Y")) {
			if (startTime.equals("00:00") && endTime.equals("24:00")) {
				switchSelect(mHolder, 0);
				mHolder.cameraState.setText("您已开启全天移动帧测报警");
			}else if(startTime.equals("06:00") && endTime.equals("18:00")){
				switchSelect(mHolder, 1);
				mHolder.cameraState.setText("您已开启白天移动帧测报警");
			}else if(startTime.equals("18:00") && endTime.equals("06:00")){
				switchSelect(mHolder, 2);
				mHolder.cameraState.setText("您已开启晚上移动帧测报警");
			}
		} else {
			switchSelect(mHolder, 3);
			mHolder.cameraState.setText("您未开启移动帧测报警");
		}
		// Each choice layout carries the holder as its plain tag and the row position under
		// item_position. This lets onClick update the right views and the right dataArray entry.
		// The tags are set again on every call because a recycled row can move to another
		// position.
		mHolder.allDayLayout.setTag(mHolder);
		mHolder.allDayLayout.setTag(R.id.item_position, position);
		mHolder.allDayLayout.setOnClickListener(this);

		mHolder.daylaLayout.setTag(mHolder);
		mHolder.daylaLayout.setTag(R.id.item_position, position);
		mHolder.daylaLayout.setOnClickListener(this);

		mHolder.nightLayout.setTag(mHolder);
		mHolder.nightLayout.setTag(R.id.item_position, position);
		mHolder.nightLayout.setOnClickListener(this);

		mHolder.closeLayout.setTag(mHolder);
		mHolder.closeLayout.setTag(R.id.item_position, position);
		mHolder.closeLayout.setOnClickListener(this);

		return convertView;
	}

	private void initCameraAlarmInfo(int position) {
		// The entry at position is read on every pass. Fields are overwritten from it; without
		// alarm_switch the row is shown as not enabled.
		for (int i = 0; i < dataArray.length(); i++) {
			try {
				JSONObject setInfo = dataArray.getJSONObject(position);
				if (setInfo.has("alarm_switch")) {
					// When alarm_switch is present, the other three keys are read with getString,
					// which throws JSONException if one is absent; the assignments after that
					// point are then skipped.
					strCameraName = setInfo.getString("camera_name");
					strSwitch = setInfo.getString("alarm_switch");
					startTime = setInfo.getString("alarm_starttime");
					endTime = setInfo.getString("alarm_endtime");
				} else {
					// optString gives "" for a missing camera_name instead of throwing.
					strCameraName = setInfo.optString("camera_name");
					strSwitch = "";
					startTime = "";
					endTime = "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Reads back the holder and the row position that getItemView stored on this layout.
		ViewHolder curHolder = (ViewHolder) v.getTag();
		int pos = (Integer) v.getTag(R.id.item_position);
		// The id of the tapped layout picks the choice. Each case updates the highlight and the
		// status text right away, without redrawing the list, and then writes the matching values
		// into the row's JSON entry.
		switch (v.getId()) {
		case R.id.messagesnew_allday:
			switchSelect(curHolder, 0);
			curHolder.cameraState.setText("开启全天(00:00-24:00)移动帧测报警");
			settingChange = true;
			try {
				// The edited object is stored back at the same index with put(pos, jsonObject), so
				// getDataList returns the new values.
				JSONObject jsonObject = dataArray.getJSONObject(pos);
				jsonObject.put("alarm_switch", "Y");
				jsonObject.put("alarm_starttime", "00:00");
				jsonObject.put("alarm_endtime", "24:00");
				dataArray.put(pos, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.messagesnew_day:
			switchSelect(curHolder, 1);
			curHolder.cameraState.setText("开启白天(06:00-18:00)移动帧测报警");
			settingChange = true;
			try {
				JSONObject jsonObject = dataArray.getJSONObject(pos);
				jsonObject.put("alarm_switch", "Y");
				jsonObject.put("alarm_starttime", "06:00");
				jsonObject.put("alarm_endtime", "18:00");
				dataArray.put(pos, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.messagesnew_night:
			switchSelect(curHolder, 2);
			curHolder.cameraState.setText("开启晚上(18:00-06:00)移动帧测报警");
			settingChange = true;
			try {
				JSONObject jsonObject = dataArray.getJSONObject(pos);
				jsonObject.put("alarm_switch", "Y");
				jsonObject.put("alarm_starttime", "18:00");
				// The night window crosses midnight, so its start is later than its end. This is
				// the same pair that getItemView maps to index 2.
				jsonObject.put("alarm_endtime", "06:00");
				dataArray.put(pos, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.messagesnew_close:
			switchSelect(curHolder, 3);
			curHolder.cameraState.setText("关闭移动帧测报警");
			settingChange = true;
			try {
				JSONObject jsonObject = dataArray.getJSONObject(pos);
				// Off changes only alarm_switch and leaves the old times in place. getItemView
				// checks the switch before the times, so those times do not affect how the row is
				// shown.
				jsonObject.put("alarm_switch", "N");
				dataArray.put(pos, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Here position is a choice index, not a row position: 0 all day, 1 day, 2 night, 3 off. The
	 * chosen one gets its clicked drawable, the shoppingmall_text_color1 background and the
	 * messagesnew_text_color text. The other three get their normal drawable,
	 * shoppingmall_text_color4 and shoppingmall_text_color2. Any other value leaves the views
	 * unchanged.
	 */
	private void switchSelect(ViewHolder mHolder, int position) {
		if (position == 0) {
			mHolder.messagesnewAllday.setBackgroundResource(R.drawable.messagesnew_allday_clicked);
			mHolder.messagesnewDay.setBackgroundResource(R.drawable.messagesnew_day_normal);
			mHolder.messagesnewNight.setBackgroundResource(R.drawable.messagesnew_night_normal);
			mHolder.messagesnewClose.setBackgroundResource(R.drawable.messagesnew_close_normal);

			mHolder.allDayLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color1));
			mHolder.daylaLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color4));
			mHolder.nightLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color4));
			mHolder.closeLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color4));

			mHolder.allDayText.setTextColor(activity.getResources().getColor(R.color.messagesnew_text_color));
			mHolder.dayText.setTextColor(activity.getResources().getColor(R.color.shoppingmall_text_color2));
			mHolder.nightText.setTextColor(activity.getResources().getColor(R.color.shoppingmall_text_color2));
			mHolder.closeText.setTextColor(activity.getResources().getColor(R.color.shoppingmall_text_color2));
		} else if (position == 1) {
			mHolder.messagesnewAllday.setBackgroundResource(R.drawable.messagesnew_allday_normal);
			mHolder.messagesnewDay.setBackgroundResource(R.drawable.messagesnew_day_clicked);
			mHolder.messagesnewNight.setBackgroundResource(R.drawable.messagesnew_night_normal);
			mHolder.messagesnewClose.setBackgroundResource(R.drawable.messagesnew_close_normal);

			mHolder.allDayLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color4));
			mHolder.daylaLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color1));
			mHolder.nightLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color4));
			mHolder.closeLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color4));

			mHolder.allDayText.setTextColor(activity.getResources().getColor(R.color.shoppingmall_text_color2));
			mHolder.dayText.setTextColor(activity.getResources().getColor(R.color.messagesnew_text_color));
			mHolder.nightText.setTextColor(activity.getResources().getColor(R.color.shoppingmall_text_color2));
			mHolder.closeText.setTextColor(activity.getResources().getColor(R.color.shoppingmall_text_color2));
		} else if (position == 2) {
			mHolder.messagesnewAllday.setBackgroundResource(R.drawable.messagesnew_allday_normal);
			mHolder.messagesnewDay.setBackgroundResource(R.drawable.messagesnew_day_normal);
			mHolder.messagesnewNight.setBackgroundResource(R.drawable.messagesnew_night_clicked);
			mHolder.messagesnewClose.setBackgroundResource(R.drawable.messagesnew_close_normal);

			mHolder.allDayLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color4));
			mHolder.daylaLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color4));
			mHolder.nightLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color1));
			mHolder.closeLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color4));

			mHolder.allDayText.setTextColor(activity.getResources().getColor(R.color.shoppingmall_text_color2));
			mHolder.dayText.setTextColor(activity.getResources().getColor(R.color.shoppingmall_text_color2));
			mHolder.nightText.setTextColor(activity.getResources().getColor(R.color.messagesnew_text_color));
			mHolder.closeText.setTextColor(activity.getResources().getColor(R.color.shoppingmall_text_color2));
		} else if (position == 3) {
			mHolder.messagesnewAllday.setBackgroundResource(R.drawable.messagesnew_allday_normal);
			mHolder.messagesnewDay.setBackgroundResource(R.drawable.messagesnew_day_normal);
			mHolder.messagesnewNight.setBackgroundResource(R.drawable.messagesnew_night_normal);
			mHolder.messagesnewClose.setBackgroundResource(R.drawable.messagesnew_close_clicked);

			mHolder.allDayLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color4));
			mHolder.daylaLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color4));
			mHolder.nightLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color4));
			mHolder.closeLayout.setBackgroundColor(activity.getResources().getColor(R.color.shoppingmall_text_color1));

			mHolder.allDayText.setTextColor(activity.getResources().getColor(R.color.shoppingmall_text_color2));
			mHolder.dayText.setTextColor(activity.getResources().getColor(R.color.shoppingmall_text_color2));
			mHolder.nightText.setTextColor(activity.getResources().getColor(R.color.shoppingmall_text_color2));
			mHolder.closeText.setTextColor(activity.getResources().getColor(R.color.messagesnew_text_color));
		}
	}

	/**
	 * Returns the array that onClick edits, so it includes every choice tapped so far.
	 */
	public JSONArray getDataList() {
		return dataArray;
	}

	/**
	 * True once any choice has been tapped since this adapter was created.
	 */
	public boolean getsetChange() {
		return settingChange;
	}

}
