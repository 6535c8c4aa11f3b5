/*
 * Binds a JSON array of per-camera image groups to grid cells, each showing a snapshot, the camera
 * name with its snapshot count, and a delete toggle. A cell's picture comes from the media store's
 * mini thumbnail through getThumbnailPath. When that fails, the image loader shows the full image
 * file instead. The "selected" flags flipped by the toggles are written back into the shared
 * dataArray. performItemsSelectedAction later reads those flags and posts the chosen camera ids to
 * the handler.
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
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;

public class LVLocalImagesGridAdapter extends LVBaseAdapter {
	
	public LVLocalImagesGridAdapter(Activity a, Handler h) {
		super(a, h);
	}
	
	@Override
	public void performItemsSelectedAction() {
		Message msg = handler.obtainMessage();
		msg.what = 3014;
		String camera_ids = "";
		// Collects the camera_id of every entry whose "selected" is true into one comma-joined
		// string. For example, ids 7 and 9 selected give "7,9,". An entry that lacks "selected" or
		// "camera_id" throws, is logged and skipped, and the others still count.
		for (int index = 0; index < this.dataArray.length(); ++index) {
			try {
				if (this.dataArray.getJSONObject(index).getBoolean("selected")) {
					camera_ids += this.dataArray.getJSONObject(index).getString("camera_id") + ",";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// With nothing selected, the method returns before sendToTarget, so no message is posted.
		if (camera_ids.length() == 0)
			return;
		
		// Drops the trailing comma, turning "7,9," into "7,9". The string holds at least one id
		// and its comma here.
		msg.obj = camera_ids.substring(0, camera_ids.length() - 1);
		msg.sendToTarget();
	}
	
	// Looks up the file path of the media store mini thumbnail for the given image
	public String getThumbnailPath(Uri uri) {
		String path = null;
		String[] proj = { MediaStore.Images.Media._ID };
		// Two lookups are needed. The content uri yields the image _ID, and that id then selects
		// the MINI_KIND thumbnail whose DATA column holds the file path.
		Cursor cursor = MediaStore.Images.Media.query(activity
				.getContentResolver(), uri, proj);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		long image_id;
		try {
			cursor.moveToFirst();
			image_id = cursor.getLong(column_index);
		} finally {
			cursor.close();
		}
		cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(activity.getContentResolver(), 
				image_id, MediaStore.Images.Thumbnails.MINI_KIND, null);
		// A null or empty thumbnail cursor leaves path null, which callers must handle.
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

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// A recycled cell is reused as is, so every widget below is reset for this position.
		if(null == convertView)
		{
			convertView = inflater.inflate(R.layout.local_images_camera, null);
		}
		
		try {
			ImageView iv = (ImageView) convertView.findViewById(R.id.camera_snapshot);
			
			// Any failure in this block leads to the full-image fallback in the catch. Failures
			// include a null thumbnail path making new File throw, a missing file, or a bitmap
			// that does not decode.
			try {
				Uri image_uri = Uri.parse(this.dataArray.getJSONObject(position).getString("content_uri"));
				String thumbnail_uri = this.getThumbnailPath(image_uri);

				File f = new File(thumbnail_uri);
				if(!f.exists()) {
					throw new Exception("thumbnail bitmap create failed: not thumbnail file found");
				}
				Bitmap bmp = BitmapFactory.decodeFile(thumbnail_uri);	
				if (null != bmp) {
					// A recycled cell may still carry an image-loader task from an earlier
					// fallback. Cancelling it stops that task from replacing this thumbnail later.
					if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().cancelDisplayTask(iv);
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

			TextView tv = (TextView) convertView.findViewById(R.id.camera_name);

			String camera_name;
			// Entries without camera_name show a fixed default label instead.
			if (this.dataArray.getJSONObject(position).has("camera_name")) {
				camera_name = this.dataArray.getJSONObject(position).getString(
						"camera_name");
			} else {
				camera_name = "看家宝";
			}

			tv.setText(camera_name + " (" + this.dataArray.getJSONObject(position).getInt("snapshots_count")
							+ " )");
			
			ImageView delete_item_button = (ImageView) convertView.findViewById(R.id.delete_item_button);
			// The toggle shows only when "selectable" is present and true. Its icon mirrors the
			// entry's "selected" flag.
			if (this.dataArray.getJSONObject(position).opt("selectable") != null 
					&& this.dataArray.getJSONObject(position).getBoolean("selectable")) {
				delete_item_button.setVisibility(View.VISIBLE);
				delete_item_button.setImageResource(this.dataArray.getJSONObject(position).getBoolean("selected") ? (R.drawable.item_delete_selected_default) : (R.drawable.item_delete_unselected_default));
			} else {
				delete_item_button.setVisibility(View.GONE);
			}
			// The position is stored on the view so the click handler flips the entry this cell
			// was last bound to.
			delete_item_button.setTag(R.id.item_position, position);
			delete_item_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					int item_position = (Integer)arg0.getTag(R.id.item_position);
					try {
						// Flips the icon and the flag together, so the picture matches what
						// performItemsSelectedAction will read.
						boolean selected = dataArray.getJSONObject(item_position).getBoolean("selected");
						((ImageView)arg0).setImageResource(selected ? (R.drawable.item_delete_unselected_default) : (R.drawable.item_delete_selected_default));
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
			// optBoolean returns false for a missing key, which short-circuits before getBoolean
			// could throw.
			convertView.setTag(R.id.select_able, this.dataArray.getJSONObject(position).optBoolean("selectable") 
					&& this.dataArray.getJSONObject(position).getBoolean("selectable"));

			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// In selection mode a tap on the cell does nothing. Otherwise it opens the
					// per-camera image screen with the id and name read from the tags.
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
			// A JSON error anywhere above skips the rest of the binding, and the partly updated
			// cell is still returned.
			e.printStackTrace();
		}

		return convertView;
	}
}
