package com.zalrerix.lelink2.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVShowSnapshot;

import org.json.JSONException;

public class LVPublicCameraCategoryListAdapter extends LVBaseAdapter {
	private LVShowSnapshot ss = null;

	public LVPublicCameraCategoryListAdapter(Activity activity,
			Handler viewHandler) {
		super(activity, viewHandler);
		ss = LVShowSnapshot.getInstance();
	}

	public void setToRefreshImage(boolean refresh) {
		needsRefresh = refresh;
	}

	/**
	 * Row 0 is the entrance to all categories, so there is one more row than dataArray has entries,
	 * and row n maps to entry n-1. A null dataArray gives no rows.
	 */
	@Override
	public int getCount() {
		return dataArray == null ? 0 : dataArray.length() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is kept only when it was built for this same position. Otherwise a new
		// one is inflated.
		if (convertView != null
				&& convertView.getTag(R.id.item_position) != null
				&& position == ((Integer) convertView
						.getTag(R.id.item_position)).intValue()) {
			LogUtil.info("pubcamera", " reuseable item view exists");
		} else {
			LogUtil.info("pubcamera", " reuseable item view not found");
			View v = activity.getLayoutInflater().inflate(
					R.layout.public_camera_cat, null);
			v.setTag(R.id.item_position, position);

			ImageView iv = (ImageView) v.findViewById(R.id.cat_image);
			String url;
			try {

				if (position > 0) {
					// the first one is the entrance
					url = "http://api.camera-service.example:443/v1"
							+ dataArray.getJSONObject(position - 1).getString(
									"ico");
				} else {
					url = "http://api.camera-service.example:443/v1/category/ico/100000000000000000";
				}
				// replaceFirst drops only the "/v1" of the base, leaving the ico path as is. For
				// example, base "…/v1" plus "/a/b" becomes "…/a/b".
				url = url.replaceFirst("/v1", "");
				v.setTag(R.id.url_category, url);
				LogUtil.info("pubcamera", "try to get public camera cat's image with url "
						+ url);
				// position=0 is the entrance
				if (position > 0) {
					ss.loadPicToImageView(url,
							R.drawable.category_all_default, iv);
				}
				else{
					// The entrance always shows the local default image. Its URL is still stored
					// for the click message.
					ss.loadPicToImageView(R.drawable.category_all_default,iv);
				}
				if (position > 0) {
					TextView name = (TextView) v.findViewById(R.id.cat_name);
					name.setText(dataArray.getJSONObject(position - 1)
							.getString("category_name"));
				}
				if (position > 0) {
					v.setTag(R.id.category_id, dataArray
							.getJSONObject(position - 1).getString(
									"category_id"));
				} else {
					// "0" marks the entrance in the click message.
					v.setTag(R.id.category_id, "0");
				}
				// 点击对应的类别
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The message carries a String[2] with the category id first and the image
						// URL second.
						Message msg = handler
								.obtainMessage(3016);
						String[] object = new String[2];
						object[0] = (String) arg0
								.getTag(R.id.category_id);
						object[1] = (String) arg0
								.getTag(R.id.url_category);
						msg.obj = object;

						msg.sendToTarget();
					}
				});

			} catch (JSONException e) {

				// If a key is missing, the row is left partly filled but is still returned.
				e.printStackTrace();
			}
			convertView = v;
		}

		return convertView;
	}

}
