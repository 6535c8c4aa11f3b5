/*
 * WebSocket client for a push-to-talk voice channel. On open it starts a keepalive timer, and when
 * bFirstIn is false it creates a MicRecoder and asks the server to occupy the channel. A
 * speech_channel reply with code 2000 starts recording and a sender thread that drains
 * MicRecoder's static queue into binary frames while bSend holds. Other reply codes, closes and
 * errors become messages posted to LVZebraPlayerActivity.handler, and stopRecoder frees the
 * recorder and then asks the server to release the channel.
 */
package com.zalrerix.lelink2.voice;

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

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class SendAudioWebSocket extends WebSocketClient {

	private MicRecoder micRecoder;
	/**
	 * Read by the sender thread and cleared by stop, release or a failing reply; volatile so the
	 * loop sees the change.
	 */
	private volatile boolean bSend = false;
	private final String TAG = "SendAudioWebSocket";
	private Timer timer;
	private TimerTask task;
	/**
	 * Counts keepalives sent since the last server message; revMessage resets it.
	 */
	private int nKeepAliveCount = 0;
	/**
	 * When true, open does not start talking and a close or error stops the recorder; when false,
	 * open starts talking and a close or error posts a message instead.
	 */
	private boolean bFirstIn = true;
	private int nAudioSendCount = 0;

	public SendAudioWebSocket( URI serverUri) {
		super( serverUri );
	}

	public SendAudioWebSocket( URI serverUri, Draft draft ) {
		super( serverUri, draft );
	}

	public SendAudioWebSocket( URI serverUri, Draft draft, Map<String, String> headers ) {
		// The last argument is the connect timeout in milliseconds.
		super( serverUri, draft, headers, 2000 );
	}
	// 开始录音通话
	public void startRecoder(Context context){
		// The recorder is built here but starts capturing only after the server grants the channel
		// in revMessage.
		micRecoder = new MicRecoder(null, context);
		String strData = "{\"message_trait\":\"voice_stream_msg\",\"ctrl_command\":\"occupied\"}";
		sendByteData(strData.getBytes(), Framedata.Opcode.TEXT);
	}

	@Override
	public void onFragment( Framedata fragment ) {
		LogUtil.info(TAG, "SendAudioWebSocket  onFragment: "+ new String(fragment.getPayloadData().array())   );
	}

	@Override
	public void onClose( int code, String reason, boolean remote ) {
		stopTimer();
		LogUtil.info(TAG, "SendAudioWebSocket  onClose: "+ Integer.toString(code) + "  " + reason   );
		if (!bFirstIn) {
			SendToastMsg("建立语音连接失败，请重新点击讲话！");
		} else {
			stopRecoder();
		}

	}

	@Override
	public void onError( Exception ex ) {
		stopTimer();
		LogUtil.info(TAG, "SendAudioWebSocket  onError: "+ex.getMessage()   );
		if (!bFirstIn) {
			SendToastMsg("");
		} else {
			stopRecoder();
		}
	}

	@Override
	public void onMessage( String message ) {
		revMessage(message);
	}

	@Override
	public void onOpen( ServerHandshake handshake ) {
		LogUtil.info(TAG, "SendAudioWebSocket  onOpen: ");
		sendKeepAlive();
		if (!bFirstIn) {
			startRecoder(null);
		}
	}

	public void setnFirstIn(boolean bFirstIn) {
		this.bFirstIn = bFirstIn;
	}

	// 接收返回JSON信息
	private void revMessage(String strResult){
		try {
			// Reset before parsing, so any incoming text, even text that fails to parse, counts as
			// a reply for the keepalive check.
			nKeepAliveCount = 0;
			LogUtil.info(TAG, "SendAudioWebSocket revMessage  strResult " + strResult);
			JSONObject jsonObj = new JSONObject(strResult);
			String strMsgType = jsonObj.getString("message_type");
			if (strMsgType.equals("keepalive_ack")) {
				//   无操作
			} else if (strMsgType.equals("ipc_status")) {
				String strStatue = jsonObj.getString("sta_connection");
				if (strStatue.equals("online")) {
					//   连接已建立
				}
			} else if (strMsgType.equals("speech_channel")) {
				int result_code = jsonObj.optInt("result_code");
				String strShow = "";
				// Code 2000 grants the channel: recording starts, handler message 2 carries the
				// success text, and a new sender thread begins. Any other code disables sending
				// and posts message 0 with text chosen by the code.
				if (result_code == 2000) {
					micRecoder.startRecoder();
					strShow = "语音通道建立成功";
					if (LVZebraPlayerActivity.handler != null) {
						Message msg = LVZebraPlayerActivity.handler.obtainMessage();
						if (msg != null) {
							msg.what = 2;
							msg.obj = strShow;
							if (LVZebraPlayerActivity.handler != null) {
								LVZebraPlayerActivity.handler.sendMessage(msg);
							}
						}
					}
					bSend = true;
					sendAudioData();
				} else {
					if (result_code == 5004) {
						strShow = "亲，当前语音通道无法建立，请稍候";
					} else if (result_code == 5012) {
						strShow = "亲，请求语音通道超时，请重试";
					} else if (result_code == 5008) {
						strShow = "亲，有人正在通话哦，请您等一等再试。";
					} else {
						strShow = "亲，我也不知道怎么了，请您重试。";
					}
					bSend = false;
					SendToastMsg(strShow);
				}
			} else if (strMsgType.equals("speech_data")) {
				int result_code = jsonObj.optInt("result_code");
				String strShow = "";
				// Here 2000 only sets bSend; no sender thread is started.
				if (result_code == 2000) {
					bSend = true;
				} else {
					if (result_code == 5004) {
						strShow = "亲，当前语音通道无法建立，请稍候";
					} else if (result_code == 5007) {
						strShow = "亲，语音通道失败了，请重试。";
					} else if (result_code == 5009) {
						strShow = "亲，数据通道连接失败，请重试";
					} else if (result_code == 5010) {
						strShow = "亲，数据通道连接异常，请重试";
					} else {
						strShow = "亲，我也不知道怎么了，请您重试。";
					}
					bSend = false;
					SendToastMsg(strShow);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 发送语音数据
	public void sendAudioData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass holds the shared mutex across the poll and send, so the capture thread
				// cannot offer mid-poll; each chunk becomes one binary frame.
				while(bSend){
					if( MicRecoder.mutex != null )
						MicRecoder.mutex.lock();
					try{
						if ( MicRecoder.mAudioQueue != null && MicRecoder.mAudioQueue.size() > 0 ) {
							byte[] byteAudio = MicRecoder.mAudioQueue.poll();
							if (byteAudio != null) {
								sendByteData(byteAudio, Framedata.Opcode.BINARY);
								nAudioSendCount ++;
							}
						}
					} catch (NoSuchElementException e) {
						e.printStackTrace();
					} finally {
						if( MicRecoder.mutex != null )
							MicRecoder.mutex.unlock();
					}
				}
			}
		}).start();
	}

	/**
	 * Wraps the whole array in one final frame of the given opcode and sends it on the current
	 * connection; a null array is only logged.
	 */
	private void sendByteData(byte[] byteData, Framedata.Opcode op){
		if (byteData == null) {
			LogUtil.info("SendAudioWebSocket", "SendAudioWebSocket  error sendByteData: " );
		} else {
			ByteBuffer byteBuf = ByteBuffer.wrap(byteData);
			FramedataImpl1 frame = new FramedataImpl1(op);
			frame.setFin(true);
			try {
				frame.setPayload(byteBuf);
			} catch (InvalidDataException e) {
				e.printStackTrace();
				return;
			}
			getConnection().sendFrame(frame);
			LogUtil.info("SendAudioWebSocket", "SendAudioWebSocket OK sendByteData: " + new String(byteData));
		}
	}

	// 停止语音对讲
	public boolean stopRecoder(){
		LogUtil.info(TAG, "SendAudioWebSocket  stopRecoder");
		// Sending stops before the recorder is torn down. The release command is sent even when
		// there was no recorder, but not if stopping it threw.
		bSend = false;
		if (micRecoder != null) {
			try {
				micRecoder.stopRecoder();
				releaseMicRecoder();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		String strData = "{\"message_trait\":\"voice_stream_msg\",\"ctrl_command\":\"release\"}";
		sendByteData(strData.getBytes(),Framedata.Opcode.TEXT);
		return true;
	}

	// 释放语音资源
	public void releaseMicRecoder() {
		bSend = false;
		if (micRecoder != null) {
			micRecoder.releaseMicRecoder();
			micRecoder = null;
		}
	}

	/// SendToastMsg
	/// 向显示讲话提示信息视图发送显示信息
	/// strMsg：显示信息
	private void SendToastMsg(String strMsg) {
		LogUtil.info(TAG, "SendAudioWebSocket  SendToastMsg: " + strMsg);
		if (LVZebraPlayerActivity.handler != null) {
			Message msg = LVZebraPlayerActivity.handler.obtainMessage();
			if (msg != null) {
				msg.what = 0;
				msg.obj = strMsg;
				if (LVZebraPlayerActivity.handler != null) {
					LVZebraPlayerActivity.handler.sendMessage(msg);
				}
			}
		}
	}

	// 向通话服务器发送保活信息 - 连续3次未返回断开连接
	private void sendKeepAlive(){
		// The first keepalive goes out after 10 s and then every 10 s, each one incrementing the
		// counter. The third tick with no server message in between closes the socket, about 30 s
		// after the last reply.
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				String strData = "{\"message_trait\":\"keepalive\"}";
				sendByteData(strData.getBytes(),Framedata.Opcode.TEXT );
				nKeepAliveCount ++;
				if (nKeepAliveCount > 2) {
					close();
				}
			}
		};
		timer.schedule(task, 10000, 10000);
	}

	/**
	 * Cancels the task and timer so a later open can schedule fresh ones; called on both close and
	 * error.
	 */
	private void stopTimer() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		if( timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
