/*
 * Shows the downloaded clips of one camera, named by the camera_id and camera_name intent extras,
 * in a grid backed by LocalImageAdapter. onCreate posts message 1 to apiHandler, which binds
 * LVClipDownloadService. Once connected, refreshClipList asks the service for the camera's tasks,
 * filters them and hands them to the adapter. A handler message 3015 and a request-code-1 result
 * from a child activity both call the service and then reload the list. The share panel's three
 * buttons pass indexes 0, 1 and 2 to the adapter's shareSelected and then leave edit mode.
 */
package com.zalrerix.lelink2.local;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.base.LVSingleDeleteAbleListActivity;
import com.zalrerix.lelink2.base.OnDeleteListener;
import com.zalrerix.lelink2.download.DownloadService;
import com.zalrerix.lelink2.download.LVClipDownloadService;
import com.zalrerix.lelink2.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVLocalImagesPerCameraActivity extends LVSingleDeleteAbleListActivity implements OnDeleteListener{
	private LocalImageAdapter imagesAdapter = null;
	private GridView imagesGrid = null;
	private String cameraId = null;
	private String cameraName = null;
	private RelativeLayout returnLayout2=null;
	private TextView cameraNameView = null;
	private RelativeLayout shareItems;
	private LinearLayout clipsShareLayout;
	private LinearLayout weixinLayout;
	private LinearLayout pengyouquanLayout;
	private LinearLayout weiboLayout;
	private TextView clipsShareTv;
	private ServiceConnection downloadConnection = null;
	private DownloadService downloadService = null;
	/**
	 * Read in onCreate from the ApiClient settings key mobile; refreshClipList keeps entries whose
	 * file path contains it.
	 */
	private String mobile;
	private final String TAG = "LVLocalImagesPerCameraActivity";
	
	@Override
	protected void setApiHandler() {
		// Handles message 1, which onCreate posts once, and message 3015; the same handler is also
		// given to LocalImageAdapter.
		this.apiHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch(message.what) {
				case 1: //bind download service
					initTitleSwitch();
					break;
				case 3015:
					deleteClip(message);
					break;
				}
			}
		};
	}
	
	/**
	 * Casts message.obj to String and passes it to the service's clearTask, then reloads;
	 * downloadService must already be connected.
	 */
	private void deleteClip(Message message){
		try {
			this.downloadService.clearTask((String)message.obj);
			//refresh
			this.refreshClipList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs from handler message 1, after setUIHandler has built the adapter that refreshClipList
	 * in onServiceConnected fills.
	 */
	private void initTitleSwitch(){
		this.downloadConnection = new ServiceConnection(){
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				downloadService = DownloadService.DownloadServiceStub.asInterface(service);
				refreshClipList();
				LogUtil.debug("LVLocalImagesPerCameraActivity", "download service connected");
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				downloadService = null;
				LogUtil.debug("LVLocalImagesPerCameraActivity", "download service unconnected");
			}
		};
		bindService(new Intent(LVLocalImagesPerCameraActivity.this, LVClipDownloadService.class),
				this.downloadConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Does nothing when cameraId is null or empty. Otherwise the service returns a JSON array
	 * string of task objects for this camera; a remote failure or malformed JSON is logged and
	 * leaves the adapter's data unchanged.
	 */
	private void refreshClipList() {
		try {
			if (!TextUtils.isEmpty(cameraId)) {
				String ret = downloadService.getTaskStatus(cameraId);
		        JSONArray clip_array = new JSONArray(ret);
		        JSONArray filter_array = new JSONArray();
		        for(int i=0; i<clip_array.length(); i++)
		        {
		        	JSONObject clip_info = (JSONObject)(clip_array.get(i));
		        	// begin and end bracket the file's base name: for /d/abc.jpg begin is 2 and
		        	// end is 6, so end-begin is the name length plus one.
		        	int begin = clip_info.optString("file_path").lastIndexOf("/");
		    		int end = clip_info.optString("file_path").lastIndexOf(".");
		    		// An entry is dropped only when its path lacks the mobile value and its base
		    		// name has 20 or more characters (end-begin of at least 21); all other entries
		    		// are kept.
		    		if(!clip_info.optString("file_path").contains(mobile) && (end-begin)>=21){
		    			continue;
		    		} 
		        	filter_array.put(clip_info);
		        }
				this.imagesAdapter.setDataArray(filter_array);
				imagesAdapter.notifyDataSetChanged();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void setUIHandler() {
		this.cameraNameView = (TextView)this.findViewById(R.id.camera_name);
		this.cameraNameView.setText(this.cameraName);
		this.imagesGrid = (GridView)this.findViewById(R.id.local_images_grid);

		this.weixinLayout = (LinearLayout) this.findViewById(R.id.layout_weixin);
		this.pengyouquanLayout = (LinearLayout) this.findViewById(R.id.layout_pengyouquan);
		this.weiboLayout = (LinearLayout) this.findViewById(R.id.layout_weibo);
		this.clipsShareTv = (TextView) this.findViewById(R.id.clips_share_tv);
		// The adapter must exist before the service connects, since refreshClipList writes into
		// it.
		this.imagesAdapter = new LocalImageAdapter(LVLocalImagesPerCameraActivity.this, this.apiHandler);
		this.imagesAdapter.setDeleteListener(this);
		this.imagesGrid.setAdapter(this.imagesAdapter);
		this.shareItems = (RelativeLayout) findViewById(R.id.share_items);
		this.clipsShareLayout = (LinearLayout) findViewById(R.id.clips_share_layout);
		this.returnLayout2=(RelativeLayout) this.findViewById(R.id.return_layout);
		returnLayout2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onReturnKeyDown();
			}
		});
		
		// Tapping the share area only reveals the panel and raises it above the grid; sharing
		// happens in the buttons below.
		this.shareItems.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clipsShareLayout.setVisibility(View.VISIBLE);
				clipsShareLayout.bringToFront();
				
			}
		});
		initViews();
		this.weixinLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each share button passes its own index to shareSelected, then leaves delete and
				// edit mode and hides the panel.
				imagesAdapter.shareSelected(0);
				setDeleteMode(false);
				setItemsEditable(false);
				clipsShareLayout.setVisibility(View.GONE);
			}
		});
		this.pengyouquanLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imagesAdapter.shareSelected(1);
				setDeleteMode(false);
				setItemsEditable(false);
				clipsShareLayout.setVisibility(View.GONE);
			}
		});
		this.weiboLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imagesAdapter.shareSelected(2);
				setDeleteMode(false);
				setItemsEditable(false);
				clipsShareLayout.setVisibility(View.GONE);
			}
		});
		this.clipsShareTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the panel without sharing.
				clipsShareLayout.setVisibility(View.GONE);
				setDeleteMode(false);
				setItemsEditable(false);
				
			}
		});
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.cameraId = this.getIntent().getStringExtra("camera_id");
		this.cameraName = this.getIntent().getStringExtra("camera_name");
		this.mobile = ApiClient.getSettings(this).getString("mobile", "");
		this.setApiHandler();
		this.setUIHandler();
		// The message is handled after onCreate returns, which starts the service binding.
		this.apiHandler.obtainMessage(1).sendToTarget();
		applyCurrentTheme();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.local_images_per_camera;
	}
	
	@Override
	public void onReturnKeyDown() {
		super.onReturnKeyDown();
	}
	
	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
	}

	@Override
	protected void onDestroy() {
		this.unbindService(this.downloadConnection);
		super.onDestroy();
	}
	
	@Override
	protected void setAllItemsChecked(boolean checked) {
		this.imagesAdapter.selectAll(checked);
	}
	
	/**
	 * With true this deletes the adapter's selected items and broadcasts lelink2.refresh with
	 * fragment_id 4; false does nothing.
	 */
	@Override
	protected void setCheckBoxesVisible(boolean visible) {
		if(visible) {
			this.imagesAdapter.deleteSelected();
			Intent intent = new Intent("lelink2.refresh");
			intent.putExtra("fragment_id", 4);
			this.sendBroadcast(intent);
		}
	}	
	
	@Override
	protected void setItemsEditable(boolean editable) {
		this.actionBar2.setVisibility(editable?View.VISIBLE:View.GONE);
		this.imagesAdapter.setEditable(editable);	
	}
	
	@Override
	public void onDelete(JSONObject clipObj) {
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only request code 1 with RESULT_OK is handled: the returned file_path goes to the
    	// service's retryTask, then the list reloads and the refresh broadcast is sent. A missing
    	// path returns before super.onActivityResult.
    	if(requestCode==1 && resultCode==Activity.RESULT_OK){
    		String filePath = data.getStringExtra("file_path");
    		if(filePath==null) return;
    		try {
				this.downloadService.retryTask(filePath);
				this.refreshClipList();
				Intent intent = new Intent("lelink2.refresh");
				intent.putExtra("fragment_id", 4);
				this.sendBroadcast(intent);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
}
