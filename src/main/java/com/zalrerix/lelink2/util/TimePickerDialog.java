/*
 * Builds a dialog around a WheelDateView limited to hours and minutes and preset to the given
 * time, with its divider tinted from the theme; getHour and getMinute read whatever the wheels
 * show when called.
 */
package com.zalrerix.lelink2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.ThemeManager;
import com.zalrerix.lelink2.widget.MessageDialog;
import com.zalrerix.lelink2.widget.wheelview.WheelDateView;

public class TimePickerDialog extends MessageDialog {
    WheelDateView wheelDateView = null;

    @SuppressLint("InflateParams")
    public TimePickerDialog(Context context, int hours, int minutes) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View mRootView = inflater.inflate(R.layout.dialog_date_picker, null);
        wheelDateView = (WheelDateView) mRootView.findViewById(R.id.wheelDateView);
        wheelDateView.setShowContent(WheelDateView.ShowContent.TIME_ONLY);
        wheelDateView.setTime(hours, minutes);
        setCustomView(mRootView);

        TextView line = (TextView) mRootView.findViewById(R.id.horizontal_line);
        // The colour is passed as the text of a string resource, which ThemeManager applies as the
        // divider's background.
        ThemeManager.getInstance(context).applyBackgroundColor((View) line,context.getString(R.string.theme_blue_button_color));
    }

    public int getHour() {
        return wheelDateView.getHour();
    }

    public int getMinute() {
        return wheelDateView.getMinute();
    }
}
