package com.zalrerix.lelink2.clipsnew;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVDeleteCloudVideo;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.api.LVSendUserLogRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.offline.Record;
import com.zalrerix.lelink2.offline.SearchCameraClips;
import com.zalrerix.lelink2.player.LVZebraPlayerView;
import com.zalrerix.lelink2.util.LELogger;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.ToastUtils;
import com.zalrerix.lelink2.widget.DividingRuler;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;

/**
 *
 * 录像列表
 *
 */
@SuppressLint("NewApi")
public class LVClipsListActivity extends LVBaseActivity {
	String current;
	private String camera_id = "";
	private Integer left_day = 0;
	private String infoStatus = "";
	private String sdcard_status = "";
	private String clipsStorage = "";//活动录像是否存入云存储
	private Button btn_cloud_clips = null;//云录像
	private Button btn_local_clips = null;//本地录像
	private LVZebraPlayerView mVideoView = null;//画面播放区
	private LinearLayout snapshotLayout = null;// 缩略图的layouts
	private SearchCameraClips slc = new SearchCameraClips();
	private ImageView snapshot1 = null;
	private ImageView snapshot2 = null;
	private ImageView snapshot3 = null;
	private ImageView snapshot4 = null;
	private ImageView snapshot5 = null;
	private ImageView mPointSel;
	private ImageView mPointEmp;
	private RotationObserver mRotationObserver;

	private TextView timeShow = null;// 时间显示的地方
	private DividingRuler dividingruler = null;// 游标

	private int Show_Play_Control_Interval = 10 * 1000;// 滑动结束后的延时
	private Integer readable = 1;
	private int restartPos = 0;
	private boolean playStarted = false;
	private int intentOperation;
	private String strCurSelectedDay;
	public ArrayList<Record> listRecord;
	private int nIndexOfRecord;
	private String link_id;

	private ServiceConnection downloadingServiceConn;
	private BroadcastReceiver downloadFinishedReceiver;
	private AnimationDrawable redguide_drawable;
	private AnimationDrawable shareredguide_drawable;
	private TimerTask taskSpeed;
	private Timer timerSpeed = null;
	private LVAPIConstant.OPERATION_TYPE enumCurClipsType;
	private LVShowSnapshot ss;
	private Map<Integer, String> mapSnap;
	PowerManager.WakeLock mWakeLock;
	private boolean bScrollingRuler;
	private boolean isShowing;
	private int snapshotLayoutHeight;
	private boolean bFirstPlayDone;
	private boolean bSnowMan;
	private TimerTask task;
	private Timer timer;
	private int status;
	public LibVLC mVLCPlayer;
	private int isLockOrientation;
	private String see;
	private List<String> dateList;
	private List<Long> timeList;
	private long startTime;
	private boolean onStopDone;
	/**
	 * 删除返回消息
	 */
	protected void handleDeleteLocalClipResponse(Message msg) {
		// On success the same clip is also removed from the cloud copy, and that reply is handled
		// by handleDeleteLocalClipFromCloud.
		if (msg.arg1 == 200) {
			DeleteLocalClipFromCloud();
		} else {
			ToastUtils.showToast(this, "删除失败，请重试");
		}
	}

	private void handleDeleteLocalClipFromCloud(Message msg) {
		if (msg.arg1 == 200) {
			ToastUtils.showToast(this, "您的删除请求已成功提交，请稍候刷新");
		} else {
			ToastUtils.showToast(this, "同步云端录像失败。");
		}
	}

	private String formatDay(String strDay) {
		String _strDay = "";
		// A null or shorter-than-8 string yields an empty label. Otherwise characters 4–6 and 6–8
		// of a yyyyMMdd string give "MM月dd日", for example month "03" and day "15" give "03月15日".
		if (strDay == null || (strDay != null && strDay.length() < 8)) {
		} else {
			_strDay = strDay.substring(4, 6) + "月"
					+ strDay.substring(6, 8) + "日";
		}

		return _strDay;
	}

	/**
	 * 查询某天录像
	 *
	 * @param strDay
	 *            日期(yyyyMMdd)
	 */
	private void readClipsByDay(String strDay) {
		if (strDay == null || (strDay != null && strDay.length() < 8)) {
			return;
		}

		showWaitProgress(false, "");

		// 已有缓存
		if (slc.getRecordListByDay(camera_id, strDay) != null) {
			listRecord = slc.getRecordListByDay(camera_id, strDay);
			if (listRecord == null) {
				Log.e("ddd","ddd");
			}
			if (listRecord != null && listRecord.size() > 0) {
				initPlayer(enumCurClipsType);
			} else {
				ToastUtils.showToast(this, "无录像信息！");
				bFirstPlayDone = true;
			}
			return;
		}

		// 按录像类型查询
		switch (enumCurClipsType) {
			case OPERATION_CLOUD:
				getCloudClipsByDay(strDay);
				break;
			case OPERATION_LOCAL:
				getLocalClipsByDayFromLocal(strDay);
				break;
			case OPERATION_LOCALCLOUD:
				// Local clips stored in the cloud are read by a different query depending on the
				// storage version.
				if (isNewLocalStorgeVer()) {
					getLocalIPCClipsByDayFromCloud(strDay);
				} else {
					getLocalClipsByDayFromCloud(strDay);
				}
				break;
			default:
				break;
		}
	}

	private void showSnapsByValue(float fValue) {
		if (listRecord != null && listRecord.size() > 0) {
			final float value = fValue;
			// Cleared first so slots from an earlier ruler value never mix with this one.
			mapSnap.clear();
			if (!isShowing) {
				expand(true);
			}

			// Slots are filled off the UI thread and the strip is drawn only when message 102
			// reaches the handler, so views are never touched here.
			new Thread() {
				@Override
				public void run() {
					float curValue = value;
					// Walks from the last record back so the first record whose start minute is at
					// or after the ruler value is found. Slot 3 is the exact match, 1 and 2 take
					// records i+2 and i+1, and 4 and 5 take i and i-1 (or i-1 and i-2 on an exact
					// match). For example, 09:30 gives 9*60+30 = 570.
					for (int i = listRecord.size() - 1; i >= 0; i--) {
						Record record = listRecord.get(i);
						Date date = record.getStartDate();
						float dateMinute = (float) date.getHours() * 60
								+ date.getMinutes();
						if (dateMinute > curValue) {
							if (i >= 0) {
								mapSnap.put(4, listRecord.get(i).getImgPath());
								if ((i - 1) >= 0) {
									mapSnap.put(5,
											listRecord.get(i - 1).getImgPath());
								}
							}

							if ((i + 1) < listRecord.size()) {
								mapSnap.put(2, listRecord.get(i + 1)
										.getImgPath());
								if ((i + 2) < listRecord.size()) {
									mapSnap.put(1,
											listRecord.get(i + 2).getImgPath());
								}
							}
							break;
						} else if (dateMinute == curValue) {
							mapSnap.put(3, record.getImgPath());

							if ((i - 1) >= 0) {
								mapSnap.put(4, listRecord.get(i - 1)
										.getImgPath());
								if ((i - 2) >= 0)
									mapSnap.put(5, listRecord.get(i - 2)
											.getImgPath());
							}

							if ((i + 1) < listRecord.size()) {
								mapSnap.put(2, listRecord.get(i + 1)
										.getImgPath());
								if ((i + 2) < listRecord.size())
									mapSnap.put(1, listRecord.get(i + 2)
											.getImgPath());
							}
							break;
						} else if (dateMinute < curValue) {
							// Reached only when no record starts at or after the value, so the
							// first records fill slots 2 and 1 and the later slots stay empty.
							if (i == 0) {
								if (i < listRecord.size()) {
									mapSnap.put(2,
											listRecord.get(i).getImgPath());
									if ((i + 1) < listRecord.size())
										mapSnap.put(1, listRecord.get(i + 1)
												.getImgPath());
								}
								break;
							}
						}
					}

					// apiHandler is null once beforeDestroy has run, so a late worker thread posts
					// nothing.
					if (apiHandler != null) {
						Message msg = apiHandler.obtainMessage();
						msg.what = 102;
						msg.sendToTarget();
					}
				}

			}.start();
		}
	}

	private void expand(boolean isVisible) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) snapshotLayout
				.getLayoutParams();
		int startHeight = isVisible ? 0 : snapshotLayoutHeight;
		int endHeight = isVisible ? snapshotLayoutHeight : 0;
		// Set before the animation starts, so another scroll during the 1000 ms grow does not
		// start a second expand.
		isShowing = isVisible ? true : false;
		// Animates the layout height between 0 and snapshotLayoutHeight, so that height must be
		// measured before the first call.
		ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				layoutParams.height = (int) animation.getAnimatedValue();
				snapshotLayout.setLayoutParams(layoutParams);
			}
		});
		animator.setDuration(1000);
		animator.setTarget(snapshotLayout);
		animator.start();
	}

	private void handleSnapRefrash() {
		// An empty map hides the strip instead of showing five default images.
		if (mapSnap.size() <= 0) {
			snapshotLayout.setVisibility(View.GONE);
		} else {
			// A slot that has a path but fails to load shows this image, while a slot with no
			// entry shows the plain default.
			int id = R.drawable.newclips_snap_downloaderr_default;
			if (apiHandler != null) {
				// The pending hide is dropped and rescheduled below, so the strip stays visible
				// until 2 s pass with no refresh.
				apiHandler.removeMessages(104);
			}

			if (mapSnap.containsKey(1)) {
				ss.loadPicToImageView(mapSnap.get(1), id, snapshot1);
			} else {
				ss.loadPicToImageView(R.drawable.newclips_snap_default,
						snapshot1);
			}

			if (mapSnap.containsKey(2)) {
				ss.loadPicToImageView(mapSnap.get(2), id, snapshot2);
			} else {
				ss.loadPicToImageView(R.drawable.newclips_snap_default,
						snapshot2);
			}

			if (mapSnap.containsKey(3)) {
				ss.loadPicToImageView(mapSnap.get(3), id, snapshot3);
			} else {
				ss.loadPicToImageView(R.drawable.newclips_snap_default,
						snapshot3);
			}

			if (mapSnap.containsKey(4)) {
				ss.loadPicToImageView(mapSnap.get(4), id, snapshot4);
			} else {
				ss.loadPicToImageView(R.drawable.newclips_snap_default,
						snapshot4);
			}

			if (mapSnap.containsKey(5)) {
				ss.loadPicToImageView(mapSnap.get(5), id, snapshot5);
			} else {
				ss.loadPicToImageView(R.drawable.newclips_snap_default,
						snapshot5);
			}

			snapshotLayout.setVisibility(View.VISIBLE);

			if (apiHandler != null) {
				apiHandler.sendEmptyMessageDelayed(104, 2 * 1000);
			}
		}
	}

	private void messageSnapGone() {
		expand(false);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		onStopDone = false;
		if (apiHandler != null) {
			if (readable != 0) {
				// Schedules message 3020 after 50 ms, only when readable is nonzero.
				apiHandler.sendEmptyMessageDelayed(3020, 50);
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isLockOrientation = 0;
		// The layout is rebuilt on every resume, so the view fields are rebound by setUIHandler
		// before any of them is used.
		setContentView(R.layout.new_zebra_clips);
		setUIHandler();
		applyCurrentTheme();
		apiHandler.sendEmptyMessageDelayed(120, 3000);

		try {
			// Three cases: playback already running is resumed where it was; readable 0 replays
			// the selected record; otherwise the tab comes from the intent, or from
			// judgeShowOperation when the intent names none.
			if (playStarted && readable != 0) {
				mVideoView.start();

				Record listRe = listRecord.get(nIndexOfRecord);
				Date date = listRe.getStartDate();
				timeList.clear();
				dateList.clear();
				startTime = System.currentTimeMillis();
				SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
				current = sf.format(date);
				dateList.add(current);
				int nMinute = date.getHours() * 60 + date.getMinutes();
				dividingruler.setValue(nMinute);
				dividingruler.setRecordList(listRecord);
				timeShow.setText(formatDay(strCurSelectedDay));
				// 自己恢复云录/本录背景
				switch (enumCurClipsType) {
					case OPERATION_CLOUD:
						resourceManager.setBackgroundDrawable(btn_cloud_clips, "newclips_cloudbtn_click");
						resourceManager.setBackgroundDrawable(btn_local_clips, "newclips_localbtn_normal");
						break;
					case OPERATION_LOCAL:
					case OPERATION_LOCALCLOUD:
						resourceManager.setBackgroundDrawable(btn_cloud_clips, "newclips_cloudbtn_normal");
						resourceManager.setBackgroundDrawable(btn_local_clips, "newclips_localbtn_click");
						break;
					default:
						break;
				}
			} else if (readable == 0) {
				setRecordToPlay(nIndexOfRecord);
				switch (enumCurClipsType) {
					case OPERATION_CLOUD:
						resourceManager.setBackgroundDrawable(btn_cloud_clips, "newclips_cloudbtn_click");
						resourceManager.setBackgroundDrawable(btn_local_clips, "newclips_localbtn_normal");
						break;
					case OPERATION_LOCAL:
					case OPERATION_LOCALCLOUD:
						resourceManager.setBackgroundDrawable(btn_cloud_clips, "newclips_cloudbtn_normal");
						resourceManager.setBackgroundDrawable(btn_local_clips, "newclips_localbtn_click");
						break;
					default:
						break;
				}
			} else {
				switch (intentOperation) {
					case 0:
						btn_cloud_clips.performClick();
						setCloudClickImages();
						break;
					case 1:
						btn_local_clips.performClick();
						setLocalClickImages();
						break;
					default:
						judgeShowOperation();
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Acquired on every resume and released in onPause, so the two calls must stay paired.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		try {
			apiHandler.removeMessages(120);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
		if (apiHandler != null) {
			apiHandler.removeMessages(3013);
		}
		LELogger.i("LVClipsListActivityLog", "LVClipsListActivity on paused ");

		// 停止监听旋转属性
		mRotationObserver.stopObserver();

		try {
			if (playStarted) {
				mVideoView.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		beforePause();

		mWakeLock.release();

		// A nonzero startTime marks a viewing session in progress. A new date gets its elapsed
		// time appended, and a known date has it added to its entry, so the two lists stay
		// index-aligned.
		if (0 != startTime) {
			int index = dateList.indexOf(current);
			if (timeList.size() != dateList.size())
				timeList.add(System.currentTimeMillis() - startTime);
			else
				timeList.set(index, timeList.get(index) + System.currentTimeMillis() - startTime);
			sendClientLog();
		}
	}

	private void sendClientLog() {
		// Lists of different sizes cannot be paired by index, so the session is discarded rather
		// than reported.
		if (timeList.size() != dateList.size() || see.isEmpty()) {
			// 列表不一致或see为空时只清空
			timeList.clear();
			dateList.clear();
			startTime = 0;
			return;
		}

		JSONArray localClips = new JSONArray();
		try {
			for (int i = 0; i < dateList.size(); i++) {
				JSONObject json = new JSONObject();
				json.put("date", dateList.get(i));
				// Duration is sent in whole seconds, for example 95,400 ms becomes 95.
				json.put("duration", (long) timeList.get(i) / 1000);
				localClips.put(json);
			}
		} catch (Exception e) {
			Log.i("LVClipsListActivityLog", "JSONArray faile ");
		}

		// True when the array is empty, so no request goes out with nothing in it.
		if (localClips.isNull(0)) {
			timeList.clear();
			dateList.clear();
			startTime = 0;
			return;
		}

		LVSendUserLogRequest req = new LVSendUserLogRequest(camera_id, "2", localClips.toString(), see);
		LVHttpResponse resp = new LVHttpResponse(1123);
		LVAPI.execute(apiHandler, req, resp);

		// Every path clears the lists and zeroes startTime, so each session is reported at most
		// once.
		timeList.clear();
		dateList.clear();
		startTime = 0;
	}

	@Override
	protected void onDestroy() {
		beforePause();
		beforeDestroy();
		// The player is stopped and destroyed only while it is playing.
		if (mVLCPlayer != null && mVLCPlayer.isPlaying()) {
			mVLCPlayer.stop();
			mVLCPlayer.destroy();
			mVLCPlayer = null;
		}
		super.onDestroy();
	}

	private void beforePause() {
		// 取消广播接收者
		if (downloadFinishedReceiver != null) {
			unregisterReceiver(downloadFinishedReceiver);
			downloadFinishedReceiver = null;
		}
		// 解绑下载服务
		if (downloadingServiceConn != null) {
			unbindService(downloadingServiceConn);
			downloadingServiceConn = null;
		}

		// 如果有闪烁进行关闭
		if (redguide_drawable != null) {
			redguide_drawable.stop();
		}

		if (shareredguide_drawable != null) {
			shareredguide_drawable.stop();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	@Override
	protected void onStop() {
		// onStopDone makes the player release run once per stop cycle. onRestart clears it.
		if (onStopDone) {
			super.onStop();
		} else {
			Log.i("LVClipsListActivityLog", "LVClipsListActivity onStop");

			if (apiHandler != null) {
				apiHandler.removeMessages(3013);
			}
			try {
				// 记录暂停位置
				if (playStarted) {
					// The position is read before release, since the view can no longer report it
					// afterwards.
					restartPos = mVideoView.getCurPosition();
				}
				Log.i("LVClipsListActivityLog",
						"LVClipsListActivity onStop release");
				if (mVideoView != null) {
					mVideoView.release();
				}
				releaseVLC();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onStop();
			onStopDone = true;
		}
	}

	private void beforeDestroy() {
		LELogger.i("LVClipsListActivityLog", "on beforeDestroy");

		if (taskSpeed != null) {
			taskSpeed.cancel();
			taskSpeed = null;
		}

		if (timerSpeed != null) {
			timerSpeed.cancel();
			timerSpeed = null;
		}

		if (apiHandler != null) {
			apiHandler.removeMessages(3020);
			apiHandler.removeMessages(3013);
			apiHandler.removeMessages(103);
			apiHandler.removeMessages(3019);
			apiHandler.removeMessages(100);
			apiHandler.removeMessages(104);
			apiHandler.removeMessages(106);
			apiHandler.removeMessages(110);
			// Nulled after its messages are removed. Other code checks for null, so later
			// callbacks do nothing.
			apiHandler = null;
		}
	}

	// 页面指示点切换
	private void pagechangeMethod(int arg) {
		if (arg == 0) {
			mPointSel.setImageResource(R.drawable.point_press);
			mPointEmp.setImageResource(R.drawable.point_empty);
		} else {
			mPointSel.setImageResource(R.drawable.point_empty);
			mPointEmp.setImageResource(R.drawable.point_press);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LELogger.i("LVClipsListActivityLog",
				"on onSaveInstanceState()");
		try {
			// Errors are ignored so the state is still saved when the player cannot report a
			// position.
			outState.putInt("pos", mVideoView.getCurPosition());
		} catch (Exception e) {
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LELogger.i("LVClipsListActivityLog",
				"onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void handleScrollEnd(Message msg) {
		bScrollingRuler = true;
		if (apiHandler != null) {
			// Schedules message 3019 after the 10 s interval, then plays the record nearest the
			// ruler value.
			apiHandler.sendEmptyMessageDelayed(3019,
					Show_Play_Control_Interval);

			int value = msg.arg1;
			// 根据时间刻度来判断哪个录像需要播放
			findCloseToRulerAndPlay(value);
		}
	}

	private void judgeShowOperation() {
		if (bSnowMan) {
			// With storage "N" and SD status "0" or "4" the local tab opens; every other case
			// opens the cloud tab.
			if (clipsStorage.equals("N")
					&& (sdcard_status.equals("0") || sdcard_status.equals("4"))) {
				btn_local_clips.performClick();
				setLocalClickImages();
			} else {
				btn_cloud_clips.performClick();
				setCloudClickImages();
			}
		} else {
			if (infoStatus.equals("0")) {
				btn_cloud_clips.performClick();
				setCloudClickImages();
			} else if (infoStatus.equals("1")) {
				btn_local_clips.performClick();
				setLocalClickImages();
			} else if (infoStatus.equals("2")) {
				// When infoStatus is "2" and neither branch matches, no tab is clicked.
				if (left_day > 0 && clipsStorage.equals("Y")) {
					btn_cloud_clips.performClick();
					setCloudClickImages();
				} else if (clipsStorage.equals("N")) {
					if (!sdcard_status.equals("0")
							&& !sdcard_status.equals("4")) {
						btn_cloud_clips.performClick();
						setCloudClickImages();
					} else {
						btn_local_clips.performClick();
						setLocalClickImages();
					}
				}
			} else {
				// Any other infoStatus only highlights the cloud tab and shows the expiration
				// notice, without loading clips.
				setCloudClickImages();
				NotifyServiceExpiration1();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		status = resultCode;
		switch (requestCode) {
			case 100:
				// Deletion is sent only for request 100 with result code 0, and its reply is
				// tagged 1099.
				if (resultCode == 0) {
					LVDeleteCloudVideo req = new LVDeleteCloudVideo(link_id);
					LVHttpResponse resp = new LVHttpResponse(1099);
					LVAPI.execute(apiHandler, req, resp);
				}
				break;
			default:
				break;
		}
	}

	private void setLocalClickImages() {
		resourceManager.setBackgroundDrawable(btn_cloud_clips,
				"newclips_cloudbtn_normal");
		resourceManager.setBackgroundDrawable(btn_local_clips,
				"newclips_localbtn_click");
		// Switching tabs drops the cached lists for this camera, so the next day read queries
		// again.
		slc.resetDatas(camera_id);
	}

	private void setCloudClickImages() {
		resourceManager.setBackgroundDrawable(btn_cloud_clips,
				"newclips_cloudbtn_click");
		resourceManager.setBackgroundDrawable(btn_local_clips,
				"newclips_localbtn_normal");
		slc.resetDatas(camera_id);
	}
}
