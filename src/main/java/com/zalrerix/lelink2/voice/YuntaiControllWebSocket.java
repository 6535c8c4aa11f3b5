/*
 * A WebSocket client for pan-tilt camera control that sends raw frames, keeps the link alive with
 * a 10-second heartbeat, and turns JSON replies into Handler messages for
 * LVZebraPlayerActivity.handler. Every incoming message resets the heartbeat counter and clears
 * isNetworking, which sendByteData sets, so callers can poll whether a request is still
 * outstanding. Repeated error toasts are throttled through isShowingToast and preTime. Push
 * notices with code 6001 go to the YuntaiControllWebSocketFreshImage listener, which is called
 * without a null check, so it has to be set before such a notice arrives.
 */
package com.zalrerix.lelink2.voice;

import android.os.Message;

import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.util.LogUtil;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;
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

public class YuntaiControllWebSocket extends WebSocketClient {

	private final String TAG = "YuntaiControllWebSocket";
	/**
	 * Heartbeats sent since the last received message; the third in a row with no reply between
	 * them (about 30 s of silence) closes the socket.
	 */
	private int nKeepAliveCount = 0;
	/**
	 * While true, onClose and onError post no toast.
	 */
	private boolean bFirstIn = true;

	private Timer timer;
	private TimerTask task;
	/**
	 * Counts 5012 replies: the first three post what 3333 (count 0→1, 1→2, 2→3), the fourth sees 3
	 * > 2, resets to 0 and posts a toast instead.
	 */
	private int timeOutCount = 0;
	/**
	 * A shown toast blocks further ones until a reply arrives more than 2000 ms after preTime;
	 * that reply only clears the flag. Example: toast at t=0, reply at 1500 ignored, reply at 2500
	 * clears the flag without a toast, the next reply can toast again.
	 */
	public long preTime = 0;
	public boolean isShowingToast = false;
	private YuntaiControllWebSocketFreshImage YuntaiControllWebSocketFreshImage;
	/**
	 * 是不是正在进行操作
	 */
	private volatile boolean isNetworking = false;
	/**
	 * Only stored and returned within this class.
	 */
	private volatile boolean isInstance = false;

	public YuntaiControllWebSocket(URI uri) {
		super(uri);
	}

	public YuntaiControllWebSocket(URI serverUri, Draft draft) {
		super(serverUri, draft);
	}

	public YuntaiControllWebSocket(URI serverUri, Draft draft,
								   Map<String, String> headers) {
		// The last argument is the connect timeout in milliseconds.
		super(serverUri, draft, headers, 5000);
	}

	public void setYuntaiControllWebSocketFreshImage(
			YuntaiControllWebSocketFreshImage YuntaiControllWebSocketFreshImage) {
		this.YuntaiControllWebSocketFreshImage = YuntaiControllWebSocketFreshImage;
	}

	@Override
	public void onFragment(Framedata fragment) {
		// array() returns the whole backing array, decoded with the platform default charset.
		LogUtil.error(TAG, "YuntaiControllWebSocket  onFragment: "
				+ new String(fragment.getPayloadData().array()));
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		// Stops the heartbeat so a closed socket gets no more keepalive frames.
		stopTimer();
		LogUtil.error(TAG, "YuntaiControllWebSocket  onClose: "
				+ Integer.toString(code) + "  " + reason);
		if (!bFirstIn) {
			SendToastMsg("连接失败，请重新操作！");
		}
		isNetworking = false;
	}

	@Override
	public void onError(Exception ex) {
		System.out.println("===auto:close");
		stopTimer();
		LogUtil.error(TAG, "YuntaiControllWebSocket  onError: " + ex.getMessage());
		if (!bFirstIn) {
			// Posts an empty string as the toast text (what 3).
			SendToastMsg("");
		}
		isNetworking = false;

	}

	@Override
	public void onMessage(String message) {
		revMessage(message);
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		LogUtil.error(TAG, "YuntaiControllWebSocket  onOpen: ");
		// Each open creates a new Timer; the first keepalive goes out 10 s later.
		sendKeepAlive();
		if (!bFirstIn) {
		}
	}

	public void setnFirstIn(boolean bFirstIn) {
		this.bFirstIn = bFirstIn;
	}

	private void revMessage(final String strResult) {
		// Any message, parseable or not, counts as proof the link is alive.
		nKeepAliveCount = 0;
		LogUtil.error(TAG, "YuntaiControllWebSocket revMessage  strResult "
				+ strResult);
		System.out.println("===revMessage:"+ strResult);
		try {

			JSONObject jsonObj = new JSONObject(strResult);
			// getString throws JSONException when the key is absent; the catch below swallows it
			// and isNetworking is still cleared.
			String strMsgType = jsonObj.getString("message_type");
			if (strMsgType.equals("keepalive_ack")) {
				LogUtil.error(TAG, "YuntaiControllWebSocket 心跳" + strResult);
			} else if (strMsgType.equals("ptz_control")) {
				LogUtil.error(TAG, "YuntaiControllWebSocket 控制" + strResult);
				// Codes are matched with contains in this order, so the first branch whose code
				// appears anywhere in the string wins.
				String staConn = jsonObj.getString("result_code");
				// 已停止旋转 5200
				// 已停止向右或向下旋转 5201
				// 已停止向左或向下旋转5202
				// 已停止向右或向上旋转5203
				// 已停止向左或向上旋转5204

				if (staConn.contains("5201")) {
					// Each limit code posts what 5 with its own arg2: 5201→2, 5202→0, 5203→1,
					// 5204→3.
					if (!isShowingToast) {
						isShowingToast = true;
						preTime = System.currentTimeMillis();
						SendToastMsg("我不能再转了", 2);

					} else {
						if (System.currentTimeMillis() - preTime > 2000) {
							isShowingToast = false;
						}
					}

				}
				else if (staConn.contains("5202")) {
					if (!isShowingToast) {
						isShowingToast = true;
						preTime = System.currentTimeMillis();
						SendToastMsg("我不能再转了", 0);

					} else {
						if (System.currentTimeMillis() - preTime > 2000) {
							isShowingToast = false;
						}
					}

				}
				else if (staConn.contains("5203")) {
					if (!isShowingToast) {
						isShowingToast = true;
						preTime = System.currentTimeMillis();
						SendToastMsg("我不能再转了", 1);

					} else {
						if (System.currentTimeMillis() - preTime > 2000) {
							isShowingToast = false;
						}
					}

				} else if (staConn.contains("5204")) {
					if (!isShowingToast) {
						isShowingToast = true;
						preTime = System.currentTimeMillis();
						SendToastMsg("我不能再转了", 3);

					} else {
						if (System.currentTimeMillis() - preTime > 2000) {
							isShowingToast = false;
						}
					}

				} else if (staConn.contains("5004")) {
					if (!isShowingToast) {
						isShowingToast = true;
						preTime = System.currentTimeMillis();
						SendToastMsg("亲，当前摄像头离线，请稍候重试");
					} else {
						if (System.currentTimeMillis() - preTime > 2000) {
							isShowingToast = false;
						}
					}
				} else if (staConn.contains("5008")) {
					// 5008 never shows a toast; it only ends an expired throttle window.
					if (isShowingToast) {
						if (System.currentTimeMillis() - preTime > 2000) {
							isShowingToast = false;
						}
					}
				} else if (staConn.contains("5012")) {
					if (timeOutCount > 2) {
						timeOutCount = 0;
						isShowingToast = true;
						preTime = System.currentTimeMillis();
						SendToastMsg("亲，连接超时，请稍后重试");
					} else {
						timeOutCount++;
						// Below the limit, it asks the activity with what 3333 instead of showing
						// a toast.
						if (LVZebraPlayerActivity.handler != null) {
							Message msg = LVZebraPlayerActivity.handler
									.obtainMessage();
							if (msg != null) {
								msg.what = 3333;
								if (LVZebraPlayerActivity.handler != null)
									LVZebraPlayerActivity.handler
											.sendMessage(msg);
							}

						}
					}
				} else if (staConn.contains("5024")) {
					// 正在巡航中
					if (!isShowingToast) {
						isShowingToast = true;
						preTime = System.currentTimeMillis();
						SendToastMsgForYutaiControll("正在巡航中");
					} else {
						if (System.currentTimeMillis() - preTime > 2000) {
							isShowingToast = false;
						}
					}
				} else if (staConn.contains("5025")) {
					// 正在转向预置点
					if (!isShowingToast) {
						isShowingToast = true;
						preTime = System.currentTimeMillis();
						SendToastMsgForYutaiControll("正在转向预置点");
					} else {
						if (System.currentTimeMillis() - preTime > 2000) {
							isShowingToast = false;
						}
					}
				} else if (staConn.contains("5026")) {
					// 正在复位中
					if (!isShowingToast) {
						isShowingToast = true;
						preTime = System.currentTimeMillis();
						SendToastMsgForYutaiControll("正在复位中");
					} else {
						if (System.currentTimeMillis() - preTime > 2000) {
							isShowingToast = false;
						}
					}
				} else if (staConn.contains("2000")) {
					//云台控制成功
					SendToastSuccessForYutaiControll("云台控制成功");
				} else {
					// Unknown codes also release an expired throttle.
					if (System.currentTimeMillis() - preTime > 2000) {
						isShowingToast = false;
					}
				}
			} else if (strMsgType.equals("push_notice")) {
				// optString yields an empty string when notice_code is missing, so no match and no
				// callback.
				if (jsonObj.optString("notice_code").contains("6001")) {
					YuntaiControllWebSocketFreshImage.freshImage(jsonObj
							.optString("notice"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached for every message, including malformed ones.
		isNetworking = false;

	}

	public boolean isNetworking() {
		return isNetworking;
	}

	public void setNetworking(boolean isNetworkFinished) {
		// The value is stored as is: true means a request is in flight.
		this.isNetworking = isNetworkFinished;
	}

	public boolean isInstance() {
		return isInstance;
	}

	public void setInstance(boolean isInstance) {
		this.isInstance = isInstance;
	}

	public void sendByteData(byte[] byteData, Framedata.Opcode op) {
		System.out.println("===1" + (byteData == null ? null : new String(byteData)));
		// Set before the null check, so a null payload still marks a request as pending until the
		// next reply, close or error.
		isNetworking = true;
		if (byteData == null) {
			LogUtil.error(TAG, "YuntaiControllWebSocket  error sendByteData: ");
		} else {
			ByteBuffer byteBuf = ByteBuffer.wrap(byteData);
			FramedataImpl1 frame = new FramedataImpl1(op);
			// The payload goes as one complete, unfragmented frame.
			frame.setFin(true);
			try {
				frame.setPayload(byteBuf);
			} catch (InvalidDataException e) {
				e.printStackTrace();
				// On an invalid payload nothing is sent and isNetworking stays true.
				return;
			}
			getConnection().sendFrame(frame);
			LogUtil.error(TAG, "YuntaiControllWebSocket OK sendByteData: "+ new String(byteData));
		}
	}

	/**
	 * Generic toast, what 3, with the text in obj.
	 */
	private void SendToastMsg(String strMsg) {
		LogUtil.error(TAG, "YuntaiControllWebSocket  SendToastMsg: " + strMsg);
		if (LVZebraPlayerActivity.handler != null) {
			Message msg = LVZebraPlayerActivity.handler.obtainMessage();
			if (msg != null) {
				msg.what = 3;
				msg.obj = strMsg;
				// The static handler is read again before sending, because the field may have
				// changed since the first check.
				if (LVZebraPlayerActivity.handler != null)
					LVZebraPlayerActivity.handler.sendMessage(msg);
			}
		}
	}

	/*
	 * Toast : 云台控制成功
	 */
	private void SendToastSuccessForYutaiControll(String strMsg) {
		LogUtil.error(TAG, "YuntaiControllWebSocket  SendToastSuccessForYutaiControll: " + strMsg);

		if (LVZebraPlayerActivity.handler != null) {
			Message msg = LVZebraPlayerActivity.handler.obtainMessage();
			if (msg != null) {
				// what 333 marks the success toast.
				msg.what = 333;
				msg.obj = strMsg;
				if (LVZebraPlayerActivity.handler != null)
					LVZebraPlayerActivity.handler.sendMessage(msg);
			}
		}
	}

	/*
	 * Toast
	 */
	private void SendToastMsgForYutaiControll(String strMsg) {
		LogUtil.error(TAG, "YuntaiControllWebSocket  SendToastMsg: " + strMsg);

		if (LVZebraPlayerActivity.handler != null) {
			Message msg = LVZebraPlayerActivity.handler.obtainMessage();
			if (msg != null) {
				// what 33 marks a cruise, preset or reset status toast.
				msg.what = 33;
				msg.obj = strMsg;
				if (LVZebraPlayerActivity.handler != null)
					LVZebraPlayerActivity.handler.sendMessage(msg);
			}
		}
	}

	private void SendToastMsg(String strMsg, int resultCode) {
		LogUtil.error(TAG, "YuntaiControllWebSocket  SendToastMsg: " + strMsg);

		if (LVZebraPlayerActivity.handler != null) {
			Message msg = LVZebraPlayerActivity.handler.obtainMessage();
			if (msg != null) {
				msg.what = 5;
				// arg2 carries the limit code chosen in revMessage.
				msg.arg2 = resultCode;
				msg.obj = strMsg;
				if (LVZebraPlayerActivity.handler != null)
					LVZebraPlayerActivity.handler.sendMessage(msg);
			}
		}
	}

	/*
	 * 设定心跳包
	 */
	private void sendKeepAlive() {

		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, not the socket thread.
				String strData = "{\"message_trait\":\"keepalive\"}";
				sendByteData(strData.getBytes(), Framedata.Opcode.TEXT);

				nKeepAliveCount++;
				// Counter reaches 3 after three sends without a reply.
				if (nKeepAliveCount > 2) {
					System.out.println("===shoudong:close");
					// close() leads to onClose, which cancels this timer.
					close();
				}
			}
		};
		// First run after 10000 ms, then every 10000 ms.
		timer.schedule(task, 10000, 10000); // 延时10000ms后执行，10000ms执行一次
	}

	// 取消心跳包
	private void stopTimer() {
		// Fields are nulled after cancelling, so a second call does nothing.
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

}
