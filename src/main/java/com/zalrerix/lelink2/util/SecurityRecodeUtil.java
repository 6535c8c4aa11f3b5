/*
 * Stores string settings in the private "LeLink-Config" preferences, with each key replaced by its
 * MD5Encoder hash and each value DES-encrypted under that hash. The constructor must run once
 * before the static Put and Get, because they read the context it sets.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lenovo.security.DESEncoder;
import com.lenovo.security.MD5Encoder;

public class SecurityRecodeUtil {
    private static Context mContext;
    private static SharedPreferences share;

    public SecurityRecodeUtil(Context ctx) {
        mContext = ctx;
    }

    private static SharedPreferences getSharePreferences() {
        share = mContext.getSharedPreferences("LeLink-Config", Context.MODE_PRIVATE);
        return share;
    }

    public static void Put(String skey, String svalue) {
        String sKey = MD5Encoder.encode(skey);
        String sValue = DESEncoder.encrypt(svalue, sKey);
        SharedPreferences sh = getSharePreferences();
        SharedPreferences.Editor edit = sh.edit();
        edit.putString(sKey, sValue);
        edit.commit();
    }

    public static String Get(String skey) {
        SharedPreferences sh = getSharePreferences();
        String sKey = MD5Encoder.encode(skey);
        // A key that is absent yields "", which is returned without decryption.
        String sValue = sh.getString(sKey, "");
        if (!TextUtils.isEmpty(sValue)) {
            sValue = DESEncoder.decrypt(sValue, sKey);
        }
        return sValue;
    }
}
