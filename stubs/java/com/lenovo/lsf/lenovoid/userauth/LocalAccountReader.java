// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;

public final class LocalAccountReader {

    private LocalAccountReader() {
    }

    /**
     * Name of the signed-in account: null, as there is none.
     */
    public static String getAccountName(Context context) {
        return null;
    }
}
