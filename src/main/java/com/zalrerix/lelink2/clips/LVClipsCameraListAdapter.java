/*
 * Backs a camera list in which each row shows a camera's name, a snapshot and a detail arrow, and
 * a tap opens LVCameraClipsActivity for that camera. Rows are built from the inherited dataArray
 * of camera JSON objects, using the inherited inflater. An empty array still produces one row, a
 * "no cameras" tip, so getCount and getView must agree on that case. Per-row values are stored as
 * view tags while the row is bound, and the click listener reads them back from the tapped view,
 * so a recycled row always launches with its latest camera.
 */
package com.zalrerix.lelink2.clips;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.base.LVResourceManager;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.util.LVDrawableManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LVClipsCameraListAdapter extends LVBaseAdapter
{
		private Activity activity;
		private String localip;
		
	    public LVClipsCameraListAdapter(Activity activity, Handler view_handler)
	    {
	    	super(activity, view_handler);
	    	this.activity = activity;
	    }


	@Override
    public int getCount() {
    	// A null array gives 0 rows, an empty one gives 1 row for the placeholder tip, and
    	// otherwise there is one row per camera, so 3 cameras give 3.
    	return this.dataArray == null ? 0 : this.dataArray.length() == 0 ? 1 : this.dataArray.length();
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
	{
    	View rtn;
    	// The tip layout is inflated fresh each time and never taken from convertView, because it
    	// lacks the camera row's views.
    	if (position == 0 && this.dataArray.length() == 0)
    	{
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.null_list_tip, null);
            TextView tv = (TextView) layout.findViewById(R.id.null_list_item);
    		tv.setText(R.string.null_list_own_cameras); 
    		rtn = layout;
    	}
    	else
    	{
    		rtn = getItemView(position, convertView, parent);
    	}
    	return rtn;		
    }
    
    /**
     * Returns null if any required key such as camera_id or live_stream_server is missing, since
     * the JSONException is caught below.
     */
    public View getItemView(int position, View convertView, ViewGroup parent) 
    {
    	View v = null;
    	try
    	{
	    	JSONObject camera = (JSONObject)this.dataArray.get(position);
	    	// Only a camera row contains camera_snapshot, so a recycled tip view fails this check
	    	// and a new camera row is inflated.
	    	if (convertView != null &&
	    		convertView.findViewById(R.id.camera_snapshot) != null)
	    	{
	    		v = convertView;
	    	}
	    	else
	    	{
				v = inflater.inflate(R.layout.clips_camera, null);
	    	}

			TextView tv = (TextView)v.findViewById(R.id.camera_name);
			// An explicit JSON null for camera_name falls back to a fixed default name, and that
			// name is also what the detail screen receives.
			String t = (camera.get("camera_name") == JSONObject.NULL)?"看家宝":camera.getString("camera_name");
			tv.setText(t);
			v.setTag(R.id.camera_name, t);
			
			ImageView detail_indicator = (ImageView)v.findViewById(R.id.detail_indicator);
			LVResourceManager rm = LVResourceManager.getResourceManager(activity);
			rm.setImageResource(detail_indicator, "list_item_detail_indicator");
			
			ImageView iv = (ImageView)v.findViewById(R.id.camera_snapshot);
			
			v.setTag(R.id.camera_id, camera.getString("camera_id"));
			v.setTag(R.id.camera_ss_ip, camera.getString("live_stream_server"));
	
			// The local IP is looked up by camera_id each time the row is bound and kept in a tag.
			// The localip field is overwritten by every row, so it only ever holds the last bound
			// row's value.
			localip = BroadcastCameraIP.getInstance().GetCameraIp(camera.getString("camera_id"));

			v.setTag(R.id.camera_tv_local, localip);
			LVDrawableManager drawableManager = LVDrawableManager.getInstance();
		    drawableManager.showSnapshot(camera.getString("camera_id"),iv);
			
			// A listener is set on every bind, replacing the previous one. The v parameter is the
			// tapped row, whose tags hold the values bound most recently.
			v.setOnClickListener(new View.OnClickListener() 
			{
				@Override
		        public void onClick(View v) 
				{
					Intent intent = new Intent(activity, LVCameraClipsActivity.class);
					intent.putExtra("camera_id", (String)v.getTag(R.id.camera_id));
					intent.putExtra("camera_name", (String)v.getTag(R.id.camera_name));
					intent.putExtra("ss_ip", (String)v.getTag(R.id.camera_ss_ip));
					intent.putExtra("localip", (String)v.getTag(R.id.camera_tv_local));
					activity.startActivity(intent);
	            }
			});
    	}
    	catch (JSONException e)
    	{
    		e.printStackTrace();
    		v = null;
    	}
    	
    	return v;
    }
}
