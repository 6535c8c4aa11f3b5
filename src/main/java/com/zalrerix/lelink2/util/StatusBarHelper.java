package com.zalrerix.lelink2.util;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the system bars of a screen with a translucent status bar: a view of the status bar's
 * height at the top of the window carries the tint; the navigation bar takes its colour directly.
 */
public class StatusBarHelper {
	private final Activity activity;
	private View statusBarView;
	private boolean navigationBarTint = false;

	public StatusBarHelper(Activity activity) {
		this.activity = activity;
		if (Build.VERSION.SDK_INT >= 19) {
			statusBarView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					DensityUtil.getStatusBarHeight(activity));
			params.gravity = Gravity.TOP;
			statusBarView.setVisibility(View.GONE);
			((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarView, params);
		}
	}

	public void enableStatusBarTint(boolean enabled) {
		if (statusBarView != null) {
			statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void enableNavigationBarTint(boolean enabled) {
		navigationBarTint = enabled;
	}

	public void setTintColor(int color) {
		if (statusBarView != null) {
			statusBarView.setBackgroundColor(color);
		}
	}

	public void setTintDrawable(int resId) {
		if (statusBarView != null) {
			statusBarView.setBackgroundResource(resId);
		}
	}

	public void setNavigationBarTintColor(int color) {
		if (navigationBarTint && Build.VERSION.SDK_INT >= 21) {
			activity.getWindow().setNavigationBarColor(color);
		}
	}
}
