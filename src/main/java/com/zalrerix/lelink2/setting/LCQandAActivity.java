/*
 * Shows a web page whose URL and title come from the "url" and "name" intent extras. It uses a
 * WebView built in code and added to a container from the layout. Links open inside the same
 * WebView, and both back controls finish the activity. When real and app display heights differ,
 * the container height is set from the app display height.
 */
package com.zalrerix.lelink2.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;

public class LCQandAActivity extends LVBaseActivity {

	private RelativeLayout returnLayout;// 返回区域
	private ImageView returnButton;// 返回按钮
	private TextView pageTitle;// 页面名称
	private WebView webView;
	private FrameLayout webViewContainer;// webview容器
	/**
	 * Returning true for every URL keeps navigation inside this WebView. Non-empty URLs are loaded
	 * here, and empty ones are dropped.
	 */
	private class UrlLoadingWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!TextUtils.isEmpty(url)) {
				view.loadUrl(url);
			}
			return true;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcqa_view);

		returnLayout = (RelativeLayout) findViewById(R.id.return_layout);
		returnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
		returnButton = (ImageView) findViewById(R.id.return_button);
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});

		pageTitle = (TextView) findViewById(R.id.page_title);
		pageTitle.setText(getIntent().getStringExtra("name"));
		webViewContainer = (FrameLayout) findViewById(R.id.jion_in_webView);

		// 如果只能遍历到目前使用的view来判断是否有虚拟导航按键,就只好硬编码高度了
		if (hasNavigationBar()) {
			ViewGroup.LayoutParams layoutParams = webViewContainer.getLayoutParams();
			// The container is shrunk to 200 px less than the app display height. For example, a
			// 1794 px display height gives a 1594 px container.
			layoutParams.height = getScreenHeight()-200;
			webViewContainer.setLayoutParams(layoutParams);
		}
	
		webView = new WebView(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);

		webView.setLayoutParams(params);
		webViewContainer.addView(webView);

		WebSettings settings = webView.getSettings();
		// Enables JavaScript, zoom controls, wide-viewport overview scaling, script-opened
		// windows, plugins and DOM storage for the loaded page.
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new UrlLoadingWebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	public void goBack() {
		this.finish();
	}

	@SuppressLint("NewApi")
	private boolean hasNavigationBar() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		display.getRealMetrics(realDisplayMetrics);

		int realHeight = realDisplayMetrics.heightPixels;
		DisplayMetrics displayMetrics = new DisplayMetrics();

		try {
			display.getMetrics(displayMetrics);
		} catch (Exception e) {
			return false;
		}

		int displayHeight = displayMetrics.heightPixels;

		return (realHeight - displayHeight) > 0;
	}

	@SuppressLint("NewApi")
	private int getScreenHeight() {
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		display.getRealMetrics(realDisplayMetrics);

		DisplayMetrics displayMetrics = new DisplayMetrics();

		try {
			display.getMetrics(displayMetrics);
		} catch (Exception e) {
			return 0;
		}

		int displayHeight = displayMetrics.heightPixels;
		return displayHeight;
	}

	@Override
	protected void setApiHandler() {
	}
	
	@Override
	protected void setUIHandler() {
	}
}
