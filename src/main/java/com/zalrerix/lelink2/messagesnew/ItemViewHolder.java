package com.zalrerix.lelink2.messagesnew;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Plain view-reference holder. fifthText and sixthText have no matching layout or icon fields.
 */
class ItemViewHolder {
    RelativeLayout firstLayout;
    RelativeLayout secondLayout;
    RelativeLayout thirdLayout;
    RelativeLayout fourthLayout;
    ImageView fourthIcon;
    ImageView thirdIcon;
    ImageView secondIcon;
    ImageView firstIcon;
    TextView firstText;
    TextView secondText;
    TextView thirdText;
    TextView fourthText;
    TextView fifthText;
    TextView sixthText;
}
