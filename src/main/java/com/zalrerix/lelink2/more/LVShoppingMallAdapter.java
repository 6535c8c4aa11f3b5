/*
 * Shows each JSON item of dataArray as a shopping row with a name, title, subtitle and image
 * loaded from a URL. Row views are cached in a ViewHolder stored as the view's tag. Fields are
 * read with getString, which throws on a missing key. One missing field therefore stops the whole
 * bind, and the recycled row keeps its earlier content.
 */
package com.zalrerix.lelink2.more;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.LVShowSnapshot;

import org.json.JSONException;
import org.json.JSONObject;

public class LVShoppingMallAdapter extends LVBaseAdapter {

	private LVShowSnapshot ss = LVShowSnapshot.getInstance();

	public LVShoppingMallAdapter(Activity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows.
		return dataArray == null ? 0 : dataArray.length();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		

		ViewHolder mVH;
		if (null == convertView) {
			// The inflater is built from the inherited activity on each new row instead of being
			// reused from the base class.
			convertView = LayoutInflater.from(activity).inflate(R.layout.more_shoppingitem, null);
			mVH = new ViewHolder();
			mVH.img = (ImageView) convertView.findViewById(R.id.iv_cloudstorage);
			mVH.name = (TextView) convertView.findViewById(R.id.shopping_name);
			mVH.title = (TextView) convertView.findViewById(R.id.shopping_title);
			mVH.subtitle = (TextView) convertView.findViewById(R.id.shoppong_subtitle);
			mVH.confirm = (TextView) convertView.findViewById(R.id.shopping_confirm);
			convertView.setTag(mVH);
		}else {
			mVH = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject json = dataArray.getJSONObject(position);
			
			// All fields are read before any widget is set, so a missing key leaves every text
			// unchanged rather than a partial update.
			String name = json.getString("name");
			String title = json.getString("title");
			String subtitle = json.getString("subtitle");
			String imgUrl = json.getString("image_url");
			// The type value is discarded, but the call still throws if the key is absent, so an
			// item without type is not shown.
			json.getString("type");
			
			mVH.name.setText(name);
			mVH.title.setText(title);
			mVH.subtitle.setText(subtitle);
			// The image is requested only after all texts are set, and only when every required
			// key was present.
			ss.loadPicToImageView(imgUrl, mVH.img);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}


		
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
		TextView title;
		TextView subtitle;
		TextView confirm;
	}

}
