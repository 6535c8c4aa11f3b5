/*
 * Lets the user pick Wi-Fi-only or mobile-plus-Wi-Fi video playback and stores the choice as the
 * "videoWifiOnly" boolean. initViews reads the stored value into netType and paints the two
 * selection icons. Each row click calls setNetType to repaint and then commits the matching value.
 */
package com.zalrerix.lelink2.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.base.ThemeManager;

public class LCNetPreferenceSelectActivity extends BaseSecondaryActivity {

	private ImageView wifiSelectIcon;
	private ImageView threeGSelectIcon;
	private LinearLayout wifiLayout;
	private LinearLayout threeGLayout;
	/**
	 * Holds only 1 or 2 in the shown code. It mirrors "videoWifiOnly": true maps to 1, and false
	 * or missing maps to 2.
	 */
	public int netType = 1; // 1:wifi , 2:3g

	@Override
	protected int getLayoutId() {

		return R.layout.network_preference_select;

	}

	@Override
	protected String getTitleText() {

		return "网络设置";

	}

	@Override
	protected void setApiHandler() {
	}

	@Override
	protected void setUIHandler() {
	}
	
	
	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		wifiSelectIcon = (ImageView) findViewById(R.id.more_net_wifi_sel);
		threeGSelectIcon = (ImageView) findViewById(R.id.more_net_3g_sel);
		// This must run after both icons are looked up, since it paints them.
		initViews();
		wifiLayout = (LinearLayout) findViewById(R.id.more_net_wifi_layout);
		wifiLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preference is written on every tap, even when setNetType sees no change and
				// skips the repaint.
				setNetType(1);
				if (ApiClient.getSettings(LCNetPreferenceSelectActivity.this) != null) {
					ApiClient.getSettings(LCNetPreferenceSelectActivity.this)
							.edit()
							.putBoolean("videoWifiOnly",
									true).commit();
				}
			}
		});

		threeGLayout = (LinearLayout) findViewById(R.id.more_net_3g_layout);
		threeGLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNetType(2);
				if (ApiClient.getSettings(LCNetPreferenceSelectActivity.this) != null) {
					ApiClient.getSettings(LCNetPreferenceSelectActivity.this)
							.edit()
							.putBoolean("videoWifiOnly",
									false).commit();
				}
			}
		});
		applyCurrentTheme();
	}

	public void initViews() {
		// When the key has never been stored, the default false selects 2, so mobile-plus-Wi-Fi
		// starts selected.
		if (ApiClient.getSettings(this).getBoolean(
				"videoWifiOnly", false)) {
			netType = 1;
		} else {
			netType = 2;
		}

		switch (netType) {
		case 1:
			ThemeManager.getInstance(this).applyImage(wifiSelectIcon, "net_setting_on");
			threeGSelectIcon.setImageResource(R.drawable.net_setting_off);
			break;
		case 2:
			wifiSelectIcon.setImageResource(R.drawable.net_setting_off);
			ThemeManager.getInstance(this).applyImage(threeGSelectIcon, "net_setting_on");
			break;
		// The default branch is reached only if setNetType is given a value other than 1 or 2. It
		// then paints the Wi-Fi option as selected.
		default:
			ThemeManager.getInstance(this).applyImage(wifiSelectIcon, "net_setting_on");
			threeGSelectIcon.setImageResource(R.drawable.net_setting_off);
			break;
		}
	}

	public void initTitleSwitch() {
		switch (netType) {
		case 1:
			ThemeManager.getInstance(this).applyImage(wifiSelectIcon, "net_setting_on");
			threeGSelectIcon.setImageResource(R.drawable.net_setting_off);
			break;
		case 2:
			wifiSelectIcon.setImageResource(R.drawable.net_setting_off);
			ThemeManager.getInstance(this).applyImage(threeGSelectIcon, "net_setting_on");
			break;
		default:
			ThemeManager.getInstance(this).applyImage(wifiSelectIcon, "net_setting_on");
			threeGSelectIcon.setImageResource(R.drawable.net_setting_off);
			break;
		}

	}

	/**
	 * Repaints only when the value changes, so tapping the already-selected row does nothing
	 * visible.
	 */
	public void setNetType(int whichNet) {

		if (netType != whichNet) {
			netType = whichNet;
			initTitleSwitch();
		}
	}

}
