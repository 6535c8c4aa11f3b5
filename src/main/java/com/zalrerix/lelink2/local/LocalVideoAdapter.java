/*
 * Lists local video clips as a grid of square cells, sorted newest first by "recorded_at". A
 * single tip row stands in when the list is empty. Each clip is a JSON object whose "selected"
 * flag is toggled by its delete button or, in selection mode, by a tap on the cell. After each
 * toggle the static selectedClips array is rebuilt from every selected clip. Outside selection
 * mode a tap opens the clip in LVZebraForClipActivity. deleteSelected sends the selected clips'
 * urls through the handler as message 3011.
 */
package com.zalrerix.lelink2.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.player.LVZebraForClipActivity;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.LogUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SimpleDateFormat", "NewApi"})
public class LocalVideoAdapter extends LVBaseAdapter {
	private JSONArray items2;
	// Static, so it outlives any single adapter. It is replaced, not edited, each time the
	// selection changes, and holds the same clip objects that are in dataArray.
	public static JSONArray selectedClips = new JSONArray();
	private int screenWidth;
    private JSONObject selectedItem;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");; 
    // Orders clips by descending recorded_at, so a later time sorts first. If either value fails
    // to parse, or both times are equal, the pair compares as 0.
    Comparator<JSONObject> recordedAtComparator = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject o1, JSONObject o2) {
			Date date1 = null;
			Date date2 = null;
			int result = 0;
			try {
				date1 = dateFormat.parse(o1.optString("recorded_at"));
				date2 = dateFormat.parse(o2.optString("recorded_at"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(date1 != null && date2 != null){
				if (date1.getTime() != date2.getTime()) {
					if(date1.getTime() > date2.getTime()){
						result = -1;
					}else if(date1.getTime()< date2.getTime()){
						result = 1;
					}
				}
			}
				
			return result;
		}
	};
	public LocalVideoAdapter(Activity activity, Handler handler) {
		super(activity, handler);
	}
	
	@Override
	public int getCount() {
		// An empty array still reports one item, so getView is called once for position 0 and
		// shows the empty-list tip instead of a blank grid.
		return dataArray ==null?0:(dataArray.length() == 0?1:dataArray.length());
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		// Only the empty case reaches this branch; with data, position 0 is a normal clip.
		if (position == 0 && dataArray.length() == 0){
			result = (RelativeLayout) inflater.inflate(
					R.layout.null_list_tip, null);
			TextView nullTip = (TextView) result
					.findViewById(R.id.null_list_item);
			nullTip.setText(R.string.null_list_local_video_camera);
			nullTip.setVisibility(View.GONE);			
		} else
			result = createClipView(position, convertView, parent);
		return result;
	}
	public View createClipView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh layout is inflated for every position.
		convertView = inflater.inflate(R.layout.local_video, null);
		try {
			// items2 is only assigned here, so selectAll with select true depends on at least one
			// clip view having been built since the data was set.
			items2 = dataArray;
			final JSONObject clip = (JSONObject) (dataArray.get(position));
			final String snapUrl = clip.getString("clip_snapshot_url");
			ImageView snapshot = (ImageView) convertView
					.findViewById(R.id.clip_snapshot);
			snapshot.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout clipLayout = (RelativeLayout) convertView.findViewById(R.id.clip_layout);
			screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) clipLayout.getLayoutParams();
			p.width = (screenWidth - 30) / 4;
			p.height = (screenWidth - 30) / 4;
			clipLayout.setLayoutParams(p);
			// 获得缩略图 
			if (snapUrl.contains("http")){
				SnapshotManager.getInstance().loadImageWithPlaceholder(snapUrl, R.drawable.camera_default, snapshot);
			}else{          
				Bitmap bitmap = BitmapFactory.decodeFile(snapUrl);
				if(bitmap != null){
					snapshot.setImageBitmap(bitmap);    
					LogUtil.debug(logTag, "thumbnail bitmap create success");
				}else{
					try {
						throw new Exception("thumbnail bitmap create failed ");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			TextView duration = (TextView) convertView.findViewById(R.id.griditem_duration);
			// For a clip of 125 seconds this shows "02:05".
			duration.setText(formatDuration(clip) == null ? "" : formatDuration(clip));
			
			final ImageView deleteButton = (ImageView) convertView.findViewById(R.id.item_delete_button);
			// The button's visibility is set only when "selectable" exists, so a recycled or
			// default layout state stays as inflated otherwise.
			if(clip.opt("selectable") != null){
				deleteButton.setVisibility(clip.getBoolean("selectable")?View.VISIBLE:View.GONE);
			}
	    	deleteButton.setTag(R.id.item_position, (Integer)position);
	    	if(clip.opt("selectable") != null){
	    		if (clip.getBoolean("selected")) {
					themeManager.applyImage(deleteButton, activity.getString(R.string.theme_item_delete_button_color));
				} else
					deleteButton.setImageResource(R.drawable.item_delete_unselected_default);
	    	}   	
			deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					int position = (Integer) arg0.getTag(R.id.item_position);
					try {
						boolean selected = dataArray.getJSONObject(position).getBoolean("selected");
						if(!selected){
							themeManager.applyImage((ImageView) arg0, activity.getString(R.string.theme_item_delete_button_color));							
							dataArray.getJSONObject(position).put("selected", !selected);							
							// Both branches rebuild selectedClips from scratch by scanning every
							// clip, so it always matches the current flags rather than being
							// patched incrementally.
							selectedClips = new JSONArray("[]");
							for(int i = 0 ; i < dataArray.length() ; i++){
								if(dataArray.getJSONObject(i).has("selected") && dataArray.getJSONObject(i).getBoolean("selected")){
									selectedClips.put(dataArray.getJSONObject(i));
								}
							}
						}
						else{
							((ImageView) arg0).setImageResource(R.drawable.item_delete_unselected_default);
							
							dataArray.getJSONObject(position).put("selected", !selected);

							selectedClips = new JSONArray("[]");
							for(int i=0;i<dataArray.length();i++)
							{
								 if(dataArray.getJSONObject(i).has("selected") && dataArray.getJSONObject(i).getBoolean("selected"))
								 {
									 selectedItem = dataArray.getJSONObject(i);
									 selectedClips.put(selectedItem );
								}
								
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			convertView.setTag(R.id.clip_file_path, clip.getString("file_path"));
			convertView.setTag(R.id.camera_id, clip.getString("camera_id"));
			convertView.setTag(R.id.camera_name, clip.getString("camera_name"));
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// In selection mode a tap on the cell toggles the same flag as the delete
					// button, reading the position from the button's tag. Here the selected icon
					// is select_img instead of the themed image.
					if(clip != null && clip.optBoolean("selectable", false)){
						int position = (Integer) deleteButton.getTag(R.id.item_position);
						try {
							boolean selected = dataArray.getJSONObject(position).getBoolean("selected");
							deleteButton.setImageResource(selected?R.drawable.item_delete_unselected_default:R.drawable.select_img);
							dataArray.getJSONObject(position).put("selected", !selected);
							
                            selectedClips = new JSONArray("[]");
                             
							for (int i = 0; i < dataArray.length(); i++) {
								if (dataArray.getJSONObject(i).has("selected")
										&& dataArray.getJSONObject(i).getBoolean(
												"selected"))
									selectedClips.put(dataArray.getJSONObject(i));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						// The path comes from the view's tag set above, and the file is checked
						// before launching so a deleted clip shows a toast instead of opening the
						// player.
						File file = new File((String) v.getTag(R.id.clip_file_path));
						if (!file.exists())
							ToastUtil.show(activity.getApplicationContext(),
									"您所查看的本地视频文件已经不存在");
						else{
							Intent intent1 = new Intent(activity, LVZebraForClipActivity.class);
							intent1.putExtra("clip_source", 1);
							intent1.putExtra("local_file_path", (String) v.getTag(R.id.clip_file_path));
							intent1.putExtra("camera_id", (String) v.getTag(R.id.camera_id));
							intent1.putExtra("camera_name", (String) v.getTag(R.id.camera_name));
							activity.startActivityForResult(intent1, 1);
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	@Override
	public void selectAll(boolean select) {
		if(dataArray == null || dataArray.length()==0)
			return;
		allSelected = select;
		for(int i = 0 ; i < dataArray.length(); i++)
		{
			try {
				dataArray.getJSONObject(i).put("selected", select);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		try {			
			// Deselecting clears selectedClips. Selecting rebuilds it from every clip in
			// items2.
			if(!select){
				 selectedClips = new JSONArray("[]");
				 notifyDataSetChanged();
			}
			else{
				selectedClips = new JSONArray();
				// Selecting rebuilds from items2, which is the dataArray captured by
				// createClipView.
				for (int i = 0; i < items2.length(); i++) {
					selectedClips.put(items2.getJSONObject(i));
				}
				notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String formatDuration(JSONObject clipObj){
		String durationStr = null;
		try {
			// The value is converted through its string form, so both numeric and string durations
			// work. 600 becomes "10:00" and 9 becomes "00:09".
			int duration = Integer.valueOf(String.valueOf(clipObj.get("video_duration")));
			int minutes = duration/60;
			int seconds = duration%60;
			if(minutes>=10)
				durationStr = minutes + ":";
			else
				durationStr = "0"+ minutes + ":";
			if(seconds >=10)
				durationStr += seconds;
			else
				durationStr += "0"+ seconds;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return durationStr;
	}
	@Override
	public void setDataArray(JSONArray dataArray) {
		if(dataArray != null){
			int length = dataArray.length();
			if(length > 1){ // 采用时间排序
				List<JSONObject> clipList = new ArrayList<JSONObject>();
				for(int i = 0 ;i < length ; i++){
					JSONObject clipObject = dataArray.optJSONObject(i);
					if (clipObject != null) {
						String recordAt = clipObject.optString("recorded_at",null);
						if(recordAt != null){
							clipList.add(clipObject);
						}
					}
				}
				// Sorting happens only when every entry is an object with a recorded_at; otherwise
				// the array is kept in its given order.
				if(clipList.size() == length){
					Collections.sort(clipList, recordedAtComparator);
					dataArray = new JSONArray();
					for(JSONObject clipObject :clipList){
						dataArray.put(clipObject);
					}
				}
			}
		}
		super.setDataArray(dataArray);
	}
	@Override
	public void deleteSelected() {
		if (dataArray == null || dataArray.length() == 0)
			return;
		String urls = null;
		for (int i = 0; i < dataArray.length(); i++) {
			try {
				JSONObject clipObject = dataArray.getJSONObject(i);
				if (clipObject.getBoolean("selected")) {
					if(urls == null){
						// Builds a list of quoted urls separated by commas, such as "a","b",
						// skipping clips without "selected" or "url".
						urls = "\"" + clipObject.getString("url") + "\"";
					}else
						urls += ",\"" + clipObject.getString("url") + "\"";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(urls != null){
			Message msg = handler.obtainMessage();
			// Nothing is sent when no clip is selected; a toast is shown instead.
			msg.what = 3011;
			msg.obj = urls;
			msg.sendToTarget();
		}else
			ToastUtil.show(activity.getApplicationContext(), "请选择要删除的视频");
	}

}
