/*
 * Dialog with an hour-and-minute wheel picker preset to the given time. getHour and getMinute read
 * the user's current choice straight from the wheel, so they reflect the selection at the moment
 * they are called.
 */
package com.zalrerix.lelink2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.widget.LVDialog;
import com.zalrerix.lelink2.widget.wheelview.WheelDateView;

public class LVLCDoubleTimeSelectDialog extends LVDialog {
	WheelDateView dateView = null;
	@SuppressLint("InflateParams")
	public LVLCDoubleTimeSelectDialog(Context context,int hour, int minute) {
		super(context);
		
		// Inflated with a null parent, so the view joins the dialog only through the addView call
		// below.
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_double_time_picker, null);
		dateView = (WheelDateView) v.findViewById(R.id.wheelDateView);
		dateView.setShowContent(WheelDateView.ShowContent.TIME_ONLY);
		dateView.setTime(hour, minute);
		this.addView(v);
	}
	/**
	 * Reads the wheel directly; no copy of the chosen time is kept in this class.
	 */
	public int getHour() {
		return dateView.getHour();
	}

	public int getMinute() {
		return dateView.getMinute();
	}
}
