/*
 * Shows one camera's alarm thumbnails in a grid, one cell per entry in newMessages, and opens the
 * detail screen or a no-service dialog when a cell is tapped. getView shows the thumbnail by event
 * id when the camera's version passes the cloud check, or passes the port check and the event name
 * does not start with "local". Otherwise bindItem reuses a RecordInfo cached on the message, looks
 * one up in the local RecordCache, or sends a delayed server query. Replies arrive on handler3 as
 * code 1012, and onClipLoaded builds a RecordInfo, binds it if the cell still shows that position,
 * and caches it on the message. The branch choice and the detail intent read cameraVersions and
 * alarmGroup, so addExtras and setAlarmList only affect cells bound or tapped after they run.
 */
package com.zalrerix.lelink2.messagesnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.activity.PictureAlarmDetailActivity;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiCommand;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.clip.RecordCache;
import com.zalrerix.lelink2.clip.RecordInfo;
import com.zalrerix.lelink2.ui.fragment.LVMessagesFragment;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.widget.MessageDialog;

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

public class AlarmItemAdapter extends LVBaseAdapter {
	private static String TAG = "LVMessagesAlarmMoreAdapter";
	/**
	 * Full alarm list handed to the detail screen; indexOf searches it to turn a tapped event id
	 * into a starting index.
	 */
	private CameraAlarmSetting alarmGroup;
	/**
	 * Parses the alarm time that each message keeps in its extra field.
	 */
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
	
	private String cameraId;
	private String cameraName;
	
	private Handler handler3 = null;
	/**
	 * Local recording lookup used for events whose name starts with "local"; when null, those
	 * cells are bound with no record.
	 */
	private RecordCache clipProvider = null;
	private SnapshotManager imageLoader = null;
	
	/**
	 * Camera id to version string, filled by addExtras; the version picks between a thumbnail by
	 * event id and a clip lookup, and the map is flattened into the detail intent.
	 */
	private Map<String, String> cameraVersions = new HashMap<String, String>();
		
	/**
	 * handler3 is created with the no-argument Handler constructor, so it binds to the calling
	 * thread's Looper and the adapter must be built on a thread that has one, normally the UI
	 * thread.
	 */
	public AlarmItemAdapter(Activity ctx, Handler handler, 
			String cameraId, String cameraName, 
			RecordCache clipProvider){
		super(ctx, handler);
		this.activity = ctx;
		this.cameraId = cameraId;
		this.cameraName = cameraName;
		this.clipProvider = clipProvider;
	
		imageLoader = SnapshotManager.getInstance();
		
		initHandler();
	}
	
	/**
	 * Merges entries; keys already present are overwritten and others kept.
	 */
	public void addExtras(Map<String, String> extras) {
		this.cameraVersions.putAll(extras);
	}
	
	private void initHandler(){
		// Receives the delayed clip query replies sent by bindItem; only code 1012 is handled and
		// every message then goes to the base handler.
		handler3 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1012:
					onClipLoaded(msg);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	public int getCount() {
		if(newMessages != null){
			return newMessages.size();
		}
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.messagesnew_alarm_more_item, null);
			holder = new ViewHolder();
			holder.thumb = (ImageView)convertView.findViewById(R.id.iv_alarm);
			holder.timeText=(TextView) convertView.findViewById(R.id.tv_message);
			holder.container = (RelativeLayout)convertView.findViewById(R.id.more_item);
			holder.mask = (ImageView)convertView.findViewById(R.id.iv_alarm_mask);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.timeText.setText("");
		// Records which position this holder now shows; onClipLoaded compares it with the
		// request's position so that a late reply for a recycled view is not drawn.
		holder.position = position;
		
		imageLoader.loadResourceImage(R.drawable.iv_message_alarm, holder.thumb);
		
		// Starts unclickable, so the pressed mask only appears after bindRecord enables the cell.
		holder.container.setClickable(false);
		holder.container.setTag(R.id.messagesnew_alarm_pos_camera_id, cameraId);
		holder.container.setTag(R.id.messagesnew_alarm_pos_camera_name, cameraName);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.container.getLayoutParams();
		float density = activity.getResources().getDisplayMetrics().density;
		// Two thirds of a third of 985/1188 of the screen width, truncated at each integer step: a
		// 1188 px wide screen gives 985, then 328, 656 and finally 218 px.
		params.height = activity.getWindowManager().getDefaultDisplay().getWidth() * 985 / 1188 / 3 * 2 / 3;
		holder.container.setLayoutParams(params);	
		
		// && binds tighter than ||, so this is the cloud check alone, or the port check together
		// with a non-local event name; either way the message name is used as the image id and no
		// clip lookup runs.
		if(isCloudStored(cameraVersions)
				|| cameraVersions != null
						&& CommonUtils.isPortValid(cameraVersions.get(cameraId))
						&& !newMessages.get(position).getFromName().startsWith("local")){
			
			String snapshotUrl = "http://thumbs.example:443/v1/storage/getthumb?types=1&camera_id="+cameraId+"&img_id=";
			imageLoader.loadImageWithPlaceholder(snapshotUrl+ newMessages.get(position).getFromName(), R.drawable.iv_message_alarmfail, holder.thumb);
			
			LogUtil.error("clips:","new version:"+cameraVersions.get(cameraId)+" url:"+snapshotUrl);
			
			// formatTime cuts HH:mm out of the message content.
			holder.timeText.setText(formatTime(newMessages.get(position).getContent()));
			// Clears the record tag and touch listener that bindRecord may have left, so a
			// recycled cell opens the alarm detail rather than a stale clip.
			holder.container.setTag(R.id.messagesnew_alarm_pos_record, null);
			holder.container.setOnTouchListener(null);
			holder.container.setTag(R.id.messagesnew_alarm_pos_eventid, newMessages.get(position).getFromName());
			
			holder.container.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					openAlarmDetail(v);
				}
			});
		}
		else{
			bindItem(position, holder);
		}
		
		return convertView;
	}
	
	/**
	 * A record already cached on the message is bound at once. Otherwise the alarm time is widened
	 * by 30 seconds each way for a local lookup: 12:00:00 gives a window from 11:59:30 to
	 * 12:00:30. Non-local events get a server query, and a missing or unparsable time binds with
	 * no record.
	 */
	private void bindItem(int position, ViewHolder holder){
		RecordInfo record = getRecord(position);
		if(record != null){			 
			bindRecord(getAlarm(position), record, position, holder);
		}
		else{		
			MessageItem item = newMessages.get(position);
			String extra = item.getExtra();
			Date toDate = null;
			try {
				// An empty extra gives null, and a malformed one is logged and also leaves null.
				toDate = TextUtils.isEmpty(extra) ? null : dateFormat.parse(extra);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			if(toDate == null){
				bindRecord(getAlarm(position), null, position, holder);
				return;
			}
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(toDate);
			cal.add(Calendar.SECOND, 30);
			Date endDate = cal.getTime();
			cal.setTime(toDate);
			cal.add(Calendar.SECOND, -30);
			Date beginDate = cal.getTime();
			
			// The local lookup takes compact yyyyMMddHHmmss strings, not the display format.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String endStr = sdf.format(endDate);
			String beginStr =sdf.format(beginDate);
			String token = item.getFromName();
	
			if(token.startsWith("local")){
				if(clipProvider != null){
					RecordInfo findRecord = findRecord( 
							clipProvider.findRecords(cameraId, beginStr, endStr, token), 
							extra);
					bindRecord(getAlarm(position), findRecord, position, holder);
					// Caches the match on the message so later getView calls bind it without
					// another lookup; setRecord ignores null.
					setRecord(findRecord, position);
				}
				else{
					bindRecord(getAlarm(position), null, position, holder);
				}				
			}
			else{		
				//查询clips
		    	ApiCommand cmd = new ApiCommand(cameraId, token, null, null, -1, -1);	    		
				// The request carries the alarm time, the position and the holder itself, so
				// onClipLoaded can pick the closest clip and draw it into the right cell. It is
				// sent with a delay argument of 2000.
				HttpResponse2 data = new HttpResponse2(1012);	    	    
				data.putStringParam("camera_name", cameraName);
				data.putStringParam("createtime", extra);
				data.putStringParam("camera_id", cameraId);	    
				data.putIntParam("listmessageinfo_pos", position);
				data.putObjectParam("holder", holder);
				ApiClient.sendRequestDelayed(handler3, cmd, data, 2000);
			}
		}		
	}
	
	/**
	 * Only a reply with arg1 200 and arg2 2000 is used; any other reply leaves the cell as
	 * bindItem left it.
	 */
	private void onClipLoaded(Message msg){
		if(msg.arg1 == 200){
			if(msg.arg2 == 2000){
				try {
					HttpResponse2 resp = (HttpResponse2)msg.obj;
					
					Integer pos = resp.getIntParam("listmessageinfo_pos");					
					ViewHolder h = (ViewHolder)resp.getObjectParam("holder");
					
					JSONObject json = resp.getJson();
					JSONArray ja = json.getJSONArray("clips");
					
					// An empty clip list shows the failure image, again only if the holder still
					// shows this position.
					if(ja.length() != 0){ 		
						String timethumb1 = resp.getStringParam("createtime");
						
						// Picks the clip whose time is closest to the alarm time sent with the
						// request.
						JSONObject jo = findClip(ja, timethumb1);
						
						String localPath = jo.optString("file_path");
						String clipId = jo.optString("clip_id");
						Integer readable = jo.has("readable") ? jo.getInt("readable") : 1;
						// String.replace changes every "/v1" into ":443/v1"; the current API token
						// is then appended as a query parameter.
						String download_url1 = jo.optString("download_url").replace("/v1", ":443/v1");
						String downloadUrl = download_url1+"?token="+ApiClient.getToken();
						String event_id = "";
						String camera_id = "";
						if(jo.has("camera_id")&&!TextUtils.isEmpty(jo.getString("camera_id"))){
							camera_id = jo.getString("camera_id");
						}
						if(jo.has("event_id")&&!TextUtils.isEmpty(jo.getString("event_id"))){
							event_id = jo.getString("event_id");
						}
						String imgPath;
						// A camera whose version in LVMessagesFragment.cameraVersions passes
						// isPort7060Plus, on a clip with an event id, gets the thumbnail by event
						// id. Any other clip uses the download URL with every "mp4" turned into
						// "png" and a device_id parameter added.
						if(LVMessagesFragment.cameraVersions != null&&CommonUtils.isPort7060Plus(LVMessagesFragment.cameraVersions.get(camera_id))&&!TextUtils.isEmpty(event_id)){
							imgPath = "http://thumbs.example:443/v1/storage/getthumb?camera_id="+camera_id+"&img_id="+event_id;
						}else{
							imgPath = downloadUrl.replace("mp4", "png") + "&device_id=" + jo.optString("camera_id");
						}
						// The token is masked before the URL is logged.
						LogUtil.error(TAG, "snapshot_path: url:"+maskToken(imgPath));
						// A missing duration becomes 0. A missing start_time stays empty, fails to
						// parse and leaves the start date unset.
						long fileDuration = jo.has("duration") ? jo.optInt("duration") : 0;    
						String startTimeStr = ""; 
						if(jo.has("start_time")){
							startTimeStr = jo.optString("start_time");
						}
							                    	            		               
						RecordInfo record = new RecordInfo();                
						record.setClipId(clipId);        
						record.setReadable(readable); 
						record.setDownloadUrl(downloadUrl);         
						record.setFilePath(localPath);
						record.setImgPath(imgPath);   
						record.setFileDuration(fileDuration);
						try {
							record.setStartDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTimeStr));
						} catch (ParseException e) {
							e.printStackTrace();
						}  
						// The record is cached on the message even when the holder has moved to
						// another position, so the next getView for that position binds it
						// directly.
						if(h.position == pos){
							bindRecord(null, record, pos, h);
						}
						setRecord(record, pos);
					}
					else{												
						if(h.position == pos){
							imageLoader.loadResourceImage(R.drawable.iv_message_alarmfail, h.thumb);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}		
		}	
	}
	
	// 日志中隐藏token参数
	private String maskToken(String url){
		// Replaces each token value up to the next &, e.g. a?token=abc&x=1 becomes
		// a?token=***&x=1; null stays null.
		return url == null ? null : url.replaceAll("token=[^&]*", "token=***");
	}
	
	private RecordInfo findRecord(List<RecordInfo> records, String t){
		return CommonUtils.findClosestRecord(records, t);
	}
	
	private JSONObject findClip(JSONArray ja, String t){
		return CommonUtils.findClosestJson(ja, t);
	}
	
	/**
	 * The bounds check turns a late reply for a position no longer in the list into a no-op, and a
	 * null record is never stored.
	 */
	private void setRecord(RecordInfo record, Integer position){
		if(record != null
				&& newMessages != null 
				&& newMessages.size() > 0
				&& newMessages.size() > position){
			newMessages.get(position).setCamera(record);
		}
	}

	/**
	 * Returns null for a missing list or an out-of-range position instead of throwing.
	 */
	private MessageItem getAlarm(Integer position){
		return (newMessages != null 
				&& newMessages.size() > 0
				&& newMessages.size() > position) 
				? newMessages.get(position.intValue()) 
				: null;
	}
	
	private RecordInfo getRecord(Integer position){
		return (newMessages != null 
				&& newMessages.size() > 0
				&& newMessages.size() > position) 
				? newMessages.get(position.intValue()).getCamera() : null;
	}
	
	/**
	 * There are three outcomes. A record that passes the version or event id check shows its start
	 * time and image, and a tap goes through onRecordClick. Without one, an alarm on a camera with
	 * a valid port shows the thumbnail by event id, and a tap opens the detail. Otherwise the
	 * failure image is shown and touch handling is removed.
	 */
	private void bindRecord(MessageItem alarm, RecordInfo record, Integer position, final ViewHolder holder){
		if(record != null && (!CommonUtils.isPortValid(cameraVersions.get(cameraVersions.get(cameraId))) || !TextUtils.isEmpty(record.getEventId()))){
			String text = record.getStartTimeText();
			holder.timeText.setText(text);	
			
			LogUtil.error("clips:","record!=null new version:"+cameraVersions.get(cameraId)+" record.getImgPath():"+maskToken(record.getImgPath()));
			imageLoader.loadImageWithPlaceholder(record.getImgPath(), R.drawable.iv_message_alarmfail, holder.thumb);
			
			holder.container.setTag(R.id.messagesnew_alarm_pos_record, record);
			// The plain tag holds the holder so the touch listener can reach the mask from the
			// view alone.
			holder.container.setTag(holder);
			holder.container.setTag(R.id.messagesnew_alarm_pos_eventid, newMessages.get(position).getFromName());
			// The tap is handled on ACTION_UP by the touch listener, so a click listener from the
			// direct branch is removed and only one handler reacts.
			holder.container.setOnClickListener(null);
			holder.container.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ViewHolder vh = (ViewHolder)v.getTag();
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						// The mask only appears on cells made clickable below, so a cell just
						// reset by getView gives no pressed feedback.
						if(v.isClickable()){
							vh.mask.setVisibility(View.VISIBLE);
						}	
						break;
					case MotionEvent.ACTION_UP:	
						vh.mask.setVisibility(View.GONE);
						onRecordClick(v);
						break;
					case MotionEvent.ACTION_CANCEL:	
						vh.mask.setVisibility(View.GONE);	
						break;
					}
					// Returning false lets the view go on with its own handling of the event.
					return false;
				}
			});
			holder.container.setClickable(true);
		}
		else if(alarm != null 
				&& cameraVersions != null
						&& CommonUtils.isPortValid(cameraVersions.get(cameraId))){
			String snapshotUrl = "http://thumbs.example:443/v1/storage/getthumb?camera_id="+cameraId+"&img_id=";
			snapshotUrl += alarm.getFromName();
			imageLoader.loadImageWithPlaceholder(snapshotUrl, R.drawable.iv_message_alarmfail, holder.thumb);
			
			LogUtil.error("clips:","record==null new version:"+cameraVersions.get(cameraId)+" url:"+snapshotUrl);
			
			holder.timeText.setText(formatTime(alarm.getContent()));
			holder.container.setTag(holder);			
			holder.container.setTag(R.id.messagesnew_alarm_pos_eventid, alarm.getFromName());
			holder.container.setOnClickListener(null);
			holder.container.setOnTouchListener(new View.OnTouchListener() {			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final ViewHolder holder = (ViewHolder)v.getTag();
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN: 
						if(v.isClickable()){
							holder.mask.setVisibility(View.VISIBLE);
						}
						break;
					case MotionEvent.ACTION_UP:
						holder.mask.setVisibility(View.GONE);
						openAlarmDetail(v);
						break;
					case MotionEvent.ACTION_CANCEL:
						holder.mask.setVisibility(View.GONE);
						break; 
					}
					return false;
				}
			});
			holder.container.setClickable(true);
		}
		else{
			imageLoader.loadResourceImage(R.drawable.iv_message_alarmfail, holder.thumb);
			holder.container.setOnTouchListener(null);
		}		
	}
	
	/**
	 * Returns the characters from 8 to 4 before the end, which is HH:mm for a string ending in
	 * HH:mm:ss: "12:34:56" gives "12:34". A string shorter than 8 characters throws inside the try
	 * and yields "".
	 */
	public String formatTime(String input){
		if(TextUtils.isEmpty(input)){
			return "";
		}
		String result="";
		try{
			result=input.substring(input.length()-8,input.length()-3);
		}catch(Exception e){
		}
		return result;
	}
	
	/**
	 * A record with readable 0 opens the no-service dialog with its image; any other record, or
	 * none, opens the detail screen at the tapped event's index.
	 */
	private void onRecordClick(View v){
		RecordInfo clipsList = (RecordInfo) v.getTag(R.id.messagesnew_alarm_pos_record);

		if(clipsList != null && clipsList.getReadable() == 0){
			showCloudDialog((String)v.getTag(R.id.messagesnew_alarm_pos_camera_name),
					clipsList.getImgPath());
		}
		else{
			Intent intent = new Intent(activity,PictureAlarmDetailActivity.class);
			Bundle bundle = new Bundle();
			// The detail screen gets the whole alarm list, the local cache and the versions as
			// "id:version" strings, not only the tapped item.
			bundle.putSerializable("listData", alarmGroup);
			bundle.putSerializable("slc", clipProvider);
			intent.putExtras(bundle);
			intent.putStringArrayListExtra("CameraVersionMap", toParamList(cameraVersions));
			intent.putExtra("message_alarm_index", 
					indexOf(alarmGroup, (String)v.getTag(R.id.messagesnew_alarm_pos_eventid)));
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Builds the same intent as the non-dialog path of onRecordClick, for cells bound without a
	 * record.
	 */
	private void openAlarmDetail(View v){
		Intent intent = new Intent(activity,PictureAlarmDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("listData", alarmGroup);
		bundle.putSerializable("slc", clipProvider);
		intent.putExtras(bundle);
		intent.putStringArrayListExtra("CameraVersionMap", toParamList(cameraVersions));
		intent.putExtra("message_alarm_index", 
				indexOf(alarmGroup, (String)v.getTag(R.id.messagesnew_alarm_pos_eventid)));
		activity.startActivity(intent);
	}
	
	/**
	 * Case-insensitive linear search for the event id among the list's entries; no list or no
	 * match gives 0, so the detail opens at the first alarm.
	 */
	private int indexOf(CameraAlarmSetting list, String eventId){
		int result = 0;
		if(list != null && list.getCameras() != null){
			for(int i=0; i<list.getCameras().size(); i++){
				if(list.getCameras().get(i).getFromName().equalsIgnoreCase(eventId)){
					result = i;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Each entry becomes key:value, e.g. id "c1" with version "7" gives "c1:7"; the order follows
	 * the map's iteration.
	 */
	private ArrayList<String> toParamList(Map<String, String> cameraVersions){
		ArrayList<String> result = new ArrayList<String>();
		for(Map.Entry<String, String> entry : cameraVersions.entrySet()){
			result.add(entry.getKey()+":"+entry.getValue());
		}
		return result;
	}
	
	/**
	 * 未开通云存储服务时弹出的提示对话框
	 */
	private void showCloudDialog(String cameraName, String snapshotUrl){
		// Both the image and the confirm button dismiss the dialog and open the shopping screen; a
		// missing camera name falls back to a fixed title.
		final MessageDialog dialog = new MessageDialog(activity);
		
		if(TextUtils.isEmpty(cameraName)){
			dialog.setTitle("看家宝(无服务)");
		}
		else{
			dialog.setTitle(cameraName+"(无服务)");
		}
		dialog.setMessage("该事件录像以为您免费存储在云端.如需观看,请开通云端存储服务.");
		dialog.setImageUrl(snapshotUrl);
		dialog.loadImage();
		dialog.setImageClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(activity,LVShoppingMallActivity.class);
				activity.startActivity(intent);
			}
		});
		dialog.setTwoButtons("取消", new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, 
		"立即开通", new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(activity,LVShoppingMallActivity.class);
				activity.startActivity(intent);
			}
		});
		dialog.show();
	}
	
	/**
	 * A null map counts as not cloud stored; otherwise the camera's own version goes to
	 * isPortAboveLowerBound12000.
	 */
	private boolean isCloudStored(Map<String, String> cameraVersions){
		return cameraVersions != null ? CommonUtils.isPortAboveLowerBound12000(cameraVersions.get(cameraId)) : false;
	}
	
	public void setAlarmList(CameraAlarmSetting alarmGroup) {
		this.alarmGroup=alarmGroup;
	}
	
	/**
	 * Holds one cell's views plus the position last bound, which onClipLoaded uses to drop late
	 * replies.
	 */
	public final class ViewHolder {
		ImageView thumb;
		TextView timeText;
		RelativeLayout container;
		ImageView mask;
		int position;
	}
}
