/*
 * Plays one recorded clip in a full-screen 16:9 SurfaceView through MediaPlayer. The clip is
 * either online (a stream URL from the intent) or a local file path. Overlay controls cover
 * pause/resume, seek, mute, download, delete, screenshot and share, and a button switches to the
 * camera's live stream. onCreate reads the intent, builds apiHandler, then setUIHandler wires
 * views and listeners; playback only begins when the surface is created and onPrepared starts the
 * player. apiHandler receives every LVAPI response and the self-posted delayed messages that
 * refresh progress and hide controls, while saving downloads and screenshots goes through the
 * bound DownloadService, which stays null until connected.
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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVCreateClipDirectLinkRequest;
import com.zalrerix.lelink2.api.LVDAMGetRealtimeStreamAddrRequest;
import com.zalrerix.lelink2.api.LVGetCameraInfoRequest;
import com.zalrerix.lelink2.api.LVGetMediaSnapshotPathRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.api.LVSetCameraMediaSourceParamsRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.download.DownloadService;
import com.zalrerix.lelink2.download.LVClipDownloadService;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVConfirmDialog;
import com.zalrerix.lelink2.util.LVDialogCallback;
import com.zalrerix.lelink2.util.LVDrawableManager;
import com.zalrerix.lelink2.util.LVUtil;
import com.zalrerix.lelink2.util.Share;
import com.zalrerix.lelink2.widget.LVDialog;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXVideoObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LVMediaPlayerActivity extends LVBaseActivity implements SurfaceHolder.Callback, LVDialogCallback {
	public static final String LogTag = "LVMediaPlayer";

	/**
	 * Connection to LVClipDownloadService, created and bound in setControlCallbacks; beforeDestroy
	 * unbinds it and sets it to null so it is unbound only once.
	 */
	private ServiceConnection downloadingServiceConn = null;
	/**
	 * Remote interface assigned in onServiceConnected; it is null before binding completes and
	 * after a disconnect, which is why the screenshot button checks it before use.
	 */
	private DownloadService downloadService = null;
	/**
	 * Listens for the download-finished broadcast; registered in setControlCallbacks and
	 * unregistered in beforeDestroy.
	 */
	private BroadcastReceiver downloadFinishedReceiver = null;

	// video players
	private boolean playStarted = false;
	private RelativeLayout mainLayout = null;

	// controls
	private RelativeLayout return_layout = null;
	private TextView camera_name_textview = null;
	private LinearLayout playback_commands_layout = null;
	private RelativeLayout commands_screenshot = null;
	private RelativeLayout commands_share = null;
	private RelativeLayout commands_sound = null;
	private ImageView commands_sound_iv = null;
	/**
	 * Starts true; the sound button flips it and sets both channel volumes to 1.0 or 0.0 to match.
	 */
	private boolean soundOn = true;

	private RelativeLayout commands_download = null;
	private ImageView commands_download_iv = null;
	/**
	 * The download icon's frame animation, kept only after this screen has added a task; the
	 * download-finished receiver stops it.
	 */
	private AnimationDrawable downloading_drawable = null;

	private RelativeLayout commands_delete = null; // delete for local clips

	private RelativeLayout playback_control_layout = null;
	private SeekBar playback_seek_bar = null;
	/**
	 * Milliseconds the controls stay visible after a tap, a prepare or a seek before message 3019
	 * hides them.
	 */
	private int Show_Play_Control_Interval = 10000;

	private ImageView play_control = null;
	private TextView play_progress = null;
	/**
	 * Set by onCompletion and cleared by onPrepared and onSeekComplete; while set, the play button
	 * restarts from position 0 through seekTo instead of calling start.
	 */
	private Boolean play_eof = false;

	private ImageView online_clip_delete = null; // delete for online clips

	// playlist related
	private String download_url = null;
	private String clip_url = null; // rtsp url for online clips, file path for local clips
	private String clip_id = null;
	private String camera_name = null;
	private String camera_id = null;
	private String clip_snapshot_url = null;
	private String recorded_at = null;
	/**
	 * Clip size from the intent, defaulting to 0, passed unchanged to the download service's
	 * addTask.
	 */
	private int file_size = 0;
	/**
	 * The share popup, inflated and added to mainLayout on the first share click only; later
	 * clicks just make it visible again.
	 */
	private View mShareView = null;
	/**
	 * Created on the first delete click; both dialog listeners dismiss it and set it to null, so
	 * the next click builds a new one.
	 */
	private LVConfirmDialog delete_confirm_dialog = null;
	private OnClickListener delete_ok_listener = null;
	private OnClickListener delete_cancel_listener = null;

	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Data source given to MediaPlayer each time the surface is created; getInitParams sets it
	 * equal to clip_url.
	 */
	private String play_url = null;
	/**
	 * Server-side recording path from the intent, sent with the current playback second when
	 * requesting an online screenshot.
	 */
	private String record_path = null;
	private ImageView loading = null;
	private AnimationDrawable loadingDrawable = null;

	private ImageView play_eof_restart = null;
	/**
	 * Either CLIP_SOURCE_ONLINE or CLIP_SOURCE_LOCAL, read from the intent with online as default.
	 * It decides which extras are read, which command buttons are shown and how screenshots and
	 * deletes are done.
	 */
	private int clip_source = 0;
	public static final int CLIP_SOURCE_ONLINE = 0;
	public static final int CLIP_SOURCE_LOCAL = 1;
	/**
	 * Values stored under SHARE_TO_APP on the direct-link response, so
	 * handleCreateClipDirectLinkResponse knows which app the link is for.
	 */
	private static final int SHARE_TO_WEIBO= 1;
	private static final int SHARE_TO_WEIXIN= 2;

	private static final String SHARE_TO_APP = "share_to_app";

	/**
	 * Carried on the direct-link response under SHARE_TO_WEIXIN_MODEL and passed to shareToWX,
	 * which puts it in the WeChat request's scene field.
	 */
	private static final int SHARE_WEIXIN_MODEL_FRIEND = 0;
	private static final int SHARE_WEIXIN_MODEL_TIMELINE = 1;
	private static final String SHARE_TO_WEIXIN_MODEL = "share_weixin_model";

	/**
	 * Prevents overlapping online screenshot requests: it is set when a request is sent and
	 * cleared by either response handler or when sending fails.
	 */
	private boolean gettingScreenshot = false;

	/**
	 * Camera status taken from the camera-info response and copied into the message that starts
	 * the live-stream switch.
	 */
	private String live_stream_server = null;
	private boolean online = false;

	/**
	 * Null until the camera-info response has arrived; once it is set, the live-stream button
	 * skips the info request and uses the cached values.
	 */
	private JSONObject cameraInfoJsonObject = null;
	/**
	 * A new partial wake lock is acquired in each onResume, and the matching onPause releases it.
	 */
	PowerManager.WakeLock mWakeLock = null;

	/**
	 * Explicit send intent aimed at the Weibo package, set by initShareApp; while it is null the
	 * Weibo share entry stays hidden and Weibo sharing is skipped.
	 */
	private Intent weiboIntent = null;

	@Override
	protected void setUIHandler() {
		// Order matters here: setControlCallbacks assigns loading and loadingDrawable, so
		// showLoadingDrawable can only run after it.
		mainLayout = (RelativeLayout) findViewById(R.id.media_player_main_layout);

		initSurfaceView();

		initMediaPlayer();
		setControlCallbacks();
		showLoadingDrawable(true);

		findViewById(R.id.switch_to_livestream).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without cached camera info, the info request is sent first and
				// handleGetCameraInfoResponse posts the same 3012 message once the status is
				// known; otherwise 3012 is posted right away with the cached values.
				if (cameraInfoJsonObject == null) {
					showWaitProgress(true, "获取摄像头状态中,请稍候...");
					handleInternalGetCameraInfoRequest();
				} else {
					Message msg = apiHandler.obtainMessage(3012);
					Bundle data = new Bundle();
					data.putString("camera_id", camera_id);
					data.putString("live_stream_server", live_stream_server);
					data.putString("camera_name", camera_name);
					data.putBoolean("camera_online", online);
					msg.setData(data);
					msg.sendToTarget();
				}
			}
		});
	}

	/**
	 * Fits the surface to the largest 16:9 box that fits the screen, so the video keeps its aspect
	 * ratio whatever the display shape.
	 */
	private void initSurfaceView() {
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
		int width = size.x;
		int height = size.y;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
		// Ratios are compared by cross-multiplying so the math stays in integers. For 2340x1080,
		// 21060 > 17280, so the height stays 1080 and the width becomes 1920. For a 1080x1920
		// portrait screen, 9720 < 30720, so the width stays 1080 and the height becomes 1080*9/16
		// = 607.
		if (width * 9 > height * 16) {// wider than 16:9
			layoutParams.height = height;
			layoutParams.width = height * 16 / 9;
		} else {
			layoutParams.width = width;
			layoutParams.height = width * 9 / 16;
		}
		surfaceView.setLayoutParams(layoutParams);

		surfaceHolder = surfaceView.getHolder();
		// Registering the activity as callback is what starts playback: surfaceCreated sets the
		// data source and prepares.
		surfaceHolder.addCallback(this);
		surfaceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap toggles the overlay. Any pending 3019 is removed first so an older timer
				// cannot hide freshly shown controls; the timer is restarted only when showing.
				if (isControlLayoutShowing()) {
					showControlLayout(false);
					apiHandler.removeMessages(3019);
				} else {
					showControlLayout(true);
					apiHandler.removeMessages(3019);
					apiHandler.sendEmptyMessageDelayed(3019, Show_Play_Control_Interval);
				}
			}
		});
	}

	/**
	 * Title bar, control bar, seek bar and command bar change together; isControlLayoutShowing
	 * reads only the title bar, so they must stay in step. The share popup is only ever hidden
	 * here, never shown.
	 */
	private void showControlLayout(boolean show) {
		title_bar.setVisibility(show ? View.VISIBLE : View.GONE);
		playback_control_layout.setVisibility(show ? View.VISIBLE : View.GONE);
		playback_seek_bar.setVisibility(show ? View.VISIBLE : View.GONE);
		playback_commands_layout.setVisibility(show ? View.VISIBLE : View.GONE);
		if (mShareView != null && !show) {
			mShareView.setVisibility(View.GONE);
		}
	}

	private boolean isControlLayoutShowing() {
		return title_bar.getVisibility() == View.VISIBLE;
	}

	/**
	 * Only creates the player and attaches listeners; the data source is set later in
	 * surfaceCreated, once a display surface exists.
	 */
	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();

		mediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int arg1, int arg2) {
				// A dialog that closes the screen appears only when there is no active network.
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				if (!hasNetworkConnection()) {
					LVDialog dialog = new LVDialog(LVMediaPlayerActivity.this);
					dialog.setMessage("网络异常，请您稍后再试");
					dialog.setCancelable(false);
					dialog.setSingleButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					dialog.show();
				}
				return true;
			}
		});
		mediaPlayer.setOnInfoListener(new OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
				LogUtil.info(LogTag, "on Info: arg1 : " + arg1 + " arg2: " + arg2);
				return true;
			}
		});

		// Preparation finished: the player starts, the controls appear, and the one-second
		// progress loop and the auto-hide timer begin.
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				showLoadingDrawable(false);
				LogUtil.info(LogTag, "mediaplayer on prepared");
				mp.start();
				playStarted = true;
				play_eof = false;

				playback_seek_bar.setVisibility(View.VISIBLE);
				playback_commands_layout.setVisibility(View.VISIBLE);

				// The online delete icon is shown only for online clips and only after
				// preparation.
				online_clip_delete.setVisibility(clip_source == CLIP_SOURCE_ONLINE? View.VISIBLE : View.GONE);

				play_control.setVisibility(View.VISIBLE);
				play_control.setImageResource(R.drawable.play_stop);

				// The play button's click listener reads its playing state from this view tag
				// instead of a field.
				play_control.setTag(R.id.clip_playing, true);
				// Starts the progress loop; each handleInternalVideoProgessUpdate posts the next
				// 3013 one second later.
				apiHandler.sendEmptyMessageDelayed(3013, 1000L);

				apiHandler.sendEmptyMessageDelayed(3019, Show_Play_Control_Interval);
			}
		});
		// A finished seek resumes playback and restarts the progress loop and auto-hide timer,
		// which onStartTrackingTouch removed while dragging; the restart buttons also finish
		// through here.
		mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				showLoadingDrawable(false);
				mp.start();
				LogUtil.info(LogTag, "mediaplayer on seek complete");
				apiHandler.sendEmptyMessageDelayed(3013, 1000L);
				apiHandler.sendEmptyMessageDelayed(3019, Show_Play_Control_Interval);

				play_eof = false;
				play_control.setImageResource(R.drawable.play_stop);
				play_control.setTag(R.id.clip_playing, true);
			}
		});

		// At the end of the clip the state becomes stopped and the restart button appears; the
		// progress loop keeps posting.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				play_eof = true;
				play_control.setImageResource(R.drawable.play_start);
				play_control.setTag(R.id.clip_playing, false);
				play_eof_restart.setVisibility(View.VISIBLE);
			}
		});

		mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Places the seek bar so it straddles the top edge of the control bar: with a 120 px control
	 * bar and a 40 px seek bar, bottomMargin = 120 - 20 = 100.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)playback_seek_bar.getLayoutParams();
		layoutParams.bottomMargin = playback_control_layout.getHeight() - playback_seek_bar.getHeight() / 2;

		playback_seek_bar.setLayoutParams(layoutParams);

		try {
			LogUtil.info(LogTag, "on surface created");
			// reset returns the player to its idle state so setDataSource is legal again when the
			// surface is recreated after an earlier play.
			mediaPlayer.reset();
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setDataSource(this.getApplicationContext(), Uri.parse(play_url));
			mediaPlayer.prepareAsync();
			// Stays false until onPrepared, so lifecycle methods leave the still-preparing player
			// alone.
			playStarted = false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only a prepared player is stopped and reset; resetting lets the next surfaceCreated set
		// the data source again. The progress loop is stopped because position and duration are
		// not valid on a reset player.
		if (playStarted) {
			try {
				mediaPlayer.stop();
				mediaPlayer.reset();
				playStarted = false;
				apiHandler.removeMessages(3013);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so these come before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,//设置全屏
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		// A recreated instance finishes at once instead of restoring playback state.
		if (savedInstanceState != null) {
			LogUtil.info(LogTag, "on create with savedInstanceState");
			finish();
		} else {
			LogUtil.info(LogTag, "on create without savedInstanceState");
			setContentView(R.layout.media_player);

			// Order matters: the intent values must be read before setUIHandler fills the title
			// and picks which buttons to show, and apiHandler must exist before any listener posts
			// to it.
			getInitParams();

			setApiHandler();
			setUIHandler();

			showLoadingDrawable(true);
			// Looks up the Weibo target now, so the share popup knows whether to offer it.
			initShareApp();
		}
	}

	/**
	 * Copies intent extras into fields. Online clips bring id, URL, snapshot URL, record time,
	 * size, download URL and record path; local clips bring only a file path. Missing string
	 * extras stay null.
	 */
	private void getInitParams() {
		Intent intent = getIntent();
		camera_id = intent.getStringExtra("camera_id");
		camera_name = intent.getStringExtra("camera_name");
		clip_source = intent.getIntExtra("clip_source", CLIP_SOURCE_ONLINE);

		if (clip_source == CLIP_SOURCE_ONLINE) {
			clip_id = intent.getStringExtra("clip_id");
			clip_url = intent.getStringExtra("rtsp_url");
			clip_snapshot_url = intent.getStringExtra("clip_snapshot_url");
			recorded_at = intent.getStringExtra("recorded_at");
			file_size = intent.getIntExtra("file_size", 0);
			download_url = intent.getStringExtra("download_url");
			record_path = intent.getStringExtra("record_path");
			LogUtil.debug(LogTag, "Playing clip for camera:  " + camera_name + " id: " + camera_id + " url: " + clip_url);
		} else {
			clip_url = intent.getStringExtra("local_file_path");
		}

		play_url = clip_url;
	}

	private void setControlCallbacks() {
		// The result carries the local file path or the online clip id; the calling screen
		// performs the actual deletion after this one closes.
		delete_ok_listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (clip_source == CLIP_SOURCE_LOCAL) {
					intent.putExtra("file_path", clip_url);
				} else {
					intent.putExtra("clip_id", clip_id);
				}
				setResult(Activity.RESULT_OK, intent);

				delete_confirm_dialog.dismiss();
				delete_confirm_dialog = null;

				onReturnKeyDown();
			}
		};

		delete_cancel_listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				delete_confirm_dialog.dismiss();
				delete_confirm_dialog = null;
			}
		};

		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		camera_name_textview = (TextView) findViewById(R.id.camera_name);
		camera_name_textview.setText(camera_name);
		return_layout = (RelativeLayout) findViewById(R.id.return_layout);
		// Stops both handler loops and releases the player before leaving; exceptions are
		// swallowed because stop is not valid in every player state.
		return_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				apiHandler.removeMessages(3013);
				apiHandler.removeMessages(3019);
				try {
					mediaPlayer.stop();
					mediaPlayer.reset();
					mediaPlayer.release();
				} catch (Exception e) {
				}

				onReturnKeyDown();
			}
		});

		playback_commands_layout = (LinearLayout) findViewById(R.id.playback_commands_layout);
		commands_screenshot = (RelativeLayout) findViewById(R.id.commands_screenshot);
		commands_share = (RelativeLayout) findViewById(R.id.commands_share);

		commands_sound = (RelativeLayout) findViewById(R.id.commands_sound);
		commands_sound_iv = (ImageView) findViewById(R.id.commands_sound_iv);

		commands_download = (RelativeLayout) findViewById(R.id.commands_download);
		commands_download_iv = (ImageView) findViewById(R.id.commands_download_iv);

		commands_delete = (RelativeLayout) findViewById(R.id.commands_delete);

		online_clip_delete = (ImageView) findViewById(R.id.online_clip_delete);

		// Online clips get download and share; local clips get the delete command. The online
		// delete icon is shown later, in onPrepared.
		commands_download.setVisibility(clip_source == CLIP_SOURCE_ONLINE ? View.VISIBLE : View.GONE);
		commands_delete.setVisibility(clip_source == CLIP_SOURCE_ONLINE ? View.GONE : View.VISIBLE);
		commands_share.setVisibility(clip_source != CLIP_SOURCE_ONLINE? View.GONE : View.VISIBLE);

		commands_screenshot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored until the download service is bound, because both screenshot
				// paths save through it.
				if (downloadService != null) {
					if (clip_source == CLIP_SOURCE_ONLINE) {
						getOnlineClipScreenShot();
					} else {
						getLocalClipScreenShot();
					}
				}
			}
		});

		commands_share.setOnClickListener(new OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				// Builds the popup once. measure(0, 0) gives measured sizes before layout so the
				// popup can sit just left of the share button: a button at (900, 40) with a 300 px
				// wide popup gets margins (600, 40).
				if (mShareView == null) {
					mShareView = LayoutInflater.from(LVMediaPlayerActivity.this).inflate(R.layout.share_view_layout, null);

					if(weiboIntent != null){
						View shareToWeibo = mShareView.findViewById(R.id.share_weibo);
						shareToWeibo.setVisibility(View.VISIBLE);
						shareToWeibo.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Every share target first asks the server for a direct link; the
								// 1026 response carries the chosen app, and for WeChat the scene,
								// in its extras.
								LVCreateClipDirectLinkRequest req = new LVCreateClipDirectLinkRequest(LVCreateClipDirectLinkRequest.LinkCreateClip, clip_id);
								LVHttpResponse resp = new LVHttpResponse(1026);
								resp.putExtra(SHARE_TO_APP, SHARE_TO_WEIBO);
								LVAPI.execute(LVMediaPlayerActivity.this.apiHandler, req, resp);
								showLoadingDrawable(true);
							}
						});
					}

					View shareToWeixin = mShareView.findViewById(R.id.share_weixin_friend);
					shareToWeixin.setVisibility(View.VISIBLE);
					shareToWeixin.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LVCreateClipDirectLinkRequest req = new LVCreateClipDirectLinkRequest(LVCreateClipDirectLinkRequest.LinkCreateClip, clip_id);
							LVHttpResponse resp = new LVHttpResponse(1026);
							resp.putExtra(SHARE_TO_APP, SHARE_TO_WEIXIN);
							resp.putExtra(SHARE_TO_WEIXIN_MODEL, SHARE_WEIXIN_MODEL_FRIEND);
							LVAPI.execute(LVMediaPlayerActivity.this.apiHandler, req, resp);
							showLoadingDrawable(true);
						}
					});

					View share_weixin_timeline = mShareView.findViewById(R.id.share_weixin_timeline);
					share_weixin_timeline.setVisibility(View.VISIBLE);
					share_weixin_timeline.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LVCreateClipDirectLinkRequest req = new LVCreateClipDirectLinkRequest(LVCreateClipDirectLinkRequest.LinkCreateClip, clip_id);
							LVHttpResponse resp = new LVHttpResponse(1026);
							resp.putExtra(SHARE_TO_APP, SHARE_TO_WEIXIN);
							resp.putExtra(SHARE_TO_WEIXIN_MODEL, SHARE_WEIXIN_MODEL_TIMELINE);
							LVAPI.execute(LVMediaPlayerActivity.this.apiHandler, req, resp);
							showLoadingDrawable(true);
						}
					});

					mShareView.measure(0, 0);
					commands_share.measure(0, 0);

					int[] location = new int[2];
					commands_share.getLocationInWindow(location);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(location[0] - mShareView.getMeasuredWidth(), location[1], 0, 0);
					mShareView.setLayoutParams(layoutParams);
					mainLayout.addView(mShareView);
				}
				mShareView.setVisibility(View.VISIBLE);
			}
		});

		commands_sound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles mute by volume only; the player keeps running.
				soundOn = !soundOn;
				commands_sound_iv.setImageResource(soundOn ? R.drawable.player_commands_soundon : R.drawable.player_commands_soundoff);
				mediaPlayer.setVolume(soundOn ? 1.0f : 0.0f, soundOn ? 1.0f : 0.0f);
			}
		});

		commands_download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Local clips and online clips without a download URL are refused with a dialog.
				if (clip_source == CLIP_SOURCE_LOCAL) {
					LVUtil.showConfirmOnlyDialog(LVMediaPlayerActivity.this, 
							getString(R.string.not_to_download_video_twice));
				} else if (download_url == null) {
					LVUtil.showConfirmOnlyDialog(LVMediaPlayerActivity.this, 
							getString(R.string.not_to_download_realtime_video));
				} else {
					try {
						// If pauseTask returns true, the click ends there. Otherwise startTask is
						// tried; true means the clip was downloaded before. Only when both return
						// false is a new task added.
						if (!downloadService.pauseTask(download_url)) {
							if (downloadService.startTask(download_url)) {
								LVUtil.showConfirmOnlyDialog(LVMediaPlayerActivity.this, 
										getString(R.string.video_download_has_downloaded_before));
							} else {
								boolean res;
								// The task gets the current time in seconds and today's date as an
								// eight-digit yyyyMMdd integer; the animation starts only if
								// addTask reports success.
								res = downloadService.addTask(download_url, camera_id, camera_name, clip_snapshot_url, recorded_at, file_size,
										System.currentTimeMillis() / 1000, "0", Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date())));
								if (res) {
									commands_download_iv.setImageResource(R.drawable.clip_dl);
									downloading_drawable = (AnimationDrawable) commands_download_iv.getDrawable();
									downloading_drawable.start();
								}
								LogUtil.info(LogTag, "create new donwload task for " + download_url + " result: " + (res ? "success" : "failed"));
							}
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});

		commands_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on the first click only; both of its listeners reset the
				// field to null.
				if (delete_confirm_dialog == null) {
					delete_confirm_dialog = LVUtil.getOKCancelDialog(LVMediaPlayerActivity.this,
							getResources().getString(R.string.local_video_delete_title),
							getResources().getString(R.string.local_video_delete_hint), 
							R.string.local_video_delete_ok, R.string.local_video_delete_cancel,
							delete_ok_listener, delete_cancel_listener);
				}
				delete_confirm_dialog.show();
			}
		});

		online_clip_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// While pauseTask returns true, the clip counts as downloading and deletion is
					// refused. Otherwise the local delete flow runs through performClick on the
					// delete command, which calls its listener even though that view is hidden for
					// online clips.
					if (downloadService.pauseTask(download_url)) {
						LVUtil.showConfirmOnlyDialog(LVMediaPlayerActivity.this, 
								getString(R.string.not_to_delete_video_while_downloading));
					} else {
						
						commands_delete.performClick();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		playback_control_layout = (RelativeLayout) findViewById(R.id.playback_control_layout);
		playback_seek_bar = (SeekBar) findViewById(R.id.playback_seek_bar);
		playback_seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				LogUtil.info(LogTag, "playback_seek_bar try to seek to pos : " +
						(int)(seekBar.getProgress() * 1.0 / seekBar.getMax() * mediaPlayer.getDuration()) +
						" at bar pos: " + seekBar.getProgress());

				// Maps the bar position to milliseconds in double math to avoid integer
				// truncation: progress 50 of max 100 on a 120000 ms clip gives seekTo(60000).
				mediaPlayer.seekTo((int)(seekBar.getProgress() * 1.0 / seekBar.getMax() * mediaPlayer.getDuration()));
				play_eof_restart.setVisibility(View.GONE);
				showLoadingDrawable(true);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the progress loop and auto-hide while the thumb is dragged, so the loop
				// does not overwrite the position; onSeekComplete starts both again.
				apiHandler.removeMessages(3013);
				apiHandler.removeMessages(3019);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		play_control = (ImageView) findViewById(R.id.play_control);
		play_control.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean playing = (Boolean) v.getTag(R.id.clip_playing);
				// After the end of the clip, resuming seeks to 0 and lets onSeekComplete call
				// start; otherwise start resumes from the paused position.
				if (playing) {
					mediaPlayer.pause();
					play_control.setImageResource(R.drawable.play_start);
					play_control.setTag(R.id.clip_playing, false);
				} else {
					if (play_eof) {
						mediaPlayer.seekTo(0);
					} else {
						mediaPlayer.start();
					}
					play_control.setImageResource(R.drawable.play_stop);
					play_control.setTag(R.id.clip_playing, true);
				}
			}
		});

		play_eof_restart = (ImageView) findViewById(R.id.play_eof_restart);
		play_eof_restart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts from the beginning; onSeekComplete starts playback and clears play_eof.
				mediaPlayer.seekTo(0);
				play_control.setImageResource(R.drawable.play_stop);
				play_control.setTag(R.id.clip_playing, true);
				play_eof_restart.setVisibility(View.INVISIBLE);
			}
		});

		play_progress = (TextView) findViewById(R.id.play_progress);

		downloadingServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// When the service connects, the download task for this clip's URL, if any, is
				// paused.
				downloadService = DownloadService.DownloadServiceStub.asInterface(service);
				try {
					if (download_url != null) {
						downloadService.pauseTask(download_url);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				LogUtil.info(LogTag, "download service connected");
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				downloadService = null;
				LogUtil.info(LogTag, "download service unconnected");
			}
		};
		bindService(new Intent(this, LVClipDownloadService.class), 
				downloadingServiceConn, Context.BIND_AUTO_CREATE);

		downloadFinishedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reacts only to broadcasts for this clip's URL, and only when this screen started
				// the animation; the icon then returns to the plain download image.
				if (intent.getStringExtra("download_url") != null && 
					downloading_drawable != null && intent.getStringExtra("download_url").equals(download_url)) {
					downloading_drawable.stop();
					commands_download_iv.setImageResource(R.drawable.player_commands_download);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("Lelink2.LVClipDownloadService.downloadFinished");
		registerReceiver(downloadFinishedReceiver, filter);

		loading = (ImageView) findViewById(R.id.loading);
		loading.setImageResource(R.drawable.loading);
		loadingDrawable = (AnimationDrawable)loading.getDrawable();
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void setApiHandler() {
		// Single dispatcher for API responses and internal timers. After beforeDestroy sets
		// apiHandler to null, messages already queued are ignored.
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (apiHandler != null) {
					switch (msg.what) {
						case 3012:
							handlerInternalDAMGetRealtimeStreamAddr(msg);
							break;
	
						case 1007: {
							try {
								handleDAMGetRealtimeStreamAddrResponse(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						}
	
						case 1045: {
							handleSetCameraMediaSourceParamsResponse(msg);
							break;
						}
	
						case 3013: {
							handleInternalVideoProgessUpdate();
							break;
						}
	
						case 3019: {
							handleHideVideoPlayerControl();
							break;
						}
	
						case 1043: {
							handleGetMediaSnapshotPathResponse(msg);
							break;
						}
	
						case 1044: {
							handleGetSnapshotResponse(msg);
							break;
						}
	
						case 1026:{
							handleCreateClipDirectLinkResponse(msg);
							break;
						}
	
						case 1013: {
							handleGetCameraInfoResponse(msg);
							break;
						}
						
						default:
							break;
					}
					super.handleMessage(msg);
				}
			}
		};
	}
	
	private void handleHideVideoPlayerControl() {
		showControlLayout(false);
	}

	/**
	 * Starting the frame animation together with showing the view keeps the spinner from appearing
	 * frozen; hiding uses INVISIBLE, not GONE.
	 */
	private void showLoadingDrawable(boolean show) {
		if (show) {
			loadingDrawable.start();
			loading.setVisibility(View.VISIBLE);
		} else {
			loadingDrawable.stop();
			loading.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Expects arg1 to be the HTTP status and arg2 the 2000 marker set by getSnapshot; on success a
	 * refresh broadcast goes out with fragment_id 0. The guard flag is cleared either way.
	 */
	private void handleGetSnapshotResponse(Message msg) {
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			LVUtil.showConfirmOnlyDialog(this, "截图保存成功");
			Intent iRefresh = new Intent("lelink2.refresh");
			iRefresh.putExtra("fragment_id", 0);
			sendBroadcast(iRefresh);
		} else {
			LVUtil.showConfirmOnlyDialog(this, "截图失败");
		}
		gettingScreenshot = false;
	}

	private void handleGetMediaSnapshotPathResponse(Message msg) {
		if (validAPIResponseMessage(msg)) {
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			try {
				String image_path = resp.getJSONData().getString("image_path");
				if (image_path.indexOf("http://") == 0) {
					// full url
					getSnapshot(image_path);
				} else {
					getSnapshot("http://" + LVAPIConstant.TwinkleServer_Address + "/v1/file/" + image_path + "?token=" + LVAPI.getToken());
				}
				return;
			} catch (Exception e) {
				LVUtil.showConfirmOnlyDialog(this, "截图失败");
			}
		}
		gettingScreenshot = false;
	}

	/**
	 * Downloads the snapshot on a worker thread, since network I/O may not run on the main thread,
	 * and reports back through message 1044. arg1 holds the HTTP status, or -1 on exception, and
	 * arg2 holds 2000 on success or -1.
	 */
	private void getSnapshot(final String snapshot_url) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message message = apiHandler.obtainMessage(1044);
				try {
					InputStream in = null;
					URL url = new URL(snapshot_url);
					LogUtil.info(LogTag, "get media snapshot with url " + url.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDefaultUseCaches(false);
					conn.setUseCaches(false);
					conn.setDoInput(true);
					conn.addRequestProperty("Authorization", LVAPI.getToken());
					conn.setRequestMethod("GET");
					conn.setReadTimeout(60000);
					in = new BufferedInputStream(conn.getInputStream());
					message.arg1 = conn.getResponseCode();

					LogUtil.info(LogTag, "get media snapshot response with code :" + message.arg1);
					HttpURLConnection nc = null;
					// A 204 response is retried once on a new connection; its status replaces the
					// first one.
					if (message.arg1 == 204) { // retry once on 204
						nc = (HttpURLConnection) url.openConnection();
						nc.setDefaultUseCaches(false);
						nc.setUseCaches(false);
						nc.setDoInput(true);
						nc.addRequestProperty("Authorization", LVAPI.getToken());
						nc.setRequestMethod("GET");
						nc.setReadTimeout(60000);
						in = new BufferedInputStream(nc.getInputStream());
						message.arg1 = nc.getResponseCode();
						LogUtil.info(LogTag, "get media snapshot response second time with code :" + message.arg1);
					}

					if (message.arg1 != 200) {
						message.arg2 = -1;
						message.sendToTarget();
						conn.disconnect();
						if (nc != null) {
							nc.disconnect();
						}
						return;
					}

					// getLog supplies the save directory; null means there is nowhere to save, so
					// failure is reported.
					String path = downloadService.getLog();
					if (path == null) {
						message.arg2 = -1;
						message.sendToTarget();
						conn.disconnect();
						if (nc != null) {
							nc.disconnect();
						}
						return;
					}

					// The file name is the time in tenths of a second: 12345678 ms gives
					// 123456.png.
					String file_path = path + "/" + (System.currentTimeMillis() / 100) + ".png";
					byte[] buffer = new byte[1024];
					int len = 0;
					OutputStream os = null;
					try {
						os = new FileOutputStream(file_path);
						while ((len = in.read(buffer)) != -1) {
							os.write(buffer, 0, len);
						}
					} finally {
						if (os != null) {
							os.close();
						}
						in.close();
					}
					conn.disconnect();
					if (nc != null) {
						nc.disconnect();
					}

					// Registers the saved image with the download service, with the current time
					// in seconds and today's yyyyMMdd date.
					downloadService.addTaskSimple(camera_id, camera_name, file_path,
							System.currentTimeMillis() / 1000, Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date())));

					message.arg2 = 2000;
					message.sendToTarget();
				} catch (Exception e) {
					message.arg1 = -1;
					message.arg2 = -1;
					message.sendToTarget();
				}

				super.run();
			}
		};
		thread.start();
	}

	/**
	 * Hides the spinner shown by the share click, then uses the direct link for the app stored on
	 * the response. A cached snapshot file, if present, is attached to the Weibo intent.
	 */
	private void handleCreateClipDirectLinkResponse(Message msg){
		showLoadingDrawable(false);
		if(!validAPIResponseMessage(msg)){
			LVUtil.showConfirmOnlyDialog(this, getString(R.string.video_share_get_direct_link_failed));
		} else {
			Uri uri = null;
			try {
				if (clip_snapshot_url != null) {
					File snapshotFile = new File(LVDrawableManager.getInstance().getLocalPath(clip_snapshot_url));
					if (snapshotFile.exists()) {
						uri = Uri.fromFile(snapshotFile);
					}
				}
				LVHttpResponse resp = (LVHttpResponse)msg.obj;
				JSONObject d = resp.getJSONData();
				String dl = d.getJSONObject("link").getString("url");
				int shareApp = resp.getIntExra(SHARE_TO_APP);
				// Weibo requires the intent found at startup; WeChat receives the link, the local
				// snapshot path and the scene stored on the response.
				if(shareApp == SHARE_TO_WEIBO && weiboIntent != null){
					weiboIntent.putExtra(Intent.EXTRA_TEXT, "我正在使用联想看家宝，欢迎大家访问看家宝的精彩视频: " + dl);
					if (uri != null) {
						weiboIntent.putExtra(Intent.EXTRA_STREAM, uri);
					}
					startActivity(Intent.createChooser(weiboIntent, "分享到"));
				} else if(shareApp == SHARE_TO_WEIXIN){
					shareToWX(dl, LVDrawableManager.getInstance().getLocalPath(clip_snapshot_url), resp.getIntExra(SHARE_TO_WEIXIN_MODEL));
				}
			} catch (JSONException e) {
				LogUtil.info(LogTag, e.toString());
			}
		}
	}

	/**
	 * Moves the seek bar to position/duration*max: 30000 of 120000 ms with max 100 gives 25. It
	 * then reposts itself for one second later and shows elapsed/total time.
	 */
	private void handleInternalVideoProgessUpdate() {
		if (apiHandler != null) {
			playback_seek_bar.setProgress((int)(mediaPlayer.getCurrentPosition() * 1.0 / mediaPlayer.getDuration() * playback_seek_bar.getMax()));
			apiHandler.sendEmptyMessageDelayed(3013, 1000L);

			play_progress.setText(LVUtil.getClipTimeLength(mediaPlayer.getCurrentPosition()) + "/" +
						LVUtil.getClipTimeLength(mediaPlayer.getDuration()));
		}
	}

	/**
	 * Setting apiHandler to null stops the progress loop, because the update checks it, and makes
	 * the handler skip queued messages. Nulling the receiver and connection prevents a second
	 * unregister or unbind.
	 */
	private void beforeDestroy() {
		LogUtil.info(LogTag, "on beforeDestroy");
		
		if (apiHandler != null) {
			apiHandler.removeMessages(3013);

			apiHandler = null;
		}

		if (downloadFinishedReceiver != null) {
			unregisterReceiver(downloadFinishedReceiver);
			downloadFinishedReceiver = null;
		}
		if (downloadingServiceConn != null) {
			unbindService(downloadingServiceConn);
			downloadingServiceConn = null;
		}
	}

	/**
	 * Pauses a prepared player and releases the wake lock taken in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		apiHandler.removeMessages(3013);
		LogUtil.info(LogTag, "on paused ");

		try {
			if (playStarted) {
				mediaPlayer.pause();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		mWakeLock.release();
	}

	/**
	 * Resumes a prepared player and takes a fresh partial wake lock, which the next onPause
	 * releases.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.info(LogTag, "on resume ");
		try {
			if (playStarted) {
				mediaPlayer.start();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	/**
	 * beforeDestroy runs first so no handler message or callback reaches the player after it is
	 * released.
	 */
	@Override
	protected void onDestroy() {
		LogUtil.info(LogTag, "on destroy ");

		beforeDestroy();

		if( mediaPlayer!=null){
			mediaPlayer.release();
		}

		super.onDestroy();
	}

	/**
	 * Stops the progress loop and pauses a prepared player; apiHandler is checked because
	 * beforeDestroy may already have cleared it.
	 */
	@Override
	protected void onStop() {
		LogUtil.info(LogTag, "on stopped()");

		if (apiHandler != null) {
			apiHandler.removeMessages(3013);
		}
		try {
			if (playStarted) {
				mediaPlayer.pause();
			}
		}catch( Exception e ) {
			e.printStackTrace();
		}

		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.info(LogTag, "on onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.info(LogTag, "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Confirming the dialog leaves the screen the same way the return key does.
	 */
	@Override
	public void dialogConfirmCallback() {
		onReturnKeyDown();
	}

	/**
	 * Grabs the frame at the current position from the local file. getFrameAtTime takes
	 * microseconds, so 65432 ms becomes 65432000; OPTION_CLOSEST asks for the nearest frame rather
	 * than the nearest sync frame. The PNG is saved to the service's directory and registered with
	 * it.
	 */
	private void getLocalClipScreenShot() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
        	LogUtil.info(LogTag, "try to get screen shot of local file with path : " + clip_url);
        	retriever.setDataSource(this, Uri.fromFile(new File(clip_url)));
        	Bitmap bitmap = retriever.getFrameAtTime(mediaPlayer.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        	String path = downloadService.getLog();
        	String file_path = path + "/" + (System.currentTimeMillis() / 100) + ".png";
        	FileOutputStream fos = new FileOutputStream(file_path);
        	// PNG is lossless, so the quality argument has no effect on the output.
        	bitmap.compress(CompressFormat.PNG, 90, fos);
        	fos.flush();
        	fos.close();
        	downloadService.addTaskSimple(camera_id, camera_name, file_path,
							System.currentTimeMillis() / 1000, Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date())));
        	LVUtil.showConfirmOnlyDialog(this, "截图保存成功");
        	Intent iRefresh = new Intent("lelink2.refresh");
			iRefresh.putExtra("fragment_id", 0);
			sendBroadcast(iRefresh);
        } catch (Exception ex) {
        	LVUtil.showConfirmOnlyDialog(this, "截图保存失败");
        	LogUtil.info(LogTag, "get clip screen shot failed with " + ex.toString());
        } finally {
        	try {
        		// The retriever is released whether saving worked or not.
        		retriever.release();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
	}

	/**
	 * Asks the server for a snapshot at the current whole second, for example 65432 ms becomes
	 * "65"; the flag drops extra clicks until a response clears it.
	 */
	private void getOnlineClipScreenShot() {
		try {
			if (!gettingScreenshot) {
				gettingScreenshot = true;
				LVGetMediaSnapshotPathRequest req = new LVGetMediaSnapshotPathRequest(camera_id, record_path, String.valueOf(mediaPlayer.getCurrentPosition() / 1000), null);
				LVHttpResponse resp = new LVHttpResponse(1043);
				LVAPI.execute(apiHandler, req, resp);
			}
		} catch (Exception e) {
			gettingScreenshot = false;
			LVUtil.showConfirmOnlyDialog(this, "截图失败");
			e.printStackTrace();
		}
	}

	private void initShareApp(){
		//image
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("image/png");
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(it, 0);
		if (!resInfo.isEmpty()) {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			for (ResolveInfo info : resInfo) {
				ActivityInfo ai = info.activityInfo;
				if (ai.packageName.contains("com.sina.weibo")) {
					Intent targeted = new Intent(Intent.ACTION_SEND);
					targeted.setType("image/*");
					weiboIntent = targeted;
					targeted.setPackage(ai.packageName);
					targetedShareIntents.add(targeted);
				}
			}
		}
	}

	/**
	 * Sends the direct link to WeChat as a video object with fixed title and description. The
	 * snapshot is scaled to a 100x100 PNG thumbnail and both bitmaps are recycled. The transaction
	 * id is made unique by the timestamp; a false result from sendReq shows a dialog.
	 */
	private void shareToWX(String url, String thumbPath, int scene) {
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = url;
		LogUtil.info("sharetoWX", "sharetoWX with url " + url);
		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = "看家宝";
		msg.description = "我正在使用联想看家宝，欢迎大家访问看家宝的精彩视频";
		if (thumbPath != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(thumbPath); 
			if (bitmap != null) {
				Bitmap maBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
				bitmap.recycle();
				msg.thumbData = bmpToByteArray(maBitmap, true);
				LogUtil.info("sharetoWX", "send to wx bitmap length: " + msg.thumbData.length);
			}
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		
		boolean b =  new Share(this).getWXAPI().sendReq(req);
		if (!b) {
			LVUtil.showConfirmOnlyDialog(LVMediaPlayerActivity.this, "微信分享失败，您需要安装微信客户端");
		}
		LogUtil.info("sharetoWX", b ? "sharetoWX result: success": "false");
	}

	/**
	 * Encodes the bitmap as PNG bytes; with needRecycle the bitmap is recycled after encoding and
	 * must not be used by the caller.
	 */
	public static byte[] bmpToByteArray( final Bitmap bmp, final boolean needRecycle ) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if( needRecycle ) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch( Exception e ) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * True from the start of a live-stream switch until it succeeds or fails; stream-address
	 * responses arriving while it is false are ignored.
	 */
	private boolean getRealtimeStreamAddrInProcess = false;
	/**
	 * Message id posted 50 s after a live-stream switch starts and removed when the switch ends.
	 */
	public final int Message_GetRealtimeStreamAddr_Timeout = 100;
	public final int Activity_Realtime_Player = 11;

	/**
	 * A 4040 result repeats the address request with the same camera extras, passing 2000 as the
	 * last argument to execute. A 2000 result opens LVZebraPlayerActivity with the returned stream
	 * URL and closes this screen. Any other result ends the switch with an error dialog.
	 */
	private void handleDAMGetRealtimeStreamAddrResponse(Message msg) throws JSONException {
		if (getRealtimeStreamAddrInProcess) {
			if (msg.arg1 == 200 && (msg.arg2 == 2000 ||
						msg.arg2 == 4040)){
				LVHttpResponse resp = (LVHttpResponse)msg.obj;
				if (msg.arg2 == 4040) {  // request the stream address again
					LVDAMGetRealtimeStreamAddrRequest req = new LVDAMGetRealtimeStreamAddrRequest(resp.getStringExtra("camera_id"), resp.getStringExtra("live_stream_server"), "800p");
					LVHttpResponse response = new LVHttpResponse(1007, 1);
					response.putExtra("camera_id", resp.getStringExtra("camera_id"));
					response.putExtra("camera_name", resp.getStringExtra("camera_name"));
					response.putExtra("live_stream_server", resp.getStringExtra("live_stream_server"));
					LVAPI.execute(apiHandler, req, response, 2000);
				} else {
					getRealtimeStreamAddrInProcess = false;
					showWaitProgress(false, "");
					apiHandler.removeMessages(Message_GetRealtimeStreamAddr_Timeout);
					Intent intent = new Intent(LVMediaPlayerActivity.this, LVZebraPlayerActivity.class);
					intent.putExtra("media_source", 0);
					intent.putExtra("camera_id", resp.getStringExtra("camera_id"));
					intent.putExtra("camera_name", resp.getStringExtra("camera_name"));
					intent.putExtra("rtsp_url", resp.getJSONData().getString("stream_url"));
					this.startActivityForResult(intent, Activity_Realtime_Player);
					finish();
				}
			} else {
				getRealtimeStreamAddrInProcess = false;
				apiHandler.removeMessages(Message_GetRealtimeStreamAddr_Timeout);
				showWaitProgress(false, "");
				LVUtil.showConfirmOnlyDialog(this, LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
			}
		}
	}

	/**
	 * Once the media source parameters are set, the stream address is requested with an empty
	 * server string and Message_GetRealtimeStreamAddr_Timeout as the last argument; on failure the
	 * wait dialog closes and the flag is cleared.
	 */
	private void handleSetCameraMediaSourceParamsResponse(Message msg) {
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			LVHttpResponse res = (LVHttpResponse)msg.obj;
			LVDAMGetRealtimeStreamAddrRequest req = new LVDAMGetRealtimeStreamAddrRequest(res.getStringExtra("camera_id"), "", "800p");
			LVHttpResponse resp = new LVHttpResponse(1007, 1);
			resp.putExtra("camera_id", res.getStringExtra("camera_id"));
			resp.putExtra("camera_name", res.getStringExtra("camera_name"));
			LVAPI.execute(apiHandler, req, resp, Message_GetRealtimeStreamAddr_Timeout);
		} else {
			showWaitProgress(false, "");
			LVUtil.showConfirmOnlyDialog(this, LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
			getRealtimeStreamAddrInProcess = false;
		}
	}

	/**
	 * First step of the live-stream switch. It is skipped if a switch is already running, the
	 * Wi-Fi-only setting blocks the current network, or the camera is offline. Otherwise it shows
	 * a wait dialog, schedules the 50 s message and sends fixed media source parameters.
	 */
	private void handlerInternalDAMGetRealtimeStreamAddr(Message msg) {
		if (!getRealtimeStreamAddrInProcess) {
			if (!networkAvailableForVideo()) {
				LVUtil.showConfirmOnlyDialog(LVMediaPlayerActivity.this, getResources().getString(R.string.camera_video_play_wifi_only));
			} else {
				Bundle data = msg.getData();
				if (!data.getBoolean("camera_online")) {
					LVUtil.showConfirmOnlyDialog(LVMediaPlayerActivity.this, getResources().getString(R.string.camera_video_play_offline));
				} else {
					getRealtimeStreamAddrInProcess = true;
					showWaitProgress(true, "摄像头实时视频流获取过程中，请稍候...");
					apiHandler.sendEmptyMessageDelayed(Message_GetRealtimeStreamAddr_Timeout, 50000);
					LVSetCameraMediaSourceParamsRequest req = new LVSetCameraMediaSourceParamsRequest(data.getString("camera_id"), String.valueOf(612000), "1280", "720", "15", "0", "0", "0");
					LVHttpResponse resp = new LVHttpResponse(1045);
					resp.putExtra("camera_id", data.getString("camera_id"));
					resp.putExtra("camera_name", data.getString("camera_name"));
					LVAPI.execute(apiHandler, req, resp);
				}
			}
		}
	}

	/**
	 * The camera id rides on the response so the 1013 handler has it with the reply.
	 */
	private void handleInternalGetCameraInfoRequest() {
		LVGetCameraInfoRequest req = new LVGetCameraInfoRequest(camera_id);
		LVHttpResponse resp = new LVHttpResponse(1013);
		resp.putExtra("camera_id", camera_id);
		LVAPI.execute(apiHandler, req, resp);
	}

	/**
	 * Caches the camera object, reads the online flag as "Y", then posts 3012 so the switch
	 * continues as if the button had been pressed with cached info.
	 */
	private void handleGetCameraInfoResponse(Message msg) {
		showWaitProgress(false, "");
		if (validAPIResponseMessage(msg)) {
			LVHttpResponse resp = (LVHttpResponse)msg.obj;
			try {
				cameraInfoJsonObject = resp.getJSONData().getJSONObject("camera");
				if (cameraInfoJsonObject != null) {
					live_stream_server = cameraInfoJsonObject.optString("cameraInfoJsonObject", null);
					online = "Y".equals(cameraInfoJsonObject.optString("is_online", null));
					Message msg2 = apiHandler.obtainMessage(3012);
					Bundle data = new Bundle();
					data.putString("camera_id", camera_id);
					data.putString("live_stream_server", live_stream_server);
					data.putString("camera_name", camera_name);
					data.putBoolean("camera_online", online);
					msg2.setData(data);
					msg2.sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wi-Fi counts as connected when the connection has a BSSID; that matters only when the
	 * videoWifiOnly setting is on, otherwise any network is accepted.
	 */
	private boolean networkAvailableForVideo() {
		WifiManager wifi_service = (WifiManager) getSystemService(WIFI_SERVICE);
		boolean wifi = wifi_service.getConnectionInfo().getBSSID() != null;
		if (LVAPI.getSettings(this).getBoolean("videoWifiOnly", false)) {
			return wifi;
		}

		return true;
	}

	/**
	 * False when there is no active network or it is not connected; used to decide whether a
	 * playback error ends the screen.
	 */
	private boolean hasNetworkConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo == null ? false : networkInfo.isConnected();
	}
}
