/*
 * Plays one camera's live stream or its recorded clips in a single video view, with the controls
 * around it: definition, snapshot, sound, full screen, hold-to-talk, pan-tilt with presets and
 * cruise, and clip download, delete and share. onCreate reads the extras, builds three handlers,
 * wires the views and then starts a clip or live. Server replies return to requestHandler under
 * the MSG_ codes; the talk and pan-tilt sockets report to the static mainHandler and uiHandler,
 * set only between onCreate and onDestroy. playClip, startLive and onDaySelected keep the clip
 * fields (playingClip, clipPaused, clipEnded, currentRecord, selectedDay, dayRecords) in step, and
 * bus events from the dialogs pick clips and days or close panels.
 */
package com.zalrerix.lelink2.player;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lenovo.zebra.player.core.IPlayer;
import com.trello.rxlifecycle.FragmentEvent;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.BaseRequest;
import com.zalrerix.lelink2.api.ClipDeleteRequest;
import com.zalrerix.lelink2.api.DeletePresetCruiseRequest;
import com.zalrerix.lelink2.api.DeleteGetRequest;
import com.zalrerix.lelink2.api.GetPresetCruise;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LiveInitRequest;
import com.zalrerix.lelink2.api.PtzCommandRequest;
import com.zalrerix.lelink2.api.SendPresetCruiseRequest;
import com.zalrerix.lelink2.api.SetPresetCruise;
import com.zalrerix.lelink2.audio.PtzNoticeListener;
import com.zalrerix.lelink2.audio.SendAudioWebSocket;
import com.zalrerix.lelink2.audio.YuntaiWebSocket;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.base.ThemeManager;
import com.zalrerix.lelink2.clip.RecordCache;
import com.zalrerix.lelink2.clip.RecordInfo;
import com.zalrerix.lelink2.download.DownloadService;
import com.zalrerix.lelink2.download.LVClipDownloadService;
import com.zalrerix.lelink2.entity.PresetOrCuriseResponse;
import com.zalrerix.lelink2.ui.adapter.LVCamerasListAdapter;
import com.zalrerix.lelink2.ui.adapter.LVTimeGridListAdapter;
import com.zalrerix.lelink2.ui.adapter.RecordNavAdapter;
import com.zalrerix.lelink2.ui.adapter.TimelineClipsAdapter;
import com.zalrerix.lelink2.ui.fragment.DayTimeLineListDialogFragment;
import com.zalrerix.lelink2.ui.fragment.PlaybackLandDialogFragment;
import com.zalrerix.lelink2.ui.fragment.PlaybackPresenter;
import com.zalrerix.lelink2.ui.fragment.ShareDialogFragment;
import com.zalrerix.lelink2.ui.fragment.TimeSelectDialogFragment;
import com.zalrerix.lelink2.ui.fragment.VideoSourceSelectDialogFragment;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.MultipartUploader;
import com.zalrerix.lelink2.util.PlayerListFilter;
import com.zalrerix.lelink2.util.SharedPrefsUtils;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.view.CustomAudioVolumeView;
import com.zalrerix.lelink2.view.CustomScreenShotScaleView;
import com.zalrerix.lelink2.widget.CustomRotateImageView;
import com.zalrerix.lelink2.widget.DividingRuler;
import com.zalrerix.lelink2.widget.MessageDialog;
import com.zalrerix.lelink2.widget.OnTransformListener;
import com.zalrerix.lelink2.widget.pullleft.PullLeftToRefreshLayout;

import java.io.File;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.Framedata;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Live view of one camera, with its recorded clips under the video: a tapped clip plays in the
 * same view until the user goes back to live. In landscape the video fills the screen and the
 * controls move to its left edge.
 */
@SuppressLint("HandlerLeak")
public class LVZebraPlayerActivity extends BaseSecondaryActivity {
	private static final String TAG = "LVZebraPlayerActivity";

	/** Replies of the pan-tilt channel (YuntaiWebSocket): hints to show. Null while no player is open. */
	public static Handler uiHandler = null;
	/** Talk channel, microphone level and preset upload results. Null while no player is open. */
	public static Handler mainHandler = null;
	/** True while a player is open; a tapped clip group then plays here instead of opening one. */
	public static boolean activityAlive = false;

	/**
	 * Codes for requestHandler: each request builds its HttpResponse2 with one of them, and the
	 * same code selects the case that handles the reply.
	 */
	private static final int MSG_STREAM_ADDRESS = 1007;
	private static final int MSG_DELETE_CLIP = 1079;
	private static final int MSG_PROGRESS = 3013;
	private static final int MSG_START_PLAYER = 3020;
	/**
	 * Milliseconds between two progress ticks while a clip runs.
	 */
	private static final int PROGRESS_INTERVAL = 500;
	private static final int MSG_PTZ = 1090;
	private static final int MSG_PRESETS = 1091;
	private static final int MSG_CRUISE = 1092;
	private static final int MSG_PRESET_GO = 1093;
	private static final int MSG_PRESETS_DELETED = 1094;
	private static final int MSG_CRUISE_SET = 1095;
	/**
	 * Posted by the snapshot thread with arg1 1 when the album copy was added, 0 otherwise.
	 */
	private static final int MSG_SNAPSHOT_SAVED = 100001;
	/** Interval choices of the cruise, in minutes, in the order of the segment popup's rows. */
	private static final String[] CRUISE_SEGMENTS = { "10", "20", "30", "60" };

	/**
	 * Views bound by ButterKnife by id; the click handlers at the end are bound the same way.
	 */
	@BindView(R.id.portrait_back_live_rl2)
	RelativeLayout portrait_back_live_rl2;
	@BindView(R.id.portrait_show_playback_tv)
	TextView portrait_show_playback_tv;
	@BindView(R.id.portrait_show_yuntai_tv)
	TextView portrait_show_yuntai_tv;
	@BindView(R.id.time_select)
	LinearLayout time_select;
	@BindView(R.id.progress_framelayout)
	FrameLayout progress_framelayout;
	@BindView(R.id.playback_multiple_clipsets_and_dividing_rl)
	RelativeLayout playback_multiple_clipsets_and_dividing_rl;
	@BindView(R.id.plrl)
	PullLeftToRefreshLayout pullLeftToRefreshLayout;
	@Nullable
	@BindView(R.id.video_btn)
	RelativeLayout playbackRelativeExpire;
	@Nullable
	@BindView(R.id.right_btn)
	TextView rightBtn;
	@Nullable
	@BindView(R.id.left_btn)
	TextView leftBtn;
	@Nullable
	@BindView(R.id.middle_btn)
	TextView middleBtn;
	@Nullable
	@BindView(R.id.no_video_hint)
	TextView noVideoHint;
	@Nullable
	@BindView(R.id.source_video_hint)
	TextView sourceVideoHintTv;
	@BindView(R.id.clip_show_time_tv)
	TextView clip_show_time_tv;
	@BindView(R.id.state_hint_logo_outer_layer)
	ImageView state_hint_logo_outer_layer;
	@BindView(R.id.state_hint_lly)
	LinearLayout state_hint_lly;
	@BindView(R.id.state_hint_word)
	TextView state_hint_word;
	@BindView(R.id.state_hint_logo)
	ImageView state_hint_logo;
	@BindView(R.id.state_hint_time)
	TextView state_hint_time;
	@BindView(R.id.offline_hint_rl)
	RelativeLayout offline_hint_rl;
	@BindView(R.id.refresh_offline_button)
	Button refresh_offline_button;
	@BindView(R.id.return_layout_mock)
	RelativeLayout return_layout_mock;
	@BindView(R.id.clips_select_type_tv)
	TextView clips_select_type_tv;
	@BindView(R.id.clip_time_hint_tv)
	TextView clip_time_hint_tv;
	@BindView(R.id.line_titile_layout)
	RelativeLayout line_titile_layout;
	@BindView(R.id.portrait_bottom_controll_lly)
	LinearLayout portrait_bottom_controll_lly;
	@BindView(R.id.ls_playback_seek_bar_rl)
	RelativeLayout ls_playback_seek_bar_rl;
	@BindView(R.id.ls_duration)
	TextView ls_duration;
	@BindView(R.id.ls_current)
	TextView ls_current;
	@BindView(R.id.ls_share_rl)
	RelativeLayout ls_share_rl;
	@BindView(R.id.ls_share_iv)
	ImageView ls_share_iv;
	@BindView(R.id.ls_playback_seek_bar)
	SeekBar ls_playback_seek_bar;
	@BindView(R.id.ls_download_rl)
	RelativeLayout ls_download_rl;
	@BindView(R.id.ls_download_iv)
	ImageView ls_download_iv;
	@BindView(R.id.ls_return_live_rl)
	RelativeLayout ls_return_live_rl;
	@BindView(R.id.ls_return_live_iv)
	ImageView ls_return_live_iv;
	@BindView(R.id.ls_clip_play_pause_rl)
	RelativeLayout ls_clip_play_pause_rl;
	@BindView(R.id.ls_clip_play_pause_iv)
	ImageView ls_clip_play_pause_iv;
	@BindView(R.id.ls_next_clip_rl)
	RelativeLayout ls_next_clip_rl;
	@BindView(R.id.ls_next_clip_iv)
	ImageView ls_next_clip_iv;
	@BindView(R.id.ls_pre_clip_rl)
	RelativeLayout ls_pre_clip_rl;
	@BindView(R.id.ls_pre_clip_iv)
	ImageView ls_pre_clip_iv;
	@BindView(R.id.ls_left_controll_lly)
	LinearLayout ls_left_controll_lly;
	@BindView(R.id.dividingruler)
	DividingRuler dividingruler;
	@BindView(R.id.talk_time_ll)
	LinearLayout talk_time_ll;
	@BindView(R.id.talk_time_left)
	CustomAudioVolumeView talk_time_left;
	@BindView(R.id.talk_time_right)
	CustomAudioVolumeView talk_time_right;
	@BindView(R.id.screenshot_flash_v)
	View screenshot_flash_v;
	@BindView(R.id.screenshot_anim_iv)
	CustomScreenShotScaleView screenshot_anim_iv;
	@BindView(R.id.portrait_download_iv)
	ImageView portrait_download_iv;
	@BindView(R.id.portrait_download_rl)
	RelativeLayout portrait_download_rl;
	@BindView(R.id.portrait_delete_iv)
	ImageView portrait_delete_iv;
	@BindView(R.id.portrait_delete_rl)
	RelativeLayout portrait_delete_rl;
	@BindView(R.id.portrait_share_rl)
	RelativeLayout portrait_share_rl;
	@BindView(R.id.portrait_share_iv)
	ImageView portrait_share_iv;
	@BindView(R.id.portrait_playback_seekbar_and_one_clipset)
	LinearLayout portrait_playback_seekbar_and_one_clipset;
	@BindView(R.id.surfaceView)
	LVZebraPlayerView mZebraPlayerView;
	@BindView(R.id.zebra_player_lly)
	LinearLayout zebra_player_lly;
	@BindView(R.id.play_eof_restart)
	ImageView play_state;
	@BindView(R.id.playback_layout)
	RecyclerView playbackRecyclerview;
	@BindView(R.id.countVideoText)
	TextView countVideo;
	@BindView(R.id.fragments)
	RecyclerView recordRecyclerView;
	@BindView(R.id.record_fragment)
	LinearLayout recordFragmentLayout;
	@BindView(R.id.time_range)
	TextView fragmentTimeRange;
	@BindView(R.id.index_of_count)
	TextView indexCount;
	@BindView(R.id.nav_records)
	RelativeLayout nav_records;
	@BindView(R.id.total_count)
	TextView totalCount;
	@BindView(R.id.current)
	TextView current;
	@BindView(R.id.duration)
	TextView duration;
	@BindView(R.id.title_bar)
	RelativeLayout titleBar;
	@BindView(R.id.playback_seek_bar)
	SeekBar playback_seek_bar;
	@BindView(R.id.zebraplayerLayout)
	RelativeLayout zebraplayerLayout;
	@BindView(R.id.timeShow)
	TextView timeShow;
	@BindView(R.id.videoSourceImage)
	ImageView videoSourceImage;
	@BindView(R.id.videoSourceText)
	TextView videoSourceText;

	/**
	 * Camera fields filled once by readExtras from the opener's intent.
	 */
	private String cameraId;
	private String cameraName;
	private String cameraVersion;
	private String rtspUrl;
	private String liveStreamServer;
	/**
	 * False makes startLive show the offline layer instead of playing; the refresh button sets it
	 * back to true.
	 */
	private boolean cameraOnline = true;
	/**
	 * A nonzero shared or public flag hides delete; a nonzero public flag also hides talk,
	 * pan-tilt and the clip area.
	 */
	private int sharedCamera = 0;
	private int publicCamera = 0;

	/**
	 * True from playClip until startLive; gates progress ticks, stream replies, talk, the
	 * definition label and preset capture.
	 */
	private boolean playingClip = false;
	/**
	 * Both are cleared by playClip; clipEnded makes the seek bar and the play button reload the
	 * source instead of resuming.
	 */
	private boolean clipPaused = false;
	private boolean clipEnded = false;
	/**
	 * Null while live; compared by identity with the deleted record and by indexOf in dayRecords.
	 */
	private RecordInfo currentRecord = null;
	private String selectedDay = null;
	/**
	 * The selected day's clips sorted by start time, which the ruler, the counters, the navigation
	 * and next/previous all read; replaced by a fresh list on each day change.
	 */
	private ArrayList<RecordInfo> dayRecords = new ArrayList<RecordInfo>();
	/**
	 * Per-camera clip store read by day; deletions here are written back to it.
	 */
	private final RecordCache clipCache = new RecordCache();
	/** The source the clip list shows, as the source dialog set it (FApplication.getVideoSource). */
	private ApiConfig.Operation videoSource = FApplication.getInstance().getVideoSource();

	private Handler requestHandler;
	/**
	 * Ended in onDestroy so bus events stop reaching a finished screen.
	 */
	private Subscription busSubscription;
	private PlaybackPresenter playbackPresenter;
	private RecordNavAdapter navAdapter;
	private ThemeManager themeManager;
	/**
	 * Read before any orientation change, so applyOrientation can restore the portrait height
	 * after landscape set it to match the parent.
	 */
	private int portraitPlayerHeight;

	/**
	 * Null until the bound service connects and again after it disconnects; download and snapshot
	 * check it and toast when it is missing.
	 */
	private DownloadService downloadService = null;
	private ServiceConnection downloadConnection = null;

	/**
	 * False means the whole music stream is muted; onDestroy unmutes it.
	 */
	private boolean soundOn = true;
	private List<VideoConfig> definitions = new ArrayList<VideoConfig>();
	/**
	 * Index into definitions, kept in range by initLiveCommands and only set from list rows
	 * afterwards.
	 */
	private int definitionIndex = 0;
	private SendAudioWebSocket talkSocket;
	private YuntaiWebSocket yuntaiSocket;
	/**
	 * The same list object is handed to presetAdapter's constructor, and handlePresetCruise clears
	 * and refills this object in place.
	 */
	private List<PicEditEntity> presets = new ArrayList<PicEditEntity>();
	private PicEditAdapter presetAdapter;
	private ReleaseBitmap presetBitmaps = new ReleaseBitmap();
	/**
	 * Whether the preset grid shows selection marks and the delete button.
	 */
	private boolean editingPresets = false;
	/** The cruise as the camera holds it; a camera without one starts from these values. */
	private PresetOrCuriseResponse.Info cruise = new PresetOrCuriseResponse.Info();

	/**
	 * Kept so the matching close event on the bus can dismiss each dialog and clear its field.
	 */
	private TimeSelectDialogFragment timeSelectDialog;
	private DayTimeLineListDialogFragment timelineDialog;
	private PlaybackLandDialogFragment landDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.zebra_player;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so a clip group tapped elsewhere from now on is routed here.
		activityAlive = true;
		// The camera list that opened this screen takes a click again.
		FApplication.getInstance().postEvent(LVCamerasListAdapter.gotoPlayerDoneAction);
		themeManager = ThemeManager.getInstance(this);
		// readExtras fills the camera fields that initViews, initLiveCommands and initYuntai read,
		// and initHandlers creates requestHandler before initYuntai hands it to the knob.
		readExtras();
		initHandlers();
		initViews();
		initLiveCommands();
		initYuntai();
		subscribeBus();
		bindDownloadService();

		// The stored source, if any, overrides the one held by the application.
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		if (settings.contains("paly_back_from_cloud")) {// the recordings come from the source picked last, which the label shows
			// A stored true means cloud. The choice goes both to the application and into the
			// intent extras, so the presenter created from those extras below sees it.
			videoSource = settings.getBoolean("paly_back_from_cloud", true) ? ApiConfig.Operation.OPERATION_CLOUD : ApiConfig.Operation.OPERATION_LOCAL;
			FApplication.getInstance().setVideoSource(videoSource);
			getIntent().putExtra("video_source", videoSource);
		}
		// Built only after the source is settled, from the same intent extras.
		playbackPresenter = PlaybackPresenter.create(getIntent().getExtras(),
				new LVCamerasListAdapter.CameraHolder(findViewById(android.R.id.content)), this);

		// Lays out for the current orientation before playback starts; this also sets the live or
		// clip controls.
		applyOrientation(getResources().getConfiguration().orientation);
		RecordInfo record = (RecordInfo) getIntent().getSerializableExtra("record");
		// A clip plays only when the flag is set and a record came with it; otherwise the screen
		// starts live.
		if (getIntent().getBooleanExtra("b_play_clip", false) && record != null) {
			playClip(record);
		} else {
			startLive();
		}
	}

	private void readExtras() {
		Intent intent = getIntent();
		cameraId = intent.getStringExtra("camera_id");
		cameraName = intent.getStringExtra("camera_name");
		cameraVersion = intent.getStringExtra("camera_version_key");
		rtspUrl = intent.getStringExtra("rtsp_url");
		liveStreamServer = intent.getStringExtra("live_stream_server");
		// Defaults to online, so an opener that sends no flag gets live video.
		cameraOnline = intent.getBooleanExtra("camera_online", true);
		sharedCamera = intent.getIntExtra("shared_camera", 0);
		publicCamera = intent.getIntExtra("public_camera", 0);
		// May be null; then the day label keeps its text and the ruler does not pick clips.
		selectedDay = intent.getStringExtra("selected_day");
	}

	private void initHandlers() {
		// Created on the main thread, so all request replies and timed messages run there.
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_STREAM_ADDRESS:
						handleStreamAddress(msg);
						break;
					case MSG_DELETE_CLIP:
						handleDeleteClip(msg);
						break;
					case MSG_PROGRESS:
						updateProgress();
						break;
					case MSG_START_PLAYER:
						playSource((String) msg.obj);
						break;
					case MSG_PTZ:
					case MSG_PRESET_GO:
						// Turning commands only report failures; a preset jump also confirms
						// success.
						if (msg.arg1 != 200 || msg.arg2 != 2000) {
							ToastUtil.show(LVZebraPlayerActivity.this, ApiConfig.getResultMessage(msg));
						} else if (msg.what == MSG_PRESET_GO) {
							ToastUtil.show(LVZebraPlayerActivity.this, "正在转向预置点");
						}
						break;
					case MSG_PRESETS:
					case MSG_CRUISE:
						handlePresetCruise(msg);
						break;
					case MSG_PRESETS_DELETED:
					case MSG_CRUISE_SET:
						// Both codes reload their list whatever the result, so the views follow
						// the server even after a failure.
						if (msg.arg1 != 200 || msg.arg2 != 2000) {
							ToastUtil.show(LVZebraPlayerActivity.this, ApiConfig.getResultMessage(msg));
						} else {
							ToastUtil.show(LVZebraPlayerActivity.this, msg.what == MSG_CRUISE_SET ? "巡航设置成功" : "删除成功");
						}
						// A cruise change reloads the cruise (types 2), a delete reloads the
						// presets (types 1).
						requestPresetCruise(msg.what == MSG_CRUISE_SET ? "2" : "1");
						break;
					case MSG_SNAPSHOT_SAVED:
						screenshot_flash_v.setVisibility(View.GONE);
						screenshot_anim_iv.setVisibility(View.GONE);
						// Hides the flash and the scale animation shown when the capture began.
						ToastUtil.show(LVZebraPlayerActivity.this, msg.arg1 == 1 ? "截图保存成功" : "截图保存失败");
						break;
				}
			}
		};

		// Static so the talk socket and the uploader can post to it; null outside this screen's
		// life.
		mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						// An empty text means the talk channel was given back or lost.
						if (TextUtils.isEmpty((String) msg.obj)) {
							showTalking(false);
						} else {
							// Both branches hide the talking indicator; only a non-empty text is
							// also shown.
							showTalking(false);
							ToastUtil.show(LVZebraPlayerActivity.this, (String) msg.obj);
						}
						break;
					case 2:
						// A granted talk channel shows the indicator together with the socket's
						// text.
						showTalking(true);
						ToastUtil.show(LVZebraPlayerActivity.this, (String) msg.obj);
						break;
					case 3:
						ToastUtil.show(LVZebraPlayerActivity.this, (String) msg.obj);
						break;
					case 4:
						// The result of a preset picture upload (MultipartUploader).
						ToastUtil.show(LVZebraPlayerActivity.this, (String) msg.obj);
						// The new preset picture appears only after the presets are loaded again.
						requestPresetCruise("1");
						break;
					case 3331:
						// Peak level 0..90 drives both volume bars.
						float ratio = ((Integer) msg.obj) / 90f;
						talk_time_left.setRatio(ratio);
						talk_time_right.setRatio(ratio);
						break;
				}
			}
		};

		// Also static, for the pan-tilt socket; messages with an empty text show nothing.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 3:
					case 5:
					case 33:
					case 333:
						if (!TextUtils.isEmpty((String) msg.obj)) {
							ToastUtil.show(LVZebraPlayerActivity.this, (String) msg.obj);
						}
						break;
					case 3333:
						// Only logged; no toast for a retried command.
						LogUtil.debug(TAG, "pan-tilt command timed out, the socket retries it");
						break;
				}
			}
		};
	}

	private void initViews() {
		// Keeps the screen on while this window shows, for both live and clips.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Captured before applyOrientation may change it.
		portraitPlayerHeight = zebraplayerLayout.getLayoutParams().height;
		clips_select_type_tv.setText(cameraName);
		return_layout_mock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refresh_offline_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a current clip the refresh retries that clip; otherwise it assumes the
				// camera is back and tries live again.
				offline_hint_rl.setVisibility(View.GONE);
				if (playingClip && currentRecord != null) {
					playClip(currentRecord);
				} else {
					cameraOnline = true;
					startLive();
				}
			}
		});

		themeManager.applyImage(portrait_download_iv, "newclips_download");
		themeManager.applyImage(portrait_delete_iv, "newclips_delete");
		themeManager.applyImage(portrait_share_iv, "newclips_share");
		themeManager.applyImage(ls_download_iv, "newclips_download_landsp");
		themeManager.applyImage(ls_share_iv, "newclips_share");
		themeManager.applyImage(ls_return_live_iv, "newclips_live");
		themeManager.applyImage(ls_next_clip_iv, "newclips_next_landsp");
		themeManager.applyImage(ls_pre_clip_iv, "newclips_pre_landsp");
		updateVideoSource();
		portrait_show_playback_tv.setSelected(true);
		portrait_show_yuntai_tv.setSelected(false);
		if (selectedDay != null) {
			timeShow.setText(formatDay(selectedDay));
		}

		mZebraPlayerView.setOnPreparedListener(new IPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IPlayer mp) {
				// The hint goes for live as well; for a clip the pause flag resets and a single
				// progress loop starts, the old tick being removed first so two loops never run.
				showStateHint(null);
				if (playingClip) {
					clipPaused = false;
					updatePlayState();
					requestHandler.removeMessages(MSG_PROGRESS);
					requestHandler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_INTERVAL);
				}
			}
		});
		mZebraPlayerView.setOnErrorListener(new IPlayer.OnErrorListener() {
			@Override
			public boolean onError(IPlayer mp, int what, int extra) {
				LogUtil.info(TAG, "player error " + what + " " + extra);
				// Ticks stop and the offline layer shows, whose refresh button retries the clip or
				// live.
				requestHandler.removeMessages(MSG_PROGRESS);
				showStateHint(null);
				offline_hint_rl.setVisibility(View.VISIBLE);
				ToastUtil.show(LVZebraPlayerActivity.this, "网络异常，请您稍后再试");
				return true;
			}
		});
		mZebraPlayerView.setOnBufferingUpdateListener(new IPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingStart(IPlayer mp, int percent) {
				showStateHint("正在加载...");
			}

			@Override
			public void onBufferingUpdate(IPlayer mp, int percent) {
			}

			@Override
			public void onBufferingEnd(IPlayer mp) {
				showStateHint(null);
			}
		});
		mZebraPlayerView.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(IPlayer mp, int position) {
				showStateHint(null);
				// An immediate tick shows the new position without waiting the interval.
				requestHandler.removeMessages(MSG_PROGRESS);
				requestHandler.sendEmptyMessage(MSG_PROGRESS);
			}
		});
		mZebraPlayerView.setOnCompletionListener(new IPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IPlayer mp) {
				onClipEnded();
			}
		});

		SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The thumb stays under the finger while the progress ticks are stopped.
				requestHandler.removeMessages(MSG_PROGRESS);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int length = getClipLength();
				if (!playingClip || length <= 0) {
					return;
				}
				// The thumb's share of the bar maps to the clip's milliseconds; progress 250 of
				// max 1000 on a 60 000 ms clip gives 15 000. The long product avoids int overflow.
				int position = (int) ((long) seekBar.getProgress() * length / seekBar.getMax());
				showStateHint("正在加载...");
				// After the end the player sits paused, so it gets the source again starting at
				// the chosen position instead of a seek.
				if (clipEnded) {
					clipEnded = false;
					mZebraPlayerView.setDataSource(currentRecord.getDownloadUrl(), "", position, true);
				} else {
					mZebraPlayerView.seekTo(position, 0);
				}
			}
		};
		// One listener serves the portrait and landscape bars, so both behave alike.
		playback_seek_bar.setOnSeekBarChangeListener(seekListener);
		ls_playback_seek_bar.setOnSeekBarChangeListener(seekListener);

		dividingruler.setValueChangeListener(new DividingRuler.ValueChangeListener() {
			@Override
			public void onValueChanged(float value, int tag) {
				// The value is minutes of the day: 605.5 truncates to 605, giving 10:05.
				String time = String.format("%02d:%02d", (int) value / 60, (int) value % 60);
				clip_time_hint_tv.setText(time);
				// Tag 1 is a settled ruler: play the clip nearest to the time it points at.
				if (tag == 1 && selectedDay != null && !dayRecords.isEmpty()) {
					// Builds a full time such as 2017-03-05 10:05:00 for findClosestRecord.
					String refTime = formatDay(selectedDay) + " " + time + ":00";
					RecordInfo record = CommonUtils.findClosestRecord(dayRecords, refTime);
					// The clip already playing is not started again.
					if (record != null && record != currentRecord) {
						playClip(record);
					}
				}
			}
		});

		LinearLayoutManager navLayout = new LinearLayoutManager(this);
		// The navigation strip scrolls sideways.
		navLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
		recordRecyclerView.setLayoutManager(navLayout);
	}

	private void subscribeBus() {
		// Events are handled on the main thread; an error is only logged.
		busSubscription = FApplication.getBus().observe()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Object>() {
					@Override
					public void call(Object o) {
						onBusEvent(o);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						LogUtil.error(TAG, "bus: " + throwable.getMessage());
					}
				});
	}

	private void onBusEvent(Object o) {
		// A record plays; an entry keyed by the timeShow id carries a day in yyyyMMdd; the
		// nav_records id opens navigation; the close tags shut their panels.
		if (o instanceof RecordInfo) {
			playClip((RecordInfo) o);
		} else if (o instanceof Map.Entry) {
			Map.Entry entry = (Map.Entry) o;
			// The key is a boxed id, compared by value.
			if (entry.getKey().equals(R.id.timeShow)) {
				onDaySelected((String) entry.getValue());
			}
		} else if (o.equals(R.id.nav_records)) {
			showRecordNav();
		} else if (RecordNavAdapter.closeTag.equals(o)) {
			recordFragmentLayout.setVisibility(View.GONE);
		} else if (LVTimeGridListAdapter.closeTag.equals(o)) {
			if (timeSelectDialog != null) {
				// dismissAllowingStateLoss also works after the state is saved, and clearing the
				// field makes a repeated close event a no-op.
				timeSelectDialog.dismissAllowingStateLoss();
				timeSelectDialog = null;
			}
		} else if (TimelineClipsAdapter.closeTag.equals(o)) {
			if (timelineDialog != null) {
				timelineDialog.dismissAllowingStateLoss();
				timelineDialog = null;
			}
		} else if ("clips_land_dialog_dismiss".equals(o)) {
			if (landDialog != null) {
				landDialog.dismissAllowingStateLoss();
				landDialog = null;
			}
		} else if (FragmentEvent.DESTROY.equals(o)) {
			// The label always follows the stored choice; the lists change only when the
			// application's source differs from the one this screen holds.
			updateVideoSource();
			if (FApplication.getInstance().getVideoSource() != videoSource) {
				changeVideoSource(FApplication.getInstance().getVideoSource());
			}
		}
	}

	private void bindDownloadService() {
		downloadConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Until this runs downloadService stays null, and the connection arrives some time
				// after bindService returns.
				downloadService = DownloadService.DownloadServiceStub.asInterface(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				downloadService = null;
			}
		};
		// BIND_AUTO_CREATE starts the service if it is not running; onDestroy unbinds it.
		bindService(new Intent(this, LVClipDownloadService.class), downloadConnection, Context.BIND_AUTO_CREATE);
	}

	// ---------------------------------------------------------------- live

	/**
	 * Plays the camera's live stream. Without a stream address from the opener, one is asked for
	 * first; an offline camera only shows the offline layer with its refresh button.
	 */
	private void startLive() {
		// Clip state is reset first, so clip progress ticks stop and a stale clip reply cannot act
		// as if a clip played.
		playingClip = false;
		currentRecord = null;
		clipEnded = false;
		requestHandler.removeMessages(MSG_PROGRESS);
		// The old source is released before a new one is set.
		mZebraPlayerView.release();
		updateModeViews();
		// An offline camera gets the layer and a toast, and no stream request or talk socket.
		if (!cameraOnline) {
			showStateHint(null);
			offline_hint_rl.setVisibility(View.VISIBLE);
			ToastUtil.show(this, getString(R.string.camera_video_play_offline));
			return;
		}
		offline_hint_rl.setVisibility(View.GONE);
		// Reuses the opener's address or one stored from an earlier reply; choosing a definition
		// clears it to force a new request.
		if (!TextUtils.isEmpty(rtspUrl)) {
			playSource(rtspUrl);
		} else {
			requestStreamAddress(0);
		}
		// The talk socket is opened even while the stream address is still pending; openTalkSocket
		// itself checks whether talking is allowed.
		openTalkSocket();
	}

	private void requestStreamAddress(int delay) {
		showStateHint("摄像机实时视频流获取中...");
		// With no definitions the request asks for 800p; otherwise for the name of the chosen one,
		// such as the second entry at index 1.
		LiveInitRequest request = new LiveInitRequest(cameraId, liveStreamServer == null ? "" : liveStreamServer,
				definitions.isEmpty() ? "800p" : definitions.get(definitionIndex).getName());
		HttpResponse2 response = new HttpResponse2(MSG_STREAM_ADDRESS, 1);
		// The camera id travels with the request's parameters.
		response.putStringParam("camera_id", cameraId);
		if (delay > 0) {
			ApiClient.sendRequestDelayed(requestHandler, request, response, delay);
		} else {
			ApiClient.sendRequestWithAuth(requestHandler, request, response);
		}
	}

	/**
	 * 2000 gives the stream address; 4040 means the live session is still starting, so the same
	 * request goes again 2 s later.
	 */
	private void handleStreamAddress(Message msg) {
		// A reply that arrives after a clip started, including a delayed retry, is dropped.
		if (playingClip) {
			return;
		}
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			try {
				// Stored so the next startLive plays it without a request.
				rtspUrl = ((HttpResponse2) msg.obj).getJson().getString("stream_url");
				playSource(rtspUrl);
			} catch (JSONException e) {
				showStateHint(null);
				offline_hint_rl.setVisibility(View.VISIBLE);
			}
		} else if (msg.arg1 == 200 && msg.arg2 == 4040) {
			// Repeats every 2 s for as long as replies keep returning 4040 and no clip is playing.
			requestStreamAddress(2000);
		} else {
			showStateHint(null);
			offline_hint_rl.setVisibility(View.VISIBLE);
			ToastUtil.show(this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
		}
	}

	/**
	 * The video view takes a source only once it is laid out; until then this retries every 50 ms.
	 */
	private void playSource(String url) {
		// Until the view reports itself initialized the source is only queued.
		if (mZebraPlayerView.isInitialized()) {
			showStateHint("正在加载...");
			mZebraPlayerView.setDataSource(url, "", 0, true);
		} else {
			// The URL rides in the message; playClip removes pending ones so a queued live URL
			// cannot replace a clip.
			requestHandler.sendMessageDelayed(requestHandler.obtainMessage(MSG_START_PLAYER, url), 50);
		}
	}

	// ---------------------------------------------------------------- clips

	/**
	 * Plays one recorded clip in place of the live video and puts the ruler, the clip list and the
	 * record navigation on the clip's day.
	 */
	private void playClip(RecordInfo record) {
		// Pending ticks and queued sources are dropped so nothing from the previous source starts
		// over this clip.
		requestHandler.removeMessages(MSG_PROGRESS);
		requestHandler.removeMessages(MSG_START_PLAYER);
		playingClip = true;
		clipPaused = false;
		clipEnded = false;
		currentRecord = record;
		offline_hint_rl.setVisibility(View.GONE);
		// A record without a start date leaves the day, the time label and the ruler as they were.
		if (record.getStartDate() != null) {
			// The day is read again from the cache: its clips may have arrived since it was picked.
			onDaySelected(new SimpleDateFormat("yyyyMMdd").format(record.getStartDate()));
			clip_show_time_tv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(record.getStartDate()));
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(record.getStartDate());
			// The ruler takes minutes of the day: a clip starting at 14:35 sets 14 * 60 + 35 =
			// 875.
			dividingruler.setValue(calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
		}
		// A record not in the day's cache, such as one sent over the bus, is added and sorted in
		// so next and previous can find it.
		if (!dayRecords.contains(record)) {
			dayRecords.add(record);
			sortRecords(dayRecords);
		}
		updateModeViews();
		updateRecordNav();
		playback_seek_bar.setProgress(0);
		ls_playback_seek_bar.setProgress(0);
		current.setText(CommonUtils.formatDuration(0));
		ls_current.setText(CommonUtils.formatDuration(0));
		mZebraPlayerView.release();
		duration.setText(CommonUtils.formatDuration(getClipLength()));
		ls_duration.setText(CommonUtils.formatDuration(getClipLength()));

		// The guide shows once: the flag is cleared before the popup opens.
		if (SharedPrefsUtils.getBoolean(this, "sharedPreferences_file", "share_so_on_guide", true)) {
			SharedPrefsUtils.putBoolean(this, "sharedPreferences_file", "share_so_on_guide", false);
			View guideView = LayoutInflater.from(this).inflate(R.layout.popup_window_guide_page, null);
			new GuidePopup(this, guideView, new GuidePopup.GuideCallback() {
				@Override
				public void onGuideDismissed() {
				}
			}, 3).showAtLocation(zebraplayerLayout, Gravity.BOTTOM, 0, 0);
		}
		// The clip still becomes current with its controls and times shown; only the player is not
		// given its URL.
		if (record.getReadable() == 0) {
			// A clip the plan no longer covers is listed but not played.
			showStateHint("开通云存服务后才能观看此录像");
			return;
		}
		playSource(record.getDownloadUrl());
	}

	/**
	 * Loads the day's clips from the shared clip cache into the ruler and the clip counter.
	 */
	private void onDaySelected(String day) {
		if (day == null) {
			return;
		}
		// The label and the ruler move to the day even when it has no clips.
		selectedDay = day;
		timeShow.setText(formatDay(day));
		ArrayList<RecordInfo> records = clipCache.getRecords(cameraId, day);
		// A copy of the cache's list, so sorting and deleting here do not reorder the cache; a day
		// with no cache entry becomes an empty list.
		dayRecords = records == null ? new ArrayList<RecordInfo>() : new ArrayList<RecordInfo>(records);
		sortRecords(dayRecords);
		countVideo.setText("共" + dayRecords.size() + "段");
		dividingruler.setRecordList(dayRecords);
	}

	/** Length of the playing clip in ms, from the player or else from the record's seconds. */
	private int getClipLength() {
		// The player's value wins once known; before that a record of 30 s gives 30 000.
		if (mZebraPlayerView.getDuration() > 0) {
			return mZebraPlayerView.getDuration();
		}
		return currentRecord == null ? 0 : (int) (currentRecord.getFileDuration() * 1000);
	}

	private void updateProgress() {
		// The loop ends by simply not sending the next tick; live, pause and end all stop it this
		// way.
		if (!playingClip || clipPaused || clipEnded) {
			return;
		}
		int position = mZebraPlayerView.getCurPosition();
		int length = getClipLength();
		if (length > 0) {
			if (position >= length) {
				// Clamped so the bar never goes past full.
				position = length;
			}
			// E.g. position 15 000 of 60 000 on a bar of max 1000 gives 250; long avoids overflow.
			int progress = (int) ((long) position * playback_seek_bar.getMax() / length);
			playback_seek_bar.setProgress(progress);
			ls_playback_seek_bar.setProgress(progress);
		}
		current.setText(CommonUtils.formatDuration(position));
		ls_current.setText(CommonUtils.formatDuration(position));
		// The end is caught here as well as by the completion listener; both go through
		// onClipEnded, which removes the ticks.
		if (length > 0 && position >= length) {
			onClipEnded();
		} else {
			requestHandler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_INTERVAL);
		}
	}

	/**
	 * At the end of a clip the next one of the day plays; after the last one the restart button
	 * shows.
	 */
	private void onClipEnded() {
		requestHandler.removeMessages(MSG_PROGRESS);
		// A current clip not found in the list gives -1 and is treated like the last one.
		int index = dayRecords.indexOf(currentRecord);
		if (index >= 0 && index < dayRecords.size() - 1) {
			playClip(dayRecords.get(index + 1));
		} else {
			clipEnded = true;
			// The player stays paused on its last frame; clipEnded makes seek and play reload the
			// source.
			mZebraPlayerView.pause();
			updatePlayState();
		}
	}

	private void togglePause() {
		if (!playingClip || currentRecord == null) {
			return;
		}
		// An ended clip starts over through playClip; otherwise the call flips between pause and
		// play.
		if (clipEnded) {
			playClip(currentRecord);
		} else if (clipPaused) {
			clipPaused = false;
			mZebraPlayerView.start();
			// Resuming restarts the progress loop, which pausing removed.
			requestHandler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_INTERVAL);
		} else {
			clipPaused = true;
			mZebraPlayerView.pause();
			requestHandler.removeMessages(MSG_PROGRESS);
		}
		updatePlayState();
	}

	private void playAdjacentClip(int step) {
		if (currentRecord == null) {
			// With no current clip, next plays the day's first clip and previous its last.
			if (!dayRecords.isEmpty()) {
				playClip(dayRecords.get(step > 0 ? 0 : dayRecords.size() - 1));
			}
			return;
		}
		// indexOf gives -1 for a clip not in the list, so next goes to index 0 and previous to -2,
		// which toasts that this is the first clip.
		int index = dayRecords.indexOf(currentRecord) + step;
		if (index < 0) {
			ToastUtil.show(this, "已经是第一段录像");
		} else if (index >= dayRecords.size()) {
			ToastUtil.show(this, "已经是最后一段录像");
		} else {
			playClip(dayRecords.get(index));
		}
	}

	// ---------------------------------------------------------------- record navigation

	private void showRecordNav() {
		// A day without clips opens nothing.
		if (dayRecords.isEmpty()) {
			return;
		}
		recordFragmentLayout.setVisibility(View.VISIBLE);
		updateRecordNav();
	}

	private void updateRecordNav() {
		// Only refreshes while the strip is visible, so playClip may call it at any time.
		if (recordFragmentLayout.getVisibility() != View.VISIBLE || dayRecords.isEmpty()) {
			return;
		}
		// Pairs the day with its clips for the adapter.
		Map.Entry<String, ArrayList<RecordInfo>> entry =
				new AbstractMap.SimpleEntry<String, ArrayList<RecordInfo>>(selectedDay, dayRecords);
		RecordInfo selected = currentRecord == null ? dayRecords.get(0) : currentRecord;
		// The adapter is built on first use and only updated after that.
		if (navAdapter == null) {
			navAdapter = new RecordNavAdapter(entry, recordRecyclerView, selected);
			recordRecyclerView.setAdapter(navAdapter);
		} else {
			navAdapter.updateData(entry, selected);
		}
		// The list is sorted, so the first and last start times span the day.
		fragmentTimeRange.setText(dayRecords.get(0).getStartTimeText() + "-"
				+ dayRecords.get(dayRecords.size() - 1).getStartTimeText());
		// One-based: the third clip of seven reads 3/7; a selection not found reads 0.
		indexCount.setText((dayRecords.indexOf(selected) + 1) + "/" + dayRecords.size());
		totalCount.setText("共" + dayRecords.size() + "段");
	}

	// ---------------------------------------------------------------- download, delete, share

	private void downloadCurrentClip() {
		if (currentRecord == null) {
			return;
		}
		// The service binds asynchronously, so a tap right after opening may find it missing.
		if (downloadService == null) {
			ToastUtil.show(this, "下载服务未就绪，请稍后再试");
			return;
		}
		String url = currentRecord.getDownloadUrl();
		try {
			// pauseTask holds for a clip in the download list, startTask for one downloaded before.
			if (downloadService.pauseTask(url)) {
				ToastUtil.show(this, "该录像已在下载列表中");
				return;
			}
			if (downloadService.startTask(url)) {
				ToastUtil.show(this, getString(R.string.video_download_has_downloaded_before));
				return;
			}
			// A record without a start date is filed under the present time.
			Date start = currentRecord.getStartDate() == null ? new Date() : currentRecord.getStartDate();
			// Today as a number, such as 20170305, not the clip's day.
			int date = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date()));
			// added is the service's answer; false gets the failure toast.
			boolean added = downloadService.addTask(url, cameraId, cameraName, currentRecord.getImgPath(),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(start), 0,
					System.currentTimeMillis() / 1000, Long.toString(currentRecord.getFileDuration()), date);
			ToastUtil.show(this, added ? "已加入下载列表" : "添加下载任务失败");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void confirmDeleteClip() {
		if (currentRecord == null) {
			return;
		}
		// Captured now, so a clip change while the dialog is open does not change which clip is
		// deleted.
		final RecordInfo record = currentRecord;
		final MessageDialog dialog = new MessageDialog(this);
		dialog.setMessage("确定删除这段录像吗？");
		dialog.setTwoButtons("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, "删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteClip(record);
			}
		});
		dialog.show();
	}

	/**
	 * A cloud clip is deleted by its clip id, a clip on the camera's card through its delete path.
	 */
	private void deleteClip(RecordInfo record) {
		BaseRequest request;
		// A clip id takes precedence; only without one is the delete path used, and a record with
		// neither cannot be deleted.
		if (!TextUtils.isEmpty(record.getClipId())) {
			request = new ClipDeleteRequest(record.getClipId());
		} else if (!TextUtils.isEmpty(record.getDeletePath())) {
			request = new DeleteGetRequest(record.getDeletePath());
		} else {
			ToastUtil.show(this, "此录像无法删除");
			return;
		}
		HttpResponse2 response = new HttpResponse2(MSG_DELETE_CLIP, 1);
		// The record rides along with the response so the reply knows which clip went.
		response.putObjectParam("record", record);
		ApiClient.sendRequestWithAuth(requestHandler, request, response);
	}

	private void handleDeleteClip(Message msg) {
		if (msg.arg1 != 200 || msg.arg2 != 2000) {
			ToastUtil.show(this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
			return;
		}
		RecordInfo record = (RecordInfo) ((HttpResponse2) msg.obj).getObjectParam("record");
		ToastUtil.show(this, "删除成功");
		// The clip also leaves the shared cache, and the clip list under the video reloads from it.
		ArrayList<RecordInfo> cached = clipCache.getRecords(cameraId, selectedDay);
		// Looked up under the current selectedDay; if the day changed since the request, the clip
		// may not be found there and the cache stays as it was.
		int cachedIndex = cached == null ? -1 : cached.indexOf(record);
		if (cachedIndex >= 0) {
			// removeRecord takes the day's position in the cache and the clip's position in that
			// day.
			clipCache.removeRecord(cameraId, clipCache.findIndex(cameraId, selectedDay), cachedIndex);
		}
		// Taken before removal: the clip that followed moves into this index, so deleting index 2
		// of 5 plays the former fourth clip; deleting the last one returns to live.
		int index = dayRecords.indexOf(record);
		dayRecords.remove(record);
		countVideo.setText("共" + dayRecords.size() + "段");
		dividingruler.setRecordList(dayRecords);
		// Tells other clip lists on the bus that a clip was deleted.
		FApplication.getBus().post("local_clips_delete");
		// Only deleting the clip on screen changes playback.
		if (record == currentRecord) {
			if (index >= 0 && index < dayRecords.size()) {
				playClip(dayRecords.get(index));
			} else {
				startLive();
			}
		}
	}

	private void shareCurrentClip() {
		if (currentRecord == null) {
			return;
		}
		Bundle bundle = new Bundle();
		// The share dialog gets the clip id and its snapshot.
		bundle.putString("clip_id", currentRecord.getClipId());
		bundle.putString("snapshot_url", currentRecord.getImgPath());
		ShareDialogFragment.newInstance(bundle, null).show(getSupportFragmentManager(), "share");
	}

	// ---------------------------------------------------------------- definition, snapshot, talk, sound, full screen

	private void initLiveCommands() {
		findViewById(R.id.live_definition_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDefinitions();
			}
		});
		findViewById(R.id.live_snapshot_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takeSnapshot();
			}
		});
		findViewById(R.id.live_sound_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mutes or unmutes the whole music stream of the device, not only this player.
				soundOn = !soundOn;
				((ImageView) findViewById(R.id.live_sound_iv)).setImageResource(
						soundOn ? R.drawable.player_commands_soundon : R.drawable.player_commands_soundoff);
				((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, !soundOn);
			}
		});
		findViewById(R.id.live_fullscreen_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The orientation change reaches applyOrientation through onConfigurationChanged.
				boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
				setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});
		// Hold to talk: the press asks the talk socket for the speech channel, the release gives it back.
		findViewById(R.id.live_talk_rl).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press asks for the channel; lift or cancel gives it back.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startTalk();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopTalk();
				}
				// Consuming the press is what makes the lift reach this listener.
				return true;
			}
		});

		// The definitions of this camera's model (the thousands of its version), best first; the
		// choice is kept per camera, the second one by default.
		if (!TextUtils.isEmpty(cameraVersion) && TextUtils.isDigitsOnly(cameraVersion)) {
			// Only an all-digit version fills the list; a version such as 3012 selects category 3.
			PlayerListFilter.fillByCategory(definitions, Integer.parseInt(cameraVersion) / 1000);
		}
		// The stored pick, default 1, is clamped to the list: with one definition it becomes 0,
		// and with none the upper bound is -1, so max makes it 0.
		definitionIndex = Math.max(0, Math.min(ApiClient.getSettings(this).getInt("nCurPopSelected-" + cameraId, 1),
				definitions.size() - 1));
		updateDefinition();
	}

	private boolean canTalk() {
		// Talking needs a non-public camera, live video and the stored text true under bivoicable
		// plus the camera id; a missing setting means no.
		return publicCamera == 0 && !playingClip
				&& "true".equalsIgnoreCase(ApiClient.getSettings(this).getString("bivoicable" + cameraId, ""));
	}

	private void updateDefinition() {
		TextView definitionText = (TextView) findViewById(R.id.live_definition_tv);
		// Hidden for clips and for cameras without definitions.
		definitionText.setVisibility(definitions.isEmpty() || playingClip ? View.GONE : View.VISIBLE);
		if (!definitions.isEmpty()) {
			// The label shows the entry's address text.
			definitionText.setText(definitions.get(definitionIndex).getAddress());
		}
	}

	private void showDefinitions() {
		final LinearLayout list = (LinearLayout) findViewById(R.id.live_definition_lly);
		// A second tap on the label closes the open list.
		if (list.getVisibility() == View.VISIBLE) {
			list.setVisibility(View.GONE);
			return;
		}
		// The rows are rebuilt on each opening so the highlight follows definitionIndex.
		list.removeAllViews();
		for (int i = 0; i < definitions.size(); i++) {
			final int index = i;
			TextView item = new TextView(this);
			item.setText(definitions.get(i).getAddress());
			// The current definition is highlighted, the others white.
			item.setTextColor(i == definitionIndex ? 0xffe8380d : 0xffffffff);
			item.setPadding(30, 20, 30, 20);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					list.setVisibility(View.GONE);
					if (index == definitionIndex) {
						return;
					}
					definitionIndex = index;
					// Stored under the per-camera key that initLiveCommands reads on the next
					// opening.
					ApiClient.getSettings(LVZebraPlayerActivity.this).edit()
							.putInt("nCurPopSelected-" + cameraId, index).commit();
					updateDefinition();
					// The opener's address was for the old definition: ask for a new one.
					rtspUrl = null;
					// A playing clip continues; the next startLive asks for the new definition.
					if (!playingClip) {
						startLive();
					}
				}
			});
			list.addView(item);
		}
		list.setVisibility(View.VISIBLE);
	}

	/**
	 * The frame on screen goes into the download service's folder and, through the service, into
	 * the local album.
	 */
	private void takeSnapshot() {
		if (downloadService == null) {
			ToastUtil.show(this, "截图服务未就绪，请稍后再试");
			return;
		}
		try {
			// The file lands in the service's folder, named by the stored mobile setting plus the
			// time in tenths of a second.
			final String path = downloadService.getLog() + "/" + ApiClient.getSettings(this).getString("mobile", "")
					+ System.currentTimeMillis() / 100 + ".jpg";
			// The capture is expected to have written the file when it returns, since the check
			// follows at once.
			mZebraPlayerView.shotCapture(path);
			if (!new File(path).exists() || new File(path).length() == 0) {
				ToastUtil.show(this, "截图保存失败");
				return;
			}
			screenshot_flash_v.setVisibility(View.VISIBLE);
			screenshot_anim_iv.setVisibility(View.VISIBLE);
			// The remote call runs off the main thread; its result comes back to requestHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int saved = 0;
					try {
						saved = downloadService.addTaskSimple(cameraId, cameraName, path, System.currentTimeMillis() / 1000,
								Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date()))) ? 1 : 0;
						// Asks other screens listening for this action to refresh.
						Intent intent = new Intent("lelink2.refresh");
						intent.putExtra("fragment_id", 4);
						sendBroadcast(intent);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// Posted with a 300 ms delay, so the flash stays visible for at least that
					// long.
					requestHandler.sendMessageDelayed(requestHandler.obtainMessage(MSG_SNAPSHOT_SAVED, saved, 0), 300);
				}
			}).start();
		} catch (RemoteException e) {
			ToastUtil.show(this, "截图保存失败");
		}
	}

	private Map<String, String> socketHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		// Every socket carries the session token and the camera id in its handshake.
		headers.put("Authorization", ApiClient.getToken());
		headers.put("x-lenovows-device-id", cameraId);
		return headers;
	}

	private URI socketUri(String channel) {
		return URI.create("wss://" + ApiConfig.twinkleHost + ":443/v1/" + channel + "/connect?camera_id=" + cameraId);
	}

	/** The sockets carry the token and the voice, so they go over TLS. */
	private static WebSocketClient.WebSocketClientFactory tlsSockets() {
		try {
			// Uses the platform's default TLS context; a missing algorithm is rethrown unchecked.
			return new DefaultSSLWebSocketClientFactory(SSLContext.getDefault());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The talk socket opens with the live video, so that a press of the talk button finds it ready. */
	private void openTalkSocket() {
		// Skipped when talking is not allowed or a socket is open or still connecting.
		if (!canTalk() || (talkSocket != null && !talkSocket.getConnection().isClosed())) {
			return;
		}
		talkSocket = new SendAudioWebSocket(socketUri("voice"), new Draft_17(), socketHeaders());
		talkSocket.setWebSocketFactory(tlsSockets());
		// connect returns at once; the socket opens in the background, so startTalk checks isOpen.
		talkSocket.connect();
	}

	private void startTalk() {
		// A press before the socket is open only toasts and tries to open it; the user presses
		// again later.
		if (talkSocket == null || !talkSocket.getConnection().isOpen()) {
			ToastUtil.show(this, "正在建立语音连接，请稍后再试");
			openTalkSocket();
			return;
		}
		talkSocket.startSpeech(this);
	}

	private void stopTalk() {
		if (talkSocket != null && talkSocket.getConnection().isOpen()) {
			talkSocket.stopSpeech();
		}
		// The indicator goes even when no socket is open.
		showTalking(false);
	}

	// ---------------------------------------------------------------- pan-tilt, presets, cruise

	/**
	 * The pan-tilt tab shows for an own camera that can turn: buttons and the knob turn it, the
	 * presets below turn it to a saved place, and the cruise turns it by itself.
	 */
	private void initYuntai() {
		// Same rule as talking, with the stored rotatable flag.
		boolean rotatable = publicCamera == 0
				&& "true".equalsIgnoreCase(ApiClient.getSettings(this).getString("rotatable" + cameraId, ""));
		findViewById(R.id.portrait_show_yuntai_rl).setVisibility(rotatable ? View.VISIBLE : View.GONE);

		View.OnClickListener turn = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Up, down and left by id; any other button turns right.
				String command = v.getId() == R.id.yuntai_up_tv ? "up" : v.getId() == R.id.yuntai_down_tv ? "down"
						: v.getId() == R.id.yuntai_left_tv ? "left" : "right";
				// Sent over HTTP with the same speed and value strings the socket uses; the reply
				// only toasts on failure.
				ApiClient.sendRequestWithAuth(requestHandler, new PtzCommandRequest(cameraId, command, "5", "10"),
						new HttpResponse2(MSG_PTZ, 1));
			}
		};
		findViewById(R.id.yuntai_up_tv).setOnClickListener(turn);
		findViewById(R.id.yuntai_down_tv).setOnClickListener(turn);
		findViewById(R.id.yuntai_left_tv).setOnClickListener(turn);
		findViewById(R.id.yuntai_right_tv).setOnClickListener(turn);

		// Swiping the knob out of its center turns the camera that way over the pan-tilt socket,
		// again every 300 ms while the finger stays.
		CustomRotateImageView knob = (CustomRotateImageView) findViewById(R.id.yuntai_knob);
		// The knob gets its parent view and requestHandler.
		knob.setParentView(findViewById(R.id.yuntai_joystick_rl));
		knob.setHandler(requestHandler);
		knob.setCamerasSelectorIndex(getIntent().getIntExtra("camerasSelectorIndex", 0));
		knob.setCustomRotateImageViewListener(new OnTransformListener() {
			@Override
			public void onReset() {
			}

			@Override
			public void onMove(int directionX, int directionY) {
			}

			@Override
			public void onMoveEnd(int directionX, int directionY, boolean changed, boolean repeat) {
				// A horizontal direction wins over a vertical one; (1, 1) turns right, and (0, 0)
				// falls through to down.
				sendYuntai(directionX > 0 ? "right" : directionX < 0 ? "left" : directionY > 0 ? "up" : "down");
			}
		});

		// A tapped preset asks the camera to turn there, types 1 with the preset's file id.
		presetAdapter = new PicEditAdapter(this, presets, presetBitmaps, getResources().getDisplayMetrics().widthPixels,
				new ToYuZhiDianCallBack() {
					@Override
					public void run(String fileId) {
						ApiClient.sendRequestWithAuth(requestHandler, new SendPresetCruiseRequest(cameraId, "1", fileId),
								new HttpResponse2(MSG_PRESET_GO, 1));
					}
				});
		((GridView) findViewById(R.id.preset_grid)).setAdapter(presetAdapter);
		findViewById(R.id.preset_add_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPreset();
			}
		});
		findViewById(R.id.preset_edit_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditingPresets(!editingPresets);
			}
		});
		findViewById(R.id.preset_delete_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePresets();
			}
		});

		View.OnClickListener cruiseRows = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.cruise_switch_rl:
						// Any value other than 1, empty included, switches to 1; the result is
						// saved at once.
						cruise.setCurise_switch("1".equals(cruise.getCurise_switch()) ? "0" : "1");
						saveCruise();
						break;
					case R.id.cruise_mode_rl:
						chooseCruiseMode();
						break;
					case R.id.cruise_segment_rl:
						chooseCruiseSegment();
						break;
					case R.id.cruise_time_rl:
						chooseCruiseTime();
						break;
				}
			}
		};
		findViewById(R.id.cruise_switch_rl).setOnClickListener(cruiseRows);
		findViewById(R.id.cruise_mode_rl).setOnClickListener(cruiseRows);
		findViewById(R.id.cruise_segment_rl).setOnClickListener(cruiseRows);
		findViewById(R.id.cruise_time_rl).setOnClickListener(cruiseRows);
		// Defaults shown until the camera's cruise arrives; the reply's empty fields take the same
		// defaults.
		cruise.setCurise_type("0");
		cruise.setCruise_inyerval_time(CRUISE_SEGMENTS[0]);
		cruise.setCurise_switch("0");
		cruise.setCurise_begin_time("08:00");
		cruise.setCurise_end_time("18:00");
		updateCruiseViews();
	}

	/** Opens the pan-tilt socket, the first time with its guide, and loads the presets and the cruise. */
	private void showYuntai() {
		findViewById(R.id.yuntai_panel).setVisibility(View.VISIBLE);
		// A new socket only when none exists or the last one closed.
		if (yuntaiSocket == null || yuntaiSocket.getConnection().isClosed()) {
			yuntaiSocket = new YuntaiWebSocket(socketUri("ptz"), new Draft_17(), socketHeaders());
			yuntaiSocket.setListener(new PtzNoticeListener() {
				@Override
				public void onNotice(final String info) {
					// The notice is shown on the main thread through runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(LVZebraPlayerActivity.this, info);
						}
					});
				}
			});
			yuntaiSocket.setWebSocketFactory(tlsSockets());
			yuntaiSocket.connect();
		}
		// Both lists are asked for each time the tab opens.
		requestPresetCruise("1");
		requestPresetCruise("2");
		if (SharedPrefsUtils.getBoolean(this, "sharedPreferences_file", "new_yuntai_guide", true)) {
			SharedPrefsUtils.putBoolean(this, "sharedPreferences_file", "new_yuntai_guide", false);
			View guideView = LayoutInflater.from(this).inflate(R.layout.popup_window_guide_page, null);
			new GuidePagePopupWindow(this, guideView, new GuidePagePopupWindow.CallBackToHomeInterface() {
				@Override
				public void callBack() {
				}
			}, GuidePagePopupWindow.MODULE_TYPE_New_Yuntai).showAtLocation(zebraplayerLayout, Gravity.BOTTOM, 0, 0);
		}
	}

	private void sendYuntai(String command) {
		// Commands are dropped while the socket is not open.
		if (yuntaiSocket == null || !yuntaiSocket.getConnection().isOpen()) {
			return;
		}
		// One JSON text frame per command, with fixed speed and value strings.
		yuntaiSocket.sendBytes(("{\"message_trait\":\"ptz_control\",\"ptzcmd\":\"" + command
				+ "\",\"speed\":\"5\",\"value\":\"10\"}").getBytes(), Framedata.Opcode.TEXT);
	}

	/** types 1 are the preset points, types 2 the cruise. */
	private void requestPresetCruise(String types) {
		// The types decide which reply code, and so which branch of handlePresetCruise, handles
		// it.
		ApiClient.sendRequestWithAuth(requestHandler, new GetPresetCruise(cameraId, types),
				new HttpResponse2("1".equals(types) ? MSG_PRESETS : MSG_CRUISE, 1));
	}

	private void handlePresetCruise(Message msg) {
		if (msg.arg1 != 200 || msg.arg2 != 2000) {
			ToastUtil.show(this, ApiConfig.getResultMessage(msg));
			return;
		}
		PresetOrCuriseResponse response = new PresetOrCuriseResponse();
		List<PresetOrCuriseResponse.Info> data = new ArrayList<PresetOrCuriseResponse.Info>();
		// A reply without a data array gives an empty list.
		JSONArray items = ((HttpResponse2) msg.obj).getJson().optJSONArray("data");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			PresetOrCuriseResponse.Info info = new PresetOrCuriseResponse.Info();
			info.setId(item.optString("id"));
			info.setFile_path(item.optString("file_path"));
			// Missing fields take the same defaults as initYuntai.
			info.setCurise_type(item.optString("curise_type", "0"));
			info.setCruise_inyerval_time(item.optString("cruise_inyerval_time", CRUISE_SEGMENTS[0]));
			info.setCurise_switch(item.optString("curise_switch", "0"));
			info.setCurise_begin_time(item.optString("curise_begin_time", "08:00"));
			info.setCurise_end_time(item.optString("curise_end_time", "18:00"));
			data.add(info);
		}
		response.setData(data);
		if (msg.what == MSG_CRUISE) {
			// Only the first entry is used; an empty reply keeps the values already shown.
			if (!response.getData().isEmpty()) {
				cruise = response.getData().get(0);
			}
			updateCruiseViews();
			return;
		}
		// The old pictures are released before the list is refilled in place.
		presetBitmaps.cleanBitmapList();
		presets.clear();
		for (PresetOrCuriseResponse.Info info : response.getData()) {
			presets.add(new PicEditEntity(info.getFile_path(), false));
		}
		// Edit mode ends when the last preset is gone.
		setEditingPresets(editingPresets && !presets.isEmpty());
		findViewById(R.id.preset_grid).setVisibility(presets.isEmpty() ? View.GONE : View.VISIBLE);
		findViewById(R.id.preset_empty_tv).setVisibility(presets.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void setEditingPresets(boolean editing) {
		editingPresets = editing;
		// The adapter gets the flag before the label and the delete button change.
		presetAdapter.setEditable(editing);
		((TextView) findViewById(R.id.preset_edit_tv)).setText(editing ? R.string.live_preset_done : R.string.live_preset_edit);
		findViewById(R.id.preset_delete_tv).setVisibility(editing ? View.VISIBLE : View.GONE);
		presetAdapter.notifyDataSetChanged();
	}

	/**
	 * The frame on screen becomes the picture of a new preset at the camera's present place; the
	 * upload's result comes back to mainHandler.
	 */
	private void addPreset() {
		// At most nine presets; the tenth is refused here.
		if (presets.size() >= 9) {
			ToastUtil.show(this, "最多只能添加9个预置点");
			return;
		}
		// A clip frame is not the camera's present view, so presets are added only live.
		if (playingClip) {
			ToastUtil.show(this, "请回到直播后再添加预置点");
			return;
		}
		// The camera id and the time in ms name the picture.
		File picture = new File(SnapshotManager.getPicYuzhidianDir(), cameraId + System.currentTimeMillis() + ".jpg");
		mZebraPlayerView.shotCapture(picture.getPath());
		if (!picture.exists()) {
			ToastUtil.show(this, "获取预置点画面失败");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// types 1 marks the upload as a preset.
		params.put("camera_id", cameraId);
		params.put("types", "1");
		MultipartUploader.upload(this, params, picture, "http://" + ApiConfig.serverHost + "/device/add/preset_cruise", 0);
	}

	private void deletePresets() {
		List<String> ids = new ArrayList<String>();
		for (PicEditEntity preset : presets) {
			if (preset.isSelected()) {
				// Only selected presets are collected; none selected gives a toast instead of a
				// request.
				ids.add(preset.getFileId());
			}
		}
		if (ids.isEmpty()) {
			ToastUtil.show(this, "请选择要删除的预置点");
			return;
		}
		ApiClient.sendRequestWithAuth(requestHandler, new DeletePresetCruiseRequest(ids, cameraId, "1"),
				new HttpResponse2(MSG_PRESETS_DELETED, 1));
	}

	/**
	 * Switch and mode test for the exact text 1; any other value reads as off and horizontal.
	 */
	private void updateCruiseViews() {
		((TextView) findViewById(R.id.cruise_switch_tv)).setText("1".equals(cruise.getCurise_switch()) ? "已开启" : "已关闭");
		((TextView) findViewById(R.id.cruise_mode_tv)).setText("1".equals(cruise.getCurise_type())
				? R.string.live_cruise_vertical : R.string.live_cruise_horizontal);
		((TextView) findViewById(R.id.cruise_segment_tv)).setText(cruise.getCruise_inyerval_time() + "分钟");
		((TextView) findViewById(R.id.cruise_time_tv)).setText(cruise.getCurise_begin_time() + "~" + cruise.getCurise_end_time());
	}

	private void saveCruise() {
		// The views change before the request; the reply reloads the cruise, so a failed save is
		// shown as the camera has it.
		updateCruiseViews();
		ApiClient.sendRequestWithAuth(requestHandler, new SetPresetCruise(cruise.getId(), cameraId, "2",
				cruise.getCurise_type(), cruise.getCruise_inyerval_time(), cruise.getCurise_switch(),
				cruise.getCurise_begin_time(), cruise.getCurise_end_time()), new HttpResponse2(MSG_CRUISE_SET, 1));
	}

	private void chooseCruiseMode() {
		ChooseXunhangModePopupWindow popup = new ChooseXunhangModePopupWindow(this,
				LayoutInflater.from(this).inflate(R.layout.popup_xunhang_mode, null));
		// The popup opens on vertical only when the type is 1.
		popup.setVertical("1".equals(cruise.getCurise_type()));
		popup.setChooseModeCallback(new ChooseXunhangModePopupWindow.ChooseModeCallback() {
			@Override
			public void result(int mode) {
				cruise.setCurise_type(String.valueOf(mode));
				saveCruise();
			}
		});
		popup.showAtLocation(zebraplayerLayout, Gravity.BOTTOM, 0, 0);
	}

	private void chooseCruiseSegment() {
		ChooseXunhangTimeSegmentsePopupWindow popup = new ChooseXunhangTimeSegmentsePopupWindow(this,
				LayoutInflater.from(this).inflate(R.layout.popup_xunhang_segments, null));
		// An interval not in the list gives -1, so the popup opens on its first row; e.g. 45 opens
		// on 10.
		popup.setSelectedIndex(Math.max(0, java.util.Arrays.asList(CRUISE_SEGMENTS).indexOf(cruise.getCruise_inyerval_time())));
		popup.setChooseModeCallback(new ChooseXunhangTimeSegmentsePopupWindow.ChooseModeCallback() {
			@Override
			public void result(int index) {
				cruise.setCruise_inyerval_time(CRUISE_SEGMENTS[index]);
				saveCruise();
			}
		});
		popup.showAtLocation(zebraplayerLayout, Gravity.BOTTOM, 0, 0);
	}

	/** Begin and end of the daily cruise. */
	private void chooseCruiseTime() {
		// Times must be H:M text: 08:00 splits into 08 and 00, parsed as 8 and 0.
		String[] begin = cruise.getCurise_begin_time().split(":");
		String[] end = cruise.getCurise_end_time().split(":");
		final ChooseDoubleTimePopupWindow popup = new ChooseDoubleTimePopupWindow(this,
				LayoutInflater.from(this).inflate(R.layout.popup_xunhang_double_time, null), Integer.parseInt(begin[0]),
				Integer.parseInt(begin[1]), Integer.parseInt(end[0]), Integer.parseInt(end[1]));
		popup.freshShowTime();
		popup.setChooseModeCallback(new ChooseDoubleTimePopupWindow.ChooseModeCallback() {
			@Override
			public void result(int mode) {
				// Only result 1 applies the times; any other result leaves the popup and the
				// cruise untouched.
				if (mode != 1) {
					return;
				}
				popup.dismiss();
				// Two digits each: 7 and 5 become 07:05.
				cruise.setCurise_begin_time(String.format("%02d:%02d", popup.getLeftHour(), popup.getLeftMinute()));
				cruise.setCurise_end_time(String.format("%02d:%02d", popup.getRightHour(), popup.getRightMinute()));
				saveCruise();
			}
		});
		popup.showAtLocation(zebraplayerLayout, Gravity.BOTTOM, 0, 0);
	}

	// ---------------------------------------------------------------- views

	private void showStateHint(String text) {
		// Null hides the hint; any text shows it.
		if (text == null) {
			state_hint_lly.setVisibility(View.GONE);
		} else {
			state_hint_word.setText(text);
			state_hint_lly.setVisibility(View.VISIBLE);
		}
	}

	private void showTalking(boolean talking) {
		talk_time_ll.setVisibility(talking ? View.VISIBLE : View.GONE);
		talk_time_left.setIsContinueDraw(talking);
		talk_time_right.setIsContinueDraw(talking);
		// The right bar is always drawn from its left start.
		talk_time_right.setLeftStart(true);
	}

	private void updatePlayState() {
		// Running means a clip that is neither paused nor ended; live is never running.
		boolean running = playingClip && !clipPaused && !clipEnded;
		// The restart icon shows only for a paused or ended clip, never live.
		play_state.setVisibility(playingClip && !running ? View.VISIBLE : View.GONE);
		play_state.setImageResource(R.drawable.play_start);
		themeManager.applyImage(ls_clip_play_pause_iv, running ? "newclips_pause_landsp" : "newclips_play_landsp");
	}

	private void updateVideoSource() {
		// With nothing stored the source reads as cloud.
		boolean cloud = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("paly_back_from_cloud", true);
		videoSourceText.setText(cloud ? "云存储" : "存储卡");
		videoSourceImage.setImageResource(cloud ? R.drawable.cloud_save : R.drawable.card_save);
	}

	/**
	 * The recordings come from the source picked in the source dialog: a clip of the other source
	 * gives way to live, the day's clips are read again when a clip of the new list plays, and the
	 * clip list loads from that source.
	 */
	private void changeVideoSource(ApiConfig.Operation source) {
		videoSource = source;
		// A clip from the old source gives way to live first.
		if (playingClip) {
			startLive();
		}
		// A new empty list is set rather than clearing the old one.
		dayRecords = new ArrayList<RecordInfo>();
		countVideo.setText("");
		dividingruler.setRecordList(dayRecords);
		recordFragmentLayout.setVisibility(View.GONE);
		// The presenter loads the clip list from the new source.
		playbackPresenter.setVideoSource(source);
	}

	/**
	 * Live shows only the tabs; a clip adds back-to-live, download, share and, on an own camera,
	 * delete, with the seek bar of the clip.
	 */
	private void updateModeViews() {
		// Orientation is read fresh, so the seek bars follow the current layout.
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		int clipViews = playingClip ? View.VISIBLE : View.GONE;
		portrait_back_live_rl2.setVisibility(clipViews);
		portrait_download_rl.setVisibility(clipViews);
		portrait_share_rl.setVisibility(clipViews);
		// Delete needs a clip on a camera that is neither shared nor public.
		portrait_delete_rl.setVisibility(playingClip && sharedCamera == 0 && publicCamera == 0 ? View.VISIBLE : View.GONE);
		// Only one seek bar shows: the portrait one in portrait and the landscape one in
		// landscape.
		portrait_playback_seekbar_and_one_clipset.setVisibility(playingClip && !landscape ? View.VISIBLE : View.GONE);
		clip_show_time_tv.setVisibility(clipViews);

		ls_return_live_rl.setVisibility(clipViews);
		ls_clip_play_pause_rl.setVisibility(clipViews);
		ls_next_clip_rl.setVisibility(clipViews);
		ls_pre_clip_rl.setVisibility(clipViews);
		ls_share_rl.setVisibility(clipViews);
		ls_download_rl.setVisibility(clipViews);
		ls_playback_seek_bar_rl.setVisibility(playingClip && landscape ? View.VISIBLE : View.GONE);
		findViewById(R.id.live_talk_rl).setVisibility(canTalk() ? View.VISIBLE : View.GONE);
		// Every mode change closes the definition list.
		findViewById(R.id.live_definition_lly).setVisibility(View.GONE);
		updateDefinition();
		updatePlayState();
	}

	/**
	 * Landscape: the video fills the screen with the controls at its left edge. Portrait: title,
	 * video, clip list and the bottom tabs.
	 */
	private void applyOrientation(int orientation) {
		boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (landscape) {
			// Full screen hides the status bar in landscape; portrait clears it.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		titleBar.setVisibility(landscape ? View.GONE : View.VISIBLE);
		// A public camera shows its live video only, without clips or pan-tilt.
		progress_framelayout.setVisibility(landscape ? View.GONE : publicCamera != 0 ? View.INVISIBLE : View.VISIBLE);
		portrait_bottom_controll_lly.setVisibility(landscape || publicCamera != 0 ? View.GONE : View.VISIBLE);
		ls_left_controll_lly.setVisibility(landscape && publicCamera == 0 ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.live_fullscreen_rl)).setText(landscape ? R.string.live_exit_full_screen : R.string.live_full_screen);
		ViewGroup.LayoutParams params = zebraplayerLayout.getLayoutParams();
		// Landscape fills the parent; portrait restores the height saved in initViews.
		params.height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : portraitPlayerHeight;
		zebraplayerLayout.setLayoutParams(params);
		updateModeViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is redone here because the orientation changes without a new screen.
		applyOrientation(newConfig.orientation);
	}

	private static void sortRecords(List<RecordInfo> records) {
		Collections.sort(records, new Comparator<RecordInfo>() {
			@Override
			public int compare(RecordInfo o1, RecordInfo o2) {
				// A record without a start date compares equal to any other, and the sort keeps
				// equal records in their order.
				if (o1.getStartDate() == null || o2.getStartDate() == null) {
					return 0;
				}
				return o1.getStartDate().compareTo(o2.getStartDate());
			}
		});
	}

	/** The day's clips by start time (HH:mm:ss), one group each, in time order. */
	private Map<String, ArrayList<RecordInfo>> clipGroups() {
		// Insertion order keeps the groups in the sorted order of dayRecords.
		Map<String, ArrayList<RecordInfo>> groups = new LinkedHashMap<String, ArrayList<RecordInfo>>();
		for (RecordInfo record : dayRecords) {
			ArrayList<RecordInfo> group = new ArrayList<RecordInfo>();
			group.add(record);
			groups.put(record.getStartDate() == null ? "00:00:00"
					: new SimpleDateFormat("HH:mm:ss").format(record.getStartDate()), group);
		}
		return groups;
	}

	/** "20170305" gives "2017-03-05"; a shorter text is shown as it is. */
	private static String formatDay(String day) {
		// Null or fewer than 8 characters come back as they are.
		if (day == null || day.length() < 8) {
			return day;
		}
		return day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6, 8);
	}

	// ---------------------------------------------------------------- click handlers (bound in LVZebraPlayerActivity_ViewBinding)

	@OnClick(R.id.portrait_back_live_rl2)
	public void onClickBackToLive(View v) {
		// Back to live from portrait; the landscape button does the same.
		startLive();
	}

	@OnClick(R.id.ls_return_live_rl)
	public void onClickLsBackToLive(View v) {
		startLive();
	}

	@OnClick(R.id.play_eof_restart)
	public void onClickPauseOrPlay(View v) {
		// The restart icon restarts an ended clip or resumes a paused one.
		togglePause();
	}

	@OnClick(R.id.ls_clip_play_pause_rl)
	public void onClickLsPauseOrPlay(View v) {
		togglePause();
	}

	@OnClick(R.id.btn_nextclip)
	public void nextClip() {
		playAdjacentClip(1);
	}

	@OnClick(R.id.ls_next_clip_rl)
	public void lsNextClip() {
		playAdjacentClip(1);
	}

	@OnClick(R.id.btn_preclip)
	public void playPreClip() {
		playAdjacentClip(-1);
	}

	@OnClick(R.id.ls_pre_clip_rl)
	public void lsPlayPreClip() {
		playAdjacentClip(-1);
	}

	@OnClick(R.id.portrait_download_rl)
	public void onClickDownload(View v) {
		downloadCurrentClip();
	}

	@OnClick(R.id.ls_download_rl)
	public void onClickLsDownload(View v) {
		downloadCurrentClip();
	}

	@OnClick(R.id.portrait_delete_rl)
	public void onClickDelete(View v) {
		confirmDeleteClip();
	}

	@OnClick(R.id.portrait_share_rl)
	public void onClickShare(View v) {
		shareCurrentClip();
	}

	@OnClick(R.id.ls_share_rl)
	public void onClickLsShare(View v) {
		shareCurrentClip();
	}

	@OnClick(R.id.nav_records)
	public void onClickNavRecord(View v) {
		// The navigation button toggles the strip; showRecordNav keeps it closed for an empty day.
		if (recordFragmentLayout.getVisibility() == View.VISIBLE) {
			recordFragmentLayout.setVisibility(View.GONE);
		} else {
			showRecordNav();
		}
	}

	@OnClick(R.id.close_iv)
	public void onClickCloseFragment(View v) {
		recordFragmentLayout.setVisibility(View.GONE);
	}

	@OnClick(R.id.portrait_show_playback_rl)
	public void clickShowClips(View v) {
		portrait_show_playback_tv.setSelected(true);
		portrait_show_yuntai_tv.setSelected(false);
		playback_multiple_clipsets_and_dividing_rl.setVisibility(View.VISIBLE);
		findViewById(R.id.yuntai_panel).setVisibility(View.GONE);
	}

	@OnClick(R.id.portrait_show_yuntai_rl)
	public void clickShowPortraitYuntai(View v) {
		portrait_show_playback_tv.setSelected(false);
		portrait_show_yuntai_tv.setSelected(true);
		playback_multiple_clipsets_and_dividing_rl.setVisibility(View.GONE);
		recordFragmentLayout.setVisibility(View.GONE);
		showYuntai();
	}

	@OnClick(R.id.time_select)
	public void onClickTimeSelect(View v) {
		// The days come from the clip cache for this camera; none gives a toast.
		ArrayList<Map<String, Integer>> days = clipCache.getDateGroups(cameraId);
		if (days == null || days.isEmpty()) {
			ToastUtil.show(this, "暂时没有录像");
			return;
		}
		LVTimeGridListAdapter adapter = new LVTimeGridListAdapter();
		adapter.setData(days, ApiConfig.Operation.OPERATION_CLOUD);
		for (int i = 0; i < days.size(); i++) {
			// The row that holds selectedDay is marked, the last match winning.
			if (selectedDay != null && days.get(i).containsKey(selectedDay)) {
				adapter.setSelectedPosition(i);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putString("selected_day", selectedDay);
		// Kept so the grid's close event on the bus can dismiss it.
		timeSelectDialog = TimeSelectDialogFragment.newInstance(bundle, null);
		timeSelectDialog.setAdapter(adapter);
		timeSelectDialog.show(getSupportFragmentManager(), "time_select");
	}

	@OnClick(R.id.video_source)
	public void onClickVideoSource(View v) {
		// The dialog opens on the stored choice, passed as the ordinal of the source.
		boolean cloud = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("paly_back_from_cloud", true);
		Bundle bundle = new Bundle();
		bundle.putInt("source_seleced", (cloud ? ApiConfig.Operation.OPERATION_CLOUD
				: ApiConfig.Operation.OPERATION_LOCAL).ordinal());
		VideoSourceSelectDialogFragment.newInstance(bundle, null).show(getSupportFragmentManager(), "video_source");
	}

	@OnClick(R.id.timeline_video)
	public void onClickTimelineVideo(View v) {
		if (dayRecords.isEmpty()) {
			ToastUtil.show(this, "暂时没有录像");
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("selected_day", formatDay(selectedDay));
		// -1 when no clip is current.
		bundle.putInt("selected_fragment", dayRecords.indexOf(currentRecord));
		timelineDialog = new DayTimeLineListDialogFragment();
		timelineDialog.setArguments(bundle);
		timelineDialog.setClipsByDay(clipGroups());
		timelineDialog.show(getSupportFragmentManager(), "timeline");
	}

	@OnClick(R.id.ls_show_playback_rl)
	public void onClickShowLandScapeClipSet(View v) {
		if (dayRecords.isEmpty()) {
			ToastUtil.show(this, "暂时没有录像");
			return;
		}
		landDialog = new PlaybackLandDialogFragment();
		// The landscape dialog gets the same extras as this screen.
		landDialog.setArguments(getIntent().getExtras());
		landDialog.setClips(clipGroups(), dayRecords.indexOf(currentRecord));
		landDialog.show(getSupportFragmentManager(), "playback_land");
	}

	/** Back from full screen goes to portrait first. */
	@Override
	public void onReturnKeyDown() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, back only returns to portrait; the screen is left from portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return;
		}
		super.onReturnKeyDown();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A running clip is paused when the screen leaves the foreground; it stays paused on
		// return.
		if (playingClip && !clipPaused && !clipEnded) {
			togglePause();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared first so socket and uploader messages from now on find no handler.
		activityAlive = false;
		mainHandler = null;
		uiHandler = null;
		// Drops every pending reply, retry, tick and queued source.
		requestHandler.removeCallbacksAndMessages(null);
		if (busSubscription != null && !busSubscription.isUnsubscribed()) {
			busSubscription.unsubscribe();
		}
		if (playbackPresenter != null) {
			playbackPresenter.unsubscribeBus();
		}
		if (downloadConnection != null) {
			// Unbound once; the field is cleared with it.
			unbindService(downloadConnection);
			downloadConnection = null;
		}
		talk_time_left.setIsContinueDraw(false);
		talk_time_right.setIsContinueDraw(false);
		if (talkSocket != null) {
			// The recorder is released before the socket closes.
			talkSocket.releaseRecorder();
			talkSocket.close();
		}
		if (yuntaiSocket != null) {
			yuntaiSocket.close();
		}
		// A mute set here is undone, since it held for the whole music stream.
		if (!soundOn) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
		presetBitmaps.cleanBitmapList();
		// The player is released last, before the base class tears down.
		mZebraPlayerView.release();
		super.onDestroy();
	}
}
