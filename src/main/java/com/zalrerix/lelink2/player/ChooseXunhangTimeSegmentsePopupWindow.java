/*
 * A full-screen popup lists four options, whose views are named 10, 20, 30 and 60, tracks the
 * choice as selectedIndex 0–3 and shows a check image on the chosen row. setSelectedIndex and
 * onClick both update the index and then call setLogo, so the marker follows it. Tapping an option
 * stores its index, refreshes the marker, reports the index through the callback and dismisses the
 * window. Tapping role_layout dismisses without a report. The callback must be set before an
 * option is tapped.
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

import com.zalrerix.lelink2.R;

public class ChooseXunhangTimeSegmentsePopupWindow extends PopupWindow implements View.OnClickListener {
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
	 * 0 is the row whose views are named 10; this default makes that row marked at construction.
	 */
	private int selectedIndex = 0;
	private Context context;

	private ChooseModeCallback mCitc;

	private LinearLayout xunhang_horizontal_normal_lly;
	private ImageView xunhang_horizontal_select_iv;
	private LinearLayout xunhang_vertical_normal_lly;
	private ImageView xunhang_vertical_select_iv;
	private LinearLayout xunhang_segments_10_lly;
	private ImageView xunhang_10_select_iv;
	private LinearLayout xunhang_segments_20_lly;
	private ImageView xunhang_20_select_iv;
	private LinearLayout xunhang_segments_30_lly;
	private ImageView xunhang_30_select_iv;
	private LinearLayout xunhang_segments_60_lly;
	private ImageView xunhang_60_select_iv;

	public ChooseXunhangTimeSegmentsePopupWindow(Context context, View mRootView) {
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

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * An index outside 0–3 is still stored and returned by getSelectedIndex, but setLogo leaves
	 * the markers as they were; for example, 5 is stored while the old check stays visible.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		setLogo(selectedIndex);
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

		xunhang_segments_10_lly = (LinearLayout) mRootView.findViewById(R.id.xunhang_segments_10_lly);
		xunhang_10_select_iv = (ImageView) mRootView.findViewById(R.id.xunhang_10_select_iv);

		xunhang_segments_20_lly = (LinearLayout) mRootView.findViewById(R.id.xunhang_segments_20_lly);
		xunhang_20_select_iv = (ImageView) mRootView.findViewById(R.id.xunhang_20_select_iv);

		xunhang_segments_30_lly = (LinearLayout) mRootView.findViewById(R.id.xunhang_segments_30_lly);
		xunhang_30_select_iv = (ImageView) mRootView.findViewById(R.id.xunhang_30_select_iv);

		xunhang_segments_60_lly = (LinearLayout) mRootView.findViewById(R.id.xunhang_segments_60_lly);
		xunhang_60_select_iv = (ImageView) mRootView.findViewById(R.id.xunhang_60_select_iv);

		xunhang_segments_10_lly.setOnClickListener(this);
		xunhang_segments_20_lly.setOnClickListener(this);
		xunhang_segments_30_lly.setOnClickListener(this);
		xunhang_segments_60_lly.setOnClickListener(this);

		// This marks the row for the default index before the popup is first shown.
		setLogo(selectedIndex);
	}

	/**
	 * Each case from 0 to 3 shows one check image and hides the other three; any other value
	 * changes nothing.
	 */
	private void setLogo(int selectedIndex) {
		switch (selectedIndex) {
		case 0:
			xunhang_10_select_iv.setVisibility(View.VISIBLE);
			xunhang_20_select_iv.setVisibility(View.GONE);
			xunhang_30_select_iv.setVisibility(View.GONE);
			xunhang_60_select_iv.setVisibility(View.GONE);
			break;
		case 1:
			xunhang_10_select_iv.setVisibility(View.GONE);
			xunhang_20_select_iv.setVisibility(View.VISIBLE);
			xunhang_30_select_iv.setVisibility(View.GONE);
			xunhang_60_select_iv.setVisibility(View.GONE);
			break;
		case 2:
			xunhang_10_select_iv.setVisibility(View.GONE);
			xunhang_20_select_iv.setVisibility(View.GONE);
			xunhang_30_select_iv.setVisibility(View.VISIBLE);
			xunhang_60_select_iv.setVisibility(View.GONE);
			break;
		case 3:
			xunhang_10_select_iv.setVisibility(View.GONE);
			xunhang_20_select_iv.setVisibility(View.GONE);
			xunhang_30_select_iv.setVisibility(View.GONE);
			xunhang_60_select_iv.setVisibility(View.VISIBLE);
			break;

		default:
			break;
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
		 * 选中的时间段索引 0-3
		 * 
		 * @param mode
		 */
		public void result(int mode);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// The rows map to indices 10→0, 20→1, 30→2 and 60→3. The callback receives the index, not
		// the number in the view name, so the 60 row reports 3.
		case R.id.xunhang_segments_10_lly:
			selectedIndex = 0;
			setLogo(selectedIndex);
			// The index is stored and the marker refreshed before the callback, so
			// getSelectedIndex() already returns the new value inside it.
			mCitc.result(selectedIndex);
			dismiss();
			break;
		case R.id.xunhang_segments_20_lly:
			selectedIndex = 1;
			setLogo(selectedIndex);
			mCitc.result(selectedIndex);
			dismiss();
			break;
		case R.id.xunhang_segments_30_lly:
			selectedIndex = 2;
			setLogo(selectedIndex);
			mCitc.result(selectedIndex);
			dismiss();
			break;
		case R.id.xunhang_segments_60_lly:
			selectedIndex = 3;
			setLogo(selectedIndex);
			mCitc.result(selectedIndex);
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
