/*
 * Shows one labelled on/off switch per title and writes user toggles back into switchStates, which
 * the constructor stores by reference, so the caller's own list changes. titles and switchStates
 * are parallel lists indexed by row position, so switchStates needs an entry for every title.
 */
package com.zalrerix.lelink2.camera;

import android.app.Activity;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.Switch;
import com.zalrerix.lelink2.util.CommonUtils;

import java.util.ArrayList;

public class CameraVoiceReminderAdapter extends LVBaseAdapter {

	private ArrayList<String> titles;
	private ArrayList<Pair<Boolean, String>> switchStates;
	private boolean pendingRefresh = false;
	ViewHolder holder = null;

	public CameraVoiceReminderAdapter(Activity activity, Handler handler, ArrayList<String> titles, ArrayList<Pair<Boolean, String>> switchStates) {
		super(activity, handler);
		this.titles = titles;
		this.switchStates = switchStates;
	}

	@Override
	public int getCount() {
		return titles == null ? 0 : titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		holder = null;
		// A fresh row looks up its views once and stores them in a ViewHolder tag; a recycled row
		// reuses that tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.lcsetting_view_cameravoicereminder_item, null);
			holder.reminderLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_lcsetting_voice_reminder);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_lcsetting_voice_switch);
			holder.stateSwitchLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_state_switch_lly);
			holder.switchView = (Switch) convertView
					.findViewById(R.id.state_switch);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		String title = titles.get(position);
		holder.titleView.setText(title);

		String switchStateString = switchStates.get(position).second;

		// Null, empty or any value other than Y or y leaves the switch off.
		if (!CommonUtils.isNullOrEmptyText(switchStateString)
				&& switchStateString.equalsIgnoreCase("Y")) {
			holder.switchView.setChecked(true);
		} else {
			holder.switchView.setChecked(false);
		}

		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// setChecked above runs while a recycled row still carries the listener from its
				// previous position; checking isPressed ignores those programmatic changes, so
				// only a real tap updates switchStates, storing true with Y or N for this row.
				if (buttonView.isPressed()) { // 是否被点击生效
					if (isChecked) {
						switchStates.set(position, new Pair<Boolean, String>(
								true, "Y"));
					} else {
						switchStates.set(position, new Pair<Boolean, String>(
								true, "N"));
					}
				}
			}
		};
		holder.switchView.setOnCheckedChangeListener(onCheckedChangeListener);

		return convertView;
	}

	public class ViewHolder {
		public RelativeLayout reminderLayout;
		public TextView titleView;

		// 设置开关
		public LinearLayout stateSwitchLayout;
		public Switch switchView;

	}

}
