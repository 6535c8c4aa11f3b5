// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.data;

import android.accounts.Account;
import android.content.Context;

/**
 * Store of signed-in accounts and their tickets: it stays empty here.
 */
public final class AccountStorage {

    private AccountStorage() {
    }

    public static void init() {
    }

    public static String getValue(Context context, String key, String account) {
        return null;
    }

    public static String getStringValue(Context context, String type, String key, Account account) {
        return null;
    }
}
