// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.net;

/**
 * Connection settings of the account requests, in milliseconds.
 */
public final class ServerConfig {
    public static final ServerConfig defaultConfig = new ServerConfig(15000, 15000);

    final int connectTimeout;
    final int readTimeout;

    ServerConfig(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }
}
