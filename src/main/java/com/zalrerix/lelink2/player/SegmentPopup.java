/*
 * A full-screen, focusable popup that offers four options named 10, 20, 30 and 60 and marks the
 * selected one with a check. The constructor finds the views inside the passed content view, wires
 * each option's click, shows the check for index 0 and starts the slide-in and fade animations.
 * setSelected moves the check to a stored index. Tapping an option stores its index, updates the
 * checks, reports the index to the callback given to setCallback, and dismisses. Tapping the
 * shadow layout only dismisses. The callback must be set before an option can be tapped.
 */
package com.zalrerix.lelink2.player;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalrerix.lelink2.R;

public class SegmentPopup extends PopupWindow implements View.OnClickListener {
	
	
	private View rootView = null;
	private int selectedIndex = 0;
	private Context context;
	private LinearLayout contentLayout;// 菜单的整体布局
	private LinearLayout backgroundLayout;// 阴影的布局
	private LinearLayout segment10Option;
	private ImageView segment10Check;
	private LinearLayout segment20Option;
	private ImageView segment20Check;
	private LinearLayout segment30Option;
	private ImageView segment30Check;
	private LinearLayout segment60Option;
	private ImageView segment60Check;
	public interface SegmentCallback{
		public void onResult(int which);
	}
	private SegmentCallback callback;

	@SuppressWarnings("deprecation")
	public SegmentPopup(Context context, View parent) {
		// parent is the content view and fills the whole window.
		super(parent, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				true);
		this.context = context;
		this.rootView = parent;


		setOutsideTouchable(true);
		// A non-null background is what lets outside touches and the back key close a PopupWindow
		// on older Android versions.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);

		// initViews must run first, because startAnimations uses the layouts that it finds.
		initViews();
		initState();

		startAnimations();

	}

	/**
	 * The argument is the option index, 0 to 3. Any other value is stored, but the check marks
	 * stay as they were.
	 */
	public void setSelected(int vertical) {
		this.selectedIndex = vertical;
		updateChecks(vertical);
	}

	private void initViews() {

		backgroundLayout = (LinearLayout) rootView
				.findViewById(R.id.role_layout);
		 backgroundLayout.setOnClickListener(new View.OnClickListener() {
		
		  // A tap on the shadow layout closes the popup without reporting a result.
		  @Override public void onClick(View v) { dismiss(); } });
		 

		contentLayout = (LinearLayout) rootView.findViewById(R.id.windowLayout);
		segment10Option = (LinearLayout) rootView
				.findViewById(R.id.xunhang_segments_10_lly);
		segment10Check = (ImageView) rootView
				.findViewById(R.id.xunhang_10_select_iv);
		segment20Option = (LinearLayout) rootView
				.findViewById(R.id.xunhang_segments_20_lly);
		segment20Check = (ImageView) rootView
				.findViewById(R.id.xunhang_20_select_iv);
		
		segment30Option = (LinearLayout) rootView
				.findViewById(R.id.xunhang_segments_30_lly);
		segment30Check = (ImageView) rootView
				.findViewById(R.id.xunhang_30_select_iv);
		
		segment60Option = (LinearLayout) rootView
				.findViewById(R.id.xunhang_segments_60_lly);
		segment60Check = (ImageView) rootView
				.findViewById(R.id.xunhang_60_select_iv);

		segment10Option.setOnClickListener(this);
		segment20Option.setOnClickListener(this);
		segment30Option.setOnClickListener(this);
		segment60Option.setOnClickListener(this);
		// selectedIndex is still 0 here, so the 10 option shows as checked until setSelected is
		// called.
		updateChecks(selectedIndex);

	}

	private void updateChecks(int index) {

		// For an index from 0 to 3, exactly one check is visible. Any other index matches no case
		// and leaves visibility unchanged.
		switch(index){
		case 0:
			segment10Check.setVisibility(View.VISIBLE);
			segment20Check.setVisibility(View.GONE);
			segment30Check.setVisibility(View.GONE);
			segment60Check.setVisibility(View.GONE);
			break;
		case 1:
			segment10Check.setVisibility(View.GONE);
			segment20Check.setVisibility(View.VISIBLE);
			segment30Check.setVisibility(View.GONE);
			segment60Check.setVisibility(View.GONE);
			break;
		case 2:
			segment10Check.setVisibility(View.GONE);
			segment20Check.setVisibility(View.GONE);
			segment30Check.setVisibility(View.VISIBLE);
			segment60Check.setVisibility(View.GONE);
			break;
		case 3:
			segment10Check.setVisibility(View.GONE);
			segment20Check.setVisibility(View.GONE);
			segment30Check.setVisibility(View.GONE);
			segment60Check.setVisibility(View.VISIBLE);
			break;

		}
	}

	private void startAnimations() {

		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.bottom_in);
		contentLayout.startAnimation(animation);

		Animation animation2 = AnimationUtils.loadAnimation(context,
				R.anim.in_disappear);
		backgroundLayout.startAnimation(animation2);
	}

	private void initState() {


	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.xunhang_segments_10_lly:
			selectedIndex = 0;
			updateChecks(selectedIndex);
			// The callback receives the index, not the option's number. For example, tapping the
			// 60 option reports 3.
			callback.onResult(selectedIndex);
			dismiss();
			break;
		case R.id.xunhang_segments_20_lly:
			selectedIndex = 1;
			updateChecks(selectedIndex);
			callback.onResult(selectedIndex);
			dismiss();
			break;
		case R.id.xunhang_segments_30_lly:
			selectedIndex = 2;
			updateChecks(selectedIndex);
			callback.onResult(selectedIndex);
			dismiss();
			break;
		case R.id.xunhang_segments_60_lly:
			selectedIndex = 3;
			updateChecks(selectedIndex);
			callback.onResult(selectedIndex);
			dismiss();
			break;

		default:
			break;
		}
	}

	public void setCallback(SegmentCallback callback) {
		this.callback = callback;
	}

}
