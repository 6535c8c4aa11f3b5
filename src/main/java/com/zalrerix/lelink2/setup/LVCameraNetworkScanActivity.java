/*
 * Searches Wi-Fi scans for camera access points and hands the result to the next setup screen.
 * onCreate registers a scan-results receiver, schedules MSG_START_SCAN and shows a cancellable
 * search dialog. startWifiScan resets the lists and starts a scan, the receiver posts
 * MSG_SCAN_COMPLETE, and onScanResults splits the results into camera networks and a JSON list of
 * other 2.4 GHz networks with security codes. No camera leads to retries and then a rescan-or-quit
 * dialog. One camera goes straight to LVNetworkSwitchActivity, and several go through
 * LVCameraNetworkSelectActivity first. Exits report back through setResult extras such as
 * camera_select_canceled and camera_ap_not_found.
 */
package com.zalrerix.lelink2.setup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.ConfirmDialog;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVCameraNetworkScanActivity extends LVBaseActivity {

	private NetworkInfo activeNetwork = null;
	private ConnectivityManager connectivityManager = null;
	
	private List<ScanResult> scanResults = null;
	private List<ScanResult> cameraResults = null;
	private JSONArray networks = null;
	
	/**
	 * Read from the "auto_switch" extra, default true, and only passed on: to the network switch
	 * screen and in the quit result.
	 */
	private boolean autoSwitch = true;
	
	//MESSAGES
	private final int MSG_SCAN_COMPLETE = 100;
	private final int MSG_START_SCAN = 101;
		
	//ACTIVITY REQUEST CODE
	private final int REQUEST_NETWORK_SWITCH = 200;
	private final int REQUEST_SELECT_CAMERA = 201;
	private final int REQUEST_CAMERA_SETUP = 202;
	
	private BroadcastReceiver scanReceiver = null;
	private WifiManager wifiManager = null;
	/**
	 * Guards MSG_SCAN_COMPLETE. A scan-results broadcast is handled only while this is true, and
	 * handling clears it, so broadcasts arriving outside a requested scan are ignored.
	 */
	private boolean scanning = false;
	private int retryCount = 0;
	
	private String logTag = "LVCameraNetworkScanActivity";
	
	private String cameraType = "IPC";
	
	private MessageDialog searchDialog = null;
	private ConfirmDialog noCameraDialog = null;
	private View.OnClickListener rescanListener = null;
	private View.OnClickListener quitListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		autoSwitch = getIntent().getBooleanExtra("auto_switch", true);
		
		initServices();
		refreshNetworkInfo();
		
		setApiHandler();
		
		// The first scan is posted with a 100 ms delay rather than run inline; initServices has
		// already registered the receiver by then.
		apiHandler.sendEmptyMessageDelayed(MSG_START_SCAN, 100);
		
		searchDialog = new MessageDialog(this, true);
		searchDialog.setMessage("搜索摄像机网络");
		searchDialog.setSingleButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Once this is set, onScanResults returns straight away, so a scan that finishes
				// after cancel cannot open another screen.
				canceled = true;
				searchDialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("camera_select_canceled", true);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
		searchDialog.show();

	}

	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Both messages run on the thread that created this handler in onCreate. That is
				// the thread where scanning and the result lists are read and written.
				switch(msg.what) {
				case MSG_SCAN_COMPLETE:
					if (scanning) {
						scanning = false;
						onScanResults();
					}
					break;
				
				case MSG_START_SCAN:
					scanning = true;
					startWifiScan();
					break;
				default:
					break;
				}
				
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	protected void setUIHandler() {
		
	}
	
	
	private void refreshNetworkInfo() {
		
		// Captured once and passed to the switch screen as "initial_network_info". It is null when
		// there is no active network.
		activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork != null) {
			if(activeNetwork.getState() != NetworkInfo.State.CONNECTED) {
			}
		}
	}
	
	private void showNoCameraDialog() {
		
		// The listeners and the dialog are built on first use and reused on later empty results.
		if (rescanListener == null) {
			rescanListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Rescan restarts the retry count from 0 and shows the search dialog again
					// while the next scan runs.
					retryCount = 0;
					apiHandler.sendEmptyMessage(MSG_START_SCAN);
					searchDialog.show();
				}
			};
		}
		
		if (quitListener == null) {
			quitListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Quit reports RESULT_CANCELED with camera_ap_not_found true and echoes
					// autoSwitch. The search dialog's cancel instead reports RESULT_OK with
					// camera_select_canceled.
					showWaitProgress(false, "");
					noCameraDialog.dismiss();
					Intent intent = new Intent();
					intent.putExtra("auto_switch", autoSwitch);
					intent.putExtra("camera_config_success", false);
					intent.putExtra("camera_ap_not_found", true);
					setResult(Activity.RESULT_CANCELED, intent);
					finish();
				}
			};
		}
		
		if (noCameraDialog == null) {
			noCameraDialog = CommonUtils.createConfirmDialog(this, getString(R.string.camera_setup_search),
					getString(R.string.camera_setup_no_camera_network_found), R.string.camera_setup_rescan,
					R.string.camera_setup_quit, rescanListener, quitListener);
		}
		
		noCameraDialog.show();
	}
	
	/**
	 * Does a linear search over the networks gathered in the current scan, so an SSID reported by
	 * several access points is added once. An element that fails to read is logged and skipped.
	 */
	private boolean isSavedNetwork(String ssid) {
		boolean result = false;
		for (int i = 0; i < networks.length(); i++) {
			try {
				if (ssid.equals(networks.getJSONObject(i).getString("ssid"))) {
					result = true;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	private boolean canceled = false;
	
	private void onScanResults() {
		
		if (canceled) {
			return;
		}
		
		scanResults = wifiManager.getScanResults();
		
		for (ScanResult result : scanResults) {
			// An SSID containing both markers is treated as a camera access point and kept out of
			// the networks list.
			if (result.SSID.contains("Lenovo-") && result.SSID.contains("BB")) {
				cameraResults.add(result);
			} else {
				try {
					// Keeps only named networks at or below 3000 MHz, which takes in the 2.4 GHz
					// band and leaves out 5 GHz networks.
					if (!result.SSID.trim().equals("") && result.frequency <= 3000) {
						LogUtil.info("wifi_scan", "wifi network: " + result.SSID + " " + "capabilities " + result.capabilities + " freq: " + result.frequency);
						JSONObject network = new JSONObject();
						try {
							// Quotes are stripped before storing. An SSID that fails the UTF8
							// round trip is skipped by continue, which applies to the outer loop.
							network.put("ssid", new String((result.SSID.replace("\"", "")).getBytes("UTF8")));
						} catch (UnsupportedEncodingException e) {
							LogUtil.info("wifi_scan", "get a wifi network with ssid cannot decoded with utf-8");	
							continue;
						}
						
						// Only networks whose security fillSecurityConfig can map are added. It
						// may still write some keys into a rejected object, but that object is
						// dropped.
						if (!isSavedNetwork(result.SSID) && fillSecurityConfig(network, result.capabilities)) {
							networks.put(network);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		switch(cameraResults.size()) {
		case 0:
			// Post-increment: counts 0 to 3 retry about a second apart, so the dialog appears on
			// the fifth empty scan. A rescan from the dialog resets retryCount, so it retries
			// the same number of times.
			if (retryCount++ > 3) {
				searchDialog.dismiss();
				showNoCameraDialog();
			} else {
				apiHandler.sendEmptyMessageDelayed(MSG_START_SCAN, 1000);
			}
			break;
		
		// A single camera needs no choice, so setup switches to it at once.
		case 1:
			searchDialog.dismiss();
			switchToCameraNetwork(cameraResults.get(0).SSID);
			break;
		
		// Two or more cameras go to the selection screen, and its answer comes back through
		// onActivityResult.
		default:
			searchDialog.dismiss();
			showCameraSelect();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		
		// Unregistered here to balance registerReceiver in initServices.
		if (this.scanReceiver != null) {
			unregisterReceiver(scanReceiver);
			scanReceiver = null;
		}

		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case REQUEST_NETWORK_SWITCH:
			// Forwards a copy of whatever the switch screen returned as RESULT_OK, regardless of
			// its result code. data must be non-null for the clone.
			returnResult(data);
			break;
		
		case REQUEST_SELECT_CAMERA:
			// Cancel on the selection screen ends this one too, reporting RESULT_OK with
			// camera_select_canceled. Otherwise the selection screen's "ssid" extra picks the
			// camera to switch to.
			if (resultCode == Activity.RESULT_CANCELED) {
				Intent resultData = new Intent();
				resultData.putExtra("camera_config_success", false);
				resultData.putExtra("camera_select_canceled", true);
				setResult(Activity.RESULT_OK, resultData);
				finish();
			} else {
				String ssid = data.getStringExtra("ssid");
				switchToCameraNetwork(ssid);
			}
			break;
		
		case REQUEST_CAMERA_SETUP:
			if (resultCode == Activity.RESULT_CANCELED) {
				Intent resultData = new Intent();
				resultData.putExtra("camera_select_canceled", true);
				setResult(Activity.RESULT_OK, resultData);
				finish();
			}
			break;
		
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void returnResult(Intent intent) {
		
		showWaitProgress(false, "");
		// The clone makes the returned extras a separate Intent from the one received.
		setResult(Activity.RESULT_OK, (Intent) intent.clone());
		finish();
	}
	
	private void showCameraSelect() {
		
		try {
			// Camera SSIDs travel in the "cameras" extra as a JSON array string of objects, each
			// with one ssid key.
			Intent selectCamera = new Intent(this, LVCameraNetworkSelectActivity.class);
			JSONArray cameras = new JSONArray();
			for (int i = 0; i < cameraResults.size(); i++) {
				JSONObject camera = new JSONObject();
				camera.put("ssid", cameraResults.get(i).SSID);
				cameras.put(camera);
			}
			selectCamera.putExtra("cameras", cameras.toString());
			
			startActivityForResult(selectCamera, REQUEST_SELECT_CAMERA);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * The "networks" extra is the JSON string of the non-camera networks from the latest scan.
	 * Each has ssid, chn, auth and encryp keys.
	 */
	private void switchToCameraNetwork(String ssid) {
		Intent network_switch = new Intent(this, LVNetworkSwitchActivity.class);
		network_switch.putExtra("auto_switch", autoSwitch);
		network_switch.putExtra("camera_ap_ssid", ssid);
		network_switch.putExtra("initial_network_info", activeNetwork);
		network_switch.putExtra("networks", networks.toString());
		startActivityForResult(network_switch, REQUEST_NETWORK_SWITCH);
	}

	/**
	 * Must run before the first scan. It creates cameraResults and networks, which onScanResults
	 * appends to without null checks. It also registers the receiver that turns scan broadcasts
	 * into MSG_SCAN_COMPLETE.
	 */
	private void initServices() {
		
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		cameraResults = new ArrayList<ScanResult>();
		networks = new JSONArray();
		
		scanReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				LogUtil.debug(logTag, "get a scan complete msg");
				
				apiHandler.sendEmptyMessage(MSG_SCAN_COMPLETE);
			}
		};
		
		registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	/**
	 * This empty override makes whatever key event the base activity routes here do nothing on
	 * this screen.
	 */
	@Override
	public void onReturnKeyDown() {
		
	}
	
	/**
	 * Writes chn 6, then auth and encryp codes chosen from substrings of capabilities, returning
	 * false when either cannot be chosen. Order matters: WPA2 is tested before WPA because "WPA2"
	 * contains "WPA". "[WPA2-PSK-CCMP][ESS]" gives auth 4 and encryp 3. "[WPA-PSK-TKIP+CCMP]"
	 * gives auth 3 and encryp 2, because TKIP is tested first. "[ESS]" gives auth 0 and encryp 0.
	 */
	private boolean fillSecurityConfig(JSONObject network, String capabilities) {

		boolean result = true;
		
		try {
		
			network.put("chn", 6);
			
			if (capabilities.contains("OPEN") || capabilities.trim().equals("[ESS]") || capabilities.trim().equals("")) {
				network.put("auth", 0);
			} else if (capabilities.contains("SHARED")) {
				network.put("auth", 1);
			} else if (capabilities.contains("WEP")) {
				network.put("auth", 2);
			} else if (capabilities.contains("WPA2") && capabilities.contains("PSK")) {
				network.put("auth", 4);
			} else if (capabilities.contains("WPA") && capabilities.contains("PSK")) {
				network.put("auth", 3);
			} else {
				// No auth key is written here, so getInt("auth") below throws and the catch
				// returns false. For example, "[WPA2-EAP-CCMP][ESS]" ends up here because it lacks
				// PSK.
				result = false;
			}
			
			if (network.getInt("auth") == 0) {
				network.put("encryp", 0);
			} else if (capabilities.contains("WEP")) {
				network.put("encryp", 1);
			} else if (capabilities.contains("TKIP")) {
				network.put("encryp", 2);
			} else if (capabilities.contains("CCMP") || capabilities.contains("AES")) {
				network.put("encryp", 3);
			} else {
				result = false;
			}
		}catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	private void startWifiScan() {
		
		// Turns Wi-Fi on when it is not already enabled; the scan is requested right after either
		// way.
		if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
			wifiManager.setWifiEnabled(true);
		}
		
		if (scanResults != null) {
			scanResults.clear();
		}
		
		if (cameraResults != null) {
			cameraResults.clear();
		}
		
		// Replaced with a new empty array, so the list handed on holds only networks from this
		// scan.
		if (networks != null) {
			networks = null;
			networks = new JSONArray();
		}
		
		scanning = true;
		try {
			wifiManager.startScan();
		} catch (SecurityException e) {
			// A SecurityException from startScan shows a toast asking the user to grant the
			// permission to change Wi-Fi state.
			ToastUtil.show(this, "看家宝需要您授予改变Wifi状态权限才能发现摄像机");
		} catch (Exception e) {
			
		}
	}
}
