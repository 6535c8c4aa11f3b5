/*
 * Lists per-camera video groups from a JSON array. Each row shows a clip snapshot, the camera name
 * with its clip count, a delete toggle and a detail indicator, and an empty array shows one tip
 * row. getCount and getView handle the empty case, while getItemView inflates a new row for every
 * other position. In selection mode both the toggle and a tap on the row flip the entry's
 * "selected" flag in dataArray; otherwise a tap opens the per-camera video screen.
 * performItemsSelectedAction then sends the selected camera ids, comma-joined, to the handler.
 */
package com.zalrerix.lelink2.local;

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
import com.zalrerix.lelink2.base.LVResourceManager;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVDrawableManager;
import com.zalrerix.lelink2.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LVLocalVideosListAdapter extends LVBaseAdapter {
	
	public LVLocalVideosListAdapter(Activity a, Handler h) {
		super(a, h);
	}
	
	// an empty list still shows one row holding the "no items" tip
	@Override
	public int getCount() {
		// A null array gives 0 rows, an empty one gives 1 tip row, and three entries give 3 rows.
		return dataArray == null ? 0 : (dataArray.length() == 0 ? 1 : dataArray.length());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View item_view = null;
		// Only position 0 of an empty array shows the tip, which is inflated fresh.
		if(0 == position && this.dataArray.length() == 0)
		{
			RelativeLayout null_list_tip = (RelativeLayout)inflater.inflate(R.layout.null_list_tip, null);
			item_view = null_list_tip;
			TextView t = (TextView) item_view.findViewById(R.id.null_list_item);
			t.setText(R.string.null_list_local_video_cameras);
		} 
		else
		{
			item_view = getItemView(position, convertView, arg2);
		}
		return item_view;
	}
	
	public View getItemView(int position, View convertView, ViewGroup arg2) {
		// A new row is inflated on every call, so convertView is never reused and no widget state
		// carries over between positions.
		View v = inflater.inflate(R.layout.local_videos_group_by_camera, null);

		try {
			final JSONObject clip = (JSONObject) this.dataArray.get(position);

			final String snapshot_path = clip.getString("clip_snapshot_url");

			ImageView iv = (ImageView) v.findViewById(R.id.clip_snapshot);
			
			LogUtil.info(logTag, "got clip snapshot url : " + snapshot_path);
			// A snapshot url containing "http" is fetched on a background thread by
			// LVDrawableManager. Anything else is decoded as a local file path.
			if(snapshot_path.contains("http")) {
				LVDrawableManager.getInstance().fetchDrawableOnThread(snapshot_path, iv);
			} else {
				Bitmap bmp = BitmapFactory.decodeFile(snapshot_path);
				if (null != bmp) {
					iv.setImageBitmap(bmp);
					LogUtil.info(logTag, "thumbnail bitmap create success");
				} else {
					// A local file that does not decode only prints a stack trace. The freshly
					// inflated image view keeps its layout default.
					try {
						throw new Exception("thumbnail bitmap create failed ");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			final ImageView item_delete_button = (ImageView) v.findViewById(R.id.item_delete_button);
			// Visibility and icon are set only when "selectable" is present, and otherwise the
			// toggle keeps the layout's visibility. When present, "selected" must also exist, or
			// getBoolean throws to the outer catch.
			if (clip.opt("selectable") != null) {
				item_delete_button.setVisibility(clip.getBoolean("selectable") == true ? View.VISIBLE : View.GONE);
				if (clip.getBoolean("selected")) 
					themeManager.applyImage(item_delete_button, activity.getString(R.string.theme_item_delete_button_color));
				else
					item_delete_button.setImageResource(R.drawable.item_delete_unselected_default);
			}
			// The position tag is read both by this button's handler and by the row click handler
			// below.
			item_delete_button.setTag(R.id.item_position, position);
			item_delete_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					int item_position = (Integer)arg0.getTag(R.id.item_position);
					try {
						boolean selected = dataArray.getJSONObject(item_position).getBoolean("selected");
						// Becoming selected applies the themed image, and deselecting restores the
						// plain drawable. The inverted flag is then stored.
						if (!selected)
							themeManager.applyImage(((ImageView)arg0), activity.getString(R.string.theme_item_delete_button_color));
							else 
							((ImageView)arg0).setImageResource(R.drawable.item_delete_unselected_default);
						dataArray.getJSONObject(item_position).put("selected", !selected);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			ImageView item_detail_indicator = (ImageView) v.findViewById(R.id.item_detail_indicator);
			// INVISIBLE, unlike GONE, keeps the indicator's space in the row while selection mode
			// hides it.
			if (clip.opt("selectable") != null && clip.getBoolean("selectable")) {
				item_detail_indicator.setVisibility(View.INVISIBLE);
			} else {
				item_detail_indicator.setVisibility(View.VISIBLE);
			}
			LVResourceManager.getResourceManager(activity).setImageResource(item_detail_indicator, "list_item_detail_indicator");

			TextView camera_name = (TextView) v.findViewById(R.id.clip_camera_name);
			// A camera "Door" with 4 clips reads "Door (4)". Missing camera_name or clips_count
			// throws to the outer catch.
			camera_name.setText(clip.getString("camera_name") + " (" + clip.getInt("clips_count") + ")");
			v.setTag(R.id.camera_name, clip.getString("camera_name"));
			v.setTag(R.id.camera_id, clip.getString("camera_id"));

			v.setOnClickListener(new View.OnClickListener() {

				public void onClick(View convertView) {
					// In selection mode a row tap toggles the same entry as the delete button,
					// reading the position from that button's tag. This path swaps between the two
					// plain drawables rather than the themed image.
					if (clip != null && clip.optBoolean("selectable", false)) {
						int item_position = (Integer)item_delete_button.getTag(R.id.item_position);
						try {
							boolean selected = dataArray.getJSONObject(item_position).getBoolean("selected");
							item_delete_button.setImageResource(selected ? (R.drawable.item_delete_unselected_default) : (R.drawable.item_delete_selected_default));
							dataArray.getJSONObject(item_position).put("selected", !selected);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// Otherwise the per-camera video screen opens with the name and id stored
						// in the row's tags.
						Intent intent = new Intent(activity, LVLocalVideosPerCameraActivity.class);
						intent.putExtra("camera_name", (String) convertView.getTag(R.id.camera_name));
						intent.putExtra("camera_id",(String) convertView.getTag(R.id.camera_id));
						activity.startActivity(intent);
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return v;
	}
	
	@Override
	public void performItemsSelectedAction() {
		Message msg = handler.obtainMessage();
		msg.what = 3010;
		String camera_ids = "";
		// Joins the camera_id of every selected entry, so ids 2 and 8 give "2,8," before trimming.
		// Entries missing either key are logged and skipped.
		for (int index = 0; index < this.dataArray.length(); ++index) {
			try {
				if (this.dataArray.getJSONObject(index).getBoolean("selected")) {
					camera_ids += this.dataArray.getJSONObject(index).getString("camera_id") + ",";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// With nothing selected, a toast asks the user to choose videos to delete and no message
		// is sent.
		if (camera_ids.length() == 0) {
			ToastUtil.showToast(activity.getApplicationContext(), "请选择要删除的视频");
			return;
		}
				
		// Drops the trailing comma, turning "2,8," into "2,8". At least one id is present here.
		msg.obj = camera_ids.substring(0, camera_ids.length() - 1);
		msg.sendToTarget();
	}
}
