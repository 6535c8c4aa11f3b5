/*
 * Feeds the user's cameras, held as a JSON array in dataArray from LVBaseAdapter, into list rows
 * that show name, online state, snapshot and, on the first row, a guide animation. getCount and
 * getView turn an empty array into a single tip row, and getItemView binds every other row.
 * Per-camera values are stored as tags on the row view. The three click listeners read those tags
 * back at click time and start LVClipsListActivity with different extras.
 */
package com.zalrerix.lelink2.clipsnew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.LVUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class LVClipsCamerasListAdapter extends LVBaseAdapter {

	private Activity activity;
	/**
	 * Holds the animation last started by juageGuideState; each call replaces it.
	 */
	private AnimationDrawable redguide_drawable = null;

	public LVClipsCamerasListAdapter(Activity activity, Handler viewHandler) {
		super(activity, viewHandler);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null array gives no rows, and an empty one gives exactly one row so the tip can show:
		// length 0 gives 1, length 3 gives 3.
		return dataArray == null ? 0 : dataArray.length() == 0 ? 1 : dataArray
				.length();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;
		// The tip row is inflated fresh and convertView is ignored, so a recycled camera row never
		// carries the tip.
		if (position == 0 && dataArray.length() == 0) {
			view = (RelativeLayout) inflater.inflate(R.layout.null_list_tip,
					null);
			TextView tv = (TextView) view.findViewById(R.id.null_list_item);
			tv.setText(R.string.null_list_own_cameras);
		}

		else {
			view = getItemView(position, convertView, parent);
		}

		return view;
	}

	public View getItemView(final int position, View convertView,
			ViewGroup parent) {
		try {
			View convertV = convertView;
			// Position must be below dataArray.length(). Only the tip row goes past the data, and
			// getView handles it before this call.
			JSONObject camera = (JSONObject) dataArray.get(position);

			// A recycled view without camera_name, such as the tip row, is not a camera row and
			// must be inflated again.
			if (convertV == null
					|| convertV.findViewById(R.id.camera_name) == null) {
				convertV = inflater.inflate(R.layout.new_clips_camera, null);
			}
			TextView tv = (TextView) ViewHolder.get(convertV, R.id.camera_name);
			String camera_name = "";
			// A JSON null name falls back to a fixed default label; a missing key instead throws
			// JSONException, and the method returns null.
			if (camera.get("camera_name") == JSONObject.NULL) {
				camera_name = "看家宝";

			} else {
				camera_name = camera.getString("camera_name");
			}
			tv.setText(camera_name);
			convertV.setTag(R.id.camera_name, camera_name);
			ImageView detail_indicator = (ImageView) ViewHolder.get(convertV,
					R.id.detail_indicator);
			// A missing is_online key counts as online; when the key is present, only the exact
			// string "Y" keeps the camera online and any other value marks it offline.
			boolean is_online = true;
			if (camera.has("is_online")) {
				if (camera.getString("is_online").equals("Y")) {
					is_online = true;
				} else {
					is_online = false;
				}
			}
			if (!is_online) {
				detail_indicator
						.setImageResource(R.drawable.newclips_camera_offline);
			} else {
				themeManager.applyImage(detail_indicator,
						"newclips_camera_online");
			}
			// Values are kept as view tags because the listeners read them only when clicked, so
			// after a recycled view is rebound they reflect the current camera.
			convertV.setTag(R.id.camera_online, is_online);
			final View curV = convertV;
			ImageView iv = (ImageView) ViewHolder.get(convertV, R.id.camera_snapshot);
			convertV.setTag(R.id.camera_id, camera.getString("camera_id"));
			convertV.setTag(R.id.camera_ss_ip,
					camera.getString("live_stream_server"));
			convertV.setTag(R.id.app_version, camera.getString("app_version"));
			ImageView guide = (ImageView) ViewHolder.get(convertV, R.id.red_guide);
			// Only the first row may show the guide; other rows hide it explicitly because a
			// recycled view may still carry a visible one.
			if (position == 0) {
				juageGuideState(guide);
			} else {
				guide.setVisibility(RelativeLayout.GONE);
			}
			LVShowSnapshot showSnapshot = LVShowSnapshot.getInstance();
			showSnapshot.showSnapshot(camera.getString("camera_id"), iv);
			RelativeLayout cloudLayout = (RelativeLayout) ViewHolder.get(convertV,
					R.id.cloud_layout);

			RelativeLayout localLayout = (RelativeLayout) ViewHolder.get(convertV,
					R.id.local_layout);
			// The cloud area always opens the clip list, with see "2" and operation 0.
			cloudLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							LVClipsListActivity.class);
					intent.putExtra("camera_id",
							(String) curV.getTag(R.id.camera_id));
					intent.putExtra("see", "2");
					intent.putExtra("camera_name",
							(String) curV.getTag(R.id.camera_name));
					intent.putExtra("ss_ip",
							(String) curV.getTag(R.id.camera_ss_ip));
					intent.putExtra("operation", 0);
					intent.putExtra("app_version",
							(String) curV.getTag(R.id.app_version));
					activity.startActivity(intent);

				}
			});

			localLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The local area checks the stored online tag first; an offline camera only
					// gets a toast and nothing opens.
					if (!(Boolean) curV.getTag(R.id.camera_online)) {
						ToastUtil.showToast(activity, "摄像头不在线，请您稍后再试");
					} else {
						Intent intent = new Intent(activity,
								LVClipsListActivity.class);
						intent.putExtra("camera_id",
								(String) curV.getTag(R.id.camera_id));
						intent.putExtra("see", "3");
						intent.putExtra("camera_name",
								(String) curV.getTag(R.id.camera_name));

						intent.putExtra("ss_ip",
								(String) curV.getTag(R.id.camera_ss_ip));
						intent.putExtra("operation", 1);
						intent.putExtra("app_version",
								(String) curV.getTag(R.id.app_version));
						activity.startActivity(intent);
					}
				}
			});
			// Tapping the snapshot opens the list with see "1" and operation 2, whatever the
			// online state.
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							LVClipsListActivity.class);
					intent.putExtra("camera_id",
							(String) curV.getTag(R.id.camera_id));
					intent.putExtra("see", "1");

					intent.putExtra("camera_name",
							(String) curV.getTag(R.id.camera_name));
					intent.putExtra("ss_ip",
							(String) curV.getTag(R.id.camera_ss_ip));
					intent.putExtra("operation", 2);
					intent.putExtra("app_version",
							(String) curV.getTag(R.id.app_version));
					activity.startActivity(intent);

				}
			});
			return convertV;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Hides the guide view when LVUtil.juageShowGuide returns false; otherwise shows it, sets the
	 * red_guide drawable and starts it, which needs that drawable to be an AnimationDrawable or
	 * the cast fails.
	 */
	public void juageGuideState(ImageView view) {
		if (!LVUtil.juageShowGuide(activity)) {
			view.setVisibility(RelativeLayout.GONE);
		} else {
			view.setVisibility(RelativeLayout.VISIBLE);
			view.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.red_guide));
			redguide_drawable = (AnimationDrawable) view.getDrawable();
			redguide_drawable.start();
		}
	}
}
