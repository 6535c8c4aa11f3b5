/*
 * Dialog with an hour-and-minute wheel picker set to the given time, read back through getHour and
 * getMinute. Its divider line is tinted with the theme's blue button colour.
 */
package com.zalrerix.lelink2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVResourceManager;
import com.zalrerix.lelink2.widget.LVDialog;
import com.zalrerix.lelink2.widget.wheelview.WheelDateView;

public class LVLCTimeSelectDialog extends LVDialog {
	/**
	 * Kept so the getters can read the wheel's current selection at any time after construction.
	 */
	WheelDateView dateView = null;
	@SuppressLint("InflateParams")
	public LVLCTimeSelectDialog(Context context,int hour, int minute) {
		super(context);
		
		// The dialog_date_picker layout holds both the wheel and the divider line looked up below.
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
		dateView = (WheelDateView) v.findViewById(R.id.wheelDateView);
		dateView.setShowContent(WheelDateView.ShowContent.TIME_ONLY);
		dateView.setTime(hour, minute);
		this.addView(v);
		TextView horizontal_line = (TextView) v.findViewById(R.id.horizontal_line);
		// Runs after inflation so the divider view exists. The colour comes from a string resource
		// handed to the resource manager.
		LVResourceManager.getResourceManager(context).setBackgroundColor(horizontal_line, context.getString(R.string.theme_blue_button_color));
	}
	public int getHour() {
		return dateView.getHour();
	}

	public int getMinute() {
		return dateView.getMinute();
	}
}
