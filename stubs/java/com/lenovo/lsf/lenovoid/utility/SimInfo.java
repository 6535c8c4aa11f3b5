// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class SimInfo {

    private SimInfo() {
    }

    /**
     * Subscriber id of a SIM slot through the dual-SIM API, or of the only SIM (slot 0) through
     * TelephonyManager; null when it can't be read.
     */
    public static String getSubscriberId(Context context, int slot) {
        Object multiSimUtils = Reflection.invokeStatic("android.provider.MultiSIMUtils", "getDefault",
                new Class[]{Context.class}, context);
        if (multiSimUtils != null) {
            return (String) Reflection.invokeInstance(multiSimUtils, "getSubscriberId",
                    new Class[]{Integer.TYPE}, slot);
        }
        if (slot != 0) {
            return null;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager == null ? null : telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
