/*
 * Date-only variant of the picker dialog. It starts the wheels on today's date from the device's
 * default Calendar and returns the chosen value as a Date from getTime.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVResourceManager;
import com.zalrerix.lelink2.widget.LVDialog;
import com.zalrerix.lelink2.widget.wheelview.WheelDateView;

import java.util.Calendar;
import java.util.Date;

public class TimeSelectDialogDateOnly extends LVDialog {
    WheelDateView dateView = null;

    public TimeSelectDialogDateOnly(Context context) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
        dateView = (WheelDateView) v.findViewById(R.id.wheelDateView);
        dateView.setShowContent(WheelDateView.ShowContent.DATE_ONLY);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and passed on unchanged, so March reaches
        // initDateTimePicker as 2.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        dateView.initDateTimePicker(year,month,day);
        TextView horizontal_line=(TextView) v.findViewById(R.id.horizontal_line);
        LVResourceManager.getResourceManager(context).setBackgroundColor(horizontal_line,
                context.getString(R.string.theme_blue_button_color));
        addView(v);
    }

    /**
     * Builds a fresh Date from the picker's millisecond value on each call.
     */
    public Date getTime() {
        return new Date(dateView.getTime());
    }
}
