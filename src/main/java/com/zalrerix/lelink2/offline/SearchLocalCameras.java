/*
 * Finds a camera's address on the local network through the BroadcastCameraIP singleton and wraps
 * it in a LocalCameraEntity. Also holds process-wide static storage: a public list of entities and
 * a set of SearchedListener callbacks that callers add and remove.
 */
package com.zalrerix.lelink2.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchLocalCameras {
	public static List<LocalCameraEntity> camreaList = new ArrayList<LocalCameraEntity>();

	/**
	 * A HashSet, so adding the same listener twice keeps one entry, and a single removeListener
	 * call drops it.
	 */
	private static Set<SearchedListener> mSearchedlistener = new HashSet<SearchedListener>();

	public static void setOnResearchedListener(SearchedListener Listener) {
		mSearchedlistener.add(Listener);
	}

	public static void removeListener(SearchedListener Listener) {
		mSearchedlistener.remove(Listener);
	}

	/**
	 * Returns null when BroadcastCameraIP gives a null or empty address for the id. If the address
	 * cannot be resolved, the entity is still returned with a null IpAddress. Message holds the
	 * bare camera id.
	 */
	public static LocalCameraEntity getLocalCamera(String camera_id) {
		LocalCameraEntity camera = null;
		String localip = BroadcastCameraIP.getInstance().GetCameraIp(camera_id);
		if (!TextUtils.isEmpty(localip)) {
			camera = new LocalCameraEntity();
			try {
				camera.setIpAddress(InetAddress.getByName(localip));
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			camera.setMessage(camera_id);
		}
		return camera;
	}

	public static boolean isWifiConnected(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
										.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
										.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// True only when the Wi-Fi network info reports itself connected.
		return wifiNetworkInfo.isConnected();

	}

	public static class LocalCameraEntity {
		public InetAddress IpAddress;
		public String Message;
		public String Farmate = "lelink:ssdp:ipc:";

		public LocalCameraEntity() {

		}

		public InetAddress getIpAddress() {
			return IpAddress;
		}

		public void setIpAddress(InetAddress ipAddress) {
			IpAddress = ipAddress;
		}

		public String getMessage() {
			return Message;
		}

		public void setMessage(String message) {
			Message = message;
		}

		public String getFarmate() {
			return Farmate;
		}

		public void setFarmate(String farmate) {
			Farmate = farmate;
		}

		/**
		 * Removes every occurrence of Farmate from Message, so "lelink:ssdp:ipc:ABC" gives "ABC".
		 * A null or empty Message gives "". An id set by getLocalCamera has no prefix and comes
		 * back unchanged.
		 */
		public String getId() {
			return (TextUtils.isEmpty(Message)) ? "" : Message.replace(Farmate,
							"");
		}
	}

	

}
