// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

public final class RegionUtil {

    private RegionUtil() {
    }

    public static boolean isUsRegion(Context context) {
        return "US".equalsIgnoreCase(context.getResources().getConfiguration().locale.getCountry());
    }
}
