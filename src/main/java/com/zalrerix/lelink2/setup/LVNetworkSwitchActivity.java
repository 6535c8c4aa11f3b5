/*
 * Moves the phone onto a camera's open access point, runs LVCameraInitConfigActivity there, then
 * gets the phone back onto the internet and hands the camera result to the caller. All steps are
 * driven by messages on apiHandler: connectivity broadcasts become networkConnectedMsg, each step
 * arms a delayed timeout, and response 1035 reports a server check. awaitingTargetNetwork splits
 * the flow into two phases. While it is true, a connection to the target SSID starts the config
 * activity. After it is cleared, and once cameraConfigReturned is set, any connection triggers the
 * server check, and an HTTP 200 finishes with the config result. Every way out sets a result
 * Intent with RESULT_OK before calling finish().
 */
package com.zalrerix.lelink2.setup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;

import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ClipDeleteRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.Listener;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.widget.MessageDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public class LVNetworkSwitchActivity extends LVBaseActivity implements Listener {
	/**
	 * These codes are the what values that apiHandler dispatches. 1035 is the separate response
	 * code given to HttpResponse2 for the server check.
	 */
	public final int networkConnectedMsg = 101;
	public final int cameraNetworkTimeoutMsg = 102;
	public final int settingsTimeoutMsg = 103;
	public final int wifiSwitchTimeoutMsg = 104;
	public final int mobileSwitchTimeoutMsg = 105;
	public final int serverCheckTimeoutMsg = 106;

	private final int cameraInitRequestCode = 1;

	private WifiManager wifiManager = null;
	private BroadcastReceiver connectivityReceiver = null;
	private String logTag = "LVNetworkSwitchActivity";
	private ConnectivityManager connectivityManager = null;

	private String targetSsid = null;
	private NetworkInfo initialNetworkInfo = null;
	private boolean autoSwitch = false; // auto swith or help user switch
	/**
	 * This is cleared once the phone is on the target SSID, either from the start or after
	 * switching. From then on, connection messages are read as the return trip to the internet.
	 */
	private boolean awaitingTargetNetwork = true;
	/**
	 * cameraConfigResult is never null once cameraConfigReturned is set, because onActivityResult
	 * substitutes an empty Intent.
	 */
	private boolean cameraConfigReturned = false;
	private Intent cameraConfigResult = null;

	/**
	 * Stays -1 unless the phone was on Wi-Fi at start. waitForWifiSwitch relies on that to choose
	 * between re-enabling this network and turning on mobile data.
	 */
	private int initialNetworkId = -1;
	private String initialSsid = "";
	private boolean initiallyConnected = false;
	/**
	 * This is the network id that waitForWifiSwitch disables when there is no earlier Wi-Fi to go
	 * back to.
	 */
	private int addedNetworkId = -1;
	private final int cancelRequestCode = 201;
	private final int cameraSetupRequestCode = 202;

	private MessageDialog progressDialog = null;
	/**
	 * pendingServerCheck is set before opening system settings so that onResume runs one server
	 * check on return. serverConnectionTimedOut makes a late response be ignored. resultSent stops
	 * finishWithCameraResult from running twice.
	 */
	private boolean pendingServerCheck = false;
	private boolean serverConnectionTimedOut = false;
	private boolean resultSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		targetSsid = getIntent().getStringExtra("camera_ap_ssid");
		initialNetworkInfo = getIntent().getParcelableExtra(
				"initial_network_info");
		// Automatic switching is the default when the extra is absent.
		autoSwitch = getIntent().getBooleanExtra("auto_switch", true);

		// The order matters. The receiver exists before any switch starts, readInitialWifiState
		// sets wifiManager, and setApiHandler creates the handler that connectToCameraAp posts its
		// timeout to.
		registerConnectivityReceiver();
		readInitialWifiState();
		setApiHandler();
		setUIHandler();

		if (!isAlreadyInCameraNetwork()) {
			if (autoSwitch) {
				connectToCameraAp();
			} else {
				showManualConnectDialog();
			}
		} else {
			// The phone is already on the camera AP, so switching is skipped. Connection messages
			// are then ignored until the config activity returns.
			awaitingTargetNetwork = false;
			Intent intent = new Intent(this, LVCameraInitConfigActivity.class);
			intent.putExtra("networks", getIntent().getStringExtra("networks"));
			intent.putExtra("camera_ap_ssid", targetSsid);
			startActivityForResult(intent, cameraInitRequestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == cameraInitRequestCode) {
			cameraConfigReturned = true;
			// Substituting an empty Intent keeps later extra lookups from failing when the config
			// activity returns no data.
			cameraConfigResult = data != null ? data : new Intent();

			if (autoSwitch) {
				waitForWifiSwitch();
			} else {
				showNetworkHintDialog();
			}
		} else if (requestCode == cancelRequestCode) {
			// the user want to cancel the setup process
			if (resultCode == Activity.RESULT_CANCELED) {
				// Removing the pending 60 s timeout stops it from opening the manual dialog after
				// the activity has finished.
				apiHandler.removeMessages(cameraNetworkTimeoutMsg);

				Intent intent = new Intent();
				intent.putExtra("switch_camera_network_canceled", true);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		} else if (requestCode == cameraSetupRequestCode) {
			// Cancelling here drops the 30 s switch timer and falls back to asking the user to
			// check the network.
			if (resultCode == Activity.RESULT_CANCELED) {
				apiHandler.removeMessages(wifiSwitchTimeoutMsg);
				showNetworkHintDialog();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The button arms a fresh 180 s mobile timeout and marks a server check for onResume. It opens
	 * Wi-Fi settings while the camera AP is still needed or when there is an earlier Wi-Fi to
	 * return to. Otherwise it opens wireless settings inside a try, so a failed launch is only
	 * printed.
	 */
	private void showNetworkHintDialog() {
		MessageDialog md = new MessageDialog(LVNetworkSwitchActivity.this);
		md.setMessage((CharSequence) "请确保您选择的网络连接正常。");
		md.setSingleButton("检查网络", new OnClickListener() {
			@Override
			public void onClick(View view) {
				apiHandler.removeMessages(mobileSwitchTimeoutMsg);
				// 180000 ms is 3 minutes. When it fires, onMobileSwitchTimeout finishes with
				// switch_to_mobile_timeout set.
				apiHandler.sendEmptyMessageDelayed(mobileSwitchTimeoutMsg,
						180000);
				pendingServerCheck = true;
				if (awaitingTargetNetwork
						|| (cameraConfigReturned && initialNetworkId >= 0)) {
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				} else {
					try {
						Intent intent = new Intent(
								Settings.ACTION_WIRELESS_SETTINGS);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		md.show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared after the check, so later resumes do not repeat it.
		if (pendingServerCheck) {
			LogUtil.debug(logTag,
					"networkSwitch: handleDeleteClipResponse() onResume");
			detectServerConnection3();
			pendingServerCheck = false;
		}
	}

	/**
	 * Reads ConnectivityManager's private "mService" field by reflection and calls
	 * setMobileDataEnabled(boolean) on the object it holds. Each reflection failure, including an
	 * exception thrown by the method itself (InvocationTargetException), is logged and otherwise
	 * ignored, so the call can do nothing without telling the caller.
	 */
	private void setMobileData(Context pContext, boolean pBoolean) {
		ConnectivityManager conMgr = (ConnectivityManager) pContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			try {

				final Class<?> conmanClass = Class.forName(conMgr.getClass()
						.getName());
				final Field iConnectivityManagerField = conmanClass
						.getDeclaredField("mService");
				iConnectivityManagerField.setAccessible(true);
				final Object iConnectivityManager = iConnectivityManagerField
						.get(conMgr);
				final Class<?> iConnectivityManagerClass = Class
						.forName(iConnectivityManager.getClass().getName());
				final Method setMobileDataEnabledMethod = iConnectivityManagerClass
						.getDeclaredMethod("setMobileDataEnabled",
								Boolean.TYPE);
				setMobileDataEnabledMethod.setAccessible(true);
				setMobileDataEnabledMethod.invoke(iConnectivityManager,
						pBoolean);

			} catch (ClassNotFoundException e) {
				LogUtil.error("setMobileDataEnabled", "ClassNotFoundException");
			} catch (NoSuchFieldException e) {
				LogUtil.error("setMobileDataEnabled", "NoSuchFieldException");
			} catch (IllegalArgumentException e) {
				LogUtil.error("setMobileDataEnabled", "IllegalArgumentException");
			} catch (IllegalAccessException e) {
				LogUtil.error("setMobileDataEnabled", "IllegalAccessException");
			} catch (NoSuchMethodException e) {
				LogUtil.error("setMobileDataEnabled", "NoSuchMethodException");
			} catch (InvocationTargetException e) {
				LogUtil.error("setMobileDataEnabled", "InvocationTargetException");
			}

		} finally {

		}
	}

	/**
	 * Leaves the camera AP once config is done. If the phone started on Wi-Fi, that network is
	 * enabled with disableOthers true; otherwise the camera network is disabled and mobile data is
	 * turned on. The next connectivity broadcast then leads to the server check.
	 */
	private void waitForWifiSwitch() {
		if (initialNetworkId >= 0) {
			wifiManager.enableNetwork(initialNetworkId, true);
		} else {
			wifiManager.disableNetwork(addedNetworkId);
			setMobileData(LVNetworkSwitchActivity.this, true);

		}

		if (progressDialog == null) {
			// The same progress dialog is created once and reused by every step; its message and
			// button are replaced each time.
			progressDialog = new MessageDialog(this,true);
		}

		progressDialog.setMessage((CharSequence) "手机连接互联网过程中，请稍候");
		progressDialog.setSingleButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				apiHandler.removeMessages(wifiSwitchTimeoutMsg);
				showNetworkHintDialog();
			}
		});
		progressDialog.show();

		// If no server result ends the wait within 30 s, onWifiSwitchTimeout hides the progress
		// and shows the hint dialog.
		apiHandler.sendEmptyMessageDelayed(wifiSwitchTimeoutMsg, 30000);
	}

	private void connectToCameraAp() {
		WifiConfiguration wifiConfig = new WifiConfiguration();

		// WifiConfiguration wants a quoted SSID, so Cam1 becomes "\"Cam1\"". The network is set up
		// as open, with no key management.
		wifiConfig.SSID = String.format("\"%s\"", targetSsid);
		wifiConfig.status = WifiConfiguration.Status.ENABLED;
		wifiConfig.allowedAuthAlgorithms
				.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wifiConfig.allowedKeyManagement
				.set(WifiConfiguration.KeyMgmt.NONE);

		// addNetwork can return -1. The id is replaced below if a saved entry matches.
		addedNetworkId = wifiManager.addNetwork(wifiConfig);
		LogUtil.debug(logTag, "add selected camera network with id "
				+ addedNetworkId);

		// The save result is only logged.
		boolean saved = wifiManager.saveConfiguration();

		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs == null) {
			// getConfiguredNetworks can return null, for example while Wi-Fi is off, so an empty
			// list lets the loop run with no match.
			configs = Collections.emptyList();
		}
		// The existing entry is matched with quotes stripped, and its networkId becomes
		// addedNetworkId, the network that is left later. If nothing matches, no switch starts,
		// and after 60 s the timeout leads to the manual connect dialog.
		for (WifiConfiguration config : configs) {
			if (config.SSID.replace("\"", "").equals(targetSsid)) {
				addedNetworkId = config.networkId;
				// Disconnecting, enabling with disableOthers and reconnecting forces the move.
				// Success is then seen through the connectivity receiver.
				wifiManager.disconnect();
				wifiManager.enableNetwork(config.networkId, true);
				wifiManager.reconnect();

				LogUtil.debug(logTag, "begin auto switch to camera network "
						+ targetSsid + " id: " + addedNetworkId
						+ " and saved with " + (saved ? "ok" : "failed"));
				break;
			}
		}

		// notify the user the auto connect is in proess, you could click the
		// cancel button to cancel th eprocess
		apiHandler.sendEmptyMessageDelayed(cameraNetworkTimeoutMsg, 60000);

		if (progressDialog == null) {
			progressDialog = new MessageDialog(this,true);
		}

		progressDialog.setMessage((CharSequence) "连接摄像机网络");
		progressDialog.setSingleButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling reports switch_camera_network_canceled to the caller instead of a
				// config result.
				apiHandler.removeMessages(cameraNetworkTimeoutMsg);

				Intent intent = new Intent();
				intent.putExtra("switch_camera_network_canceled", true);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		progressDialog.show();
	}

	/**
	 * Asks the user to join targetSsid by hand in system settings. pendingServerCheck is set here
	 * too, so onResume runs a server check on return even while the camera AP is still awaited.
	 * Success is still detected by handleNetworkConnected.
	 */
	private void showManualConnectDialog() {
		MessageDialog md = new MessageDialog(LVNetworkSwitchActivity.this);
		String titileString = "请点击确定按钮，在随后出现的系统设置界面中选择名为" + targetSsid
				+ "的无线网络进行连接，连接成功后再返回到看家宝程序继续摄像机绑定过程";
		md.setMessage((CharSequence) titileString);
		md.setSingleButton("确定", new OnClickListener() {
			@Override
			public void onClick(View view) {
				pendingServerCheck = true;
				if (awaitingTargetNetwork
						|| (cameraConfigReturned && initialNetworkId >= 0)) {
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				} else {
					try {
						Intent intent = new Intent(
								Settings.ACTION_WIRELESS_SETTINGS);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Cleared in handleNetworkConnected once the target SSID is seen. Otherwise
				// onSettingsTimeout finishes after 60 s.
				apiHandler.sendEmptyMessageDelayed(settingsTimeoutMsg, 60000);
			}
		});
		md.show();
	}

	@Override
	public void onChanged2() {
		pendingServerCheck = true;
		if (awaitingTargetNetwork
				|| (cameraConfigReturned && initialNetworkId >= 0)) {
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		} else {
			try {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void setApiHandler() {
		// The handler is created without a Looper argument on the thread running onCreate, so
		// every message is handled there. Once onDestroy nulls the field, messages still in the
		// queue are dropped by the null check.
		apiHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (apiHandler == null) {
					LogUtil.debug(logTag, "get a message with invalid apihandler");
				} else {
					switch (msg.what) {
					case networkConnectedMsg:
						// network connected, check if it is the selected camera
						handleNetworkConnected(msg);
						break;

					case cameraNetworkTimeoutMsg:
						onCameraNetworkTimeout();
						break;

					case settingsTimeoutMsg:
						onSettingsTimeout();
						break;

					case wifiSwitchTimeoutMsg:
						onWifiSwitchTimeout(msg);
						break;

					case mobileSwitchTimeoutMsg:
						onMobileSwitchTimeout(msg);
						break;
					case serverCheckTimeoutMsg:
						onServerCheckTimeout();
						break;

					// The server check response arrives with what 1035, and
					// handleConnectionResponse treats arg1 as the HTTP status.
					case 1035:
						handleConnectionResponse(msg);
						break;
					default:
						break;
					}

					super.handleMessage(msg);
				}
			}
		};
	}

	/**
	 * The 15 s check expired. The flag makes a late 1035 response be ignored, the switch timers
	 * are cleared, and the user is asked to check the network.
	 */
	private void onServerCheckTimeout() {
		LogUtil.debug(logTag,
				"networkSwitch: handleDeleteClipResponse() with timeout ");
		serverConnectionTimedOut = true;

		// Dismissing here relies on the progress dialog existing; detectServerConnection3 creates
		// it before arming this timeout.
		progressDialog.dismiss();
		apiHandler.removeMessages(wifiSwitchTimeoutMsg);
		apiHandler.removeMessages(mobileSwitchTimeoutMsg);

		showNetworkHintDialog();
	}

	private void handleConnectionResponse(Message msg) {
		// A response that arrives after the 15 s timeout has already been handled by
		// onServerCheckTimeout, so it is dropped.
		if (serverConnectionTimedOut) {
			LogUtil.debug(
					logTag,
					"networkSwitch: handleDeleteClipResponse() with detectServerConnectionTimeout true ");
		} else {
			// Any status other than 200 ends the wait and falls back to the hint dialog, while 200
			// finishes with the camera result.
			if (msg.arg1 != 200) {
				LogUtil.debug(logTag,
						"networkSwitch: handleDeleteClipResponse() with connection error ");
				apiHandler.removeMessages(serverCheckTimeoutMsg);
				progressDialog.dismiss();

				apiHandler.removeMessages(wifiSwitchTimeoutMsg);
				apiHandler.removeMessages(mobileSwitchTimeoutMsg);

				showNetworkHintDialog();
			} else {
				LogUtil.debug(logTag,
						"networkSwitch: handleDeleteClipResponse() with connection ok ");
				finishWithCameraResult();
			}
		}
	}

	/**
	 * After 60 s without reaching the camera AP, the flow falls back to manual connection.
	 */
	private void onCameraNetworkTimeout() {
		progressDialog.dismiss();
		showManualConnectDialog();
	}

	/**
	 * Reports that the camera network was never reached. Unregistering and nulling the receiver
	 * makes handleNetworkConnected ignore any late messages.
	 */
	private void onSettingsTimeout() {
		Intent intent = new Intent();
		intent.putExtra("camera_config_success", false);
		intent.putExtra("switch_to_camera_timeout", true);
		setResult(Activity.RESULT_OK, intent);

		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}

		finish();
	}

	private void onWifiSwitchTimeout(Message msg) {
		progressDialog.dismiss();
		showNetworkHintDialog();
	}

	/**
	 * Copies the config result like finishWithCameraResult but adds switch_to_mobile_timeout and
	 * leaves out camera_setwifi_result_code. It reads cameraConfigResult without a null check.
	 */
	private void onMobileSwitchTimeout(Message msg) {
		Intent intent = new Intent();
		intent.putExtra("camera_config_success",
				cameraConfigResult.getBooleanExtra("camera_config_success",
						false));
		intent.putExtra("camera_mac_address",
				cameraConfigResult.getStringExtra("camera_mac_address"));
		intent.putExtra("camera_discover_failed",
				cameraConfigResult.getBooleanExtra("camera_discover_failed",
						false));
		intent.putExtra("camera_setwifi_failed",
				cameraConfigResult.getBooleanExtra("camera_setwifi_failed",
						false));
		intent.putExtra("camera_mac_address",
				cameraConfigResult.getStringExtra("camera_mac_address"));
		intent.putExtra("camera_name",
				cameraConfigResult.getStringExtra("camera_name"));
		intent.putExtra("camera_config_canceled",
				cameraConfigResult.getBooleanExtra("camera_config_canceled",
						false));

		intent.putExtra("switch_to_mobile_timeout", true);

		setResult(Activity.RESULT_OK, intent);

		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}

		finish();
	}

	private void handleNetworkConnected(Message msg) {
		// A null receiver means a result path has already run, so late messages are ignored.
		if (connectivityReceiver == null) {
			LogUtil.debug(
					logTag,
					"network connected message got while connectivity change receiver released, ignored");
			return;
		}

		if (awaitingTargetNetwork) {
			WifiInfo info = wifiManager.getConnectionInfo();
			// Several connected broadcasts can arrive before the new network's SSID is known.
			if (info == null || info.getSSID() == null) {
				LogUtil.debug(logTag,
						"network connected with null ssid info, ignored");
				// we may receive several network connected msgs before current
				// network is established
				return;
			}
			LogUtil.debug(logTag,
					"network connected with " + info.getSSID()
							+ " with target ap:" + targetSsid);

			// WifiInfo quotes the SSID, so "\"Cam1\"" is stripped to Cam1 before comparing. A
			// connection to any other network leaves the timers running.
			if (info.getSSID().replace("\"", "").equals(targetSsid)) {
				apiHandler.removeMessages(cameraNetworkTimeoutMsg);
				apiHandler.removeMessages(settingsTimeoutMsg);

				LogUtil.debug("setup_progress_actvity",
						"get commands for progress, send command to exit");

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Switching phases here means later connections are read as the return to the
				// internet.
				awaitingTargetNetwork = false;
				Intent intent = new Intent(this, LVCameraInitConfigActivity.class);
				intent.putExtra("networks",
						getIntent().getStringExtra("networks"));
				intent.putExtra("camera_ap_ssid", targetSsid);
				startActivityForResult(intent, cameraInitRequestCode);
			}
		} else {
			// Connections made while the config activity is open are ignored.
			if (!cameraConfigReturned) {
				LogUtil.debug(
						logTag,
						"get another network connected msg while waiting for camera config activity back");
				// we get a network connected message while waiting for camera
				// config activity back, ignore
				return;
			}

			LogUtil.debug(
					logTag,
					"networkSwitch: network connected ");
			// After config has returned, any connection triggers a server check.
			detectServerConnection3();
		}
	}

	/**
	 * Does nothing until the config activity has returned, and runs at most once after that.
	 */
	private void finishWithCameraResult() {
		if (cameraConfigResult == null || resultSent) {
			return;
		}

		resultSent = true;

		apiHandler.removeMessages(wifiSwitchTimeoutMsg);
		apiHandler.removeMessages(mobileSwitchTimeoutMsg);
		progressDialog.dismiss();

		Intent intent = new Intent();
		intent.putExtra("camera_config_success",
				cameraConfigResult.getBooleanExtra("camera_config_success",
						false));
		intent.putExtra("camera_mac_address",
				cameraConfigResult.getStringExtra("camera_mac_address"));
		intent.putExtra("camera_discover_failed",
				cameraConfigResult.getBooleanExtra("camera_discover_failed",
						false));
		intent.putExtra("camera_setwifi_failed",
				cameraConfigResult.getBooleanExtra("camera_setwifi_failed",
						false));
		// The result code defaults to 0 when the config activity did not set it.
		intent.putExtra("camera_setwifi_result_code",
				cameraConfigResult.getIntExtra("camera_setwifi_result_code", 0));
		intent.putExtra("camera_mac_address",
				cameraConfigResult.getStringExtra("camera_mac_address"));
		intent.putExtra("camera_name",
				cameraConfigResult.getStringExtra("camera_name"));
		intent.putExtra("camera_config_canceled",
				cameraConfigResult.getBooleanExtra("camera_config_canceled",
						false));

		setResult(Activity.RESULT_OK, intent);

		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}

		finish();
	}

	/**
	 * Shows progress and sends an authenticated ClipDeleteRequest for "0", whose response comes
	 * back on apiHandler as what 1035. A 15 s timeout is armed, and the timed-out flag is reset so
	 * this check's response is processed.
	 */
	private void detectServerConnection3() {
		LogUtil.debug(logTag,
				"networkSwitch: detectServerConnection() ");
		if (progressDialog == null) {
			progressDialog = new MessageDialog(this,true);
		}
		progressDialog.show();
		// Removing an older timeout means only the newest check's 15 s window applies.
		apiHandler.removeMessages(serverCheckTimeoutMsg);

		ClipDeleteRequest request = new ClipDeleteRequest("0");
		HttpResponse2 response = new HttpResponse2(1035);
		ApiClient.sendRequestWithAuth(apiHandler, request, response);

		apiHandler.sendEmptyMessageDelayed(serverCheckTimeoutMsg, 15000);
		serverConnectionTimedOut = false;
	}

	private boolean isAlreadyInCameraNetwork() {
		boolean result = false;

		if (initialSsid != null && targetSsid != null) {

			LogUtil.debug(logTag,
					" detect if we are already in the target camera ap network "
							+ (initialSsid.replace("\"", "").equals(targetSsid) ? "yes" : "no"));

			// Quotes are stripped from the stored SSID, so "\"Cam1\"" matches a target of Cam1.
			result = initialSsid.replace("\"", "").equals(targetSsid);
		}

		return result;
	}

	@Override
	protected void setUIHandler() {
	}

	private void registerConnectivityReceiver() {
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// After onDestroy the handler is null and broadcasts are dropped. Only broadcasts
				// with a connected active network are forwarded; disconnects are ignored.
				if (apiHandler == null) {
					return;
				}
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();

				if (info == null || !info.isConnected()) {
					return;
				}

				apiHandler.sendEmptyMessage(networkConnectedMsg);
			}
		};

		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);

		registerReceiver(connectivityReceiver, filter);
	}

	private void readInitialWifiState() {
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		if (initialNetworkInfo == null) {
			initiallyConnected = false;
		} else {
			initiallyConnected = initialNetworkInfo.isConnected();
		}

		// Type 1 is ConnectivityManager.TYPE_WIFI. The id and SSID are recorded only when the
		// phone started connected over Wi-Fi.
		if (initiallyConnected && initialNetworkInfo.getType() == 1) {
			WifiInfo info = wifiManager.getConnectionInfo();
			initialNetworkId = info.getNetworkId();
			initialSsid = info.getSSID();

			LogUtil.debug("lelink2", "initial wifi network id : "
					+ initialNetworkId + " ssid: " + initialSsid);
		}
	}

	@Override
	public void onReturnKeyDown() {
	}

	@Override
	protected void onDestroy() {
		// Nulling the handler first stops both the handler and the receiver from acting. The
		// receiver is unregistered only if no result path already did so, because unregistering it
		// twice would throw.
		apiHandler = null;
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
		super.onDestroy();
	}
}
