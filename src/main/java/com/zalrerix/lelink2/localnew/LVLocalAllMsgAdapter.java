/*
 * Shows locally stored captures as a grid of square thumbnails built from the inherited dataArray,
 * one JSON entry per cell, with a duration bar for entries that carry "video_duration". getView
 * draws each cell, publishes the array through the static allJsonArray, and flips each entry's
 * "selected" flag when its delete button is tapped. Tapping a cell while it cannot be selected
 * opens LVImagesViewPagerActivity on the whole array. performItemsSelectedAction turns the
 * selected flags into two handler messages, one for images and one for videos, and share passes
 * the selected jpg files to a share helper.
 */
package com.zalrerix.lelink2.localnew;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.local.LVImagesViewPagerActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.Share;
import com.zalrerix.lelink2.util.ToastUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class LVLocalAllMsgAdapter extends LVBaseAdapter {
	private int mScreenWidth;
	private Share shareClass = null;

	public LVLocalAllMsgAdapter(Activity activity, Handler viewHandler){
		super(activity,viewHandler);
		shareClass = new Share(activity);
	}
	
    /**
     * Returns the file path of the MediaStore mini thumbnail for the image at uri, or null when
     * MediaStore has no thumbnail row for that image id.
     */
    public String getThumbnailPath(Uri uri) {
		String r = null;
    	// look up the image id, then its mini thumbnail
    	String[] projection = new String[] {MediaStore.Images.Media._ID};
    	Cursor thumbnailCursor = MediaStore.Images.Media.query(activity.getContentResolver(), uri, projection);
    	long imageId;
    	try {
    		int idx = thumbnailCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
    		thumbnailCursor.moveToFirst();
    		imageId = thumbnailCursor.getLong(idx);
    	} finally {
    		thumbnailCursor.close();
    	}

    	// A second cursor is opened for the thumbnail row and checked for null and emptiness
    	// before it is read.
    	thumbnailCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(activity.getContentResolver(), imageId , MediaStore.Images.Thumbnails.MINI_KIND , null);
    	if ((thumbnailCursor != null) && (thumbnailCursor.getCount() > 0)) {
			thumbnailCursor.moveToFirst();
			r = thumbnailCursor.getString(thumbnailCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
		}
		if (thumbnailCursor != null) {
			thumbnailCursor.close();
		}
    	return r;
    }	

	/**
	 * Reassigned to the adapter's dataArray on every getView call, so it points at the array of
	 * whichever adapter drew a cell last.
	 */
	public static JSONArray allJsonArray = new JSONArray();
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.captured_image, null);
		}
		try {
			LinearLayout timeLayout = (LinearLayout) convertView.findViewById(R.id.griditem_videolayout);
			TextView duration = (TextView) convertView.findViewById(R.id.griditem_duration);
			allJsonArray = dataArray;
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			mScreenWidth = dm.widthPixels;
			if (dataArray.getJSONObject(position).has("video_duration")) {
				timeLayout.setVisibility(View.VISIBLE);
				duration.setText(this.getDuration(dataArray, position));
				ImageView iv = (ImageView) convertView.findViewById(R.id.camera_snapshot);
				RelativeLayout.LayoutParams paraPic = (RelativeLayout.LayoutParams) iv.getLayoutParams();
				// Four squares per row after 30 pixels are taken off the width; a 1080-pixel
				// screen gives (1080 - 30) / 4 = 262 pixels per side.
				paraPic.width = (mScreenWidth - 30)/4;
				paraPic.height = (mScreenWidth - 30)/4;
				iv.setLayoutParams(paraPic);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeLayout.getLayoutParams();
				params.width = (mScreenWidth - 30)/4;
				// The duration bar matches the thumbnail's width but keeps a fixed height of 75
				// pixels.
				params.height = 75;
				timeLayout.setLayoutParams(params);
				String snapshot_path = dataArray.getJSONObject(position).getString("clip_snapshot_url");
				String camera_id = dataArray.getJSONObject(position).getString("camera_id");
				// Any path containing "http" is loaded remotely, with the token and device_id
				// query appended unless the URL already mentions "camera_id"; any other path is
				// decoded as a local file.
				if (snapshot_path.contains("http")) {//http
					if (!snapshot_path.contains("camera_id"))
						snapshot_path = snapshot_path + "?token=" + LVAPI.getToken() + "&device_id=" + camera_id;
					LVShowSnapshot ss = LVShowSnapshot.getInstance();
					ss.loadPicToImageView(snapshot_path, R.drawable.camera_default, iv);
				} else { //file path 
					Bitmap bmp = BitmapFactory.decodeFile(snapshot_path);
					if(bmp != null)
						iv.setImageBitmap(bmp);
					else {
						try {
							// A failed decode only prints a stack trace, and the recycled
							// ImageView keeps whatever bitmap it last showed.
							throw new Exception("thumbnail bitmap create failed ");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}// end of if(bmp != null)
				}  //end of else
			} else {
				timeLayout.setVisibility(View.GONE);
				ImageView iv = (ImageView) convertView.findViewById(R.id.camera_snapshot);
				RelativeLayout.LayoutParams paraPic = (RelativeLayout.LayoutParams) iv.getLayoutParams();
				paraPic.width = (mScreenWidth - 30)/4;
				paraPic.height = (mScreenWidth - 30)/4;
				iv.setLayoutParams(paraPic);
				
				// A null path from getThumbnailPath makes new File throw NullPointerException,
				// which the catch below handles like a missing or undecodable thumbnail.
				try {
					//拿到图片的URI
					Uri image_uri = Uri.parse(dataArray.getJSONObject(position).getString("content_uri"));
					//拿到缩略图路径
					String thumbnail_uri = this.getThumbnailPath(image_uri);
					//创建缩略图对象
					File f = new File(thumbnail_uri);
					if (!f.exists()) {
						throw new Exception("thumbnail bitmap create failed: not thumbnail file found");
					}
					Bitmap bmp = BitmapFactory.decodeFile(thumbnail_uri);
					if(bmp != null) {
						iv.setImageBitmap(bmp);
						LogUtil.info(logTag, "thumbnail bitmap create success");
					}
					else {						
						throw new Exception("thumbnail bitmap create failed ");
					}
				} catch (Exception e) {
					LogUtil.info(logTag, "thumbnail bitmap create failed , exception " + e.toString());
					//create缩略图失败则直接从SD卡读取图片
					LVShowSnapshot ss = LVShowSnapshot.getInstance();
					ss.loadPicToImageView("file://" + dataArray.getJSONObject(position).getString("file_path") ,iv);
				}				

			}
			// The listeners below read camera id, position and selectability from these tags
			// rather than capturing them, because convertView is recycled for other positions.
			convertView.setTag(R.id.camera_id, dataArray.getJSONObject(position).getString("camera_id"));
			convertView.setTag(R.id.item_position, position);
			// optBoolean yields false when "selectable" is missing, so getBoolean runs only after
			// a true value has been found.
			convertView.setTag(R.id.select_able, ((dataArray.getJSONObject(position).optBoolean("selectable")&&dataArray.getJSONObject(position).getBoolean("selectable"))?true:false));

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The viewer opens only when the cell is not selectable; it gets the whole
					// array as a string plus this cell's index, under request code 1.
					if (!(Boolean) arg0.getTag(R.id.select_able)) {
							Intent intent = new Intent(activity, LVImagesViewPagerActivity.class);
							intent.putExtra("images", dataArray.toString());
							intent.putExtra("index", (Integer) arg0.getTag(R.id.item_position));
							activity.startActivityForResult(intent,1);
					}
				}
			});
			ImageView delete_item_button = (ImageView) convertView.findViewById(R.id.delete_item_button);
			// A selectable entry must also carry "selected", or getBoolean throws and the outer
			// catch skips the rest, leaving the delete button without a listener.
			if(dataArray.getJSONObject(position).opt("selectable")!=null&&dataArray.getJSONObject(position).getBoolean("selectable")) {
				delete_item_button.setVisibility(View.VISIBLE);
				if (dataArray.getJSONObject(position).getBoolean("selected")) {
					themeManager.applyImage(delete_item_button, activity.getString(R.string.theme_item_delete_button_color));
				} else {
					delete_item_button.setImageResource(R.drawable.item_delete_unselected_default);
				}
			} else 
				delete_item_button.setVisibility(View.GONE);
			delete_item_button.setTag(R.id.item_position, position);
			delete_item_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The icon is switched to match the new state before the flag is flipped in
					// the shared dataArray, which deleteImages, deleteVideo and share read later.
					int pos = (Integer) v.getTag(R.id.item_position);
					try {
						boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
						if (!selected) {
							themeManager.applyImage((ImageView) v, activity.getString(R.string.theme_item_delete_button_color));
						} else {
							((ImageView) v).setImageResource(R.drawable.item_delete_unselected_default);
						}
						dataArray.getJSONObject(pos).put("selected", !selected);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Formats "video_duration" seconds as minutes:seconds, padding both parts to two digits; for
	 * example 75 gives "01:15", 605 gives "10:05" and 9 gives "00:09". Minutes are not folded into
	 * hours, so 3725 gives "62:05". It returns null when the entry cannot be read.
	 */
	private String getDuration(JSONArray json, int position) {
		String duration_time = null;
		String min = null;
		String second = null;
		try {
			int time = Integer.valueOf(String.valueOf(json.getJSONObject(position).get("video_duration")));
			// From one minute up to under ten minutes, the minutes get a leading "0" so they show two digits.
			if (time >= 60 && time < 600) {
				min = "0" + String.valueOf(time / 60);
				second = time % 60 >= 10 ? String.valueOf(time % 60) : "0" + String.valueOf(time % 60);
				duration_time = "0".equals(second) ? min + ":" + second + "0" : min + ":" + second;
			} else if (time >= 600) {
				min = String.valueOf(time / 60);
				second = time % 60 >= 10 ? String.valueOf(time % 60) : "0" + String.valueOf(time % 60);
				duration_time = "0".equals(second) ? min + ":" + second + "0" : min + ":" + second;
			} else {
				duration_time = time >= 10 ? "00:" + String.valueOf(time) : "00:0" + String.valueOf(time);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return duration_time;
	}

	@Override
	public void performItemsSelectedAction() {
		// Images are handled before videos, and each call sends its own handler message.
		deleteImages();
		deleteVideo();
	}

	/**
	 * Builds msg.obj from the "_id" values of selected entries that have no "video_duration",
	 * joined with commas. The message is sent once, after the loop.
	 */
	private void deleteImages() {
		Message msg = handler.obtainMessage();
		msg.what = 3015;
		String file_paths = "";
		for (int i = 0; i < dataArray.length(); i++) {
			try {
				if (!dataArray.getJSONObject(i).has("video_duration") && dataArray.getJSONObject(i).getBoolean("selected")) {
					file_paths = file_paths + dataArray.getJSONObject(i).getInt("_id") + ",";
				} else {
					continue;
				}
				if (file_paths.length() != 0) {
					// The trailing comma is cut off, so ids 4 and 7 give "4,7".
					msg.obj = file_paths.substring(0, file_paths.length()-1);
				} else {
					ToastUtil.showToast(activity.getApplicationContext(), "请选择要删除的图像");
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		msg.sendToTarget();

	}

	/**
	 * Builds msg.obj from the "url" values of selected entries that have "video_duration". Each
	 * value is wrapped in double quotes and joined with commas, so urls a and b give "a","b".
	 */
	private void deleteVideo() {
		Message msg = handler.obtainMessage();
		msg.what = 3011;
		String file_paths = "";

		for (int i = 0; i < dataArray.length(); i++) {
			try {
				if (dataArray.getJSONObject(i).has("video_duration") && dataArray.getJSONObject(i).getBoolean("selected")) {
					// Only the first url goes in without a leading comma.
					if (TextUtils.isEmpty(file_paths)) {
						file_paths = "\"" + dataArray.getJSONObject(i).getString("url") + "\"";
					} else {
						file_paths = file_paths + ",\"" + dataArray.getJSONObject(i).getString("url") + "\"";
					}
				} else {
					continue;
				}
				if (file_paths.length() != 0) {
					msg.obj = file_paths;
				} else {
					ToastUtil.showToast(activity.getApplicationContext(), "请选择要删除的录像");
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		msg.sendToTarget();
	}
	
	/**
	 * Counts the selected entries, stopping at ten, and rejects a share of none or of more than
	 * nine. It then fills the files array with the selected entries whose "file_path" ends in
	 * "jpg". nType 2 goes to shareMultiplePictureToWeibo, and any other value is passed on to
	 * shareMultiplePictureToWX.
	 */
	public void share(int nType) {
		int i = 0;
		int nCount = 0;
		for(i = 0;i < dataArray.length();i++){			
			try {
				if (dataArray.getJSONObject(i).getBoolean("selected"))
					if (++nCount > 9) break;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		if(nCount <= 0) {			
			ToastUtil.showToast(activity.getApplicationContext(), "请选择要分享的图片");
			return;
		}
		if (nCount > 9) {			
			ToastUtil.showToast(activity.getApplicationContext(), "每次分享不能多于9张");
			return;
		}
		
		// The array is sized by every selected entry, so slots for selected entries without a jpg
		// path stay null.
		File[] files = new File[nCount];
		for (i = 0;i < dataArray.length();i++) {
			try {
				if (dataArray.getJSONObject(i).getBoolean("selected") 
						&& dataArray.getJSONObject(i).has("file_path") 
						&& dataArray.getJSONObject(i).getString("file_path").toString().endsWith("jpg")){
					File root = new File(dataArray.getJSONObject(i).getString("file_path"));
					// Each matching file takes the first empty slot, which keeps the files in
					// dataArray order.
					for (int j = 0;j < files.length;j++) {
						if (files[j] == null) {
							files[j] = root;
							break;
						}
					}					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		if (nType == 2) {
			if(!shareClass.shareMultiplePictureToWeibo(activity.getString(R.string.share_dec_img), files)) {
				ToastUtil.showToast(activity, activity.getString(R.string.share_weibo_failed));
			}
		} else {
			if (!shareClass.shareMultiplePictureToWX(nType, files)) {
				ToastUtil.showToast(activity, activity.getString(R.string.share_weixin_failed));
			}
		}
	}
}
