package com.zalrerix.lelink2.clipsnew;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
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

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVGetCameraInfoRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.download.IDownloadService;
import com.zalrerix.lelink2.local.LVViewPager;
import com.zalrerix.lelink2.offline.Record;
import com.zalrerix.lelink2.offline.SearchCameraClips;
import com.zalrerix.lelink2.player.LVZebraPlayerView;
import com.zalrerix.lelink2.player.ObservableScrollView;
import com.zalrerix.lelink2.player.ZoomViewDetector;
import com.zalrerix.lelink2.util.LELogger;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.NetWorkThread;
import com.zalrerix.lelink2.util.Share;
import com.zalrerix.lelink2.util.ToastUtils;
import com.zalrerix.lelink2.widget.DividingRuler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;

@SuppressLint("NewApi")
public class LVClipsListActivity extends LVBaseActivity {

    
	public static final String TAG = "LVClipsListActivityLog";
	
	private static final String SHARE_TO_APP = "share_to_app";
	
	private static final int SHARE_TO_WEIXIN = 2;
	private static final int SHARE_TO_QQ = 3;
	private static final int SHARE_TO_WEIBO = 1;

	public static final int MSG_ENABLE_PRE_NEXT = 300;
	public static final int MSG_GETCLOUDCLIPSBYDAY = 200;

	private String camera_id = "";
	private String camera_name = "";
	private String localip = "";
	private String user_id;
	private String left_day1 = "";
	private Integer left_day = 0;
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
	private int Show_Play_Control_Interval = 10000;
	private String play_url = "";
	private String play_snapshot_url = "";
	private String play_start_date = "";
	private Integer readable = 1;
	private int restartPos = 0;
	private boolean playStarted = false;
	private String cur_download_url = "";
	private boolean bShowLoadingDrawable = true;
	private String app_version;

	private final int Message_GetScreenShot = 101;
	private final int MESSAGE_SNAPREFRASH = 102;
	private final int ORIENTATIONLISTENER = 103;
	private final int MESSAGE_SNAPGONE = 104;
	private final int MESSAGE_SCROLLEND = 105;
	private final int MESSAGE_READABLE = 106;
	private int firstPlay;

	public static final int FIRSTPLAY_FROM_START = 0;
	public static final int FIRSTPLAY_FROM_INTENTRECORD = 1;

	/**
	 * Takes one of the INTENTOPERATION_* values and defaults to automatic.
	 */
	private int intentOperation = 2;
	
	public static final int INTENTOPERATION_CLOUD = 0;//云存储
	public static final int INTENTOPERATION_LOCAL = 1;//本地存储
	public static final int INTENTOPERATION_AUTO = 2;//全自动

	private final int MSG_RECORD_STOP = 100001;// 报警录制停止

	private Context context = null;

	/** 其实时间 */
	private String strCurSelectedDay = "";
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

	private Boolean bPlaying = true;
	private int nIndexOfRecord = 0;

	private boolean bPlayError = false;

	private JSONObject cameraInfoJsonObject = null;
	private String live_stream_server = null;

	private boolean online = false;

	private boolean getRealtimeStreamAddrInProcess = false;
	public final int Message_GetRealtimeStreamAddr_Timeout = 100;
	public final int Activity_Realtime_Player = 11;

	private boolean soundOn = true;

	private ServiceConnection downloadingServiceConn = null;

	private IDownloadService downloadService = null;

	private BroadcastReceiver downloadFinishedReceiver = null;

	// 播放控制操作相同功能定义处
	private boolean getScreenshotInProcess = false;
	// 删除文件确认对话框所调用的相关功能事件回调处理部分
	private View.OnClickListener delete_ok_listener = null;
	private View.OnClickListener delete_cancel_listener = null;

	private LVAPIConstant.OPERATION_TYPE enumCurClipsType = LVAPIConstant.OPERATION_TYPE.OPERATION_CLOUD;

	private Map<Integer, String> mapSnap = new HashMap<Integer, String>();

	PowerManager.WakeLock mWakeLock;

	private AnimationDrawable downloading_drawable = null;

	/**
	 * 定义网络通信线程池
	 */
	private NetWorkThread mNetWorkThread;

	private boolean bScrollingRuler = false;
	private boolean bFirstScrollTo = true;

	private boolean isShowing = false;
	private int snapshotLayoutHeight = 0;
	private int startRotation;
	private int toX;
	private int Range;
	private boolean change;
	
	private RelativeLayout new_zebra_clips_rl;
	private LVApplication app = null;
	private Record curRecord = null;
	private boolean bFirstPlayDone = true;
	
	private boolean showShareLayout = false;
	private RelativeLayout layout_fillScreenImage, openService;
	private LinearLayout layout_weixin, layout_pengyouquan, layout_weibo;
	private RelativeLayout layout_qq;
	private boolean bSnowMan = false;
	
	private Share shareClass = null;
	private TimerTask task = null;
	private Timer timer = null;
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
	 * Mirrors the system ACCELEROMETER_ROTATION value; it is written by RotationObserver.onChange.
	 */
	private int isLockOrientation = 0;
	private final int UnlockOrientation = 120;

	private String see = "";
	private List<String> dateList = new ArrayList<String>();
	private List<Long> timeList = new ArrayList<Long>();
	private long startTime = 0;
	protected boolean initdone = false;
	private boolean onStopDone = false;
	
	/**
	 * For accelerometer changed listener
	 * 
	 */
	private class RotationObserver extends ContentObserver {
		ContentResolver mResolver;

		public RotationObserver(Handler handler) {
			super(handler);
			mResolver = getContentResolver();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// ACCELEROMETER_ROTATION is 0 when auto-rotate is off. The setting is read again on
			// every change, defaulting to 0 when it is absent.
			isLockOrientation = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);

			if (isLockOrientation == 0) {
				reload();
			} else {
				mOrientationListener.enable();
			}
			// Any pending ORIENTATIONLISTENER message is dropped after the change has been
			// handled.
			apiHandler.removeMessages(ORIENTATIONLISTENER);
		}

		public void startObserver() {
			// Watches only this exact setting URI (notifyForDescendants is false). Each
			// startObserver needs a matching stopObserver, or the resolver keeps a reference to
			// this activity.
			mResolver.registerContentObserver(Settings.System
					.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false,
					this);
		}

		public void stopObserver() {
			mResolver.unregisterContentObserver(this);
		}
	}
	
	public void onVideoViewLayout() {

		// Runs only while zoom is enabled and a zoom is in progress; otherwise the layout and
		// scroll positions are left untouched.
		if (bUseZoom && mIsZooming) {

			float zoomValue = mZoomFactor;
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mVideoView
					.getLayoutParams();
			// Sizes are truncated to whole pixels before use, so fx and fy are computed from the
			// same values that go into the layout params.
			float newWidth = (int) (mVideoViewWidth * zoomValue);
			float newHeight = (int) (mVideoViewHeight * zoomValue);

			layoutParams.height = (int) newHeight;
			layoutParams.width = (int) newWidth;

			// mPivotView is scaled by the new size, and mPivotPoint is then subtracted from it.
			// Example: width 1000, factor 2 gives 2000; pivot x 0.5 gives 1000; a point x of 300
			// gives a scroll of 700.
			float fx = newWidth * mPivotView.x;
			float fy = newHeight * mPivotView.y;

			float sx = fx - mPivotPoint.x;
			float sy = fy - mPivotPoint.y;

			// A negative offset would scroll past the left or top edge, so it is clamped to 0.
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
			
			// Scrolls only when the target is more than 2 px away, so repeated layout passes do
			// not rescroll for rounding-sized changes.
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
		// The window feature and fullscreen flags are set before super.onCreate, because a window
		// feature can no longer be requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// 注册观察者
		mRotationObserver = new RotationObserver(
				new Handler());
		
		// A recreated instance is closed instead of restored. The rotation observer above is still
		// built in that case.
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
			
			if (firstPlay == FIRSTPLAY_FROM_INTENTRECORD) {
				bFirstPlayDone = false;
				curRecord = (Record) getIntent().getSerializableExtra("record");
				// Opening from a record requires the serialized Record. Without it the screen
				// shows a toast and closes before any other setup.
				if (curRecord == null) {
					ToastUtils.showToast(context, "传入到录像界面的参数错误");
					finish();
					return;
				}
				// The record's path decides the storage type: a path containing "T" is treated as
				// cloud and any other path as local. This overrides the "operation" extra.
				if (curRecord.getFilePath().contains("T")) {
					intentOperation = INTENTOPERATION_CLOUD;
				}else {
					intentOperation = INTENTOPERATION_LOCAL;
				}

			}

			localip = BroadcastCameraIP.get().GetCameraIp(camera_id);
			LELogger.i(TAG, "LVClips localip = " + localip);
			left_day1 = LVAPI
					.getSettings(this.getApplicationContext())
					.getString("left_day1" + camera_id, "20000000");

			// The stored value, or the "20000000" default, must parse as an int, or parseInt
			// throws here.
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
			
			setApiHandler();

			// 开始其他初始化工作
			if (app_version == null) {
				reqcamerainfo();
			}
			
			// This local shadows the localip field. The field keeps the camera's address from
			// BroadcastCameraIP, and this one holds the phone's own Wi-Fi address for the local
			// scan.
			String localip = getPhoneIp();
			
			user_id = LVAPI.getSettings(this.getApplicationContext())
					.getString("user_id", "");
			
			BroadcastCameraIP.get().StartScanLocalCamera(user_id, localip);
			
			// The byte count and time are read before the timer starts, so the first speed sample
			// has a baseline.
			lastTotalRxBytes = getTotalRxBytes();
			lastTimeStamp = System.currentTimeMillis();
			taskSpeed = new TimerTask() {
				@Override
				public void run() {
					showNetSpeed();
				}

			};

			timerSpeed = new Timer();
			// First run after 10 ms, then every 1000 ms, on the Timer's own thread rather than the
			// UI thread.
			timerSpeed.schedule(taskSpeed,10L,1000);
		}
	}

	/**
	 * 查询摄像机信息
	 */
	public void reqcamerainfo() {

		LVGetCameraInfoRequest req = new LVGetCameraInfoRequest(camera_id);
		// The response carries code 1132 and the camera_id so the handler can tell this reply
		// apart.
		LVHttpResponse resp = new LVHttpResponse(1132);
		resp.putExtra("camera_id", camera_id);
		LVAPI.execute(apiHandler, req, resp);
	}

	public String getPhoneIp() {
		WifiManager wifiManager = (WifiManager) this.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
				+ ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
		// An address of 0 means no Wi-Fi address is known, and the broadcast address is returned
		// in its place, so callers never get 0.0.0.0.
		if (ip.equals("0.0.0.0")) {
			ip = "255.255.255.255";
		}
		return ip;
	}
	
}
