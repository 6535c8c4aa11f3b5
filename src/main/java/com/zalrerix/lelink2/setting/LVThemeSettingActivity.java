/*
 * Lets the user pick one of two themes. Tapping a theme image stores that theme in the resource
 * manager, moves the check mark and broadcasts "ThemeChanged" so other screens can restyle
 * themselves. The check mark starts from the current theme. All setup happens in onCreate, and the
 * two handler hooks are left empty.
 */
package com.zalrerix.lelink2.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.base.LVBaseActivity;

public class LVThemeSettingActivity extends LVBaseActivity {

	private RelativeLayout returnLayout;
	private ImageView returnButton;
	private ImageView blueSelectIcon;
	private ImageView pinkSelectIcon;
	private ImageView blueThemeImage;
	private ImageView pinkThemeImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lctheme_change_view);
		returnButton = (ImageView)findViewById(R.id.return_button);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		returnLayout = (RelativeLayout)findViewById(R.id.return_layout);
		returnLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnButton.performClick();
			}
		});
		blueSelectIcon = (ImageView) findViewById(R.id.theme_select_blue);
		pinkSelectIcon = (ImageView) findViewById(R.id.theme_select_pink);
		blueThemeImage = (ImageView) findViewById(R.id.theme_image_blue);
		blueThemeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyTheme(ApiConfig.Theme.THEME_DEFAULT);
			}

		});
		pinkThemeImage = (ImageView) findViewById(R.id.theme_image_pink);
		pinkThemeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyTheme(ApiConfig.Theme.THEME_PINK);
			}

		});
		// Shows the check mark for the theme that is already active before the user taps anything.
		updateThemeSelection(resourceManager.getTheme());
		applyCurrentTheme();
	}

	@Override
	protected void setApiHandler() {
	}

	@Override
	protected void setUIHandler() {
	}

	private void updateThemeSelection(ApiConfig.Theme theme) {
		// Any other theme leaves both icons as the layout defines them.
		switch (theme) {
		case THEME_DEFAULT:
			blueSelectIcon.setVisibility(View.VISIBLE);
			pinkSelectIcon.setVisibility(View.INVISIBLE);
			break;
		case THEME_PINK:
			blueSelectIcon.setVisibility(View.INVISIBLE);
			pinkSelectIcon.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void applyTheme(ApiConfig.Theme theme) {
		resourceManager.setTheme(theme);
		updateThemeSelection(theme);
		// An implicit broadcast with the action "ThemeChanged"; only receivers registered for that
		// action get it.
		Intent themeIntent = new Intent("ThemeChanged");
		sendBroadcast(themeIntent);
	}

	public void goBack() {
		finish();
	}

}
