/*
 * A full-screen popup lets the user pick a start and an end time on two 24-hour TimePicker
 * widgets, then reports cancel or confirm through a callback. The constructor stores the four
 * starting values, and findView pushes them into the pickers and attaches listeners. Each listener
 * copies the new hour and minute into the fields and rebuilds the "HH:mm~HH:mm" label through
 * freshShowTime. Callers read the result back with the getters. The setters change only the
 * fields, so setTimePicker must follow them before the pickers move. setChooseModeCallback must be
 * called before either button is tapped, because onClick calls the callback directly.
 */
package com.zalrerix.lelink2.player;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrerix.lelink2.R;

public class ChooseDoubleTimePopupWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * Find view
	 */
	private LinearLayout role_layout;
	private TextView role_dianzhang_tv;
	private TextView role_dianyuan_tv;
	/**
	 * Find view
	 */
	private LinearLayout windowLayout;
	private View mRootView = null;
	private boolean isVertical = false;
	private Context context;

	private ChooseModeCallback mCitc;
	private TextView xunhang_double_time_cancel_tv;
	private TextView xunhang_double_time_show_tv;
	private TextView xunhang_double_time_ok_tv;

	private LinearLayout xunhang_horizontal_normal_lly;
	private TextView xunhang_horizontal_pressed_red_tv;
	private ImageView xunhang_horizontal_select_iv;
	private LinearLayout xunhang_vertical_normal_lly;
	private TextView xunhang_vertical_normal_tv;
	private ImageView xunhang_vertical_select_iv;

	/**
	 * 左右时间选择器
	 */
	private TimePicker xunhang_double_time_left_wheelview;
	private TimePicker xunhang_double_time_right_wheelview;
	/**
	 * 左右时间
	 */
	private int leftHour = 0;
	private int leftMinute = 0;
	private int rightHour = 0;
	private int rightMinute = 0;

	public ChooseDoubleTimePopupWindow(Context context, View mRootView, int leftHour, int leftMinute, int rightHour,
			int rightMinute) {
		// Focusable and MATCH_PARENT in both directions, so the popup covers the whole screen and
		// takes key and touch input.
		super(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.context = context;
		this.mRootView = mRootView;
		setOutsideTouchable(true);// 设置屏幕外可触摸。默认为false（即可取消）
		setBackgroundDrawable(new BitmapDrawable());// 背景空
		setFocusable(true);// 响应屏幕触摸事件

		// These must be assigned before findView, because findView copies them into the pickers.
		this.leftHour = leftHour;
		this.leftMinute = leftMinute;
		this.rightHour = rightHour;
		this.rightMinute = rightMinute;
		findView();
		initData();
		initAnim();
	}

	public void setLeftHour(int leftHour) {
		this.leftHour = leftHour;
	}

	public void setLeftMinute(int leftMinute) {
		this.leftMinute = leftMinute;
	}

	public void setRightHour(int rightHour) {
		this.rightHour = rightHour;
	}

	public void setRightMinute(int rightMinute) {
		this.rightMinute = rightMinute;
	}

	private void findView() {
		role_layout = (LinearLayout) mRootView.findViewById(R.id.role_layout);
		// The empty listener swallows taps on this layout; unlike the other two popups, tapping it
		// here does not dismiss.
		role_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		windowLayout = (LinearLayout) mRootView.findViewById(R.id.windowLayout);
		xunhang_double_time_cancel_tv = (TextView) mRootView.findViewById(R.id.xunhang_double_time_cancel_tv);
		xunhang_double_time_show_tv = (TextView) mRootView.findViewById(R.id.xunhang_double_time_show_tv);
		xunhang_double_time_ok_tv = (TextView) mRootView.findViewById(R.id.xunhang_double_time_ok_tv);

		xunhang_double_time_left_wheelview = (TimePicker) mRootView
				.findViewById(R.id.xunhang_double_time_left_wheelview);
		xunhang_double_time_right_wheelview = (TimePicker) mRootView
				.findViewById(R.id.xunhang_double_time_right_wheelview);

		// The pickers use 24-hour mode, so onTimeChanged reports hours 0–23 and the label needs no
		// AM/PM part.
		xunhang_double_time_left_wheelview.setIs24HourView(true);
		xunhang_double_time_right_wheelview.setIs24HourView(true);

		// These run before the listeners are attached, so they do not call freshShowTime.
		xunhang_double_time_left_wheelview.setCurrentHour(leftHour);
		xunhang_double_time_left_wheelview.setCurrentMinute(leftMinute);
		xunhang_double_time_right_wheelview.setCurrentHour(rightHour);
		xunhang_double_time_right_wheelview.setCurrentMinute(rightMinute);

		xunhang_double_time_left_wheelview.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				leftHour = hourOfDay;
				leftMinute = minute;
				freshShowTime();
			}
		});

		xunhang_double_time_right_wheelview.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				rightHour = hourOfDay;
				rightMinute = minute;
				freshShowTime();
			}
		});

		xunhang_double_time_cancel_tv.setOnClickListener(this);
		xunhang_double_time_ok_tv.setOnClickListener(this);

		NumberPickerStyler.styleNumberPickers(xunhang_double_time_left_wheelview);
		NumberPickerStyler.styleNumberPickers(xunhang_double_time_right_wheelview);
	}

	/**
	 * 刷新显示
	 */
	public void freshShowTime() {
		// Each value below 10 gets a leading 0, so left 9:5 and right 18:30 give "09:05~18:30",
		// while values of 10 or more are appended as they are.
		StringBuffer bffer = new StringBuffer();
		if (leftHour < 10) {
			bffer.append(0);
		}
		bffer.append(leftHour);
		bffer.append(":");
		if (leftMinute < 10) {
			bffer.append(0);
		}
		bffer.append(leftMinute);
		bffer.append("~");

		if (rightHour < 10) {
			bffer.append(0);
		}
		bffer.append(rightHour);
		bffer.append(":");
		if (rightMinute < 10) {
			bffer.append(0);
		}
		bffer.append(rightMinute);

		xunhang_double_time_show_tv.setText(bffer.toString());

	}

	/**
	 * This copies the fields back into the pickers; call it after the setters, which change only
	 * the fields.
	 */
	public void setTimePicker() {
		xunhang_double_time_left_wheelview.setCurrentHour(leftHour);
		xunhang_double_time_left_wheelview.setCurrentMinute(leftMinute);
		xunhang_double_time_left_wheelview.invalidate();
		xunhang_double_time_right_wheelview.setCurrentHour(rightHour);
		xunhang_double_time_right_wheelview.setCurrentMinute(rightMinute);
		xunhang_double_time_right_wheelview.invalidate();
	}

	public int getLeftHour() {
		return leftHour;
	}

	public int getLeftMinute() {
		return leftMinute;
	}

	public int getRightHour() {
		return rightHour;
	}

	public int getRightMinute() {
		return rightMinute;
	}

	/**
	 * This runs only from the constructor, so it starts the animations once per instance, before
	 * the popup is shown.
	 */
	private void initAnim() {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.in_downtoup);
		windowLayout.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(context, R.anim.in_disappear);
		role_layout.startAnimation(animation);
	}

	private void initData() {
	}

	/**
	 * The mode is 0 for cancel and 1 for confirm.
	 */
	public interface ChooseModeCallback {
		/**
		 * 0 取消 1 确定
		 * 
		 * @param mode
		 */
		public void result(int mode);
	}

	@Override
	public void onClick(View v) {
		// Cancel reports 0 and dismisses. Confirm reports 1 but does not dismiss, so the popup
		// stays open unless the callback's owner closes it.
		int viewId = v.getId();
		switch (viewId) {
		case R.id.xunhang_double_time_cancel_tv:
			mCitc.result(0);
			dismiss();
			break;
		case R.id.xunhang_double_time_ok_tv:
			mCitc.result(1);
			break;
		default:
			break;
		}
	}

	/**
	 * @param citc
	 *            the callback to set
	 */
	public void setChooseModeCallback(ChooseModeCallback citc) {
		this.mCitc = citc;
	}
}
