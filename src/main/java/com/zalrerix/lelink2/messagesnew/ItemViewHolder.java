package com.zalrerix.lelink2.messagesnew;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Plain view-reference holder. cameraNameText and cameraStateText have no matching layout or
 * icon fields.
 */
class ItemViewHolder {
    RelativeLayout allDayLayout;
    RelativeLayout dayLayout;
    RelativeLayout nightLayout;
    RelativeLayout closeLayout;
    ImageView closeImage;
    ImageView nightImage;
    ImageView dayImage;
    ImageView allDayImage;
    TextView allDayText;
    TextView dayText;
    TextView nightText;
    TextView closeText;
    TextView cameraNameText;
    TextView cameraStateText;
}
