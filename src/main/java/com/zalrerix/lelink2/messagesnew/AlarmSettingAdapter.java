/*
 * Binds each JSON row of the shared data array to a list item showing a camera name, a status line
 * and four exclusive alarm options: all day, day, night and off. Binding first copies the row into
 * instance fields through parseItem, then picks the highlighted option from the switch and time
 * window. Taps on an option go through onClick, which repaints the item directly and writes the
 * matching switch and times back into the same row object. Because the array is changed in place,
 * getAlarmItems hands callers the edited rows, and isModified reports whether any option was
 * tapped.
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

public class AlarmSettingAdapter extends LVBaseAdapter implements
		android.view.View.OnClickListener {
	/**
	 * Scratch values for the row being bound: parseItem overwrites them on each getView call and
	 * bindView reads them right after, so they mean nothing between calls.
	 */
	private String cameraName;
	private String alarmSwitch;
	private String startTime;
	private String endTime;
	/**
	 * Set by any option tap, even one that re-selects the option already shown, and never cleared
	 * by this class.
	 */
	private boolean modified=false;

	public AlarmSettingAdapter(Activity activity, Handler apiHandler) {
		super(activity, apiHandler);
	}

	@Override
	public int getCount() {
		// A null array, before any data is set, counts as an empty list.
		return dataArray == null ? 0 : dataArray.length();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	/**
	 * Reuses a recycled row view when the list supplies one; a fresh view is inflated with a null
	 * root and its child views are looked up only once.
	 */
	private View bindView(int position, View convertView, ViewGroup parent) {
		parseItem(position);
		ItemViewHolder holder = null;
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.messagesnew_alarm_setting_list, null);
			holder.cameraNameText = (TextView) convertView.findViewById(R.id.camera_name);
			holder.cameraStateText = (TextView) convertView.findViewById(R.id.camera_state);

			holder.closeImage = (ImageView) convertView
					.findViewById(R.id.messagesnew_closeImg);
			holder.allDayImage = (ImageView) convertView
					.findViewById(R.id.messagesnew_alldayImg);
			holder.dayImage = (ImageView) convertView
					.findViewById(R.id.messagesnew_dayImg);
			holder.nightImage = (ImageView) convertView
					.findViewById(R.id.messagesnew_nightImg);

			holder.allDayLayout = (RelativeLayout) convertView
					.findViewById(R.id.messagesnew_allday);
			holder.dayLayout = (RelativeLayout) convertView
					.findViewById(R.id.messagesnew_day);
			holder.nightLayout = (RelativeLayout) convertView
					.findViewById(R.id.messagesnew_night);
			holder.closeLayout = (RelativeLayout) convertView
					.findViewById(R.id.messagesnew_close);

			holder.allDayText = (TextView) convertView
					.findViewById(R.id.messagesnew_alldayText);
			holder.dayText = (TextView) convertView
					.findViewById(R.id.messagesnew_dayText);
			holder.nightText = (TextView) convertView
					.findViewById(R.id.messagesnew_nightText);
			holder.closeText = (TextView) convertView
					.findViewById(R.id.messagesnew_closeText);

			// Cached in the view's plain tag so a recycled view takes the else branch and skips
			// every findViewById lookup.
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		holder.cameraNameText.setText(cameraName);
		// Only three exact windows map to an option: 00:00-24:00, 06:00-18:00 and 18:00-06:00, the
		// last one crossing midnight. Any other window with the switch on shows no option
		// highlighted and an empty state text.
		if (this.alarmSwitch.equalsIgnoreCase("Y")) {
			// Example: a row with switch "y", start "06:00" and end "18:00" fails this test and
			// matches the next one, since the switch compare ignores case but the time compares
			// are exact.
			if ((this.startTime.equals("00:00")) && (this.endTime.equals("24:00"))) {
				highlightOption(holder, 0);
				holder.cameraStateText.setText("您已开启全天移动帧测报警");
			} else if ((this.startTime.equals("06:00")) && (this.endTime.equals("18:00"))) {
				highlightOption(holder, 1);
				holder.cameraStateText.setText("您已开启白天移动帧测报警");
			} else if ((this.startTime.equals("18:00")) && (this.endTime.equals("06:00"))) {
				highlightOption(holder, 2);
				holder.cameraStateText.setText("您已开启晚上移动帧测报警");
			} else {
				clearOptions(holder);
				holder.cameraStateText.setText("");
			}
		} else {
			// Any switch value other than Y in either case, such as "N", lands here.
			highlightOption(holder, 3);
			holder.cameraStateText.setText("您未开启移动帧测报警");
		}

		// Each option layout carries the holder as its plain tag and the row position under the
		// item_position key. Both are rewritten on every bind because a recycled view may now show
		// a different row, and onClick reads them back to find which row to edit.
		holder.allDayLayout.setTag(holder);
		holder.allDayLayout.setTag(R.id.item_position, position);
		holder.allDayLayout.setOnClickListener(this);
		holder.dayLayout.setTag(holder);
		holder.dayLayout.setTag(R.id.item_position, position);
		holder.dayLayout.setOnClickListener(this);
		holder.nightLayout.setTag(holder);
		holder.nightLayout.setTag(R.id.item_position, position);
		holder.nightLayout.setOnClickListener(this);
		holder.closeLayout.setTag(holder);
		holder.closeLayout.setTag(R.id.item_position, position);
		holder.closeLayout.setOnClickListener(this);
		return convertView;
	}

	/**
	 * Gives all four options their unselected drawable, background and text color, the same look
	 * highlightOption gives the options it does not select.
	 */
	private void clearOptions(ItemViewHolder holder) {
		holder.allDayImage.setBackgroundResource(R.drawable.messagesnew_allday_normal);
		holder.dayImage.setBackgroundResource(R.drawable.messagesnew_day_normal);
		holder.nightImage.setBackgroundResource(R.drawable.messagesnew_night_normal);
		holder.closeImage.setBackgroundResource(R.drawable.messagesnew_close_normal);
		int background = activity.getResources().getColor(R.color.shoppingmall_text_color4);
		holder.allDayLayout.setBackgroundColor(background);
		holder.dayLayout.setBackgroundColor(background);
		holder.nightLayout.setBackgroundColor(background);
		holder.closeLayout.setBackgroundColor(background);
		int text = activity.getResources().getColor(R.color.shoppingmall_text_color2);
		holder.allDayText.setTextColor(text);
		holder.dayText.setTextColor(text);
		holder.nightText.setTextColor(text);
		holder.closeText.setTextColor(text);
	}

	private void parseItem(int position) {
		JSONObject jsonObject;
		// Each pass reads the row at position, so the fields end up holding that row's values
		// whatever the array length.
		for (int i = 0; i < dataArray.length(); i++) {
			try {
				jsonObject = dataArray.getJSONObject(position);
				// Rows without "alarm_switch" are shown as not enabled.
				if (jsonObject.has("alarm_switch")) {
					// getString throws when a key is absent, so a row that has alarm_switch but
					// lacks a time key stops partway. Fields assigned before the failing key hold
					// this row's values, the rest keep the previous row's, and the exception is
					// only printed.
					cameraName = jsonObject
							.getString("camera_name");
					alarmSwitch = jsonObject
							.getString("alarm_switch");
					startTime = jsonObject
							.getString("alarm_starttime");
					endTime = jsonObject
							.getString("alarm_endtime");
				} else {
					// optString gives an empty string instead of throwing when camera_name is
					// missing.
					cameraName = jsonObject.optString("camera_name");
					alarmSwitch = "";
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

		// Only the option layouts register this listener, so the plain tag is the holder and the
		// keyed tag is the boxed row position set in bindView.
		ItemViewHolder holder = (ItemViewHolder) v.getTag();
		int item_position = (Integer) v.getTag(R.id.item_position);
		// Each case repaints the tapped item at once and edits the row object in place without
		// notifyDataSetChanged; the next bind of that row reproduces the same look from the edited
		// values.
		switch (v.getId()) {
		case R.id.messagesnew_allday:
			highlightOption(holder, 0);
			holder.cameraStateText.setText("开启全天(00:00-24:00)移动帧测报警");
			modified = true;
			try {
				JSONObject jsonObject = dataArray.getJSONObject(item_position);
				jsonObject.put("alarm_switch", "Y");
				jsonObject.put("alarm_starttime", "00:00");
				jsonObject.put("alarm_endtime", "24:00");
				// getJSONObject returns the object held by the array, so its fields are already
				// updated; this put stores that same object back at its index.
				dataArray.put(item_position, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.messagesnew_day:
			highlightOption(holder, 1);
			holder.cameraStateText.setText("开启白天(06:00-18:00)移动帧测报警");
			modified = true;
			try {
				JSONObject jsonObject = dataArray.getJSONObject(item_position);
				jsonObject.put("alarm_switch", "Y");
				jsonObject.put("alarm_starttime", "06:00");
				jsonObject.put("alarm_endtime", "18:00");
				dataArray.put(item_position, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.messagesnew_night:
			highlightOption(holder, 2);
			holder.cameraStateText.setText("开启晚上(18:00-06:00)移动帧测报警");
			modified = true;
			try {
				JSONObject jsonObject = dataArray.getJSONObject(item_position);
				jsonObject.put("alarm_switch", "Y");
				jsonObject.put("alarm_starttime", "18:00");
				// The night window crosses midnight, so its end is earlier than its start;
				// bindView recognises it only by these exact strings.
				jsonObject.put("alarm_endtime", "06:00");
				dataArray.put(item_position, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.messagesnew_close:
			highlightOption(holder, 3);
			holder.cameraStateText.setText("关闭移动帧测报警");
			modified = true;
			try {
				JSONObject jsonObject = dataArray.getJSONObject(item_position);
				// Only the switch changes and the times stay. Example: a night row switched off
				// keeps 18:00 and 06:00 but binds as off because its switch is no longer Y.
				jsonObject.put("alarm_switch", "N");
				dataArray.put(item_position, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Index 0 to 3 selects all day, day, night or off. The chosen option gets its clicked
	 * drawable, highlight background and highlight text color, and the other three get the normal
	 * look. Any other index changes nothing.
	 */
	private void highlightOption(ItemViewHolder holder, int position) {
		if (position == 0) {
			holder.allDayImage
					.setBackgroundResource(R.drawable.messagesnew_allday_clicked);
			holder.dayImage
					.setBackgroundResource(R.drawable.messagesnew_day_normal);
			holder.nightImage
					.setBackgroundResource(R.drawable.messagesnew_night_normal);
			holder.closeImage
					.setBackgroundResource(R.drawable.messagesnew_close_normal);

			holder.allDayLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color1));
			holder.dayLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color4));
			holder.nightLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color4));
			holder.closeLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color4));

			holder.allDayText.setTextColor(activity.getResources().getColor(
					R.color.messagesnew_text_color));
			holder.dayText.setTextColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color2));
			holder.nightText.setTextColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color2));
			holder.closeText.setTextColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color2));
		} else if (position == 1) {
			holder.allDayImage
					.setBackgroundResource(R.drawable.messagesnew_allday_normal);
			holder.dayImage
					.setBackgroundResource(R.drawable.messagesnew_day_clicked);
			holder.nightImage
					.setBackgroundResource(R.drawable.messagesnew_night_normal);
			holder.closeImage
					.setBackgroundResource(R.drawable.messagesnew_close_normal);

			holder.allDayLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color4));
			holder.dayLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color1));
			holder.nightLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color4));
			holder.closeLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color4));

			holder.allDayText.setTextColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color2));
			holder.dayText.setTextColor(activity.getResources().getColor(
					R.color.messagesnew_text_color));
			holder.nightText.setTextColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color2));
			holder.closeText.setTextColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color2));
		} else if (position == 2) {
			holder.allDayImage
					.setBackgroundResource(R.drawable.messagesnew_allday_normal);
			holder.dayImage
					.setBackgroundResource(R.drawable.messagesnew_day_normal);
			holder.nightImage
					.setBackgroundResource(R.drawable.messagesnew_night_clicked);
			holder.closeImage
					.setBackgroundResource(R.drawable.messagesnew_close_normal);

			holder.allDayLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color4));
			holder.dayLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color4));
			holder.nightLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color1));
			holder.closeLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color4));

			holder.allDayText.setTextColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color2));
			holder.dayText.setTextColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color2));
			holder.nightText.setTextColor(activity.getResources().getColor(
					R.color.messagesnew_text_color));
			holder.closeText.setTextColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color2));
		} else if (position == 3) {

			holder.allDayImage
					.setBackgroundResource(R.drawable.messagesnew_allday_normal);
			holder.dayImage
					.setBackgroundResource(R.drawable.messagesnew_day_normal);
			holder.nightImage
					.setBackgroundResource(R.drawable.messagesnew_night_normal);
			holder.closeImage
					.setBackgroundResource(R.drawable.messagesnew_close_clicked);

			holder.allDayLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color4));
			holder.dayLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color4));
			holder.nightLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color4));
			holder.closeLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color1));

			holder.allDayText.setTextColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color2));
			holder.dayText.setTextColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color2));
			holder.nightText.setTextColor(activity.getResources().getColor(
					R.color.shoppingmall_text_color2));
			holder.closeText.setTextColor(activity.getResources().getColor(
					R.color.messagesnew_text_color));
		}
	}
	
	/**
	 * Returns the adapter's own array, carrying every edit made by onClick; null before data is
	 * set.
	 */
	public JSONArray getAlarmItems(){
		return dataArray;
	}
	
	public boolean isModified(){
		return modified;
	}

}
