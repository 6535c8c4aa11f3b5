/*
 * Fills one grid of up to eight square cells from a JSON array of media entries. Cell 0 is a
 * header showing the entry count and the first entry's date on a weekday color. Each later cell
 * shows entry position-1 as a thumbnail. Entries with video_duration get an mm:ss label and a
 * snapshot, loaded from a URL or decoded from a local file; other entries get their MediaStore
 * mini thumbnail. Any failure while filling a thumbnail cell falls back to loading the entry's
 * file_path through LVShowSnapshot.
 */
package com.zalrerix.lelink2.localnew;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.ViewHolder;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class ImgAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray array;
	/**
	 * Recomputed from the display width on every getView call and used only to size the cells.
	 */
	private int mScreenWidth;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so SUNDAY must stay first; changeColor compares
	 * against these exact strings, THRUSDAY included, so both must change together.
	 */
	public static String[] WEEK = { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY","THRUSDAY", "FRIDAY", "SATURDAY" };
	public static final int WEEKDAYS = 7;

	public ImgAdapter(Context mContext, JSONArray array) {
		this.mContext = mContext;
		this.array = array;
	}

	@Override
	public int getCount() {
		// One header cell plus one cell per entry, capped at eight: 3 entries give 4 cells, 10
		// entries give 8, so at most seven thumbnails show; a null array gives an empty grid.
		return array == null ? 0 : (array.length() + 1 < 8 ? array.length()+1 : 8);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.localnew_gridview_timeitem, null);
		}

		RelativeLayout text_Layout = (RelativeLayout) ViewHolder.get(
				convertView, R.id.griditem_colorlayout);
		RelativeLayout pic_Layout = (RelativeLayout) ViewHolder.get(
				convertView, R.id.griditem_piclayout);
		LinearLayout video_Layout = (LinearLayout) ViewHolder.get(convertView,
				R.id.griditem_videolayout);
		TextView text_count = (TextView) ViewHolder.get(convertView,
				R.id.griditem_count);
		TextView text_date = (TextView) ViewHolder.get(convertView,
				R.id.griditem_time);
		TextView video_time = (TextView) ViewHolder.get(convertView,
				R.id.griditem_duration);

		ImageView pic_img = (ImageView) ViewHolder.get(convertView,
				R.id.griditem_picimg);

		// 动态添加布局高度
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;

		// 文字部分布局
		RelativeLayout.LayoutParams paraText = (RelativeLayout.LayoutParams) text_Layout
				.getLayoutParams();
		// Each cell part is a square a quarter of (width - 30) pixels, e.g. a 1080-pixel-wide
		// display gives (1080 - 30) / 4 = 262 px per side.
		paraText.width = (mScreenWidth - 30) / 4;
		paraText.height = (mScreenWidth - 30) / 4;
		text_Layout.setLayoutParams(paraText);

		// 图片部分布局
		RelativeLayout.LayoutParams paraPic = (RelativeLayout.LayoutParams) pic_Layout
				.getLayoutParams();
		paraPic.width = (mScreenWidth - 30) / 4;
		paraPic.height = (mScreenWidth - 30) / 4;
		pic_Layout.setLayoutParams(paraPic);

		ViewGroup.LayoutParams paraImg = pic_img.getLayoutParams();
		paraImg.width = (mScreenWidth - 30) / 4;
		paraImg.height = (mScreenWidth - 30) / 4;
		pic_img.setLayoutParams(paraImg);
		pic_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// 根据position的决定是否显示彩色带
		if (position == 0) {
		// The header counts all entries, not just the thumbnails that fit in the eight cells.
		String length = String.valueOf(array.length());
		String date = null;
		
		try {
			// The header date comes from the first entry's create_time; if it is missing, date
			// stays null and the label becomes empty.
			date = String.valueOf(array.getJSONObject(position).get("create_time"));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		text_count.setText(length);
			text_Layout.setVisibility(View.VISIBLE);
			pic_Layout.setVisibility(View.GONE);
			text_date.setText(TimeStamp2Date(date, "yyyy-MM-dd"));
			
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// The shown text is parsed back into a Date to pick the weekday color; an empty
				// label makes parse throw ParseException, which is caught and leaves the
				// background unchanged.
				changeColor(DateToWeek(df.parse(text_date.getText().toString())), text_Layout);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	// 如果是视频文件，则需要设置视频时长；
		} else {
			try {
			// Cell n shows entry n-1 because cell 0 is the header.
			if (array.getJSONObject(position-1).has("video_duration")) {
				video_Layout.setVisibility(View.VISIBLE);
				// getDuration re-reads the same entry; a non-numeric duration throws out of it
				// into the catch below.
				video_time.setText(this.getDuration(array,position));
				text_Layout.setVisibility(View.GONE);
				pic_Layout.setVisibility(View.VISIBLE);
				String snapshot_path = array.getJSONObject(position-1).getString("clip_snapshot_url");
				String camera_id = array.getJSONObject(position-1).getString("camera_id");
				// Remote snapshots get the token and the camera as device_id appended unless the
				// URL already contains camera_id; a path without http is decoded as a local file.
				if (snapshot_path.contains("http") ) {
					if (!snapshot_path.contains("camera_id")) {
						snapshot_path += "?token=" + LVAPI.getToken()
								+ "&device_id=" + camera_id;
					}
					LVShowSnapshot ss = LVShowSnapshot.getInstance();
					ss.loadPicToImageView(snapshot_path, R.drawable.camera_default,
							pic_img);
				} else {
					
					// A failed decode is only logged and the ImageView is left as it was.
					Bitmap bmp = BitmapFactory.decodeFile( snapshot_path);

					if (bmp != null) {
						pic_img.setImageBitmap(bmp);
					} else {
						try {
							throw new Exception("thumbnail bitmap create failed ");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				
				
			}
			
			else{
			//照片没有video_duration这个key  原始本地
				video_Layout.setVisibility(View.GONE);
				text_Layout.setVisibility(View.GONE);
				pic_Layout.setVisibility(View.VISIBLE);
				// The entry's content_uri is looked up in MediaStore to find its mini thumbnail
				// file.
				Uri image_uri = Uri.parse(array.getJSONObject(position-1).getString("content_uri"));
				
				String thumbnail_uri = getThumbnailPath(image_uri);
				
				// A null path from getThumbnailPath makes new File throw NullPointerException,
				// which, like the missing-file and failed-decode exceptions here, goes to the
				// catch below.
				File f = new File(thumbnail_uri);
				if (!f.exists()) {
					throw new Exception(
							"thumbnail bitmap create failed: not thumbnail file found");
				}
				
				 Bitmap bmp = BitmapFactory.decodeFile(thumbnail_uri);

			if (bmp != null) {
				pic_img.setImageBitmap(bmp);
			} else {
	
				throw new Exception("thumbnail bitmap create failed ");
			}
			}

		   } catch (Exception e) {
			LVShowSnapshot ss = LVShowSnapshot.getInstance();
			try {
				ss.loadPicToImageView("file://" + array.getJSONObject(position-1).getString("file_path"), pic_img);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			   }
		}
		return convertView;
	}

	/**
	 * 将时间戳转换成String类型的时间
	 * 
	 * @param timestampString
	 *            时间戳
	 * @param formats
	 *            要显示的格式
	 * @return 转换后的String类型的时间
	 */
	private String TimeStamp2Date(String timestampString, String formats) {
		String date = "";
		// Null or empty input yields an empty string instead of a date.
		if (timestampString == null || timestampString.equals("")) {
			return date;
		} else {
			// create_time is read as seconds and scaled to the milliseconds Date expects; a
			// non-numeric value makes parseLong throw NumberFormatException, which neither this
			// method nor getView's header branch catches.
			Long timestamp = Long.parseLong(timestampString) * 1000;
			SimpleDateFormat sdf = new SimpleDateFormat(formats);
			String sd = sdf.format(new Date(timestamp));
			return sd;
		}
	}

	/**
	 * 通过日期转换为星期
	 * 
	 * @param date
	 * @return
	 */
	private String DateToWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar numbers days 1 (Sunday) through 7 (Saturday), so a Wednesday gives 4 and maps
		// to WEEK[3].
		int dayIndex = calendar.get(Calendar.DAY_OF_WEEK);
		if (dayIndex < 1 || dayIndex > WEEKDAYS) {
			return null;
		}
		return WEEK[dayIndex - 1];
	}

	/**
	 * 将秒转换为分钟以及秒
	 */
	private String getDuration(JSONArray json, int position) {
		int time;
		String min, second, duration_time=null;
		try {
			time = Integer.valueOf(String.valueOf(json.getJSONObject(position-1)
					.get("video_duration")));
			// Seconds become mm:ss, with minutes zero-padded only below 600 s: 125 gives 02:05, 45
			// gives 00:45, 7 gives 00:07 and 0 gives 00:00.
			if (time >= 60 && time < 600) {
				min = "0" + String.valueOf(time / 60);
				if ((time % 60) >= 10) {
					second = String.valueOf((time % 60));
				} else {
					second = "0" + String.valueOf((time % 60));
				}
				if ("0".equals(second)) {
					duration_time = min + ":" + second + "0";
				} else {
					duration_time = min + ":" + second;
				}
			} else if (time >= 600) {
				// From 600 s the minutes are unpadded and can exceed two digits: 754 gives 12:34
				// and 6000 gives 100:00.
				min = String.valueOf(time / 60);
				if ((time % 60) >= 10) {
					second = String.valueOf((time % 60));
				} else {
					second = "0" + String.valueOf((time % 60));
				}
				if ("0".equals(second)) {
					duration_time = min + ":" + second + "0";
				} else {
					duration_time = min + ":" + second;
				}
			} else {
				if ("0".equals(String.valueOf(time))) {
					duration_time = "00" + ":" + String.valueOf(time) + "0";
				} else {
					duration_time = "00" + ":" + (time > 0 && time < 10 ? "0" : "") + String.valueOf(time);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return duration_time;
	}

	/**
	 * 根据星期设置背景颜色
	 * 
	 * @param week
	 *            星期
	 * @param viewLayout
	 *            要设置颜色的布局
	 */
	private void changeColor(String week, View viewLayout) {
		// A null or unmatched week leaves the background unchanged.
		if ("SUNDAY".equals(week)) {
			viewLayout.setBackgroundColor(mContext.getResources().getColor(
					R.color.sun));
		} else if ("MONDAY".equals(week)) {
			viewLayout.setBackgroundColor(mContext.getResources().getColor(
					R.color.mon));
		} else if ("TUESDAY".equals(week)) {
			viewLayout.setBackgroundColor(mContext.getResources().getColor(
					R.color.tues));
		} else if ("WEDNESDAY".equals(week)) {
			viewLayout.setBackgroundColor(mContext.getResources().getColor(
					R.color.wed));
		} else if ("THRUSDAY".equals(week)) {
			viewLayout.setBackgroundColor(mContext.getResources().getColor(
					R.color.thur));
		} else if ("FRIDAY".equals(week)) {
			viewLayout.setBackgroundColor(mContext.getResources().getColor(
					R.color.fri));
		} else if ("SATURDAY".equals(week)) {
			viewLayout.setBackgroundColor(mContext.getResources().getColor(
					R.color.sat));
		}
	}

	
	/***
	 * 查询缩略图地址路径。
	 * */
	public String getThumbnailPath(Uri uri) {
		String path = null;
		// Two MediaStore lookups: the image row's _ID for the given uri, then the mini thumbnail
		// row for that id.
		String[] projection = {  MediaStore.Images.Media._ID};

		// Get the Cursor of the match ImageMedia's
		Cursor Imagecursor = MediaStore.Images.Media.query(mContext.getContentResolver(), uri, projection);

		long imageId;
		try {
			int column_index = Imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			// Only the first row is read; a null cursor or an empty result throws, and the
			// exception reaches getView's file_path fallback.
			Imagecursor.moveToFirst();
			imageId = Imagecursor.getLong(column_index);
		} finally {
			// Closed in finally so the cursor is released even when the lookup throws.
			Imagecursor.close();
		}

		Imagecursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(mContext.getContentResolver(), imageId,
				MediaStore.Images.Thumbnails.MINI_KIND, null);
		// No thumbnail row leaves path null, which getView turns into the file_path fallback.
		if (Imagecursor != null && Imagecursor.getCount() > 0) 
		{
			Imagecursor.moveToFirst();
		    path = Imagecursor.getString(Imagecursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
		}
		if (Imagecursor != null) {
			Imagecursor.close();
		}
		
		return path;
	}
		

}
