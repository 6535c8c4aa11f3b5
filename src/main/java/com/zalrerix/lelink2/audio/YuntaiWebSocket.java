/*
 * WebSocket client that sends control frames to a server and turns its JSON replies into Messages
 * posted to the static LVZebraPlayerActivity.uiHandler. onOpen starts a 10-second keepalive timer
 * and sets the ready flag, and onClose and onError stop the timer again. Every text reply goes
 * through handleMessage. It first clears the missed-keepalive count and then branches on
 * message_type: keepalive_ack is only logged, ptz_control maps result codes to toast messages
 * under a cooldown, and push_notice hands notice 6001 to the listener. A listener has to be set
 * before such a notice arrives, because onNotice is called on it directly.
 */
package com.zalrerix.lelink2.audio;

import android.os.Message;

import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.util.LogUtil;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class YuntaiWebSocket extends WebSocketClient {
    private final String logTag = "YuntaiControllWebSocket";
    /**
     * Created in startHeartbeat, and cancelled and set to null in stopHeartbeat; the task itself
     * runs on the Timer's own background thread, not on the socket's callback thread.
     */
    private Timer heartbeatTimer;
    private TimerTask heartbeatTask;
    /**
     * Raised by each timer tick and set back to 0 by any incoming text message; once it passes 2,
     * the timer closes the socket.
     */
    private int missedPings = 0; // 心跳未回复计数
    /**
     * Defaults to true, so onClose and onError stay silent until setReportErrors(false) is called.
     */
    private boolean reportErrors = true; // 为false时连接关闭或出错会提示用户
    /**
     * Counts 5012 replies since the last timeout toast, and other result codes do not clear it.
     * Trace: the first three 5012 replies raise it to 1, 2 and 3, and each posts what 3333; the
     * fourth sees 3 > 2, resets it to 0 and shows the timeout toast.
     */
    private int timeoutRetries = 0; // 5012错误重试计数


    /**
     * Set whenever a cooldown begins; the final else branch of the ptz_control handling compares
     * it with the current time.
     */
    public long lastStateTime = 0; //最后更新状态的时间
    /**
     * Cleared only in the final else branch of the ptz_control handling, and only when more than
     * 2000 ms have passed since lastStateTime. Example: a limit toast at t = 0, then an unmatched
     * reply at t = 1500 ms leaves the flag set, and another at t = 2500 ms clears it.
     */
    public boolean cooldownActive = false; //防止连续弹框

    /**
     * Receives the notice text of push_notice messages whose notice_code contains 6001.
     */
    private PtzNoticeListener listener;

    public void setListener(PtzNoticeListener listener) {
        this.listener = listener;
    }

    /**
     * The draft and extra handshake headers go to WebSocketClient as given; connecting is left to
     * the caller.
     */
    public YuntaiWebSocket(URI serverURI, Draft draft, Map<String, String> headers) {
        super(serverURI, draft, headers, 5000); // 5秒超时
    }

    /**
     * 发送时置true，收到服务器消息或连接关闭后重置为false
     */
    private volatile boolean waitingReply = false;
    /**
     * Set in onOpen after the heartbeat starts; it is volatile so a reader on any thread sees the
     * write made on the socket's callback thread.
     */
    private volatile boolean ready = false;

    /**
     * Fragments are only logged, decoded from the payload's backing array with the platform
     * default charset.
     */
    @Override
    public void onWebsocketMessageFragment(WebSocket conn, Framedata fragment) {
        LogUtil.error(logTag, "YuntaiControllWebSocket  onFragment: " + new String(fragment.getPayloadData().array()));
    }

    /**
     * Stops the heartbeat first, so the timer no longer sends keepalives once the connection is
     * gone.
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        stopHeartbeat();
        LogUtil.error(this.logTag, "YuntaiControllWebSocket  onClose: " + Integer.toString(code) + "  " + reason);
        // Posts a what 3 toast only while reportErrors is false.
        if (!this.reportErrors) {
            showToast("连接失败，请重新操作！");
        }
        waitingReply = false;
    }

    /**
     * Same cleanup as onClose; while reportErrors is false, the posted toast carries empty text.
     */
    @Override
    public void onError(Exception arg0) {
        System.out.println("===auto:close");
        stopHeartbeat();
        LogUtil.error(this.logTag, "YuntaiControllWebSocket  onError: " + arg0.getMessage());
        if (!reportErrors) {
            showToast("");
        }
        waitingReply = false;
    }

    /**
     * Only text frames are handled; WebSocketClient's binary-message callback is not overridden
     * here.
     */
    @Override
    public void onMessage(String arg0) {
        handleMessage(arg0);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        LogUtil.error(this.logTag, "YuntaiControllWebSocket  onOpen: ");
        // The first keepalive goes out 10 s after the connection opens.
        startHeartbeat();
        ready = true;
        if (!reportErrors) {
        }
    }

    /**
     * Passing false turns on the user-facing toasts in onClose and onError.
     */
    public void setReportErrors(boolean enabled) {
        this.reportErrors = enabled;
    }

    /**
     * Runs on the socket's callback thread and reaches the UI only through messages posted to
     * uiHandler.
     */
    private void handleMessage(String arg0) {
        // 收到任何服务器消息都算心跳回应
        missedPings = 0;
        LogUtil.error(this.logTag, "YuntaiControllWebSocket revMessage  strResult " + arg0);
        System.out.println("===revMessage:" + arg0);
        try {
            // The missed-keepalive count is cleared before parsing, so even a reply that fails to
            // parse counts as an answer to the keepalive.
            JSONObject jsobj = new JSONObject(arg0);
            // getString throws JSONException when message_type is missing; the catch below then
            // skips all handling, and waitingReply is still cleared after it.
            String message_type = jsobj.getString("message_type");
            if (message_type.equals("keepalive_ack")) {
                LogUtil.error(this.logTag, "YuntaiControllWebSocket 心跳" + arg0);
            } else if (message_type.equals("ptz_control")) {
                LogUtil.error(this.logTag, "YuntaiControllWebSocket 控制" + arg0);
                String result_code = jsobj.getString("result_code");

                // Codes are matched with contains, so the result code is matched as a substring
                // and the first branch that fits wins. The limit codes 5201 to 5204 post what 5
                // with arg2 set to 2, 0, 1 and 3 in that order, and 5008 is matched only so that
                // it stays silent. While cooldownActive is set, a code guarded by it fails its
                // branch and falls through to the final else, where it can end the cooldown.
                if (result_code.contains("5201") && !cooldownActive) {
                    cooldownActive = true;
                    lastStateTime = System.currentTimeMillis();
                    showDirectionToast("我不能再转了", 2);

                } else if (result_code.contains("5202") && !cooldownActive) {
                    cooldownActive = true;
                    lastStateTime = System.currentTimeMillis();
                    showDirectionToast("我不能再转了", 0);

                } else if (result_code.contains("5203") && !cooldownActive) {
                    cooldownActive = true;
                    lastStateTime = System.currentTimeMillis();
                    showDirectionToast("我不能再转了", 1);

                } else if (result_code.contains("5204") && !cooldownActive) {
                    cooldownActive = true;
                    lastStateTime = System.currentTimeMillis();
                    showDirectionToast("我不能再转了", 3);

                } else if (result_code.contains("5004") && !cooldownActive) {
                    cooldownActive = true;
                    lastStateTime = System.currentTimeMillis();
                    showToast("亲，当前摄像机离线，请稍候重试");
                } else if (result_code.contains("5008") && !cooldownActive) {
                    //云台操作失败，不提示
                } else if (result_code.contains("5012")) {//云台操作超时
                    // 5012 is not gated by cooldownActive, so every such reply is counted whatever
                    // the cooldown state.
                    if (timeoutRetries > 2) {
                        timeoutRetries = 0;
                        cooldownActive = true;
                        lastStateTime = System.currentTimeMillis();
                        showToast("亲，连接超时，请稍后重试");
                    } else {
                        timeoutRetries++;
                        // The what 3333 message carries no obj or args.
                        if (LVZebraPlayerActivity.uiHandler != null) {
                            Message message = LVZebraPlayerActivity.uiHandler.obtainMessage();
                            if (message != null) {
                                message.what = 3333;
                                if (LVZebraPlayerActivity.uiHandler != null)
                                    LVZebraPlayerActivity.uiHandler.sendMessage(message);
                            }
                        }
                    }
                } else if (result_code.contains("5024") && !cooldownActive) { //正在巡航
                    cooldownActive = true;
                    lastStateTime = System.currentTimeMillis();
                    showInfoToast("正在巡航中");

                } else if (result_code.contains("5025") && !cooldownActive) {//正在转预置点
                    cooldownActive = true;
                    lastStateTime = System.currentTimeMillis();
                    showInfoToast("正在转向预置点");

                } else if (result_code.contains("5026") && !cooldownActive) {//正在复位
                    cooldownActive = true;
                    lastStateTime = System.currentTimeMillis();
                    showInfoToast("正在复位中");

                } else if (result_code.contains("2000")) {//成功
                    // Success replies toast every time, whatever the cooldown state, and leave the
                    // cooldown unchanged.
                    showSuccessToast("云台控制成功");
                } else {
                    // This is the only place the cooldown ends. Any reply that reaches here
                    // re-checks the 2000 ms window, including a gated code that arrived during a
                    // cooldown.
                    long now = System.currentTimeMillis();
                    if (now - lastStateTime > 2000) { // 2秒后恢复弹框
                        cooldownActive = false;
                    }

                }
            } else if (message_type.equals("push_notice")) {
                // optString yields an empty string for a missing field, so a notice without
                // notice_code is ignored instead of throwing.
                if (jsobj.optString("notice_code").contains("6001")) {
                    listener.onNotice(jsobj.optString("notice"));
                }

            }

        } catch (JSONException e) {
            // Only JSON errors are caught here; any other exception from the branches propagates
            // to the socket's callback.
            e.printStackTrace();
        }

        // 重置等待状态
        waitingReply = false;
    }




    /**
     * Always reports false; no pending-close state is kept here.
     */
    public boolean isClosePending() {
        return false;
    }

    /**
     * 设置等待回复状态
     */
    public void setWaitingReply(boolean waiting) {
        this.waitingReply = waiting;
    }

    /**
     * Reflects only whether onOpen has run at least once.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Sends the bytes as one complete frame, with fin set and the caller's opcode, over the
     * current connection, bypassing the string send path. waitingReply is set before the payload
     * is checked. The heartbeat calls this from the Timer thread with a TEXT keepalive.
     */
    public void sendBytes(byte[] data, Framedata.Opcode opcode) {
        System.out.println("===1"+new String(data));
        // 标记等待回复
        waitingReply = true;
        if (data == null) {
            LogUtil.error(this.logTag, "YuntaiControllWebSocket  error sendByteData: ");
        } else {
            ByteBuffer buf = ByteBuffer.wrap(data);
            FramedataImpl1 frame = new FramedataImpl1(opcode);
            frame.setFin(true);
            try {
                frame.setPayload(buf);
            } catch (InvalidDataException e) {
                // A payload the frame rejects is dropped after the stack trace, and nothing is
                // sent.
                e.printStackTrace();
                return;
            }
            getConnection().sendFrame(frame);
            LogUtil.error(this.logTag, "YuntaiControllWebSocket OK sendByteData: " + new String(data));
        }
    }


    // ========== 工具方法 ==========
    private void showToast(String msg) {
        // Each show helper posts one Message to the static uiHandler: what 3 for plain text, 33
        // for info, 333 for success, and 5 for a direction limit with arg2. The message is dropped
        // when the handler is null.
        LogUtil.error(this.logTag, "YuntaiControllWebSocket  SendToastMsg: " + msg);
        if (LVZebraPlayerActivity.uiHandler != null) {
            Message message = LVZebraPlayerActivity.uiHandler.obtainMessage();
            if (message != null) {
                message.what = 3;
                message.obj = msg;
                if (LVZebraPlayerActivity.uiHandler != null)
                    LVZebraPlayerActivity.uiHandler.sendMessage(message);
            }
        }
    }

    private void showSuccessToast(String msg) {
        LogUtil.error(this.logTag, "YuntaiControllWebSocket  SendToastSuccessForYutaiControll: " + msg);
        if (LVZebraPlayerActivity.uiHandler != null) {
            Message message = LVZebraPlayerActivity.uiHandler.obtainMessage();
            if (message != null) {
                message.what = 333;
                message.obj = msg;
                if (LVZebraPlayerActivity.uiHandler != null)
                    LVZebraPlayerActivity.uiHandler.sendMessage(message);
            }
        }
    }

    private void showInfoToast(String msg) {
        LogUtil.error(this.logTag, "YuntaiControllWebSocket  SendToastMsg: " + msg);
        if (LVZebraPlayerActivity.uiHandler != null) {
            Message message = LVZebraPlayerActivity.uiHandler.obtainMessage();
            if (message != null) {
                message.what = 33;
                message.obj = msg;
                if (LVZebraPlayerActivity.uiHandler != null)
                    LVZebraPlayerActivity.uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * limitDirection travels in arg2 next to the text; handleMessage passes values 0 to 3.
     */
    private void showDirectionToast(String msg, int limitDirection) {
        LogUtil.error(this.logTag, "YuntaiControllWebSocket  SendToastMsg: " + msg);
        if (LVZebraPlayerActivity.uiHandler != null) {
            Message message = LVZebraPlayerActivity.uiHandler.obtainMessage();
            if (message != null) {
                message.what = 5;
                message.arg2 = limitDirection;
                message.obj = msg;
                if (LVZebraPlayerActivity.uiHandler != null)
                    LVZebraPlayerActivity.uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * Each call makes a new Timer whose first tick comes after 10 s. Trace with no replies: ticks
     * at 10 s, 20 s and 30 s raise missedPings to 1, 2 and 3, and the third tick closes the
     * socket. Any message in between resets the count to 0.
     */
    private void startHeartbeat() {
        heartbeatTimer = new Timer();
        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                // The count is raised after sending, so it measures keepalives sent since the last
                // reply.
                sendBytes("{\"message_trait\":\"keepalive\"}".getBytes(), Framedata.Opcode.TEXT);
                missedPings++;
                if (missedPings > 2) { // 连续三次未回复 → 主动断开
                    System.out.println("===shoudong:close");
                    // close starts the closing handshake; onClose then stops this timer.
                    close(); // 关闭当前 WebSocket
                }
            }
        };
        heartbeatTimer.schedule(heartbeatTask, 10_000, 10_000); // 每10s一次
    }

    /**
     * Setting both fields to null makes repeat calls, such as onError followed by onClose, do
     * nothing.
     */
    private void stopHeartbeat() {
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
        if (heartbeatTimer != null) {
            // Cancelling the Timer also ends its background thread, so a new Timer is needed on
            // the next onOpen.
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }
}
