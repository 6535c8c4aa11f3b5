package com.zalrerix.lelink2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;

/**
 * Simplifies monitoring network connect/disconnect events. Also provides
 * callbacks on WIFI state changes and WIFI scan results.
 * 
 * EventHandler里的消息:
 *
 * CONNECTIVITY_CHANGE:
 * 当前网路是否有连接的状态
 * mState 
 * mNetworkInfo 
 * mOtherNetworkInfo 
 * mReason 
 * mIsFailover 
 * "connected" 布尔类型的对象
 */
public class LVConnectivityListener {

	private static final String LogTag = "Lelink2.NetworkConnectivityListener";
	private static final boolean DBG = false;

	/**
	 * Turns system broadcasts into handler messages: 4001 Wi-Fi state changed, 4002 scan results
	 * ready, 4003 Wi-Fi network state, 4004 connectivity change. Messages 4003 and 4004 carry a
	 * "connected" boolean.
	 */
	private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
		private String user_id;
		private String iphoneIp;
		private String currentSSID;
		private String lastSSID;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts still delivered after stopListening are dropped.
			if (!mListening) {
				return;
			}

			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				Message message = Message.obtain(mHandler, 4001);
				mHandler.sendMessage(message);
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo ni = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				Message message = Message.obtain(mHandler, 4003);
				Bundle data = new Bundle();
				data.putBoolean("connected", (ni.getState() == NetworkInfo.State.CONNECTED));
				message.setData(data);
				mHandler.sendMessage(message);
				//Handle Wifi network change
				if (ni.getState().equals(NetworkInfo.State.CONNECTED)) {
					WifiManager  wifiManager = (WifiManager)  context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifiManager.getConnectionInfo();
					currentSSID = info.getSSID();
					iphoneIp = getPhoneIp();
					user_id = LVAPI.getSettings(mContext).getString("user_id", "");

					// lastSSID starts null, so the first connection always counts as a new
					// network.
					if (!currentSSID.equals(lastSSID)) {
						//Broadcast UDP information when connecting to a different network
						if (!TextUtils.isEmpty(iphoneIp) && !TextUtils.isEmpty(user_id)) {
							try {
								// The camera scan runs once per network change and only with a
								// non-empty user_id. A missing native library just skips it.
								BroadcastCameraIP.getInstance().GloablScanCamera(user_id, iphoneIp);
							} catch (UnsatisfiedLinkError e) {

							}
						}
					}
					// Updated on every connect, so reconnecting to the same network does not scan
					// again.
					lastSSID = currentSSID;
				}
			} else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				Message message = Message.obtain(mHandler, 4002);
				mHandler.sendMessage(message);
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// A missing extra is treated as connected.
				boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
						false);

				if (noConnectivity) {
					mState = State.NOT_CONNECTED;
				} else {
					mState = State.CONNECTED;
				}

				mNetworkInfo =
						(NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

				mOtherNetworkInfo =
						(NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

				mReason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
				mIsFailover =
						intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

				Message message = Message.obtain(mHandler, 4004);
				Bundle data = new Bundle();
				data.putBoolean("connected", (mState == State.CONNECTED));
				message.setData(data);
				mHandler.sendMessage(message);
			}
		}
	}

	private NetworkInfo mNetworkInfo;
	private NetworkInfo mOtherNetworkInfo;
	private String mReason;
	private boolean mIsFailover;
	private Context mContext;
	private Handler mHandler;
	private ConnectivityBroadcastReceiver mReceiver;
	private boolean mListening;

	public enum State {
		UNKNOWN,
		CONNECTED,
		NOT_CONNECTED
	}
	;
	/**
	 * UNKNOWN until the first connectivity broadcast arrives.
	 */
	private State mState;

	public LVConnectivityListener() {
		mState = State.UNKNOWN;
		mReceiver = new ConnectivityBroadcastReceiver();
	}

	
	  public   String  getPhoneIp()  {  
	         WifiManager  wifiManager = (WifiManager)  mContext.getSystemService(Context.WIFI_SERVICE);
	         WifiInfo  info = wifiManager.getConnectionInfo();
	         int  ipAddress = info.getIpAddress();
	         String ip=(ipAddress & 0xFF)  +  "." + 
	                 ((ipAddress >>  8 ) & 0xFF)  +  "." + 
	                 ((ipAddress >>  16 ) & 0xFF)  +  "." 
	                 + ( ipAddress >>  24 & 0xFF) ;  
	         if(ip.equals("0.0.0.0")){
	        	 ip="255.255.255.255";
	         }
	         return ip;
		  }
	/**
	 * This method starts listening for network connectivity state changes.
	 * 
	 * @param context
	 */
	public synchronized void startListening(Context context) {
		// Repeated calls while already listening are ignored and keep the first context.
		if (!mListening) {
			mContext = context;

			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			if (mReceiver == null) {
				mReceiver = new ConnectivityBroadcastReceiver();
			}
			context.registerReceiver(mReceiver, filter);
			mListening = true;
		}
	}

	/** This method stops this class from listening for network changes. */
	public synchronized void stopListening() {
		// Clears the cached connectivity details but keeps the last mState.
		if (mListening) {
			if (mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			mContext = null;
			mNetworkInfo = null;
			mOtherNetworkInfo = null;
			mIsFailover = false;
			mReason = null;
			mListening = false;
		}
	}

	/**
	 * This methods registers a Handler to be notified when the network
	 * connectivity state changes.
	 * 
	 * @param target The target handler.
	 */
	public void registerHandler(Handler target) {
		// Every received broadcast is sent to this handler, so set it before startListening.
		mHandler = target;
	}

	/** This method unregisters the current Handler. */
	public void unregisterHandler() {
		mHandler = null;
	}

	/** @return the state of the network (connected, disconnected, unknown). */
	public State getState() {
		return mState;
	}

	/** @return the NetworkInfo associated with the most recent connectivity event. */
	public NetworkInfo getNetworkInfo() {
		return mNetworkInfo;
	}

	/**
	 * If the most recent connectivity event was a DISCONNECT, return any information supplied in
	 * the broadcast about an alternate network that might be available.
	 * 
	 * @return NetworkInfo
	 */
	public NetworkInfo getOtherNetworkInfo() {
		return mOtherNetworkInfo;
	}

	/** @return true if the most recent connectivity event was a FAILOVER. */
	public boolean isFailover() {
		return mIsFailover;
	}

	/** @return the reason for the most recent connectivity attempt, if any. */
	public String getReason() {
		return mReason;
	}
}
