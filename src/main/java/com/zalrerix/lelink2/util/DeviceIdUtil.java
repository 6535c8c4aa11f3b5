package com.zalrerix.lelink2.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import com.zalrerix.lelink2.context.AppContextHolder;

/**
 * Identifies this phone to the cloud and the cameras, and gives the app's storage folder.
 */
public class DeviceIdUtil {

	/** The folder where the app keeps its files on this device (logs, cache, media). */
	public static String getDeviceId(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/lelink2";
	}

	/** The phone's Android id, sent as user_device_id when a camera is set up. */
	public static String getDeviceId() {
		return Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getMacAddress() {
		WifiManager wifiManager = (WifiManager) AppContextHolder.getContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		return info == null ? "" : info.getMacAddress();
	}

	public static boolean isWeChatInstalled(Context context) {
		return CommonUtils.isPackageInstalled(context, "com.tencent.mm");
	}
}
