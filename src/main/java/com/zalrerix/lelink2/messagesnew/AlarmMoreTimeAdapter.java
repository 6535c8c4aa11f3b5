/*
 * Groups one camera's alarm messages by hour for a list whose rows alternate between an hour title
 * (type 1) and a grid row drawn by a fresh AlarmItemAdapter. loadClips asks clipStore which
 * messages need a server clip lookup and sends one delayed request per message to handler2. Each
 * reply in onClipLoaded caches a RecordInfo on its message and lowers pendingCount, and at zero
 * groupItems builds items3. When no request is sent, grouping runs at once, then the list
 * refreshes and code 1117 goes to the outer handler. addExtras and setListener must run before
 * rows are drawn, since each grid adapter copies them then.
 */
package com.zalrerix.lelink2.messagesnew;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiCommand;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.clip.RecordCache;
import com.zalrerix.lelink2.clip.RecordInfo;
import com.zalrerix.lelink2.util.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmMoreTimeAdapter extends LVBaseAdapter {

	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
	
	private String cameraId;
	private String cameraName;
	
	private Handler handler2 = null;
	private RecordCache clipStore = null; 
		
	/**
	 * Rows built by groupItems; null until then, so getCount reports 0 and no row is drawn.
	 */
	private List<MessageData> items3 = null;
	/**
	 * Requests still awaiting a reply; onClipLoaded regroups when it drops to zero.
	 */
	private int pendingCount = 0; 
	/**
	 * Set once any request is sent, which tells loadClips not to group immediately.
	 */
	private boolean loading = false;
	
	/**
	 * Camera versions handed to every grid adapter.
	 */
	private Map<String, String> extras = new HashMap<String, String>();;
	/**
	 * Alarm list handed to each grid adapter through setAlarmList.
	 */
	private CameraAlarmSetting listener;
	public AlarmMoreTimeAdapter(Activity ctx, Handler handler, 
			String cameraId, String cameraName, 
			RecordCache clipStore){
		super(ctx, handler);
		this.activity = ctx;
		this.cameraId = cameraId;
		this.cameraName = cameraName;
		this.clipStore = clipStore;
		
		initHandler();
	}
	
	public void addExtras(Map<String, String> extras) {
		this.extras.putAll(extras);
	}
	
	private void initHandler(){
		// Bound to the constructing thread's Looper; receives the replies to the requests sent by
		// loadClips.
		handler2 = new Handler(){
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
		if(items3 != null){
			return items3.size();
		}
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageData item = items3.get(position);
		int type = item.getType();
		
		ViewHolder holder = null;
		// type 1 为整点时间标题行
		if(type == 1){
			// Both layouts share one ViewHolder class, so a recycled view is reused only if its
			// holder has the field this row type needs: timeText for titles, grid for content.
			if(convertView == null || (ViewHolder)convertView.getTag() == null 
					|| ((ViewHolder)convertView.getTag()).timeText == null){
				convertView = inflater.inflate(R.layout.messagesnew_alarm_more_item_time, null);
				holder = new ViewHolder();
				holder.timeText = (TextView)convertView.findViewById(R.id.tv_more_alarm_time);
				holder.timeDivider1 = convertView.findViewById(R.id.more_alarm_time_v1);
				holder.timeIcon = (ImageView)convertView.findViewById(R.id.iv_before_more_alarm_time);
				holder.timeDivider2 = convertView.findViewById(R.id.more_alarm_time_v2);
				
				// A recycled title may move to or from position 0, so these visibilities are set
				// again on every bind below.
				if(position == 0){
					convertView.findViewById(R.id.more_alarm_time_top).setVisibility(View.GONE);
					convertView.findViewById(R.id.more_alarm_time_top1).setVisibility(View.VISIBLE);
				}
				
				setWidthByRatio(holder.timeDivider1, 1188, 45);
				setWidthByRatio(holder.timeIcon, 1188, 45);
				setWidthByRatio(holder.timeDivider2, 1188, 45);
				
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
		}
		else{
			if(convertView == null || (ViewHolder)convertView.getTag() == null 
					|| ((ViewHolder)convertView.getTag()).grid == null){
				convertView = inflater.inflate(R.layout.messagesnew_alarm_more_item_content, null);
				holder = new ViewHolder();
				holder.grid = (MyGridView)convertView.findViewById(R.id.grid_more_alarm);
				holder.gridDivider1 = convertView.findViewById(R.id.grid_more_alarm_v1);
				holder.gridDivider2 = convertView.findViewById(R.id.grid_more_alarm_v2);
				
				setWidthByRatio(holder.gridDivider1, 1188, 135);
				setWidthByRatio(holder.grid, 1188, 985);
				setWidthByRatio(holder.gridDivider2, 1188, 68);
				
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
		}
		
		if(type == 1){
			holder.timeText.setText(item.getText());
			convertView.findViewById(R.id.more_alarm_time_top).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			convertView.findViewById(R.id.more_alarm_time_top1).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		}
		else{
			// A new AlarmItemAdapter is built on every bind of a grid row; it gets this row's
			// messages, the versions and the alarm list.
			AlarmItemAdapter myAdapter=new AlarmItemAdapter(activity, handler, cameraId, cameraName, clipStore);
			myAdapter.setNewMessages(item.getItems());
			myAdapter.addExtras(extras);
			myAdapter.setAlarmList(listener);
			holder.grid.setAdapter(myAdapter);
		}
		
		return convertView;
	}
	
	/**
	 * Sets the width to content/base of the screen width, truncated: on a 1080 px screen, 985/1188
	 * gives 1080*985/1188 = 895 px.
	 */
	private void setWidthByRatio(View view, int base, int content){
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = activity.getWindowManager().getDefaultDisplay().getWidth() * content / base;
		view.setLayoutParams(params);
	}

	/**
	 * newMessages must be set and non-empty, since groupItems reads its first item. Each index
	 * from mapRecordIndexes gets one clip query carrying its position and alarm time, and grouping
	 * waits for all replies.
	 */
	public void loadClips() { 
		List<Integer> findIndexes = this.clipStore.mapRecordIndexes(cameraId, this.newMessages);
		if(findIndexes != null){
			for(int i=0; i<findIndexes.size(); i++){
				loading = true;
				pendingCount++;
				
				Integer pos = findIndexes.get(i);
				MessageItem item1 = newMessages.get(pos);
				
				final String token = item1.getFromName();
				String timethumb = item1.getExtra();
				
				//查询clips
		    	ApiCommand cmd = new ApiCommand(cameraId, token, null, null, -1, -1);	    		
				HttpResponse2 data = new HttpResponse2(1012);	    	    
				data.putStringParam("camera_name", cameraName);
				data.putStringParam("createtime", timethumb);
				data.putStringParam("camera_id", cameraId);	    	    
				data.putIntParam("listmessageinfo_pos", pos);
				ApiClient.sendRequestDelayed(handler2, cmd, data, 2000);
			}
		}
		
		if(!loading){
			groupItems();
		}
	}
	
	/**
	 * Walks newMessages in order and starts a new title and group whenever the hour differs from
	 * the previous message's: 10:05, 10:40 and 11:02 give "10:00", [10:05, 10:40], "11:00",
	 * [11:02]. Nothing is sorted here, so an hour that comes back later gets a second title.
	 */
	private void groupItems(){
		items3 = new ArrayList<MessageData>();
		
		List<MessageItem> one = new ArrayList<MessageItem>();
		
		MessageItem alarm0 = newMessages.get(0);
		String t1 = timeOfDay(alarm0.getExtra());
		
		items3.add(new MessageData(hourOfDay(t1) + ":00"));
		one.add(alarm0);
		
		for(int i=1; i<newMessages.size(); i++){
			MessageItem alarm = newMessages.get(i);
			String t = timeOfDay(alarm.getExtra());
			if(hourOfDay(t).equalsIgnoreCase(hourOfDay(t1))){
				one.add(alarm);
			}
			else{
				List<MessageItem> one1 = new ArrayList<MessageItem>();
				// A copy is stored because one is cleared and refilled for the next hour.
				copyList(one, one1);						
				items3.add(new MessageData(one1));
				one.clear();
				
				items3.add(new MessageData(hourOfDay(t) + ":00"));
				one.add(alarm);
			}
			t1 = t;
		}
		items3.add(new MessageData(one));
		
		notifyDataSetChanged();	
		// Tells the owning screen that grouping finished, with code 1117.
		handler.obtainMessage(1117).sendToTarget(); 
	}
	
	private String timeOfDay(String t){
		// Takes characters 11 to 15, the HH:mm part of a yyyy-MM-dd HH:mm:ss string; shorter
		// strings give null.
		return t.length() >= 16 ? t.substring(11, 16) : null;
	}
	
	private String hourOfDay(String t){
		// The first two characters, the hour of an HH:mm string.
		return t.length() >= 2 ? t.substring(0, 2) : null;
	}
	
	private void copyList(List<MessageItem> src, List<MessageItem> dst){
		for(int i=0; i<src.size(); i++){
			dst.add(src.get(i));
		}
	}
	
	private void onClipLoaded(Message msg){
		// Decremented before any check, so failed, empty or malformed replies still count toward
		// completion.
		pendingCount--;
		
		if(msg.arg1 == 200){
			if(msg.arg2 == 2000){				
				try {
					HttpResponse2 resp = (HttpResponse2)msg.obj;
					
					Integer pos = resp.getIntParam("listmessageinfo_pos");
					
					JSONObject json = resp.getJson();
					JSONArray ja = json.getJSONArray("clips");

					if(ja.length() != 0){ 		
						String timethumb1 = resp.getStringParam("createtime");
						
						JSONObject jo = findClip(ja, timethumb1);
						
						String localPath = jo.optString("file_path");
						String clipId = jo.optString("clip_id");
						Integer readable = jo.has("readable") ? jo.getInt("readable") : 1;
						String download_url1 = jo.optString("download_url").replace("/v1", ":443/v1");
						String downloadUrl = download_url1+"?token="+ApiClient.getToken();
						// Unlike AlarmItemAdapter, the thumbnail here always comes from the
						// download URL with "mp4" turned into "png".
						String imgPath = downloadUrl.replace("mp4", "png") + "&device_id=" + jo.optString("camera_id");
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
						// Caches the record on the message, so the grid cell's adapter finds it
						// through getCamera and skips its own lookup.
						MessageItem alarm1 = newMessages.get(pos);
						alarm1.setCamera(record);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}		
		}	
		
		if(pendingCount == 0){
			groupItems();			
		}
	}
	
	private JSONObject findClip(JSONArray ja, String t){
		return CommonUtils.findClosestJson(ja, t);
	}
	
	public void setListener(CameraAlarmSetting listener) {
		this.listener=listener;
	}

	public final class ViewHolder {
		TextView timeText;
		ImageView timeIcon;
		View timeDivider1;
		View timeDivider2;
		
		MyGridView grid;
		View gridDivider1;
		View gridDivider2;
	}
}
