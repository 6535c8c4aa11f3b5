/*
 * Shows the clip download tasks of a bound download service and refreshes them once a second. The
 * refresh timer does not touch the UI itself: it posts message 1 to apiHandler, which runs on the
 * thread that created it. There the task list is fetched as JSON and handed to DownloadAdapter.
 * Messages 2 and 3 from the adapter pause or resume a URL and remove tasks. A delete mode swaps
 * the action bar, marks every entry as selectable and stops the refresh until it is cancelled.
 * Leaving the screen cancels the timer, drops queued refreshes and unbinds the service.
 */
package com.zalrerix.lelink2.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.util.LogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVClipDownloadManagerActivity extends BaseSecondaryActivity
		implements View.OnClickListener {

	private ListView downloadingListView = null;
	private DownloadAdapter downloadAdapter = null;

	private Handler apiHandler = null;
	private ServiceConnection serviceConnection = null;
	private DownloadService downloadService = null;

	private String logTag = "Lelink2.LVClipDownloadManagerActivity";

	private RelativeLayout returnButton = null;

	private RelativeLayout deleteActionBar;
	private Button confirmDeleteButton;
	private Button cancelDeleteButton;
	private ImageView deleteButton;
	private TextView selectAllButton;
	private Timer refreshTimer  = null;
	private TimerTask refreshTask = null;
	/**
	 * The refresh period is in milliseconds. The adapter receives it in whole seconds, so 1000
	 * becomes 1.
	 */
	private int refreshInterval = 1000;

	private JSONArray downloadingFiles = null;

	/**
	 * The list's original divider and its height are saved so they can be put back when the list
	 * fills up again after being empty.
	 */
	private Drawable listDivider = null;
	private int listDividerHeight = 0;
	/**
	 * This tracks whether the service is still bound, so onDestroy does not unbind it a second
	 * time after onReturnKeyDown has already done so.
	 */
	private boolean serviceBound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// apiHandler must exist before the adapter is built below, because the adapter receives it
		// in its constructor.
		setApiHandler();
		setUIHandler();

		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				downloadService = DownloadService.DownloadServiceStub.asInterface(service);
				LogUtil.debug(logTag, "download service connected");
				// Refreshing starts only once the service is connected, because each refresh calls
				// into downloadService.
				refreshTimer.schedule(refreshTask, 0, refreshInterval);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				downloadService = null;
				LogUtil.debug(logTag, "download service unconnected");
				if (refreshTimer != null)
					refreshTimer.cancel();
				// A cancelled Timer cannot take new tasks, and a TimerTask can only be scheduled
				// once. initViews creates a fresh pair so a later connection can schedule again.
				initViews();
			}
		};

		downloadingListView = (ListView) findViewById(R.id.downloading_list);
		downloadAdapter = new DownloadAdapter(this, apiHandler);
		downloadAdapter.setIntervalSeconds(refreshInterval / 1000);
		downloadingListView.setAdapter(downloadAdapter);
		listDivider = downloadingListView.getDivider();
		listDividerHeight = downloadingListView.getDividerHeight();

		deleteActionBar = (RelativeLayout)findViewById(R.id.delete_items_actionbar);
		confirmDeleteButton = (Button)findViewById(R.id.delete_items_confirm);
		cancelDeleteButton = (Button)findViewById(R.id.delete_items_cancel);
		deleteButton = (ImageView)findViewById(R.id.delete_button);
		selectAllButton = (TextView)findViewById(R.id.delete_all_text_button);
		confirmDeleteButton.setOnClickListener(this);
		cancelDeleteButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);

		// Binding happens last, after the views and the adapter exist, so the connection callback
		// has something to refresh.
		serviceBound = bindService(new Intent(this, LVClipDownloadService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.clip_download_manager;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.delete_items_confirm:
				downloadAdapter.deleteSelected();
				try {
					downloadService.stopService();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case R.id.delete_items_cancel:
				deleteActionBar.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				selectAllButton.setVisibility(View.GONE);
				initViews();
				// The Timer was cancelled when delete mode was entered, so initViews must create a
				// new timer and task before this schedule call.
				refreshTimer.schedule(refreshTask, 0, refreshInterval);

				try {
					downloadService.stopService();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case R.id.delete_button:
				// Refreshing is stopped while in delete mode, including refresh messages already
				// queued, so the marks set below are not overwritten by a fresh task list.
				if (refreshTimer != null) {
					refreshTimer.cancel();
				}
				if (apiHandler != null) {
					apiHandler.removeMessages(1);
				}
				deleteActionBar.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
				selectAllButton.setVisibility(View.VISIBLE);
				selectAllButton.setText(getString(R.string.select_all));
				try{
					if (downloadingFiles != null){
						int count = downloadingFiles.length();
						for (int x = 0; x < count; x++){
							JSONObject object = downloadingFiles.optJSONObject(x);
							// Each entry is flagged as selectable, isTaskPaused is called for its
							// URL if it has one, and its state is set to 23 before the adapter
							// redraws.
							object.put("selectable",true);
							String url = object.optString("url",null);
							if(url != null){
								downloadService.isTaskPaused(url);
							}
							object.put("state",23);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				downloadAdapter.setDataArray(downloadingFiles);
				downloadAdapter.notifyDataSetChanged();
				break;
			case R.id.delete_all_text_button:
				// The button's current label decides the toggle: if it reads select all, every
				// entry is marked selected and the label flips; otherwise every entry is cleared.
				if (selectAllButton.getText().toString().equals(getString(R.string.select_all))){
					selectAllButton.setText(getString(R.string.cancel_select_all));
					try {
						if (downloadingFiles != null){
							int count = downloadingFiles.length();
							for (int x = 0; x < count; x++){
								JSONObject object = downloadingFiles.optJSONObject(x);
								object.put("selected",true);
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}else{
					selectAllButton.setText(getString(R.string.select_all));
					try {
						if (downloadingFiles != null){
							int count = downloadingFiles.length();
							for (int x = 0; x < count; x++){
								JSONObject object = downloadingFiles.optJSONObject(x);
								object.put("selected",false);
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				downloadAdapter.setDataArray(downloadingFiles);
				downloadAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	protected void setApiHandler() {
		this.apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 comes from the refresh timer. Messages 2 and 3 carry a file command or
				// a list of URLs to remove.
				switch (msg.what) {
					case 1:
						initTitleSwitch();
						break;
					case 2:
						handleFileCommand(msg);
						break;
					case 3:
						deleteFiles(msg);
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void deleteFiles(Message msg){
		try{
			// msg.obj must be an ArrayList of task URLs. A wrong type or a null list lands in the
			// catch, and the list is still cleared below.
			ArrayList<String> filesList = (ArrayList<String>)msg.obj;
			for (String files:filesList) {
				downloadService.removeTask(files);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		downloadingFiles = null;
		downloadAdapter.setDataArray(downloadingFiles);
		downloadAdapter.notifyDataSetChanged();
		// Clicking cancel programmatically leaves delete mode and restarts the refresh with a new
		// timer.
		cancelDeleteButton.performClick();
	}

	// arg1 == 0 pauses the download of the given url, anything else resumes it
	private void handleFileCommand(Message msg) {
		String fileURL = (String) msg.obj;
		try {
			if (msg.arg1 == 0) {
				downloadService.isTaskPaused(fileURL);
			} else {
				downloadService.isTaskRunning(fileURL);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	protected void setUIHandler() {
		returnButton = (RelativeLayout)this.findViewById(R.id.return_button);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				onReturnKeyDown();
			}
		});
		initViews();
	}

	private void initViews(){
		// The task only posts a message, because it runs on the Timer's own thread and must not
		// touch views.
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				if (apiHandler != null) {
					Message msg = apiHandler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				}
			}
		};
		refreshTimer = new Timer();
	}
	private void initTitleSwitch() {
		try {
			// The argument true is passed to getTaskList. The returned string is parsed as a
			// JSONArray, so invalid JSON leaves the previous list on screen.
			String taskList = downloadService.getTaskList(true);
			downloadingFiles = new JSONArray(taskList);
			downloadAdapter.setDataArray(downloadingFiles);
			downloadAdapter.notifyDataSetChanged();

			// An empty list hides the divider. The saved divider is restored only when it is
			// currently missing, so it is not set again on every refresh.
			if (downloadingFiles.length() == 0){
				downloadingListView.setDivider(null);
			} else if (downloadingListView.getDivider() == null && listDivider != null) {
				downloadingListView.setDivider(listDivider);
				downloadingListView.setDividerHeight(listDividerHeight);
			}
			LogUtil.debug(logTag,"get downloading file list success with "+taskList);
		} catch (RemoteException e) {
			e.printStackTrace();
			LogUtil.debug(logTag,"get downloading file list failed with "+e.toString());

		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.debug(logTag,"get downloading file list failed with "+e.toString());

		}
	}

	public void onReturnKeyDown() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}

		if (apiHandler != null){
			apiHandler.removeMessages(1);
		}
		// serviceBound is cleared right after unbinding so onDestroy skips its own unbind.
		unbindService(serviceConnection);
		serviceBound = false;
		finish();
	}

	@Override
	protected void onDestroy() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		if (apiHandler != null) {
			apiHandler.removeMessages(1);
		}
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		super.onDestroy();
	}
}
