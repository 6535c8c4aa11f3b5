/*
 * Shows a web page whose URL and initial title come from the linkurl and title intent extras, in a
 * WebView with JavaScript enabled and the API session cookie set. The page can send kjb: URLs to
 * close the screen or to ask for re-login, which runs logout and opens the login screen. The top
 * bar's home button and the back key step back through the WebView history first and close the
 * activity when there is none, while the extra action button closes it at once. A loading overlay
 * shows while pages load, and leaving the screen clears the WebView cache and every cookie in
 * CookieManager.
 */
package com.zalrerix.lelink2.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import com.zalrerix.lelink2.base.BaseActivity;
import com.zalrerix.lelink2.base.FBaseActivity;
import com.zalrerix.lelink2.login.LVLoginActivity;
import com.zalrerix.lelink2.mqtt.LVMessageService;
import com.zalrerix.lelink2.util.ApiUrls;
import com.zalrerix.lelink2.widget.MessageDialog;

@SuppressLint("SetJavaScriptEnabled")
public class MarketingActivity extends BaseActivity {
	private WebView webView;
	private RelativeLayout loadingLayout;
	SharedPreferences preferences;
	String linkUrl;
	String pageTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_renewalfees);
		
		Intent intent=getIntent();
		linkUrl=intent.getStringExtra("linkurl");
		pageTitle=intent.getStringExtra("title");
		
		preferences=getSharedPreferences("LeLink-Config", Activity.MODE_PRIVATE);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Initial title from the intent; onReceivedTitle replaces it with the title of each loaded
		// page.
		getTopBar().setTitle(pageTitle);
		// Action button 1012 finishes without going back through the history.
		getTopBar().addActionButton(1012, R.drawable.overbutton, new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTopBar().setOnHomeClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// goBackIfPossible returns false only when the WebView has no history, so home
				// then closes the screen.
				if(!goBackIfPossible())
					finish();
			}
		});
		loadingLayout=(RelativeLayout) findViewById(R.id.RelativeLayoutLoading);
		// Visible from the start so the overlay covers the first load until onPageFinished hides
		// it.
		loadingLayout.setVisibility(View.VISIBLE);
		
		setupWebView(webView);
	}
	
	private void setupWebView(WebView webView){
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				getTopBar().setTitle(title);
			}
		});
		
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		CookieManager.getInstance().setAcceptCookie(true);
		String cookie=ApiClient.getCookie();
		// The ApiClient session cookie is stored under ApiUrls.ORDER_RENEW_URL, so CookieManager
		// sends it with requests that fall within that URL's domain and path.
		CookieManager.getInstance().setCookie(ApiUrls.ORDER_RENEW_URL, cookie);
		
		ConnectivityManager con=(ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo=con.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active; in that case, or when it is
		// not connected, nothing is loaded and the dialog's only button finishes the activity.
		if(netInfo!=null&&netInfo.isConnected()){
			webView.loadUrl(linkUrl);
    	}else{			
			MessageDialog dialog=new MessageDialog(this);
			dialog.setCancelable(false);
			dialog.setMessageLeftAligned("网络已断开，请检查您的网络。");
			dialog.setSingleButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			dialog.show();
    	}
		
		// Each kjb: URL is a command from the page: "close" finishes, "refresh_token" offers a
		// re-login, and any other command shows an unsupported-operation toast. Matching is
		// case-insensitive after trimming. kjb: URLs are consumed; every other URL returns the
		// default result.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				@SuppressWarnings("unused")
				String cookiestr=CookieManager.getInstance().getCookie(url);
				
				String urlStr=url.trim();
				if(urlStr.startsWith("kjb:")){
					// Drops the four-character kjb: prefix, e.g. kjb:Close becomes Close, which
					// matches close.
					String extranstr=urlStr.substring(4);
					if(extranstr.equalsIgnoreCase("close")){
						finish();
					}else if(extranstr.equalsIgnoreCase("refresh_token")){
						// Stops the current load while the re-login prompt is shown; choosing
						// cancel only dismisses the dialog and leaves the page as it is.
						view.stopLoading();
						new AlertDialog.Builder(MarketingActivity.this)
						.setIcon(R.drawable.help_ico)
						.setTitle("提示")
						.setMessage("验证失败,请重新登录.")
						.setNeutralButton("取消", null)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//执行注销操作
									ApiClient.sendRequestWithAuth(null, new LogoutRequest(), new HttpResponse2(1023));
									logout();
								}
							})
						.show()
						.setCanceledOnTouchOutside(true);
					}else{
						Toast.makeText(MarketingActivity.this, "当前版本不支持此操作", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling refuses the load on any certificate error, so that page is not
				// loaded.
				handler.cancel();
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
		// Back first walks the WebView history; with none left it finishes and still passes the
		// key on to super.
		if((keyCode == KeyEvent.KEYCODE_BACK)){
			if(goBackIfPossible())
				return true;
			else
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean goBackIfPossible(){
		if(webView!=null&&webView.canGoBack()){
			webView.goBack();
			return true;
		}else
			return false;
	}
	
	@Override
	protected void onDestroy() {
		webView.clearCache(true);
		// CookieManager is shared by every WebView in the process, so this removes the session
		// cookie set in setupWebView and any cookie other screens stored.
		CookieManager.getInstance().removeAllCookie();
		super.onDestroy();
	}
	
	/**
	 * Signs the user out locally: sends the unsubscribe action to LVMessageService, blanks the
	 * stored password, calls FBaseActivity.onLogout, then replaces this screen with the login
	 * screen.
	 */
	public void logout() {
		Intent messageService=new Intent(getApplicationContext(), LVMessageService.class);
		messageService.setAction("unsubscribe");
		startService(messageService);
		
		// getSettings is called again for the edit; the password is cleared only when settings
		// exist.
		if (ApiClient.getSettings(MarketingActivity.this) != null) {
			ApiClient.getSettings(MarketingActivity.this).edit().putString("password", "").commit();
		}
		//把当前的activity的返回数据设置为RESULT_OK
		this.setResult(Activity.RESULT_OK);
		FBaseActivity.onLogout();
		//启动到LeVision登录界面
		startActivity(new Intent(getApplicationContext(), LVLoginActivity.class));
		finish();
	}
}
