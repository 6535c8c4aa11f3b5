/*
 * Shows each element of the inherited dataArray, itself a JSON array of media entries, as a list
 * row whose grid is filled by ImgAdapter. Tapping any cell opens LVLocalAllActivity with request
 * code 200, passing the row's array and its first entry's create_date.
 */
package com.zalrerix.lelink2.localnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.ViewHolder;
import com.zalrerix.lelink2.widget.DefinedServiceGrid;

import org.json.JSONArray;
import org.json.JSONException;

public class LVLocalAllAdapter extends LVBaseAdapter {

	private Context mContext;
	/**
	 * Reassigned on each getView; if the row is not a JSONArray, the previous value (null on the
	 * first call, giving an empty grid) is used.
	 */
	private JSONArray json;

	public LVLocalAllAdapter(Activity context, Handler viewHandler) {
		super(context, viewHandler);
		this.mContext = context;
	}

	@Override
	protected void setAdapterHandler() {
		super.setAdapterHandler();
	}

	@Override
	public int getCount() {
		return dataArray == null ? 0 : dataArray.length();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.localnew_listview_itme, null);
		}

		final DefinedServiceGrid mGridView = (DefinedServiceGrid) ViewHolder
				.get(convertView, R.id.local_item_gridview);

		try {
			this.json = dataArray.getJSONArray(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ImgAdapter adapter = new ImgAdapter(mContext, json);
		mGridView.setAdapter(adapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				try {
				Intent it_pic = new Intent(activity, LVLocalAllActivity.class);
				Bundle bundle = new Bundle();
				// Both branches store the same string, so the tapped cell does not change the
				// extras.
				if (pos == 0) {
					//时间分类入口
					bundle.putString("camera_id", dataArray.getJSONArray(position).toString());
				} else {
					//图片入口
					bundle.putString("camera_id", dataArray.getJSONArray(position).toString());
				} 
				// An empty row or a first entry without create_date throws here; the catch only
				// logs and no activity starts.
				bundle.putString("position",dataArray.getJSONArray(position).getJSONObject(0).getString("create_date").toString());
				bundle.putString("camera_name", "收藏的图片和录像");
				it_pic.putExtras(bundle);
				activity.startActivityForResult(it_pic, 200);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});

		return convertView;
	}
}
