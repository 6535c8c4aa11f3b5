/*
 * Shows one camera's local video clips as a grid of quarter-width cells, each with a snapshot, a
 * duration label and a delete-select button. setDataArray sorts rows newest first by recorded_at
 * before passing them to the base adapter. getCount reports a single placeholder row when the list
 * is empty. Toggling a row from its button, from the cell in selection mode, or through selectAll
 * rewrites the row's "selected" flag and rebuilds the static jsonArray from the selected rows.
 * performItemsSelectedAction posts the quoted url values of the selected rows to the handler. A
 * tap outside selection mode starts the clip player after checking that the file still exists.
 */
package com.zalrerix.lelink2.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.player.LVZebraForClipActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.ToastUtil;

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

/***
 * 
 * 本地视频处理类
 * 
 */
@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class LVLocalVideosPerCameraAdapter extends LVBaseAdapter {
	// Static, so it is shared by every instance and reachable without an adapter reference. It is
	// replaced by a fresh array on each selection change and holds the same JSONObject instances
	// as dataArray.
	public static JSONArray jsonArray = new JSONArray();
	private int mScreenWidth;
	// Set to dataArray on every getItemView call; selectAll(true) copies rows from it.
	private JSONArray allJsonArray;
	private JSONObject jsonObject;

	/**
	 * 构造函数
	 */
	public LVLocalVideosPerCameraAdapter(Activity activity, Handler viewHandler) {
		super(activity, viewHandler);
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows and an empty list gives 1 row, so getView can show the
		// placeholder; otherwise the real row count is used.
		return dataArray == null ? 0 : (dataArray.length() == 0 ? 1 : dataArray.length());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The placeholder text is set and then hidden with GONE, so the empty row shows the layout
		// without the message.
		if (position == 0 && dataArray.length() == 0) {
			View v = inflater.inflate(R.layout.null_list_tip, null);
			TextView null_list_item = (TextView) v.findViewById(R.id.null_list_item);
			null_list_item.setText(R.string.null_list_local_video_camera);
			null_list_item.setVisibility(View.GONE);
			return v;
		} else {
			return getItemView(position, convertView, parent);
		}
	}

	public View getItemView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is never reused, so the listeners
		// bound below always belong to this position.
		View v = inflater.inflate(R.layout.local_video, null);
		try {
			allJsonArray = dataArray;
			final JSONObject clip = (JSONObject) dataArray.get(position);

			String snapshot_path = clip.getString("clip_snapshot_url");
			ImageView iv = ((ImageView) v.findViewById(R.id.clip_snapshot));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout rela = (RelativeLayout) v.findViewById(R.id.clip_layout);

			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			mScreenWidth = dm.widthPixels;
			android.widget.RelativeLayout.LayoutParams paraText = (android.widget.RelativeLayout.LayoutParams) rela
					.getLayoutParams();
			paraText.width = (mScreenWidth - (5 * 2 + 10 * 2)) / 4;
			paraText.height = (mScreenWidth - (5 * 2 + 10 * 2)) / 4;
			rela.setLayoutParams(paraText);

			// Any snapshot path containing "http" is loaded remotely with camera_default as a
			// placeholder; anything else is decoded directly as a local file.
			if (snapshot_path.contains("http")) {
				LVShowSnapshot.getInstance().loadPicToImageView(snapshot_path, R.drawable.camera_default, iv);
			} else {
				Bitmap bmp = BitmapFactory.decodeFile(snapshot_path);
				if (bmp != null) {
					iv.setImageBitmap(bmp);
					LogUtil.info(logTag, "thumbnail bitmap create success");
				} else {
					// A failed decode only prints a stack trace, and the image view keeps its
					// layout default.
					try {
						throw new Exception("thumbnail bitmap create failed ");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			TextView recorded_at = ((TextView) v.findViewById(R.id.griditem_duration));
			recorded_at.setText(String.valueOf(getDuration(clip)));
			final ImageView item_delete_button = ((ImageView) v.findViewById(R.id.item_delete_button));
			// Without a "selectable" key, the button's visibility is left as the layout defines
			// it.
			if (clip.opt("selectable") != null)
				item_delete_button.setVisibility(clip.getBoolean("selectable") ? View.VISIBLE : View.GONE);
			item_delete_button.setTag(R.id.item_position, position);
			if (clip.opt("selectable") != null) {
				// When "selectable" is present, "selected" must be too; otherwise getBoolean
				// throws and the listeners below are never attached.
				if (clip.getBoolean("selected")) {
					themeManager.applyImage(item_delete_button,
							activity.getString(R.string.theme_item_delete_button_color));

				} else
					item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);

			}
			// 点击选中后添加事件
			item_delete_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag(R.id.item_position);
					try {
						// Both branches flip the flag and then rebuild jsonArray from scratch with
						// every row whose "selected" is true, so it follows dataArray order.
						boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
						if (selected == false) {
							themeManager.applyImage((ImageView) v,
									activity.getString(R.string.theme_item_delete_button_color));
							dataArray.getJSONObject(pos).put("selected", !selected);
							jsonArray = new JSONArray("[]");
							for (int i = 0; i < dataArray.length(); i++) {
								if (dataArray.getJSONObject(i).has("selected")
										&& dataArray.getJSONObject(i).getBoolean("selected"))
									jsonArray.put(dataArray.getJSONObject(i));
							}
						} else {
							((ImageView) v).setImageResource(R.drawable.item_delete_unselected_default);
							dataArray.getJSONObject(pos).put("selected", !selected);
							jsonArray = new JSONArray("[]");
							for (int i = 0; i < dataArray.length(); i++) {
								if (dataArray.getJSONObject(i).has("selected")
										&& dataArray.getJSONObject(i).getBoolean("selected")) {
									jsonObject = dataArray.getJSONObject(i);
									jsonArray.put(jsonObject);

								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

			/* 获取到视频文件的路径后，调用播放器来播放 */
			v.setTag(R.id.clip_file_path, clip.getString("file_path"));
			v.setTag(R.id.camera_id, clip.getString("camera_id"));
			v.setTag(R.id.camera_name, clip.getString("camera_name"));
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With "selectable" true, a tap on the cell toggles selection like the button
					// does but uses select_img instead of the themed image; otherwise the tap
					// plays the clip.
					if (clip != null && clip.optBoolean("selectable", false)) {
						int pos = (Integer) item_delete_button.getTag(R.id.item_position);
						try {
							boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
							item_delete_button.setImageResource(
									selected ? R.drawable.item_delete_unselected_default : R.drawable.select_img);
							dataArray.getJSONObject(pos).put("selected", !selected);
							jsonArray = new JSONArray("[]");
							for (int i = 0; i < dataArray.length(); i++) {
								if (dataArray.getJSONObject(i).has("selected")
										&& dataArray.getJSONObject(i).getBoolean("selected")) {
									jsonArray.put(dataArray.getJSONObject(i));

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						File clip = new File((String) v.getTag(R.id.clip_file_path));
						// The file is checked at tap time, since it may have been removed after
						// the list was built.
						if (!clip.exists()) {
							ToastUtil.showToast(activity.getApplicationContext(), "您所查看的本地视频文件已经不存在");
						} else {
							Intent intent = new Intent(activity, LVZebraForClipActivity.class);
							// 1 = local clip source
							intent.putExtra("clip_source", 1);
							intent.putExtra("local_file_path", (String) v.getTag(R.id.clip_file_path));
							intent.putExtra("camera_id", (String) v.getTag(R.id.camera_id));
							intent.putExtra("camera_name", (String) v.getTag(R.id.camera_name));
							LogUtil.info(logTag,
									"try to play local video file with path " + (String) v.getTag(R.id.clip_file_path));
							activity.startActivityForResult(intent, 1);
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}

	@Override
	public void selectAll(boolean allSelected) {
		// An empty or null list returns early and leaves allSelected and jsonArray untouched.
		if (dataArray == null || dataArray.length() == 0) // no checkbox if no
														// data list exists
			return;

		// Every row's flag is set first, then jsonArray is emptied or filled with all rows, and
		// notifyDataSetChanged redraws the buttons from the new flags.
		this.allSelected = allSelected;
		for (int i = 0; i < dataArray.length(); i++) {
			try {
				dataArray.getJSONObject(i).put("selected", allSelected);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			if (allSelected == false) {
				jsonArray = new JSONArray("[]");
				notifyDataSetChanged();
			} else {
				jsonArray = new JSONArray("[]");
				// allJsonArray is only assigned in getItemView, so this copy relies on at least
				// one item view having been built for the current data.
				for (int i = 0; i < allJsonArray.length(); i++) {
					jsonArray.put(allJsonArray.getJSONObject(i));
				}
				notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/* 获取文件时常 */
	private String getDuration(JSONObject json) {
		String duration_time = null;
		try {
			
			// video_duration goes through String.valueOf, so both numeric and string JSON values
			// parse as whole seconds.
			int time =Integer.valueOf(String.valueOf(json.get("video_duration")));
			// From 60 to 599 seconds the minutes get one leading "0", e.g. 75 gives "01:15" and
			// 120 gives "02:00".
			if((time>=60) &&(time<600)){
				String min = "0"+String.valueOf(time/60);
				String second ;
				if((time%60)>=10){
					second = String.valueOf(time % 60);
				}else{
					second = "0"+String.valueOf(time % 60);
				}
				if("0".equals(second)){   //秒数为0时
					duration_time = min + ":" + second +"0";
				}else{
					duration_time = min + ":" + second;
				}

			}else if(time>=600){
				// From 600 seconds up the minutes are not padded and can pass two digits, e.g. 605
				// gives "10:05" and 6000 gives "100:00".
				String min = String.valueOf(time/60);
				String second ;
				if((time%60)>=10){
					second = String.valueOf(time % 60);
				}else{
					second = "0"+String.valueOf(time % 60);
				}
				if("0".equals(second)){   //秒数为0时
					duration_time = min + ":" + second +"0";
				}else{
					duration_time = min + ":" + second;
				}

			}else{
				// Under a minute the label is always "00:" plus two digits, e.g. 0 gives "00:00",
				// 7 gives "00:07" and 42 gives "00:42".
				if("0".equals(String.valueOf(time))){
					duration_time = "00:"+ String.valueOf(time) + "0";
				}else{
					duration_time = "00:"+ (time < 10 ? "0" : "") + String.valueOf(time);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return duration_time;
	}

	/**
	 * 按"recorded_at（录像开始时间）"字段，降序排序。（即从最新时间到最旧时间排序）
	 * */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// Returns -1 when lhs was recorded later, which sorts newest first; if either date fails to
	// parse, the pair compares as equal.
	Comparator<JSONObject> comparator = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject lhs, JSONObject rhs) {
			Date lDate = null;
			Date rDate = null;
			try {
				lDate = format.parse(lhs.optString("recorded_at"));
				rDate = format.parse(rhs.optString("recorded_at"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int result = 0;
			if (lDate != null && rDate != null) {
				if (lDate.getTime() != rDate.getTime()) {
					if (lDate.getTime() > rDate.getTime())
						result = -1;
					else if (lDate.getTime() < rDate.getTime())
						result = 1;
				}
			}
			return result;
		}
	};

	@Override
	public void setDataArray(JSONArray dataList) {
		// Sorting happens only for two or more rows, and only if every element is an object with a
		// "recorded_at" key; otherwise the list keeps its given order.
		if (dataList != null && dataList.length() > 1) {
			int length = dataList.length();
			List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
			JSONObject object;
			for (int i = 0; i < length; i++) {
				if ((object = dataList.optJSONObject(i)) != null && object.optString("recorded_at", null) != null) {
					jsonObjects.add(object);
				}
			}

			if (jsonObjects.size() == length) {
				Collections.sort(jsonObjects, comparator);
				// A new array replaces the local reference, so the caller's array is never
				// reordered.
				dataList = new JSONArray();
				for (JSONObject jsonObject : jsonObjects) {
					dataList.put(jsonObject);
				}
			}
		}

	super.setDataArray(dataList);
	}

	@Override
	public void performItemsSelectedAction() {
		// An empty or null list does nothing, not even a toast.
		if (dataArray != null && dataArray.length() != 0) {
			String urls = null;
			JSONObject d;
			for (int i = 0; i < dataArray.length(); i++) {
				try {
					d = dataArray.getJSONObject(i);
					if (d.getBoolean("selected")) {
						if (urls == null) {
							// Selected urls a and b build "a","b", each quoted and comma-joined
							// without brackets, which is sent as obj with what 3011.
							urls = "\"" + d.getString("url") + "\"";
						} else {
							urls += ",\"" + d.getString("url") + "\"";
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (urls != null) {
				Message msg = handler.obtainMessage();
				msg.what = 3011;
				msg.obj = urls;
				msg.sendToTarget();
			} else {
				ToastUtil.showToast(activity.getApplicationContext(), "请选择要删除的视频");
			}
		}

	}
}
