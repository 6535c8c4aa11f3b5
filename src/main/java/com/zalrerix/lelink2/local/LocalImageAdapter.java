/*
 * Shows a grid of local images as square thumbnails and lets the user mark entries, then delete or
 * share the marked ones. Each entry is a JSON object in the inherited dataArray, and the mutable
 * "selected" flag on that object is the shared selection state. The delete buttons in getView
 * write that flag, and deleteSelected and shareSelected read it. A thumbnail comes from the media
 * store first and falls back to loading the entry's file_path through SnapshotManager. Results go
 * out through the handler message, a toast or ShareHelper.
 */
package com.zalrerix.lelink2.local;

import android.app.Activity;
import android.content.ContentResolver;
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

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.ShareHelper;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.LogUtil;

import java.io.File;

import org.json.JSONException;

public class LocalImageAdapter extends LVBaseAdapter {
	private int screenWidth;
	private ShareHelper shareHelper = null;
	public LocalImageAdapter(Activity activity, Handler handler) {
		super(activity, handler);
		shareHelper = new ShareHelper(activity);
	}
	
	  /**
	   * Resolves a content Uri to the file path of its mini thumbnail in two queries. It reads the
	   * image row's _ID, then asks the thumbnail table for that id's DATA column. It returns null
	   * when no thumbnail row exists.
	   */
	  public  String getThumbnailPath( Uri uri )  
	  {
	    int kindNum = MediaStore.Images.Thumbnails.MINI_KIND;
	    String[] projection = { MediaStore.Images.Media._ID };

	    Cursor cursor = MediaStore.Images.Media.query(activity.getContentResolver(),
	                                                  uri,
	                                                  projection );
	    int index;
	    long imageId;
	    try {
	      // Only the first row is read, so a Uri that matches several rows yields the first one's
	      // id.
	      index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media._ID );
	      cursor.moveToFirst();
	      imageId = cursor.getLong( index );
	    } finally {
	      cursor.close();
	    }

	    ContentResolver crThumb = activity.getContentResolver();
	    Cursor cursorThumb = MediaStore.Images.Thumbnails.queryMiniThumbnail( crThumb,
	                                                                          imageId,
	                                                                          kindNum,
	     null );

	    String path = null;
	    // A missing or empty thumbnail cursor leaves path null rather than throwing; callers must
	    // handle that null.
	    if ( (cursorThumb != null) && (cursorThumb.getCount() > 0) )
	    {
	      cursorThumb.moveToFirst();
	      index = cursorThumb.getColumnIndexOrThrow( MediaStore.Images.Thumbnails.DATA );
	      path = cursorThumb.getString( index );
	    }
	    if ( cursorThumb != null )
	    {
	      cursorThumb.close();
	    }
	    
	    return path;
	  }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, so every tag, listener and visibility below is
        // reset each call to match the current position.
        if (convertView == null)
        	convertView = inflater.inflate(R.layout.captured_image, null);
           try{
        	ImageView thumbImg = (ImageView) convertView.findViewById(R.id.camera_snapshot);
        	screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
			ViewGroup.LayoutParams p = thumbImg.getLayoutParams();
			// Four cells per row with 30 px kept for spacing; on a 1080 px wide screen each side
			// is (1080 - 30) / 4 = 262 px.
			p.width = (screenWidth - 30) / 4;
			p.height = (screenWidth - 30) / 4;
			thumbImg.setLayoutParams(p);
			
			 // 获得缩略图
			try {
				// Any failure here falls through to the catch: a null path makes new File throw, a
				// missing file or an undecodable bitmap throws, and all of them lead to the
				// file_path fallback.
				String url = getThumbnailPath(Uri.parse(dataArray.getJSONObject(position).getString("content_uri")));
				LogUtil.error("image:", "LVLocalImagesPerCameraAdapter url:"
						+ url);
				File file = new File(url);
				if(!file.exists()){
					throw new Exception("thumbnail bitmap create failed: not thumbnail file found");
				}
				
				// 读取位图  
				Bitmap bitmap = BitmapFactory.decodeFile(url);  
				if(bitmap == null){
					throw new Exception("thumbnail bitmap create failed ");
				}
				thumbImg.setImageBitmap(bitmap);
				LogUtil.debug(logTag, "thumbnail bitmap create success");
			} catch (Exception e) {
				LogUtil.debug(logTag, "thumbnail bitmap create failed , exception " + e.toString());
				LogUtil.error("image:", "LVLocalImagesPerCameraAdapter exception url:"
						+ "file://" + dataArray.getJSONObject(position).getString("file_path"));
				// The fallback loads the original file through SnapshotManager, not a thumbnail,
				// so it is used only when the media store route failed.
				SnapshotManager.getInstance().loadImageUrl("file://" + dataArray.getJSONObject(position).getString("file_path"), thumbImg);
			} 
			convertView.setTag(R.id.camera_id, dataArray.getJSONObject(position).getString("camera_id"));
        	convertView.setTag(R.id.item_position, (Integer)position);
            // optBoolean returns false for a missing key, so getBoolean is reached only when
            // "selectable" is present and true.
            convertView.setTag(R.id.select_able, dataArray.getJSONObject(position).optBoolean("selectable") && dataArray.getJSONObject(position).getBoolean("selectable"));
        	convertView.setOnClickListener(new View.OnClickListener() {
        		
				@Override
				public void onClick(View v) {
					// In selection mode a tap on the cell does nothing. Otherwise the whole list
					// is passed as a JSON string, with this cell's index, to the pager viewer.
					if(!((Boolean)v.getTag(R.id.select_able)))	{
						Intent intent = new Intent(activity, LVImagesViewPagerActivity.class);
						intent.putExtra("images", dataArray.toString());
						intent.putExtra("index", (Integer)v.getTag(R.id.item_position));
						activity.startActivityForResult(intent, 1);
					}
					
				}
			});
			ImageView deleteButton = (ImageView) convertView.findViewById(R.id.delete_item_button);
			// The delete button shows only when "selectable" exists and is true. Its image then
			// reflects the entry's "selected" flag, which must be present in that case or
			// getBoolean throws.
			if(dataArray.getJSONObject(position).opt("selectable") != null){
				if(dataArray.getJSONObject(position).getBoolean("selectable")){
					deleteButton.setVisibility(View.VISIBLE);
					if (dataArray.getJSONObject(position).getBoolean("selected")) {
						themeManager.applyImage(deleteButton, activity.getString(R.string.theme_item_delete_button_color));
					}else
						deleteButton.setImageResource(R.drawable.item_delete_unselected_default);
				}else
					deleteButton.setVisibility(View.GONE);
			}else
				deleteButton.setVisibility(View.GONE);
	    	deleteButton.setTag(R.id.item_position, (Integer)position);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					int position = (Integer) arg0.getTag(R.id.item_position);
					try {
						boolean selected = dataArray.getJSONObject(position).getBoolean("selected");
						if(!selected)
							themeManager.applyImage((ImageView) arg0, activity.getString(R.string.theme_item_delete_button_color));
						else
							((ImageView) arg0).setImageResource(R.drawable.item_delete_unselected_default);

						// The icon is switched before the flag is flipped, so both follow the old
						// value read above; deleteSelected and shareSelected see the new flag.
						dataArray.getJSONObject(position).put("selected", !selected);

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
	public void deleteSelected() {
		// Collects the "_id" of every selected entry into a comma-separated string and sends it as
		// message 3015. Entries lacking "selected" or "_id" are skipped through the caught
		// JSONException.
		Message msg = handler.obtainMessage();
		msg.what = 3015;
		String idString = "";
		for(int i = 0 ; i < dataArray.length() ; i++){
			try {
				if(dataArray.getJSONObject(i).getBoolean("selected")){
					idString += dataArray.getJSONObject(i).getInt("_id") + ",";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(idString.length() == 0){
			ToastUtil.show(activity.getApplicationContext(), "请选择要删除的图像");
		}else {
			// Drops the trailing comma, so ids 4 and 7 produce "4,7".
			msg.obj = idString.substring(0, idString.length() - 1);		
			msg.sendToTarget();
		}
	}
	
	public void shareSelected(int shareScene){
		int selectCount = 0;
		for (int i = 0; i < dataArray.length(); i++) {
			try {
				if (dataArray.getJSONObject(i).getBoolean("selected")) {
					++selectCount;
					// Counting stops at 10, which is enough to tell that the limit of 9 was passed
					// without scanning the rest.
					if(selectCount > 9){
						break;
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		if(selectCount <= 0){
			ToastUtil.show(activity.getApplicationContext(), "请选择要分享的图片");
		}else if(selectCount > 9){
			ToastUtil.show(activity.getApplicationContext(), "每次分享不能多于9张");
		}else{
			File[] shareUrls = new File[selectCount];		
			for (int i = 0; i < dataArray.length(); i++) {
				try {
					if (dataArray.getJSONObject(i).getBoolean("selected")) {
						File file = new File(dataArray.getJSONObject(i)
								.getString("file_path"));
						// Each selected file goes into the first empty slot, so shareUrls keeps
						// list order and is exactly full after this loop.
						for(int j = 0 ; j < shareUrls.length; j++){
							if(shareUrls[j] == null){
								shareUrls[j] = file;
								break;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
			// scene 2 shares to Weibo, every other scene to Weixin
			if(shareScene == 2){
				if (!shareHelper.shareImagesToWeibo(activity.getString(R.string.share_dec_img), shareUrls)){
					ToastUtil.show(activity, activity.getString(R.string.share_weibo_failed));
				}
			}else{
				if (!shareHelper.shareImagesToWeixin(shareScene, shareUrls)){
					ToastUtil.show(activity, activity.getString(R.string.share_weixin_failed));
				}
			}
		}
		
	
	}
}
