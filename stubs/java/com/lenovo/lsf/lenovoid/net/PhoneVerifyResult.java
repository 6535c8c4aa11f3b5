// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.net;

/**
 * Answer to a request for a verification code: the code the server gave, or DEFAULT when none came.
 */
public final class PhoneVerifyResult {
    public static final PhoneVerifyResult DEFAULT = new PhoneVerifyResult(null);

    private final String code;

    private PhoneVerifyResult(String code) {
        this.code = code;
    }

    public static PhoneVerifyResult of(String code) {
        return new PhoneVerifyResult(code);
    }
}
