package com.zalrerix.lelink2.clipsnew;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVCloudClipsDaysByDayRequest;
import com.zalrerix.lelink2.api.LVCloudClipsDaysRequest;
import com.zalrerix.lelink2.api.LVGetCameraInfoRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.api.LVLocalClipFromDayRequest;
import com.zalrerix.lelink2.api.LVLocalClipsDaysFromCloudRequest;
import com.zalrerix.lelink2.api.LVLocalClipsDaysRequest;
import com.zalrerix.lelink2.api.LVLocalIPCClipsDaysFromCloudRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.offline.SearchCameraClips;
import com.zalrerix.lelink2.player.LVZebraPlayerView;
import com.zalrerix.lelink2.player.ObservableScrollView;
import com.zalrerix.lelink2.player.ZoomViewDetector;
import com.zalrerix.lelink2.util.LELogger;
import com.zalrerix.lelink2.util.LVUtil;
import com.zalrerix.lelink2.util.ToastUtils;
import com.lenovo.zebra.player.core.IPlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays recorded clips for one camera from cloud storage, from the camera's card at localip, or
 * from card records listed through the cloud. It fetches the list of days, then the clips of the
 * chosen day, then plays them.
 */
@SuppressLint("NewApi")
public class LVClipsListActivity extends LVBaseActivity {
	private String camera_id = "", localip = "";
	private int toX;//移动的左边的位置
	private int Range;//设置可以移动的范围
	private ImageView shiye;//翻页的指示器
	private LVZebraPlayerView mVideoView = null;
	private HorizontalScrollView scrollViewSurface = null;
	private ZoomViewDetector mZoomDetector;
	private ObservableScrollView mVideoScrollView = null;
	private SearchCameraClips slc = new SearchCameraClips();
	private TextView timeShow = null;
	private boolean bScreenLandscape = false;
	private int Show_Play_Control_Interval = 10000;
	private Integer readable = 1;
	private int restartPos = 0;
	private boolean playStarted = false;
	private boolean bShowLoadingDrawable = true;
	private Context context;
	private String strCurSelectedDay;
	private SeekBar playback_seek_bar;
	private ImageView play_eof_restart;
	private RelativeLayout timeSelectedLayout;
	private RelativeLayout belowLayout;
	private LinearLayout left_commands_layout;
	private LinearLayout right_commands_layout;
	private TextView play_progress;
	private ImageView play_state;
	private Boolean bPlaying;
	private int nIndexOfRecord;
	private boolean bPlayError;

	private JSONObject cameraInfoJsonObject;
	private String live_stream_server;
	private boolean online;
	private LVAPIConstant.OPERATION_TYPE enumCurClipsType;
	private boolean bScrollingRuler;
	private boolean bFirstScrollTo;
	private boolean bFirstPlayDone;

	private void initZebraPlayerView() {
		scrollViewSurface = (HorizontalScrollView) findViewById(R.id.scrollview_surface);
		mVideoScrollView = (ObservableScrollView) findViewById(R.id.scrollVertical);
		initScrollBar();
		shiye = (ImageView) findViewById(R.id.shiye);

		scrollViewSurface.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The zoom detector gets every touch event in both orientations. The page
				// indicator below is updated only in portrait and only on ACTION_MOVE.
				mZoomDetector.onTouchEvent(event);
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE: {
						float scrollX = scrollViewSurface.getScrollX();
						// Bucket the scroll offset into pages of width Range: page n covers
						// [Range*(n-1), Range*n), and anything from Range*6 up shows the seventh
						// indicator. For example, with Range 300 and scrollX 650 the third
						// indicator is shown. A negative scrollX matches no branch, so the
						// indicator keeps its current image.
						if (scrollX < Range && scrollX >= 0) {
							shiye.setBackgroundResource(R.drawable.shiye_1);
						} else if (scrollX >= Range && scrollX < Range * 2) {
							shiye.setBackgroundResource(R.drawable.shiye_2);
						} else if (scrollX >= Range * 2 && scrollX < Range * 3) {
							shiye.setBackgroundResource(R.drawable.shiye_3);
						} else if (scrollX >= Range * 3 && scrollX < Range * 4) {
							shiye.setBackgroundResource(R.drawable.shiye_4);
						} else if (scrollX >= Range * 4 && scrollX < Range * 5) {
							shiye.setBackgroundResource(R.drawable.shiye_5);
						} else if (scrollX >= Range * 5 && scrollX < Range * 6) {
							shiye.setBackgroundResource(R.drawable.shiye_6);
						} else if (scrollX >= Range * 6) {
							shiye.setBackgroundResource(R.drawable.shiye_7);
						}
						bFirstScrollTo = false;
						toX = (int) scrollX;
						break;
					}
					}

				}
				// Returning false lets the HorizontalScrollView still scroll with the same event
				// after the zoom detector and the indicator have seen it.
				return false;
			}
		});

		mVideoView = (LVZebraPlayerView) findViewById(R.id.surfaceView);
		mVideoView.mClipActivity = this;

		setVideoViewParams();

		mVideoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When readable is 0, taps on the video do nothing in either orientation.
				if (readable != 0) {
					if (bScreenLandscape) { // 水平放置
						if (isControlLayoutShowing()) {
							showControlLayout(false);
							// Cancel the pending 3019 so controls hidden by hand are not acted on
							// again later.
							apiHandler.removeMessages(3019);
						} else {
							showControlLayout(true);
							// 同时延时发送一个隐藏控制按钮的消息
							if (apiHandler != null) {
								// Removing before sending keeps at most one pending 3019. Each tap
								// restarts the full Show_Play_Control_Interval, which is 10000 ms.
								apiHandler.removeMessages(3019);
								apiHandler.sendEmptyMessageDelayed(3019,
										Show_Play_Control_Interval);
							}
						}
					} else {
						// In portrait a tap toggles between play and pause. In landscape a tap
						// only shows or hides the controls.
						bPlaying = !bPlaying;
						playStateChange(bPlaying);
					}
				}
			}
		});

		mVideoView.setOnErrorListener(new IPlayer.OnErrorListener() {
			@Override
			public boolean onError(IPlayer arg0, int arg1, int arg2) {
				// With no handler the error is dropped, but returning true still reports it as
				// handled to the player.
				if (apiHandler != null) {
					apiHandler.removeMessages(3013);
					LELogger.i("zebraPlayerView", "arg1: " + arg1 + " arg2: " + arg2);
					showLoadingDrawable(false);
					// 在出错的时候获取摄像机信息, 以便排查出错的原因
					LVGetCameraInfoRequest req = new LVGetCameraInfoRequest(camera_id);
					LVHttpResponse resp = new LVHttpResponse(1075);
					resp.putExtra("camera_id", camera_id);
					LVAPI.execute(apiHandler, req, resp);
				}
				return true;
			}
		});

		mVideoView.setOnInfoListener(new IPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IPlayer arg0, int arg1, int arg2) {
				LELogger.i("zebraPlayerView", "on Info: arg1 : " + arg1 + " arg2: " + arg2);
				return false;
			}
		});

		mVideoView.setOnPreparedListener(new IPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(IPlayer arg0) {
				bPlaying = true;
				bPlayError = false;
				bScrollingRuler = false;
				play_state.setClickable(true);
				// The pause image is picked by skin, matching onBufferingEnd.
				if (isNewYuntaiVersion()) {
					resourceManager.setImageResource(play_state, "yuntai_newclips_pause_landsp");
				} else {
					resourceManager.setImageResource(play_state, "newclips_pause_landsp");
				}
				belowLayout.setVisibility(View.VISIBLE);
				timeSelectedLayout.setVisibility(View.GONE);
				showLoadingDrawable(false);

				LELogger.i("LVClipsListActivityLog", "playbak_seek_bar on prepared");
				playStarted = true;
				if (bScreenLandscape) {
					playback_seek_bar.setVisibility(View.VISIBLE);
					playback_seek_bar
							.setProgress((int) (playback_seek_bar.getMax() * 1.0 * restartPos / mVideoView.getDuration()));
					right_commands_layout.setVisibility(View.VISIBLE);
					left_commands_layout.setVisibility(View.VISIBLE);
				}
				if (apiHandler != null) {
					apiHandler.removeMessages(3013);
					apiHandler.removeMessages(3019);
					// 在有加载框的情况下把加载框的自动隐藏的消息发送出去
					apiHandler.sendEmptyMessageDelayed(3013, 500);
					// 同时延时发送一个隐藏控制按钮的消息
					apiHandler.sendEmptyMessageDelayed(3019,
							Show_Play_Control_Interval);
				}
			}
		});

		mVideoView.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(IPlayer arg0, int arg1) {
				showLoadingDrawable(false);
				LELogger.i("LVClipsListActivityLog", "mediaplayer on seek complete");
				if (apiHandler != null) {
					apiHandler.removeMessages(3013);
					apiHandler.removeMessages(3019);
					// 在有加载框的情况下把加载框的自动隐藏的消息发送出去
					apiHandler.sendEmptyMessage(3013);
					// 同时延时发送一个隐藏控制按钮的消息
					apiHandler.sendEmptyMessageDelayed(3019,
							Show_Play_Control_Interval);
				}
			}
		});

		mVideoView.setOnBufferingUpdateListener(new IPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(IPlayer arg0, int arg1) {
			}

			@Override
			public void onBufferingStart(IPlayer arg0, int arg1) {
				LELogger.i("LVClipsListActivityLog", "on buffering start");
				// This flag gates only the buffering spinner. The other calls that hide or show
				// the loading indicator ignore it.
				if (bShowLoadingDrawable)
					showLoadingDrawable(true);
			}

			@Override
			public void onBufferingEnd(IPlayer arg0) {
				LELogger.i("LVClipsListActivityLog", "on buffering end");
				showLoadingDrawable(false);
				mVideoView.setBackgroundDrawable(null);
				if (isNewYuntaiVersion()) {
					resourceManager.setImageResource(play_state, "yuntai_newclips_pause_landsp");
				} else {
					resourceManager.setImageResource(play_state, "newclips_pause_landsp");
				}
				bPlaying = true;
				play_state.setClickable(true);
			}
		});

		mVideoView.setOnCompletionListener(new IPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IPlayer arg0) {
				// While the ruler is being dragged, the end of a clip only shows the restart
				// button and does not move on to the next record.
				if (bScrollingRuler) {
					play_eof_restart.setVisibility(View.VISIBLE);
				} else {
					// Records are advanced by decreasing the index, so index 0 is the last clip of
					// the day. Reaching it stops auto-advance instead of wrapping around.
					if (nIndexOfRecord > 0) {
						// 视频播放完后开始播放新的录像
						nIndexOfRecord--;
						setRecordToPlay(nIndexOfRecord);
					} else {
						ToastUtils.showToast(context, "已经播放到今天最后一段录像！");
						if (apiHandler != null) {
							apiHandler.removeMessages(3013);
							apiHandler.removeMessages(3019);
						}
						// The numerator and denominator are the same value, so the bar is set to
						// its maximum and the label reads full length over full length.
						playback_seek_bar.setProgress(
								(int) Math.ceil((mVideoView.getDuration() * 1.0 / mVideoView.getDuration())
										* playback_seek_bar.getMax()));
						play_progress.setText(LVUtil.getClipTimeLength(mVideoView.getDuration()) + "/"
								+ LVUtil.getClipTimeLength(mVideoView.getDuration()));
					}
				}
			}
		});
	}

	/**
	 * Every path, including a JSONException, ends with the play button in its stopped state and
	 * bPlayError set. The toast is the only thing that depends on the response.
	 */
	private void handleGetCameraOnlineResponse(Message msg) {
		if (validAPIResponseMessage(msg)) {
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			try {
				cameraInfoJsonObject = resp.getJSONData().getJSONObject("camera");
				if (cameraInfoJsonObject != null) {
					live_stream_server = cameraInfoJsonObject.optString("cameraInfoJsonObject", null);
					// The camera counts as online only when is_online is exactly "Y". A missing
					// field counts as offline.
					online = "Y".equals(cameraInfoJsonObject.optString("is_online", null));
					if (!online) {
						ToastUtils.showToast(context, "摄像头不在线，请您稍后再试");
					} else {
						ToastUtils.showToast(context, "网络异常，请您稍后再试");
					}
				}
			} catch (JSONException e) {
			}
		} else {
			ToastUtils.showToast(context, "网络异常，请您稍后再试");
		}
		if (bScreenLandscape) {
			resourceManager.setImageResource(play_state, "newclips_play_landsp");
		} else {
			play_eof_restart.setVisibility(View.VISIBLE);
		}
		bPlaying = false;
		bPlayError = true;
	}

	private void getCloudClipsDaysInfo() {
		// The restart button and play_state stay disabled until loading finishes. onPrepared makes
		// play_state clickable again.
		play_eof_restart.setVisibility(View.INVISIBLE); // 先隐藏，读取到再显示
		play_state.setClickable(false);
		showLoadingDrawable(true, "正在加载云端录像");
		LVCloudClipsDaysRequest req = new LVCloudClipsDaysRequest(camera_id);
		LVHttpResponse resp = new LVHttpResponse(1073, 1);
		LVAPI.execute(apiHandler, req, resp);
	}

	private void handleCloudClipsDays(Message msg) {
		showLoadingDrawable(false); // 隐藏加载框
		// Success needs both HTTP 200 in arg1 and 2000 in arg2. Anything else is treated as a read
		// failure.
		if (msg.arg1 == 200 && msg.arg2 == 2000) { // 抓取录像信息成功
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			JSONObject result = resp.getJSONData();
			slc.initalizeDays(camera_id, result.toString(), LVAPIConstant.OPERATION_TYPE.OPERATION_CLOUD);
			// Only a true result leads to strCurSelectedDay being requested.
			if (!getCurSelectedDay()) {
				ToastUtils.showToast(this, "未查询到云端录像！");
			} else {
				getCloudClipsByDay(strCurSelectedDay);
			}
		} else {
			ToastUtils.showToast(this, "读取录像信息失败！");
		}
	}

	private void getCloudClipsByDay(String strDay) {
		play_eof_restart.setVisibility(View.INVISIBLE); // 先隐藏，完全初始化后再显示
		play_state.setClickable(false);
		showLoadingDrawable(true, "正在加载云端录像");
		LVCloudClipsDaysByDayRequest req = new LVCloudClipsDaysByDayRequest(camera_id, strDay);
		LVHttpResponse resp = new LVHttpResponse(1074, 1);
		LVAPI.execute(apiHandler, req, resp);
	}

	private void handleCloudClipsByDay(Message msg) {
		LVHttpResponse resp = (LVHttpResponse) msg.obj;
		// 返回成功，开始播放新的录像
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			slc.analyClipsByDay(camera_id, resp.getJSONData().toString(), LVAPIConstant.OPERATION_TYPE.OPERATION_CLOUD);
			showLoadingDrawable(false); // 隐藏加载框
			initPlayer(LVAPIConstant.OPERATION_TYPE.OPERATION_CLOUD);
		} else {
			showLoadingDrawable(false); // 隐藏加载框
			ToastUtils.showToast(this, "读取录像信息失败！");
			// On failure the first-play flag is set here. On success it is left for the player
			// setup.
			bFirstPlayDone = true;
		}
	}

	// 获得本地录像的天数
	private void getLocalClipsDaysInfo(int nType) {
		play_eof_restart.setVisibility(View.INVISIBLE); // 先隐藏，读取到再显示
		play_state.setClickable(false);

		// Type 1 reads days straight from the camera at localip. Any other value goes through the
		// cloud, and the request depends on the local storage version.
		if (nType == 1) {
			enumCurClipsType = LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL;
			showLoadingDrawable(true, "正在加载本地录像");
			LVLocalClipsDaysRequest req = new LVLocalClipsDaysRequest(localip);
			LVHttpResponse resp = new LVHttpResponse(1067, 3);
			LVAPI.execute(apiHandler, req, resp);
		} else {
			enumCurClipsType = LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD; // 本地录像的云端模式
			showLoadingDrawable(true, "正在加载本地录像");
			if (isNewLocalStorgeVer()) {
				LVLocalIPCClipsDaysFromCloudRequest req = new LVLocalIPCClipsDaysFromCloudRequest(camera_id);
				LVHttpResponse resp = new LVHttpResponse(1130, 1);
				LVAPI.execute(apiHandler, req, resp);
			} else {
				LVLocalClipsDaysFromCloudRequest req = new LVLocalClipsDaysFromCloudRequest(camera_id);
				LVHttpResponse resp = new LVHttpResponse(1069, 1);
				LVAPI.execute(apiHandler, req, resp);
			}
		}
	}

	private void handleLocalClipsDaysFromLocal(Message msg) {
		showLoadingDrawable(false); // 隐藏加载框
		LVHttpResponse resp = (LVHttpResponse) msg.obj;
		String xmlClips = resp.getTextData();
		// The camera returns text, not JSON. Under HTTP 200, arg2 404 and 401 get their own
		// toasts, and any other non-2000 code shows nothing.
		if (msg.arg1 == 200) {
			// 读取录像信息成功
			if (msg.arg2 == 2000) {
				slc.initalizeDays(camera_id, xmlClips, LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL);
				if (!getCurSelectedDay()) {
					ToastUtils.showToast(this, "未查询到本地录像！");
				} else {
					getLocalClipsByDayFromLocal(strCurSelectedDay);
				}
			} else {
				// 当存储卡不存在的时候
				if (msg.arg2 == 404) {
					ToastUtils.showToast(this, "未检测到存储卡！");
				} else {// 当存储卡没有准备好的时候
					if (msg.arg2 == 401) {
						ToastUtils.showToast(this, "存储卡未就绪！");
					}
				}
			}
		} else {
			ToastUtils.showToast(this, "无录像信息");
		}
	}

	private void handleLocalClipsDaysFromCloud(Message msg) {
		showLoadingDrawable(false); // 隐藏加载框
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			JSONObject result = resp.getJSONData();
			slc.initalizeDays(camera_id, result.toString(), LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);
			if (!getCurSelectedDay()) {
				ToastUtils.showToast(this, "未查询到本地录像！");
			} else {
				// The cloud-backed local paths show the selected day before fetching its clips.
				// The direct local path does not update timeShow.
				timeShow.setText(formatDay(strCurSelectedDay));
				getLocalClipsByDayFromCloud(strCurSelectedDay);
			}
		} else {
			ToastUtils.showToast(this, "无录像信息！");
		}
	}

	private void handleLocalIPCClipsDaysFromCloud(Message msg) {
		showLoadingDrawable(false); // 隐藏加载框
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			JSONObject result = resp.getJSONData();
			// The extra true flag makes initalizeDays parse the IPC-from-cloud day list rather
			// than the older cloud format.
			slc.initalizeDays(camera_id, result.toString(), LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD, true);
			if (!getCurSelectedDay()) {
				ToastUtils.showToast(this, "未查询到本地录像！");
			} else {
				timeShow.setText(formatDay(strCurSelectedDay));
				getLocalIPCClipsByDayFromCloud(strCurSelectedDay);
			}
		} else {
			ToastUtils.showToast(this, "无录像信息！");
		}
	}

	private void getLocalClipsByDayFromLocal(String strDay) {
		play_eof_restart.setVisibility(View.INVISIBLE); // 先隐藏，完全初始化后再显示
		play_state.setClickable(false);
		showLoadingDrawable(true, "正在加载本地录像");
		LVLocalClipFromDayRequest req = new LVLocalClipFromDayRequest(localip, strDay);
		LVHttpResponse resp = new LVHttpResponse(1068, 3);
		LVAPI.execute(apiHandler, req, resp);
	}

}
