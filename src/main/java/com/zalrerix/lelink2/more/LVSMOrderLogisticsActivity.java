/*
 * Shows where a goods order was shipped from three intent extras, without any request. onCreate
 * calls setUIHandler before applyCurrentTheme because the theme colours titleLayout, which only
 * setUIHandler looks up.
 */
package com.zalrerix.lelink2.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;

/**
 * The shipment of a goods order: the post company, the waybill number and the time it was sent,
 * as the order list passes them.
 */
public class LVSMOrderLogisticsActivity extends LVBaseActivity {

	private RelativeLayout titleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_sm_order_logistics);
		setUIHandler();
		applyCurrentTheme();
	}

	@Override
	protected void setUIHandler() {
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing extra comes back null, which a TextView shows as empty text.
		Intent intent = getIntent();
		((TextView) findViewById(R.id.post_company_tv)).setText(intent.getStringExtra("post_company"));
		((TextView) findViewById(R.id.post_no_tv)).setText(intent.getStringExtra("post_no"));
		((TextView) findViewById(R.id.post_time_tv)).setText(intent.getStringExtra("post_time"));
	}

	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
		resourceManager.applyBackgroundColor(titleLayout, "title_bar_color");
	}
}
