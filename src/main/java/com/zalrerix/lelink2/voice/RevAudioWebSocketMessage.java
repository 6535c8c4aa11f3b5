/*
 * WebSocket client that only prints its open, close and error events and the text and fragments it
 * receives; it stores nothing. The three-argument constructor passes 600 milliseconds to the base
 * client as the connect timeout.
 */
package com.zalrerix.lelink2.voice;

import android.util.Log;

import java.net.URI;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class RevAudioWebSocketMessage extends WebSocketClient {

	public RevAudioWebSocketMessage(URI serverURI) {
		super(serverURI);
	}

	public RevAudioWebSocketMessage(URI serverUri, Draft draft) {
		super(serverUri, draft);
	}

	public RevAudioWebSocketMessage(URI serverUri, Draft draft,
			Map<String, String> headers) {
		super(serverUri, draft, headers, 600);
	}

	@Override
	public void onWebsocketMessageFragment(WebSocket conn, Framedata fragment) {
		// The fragment text is decoded from the payload's whole backing array using the platform
		// default charset.
		System.out.println("RTMG  received fragment: "
				+ new String(fragment.getPayloadData().array()));
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Log.i("AAAA", "RevAudioWebSocketMessage.onClose");
		System.out.println("RTMG  close: reason:" + reason);
	}

	@Override
	public void onError(Exception ex) {
		// Only a fixed marker is printed; the exception itself is not shown.
		System.out.println("RTMG  error ");
	}

	@Override
	public void onMessage(String message) {
		System.out.println("RTMG  Message " + message);
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		System.out.println("RTMG  open ");
	}
}
