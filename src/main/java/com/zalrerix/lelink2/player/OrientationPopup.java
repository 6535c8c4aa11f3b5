/*
 * A full-screen, focusable popup for choosing between a horizontal and a vertical option, with a
 * check mark beside the current one. The constructor finds its views inside the passed content
 * view, wires the clicks, sets the checks from the vertical flag and starts the slide-in and fade
 * animations. Tapping an option updates the flag and the checks, reports 0 for horizontal or 1 for
 * vertical to the callback given to setCallback, and dismisses. Tapping the shadow layout only
 * dismisses. setCallback must be called before an option can be tapped.
 */
package com.zalrerix.lelink2.player;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrerix.lelink2.R;

public class OrientationPopup extends PopupWindow implements View.OnClickListener {
	
	
	private View rootView = null;
	private boolean vertical = false;
	private Context context;
	private LinearLayout contentLayout;// 菜单的整体布局
	private LinearLayout backgroundLayout;// 阴影的布局
	private LinearLayout horizontalOption;
	private ImageView horizontalCheck;
	private LinearLayout verticalOption;
	private ImageView verticalCheck;
	private TextView  horizontalText;
	private TextView  verticalText;
	public interface OrientationCallback{
		public void onResult(int which);
	}
	private OrientationCallback callback;

	@SuppressWarnings("deprecation")
	public OrientationPopup(Context context, View parent) {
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

		// initViews must run before startAnimations, which animates the layouts that initViews
		// looks up.
		initViews();
		initState();

		startAnimations();

	}

	/**
	 * Syncs the checks with a stored choice after construction; this does not notify the callback.
	 */
	public void setVertical(boolean vertical) {
		this.vertical = vertical;
		updateChecks(vertical);
	}

	private void initViews() {

		backgroundLayout = (LinearLayout) rootView
				.findViewById(R.id.role_layout);
		 // A tap on the shadow layout closes the popup without reporting a result.
		 backgroundLayout.setOnClickListener(new View.OnClickListener() {
		
		  @Override public void onClick(View v) { dismiss(); } });
		

		contentLayout = (LinearLayout) rootView.findViewById(R.id.windowLayout);
		horizontalOption = (LinearLayout) rootView
				.findViewById(R.id.xunhang_horizontal_normal_lly);
		horizontalCheck = (ImageView) rootView
				.findViewById(R.id.xunhang_horizontal_select_iv);
		verticalOption = (LinearLayout) rootView
				.findViewById(R.id.xunhang_vertical_normal_lly);
		verticalCheck = (ImageView) rootView
				.findViewById(R.id.xunhang_vertical_select_iv);
		
		horizontalText = (TextView) rootView.findViewById(R.id.xunhang_horizontal_pressed_red_tv);
		Drawable top5 = context.getResources().getDrawable(R.drawable.xunhang_horizontal_pressed_red);
		// setCompoundDrawables draws at the drawable's own bounds, so they are set by hand: 90 by
		// 90 pixels, placed left of the text.
		top5.setBounds(0, 0, 90, 90);
		horizontalText.setCompoundDrawables(top5, null, null, null);
		
		verticalText = (TextView) rootView.findViewById(R.id.xunhang_vertical_normal_tv);
		Drawable top6 = context.getResources().getDrawable(R.drawable.xunhang_vertical_normal);
		top6.setBounds(0, 0, 90, 90);
		verticalText.setCompoundDrawables(top6, null, null, null);

		horizontalOption.setOnClickListener(this);
		verticalOption.setOnClickListener(this);
		// vertical is still false at this point, so the horizontal check shows until setVertical
		// is called.
		updateChecks(vertical);

	}

	private void updateChecks(boolean vertical) {

		if (vertical) {
			horizontalCheck.setVisibility(View.GONE);
			verticalCheck.setVisibility(View.VISIBLE);
		} else {
			horizontalCheck.setVisibility(View.VISIBLE);
			verticalCheck.setVisibility(View.GONE);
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

		case R.id.xunhang_horizontal_normal_lly:
			vertical = false;
			updateChecks(vertical);
			// 0 stands for horizontal.
			callback.onResult(0);
			dismiss();
			break;
		case R.id.xunhang_vertical_normal_lly:
			vertical = true;
			updateChecks(vertical);
			callback.onResult(1);
			dismiss();
			break;

		default:
			break;
		}
	}

	public void setCallback(OrientationCallback callback) {
		this.callback = callback;
	}

}
