/*
 * Walks the phone through putting a camera on the user's Wi-Fi. It scans for access points whose
 * SSIDs look like camera networks, joins the chosen one, finds the camera by UDP broadcast, and
 * asks it over HTTP for the networks it sees. It then returns to the phone's saved network and
 * looks for the same camera node there. Progress is kept in flowState, which the handler, the two
 * broadcast receivers and the UDP receiver thread all write; each acts only in certain states.
 * Steps are chained through apiHandler messages, several of them delayed timeouts that later steps
 * cancel.
 */
package com.zalrerix.lelink2.setup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.CameraAddress;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ConfirmDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LVCameraScanActivity extends LVBaseActivity {
	
	
	private ImageView								returnButton		=		null;
	private RelativeLayout							returnLayout		=		null;
	private TextView								nextStepText		=		null;
	private ListView								scanResultList		=		null;
	private WifiScanAdapter							resultAdapter		=		null;
	private TextView								wifiListHint		=		null;
	private TextView								cameraScanLabel		=		null;
	private ImageView								wifiScanButton		=		null;
	
	private WifiManager				wifiManager				=		null;
	private UdpDiscoverer			udpDiscoverer			=		null;
	private Thread					udpThread				=		null;
	private BroadcastReceiver 		scanResultReceiver		= 		null;
	private BroadcastReceiver		connectivityReceiver	=		null;
	private int						sessionCounter			=		0;
	/**
	 * Latest list from the system scanner, cleared before each user scan.
	 */
	private List<ScanResult>		scanResults				=		null;
	/**
	 * Camera-like access points from the last user scan. joinCameraNetwork and the connectivity
	 * receiver both index into it with selectedNetworkIndex.
	 */
	private List<ScanResult> 		candidateCameraNetworks =		null;
	private int						selectedNetworkIndex	=		0;
	private boolean					udpDiscoverStarted		=		false;
	/**
	 * Set by startWifiScan and cleared once the results are processed, so scan broadcasts the
	 * button did not request are ignored.
	 */
	private boolean					userScanPending			=		false;
	/**
	 * Written by the UDP thread and read on the main thread. Once it is true, the next discover
	 * message stops the broadcast loop.
	 */
	private volatile boolean		cameraDiscovered		=		false;
	/**
	 * Node id from the first reply inside the camera network. On the phone's own network, only a
	 * reply with this same id counts as success.
	 */
	private volatile String			cameraNodeId			=		"";
	/**
	 * Host for the HTTP wifi-info request, also passed on to the init-config screen.
	 */
	private String					cameraAddress			=		"";
	/**
	 * Set from the init-config result. It decides whether a restored mobile network leads to a
	 * second discovery or to the failure dialog.
	 */
	private boolean					cameraNetworkJoined		=		false;
	/**
	 * Failure causes of the current run, read by handleMobileNetworkRestored to pick the dialog
	 * text.
	 */
	private boolean					joinFailed				=		false;
	private boolean					joinTimedOut			=		false;
	private boolean					discoverInCameraNetworkFailed =	false;
	private boolean					discoverInMobileNetworkFailed =	false;
	private int						mobileNetworkId			=		-1;		// network id the phone was on before joining the camera network
	private int						spareCounter			=		0;
	
	/**
	 * Step of the setup run: 0 after a failure, 3 joining the camera network, 4 joined, 5
	 * discovering inside it, 6 camera found, 7 returning to the phone's network, 9 discovering
	 * there, 10 found again.
	 */
	private volatile int			flowState					=		0;

	private final 	int				initialState			= 		5;
	/**
	 * Matches the request code used when the init-config screen is started.
	 */
	private final int				joinRequestCode			= 		1;
	private final int				defaultRetryLimit		=		2;
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == joinRequestCode) {
			waitProgressLayout.setVisibility(View.VISIBLE);
			LogUtil.debug("lelink2", "set camera network " + (resultCode == Activity.RESULT_OK ? "success" : "failed"));
			// Any result other than RESULT_CANCELED counts as the camera having joined the chosen
			// network.
			if (resultCode == Activity.RESULT_CANCELED) {
				cameraNetworkJoined = false;
			} else {
				cameraNetworkJoined = true;
			}
			// State 7 lets the connectivity receiver detect the phone's return to mobileNetworkId,
			// which posts message 10.
			flowState = 7;
			LogUtil.debug("lelink2", "----------------------------------------reset moible network ： onActivityResult --------------------------------------");
			restoreMobileNetwork();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message codes: 2 scan, 3 join (arg1 is the list index), 4 joined, 5 discover
				// broadcast, 6 camera found, 7 success, 8 join timeout, 9 joined the wrong
				// network, 10 phone network restored, 11 discover timeout, 12 request wifi info,
				// 1028 its reply.
				switch (msg.what) {
				case 2:
					startWifiScan();
					break;

				case 3:
					joinCameraNetwork(msg.arg1);
					break;

				case 4:
					// Cancel the 15 s join timeout so it cannot send the phone back to its network
					// after the join has already succeeded.
					apiHandler.removeMessages(8);
					waitProgressLayout.setVisibility(View.GONE);
					flowState = 5;
					apiHandler.sendEmptyMessage(5);
					// Message 5 repeats every second. Message 11 ends discovery after 10 s if no
					// camera answered.
					apiHandler.sendEmptyMessageDelayed(11, 1000 * 10);
					break;

				case 5:
					sendDiscoverBroadcast();
					break;
					
				case 6:
					handleCameraDiscovered();
					break;
					
				case 7:
					showConfigSuccessDialog();
					break;
					
				case 8:
					handleJoinCameraNetworkTimeout(msg);
					break;
					
				case 9:
					handleCameraNetworkJoinFailed(msg);
					break;
					
				case 10:
					handleMobileNetworkRestored();
					break;
					
				case 11:
					handleCameraDiscoverTimeout();
					break;
					
				case 12:
					sendCameraWifiInfoRequest();
					break;
					
				case 1028:
					handleCameraWifiInfoResponse(msg);
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};

	}
	
	private void handleCameraDiscovered() {
	}
	
	private void sendCameraWifiInfoRequest() {
		// Port 8080 is also handed to the init-config screen, so both places must agree.
		CameraAddress addr = new CameraAddress(cameraAddress, 8080);
		HttpResponse2 request = new HttpResponse2(1028, 3);
		// The retry_count param is read back from the reply object in
		// handleCameraWifiInfoResponse.
		request.putIntParam("retry_count", 1);
		ApiClient.sendRequestWithAuth(apiHandler, addr, request);
		LogUtil.debug("LVCameraScanActivity", "send out get camera aware wifi info request to host: " + cameraAddress);
	}
	
	
	/**
	 * Reached only through message 7, which the UDP thread posts when the camera's node id is seen
	 * again in state 9. Dismissing the dialog returns RESULT_OK.
	 */
	private void showConfigSuccessDialog() {
		ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.confirm_dialog, R.layout.confirm_dialog);
		confirmDialog.setStringExtra("content", "已经成功将摄像机加入您指定的网络");
		confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {				
			@Override
			public void onShow(DialogInterface dialog) {
				ConfirmDialog d = (ConfirmDialog)dialog;
				d.setSingleButtonMode(true);
				d.setActionText(d.getStringExtra("content"));
			}
		});
		confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		confirmDialog.show();
	}
	
	private void handleCameraDiscoverTimeout() {
		LogUtil.debug("lelink2", "+++++++++++++++++++handleCameraDiscoverTimeout : remove all discover and timeout messages");
		apiHandler.removeMessages(5);
		apiHandler.removeMessages(11);
		// State 5 means the camera never answered inside its own network. The phone is sent back
		// to its saved network, and handleMobileNetworkRestored later shows the matching dialog.
		if (flowState == 5) {
			discoverInCameraNetworkFailed = true;
			flowState = 7;
			LogUtil.debug("lelink2", "----------------------------------------reset moible network : discover_in_camera_network_failed--------------------------------------");
			restoreMobileNetwork();
		} else {
			discoverInMobileNetworkFailed = true;
			flowState = 0;
			LogUtil.debug("lelink2", "---------------------------------------- handleCameraDiscoverTimeout: discover_in_mobile_network_failed--------------------------------------");
			ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.confirm_dialog, R.layout.confirm_dialog);
			confirmDialog.setStringExtra("content", "摄像机在您指定的网络中未能正常工作");
			confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {				
				@Override
				public void onShow(DialogInterface dialog) {
					ConfirmDialog d = (ConfirmDialog)dialog;
					d.setSingleButtonMode(true);
					d.setActionText(d.getStringExtra("content"));
				}
			});
			confirmDialog.show();
			flowState = 0;
			wifiScanButton.setVisibility(View.VISIBLE);
			scanResultList.setVisibility(View.GONE);
			waitProgressLayout.setVisibility(View.GONE);
		}
	}
	
	private void handleMobileNetworkRestored() {
		// The camera accepted the configuration, so look for it again on this network with the
		// same 1 s broadcast and 10 s timeout.
		if (cameraNetworkJoined) {
			// Reset needed: the flag still holds true from the first discovery and would stop the
			// new loop at once.
			cameraDiscovered = false;
			flowState = 9;
			apiHandler.sendEmptyMessage(5);
			apiHandler.sendEmptyMessageDelayed(11, 1000 * 10);
		} else {
			if (flowState != 0) {				
				// do not display dialog if we have already done that
				ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.confirm_dialog, R.layout.confirm_dialog);
				// Flags are checked in a fixed order, so a join timeout wins over every later
				// cause. With no flag set, the generic failure text is used.
				String content = joinTimedOut ? "手机无法加入摄像机网络,操作超时" : (joinFailed ? "手机无法加入摄像机网络,操作失败" : (discoverInCameraNetworkFailed ? "未能发现有效的摄像机设备" : (discoverInMobileNetworkFailed ? "摄像机在您指定的网络中未能正常工作" : "手机无法将摄像机加入您指定的网络,操作失败")));  
				confirmDialog.setStringExtra("content", content);
				confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {				
					@Override
					public void onShow(DialogInterface dialog) {
						ConfirmDialog d = (ConfirmDialog)dialog;
						d.setSingleButtonMode(true);
						d.setActionText(d.getStringExtra("content"));
					}
				});
				confirmDialog.show();
				
				flowState = 0;
				wifiScanButton.setVisibility(View.VISIBLE);
				scanResultList.setVisibility(View.GONE);
				waitProgressLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Posted when the phone connected to a network other than the chosen camera SSID.
	 */
	private void handleCameraNetworkJoinFailed(Message msg) {
		joinFailed = true;
		flowState = 7;
		LogUtil.debug("lelink2", "----------------------------------------reset moible network : handleCameraNetworkJoinFailed--------------------------------------");
		restoreMobileNetwork();
	}
	
	/**
	 * Fires 15 s after joinCameraNetwork unless the connectivity receiver removes it first.
	 */
	private void handleJoinCameraNetworkTimeout(Message msg) {
		joinTimedOut = true;
		flowState = 7;
		LogUtil.debug("lelink2", "----------------------------------------reset moible network : handleJoinCameraNetworkTimeout--------------------------------------");
		restoreMobileNetwork();
	}
	
	private void handleCameraWifiInfoResponse(Message msg) {
		boolean showing_scan_result = false;
		HttpResponse2 response = (HttpResponse2) msg.obj;
		// arg1 holds the HTTP status. Anything but 200 is logged and goes straight to the retry
		// check.
		if (msg.arg1 != 200) {
			LogUtil.debug("LVCameraScanActivity", "get camera aware wifi info failed with " + msg.arg1);
		} else {
			try {
				JSONObject thisObj = new JSONObject(response.getText());
				if (thisObj.getJSONArray("access_points").length() == 0) {
					LogUtil.debug("LVCameraScanActivity", "get camera aware wifi info with 0 aps");
				} else {
					// pop up wifi info list and suggest for init config
					Intent intent = new Intent(this, LVCameraInitConfigActivity.class );
					intent.putExtra("camera_address", cameraAddress);
					intent.putExtra("camera_port", 8080);
					intent.putExtra("networks", thisObj.getJSONArray("access_points").toString());
					// Started with request code 1, which equals joinRequestCode, so its result is
					// handled in onActivityResult.
					startActivityForResult(intent, 1);
					showing_scan_result = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!showing_scan_result && response.getIntParam("retry_count") < 0) {
			// send the request again when no access point list was shown and the retry count allows it
			apiHandler.sendEmptyMessageDelayed(12, 1000);
		}
	}
	

	@Override
	protected void setUIHandler() {
		
		waitProgressLayout = (RelativeLayout) findViewById(R.id.waitProgressLayout);
		returnLayout = (RelativeLayout) findViewById(R.id.return_layout);
		returnButton = (ImageView) findViewById(R.id.return_button);
		returnButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				onReturnKeyDown();
			}
		});
		returnLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				returnButton.performClick();
			}
		});

		nextStepText = (TextView) findViewById(R.id.next_step);
		
		scanResultList = (ListView) findViewById(R.id.scan_result_list);
		// apiHandler must already exist here, which is why onCreate calls setApiHandler before
		// setUIHandler.
		resultAdapter = new WifiScanAdapter(this, apiHandler);
		scanResultList.setAdapter(resultAdapter);
		// Created after the receivers are registered in onCreate. No scan result can be processed
		// before this point, because userScanPending starts false.
		candidateCameraNetworks = new ArrayList<ScanResult>();
		
		wifiListHint = (TextView) findViewById(R.id.wifi_list_hint);
		cameraScanLabel = (TextView) findViewById(R.id.label_camera_scan_and_debug);
		cameraScanLabel.setText("  " + getResources().getString(R.string.camera_scan_and_debug) + "  ");
		
		wifiScanButton = (ImageView) findViewById(R.id.wifi_scan);
		wifiScanButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startWifiScan();
			}
		});
	}
	
	private void startWifiScan() {
		// Setup needs Wi-Fi on, both to scan and because the phone's current Wi-Fi network is the
		// one restored later.
		if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
			ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.confirm_dialog, R.layout.confirm_dialog);
			confirmDialog.setStringExtra("content", "请在Wifi网络下登录看家宝再进行摄像机极简安装");
			confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {				
				@Override
				public void onShow(DialogInterface dialog) {
					ConfirmDialog d = (ConfirmDialog)dialog;
					d.setSingleButtonMode(true);
					d.setActionText(d.getStringExtra("content"));
				}
			});
			confirmDialog.show();
		}  else {
			waitProgressLayout.setVisibility(View.VISIBLE);
			// Only the first scan records the network to come back to; repeated scans keep that
			// value.
			if (mobileNetworkId == -1)
				saveMobileNetworkId();
            if (scanResults != null)
                scanResults.clear();
            if (candidateCameraNetworks != null)
                candidateCameraNetworks.clear();
    		userScanPending = true;
    		LogUtil.debug("LVCameraScanActivity", "star a new scan by user click");  
			wifiManager.startScan();
    	}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_setup_scan);
        
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Created up front, but its thread starts only once the phone reaches the camera network.
        udpDiscoverer = new UdpDiscoverer(wifiManager);

        // collect camera access points from the scan results
        scanResultReceiver = new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
            	if (!userScanPending) {
            		LogUtil.debug("LVCameraScanActivity", "get a scan complete msg not caused by user select, ignored");
                } else {
                	scanResults = wifiManager.getScanResults();
	                for (ScanResult sr : scanResults) {
	                	// && binds tighter than ||, so an SSID qualifies if it contains IPC, or if
	                	// it contains both Lenovo- and BB.
	                	if (sr.SSID.contains("IPC") || sr.SSID.contains("Lenovo-") && sr.SSID.contains("BB")) {	                	
	                		candidateCameraNetworks.add(sr);
	                	}
	                }
	                // With no candidates, the scan button stays visible so the user can try again.
	                if (candidateCameraNetworks.size() > 0) {
	                	wifiScanButton.setVisibility(View.GONE);
	                	scanResultList.setVisibility(View.VISIBLE);
	                	updateCameraNetworkList();
	                } else {
	                	wifiScanButton.setVisibility(View.VISIBLE);
	                	scanResultList.setVisibility(View.GONE);
	                }
					userScanPending = false;
					LogUtil.debug("LVCameraScanActivity", "get a scan complete msg not caused by user select, processed");
					waitProgressLayout.setVisibility(View.GONE);
                }
            }
        };
        registerReceiver(scanResultReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));		
        
        connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.debug("LVCameraScanActivity", "get connectivity change event with status " + flowState);
				// Connectivity changes matter only while joining the camera network (3) or
				// returning to the phone's network (7).
				if (flowState == 3 || flowState == 7) {
					boolean noConn = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		        	// Events without connectivity are skipped; a later event that carries a
		        	// connection decides the outcome.
		        	if (noConn) {
		        		LogUtil.debug("LVCameraScanActivity", "get connectivity change event without network connectivity, ignored");
		        		return;
		        	}
		        	NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		        	NetworkInfo otherNetInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
		        	String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
		        	boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
		        	LogUtil.info("LVCameraScanActivity", "get connectivity change mNetworkInfo=" + netInfo + " mOtherNetworkInfo = "
		        			+ (otherNetInfo == null ? "[none]" : otherNetInfo + " noConn=" + noConn) + " mState="
		        			+ (noConn? "no connected" : "connected")
		        			+ " reason " + reason  + " isFailover:" +(isFailover ? "yes" : "no"));
		        	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		        	if (flowState == 3) {
                        // getSSID returns the name in double quotes while the scan result SSID has
                        // none, so the quotes are stripped before comparing.
                        String sSID = wifiInfo.getSSID().replace("\"", "");
                        String candidateSSID = candidateCameraNetworks.get(selectedNetworkIndex).SSID;
		                if (sSID.compareTo(candidateSSID) == 0) {
		                	// The receiver thread is created when none is running. Later joins
		                	// reuse the running thread.
		                	if (udpThread == null || !udpThread.isAlive()) {
		                		udpThread = new Thread(udpDiscoverer);
		                		udpThread.start();
		                		LogUtil.debug("LVCameraScanActivity", "udp receiver initiated here");
		                	}
		                	Toast.makeText(LVCameraScanActivity.this, "connected with " + wifiInfo.getSSID(), Toast.LENGTH_LONG).show();
		                	flowState = 4;
		                	apiHandler.removeMessages(8);
		                	apiHandler.sendEmptyMessage(4);
		                } else {
		                	// Connected, but to a different network, which is treated as a failed
		                	// join.
		                	LogUtil.debug("camera_setup", "failed to connect wifi " + candidateCameraNetworks.get(selectedNetworkIndex).SSID + ", but connected with " + wifiInfo.getSSID());
		                	apiHandler.removeMessages(8);
		                	apiHandler.sendEmptyMessage(9);
		                }
		        } else {
		            // In state 7, only a connection to the saved network id counts; other networks
		            // are waited out.
		            if (wifiInfo.getNetworkId() == mobileNetworkId) {
		                LogUtil.debug("camera_setup", "success to reset moible network with " + wifiInfo.getSSID());
		                apiHandler.sendEmptyMessage(10);
		            }
				}
			}
		}
		};
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        
        setApiHandler();
        setUIHandler();		
	}
	
	private void updateCameraNetworkList() {
		resultAdapter.setScanResults(candidateCameraNetworks);
	}
	
	@Override
	protected void onDestroy() {
		if (scanResultReceiver != null) {
			unregisterReceiver(scanResultReceiver);
			scanResultReceiver = null;
		}
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
		// stop closes the receive socket, which makes the blocked receive throw and ends the
		// receiver thread's loop.
		if (udpDiscoverer != null)
			udpDiscoverer.stop();
		super.onDestroy();
	}
	
	private void saveMobileNetworkId() {
		// Whatever network the phone is on when the first scan starts becomes the one restored
		// after setup.
		mobileNetworkId = wifiManager.getConnectionInfo().getNetworkId();
		LogUtil.debug("lelink2", "mobile network id : " + mobileNetworkId);
	}
	
	private void restoreMobileNetwork() {
		LogUtil.debug("lelink2", "reset mobile network to id : " + mobileNetworkId);
		// Passing true disables the other configured networks, so the phone switches back to this
		// one.
		wifiManager.enableNetwork(mobileNetworkId, true);
	}
	
	private void joinCameraNetwork(int index) {
		// Clearing every flag here means a retry after a failure starts from a clean outcome.
		cameraDiscovered = false;
		cameraNetworkJoined = false;
		joinFailed = false;
		joinTimedOut = false;
		discoverInCameraNetworkFailed = false;
		discoverInMobileNetworkFailed = false;
		selectedNetworkIndex = index;
		WifiConfiguration wifiConfig = new WifiConfiguration();
		// WifiConfiguration expects the SSID in double quotes. The network is added with OPEN auth
		// and no key set.
		wifiConfig.SSID = String.format("\"%s\"", candidateCameraNetworks.get(index).SSID);
		wifiConfig.status = WifiConfiguration.Status.ENABLED; 
		wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		int newId = wifiManager.addNetwork(wifiConfig);
		wifiManager.enableNetwork(newId, true);
		// State 3 makes the connectivity receiver check which SSID the phone lands on.
		flowState = 3;
		LogUtil.debug("LVCameraScanActivity", "join camera network begin ");
		waitProgressLayout.setVisibility(View.VISIBLE);
		// Message 8 reports a timeout after 15 s unless the receiver cancels it.
		apiHandler.sendEmptyMessageDelayed(8, 1000 * 15);
	}
	
	private void sendDiscoverBroadcast() {
		// Once the UDP thread has seen the camera, the loop ends by dropping the pending resend
		// and the discover timeout.
		if (cameraDiscovered) {
			apiHandler.removeMessages(5);
			apiHandler.removeMessages(11);
		} else {
			waitProgressLayout.setVisibility(View.VISIBLE);
			LogUtil.debug("LVCameraScanActivity", "really detect camear via udp begin");
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			try {
				// Small JSON discover request. The receiver thread listens for replies on port
				// 5001.
				ba.write("{\"type\":\"discover\"}".getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
			udpDiscoverer.sendBroadcast(ba.toByteArray());
			// Re-posts itself, giving one broadcast per second until discovery or message 11.
			apiHandler.sendEmptyMessageDelayed(5, 1000);
		}
	}
	
	public class UdpDiscoverer implements Runnable {
	    /**
	     * Held around each receive so the Wi-Fi stack passes broadcast and multicast packets up
	     * while the thread waits.
	     */
	    private WifiManager.MulticastLock multicastLock;
	    /**
	     * Checked on each pass. stop also closes receiveSocket, because a blocked receive would
	     * not notice this flag.
	     */
	    public volatile Boolean stopRequested = false;
	    /**
	     * Published by the receiver thread so that stop, called from the main thread, can close
	     * it.
	     */
	    private volatile DatagramSocket receiveSocket = null;

	    public UdpDiscoverer(WifiManager wifi) {
	        multicastLock = wifi.createMulticastLock("UDPwifi");
	    }

	    private void stop() {
	        stopRequested = true;
	        DatagramSocket s = receiveSocket;
	        if (s != null)
	            s.close();
	    }

	    public void receiveLoop() {
            // Replies longer than 10000 bytes are cut to the buffer size.
            byte[] mdata = new byte[10000];
            DatagramSocket socket = null;
			try {
				socket = new DatagramSocket(5001);
				receiveSocket = socket;
				socket.setBroadcast(true);
                DatagramPacket packet = new DatagramPacket(mdata, mdata.length);
                while (!stopRequested) {
                	LogUtil.debug("LVCameraScanActivity", "ready to receive broadcast udp from camera");
                	// Acquired before every blocking receive and released after the packet is
                	// handled, so it is held while waiting.
                	multicastLock.acquire();
                    socket.receive(packet);
                    // Only the received length is decoded, because the buffer is reused across
                    // packets.
                    String sdata = new String(mdata, 0, packet.getLength());
                    LogUtil.debug("LVCameraScanActivity", "get udp data from " + packet.getAddress().getHostAddress().toString() + ", data length:" + packet.getLength() + " content: " + sdata);
                    try {
						JSONObject node = new JSONObject(sdata);
						if (node.has("node_id")) {
							// In state 5, any node_id reply is taken as the camera, and its id is
							// kept for the second discovery.
							if (flowState == 5) {
								cameraNodeId = node.getString("node_id");
								cameraDiscovered = true;
								flowState = 6;
								Message m = apiHandler.obtainMessage(6);
								m.obj = (Object) packet.getAddress();
								m.sendToTarget();
							} else if (flowState == 9) {
								// In state 9, only the same node id counts, so another device on
								// the user's network is not mistaken for the camera.
								if (cameraNodeId.equals(node.getString("node_id"))) {
									cameraDiscovered = true;
									flowState = 10;
									Message m = apiHandler.obtainMessage(7);
									m.obj = (Object) cameraNodeId;
									m.sendToTarget();
								}
							} else {
	                            LogUtil.debug("LVCameraScanActivity", "get udp broadcast message with status not need it, ignored");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    
                    multicastLock.release();
                }
                socket.close();
			} catch (IOException e) {
	            e.printStackTrace();
	            LogUtil.debug("LVCameraScanActivity", "get broadcast udp message failed with " + e.toString());
	            if (socket != null)
	            	socket.close();
	            if (multicastLock.isHeld())
	            	multicastLock.release();
			}
	    }

		public void sendBroadcast(byte[] data) {
	        DhcpInfo dhcp = wifiManager.getDhcpInfo();
	        if(dhcp == null) {
	            LogUtil.debug("LVCameraScanActivity", "Could not get broadcast address");
	            return;
	        }
	        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
	        byte[] quads = new byte[4];
	        for (int k = 0; k < 4; k++) {
	            // quads[0] takes the low byte of the int, so the first octet is expected in the
	            // low byte, as DhcpInfo stores it.
	            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
	        }
	        
	        DatagramSocket socket = null;
	        try {
				InetAddress inetAddress = InetAddress.getByAddress(quads);
				LogUtil.debug("LVCameraScanActivity", "send out udp message to "+ inetAddress.getHostAddress());
				socket = new DatagramSocket();
				int msg_length=data.length;

				// Sent from an ephemeral local port to port 5000; replies arrive on the separate
				// socket bound to 5001.
				DatagramPacket p = new DatagramPacket(data, msg_length,inetAddress,5000);//该类用于发送
				socket.send(p);
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
				if (socket != null)
					socket.close();
			}

		}

		/**
		 * Runs on udpThread, which the connectivity receiver starts when no receiver thread is
		 * alive.
		 */
		public void run() {
	        receiveLoop();
		}
	}
}
