/*
 * Settings screen that reads and writes per-account preferences through ApiClient.getSettings. It
 * shows the camera count, cache size, account-protect and gesture status, and offers sound and
 * network-speed-warning toggles plus logout. onCreate installs apiHandler and then posts one
 * Runnable that looks up every view, wires the click listeners and sends the camera-list request.
 * The reply comes back through apiHandler with what 1004 and fills camerasJson and camerasLoaded,
 * which the cameras row checks before opening its fragment screen. Each toggle flips its boolean
 * field and calls its update method, which repaints the icon and commits the new value.
 */
package com.zalrerix.lelink2.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.OnClick;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiErrorHelper;
import com.zalrerix.lelink2.api.CameraSelfRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LogoutRequest;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.base.ActionBarFragmentActivity;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.base.ThemeManager;
import com.zalrerix.lelink2.context.AppContextHolder;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.ui.fragment.CamerasSettingFragment;
import com.zalrerix.lelink2.util.FileSizeUtil;
import com.zalrerix.lelink2.util.FileUtil;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class LCNetPreferenceActivity extends BaseSecondaryActivity {

	private LinearLayout netSettingLayout; // 网络设置

	private LinearLayout cacheSettingLayout; // 缓存设置

	private LinearLayout camerasSettingLayout; // 摄像头设置
	/**
	 * Static, so one value is shared by every instance in the process. It is written only by
	 * handleCamerasResponse and sent as the "data" extra when the cameras row opens
	 * CamerasSettingFragment.
	 */
	public static String camerasJson;

	private LinearLayout accountProtectLayout; // 账号保障

	private LinearLayout gestureLayout; // gesture password

	private TextView accountProtectStateView; // account protect

	private TextView gestureStateView; // gesture password

	private ImageView soundButton; // 声音

	private ImageView netSpeedWarningButton;// 网速警告

	public int netMode = 1; // 1: wifi ; 2: 3g and wifi
	private Button logoutButton = null;

	public boolean soundEnabled = true; // 声音
	public boolean netSpeedWarningEnabled = true; // 网速警告
	/**
	 * Built in the posted Runnable as the stored "mobile" value plus "--gesture". Each account
	 * therefore keeps its own gesture entry, and a non-empty stored value under this key means a
	 * gesture password is set.
	 */
	private String gestureKey = ""; // gesture password key

	/**
	 * Becomes true only after a successful camera-list reply is parsed. While false, tapping the
	 * cameras row shows a network toast instead of opening the list.
	 */
	private boolean camerasLoaded = false;

	@Override
	protected int getTitleRes() {
		return R.string.more_net_setting;
	}

	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
	}

	@Override
	protected void setApiHandler() {
		// The what codes match the first argument given to HttpResponse2: 1004 in
		// requestSelfCameras and 1023 in the logout click. Any other code is ignored.
		this.apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1004: { // 获取摄像机列表
					handleCamerasResponse(msg);
					break;
				}
				case 1023: { // 退出登录
					handleLogoutResponse(msg);
					break;
				}
				default:
					break;
				}
			}
		};
	}

	private void handleLogoutResponse(Message msg) {
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
		}
	}

	/**
	 * Success needs both HTTP 200 in arg1 and service code 2000 in arg2. On success the "cameras"
	 * array sets the count label and is kept as a JSON string. A JSONException is only printed, so
	 * camerasLoaded stays false. Any other code shows the ApiErrorHelper message as a toast.
	 */
	private void handleCamerasResponse(Message msg) {
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			HttpResponse2 response = (HttpResponse2) msg.obj;
			try {
				JSONArray array = response.getJson().getJSONArray("cameras");
				TextView cameraTextview = (TextView) this.findViewById(R.id.camera_hint);
				cameraTextview.setText(array.length() + "个摄像机");
				camerasJson = array.toString();
				camerasLoaded = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.show(this, ApiErrorHelper.getErrorMessage(msg));
		}
	}

	@Override
	protected void setUIHandler() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handler is assigned before super.onCreate, so it already exists when
		// requestSelfCameras later hands it to ApiClient.
		setApiHandler();
		super.onCreate(savedInstanceState);

		// Posting to the main looper defers all view lookup and wiring until after onCreate
		// returns. Until the Runnable runs, view fields such as soundButton and gestureStateView
		// are null, which is why onResume checks gestureStateView first.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				requestSelfCameras();
				soundEnabled = ApiClient.getSettings(getApplicationContext()).getBoolean(
						"isSound", true);
				soundButton = (ImageView) findViewById(R.id.more_setting_sound_button);
				soundButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						soundEnabled = !soundEnabled;
						updateSound();
					}
				});

				// The key is the stored "mobile" value plus "netSpeedWarningOn", so the flag is
				// kept per account. It defaults to true when nothing has been stored yet.
				netSpeedWarningEnabled = ApiClient
						.getSettings(getApplicationContext())
						.getBoolean(
								ApiClient.getSettings(LCNetPreferenceActivity.this.getApplicationContext())
										.getString("mobile", "") + "netSpeedWarningOn",
								true);
				netSpeedWarningButton = (ImageView) findViewById(R.id.net_speed_warning_setting_button);
				netSpeedWarningButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						netSpeedWarningEnabled = !netSpeedWarningEnabled;
						updateNetSpeedWarning();
					}
				});

				logoutButton = (Button) findViewById(R.id.logout_button);
				logoutButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button is disabled first, so repeat taps cannot send a second
						// logout. The request is handed to ApiClient before cookies are cleared,
						// and logoutAction is posted right away without waiting for the 1023
						// reply.
						logoutButton.setEnabled(false);
						logoutButton.setClickable(false);
						LogoutRequest request = new LogoutRequest();
						HttpResponse2 response = new HttpResponse2(1023);
						ApiClient.sendRequestWithAuth(apiHandler, request, response);
						ApiClient.clearCookies(getApplicationContext());
						FApplication.getInstance().postAction(LVMainActivity.logoutAction);
					}
				});

				netSettingLayout = (LinearLayout) findViewById(R.id.net_setting);
				netSettingLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initViews();
					}
				});

				camerasSettingLayout = (LinearLayout) findViewById(R.id.cameras_setting);
				camerasSettingLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the fragment class name, a title resource and the cached camera
						// JSON to ActionBarFragmentActivity, which opens the camera list.
						if (camerasLoaded) {
							Bundle args = new Bundle();
							args.putString("fragment_class_name", CamerasSettingFragment.class.getName());
							args.putInt("fragment_title", R.string.cameras_setting);
							Intent i = new Intent(AppContextHolder.getContext(), ActionBarFragmentActivity.class);
							args.putString("data", camerasJson);
							i.putExtras(args);
							startActivity(i);
						} else {
							ToastUtil.show("请检查您的网络连接！");
						}
					}
				});

				// Two cache sizes are added: the app cache dir and the storage-path "/cache" dir.
				// The formatting below reads the sum as kilobytes.
				String ImLibCacheDir = getCacheDir().getAbsolutePath();
				double cacheSize = FileSizeUtil.getFileSize(ImLibCacheDir, 2);
				String mainCacheDir = LVApplication.getStoragePath() + "/cache";
				double mainSize = FileSizeUtil.getFileSize(mainCacheDir, 2);
				// If both paths are the same directory, it would be counted twice, so it is added
				// only when they differ.
				if (!ImLibCacheDir.equals(mainCacheDir)) {
					cacheSize += mainSize;
				}
				String cache;
				// The value switches to MB above 1024 KB. For example, 1536 KB shows as 1.50MB,
				// while 800 KB shows as 800.00KB.
				if (cacheSize > 1024) {
					cache = String.format("%.2f", cacheSize / 1024) + "MB";
				} else {
					cache = String.format("%.2f", cacheSize) + "KB";
				}
				TextView cacheTextview = (TextView) findViewById(R.id.cache_hint);
				cacheTextview.setText(cache);
				cacheSettingLayout = (LinearLayout) findViewById(R.id.cache_setting);
				cacheSettingLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes the app cache dir, and also the main cache dir when it is a
						// different path. The label is then set to the no_cache string, and a
						// success toast is shown.
						String ImLibCacheDir = getCacheDir().getAbsolutePath();
						double cacheSize = FileSizeUtil.getFileSize(ImLibCacheDir, 2);
						String mainCacheDir = LVApplication.getStoragePath() + "/cache";
						double mainSize = FileSizeUtil.getFileSize(mainCacheDir, 2);
						FileUtil.deleteDirectory(ImLibCacheDir);
						if (!ImLibCacheDir.equals(mainCacheDir)) {
							cacheSize += mainSize;
							FileUtil.deleteDirectory(mainCacheDir);
						}
						String cache;
						if (cacheSize > 1024) {
							cache = String.format("%.2f", cacheSize / 1024) + "MB";
						} else {
							cache = String.format("%.2f", cacheSize) + "KB";
						}
						TextView cacheTextview = (TextView) findViewById(R.id.cache_hint);
						cacheTextview.setText(R.string.no_cache);
						Toast.makeText(LCNetPreferenceActivity.this, R.string.clear_success, Toast.LENGTH_LONG).show();
					}
				});
				accountProtectLayout = (LinearLayout) findViewById(R.id.account_protect);
				// 隐藏账号保护入口
				accountProtectLayout.setVisibility(View.GONE);
				accountProtectLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initTitleSwitch();
					}
				});

				accountProtectStateView = (TextView) findViewById(R.id.account_protect_state);

				gestureLayout = (LinearLayout) findViewById(R.id.gesture);
				gestureLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openGesture();
					}
				});

				gestureStateView = (TextView) findViewById(R.id.gesture_state);
				gestureKey = ApiClient.getSettings(getApplicationContext())
						.getString("mobile", "") + "--gesture";

				applyCurrentTheme();

				updateSound();
				updateNetSpeedWarning();

				// A stored "0" hides the account-protect row. "1" shows the on text, and any other
				// value, including the "-1" default, shows the off text.
				String mainFlag = ApiClient.getSettings(getApplicationContext()).getString(
						"mainFlag", "-1");
				if (mainFlag.equalsIgnoreCase("0")) {
					accountProtectLayout.setVisibility(View.GONE);
				} else if (mainFlag.equalsIgnoreCase("1")) {
					accountProtectStateView.setText("开启");
				} else {
					accountProtectStateView.setText("关闭");
				}

				if (ApiClient.getSettings(getApplicationContext()).getString(gestureKey, "").isEmpty()) {
					gestureStateView.setText("未启用");
				} else {
					gestureStateView.setText("已启用");
				}

				// A stored doLogout flag set to true closes this screen as soon as it is built.
				Boolean isLogout = ApiClient.getSettings(getApplicationContext()).getBoolean(
						"doLogout", false);
				if (isLogout) {
					finishActivity();
				}

				if (ApiClient.getSettings(getApplicationContext()).getString(gestureKey, "").isEmpty()) {
					gestureStateView.setText("未启用");
				} else {
					gestureStateView.setText("已启用");
				}
			}

		});

	}

	@Override
	protected int getLayoutId() {

		return R.layout.network_preference;
	}

	@OnClick(R.id.logout_button)
	public void onClickLogoutBtn(View v) {

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Sends CameraSelfRequest with a 1004 response code, and the result arrives in
	 * handleCamerasResponse through apiHandler.
	 */
	public void requestSelfCameras() {
		LogUtil.error(LCNetPreferenceActivity.class.getSimpleName(), "LVGetSelfCamerasRequest getSelfCameras:");
		CameraSelfRequest request = new CameraSelfRequest();
		HttpResponse2 response = new HttpResponse2(1004, 1);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);
	}

	protected void initViews() {

		Intent it = new Intent(this, LCNetPreferenceSelectActivity.class);

		startActivity(it);

	}

	protected void initTitleSwitch() {

		Intent it = new Intent(this, LCAccountProtectActivity.class);

		startActivity(it);

	}

	/**
	 * With no gesture value stored under gestureKey, this opens the start-setup screen. Otherwise
	 * it opens the gesture settings screen.
	 */
	protected void openGesture() {
		if (ApiClient.getSettings(this).getString(gestureKey, "").isEmpty()) {
			Intent i = new Intent(LCNetPreferenceActivity.this, LCGestureStartActivity.class);
			startActivity(i);
		} else {
			Intent i = new Intent(LCNetPreferenceActivity.this, LCGestureSettingActivity.class);
			startActivity(i);
		}
	}

	/**
	 * On uses the themed "segment_setting_on" image, while off uses the fixed off drawable. The
	 * value is saved with commit, which writes synchronously, under the same per-account key that
	 * onCreate reads.
	 */
	public void updateNetSpeedWarning() {
		if (netSpeedWarningEnabled) {
			ThemeManager.getInstance(LCNetPreferenceActivity.this).applyImage(netSpeedWarningButton, "segment_setting_on");
			if (ApiClient.getSettings(LCNetPreferenceActivity.this) != null) {
				ApiClient
						.getSettings(LCNetPreferenceActivity.this)
						.edit()
						.putBoolean(
								ApiClient.getSettings(LCNetPreferenceActivity.this).getString(
										"mobile", "")
										+ "netSpeedWarningOn", true).commit();
			}
		} else {
			netSpeedWarningButton.setImageResource(R.drawable.segment_setting_off);
			if (ApiClient.getSettings(LCNetPreferenceActivity.this) != null) {
				ApiClient
						.getSettings(LCNetPreferenceActivity.this)
						.edit()
						.putBoolean(
								ApiClient.getSettings(LCNetPreferenceActivity.this).getString(
										"mobile", "")
										+ "netSpeedWarningOn", false).commit();
			}
		}
	}

	/**
	 * This follows the same pattern as updateNetSpeedWarning, but the "isSound" key is global and
	 * not prefixed by account.
	 */
	public void updateSound() {
		if (soundEnabled) {
			ThemeManager.getInstance(LCNetPreferenceActivity.this).applyImage(soundButton, "segment_setting_on");
			if (ApiClient.getSettings(LCNetPreferenceActivity.this) != null) {
				ApiClient.getSettings(LCNetPreferenceActivity.this).edit()
						.putBoolean("isSound", true).commit();
			}
		} else {
			soundButton.setImageResource(R.drawable.segment_setting_off);
			if (ApiClient.getSettings(LCNetPreferenceActivity.this) != null) {
				ApiClient.getSettings(LCNetPreferenceActivity.this).edit()
						.putBoolean("isSound", false).commit();
			}
		}
	}

	private void finishActivity() {
		finish();
	}

	/**
	 * Refreshes the gesture label when returning, for example from the gesture screens that
	 * openGesture starts, because they may have set or cleared the stored key.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (gestureStateView != null) {
			if (ApiClient.getSettings(getApplicationContext()).getString(gestureKey, "").isEmpty()) {
				gestureStateView.setText("未启用");
			} else {
				gestureStateView.setText("已启用");
			}
		}
	}

}
