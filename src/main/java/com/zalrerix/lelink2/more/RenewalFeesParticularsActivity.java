/*
 * Shows a server page in a WebView with the app's session cookie injected, and turns links using
 * the kjb: scheme into native actions. onCreate enables JavaScript and zoom and hands the view to
 * initWebView. initWebView sets the cookie, starts the load and installs clients that track the
 * page title and toggle a loading overlay. A kjb:refresh_token link opens a dialog whose confirm
 * button sends a logout request and runs initViews to return to the login screen. onDestroy clears
 * the cache and every cookie.
 */
package com.zalrerix.lelink2.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LogoutRequest;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.base.FBaseActivity;
import com.zalrerix.lelink2.login.LVLoginActivity;
import com.zalrerix.lelink2.mqtt.LVMessageService;
import com.zalrerix.lelink2.util.ApiUrls;
import com.zalrerix.lelink2.widget.MessageDialog;

@SuppressLint( "SetJavaScriptEnabled" )
public class RenewalFeesParticularsActivity extends BaseSecondaryActivity{
	
	private WebView webView;
	private RelativeLayout  loadingLayout;
	SharedPreferences prefs;
	private MessageDialog dialog;
	
	/**
	 * Both listeners dismiss the dialog field, which is only assigned when the refresh_token
	 * prompt is built, so they rely on that prompt having been shown.
	 */
	View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};
	
	View.OnClickListener confirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The logout request is sent first; initViews then clears local login state and leaves
			// for the login screen.
			ApiClient.sendRequestWithAuth( null , new LogoutRequest(),
                    new HttpResponse2( 1023 ));
			initViews();
			dialog.dismiss();
		}
	};
	
	@Override
	protected String getTitleText() {
		return getString(R.string.more_renewal_fees_particulars);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("LeLink-Config", Context.MODE_PRIVATE);
		
		// The view lookups expect the layout named by getLayoutId to be set during super.onCreate.
		webView = (WebView)findViewById(R.id.webView1);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		loadingLayout = ((RelativeLayout) findViewById(R.id.RelativeLayoutLoading));
		loadingLayout.setVisibility(View.VISIBLE);
		initWebView(webView);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_renewalfees;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WebView webView) {
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The activity title follows the title of whichever page is loaded.
				RenewalFeesParticularsActivity.this.setTitle(title);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});

		webView.getSettings().setUseWideViewPort(true);
		// 禁用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		CookieManager.getInstance().setAcceptCookie(true);
		String cookie = ApiClient.getCookie();
		
		CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is set before loadUrl so the first request already carries the session.
        cookieManager.setCookie(ApiUrls.SERVICE_DETAIL_URL, cookie);   
		
		webView.loadUrl(ApiUrls.SERVICE_DETAIL_URL);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.getCookie(url);
				
				// Trimming lets a link with surrounding spaces still match the prefix.
				// substring(4) drops the four-character "kjb:", so "kjb:close" yields "close",
				// which is compared ignoring case.
				String turl = url.trim();

				if (turl.startsWith("kjb:")) {
					// 以kjb:开头的自定义协议
					if (turl.substring(4).equalsIgnoreCase("close")) {
						// 关闭返回
						RenewalFeesParticularsActivity.this.finish();
					}else if (turl.substring(4).equalsIgnoreCase("refresh_token")) {//过期，重新登陆
						view.stopLoading();
						dialog = new MessageDialog(
								RenewalFeesParticularsActivity.this);

						dialog.setMessage("验证失败,请重新登录.");
						dialog.setTwoButtonsAutoDismiss("取消",
								cancelListener, "确定", confirmListener);
						dialog.show();
					}else{
						// 未知指令
						Toast.makeText(RenewalFeesParticularsActivity.this, "当前版本不支持此操作", Toast.LENGTH_SHORT).show();
					}

				} else {
					// Ordinary links load in this same WebView. Returning true for every URL keeps
					// all navigation inside this screen.
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The overlay is shown at the start of every page load, including link loads, and
				// hidden when the page finishes.
				loadingLayout.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingLayout.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and closes the screen
		// only when there is no history left.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (goBackInWebView()) {
				return true;
			}
			// After finish, the key still goes on to the base handler.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean goBackInWebView(){
		if (webView != null&&webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// 清空webview的缓存
		webView.clearCache(true);
		// 清除所有cookie
		CookieManager.getInstance().removeAllCookie();
		super.onDestroy();
	}
	
	/**
	 * Logs the user out locally. It sends the unsubscribe action to LVMessageService and blanks
	 * the stored password, then closes every activity through FBaseActivity and opens the login
	 * screen.
	 */
	public void initViews() {
		// 取消订阅
		Intent intent = new Intent(getApplicationContext(),
				LVMessageService.class);
		intent.setAction("unsubscribe");
		startService(intent);
		// 清除密码
		if (ApiClient.getSettings(this) != null) {
			// When the settings are null, the stored password is left as it is.
			ApiClient.getSettings(this).edit().putString("password", "")
					.commit();
		}

		// RESULT_OK is set before finishing so a caller that started this screen for a result
		// receives it.
		setResult(RESULT_OK);
		FBaseActivity.finishAllActivities();
		startActivity(new Intent(getApplicationContext(),
				LVLoginActivity.class));
		finish();
	}
}
