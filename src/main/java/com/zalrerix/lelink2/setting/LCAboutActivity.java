/*
 * Shows the about screen. onCreate wires each entry's row and its right-hand text to the same
 * private method, so tapping either one opens the welcome page, the guide page or the version
 * page. It also makes the phone label tappable to place a call. The version line is filled from
 * the installed package's versionName. Theme colors and images are applied to individual views
 * before applyCurrentTheme runs last.
 */
package com.zalrerix.lelink2.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.base.ThemeManager;
import com.zalrerix.lelink2.ui.IntroActivity;

/**
 * 关于页面
 */
public class LCAboutActivity extends BaseSecondaryActivity {
	/**
	 * 欢迎页入口
	 */
	private LinearLayout welcomeLayout;
	/**
	 * 欢迎页入口，位于“欢迎页”右侧
	 */
	private TextView welcomeText;
	/**
	 * 引导页入口
	 */
	private LinearLayout introduceLayout;
	/**
	 * 引导页入口，位于“引导页”右侧
	 */
	private TextView introduceText;
	/**
	 * 版本信息入口
	 */
	private LinearLayout versionInfoLayout;
	/**
	 * 版本信息入口，位于“版本信息”右侧
	 */
	private TextView versionInfoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = (TextView) findViewById(R.id.tv_cell_phone);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拨打电话
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100"));
				// ACTION_CALL places the call directly instead of opening the dialer; without the
				// call-phone permission startActivity throws a SecurityException.
				startActivity(intent);
			}
		});
		// The row and its text both call initViews, so a tap on either opens the welcome page.
		welcomeLayout = (LinearLayout) findViewById(R.id.about_wel_layout);
		welcomeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initViews();
			}
		});
		welcomeText = (TextView) findViewById(R.id.about_wel_text);
		welcomeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initViews();
			}
		});
		// Both the row and its text call initTitleSwitch, which opens LCIntroduceActivity.
		introduceLayout = (LinearLayout) findViewById(R.id.about_introduce_layout);
		introduceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initTitleSwitch();
			}
		});
		introduceText = (TextView) findViewById(R.id.about_intr_text);
		introduceText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initTitleSwitch();
			}
		});
		// Both the row and its text call openVersionInfoPage.
		versionInfoLayout = (LinearLayout) findViewById(R.id.about_versioninfo_layout);
		versionInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openVersionInfoPage();
			}
		});
		versionInfoText = (TextView) findViewById(R.id.about_versioninfo_text);
		versionInfoText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openVersionInfoPage();
			}
		});

		TextView version = (TextView) findViewById(R.id.more_about_version);
		ThemeManager.getInstance(this).applyTextColor(version,
				getString(R.string.theme_blue_button_color));
		// The versionName is appended to the version label string. If the package lookup fails,
		// the label keeps its layout text and only the stack trace is printed.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version.setText(getString(R.string.more_about_version)
					+ info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ImageView phoneImage = (ImageView) findViewById(R.id.about_phone);
		ThemeManager.getInstance(this).applyImage(phoneImage, "about_phone");
		
		ImageView phoneIndicator = (ImageView) findViewById(R.id.introduce_detail);
		ThemeManager.getInstance(this).applyImage(phoneIndicator, "list_item_detail_indicator");
		ImageView phoneIndicator1 = (ImageView) findViewById(R.id.about_detail);
		ThemeManager.getInstance(this).applyImage(phoneIndicator1, "list_item_detail_indicator");
		ImageView phoneIndicator2 = (ImageView) findViewById(R.id.about_versioninfo_detail);
		ThemeManager.getInstance(this).applyImage(phoneIndicator2, "list_item_detail_indicator");
		// Called last, after every view above has been found and given its themed color or image.
		applyCurrentTheme();
		
	}
	@Override
	protected int getLayoutId() {
		return R.layout.lcabout_view;
	}

	@Override
	protected int getTitleRes() {
		return R.string.more_about_title;
	}

	/**
	 * 跳转欢迎页
	 */
	private void initViews() {
		// Opens IntroActivity with the boolean extra "inabout" set to true, which lets that page
		// tell this launch apart from others.
		Intent intent = new Intent(LCAboutActivity.this, IntroActivity.class);
		intent.putExtra("inabout", true);
		startActivity(intent);
	}

	/**
	 * 跳转引导页
	 */
	private void initTitleSwitch() {
		// Asks the VM to collect garbage before the guide page starts; the VM is free to ignore
		// the request.
		System.gc();
		Intent secondscreen = new Intent(LCAboutActivity.this,
				LCIntroduceActivity.class);
		startActivity(secondscreen);
	}
	
	/**
	 * 打开版本信息页
	 */
	private void openVersionInfoPage() {
		Intent intent = new Intent(LCAboutActivity.this,
				LCVersionInfoActivity.class);
		startActivity(intent);
	}


	/**
	 * This page sends no API requests, so both handler hooks are left empty.
	 */
	@Override
	protected void setApiHandler() {

	}

	@Override
	protected void setUIHandler() {

	}


}
