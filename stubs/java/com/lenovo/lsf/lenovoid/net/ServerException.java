// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.net;

/**
 * A request that got no answer from the account server.
 */
public class ServerException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServerException(Throwable cause) {
        super(cause);
    }
}
