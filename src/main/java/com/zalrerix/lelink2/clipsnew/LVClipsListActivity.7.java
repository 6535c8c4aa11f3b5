package com.zalrerix.lelink2.clipsnew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVDAMGetRealtimeStreamAddrRequest;
import com.zalrerix.lelink2.api.LVDeleteLocalClipFromCloudRequest;
import com.zalrerix.lelink2.api.LVGetCameraInfoRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.api.LVSetCameraMediaSourceParamsRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.download.IDownloadService;
import com.zalrerix.lelink2.local.LVViewPager;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.offline.Record;
import com.zalrerix.lelink2.offline.SearchCameraClips;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.player.LVZebraPlayerView;
import com.zalrerix.lelink2.player.ZoomViewDetector;
import com.zalrerix.lelink2.setting.LCNetPreferenceActivity;
import com.zalrerix.lelink2.util.LELogger;
import com.zalrerix.lelink2.util.LVUtil;
import com.zalrerix.lelink2.util.ToastUtils;
import com.zalrerix.lelink2.widget.DividingRuler;
import com.zalrerix.lelink2.widget.LVDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LVClipsListActivity extends LVBaseActivity {
	private LinearLayout select_layout;
	private LinearLayout clips_select;
	private TextView loading_text;
	public ArrayList<Record> listRecord;
	private String camera_id = "";
	private String camera_name = "";
	private String app_version;
	private String localip = "";
	private Context context;
	private Boolean bPlaying;
	private boolean bScreenLandscape;
	
	private LVZebraPlayerView mVideoView = null;
	private ImageView play_state;
	private LinearLayout snapshotLayout = null;
	private LinearLayout clips_share_layout;
	private SearchCameraClips slc = new SearchCameraClips();
	private AnimationDrawable loadingDrawable = null;
	private RelativeLayout title_seek;
	private SeekBar playback_seek_bar;
	private ImageView play_eof_restart;
	private TextView play_progress;
	private ImageView fillScreenImage = null;
	private boolean bUseZoom;
	private LVViewPager operationLayout;
	private ImageView lineImage;
	private RelativeLayout timeLayout;
	private DividingRuler dividingruler;
	private String play_url = "";
	private int restartPos;
	private int nIndexOfRecord;
	private int nCurSelectedDay;
	private boolean getScreenshotInProcess;
	private boolean getRealtimeStreamAddrInProcess;
	private RelativeLayout btnLayout;
	private LinearLayout left_commands_layout;
	private LinearLayout right_commands_layout;
	private RelativeLayout belowLayout;
	private RelativeLayout zebraplayerLayout;
	private ImageView btn_noise;
	private ImageView shiye;
	private LinearLayout ll_loading;
	private boolean bShowingControlLayout;
	private JSONObject cameraInfoJsonObject;
	private String live_stream_server;
	private boolean online;
	private boolean bShowLoadingDrawable = true;
	private boolean soundOn;
	private IDownloadService downloadService;
	private int mVideoViewWidth;
	private int mVideoViewHeight;
	private ZoomViewDetector mZoomDetector;

	@SuppressLint("NewApi")
	private void setLandscapeView() {
		// Zoom is turned on and any earlier zoom state is reset each time landscape is entered.
		bUseZoom = true;
		if (mZoomDetector != null) {
			mZoomDetector.reset();
		}

		showControlLayout(true);

		resourceManager.setBackgroundColor(btnLayout, "player_landsp_titlebar_color");
		select_layout.setVisibility(View.GONE);
		lineImage.setVisibility(View.GONE);
		timeLayout.setVisibility(View.GONE);
		operationLayout.setVisibility(View.GONE);
		title_seek.setVisibility(View.VISIBLE);
		
		clips_select.setVisibility(View.GONE);
		snapshotLayout.setVisibility(View.GONE);
		shiye.setVisibility(View.GONE);
		fillScreenImage.setImageResource(R.drawable.newclips_smallscreen);

		resourceManager.setDividingRuler(dividingruler, R.drawable.newclips_timebg_landsp, R.drawable.newclips_ruler_landsp,
		        "newclips_time_selected_landsp", Color.parseColor("#FF191919"), Color.parseColor("#FF202020"),
		        Color.parseColor("#FF999999"), LVUtil.convertDpToPx(this, 60), 13);        
        
		dividingruler.setOfflineRecordColor(R.drawable.newclips_offline_record_landsp_blue);

		if (isNewYuntaiVersion()) {
			resourceManager
					.setImageResource(btn_noise, soundOn ? "yuntai_newclips_noise_landsp" : "yuntai_newclips_no_noise_landsp");
			resourceManager.setImageResource(play_state,
					bPlaying ? "yuntai_newclips_pause_landsp" : "yuntai_newclips_play_landsp");
		} else {
			resourceManager.setImageResource(btn_noise, soundOn ? "newclips_noise_landsp" : "newclips_no_noise_landsp");
			resourceManager.setImageResource(play_state, bPlaying ? "newclips_pause_landsp" : "newclips_play_landsp");
		}
		play_eof_restart.setVisibility(View.GONE);

		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		defaultDisplay.getSize(outSize);
		int width = outSize.x;
		int height = outSize.y;

		RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();

		// Fit a 16:9 surface into the screen
		if (width * 9 > height * 16) {
			surfaceParams.height = height;
			surfaceParams.width = height * 16 / 9;
		} else {
			surfaceParams.width = width;
			surfaceParams.height = width * 9 / 16;
		}
		mVideoView.setLayoutParams(surfaceParams);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The player container takes the same height as the fitted surface.
		lp1.height = surfaceParams.height;
		lp1.addRule(RelativeLayout.BELOW, RelativeLayout.TRUE);
		zebraplayerLayout.setLayoutParams(lp1);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.height = LVUtil.convertDpToPx(this, 46);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		btnLayout.setLayoutParams(lp);
		btnLayout.bringToFront();

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp2.addRule(RelativeLayout.BELOW, RelativeLayout.TRUE);
		belowLayout.setLayoutParams(lp2);
		belowLayout.bringToFront();

		clips_share_layout.setVisibility(View.GONE);

		// The fitted surface size is kept for later use, after setLayoutParams has applied it.
		mVideoViewHeight = surfaceParams.height;
		mVideoViewWidth = surfaceParams.width;
	}

	private void NotifyServiceExpiration1() {
		final LVDialog dialog = new LVDialog(this);
		dialog.setMessage("您未购买7天录像服务");
		dialog.addButton("购买", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// This activity finishes before the shop opens, so backing out of the shop does
				// not return here. The id extra is empty.
				finish();
				final Intent intent = new Intent(LVClipsListActivity.this, LVShoppingMallActivity.class);
				intent.putExtra("id", "");
				startActivity(intent);
			}
		}, "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void NotifyServiceExpiration2() {
		final LVDialog dialog = new LVDialog(this);
		dialog.setMessage("您的7天录像服务已过期");
		dialog.addButton("续费", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// This renew flow matches the purchase flow: finish first, then open the shop with
				// an empty id.
				finish();
				final Intent intent = new Intent(LVClipsListActivity.this, LVShoppingMallActivity.class);
				intent.putExtra("id", "");
				startActivity(intent);
			}
		}, "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void NotifyServiceExpiration3() {
		ToastUtils.showToast(context, "此摄像头没有本地存储功能");

	}

	private void NotifyServiceExpiration4() {
		ToastUtils.showToast(context, "您的存储卡未就绪");
		
	}

	private void showLoadingDrawable(boolean show) {
		if (show) {
			loadingDrawable.start();
			ll_loading.setVisibility(View.VISIBLE);
		} else {
			loadingDrawable.stop();
			ll_loading.setVisibility(View.INVISIBLE);
		}
		// This variant always hides the text, while the two-argument variant always shows it.
		loading_text.setVisibility(View.GONE);
	}

	private void showLoadingDrawable(boolean show, String text) {
		loading_text.setVisibility(View.VISIBLE);
		if (show) {
			loadingDrawable.start();
			ll_loading.setVisibility(View.VISIBLE);
			loading_text.setText(text);
		} else {
			loadingDrawable.stop();
			ll_loading.setVisibility(View.INVISIBLE);
		}
	}

	private void showControlLayout(boolean show) {
		// This only acts in landscape. In portrait the views and bShowingControlLayout are left as
		// they are.
		if (bScreenLandscape) {
			btnLayout.setVisibility(show ? View.VISIBLE : View.GONE);
			right_commands_layout.setVisibility(show ? View.VISIBLE : View.GONE);
			left_commands_layout.setVisibility(show ? View.VISIBLE : View.GONE);
			dividingruler.setVisibility(show ? View.VISIBLE : View.GONE);
			bShowingControlLayout = show;
		}
	}

	private boolean isControlLayoutShowing() {
		return bShowingControlLayout;
	}

	private void startPlayer() {
		if (mVideoView.isInitialized()) {
			if (bScreenLandscape)
				showControlLayout(true);
			mVideoView.setDataSource(play_url, "", restartPos, true);
		} else {
			// Player not ready yet, retry shortly
			if (apiHandler != null) {
				// When apiHandler is null nothing is posted, and this start attempt is dropped.
				apiHandler.sendEmptyMessageDelayed(3020, 50);
			}
		}

	}

	private void handleInternalInternal_VideoProgessUpdate() {
		if (apiHandler != null) {

			LELogger.i("LVClipsListActivityLog", "zebraPlayer curPos: " + mVideoView.getCurPosition() + " total len "
					+ mVideoView.getDuration() + " ratio: " + mVideoView.getCurPosition() * 1.0 / mVideoView.getDuration()
					+ " progress bar pos " + (int) Math.ceil(mVideoView.getCurPosition() * 1.0 / mVideoView.getDuration() * playback_seek_bar.getMax()));
		    
			// Progress is the playback fraction scaled to the bar and rounded up. For example,
			// 30000 of 120000 with a max of 100 gives 25.
			playback_seek_bar.setProgress((int) Math.ceil(mVideoView.getCurPosition() * 1.0 / mVideoView.getDuration() * playback_seek_bar.getMax()));

			if (apiHandler != null) {
				apiHandler.removeMessages(3013);
				// Removing the pending 3013 before reposting keeps exactly one progress tick
				// queued, one second apart.
				apiHandler.sendEmptyMessageDelayed(3013, 1000);
			}
			
			play_progress.setText(LVUtil.getClipTimeLength(mVideoView.getCurPosition()) + "/"
					+ LVUtil.getClipTimeLength(mVideoView.getDuration()));
		}
	}

	private void handleHideVideoPlayerControl() {
		showControlLayout(false);
	}

	private void handleInternalGetCameraInfoRequest() {
		LVGetCameraInfoRequest req = new LVGetCameraInfoRequest(camera_id);
		LVHttpResponse resp = new LVHttpResponse(1013);
		resp.putExtra("camera_id", camera_id);
		LVAPI.execute(apiHandler, req, resp);
	}

	private void handleGetCameraInfoResponse(Message msg) {
		showWaitProgress(false, "");
		bShowLoadingDrawable = true;
		if (validAPIResponseMessage(msg)) {
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			try {
				// getJSONObject throws when "camera" is missing, so that case ends in the catch
				// and never reaches the null check.
				cameraInfoJsonObject = resp.getJSONData().getJSONObject("camera");
				if (cameraInfoJsonObject != null) {
					live_stream_server = cameraInfoJsonObject.optString("cameraInfoJsonObject", null);
					// The camera counts as online only when is_online is exactly "Y". A missing
					// key means offline.
					online = "Y".equals(cameraInfoJsonObject.optString("is_online", null));
				} else {
					// A null camera object returns without posting 3012, so no stream request
					// follows.
					return;
				}

				Message msg2 = apiHandler.obtainMessage(3012);
				Bundle data = new Bundle();
				data.putString("camera_id", camera_id);
				data.putString("localip", BroadcastCameraIP.get().GetCameraIp(camera_id));
				data.putString("live_stream_server", live_stream_server);
				data.putString("camera_name", camera_name);
				data.putBoolean("camera_online", online);
				msg2.setData(data);
				msg2.sendToTarget();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtils.showToast(this, "读取摄像头信息失败！");
		}
	}

	private void handlerInternalDAMGetRealtimeStreamAddr(Message msg) {
		// This flag stops a second stream-address chain from starting. It is set before the first
		// request and cleared on every terminal response.
		if (!getRealtimeStreamAddrInProcess) {
			if (!networkAvailableForVideo()) {
				final LVDialog dialog = new LVDialog(this);
				dialog.setMessage(R.string.camera_video_play_wifi_only);
				final View.OnClickListener okListener = new View.OnClickListener() {
					public void onClick(View v) {
						final Intent intent = new Intent(LVClipsListActivity.this, LCNetPreferenceActivity.class);
						startActivity(intent);
					}
				};
				final View.OnClickListener cancelListener = new View.OnClickListener() {
					public void onClick(View v) {

					}
				};
				dialog.add2Button("修改网络设置", okListener, "取消", cancelListener);

				dialog.show();
			} else {
				Bundle data = msg.getData();
				if (!data.getBoolean("camera_online")) {
					// 单台摄像头离线
					ToastUtils.showToast(this, getResources().getString(R.string.camera_video_play_offline));
				} else {

					getRealtimeStreamAddrInProcess = true;

					showLoadingDrawable(false);
					bShowLoadingDrawable = false;
					showWaitProgress(true, "摄像头实时视频流获取过程中，请稍候...", mVideoView);

					if (apiHandler != null)
						apiHandler.sendEmptyMessageDelayed(100, 50 * 1000);

					LVSetCameraMediaSourceParamsRequest req = new LVSetCameraMediaSourceParamsRequest(
							data.getString("camera_id"), String.valueOf(500 * 1024), "1280", "720", "15", "0",
							"0",
							"0");

					LVHttpResponse resp = new LVHttpResponse(1045);
					resp.putExtra("camera_id", data.getString("camera_id"));
					resp.putExtra("localip", data.getString("localip"));
					resp.putExtra("camera_name", data.getString("camera_name"));
					LVAPI.execute(apiHandler, req, resp);
				}
			}
		}
	}

	private boolean networkAvailableForVideo() {
		final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// A non-null BSSID is taken as being connected to Wi-Fi.
		final boolean connectedWifi = wifiManager.getConnectionInfo().getBSSID() != null;

		// Video is blocked only when the videoWifiOnly setting is on and there is no Wi-Fi. The
		// setting defaults to off.
		if (LVAPI.getSettings(this).getBoolean("videoWifiOnly", false) && !connectedWifi) {
			return false;
		}

		return true;
	}

	private void handleSetCameraMediaSourceParamsResponse(Message msg) {
		// Only HTTP 200 together with result code 2000 moves on to the stream-address request.
		if ((msg.arg1 == 200) && (msg.arg2 == 2000)) {
			LVHttpResponse res = (LVHttpResponse) msg.obj;

			final LVDAMGetRealtimeStreamAddrRequest req = new LVDAMGetRealtimeStreamAddrRequest(res.getStringExtra("camera_id"), "",
					"800p");

			LVHttpResponse resp = new LVHttpResponse(1007, 1);
			resp.putExtra("camera_id", res.getStringExtra("camera_id"));
			resp.putExtra("localip", res.getStringExtra("localip"));
			resp.putExtra("camera_name", res.getStringExtra("camera_name"));
			LVAPI.execute(apiHandler, req, resp, 100);
		} else {
			showWaitProgress(false, "");
			bShowLoadingDrawable = true;
			ToastUtils.showToast(this, LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
			getRealtimeStreamAddrInProcess = false;
		}
	}

	private void handleDAMGetRealtimeStreamAddrResponse(Message msg) throws JSONException {
		// Responses that arrive after the flag was cleared, by an error or an earlier success, are
		// dropped here.
		if (getRealtimeStreamAddrInProcess) {
			if ((msg.arg1 == 200) && ((msg.arg2 == 2000) || (msg.arg2 == 4040))) {
				LVHttpResponse resp = (LVHttpResponse) msg.obj;

				// A 4040 asks again after 2 s with live_stream_server, and repeats until another
				// code arrives. The retry response carries no localip, so a stream reached this
				// way is launched with media_source 0.
				if (msg.arg2 == 4040) {
					final LVDAMGetRealtimeStreamAddrRequest req = new LVDAMGetRealtimeStreamAddrRequest(resp.getStringExtra("camera_id"),
							resp.getStringExtra("live_stream_server"), "800p");

					LVHttpResponse response = new LVHttpResponse(1007, 1);
					response.putExtra("camera_id", resp.getStringExtra("camera_id"));
					response.putExtra("camera_name", resp.getStringExtra("camera_name"));
					response.putExtra("live_stream_server", resp.getStringExtra("live_stream_server"));
					LVAPI.execute(apiHandler, req, response, 2 * 1000);
				} else {
					getRealtimeStreamAddrInProcess = false;
					showWaitProgress(false, "");
					bShowLoadingDrawable = true;
					if (apiHandler != null) {
						apiHandler.removeMessages(100);
					}
					final Intent intent = new Intent(LVClipsListActivity.this, LVZebraPlayerActivity.class);
					intent.putExtra("camera_version_key", app_version);
					intent.putExtra("see", "2");
					String localip = resp.getStringExtra("localip");
					// A known local IP selects media_source 1 and passes the address along.
					// Otherwise media_source is 0.
					if (!TextUtils.isEmpty(localip)) {
						intent.putExtra("localip", localip);
						intent.putExtra("media_source", 1);
					} else {
						intent.putExtra("media_source", 0);
					}
					intent.putExtra("camera_id", resp.getStringExtra("camera_id"));
					intent.putExtra("camera_name", resp.getStringExtra("camera_name"));
					intent.putExtra("rtsp_url", resp.getJSONData().getString("stream_url"));

					onStop();
					finish();
					startActivityForResult(intent, 11);
				}
			} else {
				getRealtimeStreamAddrInProcess = false;
				if (apiHandler != null)
					apiHandler.removeMessages(100);

				showWaitProgress(false, "");
				bShowLoadingDrawable = true;
				ToastUtils.showToast(this, LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
			}
		}
	}

	private void handleRecordStop() {
		showLoadingDrawable(false);
		ToastUtils.showToast(this, "截图保存成功");
		getScreenshotInProcess = false;
	}

	private void handleGetScreenShot() {
		LELogger.i("LVClipsListActivityLog", "bitmap create , start to capture");
		try {
			String path = downloadService.getCapturedImagesPath();
			// Dividing by 100 names the file in tenths of a second, so 1700000000123 becomes
			// "17000000001.jpg". Two captures within the same 100 ms get the same name.
			final String file_path = path + "/" + System.currentTimeMillis() / 100 + ".jpg";
			mVideoView.shotCapture(file_path);

			File f = new File(file_path);
			// Success is judged only by a non-empty file on disk, because shotCapture returns
			// nothing here.
			if (f.exists() && f.length() > 0) {
				addImageIntoMediaStore(file_path);
			} else {
				LELogger.i("LVClipsListActivityLog", "bitmap create failed : file not exist");
				showLoadingDrawable(false);
				getScreenshotInProcess = false;
				ToastUtils.showToast(this, "截图保存失败");
			}

		} catch (Exception e) {
			LELogger.i("LVClipsListActivityLog", "bitmap create failed : " + e.toString());
			showLoadingDrawable(false);
			getScreenshotInProcess = false;
			ToastUtils.showToast(this, "截图保存失败");
			e.printStackTrace();
		}
	}

	private void addImageIntoMediaStore(final String file_path) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					long time = System.currentTimeMillis() / 1000;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					String dateStr = sdf.format(new Date());
					// The date is stored as the eight-digit yyyyMMdd number, and time is in whole
					// seconds.
					int date = Integer.valueOf(dateStr);
					downloadService.addCapturedImage(camera_id, camera_name, file_path, time, date);

					Intent i = new Intent("lelink2.refresh");
					i.putExtra("fragment_id", 4);
					sendBroadcast(i);

				} catch (Exception e) {
				}

				if (apiHandler != null) {
					apiHandler.sendEmptyMessage(100001);
				}
			}
		};

		// The media-store insert and the broadcast run on a new thread. The outcome comes back to
		// the UI only through apiHandler.
		new Thread(run).start();
	}

	private void handleDeleteClipResponse(Message msg) {
		if ((msg.arg1 == 200) && (msg.arg2 == 2000)) {
			// The clip leaves the local list only after the server confirms the delete. The player
			// is then rebuilt in cloud mode.
			if (slc.deleteClip(camera_id, nCurSelectedDay, nIndexOfRecord)) {

				initPlayer(LVAPIConstant.OPERATION_TYPE.OPERATION_CLOUD);
			}
		} else {
			ToastUtils.showToast(this, "删除失败，请重试");
		}
	}

	protected void DeleteLocalClipFromCloud() {
		// nIndexOfRecord must be a valid index into listRecord, because get throws otherwise.
		Record record = listRecord.get(nIndexOfRecord);
		String delete_path_localincloud = record.getDelete_path_localincloud();
		// The local entry is removed first. The cloud delete request is sent only if that
		// succeeded and the record has a non-empty cloud path.
		if (slc.deleteClip(camera_id, nCurSelectedDay, nIndexOfRecord)) {

			initPlayer(LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL);

			if (!(delete_path_localincloud == null || delete_path_localincloud.equals(""))) {
				LVDeleteLocalClipFromCloudRequest req = new LVDeleteLocalClipFromCloudRequest(delete_path_localincloud);
				LVHttpResponse resp = new LVHttpResponse(1072);
				LVAPI.execute(apiHandler, req, resp);
			}
		}

	}
}
