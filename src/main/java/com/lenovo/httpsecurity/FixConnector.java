package com.lenovo.httpsecurity;

import java.net.HttpURLConnection;

/**
 * Adjusts a connection (request headers and the like) before SecurityCommunication sends it.
 */
public interface FixConnector {
	void fixConnection(HttpURLConnection conn);
}
