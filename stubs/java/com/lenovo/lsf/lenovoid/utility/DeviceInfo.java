// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Device facts sent with each account request.
 */
public final class DeviceInfo {
    private static String source;

    private DeviceInfo() {
    }

    public static void setSource(String value) {
        source = value;
    }

    /**
     * "android:" + package + "-" + version, unless a caller set another source.
     */
    public static String getSource(Context context) {
        if (source != null) {
            return source;
        }
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("DeviceInfo", e.toString());
        }
        return "android:" + context.getPackageName() + "-" + version;
    }

    /**
     * The modem id where the dual-SIM API gives one, else the Android id; null when neither exists.
     */
    public static String getDeviceId(Context context) {
        String id = DeviceIdReader.getInstance(context).getDeviceId();
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static String getDeviceIdType(Context context) {
        return DeviceIdReader.getInstance(context).getDeviceId() != null ? "imei" : "androidid";
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.toString();
    }

    public static String getDeviceCategory() {
        return "phone";
    }

    public static String getDeviceVendor() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceFamily() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getImsi(Context context) {
        return SimInfo.getSubscriberId(context, 0);
    }
}
