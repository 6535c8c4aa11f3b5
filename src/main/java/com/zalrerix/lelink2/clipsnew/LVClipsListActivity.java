package com.zalrerix.lelink2.clipsnew;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.zebra.player.core.IPlayer;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVCloudClipsDaysByDayRequest;
import com.zalrerix.lelink2.api.LVCloudClipsDaysRequest;
import com.zalrerix.lelink2.api.LVCreateClipDirectLinkRequest;
import com.zalrerix.lelink2.api.LVDAMGetRealtimeStreamAddrRequest;
import com.zalrerix.lelink2.api.LVDeleteClipRequest;
import com.zalrerix.lelink2.api.LVDeleteCloudVideo;
import com.zalrerix.lelink2.api.LVDeleteLocalClipFromCloudRequest;
import com.zalrerix.lelink2.api.LVDeleteLocalClipRequest;
import com.zalrerix.lelink2.api.LVDevicesLocalmediaReady;
import com.zalrerix.lelink2.api.LVGetCameraInfoRequest;
import com.zalrerix.lelink2.api.LVGetPermanentpreservationClipurl;
import com.zalrerix.lelink2.api.LVGetSelfCamerasRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.api.LVLocalClipFromDayRequest;
import com.zalrerix.lelink2.api.LVLocalClipsDaysByDayFromCloudRequest;
import com.zalrerix.lelink2.api.LVLocalClipsDaysFromCloudRequest;
import com.zalrerix.lelink2.api.LVLocalClipsDaysRequest;
import com.zalrerix.lelink2.api.LVLocalIPCClipsDaysFromCloudRequest;
import com.zalrerix.lelink2.api.LVLocalIPCClipsOneDayFromCloudRequest;
import com.zalrerix.lelink2.api.LVSendUserLogRequest;
import com.zalrerix.lelink2.api.LVSetCameraMediaSourceParamsRequest;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.base.LVResourceManager;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.clip.RecordInfo;
import com.zalrerix.lelink2.download.DownloadService;
import com.zalrerix.lelink2.download.LVClipDownloadService;
import com.zalrerix.lelink2.local.LVViewPager;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.offline.Record;
import com.zalrerix.lelink2.offline.SearchCameraClips;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.player.LVZebraPlayerView;
import com.zalrerix.lelink2.player.ObservableScrollView;
import com.zalrerix.lelink2.player.ZoomDetectorHost;
import com.zalrerix.lelink2.player.ZoomViewDetector;
import com.zalrerix.lelink2.setting.LCNetPreferenceActivity;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.LVUtil;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.NetWorkThread;
import com.zalrerix.lelink2.util.Share;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.DividingRuler;
import com.zalrerix.lelink2.widget.LVDialog;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.util.VLCInstance;

@SuppressLint("NewApi")
public class LVClipsListActivity extends LVBaseActivity {

    
	public static final String TAG = "LVClipsListActivityLog";
	
	private static final String SHARE_TO_APP = "share_to_app";
	
	/**
	 * These codes match the nType values that handleCreateClipDirectLinkResponse branches on (1, 2
	 * and 3). share() is called with the literal numbers, and SHARE_TO_APP equals the extra key
	 * that share() writes.
	 */
	private static final int SHARE_TO_WEIXIN = 2;
	private static final int SHARE_TO_QQ = 3;
	private static final int SHARE_TO_WEIBO = 1;

	/**
	 * Case 300 makes the four previous/next controls clickable again. Both step listeners disable
	 * those controls and send this message 500 ms later, after cancelling any pending copy, so a
	 * burst of taps switches clips at most once per half second.
	 */
	public static final int MSG_ENABLE_PRE_NEXT = 300;
	/**
	 * Case 200 expects a Bundle with "selectedDay" as a yyyyMMdd string and "selectedPos" as an
	 * int. It shows the day, closes the day grid and loads that day's clips through
	 * readClipsByDay.
	 */
	public static final int MSG_GETCLOUDCLIPSBYDAY = 200;

	private String camera_id = "";
	private String camera_name = "";
	private String localip = "";
	private String user_id;
	private String left_day1 = "";
	/**
	 * Parsed from left_day1 in onCreate. The stored default "20000000" parses to a large positive
	 * number, so a camera with nothing saved passes the left_day > 0 checks on the cloud button.
	 */
	private Integer left_day = 0;
	/**
	 * Compared as strings: infoStatus "0" allows only the cloud path, "1" only the local path and
	 * "2" both, and any other value leads to the purchase dialog. For sdcard_status, the local
	 * button accepts "0", "3", "4" and "5", while judgeShowOperation prefers local only for "0"
	 * and "4".
	 */
	private String infoStatus = "";
	private String sdcard_status = "";
	String current;

	private List<View> mList;//引导图片资源 
	private List<ImageView> mListImg;//引导图片资源 
	private ImageView mPointEmp;
	private ImageView mPointSel;
	private FinalBitmap finalBtm;
	private LVShowSnapshot ss;
	private Button btn_cloud_clips = null;
	private Button btn_local_clips = null;
	private String clipsStorage = "";
	private String link_id;
	private LVZebraPlayerView mVideoView = null;
	private HorizontalScrollView scrollViewSurface = null;
	private ObservableScrollView mVideoScrollView = null;
	private LinearLayout snapshotLayout = null;
	/**
	 * Holds, per camera_id, the day list and each day's record list parsed from the replies.
	 * setCloudClickImages and setLocalClickImages call resetDatas on it, so switching source drops
	 * the other source's cache.
	 */
	private SearchCameraClips slc = new SearchCameraClips();
	private ImageView loading = null; 
	private AnimationDrawable loadingDrawable = null;
	private LinearLayout ll_loading;
	private TextView loading_text;
	private RelativeLayout returnImage = null;
	private ImageView fillScreenImage = null;
	private ImageView snapshot1 = null;
	private ImageView snapshot2 = null;
	private ImageView snapshot3 = null;
	private ImageView snapshot4 = null;
	private ImageView snapshot5 = null;
	private LinearLayout time_pre = null;
	private LinearLayout time_select = null;
	private LinearLayout time_next = null;
	private LinearLayout select_layout = null;
	private TextView timeShow = null;
	private Button operation_live = null;
	private Button operation_delete = null;
	private Button operation_soundoff = null;
	private Button operation_printscreen = null;
	private Button operation_download = null;
	private AnimationDrawable pro_downloading_drawable = null;
	private RelativeLayout operation_share = null;
	//LIVE DELETE SOUNDOFF PRINTSCREEN DOWNLOAD SHARE
	private TextView tv_duration;
	private TextView tv_join_campaign;
	private LinearLayout clips_share_layout;
	private TextView clips_share_tv;
	private ImageView red_guide;
	private ImageView share_red_guide;
	private AnimationDrawable redguide_drawable;
	private AnimationDrawable shareredguide_drawable;
	private ImageView shiye;
	private Button btnOpenService;
	private Button operation_empty1_;
	private Button operation_empty2_;
	private boolean bShowingControlLayout = false;
	private DividingRuler dividingruler = null;
	private boolean bScreenLandscape = false;
	private Timer timerSpeed;
	private TimerTask taskSpeed;
	/**
	 * Delay in ms before message 3019 hides the landscape controls. Every tap that shows them,
	 * every seek and every prepare re-arms it, so the controls vanish 10 s after the last of
	 * these.
	 */
	private int Show_Play_Control_Interval = 10000;
	private String play_url = "";
	private String play_snapshot_url = "";
	private String play_start_date = "";
	/**
	 * 1 means the current clip can be played. 0 makes every action button show a toast, and
	 * switchRecordToPlay then only shows the service prompt and times the clip by its duration.
	 * Taken from each Record as it is switched to.
	 */
	private Integer readable = 1;
	/**
	 * Position handed to setDataSource. onStop sets it from the player's current position so
	 * onRestart can reopen the clip there, and switchRecordToPlay sets it back to 0 for each new
	 * clip.
	 */
	private int restartPos = 0;
	private boolean playStarted = false;
	private String cur_download_url = "";
	private boolean bShowLoadingDrawable = true;
	private String app_version;

	/**
	 * These values equal the literal case labels in apiHandler (101 to 106), which the code sends
	 * as literals rather than through these fields.
	 */
	private final int Message_GetScreenShot = 101;
	private final int MESSAGE_SNAPREFRASH = 102;
	private final int ORIENTATIONLISTENER = 103;
	private final int MESSAGE_SNAPGONE = 104;
	private final int MESSAGE_SCROLLEND = 105;
	private final int MESSAGE_READABLE = 106;
	/**
	 * FIRSTPLAY_FROM_INTENTRECORD means the intent carried a Record to open. In that mode
	 * bFirstPlayDone stays false until the first day list arrives, and getCurSelectedDay and
	 * initPlayer then target that record instead of the newest day and index 0.
	 */
	private int firstPlay;

	public static final int FIRSTPLAY_FROM_START = 0;
	public static final int FIRSTPLAY_FROM_INTENTRECORD = 1;

	/**
	 * Read by the last branch of onResume: 0 clicks the cloud button, 1 the local button, anything
	 * else lets judgeShowOperation choose. When a Record is passed in, onCreate overwrites it from
	 * the record's file path.
	 */
	private int intentOperation = 2;
	
	public static final int INTENTOPERATION_CLOUD = 0;//云存储
	public static final int INTENTOPERATION_LOCAL = 1;//本地存储
	public static final int INTENTOPERATION_AUTO = 2;//全自动

	/**
	 * Sent from addImageIntoMediaStore's worker thread once the screenshot is stored. Its case
	 * runs handleRecordStop, which clears getScreenshotInProcess and reports success.
	 */
	private final int MSG_RECORD_STOP = 100001;// 报警录制停止

	private Context context = null;

	/** 其实时间 */
	private String strCurSelectedDay = "";
	/**
	 * Index of strCurSelectedDay in slc's day list. It is passed to slc.deleteClip and to the day
	 * grid as the highlighted position, and case 200 and getCurSelectedDay keep it in step with
	 * the string.
	 */
	private int nCurSelectedDay = 0;

	/** 设备存储的录像列表 */
	public ArrayList<Record> listRecord = null;

	private ArrayList<Map<String, Integer>> mapListRecordDays;

	private SeekBar playback_seek_bar = null;
	private ImageView play_eof_restart = null;

	// 定义新的布局显示，以便进行定位
	private RelativeLayout timeSelectedLayout = null;// 选择时间段的布局显示处
	private RelativeLayout belowLayout = null;// 开始进行播放操作

	// 移除当前选择日期录像相关功能的图标
	private ImageView delete_btn = null;

	private GridView time_gridview = null;// 显示时间的唯一方位
	private LVTimeGridListAdapter timeAdapter;

	// 增加对云录像和本地录像的选择操作
	private LinearLayout left_commands_layout = null;// 按键的同一布局
	private LinearLayout right_commands_layout = null;// 按键的同一布局

	// 如下可以隐藏的公共布局
	private RelativeLayout zebraplayerLayout = null;
	private RelativeLayout btnLayout = null;
	private ImageView lineImage = null;
	private LinearLayout clips_select = null;
	private RelativeLayout timeLayout = null;
	private LVViewPager operationLayout = null;

	// 缩进控制的播放进度条
	private TextView play_progress = null;
	private RelativeLayout title_seek = null;
	private ImageView play_state = null;
	private ImageView btn_preclip = null;
	private ImageView btn_nextclip = null;
	private ImageView btn_snapshot = null;

	private ImageView btn_noise = null;
	private ImageView iv_download = null;

	/**
	 * Boxed Boolean, toggled by the play controls and forced true in onPrepared and
	 * onBufferingEnd. setProtraitView and setLandscapeView read it to pick the restart button and
	 * play/pause icon.
	 */
	private Boolean bPlaying = true;
	private int nIndexOfRecord = 0;

	/**
	 * Set by handleGetCameraOnlineResponse after a player error and cleared in onPrepared. While
	 * it is true, pressing play in playStateChange skips to the next clip instead of restarting
	 * the failed one.
	 */
	private boolean bPlayError = false;

	private JSONObject cameraInfoJsonObject = null;
	private String live_stream_server = null;

	private boolean online = false;

	/**
	 * Guards the live-view sequence so only one runs at a time. It is set in
	 * handlerInternalDAMGetRealtimeStreamAddr and cleared on success, on any failure reply, or by
	 * case 100 when the 50 s timeout fires first.
	 */
	private boolean getRealtimeStreamAddrInProcess = false;
	public final int Message_GetRealtimeStreamAddr_Timeout = 100;
	/**
	 * Request code used when starting the live player from handleDAMGetRealtimeStreamAddrResponse.
	 * The code passes the literal 11.
	 */
	public final int Activity_Realtime_Player = 11;

	private boolean soundOn = true;

	private ServiceConnection downloadingServiceConn = null;

	private DownloadService downloadService = null;

	private BroadcastReceiver downloadFinishedReceiver = null;

	// 播放控制操作相同功能定义处
	private boolean getScreenshotInProcess = false;
	// 删除文件确认对话框所调用的相关功能事件回调处理部分
	private View.OnClickListener delete_ok_listener = null;
	private View.OnClickListener delete_cancel_listener = null;

	/**
	 * Chosen by the cloud and local button flows. delete_ok_listener uses it to pick the delete
	 * request, readClipsByDay to pick which day query to send, and onResume to restore the button
	 * images.
	 */
	private LVAPIConstant.OPERATION_TYPE enumCurClipsType = LVAPIConstant.OPERATION_TYPE.OPERATION_CLOUD;

	/**
	 * Snapshot slots 1 to 5 mapped to image paths. showSnapsByValue builds a fresh map on a worker
	 * thread and case 102 swaps it in before handleSnapRefrash reads it.
	 */
	private Map<Integer, String> mapSnap = new HashMap<Integer, String>();

	PowerManager.WakeLock mWakeLock;

	private AnimationDrawable downloading_drawable = null;

	/**
	 * 定义网络通信线程池
	 */
	private NetWorkThread mNetWorkThread;

	/**
	 * True while the user drags the ruler, and cleared by onPrepared. onCompletion checks it: when
	 * set, the clip ends on the restart button instead of advancing to the next clip.
	 */
	private boolean bScrollingRuler = false;
	/**
	 * Stays true until the user pans the portrait video horizontally. Until then setProtraitView
	 * recomputes Range and re-centres toX on every layout pass; afterwards the user's last pan
	 * position is kept.
	 */
	private boolean bFirstScrollTo = true;

	private boolean isShowing = false;
	/**
	 * Full height of the snapshot strip, measured from snapshot1 100 ms after the portrait layout.
	 * expand animates between 0 and this value, so it is 0 until that delayed runnable has run.
	 */
	private int snapshotLayoutHeight = 0;
	/**
	 * -2 is a sentinel: the orientation listener takes the next reading it gets as its new
	 * baseline. Case 103 writes -2 whenever the listener is re-armed.
	 */
	private int startRotation;
	private int toX;
	/**
	 * Width of one of seven pan bands used to choose the shiye indicator image. It is computed in
	 * setProtraitView as (video width - screen width) / 7.
	 */
	private int Range;
	private boolean change;
	
	private RelativeLayout new_zebra_clips_rl;
	private LVApplication app = null;
	private LVResourceManager resourceManager = null;
	private Record curRecord = null;
	/**
	 * Stays false only while an intent-supplied Record is still being located. Every day-list
	 * outcome, success or failure, sets it true, so the lookup happens once.
	 */
	private boolean bFirstPlayDone = true;
	
	private boolean showShareLayout = false;
	private RelativeLayout layout_fillScreenImage, openService;
	private LinearLayout layout_weixin, layout_pengyouquan, layout_weibo;
	private RelativeLayout layout_qq;
	/**
	 * Read from settings per camera. When true, the cloud button skips the service checks and
	 * judgeShowOperation decides only from clipsStorage and sdcard_status.
	 */
	private boolean bSnowMan = false;
	
	private Share shareClass = null;
	private TimerTask task = null;
	private Timer timer = null;
	/**
	 * Last resultCode from onActivityResult, whatever the request. The portrait back button passes
	 * it on with setResult only when it is -1.
	 */
	private int status = 0;
	public LibVLC mVLCPlayer = null;
	
	private TextView net_speed;
	private long lastTotalRxBytes = 0;
	private long lastTimeStamp = 0;
	private final int NETSPEED = 110;
	
	private OrientationEventListener mOrientationListener;// 屏幕方向改变监听器
	private RotationObserver mRotationObserver;
	
	private ZoomViewDetector mZoomDetector;
	private boolean bUseZoom = false;
	private boolean mIsZooming = false;// 当前是否处于缩放状态标志
	private float mZoomFactor = 1.0f; // 缩放调整系数
	private int mVideoViewHeight = 0;// 初始original视频高度
	private int mVideoViewWidth = 0;// 初始original视频宽度
	private PointF mPivotPoint = new PointF();// 缩放中心点位置
	private PointF mPivotView = new PointF();// 缩放控制点位置参数信息
	
	/**
	 * Holds the system ACCELEROMETER_ROTATION setting (1 when auto-rotate is on). onResume forces
	 * it to 0, and case 120 reads the real value 3 s later.
	 */
	private int isLockOrientation = 0;
	/**
	 * Sent 3 s after each onResume. Its case reads the rotate setting, forces portrait, enables
	 * the orientation listener and the settings observer, and sets initdone.
	 */
	private final int UnlockOrientation = 120;

	private String see = "";
	/**
	 * Parallel lists for the viewing-time log: dateList holds yyyyMMdd days and timeList the ms
	 * spent on each. timeList lags behind by one entry while the current day's time is still
	 * counting. startTime 0 means no counting is in progress, and onPause folds the running
	 * interval in before sendClientLog.
	 */
	private List<String> dateList = new ArrayList<String>();
	private List<Long> timeList = new ArrayList<Long>();
	private long startTime = 0;
	/**
	 * The fullscreen toggle ignores taps until message 120 has set this, so the orientation
	 * machinery is armed before the user can rotate by button.
	 */
	protected boolean initdone = false;
	/**
	 * Lets onStop run its release work only once. handleDAMGetRealtimeStreamAddrResponse calls
	 * onStop directly before finish(), and the system's later onStop then only calls super.
	 * onRestart clears it.
	 */
	private boolean onStopDone = false;
	
	/**
	 * For accelerometer changed listener
	 * 
	 */
	private class RotationObserver extends ContentObserver {
		/**
		 * Resolver captured at construction and used by both startObserver and stopObserver, so
		 * registration and unregistration always go through the same resolver.
		 */
		ContentResolver mResolver;

		public RotationObserver(Handler handler) {
			super(handler);
			mResolver = getContentResolver();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Re-reads the auto-rotate setting on every change. Turning it off restarts the
			// activity through reload(), which comes back up in forced portrait. Turning it on
			// re-arms the angle listener, and any pending 103 is dropped either way.
			isLockOrientation = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);

			if (isLockOrientation == 0) {
				reload();
			} else {
				mOrientationListener.enable();
			}
			apiHandler.removeMessages(ORIENTATIONLISTENER);
		}

		/**
		 * Called from case 120 and undone by stopObserver in onPause. Because onResume re-sends
		 * 120, the observer is registered again after every resume.
		 */
		public void startObserver() {
			mResolver.registerContentObserver(Settings.System
					.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false,
					this);
		}

		public void stopObserver() {
			mResolver.unregisterContentObserver(this);
		}
	}
	
	/**
	 * Keeps the pinch point under the fingers while zoomed in landscape. The size is the base size
	 * times mZoomFactor, and the scroll offset is the pivot's fraction of that size minus the
	 * finger position, clamped at 0. Example: base 1280x720, factor 2, pivot fraction (0.5, 0.5),
	 * finger at (640, 360): size 2560x1440, fx=1280, fy=720, scroll (640, 360). It does nothing
	 * unless bUseZoom and mIsZooming are both set.
	 */
	public void onVideoViewLayout() {

		if (bUseZoom && mIsZooming) {

			float zoomValue = mZoomFactor;
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mVideoView
					.getLayoutParams();
			// Casting to int before storing in a float drops the fractional pixel, so the width
			// and height written to the layout params are whole numbers.
			float newWidth = (int) (mVideoViewWidth * zoomValue);
			float newHeight = (int) (mVideoViewHeight * zoomValue);

			layoutParams.height = (int) newHeight;
			layoutParams.width = (int) newWidth;

			float fx = newWidth * mPivotView.x;
			float fy = newHeight * mPivotView.y;

			float sx = fx - mPivotPoint.x;
			float sy = fy - mPivotPoint.y;

			if (sx < 0) {
				sx = 0;
			}
			if (sy < 0) {
				sy = 0;
			}

			float cur_sx = scrollViewSurface.getScrollX();
			float cur_sy = mVideoScrollView.getScrollY();

			float diffx = Math.abs(sx - cur_sx);
			float diffy = Math.abs(sy - cur_sy);

			Log.i(TAG, "SCROLL=" + (int) sx + "," + (int) sy + " ORG="
					+ (int) cur_sx + "," + (int) cur_sy);
			
			// A scroll view moves only when its offset differs from the target by more than 2 px,
			// so tiny rounding changes during a pinch do not trigger a scroll each time.
			if (diffx > 2) {
				scrollViewSurface.scrollTo((int)sx, 0);
			}

			if (diffy > 2) {
				mVideoScrollView.scrollTo((int)sx, (int)sy);
			}

		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this runs ahead of
		// super.onCreate and the later setContentView in onResume.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		resourceManager = LVResourceManager.getResourceManager(this);
		// 注册观察者
		mRotationObserver = new RotationObserver(
				new Handler());
		
		// A non-null saved state means the system is recreating the activity. It finishes at once
		// instead of rebuilding, which also means the "pos" value saved in onSaveInstanceState is
		// never read back.
		if (savedInstanceState != null) {
			finish();
		} else {
			context = this;

			shareClass = new Share(this);
			
			app = (LVApplication) this.getApplicationContext();
			
			finalBtm = FinalBitmap.create(this).configLoadfailImage(R.drawable.camera_default)
					.configLoadingImage(R.drawable.camera_default);

			ss = LVShowSnapshot.getInstance();
			
			firstPlay = getIntent().getIntExtra("firstPlay", FIRSTPLAY_FROM_START);
			see = getIntent().getStringExtra("see");
			if (see == null) {
				see = "";
			}
			camera_id = getIntent().getStringExtra("camera_id");
			camera_name = getIntent().getStringExtra("camera_name");
			intentOperation = getIntent().getIntExtra("operation", INTENTOPERATION_AUTO);
			app_version = getIntent().getStringExtra("app_version");
			
			// When opened with a specific Record, the record is required; a missing one shows an
			// error toast and closes. The source is then fixed from its file path: a path
			// containing "T" selects cloud, any other path selects local.
			if (firstPlay == FIRSTPLAY_FROM_INTENTRECORD) {
				bFirstPlayDone = false;
				curRecord = (Record) getIntent().getSerializableExtra("record");
				if (curRecord == null) {
					ToastUtil.showToast(context, "传入到录像界面的参数错误");
					finish();
					return;
				}
				if (curRecord.getFilePath().contains("T")) {
					intentOperation = INTENTOPERATION_CLOUD;
				}else {
					intentOperation = INTENTOPERATION_LOCAL;
				}

			}

			// An empty result means the camera was not found on the local network. The local-clip
			// button then goes through the cloud (getLocalClipsDaysInfo(2)); a non-empty address
			// queries the device directly (type 1).
			localip = BroadcastCameraIP.getInstance().GetCameraIp(camera_id);
			LogUtil.info(TAG, "LVClips localip = " + localip);
			left_day1 = LVAPI
					.getSettings(this.getApplicationContext())
					.getString("left_day1" + camera_id, "20000000");

			// Integer.parseInt throws NumberFormatException if the stored value is not a decimal
			// integer; the default "20000000" parses cleanly.
			left_day = Integer.parseInt(left_day1);
			infoStatus = LVAPI
					.getSettings(this.getApplicationContext())
					.getString("infoStatus" + camera_id, "");

			sdcard_status = LVAPI
					.getSettings(this.getApplicationContext())
					.getString("sdcard_status" + camera_id, "0");
			
			clipsStorage = LVAPI
					.getSettings(this)
					.getString("storage" + camera_id, "Y");
			
			bSnowMan = LVAPI
					.getSettings(this)
					.getBoolean("bSnowMan" + camera_id, false);
			
			// The handler must exist before reqcamerainfo and the net-speed timer below, since
			// both post to apiHandler.
			setApiHandler();

			// 开始其他初始化工作
			if (app_version == null) {
				// Asked only when the intent carried no app_version. Until the 1132 reply is
				// stored by handleLocalCheckCameraDetaiInfo, isNewYuntaiVersion and
				// isNewLocalStorgeVer both return false.
				reqcamerainfo();
			}
			
			// This local shadows the localip field: it is the phone's own Wi-Fi address, passed
			// with user_id to start the local camera scan.
			String localip = getPhoneIp();
			
			user_id = LVAPI.getSettings(this.getApplicationContext())
					.getString("user_id", "");
			
			BroadcastCameraIP.getInstance().StartScanLocalCamera(user_id, localip);
			
			// Seeds the byte and time baselines so the first showNetSpeed call measures from here.
			// The Timer first fires after 10 ms and then every 1000 ms on its own thread, until
			// beforeDestroy cancels it.
			lastTotalRxBytes = getTotalRxBytes();
			lastTimeStamp = System.currentTimeMillis();
			taskSpeed = new TimerTask() {
				@Override
				public void run() {
					showNetSpeed();
				}

			};

			timerSpeed = new Timer();
			timerSpeed.schedule(taskSpeed,10L,1000);
		}
	}

	/**
	 * 查询摄像机信息
	 */
	public void reqcamerainfo() {

		LVGetCameraInfoRequest req = new LVGetCameraInfoRequest(camera_id);
		LVHttpResponse resp = new LVHttpResponse(1132);
		resp.putExtra("camera_id", camera_id);
		LVAPI.execute(apiHandler, req, resp);
	}

	/**
	 * WifiInfo.getIpAddress packs the address lowest byte first, so the low byte is printed first.
	 * Example: 0x0101A8C0 gives 192.168.1.1. With no Wi-Fi address the value is 0, which is turned
	 * into the broadcast form 255.255.255.255.
	 */
	public String getPhoneIp() {
		WifiManager wifiManager = (WifiManager) this.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
				+ ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
		if (ip.equals("0.0.0.0")) {
			ip = "255.255.255.255";
		}
		return ip;
	}

	 @SuppressLint("HandlerLeak")
	@Override
	public void setApiHandler() {
		// A single handler serves both API replies, keyed by the code each request gave its
		// LVHttpResponse, and the activity's own timed messages. Everything in it runs on the main
		// thread, so the handlers below may touch views directly.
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
					// The cloud and local buttons make themselves unclickable when pressed. The
					// days replies (1073 for cloud; 1067, 1069 and 1130 for local) are where they
					// become clickable again.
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
					handleInternalVideoProgessUpdate();
					break;
				case 100001:
					handleRecordStop();
					break;
				case 101:
					handleGetScreenShot();
					break;
				case 100:
					// Timeout armed for 50 s by handlerInternalDAMGetRealtimeStreamAddr. It acts
					// only if the live-view sequence is still running, and then ends it with a
					// network error toast.
					if (getRealtimeStreamAddrInProcess) {
						getRealtimeStreamAddrInProcess = false;
						showWaitProgress(false, "");
						bShowLoadingDrawable = true;
						ToastUtil.showToast(context, "网络异常，请您稍后再试");
					}
					break;
				case 103:
					// Sent 1 s after a button-driven orientation change. It resets the angle
					// baseline so the next sensor reading becomes the reference, and re-enables
					// the listener only when auto-rotate is on.
					startRotation = -2;
					if (isLockOrientation == 1) {
						mOrientationListener.enable();
					}
					break;
				case 102:
					// Takes over the map built by showSnapsByValue's worker thread, so
					// handleSnapRefrash reads a map no other thread writes.
					mapSnap = (Map<Integer, String>) msg.obj;
					handleSnapRefrash();
					break;
				case 104:
					messageSnapGone();
					break;
				case 105:
					handleScrollEnd(msg);
					break;
				case 200:
					// A day picked from the grid: it closes the grid and loads that day's clips,
					// from slc's cache when present or from the current source.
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
				// Re-enables the step controls 500 ms after a previous/next press (see
				// MSG_ENABLE_PRE_NEXT).
				case 300:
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
					// Fires when an unreadable clip's duration has elapsed (scheduled in
					// switchRecordToPlay), so playback steps on as if the clip had played.
					playNextClip();
					break;
				case 1097:
					handlePermanentPreservation(msg);
					break;
				case 110:
					if(net_speed != null){
						net_speed.setText((String)msg.obj);
					}
					break;
				case 1132:
					handleLocalCheckCameraDetaiInfo(msg);
					break;
				case 120:
					try{
						// A pending 103 is dropped first so it cannot re-enable the listener out
						// of order. If removal throws, the case stops without arming anything.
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
	  * Stores the camera's app_version from the 1132 reply. Only the success pair arg1 200 / arg2
	  * 2000 is read, and a JSON error leaves the previous value in place.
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
	  * Reply to the request that onActivityResult sends for request 100 with result 0; it only
	  * logs success or failure.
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
		 // Order matters: startListener creates mOrientationListener, which message 120 enables,
		 // and initViews must bind every view before initZebraPlayerView and setVideoViewParams
		 // lay them out.
		 startListener();
		 initViews();
		 initZebraPlayerView();
	}
	 
	@Override
	protected void applyCurrentTheme() {
		// This check and the one below both read app_version. While it is unknown, the standard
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
		// Portrait and landscape use different ruler drawables and colours, plus a height of 100
		// dp with 22 versus 60 dp with 13 as the last two arguments, matching setProtraitView and
		// setLandscapeView.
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
		// The yuntai button set applies only to versions 9000 to 9999.
		if (isNewYuntaiVersion()) {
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
	 * With an int argument, 9 <= iVersion < 10 is true only for 9.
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
	 * Same rule as the overload, but it parses app_version itself. A null or empty app_version
	 * gives false; otherwise Integer.parseInt throws NumberFormatException if it is not a decimal
	 * integer.
	 */
	private boolean isNewYuntaiVersion(){
		if (TextUtils.isEmpty(app_version)) {
			return false;
		}
			// The thousands are dropped by integer division, so "9012" gives 9 (true) and "10005"
			// gives 10 (false). Any value from 9000 to 9999 selects the yuntai images.
			int iVersion = Integer.parseInt(app_version) / 1000;
		if(iVersion >= 9 && iVersion < 10){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Only page selection matters here: it moves the two indicator dots under the two-page action
	 * pager.
	 */
	public class LocalPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int arg0) {
			pagechangeMethod(arg0);
		}
	}

	/**
	 * Runs on every onResume after setContentView, so every view field and listener here is
	 * rebuilt each time. The download service binding and the finished-download receiver made at
	 * the end are undone by beforePause in onPause, so each resume/pause pair binds and registers
	 * once.
	 */
	private void initViews() {
        new_zebra_clips_rl = (RelativeLayout) findViewById(R.id.new_zebra_clips_rl);
        btnLayout = (RelativeLayout) findViewById(R.id.btnLayout);
        lineImage = (ImageView) findViewById(R.id.lineImage);
        title_seek = (RelativeLayout) findViewById(R.id.title_seek);
        clips_select = (LinearLayout) findViewById(R.id.clips_select);
        zebraplayerLayout = (RelativeLayout) findViewById(R.id.zebraplayerLayout);
        timeSelectedLayout = (RelativeLayout) findViewById(R.id.timeSelectedLayout);
        belowLayout = (RelativeLayout) findViewById(R.id.belowLayout);
        timeLayout = (RelativeLayout) findViewById(R.id.timeLayout);
        operationLayout = (LVViewPager) findViewById(R.id.operationLayout);
        play_progress = (TextView) findViewById(R.id.play_progress);
        play_state = (ImageView) findViewById(R.id.play_state);
        select_layout = (LinearLayout) findViewById(R.id.select_layout);
        mPointEmp = (ImageView) findViewById(R.id.point_select2);
        mPointSel = (ImageView) findViewById(R.id.point_select1);
        openService = (RelativeLayout) findViewById(R.id.openService);
        net_speed = (TextView)findViewById(R.id.net_speed);
        Drawable drawable_net = getResources().getDrawable(R.drawable.netspeed);
		// Compound drawables need explicit bounds; 33x33 px is used for the net-speed icon.
		drawable_net.setBounds(0, 0, 33, 33);
		net_speed.setCompoundDrawables(drawable_net, null, null, null);
        btnOpenService = (Button) findViewById(R.id.btnOpenService);
        btnOpenService.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,LVShoppingMallActivity.class);
				context.startActivity(intent);
			}
		});
        tv_duration = (TextView) findViewById(R.id.tv_duration);
		mListImg = new ArrayList<ImageView>();
		mListImg.add(mPointSel);
		mListImg.add(mPointEmp);
		play_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every action control starts with the same gate: when readable is 0, the current
				// clip cannot be played and only a toast is shown.
				if(LVClipsListActivity.this.readable.intValue() == 0)
				{
					ToastUtil.showToast(
							LVClipsListActivity.this.context,
							"录像不可看时，无法进行此操作，快去开通服务吧");
				} else {
					LVClipsListActivity.this.bPlaying = !LVClipsListActivity.this.bPlaying;
					playStateChange(bPlaying);
				}
			}
		});
		btn_preclip = (ImageView)findViewById(R.id.btn_preclip);
		btn_preclip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The landscape buttons forward to the portrait controls with performClick, so
				// both layouts share one code path, including the clickability lock.
				time_pre.performClick();
			}
		});
		
		btn_nextclip = (ImageView)findViewById(R.id.btn_nextclip);
		btn_nextclip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				time_next.performClick();
			}
		});
		
		btn_snapshot = (ImageView)findViewById(R.id.btn_snapshot);
		btn_snapshot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operation_printscreen.performClick();
			}
		});
		
		btn_noise = (ImageView)findViewById(R.id.btn_noise);
		btn_noise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(LVClipsListActivity.this.readable.intValue() == 0)
				{
					ToastUtil.showToast(
							LVClipsListActivity.this.context,
							"录像不可看时，无法进行此操作，快去开通服务吧");
				} else {
					LVClipsListActivity.this.soundOn = !LVClipsListActivity.this.soundOn;
					if(LVClipsListActivity.this.isNewYuntaiVersion())
					{
						resourceManager.setImageResource(
								btn_noise, 
								LVClipsListActivity.this.soundOn ? "yuntai_newclips_noise_landsp" : "yuntai_newclips_no_noise_landsp");
					} else {	
						resourceManager.setImageResource(
								btn_noise, 
								LVClipsListActivity.this.soundOn ? "newclips_noise_landsp" : "newclips_no_noise_landsp");
					}
					AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
					audioManager.setStreamMute(AudioManager.STREAM_MUSIC, soundOn? false : true);
				}
			}
		});

		iv_download = (ImageView) findViewById(R.id.imageview_download);
		iv_download.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				if(LVClipsListActivity.this.readable.intValue() == 0)
				{
					ToastUtil.showToast(
							LVClipsListActivity.this.context,
							"录像不可看时，无法进行此操作，快去开通服务吧");
				} else {
				// Without a play_url there is nothing to download. Otherwise the URL is tried in
				// order: a true pauseTask ends the click; a false one tries startTask, and only
				// when that is also false is a new task added. A true startTask shows the
				// already-downloaded toast.
				if((play_url == null) || play_url.equals(""))
                {
		            ToastUtil.showToast(LVClipsListActivity.this,
		            		LVClipsListActivity.this.getString(R.string.no_url_to_download));
            	} else {
    	            // Guards the index: size >= index + 1 is the same as nIndexOfRecord being a
    	            // valid position.
    	            if((listRecord != null) && (listRecord.size() >= (nIndexOfRecord + 1)))
                    {
    	                Record listRe = listRecord.get(nIndexOfRecord);
    	                cur_download_url = play_url;                	
    	                try {
	    	                if(downloadService.pauseTask(cur_download_url) == false)
	    	                {
	    	                	if(!downloadService.startTask(cur_download_url))
	    	                	{
			    	                long time = System.currentTimeMillis()/1000;
			    	                long create_time = time;
			    	                String video_duration = Long.toString(listRe.getFileDuration());
			    	                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			    	                int date = Integer.valueOf(sdf.format(new Date()));
			    	                // Task metadata comes from the playing clip: the duration as a
			    	                // decimal string, creation time in seconds, and today's date
			    	                // as a yyyyMMdd int. Only a successful add starts the two
			    	                // download animations, which stopDownload or the finished
			    	                // broadcast later end.
			    	                boolean res = downloadService.addTask(cur_download_url, 
			    	                					camera_id, camera_name,play_snapshot_url,play_start_date,0,create_time,video_duration,date);
			    	                if(res)
			    	                {
			    	                	// A missing app_version (a screen opened from a message)
			    	                	// counts as the old version.
			    	                	if(isNewYuntaiVersion())
			    	                	{
			    	                		resourceManager.setImageResource(
			    	                				iv_download, "yuntai_clip_download");
				    	                	resourceManager.setBackgroundDrawable(
				    	                			operation_download, "yuntai_clip_download_pro");
			    	                	} else {
			    	                		resourceManager.setImageResource(
				    	                			iv_download, "clip_download");
				    	                	resourceManager.setBackgroundDrawable(
				    	                			operation_download, "clip_download_pro");
			    	                	}
			    	                	LVClipsListActivity.this.downloading_drawable =
			    	                			(AnimationDrawable)iv_download.getDrawable();
			    	                	LVClipsListActivity.this.downloading_drawable.start();
			    	                	pro_downloading_drawable =
			    	                			(AnimationDrawable)operation_download.getBackground();
			    	                	pro_downloading_drawable.start();
			    	                }
			    	                LogUtil.info("LVClipsListActivityLog", "create new donwload task for " + cur_download_url
				    							+ " result: " + (res ? "success" : "failed"));
	    	                	} else {
	    	                		ToastUtil.showToast(LVClipsListActivity.this,
	    	                        		LVClipsListActivity.this.getString(R.string.video_download_has_downloaded_before));
	    	                	}
	    	                } else {
	    	                	//已经在下载列表中，不再重复创建
	    	                }
	    	            } catch (RemoteException e) {
							e.printStackTrace();
						}
                    }
                }}
			}
		});
		
		delete_btn = (ImageView)findViewById(R.id.delete_btn);
		delete_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				timeSelectedLayout.setVisibility(View.GONE);
				belowLayout.setVisibility(View.VISIBLE);
			}
		});
		
		time_gridview = (GridView) findViewById(R.id.time_gridview);
		// The grid adapter receives apiHandler; day selections are handled by case 200 of that
		// handler.
		this.timeAdapter = new LVTimeGridListAdapter(this, this.apiHandler);
		time_gridview.setAdapter(this.timeAdapter);
		
		// Deletes the clip that is playing, by source. Cloud deletes by clip id (reply 1035) and
		// local deletes by delete path (reply 1062). Local-through-cloud only runs on new-storage
		// devices, and operation_delete already refuses it on older ones.
		this.delete_ok_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	if((LVClipsListActivity.this.listRecord != null) && (LVClipsListActivity.this.listRecord.size() > 0))
		    	{
		    		Record record = LVClipsListActivity.this.listRecord.get(LVClipsListActivity.this.nIndexOfRecord);
		    		switch(LVClipsListActivity.this.enumCurClipsType)
		        	{
			    	    case OPERATION_CLOUD:
			    	    	{
			    	    		LVDeleteClipRequest req = new LVDeleteClipRequest(record.getClip_id());
			        			LVHttpResponse resp = new LVHttpResponse(1035);
			        			LVAPI.execute(LVClipsListActivity.this.apiHandler, req, resp);
			    	    	}
			    	    	break;
			    	    case OPERATION_LOCAL:
			    	    	{
				    	    	String delete_path = record.getDelete_path();
				    	    	LVDeleteLocalClipRequest req = new LVDeleteLocalClipRequest(delete_path);
				    	    	LVHttpResponse resp = new LVHttpResponse(1062);
				    			LVAPI.execute(LVClipsListActivity.this.apiHandler, req, resp);
			    	    	}
			    	    	break;
			    	    case OPERATION_LOCALCLOUD:
			    	    	{
			    	    		// On new-storage devices the local-through-cloud delete skips any
			    	    		// device request and goes straight to the cache removal and
			    	    		// cloud-side request in DeleteLocalClipFromCloud.
			    	    		if(isNewLocalStorgeVer())
			    	    		{
			    	    			DeleteLocalClipFromCloud();
			    	    		}				    	    		
			    	    	}
			    	    	break;
			    	}
		    	}
			}
		};
		this.delete_cancel_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		
		btn_cloud_clips = (Button)findViewById(R.id.cloud_clips);
		btn_cloud_clips.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Kept unclickable until a days reply re-enables it in apiHandler. Posting the
		    	// work with a 0 ms delay runs it after this click has returned.
		    	btn_cloud_clips.setClickable(false);
		    	apiHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Cloud access check. bSnowMan skips it. An intent-supplied record needs
						// only left_day > 0. Otherwise infoStatus must be "0" or "2" and left_day
						// positive. Example: infoStatus "2" with left_day 5 loads cloud days;
						// infoStatus "1" shows the purchase dialog; left_day 0 shows the renewal
						// dialog.
						if(bSnowMan)
						{
							enumCurClipsType = LVAPIConstant.OPERATION_TYPE.OPERATION_CLOUD;
					    	getCloudClipsDaysInfo();
				    		setCloudClickImages();
						} else {
							//云回放时,比较status及left_day状态
					    	if(firstPlay==1 && !bFirstPlayDone){//比较left_day状态
					    		if(left_day<=0) {
					    			NotifyServiceExpiration2();
								} else if(left_day>0) {
									enumCurClipsType = LVAPIConstant.OPERATION_TYPE.OPERATION_CLOUD;
									getCloudClipsDaysInfo();
						    		setCloudClickImages();
								}
					    	} else {//比较status及left_day状态；
					    		if(infoStatus.equals("0") || infoStatus.equals("2")){
									if(left_day<=0) {
										NotifyServiceExpiration2();
									} else if(left_day>0) {
										enumCurClipsType = LVAPIConstant.OPERATION_TYPE.OPERATION_CLOUD;
										getCloudClipsDaysInfo();
							    		setCloudClickImages();
									}
								} else {
									NotifyServiceExpiration1();
								}
					    	}
						}
		    		}
		    	}, 0);
		    	
		    }
		});
    	
		btn_local_clips = (Button)findViewById(R.id.local_clips);
		btn_local_clips.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	btn_local_clips.setClickable(false);
		    	apiHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
			    		//sdcard_status为0，3，4，5时本地录像可用
			    		if(firstPlay==1 && !bFirstPlayDone){//比较sdcard_status状态
					    		// Local access check. An intent-supplied record needs only a
					    		// usable sdcard_status ("0", "3", "4" or "5"); otherwise
					    		// infoStatus must also be "1" or "2". An empty localip sends the
					    		// query through the cloud (type 2), a known one to the device
					    		// (type 1).
					    		if(sdcard_status.equals("0") || sdcard_status.equals("4") 
					    			|| sdcard_status.equals("3")|| sdcard_status.equals("5")) {
					    		if(TextUtils.isEmpty(localip))
					    		{
					    		   getLocalClipsDaysInfo(2);
					    		   setLocalClickImages();
					    		} else {
								   getLocalClipsDaysInfo(1);
								   setLocalClickImages();
								}
								} else {
									NotifyServiceExpiration4();
								}
			    		} else {//比较status状态；
							if( (infoStatus.equals("1") || infoStatus.equals("2"))) {
								if(sdcard_status.equals("0") || sdcard_status.equals("4")||
										sdcard_status.equals("3") || sdcard_status.equals("5")){
									if(TextUtils.isEmpty(localip))
									{
										getLocalClipsDaysInfo(2);
										setLocalClickImages();
									} else {
										getLocalClipsDaysInfo(1);
										setLocalClickImages();
									}
								} else {
									NotifyServiceExpiration4();
								}
					    	} else {
					    		NotifyServiceExpiration3();
					    	}
						}
					}
		    	}, 0);
		    	
		    }
		});
        snapshotLayout = (LinearLayout) findViewById(R.id.snapshotLayout);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        loading = (ImageView) findViewById(R.id.loading);
        loading_text = (TextView) findViewById(R.id.loading_text);
        loading.setImageResource(R.drawable.loading);
        loadingDrawable = (AnimationDrawable) loading.getDrawable();
        returnImage = (RelativeLayout)findViewById(R.id.returnImage);
        returnImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In landscape, back returns to portrait and re-arms the angle listener 1 s later
				// through 103. In portrait it closes the screen, passing on a -1 result from the
				// last child activity.
				if(getResources().getConfiguration().orientation == 
						Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if (apiHandler != null) {
						apiHandler.sendEmptyMessageDelayed(103, 1000L);
					}
			    }else if(getResources().getConfiguration().orientation == 
			    		Configuration.ORIENTATION_PORTRAIT) {
			    	if(status==-1)
			    	{
			    		LVClipsListActivity.this.setResult(status);
			    	}
		        	finish();
			    }
			}
		});
        fillScreenImage = (ImageView) findViewById(R.id.fillScreenImage);
        layout_fillScreenImage = (RelativeLayout)findViewById(R.id.layout_fillScreenImage);
        layout_fillScreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
            	// Toggles between forced portrait and sensor landscape. It waits for initdone, set
            	// by message 120 about 3 s after resume.
            	if(initdone)
            	{
            		if(getResources().getConfiguration().orientation == 
    						Configuration.ORIENTATION_LANDSCAPE) {
    					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    			    }else if(getResources().getConfiguration().orientation == 
    			    		Configuration.ORIENTATION_PORTRAIT) {
    			    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    			    }
            		if (apiHandler != null) {
						apiHandler.sendEmptyMessageDelayed(103, 1000L);
					}
            	}
            }
        });
        snapshot1 = (ImageView) findViewById(R.id.snapshot1);
        snapshot2 = (ImageView) findViewById(R.id.snapshot2);
        snapshot3 = (ImageView) findViewById(R.id.snapshot3);
        snapshot4 = (ImageView) findViewById(R.id.snapshot4);
        snapshot5 = (ImageView) findViewById(R.id.snapshot5);
        time_pre = (LinearLayout) findViewById(R.id.time_pre);
        TextView preText = (TextView) findViewById(R.id.preText);
        resourceManager.setTextColorDrawable(preText, "btn_newclips_selctor");
        time_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four step controls are disabled before switching. Message 300, sent 500 ms
				// later, re-enables them; any earlier pending copy is dropped so the delay counts
				// from the last tap.
				time_pre.setClickable(false);
				btn_preclip.setClickable(false);
				time_next.setClickable(false);
				btn_nextclip.setClickable(false);
				playPreClip();
				if (apiHandler != null) {
					apiHandler.removeMessages(300);
					apiHandler.sendEmptyMessageDelayed(300, 500L);
				}
			}
		});
        time_select = (LinearLayout) findViewById(R.id.time_select);
        time_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeSelectedLayout.setVisibility(View.VISIBLE);
				belowLayout.setVisibility(View.GONE);    			    				    			
				// Re-reads the day list from slc on each open, so the grid shows whichever source
				// was loaded last and highlights nCurSelectedDay.
				mapListRecordDays = slc.getRecordDays(camera_id);
				timeAdapter.setListDays(mapListRecordDays, LVClipsListActivity.this.enumCurClipsType);
				timeAdapter.setSelectedPos(nCurSelectedDay);
				timeAdapter.notifyDataSetChanged();
			}
		});
        time_next = (LinearLayout) findViewById(R.id.time_next);
        TextView nextText = (TextView) findViewById(R.id.nextText);
        resourceManager.setTextColorDrawable(nextText, "btn_newclips_selctor");
        time_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				time_pre.setClickable(false);
				btn_preclip.setClickable(false);
				time_next.setClickable(false);
				btn_nextclip.setClickable(false);
				playNextClip();
				if (apiHandler != null) {
					apiHandler.removeMessages(300);
					apiHandler.sendEmptyMessageDelayed(300, 500L);
				}
			}
		});
        timeShow = (TextView) findViewById(R.id.timeShow);
        resourceManager.setTextColorDrawable(timeShow, "btn_newclips_selctor");
        timeShow.setText(getCurrentDate());
		mList = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		mList.add(mInflater.inflate(R.layout.new_zebra_clips_first, null));
		mList.add(mInflater.inflate(R.layout.new_zebra_clips_second, null));
		operationLayout.setAdapter(new LocalViewPagerAdapter(mList));
		operationLayout.setCurrentItem(0);
		operationLayout.setOnPageChangeListener(new LocalPageChangeListener());

		operation_live = (Button) mList.get(0).findViewById(R.id.operation_live);
		operation_live.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Live view needs camera info first. Without it, the info request (1013) goes out
				// and handleGetCameraInfoResponse sends 3012; with it, 3012 is sent at once with
				// the cached id, server, name and online flag.
				if(LVClipsListActivity.this.cameraInfoJsonObject == null)
				{
					LVClipsListActivity.this.showLoadingDrawable(false);
					LVClipsListActivity.this.bShowLoadingDrawable = false;
					showWaitProgress(
							true,
							"获取摄像头状态中,请稍候...",
							LVClipsListActivity.this.mVideoView);
					handleInternalGetCameraInfoRequest();
				} else {
	            	Message msg = apiHandler.obtainMessage(3012);
	                Bundle data = new Bundle();
	                data.putString("camera_id", LVClipsListActivity.this.camera_id);
	                data.putString("live_stream_server", LVClipsListActivity.this.live_stream_server);
	                data.putString("camera_name", LVClipsListActivity.this.camera_name);
	                data.putBoolean("camera_online", LVClipsListActivity.this.online);
	                msg.setData(data);
	                msg.sendToTarget();
	            }		
			}
		});
		operation_empty1_ = (Button) mList.get(1).findViewById(R.id.operation_empty1);
		operation_empty2_ = (Button) mList.get(1).findViewById(R.id.operation_empty2);
		operation_delete = (Button) mList.get(1).findViewById(R.id.operation_delete);
		operation_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// Besides the readable gate, local-through-cloud clips can be deleted only on
				// new-storage devices; older ones get a toast and no dialog. The dialog's OK runs
				// delete_ok_listener.
				if(LVClipsListActivity.this.readable.intValue() == 0)
				{
					ToastUtil.showToast(
							LVClipsListActivity.this.context,
							"录像不可看时，无法进行此操作，快去开通服务吧");
				} else if((!isNewLocalStorgeVer()) && (
						LVClipsListActivity.this.enumCurClipsType == LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD)) {
					ToastUtil.showToast(
							LVClipsListActivity.this.context,
							"本地录像远程情况下无法删除");
				} else {
					LVDialog deleteDialog = new LVDialog(LVClipsListActivity.this);
					deleteDialog.setTitle(getString(R.string.local_video_delete_title));      				
					deleteDialog.setMessage(getString(R.string.local_video_delete_hint));      				
	                deleteDialog.add2Button(getString(R.string.local_video_delete_ok), LVClipsListActivity.this.delete_ok_listener, 
	                		getString(R.string.local_video_delete_cancel), LVClipsListActivity.this.delete_cancel_listener);
	                deleteDialog.show();
	            }
			}});
		
		
		operation_printscreen = (Button) mList.get(0).findViewById(R.id.operation_printscreen);
		operation_printscreen.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				if(LVClipsListActivity.this.readable.intValue() == 0)
				{
					ToastUtil.showToast(
							LVClipsListActivity.this.context,
							"录像不可看时，无法进行此操作，快去开通服务吧");
				} else if(LVClipsListActivity.this.downloadService != null) {
					// Only one screenshot at a time. The flag is cleared by handleRecordStop on
					// success or by the failure paths in handleGetScreenShot and
					// addImageIntoMediaStore. A null downloadService makes the press do nothing,
					// since the target folder comes from it.
					if(LVClipsListActivity.this.getScreenshotInProcess)
					{
                		LogUtil.info("LVClipsListActivityLog", "get screenshot not finished");
					} else {
						LVClipsListActivity.this.getScreenshotInProcess = true;							
						LVClipsListActivity.this.showLoadingDrawable(true);
						
						if (apiHandler != null) {
							apiHandler.sendEmptyMessage(101);
						}
					}
				}
			}
		});
		
		operation_soundoff = (Button) mList.get(0).findViewById(R.id.operation_soundoff);
		operation_soundoff.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				if(LVClipsListActivity.this.readable.intValue() == 0)
				{
					ToastUtil.showToast(
							LVClipsListActivity.this.context,
							"录像不可看时，无法进行此操作，快去开通服务吧");
				} else {
					LVClipsListActivity.this.soundOn = !LVClipsListActivity.this.soundOn;
					if(isNewYuntaiVersion())
					{
						resourceManager.setBackgroundDrawable(operation_soundoff, LVClipsListActivity.this.soundOn ? "yuntai_newclips_soundoff" : "yuntai_newclips_sound");
					} else {	
						resourceManager.setBackgroundDrawable(operation_soundoff, LVClipsListActivity.this.soundOn ? "newclips_soundoff" : "newclips_sound");
					}
				  AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				  audioManager.setStreamMute(AudioManager.STREAM_MUSIC, soundOn? false : true);
				}
			}
		});
		operation_download = (Button) mList.get(1).findViewById(R.id.operation_download);
		operation_download.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				iv_download.performClick();
			}
		});
		clips_share_layout = (LinearLayout) findViewById(R.id.clips_share_layout);
		operation_share = (RelativeLayout) mList.get(0).findViewById(R.id.operation_share);
		clips_share_layout.setVisibility(View.GONE);
		operation_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(LVClipsListActivity.this.readable.intValue() == 0)
				{
					ToastUtil.showToast(
							LVClipsListActivity.this.context,
							"录像不可看时，无法进行此操作，快去开通服务吧");
				} else {
					clips_share_layout.setVisibility(View.VISIBLE);
					clips_share_layout.bringToFront();
					showShareLayout = true;
				}
			}
		});

		red_guide = (ImageView) mList.get(0).findViewById(R.id.red_guide);
		juageGuideState();
		clips_share_tv = (TextView)findViewById(R.id.clips_share_tv);
		clips_share_tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				clips_share_layout.setVisibility(View.GONE);
				showShareLayout = false;
			}});

		layout_pengyouquan = (LinearLayout)findViewById(R.id.layout_pengyouquan);
		layout_weixin = (LinearLayout)findViewById(R.id.layout_weixin);
		layout_weibo = (LinearLayout)findViewById(R.id.layout_weibo);
		layout_qq = (RelativeLayout) findViewById(R.id.layout_qq);
		// The campaign entry (layout_qq) is shown only when g_bShowADLinkModule is set.
		if(!LVAPIConstant.g_bShowADLinkModule)
		{
			layout_qq.setVisibility(View.GONE);
		} else {
			layout_qq.setVisibility(View.VISIBLE);
		}
		
		tv_join_campaign = (TextView) findViewById(R.id.tv_join_campaign);
		
		share_red_guide = (ImageView) findViewById(R.id.share_red_guide);
		share_red_guide.setVisibility(View.GONE);
		juageShareGuideState();
		layout_pengyouquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// share(nType, nWXType): nType 2 with model 1 or 0 for the first two entries,
				// nType 1 with -1 for the third. Both values travel as response extras to
				// handleCreateClipDirectLinkResponse.
				share(2, 1);
			}
		});
		
		layout_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(2, 0);
			}
		});
		
		layout_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(1, -1);
			}
		});
		
		layout_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joining needs a cloud clip id. An empty list or a clip without an id stops with
				// a toast; otherwise the 1097 request goes out and handlePermanentPreservation
				// opens the join screen.
				if((listRecord == null) || (listRecord.size() <= 0))
				{
	            	ToastUtil.showToast(LVClipsListActivity.this,
	                        LVClipsListActivity.this.getString(R.string.cannot_join_campaign));
					return;
				}
				String clip_id = getCurPlayClipId();
				if((clip_id == null) || (clip_id.equals("")))
				{
	            	ToastUtil.showToast(LVClipsListActivity.this,
	                        LVClipsListActivity.this.getString(R.string.cannot_join_campaign_local));
					return;
				}
		    	LVGetPermanentpreservationClipurl req = new LVGetPermanentpreservationClipurl(
		    			user_id, clip_id);
			    LVHttpResponse resp = new LVHttpResponse(1097);
				LVAPI.execute(
						LVClipsListActivity.this.apiHandler, req, resp);
			}
		});
		
		dividingruler = (DividingRuler) findViewById(R.id.dividingruler);
		dividingruler.setValueChangeListener(new DividingRuler.ValueChangeListener() {  
			@Override
			public void onValueChanged(float value, int nActionType) {
				// nActionType 1 marks the end of a drag. Seeking waits 1 s through message 105,
				// and every new ruler event cancels the pending one, so only the final rest
				// position is played. Example: value 615.7 gives arg1 615, which is minute 10:15
				// of the day.
				if(nActionType == 1) {
					LogUtil.info("LVClipsListActivityLog", "scrollend  value值为：" + Float.toString(value));
					if (!bScreenLandscape) {
						showSnapsByValue(value);
					}
	            		            	
					bScrollingRuler = true;
					//停留一段时间后再seekto
					if (apiHandler != null) {
						apiHandler.removeMessages(105);
						Message message = apiHandler.obtainMessage();
						message.what = 105;
						message.arg1 = (int)value;
						apiHandler.sendMessageDelayed(message, 1000L);
					}
				} else {
					LogUtil.info("LVClipsListActivityLog", "moving  value值为：" + Float.toString(value));
					bScrollingRuler = true;
					apiHandler.removeMessages(105);
					apiHandler.removeMessages(3019);
					if (!bScreenLandscape) {
						showSnapsByValue(value);
					}
				}
			}
        }); 
		playback_seek_bar = (SeekBar) findViewById(R.id.playback_seek_bar);
		playback_seek_bar.setOnSeekBarChangeListener(
				new android.widget.SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar bar) {
					        try {
					        	LogUtil.info("LVClipsListActivityLog", 
					        		"playback_seek_bar try to seek to pos : " + ((int) 
					        				(bar.getProgress() * 1.0 / bar.getMax() * mVideoView.getDuration()))
					        				+ " at bar pos: " + bar.getProgress());
								// Maps the bar to a position: progress / max * duration. Example:
								// max 1000, progress 250, duration 600000 ms gives 150000 ms. The
								// play button stays disabled until onSeekComplete or a buffering
								// end.
								mVideoView.seekTo((int) (bar.getProgress() * 1.0 / 
										bar.getMax() * mVideoView.getDuration()), 0);
								play_state.setClickable(false);
								showLoadingDrawable(true);
								} catch (Exception e) {
								}
					}
					@Override
					public void onStartTrackingTouch(SeekBar arg0) 
					{
						// While the thumb is being dragged, the progress tick (3013) would
						// overwrite it and 3019 would hide the controls, so both are cancelled.
						// onSeekComplete restarts them.
						if (apiHandler != null) {
							apiHandler.removeMessages(3013);
						}
						if (apiHandler != null) {
							apiHandler.removeMessages(3019);
						}
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
					{					
						if(apiHandler!=null){
							apiHandler.removeMessages(3013);
						}
						if (apiHandler != null) {
							apiHandler.removeMessages(3019);
						}
					}
				});
		play_eof_restart = (ImageView)findViewById(R.id.play_eof_restart);
		play_eof_restart.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				bPlaying = !bPlaying;
				playStateChange(bPlaying);
			}
		});
        right_commands_layout = (LinearLayout) findViewById(R.id.right_commands_layout);
        left_commands_layout = (LinearLayout) findViewById(R.id.left_commands_layout);

		/**
		 * 绑定下载service
		 */
		downloadingServiceConn = new ServiceConnection(){
			@Override
			public void onServiceConnected(ComponentName arg0, IBinder arg1) {
				// On connection, if cur_download_url is set and pauseTask returns true for it, the
				// download icons are put back to their idle images.
				downloadService = DownloadService.DownloadServiceStub.asInterface(arg1);
				try {
					if((cur_download_url != null) && downloadService.pauseTask(cur_download_url))
					{
		                if(isNewYuntaiVersion())
		                {
		                	resourceManager.setImageResource(iv_download, "yuntai_newclips_download_landsp");
		                	resourceManager.setBackgroundDrawable(operation_download, "yuntai_newclips_download");
		                } else {
		                	resourceManager.setImageResource(iv_download, "newclips_download_landsp");
		                	resourceManager.setBackgroundDrawable(operation_download, "newclips_download");
		                }
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				LogUtil.info("LVClipsListActivityLog", "download service connected");
			}
			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				downloadService = null;
				LogUtil.info("LVClipsListActivityLog", "download service unconnected");
			}		
		};
		bindService(new Intent(LVClipsListActivity.this, LVClipDownloadService.class), downloadingServiceConn,
				Context.BIND_AUTO_CREATE);
		
		downloadFinishedReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				LogUtil.info("LVClipsListActivityLog", "zebra for clip activity get download finished broadcast");
				// Only a broadcast whose download_url equals the clip this screen started
				// downloading, while its animation exists, stops the animations.
				if((arg1.getStringExtra("download_url") != null)
						&& (LVClipsListActivity.this.downloading_drawable != null) && arg1.getStringExtra(
						"download_url").equals(LVClipsListActivity.this.cur_download_url))
				{
					LogUtil.info("LVClipsListActivityLog", "zebra for clip activity get download finished broadcast with url " + arg1.getStringExtra("download_url"));
	                LVClipsListActivity.this.stopDownload();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("Lelink2.LVClipDownloadService.downloadFinished");
		registerReceiver(downloadFinishedReceiver, filter);
	}

    private void handlePermanentPreservation(Message msg) {
        // Needs the success pair and both a video and an image path. The link_id is kept for
        // onActivityResult, which deletes the link when the join screen returns result 0 for
        // request 100.
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            LVHttpResponse resp = (LVHttpResponse) msg.obj;
            JSONObject result = resp.getJSONData().optJSONObject("link");
            String video_url = result.optString("video_path");
            String img_url = result.optString("image_path");
            link_id = result.optString("link_id");
            if(video_url != null && video_url.length() > 0 && img_url != null && img_url.length() > 0) {
                Intent intent = new Intent(LVClipsListActivity.this, LVJionInActivity.class);
                intent.putExtra("user_id", user_id);
                intent.putExtra("video_url", video_url);
                intent.putExtra("play_snapshot_url", img_url);
                startActivityForResult(intent, 100);
            }
            else {
                ToastUtil.showToast(this, getString(R.string.cannot_join_campaign));
            }
        }
        else {
            ToastUtil.showToast(this, getString(R.string.cannot_join_campaign));
        }
    }

    private void juageGuideState() {
        boolean isFirstGuide = LVUtil.juageShowGuide(this);
        // The red guide animation starts only when LVUtil.juageShowGuide says the guide should
        // still be shown.
        if (!isFirstGuide) {
            red_guide.setVisibility(View.GONE);
        } else {
            red_guide.setVisibility(View.VISIBLE);
            red_guide.setImageDrawable(getResources().getDrawable(R.drawable.red_guide));
            redguide_drawable = (AnimationDrawable) red_guide.getDrawable();
            redguide_drawable.start();
        }
    }

    private void juageShareGuideState() {

        boolean isFirstGuide = LVUtil.juageShowGuide(this);
        if (!isFirstGuide) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (task != null) {
                task.cancel();
                task = null;
            }
            tv_join_campaign.setVisibility(View.VISIBLE);
            tv_join_campaign.setTextColor(Color.parseColor("#ff585858"));
        } else {
            // The blink is created only once. Every 300 ms the Timer thread flips the campaign
            // text between red and transparent through runOnUiThread, since views may only be
            // changed on the main thread.
            if (timer == null || task == null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (change) {
                                    change = false;
                                    tv_join_campaign.setTextColor(Color.TRANSPARENT);
                                } else {
                                    change = true;
                                    tv_join_campaign.setTextColor(Color.RED);
                                }
                            }
                        });
                    }
                };
                timer = new Timer();
                timer.schedule(task, 1, 300);
            }
        }
    }

    private void stopDownload() {
        if (downloading_drawable != null) {
            downloading_drawable.stop();
            if (isNewYuntaiVersion())
                resourceManager.setImageResource(iv_download, "yuntai_newclips_download_landsp");
            else
                resourceManager.setImageResource(iv_download, "newclips_download_landsp");

        }
        if (pro_downloading_drawable != null) {
            pro_downloading_drawable.stop();
            if (isNewYuntaiVersion())
                resourceManager.setBackgroundDrawable(operation_download, "yuntai_newclips_download");
            else
                resourceManager.setBackgroundDrawable(operation_download, "newclips_download");
        }
    }

    private String getCurrentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        // Keeps only the month and day from the yyyyMMdd string (characters 4 to 6 and 6 to 8),
        // joined with the same suffixes that formatDay uses.
        str = str.substring(4, 6) + "月" + str.substring(6, 8)
                + "日";
        return str;
    }


    private void findCloseToRulerAndPlay(float fValue) {
        if (listRecord != null && listRecord.size() > 0) {
            LogUtil.info("LVClipsListActivityLog", "LVClips findCloseToRulerAndPlay fValue=" + fValue + "  listRecord.size= " + listRecord.size());

            // Walks from the last index toward 0 and picks the first clip whose last minute
            // reaches the ruler value. If none does, it ends at index 0. Example: clips starting
            // at minutes 600 (5 min, so last minute 604) and 700; value 602 selects the 600 clip,
            // while a value before every clip selects the last index.
            for (int i = listRecord.size() - 1; i >= 0; i--) {
                Record record = listRecord.get(i);

                java.util.Date date1 = record.getStartDate();
                // Last minute = start hour * 60 + start minute + duration in minutes - 1, so a
                // 5-minute clip at 10:00 covers minutes 600 to 604.
                float dateMinute = date1.getHours() * 60 + date1.getMinutes() + record.getnFileDurMinute() - 1;
                if (dateMinute >= fValue || ((dateMinute < fValue) && i == 0)) {

                    LogUtil.info("LVClipsListActivityLog", "LVClips findCloseToRulerAndPlay setRecordToPlay参数" + i);
                    setRecordToPlay(i);
                    break;
                }

            }

        }
    }

    /**
     * 开始监听屏幕方向变化
     */
    private final void startListener() {
        // Detects a real rotation while portrait is forced. The first reading after a reset (-2)
        // becomes the baseline; once the smaller angle to it exceeds 30 degrees, the screen goes
        // to full-sensor orientation and the listener turns itself off. Example: baseline 350 and
        // reading 10 give |340|, taken as 20, so nothing happens.
        mOrientationListener = new OrientationEventListener(LVClipsListActivity.this) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (startRotation == -2) {
                    startRotation = rotation;
                }

                // 检测实际转动角度
                int tempRotation = Math.abs(startRotation - rotation);
                // 取两个角度之间较小的夹角
                tempRotation = tempRotation > 180 ? 360 - tempRotation : tempRotation;

                if (tempRotation > 30) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    disable();
                }

            }
        };
        // Both branches force portrait and drop any pending 103; only the auto-rotate case enables
        // the listener. onResume has just set isLockOrientation to 0, so on resume the listener
        // starts disabled until message 120.
        if (isLockOrientation == 0) {
            mOrientationListener.disable();
            apiHandler.removeMessages(103);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            mOrientationListener.enable();
            apiHandler.removeMessages(103);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 播放下一段(日期小于当前日期)
     */
    private void playNextClip() {
        // Next moves toward index 0. At index 0 there is no following clip on this day, and a
        // toast is shown.
        if (listRecord != null && listRecord.size() > 0) {
            // 点击下一段，设置下一段的位置变量
            if (nIndexOfRecord <= 0) {
                ToastUtil.showToast(context, "当天没有下一段录像信息！");
                return;
            } else {
                nIndexOfRecord--;
                setRecordToPlay(nIndexOfRecord);
            }
        }
    }

    /**
     * 播放上一段(日期大于当前日期)
     */
    private void playPreClip() {

        if (listRecord != null && listRecord.size() > 0) {

            // Previous moves toward the end of the list; the last index is the earliest clip of
            // the day.
            if (nIndexOfRecord >= listRecord.size() - 1) {
                ToastUtil.showToast(context, "当天没有上一段录像信息！");
                return;
            } else {
                nIndexOfRecord++;
                setRecordToPlay(nIndexOfRecord);
            }
        }
    }

    private void initScrollBar() {
        // Pinch zoom for the landscape video. onScaleBegin records the finger point and the same
        // point as a fraction of the enlarged view: (scroll + finger) / layout size. Example:
        // scroll 200, finger 300, width 1000 gives 0.5. onVideoViewLayout uses that fraction to
        // keep the point fixed.
        mZoomDetector = new ZoomViewDetector(new ZoomDetectorHost() {
            @Override
            public Context getContext() {
                return LVClipsListActivity.this;
            }

            @Override
            public void onScaleBegin(float scaleOrigionX, float scaleOrigionY) {
                if (!bUseZoom) return;

                mPivotPoint.x = scaleOrigionX;
                mPivotPoint.y = scaleOrigionY;
                mIsZooming = true;

                float factor = mZoomFactor;
                float doffx = scrollViewSurface.getScrollX();
                float doffy = mVideoScrollView.getScrollY();
                float dwidth = scrollViewSurface.getWidth();
                float dheight = mVideoScrollView.getHeight();
                float mmaxx = scrollViewSurface.getMaxScrollAmount();
                float mmaxy = mVideoScrollView.getMaxScrollAmount();

                RelativeLayout.LayoutParams lypm = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();

                mPivotView.x = (doffx + scaleOrigionX) / lypm.width;
                mPivotView.y = (doffy + scaleOrigionY) / lypm.height;

                Log.i("LVClipsListActivityLog", "F=" + factor + " S=" + (int) doffx + "," + (int) doffy + " D=" + (int) dwidth + "x" + (int) dheight + " X=" + (int) scaleOrigionX + "," + (int) scaleOrigionY + " M=" + (int) mmaxx + "," + (int) mmaxy + " " + "L=" + lypm.width + "," + lypm.height + " V=" + mPivotView.x + "," + mPivotView.y);
            }

            @Override
            public void onZoomView(float scaleFactor, float scaleDeltaX, float scaleDeltaY) {
                if (!bUseZoom) return;
                // Resizes from the base size saved by the orientation layout, not from the current
                // size, so the factor is absolute. Example: base width 1920 and factor 1.5 give
                // 2880.
                mZoomFactor = scaleFactor;
                float factor = mZoomFactor;

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();

                float width = (int) (mVideoViewWidth * factor);
                float height = (int) (mVideoViewHeight * factor);

                layoutParams.height = (int) height;
                layoutParams.width = (int) width;
                mVideoView.setLayoutParams(layoutParams);

            }

            @Override
            public void onScaleEnd() {
                mIsZooming = false;
            }
        });
    }

	private void initZebraPlayerView() {
		scrollViewSurface = (HorizontalScrollView) findViewById(R.id.scrollview_surface);
		mVideoScrollView = (ObservableScrollView) findViewById(R.id.scrollVertical);
		initScrollBar();
		shiye = (ImageView) findViewById(R.id.shiye);

		scrollViewSurface.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch reaches the zoom detector first. Returning false leaves normal
				// horizontal scrolling to the scroll view.
				mZoomDetector.onTouchEvent(event);
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE: {
						// In portrait the wider-than-screen video is split into seven pan bands of
						// width Range, each with its own shiye image. Example: Range 74 and
						// scrollX 230 give band 4 (222 to 296), so shiye_4 is used. Any pan also
						// stops setProtraitView from re-centring.
						float scrollX = scrollViewSurface.getScrollX();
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
				return false;
			}
		});

		mVideoView = (LVZebraPlayerView) findViewById(R.id.surfaceView);
		mVideoView.mClipActivity = this;

		setVideoViewParams();

		mVideoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored on unreadable clips. In landscape they toggle the controls,
				// arming a 10 s hide when shown; in portrait they toggle play and pause.
				if (readable != 0) {
					if (bScreenLandscape) { // 水平放置
						if (isControlLayoutShowing()) {
							showControlLayout(false);
							apiHandler.removeMessages(3019);
						} else {
							showControlLayout(true);
							// 同时延时发送一个隐藏控制按钮的消息
							if (apiHandler != null) {
								apiHandler.removeMessages(3019);
								apiHandler.sendEmptyMessageDelayed(3019,
										Show_Play_Control_Interval);
							}
						}
					} else {
						bPlaying = !bPlaying;
						playStateChange(bPlaying);
					}
				}
			}
		});

		mVideoView.setOnErrorListener(new IPlayer.OnErrorListener() {
			@Override
			public boolean onError(IPlayer arg0, int arg1, int arg2) {
				// After an error, the camera info is asked for (1075) so
				// handleGetCameraOnlineResponse can tell an offline camera from a network fault.
				// That reply also marks the clip as failed.
				if (apiHandler != null) {
					apiHandler.removeMessages(3013);
					LogUtil.info("zebraPlayerView", "arg1: " + arg1 + " arg2: " + arg2);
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
				LogUtil.info("zebraPlayerView", "on Info: arg1 : " + arg1 + " arg2: " + arg2);
				return false;
			}
		});

		mVideoView.setOnPreparedListener(new IPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(IPlayer arg0) {
				// A clip that is ready clears the error and drag flags, re-enables play, closes
				// the day grid and hides the loading spinner, so a prepared clip always starts in
				// a clean state.
				bPlaying = true;
				bPlayError = false;
				bScrollingRuler = false;
				play_state.setClickable(true);
				if (isNewYuntaiVersion()) {
					resourceManager.setImageResource(play_state, "yuntai_newclips_pause_landsp");
				} else {
					resourceManager.setImageResource(play_state, "newclips_pause_landsp");
				}
				belowLayout.setVisibility(View.VISIBLE);
				timeSelectedLayout.setVisibility(View.GONE);
				showLoadingDrawable(false);

				LogUtil.info("LVClipsListActivityLog", "playbak_seek_bar on prepared");
				playStarted = true;
				if (bScreenLandscape) {
					playback_seek_bar.setVisibility(View.VISIBLE);
					// Moves the bar to the resume position. Example: max 1000, restartPos 30000
					// ms, duration 120000 ms gives 250.
					playback_seek_bar
							.setProgress((int) (playback_seek_bar.getMax() * 1.0 * restartPos / mVideoView.getDuration()));
					right_commands_layout.setVisibility(View.VISIBLE);
					left_commands_layout.setVisibility(View.VISIBLE);
				}
				// Restarts the 1 s progress tick half a second from now, and the 10 s control-hide
				// timer.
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
				LogUtil.info("LVClipsListActivityLog", "mediaplayer on seek complete");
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
				LogUtil.info("LVClipsListActivityLog", "on buffering start");
				if (bShowLoadingDrawable)
					showLoadingDrawable(true);
			}

			@Override
			public void onBufferingEnd(IPlayer arg0) {
				LogUtil.info("LVClipsListActivityLog", "on buffering end");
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
				// A finished clip advances to the next one (toward index 0) unless the user has
				// been dragging the ruler. At index 0 the timers stop and the bar and label show
				// the full length.
				if (bScrollingRuler) {
					play_eof_restart.setVisibility(View.VISIBLE);
				} else {
					if (nIndexOfRecord > 0) {
						// 视频播放完后开始播放新的录像
						nIndexOfRecord--;
						setRecordToPlay(nIndexOfRecord);
					} else {
						ToastUtil.showToast(context, "已经播放到今天最后一段录像！");
						if (apiHandler != null) {
							apiHandler.removeMessages(3013);
							apiHandler.removeMessages(3019);
						}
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

	private void handleGetCameraOnlineResponse(Message msg) {
		// Either outcome leaves the clip stopped: landscape shows the play icon and portrait the
		// restart button. bPlayError makes the next play press skip to the next clip.
		if (validAPIResponseMessage(msg)) {
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			try {
				cameraInfoJsonObject = resp.getJSONData().getJSONObject("camera");
				if (cameraInfoJsonObject != null) {
					live_stream_server = cameraInfoJsonObject.optString("cameraInfoJsonObject", null);
					online = "Y".equals(cameraInfoJsonObject.optString("is_online", null));
					if (!online) {
						ToastUtil.showToast(context, "摄像头不在线，请您稍后再试");
					} else {
						ToastUtil.showToast(context, "网络异常，请您稍后再试");
					}
				}
			} catch (JSONException e) {
			}
		} else {
			ToastUtil.showToast(context, "网络异常，请您稍后再试");
		}
		if (bScreenLandscape) {
			resourceManager.setImageResource(play_state, "newclips_play_landsp");
		} else {
			play_eof_restart.setVisibility(View.VISIBLE);
		}
		bPlaying = false;
		bPlayError = true;
	}

	/**
	 * Cloud path: days (1073) go to handleCloudClipsDays, which fills slc and picks a day. That
	 * day's clips are requested (1074), and handleCloudClipsByDay parses them and calls
	 * initPlayer.
	 */
	private void getCloudClipsDaysInfo() {
		play_eof_restart.setVisibility(View.INVISIBLE); // 先隐藏，读取到再显示
		play_state.setClickable(false);
		showLoadingDrawable(true, "正在加载云端录像");
		LVCloudClipsDaysRequest req = new LVCloudClipsDaysRequest(camera_id);
		LVHttpResponse resp = new LVHttpResponse(1073, 1);
		LVAPI.execute(apiHandler, req, resp);
	}

	private void handleCloudClipsDays(Message msg) {
		showLoadingDrawable(false); // 隐藏加载框
		if (msg.arg1 == 200 && msg.arg2 == 2000) { // 抓取录像信息成功
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			JSONObject result = resp.getJSONData();
			slc.initalizeDays(camera_id, result.toString(), LVAPIConstant.OPERATION_TYPE.OPERATION_CLOUD);
			// getCurSelectedDay picks the intent record's day or the first listed day, and returns
			// false when no valid yyyyMMdd day exists.
			if (!getCurSelectedDay()) {
				ToastUtil.showToast(this, "未查询到云端录像！");
			} else {
				getCloudClipsByDay(strCurSelectedDay);
			}
		} else {
			ToastUtil.showToast(this, "读取录像信息失败！");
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
			ToastUtil.showToast(this, "读取录像信息失败！");
			// A failed day load still marks the first-play lookup as finished, so a later load
			// does not search for the intent record again.
			bFirstPlayDone = true;
		}
	}

	// 获得本地录像的天数
	private void getLocalClipsDaysInfo(int nType) {
		play_eof_restart.setVisibility(View.INVISIBLE); // 先隐藏，读取到再显示
		play_state.setClickable(false);

		// Type 1 asks the device at localip directly (1067). Any other type goes through the
		// cloud, using the newer IPC request (1130) on new-storage devices and the older one
		// (1069) otherwise. enumCurClipsType is set here so later day changes use the same route.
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
		// Only arg1 200 with arg2 2000 is treated as a day list. arg2 404 and 401 have their own
		// toasts, and other arg2 values under arg1 200 show nothing.
		if (msg.arg1 == 200) {
			// 读取录像信息成功
			if (msg.arg2 == 2000) {
				slc.initalizeDays(camera_id, xmlClips, LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL);
				if (!getCurSelectedDay()) {
					ToastUtil.showToast(this, "未查询到本地录像！");
				} else {
					getLocalClipsByDayFromLocal(strCurSelectedDay);
				}
			} else {
				// 当存储卡不存在的时候
				if (msg.arg2 == 404) {
					ToastUtil.showToast(this, "未检测到存储卡！");
				} else {// 当存储卡没有准备好的时候
					if (msg.arg2 == 401) {
						ToastUtil.showToast(this, "存储卡未就绪！");
					}
				}
			}
		} else {
			ToastUtil.showToast(this, "无录像信息");
		}
	}

	private void handleLocalClipsDaysFromCloud(Message msg) {
		showLoadingDrawable(false); // 隐藏加载框
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			JSONObject result = resp.getJSONData();
			slc.initalizeDays(camera_id, result.toString(), LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);
			if (!getCurSelectedDay()) {
				ToastUtil.showToast(this, "未查询到本地录像！");
			} else {
				timeShow.setText(formatDay(strCurSelectedDay));
				getLocalClipsByDayFromCloud(strCurSelectedDay);
			}
		} else {
			ToastUtil.showToast(this, "无录像信息！");
		}
	}

	private void handleLocalIPCClipsDaysFromCloud(Message msg) {
		showLoadingDrawable(false); // 隐藏加载框
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			JSONObject result = resp.getJSONData();
			// The extra true argument selects slc's parsing for the newer IPC day format.
			slc.initalizeDays(camera_id, result.toString(), LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD, true);
			if (!getCurSelectedDay()) {
				ToastUtil.showToast(this, "未查询到本地录像！");
			} else {
				timeShow.setText(formatDay(strCurSelectedDay));
				getLocalIPCClipsByDayFromCloud(strCurSelectedDay);
			}
		} else {
			ToastUtil.showToast(this, "无录像信息！");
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

    private void getLocalClipsByDayFromCloud(String strSearchDay) {
        play_eof_restart.setVisibility(View.INVISIBLE);
        play_state.setClickable(false);

        showLoadingDrawable(true, "正在加载本地录像");
        LVLocalClipsDaysByDayFromCloudRequest req = new LVLocalClipsDaysByDayFromCloudRequest(camera_id, strSearchDay);
        LVHttpResponse resp = new LVHttpResponse(1070, 1);
        LVAPI.execute(apiHandler, req, resp);
    }

    private void getLocalIPCClipsByDayFromCloud(String strSearchDay) {
        play_eof_restart.setVisibility(View.INVISIBLE);
        play_state.setClickable(false);
        showLoadingDrawable(true, "正在加载本地录像");

        // The new-storage per-day request needs a file name that slc kept from the days reply, so
        // this only works after handleLocalIPCClipsDaysFromCloud has filled slc.
        String xml_id = this.slc.getXmlZipfilename(camera_id, strSearchDay);
        LVLocalIPCClipsOneDayFromCloudRequest req = new LVLocalIPCClipsOneDayFromCloudRequest(camera_id, xml_id, strSearchDay);
        LVHttpResponse resp = new LVHttpResponse(1131, 2);
        LVAPI.execute(apiHandler, req, resp);
    }

    private void handleLocalClipsByDayFromLocal(Message msg) {
        LVHttpResponse resp = (LVHttpResponse) msg.obj;
        String xmlClips = resp.getTextData();

        // Only arg1 is checked here, unlike the cloud-side handlers that also require arg2 2000.
        // The text body is then parsed with the format that isNewLocalStorgeVer selects.
        if (msg.arg1 != 200) {
            showLoadingDrawable(false);
            ToastUtil.showToast(this, "读取录像信息失败！");
            bFirstPlayDone = true;
        } else {
            //新版本地存储格式使用另一种解析方式
            if (isNewLocalStorgeVer()) {
                slc.analyClipsByDay(camera_id, xmlClips, LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL, true);
            } else {
                slc.analyClipsByDay(camera_id, xmlClips, LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL);
            }
            showLoadingDrawable(false);
            initPlayer(LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL);
        }
    }

    private void handleLocalClipsByDayFromCloud(Message msg) {
        LVHttpResponse resp = (LVHttpResponse) msg.obj;

        if (msg.arg1 != 200 || msg.arg2 != 2000) {
            showLoadingDrawable(false);
            ToastUtil.showToast(this, "读取录像信息失败！");
            bFirstPlayDone = true;
        } else {
            slc.analyClipsByDay(camera_id, resp.getJSONData().toString(), LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);
            showLoadingDrawable(false);
            initPlayer(LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);
        }
    }

    private void handleLocalIPCClipsByDayFromCloud(Message msg) {
        LVHttpResponse resp = (LVHttpResponse) msg.obj;

        if (msg.arg1 != 200) {
            showLoadingDrawable(false);
            ToastUtil.showToast(this, "读取录像信息失败！");
            bFirstPlayDone = true;
        } else {
            // This reply is read as binary data, not JSON or text, before slc parses it.
            slc.analyClipsByDay(camera_id, resp.getBinaryData(), LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);
            showLoadingDrawable(false);
            initPlayer(LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);
        }
    }


    /**
     * Loads strCurSelectedDay's list from slc. The intent record is searched only on the first
     * load; not finding it falls back to index 0 with a toast. Every later load starts at index 0.
     */
    private void initPlayer(LVAPIConstant.OPERATION_TYPE type) {
        listRecord = this.slc.getRecordListByDay(camera_id, strCurSelectedDay);
        if(listRecord==null){
            Log.e("ddd","ddd");
        }
        if (listRecord != null && listRecord.size() > 0) {
            if (firstPlay == 1 && !bFirstPlayDone) {
                nIndexOfRecord = findRecordIndex(curRecord);
                if (nIndexOfRecord < 0) {
                    ToastUtil.showToast(this, "未找到您想查看的录像，为您播放其它录像");
                    nIndexOfRecord = 0;
                }
                bFirstPlayDone = true;
            } else
                nIndexOfRecord = 0;

            setRecordToPlay(nIndexOfRecord);
        } else {
            ToastUtil.showToast(this, "无录像信息！");
            bFirstPlayDone = true;
        }
    }

    private Integer findRecordIndex(Record record) {
        if (null == listRecord || 0 >= listRecord.size())
            return -1;

        for (int i = 0; i < listRecord.size(); i++) {
            Record posRecord = listRecord.get(i);
            // A record matches only when both the file path and the duration are equal.
            if (posRecord.getFilePath().equals(record.getFilePath()) && posRecord.getFileDuration() == record.getFileDuration())
                return i;
        }

        return -1;
    }
    private void handleDeviceLocalMediaReady(Message msg) {
        LVHttpResponse resp = (LVHttpResponse) msg.obj;

        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            if(listRecord==null){
                Log.e("ddd","ddd");
            }
            // The device has made the file available; the index travelled with the request as the
            // "Index" extra, so the clip chosen at request time is played.
            switchRecordToPlay(resp.getIntExra("Index"));
        } else if (msg.arg1 == 200 && msg.arg2 == 5012) {
            ToastUtil.showToast(this, "请求超时,请重试!");
        } else if (msg.arg1 == 200 && msg.arg2 == 5004) {
            ToastUtil.showToast(this, "摄像机暂时无法访问，稍后重试!");
        } else if (msg.arg1 == 200 && msg.arg2 == 5008) {
            ToastUtil.showToast(this, "当前录像通道忙，请重试");
        } else if (msg.arg1 == 200 && msg.arg2 == 5014) {
            ToastUtil.showToast(this, "摄像机文件上传中断，请重试");
        } else if (msg.arg1 == 200 && msg.arg2 == 5010) {
            ToastUtil.showToast(this, "服务器异常，请重试");
        } else {
            ToastUtil.showToast(this, "获取录像异常，请重试");
        }
    }

    private void setRecordToPlay(int nIndex) {
        Record listRe = listRecord.get(nIndex);
        String strurl = listRe.getDownload_url();
        Date date = listRe.getStartDate();
        // The ruler is moved at once to the clip's start minute, before any device preparation.
        // Example: 14:30 gives 870.
        int nMinute = date.getHours() * 60 + date.getMinutes();
        this.dividingruler.setValue(nMinute);

        this.dividingruler.setRecordList(new ArrayList<RecordInfo>(listRecord));

        //如果是设备本地接口拉到的录像，要先从设备拉取数据到本地的web端口
        if (strurl.contains(LVAPIConstant.SiriusServer_Address)) {
            // URLs containing SiriusServer_Address must first be prepared on the device. A pending
            // 1133 reply and any still-running preparation thread are dropped, so only the latest
            // request can switch clips. The request runs on a NetWorkThread and its reply comes
            // back as 1133.
            if(apiHandler!=null)
            apiHandler.removeMessages(1133);
            if (null != mNetWorkThread && mNetWorkThread.isAlive()) {
                mNetWorkThread.setStop(true);
                mNetWorkThread.interrupt();
            }

            LVDevicesLocalmediaReady req = new LVDevicesLocalmediaReady(camera_id, listRe.getFilePath());
            LVHttpResponse resp = new LVHttpResponse(1133);
            resp.putExtra("Index", nIndex);

            mNetWorkThread = new NetWorkThread(apiHandler, req, resp);
            mNetWorkThread.start();
        } else {
            switchRecordToPlay(nIndex);
        }

    }

    private void switchRecordToPlay(int nIndex) {
        stopDownload();
        if (apiHandler != null)
            apiHandler.removeMessages(106);
        // Each new clip starts from 0. The pending 106 is removed first, so an unreadable clip's
        // timer cannot skip past the clip chosen now.
        restartPos = 0;
        play_eof_restart.setVisibility(View.INVISIBLE);
        play_state.setClickable(false);

        nIndexOfRecord = nIndex;
        if (listRecord != null && listRecord.size() > 0) {
            Record listRe = listRecord.get(nIndex);
            Date date = listRe.getStartDate();

            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
            // Viewing time per day. The first clip starts the clock. Later switches add the
            // elapsed time to the current day's entry, or append it when timeList is one short,
            // then restart the clock on the new clip's day. Example: 40 s on day A, then a clip
            // from day B, gives dateList [A, B] and timeList [40000].
            if (0 == startTime) {
                timeList.clear();
                dateList.clear();
                startTime = System.currentTimeMillis();
                current = sf.format(date);
                dateList.add(current);

            } else {
                int index = dateList.indexOf(current);
                if (timeList.size() == dateList.size()) {
                    timeList.set(index, timeList.get(index) + System.currentTimeMillis() - startTime);
                } else {
                    timeList.add(System.currentTimeMillis() - startTime);
                }
                startTime = System.currentTimeMillis();
                current = sf.format(date);
                if (!dateList.contains(current)) {
                    dateList.add(current);
                }
            }

            int i = date.getHours() * 60 + date.getMinutes();

            play_url = listRe.getDownload_url();
            play_snapshot_url = listRe.getImgPath();
            readable = listRe.getReadable();

            finalBtm.display(mVideoView, play_snapshot_url);
            timeShow.setText(formatDay(strCurSelectedDay));

            // A readable clip opens its URL at restartPos (0 here) and shows the spinner until
            // onPrepared. Its start time is kept in yyyy-MM-dd HH:mm:ss form for download tasks.
            if (readable == 1) {
                LogUtil.info("LVClipsListActivityLog", "LVClipsListActivity  setDataSource+++++++++++++");
                openService.setVisibility(View.GONE);
                playback_seek_bar.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                play_start_date = sdf.format(listRe.getStartDate());
                mVideoView.setDataSource(play_url, "", restartPos, true);

                showLoadingDrawable(true);
            } else {
                //不能读取的录像，显示开通服务提示，并按录像时长计时
                openService.setVisibility(View.VISIBLE);
                playback_seek_bar.setVisibility(View.INVISIBLE);
                belowLayout.setVisibility(View.VISIBLE);
                timeSelectedLayout.setVisibility(View.GONE);
                showLoadingDrawable(false);
                playStarted = false;
                long fileDuration = listRe.getFileDuration();
                // An unreadable clip shows the service prompt and steps on after its length.
                // Example: fileDuration 60 s schedules 106 after 60000 ms.
                apiHandler.sendEmptyMessageDelayed(106, fileDuration * 1000);
                tv_duration.setText("视频时长  " + fileDuration + "秒");
            }
        } else {
            ToastUtil.showToast(this, "无录像信息！");
            bFirstPlayDone = true;
        }
    }

    /**
     * The activity reacts to rotation by re-laying out the existing views, so playback and state
     * carry over.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setVideoViewParams();
    }

    /**
     * Zoom goes back to 1.0 on every orientation layout, so pinch scaling never carries between
     * orientations.
     */
    private void setVideoViewParams() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mZoomFactor = 1.0f;
            bScreenLandscape = false;
            setProtraitView();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mZoomFactor = 1.0f;
            bScreenLandscape = true;
            setLandscapeView();
        }
    }


    @SuppressLint("NewApi")
    private void setProtraitView() {
        bUseZoom = false;
        select_layout.setVisibility(View.VISIBLE);
        btnLayout.setVisibility(View.VISIBLE);
        resourceManager.setBackgroundColor(btnLayout, "title_bar_color");
        lineImage.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.VISIBLE);
        operationLayout.setVisibility(View.VISIBLE);
        title_seek.setVisibility(View.GONE);
        clips_select.setVisibility(View.VISIBLE);
        right_commands_layout.setVisibility(View.GONE);
        left_commands_layout.setVisibility(View.GONE);

        shiye.setVisibility(View.VISIBLE);

        resourceManager.setDividingRuler(dividingruler, R.drawable.newclips_timebg, R.drawable.newclips_ruler, "newclips_time_selected", Color.parseColor("#FF7187a1"), Color.parseColor("#ff8c9db1"), Color.parseColor("#ff44515b"), LVUtil.convertDpToPx(this, 100), 22);
        this.dividingruler.setOfflineRecordColor(R.drawable.newclips_offline_record_blue);
        this.dividingruler.setVisibility(View.VISIBLE);
        if (isNewYuntaiVersion()) {
            resourceManager.setBackgroundDrawable(operation_soundoff, soundOn ? "yuntai_newclips_soundoff" : "yuntai_newclips_sound");
        } else {
            resourceManager.setBackgroundDrawable(operation_soundoff, soundOn ? "newclips_soundoff" : "newclips_sound");
        }
        fillScreenImage.setImageResource(R.drawable.newclips_fillscreen);
        play_eof_restart.setVisibility(bPlaying ? View.GONE : View.VISIBLE);

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        defaultDisplay.getSize(outSize);
        //outSize.x和outSize.y为手机窗口的大小
        int width = outSize.x;
        int height = outSize.y;
        RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        mVideoViewHeight = surfaceParams.height;
        mVideoViewWidth = surfaceParams.width;

        // Portrait video is half the screen height minus 60 px, at 16:9. Example: screen 1080x1920
        // gives 900 px high and 1600 px wide.
        surfaceParams.height = height / 2 - 60;
        surfaceParams.width = surfaceParams.height * 1280 / 720;//16/9=1280/720
        mVideoView.setLayoutParams(surfaceParams);

        // Until the user pans, the wide video is centred and the middle indicator is shown.
        // Example: width 1600 on a 1080 screen gives Range (1600-1080)/7 = 74 and toX 800-540 =
        // 260.
        if (bFirstScrollTo) {
            Range = (surfaceParams.width - width) / 7;
            toX = surfaceParams.width / 2 - width / 2;
            shiye.setBackgroundResource(R.drawable.shiye_4);
        }
        // Waits 100 ms so the new layout has been measured before scrolling to toX and reading
        // snapshot1's height for expand.
        scrollViewSurface.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollViewSurface.scrollTo(toX, 0);
                snapshotLayoutHeight = snapshot1.getHeight();
            }
        }, 100);


        RelativeLayout.LayoutParams lpBtn = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, LVUtil.convertDpToPx(this, 46));
        lpBtn.height = LVUtil.convertDpToPx(this, 46);
        btnLayout.setLayoutParams(lpBtn);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = surfaceParams.height;
        lp.addRule(RelativeLayout.BELOW, R.id.btnLayout);
        zebraplayerLayout.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.BELOW, R.id.lineImage);
        belowLayout.setLayoutParams(lp2);

        //恢复分享背景部分
        if (!showShareLayout)
            clips_share_layout.setVisibility(View.GONE);
        else {
            clips_share_layout.bringToFront();
            clips_share_layout.setVisibility(View.VISIBLE);
        }
        // A null or empty app_version counts as not the new version.
        if (isNewYuntaiVersion()) {
            // On yuntai devices the pager and each action button get a square side of (screen
            // width - 200) / 4 with 20 or 40 px margins. Example: width 1080 gives 220 px.
            int margins = 20;
            int i1 = margins * 10;
            ViewGroup.LayoutParams paramPager = operationLayout.getLayoutParams();
            paramPager.height = (width - margins * 10) / 4;
            operationLayout.setLayoutParams(paramPager);

            LinearLayout.LayoutParams paramLive = (LinearLayout.LayoutParams) operation_live.getLayoutParams();
            paramLive.height = (width - i1) / 4;
            paramLive.width = (width - i1) / 4;
            paramLive.setMargins(40, 0, margins, 0);
            operation_live.setLayoutParams(paramLive);

            LinearLayout.LayoutParams paramSound = (LinearLayout.LayoutParams) operation_soundoff.getLayoutParams();
            paramSound.height = (width - i1) / 4;
            paramSound.width = (width - i1) / 4;
            paramSound.setMargins(margins, 0, margins, 0);
            operation_soundoff.setLayoutParams(paramSound);

            LinearLayout.LayoutParams paramSnap = (LinearLayout.LayoutParams) operation_printscreen.getLayoutParams();
            paramSnap.height = (width - i1) / 4;
            paramSnap.width = (width - i1) / 4;
            paramSnap.setMargins(margins, 0, margins, 0);
            operation_printscreen.setLayoutParams(paramSnap);

            LinearLayout.LayoutParams paramDownload = (LinearLayout.LayoutParams) operation_download.getLayoutParams();
            paramDownload.height = (width - i1) / 4;
            paramDownload.width = (width - i1) / 4;
            paramDownload.setMargins(40, 0, margins, 0);
            operation_download.setLayoutParams(paramDownload);

            LinearLayout.LayoutParams paramShare = (LinearLayout.LayoutParams) operation_share.getLayoutParams();
            paramShare.height = (width - i1) / 4;
            paramShare.width = (width - i1) / 4;
            paramShare.setMargins(margins, 0, 40, 0);
            operation_share.setLayoutParams(paramShare);

            LinearLayout.LayoutParams paramDelete = (LinearLayout.LayoutParams) operation_delete.getLayoutParams();
            paramDelete.height = (width - i1) / 4;
            paramDelete.width = (width - i1) / 4;
            paramDelete.setMargins(margins, 0, margins, 0);
            operation_delete.setLayoutParams(paramDelete);

            LinearLayout.LayoutParams paramEmpty1 = (LinearLayout.LayoutParams) operation_empty1_.getLayoutParams();
            paramEmpty1.height = (width - i1) / 4;
            paramEmpty1.width = (width - i1) / 4;
            paramEmpty1.setMargins(margins, 0, margins, 0);
            operation_empty1_.setLayoutParams(paramEmpty1);

            LinearLayout.LayoutParams empty2Params = (LinearLayout.LayoutParams) operation_empty2_.getLayoutParams();
            empty2Params.height = (width - i1) / 4;
            empty2Params.width = (width - i1) / 4;
            empty2Params.setMargins(margins, 0, 40, 0);
            operation_empty2_.setLayoutParams(empty2Params);
        } else {
            // Other devices set only heights, to a quarter of the screen width. Example: width
            // 1080 gives 270 px.
            ViewGroup.LayoutParams paramPager = operationLayout.getLayoutParams();
            paramPager.height = width / 4;
            operationLayout.setLayoutParams(paramPager);

            ViewGroup.LayoutParams paramLive = operation_live.getLayoutParams();
            paramLive.height = width / 4;
            operation_live.setLayoutParams(paramLive);

            ViewGroup.LayoutParams paramSound = operation_soundoff.getLayoutParams();
            paramSound.height = width / 4;
            operation_soundoff.setLayoutParams(paramSound);

            ViewGroup.LayoutParams paramSnap = operation_printscreen.getLayoutParams();
            paramSnap.height = width / 4;
            operation_printscreen.setLayoutParams(paramSnap);

            ViewGroup.LayoutParams paramDownload = operation_download.getLayoutParams();
            paramDownload.height = width / 4;
            operation_download.setLayoutParams(paramDownload);

            ViewGroup.LayoutParams paramShare = operation_share.getLayoutParams();
            paramShare.height = width / 4;
            operation_share.setLayoutParams(paramShare);

            ViewGroup.LayoutParams paramDelete = operation_delete.getLayoutParams();
            paramDelete.height = width / 4;
            operation_delete.setLayoutParams(paramDelete);
        }

    }

	@SuppressLint("NewApi")
	private void setLandscapeView() {
		// Zoom is on only in landscape; the detector is reset so a pinch from an earlier landscape
		// session does not carry over.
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

		// The video is fitted at 16:9 to whichever side limits it. Example: 2340x1080 gives 2340*9
		// = 21060 > 1080*16 = 17280, so it is 1080 high and 1920 wide.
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

		// Zoom base size is taken after the landscape size is set, so onZoomView scales from the
		// fitted size.
		mVideoViewHeight = surfaceParams.height;
		mVideoViewWidth = surfaceParams.width;
	}

	/**
	 * Purchase prompt. Buying closes this screen and opens LVShoppingMallActivity; cancel only
	 * closes the dialog.
	 */
	private void NotifyServiceExpiration1() {
		final LVDialog dialog = new LVDialog(this);
		dialog.setMessage("您未购买7天录像服务");
		dialog.addButton("购买", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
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

	/**
	 * Same dialog with the renewal message, shown when left_day is 0 or less.
	 */
	private void NotifyServiceExpiration2() {
		final LVDialog dialog = new LVDialog(this);
		dialog.setMessage("您的7天录像服务已过期");
		dialog.addButton("续费", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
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

	/**
	 * Message 3 is for cameras without local storage and message 4 for a card status outside the
	 * accepted set; both are toasts only.
	 */
	private void NotifyServiceExpiration3() {
		ToastUtil.showToast(context, "此摄像头没有本地存储功能");

	}

	private void NotifyServiceExpiration4() {
		ToastUtil.showToast(context, "您的存储卡未就绪");
		
	}

	/**
	 * The form without text always hides the label. The form with text shows the label even when
	 * hiding the spinner, so the two should not be mixed within one load.
	 */
	private void showLoadingDrawable(boolean show) {
		if (show) {
			loadingDrawable.start();
			ll_loading.setVisibility(View.VISIBLE);
		} else {
			loadingDrawable.stop();
			ll_loading.setVisibility(View.INVISIBLE);
		}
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

	/**
	 * Only landscape has hideable controls. In portrait this changes nothing, not even the flag.
	 */
	private void showControlLayout(boolean show) {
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

	/**
	 * Case 3020 lands here. It polls every 50 ms until the player is initialized, then opens
	 * play_url at restartPos.
	 */
	private void startPlayer() {
		if (mVideoView.isInitialized()) {
			if (bScreenLandscape)
				showControlLayout(true);
			mVideoView.setDataSource(play_url, "", restartPos, true);
		} else {
			// Player not ready yet, retry shortly
			if (apiHandler != null) {
				apiHandler.sendEmptyMessageDelayed(3020, 50);
			}
		}

	}

	private void handleInternalVideoProgessUpdate() {
		if (apiHandler != null) {

			LogUtil.info("LVClipsListActivityLog", "zebraPlayer curPos: " + mVideoView.getCurPosition() + " total len "
					+ mVideoView.getDuration() + " ratio: " + mVideoView.getCurPosition() * 1.0 / mVideoView.getDuration()
					+ " progress bar pos " + (int) Math.ceil(mVideoView.getCurPosition() * 1.0 / mVideoView.getDuration() * playback_seek_bar.getMax()));
		    
			// Bar position is the played fraction times max, rounded up. Example: 45000 of 180000
			// ms with max 1000 gives 250.
			playback_seek_bar.setProgress((int) Math.ceil(mVideoView.getCurPosition() * 1.0 / mVideoView.getDuration() * playback_seek_bar.getMax()));

			if (apiHandler != null) {
				// The tick re-schedules itself every second. Seeking, dragging, pausing the
				// activity and destroying it each stop it by removing 3013.
				apiHandler.removeMessages(3013);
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

	/**
	 * Turns the live button's camera-info reply into a 3012 message. The bundle also carries the
	 * current LAN address, which later decides whether the live player uses the LAN source.
	 */
	private void handleGetCameraInfoResponse(Message msg) {
		showWaitProgress(false, "");
		bShowLoadingDrawable = true;
		if (validAPIResponseMessage(msg)) {
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			try {
				cameraInfoJsonObject = resp.getJSONData().getJSONObject("camera");
				if (cameraInfoJsonObject != null) {
					live_stream_server = cameraInfoJsonObject.optString("cameraInfoJsonObject", null);
					online = "Y".equals(cameraInfoJsonObject.optString("is_online", null));
				} else {
					return;
				}

				Message msg2 = apiHandler.obtainMessage(3012);
				Bundle data = new Bundle();
				data.putString("camera_id", camera_id);
				data.putString("localip", BroadcastCameraIP.getInstance().GetCameraIp(camera_id));
				data.putString("live_stream_server", live_stream_server);
				data.putString("camera_name", camera_name);
				data.putBoolean("camera_online", online);
				msg2.setData(data);
				msg2.sendToTarget();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showToast(this, "读取摄像头信息失败！");
		}
	}

	private void handlerInternalDAMGetRealtimeStreamAddr(Message msg) {
		// Starts the live-view sequence at most once. The Wi-Fi-only setting can block it with a
		// dialog offering network settings, and an offline camera gets a toast.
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
					ToastUtil.showToast(this, getResources().getString(R.string.camera_video_play_offline));
				} else {

					// From here the flag, the wait dialog and the 50 s timeout (100) all stay on
					// until the stream reply or an error ends them. The loading spinner is
					// suppressed meanwhile.
					getRealtimeStreamAddrInProcess = true;

					showLoadingDrawable(false);
					bShowLoadingDrawable = false;
					showWaitProgress(true, "摄像头实时视频流获取过程中，请稍候...", mVideoView);

					if (apiHandler != null)
						apiHandler.sendEmptyMessageDelayed(100, 50 * 1000);

					// Sends the media source settings first: 500*1024 = 512000 as a string, then
					// "1280", "720", "15" and three "0" values. Its 1045 reply leads to the stream
					// address request.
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
		// A non-null BSSID is taken as being on Wi-Fi. Only the videoWifiOnly setting makes this
		// matter.
		final boolean connectedWifi = wifiManager.getConnectionInfo().getBSSID() != null;

		if (LVAPI.getSettings(this).getBoolean("videoWifiOnly", false) && !connectedWifi) {
			return false;
		}

		return true;
	}

	private void handleSetCameraMediaSourceParamsResponse(Message msg) {
		if ((msg.arg1 == 200) && (msg.arg2 == 2000)) {
			LVHttpResponse res = (LVHttpResponse) msg.obj;

			// The stream request carries the camera id, an empty server string and "800p". The
			// extras pass id, LAN address and name on to the 1007 handler.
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
			ToastUtil.showToast(this, LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
			getRealtimeStreamAddrInProcess = false;
			apiHandler.removeMessages(100);
		}
	}

	private void handleDAMGetRealtimeStreamAddrResponse(Message msg) throws JSONException {
		if (getRealtimeStreamAddrInProcess) {
			// arg2 4040 re-asks for the stream, passing live_stream_server and 2 * 1000 as the
			// extra argument; 2000 opens the live player. Anything else ends the sequence with an
			// error toast.
			if ((msg.arg1 == 200) && ((msg.arg2 == 2000) || (msg.arg2 == 4040))) {
				LVHttpResponse resp = (LVHttpResponse) msg.obj;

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
					// The live player receives the camera version, the stream URL and the media
					// source: 1 with the LAN address when one is known, 0 otherwise.
					final Intent intent = new Intent(LVClipsListActivity.this, LVZebraPlayerActivity.class);
					intent.putExtra("camera_version_key", app_version);
					intent.putExtra("see", "2");
					String localip = resp.getStringExtra("localip");
					if (!TextUtils.isEmpty(localip)) {
						intent.putExtra("localip", localip);
						intent.putExtra("media_source", 1);
					} else {
						intent.putExtra("media_source", 0);
					}
					intent.putExtra("camera_id", resp.getStringExtra("camera_id"));
					intent.putExtra("camera_name", resp.getStringExtra("camera_name"));
					intent.putExtra("rtsp_url", resp.getJSONData().getString("stream_url"));

					// Calling onStop first releases the player and sets onStopDone, so the
					// system's own onStop after finish() only calls super.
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
				ToastUtil.showToast(this, LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
			}
		}
	}

	private void handleRecordStop() {
		showLoadingDrawable(false);
		ToastUtil.showToast(this, "截图保存成功");
		getScreenshotInProcess = false;
	}

	private void handleGetScreenShot() {
		LogUtil.info("LVClipsListActivityLog", "bitmap create , start to capture");
		try {
			String path = downloadService.getLog();
			// The file name is the current time in tenths of a second, written into the folder
			// given by downloadService.getLog().
			final String file_path = path + "/" + System.currentTimeMillis() / 100 + ".jpg";
			mVideoView.shotCapture(file_path);

			File f = new File(file_path);
			// A capture counts only if the file exists and is non-empty. It is then registered off
			// the main thread, and success is reported through 100001.
			if (f.exists() && f.length() > 0) {
				addImageIntoMediaStore(file_path);
			} else {
				LogUtil.info("LVClipsListActivityLog", "bitmap create failed : file not exist");
				showLoadingDrawable(false);
				getScreenshotInProcess = false;
				ToastUtil.showToast(this, "截图保存失败");
			}

		} catch (Exception e) {
			LogUtil.info("LVClipsListActivityLog", "bitmap create failed : " + e.toString());
			showLoadingDrawable(false);
			getScreenshotInProcess = false;
			ToastUtil.showToast(this, "截图保存失败");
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
					int date = Integer.valueOf(dateStr);
					// Stores the screenshot with the camera id and name, the time in seconds and
					// today's yyyyMMdd date. It then broadcasts "lelink2.refresh" with fragment_id
					// 4.
					downloadService.addTaskSimple(camera_id, camera_name, file_path, time, date);

					Intent i = new Intent("lelink2.refresh");
					i.putExtra("fragment_id", 4);
					sendBroadcast(i);

				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoadingDrawable(false);
							getScreenshotInProcess = false;
							ToastUtil.showToast(LVClipsListActivity.this, "截图保存失败");
						}
					});
					return;
				}

				if (apiHandler != null) {
					apiHandler.sendEmptyMessage(100001);
				}
			}
		};

		// The media-store insert and the broadcast run on a new thread. The outcome comes back to
		// the UI thread through apiHandler, or through runOnUiThread on failure.
		new Thread(run).start();
	}

	private void handleDeleteClipResponse(Message msg) {
		if ((msg.arg1 == 200) && (msg.arg2 == 2000)) {
			// After the server delete succeeds, the clip is removed from slc's cached day and the
			// day is replayed from index 0.
			if (slc.deleteClip(camera_id, nCurSelectedDay, nIndexOfRecord)) {

				initPlayer(LVAPIConstant.OPERATION_TYPE.OPERATION_CLOUD);
			}
		} else {
			ToastUtil.showToast(this, "删除失败，请重试");
		}
	}

	protected void DeleteLocalClipFromCloud() {
		Record record = listRecord.get(nIndexOfRecord);
		String delete_path_localincloud = record.getDelete_path_localincloud();
		// The local cache is updated first, and the day restarts from index 0. Only when the
		// record has a cloud-side path is the cloud also asked to remove it (1072), and that reply
		// just shows a toast.
		if (slc.deleteClip(camera_id, nCurSelectedDay, nIndexOfRecord)) {

			initPlayer(LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL);

			if (!(delete_path_localincloud == null || delete_path_localincloud.equals(""))) {
				LVDeleteLocalClipFromCloudRequest req = new LVDeleteLocalClipFromCloudRequest(delete_path_localincloud);
				LVHttpResponse resp = new LVHttpResponse(1072);
				LVAPI.execute(apiHandler, req, resp);
			}
		}

	}
	/**
	 * 删除返回消息
	 */
	protected void handleDeleteLocalClipResponse(Message msg) {
		// A successful device delete continues with the cache update and cloud-side request; only
		// arg1 is checked.
		if (msg.arg1 == 200) {
			DeleteLocalClipFromCloud();
		} else {
			ToastUtil.showToast(this, "删除失败，请重试");
		}
	}

	private void handleDeleteLocalClipFromCloud(Message msg) {
		if (msg.arg1 == 200) {
			ToastUtil.showToast(this, "您的删除请求已成功提交，请稍候刷新");
		} else {
			ToastUtil.showToast(this, "同步云端录像失败。");
		}
	}

	private String formatDay(String strDay) {
		String _strDay = "";
		// Strings that are null or shorter than 8 give ""; longer ones use characters 4 to 8 as
		// month and day.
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
		// Needs a yyyyMMdd day; shorter or null input is ignored.
		if (strDay == null || (strDay != null && strDay.length() < 8)) {
			return;
		}

		showWaitProgress(false, "");

		// 已有缓存
		if (slc.getRecordListByDay(camera_id, strDay) != null) {
			// A cached day list is used directly. Only a day slc has not loaded leads to a request
			// for the current source.
			listRecord = slc.getRecordListByDay(camera_id, strDay);
			if (listRecord == null) {
				Log.e("ddd","ddd");
			}
			if (listRecord != null && listRecord.size() > 0) {
				initPlayer(enumCurClipsType);
			} else {
				ToastUtil.showToast(this, "无录像信息！");
				bFirstPlayDone = true;
			}
			return;
		}

		// 按录像类型查询
		switch (enumCurClipsType) {
			// The request matches the source chosen by the last cloud or local button press.
			case OPERATION_CLOUD:
				getCloudClipsByDay(strDay);
				break;
			case OPERATION_LOCAL:
				getLocalClipsByDayFromLocal(strDay);
				break;
			case OPERATION_LOCALCLOUD:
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

	/**
	 * Fills five snapshot slots around a ruler minute. Slot 3 is a clip starting exactly there,
	 * slots 4 and 5 the clips nearest after it, and slots 2 and 1 the clips nearest before it. It
	 * works on a worker thread and hands the result over with 102.
	 */
	private void showSnapsByValue(float fValue) {
		if (listRecord != null && listRecord.size() > 0) {
			final float value = fValue;
			// The strip is cleared and, if collapsed, expanded at once, before the worker thread
			// has filled any slot.
			mapSnap.clear();
			if (!isShowing) {
				expand(true);
			}

			new Thread() {
				@Override
				public void run() {
					// Slots are collected in a map owned by this thread and handed over with 102.
					Map<Integer, String> mapSnap = new HashMap<Integer, String>();
					float curValue = value;
					// Example: starts by index [0: 700, 1: 650, 2: 600] and value 620. Index 2
					// (600) is earlier, so the walk goes on; index 1 (650) is later, so slot 4 =
					// index 1, slot 5 = index 0, slot 2 = index 2.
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
							// An exact start match fills the centre slot, with up to two later
							// clips on the right and two earlier ones on the left.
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
							// When every clip starts before the value, the walk reaches index 0
							// and only the left slots are filled: slot 2 with index 0 and slot 1
							// with index 1.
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

					if (apiHandler != null) {
						Message msg = apiHandler.obtainMessage();
						msg.what = 102;
						msg.obj = mapSnap;
						msg.sendToTarget();
					}
				}

			}.start();
		}
	}

	/**
	 * Animates the strip's height between 0 and snapshotLayoutHeight over 1 s. isShowing is set at
	 * the start, so repeated calls in the same direction do not stack.
	 */
	private void expand(boolean isVisible) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) snapshotLayout
				.getLayoutParams();
		int startHeight = isVisible ? 0 : snapshotLayoutHeight;
		int endHeight = isVisible ? snapshotLayoutHeight : 0;
		isShowing = isVisible ? true : false;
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
		if (mapSnap.size() <= 0) {
			snapshotLayout.setVisibility(View.GONE);
		} else {
			int id = R.drawable.newclips_snap_downloaderr_default;
			// Any pending collapse is cancelled and re-armed 2 s after this refresh, so the strip
			// stays open while the ruler keeps moving.
			if (apiHandler != null) {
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

			// Missing slots get the default drawable, and the downloaderr id is passed along for
			// slots that have a path.
			snapshotLayout.setVisibility(View.VISIBLE);

			if (apiHandler != null) {
				apiHandler.sendEmptyMessageDelayed(104, 2 * 1000);
			}
		}
	}

	private void messageSnapGone() {
		expand(false);
	}

	/**
	 * onStop released the player, so a restart reopens the clip at restartPos through 3020, but
	 * not for unreadable clips. If beforeDestroy has already cleared apiHandler, the activity just
	 * finishes.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		onStopDone = false;
		if (apiHandler != null) {
			if (readable != 0) {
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
		// The layout and every listener are rebuilt on each resume, then themed. isLockOrientation
		// is reset just before so startListener starts with the listener off until message 120
		// fires 3 s later.
		setContentView(R.layout.new_zebra_clips);
		setUIHandler();
		applyCurrentTheme();
		apiHandler.sendEmptyMessageDelayed(120, 3000);

		try {
			// Three cases. A clip that has played resumes and its ruler, day label and button
			// images come back. An unreadable clip is set up again, which re-arms its 106 timer.
			// Otherwise the first source is chosen from intentOperation.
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
				dividingruler.setRecordList(new ArrayList<RecordInfo>(listRecord));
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

		// A partial wake lock is taken on every resume and released in onPause, so the pair stays
		// balanced.
		PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		try {
			// A pending 120 is dropped so a paused screen does not arm orientation handling.
			apiHandler.removeMessages(120);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
		if (apiHandler != null) {
			apiHandler.removeMessages(3013);
		}
		LogUtil.info("LVClipsListActivityLog", "LVClipsListActivity on paused ");

		// 停止监听旋转属性
		mRotationObserver.stopObserver();

		// The clip is paused only if it has started; the player is released later in onStop.
		try {
			if (playStarted) {
				mVideoView.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		beforePause();

		mWakeLock.release();

		// The running interval is added to the current day before sendClientLog, which then resets
		// the clock.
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
		// A report goes out only when the two lists line up and "see" from the intent is
		// non-empty. Each entry is a day with its time in whole seconds (95000 ms gives 95). Every
		// path resets the lists and the clock.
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
				json.put("duration", (long) timeList.get(i) / 1000);
				localClips.put(json);
			}
		} catch (Exception e) {
			Log.i("LVClipsListActivityLog", "JSONArray faile ");
		}

		// isNull(0) is true for an empty array, so nothing is sent without entries.
		if (localClips.isNull(0)) {
			timeList.clear();
			dateList.clear();
			startTime = 0;
			return;
		}

		LVSendUserLogRequest req = new LVSendUserLogRequest(camera_id, "2", localClips.toString(), see);
		LVHttpResponse resp = new LVHttpResponse(1123);
		LVAPI.execute(apiHandler, req, resp);

		timeList.clear();
		dateList.clear();
		startTime = 0;
	}

	@Override
	protected void onDestroy() {
		// beforePause runs again here. Each release in it nulls its field, so a second call skips
		// what onPause already released.
		beforePause();
		beforeDestroy();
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
			// The receiver and service binding were made in initViews during onResume, so
			// releasing them on pause keeps one registration per resume.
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
		// See onStopDone: the release block runs once, whether onStop is reached directly or from
		// the system.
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
					// The position is saved before release so onRestart can reopen the clip where
					// it stopped.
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
		LogUtil.info("LVClipsListActivityLog", "on beforeDestroy");

		// The net-speed Timer is cancelled before apiHandler is cleared, because showNetSpeed
		// posts to apiHandler without a null check.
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
			// With the handler gone, the null checks elsewhere stop further timed work, and
			// onRestart closes the screen.
			apiHandler = null;
		}
	}

	// 页面指示点切换
	private void pagechangeMethod(int arg) {
		// Page 0 lights the first dot and any other page the second.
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
		LogUtil.info("LVClipsListActivityLog",
				"on onSaveInstanceState()");
		try {
			// Only the position is saved. onCreate finishes on any saved state, so it is not
			// restored.
			outState.putInt("pos", mVideoView.getCurPosition());
		} catch (Exception e) {
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.info("LVClipsListActivityLog",
				"onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void handleScrollEnd(Message msg) {
		bScrollingRuler = true;
		if (apiHandler != null) {
			apiHandler.sendEmptyMessageDelayed(3019,
					Show_Play_Control_Interval);

			// The value is a whole minute of the day (arg1 from the ruler), and the matching clip
			// is played.
			int value = msg.arg1;
			// 根据时间刻度来判断哪个录像需要播放
			findCloseToRulerAndPlay(value);
		}
	}

	private void judgeShowOperation() {
		// First choice of source. With bSnowMan, local is chosen only when clipsStorage is "N" and
		// the card status is "0" or "4". Otherwise infoStatus "0" means cloud and "1" means local.
		// Under "2", cloud is chosen when days are left and storage is "Y"; storage "N" picks
		// local for card "0" or "4" and cloud otherwise; days at 0 or less with storage "Y" choose
		// neither. Any other value shows the purchase dialog.
		if (bSnowMan) {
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
				setCloudClickImages();
				NotifyServiceExpiration1();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is recorded for the back button. Only request 100 with result 0 deletes the
		// campaign link.
		status = resultCode;
		switch (requestCode) {
			case 100:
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
		// Switching source clears slc's cached data for this camera, so the next lists come only
		// from the chosen source.
		slc.resetDatas(camera_id);
	}

	private void setCloudClickImages() {
		resourceManager.setBackgroundDrawable(btn_cloud_clips,
				"newclips_cloudbtn_click");
		resourceManager.setBackgroundDrawable(btn_local_clips,
				"newclips_localbtn_normal");
		slc.resetDatas(camera_id);
	}

	private boolean getCurSelectedDay() {
		// With an intent record still to find, its start day is used, and it must be in the day
		// list. Otherwise the first day (index 0) is used. Either way the day must be an
		// 8-character yyyyMMdd string.
		if ((1 == firstPlay) && !bFirstPlayDone) {
			if(curRecord == null)
			{
				ToastUtil.showToast(LVClipsListActivity.this, "传入的数据错误");
				return false;
			}

			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
			Date date = curRecord.getStartDate();
			strCurSelectedDay = sf.format(date);

			nCurSelectedDay = slc.getDayIndex(camera_id, strCurSelectedDay);
			if (nCurSelectedDay < 0) {
				ToastUtil.showToast(this, "当前天  无录像！");
				return false;
			}

		} else {
			strCurSelectedDay = slc.getRecordDaysByIndex(camera_id, 0);
			nCurSelectedDay = 0;
		}
		if ((strCurSelectedDay == null) || (strCurSelectedDay.length() != 8)) {
			return false;
		}

		// Viewing time is charged to the previous day and the clock restarts on the new day,
		// following the same rule as in switchRecordToPlay.
		if(0 != startTime)
		{
			int idx = dateList.indexOf(current);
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
		// Returns null when the index is out of range. Records may have an empty id, which share
		// and the campaign entry reject.
		if ((listRecord != null) && (listRecord.size() > nIndexOfRecord)) {
			clip_id = listRecord.get(nIndexOfRecord).getClip_id();
		}
		return clip_id;
	}

	private void handleCreateClipDirectLinkResponse(Message msg) {
		showLoadingDrawable(false);
		if (!validAPIResponseMessage(msg)) {
			ToastUtil.showToast(this,
					getString(R.string.video_share_get_direct_link_failed));
		} else {
			try {
				LVHttpResponse resp = (LVHttpResponse) msg.obj;
				String dl = resp.getJSONData().getJSONObject("link")
						.getString("url");
				// share_to_app picks the target: 1 shares the link with the description; 2 and 3
				// also send the clip's snapshot URL and the model stored by share(). A JSON
				// failure shows one fixed toast for every target.
				int nAppShare = resp.getIntExra("share_to_app");
				String thumb_url = play_snapshot_url;
				if (nAppShare == 1) {
					// 微博分享
					if (!shareClass.shareWeiBo(dl,
							getString(R.string.share_dec), true)) {
						ToastUtil
								.showToast(this, getString(R.string.share_weibo_failed));
					}
				} else if (nAppShare == 2) {
					// 微信分享
					int wxtype = resp.getIntExra("share_weixin_model");
					if (!shareClass.shareToWXBySDK(dl, thumb_url, wxtype,
							getString(R.string.share_title),
							getString(R.string.share_dec))) {
						ToastUtil.showToast(this,
								getString(R.string.share_weixin_failed));
					}

				} else if (nAppShare == 3) {
					// QQ分享
					int QQtype = resp.getIntExra("share_QQ_model");
					if (!shareClass.shareToQQ(dl, thumb_url, QQtype, getString(R.string
									.share_title),
							getString(R.string.share_dec))){
						ToastUtil.showToast(this,
								getString(R.string.share_weixin_failed));
					}
				}
			}catch (JSONException e){
				LogUtil.info("LVClipsListActivityLog",e.toString());
				ToastUtil.showToast(this,"微信分享失败，您需要安装微信客户端");
			}
		}
	}

	private void share(int nType, int nWXType) {
		String clip_id = getCurPlayClipId();
		// A link can be made only for a clip with an id. The spinner stays until
		// handleCreateClipDirectLinkResponse hides it.
		if ((clip_id != null) && !clip_id.equals("")) {
			LVCreateClipDirectLinkRequest req = new LVCreateClipDirectLinkRequest(
					0, clip_id);
			LVHttpResponse resp = new LVHttpResponse(1026);
			resp.putExtra("share_to_app", nType);
			resp.putExtra("share_weixin_model", nWXType);
			LVAPI.execute(this.apiHandler, req, resp);
			showLoadingDrawable(true);
		} else {
			ToastUtil.showToast(this, "此录像无法分享");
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
		// Play restarts the paused clip, unless it failed, in which case it moves to the next
		// clip. Pause only pauses, leaving the position as it is.
		if (bPlay) {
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
			// State 3 is treated as playing: the surface is detached here and the shared VLC
			// instance is released on a new thread. Other states stop and detach on a background
			// thread, which nulls the field itself.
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onReturnKeyDown();
			// Back is handled by onReturnKeyDown, and the music stream's mute is then set again
			// from soundOn.
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC,
					soundOn ? (false) : (true));
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void showNetSpeed() {
		long nowTotalRxBytes = getTotalRxBytes();
		long nowTimeStamp = System.currentTimeMillis();
		// The byte difference times 1000 over the elapsed ms gives the rate per second in the
		// units LVUtil.getTotalRxBytes returns. Example: 2048 more over 1000 ms gives 2048.
		long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换

		lastTimeStamp = nowTimeStamp;
		lastTotalRxBytes = nowTotalRxBytes;

		// Runs on the Timer thread, so the text goes to apiHandler case 110, which sets it on the
		// main thread.
		Message msg = apiHandler.obtainMessage();
		msg.what = 110;
		msg.obj = String.valueOf(speed) + " KB/S";
		apiHandler.sendMessage(msg);
	}

	private long getTotalRxBytes() {
		return LVUtil.getTotalRxBytes(getApplicationContext());
	}

	/**
	 * Restarts the screen with its original intent and no transition. The new instance starts with
	 * fresh state and re-reads the rotate setting.
	 */
	private void reload() {
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	public void getSelfCameras() {
		LVGetSelfCamerasRequest req = new LVGetSelfCamerasRequest();
		LVHttpResponse resp = new LVHttpResponse(1004,
				1);
		LVAPI.execute(apiHandler, req, resp);
	}

	/**
	 * Takes app_version from the entry whose camera_id matches; an entry that fails to parse is
	 * skipped and the rest are still read.
	 */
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
		for (int i = 0; i < camera_num; ++i) {
			try {
				String cameraid = cameras.getJSONObject(i).getString(
						"camera_id");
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

	/**
	 * Without a known app_version the older storage handling is used everywhere.
	 */
	public boolean isNewLocalStorgeVer() {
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

		/**
		 * Each page is added to the pager at index 0, and the page view is its own key, so
		 * isViewFromObject compares by identity.
		 */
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
			return (view == object);
		}

	}
}
