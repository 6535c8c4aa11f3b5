/*
 * Shows a banner page in a WebView built at runtime and routes its link clicks through
 * BannerWebViewClient, which can start a share flow, open camera settings or change the title. The
 * share flow reports the click with sendShareRequest, then shows the share panel if
 * ApiConfig.accessToken is set, or else requests a WeChat login and marks pendingShare so onResume
 * shows the panel once a token exists. Network results return as messages on apiHandler, keyed by
 * the codes given to HttpResponse2. Device ids containing advertisement_banner get a different
 * theme, title bar and poster flag.
 */
package com.zalrerix.lelink2.cameras;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.AdClickRequest;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.SendPackRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.camera.LCNewCameraSettingActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.ShareHelper;
import com.zalrerix.lelink2.util.StatusBarHelper;
import com.zalrerix.lelink2.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class BannerDetailActivity extends LVBaseActivity {
	private RelativeLayout backButton;
	private RelativeLayout enjoyTextLayout;
	private RelativeLayout titleBar;
	private TextView titleText;
	private FrameLayout webContainer;
	private WebView webView;
	private int sdkVersion; // SDK版本，小于19为4.4版本以下

	/**
	 * Holds the stored bClickedPoster value as read on this visit, before it is set to true.
	 */
	private boolean clickedPoster = false;
	private String cameraId = ""; // 摄像机ID
	private String cameraName = ""; // 摄像机名称

	private CameraInfo bannerInfo = null;
	private ShareHelper shareHelper = null;
	/**
	 * Set when a share link arrives without an access token; onResume then shows the share panel,
	 * and a successful share clears it.
	 */
	private Boolean pendingShare = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The intent must carry a bannerinfo extra: the theme choice here and setUIHandler below
		// both read it.
		bannerInfo = (CameraInfo) getIntent().getSerializableExtra("bannerinfo");
		if (bannerInfo.getDeviceId().contains("advertisement_banner")) { // 广告海报
			setTheme(R.style.AppTheme);
		} else {
			setTheme(R.style.Theme_Timetodo);
		}

		// The theme and the no-title feature are applied before super.onCreate and setContentView,
		// because Android honours window features only when they are requested before the content
		// view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_detail);
		sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);

		// 摄像机ID
		cameraId = getIntent().getStringExtra("camera_id");
		// 摄像机名称
		cameraName = getIntent().getStringExtra("camera_name");

		shareHelper = new ShareHelper(this);
		// setUIHandler assigns titleBar and the other views, so it has to run before the branches
		// below touch titleBar.
		setUIHandler();

		if (bannerInfo.getDeviceId().contains("advertisement_banner")) { // 广告海报

			// On an advertisement banner's first visit bClickedPoster is stored as true;
			// clickedPoster keeps the earlier value, so it is false only on that visit.
			if (ApiClient.getSettings(this) != null) {
				clickedPoster = ApiClient.getSettings(this).getBoolean(
						"bClickedPoster", false);
				// 如果该字段为假（未点击过海报）则进行点击赋值操作
				if (clickedPoster == false) {
					ApiClient.getSettings(this).edit()
							.putBoolean("bClickedPoster", true)
							.commit();
				}
			}
			// 高度适配
			RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.pxToDp(this, 46.0F));
			titleBar.setLayoutParams(bParams);
			applyCurrentTheme();
		} else {
			StatusBarHelper statusBarHelper = new StatusBarHelper(this);
			statusBarHelper.enableStatusBarTint(true);
			statusBarHelper.enableNavigationBarTint(true);
			statusBarHelper
					.setTintColor(getResources().getColor(R.color.banner_title_background));
			statusBarHelper.setTintDrawable(R.drawable.my_tint_drawable);
			statusBarHelper.setNavigationBarTintColor(0);
			// 高度适配
			if (sdkVersion < 19) {
				RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.pxToDp(this, 46.0F));
				titleBar.setLayoutParams(aParams);
				titleBar.setBackgroundColor(getResources().getColor(
						R.color.banner_title_background));
			}
		}
	}

	@Override
	protected void setApiHandler() {
		// Dispatches API results by message code: 1102 is the code sendShareRequest gives its
		// HttpResponse2 and 1107 the code submitShareData gives; any other code is ignored.
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1102:
					onShareRequestResult(msg);
					break;
				case 1107:
					onWeChatInfoResult(msg);
					break;
				default:
					break;
				}
			}
		};
	}

	@SuppressLint("NewApi")
	private boolean hasNavigationBar() {
		// Compares the full physical display height with the height available to apps; a positive
		// gap, such as 1920 real against 1794 usable pixels, counts as a navigation bar.
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics realMetrics = new DisplayMetrics();
		display.getRealMetrics(realMetrics);
		int realHeight = realMetrics.heightPixels;
		DisplayMetrics metrics = new DisplayMetrics();
		try {
			display.getMetrics(metrics);
		} catch (Exception e) {
			return false;
		}
		return realHeight - metrics.heightPixels > 0;
	}

	@SuppressLint("NewApi")
	private int getScreenHeight() {
		// Returns the usable display height in pixels, or 0 if the metrics cannot be read.
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics realMetrics = new DisplayMetrics();
		display.getRealMetrics(realMetrics);
		DisplayMetrics metrics = new DisplayMetrics();
		try {
			display.getMetrics(metrics);
		} catch (Exception e) {
			return 0;
		}
		return metrics.heightPixels;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void setUIHandler() {
		titleBar = (RelativeLayout) findViewById(R.id.title);

		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("活动主页");

		backButton = (RelativeLayout) findViewById(R.id.returnImage);
		enjoyTextLayout = (RelativeLayout) findViewById(R.id.enjoytext);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		enjoyTextLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		if (!bannerInfo.getDeviceId().contains("advertisement_banner")) {
			enjoyTextLayout.setVisibility(View.GONE);
		} else {
			enjoyTextLayout.setVisibility(View.VISIBLE);
			titleText.setText("");
		}

		webContainer = (FrameLayout) findViewById(R.id.jion_in_webView);
		// With a navigation bar present, the web container is sized to the usable height minus 200
		// pixels.
		if (hasNavigationBar()) {
			ViewGroup.LayoutParams containerParams = this.webContainer.getLayoutParams();
			containerParams.height = getScreenHeight() - 200;
			this.webContainer.setLayoutParams(containerParams);
		}

		// The WebView is created in code and added to webContainer so onDestroy can detach and
		// destroy it.
		webView = new WebView(this);
		AbsListView.LayoutParams webViewLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webViewLayoutParams);
		webContainer.addView(webView);

		webView.setBackgroundColor(getResources().getColor(
				R.color.banner_background));
		WebSettings settings = this.webView.getSettings();
		// Enables JavaScript, script-opened windows and DOM storage; wide viewport with overview
		// mode zooms a wide page out to fit the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new BannerDetailActivity.BannerWebViewClient());

		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		pengyouquanLayout = (LinearLayout) findViewById(R.id.layout_pengyouquan);
		weixinLayout = (LinearLayout) findViewById(R.id.layout_weixin);
		weiboLayout = (LinearLayout) findViewById(R.id.layout_weibo);
		weiboLayout.setVisibility(View.GONE);
		pengyouquanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A false result from shareToWeChat closes the panel with a failure toast; a true
				// result clears pendingShare, posts the share data through submitShareData and
				// closes the panel.
				if (!shareHelper.shareToWeChat(bannerInfo.getMac(),
						bannerInfo.getPort(), 1,
						bannerInfo.getSsid(),
						bannerInfo.getPassword())) {
					shareLayout.setVisibility(View.GONE);
					ToastUtil.showToast(BannerDetailActivity.this,
							getString(R.string.share_weixin_failed));
				} else {
					pendingShare = false;
					submitShareData();
					shareLayout.setVisibility(View.GONE);
				}
			}
		});

		weixinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same handling as the listener above, passing 0 instead of 1 as the third
				// argument to shareToWeChat.
				if (!shareHelper.shareToWeChat(bannerInfo.getMac(),
						bannerInfo.getPort(), 0,
						bannerInfo.getSsid(),
						bannerInfo.getPassword())) {
					shareLayout.setVisibility(View.GONE);
					ToastUtil.showToast(BannerDetailActivity.this,
							getString(R.string.share_weixin_failed));
				} else {
					pendingShare = false;
					submitShareData();
					shareLayout.setVisibility(View.GONE);
				}
			}
		});

		shareTextView = (TextView) findViewById(R.id.clips_share_tv);
		shareTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareLayout.setVisibility(View.GONE);
			}
		});

		loadBannerUrl();
	}

	private void requestWeChatLogin() {
		// Sends the login request only when the com.tencent.mm package is installed, and otherwise
		// shows a toast; onResume checks ApiConfig.accessToken again when the user comes back.
		if (CommonUtils.isPackageInstalled(this, "com.tencent.mm")) {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "WXLogin";
			shareHelper.getWxApi().sendReq(req);
		} else {
			ToastUtil.showToast(this, "需要安装微信才能参与此活动！");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		// pauseTimers pauses JavaScript timers for every WebView in the process, so onResume must
		// resume them.
		webView.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
		// Shows the share panel when a share was deferred for login and an access token has
		// appeared since.
		if (pendingShare && !TextUtils.isEmpty(ApiConfig.accessToken)) {
			shareLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The WebView is detached from its container before destroy, and the field is nulled
			// so a second call skips this block.
			webContainer.removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	private void loadBannerUrl() {
		webView.loadUrl(bannerInfo.getDeviceName());
	}

	////////////////////
	// 拦截网络请求
	////////////////////
	private class BannerWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String s) {
			// Always returns true, so the WebView never navigates on its own: ordinary links are
			// loaded explicitly with loadUrl, while share and settings links load nothing. An
			// empty URL is ignored.
			if (!TextUtils.isEmpty(s)) {
				if (s.contains("http://app-api.example:443/v1/__app_share__/")) {

					// The banner id is the part of the device id between the last slash and the
					// final four characters; for x/promo.png the slash index is 1 and the end
					// index 7, which gives promo. If the end would not pass the slash, the full
					// device id is sent.
					String bannerId = bannerInfo.getDeviceId();
					int slashIndex = bannerId.lastIndexOf("/");
					int endIndex = bannerId.length() - 4;
					if (endIndex > slashIndex) {
						bannerId = bannerId.substring(slashIndex + 1, endIndex);
					}

					sendShareRequest(bannerId, "2");
					// Without an access token a WeChat login is requested, and pendingShare lets
					// onResume show the panel later.
					if (!TextUtils.isEmpty(ApiConfig.accessToken)) {
						shareLayout.setVisibility(View.VISIBLE);
					} else {
						requestWeChatLogin();
						pendingShare = true;
					}
				}

				// 如果此链接为跳转到摄像机设置界面，则直接进入摄像机设置界面
				else if (s.contains("http://app-api.example:443/v1/__app_setting__/")
						|| s.contains("http://app-api.example:443/v1/__app_switch__/")) {
					// camera_id= is ten characters long, so the id is everything after it to the
					// end of the URL; for ...?camera_id=abc the id is abc. Without a match nothing
					// happens.
					int index = s.indexOf("camera_id=");
					if (index > 0) {
						String settingCameraId = s.substring(index + 10);
						Intent i = new Intent(BannerDetailActivity.this, LCNewCameraSettingActivity.class);
						i.putExtra("camera_id", settingCameraId);
						BannerDetailActivity.this.startActivity(i);
					}
				}

				/* 进入摄像机列表页面后修改标题头为“请选择摄像机” */
				else if (s.contains("/SHT/shtdevelop/develop/cameraData?h5shtCount.shtUserid")) {
					titleText.setText("请选择摄像机");
					webView.loadUrl(s);
				}

				/* 跳转活动详情页时修改标题头为“活动详情” */
				else if (s.contains("page=7")) {
					titleText.setText("活动详情");
					webView.loadUrl(s);
				}

				/* 跳转活动主页时修改标题头为“活动主页” */
				else if (s.contains("page=0")) {
					titleText.setText("活动主页");
					webView.loadUrl(s);
				}

				else {
					webView.loadUrl(s);
				}
			}
			return true;
		}
	}

	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
		resourceManager.applyBackgroundColor(titleBar, "title_bar_color");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first; with no history left the activity finishes, and
		// the key still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				this.finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private LinearLayout shareLayout;
	private LinearLayout pengyouquanLayout;
	private LinearLayout weixinLayout;
	private LinearLayout weiboLayout;
	private TextView shareTextView;

	private void submitShareData() {
		// The post URL keeps the page URL up to and including .com and appends the addData path;
		// if .com starts at index 16, the first 20 characters are kept. If .com is absent or
		// starts at index 0, nothing is sent.
		String advertisementId = bannerInfo.getDeviceName();
		int index = advertisementId.indexOf(".com");
		if (index > 0) {
			String url = advertisementId.substring(0, index + 4)
					+ "/SHT/shtdevelop/develop/addData";
			SendPackRequest sendPackRequest = new SendPackRequest(
					url,
					ApiClient.getSettings(this).getString("user_id", ""),
					ApiClient.getSettings(this).getString("mobile", ""),
					ApiConfig.accessToken, ApiConfig.cookie, ApiConfig.deviceId);
			// The reply arrives on apiHandler with code 1107 and is shown by onWeChatInfoResult.
			HttpResponse2 response = new HttpResponse2(1107, 1);
			ApiClient.sendRequestWithAuth(apiHandler, sendPackRequest, response);
		}
	}

	private void onWeChatInfoResult(Message msg) {
		if (msg.arg1 != 200) {
			Toast.makeText(this, "发送微信用户信息给后台失败", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "发送微信用户信息给后台成功", Toast.LENGTH_SHORT).show();
		}
	}

	private void sendShareRequest(String id, String type) {
		// Sends an AdClickRequest for the given id and type; the reply comes back on apiHandler
		// with code 1102.
		AdClickRequest adClickRequest = new AdClickRequest(id, type);
		HttpResponse2 response = new HttpResponse2(1102);
		ApiClient.sendRequestWithAuth(apiHandler, adClickRequest, response);
	}

	private void onShareRequestResult(Message msg) {
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
		}
	}
}
