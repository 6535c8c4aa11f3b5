/*
 * Forwards the WebSocket client's open, message, error and close callbacks to one optional
 * LVMessageListener, passing each event's arguments unchanged. While no listener is set, events
 * are dropped without any other handling.
 */
package com.zalrerix.lelink2.mqtt;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class LVMessageClient extends WebSocketClient {
    private LVMessageListener listener = null;

    public LVMessageClient(URI serverURI) {
        super(serverURI);
    }

    /**
     * Replaces any earlier listener, and passing null stops forwarding. The field is read on each
     * callback, so the listener can be swapped while the connection is running.
     */
    public void setMessageListener(LVMessageListener l) {
        listener = l;
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (listener != null) {
            listener.onMessageClientClose(code, reason, remote);
        }
    }

    @Override
    public void onError(Exception ex) {
        if (listener != null) {
            listener.onMessageClientError(ex);
        }
    }

    @Override
    public void onMessage(String message) {
        if (listener != null) {
            listener.onMessageClientMessage(message);
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        if (listener != null) {
            listener.onMessageClientOpen(handshake);
        }
    }
}
