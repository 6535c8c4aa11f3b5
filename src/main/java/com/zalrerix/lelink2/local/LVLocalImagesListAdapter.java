/*
 * Lists per-camera image groups from a JSON array, one row per camera with a snapshot, name and
 * count, a detail indicator and a delete toggle. getCount and getView cooperate so that an empty
 * array yields a single row built from the tip layout. Every other row goes through getItemView.
 * Snapshots come from the media store mini thumbnail, falling back to the image loader on the full
 * file. Selection flags toggled on rows are stored back in dataArray. performItemsSelectedAction
 * gathers them into a comma-joined id list for the handler.
 */
package com.zalrerix.lelink2.local;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.base.LVResourceManager;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;

public class LVLocalImagesListAdapter extends LVBaseAdapter {
	
	public LVLocalImagesListAdapter(Activity a, Handler h) {
		super(a, h);
	}
	
	@Override
	public void performItemsSelectedAction() {
		Message msg = handler.obtainMessage();
		msg.what = 3014;
		String camera_ids = "";
		// Gathers the camera_id of each selected entry, so ids 3 and 5 give "3,5,". An entry
		// missing either key is logged and skipped.
		for (int index = 0; index < this.dataArray.length(); ++index) {
			try {
				if (this.dataArray.getJSONObject(index).getBoolean("selected")) {
					camera_ids += this.dataArray.getJSONObject(index).getString("camera_id") + ",";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An empty selection shows a toast asking the user to pick images to delete, and no
		// message is sent.
		if (camera_ids.length() == 0) {
			ToastUtil.showToast(activity.getApplicationContext(), "请选择要删除的图像");
			return;
		}
				
		// Removes the trailing comma, turning "3,5," into "3,5". At least one id is present here.
		msg.obj = camera_ids.substring(0, camera_ids.length() - 1);
		msg.sendToTarget();
	}
	
	// Looks up the file path of the media store mini thumbnail for the given image
	public String getThumbnailPath(Uri uri) {
		String path = null;
		String[] proj = { MediaStore.Images.Media._ID };
		// The content uri is first resolved to the image _ID. That id then selects the MINI_KIND
		// thumbnail, whose DATA path is returned, or null when no thumbnail row exists.
		Cursor cursor = MediaStore.Images.Media.query(activity
				.getContentResolver(), uri, proj);
		long image_id;
		try {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			cursor.moveToFirst();
			image_id = cursor.getLong(column_index);
		} finally {
			// The finally releases the first cursor even when reading the id throws.
			cursor.close();
		}
		cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(activity.getContentResolver(), 
				image_id, MediaStore.Images.Thumbnails.MINI_KIND, null);
		if (cursor != null && cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
		}
		if (cursor != null) {
			cursor.close();
		}
		return path;
	}
	
	// an empty list still shows one row holding the "no items" tip
	@Override
	public int getCount() {
		// A null array gives 0 rows, an empty one gives 1 row for the tip, and five entries give 5
		// rows.
		return dataArray == null ? 0 : (dataArray.length() == 0 ? 1 : dataArray.length());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View item_view = null;
		// Only position 0 of an empty array lands here. The tip is inflated fresh and ignores
		// convertView.
		if(0 == position && this.dataArray.length() == 0)
		{
			RelativeLayout null_list_tip = (RelativeLayout)inflater.inflate(R.layout.null_list_tip, null);
			item_view = null_list_tip;
			TextView t = (TextView) item_view.findViewById(R.id.null_list_item);
			t.setText(R.string.null_list_local_picture_cameras);
		} 
		else
		{
			item_view = getItemView(position, convertView, arg2);
		}
		return item_view;
	}
	
	public View getItemView(int position, View convertView, ViewGroup arg2) {
		// A recycled view is reused only when it carries the camera_name and camera_id tags set
		// near the end of this method. A recycled tip row has neither, so it is replaced by a
		// fresh row layout.
		if(null == convertView || null == convertView.getTag(R.id.camera_name) || null == convertView.getTag(R.id.camera_id))
		{
			convertView = inflater.inflate(R.layout.local_images_camera, null);
		}
		
		try {
			ImageView iv = (ImageView) convertView.findViewById(R.id.camera_snapshot);
			
			try {
				Uri image_uri = Uri.parse(this.dataArray.getJSONObject(position).getString("content_uri"));
				String thumbnail_uri = this.getThumbnailPath(image_uri);
				
				File f = new File(thumbnail_uri);
				if(!f.exists()) {
					throw new Exception("thumbnail bitmap create failed: not thumbnail file found");
				}
				Bitmap bmp = BitmapFactory.decodeFile(thumbnail_uri);	
				if (null != bmp) {
					iv.setImageBitmap(bmp);
					LogUtil.info(logTag, "thumbnail bitmap create success");
				} else {
					throw new Exception("thumbnail bitmap create failed ");
				}
			} catch (Exception e) {
				LogUtil.info(logTag, "thumbnail bitmap create failed , exception "
								+ e.toString());
				// fall back to loading the full image file
				ImageLoader imageLoader = ImageLoader.getInstance();
				String snapshot_file_uri = "file://" + this.dataArray.getJSONObject(position).getString("file_path");
				imageLoader.displayImage(snapshot_file_uri, iv);
			}
			
			ImageView detail_indicator = (ImageView)convertView.findViewById(R.id.item_detail_indicator);
			// The indicator image is looked up by resource name through LVResourceManager on every
			// bind.
			LVResourceManager.getResourceManager(activity).setImageResource(detail_indicator, "list_item_detail_indicator");
			
			TextView tv = (TextView) convertView.findViewById(R.id.camera_name);

			String camera_name;
			// Entries without camera_name show a fixed default label. The text then reads the name
			// followed by snapshots_count in parentheses.
			if (this.dataArray.getJSONObject(position).has("camera_name")) {
				camera_name = this.dataArray.getJSONObject(position).getString(
						"camera_name");
			} else {
				camera_name = "看家宝";
			}

			tv.setText(camera_name + " (" + this.dataArray.getJSONObject(position).getInt("snapshots_count")
							+ " )");
			
			ImageView delete_item_button = (ImageView) convertView.findViewById(R.id.delete_item_button);
			// The toggle appears only when "selectable" is present and true. In that case
			// "selected" must also exist, or getBoolean throws to the outer catch.
			if (this.dataArray.getJSONObject(position).opt("selectable") != null 
					&& this.dataArray.getJSONObject(position).getBoolean("selectable")) {
				delete_item_button.setVisibility(View.VISIBLE);
				// A selected entry's icon is themed by applyImage with the theme color string. An
				// unselected one uses the plain drawable.
				if (this.dataArray.getJSONObject(position).getBoolean("selected"))
					themeManager.applyImage(delete_item_button, activity.getString(R.string.theme_item_delete_button_color));
				else
					delete_item_button.setImageResource(R.drawable.item_delete_unselected_default);
			} else {
				delete_item_button.setVisibility(View.GONE);
			}
			// Storing the position on the view lets the click handler find the entry this row was
			// last bound to.
			delete_item_button.setTag(R.id.item_position, position);
			delete_item_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					int item_position = (Integer)arg0.getTag(R.id.item_position);
					try {
						boolean selected = dataArray.getJSONObject(item_position).getBoolean("selected");
						// Mirrors the bind logic: deselecting shows the plain drawable and
						// selecting applies the themed image, then the inverted flag is written to
						// dataArray.
						if (selected)
							((ImageView)arg0).setImageResource(R.drawable.item_delete_unselected_default);
						else
							themeManager.applyImage(((ImageView)arg0), activity.getString(R.string.theme_item_delete_button_color));
						dataArray.getJSONObject(item_position).put("selected", !selected);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			convertView.setTag(R.id.camera_name, camera_name);
			convertView.setTag(R.id.camera_id,
					this.dataArray.getJSONObject(position).getString(
							"camera_id"));
			// optBoolean returns false for a missing key, so getBoolean runs only when the key
			// exists.
			convertView.setTag(R.id.select_able, this.dataArray.getJSONObject(position).optBoolean("selectable") 
					&& this.dataArray.getJSONObject(position).getBoolean("selectable"));

			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// In selection mode a row tap does nothing. Otherwise it opens the per-camera
					// image screen with the id and name held in the tags.
					if (!(Boolean) arg0.getTag(R.id.select_able)) {
						Intent intent = new Intent(activity,
								LVLocalImagesPerCameraActivity.class);
						intent.putExtra("camera_id", (String) arg0
								.getTag(R.id.camera_id));
						intent.putExtra("camera_name", (String) arg0
								.getTag(R.id.camera_name));
						activity.startActivity(intent);
					} 
				}
			});

		} catch (JSONException e) {
			// A JSON error skips the remaining binding, and the row is still returned.
			e.printStackTrace();
		}

		return convertView;
	}
}
