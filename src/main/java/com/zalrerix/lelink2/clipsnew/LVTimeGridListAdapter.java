/*
 * Shows one selectable day per grid cell, read as the single key of each map and labelled by
 * dayText. A tap moves selectedPos, redraws so the highlight follows, and sends the handler given
 * to the constructor the day and its position; setSelectedPos moves the highlight without sending
 * a message.
 */
package com.zalrerix.lelink2.clipsnew;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.base.LVBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Day picker of the clips screen. Each element of the list maps one yyyyMMdd day to its clip
 * count; tapping a day sends MSG_GETCLOUDCLIPSBYDAY with selectedDay and selectedPos.
 */
public class LVTimeGridListAdapter extends LVBaseAdapter {

	private ArrayList<Map<String, Integer>> listDays = null;
	private int selectedPos = 0;

	public LVTimeGridListAdapter(Activity activity, Handler viewHandler) {
		super(activity, viewHandler);
	}

	public void setListDays(ArrayList<Map<String, Integer>> listDays,
			LVAPIConstant.OPERATION_TYPE clipsType) {
		this.listDays = listDays;
	}

	public void setSelectedPos(int pos) {
		this.selectedPos = pos;
	}

	@Override
	public int getCount() {
		// Zero until setListDays gives a list, so getView is not asked for rows before then.
		return listDays == null ? 0 : listDays.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.day_item, null);
		}
		String day = "";
		// An empty map leaves day empty, which dayText returns unchanged; with several keys, the
		// last one iterated wins.
		for (Map.Entry<String, Integer> entry : listDays.get(position).entrySet()) {
			day = entry.getKey();
		}
		TextView tv = (TextView) v.findViewById(R.id.textView);
		tv.setText(dayText(day));
		tv.setSelected(position == selectedPos);
		// Final copy so the click listener can capture this row's day.
		final String selectedDay = day;
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Set before notifyDataSetChanged so the redraw highlights the tapped day.
				selectedPos = position;
				notifyDataSetChanged();
				Message msg = handler.obtainMessage(LVClipsListActivity.MSG_GETCLOUDCLIPSBYDAY);
				Bundle data = new Bundle();
				data.putString("selectedDay", selectedDay);
				data.putInt("selectedPos", position);
				msg.setData(data);
				msg.sendToTarget();
			}
		});
		return v;
	}

	/**
	 * 今天 and 昨天 for those days, else MM.dd of the yyyyMMdd day.
	 */
	private String dayText(String day) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		long now = System.currentTimeMillis();
		if (day.equals(sdf.format(new Date(now)))) {
			return activity.getString(R.string.clips_day_today);
		}
		// Yesterday is taken as exactly 24 hours before now, in the default time zone.
		if (day.equals(sdf.format(new Date(now - 86400000L)))) {
			return activity.getString(R.string.clips_day_yesterday);
		}
		if (day.length() < 8) {
			return day;
		}
		// Characters past the eighth, if any, are dropped.
		return day.substring(4, 6) + "." + day.substring(6, 8);
	}
}
