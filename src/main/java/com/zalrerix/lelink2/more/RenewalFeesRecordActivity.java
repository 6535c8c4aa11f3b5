/*
 * Shows the renewal record page in a WebView with the session cookie injected, and asks for
 * confirmation before the screen is left. onCreate drops the window title, sets the layout and
 * configures a top bar whose action and home buttons lead to the same exit prompt. It then calls
 * initWebView to set the cookie, load the page and install clients. Back and home first step back
 * through WebView history and only prompt when none is left. A kjb:refresh_token link opens a
 * re-login prompt whose confirm runs logout. The dialog field holds the prompt built last, and
 * every listener dismisses that one.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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
import com.zalrerix.lelink2.base.BaseActivity;
import com.zalrerix.lelink2.base.FBaseActivity;
import com.zalrerix.lelink2.login.LVLoginActivity;
import com.zalrerix.lelink2.mqtt.LVMessageService;
import com.zalrerix.lelink2.util.ApiUrls;
import com.zalrerix.lelink2.widget.MessageDialog;

@SuppressLint("SetJavaScriptEnabled")
public class RenewalFeesRecordActivity extends BaseActivity {
	SharedPreferences prefs;
	private MessageDialog dialog;
	private WebView webView;
	private RelativeLayout loadingLayout;

	/**
	 * Behaves the same as dismissListener: only the current dialog is closed.
	 */
	OnClickListener cancelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

	/**
	 * Dismisses the dialog and closes this screen. It serves the exit prompt.
	 */
	OnClickListener exitListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			finish();
		}
	};

	OnClickListener dismissListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};
	
	/**
	 * Sends the logout request, and logout then ends every activity and opens the login screen;
	 * only after that is the dialog dismissed.
	 */
	OnClickListener logoutListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ApiClient.sendRequestWithAuth( null , new LogoutRequest(),
                    new HttpResponse2( 1023 ));
			logout();
			dialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_renewalfees);

		prefs = getSharedPreferences("LeLink-Config", Context.MODE_PRIVATE);

		webView = (WebView) findViewById(R.id.webView1);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);

		getTopBar().setTitle(getString(R.string.more_renewal_fees_record));
		// The action button asks for confirmation at once, even when the WebView has history to go
		// back through.
		getTopBar().addActionButton(1012, R.drawable.overbutton, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new MessageDialog(RenewalFeesRecordActivity.this);
				dialog.setMessage("是否退出续费记录?");
				dialog.setTwoButtonsAutoDismiss("取消", cancelListener, "确定",
						exitListener);
				dialog.show();
			}
		});

		getTopBar().setOnHomeClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home steps back a page when it can; the exit prompt appears only when no history
				// is left.
				if (!goBackInWebView()) {
					dialog = new MessageDialog(RenewalFeesRecordActivity.this);
					dialog.setMessage("是否退出续费记录?");
					dialog.setTwoButtonsAutoDismiss("取消", cancelListener,
							"确定", exitListener);
					dialog.show();
				}
			}
		});

		loadingLayout = ((RelativeLayout) findViewById(R.id.RelativeLayoutLoading));
		loadingLayout.setVisibility(View.VISIBLE);
		initWebView(webView);
	}

	private void initWebView(WebView webView) {
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				getTopBar().setTitle(title);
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
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}
		});

		webView.getSettings().setUseWideViewPort(true);
		// 禁用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		CookieManager.getInstance().setAcceptCookie(true);
		// 获取cookie
		String cookie = ApiClient.getCookie();
		CookieManager cookieManager = CookieManager.getInstance();
		// The cookie is set for BASE_URL while the page loaded is ORDER_RENEW_URL. The sync call
		// flushes the cookie before loadUrl runs.
		cookieManager.setCookie(ApiUrls.BASE_URL, cookie);
		CookieSyncManager.createInstance(this).sync();

		webView.loadUrl(ApiUrls.ORDER_RENEW_URL);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load.
				handler.cancel();
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.getCookie(url);
				String turl = url.trim();

				// substring(4) drops "kjb:", so "kjb:refresh_token" yields "refresh_token".
				// Matching ignores case and, through the trim, surrounding spaces.
				if (turl.startsWith("kjb:")) {
					// 以kjb:开头的自定义协议
					if (turl.substring(4).equalsIgnoreCase("close")) {
						// 关闭返回
						RenewalFeesRecordActivity.this.finish();

					} else if (turl.substring(4).equalsIgnoreCase("refresh_token")) {// 过期，重新登陆
						// Loading is stopped so the page does not keep loading behind the prompt.
						view.stopLoading();
						dialog = new MessageDialog(
								RenewalFeesRecordActivity.this);
						dialog.setTitle("提示");
						dialog.setMessage("验证失败,请重新登录.");
						// Confirming here logs out through logoutListener and opens the login
						// screen.
						dialog.setTwoButtonsAutoDismiss("取消", dismissListener,
								"确定", logoutListener);
						dialog.show();
					} else {
						// 未知指令
						Toast.makeText(RenewalFeesRecordActivity.this, "当前版本不支持此操作",
								Toast.LENGTH_LONG).show();
					}

				} else {
					// Every other link loads in this WebView, and returning true keeps the system
					// from handling any URL.
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The loading overlay covers each page from start to finish.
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
		// With history the key goes back a page and is consumed;
		// otherwise the exit prompt is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (goBackInWebView()) {
				return true;
			} else {
				dialog = new MessageDialog(this);
				dialog.setMessage("是否退出续费记录?");
				dialog.setTwoButtonsAutoDismiss("取消", cancelListener, "确定",
						exitListener);
				dialog.show();
				// The key is consumed in both branches, so the base handler only sees other keys.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean goBackInWebView() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	/**
	 * Removing all cookies also drops the session cookie set in initWebView, for every WebView in
	 * the app.
	 */
	@Override
	protected void onDestroy() {
		// 清空webview的缓存
		webView.clearCache(true);
		// 清除所有cookie
		CookieManager.getInstance().removeAllCookie();
		super.onDestroy();
	}

	/**
	 * Local logout: sends the unsubscribe action to LVMessageService, blanks the stored password
	 * when settings exist, sets RESULT_OK, closes all activities and starts the login screen.
	 */
	public void logout() {
		// 取消订阅
        Intent intent = new Intent( getApplicationContext() , LVMessageService.class );
        intent.setAction( "unsubscribe" );
        startService(intent);
        // 清除密码
        if( ApiClient.getSettings( this ) != null )
        	ApiClient.getSettings( this ).edit().putString( "password" , "" ).commit();
        
        // RESULT_OK is set before finish so a caller waiting on a result receives it.
        setResult( RESULT_OK );
        FBaseActivity.finishAllActivities();
        startActivity( new Intent( getApplicationContext() , LVLoginActivity.class ));
        finish();
	}
}
