/*
 * Turns a camera's alarm messages into a list view of alternating hour headers and grids of
 * messages. formatAlarmInfo asks the offline clip search which messages to look up remotely, sends
 * one clips request for each, and counts the requests still outstanding. Each response arrives on
 * apiHandler, attaches the closest clip to its message as a Record, and decrements the count. When
 * no requests remain, or none were sent, formatMoreAlarmInfo groups the messages by clip start
 * hour, refreshes the list and notifies the view handler. setAlarmMessageInfoList must be called
 * before formatAlarmInfo.
 */
package com.zalrerix.lelink2.messagesnew;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVGetCameraClipsRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.offline.Record;
import com.zalrerix.lelink2.offline.SearchCameraClips;
import com.zalrerix.lelink2.util.LVUtil;
import com.zalrerix.lelink2.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are MoreAlarmInfo entries: type 1 is an hour header shown as text, and any other type is a
 * group of messages shown in a grid.
 */
public class LVMessageAlarmMoreActivityAdapter extends LVBaseAdapter {
    
    private SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Created in the constructor with no looper given, so handleMessage runs on the constructing
     * thread's looper, and every change to requestingRecord and the message list happens on that
     * one thread.
     */
    private Handler apiHandler = null;
    private SearchCameraClips slc = null;
    private List<MoreAlarmInfo> moreAlarmInfoList = null;
    private List<MessageInfo> alarmMessageInfoList = null;
    /**
     * Clip requests sent but not yet answered; it goes up once per request and down once per
     * response of any outcome.
     */
    private int requestingRecord = 0;
    /**
     * Set once any request is sent, so that formatAlarmInfo_new leaves grouping to the last
     * response instead of grouping immediately.
     */
    private boolean requestRecord=false;
    /**
     * Copied into every nested grid adapter that getView creates.
     */
    private Map<String,String> CameraVersionMap=new HashMap<String,String>();
    private String camera_id;
    private String camera_name;
    
    public LVMessageAlarmMoreActivityAdapter(Activity activity, Handler viewHandler, String camera_id, String camera_name, SearchCameraClips slc) {
        super(activity, viewHandler);
        this.activity=activity;
        this.camera_id = camera_id;
        this.camera_name = camera_name;
        this.slc = slc;
        // The handler must exist before formatAlarmInfo sends requests that target it.
        setApiHandler();
    }
    
    public void setAlarmMessageInfoList(List<MessageInfo> alarmMessageInfoList) {
        this.alarmMessageInfoList = alarmMessageInfoList;
    }
    
    /**
     * putAll merges into the existing map, so keys already present are overwritten and other
     * entries stay.
     */
    public void copyCameraVersionMap(Map<String,String> versionmap){
        CameraVersionMap.putAll(versionmap);
    }

    private void setApiHandler(){
        apiHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only responses tagged 1012, the code every clips request here uses, are
                // processed.
                switch(msg.what){
                case 1012:
                    handleGetCameraClipsResponse(msg);
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };
    }
    
    @Override
    public int getCount() {
        // Zero until formatMoreAlarmInfo has built the rows, so the list stays empty while clip
        // requests are pending.
        return (moreAlarmInfoList != null) ? moreAlarmInfoList.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        MoreAlarmInfo moreAlarmInfo = moreAlarmInfoList.get(position);
        int nCurType = moreAlarmInfo.getType();
        if(nCurType==1){
            // A recycled view is reused only if its holder came from the time layout; a
            // content-row holder has a null tv_more_alarm_time, which forces a fresh inflate.
            if(convertView == null || (((ViewHolder)convertView.getTag()) == null) || (((ViewHolder)convertView.getTag()).tv_more_alarm_time == null)){
                convertView = inflater.inflate(R.layout.messagesnew_alarm_more_item_time, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_more_alarm_time=(TextView)convertView.findViewById(R.id.tv_more_alarm_time);
                viewHolder.more_alarm_time_v1=convertView.findViewById(R.id.more_alarm_time_v1);
                viewHolder.iv_before_more_alarm_time=(ImageView)convertView.findViewById(R.id.iv_before_more_alarm_time);
                viewHolder.more_alarm_time_v2=convertView.findViewById(R.id.more_alarm_time_v2);
                if(position==0){
                    convertView.findViewById(R.id.more_alarm_time_top).setVisibility(View.GONE);
                    convertView.findViewById(R.id.more_alarm_time_top1).setVisibility(View.VISIBLE);
                }
                setWidth(viewHolder.more_alarm_time_v1,1188,45);
                setWidth(viewHolder.iv_before_more_alarm_time,1188,45);
                setWidth(viewHolder.more_alarm_time_v2,1188,45);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
        }else{
            // Mirror check for content rows: a holder built for a time row has no grid, so the
            // content layout is inflated instead.
            if(convertView == null || (((ViewHolder)convertView.getTag()) == null) || (((ViewHolder)convertView.getTag()).grid_more_alarm == null)){
                convertView = inflater.inflate(R.layout.messagesnew_alarm_more_item_content, null);
                viewHolder = new ViewHolder();
                viewHolder.grid_more_alarm=(MyGridView)convertView.findViewById(R.id.grid_more_alarm);
                viewHolder.grid_more_alarm_v1=convertView.findViewById(R.id.grid_more_alarm_v1);
                viewHolder.grid_more_alarm_v2=convertView.findViewById(R.id.grid_more_alarm_v2);
                setWidth(viewHolder.grid_more_alarm_v1,1188,135);
                setWidth(viewHolder.grid_more_alarm,1188,985);
                setWidth(viewHolder.grid_more_alarm_v2,1188,68);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
        }
        if(nCurType==1){
            viewHolder.tv_more_alarm_time.setText(moreAlarmInfo.getStrTimeSpan());
            // Both dividers are reset on every bind because a recycled header view may have been
            // set up for position 0 and now shows another position, or the reverse.
            convertView.findViewById(R.id.more_alarm_time_top).setVisibility(position==0 ? View.GONE : View.VISIBLE);
            convertView.findViewById(R.id.more_alarm_time_top1).setVisibility(position==0 ? View.VISIBLE : View.GONE);
        }else{
            // A new nested adapter is built on every bind, passing this adapter's view handler, so
            // the grid always shows the current group and the current version map.
            LVMessageAlarmMoreAdapter messageAlarmMoreAdapter = new LVMessageAlarmMoreAdapter(activity, handler, camera_id, camera_name, slc);
            messageAlarmMoreAdapter.setAlarmMessageInfoList(moreAlarmInfo.getListMessageInfo());
            messageAlarmMoreAdapter.copyCameraVersionMap(CameraVersionMap);
            viewHolder.grid_more_alarm.setAdapter(messageAlarmMoreAdapter);
        }
        return convertView;
    }
    
    /**
     * Width is display width × nCurWidth / nBaseWidth with integer truncation; on a 1080-pixel
     * display, 45/1188 gives 48600/1188 = 40 pixels and 985/1188 gives 895.
     */
    private void setWidth(View view,int nBaseWidth,int nCurWidth){
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        Display display = activity.getWindowManager().getDefaultDisplay();
        layoutParams.width = display.getWidth()*nCurWidth/nBaseWidth;
        view.setLayoutParams(layoutParams);
    }
    
    @SuppressWarnings("unused")
    private void formatAlarmInfo_old(){
        if(alarmMessageInfoList!=null){
            String event_id="";
            Date endDate;
            Date beginDate;
            for(int i=0;i<alarmMessageInfoList.size();i++){
                MessageInfo alarmMessageInfo=alarmMessageInfoList.get(i);
                Record record=alarmMessageInfo.getClipRecord();
                if(record==null)
                {
                    String eventClipTime=alarmMessageInfo.getEventClipTime();
                    Date date=null;
                    try {
                        date = sf.parse(eventClipTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar c=Calendar.getInstance();
                    c.setTime(date);
                    c.add(Calendar.SECOND, 30);
                    endDate = c.getTime(); 
                    c.setTime(date);
                    c.add(Calendar.SECOND, -30);
                    beginDate = c.getTime(); 
                    SimpleDateFormat sfs=new SimpleDateFormat("yyyyMMddHHmmss");
                    String dtEndtime=sfs.format(endDate);
                    String dtBegintime=sfs.format(beginDate);
                    event_id=alarmMessageInfo.getEvent_id();
                    if(event_id.startsWith("local")){
                        if(slc != null)
                        {
                            List<Record> list = slc.getClipsByRangeAndEventID(camera_id, dtBegintime, dtEndtime, event_id);
                            Record record1 = findCloserClip(list, eventClipTime);
                            alarmMessageInfo.setClipRecord(record1);
                        }
                    }
                    else{
                        requestRecord = true;
                        requestingRecord ++;
                        LVGetCameraClipsRequest req = new LVGetCameraClipsRequest(camera_id, event_id, null, null, -1, -1);
                        LVHttpResponse resp = new LVHttpResponse(1012);
                        resp.putExtra("camera_name", camera_name);
                        resp.putExtra("createtime", eventClipTime);//需要找的时间
                        resp.putExtra("camera_id", camera_id);
                        resp.putExtra("listmessageinfo_pos", i);
                        LVAPI.execute(apiHandler, req, resp, 2000);
                    }
                }
            }
            if(!requestRecord){
                formatMoreAlarmInfo();
            }
        }
    }
    
    /**
     * Each index returned by slc.quickmatch picks a message in alarmMessageInfoList that gets a
     * remote clips request; a null result sends none.
     */
    private void formatAlarmInfo_new(){
        List<Integer> rlist = slc.quickmatch(camera_id, alarmMessageInfoList);
        if(rlist != null)
        {
            int cb = rlist.size();
            for(int i=0;i<cb;i++){
                // The counter rises before execute, so it already includes this request when its
                // response is handled.
                requestRecord = true;
                requestingRecord ++;
                Integer index = rlist.get(i);
                MessageInfo msg = alarmMessageInfoList.get(index);
                String event_id = msg.getEvent_id();
                String eventClipTime = msg.getEventClipTime();
                
                LVGetCameraClipsRequest req = new LVGetCameraClipsRequest(camera_id, event_id, null, null, -1, -1);
                LVHttpResponse resp = new LVHttpResponse(1012);
                resp.putExtra("camera_name", camera_name);
                resp.putExtra("createtime", eventClipTime);//需要找的时间
                resp.putExtra("camera_id", camera_id);
                // The index travels with the response so the handler can attach the chosen clip to
                // the same message.
                resp.putExtra("listmessageinfo_pos", index.intValue());
                LVAPI.execute(apiHandler, req, resp, 2000);
            }
        }
        // With nothing to wait for, grouping runs at once; otherwise the last response triggers
        // it.
        if(!requestRecord){
            formatMoreAlarmInfo();
        }
    }
    
    /**
     * Call after setAlarmMessageInfoList; the rows appear only once grouping finishes.
     */
    public void formatAlarmInfo(){
        formatAlarmInfo_new();
    }
    
    /**
     * Groups consecutive messages by clip start-hour string: A and B starting in hour "10"
     * followed by C in "11" give header "10", grid [A, B], header "11", grid [C]. Messages with no
     * clip record join the current group, and those before the first message that has one share
     * the group under its header. Element 0 is read directly, so at least one message is required.
     */
    private void formatMoreAlarmInfo(){
        // Rows are rebuilt from scratch, replacing any earlier grouping.
        moreAlarmInfoList=new ArrayList<MoreAlarmInfo>();
        String time=null;
        List<MessageInfo> timeAlarmMessageInfoList=new ArrayList<MessageInfo>();
        MessageInfo alarmMessageInfo=alarmMessageInfoList.get(0);
        if(alarmMessageInfo.getClipRecord()!=null&&!alarmMessageInfo.getClipRecord().getStartDateHourString().isEmpty())
        {
            time=alarmMessageInfo.getClipRecord().getStartDateHourString();
            moreAlarmInfoList.add(new MoreAlarmInfo(time));
        }
        timeAlarmMessageInfoList.add(alarmMessageInfo);
        for(int i=1;i<alarmMessageInfoList.size();i++){
            MessageInfo alarmMessageInfo1=alarmMessageInfoList.get(i);
            if(time==null){
                if(alarmMessageInfo1.getClipRecord()!=null&&!alarmMessageInfo1.getClipRecord().getStartDateHourString().isEmpty()){
                    time=alarmMessageInfo1.getClipRecord().getStartDateHourString();
                    moreAlarmInfoList.add(new MoreAlarmInfo(time));
                }
                timeAlarmMessageInfoList.add(alarmMessageInfo1);
            }else{
                if(alarmMessageInfo1.getClipRecord()!=null&&alarmMessageInfo1.getClipRecord().getStartDateHourString()!=null&&!alarmMessageInfo1.getClipRecord().getStartDateHourString().equalsIgnoreCase(time)){
                    List<MessageInfo> list=new ArrayList<MessageInfo>();
                    // A copy is stored because timeAlarmMessageInfoList is cleared and reused for
                    // the next hour.
                    copyMessageInfoList(timeAlarmMessageInfoList,list);
                    moreAlarmInfoList.add(new MoreAlarmInfo(list));
                    timeAlarmMessageInfoList.clear();
                    time = alarmMessageInfo1.getClipRecord().getStartDateHourString();
                    moreAlarmInfoList.add(new MoreAlarmInfo(time));
                    timeAlarmMessageInfoList.add(alarmMessageInfo1);
                }else{
                    timeAlarmMessageInfoList.add(alarmMessageInfo1);
                }
            }
        }
        // The last open group is always added; if no message had a clip, the result is one grid
        // row with no header.
        moreAlarmInfoList.add(new MoreAlarmInfo(timeAlarmMessageInfoList));
        notifyDataSetChanged();
        // 1117 tells the view handler that grouping has finished.
        Message msg1 = handler.obtainMessage(1117);
        msg1.sendToTarget();
    }
        
    private Record findCloserClip(List<Record> list, String comparestring){
        return LVUtil.findCloserClip(list, comparestring);
    }
    
    private void copyMessageInfoList(List<MessageInfo> listfrom, List<MessageInfo> listto){
        for(int i=0;i<listfrom.size();i++){
            listto.add(listfrom.get(i));
        }
    }
    
    private void handleGetCameraClipsResponse(Message msg){
        // Decremented before the outcome is checked, so failed responses also count toward
        // completion.
        requestingRecord -- ; //有请求recond的alarminfo减少一个
        // Only arg1 200 together with arg2 2000 is treated as a clip list.
        if(msg.arg1 == 200 && msg.arg2 == 2000){
            try {
                LVHttpResponse resp = (LVHttpResponse) msg.obj;
                Integer listMessageInfoPos = resp.getIntExra("listmessageinfo_pos");
                JSONObject jdata = resp.getJSONData();
                JSONArray clips = jdata.getJSONArray("clips");
                // An empty clips array leaves the message without a record, and it is still
                // grouped later.
                if(clips.length() != 0){
                    String createtime = resp.getStringExtra("createtime");
                    // LVUtil picks the clip closest to the alarm's createtime.
                    JSONObject clip = findCloserClip(clips, createtime);
                    String file_path = clip.optString("file_path");
                    String clip_id = clip.optString("clip_id");
                    // Defaults apply when the clip omits a field: readable 1, duration 0, start
                    // time empty.
                    Integer readable = 1;
                    if(clip.has("readable"))
                        readable=clip.getInt("readable");
                    // ":443" is inserted before each "/v1" and the session token is appended, so
                    // "host/v1/a.mp4" becomes "host:443/v1/a.mp4?token=T".
                    String download_url = clip.optString("download_url").replace("/v1", ":443/v1")+ "?token=" + LVAPI.getToken();
                    // String.replace swaps every "mp4" in the download URL for "png", and the
                    // clip's camera id is then appended as device_id.
                    String snapshot_path = download_url.replace("mp4", "png")+ "&device_id=" + clip.optString("camera_id");
                    long duration = 0;
                    if(clip.has("duration"))
                        duration = clip.optInt("duration");
                    String startTime = "";
                    if(clip.has("start_time"))
                        startTime = clip.optString("start_time");
                    Record record=new Record();
                    record.setClip_id(clip_id);
                    record.setReadable(readable);
                    record.setDownload_url(download_url);
                    record.setFilePath(file_path);
                    record.setImgPath(snapshot_path);
                    record.setFileDuration(duration);
                    // An absent or malformed start_time makes parse throw; the exception is
                    // caught, so the record is still stored but without a start date.
                    try{
                        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = sdf.parse(startTime);
                        record.setStartDate(date);
                    } catch (ParseException e){
                        e.printStackTrace();
                    }
                    // listMessageInfoPos is the index sent with the request, so the record goes to
                    // the message that asked for it.
                    alarmMessageInfoList.get(listMessageInfoPos).setClipRecord(record);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else if(msg.arg2 == 4000){
            try {
                LVHttpResponse resp = (LVHttpResponse) msg.obj;
                resp.getStringExtra("camera_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            // Any other failure shows a toast built from both status codes; the counter has
            // already been decremented.
            ToastUtil.showToast(activity, LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
        }
        // Grouping waits for the last outstanding response, whatever its outcome.
        if(requestingRecord == 0) //所有alarm的请求试完了
        {
            //把请求到的alarminfo汇总
            formatMoreAlarmInfo();
        }
    }
    
    private JSONObject findCloserClip(JSONArray clipsJson, String cretime){
        return LVUtil.findCloserClip(clipsJson, cretime);
    }
    
    /**
     * Holds the views of one row layout; the other layout's fields stay null, and getView uses
     * that to tell the two kinds apart.
     */
    public final class ViewHolder{
        TextView tv_more_alarm_time;
        View more_alarm_time_v1;
        View more_alarm_time_v2;
        ImageView iv_before_more_alarm_time;
        MyGridView grid_more_alarm;
        View grid_more_alarm_v1;
        View grid_more_alarm_v2;
    }

}
