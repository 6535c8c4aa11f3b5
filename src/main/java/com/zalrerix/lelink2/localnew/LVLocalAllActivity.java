/*
 * Shows local media entries for one download position in a grid, filled from a bound remote
 * download service, and lets the user share or delete selected entries. onCreate reads the intent
 * extras and the stored mobile setting, builds the handler and views, then posts message 1 so the
 * handler binds the service. Once it is connected, initTitleSwitch merges the service's task
 * status and task info into one list ordered by create_time, filters it and hands it to the
 * adapter. Add and remove messages and activity results call the service and then rebuild the list
 * the same way, while the share buttons act on the selection that updateSelection gathers from the
 * adapter's static lastItems.
 */
package com.zalrerix.lelink2.localnew;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.base.LVSingleDeleteAbleListActivity;
import com.zalrerix.lelink2.base.OnDeleteListener;
import com.zalrerix.lelink2.download.DownloadService;
import com.zalrerix.lelink2.download.LVClipDownloadService;
import com.zalrerix.lelink2.local.LocalVideoAdapter;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ShareHelper;
import com.zalrerix.lelink2.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVLocalAllActivity extends LVSingleDeleteAbleListActivity
		implements OnDeleteListener {

	private GridView gridView = null;

	private String cameraId = null;
	private String cameraName = null;
	/**
	 * Intent extra "position"; it is the key passed to every task status and task info query, and
	 * when it is empty initTitleSwitch leaves the grid untouched.
	 */
	private String position ;
	/**
	 * Stored "mobile" setting, read once in onCreate; initTitleSwitch keeps any entry whose
	 * file_path contains it.
	 */
	private String mobile;
	private TextView cameraNameView = null;

	private ServiceConnection serviceConnection = null;
	private DownloadService downloadService = null;

	private final String logTag = "LVLocalImagesPerCameraActivity";
	private LocalImageAdapter adapter = null;

	private RelativeLayout returnLayout1 = null;

	private LinearLayout clipsShareLayout;
	private LinearLayout weixinLayout;
	private LinearLayout pengyouquanLayout;
	private LinearLayout weiboLayout;
	private TextView clipsShareTv;

	private RelativeLayout shareItems;

	/**
	 * Holds selected video entries only; updateSelection rebuilds it on each click of the share
	 * bar, and the share buttons then read it.
	 */
	private JSONArray selectedItems;

	@Override
	protected void setApiHandler() {
		// Message codes: 1 binds the download service, while 3011 and 3015 carry a path String in
		// obj for adding and removing a task.
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					bindDownloadService();
					break;
				case 3011:
					onAddMessage(msg);
					break;
				case 3015:
					onRemoveMessage(msg);
					break;
				}
			}
		};
	}

	/**
	 * Expects downloadService to be connected already; after the service call, the grid is rebuilt
	 * from fresh service data.
	 */
	private void onAddMessage(Message msg) {
		try {
			downloadService.canStart((String) msg.obj);
			initTitleSwitch();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void onRemoveMessage(Message msg) {
		try {
			downloadService.clearTask((String) msg.obj);
			initTitleSwitch();

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Precondition: downloadService is connected. Both service replies are parsed as JSON array
	 * strings, and a parse or remote failure is only logged, so the adapter keeps its previous
	 * data.
	 */
	private void initTitleSwitch() {
		try {
			if (!TextUtils.isEmpty(position)) {
				String taskStatus = downloadService.getTaskStatus(position);
				String taskInfo = downloadService.getTaskInfo(position);
				JSONArray taskStatusArray = new JSONArray(taskStatus);
				JSONArray taskInfoArray = new JSONArray(taskInfo);

				// Starts from a copy of the status entries in service order; only the info entries
				// are placed by create_time below.
				JSONArray taskArray = new JSONArray(taskStatusArray.toString());
				for (int i = 0; i < taskInfoArray.length(); i++) {
					JSONObject item = taskInfoArray.getJSONObject(i);
					
					// Insertion step: the info item goes before the first entry with a smaller
					// create_time, otherwise at the end. Example: times [30,10] and item 20; at
					// j=1, 20>10, the clone is [30,10], slot 1 becomes 20 and clone[1] moves to
					// slot 2, giving [30,20,10].
					if (taskArray.length() > 0) {
						for (int j = 0; j < taskArray.length(); j++) {
							JSONObject obj = taskArray.getJSONObject(j);
							if (item.getLong("create_time") > obj.getLong("create_time")) {
								// The clone keeps the old order, so each shifted entry can be
								// written one slot later without reading a slot that was already
								// overwritten.
								JSONArray clone = new JSONArray(taskArray.toString());
								taskArray.put(j, item);
								for (; j < clone.length(); ++j) {
									taskArray.put(j + 1, clone.getJSONObject(j));
								}
								break;
							} else if (j == taskArray.length() - 1) {
								taskArray.put(item);
								break;
							}
						}
					} else {
						taskArray.put(item);
					}
				}
				
				JSONArray array = new JSONArray();
				for (int i = 0; i < taskArray.length(); i++) {
					JSONObject item = (JSONObject) taskArray.get(i);
					// keep files whose path contains the user's mobile number or whose name is short
					int firstLine = item.optString("file_path").lastIndexOf("/") ;
					int lastLine = item.optString("file_path").lastIndexOf(".") ;
					if(item.optString("file_path").contains(mobile) || (lastLine - firstLine )<21){
						array.put(item);
					}
				}
				adapter.setDataArray(array);
				adapter.notifyDataSetChanged();
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the handler on message 1; the connection is kept in a field so onDestroy can
	 * unbind the same instance.
	 */
	private void bindDownloadService() {
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder ser) {
				// The binder is wrapped as the remote DownloadService interface, and the grid is
				// first filled here, once the service is available.
				downloadService = DownloadService.DownloadServiceStub.asInterface(ser);
				initTitleSwitch();
				LogUtil.debug(logTag, "download service connected");
			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				// Cleared on disconnect; onServiceConnected sets it again if the system reconnects
				// the binding.
				downloadService = null;
				LogUtil.debug(logTag, "download service unconnected");
			}
		};

		Intent intent = new Intent();
		intent.setClass(this, LVClipDownloadService.class);
		bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
	}

	@Override
	protected void setUIHandler() {
		cameraNameView = (TextView) findViewById(R.id.camera_name);
		cameraNameView.setText(cameraName);

		gridView = (GridView) findViewById(R.id.local_images_grid);
		clipsShareLayout = (LinearLayout) findViewById(R.id.clips_share_layout);
		weixinLayout = (LinearLayout) findViewById(R.id.layout_weixin);
		pengyouquanLayout = (LinearLayout) findViewById(R.id.layout_pengyouquan);
		weiboLayout = (LinearLayout) findViewById(R.id.layout_weibo);
		clipsShareTv = (TextView) findViewById(R.id.clips_share_tv);
		
		shareItems = (RelativeLayout) findViewById(R.id.share_items);
		// The adapter receives apiHandler, which is why onCreate calls setApiHandler first.
		adapter = new LocalImageAdapter(this, apiHandler);
		adapter.setDeleteListener(this);
		gridView.setAdapter(adapter);

		returnLayout1 = (RelativeLayout) findViewById(R.id.return_layout);
		returnLayout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onReturnKeyDown();
			}
		});

		shareItems.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cases by selection: images only, or exactly one video, opens the share panel;
				// images plus videos, no selection, or more than one video each show a toast
				// instead.
				updateSelection();
				if (hasSelectedImages && selectedItems.length() == 0) {
					clipsShareLayout.setVisibility(View.VISIBLE);
					clipsShareLayout.bringToFront();
				} else if (hasSelectedImages
						&& !(selectedItems.length() == 0)) {
					Toast.makeText(LVLocalAllActivity.this,
							"图片与录像无法共同分享", Toast.LENGTH_SHORT).show();
				}  else if (!hasSelectedImages && selectedItems.length() < 2
						&& selectedItems.length() > 0) {
					clipsShareLayout.setVisibility(View.VISIBLE);
					clipsShareLayout.bringToFront();
				} else if (!hasSelectedImages  && selectedItems.length() == 0) {
					Toast.makeText(LVLocalAllActivity.this,
							"请选择一个您要分享的内容", Toast.LENGTH_SHORT).show();
				} else if ((!hasSelectedImages) && selectedItems.length() > 1) {
					Toast.makeText(LVLocalAllActivity.this,
							"不支持分享多个视频", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		initViews();
		weixinLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Each share target dispatches the same way: images go through
					// adapter.shareSelected with an index (0 here, 1 for pengyouquan, 2 for
					// weibo), and a single video goes through shareImage or the weibo path.
					if (hasSelectedImages && selectedItems.length() == 0) {
						adapter.shareSelected(0);
					} else if (!hasSelectedImages
							&& selectedItems.length() < 2
							&& selectedItems.length() > 0) {
						shareImage(0);
					}
				} catch (Exception e) {
					e.getStackTrace();
				}

				// Whatever the share outcome, the screen leaves edit mode and hides the panel.
				setDeleteMode(false);
				setItemsEditable(false);
				clipsShareLayout.setVisibility(View.GONE);

			}
		});

		pengyouquanLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (hasSelectedImages && selectedItems.length() == 0) {
						adapter.shareSelected(1);
					} else if (!hasSelectedImages
							&& selectedItems.length() < 2
							&& selectedItems.length() > 0) {
						shareImage(1);
					}
				} catch (Exception e) {
					e.getStackTrace();
				}

				clipsShareLayout.setVisibility(View.GONE);
				setDeleteMode(false);
				setItemsEditable(false);
			}
		});

		weiboLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (hasSelectedImages && selectedItems.length() == 0) {
						adapter.shareSelected(2); // weibo
					} else if (!hasSelectedImages
							&& selectedItems.length() < 2
							&& selectedItems.length() > 0) {
						try {
							// Entries with video_duration are shared by clip_snapshot_url, others
							// by file_path; because updateSelection puts only video entries into
							// selectedItems, this branch takes the snapshot URL.
							String filename = selectedItems.getJSONObject(0).has("video_duration") ? 
									selectedItems.getJSONObject(0).getString("clip_snapshot_url"):
									selectedItems.getJSONObject(0).getString("file_path");
							
							// Either a false return or an exception shows the weibo failure toast.
							if (!shareHelper.shareToWeibo(filename, getString(R.string.share_dec_img),false)) {
									ToastUtil.show(LVLocalAllActivity.this,
											getString(R.string.share_weibo_failed));
							}
						} catch (Exception e) {
							ToastUtil.show(LVLocalAllActivity.this,
									getString(R.string.share_weibo_failed));
							LogUtil.debug("image_share", "share iamge to weibo failed with " + e.toString());
						}
					}
				} catch (Exception e) {
					e.getStackTrace();
				}

				setDeleteMode(false);
				setItemsEditable(false);
				clipsShareLayout.setVisibility(View.GONE);
			}
		});

		clipsShareTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setDeleteMode(false);
				setItemsEditable(false);
				clipsShareLayout.setVisibility(View.GONE);

			}
		});

	}

	private ShareHelper shareHelper = null;
	
	/**
	 * type is forwarded unchanged to shareToWeixin (0 from the weixin layout, 1 from the
	 * pengyouquan layout), and the file_path of the single selected entry is shared.
	 */
	private void shareImage(int type) {
		try {
			String filename = selectedItems.getJSONObject(0).optString("file_path");
			if (!shareHelper.shareToWeixin(type, filename)) {
				ToastUtil.show(LVLocalAllActivity.this,
						getString(R.string.share_weixin_failed));
			} else {
				// On success, the selection held in LocalVideoAdapter is reset to an empty array.
				LocalVideoAdapter.selectedClips = new JSONArray("[]");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private boolean hasSelectedImages = false;
	private boolean hasSelectedVideo = false;
	/**
	 * Reads LocalImageAdapter.lastItems: entries with video_duration count as videos and selected
	 * ones go into selectedItems, while the rest count as images. Any exception is swallowed,
	 * leaving the fields as far as they were filled.
	 */
	private void updateSelection() {
		try {
			selectedItems = new JSONArray();
			hasSelectedImages = false;
			JSONArray items = LocalImageAdapter.lastItems;
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).has("selected")
						&& items.getJSONObject(i).has("video_duration")) {
					if (items.getJSONObject(i).getBoolean("selected")) {
						// hasSelectedVideo ends up reflecting only the last video entry that has a
						// selected flag; the share decisions use selectedItems instead.
						hasSelectedVideo = true;
						selectedItems.put(items.getJSONObject(i));
					} else {
						hasSelectedVideo = false;
					}
				}
			}
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).has("selected")
						&& !items.getJSONObject(i).has("video_duration")) {
					if (items.getJSONObject(i).getBoolean("selected")) {
						hasSelectedImages = true;
						// Stops at the first selected image, so a later unselected image cannot
						// reset the flag.
						break;
					} else {
						hasSelectedImages = false;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareHelper = new ShareHelper(this);
		cameraId = getIntent().getStringExtra("camera_id");
		cameraName = getIntent().getStringExtra("camera_name");
		position = getIntent().getStringExtra("position");
		SharedPreferences setting = ApiClient.getSettings(getApplicationContext());
		mobile = setting.getString("mobile", "");
	
		
		// Order matters: the handler must exist before setUIHandler passes it to the adapter, and
		// message 1 is posted afterwards so binding runs through the handler.
		setApiHandler();
		setUIHandler();

		apiHandler.obtainMessage(1).sendToTarget();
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
		// Unbinds the connection created in bindDownloadService.
		unbindService(serviceConnection);

		super.onDestroy();
	}

	@Override
	protected void setAllItemsChecked(boolean checked) {
		adapter.selectAll(checked);

	}

	@Override
	protected void setCheckBoxesVisible(boolean visible) {
		// true deletes the adapter's selected items and broadcasts "lelink2.refresh" with
		// fragment_id 4; false does nothing.
		if (visible) {
			adapter.deleteSelected();
			Intent intent = new Intent("lelink2.refresh");
			intent.putExtra("fragment_id", 4);
			LVLocalAllActivity.this.sendBroadcast(intent);
		}
	}

	@Override
	protected void setItemsEditable(boolean editable) {
		actionBar2.setVisibility(editable ? View.VISIBLE : View.GONE);
		adapter.setEditable(editable);

	}

	@Override
	public void onDelete(JSONObject item) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled, and a result without file_path is
		// ignored.
		if(1 == requestCode && Activity.RESULT_OK == resultCode) {
			String filePath = data.getStringExtra("file_path");
			if(filePath == null) return ;
			try {
				// Paths ending in ".mp4" go to hasTask and any other path to retryTask; either way
				// the grid is rebuilt and the refresh broadcast is sent.
				if(filePath.endsWith(".mp4")) {
					downloadService.hasTask(filePath);
				} else {
					downloadService.retryTask(filePath);
				}
				
				initTitleSwitch();
				Intent intent = new Intent("lelink2.refresh");
				intent.putExtra("fragment_id", 4);
				LVLocalAllActivity.this.sendBroadcast(intent);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
