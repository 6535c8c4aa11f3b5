// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.net;

public class ImageInfoResult {
    private String error;

    public void setError(String error) {
        this.error = error;
    }
}
