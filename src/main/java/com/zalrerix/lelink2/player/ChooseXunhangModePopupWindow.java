/*
 * A full-screen popup offers two options, horizontal and vertical, marks the current one with a
 * visible check image and reports the pick through a callback. isVertical is the shared state:
 * setVertical and onClick both update it and then call setLogo, so the marker matches it. Tapping
 * an option reports 0 for horizontal or 1 for vertical and dismisses the window. Tapping
 * role_layout dismisses without a report. The callback must be set before an option is tapped.
 */
package com.zalrerix.lelink2.player;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrerix.lelink2.R;

public class ChooseXunhangModePopupWindow extends PopupWindow implements View.OnClickListener {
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
	/**
	 * It defaults to false, so the horizontal option is marked when the popup is built.
	 */
	private boolean isVertical = false;
	private Context context;

	private ChooseModeCallback mCitc;

	private LinearLayout xunhang_horizontal_normal_lly;
	private ImageView xunhang_horizontal_select_iv;

	private LinearLayout xunhang_vertical_normal_lly;
	private ImageView xunhang_vertical_select_iv;
	private TextView xunhang_horizontal_pressed_red_tv;
	private TextView xunhang_vertical_normal_tv;

	public ChooseXunhangModePopupWindow(Context context, View mRootView) {
		super(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.context = context;
		this.mRootView = mRootView;
		setOutsideTouchable(true);// 设置屏幕外可触摸。默认为false（即可取消）
		setBackgroundDrawable(new BitmapDrawable());// 背景空
		setFocusable(true);// 响应屏幕触摸事件

		findView();
		initData();
		initAnim();
	}

	public boolean isVertical() {
		return isVertical;
	}

	/**
	 * Use this after construction to show an earlier choice; it refreshes the marker at once.
	 */
	public void setVertical(boolean isVertical) {
		this.isVertical = isVertical;
		setLogo(isVertical);
	}

	private void findView() {
		role_layout = (LinearLayout) mRootView.findViewById(R.id.role_layout);
		role_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		windowLayout = (LinearLayout) mRootView.findViewById(R.id.windowLayout);

		xunhang_horizontal_normal_lly = (LinearLayout) mRootView.findViewById(R.id.xunhang_horizontal_normal_lly);
		xunhang_horizontal_select_iv = (ImageView) mRootView.findViewById(R.id.xunhang_horizontal_select_iv);

		xunhang_vertical_normal_lly = (LinearLayout) mRootView.findViewById(R.id.xunhang_vertical_normal_lly);
		xunhang_vertical_select_iv = (ImageView) mRootView.findViewById(R.id.xunhang_vertical_select_iv);

		xunhang_horizontal_pressed_red_tv = (TextView) mRootView.findViewById(R.id.xunhang_horizontal_pressed_red_tv);
		// setCompoundDrawables draws the drawable with the bounds it already has, so the bounds
		// are set to 90×90 pixels first; without them it would have zero size.
		Drawable mDrawable1 = context.getResources().getDrawable(R.drawable.xunhang_horizontal_pressed_red);
		mDrawable1.setBounds(0, 0, 90, 90);
		xunhang_horizontal_pressed_red_tv.setCompoundDrawables(mDrawable1, null, null, null);

		xunhang_vertical_normal_tv = (TextView) mRootView.findViewById(R.id.xunhang_vertical_normal_tv);
		Drawable mDrawable2 = context.getResources().getDrawable(R.drawable.xunhang_vertical_normal);
		mDrawable2.setBounds(0, 0, 90, 90);
		xunhang_vertical_normal_tv.setCompoundDrawables(mDrawable2, null, null, null);

		xunhang_horizontal_normal_lly.setOnClickListener(this);
		xunhang_vertical_normal_lly.setOnClickListener(this);

		// This marks the option that matches the default state before the popup is first shown.
		setLogo(isVertical);
	}

	/**
	 * Exactly one of the two check images is visible: true shows the vertical one and hides the
	 * horizontal one, and false does the reverse.
	 */
	private void setLogo(boolean isVertical) {
		if (isVertical) {
			xunhang_horizontal_select_iv.setVisibility(View.GONE);
			xunhang_vertical_select_iv.setVisibility(View.VISIBLE);
		} else {
			xunhang_horizontal_select_iv.setVisibility(View.VISIBLE);
			xunhang_vertical_select_iv.setVisibility(View.GONE);
		}
	}

	private void initAnim() {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.in_downtoup);
		windowLayout.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(context, R.anim.in_disappear);
		role_layout.startAnimation(animation);
	}

	private void initData() {
	}

	public interface ChooseModeCallback {
		/**
		 * 0 水平 1 竖直
		 * 
		 * @param mode
		 */
		public void result(int mode);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.xunhang_horizontal_normal_lly:
			// The order is state, marker, callback, dismiss, so a callback that reads isVertical()
			// already sees the new value.
			isVertical = false;
			setLogo(isVertical);
			mCitc.result(0);
			dismiss();
			break;
		case R.id.xunhang_vertical_normal_lly:
			isVertical = true;
			setLogo(isVertical);
			mCitc.result(1);
			dismiss();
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
