/*
 * Fills the small grid inside one day row of LocalDayListAdapter from that day's JSONArray. Grid
 * position 0 is a header cell showing the day's item count and date on a weekday-colored
 * background. Positions 1 to 7 show items 0 to 6 by subtracting one, so at most seven thumbnails
 * appear. Item cells follow the same rules as LocalImageAdapter: videos load clip_snapshot_url
 * remotely or from a local path, images use a MediaStore mini thumbnail, and failures fall back to
 * file_path.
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
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.ViewCache;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalTimeGridAdapter extends BaseAdapter {
	
	private Context context;

	/**
	 * Recomputed from the display on every getView call.
	 */
	private int screenWidth;
	private JSONArray items;
	
	public LocalTimeGridAdapter(Context context, JSONArray dayArray) { 
		super(); 
		this.context = context;
		items = dayArray;
    }
	
	// One header cell plus at most seven items
	@Override
	public int getCount() {
		// For example, 3 items give 4 cells, 10 items give 8, and an empty array still gives 1,
		// the header alone.
		if(items==null){
			return 0;
		}else if(items.length()+1<8){
			return items.length()+1;
		}else{
			return 8;
		}
	}
	
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday is first. setWeekdayColor compares
	 * against these exact strings, so the two must change together.
	 */
	public static String[] WEEKDAYS = { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", 
	    "THRUSDAY", "FRIDAY", "SATURDAY" };

	@Override
	public Object getItem(int i) {
		// No item object is exposed; the day row's click listener works from the row's array
		// instead.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.localnew_gridview_timeitem, null);
		}
		RelativeLayout colorLayout = ViewCache.findCachedView(convertView,	R.id.griditem_colorlayout);
		RelativeLayout picLayout = ViewCache.findCachedView(convertView,	R.id.griditem_piclayout);
		LinearLayout videoLayout = ViewCache.findCachedView(convertView,	R.id.griditem_videolayout);
		TextView textViewTitle = ViewCache.findCachedView(convertView,	R.id.griditem_count);
		TextView textViewTime = ViewCache.findCachedView(convertView,	R.id.griditem_time);
		TextView textViewDuration = ViewCache.findCachedView(convertView,	R.id.griditem_duration);
		ImageView imageView = ViewCache.findCachedView(convertView, R.id.griditem_picimg);
		
		
		DisplayMetrics dm =context.getResources().getDisplayMetrics();  
	    screenWidth = dm.widthPixels; 
	    // All three layers get the same square size, (screenWidth - 30) / 4: at 720 px wide, each
	    // side is 172 px.
	    RelativeLayout.LayoutParams params12= (RelativeLayout.LayoutParams) colorLayout.getLayoutParams();
	    params12.width =(screenWidth-30)/4;
	    params12.height =(screenWidth-30)/4;
	    colorLayout.setLayoutParams(params12);
	    RelativeLayout.LayoutParams params1= (RelativeLayout.LayoutParams) picLayout.getLayoutParams();
	    params1.width =(screenWidth-30)/4;
	    params1.height =(screenWidth-30)/4;
	    picLayout.setLayoutParams(params1);
	    ViewGroup.LayoutParams params= imageView.getLayoutParams();
	    params.width =(screenWidth-30)/4;
	    params.height =(screenWidth-30)/4;
	    imageView.setLayoutParams(params);
 
		// CENTER_CROP fills the square cell and trims the overflow of non-square images.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (position == 0) {
			colorLayout.setVisibility(View.VISIBLE);
			picLayout.setVisibility(View.GONE);
			// The header shows the full item count, not the number of visible cells, so ten items
			// show "10" beside seven thumbnails.
			textViewTitle.setText(String.valueOf(items.length())); 
			String time = null;
			try {
				// create_time of the first item, in seconds, is taken as the day's time. For an
				// empty array this fails and time stays null, so the date text becomes empty.
				// Parsing it below then throws a ParseException, which leaves the color unchanged.
				time = String.valueOf(items.getJSONObject(position).get("create_time"));
			} catch(Exception e) {
				e.printStackTrace();
			} 
			textViewTime.setText(formatTimestamp(time,"yyyy-MM-dd"));
			// The date text is parsed back to get the weekday. Both steps use the default time
			// zone, so the weekday matches the shown date.
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd"); 
			try {
				setWeekdayColor(getWeekdayName(format.parse(textViewTime.getText().toString())), colorLayout);
				 
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else { 
			try {
				// Item cells index items with position - 1 to skip the header.
				if(items.getJSONObject(position-1).has("video_duration")){
					videoLayout.setVisibility(View.VISIBLE);
					textViewDuration.setText(formatDuration(items, position));
					colorLayout.setVisibility(View.GONE);
					picLayout.setVisibility(View.VISIBLE);
					String url = null;	
					url = items.getJSONObject(position-1).getString("clip_snapshot_url");
					LogUtil.error("image:",	"ImgAdapter video url:"	+ url);
					String cameraId = items.getJSONObject(position-1).getString("camera_id");
					if(url.contains("http")){
						// Urls already containing camera_id are used unchanged; others get the
						// token and device_id query appended.
						if (!url.contains("camera_id")) {
						    url = url + "?" + "token"+"="+ApiClient.getToken() +"&" +"device_id" + "=" + cameraId;
						}	
						SnapshotManager.getInstance().loadImageWithPlaceholder(url, R.drawable.camera_default, imageView);
					}else{
						// A url without "http" is read as a local file path. If decoding fails,
						// the failure is logged and the view shows the default camera image.
						Bitmap bm=null;
		 			    bm = BitmapFactory.decodeFile(url);
		     			 if(bm!=null ){
		     				imageView.setImageBitmap(bm);
		     			 }else{
		     				 imageView.setImageResource(R.drawable.camera_default);
		     				 try {
								 throw new Exception("thumbnail bitmap create failed ");
							 } catch (Exception e) {
								 e.printStackTrace();
							 }  
		     			 }
					} 
				}else{
					videoLayout.setVisibility(View.GONE);
					colorLayout.setVisibility(View.GONE);
					picLayout.setVisibility(View.VISIBLE);
					String url = null;	
					Uri Suri=Uri.parse(items.getJSONObject(position-1).getString("content_uri")); 
					url=getImagePath(Suri);
					LogUtil.error("image:",	"ImgAdapter url:"+url);
					File file = new File(url);
					// A null path from getImagePath makes new File throw, which also leads to the
					// fallback in the catch.
					if (!file.exists()) {  
					    throw new Exception("thumbnail bitmap create failed: not thumbnail file found");  
					}
					Bitmap bm=null;
	 			    bm = BitmapFactory.decodeFile(url);
	     			if(bm!=null ){
	     				imageView.setImageBitmap(bm);
	     			}else{
		     			 	throw new Exception("thumbnail bitmap create failed ");  	
		     		} 					
				}
				 
			} catch (Exception e) {
				String url;
				// Fall back to loading the original file
				SnapshotManager snapshotManager = SnapshotManager.getInstance();
				try {
					// If file_path is missing too, the exception is only printed and no new image
					// is set.
					url = "file://" + items.getJSONObject(position-1).getString("file_path");
					LogUtil.error("image:",	"ImgAdapter exception url:"+url);
					snapshotManager.loadImageUrl(url, imageView);
				} catch (JSONException e1) {
					e1.printStackTrace();
				} 

			} 	
		}
		return convertView;
	}
	

	/**
	 * Treats ts as Unix seconds and multiplies by 1000 because Date takes milliseconds. Null or
	 * empty input yields an empty string.
	 */
	private String formatTimestamp(String ts, String pattern) {
		if (ts == null || ts.equals("")) {
			return ""; 
		}
		Long timestamp = Long.parseLong(ts)*1000; 
		String tsStr = new SimpleDateFormat(pattern).format(new Date(timestamp)); 
		return tsStr;
	}
	
	/**
	 * Maps the date to a WEEKDAYS entry. Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
	 * Saturday, which matches the array's order.
	 */
	private String getWeekdayName(Date date) {
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(date);

	    int day = cal.get(Calendar.DAY_OF_WEEK);
	    if (day >= 1 && day <= 7) {
	      return WEEKDAYS[day - 1];
	    } else {
	      return null;
	    }
	}
	
	// position is the grid position, one past the item index
	private String formatDuration(JSONArray items, int position) {
		// Same mm:ss rules as in LocalImageAdapter, so 65 seconds gives "01:05".
		String duration = null;
		try {
			String ts = String.valueOf(items.getJSONObject(position - 1).get("video_duration"));
			int cltcurrenttime=Integer.valueOf(ts);
			int minutes = cltcurrenttime / 60;
			int second = cltcurrenttime % 60;
			if (minutes >= 10)
				duration = minutes + ":";
			else
				duration = "0" + minutes + ":";
			if (second >= 10)
				duration += second;
			else
				duration += "0" + second;
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return duration;
	}
	
	private void setWeekdayColor(String weekday, View layout) {
		// Any other value, including null, leaves the background unchanged.
		if("SUNDAY".equals(weekday)){
			layout.setBackgroundColor(context.getResources().getColor(R.color.sun));
		}else if("MONDAY".equals(weekday)){
			layout.setBackgroundColor(context.getResources().getColor(R.color.mon));
		}else if("TUESDAY".equals(weekday)){
			layout.setBackgroundColor(context.getResources().getColor(R.color.tues));
		}else if("WEDNESDAY".equals(weekday)){
			layout.setBackgroundColor(context.getResources().getColor(R.color.wed));
		}else if("THRUSDAY".equals(weekday)){
			layout.setBackgroundColor(context.getResources().getColor(R.color.thur));
		}else if("FRIDAY".equals(weekday)){
			layout.setBackgroundColor(context.getResources().getColor(R.color.fri));
		}else if("SATURDAY".equals(weekday)){
			layout.setBackgroundColor(context.getResources().getColor(R.color.sat));
		} 
	}
	
	 /**
	  * Same two-step lookup as LocalImageAdapter.getImagePath: the image _ID from the uri, then
	  * its mini thumbnail path, or null when none exists.
	  */
	 public String getImagePath(Uri uri){
		    String path=null;
		    String[] projection={MediaStore.Images.Media._ID}; 
		    @SuppressWarnings("deprecation")
			Cursor cursor=MediaStore.Images.Media.query(context.getContentResolver(), uri, projection );
		    long imageId;
		    try {
		        int column_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		        cursor.moveToFirst();
		        imageId=cursor.getLong(column_index);
		    } finally {
		        cursor.close();
		    }
		    cursor=MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
		    if(cursor!=null&&cursor.getCount()>0){
		        cursor.moveToFirst();
		        path=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
		    }     
		    if(cursor!=null){
		        cursor.close();
		    }
		    return path;
	 }

}
