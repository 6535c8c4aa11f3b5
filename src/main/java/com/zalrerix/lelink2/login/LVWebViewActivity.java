/*
 * Shows a web page inside the app under a back bar. onCreate inflates the layout, lets
 * setUIHandler find the views and wire the bar to onReturnKeyDown, then loads the URL extra and
 * applies the theme; setApiHandler is empty because the screen sends no request.
 */
package com.zalrerix.lelink2.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;

/**
 * Shows the page from the "webview_url" extra under the title from the "webview_title_name" extra.
 */
public class LVWebViewActivity extends LVBaseActivity {

	private RelativeLayout returnLayout = null;
	private WebView webView = null;

	@Override
	protected void setApiHandler() {
	}

	@Override
	protected void setUIHandler() {
		returnLayout = (RelativeLayout) findViewById(R.id.return_layout);
		returnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onReturnKeyDown();
			}
		});
		((TextView) findViewById(R.id.page_title)).setText(getIntent().getStringExtra("webview_title_name"));

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lvwebview_view);
		setUIHandler();
		// webView is only assigned inside setUIHandler, so the page can be loaded only after that
		// call.
		webView.loadUrl(getIntent().getStringExtra("webview_url"));
		applyCurrentTheme();
	}
}
