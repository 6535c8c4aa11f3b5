/*
 * Hosts the More screen: it builds the menu list from LVMoreListAdapter, wires a logout button,
 * and turns menu taps into activity launches or a version check. Setup runs on each onStart.
 * setApiHandler must run before setUIHandler because the adapter and the logout request are given
 * apiHandler, which receives both item clicks (what 1) and the version reply (what 1039). The
 * version check compares the server's versionCode with the installed one. Once confirmed in the
 * dialog, it starts an UpdateApkThread that downloads into a kanjiabo folder on external storage
 * from the URL kept in new_version_url.
 */
package com.zalrerix.lelink2.more;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVClientVersionInfoRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.api.LVLogoutRequest;
import com.zalrerix.lelink2.fragments.LVBaseFragment;
import com.zalrerix.lelink2.main.LVMainActivity;
import com.zalrerix.lelink2.setting.LCAboutActivity;
import com.zalrerix.lelink2.setting.LCHelpAndFeedbackActivity;
import com.zalrerix.lelink2.setting.LCNetPreferenceActivity;
import com.zalrerix.lelink2.setting.LVModifyPasswordActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVDialogCallback;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.LVDialog;

import org.json.JSONObject;

public class LVMoreListFragment extends LVBaseFragment implements LVDialogCallback{

	/**
	 * Shared with LVMoreListAdapter, which posts it with the tapped row index in arg1.
	 */
	public static final int MSG_ITEM_CLICKED = 1;

	private ListView more_list = null;
	private ImageView more_root;
	private LVMoreListAdapter more_adapter = null;
	private Button logout_button = null;
	private LVDialog dialog = null;
	private String new_version_url = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout root's own layout params are ignored.
		return inflater.inflate(R.layout.more, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// setUIHandler hands apiHandler to the adapter and to the logout request, so the handler
		// must exist first; since this runs on every start, the adapter and its cameras request
		// are rebuilt each time.
		setApiHandler();
		setUIHandler();
		applyCurrentTheme();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setApiHandler() {
		// Each start replaces the handler; messages already queued for the previous one are still
		// delivered to it.
		apiHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_ITEM_CLICKED:
					LVMoreListFragment.this.processMoreItemClicked(msg.arg1);
					break;
				case 1039:
					LVMoreListFragment.this.handleGetCientVersionResponse(msg);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void setUIHandler() {

		more_list = (ListView) getActivity().findViewById(R.id.more_list);
		more_root = (ImageView) getActivity().findViewById(R.id.more_root);
		LVShowSnapshot ss = LVShowSnapshot.getInstance();
		ss.loadPicToImageView(R.drawable.more_bg_red, more_root);

		more_adapter = new LVMoreListAdapter(getActivity(), apiHandler);
		more_list.setAdapter(more_adapter);

		logout_button = (Button) getActivity().findViewById(R.id.logout_button);
		logout_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Logout

				LVLogoutRequest req = new LVLogoutRequest();
				// The logout reply carries what 1023, which apiHandler has no case for; the local
				// logout below runs at once without waiting for it.
				LVHttpResponse resp = new LVHttpResponse(1023);
				LVAPI.execute(apiHandler, req, resp);

				((LVMainActivity) getActivity()).logout();
			}
		});

		TextView more_list_divider_top = (TextView) getActivity().findViewById(R.id.more_list_divider_top);
		resourceManager.setBackgroundDrawable(more_list_divider_top, "more_divider");
	}

	@Override
	public void refresh(boolean showLoadingAnim) {

	}

	@Override
	public void onReturnKeyDown() {

	}

	private void processMoreItemClicked(int pos) {

		// Positions match the adapter's icon and label arrays: only 5 makes a network call, the
		// others open an activity, and unknown positions do nothing.
		switch (pos) {
		case 0: {
			Intent intent = new Intent(getActivity(), LCNetPreferenceActivity.class);
			getActivity().startActivity(intent);
			break;
		}
		case 1: {
			Intent intent = new Intent(getActivity(), LVModifyPasswordActivity.class);
			getActivity().startActivity(intent);
			break;
		}
		case 2: {
			// 服务续费
			Intent intent = new Intent(getActivity(), LVShoppingMallActivity.class);
			// An empty id is passed when renewal is opened from this menu.
			intent.putExtra("id", "");
			getActivity().startActivity(intent);
			break;
		}
		case 3: {
			// 服务续费记录
			Intent intent = new Intent(getActivity(), LVMyOrderAndRechargeCodeActivity.class);
			getActivity().startActivity(intent);
			break;
		}
		case 4: {
			// 服务续费交易明细

			Intent intent = new Intent(getActivity(), RenewalFeesParticularsActivity.class);
			getActivity().startActivity(intent);
			break;
		}
		case 5: {
			getClientVersion();
			break;
		}
		case 6: {
			Intent intent = new Intent(getActivity(), LCHelpAndFeedbackActivity.class);
			getActivity().startActivity(intent);
			break;
		}
		case 7: {
			Intent intent = new Intent(getActivity(), LCAboutActivity.class);
			getActivity().startActivity(intent);
			break;
		}
		default:
			break;
		}

	}

	private void getClientVersion() {

		// The wait indicator is cleared only in handleGetCientVersionResponse, so it stays until
		// the 1039 reply arrives.
		showWaitProgress(true, "");
		// An empty user_id is sent if none is saved.
		String user_id = LVAPI.getSettings(getActivity()).getString("user_id", "");
		LVClientVersionInfoRequest req = new LVClientVersionInfoRequest(user_id);
		LVHttpResponse resp = new LVHttpResponse(1039);
		LVAPI.execute(apiHandler, req, resp);
	}

	private void handleGetCientVersionResponse(Message msg) {
		showWaitProgress(false, "");
		// Accepts arg2 2000, which carries a version payload, or 4040, which is treated as already
		// up to date; any other pair shows the error text for that code pair.
		if (msg.arg1 == 200 &&
				(msg.arg2 == 2000 || msg.arg2==4040)) {
			if (msg.arg2==4040){
				ToastUtil.showToast(getActivity(), "当前已是最新版本");
			}else {
				LVHttpResponse resp = (LVHttpResponse) msg.obj;

				try {
					JSONObject version = resp.getJSONData().getJSONObject("version");
					PackageManager manager = getActivity().getPackageManager();
					PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
					Log.i("ABC", "info.versionCode" + info.versionCode + "info.versionName" + info.versionName);
                    LogUtil.info("MoreListFragment", version.toString());
                    // The payload nests a version object inside version, and only a strictly
                    // higher versionCode offers the update: server 12 against installed 11 shows
                    // the dialog, while 11 against 11 shows the up-to-date toast.
                    if (version.getJSONObject("version").getInt("versionCode") > info.versionCode) {
						// Appending a random query value makes each download URL differ from the
						// last.
						new_version_url = version.getString("url") +"?r="+Math.random();
						showDialog("当前版本: "+info.versionName+ "\r\n最新版本: " + version.getJSONObject("version").getString("versionName") + "\r\n\r\n更新内容: \r\n" +version.getJSONObject("version").getString("content")
								+ "\r\n\r\n点击确定下载最新版本！");
					} else {
						ToastUtil.showToast(getActivity(), "当前已是最新版本");
					}
				} catch (Exception e) {

                    // Any failure here, such as a missing key or a failed package lookup, ends in
                    // a warning log; the activity check covers a fragment that is already
                    // detached.
                    LogUtil.warn("MoreListFragment", e.toString());
                    if (getActivity() != null) {
                        ToastUtil.showToast(getActivity(), "检查更新失败");
                    }

                }
			}
		} else {
			ToastUtil.showToast(getActivity(), LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
		}
	}

	/**
	 * Cancel only dismisses the dialog; OK starts the download from the URL saved by the reply
	 * handler, then dismisses it.
	 */
	private void showDialog(String msg) {

		dialog = new LVDialog(getActivity());
		dialog.addButton(getResources().getString(R.string.local_image_delete_cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, getResources().getString(R.string.local_image_delete_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String filePath = Environment.getExternalStorageDirectory() + "/kanjiabo";
				new UpdateApkThread(new_version_url, filePath, "kjbAndroid.apk", getActivity()).start();
				dialog.dismiss();
			}
		});
		dialog.setTitle("新版本检测");
		dialog.setMessage(msg);
		dialog.show();
	}

	@Override
	public void dialogConfirmCallback() {
		String filePath = Environment.getExternalStorageDirectory() + "/kanjiabo";
		new UpdateApkThread(new_version_url, filePath, "kjbAndroid.apk", getActivity()).start();
	}

	@Override
	public void applyCurrentTheme() {
		// Runs on every start after setUIHandler and looks the button up again by id.
		Button b = (Button) getActivity().findViewById(R.id.logout_button);
		resourceManager.setBackgroundColor(b, "light_blue_button_color");
	}

	@Override
	public void prepareToQuit() {

	}
}
