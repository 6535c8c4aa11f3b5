/*
 * Lets the user toggle seven day rows and returns the choice as a bitmask in which row N maps to
 * bit N-1 of weeklyValue. The mask arrives in the weekly_value extra, and refreshDayViews turns it
 * into icon visibility plus a Boolean date_selected tag on each row. Each row's click handler
 * flips its tag, its icon and its bit together. Tapping next_step sends the mask back with
 * RESULT_OK, while the return controls only finish, which leaves the caller the default canceled
 * result.
 */
package com.zalrerix.lelink2.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.util.LogUtil;

public class LCRecordDateSelectActivity extends Activity {

    /**
     * Check icons shown for selected days; dayIconN pairs with dayLayoutN and with bit N-1.
     */
    private ImageView dayIcon1, dayIcon2, dayIcon3, dayIcon4, dayIcon5, dayIcon6, dayIcon7;
    /**
     * Tappable rows; each one carries a date_selected tag that mirrors its bit in weeklyValue.
     */
    private LinearLayout dayLayout1, dayLayout2, dayLayout3, dayLayout4, dayLayout5, dayLayout6, dayLayout7;
    /**
     * Day bitmask using bits 0 to 6 for rows 1 to 7; 127 sets all seven.
     */
    private int weeklyValue = 0;
    private ImageView returnButton = null;

    private RelativeLayout returnLayout = null;

    private TextView nextStepButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcsetting_repeat_view);

        returnLayout = (RelativeLayout) findViewById(R.id.return_layout);
        returnButton = (ImageView) findViewById(R.id.return_button);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the wider layout are forwarded to the button so both share one finish
                // path.
                returnButton.performClick();
            }
        });
        nextStepButton = (TextView) findViewById(R.id.next_step);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LCRecordDateSelectActivity.this.returnResult();
            }
        });

        // Defaults to 127, every day selected, when the caller sends no value.
        weeklyValue = getIntent().getIntExtra("weekly_value", 127);

        LogUtil.debug("lelink", "get weekly value from camera setting activity " + weeklyValue);
        dayIcon1 = (ImageView) findViewById(R.id.more_seting_image1);
        dayIcon2 = (ImageView) findViewById(R.id.more_seting_image2);
        dayIcon3 = (ImageView) findViewById(R.id.more_seting_image3);
        dayIcon4 = (ImageView) findViewById(R.id.more_seting_image4);
        dayIcon5 = (ImageView) findViewById(R.id.more_seting_image5);
        dayIcon6 = (ImageView) findViewById(R.id.more_seting_image6);
        dayIcon7 = (ImageView) findViewById(R.id.more_seting_image7);

        dayLayout1 = (LinearLayout) findViewById(R.id.more_seting_layout1);
        dayLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast unboxes the tag, so refreshDayViews must set it before any click; the
                // same holds for all seven handlers.
                if ((Boolean)view.getTag(R.id.date_selected)) {
                    dayIcon1.setVisibility(View.INVISIBLE);
                    view.setTag(R.id.date_selected, false);
                    // 254 is 0b11111110, so the AND clears bit0 and keeps only bits 1 to 7; for
                    // example 5 becomes 4.
                    weeklyValue = weeklyValue & 254;    //bit0 is 0;
                } else {
                    // The OR sets bit0 alone, so 4 becomes 5, and setting an already set bit
                    // changes nothing.
                    weeklyValue = weeklyValue | 1;
                    dayIcon1.setVisibility(View.VISIBLE);
                    view.setTag(R.id.date_selected, true);
                }
            }
        });
        dayLayout2 = (LinearLayout) findViewById(R.id.more_seting_layout2);
        dayLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((Boolean)view.getTag(R.id.date_selected)) {
                    dayIcon2.setVisibility(View.INVISIBLE);
                    view.setTag(R.id.date_selected, false);
                    // Same toggle for row 2: 253 clears bit1 and OR with 2 sets it.
                    weeklyValue = weeklyValue & 253;    //bit1 is 0;
                } else {
                    weeklyValue = weeklyValue | 2;
                    dayIcon2.setVisibility(View.VISIBLE);
                    view.setTag(R.id.date_selected, true);
                }
            }
        });
        dayLayout3 = (LinearLayout) findViewById(R.id.more_seting_layout3);
        dayLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((Boolean)view.getTag(R.id.date_selected)) {
                    dayIcon3.setVisibility(View.INVISIBLE);
                    view.setTag(R.id.date_selected, false);
                    // Row 3: 251 clears bit2 and OR with 4 sets it.
                    weeklyValue = weeklyValue & 251;    //bit2 is 0;
                } else {
                    weeklyValue = weeklyValue | 4;
                    dayIcon3.setVisibility(View.VISIBLE);
                    view.setTag(R.id.date_selected, true);
                }
            }
        });
        dayLayout4 = (LinearLayout) findViewById(R.id.more_seting_layout4);
        dayLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((Boolean)view.getTag(R.id.date_selected)) {
                    dayIcon4.setVisibility(View.INVISIBLE);
                    view.setTag(R.id.date_selected, false);
                    // Row 4: 247 clears bit3 and OR with 8 sets it.
                    weeklyValue = weeklyValue & 247;    //bit3 is 0;
                } else {
                    weeklyValue = weeklyValue | 8;
                    dayIcon4.setVisibility(View.VISIBLE);
                    view.setTag(R.id.date_selected, true);
                }
            }
        });
        dayLayout5 = (LinearLayout) findViewById(R.id.more_seting_layout5);
        dayLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((Boolean)view.getTag(R.id.date_selected)) {
                    dayIcon5.setVisibility(View.INVISIBLE);
                    view.setTag(R.id.date_selected, false);
                    // Row 5: 239 clears bit4 and OR with 16 sets it.
                    weeklyValue = weeklyValue & 239;    //bit4 is 0;
                } else {
                    weeklyValue = weeklyValue | 16;
                    dayIcon5.setVisibility(View.VISIBLE);
                    view.setTag(R.id.date_selected, true);
                }
            }
        });
        dayLayout6 = (LinearLayout) findViewById(R.id.more_seting_layout6);
        dayLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((Boolean)view.getTag(R.id.date_selected)) {
                    dayIcon6.setVisibility(View.INVISIBLE);
                    view.setTag(R.id.date_selected, false);
                    // Row 6: 223 clears bit5 and OR with 32 sets it.
                    weeklyValue = weeklyValue & 223;    //bit5 is 0;
                } else {
                    weeklyValue = weeklyValue | 32;
                    dayIcon6.setVisibility(View.VISIBLE);
                    view.setTag(R.id.date_selected, true);
                }
            }
        });
        dayLayout7 = (LinearLayout) findViewById(R.id.more_seting_layout7);
        dayLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((Boolean)view.getTag(R.id.date_selected)) {
                    dayIcon7.setVisibility(View.INVISIBLE);
                    view.setTag(R.id.date_selected, false);
                    // Row 7: 191 clears bit6 and OR with 64 sets it.
                    weeklyValue = weeklyValue & 191;    //bit6 is 0;
                } else {
                    weeklyValue = weeklyValue | 64;
                    dayIcon7.setVisibility(View.VISIBLE);
                    view.setTag(R.id.date_selected, true);
                }
            }
        });

        // Runs after every row and icon has been looked up, giving each row the tag its click
        // handler unboxes.
        refreshDayViews();
    }

    /**
     * Syncs rows and icons to weeklyValue. OR-ing with a 16-bit mask that has only the tested bit
     * clear gives 0xFFFF exactly when that bit is set and weeklyValue has no bit above bit15. For
     * example, with 5 (0b101), 5|0xFFFE = 0xFFFF selects day 1, 5|0xFFFD = 0xFFFD leaves day 2
     * off, and 5|0xFFFB = 0xFFFF selects day 3.
     */
    private void refreshDayViews() {
        if ((weeklyValue | 0xFFFE) == 0xFFFF) {
            dayLayout1.setTag(R.id.date_selected, true);
            dayIcon1.setVisibility(View.VISIBLE);
        }
        else {
            dayLayout1.setTag(R.id.date_selected, false);
            dayIcon1.setVisibility(View.INVISIBLE);
        }
        // Bit1 controls day 2; the checks that follow test bits 2 to 6 the same way.
        if ((weeklyValue | 0xFFFD) == 0xFFFF) {
            dayLayout2.setTag(R.id.date_selected, true);
            dayIcon2.setVisibility(View.VISIBLE);
        }
        else {
            dayLayout2.setTag(R.id.date_selected, false);
            dayIcon2.setVisibility(View.INVISIBLE);
        }
        if ((weeklyValue | 0xFFFB) == 0xFFFF) {
            dayLayout3.setTag(R.id.date_selected, true);
            dayIcon3.setVisibility(View.VISIBLE);
        }
        else {
            dayLayout3.setTag(R.id.date_selected, false);
            dayIcon3.setVisibility(View.INVISIBLE);
        }
        if ((weeklyValue | 0xFFF7) == 0xFFFF) {
            dayLayout4.setTag(R.id.date_selected, true);
            dayIcon4.setVisibility(View.VISIBLE);
        }
        else {
            dayLayout4.setTag(R.id.date_selected, false);
            dayIcon4.setVisibility(View.INVISIBLE);
        }
        if ((weeklyValue | 0xFFEF) == 0xFFFF) {
            dayLayout5.setTag(R.id.date_selected, true);
            dayIcon5.setVisibility(View.VISIBLE);
        }
        else {
            dayLayout5.setTag(R.id.date_selected, false);
            dayIcon5.setVisibility(View.INVISIBLE);
        }
        if ((weeklyValue | 0xFFDF) == 0xFFFF) {
            dayLayout6.setTag(R.id.date_selected, true);
            dayIcon6.setVisibility(View.VISIBLE);
        }
        else {
            dayLayout6.setTag(R.id.date_selected, false);
            dayIcon6.setVisibility(View.INVISIBLE);
        }
        if ((weeklyValue | 0xFFBF) == 0xFFFF) {
            dayLayout7.setTag(R.id.date_selected, true);
            dayIcon7.setVisibility(View.VISIBLE);
        }
        else {
            dayLayout7.setTag(R.id.date_selected, false);
            dayIcon7.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hands the mask back under the same weekly_value key it arrived with, then closes; this is
     * the only path in the class that sets RESULT_OK.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("weekly_value", weeklyValue);
        this.setResult(RESULT_OK, intent);
        finish();
    }

}
