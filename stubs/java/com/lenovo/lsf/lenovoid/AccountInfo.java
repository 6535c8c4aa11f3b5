// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid;

public class AccountInfo {
    private final String userId;

    AccountInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
