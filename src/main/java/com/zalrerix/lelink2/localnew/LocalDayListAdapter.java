/*
 * Shows one list row per day: dataArray holds one JSONArray per day, and each row's
 * DefinedServiceGrid gets a LocalTimeGridAdapter over that day's items. A tap on any grid cell
 * reads the row's day array again and checks that its first item has a non-empty create_date. It
 * then starts LVLocalAllActivity for result with request code 200.
 */
package com.zalrerix.lelink2.localnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.ViewCache;
import com.zalrerix.lelink2.widget.DefinedServiceGrid;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalDayListAdapter extends LVBaseAdapter { 
	private Context context;
	private JSONArray dayArray;
	
	public LocalDayListAdapter(Activity activity, Handler handler) {
		super(activity, handler);
		this.context = activity; 
	}

	@Override
	public int getCount() {
		// A null dataArray yields no rows, so the list can be shown before any data is set.
		return dataArray == null ? 0 : dataArray.length();
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.localnew_listview_itme, null);
		}
		DefinedServiceGrid gridView = ViewCache.findCachedView(view,	R.id.local_item_gridview); 
		try {
			dayArray = dataArray.getJSONArray(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		// A new grid adapter is built on every bind, so a recycled row view never keeps the
		// previous day's cells.
		gridView.setAdapter(new LocalTimeGridAdapter(context, dayArray));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
			@Override  
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
				try {
					// Opens the whole day of this list row, whichever cell was tapped
					JSONArray jsonArray = (dataArray.getJSONArray(position));
					if (jsonArray != null && jsonArray.length() > 0) {
						// Only the day's first item is checked for create_date.
						if(!jsonArray.getJSONObject(0).has("create_date")){
							ToastUtil.show(context, "create_date not exist");
						}else{
						if(TextUtils.isEmpty(jsonArray.getJSONObject(0).getString("create_date"))){
							ToastUtil.show(context, "create_date null");
						}else{
							Intent intent = new Intent(activity,LVLocalAllActivity.class); 
							// The "camera_id" extra carries the whole day array serialized as JSON
							// text, not a single id.
							intent.putExtra("camera_id", jsonArray.toString());
							intent.putExtra("position", jsonArray.getJSONObject(0).getString("create_date").toString());
							intent.putExtra("camera_name", "收藏的图片和录像");
							activity.startActivityForResult(intent,200); 	
						}
						}
					}else{
						ToastUtil.show(context, "jsonArray null or size=0");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}); 
		return view;
	}

	 
}
