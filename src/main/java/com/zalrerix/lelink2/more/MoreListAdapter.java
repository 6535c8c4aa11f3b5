/*
 * Builds the rows of a fixed menu list from two parallel arrays, one of icon resources and one of
 * label resources, and asks the server for the user's own cameras. The camera reply arrives on
 * handler6, which sets showExpireWarning and storageFlag and then redraws the list. A row click
 * does not act directly: it posts a message with what 1 and the row position in arg1 to the
 * handler passed to the constructor. When the stored login flag is set, the first menu entry is
 * removed from both arrays.
 */
package com.zalrerix.lelink2.more;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.CameraSelfRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreListAdapter extends LVBaseAdapter {
	private Context context;
	/**
	 * Set by handleCamerasResponse; true only when a camera with storage flag "Y" has at most 30
	 * days left.
	 */
	public boolean showExpireWarning = false;
	/**
	 * Holds the storage flag of the camera processed last. A camera with no "storage" key counts
	 * as "Y".
	 */
	public String storageFlag = "Y";

	/**
	 * Receives the camera-list reply. Only what 1004 is handled, which matches the code given to
	 * HttpResponse2 in loadSelfCameras.
	 */
	Handler handler6 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1004:
				handleCamerasResponse(msg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	public MoreListAdapter(Activity context, Handler handler) {
		super(context, handler);
		this.context = context;
		
        // Field initializers run before this constructor body, so icons and labels are already
        // full here. Example: with the flag set, the five entries become four, and the
        // change-password item at index 0 is gone from both arrays, which keeps them aligned.
        boolean lastLenovoLogin = ApiClient.getSettings(context).getBoolean("lastLenovoLogin", false);
        if (lastLenovoLogin) {
        	// 第一项是修改密码
        	icons = Arrays.copyOfRange(icons, 1, icons.length);
        	labels = Arrays.copyOfRange(labels, 1, labels.length);
		}
        
        // Starts the request from the constructor, so each new adapter refetches cameras and may
        // change the warning after the first draw.
        loadSelfCameras();
	}
	
	private int[] icons = { R.drawable.mine_modify_password,R. drawable.mine_update,
			R.drawable. mine_help_advice,R. drawable.mine_setting, R.drawable.mine_about };

	  private int[] labels = { R.string.more_change_password, R.string.more_new_version, R.string.more_feedback,
	    R.string.more_network_setting, R.string.more_about };

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.more_item, null);
		}
		ImageView imageview = (ImageView) convertView.findViewById(R.id.more_item_icon);
		imageview.setImageResource(icons[position]);
		TextView label = (TextView) convertView.findViewById(R.id.more_item_label);
		TextView tvDivider = (TextView)convertView.findViewById(R.id.list_divider);
		themeManager.applyBackground(tvDivider, "more_divider");
		
		// Forces every row, new or recycled, to 51dp high, and creates layout params when the
		// inflated view has none.
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
		if (lp != null) {
			lp.height = CommonUtils.dpToPx(activity, 51.0F);
		} else {
			lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(activity, 51.0F));
		}
		label.setText(labels[position]);
		convertView.setLayoutParams(lp);
		TextView listLabel = (TextView) convertView.findViewById(R.id.more_list_label);
		// The click listener reads the position from this tag rather than from getView's argument,
		// so a recycled row reports the position it shows now.
		convertView.setTag(R.id.item_position, position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag(R.id.item_position);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.arg1 = index;
				msg.sendToTarget();
			}
		});
		
		return convertView;
	}
	
	public void loadSelfCameras() {
		LogUtil.error("LVMoreListAdapter", "LVGetSelfCamerasRequest getSelfCameras:");
		CameraSelfRequest request = new CameraSelfRequest();
		HttpResponse2 response = new HttpResponse2(1004, 1);
		ApiClient.sendRequestWithAuth(handler6, request, response);
	}

	/**
	 * Walks the cameras in order. The first camera with flag "Y" and left_day at or below 30 sets
	 * the warning and stops the loop. Every other camera sets it to false. Example: [Y, 40 days],
	 * [Y, 12 days] ends as true; [Y, 12 days], [N, 5 days] also ends as true because it stops at
	 * the first; [Y, 40 days] alone ends as false. A missing "cameras" or "left_time" key ends the
	 * loop in the catch.
	 */
	private void handleCamerasResponse(Message msg) {
		if (isSuccess(msg)) {
			HttpResponse2 response = (HttpResponse2) msg.obj;

			try {
				JSONObject data = response.getJson();
				JSONArray cameraArray = data.getJSONArray("cameras");

				for (int i = 0; i < cameraArray.length(); i++) {
					JSONObject camera = cameraArray.getJSONObject(i);
					// Each camera's flag is also saved in settings under "storage" plus its
					// camera_id.
					if (camera.has("storage")) {
						storageFlag = camera.getString("storage");
						if (ApiClient.getSettings(activity) != null) {
							ApiClient.getSettings(activity).edit()
									.putString("storage" + camera.getString("camera_id"), storageFlag).commit();
						}
					} else {
						storageFlag = "Y";
					}
					JSONObject leftTimeObject = camera.getJSONObject("left_time");
					String leftTime = leftTimeObject.getString("left_day");

					if (storageFlag.equals("Y")) {
						if (Integer.valueOf(leftTime).intValue() <= 30) {
							showExpireWarning = true;
							notifyDataSetChanged();
							return;
						} else {
							showExpireWarning = false;
							notifyDataSetChanged();
						}
					} else {
						showExpireWarning = false;
						notifyDataSetChanged();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A reply counts as a success only when arg1 is 200 and arg2 is 2000.
	 */
	protected boolean isSuccess(Message msg) {
		return msg.arg1 == 200 && msg.arg2 == 2000;
	}
}
