/*
 * Base for fragments that refresh on a broadcast, re-theme on a theme-change broadcast and show a
 * shared loading dialog. onActivityCreated registers both receivers and onDestroy unregisters
 * them, so subclasses get refresh and applyCurrentTheme calls between those two points. The
 * loading dialog is created on first use by showWaitProgress, and onDestroy dismisses and drops
 * it.
 */
package com.zalrerix.lelink2.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVResourceManager;
import com.zalrerix.lelink2.util.LogUtil;

public abstract class LVBaseFragment extends Fragment {

	protected Handler apiHandler = null;
	protected BroadcastReceiver refreshReceiver = null;
	protected int fragmentId = 0;
	private ConnectivityManager connectivityManager = null;
	private String type;
	private BroadcastReceiver themeChangeReceiver = null;

	protected LVResourceManager resourceManager = null;

	protected Dialog loadingDialog = null;
	protected String loadingDialogHint = "";
	protected RelativeLayout loading_bg = null;
	public boolean dataInited = false;

	abstract public void setApiHandler();

	abstract public void setUIHandler();

	/**
	 * Called by the refresh receiver with the broadcast's showLoadingAnim flag.
	 */
	abstract public void refresh(boolean showAnim);

	abstract public void prepareToQuit();

	abstract public void onReturnKeyDown();

	/**
	 * Called each time a ThemeChanged broadcast arrives.
	 */
	abstract public void applyCurrentTheme();

	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	protected void enableSelectAll(boolean enabled) {
	}

	protected void selectAll(boolean toBeSelected) {
	}

	protected void performActionOnSelection(boolean delete) {
	}

	public void setFragmentId(int fId) {
		fragmentId = fId;
	}

	public void setDataInitied(boolean inited) {
		dataInited = inited;
	}

	public boolean hasDataInited() {
		return dataInited;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Unregisters any receivers left from an earlier call, so a repeated onActivityCreated
		// does not register them twice.
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
		if (themeChangeReceiver != null) {
			getActivity().unregisterReceiver(themeChangeReceiver);
		}

		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// A fragment_id of 0, which is also the default when the extra is absent,
				// addresses every fragment. Any other id refreshes only the fragment whose
				// fragmentId matches it. showLoadingAnim defaults to true.
				int id = intent.getIntExtra("fragment_id", 0);
				boolean showAnim = intent.getBooleanExtra("showLoadingAnim", true);
				if (id == 0 || id == fragmentId) {
					refresh(showAnim);
				}
			}
		};

		getActivity().registerReceiver(refreshReceiver, new IntentFilter("lelink2.refresh"));

		// 获取网络连接管理器
		connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		resourceManager = LVResourceManager.getResourceManager(getActivity());

		themeChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				LogUtil.info("baseActivity", "theme change broadcast msg got");

				applyCurrentTheme();
			}
		};

		getActivity().registerReceiver(themeChangeReceiver, new IntentFilter("ThemeChanged"));

		LogUtil.info("baseActivity", "on activity created");

	}

	/**
	 * Only arg1 200 together with arg2 2000 counts as valid, and any other combination is
	 * rejected.
	 */
	protected boolean validAPIResponseMessage(Message msg) {
		boolean valid = false;
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			valid = true;
		}

		return valid;
	}

	protected void shortAlert(int msgId) {
		Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;

		// Each receiver is nulled after unregistering, so a later onActivityCreated or onDestroy
		// does not unregister it a second time.
		if (themeChangeReceiver != null) {
			getActivity().unregisterReceiver(themeChangeReceiver);
			themeChangeReceiver = null;
		}

		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}

		super.onDestroy();
	}

	/**
	 * Creates the dialog on first use. If getActivity() is null the dialog stays null and the call
	 * does nothing. Any exception thrown while showing or hiding is caught and ignored.
	 */
	protected void showWaitProgress(boolean show, String message) {

		try {
			if (loadingDialog == null) {
				createLoadingDialog();
			}

			if (loadingDialog != null) {
				if (show == false) {
					loadingDialog.dismiss();

					if (loading_bg != null) {
						loading_bg.setVisibility(View.GONE);
					}

				} else {
					if (loading_bg != null) {
						loading_bg.setVisibility(View.VISIBLE);
					}

					// The hint is kept in loadingDialogHint, so a dialog created later starts with
					// the last message.
					loadingDialogHint = message;
					TextView hint = (TextView) loadingDialog.findViewById(R.id.tipTextView);
					hint.setText(message);
					loadingDialog.show();
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Works like the two-argument form, but shifts the dialog vertically according to the y
	 * argument and lets exceptions propagate.
	 */
	protected void showWaitProgress(boolean show, String message, float x, float y) {

		if (loadingDialog == null) {
			createLoadingDialog();
		}
		if (loadingDialog == null) {
			return;
		}

		if (show == false) {
			loadingDialog.dismiss();
			if (loading_bg != null) {
				loading_bg.setVisibility(View.GONE);
			}

		} else {
			if (loading_bg != null) {
				loading_bg.setVisibility(View.VISIBLE);
			}

			loadingDialogHint = message;
			TextView hint = (TextView) loadingDialog.findViewById(R.id.tipTextView);
			hint.setText(message);

			Window win = loadingDialog.getWindow();
			WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getWidth();
			int h = wm.getDefaultDisplay().getHeight();

			DisplayMetrics metric = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metric);

			WindowManager.LayoutParams params = win.getAttributes();
			// Worked example: with screen height h 1920, y 1200 and density 3, params.y becomes
			// 1200 - 960 + 120 = 360. h / 2 is integer division.
			params.y = (int) ((int) (y - (h / 2)) + (40 * metric.density));// metric.density是屏幕密度
			win.setAttributes(params);
			loadingDialog.show();
		}
	}

	/**
	 * Builds a non-cancelable dialog from loading_dialog, with its frame animation started and the
	 * current hint set. loading_bg is looked up in the activity's layout and may be null, so
	 * callers check it before use.
	 */
	private void createLoadingDialog() {
		if (loadingDialog == null && getActivity() != null) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
			TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
			ImageView imageView = (ImageView) v.findViewById(R.id.dialog_image);
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
			animationDrawable.start();
			tipTextView.setText(loadingDialogHint);// 设置加载信息

			loadingDialog = new Dialog(getActivity(), R.style.loading_dialog);// 创建自定义样式dialog

			loadingDialog.setCancelable(false);
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			loading_bg = (RelativeLayout) getActivity().findViewById(R.id.loading_bg);
		}
	}

}
