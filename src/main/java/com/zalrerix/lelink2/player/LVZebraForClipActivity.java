/*
 * Plays one recorded clip full screen: a cloud clip from its rtsp_url when clip_source is 0,
 * otherwise a local file path. It offers screenshot, share, mute, download and delete commands,
 * and a button that moves to the live view. onCreate reads the intent extras, builds apiHandler
 * and posts message 3020, which polls every 50 ms until the player view is initialized and then
 * loads playPath at playbackPosition. Player callbacks drive a one-second progress loop (3013) and
 * an auto-hide timer (3019) on that same handler, and network replies arrive on it as 1007, 1013,
 * 1026, 1045 and 3012. onResume calls setContentView and rebuilds every view and listener each
 * time, while the download service binding and the broadcast receiver are created only once. The
 * live-view chain ends by starting LVZebraPlayerActivity and finishing this activity.
 */
package com.zalrerix.lelink2.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.zebra.player.core.IPlayer;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CameraInfoRequest;
import com.zalrerix.lelink2.api.ClipLinkCreateRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LiveInitRequest;
import com.zalrerix.lelink2.api.MediaPolicyRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.download.DownloadService;
import com.zalrerix.lelink2.download.LVClipDownloadService;
import com.zalrerix.lelink2.setting.LCNetPreferenceActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ShareHelper;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LVZebraForClipActivity extends LVBaseActivity {
	/**
	 * Created once in initViews, guarded by a null check because initViews runs on every onResume;
	 * unbound and cleared in releaseResources.
	 */
	private ServiceConnection downloadConnection = null;
	/**
	 * Remote download interface, null until onServiceConnected and again after a disconnect.
	 * Screenshots need it both for the target folder (getLog) and for registering the saved image.
	 */
	private DownloadService downloadService = null;
	private BroadcastReceiver downloadReceiver = null;
	private LVZebraPlayerView playerView;
	/**
	 * True only between onPrepared and the release in onStop; onPause, onResume and onStop touch
	 * the player only while it is set.
	 */
	private boolean prepared = false;

	private RelativeLayout rootLayout = null;
	private RelativeLayout returnLayout = null;
	private TextView cameraNameView = null;

	private LinearLayout commandsLayout = null;
	private RelativeLayout screenshotLayout = null;
	private RelativeLayout shareLayout = null;
	private RelativeLayout soundLayout = null;
	private ImageView soundIcon = null;
	/**
	 * Mirrors the STREAM_MUSIC mute applied by the sound button; onDestroy unmutes the stream
	 * whatever this value is.
	 */
	private boolean soundOn = true;
	private RelativeLayout downloadLayout = null;
	private ImageView downloadIcon = null;
	private AnimationDrawable downloadAnimation = null;
	private RelativeLayout deleteLayout = null;

	private RelativeLayout playbackControlLayout = null;
	private SeekBar seekBar = null;
	/**
	 * Milliseconds before message 3019 hides the controls after they are shown or playback starts.
	 */
	private int controlsHideDelay = 10000;

	private ImageView playButton = null;
	private TextView progressText = null;
	/**
	 * Set by onCompletion and cleared by onPrepared and onSeekComplete. While true, play and seek
	 * reload the source with setDataSource instead of start or seekTo, updateProgress stops
	 * rescheduling itself, and onRestart finishes the activity.
	 */
	private Boolean playbackEnded = false;
	private ImageView deleteIcon = null;

	/**
	 * Has the same value as streamRetryMessage (100), so the 60-second message posted in onCreate
	 * is handled by the streamRetryMessage branch of the handler.
	 */
	private final int timeoutMessage = 100;
	private final int screenshotMessage = 101;
	/**
	 * Posted from the worker thread in saveScreenshot so the UI work in onScreenshotSaved runs on
	 * the handler's thread.
	 */
	private final int screenshotSavedMessage = 100001;

	private String downloadUrl = null;
	private String playUrl = null;
	private String clipId = null;
	private String cameraName = null;
	private String cameraId = null;
	private String snapshotUrl = null;
	private String recordedAt = null;
	private int fileSize = 0;

	/**
	 * Non-empty hides the share button and is copied into the delete result.
	 */
	private String localIp = null;

	private View shareView = null;

	private View.OnClickListener deleteConfirmListener = null;
	private View.OnClickListener deleteCancelListener = null;

	/**
	 * Start offset in milliseconds handed to setDataSource. It comes from the saved "pos" value,
	 * from getCurPosition in onStop, and is reset to 0 by the replay icon.
	 */
	private int playbackPosition = 0;

	/**
	 * Copy of playUrl used for every reload after completion, seek-after-end or replay.
	 */
	private String playPath = null;

	private ImageView loadingView = null;
	private AnimationDrawable loadingAnimation = null;
	public String storageEnabled = "Y";
	/**
	 * Cleared while a wait dialog covers the camera-info or stream requests, so buffering
	 * callbacks do not also show the spinner; set again when those requests end.
	 */
	private boolean bufferingIndicatorEnabled = true;

	private ImageView recordIcon = null;
	/**
	 * 0 means a cloud clip, any other value a local file. Download is offered only for 0, the
	 * delete layout only for other values.
	 */
	private int clipSource = 0;
	/**
	 * Value 2 hides the screenshot, share and delete-icon controls.
	 */
	private int showType = 0;
	private String deletePath = "";
	private String deleteFileName = "";

	private String mobile;

	private HorizontalScrollView scrollView = null;

	private boolean controlsVisible = false;
	/**
	 * Blocks a second capture until success or failure resets it.
	 */
	private boolean screenshotInProgress = false;
	private ShareHelper shareHelper = null;
	PowerManager.WakeLock wakeLock = null;

	private String cameraInfoJson = null;
	private boolean cameraOnline = false;
	/**
	 * True from handleCameraOnlineStatus until a stream reply, an error or the 50-second retry
	 * message clears it; stream replies that arrive while it is false are ignored.
	 */
	private boolean streamRequesting = false;
	/**
	 * Null until a camera-info reply is parsed; the switch-to-live button uses it to decide
	 * whether to request that info first.
	 */
	private JSONObject cameraJson = null;
	public final int streamRetryMessage = 100;
	public final int playerRequestCode = 11;

	/**
	 * Called from onResume right after setContentView, so it re-binds every view and listener on
	 * each resume. The spinner stays up until onPrepared, onBufferingEnd or an error hides it.
	 */
	@Override
	protected void setUIHandler() {
		rootLayout = (RelativeLayout) findViewById(R.id.media_player_main_layout);
		// initialize Views
		initViews();

		initPlayerView();
		showLoading(true);

		findViewById(R.id.switch_to_livestream)
				.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// On the first tap the info reply handler itself starts the live player
						// and finishes, so the else branch is reached only if cameraJson was
						// already set.
						if(cameraJson == null){
							// get camera info first, then enter live player
							showLoading(false);
							bufferingIndicatorEnabled = false;
							showWaitProgress(true, "获取摄像机状态中,请稍候...");
							requestCameraInfo();
						}
						else {
							Intent intent = new Intent(LVZebraForClipActivity.this, LVZebraPlayerActivity.class);
							intent.putExtra("camera_id", cameraId);
							intent.putExtra("camera_name", cameraName);
							intent.putExtra("camera_online", cameraOnline);
							intent.putExtra("camera_version_key", cameraJson.optString("app_version"));
							startActivity(intent);
							finish();
						}
					}
				});
	}

	/**
	 * The surface sits inside a horizontal scroll view that the orientation layouts resize and
	 * offset.
	 */
	@SuppressLint("NewApi")
	private void initPlayerView() {
		// scrolview set up
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollview_surface);

		playerView = (LVZebraPlayerView) findViewById(R.id.surfaceView);

		playerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every action keeps the view receiving the gesture, which is
				// what lets ACTION_UP arrive and toggle the controls.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					// toggle controls
					if (isControlsVisible()) {
						setControlsVisible(false);
						// A pending 3019 is removed before any new one is posted, so an older
						// timer cannot hide freshly shown controls early.
						LVZebraForClipActivity.this.apiHandler
								.removeMessages(3019);
					} else {
						setControlsVisible(true);
						LVZebraForClipActivity.this.apiHandler
								.removeMessages(3019);
						LVZebraForClipActivity.this.apiHandler
								.sendEmptyMessageDelayed(
										3019,
										controlsHideDelay);
					}
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				default:
				}
				return true;
			}

		});

		// Sizes the surface for the current orientation before any source is set.
		updateLayoutForOrientation();
		playerView
				.setOnErrorListener(new IPlayer.OnErrorListener() {

					@Override
					public boolean onError(IPlayer mp, int arg1, int arg2) {
						// apiHandler is null after releaseResources, so a late player error shows
						// nothing once the activity is torn down.
						if (LVZebraForClipActivity.this.apiHandler != null) {
							LVZebraForClipActivity.this.apiHandler
									.removeMessages(3013);

							LogUtil.debug("zebraPlayerView", "arg1: " + arg1
									+ " arg2: " + arg2);

							showLoading(false);

							CommonUtils.showResultDialog(
									LVZebraForClipActivity.this,
									"网络异常，请您稍后再试", false);
						}

						return true;
					}
				});

		playerView
				.setOnPreparedListener(new IPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(IPlayer mp) {
						showLoading(false);

						LogUtil.debug("LVZebraForClipActivityLog",
								"playbak_seek_bar on prepared");

						prepared = true;
						playbackEnded = false;

						seekBar.setVisibility(View.VISIBLE);
						// Maps the resume offset onto the bar; with a max of 100, playbackPosition
						// 30000 and a duration of 120000 give progress 25.
						seekBar.setProgress((int) (seekBar.getMax() * 1.0
								* playbackPosition / playerView.getDuration()));

						commandsLayout.setVisibility(View.VISIBLE);
						// With showType 2 the delete icon stays hidden; otherwise it shows only
						// for cloud clips.
						if(showType == 2){
							deleteIcon.setVisibility(View.GONE);
						}else{
							deleteIcon.setVisibility(clipSource == 0 ? View.VISIBLE
									: View.GONE);
						}
						playButton.setVisibility(View.VISIBLE);

						playButton.setImageResource(R.drawable.play_stop);
						playButton.setTag(R.id.clip_playing, true);

						// Starts the progress loop after 500 ms and arms the auto-hide timer.
						if (LVZebraForClipActivity.this.apiHandler != null) {
							LVZebraForClipActivity.this.apiHandler
									.sendEmptyMessageDelayed(
											3013,
											500);
							LVZebraForClipActivity.this.apiHandler
									.sendEmptyMessageDelayed(
											3019,
											controlsHideDelay);
						}
					}
				});

		playerView
				.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {

					@Override
					public void onSeekComplete(IPlayer mp, int ret) {
						showLoading(false);

						LogUtil.debug("LVZebraForClipActivityLog",
								"mediaplayer on seek complete");

						if (LVZebraForClipActivity.this.apiHandler != null) {
							// Restarts the progress loop that onStartTrackingTouch removed while
							// the user dragged.
							LVZebraForClipActivity.this.apiHandler
									.sendEmptyMessage(3013);

							LVZebraForClipActivity.this.apiHandler
									.sendEmptyMessageDelayed(
											3019,
											controlsHideDelay);
						}

						playbackEnded = false;

						playButton.setImageResource(R.drawable.play_stop);
						playButton.setTag(R.id.clip_playing, true);
					}
				});

		playerView
				.setOnBufferingUpdateListener(new IPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(IPlayer mp, int percent) {
					}

					@Override
					public void onBufferingStart(IPlayer mp, int percent) {
						LogUtil.debug("LVZebraForClipActivityLog",
								"on buffering start");
						// Suppressed while a wait dialog is on screen for a camera request.
						if (bufferingIndicatorEnabled) {
							showLoading(true);
						}
						
					}

					@Override
					public void onBufferingEnd(IPlayer mp) {
						LogUtil.debug("LVZebraForClipActivityLog",
								"on buffering end");
						showLoading(false);
					}
				});

		playerView
				.setOnCompletionListener(new IPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(IPlayer mp) {
						// One last 3013 moves the bar to the final position; updateProgress will
						// not reschedule because playbackEnded is now true. Removing 3019 keeps
						// the controls and the replay icon visible.
						playbackEnded = true;

						playButton.setImageResource(R.drawable.play_start);
						playButton.setTag(R.id.clip_playing, false);
						recordIcon.setVisibility(View.VISIBLE);

						if (LVZebraForClipActivity.this.apiHandler != null) {
							LVZebraForClipActivity.this.apiHandler
									.sendEmptyMessage(3013);
							LVZebraForClipActivity.this.apiHandler
									.removeMessages(3019);
						}
					}
				});
	}

	// hide or show controls
	private void setControlsVisible(boolean visible) {
		// In portrait the title bar always stays visible; in landscape it follows the controls.
		// The share popup is hidden along with the controls but not reopened when they return.
		boolean shouldShowTitleBar = false;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			shouldShowTitleBar = true;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			shouldShowTitleBar = visible;
		}

		title_bar.setVisibility(shouldShowTitleBar ? View.VISIBLE : View.GONE);

		this.playbackControlLayout.setVisibility(visible ? View.VISIBLE
				: View.GONE);
		this.seekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		this.commandsLayout
				.setVisibility(visible ? View.VISIBLE : View.GONE);

		if (this.shareView != null) {
			if (!visible) {
				this.shareView.setVisibility(View.GONE);
			}
		}
		this.controlsVisible = visible;
	}

	// check if controls visible
	private boolean isControlsVisible() {
		return this.controlsVisible;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content view is set, so both window calls come
		// before super.onCreate and before onResume's setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			LogUtil.debug("LVZebraForClipActivityLog",
					"on create with savedInstanceState");
			// Restores the offset written by onSaveInstanceState, so the first load resumes where
			// the previous instance stopped.
			playbackPosition = savedInstanceState.getInt("pos");
		} else {
			LogUtil.debug("LVZebraForClipActivityLog",
					"on create without savedInstanceState");
		}
		mobile = ApiClient.getSettings(LVZebraForClipActivity.this).getString(
				"mobile", "");
		shareHelper = new ShareHelper(this);

		readIntentExtras();
		setApiHandler();
		// Starts the 50 ms polling loop in startPlaybackWhenReady.
		apiHandler.sendEmptyMessageDelayed(3020, 50);

		// The 60-second message shares value 100 with streamRetryMessage and only does anything if
		// a stream request is still pending.
		apiHandler.sendEmptyMessageDelayed(timeoutMessage, 60000);

		// scan the local network for cameras
		String selfAddr = getLocalIp();
		String userID = ApiClient.getSettings(getApplicationContext()).getString(
				"user_id", "");
		// The local scan results are read later by handleCameraInfoResponse through GetCameraIp.
		BroadcastCameraIP.getInstance().StartScanLocalCamera(userID, selfAddr);
	}

	/* Get Local IP */
	public String getLocalIp() {

		WifiManager wifiMgr = (WifiManager) getApplicationContext()
				.getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		String selfAddr = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
				+ ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
		if (selfAddr.equals("0.0.0.0")) return "255.255.255.255";
		
		return selfAddr;
	}
	/**
	 * Cloud clips carry their metadata and the rtsp URL, while other sources provide only
	 * local_file_path; playPath always copies the chosen URL.
	 */
	private void readIntentExtras() {
		Intent params = getIntent();
		cameraId = params.getStringExtra("camera_id");
		cameraName = params.getStringExtra("camera_name");

		clipSource = params.getIntExtra("clip_source", 0);
		showType = params.getIntExtra("showType", 0);
		deletePath = params.getStringExtra("delete_path");
		deleteFileName = params.getStringExtra("delete_filename");
		
		if (clipSource == 0) {
			clipId = params.getStringExtra("clip_id");
			playUrl = params.getStringExtra("rtsp_url");
			localIp = params.getStringExtra("localip");
			snapshotUrl = params.getStringExtra("clip_snapshot_url");
			recordedAt = params.getStringExtra("recorded_at");
			fileSize = params.getIntExtra("file_size", 0);
			downloadUrl = params.getStringExtra("download_url");
			String tmp = params.getStringExtra("record_path");
			LogUtil.info("LVZebraForClipActivityLog", "Playing clip for camera: "
					+ " " + cameraName + " id: " + cameraId + " url: "
					+ playUrl);
		} else {
			playUrl = params.getStringExtra("local_file_path");
		}

		playPath = playUrl;
	}

	/**
	 * Runs on every onResume, so all listeners are rebuilt each time; only the service binding and
	 * the receiver are created once.
	 */
	private void initViews() {
		// delete confirl dialog
		this.deleteConfirmListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra("delete_path", deletePath);
				result.putExtra("delete_filename", deleteFileName);
				if (LVZebraForClipActivity.this.clipSource == 1) {					
					result.putExtra("file_path", LVZebraForClipActivity.this.playUrl);
				if(!TextUtils.isEmpty(localIp)){
					result.putExtra("localip", localIp);
				}
				} else {
					result.putExtra("clip_id", LVZebraForClipActivity.this.clipId);
					result.putExtra("file_path", LVZebraForClipActivity.this.playUrl);				
					if(!TextUtils.isEmpty(localIp)){
					result.putExtra("localip", localIp);
				}
				}
				setResult(Activity.RESULT_OK, result);
				onReturnKeyDown();
			}
		};

		this.deleteCancelListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		};

		title_bar = (RelativeLayout) findViewById(R.id.title_bar);

		cameraNameView = (TextView) findViewById(R.id.camera_name);
		cameraNameView.setText(cameraName);

		// set onclick listener for the exit button
		returnLayout = (RelativeLayout) findViewById(R.id.return_layout);
		returnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Stops both timers first, then pause and release; any exception from either
				// player call is ignored so the return still happens.
				LVZebraForClipActivity.this.apiHandler
						.removeMessages(3013);
				LVZebraForClipActivity.this.apiHandler
						.removeMessages(3019);
				try {
					playerView.pause();
					playerView.release();
				} catch (Exception e) {

				}
				onReturnKeyDown();
			}
		});
		commandsLayout = (LinearLayout) findViewById(R.id.playback_commands_layout);
		screenshotLayout = (RelativeLayout) findViewById(R.id.commands_screenshot);
		shareLayout = (RelativeLayout) findViewById(R.id.commands_share);
		soundLayout = (RelativeLayout) findViewById(R.id.commands_sound);
		soundIcon = (ImageView) findViewById(R.id.commands_sound_iv);
		downloadLayout = (RelativeLayout) findViewById(R.id.commands_download);
		downloadIcon = (ImageView) findViewById(R.id.commands_download_iv);
		deleteLayout = (RelativeLayout) findViewById(R.id.commands_delete);
		deleteIcon = (ImageView) findViewById(R.id.online_clip_delete);
		 // Screenshot and the delete icon are hidden only for showType 2; onPrepared later narrows
		 // the delete icon to cloud clips.
		 if (showType == 2) {
		 	screenshotLayout.setVisibility(View.GONE);
		 	deleteIcon.setVisibility(View.GONE);
		 } else {
		 	screenshotLayout.setVisibility(View.VISIBLE);
			deleteIcon.setVisibility(View.VISIBLE);
		 }
		
		downloadLayout
				.setVisibility(this.clipSource == 0 ? View.VISIBLE : View.GONE);
		deleteLayout
				.setVisibility(this.clipSource != 0 ? View.VISIBLE : View.GONE);

		storageEnabled = ApiClient.getSettings(LVZebraForClipActivity.this)
				.getString("storage" + cameraId, "Y");

		// Share is hidden when a local IP is known or showType is 2, and is otherwise offered only
		// for cloud clips.
		if (localIp != null && !(localIp.equals(""))) {
			shareLayout.setVisibility(View.GONE);
		} else {
			if (showType == 2) {
				shareLayout
						.setVisibility(View.GONE);
			} else {
				shareLayout
						.setVisibility(this.clipSource == 0 ? View.VISIBLE
								: View.GONE);
			}
		}

		screenshotLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// take screenshot
				if (LVZebraForClipActivity.this.downloadService != null) {
					if (screenshotInProgress) {
						LogUtil.debug("LVZebraForClipActivityLog",
								"get screenshot not finished");
					} else {
						screenshotInProgress = true;
						showWaitProgress(true, "");
						LVZebraForClipActivity.this.apiHandler
								.sendEmptyMessage(screenshotMessage);
					}
				}
			}
		});

		shareLayout.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				// The popup is inflated and added to rootLayout once and only toggled afterwards.
				// measure(0, 0) gives its natural width, so it is placed left of the share button:
				// a button at x 900 and a popup 300 wide give a left margin of 600, with the top
				// aligned to the button.
				if (LVZebraForClipActivity.this.shareView == null) {
					LVZebraForClipActivity.this.shareView = LayoutInflater
							.from(LVZebraForClipActivity.this).inflate(
									R.layout.share_view_layout, null);
					View weiboLayout = LVZebraForClipActivity.this.shareView
							.findViewById(R.id.share_weibo);
					weiboLayout.setVisibility(View.VISIBLE);
					weiboLayout
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The app and mode ids are echoed back in the 1026 reply,
									// where handleShareResponse picks the share target from them.
									shareClip(1, -1);
								}
							});
					View weixinFriendLayout = LVZebraForClipActivity.this.shareView
							.findViewById(R.id.share_weixin_friend);
					weixinFriendLayout.setVisibility(View.VISIBLE);
					weixinFriendLayout
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									shareClip(2, 0);
								}
							});
					View weixinTimeLineLayout = LVZebraForClipActivity.this.shareView
							.findViewById(R.id.share_weixin_timeline);
					weixinTimeLineLayout.setVisibility(View.VISIBLE);
					weixinTimeLineLayout
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									shareClip(2, 1);
								}
							});

					LVZebraForClipActivity.this.shareView.measure(0, 0);
					// get layout position in window
					LVZebraForClipActivity.this.shareLayout.measure(0, 0);
					int[] xy = new int[2];
					LVZebraForClipActivity.this.shareLayout
							.getLocationInWindow(xy);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(
							xy[0]
									- LVZebraForClipActivity.this.shareView
											.getMeasuredWidth(), xy[1], 0, 0);
					LVZebraForClipActivity.this.shareView.setLayoutParams(lp);
					LVZebraForClipActivity.this.rootLayout
							.addView(LVZebraForClipActivity.this.shareView);
				}
				LVZebraForClipActivity.this.shareView.setVisibility(View.VISIBLE);
			}
		});

		soundLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the flag, swaps the icon and mutes or unmutes the whole music stream,
				// not just this player.
				LVZebraForClipActivity.this.soundOn = !LVZebraForClipActivity.this.soundOn;
				LVZebraForClipActivity.this.soundIcon
						.setImageResource(LVZebraForClipActivity.this.soundOn ? R.drawable.player_commands_soundon
								: R.drawable.player_commands_soundoff);
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC,
						!LVZebraForClipActivity.this.soundOn);
			}
		});
		// 下载任务
		downloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Local files and clips without a download URL only get a toast. Otherwise
				// pauseTask is tried first; startTask is tried only when pauseTask returns false,
				// and addTask only when startTask also returns false. A true from pauseTask ends
				// the click with no message.
				if (LVZebraForClipActivity.this.clipSource == 1) {
					ToastUtil.show(
							LVZebraForClipActivity.this,
							getString(R.string.not_to_download_video_twice));
				} else if (LVZebraForClipActivity.this.downloadUrl == null) {
					ToastUtil
							.show(LVZebraForClipActivity.this,
									getString(R.string.not_to_download_realtime_video));
				} else {
					try {
						if (!LVZebraForClipActivity.this.downloadService
								.pauseTask(LVZebraForClipActivity.this.downloadUrl)) {
							if (LVZebraForClipActivity.this.downloadService
									.startTask(LVZebraForClipActivity.this.downloadUrl)) {
								// task already exists
								ToastUtil
										.show(LVZebraForClipActivity.this,
												getString(R.string.video_download_has_downloaded_before));
							} else {
								// These defaults are sent when downloadUrl is empty.
								long timestamp = 0;
								String str = "0";
								int curdateint = 0;
								if (!TextUtils.isEmpty(LVZebraForClipActivity.this.downloadUrl)) {
									timestamp = System.currentTimeMillis() / 1000;
									// Takes the last 8 characters of playPath's file name (the
									// query of a cloud url left out), then keeps the part before
									// the first dot. For example, "ab1234.mp4" gives "1234.mp4" and
									// then "1234". A shorter name is taken whole, and a tail with
									// no dot gives "0". Only RemoteException is caught below.
									String path = LVZebraForClipActivity.this.playPath.split("\\?")[0];
									String name = path.substring(Math.max(0, path.length() - 8), path.length());
									int dot = name.indexOf(".");
									str = dot > 0 ? name.substring(0, dot) : "0";
									// Today's date as yyyyMMdd digits parsed into one int, passed
									// to addTask with the seconds timestamp and the name fragment.
									curdateint = Integer
											.valueOf(new SimpleDateFormat(
													"yyyyMMdd")
													.format(new Date()));
								}
								boolean downloadResult = LVZebraForClipActivity.this.downloadService
										.addTask(
												LVZebraForClipActivity.this.downloadUrl,
												LVZebraForClipActivity.this.cameraId,
												LVZebraForClipActivity.this.cameraName,
												LVZebraForClipActivity.this.snapshotUrl,
												LVZebraForClipActivity.this.recordedAt,
												LVZebraForClipActivity.this.fileSize,
												timestamp, str, curdateint);
								if (downloadResult) {
									// Swaps in an animated icon; the download-finished receiver
									// stops it when a broadcast with this same URL arrives.
									LVZebraForClipActivity.this.downloadIcon
											.setImageResource(R.drawable.clip_dl);
									LVZebraForClipActivity.this.downloadAnimation = (AnimationDrawable) LVZebraForClipActivity.this.downloadIcon
											.getDrawable();
									LVZebraForClipActivity.this.downloadAnimation
											.start();
								}
								LogUtil.debug(
										"LVZebraForClipActivityLog",
										"create new donwload task for "
												+ LVZebraForClipActivity.this.downloadUrl
												+ " result: "
												+ (downloadResult ? "success"
														: "failed"));
							}
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});

		deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageDialog messageDialog = new MessageDialog(
						LVZebraForClipActivity.this);
				messageDialog
						.setTitle(getString(R.string.local_video_delete_title));
				messageDialog
						.setMessage(getString(R.string.local_video_delete_hint));
				messageDialog
						.setTwoButtonsAutoDismiss(
								getString(R.string.local_video_delete_ok),
								LVZebraForClipActivity.this.deleteConfirmListener,
								getString(R.string.local_video_delete_cancel),
								LVZebraForClipActivity.this.deleteCancelListener);
				messageDialog.show();
			}
		});
		deleteIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					// The broad catch also covers a service that is not bound yet, so the tap then
					// does nothing. When pauseTask returns false the tap is forwarded to
					// deleteLayout, which opens the confirm dialog.
					if (LVZebraForClipActivity.this.downloadService
							.pauseTask(LVZebraForClipActivity.this.playUrl)) {

						ToastUtil
								.show(LVZebraForClipActivity.this,
										getString(R.string.not_to_delete_video_while_downloading));
					} else {
						LVZebraForClipActivity.this.deleteLayout
								.performClick();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		playbackControlLayout = (RelativeLayout) findViewById(R.id.playback_control_layout);
		seekBar = (SeekBar) findViewById(R.id.playback_seek_bar);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					// The target offset is progress / max * duration; progress 50 of 100 on a
					// 120000 ms clip gives 60000.
					LogUtil.debug("LVZebraForClipActivityLog",
							"playback_seek_bar try to seek to pos : "
									+ (int) (seekBar.getProgress() * 1.0
											/ seekBar.getMax() * playerView
											.getDuration())
									+ " at bar pos: "
									+ seekBar.getProgress());
					// After completion the player is reloaded at the chosen offset rather than
					// seeked; the spinner then stays until onPrepared or onSeekComplete.
					if (playbackEnded) {
						playerView
								.setDataSource(
										LVZebraForClipActivity.this.playPath,
										"",
										(int) (seekBar.getProgress() * 1.0
												/ seekBar.getMax() * playerView
												.getDuration()), true);
					} else {
						playerView.seekTo(
								(int) (seekBar.getProgress() * 1.0
										/ seekBar.getMax() * playerView
										.getDuration()),
								0);
					}
					recordIcon.setVisibility(View.GONE);
					showLoading(true);
				} catch (Exception e) {
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the progress loop so it cannot overwrite the drag, and stops the auto-hide
				// while the user is seeking.
				LVZebraForClipActivity.this.apiHandler
						.removeMessages(3013);
				LVZebraForClipActivity.this.apiHandler
						.removeMessages(3019);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		playButton = (ImageView) findViewById(R.id.play_control);

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clip_playing tag is set by onPrepared, onSeekComplete, onCompletion and this
				// button, and tracks whether the next tap pauses or plays.
				if ((Boolean) v.getTag(R.id.clip_playing)) {
					playerView.pause();
					playButton.setImageResource(R.drawable.play_start);
					playButton.setTag(R.id.clip_playing, false);
				} else {
					// A finished clip cannot simply resume, so it is reloaded from 0.
					if (playbackEnded) {
						recordIcon.setVisibility(View.INVISIBLE);
						playerView
								.setDataSource(
										LVZebraForClipActivity.this.playPath,
										"", 0, true);
						showLoading(true);
					} else {
						playerView.start();
					}
					playButton.setImageResource(R.drawable.play_stop);
					playButton.setTag(R.id.clip_playing, true);
				}
			}
		});

		recordIcon = (ImageView) findViewById(R.id.play_eof_restart);
		recordIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restarts from 0 and shows the pause image at once, before the reload completes.
				LVZebraForClipActivity.this.playbackPosition = 0;
				LVZebraForClipActivity.this.playButton
						.setImageResource(R.drawable.play_stop);
				LVZebraForClipActivity.this.playButton.setTag(R.id.clip_playing,
						true);
				recordIcon.setVisibility(View.INVISIBLE);

				playerView
						.setDataSource(
								LVZebraForClipActivity.this.playPath, "", 0, true);
				showLoading(true);
			}
		});

		progressText = (TextView) findViewById(R.id.play_progress);

		if (this.downloadConnection == null) {
		this.downloadConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// On connect, pauseTask is called for the cloud clip's download URL; a
				// RemoteException is only printed.
				LVZebraForClipActivity.this.downloadService = DownloadService.DownloadServiceStub
						.asInterface(service);
				try {
					if (LVZebraForClipActivity.this.downloadUrl != null) {
						LVZebraForClipActivity.this.downloadService
								.pauseTask(LVZebraForClipActivity.this.downloadUrl);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				LogUtil.debug("LVZebraForClipActivityLog",
						"download service connected");
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				LVZebraForClipActivity.this.downloadService = null;
				LogUtil.debug("LVZebraForClipActivityLog",
						"download service unconnected");
			}
		};

		bindService(new Intent(LVZebraForClipActivity.this,
				LVClipDownloadService.class), this.downloadConnection,
				BIND_AUTO_CREATE);
		}

		if (this.downloadReceiver == null) {
		this.downloadReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.debug("LVZebraForClipActivityLog",
						"zebra for clip activity get download finished broadcast");
				// Stops the animation only for broadcasts that carry this clip's URL and only
				// after a download was started from this screen.
				if (intent.getStringExtra("download_url") != null) {
					if (LVZebraForClipActivity.this.downloadAnimation != null
							&& intent.getStringExtra("download_url").equals(
									LVZebraForClipActivity.this.downloadUrl)) {
						LogUtil.debug(
								"LVZebraForClipActivityLog",
								"zebra for clip activity get download finished broadcast with url "
										+ intent.getStringExtra("download_url"));
						LVZebraForClipActivity.this.downloadAnimation.stop();
						LVZebraForClipActivity.this.downloadIcon
								.setImageResource(R.drawable.player_commands_download);
					}
				}
			}

		};

		IntentFilter downloadIntentFilter = new IntentFilter();
		downloadIntentFilter
				.addAction("Lelink2.LVClipDownloadService.downloadFinished");
		registerReceiver(this.downloadReceiver, downloadIntentFilter);
		}

		// The loading view is looked up again on each initViews because the layout is re-inflated
		// in onResume.
		loadingView = (ImageView) findViewById(R.id.loading);
		loadingView.setImageResource(R.drawable.loading);
		loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
	}

	/**
	 * Reached from message 3020 and re-posts it every 50 ms until the view reports it is
	 * initialized, then loads playPath at playbackPosition. The seek bar is moved to straddle the
	 * top of the control strip: a 120 px strip and a 40 px bar give a bottom margin of 100. This
	 * runs on every poll, while the layout may still report zero heights.
	 */
	private void startPlaybackWhenReady() {
		if (playerView.isInitialized()) {
			setControlsVisible(true);
			playerView.setDataSource(playPath, "", playbackPosition, true);
		} else {
			this.apiHandler.sendEmptyMessageDelayed(3020, 50);
		}
		RelativeLayout.LayoutParams seekBarLayoutParams = (RelativeLayout.LayoutParams) seekBar
				.getLayoutParams();
		seekBarLayoutParams.bottomMargin = playbackControlLayout.getHeight()
				- seekBar.getHeight() / 2;
		seekBar.setLayoutParams(seekBarLayoutParams);
	}

	/**
	 * Message codes from timers, the worker thread and ApiClient replies all meet here. Every
	 * branch stops once releaseResources has cleared apiHandler.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void setApiHandler() {
		apiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (apiHandler == null)
					return;
				switch (msg.what) {

				case 3013:
					updateProgress();
					break;
				case 3019:
					hideControls();
					break;
				case 3020:
					startPlaybackWhenReady();
					break;
				// Also handles the 60-second message from onCreate. It only acts while a stream
				// request is pending, ending that request without a message.
				case streamRetryMessage:
					if (streamRequesting) {
						streamRequesting = false;
						showWaitProgress(false, "");
						bufferingIndicatorEnabled = true;
					}
					break;
				case screenshotMessage:
					captureScreenshot();
					break;
				case screenshotSavedMessage:
					onScreenshotSaved();
					break;
				case 1007:
					try {
						handleStreamResponse(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1026:
					handleShareResponse(msg);
					break;
				case 1045:
					handleStreamInfoResponse(msg);
					break;
				case 3012:
					handleCameraOnlineStatus(msg);
					break;
				case 1013:
					handleCameraInfoResponse(msg);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * The worker posts this whether or not its try block threw, so the in-progress flag and the
	 * wait dialog are always cleared.
	 */
	private void onScreenshotSaved() {
		showWaitProgress(false, "");
		ToastUtil.show(this, "截图保存成功");
		screenshotInProgress = false;
	}

	/**
	 * The file name is the stored mobile value followed by currentTimeMillis / 100; 1234567 ms
	 * gives "<getLog>/<mobile>12345.jpg". The capture counts as good only if the file exists and
	 * is not empty; otherwise the flag and dialog are reset here.
	 */
	private void captureScreenshot() {
		LogUtil.debug("LVZebraForClipActivityLog",
				"bitmap create , start to capture");
		try {
			String str = this.downloadService.getLog()
					+ "/"
					+ mobile
					+ "" + System.currentTimeMillis() / 100 + ".jpg";
			playerView.shotCapture(str);
			File bit = new File(str);
			if (bit.exists() && bit.length() > 0) {
				saveScreenshot(str);
			} else {
				LogUtil.debug("LVZebraForClipActivityLog",
						"bitmap create failed : file not exist");
				showWaitProgress(false, "");
				screenshotInProgress = false;
				ToastUtil.show(this, "截图保存失败");
			}
		} catch (Exception e) {
			LogUtil.debug("LVZebraForClipActivityLog", "bitmap create failed : "
					+ e.toString());
			showWaitProgress(false, "");
			screenshotInProgress = false;
			ToastUtil.show(this, "截图保存失败");
			e.printStackTrace();
		}
	}

	/**
	 * Registers the image with the download service on a worker thread, then sends the
	 * "lelink2.refresh" broadcast with fragment_id 4 and posts screenshotSavedMessage back to the
	 * handler for the UI work.
	 */
	private void saveScreenshot(final String paramsurl) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					long timestamp = System.currentTimeMillis() / 1000;
					int curdateint = Integer.valueOf(new SimpleDateFormat(
							"yyyyMMdd").format(new Date()));

					LVZebraForClipActivity.this.downloadService.addTaskSimple(
							cameraId, cameraName, paramsurl, timestamp,
							curdateint);
					Intent intent = new Intent("lelink2.refresh");
					intent.putExtra("fragment_id", 4);
					sendBroadcast(intent);
				} catch (Exception e) {
				}
				if (LVZebraForClipActivity.this.apiHandler != null) {
					LVZebraForClipActivity.this.apiHandler
							.sendEmptyMessage(screenshotSavedMessage);
				}
			}
		}).start();
	}

	private void hideControls() {
		setControlsVisible(false);
	}

	/**
	 * INVISIBLE keeps the loading view's space in the layout, so hiding it does not shift the
	 * other views.
	 */
	private void showLoading(boolean isShow) {
		if (isShow) {
			loadingAnimation.start();
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingAnimation.stop();
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * share_to_app 1 and 2 select the two share paths set up by shareClip; any other value does
	 * nothing. A reply without link.url raises JSONException, which shows the failure toast.
	 */
	private void handleShareResponse(Message msg) {
		showLoading(false);
		if (!validAPIResponseMessage(msg)) {
			ToastUtil.show(this, getString(R.string.video_share_get_direct_link_failed));
		} else {
			try {
				HttpResponse2 resp = (HttpResponse2) msg.obj;
				String url = resp.getJson().getJSONObject("link")
						.getString("url");
				int shareToApp = resp.getIntParam("share_to_app");
				String thumbnailUrl = snapshotUrl;
				if (shareToApp == 1) {
					if (!shareHelper.shareToWeibo(url, getString(R.string.share_dec), true)) {
						ToastUtil.show(this, getString(R.string.share_weibo_failed));
					}
				} else if (shareToApp == 2) {

					int shareMode = resp.getIntParam("share_weixin_model");
					if (!shareHelper.shareToWeixin(url, thumbnailUrl, shareMode,
							getString(R.string.share_title), getString(R.string.share_dec))) {
						ToastUtil.show(this, getString(R.string.share_weixin_failed));
					}
				}
			} catch (JSONException e) {
				LogUtil.debug("LVZebraForClipActivityLog", e.toString());
				ToastUtil.show(this, "微信分享失败，您需要安装微信客户端");
			}
		}
	}

	/**
	 * Progress is ceil(cur / duration * max): 61000 of 120000 with max 100 gives 50.83, shown as
	 * 51. It reschedules itself every second until playbackEnded is set.
	 */
	private void updateProgress() {

		if (LVZebraForClipActivity.this.apiHandler != null) {
			LogUtil.debug("LVZebraForClipActivityLog", "zebraPlayer curPos: " + playerView.getCurPosition() 
					+ " total len " + playerView.getDuration()
					+ " ratio: " + playerView.getCurPosition() * 1.0 / playerView.getDuration()
					+ " progress bar pos " +  (int) Math.ceil(playerView.getCurPosition()*
							1.0/playerView.getDuration()*seekBar.getMax()));
			seekBar.setProgress((int) Math.ceil(playerView.getCurPosition() * 1.0
					/ playerView.getDuration() * seekBar.getMax()));
			if (!(boolean) playbackEnded) {
				LVZebraForClipActivity.this.apiHandler.sendEmptyMessageDelayed(
						3013, 1000);
			}
			progressText.setText(CommonUtils.formatDuration(playerView
					.getCurPosition())
					+ "/"
					+ CommonUtils
							.formatDuration(playerView.getDuration()));
		}
	}

	/**
	 * Clearing apiHandler makes the handler, the player callbacks and the screenshot worker drop
	 * later messages. The receiver and the connection are each released once and nulled.
	 */
	private void releaseResources() {
		LogUtil.debug("LVZebraForClipActivityLog", "on beforeDestroy");
		if (this.apiHandler != null) {
			LVZebraForClipActivity.this.apiHandler.removeMessages(3013);
			this.apiHandler = null;
		}

		if (this.downloadReceiver != null) {
			unregisterReceiver(this.downloadReceiver);
			this.downloadReceiver = null;
		}

		if (this.downloadConnection != null) {
			unbindService(this.downloadConnection);
			this.downloadConnection = null;
		}
	}

	/**
	 * Stops the progress loop and pauses a prepared player; the wake lock released here is the one
	 * onResume acquires.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (this.apiHandler != null) {
			LVZebraForClipActivity.this.apiHandler
					.removeMessages(3013);
		}
		LogUtil.debug("LVZebraForClipActivityLog", "on paused ");
		try {
			if (prepared) {
				playerView.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		wakeLock.release();
	}

	/**
	 * Finishes when the clip had ended or the handler is gone; otherwise it queues a reload from
	 * the position saved in onStop.
	 */
	@Override
	protected void onRestart() {
		LogUtil.debug("LVZebraForClipActivityLog", "on restart ");
		super.onRestart();
		if (playbackEnded || this.apiHandler == null) {
			finish();
		} else {
			this.apiHandler.sendEmptyMessageDelayed(3020, 50);
		}
	}

	/**
	 * Rebuilds the whole content view on every resume and then takes a partial wake lock, which
	 * onPause releases.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.debug("LVZebraForClipActivityLog", "on resume ");
		setContentView(R.layout.zebra_clip);
		setUIHandler();
		showLoading(true);
		try {
			// prepared is set only by the prepare callback and cleared on release, so play and
			// pause are never sent to a player that has not loaded.
			if (prepared) {
				playerView.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"My Tag");
		wakeLock.acquire();
	}

	@Override
	protected void onDestroy() {
		LogUtil.debug("LVZebraForClipActivityLog", "on destroy ");
		releaseResources();
		if (playerView != null) {
			playerView.release();
		}
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		super.onDestroy();
	}

	/**
	 * Saves the position and releases the player so that the reload queued by onRestart resumes at
	 * that offset.
	 */
	@Override
	protected void onStop() {
		LogUtil.debug("LVZebraForClipActivityLog", "on stopped()");
		if (this.apiHandler != null) {
			LVZebraForClipActivity.this.apiHandler
					.removeMessages(3013);
		}
		try {
			if (prepared) {
				playbackPosition = playerView.getCurPosition();
				playerView.release();
				prepared = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * If getCurPosition throws, nothing is stored, and onCreate then starts from 0.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.debug("LVZebraForClipActivityLog", "on onSaveInstanceState()");
		int pos = 0;
		try {
			pos = playerView.getCurPosition();
			outState.putInt("pos", pos);
		} catch (Exception e) {
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.debug("LVZebraForClipActivityLog", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Handles 1007 replies to LiveInitRequest only while streamRequesting is set. 200/2000 opens
	 * the live player with stream_url; 200/4040 retries after 2 seconds; anything else ends the
	 * request with an error toast. The retries continue until another code arrives or the
	 * 50-second retry message clears streamRequesting.
	 */
	private void handleStreamResponse(Message msg) throws JSONException {
		if (streamRequesting) {
			if (msg.arg1 == 200 && (msg.arg2 == 2000 || msg.arg2 == 4040)) {
				HttpResponse2 resp = (HttpResponse2) msg.obj;
				// on 4040 request the stream again after a delay
				if (msg.arg2 == 4040) {
					String cameraId = resp.getStringParam("camera_id");
					String liveStreamServer = resp
							.getStringParam("live_stream_server");

					LiveInitRequest liveReq = new LiveInitRequest(cameraId,
							liveStreamServer, "800p");
					HttpResponse2 res = new HttpResponse2(1007, 1);
					res.putStringParam("camera_id",
							resp.getStringParam("camera_id"));
					res.putStringParam("camera_name",
							resp.getStringParam("camera_name"));
					res.putStringParam("localip",
							resp.getStringParam("localip"));
					res.putStringParam("live_stream_server",
							resp.getStringParam("live_stream_server"));
					// The reply object carries camera_id, camera_name, localip and live_stream_server. The
					// next 1007 response can then rebuild the same request.
					ApiClient.sendRequestDelayed(apiHandler, liveReq, res, 2000);

				} else {
					streamRequesting = false;

					showWaitProgress(false, "");
					bufferingIndicatorEnabled = true;
					apiHandler.removeMessages(streamRetryMessage);

					Intent intent = new Intent(LVZebraForClipActivity.this,
							LVZebraPlayerActivity.class);
					String localip = resp.getStringParam("localip");
					if(!TextUtils.isEmpty(localip)){
						intent.putExtra("localip", localip);
					}
					intent.putExtra("camera_id",
							resp.getStringParam("camera_id"));
					intent.putExtra("camera_name",
							resp.getStringParam("camera_name"));
					intent.putExtra("rtsp_url", resp.getJson()
							.getString("stream_url"));
					// finish follows directly, so the live player's result is never delivered back
					// here.
					startActivityForResult(intent, playerRequestCode);
					finish();
				}
			} else {
				streamRequesting = false;
				apiHandler.removeMessages(streamRetryMessage);
				showWaitProgress(false, "");
				bufferingIndicatorEnabled = true;

				ToastUtil.show(LVZebraForClipActivity.this,
						ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
			}
		}
	}

	/**
	 * Handles the 1045 reply to the media policy request: success sends the first LiveInitRequest
	 * after 100 ms with an empty server, and failure ends the request with the error toast.
	 */
	private void handleStreamInfoResponse(Message msg) {
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			HttpResponse2 resp = (HttpResponse2) msg.obj;
			String cameraId = resp.getStringParam("camera_id");
			String liveStreamServer = "";
			LiveInitRequest liveReq = new LiveInitRequest(cameraId,
					liveStreamServer, "800p");
			HttpResponse2 res = new HttpResponse2(1007, 1);
			res.putStringParam("camera_id", resp.getStringParam("camera_id"));
			res.putStringParam("localip", resp.getStringParam("localip"));
			res.putStringParam("camera_name",
					resp.getStringParam("camera_name"));
			ApiClient.sendRequestDelayed(apiHandler, liveReq, res, 100);
		} else {
			showWaitProgress(false, "");
			bufferingIndicatorEnabled = true;

			ToastUtil.show(LVZebraForClipActivity.this,
					ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
			streamRequesting = false;
		}

	}

	/**
	 * Skips a second request while one is pending, shows a dialog when the Wi-Fi-only setting
	 * blocks playback, and toasts when the camera is offline. Otherwise it starts the policy
	 * request and arms the 50-second retry message.
	 */
	private void handleCameraOnlineStatus(Message msg) {
		if (streamRequesting) {
			return;
		}
		
		if (!isPlaybackNetworkAllowed()) {
			MessageDialog messageDialog = new MessageDialog(
					LVZebraForClipActivity.this);
			messageDialog.setMessageResource(R.string.camera_video_play_wifi_only);
			messageDialog.setTwoButtonsAutoDismiss("修改网络设置",
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									LVZebraForClipActivity.this,
									LCNetPreferenceActivity.class);
							startActivity(intent);
						}
					}, "取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
			messageDialog.show();

			return;
		}

		Bundle ds = msg.getData();
		boolean onlinestatus = ds.getBoolean("camera_online");

		if (!onlinestatus) {
			ToastUtil.show(LVZebraForClipActivity.this,
					getResources().getString(R.string.camera_video_play_offline));
			return;
		}
		streamRequesting = true;

		showLoading(false);
		bufferingIndicatorEnabled = false;
		showWaitProgress(true, "摄像机实时视频流获取过程中，请稍候...");
		apiHandler.sendEmptyMessageDelayed(streamRetryMessage, 50000);
		MediaPolicyRequest policyReq = new MediaPolicyRequest(ds.getString("camera_id"),
				String.valueOf(512000), "1280", "720", "15", "0", "0", "0");
		HttpResponse2 res = new HttpResponse2(1045);
		res.putStringParam("camera_id", ds.getString("camera_id"));
		res.putStringParam("localip", ds.getString("localip"));
		res.putStringParam("camera_name", ds.getString("camera_name"));
		ApiClient.sendRequestWithAuth(apiHandler, policyReq, res);
	}
	
	/**
	 * The 1013 reply goes to handleCameraInfoResponse, which launches the live view.
	 */
	private void requestCameraInfo() {
		CameraInfoRequest cameraInfoRequest = new CameraInfoRequest(cameraId);
		HttpResponse2 res = new HttpResponse2(1013);
		res.putStringParam("camera_id", cameraId);
		ApiClient.sendRequestWithAuth(apiHandler, cameraInfoRequest, res);
	}
	
	/**
	 * Caches the camera JSON and online flag, then opens the live player with the locally scanned
	 * IP and finishes. A failed reply only shows the error toast, leaving cameraJson null so the
	 * next tap asks again.
	 */
	private void handleCameraInfoResponse(Message msg) {
		showWaitProgress(false, "");
		bufferingIndicatorEnabled = true;
		if (validAPIResponseMessage(msg)) {
			HttpResponse2 resp = (HttpResponse2) msg.obj;
			try {
				cameraJson = resp.getJson().getJSONObject("camera");
				if (cameraJson == null)
					return;
				cameraInfoJson = cameraJson.optString("cameraInfoJsonObject",
						null);
				cameraOnline = "Y".equals(cameraJson.optString("is_online",
						null));

				Intent intent = new Intent(LVZebraForClipActivity.this,
						LVZebraPlayerActivity.class);
				intent.putExtra("camera_id", cameraId);
				intent.putExtra("localip",
						BroadcastCameraIP.getInstance().GetCameraIp(cameraId));
				intent.putExtra("live_stream_server", cameraInfoJson);
				intent.putExtra("camera_name", cameraName);
				intent.putExtra("camera_online", cameraOnline);
				intent.putExtra("camera_version_key",
						cameraJson.optString("app_version"));

				startActivity(intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.show(LVZebraForClipActivity.this,
					ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}
	}

	/**
	 * A non-null BSSID counts as Wi-Fi. Playback is allowed unless the videoWifiOnly setting is on
	 * and there is no Wi-Fi.
	 */
	private boolean isPlaybackNetworkAllowed() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		boolean isWifi = (null == info.getBSSID()) ? false : true;
		boolean isWifiOnly = ApiClient
				.getSettings(LVZebraForClipActivity.this).getBoolean(
						"videoWifiOnly", false);

		return !isWifiOnly || isWifi;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayoutForOrientation();
	}

	/**
	 * Orientations other than portrait and landscape leave the layout as it is.
	 */
	private void updateLayoutForOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutPortrait();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutLandscape();
		}
	}

	@SuppressLint("NewApi")
	private void layoutPortrait() {
		// The scroll view is pushed below a 46-unit title bar. The surface gets a fixed width of
		// 1080 px and half the screen height minus 100, so a 1920 px tall screen gives 860.
		title_bar.setVisibility(View.VISIBLE);

		((RelativeLayout.LayoutParams) scrollView.getLayoutParams()).setMargins(0, CommonUtils.pxToDp(this, 46.0F), 0, 0);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
		params.height = screenHeight / 2 - 100;
		params.width = 1080;
		playerView.setLayoutParams(params);
	}

	@SuppressLint("NewApi")
	private void layoutLandscape() {
		// Fits a 16:9 box inside the screen. 2340x1080 is wider than 16:9 (21060 > 17280), so the
		// height fills and the width becomes 1920; 1920x1200 is not, so the width fills and the
		// height becomes 1080.
		title_bar.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);

		((RelativeLayout.LayoutParams) scrollView.getLayoutParams()).setMargins(0, 0, 0, 0);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();

		if (screenWidth * 9 > screenHeight * 16) {
			params.height = screenHeight;
			params.width = screenHeight * 16 / 9;
		} else {
			params.width = screenWidth;
			params.height = screenWidth * 9 / 16;
		}
		playerView.setLayoutParams(params);
	}

	// request sharing link
	private void shareClip(int appId, int weixinId) {
		// The spinner shown here is hidden by handleShareResponse when the 1026 reply arrives.
		ClipLinkCreateRequest req = new ClipLinkCreateRequest(0, clipId);
		HttpResponse2 res = new HttpResponse2(1026);
		res.putIntParam("share_to_app", appId);
		res.putIntParam("share_weixin_model", weixinId);
		ApiClient.sendRequestWithAuth(apiHandler, req, res);
		showLoading(true);
	}
}
