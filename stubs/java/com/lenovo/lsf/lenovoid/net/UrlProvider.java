// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.net;

import android.content.Context;

import com.lenovo.lsf.lenovoid.utility.RegionUtil;

public final class UrlProvider {

    private UrlProvider() {
    }

    /**
     * Base URL of the account server for the device's region (the hosts ServerApi names), ending in "/".
     */
    public static String getServerUrl(Context context) {
        return RegionUtil.isUsRegion(context) ? "https://uss-us.lenovomm.com/" : "https://uki.lenovomm.com/";
    }
}
