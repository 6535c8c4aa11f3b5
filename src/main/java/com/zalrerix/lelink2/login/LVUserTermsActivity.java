/*
 * Shows the user terms page in a WebView, with a title-bar back area that calls onReturnKeyDown.
 */
package com.zalrerix.lelink2.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;

public class LVUserTermsActivity extends LVBaseActivity {

	private FrameLayout backLayout = null;
	private WebView webView = null;
	
	@Override
	protected void setApiHandler() {
	}

	@Override
	protected void setUIHandler() {
		backLayout = (FrameLayout) findViewById(R.id.actionbar_left_layout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onReturnKeyDown();
			}
		});

		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_terms);
		// Must run after setContentView so the views exist, and before loadUrl, which needs
		// webView assigned.
		setUIHandler();
		// The replace drops the version segment and leaves the host and port with a trailing
		// slash, so the page name attaches directly after it.
		String fssEndpoint =  "terms.example:443/v1".replace("v1", "");
		String urlTerms = "https://"+fssEndpoint+"terms.html";
		webView.loadUrl(urlTerms);
		applyCurrentTheme();
	}
}
