/*
 * Runs a push-to-talk voice session over a WebSocket. An "occupied" text frame asks for a speech
 * channel. A speech_channel reply with result 2000 starts the MicRecorder and a sender thread,
 * which drains MicRecorder.audioQueue into binary frames while speaking is true. stopSpeech stops
 * and releases the recorder and sends "release". handleMessage dispatches replies by message_type,
 * retries failed requests up to three times and reports outcomes to
 * LVZebraPlayerActivity.mainHandler. From onOpen, a keepalive goes out every 10 s, and the third
 * keepalive in a row with no message received in between closes the socket.
 */
package com.zalrerix.lelink2.audio;

import android.content.Context;
import android.os.Message;

import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.util.LogUtil;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.Framedata.Opcode;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class SendAudioWebSocket extends WebSocketClient {

	/**
	 * Created anew by each startSpeech and nulled by releaseRecorder.
	 */
	private MicRecorder recorder;
	/**
	 * Volatile because the sender thread loops on it while handleMessage and stopSpeech change it
	 * from other threads.
	 */
	private volatile boolean speaking = false;
	private final String logTag = "SendAudioWebSocket ";

	/**
	 * Set by startKeepAlive on open and cleared by stopKeepAlive on close or error.
	 */
	private Timer aliveTimer;
	private TimerTask aliveTask;

	public SendAudioWebSocket(URI serverUri, Draft draft, Map<String, String> headers) {
		// 2000 is the connect timeout handed to WebSocketClient.
		super(serverUri, draft, headers, 2000);
		LogUtil.error("voice:", "SendAudioWebSocket SendAudioWebSocket");
	}

	// 开始语音
	public void startSpeech(Context context) {
		// Context is null when this is reached from onOpen. Each new recorder replaces
		// MicRecorder.bufferLock and starts its own reader thread.
		recorder = new MicRecorder(null, context);
		// Resetting the counter gives this request a fresh retry budget in handleMessage.
		retryCount = 0;
		sendOccupied();
	}

	public void sendOccupied() {
		// Failed speech_channel replies with some codes resend this same request from
		// handleMessage.
		String str = "{\"message_trait\":\"voice_stream_msg\",\"ctrl_command\":\"occupied\"}";
		sendByteData(str.getBytes(), Opcode.TEXT);
		LogUtil.error(logTag, "tryConnectServer:");

	}

	public void sendRelease() {
		// handleMessage resends this when a release_speech_channel reply carries any code other
		// than 2000.
		String str = "{\"message_trait\":\"voice_stream_msg\",\"ctrl_command\":\"release\"}";
		sendByteData(str.getBytes(), Opcode.TEXT);
		LogUtil.error(logTag, "tryCloseConnectServer:");

	}

	@Override
	public void onWebsocketMessageFragment(WebSocket conn, Framedata frame) {
		String answer = new String(frame.getPayloadData().array());
		LogUtil.error("voice:", "SendAudioWebSocket onFragment:" + answer);

	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		// In manual mode a close leads to stopSpeech, which also tries to send release; otherwise
		// only a toast is posted.
		stopKeepAlive();
		LogUtil.error("voice:", "SendAudioWebSocket onClose:" + Integer.toString(code) + "  " + reason);
		if (!manualMode) {
			showToast("建立语音连接失败，请重新点击讲话！");
		} else {
			stopSpeech(); // 有可能未关闭通道, 发送release
		}
	}

	@Override
	public void onError(Exception ex) {
		stopKeepAlive();
		LogUtil.error("voice:", "SendAudioWebSocket onError:" + ex.getMessage());
		if (!manualMode) {
			showToast("");
		} else {
			stopSpeech();
		}
	}

	@Override
	public void onMessage(String message) {
		handleMessage(message);
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		LogUtil.error("voice:", "SendAudioWebSocket onOpen:");
		// Keepalive starts on every open; in automatic mode speech is requested immediately with a
		// null Context.
		startKeepAlive();
		if (!manualMode) {
			startSpeech((Context) null);
		}
	}

	/**
	 * Defaults to true; when false, onOpen starts speech itself, and close or error only post a
	 * toast.
	 */
	private boolean manualMode = true;

	public void setManualMode(boolean manualMode) {
		this.manualMode = manualMode;
	}

	/**
	 * Counts keepalives sent since the last received message; handleMessage resets it for every
	 * message, even one that fails to parse.
	 */
	private int missedPings = 0;

	private void handleMessage(String strResult) {
		LogUtil.error("voice:", "SendAudioWebSocket revMessage strResult:" + strResult);
		try {
			missedPings = 0; //有收到消息清零
			LogUtil.debug(logTag, logTag + "revMessage  strResult " + strResult);
			
			JSONObject json = new JSONObject(strResult);
			// A missing message_type throws JSONException, which is caught below, and the message
			// is ignored.
			String message_type = json.getString("message_type");
			if (message_type.equals("keepalive_ack")) {				
				return;
			}
			// ipc_status leads to no action whether or not sta_connection is online.
			if (message_type.equals("ipc_status")) {
				String sta_connection = json.getString("sta_connection");
				if (sta_connection.equals("online")) {					
					return;
				}
			} else if (message_type.equals("release_speech_channel")) {
				// { "message_type": "release_speech_channel", "result_code": 2000}
				int result_code = json.optInt("result_code");
				LogUtil.error(logTag, " release_speech_channel: code:" + result_code);
				// Any code other than 2000 resends release while retryCount is 0, 1 or 2. When the
				// next failure finds it at 3, the count resets and what 3 goes to the handler.
				if (result_code == 2000) {
					speaking = false; // 音讯放开
					showToast("");
				} else {
					if (retryCount > 2) {
						retryCount = 0;
						if (LVZebraPlayerActivity.mainHandler != null) {
							Message message = LVZebraPlayerActivity.mainHandler.obtainMessage();
							if (message != null) {
								message.what = 0x00000003;
								message.obj = "释放通道失败";
								if (LVZebraPlayerActivity.mainHandler != null) {
									LVZebraPlayerActivity.mainHandler.sendMessage(message);
								}
							}
						}
					} else {
						retryCount++;
						sendRelease();
					}
					
				}

			} else if (message_type.equals("speech_channel")) {
				// { "message_type": "speech_channel", "result_code": 2000}
				int result_code = json.optInt("result_code");
				// speaking is set before startSendingAudio because the sender loop exits at once
				// if it is false.
				if (result_code == 2000) // 开始发音频给设备
				{
					recorder.startRecording();
					if (LVZebraPlayerActivity.mainHandler != null) {
						Message message = LVZebraPlayerActivity.mainHandler.obtainMessage();
						if (message != null) {
							message.what = 0x00000002;
							message.obj = "语音通道建立成功";
							if (LVZebraPlayerActivity.mainHandler != null) {
								LVZebraPlayerActivity.mainHandler.sendMessage(message);
							}
						}
					}
					speaking = true;
					startSendingAudio(); // 启动线程, 持续发音频
				} else {

					// 5004 and 5008 fail at once. 5012, 5007 and any other code resend occupied
					// until retryCount passes 2, so with startSpeech's first send a request goes
					// out at most four times before the toast.
					if (result_code == 5004) {
						strResult = "亲，当前语音通道无法建立，请稍候";
					} else if (result_code == 5012) {
						if (retryCount > 2) {
							retryCount = 0;
							strResult = "亲，请求语音通道超时，请重试";
						} else {
							retryCount++;
							sendOccupied();
							return;
						}
					} else if (result_code == 5008) {
						strResult = "亲，有人正在通话哦，请您等一等再试。";
					} else if (result_code == 5007) { 
						if (retryCount > 2) { // 多次重试失败
							retryCount = 0;
							strResult = "申请语音通道失败";
						} else {
							retryCount++;
							sendOccupied();
							return;
						}
					} else {
						if (retryCount > 2) {
							retryCount = 0;
							strResult = "亲，我也不知道怎么了，请您重试。";
						} else {
							retryCount++;
							sendOccupied();
							return;
						}
						
					}
					speaking = false; // 音讯放开
					showToast(strResult);
				}

			} else if (message_type.equals("speech_data")) {
				// { "message_type": "speech_data", "result_code": 2000}

				// 不再重连
				int result_code = json.optInt("result_code");
				// No retry here; any code other than 2000 clears speaking, which ends the sender
				// thread's loop.
				if (result_code == 2000) // 开始发音频
				{
					speaking = true;
				} else {
					// 只提示
					if (result_code == 5004) {
						strResult = "亲，当前语音通道无法建立，请稍候";
					} else if (result_code == 5007) {
						strResult = "亲，语音通道失败了，请重试。";
					} else if (result_code == 5009) { // 数据通道连接失败
						strResult = "亲，数据通道连接失败，请重试";
					} else if (result_code == 5010) { // 数据通道连接异常
						strResult = "亲，数据通道连接异常，请重试";
					} else {
						strResult = "亲，我也不知道怎么了，请您重试。";

					}
					speaking = false; // 音讯放开
					showToast(strResult);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by the occupied and release retry paths; reset by startSpeech and whenever a path
	 * gives up.
	 */
	int retryCount = 0;

	private int framesSent = 0;
	// 发送语音数据到设备,因为audioQueue是同一个，所以只能有一个能说话
	public void startSendingAudio() {

		// Loops without sleeping while speaking is true. Each pass holds the lock across the poll
		// and the send of at most one frame; when bufferLock is null, it reads the queue without
		// locking.
		new Thread(new Runnable() {

			@Override
			public void run() {

				while (speaking) {
					if (MicRecorder.bufferLock != null) {
						MicRecorder.bufferLock.acquire();
					}
					try {
						if (MicRecorder.audioQueue != null && MicRecorder.audioQueue.size() > 0) {
							byte[] bytes = MicRecorder.audioQueue.poll();
							if (bytes != null) {
								sendByteData(bytes, Opcode.BINARY);
								framesSent++;
							}
						}

					} catch (NoSuchElementException e) {
						e.printStackTrace();
					} finally {
						if (MicRecorder.bufferLock != null) {
							MicRecorder.bufferLock.releaseLock();
						}

					}
				}

			}
		}).start();
	}

	/**
	 * 向服务器发送一帧数据
	 * 
	 * @param bs
	 */
	private void sendByteData(byte bs[], Framedata.Opcode code) {
		// A null array is logged and dropped without sending.
		if (bs == null) {
			LogUtil.debug(logTag, logTag + " error sendByteData: ");
			return;
		}
		ByteBuffer buffer = ByteBuffer.wrap(bs);
		FramedataImpl1 frame = new FramedataImpl1(code);
		// Each payload goes out as one complete, unfragmented frame.
		frame.setFin(true);
		try {
			frame.setPayload(buffer);
		} catch (InvalidDataException e1) {
			e1.printStackTrace();
			return;
		}
		getConnection().sendFrame(frame);
		LogUtil.debug(logTag, logTag + "OK sendByteData: " + new String(bs));
	}

	// 停止语音
	public boolean stopSpeech() {
		LogUtil.debug(logTag, logTag + " stopRecoder");
		// speaking is cleared first so the sender thread stops polling before the recorder is
		// released.
		speaking = false;

		// An exception while stopping or releasing the recorder returns false before release is
		// sent. Otherwise release is sent and true is returned, even when there is no recorder.
		if (recorder != null) {
			try {
				recorder.stopRecording();
				releaseRecorder();

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		sendRelease(); // 不判断

		return true;
	}

	public void releaseRecorder() {
		// Also ends the sender loop; MicRecorder.release clears the shared lock only if this
		// recorder still owns it.
		speaking = false;
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Posts what 0 with the text; onError and a 2000 release reply post an empty string.
	 */
	private void showToast(String toastStr) {
		LogUtil.debug(logTag, logTag + " SendToastMsg: " + toastStr);
		if (LVZebraPlayerActivity.mainHandler != null) {
			Message message = LVZebraPlayerActivity.mainHandler.obtainMessage();
			if (message != null) {
				message.what = 0x00000000;
				message.obj = toastStr;
				if (LVZebraPlayerActivity.mainHandler != null) {
					LVZebraPlayerActivity.mainHandler.sendMessage(message);
				}
			}
		}
	}

	// WebSocket每间隔10秒发送一次心跳
	private void startKeepAlive() {
		// A new Timer is made on each open; stopKeepAlive cancels it on close or error.
		aliveTimer = new Timer();
		aliveTask = new TimerTask() {
			@Override
			public void run() {
				String str = "{\"message_trait\":\"keepalive\"}";
				sendByteData(str.getBytes(), Opcode.TEXT);
				// With no incoming messages, ticks come at 10, 20 and 30 s, and the third makes
				// missedPings 3, which closes the socket.
				missedPings++;
				if (missedPings > 2) { // 连续三次心跳未收到回应, 就断开
					close();
				}
			}
		};
		// 启动的延时为10000ms，每次发送心跳的间隔是10000ms
		aliveTimer.schedule(aliveTask, 10000, 10000);
	}

	private void stopKeepAlive() {
		if (aliveTask != null) {
			aliveTask.cancel();
			aliveTask = null;
		}
		if (aliveTimer != null) {
			aliveTimer.cancel();
			aliveTimer = null;
		}

	}
}
