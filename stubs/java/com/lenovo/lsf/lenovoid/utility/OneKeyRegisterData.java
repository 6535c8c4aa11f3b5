// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.utility;

/**
 * Outcome of starting a one-key SMS registration.
 */
public class OneKeyRegisterData {
    private String error;
    private String password;

    public void setError(String error) {
        this.error = error;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
