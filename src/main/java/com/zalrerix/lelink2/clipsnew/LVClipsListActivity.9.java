package com.zalrerix.lelink2.clipsnew;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVCreateClipDirectLinkRequest;
import com.zalrerix.lelink2.api.LVGetSelfCamerasRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.offline.Record;
import com.zalrerix.lelink2.offline.SearchCameraClips;
import com.zalrerix.lelink2.player.LVZebraPlayerView;
import com.zalrerix.lelink2.util.LELogger;
import com.zalrerix.lelink2.util.LVUtil;
import com.zalrerix.lelink2.util.Share;
import com.zalrerix.lelink2.util.ToastUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.util.VLCInstance;

@SuppressLint("NewApi")
public class LVClipsListActivity extends LVBaseActivity {

	private String camera_id = "";

	// player
	private LVZebraPlayerView mVideoView = null;
	private SearchCameraClips slc = new SearchCameraClips();
	private String play_snapshot_url = "";
	private String strCurSelectedDay;
	private int nCurSelectedDay;
	public ArrayList<Record> listRecord;

	private int nIndexOfRecord = 0;

	private Record curRecord;

	private boolean bFirstPlayDone = false;

	private Share shareClass;

	public LibVLC mVLCPlayer = null;
	private OrientationEventListener mOrientationListener;

	private String app_version;

	private int isLockOrientation;

	/**
	 * Picks the day to show and books watch time per day. It returns false when no usable day is
	 * found, and in that case the time lists are not touched.
	 */
	private boolean getCurSelectedDay() {
		// On the first play the day comes from the passed-in record. After that it always falls
		// back to day index 0.
		if ((1 == firstPlay) && !bFirstPlayDone) {
			if(curRecord == null)
			{
				ToastUtils.showToast(LVClipsListActivity.this, "传入的数据错误");
				return false;
			}

			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
			Date date = curRecord.getStartDate();
			strCurSelectedDay = sf.format(date);

			nCurSelectedDay = slc.getDayIndex(camera_id, strCurSelectedDay);
			if (nCurSelectedDay < 0) {
				ToastUtils.showToast(this, "当前天  无录像！");
				return false;
			}

		} else {
			strCurSelectedDay = slc.getRecordDaysByIndex(camera_id, 0);
			nCurSelectedDay = 0;
		}
		// The day must be a yyyyMMdd string, for example "20240105", so any length other than 8 is
		// rejected.
		if ((strCurSelectedDay == null) || (strCurSelectedDay.length() != 8)) {
			return false;
		}

		// A startTime of 0 means no timing has begun yet, so the lists are reset further down
		// instead of added to.
		if(0 != startTime)
		{
			int idx = dateList.indexOf(current);
			// dateList and timeList are parallel lists. When their sizes match, the elapsed time
			// is added to the open day's entry. For example, 2000 ms stored plus 5000 - 1000 ms
			// elapsed gives 6000 ms. Otherwise the newest date has no slot yet, so one is
			// appended.
			if(timeList.size() == dateList.size())
			{
				timeList.set(idx, timeList.get(idx)+ System.currentTimeMillis() - startTime);
			}
			else
			{
				timeList.add(System.currentTimeMillis() - startTime);
			}
			startTime = System.currentTimeMillis();
			current = strCurSelectedDay;
			// Each date is listed only once, so a day seen again keeps its earlier slot.
			if(!dateList.contains(current))
			{
				dateList.add(current);
			}
		}
		else
		{
			timeList.clear();

			dateList.clear();
			startTime = System.currentTimeMillis();
			current = strCurSelectedDay;
			dateList.add(current);
		}
		return true;
	}

	private String getCurPlayClipId() {
		String clip_id = null;
		// Returns null when there is no list or the index is past its end.
		if ((listRecord != null) && (listRecord.size() > nIndexOfRecord)) {
			clip_id = listRecord.get(nIndexOfRecord).getClip_id();
		}
		return clip_id;
	}

	private void handleCreateClipDirectLinkResponse(Message msg) {
		// The loading indicator is hidden before the response is checked, so it clears on failure
		// too.
		showLoadingDrawable(false);
		if (!validAPIResponseMessage(msg)) {
			ToastUtils.showToast(this,
					getString(R.string.video_share_get_direct_link_failed));
		} else {
			try {
				LVHttpResponse resp = (LVHttpResponse) msg.obj;
				String dl = resp.getJSONData().getJSONObject("link")
						.getString("url");
				int nAppShare = resp.getIntExra("share_to_app");
				String thumb_url = play_snapshot_url;
				// share_to_app is 1 for Weibo, 2 for WeChat and 3 for QQ. Any other value does
				// nothing.
				if (nAppShare == 1) {
					// 微博分享
					if (!shareClass.shareWeiBo(dl,
							(String) getString(R.string.share_dec), true)) {
						ToastUtils
								.showToast(this, getString(R.string.share_weibo_failed));
					}
				} else if (nAppShare == 2) {
					// 微信分享
					int wxtype = resp.getIntExra("share_weixin_model");
					if (!shareClass.shareToWXBySDK(dl, thumb_url, wxtype,
							getString(R.string.share_title),
							getString(R.string.share_dec))) {
						ToastUtils.showToast(this,
								getString(R.string.share_weixin_failed));
					}

				} else if (nAppShare == 3) {
					// QQ分享
					int QQtype = resp.getIntExra("share_QQ_model");
					if (!shareClass.shareToQQ(dl, thumb_url, QQtype, getString(R.string
									.share_title),
							getString(R.string.share_dec))){
						ToastUtils.showToast(this,
								getString(R.string.share_weixin_failed));
					}
				}
			}catch (JSONException e){
				LELogger.i("LVClipsListActivityLog",e.toString());
				ToastUtils.showToast(this,"微信分享失败，您需要安装微信客户端");
			}
		}
	}

	private void share(int nType, int nWXType) {
		String clip_id = getCurPlayClipId();
		// A null or empty clip id sends no request.
		if ((clip_id != null) && !clip_id.equals("")) {
			LVCreateClipDirectLinkRequest req = new LVCreateClipDirectLinkRequest(
					0, clip_id);
			// The share target travels as extras on the 1026 response, so the handler knows where
			// to share.
			LVHttpResponse resp = new LVHttpResponse(1026);
			resp.putExtra("share_to_app", nType);
			resp.putExtra("share_weixin_model", nWXType);
			LVAPI.execute(this.apiHandler, req, resp);
			showLoadingDrawable(true);
		} else {
			ToastUtils.showToast(this, "此录像无法分享");
		}

	}

	private void playStateChange(boolean bPlay) {
		if(LVClipsListActivity.this.isNewYuntaiVersion()){
			resourceManager.setImageResource(this.play_state,
					bPlay ? "yuntai_newclips_pause_landsp" : "yuntai_newclips_play_landsp");
		}else{
			resourceManager.setImageResource(this.play_state,
					bPlay ? "newclips_pause_landsp" : "newclips_play_landsp");
		}
		play_eof_restart.setVisibility(bPlay ? View.INVISIBLE : View.VISIBLE);
		if (bPlay) {
			// After a playback error, resuming moves on to the next clip instead of restarting
			// this one.
			if (!bPlayError) {
				mVideoView.start();
			} else {
				playNextClip();
			}
		} else {
			mVideoView.pause();
		}
	}

	private void releaseVLC() {
		if (mVLCPlayer != null) {
			Log.i("LVClipsListActivityLog", "LVClipsListActivity on ReleaseVLC begin");
			int nState = mVLCPlayer.getPlayerState();
			Log.e("LVClipsListActivityLog", "Player state:" + nState);
			// 3: playing
			if(nState == 3) {
				mVLCPlayer.detachSurface();
				Thread release = new Thread(){
					@Override
					public void run() {
						Log.e("LVClipsListActivityLog", "invoke releaseVLC");
						VLCInstance.releaseVLC();
						Log.e("LVClipsListActivityLog", "invoke releaseVLC end");
					}
				};
				mVLCPlayer = null;
				release.start();
			}else{
				Thread release = new Thread(){
					@Override
					public void run() {
						// The player reference is taken, and the field cleared, inside the worker
						// thread before stop and detach run.
						LibVLC vlcplayer = mVLCPlayer;
						mVLCPlayer = null;
						Log.e("LVClipsListActivityLog", "invoke releaseVLC");

						Log.e("LVClipsListActivityLog", "invoke stop");
						try
						{
							vlcplayer.stop();
							Log.e("LVClipsListActivityLog", "invoke stop complete");
							vlcplayer.detachSurface();
						}catch (Exception e){
							e.printStackTrace();
						}

						Log.e("LVClipsListActivityLog", "invoke releaseVLC end");
					}
				};
				release.start();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is always consumed here. The music stream is muted exactly when soundOn is false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onReturnKeyDown();
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC,
					soundOn ? (false) : (true));
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	private int firstPlay;
	private LVApplication app;
	private ImageView play_eof_restart;
	private ImageView play_state;
	private boolean bPlayError;
	private boolean soundOn;
	private long lastTotalRxBytes;
	private long lastTimeStamp;
	private List<String> dateList;//日期的集合
	private List<Long> timeList;//对应日期集合用户的播放时长
	private long startTime=0;//第一次播放时间点
	String current;//当前日期
	private class RotationObserver extends ContentObserver {
		ContentResolver mResolver;

		public RotationObserver(Handler handler) {
			super(handler);
			mResolver = getContentResolver();
		}

		// 自动旋转设置改变时调用
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			isLockOrientation = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
			// ACCELEROMETER_ROTATION 0 means auto-rotate is off, so the screen is rebuilt.
			// Otherwise the orientation listener is turned back on.
			if (isLockOrientation == 0) {
				reload();
			} else {
				mOrientationListener.enable();
			}
			// Any pending 103 message is dropped after each change of the setting.
			apiHandler.removeMessages(103);
		}

		public void startObserver() {
			mResolver
					.registerContentObserver(
							Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
							false, this);
		}

		public void stopObserver() {
			mResolver.unregisterContentObserver(this);
		}
	}

	private void showNetSpeed() {
		long nowTotalRxBytes = getTotalRxBytes();
		long nowTimeStamp = System.currentTimeMillis();
		// The byte delta per millisecond is scaled to per second. For example, 512 over 2000 ms
		// gives 256.
		long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换

		lastTimeStamp = nowTimeStamp;
		lastTotalRxBytes = nowTotalRxBytes;

		// The text goes out as message 110 so the handler updates the view.
		Message msg = apiHandler.obtainMessage();
		msg.what = 110;
		msg.obj = String.valueOf(speed) + " KB/S";
		apiHandler.sendMessage(msg);
	}

	private long getTotalRxBytes() {
		return LVUtil.getTotalRxBytes(getApplicationContext());
	}

	private void reload() {
		Intent intent = getIntent();
		// The transition is suppressed on both sides of finish, so the restart with the same
		// intent shows no animation.
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	public void getSelfCameras() {
		LVGetSelfCamerasRequest req = new LVGetSelfCamerasRequest();
		// The response is tagged 1004, with the second argument set to 1.
		LVHttpResponse resp = new LVHttpResponse(1004,
				1);
		LVAPI.execute(apiHandler, req, resp);
	}

	public void handleGetSelfCameraRespone(Message msg) {
		LVHttpResponse resp = (LVHttpResponse) msg.obj;
		JSONArray cameras = null;
		try {
			cameras = resp.getJSONData().getJSONArray("cameras");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (cameras == null) {
			return;
		}
		int camera_num = cameras.length();
		// A malformed entry is skipped. If several entries match, the last match wins. If none
		// match, app_version stays as it was.
		for (int i = 0; i < camera_num; ++i) {
			try {
				String cameraid = cameras.getJSONObject(i).getString(
						"camera_id");
				// optString gives "" when app_version is absent.
				String appVersion = cameras.getJSONObject(i).optString(
						"app_version");
				if (cameraid.compareTo(camera_id) == 0) {
					app_version = appVersion;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isNewLocalStorgeVer() {
		// When the version is still unknown, the camera is treated as not new.
		if (app_version == null) {
			return false;
		}
		return LVUtil.checkIPCVersion(app_version);
	}

	public class LocalViewPagerAdapter extends PagerAdapter {

		public List<View> listViews;

		public LocalViewPagerAdapter(List<View> listViews) {
			this.listViews = listViews;
		}

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listViews.get(position), 0);
			return listViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so identity is the match.
			return (view == object);
		}

	}

	public class LocalPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg) {
			app.sm.setCustomViewAboveCurrentPageIndex(arg);
			pagechangeMethod(arg);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}
}
