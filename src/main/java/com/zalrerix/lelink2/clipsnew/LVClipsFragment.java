/*
 * Shows the user's own cameras in a pull-to-refresh XListView and keeps that list current. The
 * camera list is fetched through LVAPI with code 1011, and apiHandler routes the reply to
 * handleGetOwnCamerasResponse, which loads the JSON array into LVClipsCamerasListAdapter. On
 * resume, refreshLocal marks cameras found by SearchLocalCameras with a localip key and redraws
 * the list. An optional banner is shown from stored preferences until the user closes it or opens
 * its details; after that, a flag keyed by the stored mobile value keeps it hidden.
 */
package com.zalrerix.lelink2.clipsnew;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVGetOwnCamerasRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.cameras.BannerDetailActivity;
import com.zalrerix.lelink2.cameras.CameraInfo;
import com.zalrerix.lelink2.fragments.LVBaseFragment;
import com.zalrerix.lelink2.fragments.MainFragment;
import com.zalrerix.lelink2.offline.SearchLocalCameras;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.maxwin.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVClipsFragment extends LVBaseFragment implements XListView.IXListViewListener {
	private XListView camerasListView = null;
	private LVClipsCamerasListAdapter camerasListAdapter = null;
	/**
	 * Formats the last-refresh time shown in the list header; it is created in onActivityCreated
	 * before the first request is sent.
	 */
	private SimpleDateFormat sf = null;
	private MainFragment mainFragment = null;
	private RelativeLayout banner_layout = null;
	private ImageView banner_iv = null;
	private ImageView close_iv = null;
	private ImageView showmore_iv = null;
	private CameraInfo bannerinfo = null;
	/**
	 * The list's own divider and its height, saved so they can be restored after an empty result
	 * removes the divider.
	 */
	private Drawable listDivider = null;
	private int listDividerHeight = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.new_clips, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFragmentId(3);

		// apiHandler must exist before setUIHandler, which passes it to the adapter, and sf must
		// exist before refresh, whose reply formats the time.
		setApiHandler();
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		setUIHandler();
		refresh(false);

	}

	public void setMainFragment(MainFragment f) {
		mainFragment = f;
	}

	@Override
	public void setApiHandler() {
		apiHandler = new Handler() {
			public void handleMessage(Message msg) {
				// 关闭等待框
				showWaitProgress(false, "");
				// The wait dialog closes for every message; a failed 1011 reply still stops the
				// pull-to-refresh header so it does not keep spinning.
				if (validAPIResponseMessage(msg)) {
					switch (msg.what) {
					case 1011:
						handleGetOwnCamerasResponse(msg);
						break;
					default:
						break;
					}
				} else if (msg.what == 1011) {
					camerasListView.stopRefresh();
				}
			}
		};
	}

	@Override
	public void setUIHandler() {
		camerasListView = (XListView) getActivity().findViewById(R.id.clips_cameras_list);
		listDivider = camerasListView.getDivider();
		listDividerHeight = camerasListView.getDividerHeight();
		camerasListAdapter = new LVClipsCamerasListAdapter(getActivity(), apiHandler);
		camerasListView.setAdapter(camerasListAdapter);
		camerasListView.setXListViewListener(this);
		// Only pull-down refresh is used, with no paging, so onLoadMore stays empty.
		camerasListView.setPullLoadEnable(false);
		camerasListView.setPullRefreshEnable(true);
		banner_layout = (RelativeLayout) this.getActivity().findViewById(R.id.banner_layout);
		banner_iv = (ImageView) this.getActivity().findViewById(R.id.banner_iv);
		close_iv = (ImageView) this.getActivity().findViewById(R.id.close_iv);
		close_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting the banner flag under a key suffixed with the stored mobile value keeps
				// the banner hidden for that account in later setShowBanner calls.
				LVAPI.getSettings(getActivity()).edit().putBoolean("HasShowedBanner"+LVAPI.getSettings(getActivity()).getString("mobile", ""), true).commit();
				banner_layout.setVisibility(RelativeLayout.GONE);
			}
		});
		showmore_iv = (ImageView) this.getActivity().findViewById(R.id.showmore_iv);
		showmore_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LVAPI.getSettings(getActivity()).edit().putBoolean("HasShowedBanner"+LVAPI.getSettings(getActivity()).getString("mobile", ""), true).commit();
				banner_layout.setVisibility(RelativeLayout.GONE);
				Intent intent=new Intent(getActivity(),BannerDetailActivity.class);
				Bundle bundle=new Bundle();
				// bannerinfo is whatever setShowBanner last loaded, and it is still null if
				// setShowBanner has not run.
				bundle.putSerializable("bannerinfo", bannerinfo);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
	}
	
	public void setShowBanner(){
		Boolean bShowBanner = LVAPI.getSettings(getActivity()).getBoolean("HasShowedBanner"+LVAPI.getSettings(getActivity()).getString("mobile", ""), false);
		bannerinfo = (CameraInfo) LVAPI.getObjFromPreferences(getActivity(), "banner_info"+LVAPI.getSettings(getActivity()).getString("mobile", ""));
		// The banner shows only when it has not been dismissed, stored info exists and its getIp
		// value is non-empty; that value is then passed on as the image source.
		if(!bShowBanner && bannerinfo != null && !TextUtils.isEmpty(bannerinfo.getIp())){
			banner_layout.setVisibility(RelativeLayout.VISIBLE);
			LVShowSnapshot.getInstance().loadPicToImageView(bannerinfo.getIp(), banner_iv);
		}else{
			banner_layout.setVisibility(RelativeLayout.GONE);
		}
	}

	@Override
	public void refresh(boolean showLoadingAnim) {
		// 刷新界面
		showWaitProgress(showLoadingAnim, "");
		getOwnCameras();
	}

	/**
	 * Recomputes localip on every item: a stale value is removed first, then set to the host
	 * address from SearchLocalCameras when that camera is found locally.
	 */
	public void refreshLocal() {
		int localNum = 0;
		for (int i = 0; i < camerasListAdapter.getCount(); i++) {
			// Any exception on an item, such as a missing camera_id, is swallowed so the remaining
			// items are still processed.
			try {
				JSONObject obj = camerasListAdapter.getItemAt(i);
				if (obj.has("localip"))
					obj.remove("localip");
				String cameraId = obj.getString("camera_id");
				SearchLocalCameras.LocalCameraEntity lce = SearchLocalCameras.getLocalCamera(cameraId);
				if (lce != null) {
					obj.put("localip", lce.IpAddress.getHostAddress());
					localNum++;
				}
			} catch (Exception ex) {
			}
		}
		// Either branch posts the same redraw to apiHandler, so it runs on the thread that owns
		// that handler.
		if (localNum > 0)
			apiHandler.post(new Runnable() {
				@Override
				public void run() {
					camerasListAdapter.notifyDataSetChanged();
					camerasListView.invalidate();
				}
			});
		else
			apiHandler.post(new Runnable() {
				@Override
				public void run() {
					camerasListAdapter.notifyDataSetChanged();
					camerasListView.invalidate();
				}
			});

	}

	/**
	 * 获取所有摄像头的信息
	 */
	private void getOwnCameras() {
		LVGetOwnCamerasRequest req = new LVGetOwnCamerasRequest();
		// Code 1011 is the value apiHandler matches to route the reply to
		// handleGetOwnCamerasResponse.
		LVHttpResponse resp = new LVHttpResponse(1011, 1);
		LVAPI.execute(apiHandler, req, resp);
	}

	/**
	 * 处理获取所有摄像头的信息的回报
	 */
	private void handleGetOwnCamerasResponse(Message msg) {
		// 停止刷新状态
		camerasListView.stopRefresh();
		Calendar c = Calendar.getInstance();
		camerasListView.setRefreshTime(sf.format(c.getTime()));

		// 关闭等待框
		showWaitProgress(false, "");

		LVHttpResponse resp = (LVHttpResponse) msg.obj;
		// 处理回来的内容
		try {
			// If the reply has no cameras array, JSONException leaves the adapter's data and
			// divider unchanged.
			JSONArray cameras = resp.getJSONData().getJSONArray("cameras");

			// 显示列表
			camerasListAdapter.setDataArray(cameras);
			camerasListAdapter.notifyDataSetChanged();
			camerasListView.invalidate();
			// An empty array yields a single tip row, so the divider is dropped; otherwise the
			// saved divider and its height are put back.
			if (cameras.length() == 0)
				camerasListView.setDivider(null);
			else {
				camerasListView.setDivider(listDivider);
				camerasListView.setDividerHeight(listDividerHeight);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按下返回键时做的事件处理
	 */
	@Override
	public void onReturnKeyDown() {

	}

	@Override
	public void applyCurrentTheme() {
		// Rebinding the rows reapplies the themed online indicator in the adapter.
		camerasListAdapter.notifyDataSetChanged();
	}

	@Override
	public void prepareToQuit() {
	}

	@Override
	public void onRefresh() {
		// Unlike refresh, pull-to-refresh requests the list without showing a wait dialog.
		camerasListAdapter.setToRefreshImage(true);
		getOwnCameras();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onResume() {
		// mainFragment must be set through setMainFragment before this runs; the guide is turned
		// off only when the clips tab is the active one.
		refreshLocal();
		if (mainFragment.activeFragmentId == R.id.clips_radio)
			mainFragment.setGuideState(false);
		super.onResume();
	}
}
