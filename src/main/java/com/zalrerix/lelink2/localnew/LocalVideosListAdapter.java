/*
 * Shows one list row per day of videos, each holding a grid. Each row's grid shows one day's
 * JSONArray from dataArray through LocalTimeGridAdapter. A cell tap opens
 * LVLocalVideosPerCameraActivity with an entry's create_date and a fixed title.
 */
package com.zalrerix.lelink2.localnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.local.LVLocalVideosPerCameraActivity;
import com.zalrerix.lelink2.util.ViewCache;
import com.zalrerix.lelink2.widget.DefinedServiceGrid;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalVideosListAdapter extends LVBaseAdapter{
	  /**
	   * Only used inside getView; each call replaces it with the current day's array.
	   */
	  private JSONArray rowArray = null;
      public LocalVideosListAdapter(Activity a, Handler apiHandler) {
		super(a, apiHandler);
	  }
	
	@Override
    public int getCount() {
		// A null array gives 0 rows and an empty array gives 1 row. For that single row
		// getJSONArray(0) throws, so the catch below clears the grid.
		return dataArray == null ? 0 : dataArray.length() == 0 ? 1 : dataArray.length();
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; later calls reuse convertView and only rebind its grid.
			convertView = LayoutInflater.from(activity).inflate(R.layout.localnew_listview_itme, null);
        } 
		DefinedServiceGrid local_gridview = (DefinedServiceGrid) ViewCache
				.findCachedView(convertView, R.id.local_item_gridview);
		
		try {
			rowArray = dataArray.getJSONArray(position);//每天的视频
			local_gridview.setAdapter(new LocalTimeGridAdapter(activity, rowArray));
			local_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index,
						long id) {
					
					try {
						Intent intent = new Intent(activity, LVLocalVideosPerCameraActivity.class);
						Bundle extras = new Bundle();
						if(index == 0) {
							// The camera_id extra carries a create_date. Index 0 and index 1 both
							// map to entry 0, and index 2 maps to entry 1. Past the end of the
							// day, getJSONObject throws JSONException, which is only logged.
							extras.putString("camera_id", dataArray.getJSONArray(position).getJSONObject(index).getString("create_date"));//当前天 数据
						}else {
							extras.putString("camera_id", dataArray.getJSONArray(position).getJSONObject(index - 1).getString("create_date"));	
						}
						
						extras.putString("camera_name", "收藏的录像");
						intent.putExtras(extras);
						activity.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	
			});
		} catch (JSONException e1) {
			// Clear the grid adapter and listener so a recycled convertView shows no earlier row.
			local_gridview.setAdapter(null);
			local_gridview.setOnItemClickListener(null);
			e1.printStackTrace();
		}
		return convertView;
	}

}
