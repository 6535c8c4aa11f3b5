/*
 * Opens an order page in a WebView: the page for one camera when a camera_id extra is given, the
 * general order page otherwise, with the API session cookie set for ApiUrls.BASE_URL. The start
 * URL is kept in expectedUrl and onPageFinished keeps currentUrl. goBackIfPossible compares the
 * two, so the back key and home button walk the WebView history but ask for confirmation before
 * leaving the start page. Every prompt shares the exitDialog field, which the four listener fields
 * dismiss. kjb: URLs from the page close the screen, prompt for re-login through logout, or show
 * an unsupported-operation toast.
 */
package com.zalrerix.lelink2.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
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
public class RenewalFeesActivity extends BaseActivity {
	private WebView webView;
	private RelativeLayout loadingLayout;
	String cameraId;
	/**
	 * Start page when no camera_id is given.
	 */
	String defaultUrl = ApiUrls.ORDER_SELECT_URL;
	/**
	 * Prefix of the per-camera start page; the camera id is appended as it is.
	 */
	String baseUrl = ApiUrls.ORDER_SELECT_CAMERA_URL;
	SharedPreferences preferences;
	/**
	 * URL of the last page that finished loading; null until the first onPageFinished.
	 */
	String currentUrl;// 当前url;
	/**
	 * Start URL, set once in setupWebView and compared with currentUrl in goBackIfPossible.
	 */
	String expectedUrl;
	/**
	 * Holds whichever prompt was created last; the listener fields dismiss through it, so each
	 * path assigns it before show.
	 */
	private MessageDialog exitDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cameraId = null;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_renewalfees);
		cameraId = this.getIntent().getStringExtra("camera_id");
		preferences = getSharedPreferences("LeLink-Config",
				Activity.MODE_PRIVATE);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);

		getTopBar().setTitle(getString(R.string.more_renewal_fees));
		// Unlike home and back, this button always asks to exit, even when the WebView has
		// history.
		getTopBar().addActionButton(1012, R.drawable.overbutton, new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog = new MessageDialog(RenewalFeesActivity.this);
				exitDialog.setMessage((CharSequence) "是否退出续费记录?");
				exitDialog.setTwoButtonsAutoDismiss("取消", cancelExitListener,
						"确定", confirmExitListener);
				exitDialog.show();
			}
		});
		getTopBar().setOnHomeClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With history, goBackIfPossible either goes back or shows the exit prompt itself,
				// so this branch covers only an empty history.
				if (!goBackIfPossible()) {
					exitDialog = new MessageDialog(RenewalFeesActivity.this);
					exitDialog.setMessage((CharSequence) "是否退出续费记录?");
					exitDialog.setTwoButtonsAutoDismiss("取消",
							cancelExitListener, "确定", confirmExitListener);
					exitDialog.show();
				}
			}
		});
		loadingLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutLoading);
		setupWebView(webView);
	}

	private void setupWebView(WebView webView) {
		webView.setWebChromeClient(new WebChromeClient() {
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

			@Override
			public void onReceivedTitle(WebView view, String title) {
				getTopBar().setTitle(title);
			}
		});

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		CookieManager.getInstance().setAcceptCookie(true);
		String cookie = ApiClient.getCookie();
		CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, cookie);
		// Syncs CookieManager's cookies to storage through CookieSyncManager before the first page
		// is requested.
		CookieSyncManager.createInstance(this).sync();
		// Example: a camera_id of 42 loads baseUrl followed by 42 and records that same string as
		// expectedUrl; a null or empty id uses defaultUrl.
		if (cameraId == null || cameraId.isEmpty()) {
			webView.loadUrl(defaultUrl);
			expectedUrl = defaultUrl;
		} else {
			webView.loadUrl(baseUrl + cameraId);
			expectedUrl = baseUrl + cameraId;
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String urlStr = url.trim();
				if (urlStr.startsWith("kjb:")) {
					String extranstr = urlStr.substring(4);
					if (extranstr.equalsIgnoreCase("close")) {
						// Stops any load in progress before the activity finishes.
						view.stopLoading();
						finish();
					} else if (extranstr.equalsIgnoreCase("refresh_token")) {
						view.stopLoading();
						// The re-login prompt reuses exitDialog, so the refresh listeners dismiss
						// it the same way the exit listeners do.
						exitDialog = new MessageDialog(RenewalFeesActivity.this);
						exitDialog.setTitle("提示");
						exitDialog.setMessage((CharSequence) "验证失败,请重新登录.");
						exitDialog.setTwoButtonsAutoDismiss("取消",
								cancelRefreshListener, "确定",
								confirmRefreshListener);
						exitDialog.show();
					} else {
						Toast.makeText(RenewalFeesActivity.this, "当前版本不支持此操作",
								Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Pages whose URL contains alipay never show the loading overlay; every other page
				// shows it until onPageFinished.
				if (url.contains("alipay")) {
					loadingLayout.setVisibility(View.GONE);
				} else {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingLayout.setVisibility(View.GONE);
				// Recorded only after a full load, so goBackIfPossible compares against the page
				// last finished.
				currentUrl = url;
				super.onPageFinished(view, url);
			}
			
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: it walks the history, or it shows the exit prompt on the start
		// page or when no history is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (goBackIfPossible())
				return true;
			else {
				exitDialog = new MessageDialog(RenewalFeesActivity.this);
				exitDialog.setMessage((CharSequence) "是否退出续费记录?");
				exitDialog.setTwoButtonsAutoDismiss("取消", cancelExitListener,
						"确定", confirmExitListener);
				exitDialog.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean goBackIfPossible(){
		if(webView!=null&&webView.canGoBack()){
			// Logs both URLs under tag ABC before the start-page check.
			Log.i("ABC", "extUrl:"+currentUrl+",urls:"+expectedUrl);
			// on the start page, ask before leaving instead of navigating back
			if(currentUrl.equals(expectedUrl)||currentUrl.equals("http://api.example/v1/order/select")){
				exitDialog = new MessageDialog(RenewalFeesActivity.this);
				exitDialog.setMessage((CharSequence) "是否退出续费记录?");
				exitDialog.setTwoButtonsAutoDismiss("取消",cancelExitListener, "确定", confirmExitListener);
				exitDialog.show();
			}else
				webView.goBack();
			return true;
		}else
			return false;
	}
	
	View.OnClickListener cancelExitListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			exitDialog.dismiss();
		}
	};
	View.OnClickListener confirmExitListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			exitDialog.dismiss();
			finish();
		}
	};
	View.OnClickListener cancelRefreshListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			exitDialog.dismiss();
		}
	};
	View.OnClickListener confirmRefreshListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 执行注销操作
			ApiClient.sendRequestWithAuth(null, new LogoutRequest(), new HttpResponse2(1023));
			logout();
			// Dismissed after logout() has already called finish().
			exitDialog.dismiss();
		}
	};
	@Override
	protected void onDestroy() {
		// Only the WebView cache is cleared here; the cookies set in setupWebView stay in
		// CookieManager.
		webView.clearCache(true);
		super.onDestroy();
	}

	/**
	 * Local sign-out: sends the unsubscribe action to LVMessageService, blanks the stored password
	 * when settings exist, calls FBaseActivity.onLogout, then opens the login screen and finishes.
	 */
	public void logout() {
		Intent messageService = new Intent(getApplicationContext(),
				LVMessageService.class);
		messageService.setAction("unsubscribe");
		startService(messageService);

		if (ApiClient.getSettings(RenewalFeesActivity.this) != null) {
			ApiClient.getSettings(RenewalFeesActivity.this).edit()
					.putString("password", "").commit();
		}
		// 把当前的activity的返回数据设置为RESULT_OK
		this.setResult(Activity.RESULT_OK);
		FBaseActivity.onLogout();
		// 启动到LeVision登录界面
		startActivity(new Intent(getApplicationContext(),
				LVLoginActivity.class));
		finish();
	}

}
