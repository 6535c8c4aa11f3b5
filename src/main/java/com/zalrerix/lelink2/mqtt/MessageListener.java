/*
 * Callbacks MessageClient passes on from its WebSocket: close with code, reason and remote flag,
 * error, text message, open.
 */
package com.zalrerix.lelink2.mqtt;

import org.java_websocket.handshake.ServerHandshake;

public interface MessageListener {
    public void onMessageClientClose(int arg0, String arg1, boolean arg2);
    public void onMessageClientError(Exception arg0);
    public void onMessageClientMessage(String arg0);
    public void onMessageClientOpen(ServerHandshake arg0);
}
