/*
 * Keeps one WebSocket connection to the message server for the current user and turns what it
 * receives into broadcasts and status-bar notifications. Start intents drive it through
 * onStartCommand with the actions "subscribe", "unsubscribe" and "keep_alive", while MessageClient
 * reports connection events back through the MessageListener methods. Once a connection opens, a
 * repeating alarm sends a "keep_alive" intent every minute, which either pings the server or, if
 * the client is gone, reconnects. The fields messageClient, userId, stopRequested and
 * reConnectCount are shared by both paths and decide whether a closed connection is reopened.
 */
package com.zalrerix.lelink2.mqtt;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.login.LVLoginActivity;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.util.LogUtil;

import java.net.URI;
import java.util.List;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class LVMessageService extends Service implements MessageListener {
    public static String TAG = "LVMessageService";
    private MessageClient messageClient = null;
    /**
     * Replaced in onStartCommand by the stored "messageServer" host before any start action runs;
     * connect appends its query after the trailing "?".
     */
    private String serverUrl =  "ws://"+ApiConfig.messageHost+"/v1/comet/connect?" ;
    /**
     * Milliseconds: 60,000 is one minute, used both as the first alarm delay and as the repeat
     * period.
     */
    private int keepAliveInterval = 60 * 1000;
    /**
     * Connection topic and "user" value of the keepalive JSON; null after "unsubscribe", and
     * refilled from the stored "user_id" when a subscribe extra is missing or before a reconnect.
     */
    private String userId = null;
    private AlarmManager alarmManager = null;
    /**
     * Created once and reused, so each notification overwrites the settings of the previous one.
     */
    private Notification.Builder notificationBuilder;
    private boolean soundEnabled = true;
    private boolean loggedIn = false;
    /**
     * Shown in the grouped notification title; raised per non-hint notification and overwritten by
     * "customActionNoticeCount" broadcasts.
     */
    private int unreadCount = 0;
    /**
     * Set by unsubscribe, an empty server setting or onDestroy, cleared only by "subscribe"; while
     * set, onMessageClientClose does not reconnect.
     */
    private boolean stopRequested = false;
    /**
     * Attempts since the last success: connect proceeds only while this is at most 10, so 11
     * failures in a row stop retries until open, a message, subscribe or a clientless keep_alive
     * resets it.
     */
    int reConnectCount=0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Registered once per service instance so unread counts sent by other components reach
        // unreadCount.
        registerCountReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Without a configured server nothing can connect: the stop flag is set before
        // disconnecting so the close callback won't reconnect, and the system is told not to
        // restart the service.
        if(TextUtils.isEmpty(ApiClient.getSettings(getApplicationContext()).getString("messageServer",""))){
            stopRequested = true;
            disconnect();
            return Service.START_NOT_STICKY;
        }
        if(intent == null){
            return Service.START_REDELIVER_INTENT;
        }
        // Re-read on every start so a changed server takes effect on the next connect; an already
        // open client keeps its old URL.
        serverUrl = "ws://"+ApiClient.getSettings(getApplicationContext()).getString("messageServer","")+"/v1/comet/connect?" ;

        String action = intent.getAction();

        if(TextUtils.isEmpty(action)){
            LogUtil.error(TAG,"messageservice  on start command , action : null");
            return Service.START_REDELIVER_INTENT;
        }

        // Takes the user from the extra or the stored "user_id" and connects only when no client
        // exists, so repeated subscribes never open a second socket.
        if( action.equals("subscribe")){
            stopRequested = false;
            reConnectCount = 0;
            LogUtil.error(TAG,"messageservice  on start command , action : " + action);
            userId = intent.getStringExtra("user_id");
            if(TextUtils.isEmpty(userId)){
                userId = ApiClient.getSettings(getApplicationContext()).getString("user_id","");
            }
            if(messageClient == null && !TextUtils.isEmpty(userId)){
                connect();
            }

        } else if(  action.equals("unsubscribe")){
            userId = null;
            stopRequested = true;
            disconnect();
            LogUtil.error(TAG,"messageservice  on start command , action : " + action);

        } else if(  action.equals("keep_alive")){
            LogUtil.error(TAG,"messageservice  on start command , action : " + action);

            if(messageClient != null){
                // send on a socket that isn't open throws; that is only logged here.
                try {
                    messageClient.send(buildKeepAliveMessage());
                    LogUtil.error(TAG,"messageservice  send keep alive msessage to server messageClient.isOpen():"+messageClient.getConnection().isOpen()+"   messageClient.isConnecting():"+messageClient.getConnection().isConnecting()+"\n");
                } catch(Exception e){
                    LogUtil.error(TAG,"messageservice  send keep alive message with exception: " + e.toString());
                }

            } else {
                // After a close leaves no client, each alarm tick restarts the connection with a
                // fresh retry budget.
                if(!TextUtils.isEmpty(userId)){
                    reConnectCount = 0;
                    connect();
                }
            }

        } else {
            LogUtil.error(TAG,"messageservice  on start command , action : " + action);
        }

        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // The stop flag comes first so this disconnect's close callback does not reconnect; the
        // service then starts itself again with "subscribe", which reconnects with the stored
        // user_id.
        stopRequested = true;
        disconnect();
        super.onDestroy();
        Intent subScribe = new Intent();
        subScribe.setClass(this, LVMessageService.class);
        subScribe.setAction("subscribe");
        startService(subScribe);
    }

    private void startAutoKeepAlive(){
        LogUtil.error(TAG,"messageservice  startAutoKeepAlive");
        Intent intent = new Intent();
        intent.setClass(this, LVMessageService.class);
        intent.setAction("keep_alive");
        // Request code 0 with an equal intent yields the same PendingIntent that stopAutoKeepAlive
        // cancels, and setting it again replaces the existing alarm rather than adding one.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        //闹铃管理器
        if(alarmManager ==null){
            alarmManager =  (AlarmManager) getSystemService(ALARM_SERVICE);
        }

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + keepAliveInterval, keepAliveInterval, pendingIntent );
    }

    private void stopAutoKeepAlive(){
        LogUtil.error(TAG,"messageservice  stopAutoKeepAlive");
        if(alarmManager!=null){
            Intent intent = new Intent();
            intent.setClass(this, LVMessageService.class);
            intent.setAction("keep_alive");
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
            alarmManager.cancel(pendingIntent);
            alarmManager = null;
        }
    }

    private void connect(){
        String server =serverUrl;
        String token = ApiClient.getToken();
        if(TextUtils.isEmpty(token)){
            token = ApiClient.getSettings(getApplicationContext()).getString("token","");
        }
        String uuid = ApiClient.getSettings(this).getString("uuid","");
        // Example: userId "42" gives serverUrl + "topic=42&mobile_id=<uuid>&token=<token>", the
        // token coming from ApiClient or else from stored settings.
        server += "topic="+userId+"&mobile_id="+uuid+"&token="+token;
        // Callers make sure messageClient is null first, since it is replaced here without being
        // closed; past the limit nothing is created and it stays null.
        if(reConnectCount<=10){
            reConnectCount++;
            URI uri = URI.create(server);
            messageClient = new MessageClient(uri);
            messageClient.setListener(this);
            messageClient.connect();
        }
    }

    private void disconnect(){
        // The alarm is stopped first so no keep_alive tick reconnects; nulling the field makes the
        // later close callback skip its own close.
        stopAutoKeepAlive();
        if( messageClient != null){
            messageClient.close();
            messageClient = null;
        }
    }

    @Override
    public void onMessageClientClose(int arg0, String arg1, boolean arg2){
        LogUtil.error(TAG,"messageservice  onMessageClientClose , arg1: " + arg1 + " by remote: " + (arg2 ? "true" : "false"));
        if(messageClient != null){
            messageClient.close();
            messageClient = null;
        }
        if(!TextUtils.isEmpty(ApiClient.getSettings(getApplicationContext()).getString("messageServer",""))){
            if(!stopRequested){
                if(TextUtils.isEmpty(userId)){
                    userId = ApiClient.getSettings(getApplicationContext()).getString("user_id","");
                }
                connect();
            }
        }
    }

    @Override
    public void onMessageClientError(Exception arg0){
        LogUtil.error(TAG,"messageservice  onMessageClientError , exception: " + arg0.toString());
    }

    @Override
    public void onMessageClientMessage(String arg0){
        // Any received frame proves the link works, so the retry budget is restored.
        reConnectCount = 0;
        LogUtil.error(TAG,"messageservice  onMessageClientMessage , msg: " + arg0);

        if(arg0.indexOf("keepalive_ack") >= 0){
            LogUtil.error(TAG,"messageservice  get keepalive ack message from server");
            return;
        }
        // Broadcast before parsing, so receivers get the raw text even when it is not valid JSON.
        Intent intent = new Intent("lelink2.mqtt_msg");
        intent.putExtra("message", arg0);

        sendBroadcast(intent);

        try{
            JSONObject msg = new JSONObject(arg0);
            // A missing "message_trait" throws and is only logged, so no notification is shown.
            String messageTrait = msg.getString("message_trait");

            // "moving" alerts go into the single counted notification; every other trait gets its
            // own entry.
            if(messageTrait.equals("moving")){
                showNotification(parseMessageContent(arg0),messageTrait,false);
                LogUtil.error(TAG,"messageservicehint "+" false");
            }else{
                showNotification(parseMessageContent(arg0),messageTrait,true);
                LogUtil.error(TAG,"messageservicehint "+" true");
            }

        } catch(Exception e){
            LogUtil.error(TAG, e.toString());
        }

    }

    @Override
    public void onMessageClientOpen(ServerHandshake arg0){
        LogUtil.error(TAG,"messageservice  onMessageClientOpen , arg0: " + arg0.toString() );
        reConnectCount = 0;
        // Restarting the alarm replaces any previous one, so reopened connections don't stack
        // timers.
        startAutoKeepAlive();
    }

    private String buildKeepAliveMessage(){
        // userId is inserted without quotes, so "42" yields "user":42 and a null user yields
        // "user":null.
        return "{\"message_type\":\"keepalive\",\"message_id\":\"\",\"session_type\":\"keepalive\",\"session_id\": \"\",\"description\": \"OnTimer\",\"user\":" + userId + ",\"message_trait\":\"keepalive\"}";
    }

    /**
     * Chooses the display text: the server's "content" by default, replaced per "message_trait"
     * with text naming the contact from "from_mobile" or the "camera_name".
     */
    private String parseMessageContent(String msgString){
        String content = null;
        try {
        JSONObject msg = new JSONObject(msgString);

       content = msg.getString("content");
        String fromMobile = "家护宝";
        if(msg.has("from_mobile")){
            fromMobile = ApiClient.getContactName(this,msg.getString("from_mobile"));
        }
        String camera_name = "您有一个摄像机";
        if(msg.has("camera_name")){
            camera_name = msg.getString("camera_name");
        }

        String messageTrait = msg.getString("message_trait");
        // Example: {"message_trait":"online","camera_name":"Door","content":"x"} gives "Door" plus
        // the online text; traits marked ignore keep "content".
        if(messageTrait.equals("invite")){
            content = fromMobile + "向您共享了一个摄像机";
        } else if(messageTrait.equals("accept")){
            content = fromMobile + "接受了您共享的摄像机";
        } else if(messageTrait.equals("decline")){
            content = fromMobile + "拒绝了您的摄像机共享";
        } else if(messageTrait.equals("drop")){
            content = camera_name + "下线了";
        } else if(messageTrait.equals("online")){
            content = camera_name + "上线了";
        } else if(messageTrait.equals("reboot")){
            // ignore
        } else if(messageTrait.equals("moving")){
            content = camera_name + "检测到物体移动";
        } else if(messageTrait.equals("kick")){
            content = fromMobile + "取消了对您的摄像机共享";
        } else if(messageTrait.equals("notice")){
            // ignore
        } else if(messageTrait.equals("marketing")){
            // Read directly, so a marketing message without "camera_name" falls through to the
            // catch text.
            content = msg.getString("camera_name");
        } else if(messageTrait.equals("renew")){
            // ignore
        } else if(messageTrait.equals("onlogin")){
            // ignore
        } else if(messageTrait.equals("authorize")){
            content = "您收到一条登录验证请求";
        } else if(messageTrait.equals("authorize")){
            // ignore
        } else {
            content = fromMobile + "收到一个未知消息";
        }
        } catch (Exception e) {
            content = "家护宝收到一个未知消息";
        }

        return content;
    }

    /**
     * isHint true posts a separate notification per call; false updates one grouped notification
     * and raises unreadCount.
     */
    public void showNotification(String msg,String type,boolean isHint) {

        int requestCode = (int) System.currentTimeMillis()/1000;
        LogUtil.error(TAG,"messageservice  showNotification:"+msg+"  type:"+type);
        soundEnabled = ApiClient.getSettings(this).getBoolean("isSound", true);
        loggedIn = ApiClient.getSettings(this).getBoolean("isLogin",false);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (notificationBuilder == null)
            notificationBuilder = new Notification.Builder(getApplicationContext());

        notificationBuilder.setSmallIcon( com.zalrerix.lelink2.R.drawable.icon_download_red );
        notificationBuilder.setTicker("家护宝服务器消息");
        notificationBuilder.setWhen( System.currentTimeMillis() );

        Intent gIntent = new Intent();
        gIntent.putExtra("fromSource","Notice");
        LogUtil.error("message:","isHint:"+isHint);
        if(isHint){
            gIntent.putExtra("hint","1");
        } else {
            gIntent.putExtra("hint","0");
        }
        LogUtil.error(TAG,"messageservicehint :"+isHint);
        gIntent.setComponent(new ComponentName(getApplicationContext(), LVMainActivity.class));
        // Every call uses request code 0 with FLAG_UPDATE_CURRENT, so all notifications share one
        // PendingIntent whose extras are those of the latest call.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, gIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setDefaults( soundEnabled ? Notification.DEFAULT_SOUND : 0 );

        if(isHint){
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setContentText(msg);
            notificationBuilder.setContentTitle("家护宝");
            Notification mNotification = notificationBuilder.build();
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(requestCode, mNotification );
        } else {
            // Fixed id 10000 makes each moving alert replace the previous one; starting from 0
            // with no count broadcast, the third shows 3 in its title.
            unreadCount++;
            // 替换通知
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setContentText(msg);
            notificationBuilder.setContentTitle("家护宝 " + "(" +unreadCount + "条新消息)");
            Notification mNotification = notificationBuilder.build();
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(10000, mNotification );
        }

    }


    @Override
    public void onTrimMemory(int level) {
          super.onTrimMemory(level);
    }


    /**
     * True if any running process name is contained in the package name of serviceClass, e.g.
     * process "com.zalrerix.lelink2" matches package "com.zalrerix.lelink2.mqtt"; a null or empty
     * list gives false.
     */
    public static boolean isAppRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> serviceList
                = manager.getRunningAppProcesses();
        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }
        for (RunningAppProcessInfo serviceInfo : serviceList) {
            if (serviceClass.getPackage().getName().contains(serviceInfo.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On each ACTION_TIME_TICK, launches the login screen when isAppRunning finds no matching
     * process; FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity
     * context.
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //  Timer per minutes
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                boolean isRunning = isAppRunning(LVMessageService.class,context);
                if (!isRunning){
                    LogUtil.error(TAG,"messageservice  1守护进程启动应用进程。。。");
                    Intent appService = new Intent(context, LVLoginActivity.class);
                    appService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(appService);
                }
            }
        }
    };

    /**
     * Takes the count from the "messageCount" extra (0 when absent), so the next grouped
     * notification counts on from that value.
     */
    private final BroadcastReceiver messageCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals("customActionNoticeCount")){
                unreadCount = intent.getIntExtra("messageCount",0);
                LogUtil.error(TAG,"messageservice  接收器消息数目："+"。。。:"+unreadCount);
            }
        }
    };

    private void registerCountReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("customActionNoticeCount");
        registerReceiver(messageCountReceiver, filter);
    }

}
