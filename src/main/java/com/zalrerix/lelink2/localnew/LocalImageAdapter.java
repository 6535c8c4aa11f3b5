/*
 * Binds one grid cell per JSONObject in dataArray and splits items by whether they have
 * video_duration. Videos show a duration bar and a snapshot from clip_snapshot_url. Images show a
 * MediaStore mini thumbnail found through content_uri, and fall back to loading file_path through
 * SnapshotManager. Each item's "selectable" and "selected" flags drive selection mode: a
 * selectable cell shows a toggle button that flips "selected" in the JSON object itself, and
 * deleteSelected and shareSelected later read those same flags. Outside selection mode, tapping a
 * cell opens LVImagesViewPagerActivity over the whole array.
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
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.local.LVImagesViewPagerActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ShareHelper;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.ToastUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalImageAdapter extends LVBaseAdapter {

	private int screenWidth;
	private ShareHelper shareHelper = null;
	/**
	 * Static and reassigned to dataArray on every getView, so it holds the array most recently
	 * bound by any instance of this adapter.
	 */
	public static JSONArray lastItems = new JSONArray();
	
	public LocalImageAdapter(Activity activity, Handler handler) {
		super(activity, handler);
		shareHelper = new ShareHelper(activity);
	}
	
	 /**
	  * Resolves a MediaStore image uri to its mini thumbnail file in two queries: first the
	  * image's _ID, then the thumbnail row for that id. Returns the thumbnail's DATA path, or null
	  * when no thumbnail row exists.
	  */
	 public String getImagePath(Uri uri){
		    String path=null;
		    String[] projection={MediaStore.Images.Media._ID}; 
		    @SuppressWarnings("deprecation")
			Cursor cursor=MediaStore.Images.Media.query(activity.getContentResolver(), uri, projection );
		    long imageId;
		    try {
		        int column_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		        cursor.moveToFirst();
		        imageId=cursor.getLong(column_index);
		    } finally {
		        cursor.close();
		    }
		    cursor=MediaStore.Images.Thumbnails.queryMiniThumbnail(activity.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
		    if(cursor!=null&&cursor.getCount()>0){
		        cursor.moveToFirst();
		        path=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
		    }     
		    if(cursor!=null){
		        cursor.close();
		    }
		    return path;
	 }
 
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = inflater.inflate(R.layout.captured_image, null);
		try {  
			LinearLayout Videolayout = (LinearLayout) view.findViewById(R.id.griditem_videolayout);
			TextView duration = (TextView) view.findViewById(R.id.griditem_duration);
			lastItems = dataArray;   
			String url = null;	
			String cameraId;
		    DisplayMetrics dm =activity.getResources().getDisplayMetrics();  
		    // Cells are square, a quarter of the screen width after subtracting 30 px: at 1080 px
		    // wide, (1080 - 30) / 4 = 262 px per side.
		    screenWidth = dm.widthPixels; 
			if(dataArray.getJSONObject(position).has("video_duration")){
				Videolayout.setVisibility(View.VISIBLE);
				duration.setText(formatDuration(dataArray, position));
				ImageView snapshotTV = (ImageView) view.findViewById(R.id.camera_snapshot);
				RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) snapshotTV.getLayoutParams();
			    params.width =(screenWidth-30)/4;
				params.height =(screenWidth-30)/4;
				snapshotTV.setLayoutParams(params);
			    
			    RelativeLayout.LayoutParams params2= (RelativeLayout.LayoutParams) Videolayout.getLayoutParams();
			    params2.width =(screenWidth-30)/4;
				params2.height =75;
				Videolayout.setLayoutParams(params2);
			    
			    url = dataArray.getJSONObject(position).getString("clip_snapshot_url");
				cameraId = dataArray.getJSONObject(position).getString("camera_id");
				LogUtil.error("image:",	"path:" + url);
				// Any url containing "http" is loaded remotely; anything else is decoded as a
				// local file path.
				if(url.contains("http")){
					// Urls that already mention camera_id are used as is. The others get the token
					// and the camera id as device_id, so a snapshot url becomes
					// url?token=<token>&device_id=<cameraId>.
					if (!url.contains("camera_id")) {
					    url = url + "?" + "token"+"="+ApiClient.getToken() +"&" +"device_id" + "=" + cameraId;
					}	
					SnapshotManager.getInstance().loadImageWithPlaceholder(url, R.drawable.camera_default, snapshotTV);
				}else{
					Bitmap bm=null;
	 			    bm = BitmapFactory.decodeFile(url);
	     			 if(bm!=null ){
	     				snapshotTV.setImageBitmap(bm);
	     			 }else{
	     				 try {
								 throw new Exception("thumbnail bitmap create failed ");
							 } catch (Exception e) {
								 e.printStackTrace();
							 }  
	     			 }
				}



			}else{
				Videolayout.setVisibility(View.GONE);
				ImageView snapshotTV = (ImageView) view.findViewById(R.id.camera_snapshot);
				RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) snapshotTV.getLayoutParams();
			    params.width =(screenWidth-30)/4;
				params.height =(screenWidth-30)/4;
				snapshotTV.setLayoutParams(params);
				try {
					Uri Suri=Uri.parse(dataArray.getJSONObject(position).getString("content_uri")); 
					url=getImagePath(Suri);
					File file = new File(url);
					if (!file.exists()) {  
					    throw new Exception("thumbnail bitmap create failed: not thumbnail file found");  
					}
					Bitmap bm=null;
	 			    bm = BitmapFactory.decodeFile(url);
	     			 if(bm!=null ){
	     				snapshotTV.setImageBitmap(bm);
	     				LogUtil.info(logTag, "thumbnail bitmap create success");  
	     			 }else{
	     				 throw new Exception("thumbnail bitmap create failed ");  
	     			 }  
				 
				} catch (Exception e) {
					LogUtil.info(logTag, "thumbnail bitmap create failed , exception "+e.toString());
					SnapshotManager.getInstance().loadImageUrl("file://" + dataArray.getJSONObject(position).getString("file_path"), snapshotTV);
				}
				
			}
			// Item state is kept as view tags, which the click listeners below read at click time.
			view.setTag(R.id.camera_id, dataArray.getJSONObject(position).getString("camera_id"));
			view.setTag(R.id.item_position, position);
			// optBoolean gives false when selectable is missing, and the && then skips getBoolean,
			// so the tag is true only for an explicit true.
			view.setTag(R.id.select_able, dataArray.getJSONObject(position).optBoolean("selectable") && dataArray.getJSONObject(position).getBoolean("selectable"));
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) { 
					Boolean selectable = (Boolean) view.getTag(R.id.select_able);
					// In selection mode a tap on the cell itself does nothing. Otherwise the
					// viewer gets the whole array as JSON plus this item's index, and is started
					// with request code 1.
					if (!selectable) {
						Intent intent = new Intent(activity,LVImagesViewPagerActivity.class);
						intent.putExtra("images",dataArray.toString());
						intent.putExtra("index", (Integer)view.getTag(R.id.item_position));
						activity.startActivityForResult(intent, 1);
					}
				}
			});
			
			ImageView button = (ImageView) view.findViewById(R.id.delete_item_button);
			// Selectable items must also carry "selected"; otherwise getBoolean throws and the
			// outer catch skips the button's tag and listener.
			if(dataArray.getJSONObject(position).opt("selectable")!=null && dataArray.getJSONObject(position).getBoolean("selectable")){
				button.setVisibility(View.VISIBLE);
				if(dataArray.getJSONObject(position).getBoolean("selected")){
					themeManager.applyImage(button, activity.getString(R.string.theme_item_delete_button_color));
				}else{
					button.setImageResource(R.drawable.item_delete_unselected_default);
				}	
			}else{
				button.setVisibility(View.GONE);
			}
			button.setTag(R.id.item_position, position);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The position comes from the button's tag, set on each bind, rather than from
					// the enclosing call.
					int position = (Integer) view.getTag(R.id.item_position);
					Boolean selected = false;
					try {	
						selected = dataArray.getJSONObject(position).getBoolean("selected");
						if (!selected)
							themeManager.applyImage((ImageView)view,	activity.getString(R.string.theme_item_delete_button_color));
						else
							((ImageView) view).setImageResource(R.drawable.item_delete_unselected_default);
						// The flag is flipped in the shared JSON object and the icon is changed
						// directly, so no redraw of the list is needed. deleteSelected and
						// shareSelected read this flag.
						dataArray.getJSONObject(position).put("selected", !selected);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});  
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Formats a seconds count as mm:ss, so 125 gives "02:05". Minutes are not capped at 59, so
	 * 3725 gives "62:05". Returns null if the item has no video_duration.
	 */
	private String formatDuration(JSONArray items, int position) {
		String duration = null;
		try {
			String ts = String.valueOf(items.getJSONObject(position).get("video_duration"));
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
	
	/**
	 * Both messages are always sent, one for images (what 3015) and one for videos (what 3011),
	 * each possibly with a null obj.
	 */
	@Override
	public void deleteSelected() {
		sendDeleteImagesMessage();
		sendDeleteVideosMessage();
	}
	
	// Sends the comma-separated ids of the selected images
	private void sendDeleteImagesMessage() {
		int _id;
		String Idjson = "";
		Message msg = handler.obtainMessage();
		msg.what = 3015;
		for (int position = 0; position < dataArray.length(); position++) {
			try {
				// Only image items count here; an item without "selected" throws and is skipped by
				// the catch.
				if(!dataArray.getJSONObject(position).has("video_duration") && dataArray.getJSONObject(position).getBoolean("selected")){
					_id = dataArray.getJSONObject(position).getInt("_id");
					Idjson += _id + ",";
					if (Idjson.length() != 0) {
						// obj is rebuilt after each match with the trailing comma dropped, so ids
						// 12 and 34 give "12,34". With no match the message is still sent with obj
						// null.
						msg.obj = Idjson.substring(0, Idjson.length() - 1);
					} else {
						ToastUtil.show(activity.getApplicationContext(), "请选择要删除的图像");
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		msg.sendToTarget();
	}
	
	// Sends the quoted, comma-separated urls of the selected videos
	private void sendDeleteVideosMessage(){
		Message msg = handler.obtainMessage();
		msg.what = 3011;
		String Idjson = "";
		for (int i = 0; i < dataArray.length(); i++) {
			try {
				if(dataArray.getJSONObject(i).has("video_duration") && dataArray.getJSONObject(i).getBoolean("selected")){
					if (TextUtils.isEmpty(Idjson)) {
						// Each url is wrapped in double quotes and joined by commas, as in
						// "a","b". With no selected video, obj stays null.
						Idjson = "\"" + dataArray.getJSONObject(i).getString("url") + "\"";
					} else {
						Idjson += (",\""
								+ dataArray.getJSONObject(i).getString("url") + "\"");
					}
					if (Idjson.length() != 0) {
						msg.obj = Idjson;
					} else {
						ToastUtil.show(activity.getApplicationContext(), "请选择要删除的录像");
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		msg.sendToTarget();
	}
	
	/**
	 * Counts selected items, stopping at ten because any count above nine is refused. shareType 2
	 * goes to shareImagesToWeibo; any other value is passed to shareImagesToWeixin.
	 */
	public void shareSelected(int shareType) {
		int selectedCount = 0;
		for (int position = 0; position < dataArray.length(); position++) {
			try {
				if (dataArray.getJSONObject(position).getBoolean("selected")) {
					selectedCount++;
					if (selectedCount > 9) {
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (selectedCount <= 0) {
			ToastUtil.show(activity.getApplicationContext(), "请选择要分享的图片");
			return;
		} else if (selectedCount > 9) {
			ToastUtil.show(activity.getApplicationContext(), "每次分享不能多于9张");
			return;
		} else {
			// The array is sized by all selected items, but only jpg file paths fill it, in order
			// from the front. With three selected and one of them a video, the array holds two
			// files and a trailing null.
			File[] dataFilePaths = new File[selectedCount];
			
			for (int position = 0; position < dataArray.length(); position++) {
				try {
					if (dataArray.getJSONObject(position).getBoolean(
							"selected")) {
						if (!dataArray.getJSONObject(position).has(
								"file_path")) {
							continue;
						}
						// endsWith("jpg") is case-sensitive, so a path ending in JPG or jpeg is
						// skipped.
						if(!dataArray.getJSONObject(position).getString("file_path").toString().endsWith("jpg")){
							continue;
						}
						File f = new File(dataArray.getJSONObject(position).getString("file_path"));
						for (int i = 0; i < dataFilePaths.length; i++) {
							if (dataFilePaths[i] == null) {
								dataFilePaths[i] = f;
								break;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (shareType == 2) {
				if (!shareHelper.shareImagesToWeibo(activity.getString(R.string.share_dec_img),
						dataFilePaths))
					ToastUtil.show(activity,
							activity.getString(R.string.share_weibo_failed));
			} else {
				if (!shareHelper.shareImagesToWeixin(shareType, dataFilePaths))
					ToastUtil.show(activity,
							activity.getString(R.string.share_weixin_failed));
			}
		}
	}

}
