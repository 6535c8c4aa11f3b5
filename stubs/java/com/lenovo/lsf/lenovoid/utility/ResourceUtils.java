// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the app's package (0 when missing).
 */
public final class ResourceUtils {
    private static final String PREFIX = "com_lenovo_lsf_";

    private ResourceUtils() {
    }

    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Same as getId for the name with the SDK's "com_lenovo_lsf_" prefix.
     */
    public static int getPrefixedId(Context context, String type, String name) {
        return getId(context, type, PREFIX + name);
    }
}
