/*
 * A package-private holder of view references for one row: four image views, four relative layouts
 * and six text views, with no logic, each null until assigned.
 */
package com.zalrerix.lelink2.messagesnew;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
    ImageView messagesnewAllday;
    ImageView messagesnewNight;
    ImageView messagesnewDay;
    ImageView messagesnewClose;
    RelativeLayout allDayLayout;
    RelativeLayout nightLayout;
    RelativeLayout daylaLayout;
    RelativeLayout closeLayout;
    TextView cameraName;
    TextView cameraState;
    TextView allDayText;
    TextView nightText;
    TextView dayText;
    TextView closeText;
}
