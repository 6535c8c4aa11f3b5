/*
 * Drives a two-tab message screen: an alarm tab that groups a day's alarm records under date
 * headers, and a hint tab that pages through an event list. A refresh first asks for the user's
 * own cameras and stores each camera's app version. It then requests alarm settings and one day of
 * alarms, or a page of events, depending on the selected tab. Every reply comes back through
 * apiHandler, whose switch routes each message code to one handler. For cameras with local events,
 * the alarm path also fetches that day's clips, from the camera's LAN address or from the cloud,
 * into a shared SearchCameraClips. The adapter is filled only when no camera read is still
 * pending.
 */
package com.zalrerix.lelink2.messagesnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVAcceptCameraShareRequest;
import com.zalrerix.lelink2.api.LVDAMGetRealtimeStreamAddrRequest;
import com.zalrerix.lelink2.api.LVDeleteEventsRequest;
import com.zalrerix.lelink2.api.LVGetAlarmsRequest;
import com.zalrerix.lelink2.api.LVGetCamerasAlarmSettingRequest;
import com.zalrerix.lelink2.api.LVGetNewEventListRequese;
import com.zalrerix.lelink2.api.LVGetOwnCamerasRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.api.LVLocalClipFromDayRequest;
import com.zalrerix.lelink2.api.LVLocalClipsDaysByDayFromCloudRequest;
import com.zalrerix.lelink2.api.LVLocalIPCClipsOneDayFromCloudRequest;
import com.zalrerix.lelink2.api.LVRejectCameraShareRequest;
import com.zalrerix.lelink2.base.LVBaseAdapterSelectedItemPerformActionCallback;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.fragments.LVBaseFragment;
import com.zalrerix.lelink2.offline.SearchCameraClips;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.setting.LCNetPreferenceActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.LVUtil;
import com.zalrerix.lelink2.util.NewFontTextView;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.LVDialog;
import com.maxwin.xlistview.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both XListViews report pull-to-refresh and load-more to this fragment, so onRefresh and
 * onLoadMore branch on curSelectedTab to decide which list they serve.
 */
public class LVMessagesFragment extends LVBaseFragment implements XListView.IXListViewListener, LVBaseAdapterSelectedItemPerformActionCallback {
    /**
     * Values for curSelectedTab. Only FRAGMENT_ALARM is tested explicitly, so any other value
     * falls to the hint-tab branches.
     */
    public final static int FRAGMENT_ALARM = 1;
    public final static int FRAGMENT_HINT = 2;
    /**
     * Request code for the alarm settings screen; onActivityResult matches on it to read the
     * edited settings back.
     */
    private static int REQUESTCONE = 1;
    private XListView list_alarm = null;
    private XListView list_hint = null;
    private LVMessagesAlarmAdapter alarmAdapter = null;
    private LVMessageHintAdapter hintAdapter;
    private BroadcastReceiver mqttReceiver = null;
    /**
     * Set by enableSelectAll while hint items are being selected; onRefresh and onLoadMore then
     * stop the hint list's spinner and return without fetching.
     */
    private boolean inDeleteListItemProcess = false;
    /**
     * Shared by both tabs. True means the next reply replaces the list; false means it is
     * appended, and getEventList then starts from the adapter's current count.
     */
    private boolean is_refresh = true;
    /**
     * A hint page shorter than this disables load-more. For example, 7 events are fewer than 10,
     * so pull-up loading is turned off.
     */
    private int messages_page_size = 10;
    String localip = null;
    private final int Activity_Live_View = 101;
    /**
     * arg1 == 1 accepts the share, and any other value rejects it. obj holds the share id, and
     * arg2 travels as the item_position extra on the request's response (tag 1009 or 1010).
     */
    private void handleCameraShare(Message msg) {
        if (msg.arg1 == 1) {
            String share_id = (String)msg.obj;
            LVAcceptCameraShareRequest request = new LVAcceptCameraShareRequest(share_id);
            LVHttpResponse res = new LVHttpResponse(1009, 1);
            res.putExtra("item_position", msg.arg2);
            LVAPI.execute(apiHandler, request, res);
        } else {
            String share_id = (String)msg.obj;
            LVRejectCameraShareRequest request = new LVRejectCameraShareRequest(share_id);
            LVHttpResponse res = new LVHttpResponse(1010, 1);
            res.putExtra("item_position", msg.arg2);
            LVAPI.execute(apiHandler, request, res);
        }
    }
    /**
     * Reads camera_id and camera_name from the message bundle, not from obj, and shows the wait
     * progress before the stream request.
     */
    private void handleCameraRelatimeVideo(Message msg) {
        showWaitProgress(true, "");
        String camera_id = msg.getData().getString("camera_id");
        String camera_name = msg.getData().getString("camera_name");
        startRealtimeRequest(camera_id, camera_name);
    }
   
    /**
     * Sends a stream-address request tagged 1007 unless the wifi-only setting blocks video. In
     * that case a dialog offers the network settings screen, and its cancel button does nothing.
     */
    private void startRealtimeRequest(String camera_id, String camera_name) {
        if (!networkAvailableForVideo()) {
            LVDialog dialog = new LVDialog(getActivity());
            dialog.setMessage(R.string.camera_video_play_wifi_only);
            View.OnClickListener okListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {                
                    Intent it = new Intent(getActivity(), LCNetPreferenceActivity.class);
                    getActivity().startActivity(it);
                } 
            };
            View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            };
            dialog.add2Button("修改网络设置", okListener, "取消", cancelListener);
            dialog.show();
        } else {
            LVDAMGetRealtimeStreamAddrRequest request = new LVDAMGetRealtimeStreamAddrRequest(camera_id, "8.8.8.8", "800");
            LVHttpResponse res = new LVHttpResponse(1007);
            res.putExtra("camera_id", camera_id);
            res.putExtra("camera_name", camera_name);
            // Always 1 on this path, whereas handleGetCameraInfoResponse derives the value from
            // camera ownership.
            res.putExtra("shared_camera", 1);
            LVAPI.execute(apiHandler, request, res);
        }
    }
    
    /**
     * arg1 is compared with HTTP 200 and arg2 with the server result 2000. Any other result shows
     * the server's "msg" text, and a non-200 status is mapped through
     * LVAPIConstant.getErrorString.
     */
    private void handleAcceptCameraShareResponse(Message msg) {
        if (msg.arg1 == 200) {
            LVHttpResponse res = (LVHttpResponse)msg.obj;
            if (msg.arg2 == 2000) {
                refresh(false);
                // After a successful accept, broadcasts lelink2.refresh with fragment_id 2 and no
                // loading animation, alongside this fragment's own refresh.
                Intent it = new Intent("lelink2.refresh");
                it.putExtra("fragment_id", 2);
                it.putExtra("showLoadingAnim", false);
                getActivity().sendBroadcast(it);
            } else {
                try {
                    ToastUtil.showToast(getActivity(), res.getJSONData().getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
           }
        } else {
            ToastUtil.showToast(getActivity(), LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
        }
    }
    
    /**
     * Same result handling as the accept reply, but a successful reject only refreshes this
     * fragment and sends no broadcast.
     */
    private void handleRejectCameraShareResponse(Message msg) {
        if (msg.arg1 == 200) {
            LVHttpResponse res = (LVHttpResponse)msg.obj;
            if (msg.arg2 == 2000) {
                refresh(false);
            } else {
                 try {
                    ToastUtil.showToast(getActivity(), res.getJSONData().getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtil.showToast(getActivity(), LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
        }
    }

    /**
     * obj must be a String; it is passed unchanged to the delete request, and the reply arrives as
     * 1021.
     */
    private void handleInternalDeleteEvents(Message msg) {
        LVDeleteEventsRequest req = new LVDeleteEventsRequest((String)msg.obj);
        LVHttpResponse res = new LVHttpResponse(1021);
        LVAPI.execute(apiHandler, req, res);
    }

    /**
     * A successful delete reloads the hint list from index 0, because is_refresh is forced true
     * before getEventList.
     */
    private void handleDeleteEventsResponse(Message msg) {
        if (validAPIResponseMessage(msg)) {
            is_refresh = true;
            getEventList();
            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Progress is hidden first, so it clears on every outcome, failures included.
     */
    private void handleAskRealtimeResponse(Message msg) {
        showWaitProgress(false, "");
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            LVHttpResponse res = (LVHttpResponse)msg.obj;
            try {
                android.content.Intent intent = new android.content.Intent(getActivity(), LVZebraPlayerActivity.class);
                // The localip check picks both media_source (1 or 0) and the URL source. A JSON
                // error, such as a missing stream_url, is caught below and shows the same failure
                // toast as a bad result.
                if(!TextUtils.isEmpty(localip))
                {
                    intent.putExtra("media_source", 1);
                }
                else
                {
                    intent.putExtra("media_source", 0);
                }
                intent.putExtra("camera_id", res.getStringExtra("camera_id"));
                intent.putExtra("camera_name", res.getStringExtra("camera_name"));
                if(!TextUtils.isEmpty(localip))
                {
                    intent.putExtra("rtsp_url", "rtsp://"+localip+"/live");
                }
                else
                {
                    intent.putExtra("rtsp_url", res.getJSONData().getString("stream_url"));
                }
                // Reads back the shared_camera flag that was stored on the response before the
                // request was sent.
                intent.putExtra("shared_camera", res.getIntExra("shared_camera"));
                startActivityForResult(intent, Activity_Live_View);
            } catch(Exception e1) {
                e1.printStackTrace(); 
                ToastUtil.showToast(getActivity(), "无法观看该摄像头");
            }
        } else {
            ToastUtil.showToast(getActivity(), "无法观看该摄像头");
        }
    }

    /**
     * Three gates run in order: the API result, the camera's is_online flag (compared as "N" after
     * upper-casing, so "n" also blocks), then the wifi-only rule. Only when all three pass is a
     * 1007 stream request sent.
     */
    private void handleGetCameraInfoResponse(Message msg) {
        showWaitProgress(false, "");
        boolean success = validAPIResponseMessage (msg);
        try {
            if (success) {
                LVHttpResponse res = (LVHttpResponse)msg.obj;
                JSONObject camera_json = res.getJSONData().getJSONObject("camera");
                if (camera_json.getString("is_online").toUpperCase().equals("N")) {
                    ToastUtil.showToast(getActivity(), "该摄像头当前不在线，无法观看直播视频");
                    return;
                } else if (!networkAvailableForVideo()) {
                    LVDialog dialog = new LVDialog(getActivity());
                    dialog.setMessage(R.string.camera_video_play_wifi_only);
                    View.OnClickListener okListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {                
                            Intent it = new Intent(getActivity(), LCNetPreferenceActivity.class);
                            getActivity().startActivity(it);
                        } 
                    };
                    View.OnClickListener cancelListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    };
                    dialog.add2Button("修改网络设置", okListener, "取消", cancelListener);
                    dialog.show();
                    return;
                }
                
                String camera_id = camera_json.getString("camera_id");
                String camera_name = camera_json.getString("camera_name");
                LVDAMGetRealtimeStreamAddrRequest request = new LVDAMGetRealtimeStreamAddrRequest(camera_id, "8.8.8.8", "800");
                LVHttpResponse resp = new LVHttpResponse(1007);
                resp.putExtra("camera_id", camera_id);
                resp.putExtra("camera_name", camera_name);
                // The camera counts as owned when the stored user_id equals the JSON owner. For
                // example, user_id "u1" with owner "u1" gives role_type 1, so shared_camera is 0;
                // any other owner gives 1.
                String self_user_id = LVAPI.getSettings(getActivity()).getString("user_id", "");
                int role_type;
                if (self_user_id.equals(camera_json.getString("owner"))) {
                    role_type = 1;
                } else {
                    role_type = 2; 
                }
                
                resp.putExtra("shared_camera", role_type == 1 ? 0 : 1);
                LVAPI.execute(apiHandler, request, resp);
            }
        } catch(JSONException e) {
            e.printStackTrace(); 
        }
    }
    /**
     * Returns true whenever videoWifiOnly is off. Otherwise it returns whether the current
     * connection reports a non-null BSSID.
     */
    private boolean networkAvailableForVideo() {
        WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        boolean hasWifi = wm.getConnectionInfo().getBSSID() != null;
        
        if (LVAPI.getSettings(getActivity()).getBoolean("videoWifiOnly", false)) {
            return hasWifi;
        }
        return true;
    }
    /**
     * Both spinners are stopped before validation, so the list never stays in a loading state
     * after a failed reply.
     */
    private void handleGetEventListResponse(Message msg) {
        list_hint.stopLoadMore();
        list_hint.stopRefresh();
        if (validAPIResponseMessage(msg)) {
            LVHttpResponse res = (LVHttpResponse)msg.obj;
            JSONArray objs;
            try {
                objs = res.getJSONData().getJSONArray("events");
                // is_refresh chooses between replacing the adapter data and appending to it;
                // onRefresh and onLoadMore set the flag before calling getEventList.
                if(is_refresh) {
                    hintAdapter.setDataArray(objs);
                } else {
                    hintAdapter.extendData(objs);
                }
                if (objs.length() < messages_page_size) {
                    list_hint.setPullLoadEnable(false);
                } else {
                    list_hint.setPullLoadEnable(true);
                }
                
                final Calendar c = Calendar.getInstance();
                // sf is created in onActivityCreated, so this handler relies on that having run
                // first.
                list_hint.setRefreshTime(sf.format(c.getTime()));
                hintAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();  
            }
        }
        showWaitProgress(false, "");
    }
    
    private void handleDeleteClipResponse(Message msg) {
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            ToastUtil.showToast(getActivity().getApplicationContext(), "您查看的视频已经删除！");
        } else {
            ToastUtil.showToast(getActivity().getApplicationContext(), LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
        }
        
    }
    /**
     * A null version counts as an old storage version; anything else is judged by
     * LVUtil.checkIPCVersion.
     */
    public boolean isNewLocalStorgeVer(String app_ver) {
        return app_ver == null ? false:LVUtil.checkIPCVersion(app_ver);
    }
    /**
     * Routes each reply by msg.what. Codes 3002, 3003 and 3009 are never created as responses in
     * this class; both adapters receive apiHandler in their constructors. Codes not listed are
     * ignored.
     */
    @Override
    public void setApiHandler() {
        apiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 3002:
                    handleCameraShare(msg);
                    break;
                case 3003:
                    handleCameraRelatimeVideo(msg);
                    break;
                case 1009:
                    handleAcceptCameraShareResponse(msg);
                    break;
                case 1010:
                    handleRejectCameraShareResponse(msg);
                    break;
                case 3009:
                    handleInternalDeleteEvents(msg);
                    break;
                case 1007:
                    handleAskRealtimeResponse(msg);
                    break;
                case 1021:
                    handleDeleteEventsResponse(msg);
                    break;
                case 1013:
                    handleGetCameraInfoResponse(msg);
                    break;
                case 1078:
                    handleGetEventListResponse(msg);
                    break;
                case 1035:
                    handleDeleteClipResponse(msg);
                    break; 
                case 1076:
                    handleGetCamerasAlarmSettingResponse(msg);
                    break;
                case 1077:
                    handleGetAlarmsResponse(msg);
                    break;
                case 1070:
                    handleLocalClipsByDayFromCloud(msg);
                    break;
                case 1068:
                    handleLocalClipsByDayFromLocal(msg);
                    break;
                case 1131:
                    handleLocalIPCClipsByDayFromCloud(msg);
                    break;
                case 1011:
                    handleGetOwnCameraResponse(msg);
                    break;
                }
            }
        };
    };

    private TextView tv_date;
    private RelativeLayout messageAlarmUnopen,messageAlarmOpen,warningLayout,hintLayout;
    private LinearLayout messageClose;
    private RelativeLayout list_alarm_close;
    private RelativeLayout alarm_open_layout;
    private TextView no_message_zhanwei;
    private ImageView list_alarm_open;
    private RelativeLayout openAlarm;

    /**
     * Maps the two flags to one of four layouts. Only the two "has messages" layouts go on to read
     * local clips; the two empty layouts finish loading immediately.
     */
    private void refreshUI() {
        if(bHasCameraOpenedAlarm == false && bHasAlarm == false) { //没有任何推送
            setAlarmCloseAndNoMessageUI();
        }else if(bHasCameraOpenedAlarm == true && bHasAlarm == false) {//有设备开启推送，但没有报警信息
           setAlarmOpenAndNoMessageUI();
        }else if(bHasCameraOpenedAlarm == false && bHasAlarm == true) {//没有设备开启推送，但有报警信息(比较后)
            setAlarmCloseAndHasMessageUI();
        }else if(bHasCameraOpenedAlarm == true && bHasAlarm == true) {//有设备开启推送，有报警信息(比较后)
            setAlarmOpenAndHasMessageUI();
        } else {
            LogUtil.info(TAG, "getClips  参数错误");
            showWaitProgress(false, "");
            bLoadingmore = false;
            list_alarm.stopLoadMore();   
            list_alarm.stopRefresh();
            ToastUtil.showToast(getActivity(), "参数错误");
        }
    }



    /**
     * Shows the count of today's alarm records in the list header, then starts the per-camera clip
     * reads that end in setAlarmAdapter.
     */
    private void setAlarmOpenAndHasMessageUI() {
        list_alarm.setVisibility(View.VISIBLE);
        messageClose.setVisibility(View.GONE);
        list_alarm_open.setVisibility(View.VISIBLE);
        alarm_open_layout.setVisibility(View.VISIBLE);
        list_alarm_close.setVisibility(View.GONE);
        count_text.setText(Integer.toString(countNumber));


        juageReadLocalClips();
    }



    /**
     * The header count is not updated in this state; only visibility changes before the clip reads
     * start.
     */
    private void setAlarmCloseAndHasMessageUI() {
        list_alarm.setVisibility(View.VISIBLE);
        messageClose.setVisibility(View.GONE);
        list_alarm_close.setVisibility(View.VISIBLE);
        list_alarm_open.setVisibility(View.GONE);
        alarm_open_layout.setVisibility(View.GONE);

        juageReadLocalClips();
    }
    /**
     * Scans cameras in state 0 (has local events, not yet read). A camera whose day already has an
     * index in slc is marked 2 and skipped, unless the day is today. Otherwise it is marked 1 and
     * fetched from its LAN IP if known, else from the cloud. If no read was started, the adapter
     * is filled at once; if some were, the last clip handler fills it. For example, with A=0 and
     * B=-1, only A is fetched, and the adapter is set when A's reply marks it 2.
     */
    private void juageReadLocalClips() {
        boolean bRead = false;
        Iterator iter = mapCamerasIsReadLocalRecord.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            
            Integer valueState = (Integer) entry.getValue();
            if(valueState == 0)
            {            	
                String cameraid = (String) entry.getKey();               
                String  localip = null;
                localip = BroadcastCameraIP.getInstance().GetCameraIp(cameraid);
                // The current day is re-read even when slc already holds an index for it; only
                // past days reuse the cached index.
                if((slc.getDayIndex(cameraid, strCurLoadDay) != -1) && !strCurLoadDay.equals(getCurDay())) {
                    mapCamerasIsReadLocalRecord.put(cameraid, 2);
                    continue;
                }
                bRead = true;
                mapCamerasIsReadLocalRecord.put(cameraid, 1);      
                if(!TextUtils.isEmpty(localip)){      
                	 getLocalClipsByDayFromLocal(localip, cameraid, strCurLoadDay);
                }else{ 
                	 getLocalClipsByDayFromCloud(cameraid, strCurLoadDay);
                } 
            }
        }
        
        if(bRead == false){ 
        	LogUtil.info(TAG, "getClips  bRead=false  getCloudClips");
        	setAlarmAdapter();
        } 
    }



    /**
     * The single point where alarm data reaches the adapter. It clears bLoadingmore so onLoadMore
     * can fire again, and passes both the row list and the clip index.
     */
    private void setAlarmAdapter() {


        bLoadingmore = false;
        LogUtil.info(TAG, "getClips  bLoadingmore = false  setAlarmAdapter");
        list_alarm.stopLoadMore();   
        list_alarm.stopRefresh();
        alarmAdapter.setAlarmList(listAlarms);
        alarmAdapter.setSearchCameraClips(slc);
        list_alarm.setPullLoadEnable(true);
        final Calendar c = Calendar.getInstance();
        list_alarm.setRefreshTime(sf.format(c.getTime()));
        alarmAdapter.notifyDataSetChanged(); 
        showWaitProgress(false, "");
    }
    /**
     * The placeholder height is (height - 610) / 2 in integer dp, times density, plus 0.5, then
     * truncated. For example, height 730 at density 2.0 gives 60 * 2.0 + 0.5 = 120. Height 611
     * gives 1 / 2 = 0, so 0.5 truncates to 0 and is clamped to 1.
     */
    private void setAlarmCloseAndNoMessageUI()
    {
        showWaitProgress(false, "");

        bLoadingmore = false;
        LogUtil.info(TAG, "getClips  bLoadingmore = false  setAlarmCloseAndNoMessageUI");
        list_alarm.stopLoadMore();   
        list_alarm.stopRefresh();
        list_alarm.setVisibility(View.GONE);
        messageClose.setVisibility(View.VISIBLE);
        messageAlarmUnopen.setVisibility(View.VISIBLE);
        messageAlarmOpen.setVisibility(View.GONE);
        openAlarm.setVisibility(View.GONE);
        int pxheight = (int) ((height - 610) /2*getResources().getDisplayMetrics().density+0.5f);
        if(pxheight <= 0)
            pxheight = 1;
        no_message_zhanwei.getLayoutParams().height = pxheight;
       
        // The click listener is reattached each time this state is shown. intentSettingMethod
        // opens settings only if jsonCamerasSetting has been loaded.
        openAlarm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                intentSettingMethod();           
            } 
        });
    }
    /**
     * Same spacing formula with 510 as the offset. The height is applied through setHeight here
     * instead of through the layout params.
     */
    private void setAlarmOpenAndNoMessageUI()
    {
        showWaitProgress(false, "");
        bLoadingmore = false;
        LogUtil.info(TAG, "getClips  bLoadingmore = false  setAlarmOpenAndNoMessageUI");
        list_alarm.stopLoadMore();   
        list_alarm.stopRefresh();
        messageClose.setVisibility(View.VISIBLE);
        messageAlarmUnopen.setVisibility(View.GONE);
        messageAlarmOpen.setVisibility(View.VISIBLE);
        openAlarm.setVisibility(View.GONE);
        list_alarm.setVisibility(View.GONE);
        int pxheight = (int) ((height - 510) /2*getResources().getDisplayMetrics().density+0.5f);
        if(pxheight <= 0)
            pxheight = 1;
        no_message_zhanwei.setHeight(pxheight);
    }
    /**
     * Caches each camera's app_version by id; optString yields "" when the field is absent. A JSON
     * error returns before refreshjmp, so that refresh does not reach either tab's data request.
     */
    private void handleGetOwnCameraResponse(Message msg) {
        LVHttpResponse res = (LVHttpResponse)msg.obj;

        try {                        
            if (res.getJSONData() != null) {
            	jsonCameraSelfInfo = res.getJSONData().toString();
            	JSONArray cameras = res.getJSONData().getJSONArray("cameras");
                int camera_num = cameras.length();                
                for (int i = 0; i < camera_num; ++i) {	
	      	        String cameraid = cameras.getJSONObject(i).getString("camera_id");
	      	        String appVersion = cameras.getJSONObject(i).optString("app_version");
	      	        CameraVersionMap.put(cameraid, appVersion);
	      	    }
            }
        } catch(JSONException e) {
            e.printStackTrace(); 
            return;
        } 
	    // Decodes the 1/0 flag that refresh stored on the request.
	    if(res.getIntExra("showLoadingAnim")==1)
	        refreshjmp(true);
	    else
	        refreshjmp(false);
    }
    /**
     * Resets is_refresh, so both tabs reload from the start. The alarm tab's chain is settings
     * (1076), then alarms (1077), then clip reads.
     */
    public void refreshjmp(boolean showLoadingAnim) {		
        is_refresh = true;
        if (curSelectedTab == 1) {
            warningLayout.setVisibility(View.VISIBLE);
            hintLayout.setVisibility(View.GONE); 
            getCamerasAlarmInfo();
        } else {    
            warningLayout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
            tv_date.setVisibility(View.GONE);
            getEventList();
        }
    }
    /**
     * Public refresh entry. It fetches own cameras first, so CameraVersionMap is filled before
     * alarms and clip reads need versions.
     */
    @Override
    public void refresh(boolean showLoadingAnim) {
        LVGetOwnCamerasRequest request = new LVGetOwnCamerasRequest();        
        LVHttpResponse res = new LVHttpResponse(1011, 1);
        res.putExtra("showLoadingAnim", showLoadingAnim == true ? 1:0);
        LVAPI.execute(apiHandler, request, res);
    }
    /**
     * Holds the number of alarm records returned for the current day; other days never change it.
     */
    private NewFontTextView count_text;
    private int countNumber;
   
    //true ：有设备开启推送功能; false：表示设备没有开启推送功能
    private boolean bHasCameraOpenedAlarm = false;
    //ture:有报警信息; false:没有报警信息
    private boolean bHasAlarm = false;
    //用户自己的userID
    private String user_id = "";
    private SimpleDateFormat sf = null;
    
    /**
     * Flat row list for the alarm adapter: type 1 rows are date headers and type 2 rows are camera
     * alarm entries.
     */
    private List<AlarmInfo> listAlarms = new ArrayList<AlarmInfo>();
    private int curSelectedTab = FRAGMENT_ALARM;
    private JSONArray jsonCamerasSetting = null;
    /**
     * Day in yyyyMMdd form being loaded. While alarms are parsed it follows the last date seen,
     * and juageReadLocalClips reads clips for it.
     */
    private String strCurLoadDay = "";
    /**
     * Next day to load, taken from the server's next_day field; an empty value makes onLoadMore
     * report that the last day was reached.
     */
    private String alarm_next_search_day = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.messagesnew, container, false);        
    }
    /**
     * Screen height in dp, rounded; used only to size the empty-state placeholder.
     */
    private int height = 1;
    private int scale = 1;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setFragmentId(5);
        // A missing user id stays null, which getCamerasAlarmInfo reports as a toast instead of
        // sending a request.
        user_id = LVAPI.getSettings(getActivity()).getString("user_id", null); 
        
        sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DisplayMetrics dm = getResources().getDisplayMetrics(); 
        scale = (int) getResources().getDisplayMetrics().density;
        height = (int) (dm.heightPixels/dm.density +0.5f);
          
      
        setApiHandler();
        setUIHandler();
    }
    public void setCurSelectedTab(int nSelected) {
        curSelectedTab = nSelected;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Position p is treated as listAlarms index p - 2, so the first two positions are non-data
     * rows. The floating date shows the row's date as the first four, next two and next two
     * characters joined by hyphens.
     */
    private AbsListView.OnScrollListener listener2 = new AbsListView.OnScrollListener(){
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
      
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if(listAlarms != null && listAlarms.size() > 0) {
                if (firstVisibleItem > 1) {
                    tv_date.setVisibility(View.VISIBLE);
                } else {
                    tv_date.setVisibility(View.GONE);     
                }
                int index = firstVisibleItem - 2;
                if ((index >= 0) && (index < listAlarms.size())) {
                    AlarmInfo item = listAlarms.get(index);
                    String strDate = item.getStrDate();
                    String strTemp1 = strDate.substring(0, 4);
                    String strTemp2 = strDate.substring(4, 6);
                    String strTemp3 = strDate.substring(6, 8);
                    
                    tv_date.setText(strTemp1 + "-" + strTemp2 + "-" + strTemp3);
                }
            }
        } 
    };
    /**
     * Views are looked up through the activity's hierarchy, so the fragment's layout must already
     * be attached. The receiver registered at the end is removed in onDestroy.
     */
    @Override
    public void setUIHandler() {
        warningLayout = (RelativeLayout)getActivity().findViewById(R.id.warning_layout);
        hintLayout = (RelativeLayout)getActivity().findViewById(R.id.hint_layout);
        list_alarm = (XListView)getActivity().findViewById(R.id.list_alarm);
        list_hint = (XListView)getActivity().findViewById(R.id.hint_list);
        messageClose = (LinearLayout)getActivity().findViewById(R.id.message_close_layout);
        messageAlarmUnopen = (RelativeLayout)getActivity().findViewById(R.id.message_alarm_unopen);
        messageAlarmOpen = (RelativeLayout)getActivity().findViewById(R.id.message_alarm_open);
        openAlarm = (RelativeLayout)getActivity().findViewById(R.id.open_alarm);
        
        View messagesnewHeader = View.inflate(getActivity().getApplicationContext(), R.layout.messagesnew_header, null);
        count_text = (NewFontTextView)messagesnewHeader.findViewById(R.id.count_text);
        
        TextPaint tp = count_text.getPaint();
        tp.setFakeBoldText(true);
        list_alarm.addHeaderView(messagesnewHeader);

        alarmAdapter = new LVMessagesAlarmAdapter(getActivity(), apiHandler);
        // Shares the same map instance, so versions put later by handleGetOwnCameraResponse are
        // visible to the adapter without copying.
        alarmAdapter.CameraVersionMap = this.CameraVersionMap;
        list_alarm.setAdapter(alarmAdapter);
       
        list_alarm.setXListViewListener(this);
        list_alarm.setPullLoadEnable(true);
        list_alarm.setPullRefreshEnable(true);
        list_alarm_close = (RelativeLayout)getActivity().findViewById(R.id.list_alarm_close);
        list_alarm_open = (ImageView)getActivity().findViewById(R.id.list_alarm_open);
        alarm_open_layout = (RelativeLayout)getActivity().findViewById(R.id.alarm_open_layout);
        LVShowSnapshot ss = LVShowSnapshot.getInstance();  
        ss.loadPicToImageView(R.drawable.messages_alarm_bg, list_alarm_open);
        //显示提示信息
        hintAdapter = new LVMessageHintAdapter(getActivity(), apiHandler);
        hintAdapter.setSelectedItemActionCallback(this);
        list_hint.setAdapter(hintAdapter);
        list_hint.setXListViewListener(this);
        list_hint.setPullLoadEnable(true);
        list_hint.setPullRefreshEnable(true);
        tv_date = (TextView)getActivity().findViewById(R.id.tv_date);
        no_message_zhanwei = (TextView)getActivity().findViewById(R.id.no_message_zhanwei);
        list_alarm.setOnScrollListener(listener2); 
        initReceiver();

    }
    private Map<String, String> CameraVersionMap = new HashMap<String, String>();
    /**
     * With no stored user id, the alarm chain stops here with a toast, and no settings or alarms
     * are requested.
     */
    private void getCamerasAlarmInfo() {
        if(user_id == null) {
            ToastUtil.showToast(getActivity(), getString(R.string.self_user_id_not_found)); 
        } else {
            LVGetCamerasAlarmSettingRequest request = new LVGetCamerasAlarmSettingRequest(user_id);
            LVHttpResponse res = new LVHttpResponse(1076);
            LVAPI.execute(apiHandler, request, res);
        }
    }


    public void intentOpenMethod(){
        Intent it_open = new Intent(getActivity(), LVMessageOpenActivity.class);
        startActivityForResult(it_open, 200);
    }
    /**
     * Opens the settings screen only after a settings reply has been stored, passing it as a JSON
     * string.
     */
    public void intentSettingMethod(){
        if(jsonCamerasSetting != null) {
            Intent intent = new Intent(getActivity(), LVMessagesAlarmSetting.class);
              
            intent.putExtra("data_json", jsonCamerasSetting.toString());
            startActivityForResult(intent, REQUESTCONE);
        }
    }
    /**
     * On OK from the settings screen, the returned dataList replaces jsonCamerasSetting, and the
     * alarm-on flag is recomputed. Only the layout is redrawn; alarms are not refetched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUESTCONE && resultCode == getActivity().RESULT_OK){
           String dataList = data.getStringExtra("dataList");
            try {
                jsonCamerasSetting = new JSONArray(dataList);
                bHasCameraOpenedAlarm = false;
                for(int i = 0; i < jsonCamerasSetting.length(); i++) {
                    JSONObject setInfo = jsonCamerasSetting.getJSONObject(i);
                    if(setInfo.has("alarm_switch") && (setInfo.getString("alarm_switch").equalsIgnoreCase("Y"))) {
                        bHasCameraOpenedAlarm = true;
                        break; //有一个设备开启提示，则跳出for循环
                    }
                }
                refreshUI();
            } catch (JSONException e) { 
                e.printStackTrace();
            } 
        }
    }
    /**
     * Any camera whose alarm_switch equals "Y" (case-insensitive) sets the flag, and the loop
     * stops at the first match. Parse errors are caught and today's alarms are still requested. A
     * failed API result shows an error and ends the chain.
     */
    private void handleGetCamerasAlarmSettingResponse(Message msg) {
        if(validAPIResponseMessage(msg)) {
            try {
                LVHttpResponse res = (LVHttpResponse)msg.obj;
                JSONObject json = res.getJSONData();
                if(json.has("data")) {
                    jsonCamerasSetting = json.getJSONArray("data");
                    bHasCameraOpenedAlarm = false;
                    for(int i = 0; i < jsonCamerasSetting.length(); i++) {
                        JSONObject setInfo = jsonCamerasSetting.getJSONObject(i);
                        if(setInfo.has("alarm_switch") && (setInfo.getString("alarm_switch").equalsIgnoreCase("Y"))) {
                            bHasCameraOpenedAlarm = true;
                            break; //有一个设备开启提示，则跳出for循环
                        }
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "未读取到摄像头设置信息");
                    bHasCameraOpenedAlarm = false;
                    jsonCamerasSetting = null;
                     
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            strCurLoadDay = getCurDay();
            getAlarms(strCurLoadDay);
        } else {
            ToastUtil.showToast(getActivity(), LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
            bHasCameraOpenedAlarm = false;
            jsonCamerasSetting = null;
        }
    }
    /**
     * Builds yyyyMMdd in GMT+8 whatever the device zone, padding a single-digit month or day with
     * "0". For month 3 and day 7, it returns the year followed by 0307.
     */
    private String getCurDay() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        if(mMonth.length() == 1) {
            if(mDay.length() == 1)
            { 
                return mYear + "0" + mMonth +"0" + mDay;
            } 
            else
            {
                return(mYear + "0" + mMonth + mDay);
            }  
        } else {
            if(mDay.length() == 1)
            {
                return(mYear + mMonth +"0" + mDay); 
            } 
            else
            {
                return(mYear + mMonth + mDay);
            }
        }
    }
    /**
     * Clears the per-camera read states so each day's load starts clean, and asks for a single day
     * by passing it as both range ends.
     */
    private void getAlarms(String strDay) {
        mapCamerasIsReadLocalRecord.clear();
        LVGetAlarmsRequest request = new LVGetAlarmsRequest(user_id, strDay, strDay, null);
        LVHttpResponse res = new LVHttpResponse(1077);
        LVAPI.execute(apiHandler, request, res);
    }
    @Override
    public void onReturnKeyDown() {
        
    }

    @Override
    public void applyCurrentTheme() {
        
    }

    /**
     * Receives lelink2.mqtt_msg broadcasts. Messages whose message_trait is "moving" or
     * "authorize" are skipped; others are prepended to the hint list, and a refresh is broadcast
     * for fragment 0 when the main activity is stopped, else for 5, this fragment's id.
     * Unparseable payloads are ignored.
     */
    private void initReceiver() {
        mqttReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    JSONObject jo = new JSONObject(intent.getStringExtra("message"));
                    if (! (jo.optString("message_trait").equals("moving") ||
                           jo.optString("message_trait").equals("authorize"))
                        ) {
                        hintAdapter.prependData(jo);
                        hintAdapter.notifyDataSetChanged();

                        Intent it = new Intent("lelink2.refresh");
                        it.putExtra("fragment_id", LVAPIConstant.mainActivityStopped ? 0 : 5);
                        it.putExtra("showLoadingAnim", false);
                        getActivity().sendBroadcast(it);
                    }
                } catch (JSONException ex) {
                    // ignore
                }
            }
        };
        getActivity().registerReceiver(mqttReceiver, new IntentFilter("lelink2.mqtt_msg"));
    }


    /**
     * On refresh the list and count are cleared before the result is checked, so a failed refresh
     * leaves the list empty. Result 2001 is accepted like success, 4020 keeps the current rows,
     * and other failures stop the spinners and return without redrawing.
     */
    private void handleGetAlarmsResponse(Message msg) { 
        if(listAlarms == null)
            listAlarms = new ArrayList<AlarmInfo>();
        if(is_refresh) {
            listAlarms.clear();
            countNumber = 0;
        }
        if(validAPIResponseMessage(msg) || ((msg.arg1 == 200) && (msg.arg2 == 2001))) {
            try {
                LVHttpResponse res = (LVHttpResponse)msg.obj;
                JSONObject jsonData = res.getJSONData();
                String strDate = "";
                if(jsonData.has("next_day")) {
                    alarm_next_search_day = jsonData.getString("next_day");
                }
                if(jsonData.has("bodys")) {
                    JSONArray jsonArray = jsonData.getJSONArray("bodys");
                    // The count is the number of returned records, including those that later
                    // yield no row because they lack a camera id or events.
                    if(strCurLoadDay.equals(getCurDay())) {
                    	countNumber= jsonArray.length();
                    }
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonO = jsonArray.getJSONObject(i);
                        if(jsonO.has("date")) {
                            String date = jsonO.getString("date");
                            // A header row is added whenever the date changes between consecutive
                            // records. Dates D1, D1, D2 give header D1, two alarms, header D2, one
                            // alarm.
                            if(!date.equals(strDate)) {
                                AlarmInfo alarmInfo = new AlarmInfo();
                                alarmInfo.setType(1);
                                alarmInfo.setStrDate(date);
                                listAlarms.add(alarmInfo);
                                strDate = date;
                                strCurLoadDay = strDate;
                            }
                                AlarmInfo alarm = new AlarmInfo();
                                alarm.setType(2);
                                String cameraid = jsonO.optString("camera_id");
                                 
                                if(!TextUtils.isEmpty(cameraid)) {                                	
                                    alarm.setCamera_id(cameraid);
                                    alarm.setCamera_name(jsonO.optString("camera_name"));
                                    alarm.setStrDate(date);
                                    if(jsonO.optString("is_online").equals(""))
                                        alarm.setCamera_online("Y");
                                    else
                                    	alarm.setCamera_online(jsonO.optString("is_online"));
                                    String startTime = jsonO.optString("stattime");
                                    String endTime = jsonO.optString("endtime");
                                    // Characters 8–9 and 10–11 of stattime and endtime become
                                    // hours and minutes. For example, if those positions hold 0930
                                    // and 1015, the span is "09:30-10:15".
                                    String strTimeSpan = startTime.substring(8, 10) + ":" + startTime.substring(10, 12)
                                            + "-" + endTime.substring(8, 10) + ":" + 
                                            endTime.substring(10, 12);
                                    
                                    alarm.setStrTimeSpan(strTimeSpan);

                                    if(jsonO.has("events")) {
                                    	boolean bHasLocalEvent = false;
                                        List<MessageInfo> miList = new ArrayList<MessageInfo>();
                                        JSONArray jsonEvents = jsonO.getJSONArray("events");
                                        for(int j = 0; j < jsonEvents.length(); j++) {
                                            JSONObject jE = jsonEvents.getJSONObject(j);
                                            MessageInfo mi = new MessageInfo();
                                            String strEvent = jE.optString("event_id");
                                            // Any event id starting with "local" marks the camera
                                            // for a clip read after the list is built.
                                            if(strEvent.startsWith("local")) {
                                            	bHasLocalEvent = true;
                                            }
                                            if(strEvent != null && strEvent.contains("T")) {
                                                int pos = strEvent.lastIndexOf("T");
                                                mi.setEvent_id(strEvent);
                                                // The digits after the last "T" are parsed as
                                                // seconds, reduced by 28800, and multiplied by 1000
                                                // for Date. For example, suffix 28900 gives 100,
                                                // which is 100000 ms, formatted with sf.
                                                String strTime = strEvent.substring(pos + 1, strEvent.length());
                                                long lTime = Long.parseLong(strTime) - 28800;
                                                Date dateTime = new Date(lTime * 1000);
                                                mi.setEventCreateTime(jE.optString("ctime"));
                                                mi.setEventClipTime(sf.format(dateTime));                                               
                                                miList.add(mi);
                                            }
                                             
                                        }
                                        alarm.setListMessageInfo(miList);
                                        listAlarms.add(alarm);  
                                        // State 0 means there are local events to read, and -1
                                        // means there are none. A later record without local
                                        // events never downgrades a camera already set to 0.
                                        if(mapCamerasIsReadLocalRecord.containsKey(cameraid)) {
                                        	if(bHasLocalEvent)
                                        	{                                        		
                                        	    mapCamerasIsReadLocalRecord.put(cameraid, 0);  
                                        	}
                                        }else {
                                        	if(bHasLocalEvent) {
                                        		mapCamerasIsReadLocalRecord.put(cameraid, 0);                                        		
                                        		}else                                        		
                                        	mapCamerasIsReadLocalRecord.put(cameraid, -1); 
                                        }
                                    }
                                }
                        }
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "未获取到报警信息");
                    bHasAlarm = false;
                }
               
                if(listAlarms != null && listAlarms.size() > 0) {
                    bHasAlarm = true;
                } else {
                    bHasAlarm = false;
                }
            } catch(Exception e) {
                // The exception path still falls through to refreshUI, using whatever flags were
                // set before the failure.
                showWaitProgress(false, "");
                bLoadingmore = false;
                LogUtil.info(TAG, "getClips  bLoadingmore = false  Exception");
                list_alarm.stopLoadMore();   
                list_alarm.stopRefresh();               
                e.printStackTrace();
            }
        } else if ((msg.arg1 == 200) && (msg.arg2 == 4020)) {
            if(listAlarms != null && listAlarms.size() > 0) {
                bHasAlarm = true;
            } else {
                bHasAlarm = false;
            }
        } else {
            ToastUtil.showToast(getActivity(), "获取报警信息失败！");
            showWaitProgress(false, "");
            bLoadingmore = false;
            LogUtil.info(TAG, "getClips  bLoadingmore = false  获取报警信息失败");
            list_alarm.stopLoadMore();   
            list_alarm.stopRefresh();
            return;
        }    
        refreshUI();
    }
    
    @Override
    public void prepareToQuit() {
        
    }

    @Override
    public void performActionOnItem(JSONObject item) {

    }


    /**
     * The alarm tab always restarts from today. The hint tab ignores pulls while items are being
     * selected.
     */
    @Override
    public void onRefresh() {
        if(curSelectedTab == FRAGMENT_ALARM) {
            is_refresh = true;
            strCurLoadDay = getCurDay();
            getAlarms(strCurLoadDay);
        } else {
            if (inDeleteListItemProcess) {
                list_hint.stopRefresh();
                return;
            }
            is_refresh = true;
            getEventList(); 
        }
    }

    /**
     * bLoadingmore blocks overlapping day loads until a layout or adapter step clears it. The next
     * day comes from the server's next_day field.
     */
    @Override
    public void onLoadMore() {
        if(curSelectedTab == FRAGMENT_ALARM) {
            if(bLoadingmore == true) {
                LogUtil.info(TAG, "getClips  bLoadingmore = true  onLoadmore  return ");
                return;
            }
            is_refresh = false;
            strCurLoadDay = alarm_next_search_day;
            if (strCurLoadDay != null && !strCurLoadDay.equals("")) {
            	bLoadingmore = true;
                LogUtil.info(TAG, "getClips  bLoadingmore = true  onLoadmore ");
                getAlarms(strCurLoadDay);
            }else {
            	list_alarm.stopLoadMore();
            	ToastUtil.showToast(getActivity(), "已查询到最后一天报警！");
                bLoadingmore = false;
                LogUtil.info(TAG, "getClips  bLoadingmore = false  查询到最后一天 ");
                return;
            }
        } else {
          if (inDeleteListItemProcess) {
              list_hint.stopLoadMore();  
              return;
          }
          is_refresh = false;
          getEventList(); 
        }
    }
    /**
     * Returns the day before strCurLoadDay as yyyyMMdd. If parsing fails, the calendar keeps the
     * current time, so the result is the day before now.
     */
    private String getProDay() {
    	SimpleDateFormat sfs = new SimpleDateFormat("yyyyMMdd");
        final Calendar c = Calendar.getInstance();
        
        try {
			c.setTime(sfs.parse(strCurLoadDay));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        c.add(Calendar.DAY_OF_MONTH, -1);
        Date proDate = c.getTime();         
        String proDay = sfs.format(proDate);
        return proDay;
    }
    /**
     * Reads the user id from settings at each call. When appending, paging starts at the adapter's
     * count; for example, 20 loaded items request a page starting at index 20.
     */
    private void getEventList() {
        String user_id = LVAPI.getSettings(getActivity()).getString("user_id", null);
        if (user_id == null) {
            Toast.makeText(getActivity(), R.string.self_user_id_not_found, Toast.LENGTH_SHORT).show();
        } else {
            int start_index = 0;
            if (! is_refresh) {
                start_index = hintAdapter.getCount();
            }
            LVGetNewEventListRequese request = new LVGetNewEventListRequese(user_id, null, null, null, messages_page_size, start_index);
            LVHttpResponse res = new LVHttpResponse(1078);
            LVAPI.execute(apiHandler, request, res);
        }
    }

    /**
     * Turning selection on also freezes pull-refresh and load-more on the hint list through
     * inDeleteListItemProcess.
     */
    @Override
    protected void enableSelectAll(boolean enable) {
        super.enableSelectAll(enable);
        inDeleteListItemProcess = enable;
        hintAdapter.setAllItemSelectAble(enable);
    }
    
    /**
     * The receiver was registered on the activity, so it is unregistered there; the null checks
     * cover an already-detached fragment.
     */
    @Override
    public void  onDestroy() {       
        if (mqttReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mqttReceiver);
        }
        super.onDestroy();
    }

    //在获取当天摄像上录像片段前先判断，先设备是否在同一个局域网里面
    //如果局域网里面，则走本地通信逻辑去获取，若不在同一个局域网里面走服务器通信逻辑去获取录像片段
    private  SearchCameraClips slc = new SearchCameraClips();
    /**
     * Per-camera read state for the day being loaded: -1 no local events, 0 needs reading, 1 read
     * requested, 2 read done or skipped. The adapter is filled once no camera is in state 0 or 1.
     */
    private HashMap<String, Integer> mapCamerasIsReadLocalRecord=new HashMap<String, Integer>();
    private final String TAG = "LVMessagesFragment";
    /**
     * True while a load-more day request is in flight; cleared by setAlarmAdapter, the empty-state
     * layouts and the failure paths.
     */
    private boolean bLoadingmore = false;
    
    /**
     * LAN read from the camera's own address. The camera id rides on the response because the
     * reply text does not identify it.
     */
    private void getLocalClipsByDayFromLocal(String localip, String camera_id, String strDay) {
    	LogUtil.info(TAG, "getClips   getLocalClipsByDayFromLocal camera_id="+camera_id);
		LVLocalClipFromDayRequest request = new LVLocalClipFromDayRequest(localip, strDay);
		LVHttpResponse res = new LVHttpResponse(1068, 3);
	    res.putExtra("camera_id",camera_id);
	    LVAPI.execute(apiHandler, request, res);  

    }
    /**
     * Parses the reply text into slc, passing the extra true argument when the stored version
     * passes the new-storage check. The camera is marked done, and the adapter is filled only if
     * no camera remains in state 0 or 1.
     */
    private void handleLocalClipsByDayFromLocal(Message msg) {
        LVHttpResponse res = (LVHttpResponse)msg.obj;
        String xmlClips = res.getTextData();
        String camera_id = res.getStringExtra("camera_id");
        boolean bHasReading = false;
        String version = CameraVersionMap.get(camera_id); 
        if( isNewLocalStorgeVer(version)){ 
            slc.analyClipsByDay(camera_id, xmlClips, LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL, true);
        }else {
            slc.analyClipsByDay(camera_id, xmlClips, LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL);
        }
        mapCamerasIsReadLocalRecord.put(camera_id, 2);
        
        Iterator iter = mapCamerasIsReadLocalRecord.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Integer valueState = (Integer) entry.getValue();
            if(valueState == 1 || valueState == 0)
            { 
                bHasReading = true;
                break;
            }
        }
         
        if(bHasReading == false){ 
            setAlarmAdapter();
        } 
    }
    /**
     * A missing or empty version is replaced with "0" before the version check. Newer versions use
     * the 1131 request with a binary reply; older ones use 1070 with a JSON reply.
     */
    private void getLocalClipsByDayFromCloud(String camera_id, String strDay) {
    	LogUtil.info(TAG, "getClips   getLocalClipsByDayFromCloud camera_id="+camera_id);
    	String app_version = CameraVersionMap.get(camera_id);
    	if(app_version == null || app_version.equals("")) {
    	    app_version = "0";
    	} 
        if(isNewLocalStorgeVer(app_version)) { 
            LVLocalIPCClipsOneDayFromCloudRequest request = new LVLocalIPCClipsOneDayFromCloudRequest(camera_id, null, strDay);
            LVHttpResponse res = new LVHttpResponse(1131, 2);  
            res.putExtra("camera_id", camera_id);
            LVAPI.execute(apiHandler, request, res);     

        }else {
            LVLocalClipsDaysByDayFromCloudRequest request = new LVLocalClipsDaysByDayFromCloudRequest(camera_id, strDay);
            LVHttpResponse res = new LVHttpResponse(1070, 1);
            res.putExtra("camera_id", camera_id);
            LVAPI.execute(apiHandler, request, res);     

        } 
    }
    /**
     * Feeds the JSON reply, as a string, into slc under the cloud operation type. The same
     * completion check as the LAN handler decides whether this reply is the last one.
     */
    private void handleLocalClipsByDayFromCloud(Message msg) {
        LVHttpResponse res = (LVHttpResponse)msg.obj;
        String camera_id = res.getStringExtra("camera_id");
        
        slc.analyClipsByDay(camera_id, res.getJSONData().toString(), LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);
        mapCamerasIsReadLocalRecord.put(camera_id, 2);
        boolean bHasReading = false;
        
        Iterator iter = mapCamerasIsReadLocalRecord.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Integer valueState = (Integer) entry.getValue();
            if(valueState == 1 || valueState == 0)
            { 
                bHasReading = true;
                break;
            }
        }

        if(bHasReading == false){ 
            setAlarmAdapter(); 
        }  
    }
    /**
     * Same completion logic as the other clip handlers, but slc receives the raw binary reply
     * instead of text.
     */
    private void handleLocalIPCClipsByDayFromCloud(Message msg) {
        LVHttpResponse res = (LVHttpResponse)msg.obj;
        String camera_id = res.getStringExtra("camera_id");
        slc.analyClipsByDay(camera_id, res.getBinaryData(), LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);
        mapCamerasIsReadLocalRecord.put(camera_id, 2);
        boolean bHasReading = false;
        
        Iterator iter = mapCamerasIsReadLocalRecord.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Integer valueState = (Integer) entry.getValue();
            if(valueState == 1 || valueState == 0)
            { 
                bHasReading = true;
                break;
            }
        }

        if(bHasReading == false){  
            setAlarmAdapter(); 
        }  
    }
    /**
     * Holds the full own-cameras reply as a JSON string; it is rewritten on every successful
     * own-cameras response.
     */
    private String jsonCameraSelfInfo = null;
}
