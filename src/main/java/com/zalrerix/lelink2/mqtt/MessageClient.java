/*
 * Adapts the Java-WebSocket client to MessageListener: each of the library's four connection
 * callbacks is passed unchanged to the listener given to setListener, and dropped when none is
 * set. The listener must be set before connect(), since earlier events are lost, and callbacks run
 * on the library's own thread.
 */
package com.zalrerix.lelink2.mqtt;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class MessageClient extends WebSocketClient {
    private MessageListener listener = null;

    public MessageClient( URI serverURI) {
        super( serverURI );
    }

    public void setListener(MessageListener listener){
        this.listener = listener;
    }

    @Override
    public void onClose( int arg0, String arg1, boolean arg2 ) {
        if(listener != null){
            listener.onMessageClientClose(arg0, arg1, arg2);
        }
    }

    @Override
    public void onError( Exception arg0 ) {
        if(listener != null){
            listener.onMessageClientError(arg0);
        }

    }

    @Override
    public void onMessage( String arg0 ) {
        if(listener != null){
            listener.onMessageClientMessage(arg0);
        }
    }

    @Override
    public void onOpen( ServerHandshake arg0 ) {
        if(listener != null){
            listener.onMessageClientOpen(arg0);
        }

    }
}
