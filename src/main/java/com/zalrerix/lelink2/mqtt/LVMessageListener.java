/*
 * Receives the four events LVMessageClient forwards from its WebSocket, with the library's
 * arguments passed through unchanged.
 */
package com.zalrerix.lelink2.mqtt;

import org.java_websocket.handshake.ServerHandshake;

public interface LVMessageListener {
    void onMessageClientClose(int code, String reason, boolean remote);

    void onMessageClientError(Exception ex);

    void onMessageClientMessage(String message);

    void onMessageClientOpen(ServerHandshake handshake);
}
