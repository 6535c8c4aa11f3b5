package com.zalrerix.lelink2.clipsnew;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.LVUtil;
import com.zalrerix.lelink2.widget.DividingRuler;
import org.json.JSONException;

/**
 * Clip screen for cloud and local recordings. Every asynchronous result, timer and orientation
 * event reaches it through apiHandler.
 */
@SuppressLint("NewApi")
public class LVClipsListActivity extends LVBaseActivity {
	private Button btn_cloud_clips = null;
	private Button btn_local_clips = null;
	private LinearLayout time_pre = null;
	private LinearLayout time_next = null;
	private TextView timeShow = null;
	private Button operation_live = null;
	private Button operation_delete = null;
	private Button operation_soundoff = null;
	private Button operation_printscreen = null;
	private Button operation_download = null;
	private RelativeLayout operation_share = null;
	private DividingRuler dividingruler = null;
	private boolean bScreenLandscape = false;
	private String strCurSelectedDay;
	private int nCurSelectedDay;
	private ImageView play_eof_restart;
	private RelativeLayout timeSelectedLayout;
	private RelativeLayout belowLayout;
	private ImageView play_state;
	private ImageView btn_preclip;
	private ImageView btn_nextclip;
	private ImageView btn_snapshot;
	private ImageView btn_noise;
	private ImageView iv_download;
	private RelativeLayout new_zebra_clips_rl;
	private TextView net_speed;
	private String app_version;
	private OrientationEventListener mOrientationListener;
	private RotationObserver mRotationObserver;
	private int startRotation;
	private int isLockOrientation;
	protected boolean initdone;
	 /**
	  * A no-argument Handler runs on the creating thread's looper, so the view updates inside
	  * handleMessage rely on it being created on the UI thread.
	  */
	 @SuppressLint("HandlerLeak")
	@Override
	public void setApiHandler() {
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1075:
					handleGetCameraOnlineResponse(msg);
					break;
				case 1013:
					handleGetCameraInfoResponse(msg);
					break;
				case 1007:
					try {
						handleDAMGetRealtimeStreamAddrResponse(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1073:
					handleCloudClipsDays(msg);
					// The button becomes clickable again only after the response is handled. 1067,
					// 1069 and 1130 do the same for the local button.
					btn_cloud_clips.setClickable(true);
					break;
				case 1074:
					handleCloudClipsByDay(msg);
					break;
				case 1099:
					handleDeleteCloudVideo(msg);
					break;
				case 1026:
					handleCreateClipDirectLinkResponse(msg);
					break;
				case 1045:
					handleSetCameraMediaSourceParamsResponse(msg);
					break;
				case 1035:
					handleDeleteClipResponse(msg);
					break;
				case 3019:
					handleHideVideoPlayerControl();
					break;
				case 3020:
					startPlayer();
					break;
				case 3012:
					handlerInternalDAMGetRealtimeStreamAddr(msg);
					break;
				case 3013:
					handleInternalInternal_VideoProgessUpdate();
					break;
				case 100001:
					handleRecordStop();
					break;
				case 101:
					handleGetScreenShot();
					break;
				case 103:
					// -2 resets the starting rotation. The listener is re-enabled only when
					// isLockOrientation is 1.
					startRotation = -2;
					if (isLockOrientation == 1) {
						mOrientationListener.enable();
					}
					break;
				case 102:
					handleSnapRefrash();
					break;
				case 104:
					messageSnapGone();
					break;
				case 105:
					handleScrollEnd(msg);
					break;
				// The bundle must carry selectedDay as a String and selectedPos as an int. The day
				// picker is hidden and that day's clips are loaded.
				case 200:
					strCurSelectedDay = (String) msg.getData().get(
							"selectedDay");
					nCurSelectedDay = Integer.valueOf(msg.getData().getInt(
							"selectedPos"));
					timeShow.setText(formatDay(strCurSelectedDay));
					timeSelectedLayout.setVisibility(View.GONE);
					belowLayout.setVisibility(View.VISIBLE);
					readClipsByDay(strCurSelectedDay);
					break;
				case 1067:
					handleLocalClipsDaysFromLocal(msg);
					btn_local_clips.setClickable(true);
					break;
				case 1069:
					handleLocalClipsDaysFromCloud(msg);
					btn_local_clips.setClickable(true);
					break;
				case 1130:
					handleLocalIPCClipsDaysFromCloud(msg);
					btn_local_clips.setClickable(true);
					break;
				case 1068:
					handleLocalClipsByDayFromLocal(msg);
					break;
				case 1070:
					handleLocalClipsByDayFromCloud(msg);
					break;
				case 1131:
					handleLocalIPCClipsByDayFromCloud(msg);
					break;
				case 1072:
					handleDeleteLocalClipFromCloud(msg);
					break;
				case 300:
					// Re-enables both previous and next controls together, the day arrows and the
					// clip arrows.
					time_pre.setClickable(true);
					btn_preclip.setClickable(true);
					time_next.setClickable(true);
					btn_nextclip.setClickable(true);
					break;
				case 1062:
					handleDeleteLocalClipResponse(msg);
					break;
				case 1133:
					handleDeviceLocalMediaReady(msg);
					break;
				case 1004:
					handleGetSelfCameraRespone(msg);
					break;
				case 106:
					playNextClip();
					break;
				case 1097:
					handlePermanentPreservation(msg);
					break;
				case 110:
					if(net_speed != null){
						// msg.obj must be a String or the cast throws.
						net_speed.setText((String)msg.obj);
					}
					break;
				case 1132:
					handleLocalCheckCameraDetaiInfo(msg);
					break;
				// Drops any pending 103 so it cannot re-enable the listener after this setup. Then
				// it reads the system auto-rotate flag (0 if absent), locks to portrait and starts
				// both orientation watchers. If removing the message throws, none of this setup
				// runs.
				case 120:
					try{
						apiHandler.removeMessages(103);
						}catch(Exception e){
							e.printStackTrace();
							break;
						}
					isLockOrientation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
					initdone = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mOrientationListener.enable();
					mRotationObserver.startObserver();
					break;
				}
			}
		};
	}

	 /**
	  * app_version is set only on status 200 with result 2000, from camera.app_version. Otherwise
	  * it keeps its previous value.
	  */
	 protected void handleLocalCheckCameraDetaiInfo(Message msg) {
		 if(msg.arg1 == 200){
			 if(msg.arg2 == 2000){
				LVHttpResponse resp = (LVHttpResponse)msg.obj;
				 try {
					 app_version = resp.getJSONData().getJSONObject("camera").getString("app_version");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
		 }
		 
	}

	 /**
	  * Only logs. Nothing is logged unless arg1 is 200, and any arg2 other than 2000 counts as
	  * failure.
	  */
	 protected void handleDeleteCloudVideo(Message msg) {
		 if(msg.arg1 == 200){
			 if(msg.arg2 == 2000){
				 Log.e("deletecloudvideo", "删除成功");
			 }
			 else if(msg.arg2 != 2000){
				 Log.e("deletecloudvideo", "删除失败");
			 }
		 }
	}

	@Override
	protected void setUIHandler() {
		 startListener();
		 initViews();
		 initZebraPlayerView();
	}
	 
	@Override
	protected void applyCurrentTheme() {
		// This check and the one below both parse app_version, so it must be filled before the
		// theme is applied.
		if(isNewYuntaiVersion()){
			resourceManager.setImageResource(play_state,
					"yuntai_newclips_play_landsp");
			resourceManager.setImageResource(btn_nextclip,
					"yuntai_newclips_next_landsp");
			resourceManager.setImageResource(btn_preclip,
					"yuntai_newclips_pre_landsp");
			resourceManager.setImageResource(btn_snapshot,
					"yuntai_newclips_snap_landsp");
			resourceManager.setImageResource(btn_noise,
					"yuntai_newclips_noise_landsp");
			resourceManager.setImageResource(iv_download,
					"yuntai_newclips_download_landsp");
		}else{
			resourceManager.setImageResource(play_state,
					"newclips_play_landsp");
			resourceManager.setImageResource(btn_nextclip,
					"newclips_next_landsp");
			resourceManager.setImageResource(btn_preclip,
					"newclips_pre_landsp");
			resourceManager.setImageResource(btn_snapshot,
					"newclips_snap_landsp");
			resourceManager.setImageResource(btn_noise,
					"newclips_noise_landsp");
			resourceManager.setImageResource(iv_download,
					"newclips_download_landsp");
		}
		// Portrait and landscape use different ruler drawables and colours, a size of 100dp versus
		// 60dp, and a last argument of 22 versus 13.
		if (!bScreenLandscape) {
			resourceManager.setDividingRuler(dividingruler,
					R.drawable.newclips_timebg, R.drawable.newclips_ruler,
					"newclips_time_selected", Color.parseColor("#FF7187a1"),
					Color.parseColor("#ff8c9db1"),
					Color.parseColor("#ff44515b"),
					LVUtil.convertDpToPx(this, 100.0F), 22);
			dividingruler.setOfflineRecordColor(R.drawable.newclips_offline_record_blue);
		} else {
			resourceManager.setDividingRuler(dividingruler,
					R.drawable.newclips_timebg_landsp,
					R.drawable.newclips_ruler_landsp,
					"newclips_time_selected_landsp",
					Color.parseColor("#FF191919"), Color.parseColor("#FF202020"),
					Color.parseColor("#FF999999"),
					LVUtil.convertDpToPx(this, 60.0F), 13);
			dividingruler.setOfflineRecordColor(R.drawable.newclips_offline_record_landsp_blue);
		}
		
		// 检查设备是否是新云台版本
		int iVersion = Integer.parseInt(app_version) / 1000;
		// iVersion is app_version divided by 1000 with integer division, so the yuntai button set
		// applies only to versions 9000 to 9999.
		if (isNewYuntaiVersion(iVersion)) {
			// 下半部分背景颜色
			new_zebra_clips_rl.setBackgroundColor(getResources().getColor(R.color.yuntai_controll_bg_common));
			resourceManager.setBackgroundDrawable(operation_live, "yuntai_newclips_live");
			resourceManager.setBackgroundDrawable(operation_delete, "yuntai_newclips_delete");
			resourceManager.setBackgroundDrawable(operation_soundoff, "yuntai_newclips_soundoff");
			resourceManager.setBackgroundDrawable(operation_printscreen, "yuntai_newclips_cut");
			resourceManager.setBackgroundDrawable(operation_download, "yuntai_newclips_download");
			resourceManager.setBackgroundDrawable(operation_share, "yuntai_newclips_share");
		} else {
			resourceManager.setBackgroundDrawable(operation_live, "newclips_live");
			resourceManager.setBackgroundDrawable(operation_delete, "newclips_delete");
			resourceManager.setBackgroundDrawable(operation_soundoff, "newclips_soundoff");
			resourceManager.setBackgroundDrawable(operation_printscreen, "newclips_cut");
			resourceManager.setBackgroundDrawable(operation_download, "newclips_download");
			resourceManager.setBackgroundDrawable(operation_share, "newclips_share");
		}
		
		// play
		resourceManager.setImageResource(play_eof_restart, "newclips_play");
	}
	
	/**
	 * True only when iVersion is exactly 9. With the caller's division by 1000, "9120" gives 9 and
	 * true, while "10050" gives 10 and false.
	 */
	private boolean isNewYuntaiVersion(int iVersion){
		if(iVersion >= 9 && iVersion < 10){
			return true;
		}
		else{
			return false;
		}
	}
	/**
	 * Same rule as the overload, but it parses app_version itself. Integer.parseInt throws
	 * NumberFormatException if app_version is null or not a decimal integer.
	 */
	private boolean isNewYuntaiVersion(){
			int iVersion = Integer.parseInt(app_version) / 1000;
		if(iVersion >= 9 && iVersion < 10){
			return true;
		}
		else{
			return false;
		}
	}
	
}
