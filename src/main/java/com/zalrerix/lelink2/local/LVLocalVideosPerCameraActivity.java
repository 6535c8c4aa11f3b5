/*
 * Lists the downloaded video clips of one camera in a grid backed by LocalVideoAdapter and lets
 * the user share a single selected clip. onCreate binds LVClipDownloadService directly, and on
 * connection the callback posts message 1, whose handler runs loadClips to fetch, filter and show
 * the camera's tasks. Handler message 3011 and a request-code-1 result both call the service and
 * reload. The selection lives in LocalVideoAdapter.selectedClips, which is reached through the
 * class name and is reset to an empty array after share attempts and in onDestroy. The shared flag
 * decides the result returned to the caller on exit.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.base.LVSingleDeleteAbleListActivity;
import com.zalrerix.lelink2.base.OnDeleteListener;
import com.zalrerix.lelink2.download.DownloadService;
import com.zalrerix.lelink2.download.LVClipDownloadService;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ShareHelper;
import com.zalrerix.lelink2.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVLocalVideosPerCameraActivity extends LVSingleDeleteAbleListActivity implements OnDeleteListener{
	private String cameraName = null;
	private String cameraId = null;
	private LocalVideoAdapter videosAdapter = null;
	private GridView videosGrid = null;
	private ImageView returnButton = null;
	private ServiceConnection downloadConnection = null;
	private DownloadService downloadService = null;
	private RelativeLayout shareItems;
	private LinearLayout clipsShareLayout;
	private LinearLayout weixinLayout;
	private LinearLayout pengyouquanLayout;
	private LinearLayout weiboLayout;
	private TextView clipsShareTv;
	/**
	 * Set once a 3011 message is handled; onReturnKeyDown then returns RESULT_OK instead of
	 * RESULT_CANCELED.
	 */
	private boolean shared = false;
	/**
	 * Created in onCreate before setUIHandler, so the share buttons can use it.
	 */
	private ShareHelper shareHelper = null;
	private String mobile;
	
	@Override
	protected void setApiHandler() {
		// Message 1 comes from onServiceConnected, so loadClips runs once the service is bound;
		// every message is then passed on to the default handling.
		this.apiHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch(message.what) {
				case 1: //download service connected
					loadClips(cameraId);
					break;
				case 3011:
					deleteClip(message);
					break;
				}
				super.handleMessage(message);
			}
		};
	}
	
	/**
	 * Casts message.obj to String and passes it to the service's canStart, reloads, and marks the
	 * visit as changed; needs a connected service.
	 */
	private void deleteClip(Message message){
		try {
			this.downloadService.canStart((String)message.obj);
			//refresh
			this.loadClips(cameraId);
			this.shared = true;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void setUIHandler() {
		((TextView)findViewById(R.id.camera_name)).setText(this.cameraName);
		this.clipsShareLayout = (LinearLayout) findViewById(R.id.clips_share_layout);
		this.weixinLayout = (LinearLayout) this.findViewById(R.id.layout_weixin);
		this.pengyouquanLayout = (LinearLayout) this.findViewById(R.id.layout_pengyouquan);
		this.weiboLayout = (LinearLayout) this.findViewById(R.id.layout_weibo);
		this.clipsShareTv = (TextView) this.findViewById(R.id.clips_share_tv);
		this.shareItems = (RelativeLayout) findViewById(R.id.share_items);
		this.returnButton = (ImageView) this.findViewById(R.id.return_button);
		this.videosGrid = (GridView) this.findViewById(R.id.local_images_grid);
		this.videosAdapter = new LocalVideoAdapter(this, this.apiHandler);
		this.videosAdapter.setDeleteListener(this);
		this.videosGrid.setAdapter(this.videosAdapter);
		initViews();
		this.returnButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onReturnKeyDown();
				
			}
		});
		// The panel opens only when exactly one clip is selected; with none, or with more than
		// one, a toast is shown and the panel stays hidden.
		this.shareItems.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(videosAdapter.selectedClips.length()>0 && videosAdapter.selectedClips.length()<2){
					clipsShareLayout.setVisibility(View.VISIBLE);
					clipsShareLayout.bringToFront();
				}
				else if(videosAdapter.selectedClips.length()==0){
					Toast.makeText(LVLocalVideosPerCameraActivity.this, "请选择一份录像", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(LVLocalVideosPerCameraActivity.this, "最多只可以分享一份录像", Toast.LENGTH_SHORT).show();
				}
			}
		});
		initViews();
		this.weixinLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareToWeixin(0);
			}
		});
		this.pengyouquanLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareToWeixin(1);
			}
		});
		this.weiboLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String imagePath = null;
					// A clip carrying video_duration is shared through its clip_snapshot_url, any
					// other through its local file_path. Only the first selected clip is used, and
					// the panel only opens when exactly one is selected.
					if(videosAdapter.selectedClips.getJSONObject(0).has("video_duration")){
						imagePath =videosAdapter.selectedClips.getJSONObject(0).getString("clip_snapshot_url") ;
					}
					else{	
						imagePath =videosAdapter.selectedClips.getJSONObject(0).getString("file_path") ;
					}
					boolean result = shareHelper.shareToWeibo(imagePath, LVLocalVideosPerCameraActivity.this.getString(R.string.share_dec_img), false);
					if(!result){
						ToastUtil.showToast(LVLocalVideosPerCameraActivity.this, LVLocalVideosPerCameraActivity.this.getString(R.string.share_weibo_failed));
					}
					// The selection is cleared after a share attempt whether it succeeded or not;
					// an exception skips this but still reaches the mode reset below.
					videosAdapter.selectedClips = new JSONArray("[]");
				} catch (Exception e) {
					ToastUtil.showToast(LVLocalVideosPerCameraActivity.this, LVLocalVideosPerCameraActivity.this.getString(R.string.share_weibo_failed));
				}
				// Whatever the outcome, delete and edit mode end and the panel closes.
				setDeleteMode(false);
				setItemsEditable(false);
				clipsShareLayout.setVisibility(View.GONE);
				
			}
		});
		this.clipsShareTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDeleteMode(false);
				setItemsEditable(false);
				clipsShareLayout.setVisibility(View.GONE);
				
			}
		});
	}
	
	/**
	 * scene is 0 from the first button and 1 from the second, passed unchanged to
	 * ShareHelper.shareToWeixin with the first selected clip's file_path. On success the selection
	 * is cleared, every item is unchecked and the panel hides; on failure only a toast appears. An
	 * exception, such as getJSONObject(0) on an empty selection, is logged and toasted instead.
	 */
	private void shareToWeixin(int scene){
		try {
			String imagePath = videosAdapter.selectedClips.getJSONObject(0).getString("file_path");
			boolean result = shareHelper.shareToWeixin(scene, imagePath);		
			if(!result){
				ToastUtil.showToast(LVLocalVideosPerCameraActivity.this, LVLocalVideosPerCameraActivity.this.getString(R.string.share_weixin_failed));
			}
			else{
				
				videosAdapter.selectedClips = new JSONArray("[]");
				videosAdapter.selectAll(false);
				clipsShareLayout.setVisibility(View.GONE);
				
			}
			// Runs on success and failure alike, so the next share starts from an empty selection.
			videosAdapter.selectedClips = new JSONArray("[]");

		} catch (Exception e) {
			LogUtil.debug("sharetoWX", "share to weixin failed " + e.toString());
			ToastUtil.showToast(LVLocalVideosPerCameraActivity.this, LVLocalVideosPerCameraActivity.this.getString(R.string.share_weixin_failed));
		} 
		setDeleteMode(false);
		setItemsEditable(false);
		clipsShareLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		shareHelper = new ShareHelper(this);
		this.cameraName = this.getIntent().getStringExtra("camera_name");
		this.cameraId = this.getIntent().getStringExtra("camera_id");
		this.mobile = ApiClient.getSettings(this).getString("mobile", "");
		this.setApiHandler();
		this.setUIHandler();
		// Binding starts after setUIHandler, so the adapter exists before loadClips can fill it.
		this.initTitleSwitch();
		applyCurrentTheme();
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.local_videos_per_camera;
	}
	
	@Override
	protected void applyCurrentTheme() {
		super.applyCurrentTheme();
	}
	
	private void initTitleSwitch(){
		this.downloadConnection = new ServiceConnection(){
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				downloadService = DownloadService.DownloadServiceStub.asInterface(service);
				if(apiHandler!=null){
	                Message _msg = apiHandler.obtainMessage();
	                _msg.what = 1;
	                _msg.sendToTarget();
				}
				LogUtil.debug("Lelink2.LVLocalVideosPerCameraActivity", "download service connected");
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				downloadService = null;
				LogUtil.debug("Lelink2.LVLocalVideosPerCameraActivity", "download service unconnected");
			}
		};
		bindService(new Intent(LVLocalVideosPerCameraActivity.this, LVClipDownloadService.class),
				this.downloadConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Skipped while the service is not connected. The tasks are fetched for the cameraId field and
	 * filtered as on the image screen: an entry is dropped only if its file_path lacks mobile and
	 * its base name, between the last '/' and the last '.', has 20 or more characters (for example
	 * begin 2 and end 23 gives 21). JSON or remote errors are logged and leave the grid unchanged.
	 */
	private void loadClips(String camera_id){
		if(this.downloadService!=null)
		{
			try {
				String ret = downloadService.getTaskInfo(this.cameraId);
				try {
			        JSONArray clip_array = new JSONArray(ret);
			        JSONArray filter_array = new JSONArray();
			        for(int i=0; i<clip_array.length(); i++)
			        {
			        	JSONObject clip_info = (JSONObject)(clip_array.get(i));
			        	int begin = clip_info.optString("file_path").lastIndexOf("/");
			    		int end = clip_info.optString("file_path").lastIndexOf(".");
			    		if(!clip_info.optString("file_path").contains(mobile) && (end-begin)>=21){
			    			continue;
			    		} 
			        	filter_array.put(clip_info);
			        }
			        this.videosAdapter.setDataArray(filter_array);
			        videosAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
	}
	@Override
	public void onReturnKeyDown() {
		try {
			// Unbinds only while still bound. Exceptions from unbinding are ignored so the activity
			// can still close.
			if(downloadConnection != null) unbindService(this.downloadConnection);
			downloadConnection = null;
		} catch (Exception e){}
		// RESULT_OK tells the caller that a 3011 message was handled during this visit.
		this.setResult(this.shared?Activity.RESULT_OK:Activity.RESULT_CANCELED);
		super.onReturnKeyDown();
	}

	@Override
	protected void setAllItemsChecked(boolean checked) {
		this.videosAdapter.selectAll(checked);
	}
	
	/**
	 * With true this deletes the selected clips and broadcasts lelink2.refresh with fragment_id 4;
	 * false does nothing.
	 */
	@Override
	protected void setCheckBoxesVisible(boolean visible) {
		if(visible) {
			this.videosAdapter.deleteSelected();
			Intent intent = new Intent("lelink2.refresh");
			intent.putExtra("fragment_id", 4);
			this.sendBroadcast(intent);
		}
	}
	
	@Override
	protected void setItemsEditable(boolean editable) {
		this.actionBar2.setVisibility(editable?View.VISIBLE:View.GONE);
		this.videosAdapter.setEditable(editable);
	}
	
	@Override
	public void onDelete(JSONObject clipObj) {
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only request code 1 with RESULT_OK is handled: the returned file_path goes to the
    	// service's hasTask, then the list reloads and the refresh broadcast is sent. A missing
    	// path returns before super.onActivityResult.
    	if(requestCode==1 && resultCode==Activity.RESULT_OK){
    		String filePath = data.getStringExtra("file_path");
    		if(filePath==null) return;
    		try {
				this.downloadService.hasTask(filePath);
				this.loadClips(cameraId);
				Intent intent = new Intent("lelink2.refresh");
				intent.putExtra("fragment_id", 4);
				this.sendBroadcast(intent);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	@Override
	protected void onDestroy(){
		super.onDestroy();
		try {
			// Guarded because onReturnKeyDown may already have unbound and nulled the connection.
			if(downloadConnection != null) unbindService(this.downloadConnection);
		} catch (Exception e){}
		downloadConnection = null;
		try {
			// selectedClips is static, so it is reset here to keep a selection from carrying over
			// into the next instance of this screen.
			LocalVideoAdapter.selectedClips = new JSONArray("[]");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
