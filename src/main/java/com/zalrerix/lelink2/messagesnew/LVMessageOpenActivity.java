/*
 * Lets the user pick one of three alarm time ranges and returns the choice to the calling
 * activity. Tapping an option records an index from 0 to 2 and a text label. It also swaps all
 * three icons so only the chosen one shows its active drawable. Confirming returns both values.
 * The return and cancel controls close with result code 0.
 */
package com.zalrerix.lelink2.messagesnew;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;

public class LVMessageOpenActivity extends LVBaseActivity implements View.OnClickListener{
	
	private RelativeLayout actionBar = null;
	
	private ImageView returnButton = null;
	private RelativeLayout allDayWarningLayout = null;
	private RelativeLayout amWarningLayout = null;
	private RelativeLayout pmWarningLayout = null;
	private ImageView allDayWarningImage = null;
	private ImageView amWarningImage = null;
	private ImageView pmWarningImage = null;
	private RelativeLayout cancelLayout = null;
	private RelativeLayout openLayout = null;
	
	/**
	 * Stays 0 and "" until an option is tapped, so confirming with no pick returns index 0 and an
	 * empty label.
	 */
	private int selectedDateIndex;
	private String selectedTime = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which follows it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messagenew_open);
		setUIHandler();
	}

	@Override
	protected void setApiHandler() {

	}

	@Override
	protected void setUIHandler() {

		actionBar = (RelativeLayout) findViewById(R.id.main_actionbar);
		
		returnButton = (ImageView) findViewById(R.id.return_button);
		allDayWarningLayout = (RelativeLayout) findViewById(R.id.moving_warning_allday);
		amWarningLayout = (RelativeLayout) findViewById(R.id.moving_warning_am);
		pmWarningLayout = (RelativeLayout) findViewById(R.id.moving_warning_pm);
		allDayWarningImage = (ImageView) findViewById(R.id.moving_warning_allimg);
		amWarningImage = (ImageView) findViewById(R.id.moving_warning_amimg);
		pmWarningImage = (ImageView) findViewById(R.id.moving_warning_pmimg);
		cancelLayout = (RelativeLayout) findViewById(R.id.moving_warning_cancle);
		openLayout = (RelativeLayout) findViewById(R.id.moving_warning_open);
		
		returnButton.setOnClickListener(this);
		allDayWarningLayout.setOnClickListener(this);
		amWarningLayout.setOnClickListener(this);
		pmWarningLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		openLayout.setOnClickListener(this);
		
		// Runs last because it colors actionBar, which must already be found.
		applyCurrentTheme();
	}
	
	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();

		resourceManager.applyBackgroundColor(actionBar, "title_bar_color");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.return_button:
				//返回
				finish();
				setResult(0);
				break;
			case R.id.moving_warning_allday:
				selectedDateIndex = 0;
				selectedTime = "全天";
				// The chosen option gets its active drawable and the other two get their inactive
				// variants; the am and pm cases follow the same pattern.
				allDayWarningImage.setImageResource(R.drawable.warning_allday);
				amWarningImage.setImageResource(R.drawable.waring_am1);
				pmWarningImage.setImageResource(R.drawable.warning_pm1);
				break;
			case R.id.moving_warning_am:
				selectedDateIndex = 1;
				selectedTime = "白天";
				allDayWarningImage.setImageResource(R.drawable.warning_allday1);
				amWarningImage.setImageResource(R.drawable.waring_am);
				pmWarningImage.setImageResource(R.drawable.warning_pm1);
				break;
			case R.id.moving_warning_pm:
				selectedDateIndex = 2;
				selectedTime = "夜晚";
				allDayWarningImage.setImageResource(R.drawable.warning_allday1);
				amWarningImage.setImageResource(R.drawable.waring_am1);
				pmWarningImage.setImageResource(R.drawable.warning_pm);
				break;
			case R.id.moving_warning_cancle:
				setResult(0);
				finish();
				break;
			case R.id.moving_warning_open:
				Intent data = new Intent();
				data.putExtra("date", selectedDateIndex);
				data.putExtra("time", selectedTime);
				// The extras "date" (index) and "time" (label) are only sent on this path. The
				// other exits return RESULT_CANCELED.
				setResult(RESULT_OK, data);
				finish();
				break;

		}
	}

}
