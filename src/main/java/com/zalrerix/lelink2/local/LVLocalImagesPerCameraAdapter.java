/*
 * Shows one camera's locally captured images as a grid whose rows are JSON objects in the
 * inherited dataArray. getView sizes each cell to a quarter of the screen width, shows the
 * MediaStore mini thumbnail when one can be found and otherwise loads the full file at file_path.
 * It also tags the cell so a tap opens the pager viewer outside selection mode. The delete button
 * flips each row's "selected" flag in place, and performItemsSelectedAction and share both read
 * those flags. The first posts the selected _id values to the handler; the second hands the
 * selected file paths to Share.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.Share;
import com.zalrerix.lelink2.util.ToastUtil;

import java.io.File;

import org.json.JSONException;

/***
 * 
 * 显示和管理本地抓拍
 * 
 */
public class LVLocalImagesPerCameraAdapter extends LVBaseAdapter {

	/**
	 * Re-read from the display metrics on every getView call and used only to size the cell.
	 */
	private int mScreenWidth;
	private Share shareClass = null;

	/**
	 * 构造函数
	 */
	public LVLocalImagesPerCameraAdapter(Activity activity, Handler viewHandler) {
		super(activity, viewHandler);
		// The Share helper is built once from the activity and is used only by share.
		shareClass = new Share(activity);

	}

	/*
	 * 根据uri返回绝对路径
	 */
	public String getThumbnailPath(Uri uri) {
		// Two MediaStore lookups: the uri is first resolved to its _ID from the first row, then
		// the MINI_KIND thumbnail of that id is queried and its DATA column is returned; null
		// comes back when no thumbnail row exists.
		String thumbnail_uri = null;
		String[] projection = { MediaStore.Images.ImageColumns._ID };
		Cursor cursor = MediaStore.Images.Media.query(activity.getContentResolver(), uri, projection);
		int column_index;
		long imageId;
		try {
			column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
			cursor.moveToFirst();
			imageId = cursor.getLong(column_index);
		} finally {
			// The first cursor must be closed here because the variable is reassigned to the
			// thumbnail query below.
			if (cursor != null) cursor.close();
		}
		cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(activity.getContentResolver(), imageId,
				MediaStore.Images.Thumbnails.MINI_KIND, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
			thumbnail_uri = cursor.getString(column_index);
		}
		if (cursor != null) cursor.close();
		return thumbnail_uri;
	}

	/*
	 * 绘制和管理每个视图
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.captured_image, null);
		}
		try {
			ImageView iv = (ImageView) convertView.findViewById(R.id.camera_snapshot);
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			mScreenWidth = dm.widthPixels;
			android.view.ViewGroup.LayoutParams params = iv.getLayoutParams();
			// The 30 px of margins (5*2 + 10*2) is subtracted before dividing into four columns,
			// e.g. a 1080 px wide screen gives (1080 - 30) / 4 = 262 px square cells.
			params.width = (mScreenWidth - (5 * 2 + 10 * 2)) / 4;
			params.height = (mScreenWidth - (5 * 2 + 10 * 2)) / 4;
			iv.setLayoutParams(params);
			try {
				Uri image_uri = Uri.parse(dataArray.getJSONObject(position).getString("content_uri"));
				String thumbnail_uri = getThumbnailPath(image_uri);
				// A null thumbnail path makes new File throw NullPointerException, which lands in
				// the catch below just like a missing file or an undecodable bitmap.
				File f = new File(thumbnail_uri);
				if (!f.exists()) throw new Exception("thumbnail bitmap create failed: not thumbnail file found");
				Bitmap bmp = BitmapFactory.decodeFile(thumbnail_uri);
				if (bmp != null) {
					iv.setImageBitmap(bmp);
					LogUtil.info(logTag, "thumbnail bitmap create success");
				} 
				else {
					throw new Exception("thumbnail bitmap create failed ");
				}
			} catch (Exception e) {
				LogUtil.info(logTag, "thumbnail bitmap create failed , exception " + e.toString());
				/**
				 * use loadbitmap here
				 */
				LVShowSnapshot ss = LVShowSnapshot.getInstance();
				ss.loadPicToImageView("file://" + dataArray.getJSONObject(position).getString("file_path"), iv);
			}
			convertView.setTag(R.id.camera_id, dataArray.getJSONObject(position).getString("camera_id"));
			convertView.setTag(R.id.item_position, position);
			// The tag is true only when "selectable" exists and is true; optBoolean yields false
			// for a missing key, so getBoolean after && runs only when the key is present.
			convertView.setTag(R.id.select_able, dataArray.getJSONObject(position).optBoolean("selectable")
					&& dataArray.getJSONObject(position).getBoolean("selectable"));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// In selection mode a tap on the cell does nothing; otherwise the whole list
					// is serialized and passed with the tapped index, taken from the view's tag,
					// to the pager activity under request code 1.
					if (!(Boolean) arg0.getTag(R.id.select_able)) {
						Intent intent = new Intent(activity, LVImagesViewPagerActivity.class);
						intent.putExtra("images", dataArray.toString());
						intent.putExtra("index", (Integer) arg0.getTag(R.id.item_position));
						activity.startActivityForResult(intent, 1);
					}
				}
			});
			ImageView delete_item_button = (ImageView) convertView.findViewById(R.id.delete_item_button);
			// The opt check keeps getBoolean from throwing when the row has no "selectable" key.
			if (dataArray.getJSONObject(position).opt("selectable") != null
					&& dataArray.getJSONObject(position).getBoolean("selectable")) {
				delete_item_button.setVisibility(View.VISIBLE);
				// Here "selected" must exist as well; a missing key throws JSONException, which
				// skips the remaining setup of this cell.
				if (dataArray.getJSONObject(position).getBoolean("selected")) {
					themeManager.applyImage(delete_item_button,
							activity.getString(R.string.theme_item_delete_button_color));
				} else {
					delete_item_button.setImageResource(R.drawable.item_delete_unselected_default);
				}
			} else {
				delete_item_button.setVisibility(View.GONE);
			}
			// The position is stored on the button and read at click time, because a recycled
			// convertView is rebound to a different row.
			delete_item_button.setTag(R.id.item_position, position);
			delete_item_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag(R.id.item_position);
					try {
						// Shows the themed image when the row becomes selected and the default
						// image when it is deselected, then flips the flag in dataArray so
						// performItemsSelectedAction and share see it.
						boolean selected = dataArray.getJSONObject(pos).getBoolean("selected");
						if (selected == false) {
							themeManager.applyImage((ImageView) v,
									activity.getString(R.string.theme_item_delete_button_color));
						} else {
							((ImageView) v).setImageResource(R.drawable.item_delete_unselected_default);
						}
						dataArray.getJSONObject(pos).put("selected", !selected);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public void performItemsSelectedAction() {
		// Rows with _id 4 and 9 selected build "4," then "4,9,"; the trailing comma is cut off and
		// "4,9" is sent as obj with what 3015. With nothing selected, only a toast is shown and
		// the message is never sent.
		Message msg = handler.obtainMessage();
		msg.what = 3015;
		String file_paths = "";
		for (int i = 0; i < dataArray.length(); i++) {
			try {
				// A row lacking "selected" or "_id" throws, is logged and is left out.
				if (dataArray.getJSONObject(i).getBoolean("selected")) {
					file_paths += dataArray.getJSONObject(i).getInt("_id") + ",";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (file_paths.length() == 0) {
			ToastUtil.showToast(activity.getApplicationContext(), "请选择要删除的图像");
		} else {
			msg.obj = file_paths.substring(0, file_paths.length() - 1);
			msg.sendToTarget();
		}
	}

	public void share(int nType) {
		int nCount = 0;
		for (int i = 0; i < dataArray.length(); i++) {
			try {
				if (dataArray.getJSONObject(i).getBoolean("selected")) {
					nCount++;
				}
				// Counting stops as soon as the count passes 9, which is enough to reject the
				// request.
				if (nCount > 9) {
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Zero selected asks the user to pick images; ten or more shows the at-most-nine limit, so
		// only 1 to 9 files go on.
		if (nCount <= 0) {
			ToastUtil.showToast(activity.getApplicationContext(), "请选择要分享的图片");
			return;
		} else if (nCount > 9) {
			ToastUtil.showToast(activity.getApplicationContext(), "每次分享不能多于9张");
			return;
		}

		// The array is sized exactly to the count, and each selected path fills the first empty
		// slot, which keeps the list order.
		File[] files = new File[nCount];
		for (int i = 0; i < dataArray.length(); i++) {
			try {
				if (dataArray.getJSONObject(i).getBoolean("selected")) {
					File root = new File(dataArray.getJSONObject(i).getString("file_path"));
					for (int j = 0; j < files.length; j++) {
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
		// 2 = share to Weibo, otherwise WeChat
		if (nType == 2) {
			if (!shareClass.shareMultiplePictureToWeibo(activity.getString(R.string.share_dec_img), files)) {
				ToastUtil.showToast(activity, activity.getString(R.string.share_weibo_failed));
			}
		} else {
			// Any nType other than 2 is passed on unchanged to the WeChat share; a false return
			// shows the failure toast.
			if (!shareClass.shareMultiplePictureToWX(nType, files)) {
				ToastUtil.showToast(activity, activity.getString(R.string.share_weixin_failed));
			}
		}

	}

}
