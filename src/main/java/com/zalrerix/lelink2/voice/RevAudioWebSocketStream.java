/*
 * WebSocket client that writes every binary message it receives to a timestamped .wav file under
 * DCIM/AudioRev on external storage. Each constructor opens the output file before any connection
 * is made. onMessage(ByteBuffer) appends the raw bytes, and onClose flushes and closes the stream.
 * Text messages, fragments and errors are only printed. If the file cannot be opened, outputStream
 * stays null and incoming audio is dropped.
 */
package com.zalrerix.lelink2.voice;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

/***
 * 接收服务端返回的语音数据，保存在本地文件
 * 
 * ***/
public class RevAudioWebSocketStream extends WebSocketClient {
	private String AudioName;// 接收的音频文件名
	private String NewAudioName;
	/**
	 * Opened in the constructor and closed only in onClose; it stays null when opening failed.
	 */
	private BufferedOutputStream outputStream;

	public RevAudioWebSocketStream(URI serverURI) {
		super(serverURI);
		createOutStream();
	}

	public RevAudioWebSocketStream(URI serverUri, Draft draft) {
		super(serverUri, draft);
		createOutStream();
	}

	public RevAudioWebSocketStream(URI serverUri, Draft draft,
			Map<String, String> headers) {
		super(serverUri, draft, headers, 600);
		createOutStream();
	}

	@Override
	public void onWebsocketMessageFragment(WebSocket conn, Framedata fragment) {
		System.out.println("RT  received fragment: "
				+ new String(fragment.getPayloadData().array()));
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		// Flushing before closing writes out the buffered audio. onClose is the only place the
		// stream is closed, so the file stays open until the connection closes.
		try {
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
			Log.i("AAAA", "RevAudioWebSocketStream.onClose");
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("RT  close: reason:" + reason);
	}

	@Override
	public void onError(Exception ex) {
		System.out.println("RT  error ");
	}

	@Override
	public void onMessage(ByteBuffer bytes) {
		System.out.println("RT  Message byte" + bytes);
		try {
			if (outputStream != null) {
				// Writes bytes.array(), the buffer's whole backing array. No WAV header is added,
				// so the file holds only the received bytes.
				outputStream.write(bytes.array());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMessage(String message) {
		System.out.println("RT  Message " + message);
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		System.out.println("RT  open ");
	}

	/*****
	 * 创建文件存放接收到的音频数据
	 * 
	 * **/
	@SuppressLint("SimpleDateFormat")
	private void createOutStream() {
		// The name pattern has one-second resolution, so two clients created within the same
		// second get the same file names.
		long dateTaken = System.currentTimeMillis();
		Date date = new Date(dateTaken);
		String dateFrm = "yyyy-MM-dd_HH-mm-ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFrm);
		String title = dateFormat.format(date);
		String Suffix1 = title + ".wav";
		String Suffix2 = title + "new" + ".wav";
		String cameraDirPath = Environment.getExternalStorageDirectory()
				.toString() + "/DCIM/AudioRev";
		AudioName = cameraDirPath + "/" + Suffix1;
		NewAudioName = cameraDirPath + "/" + Suffix2;
		File f = new File(AudioName);
		File fNew = new File(NewAudioName);
		// creates the parent directories; the leaf directory is removed again below
		f.mkdirs();
		fNew.mkdirs();
		// mkdirs made AudioName itself an empty directory. Deleting it lets FileOutputStream
		// create a regular file at that path.
		if (f.exists()) {
			f.delete();
		}
		if (fNew.exists()) {
			fNew.delete();
		}
		try {
			outputStream = new BufferedOutputStream(new FileOutputStream(f));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
