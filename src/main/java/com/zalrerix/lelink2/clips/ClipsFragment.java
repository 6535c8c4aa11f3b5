/*
 * Lists the user's cameras for browsing clips. On activity creation it builds a Handler for API
 * replies, binds the list adapter, then requests the owned-camera list. The reply, with what code
 * 1011, loads the "cameras" JSON array into the adapter. On each resume, refreshLocal marks every
 * camera entry with a LAN address when SearchLocalCameras knows that camera, then redraws the list
 * on the handler's thread. setApiHandler must run before setUIHandler, because the adapter is
 * built with apiHandler.
 */
package com.zalrerix.lelink2.clips;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVGetOwnCamerasRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.fragments.LVBaseFragment;
import com.zalrerix.lelink2.offline.SearchLocalCameras;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipsFragment extends LVBaseFragment{
	private ListView camerasListView = null;
	private LVClipsCameraListAdapter clipsCameraListAdapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.clips, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		setFragmentId(3);
		// The handler has to exist before setUIHandler hands it to the adapter and before refresh
		// sends a request that replies to it.
		setApiHandler();
		setUIHandler();
		refresh(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setApiHandler() {
		// Each reply first hides the progress indicator, then validAPIResponseMessage drops
		// invalid replies before dispatch on msg.what.
		apiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {  
            	ClipsFragment.this.showWaitProgress(false, "");
            	if (!ClipsFragment.this.validAPIResponseMessage(msg))
            		return;
                
            	switch (msg.what) {
            	// 1011 matches the code that getOwnCameras puts in its LVHttpResponse.
            	case 1011:
            		ClipsFragment.this.handleGetOwnCamerasResponse(msg);
            		break;
            	default:
            		break;
            	}
            }
        };
	}
	
	private void handleGetOwnCamerasResponse(Message msg) {
		showWaitProgress(false, "");
		LVHttpResponse resp = (LVHttpResponse) msg.obj;
		
		try {
			// A missing "cameras" key throws JSONException, which is only printed, so the adapter
			// keeps its earlier data.
			JSONArray cameras = resp.getJSONData().getJSONArray("cameras");
			clipsCameraListAdapter.setDataArray(cameras);
			clipsCameraListAdapter.notifyDataSetChanged();
			camerasListView.invalidate();
			if (cameras.length() == 0)
				camerasListView.setDivider(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void refreshLocal(){
		int localNum = 0 ;
		// Any stale "localip" is removed first, so a camera that is no longer found on the LAN
		// loses its address.
		for (int i = 0; i < clipsCameraListAdapter.getCount(); i++) {
			try {
				JSONObject obj = clipsCameraListAdapter.getItemAt(i);
				if(obj.has("localip")){
					obj.remove("localip");
				}
				String cameraId = obj.getString("camera_id");
				SearchLocalCameras.LocalCameraEntity lce = SearchLocalCameras.getLocalCamera(cameraId);
				if(lce != null){
					obj.put("localip", lce.IpAddress.getHostAddress());
					localNum++;
				}
			} catch (Exception e) {						
			}
		}

		// The redraw is posted through apiHandler so that it runs on that handler's thread rather
		// than the caller's.
		if(localNum>0){
			apiHandler.post(
					new Runnable(){
						public void run(){
							clipsCameraListAdapter.notifyDataSetChanged();
							camerasListView.invalidate();
						}
					}
			);
		}else{
			apiHandler.post(
					new Runnable(){
						public void run(){
							clipsCameraListAdapter.notifyDataSetChanged();
							camerasListView.invalidate();
						}
					}
			);			
		}
			
	}
	@Override
	public void setUIHandler() {
		camerasListView = (ListView) getActivity().findViewById(R.id.clips_cameras_list);
		clipsCameraListAdapter = new LVClipsCameraListAdapter(getActivity(), apiHandler);
		camerasListView.setAdapter(clipsCameraListAdapter);
	}

	@Override
	public void onReturnKeyDown() {
	}
	
	@Override
	public void refresh(boolean showLoadingAnim) {
		showWaitProgress(showLoadingAnim, "");
		getOwnCameras();
	}
	
	private void getOwnCameras() {		
		LVGetOwnCamerasRequest req = new LVGetOwnCamerasRequest();
		// 1011 is the msg.what that handleMessage routes to handleGetOwnCamerasResponse.
		LVHttpResponse resp = new LVHttpResponse(1011, 1);
		LVAPI.execute(apiHandler, req, resp);
	}

	@Override
	public void enableSelectAll(boolean enable) {
	}

	@Override
	public void applyCurrentTheme() {
		clipsCameraListAdapter.notifyDataSetChanged();
	}

	@Override
	public void prepareToQuit() {
	}
	
    @Override
    public void onResume() {
    	// This needs the adapter that setUIHandler creates in onActivityCreated.
    	refreshLocal();
    	super.onResume();
    }

}
