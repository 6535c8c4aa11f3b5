/*
 * Answers connectivity questions from the active network that the system connectivity service
 * reports. Callers reach it through a lazily created shared instance. The context given to
 * getInstance is not kept, so each query takes its own context.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalrerix.lelink2.api.LVAPI;

public class LVConnectivityManager {
	private static LVConnectivityManager instance = null;

	public static LVConnectivityManager getInstance(Context context) {
		if (instance == null) {
			instance = new LVConnectivityManager();
		}
		return instance;
	}

	public boolean hasPreferedNetworkForVideo(Context context) {
		ConnectivityManager cmr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cmr.getActiveNetworkInfo();
		// True only when an active network exists and is connected. It must also be Wi-Fi when the
		// LVAPI Wi-Fi preference is on; with the preference off, any connected type counts.
		return !(info == null || !info.isConnected() || (LVAPI
				.isNetworkPreferWifi(context) && info.getType() != ConnectivityManager.TYPE_WIFI));
	}

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cmr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cmr.getActiveNetworkInfo();
		if (info == null)
			return false;
		return info.isConnected();
	}

}
