// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceUtil {

    private DeviceUtil() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Whether the system keeps the sign-in accounts: there is no such account service here.
     */
    public static boolean isSystemAccountSupported(Context context) {
        return false;
    }

    /**
     * MD5 of a package signature as lower-case hex.
     */
    public static String toSignatureHash(byte[] signature) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signature);
            return ByteStringCodec.encode(digest);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
