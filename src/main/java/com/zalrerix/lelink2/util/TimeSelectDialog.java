/*
 * Date-and-time picker dialog: it inflates the shared date picker layout into an LVDialog, shows
 * every wheel field and tints the divider line with the theme button color. getTime wraps the
 * picker's millisecond value in a new Date on each call.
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

import java.util.Date;

public class TimeSelectDialog extends LVDialog {
    WheelDateView dateView = null;

    public TimeSelectDialog(Context context) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
        dateView = (WheelDateView) v.findViewById(R.id.wheelDateView);
        dateView.setShowContent(WheelDateView.ShowContent.ALL);
        TextView horizontal_line=(TextView) v.findViewById(R.id.horizontal_line);
        LVResourceManager.getResourceManager(context).setBackgroundColor(horizontal_line,
                context.getString(R.string.theme_blue_button_color));
        addView(v);
    }

    public Date getTime() {
        return new Date(dateView.getTime());
    }
}
