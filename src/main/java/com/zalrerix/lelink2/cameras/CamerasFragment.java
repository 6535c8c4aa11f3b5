/*
 * Shows the user's own cameras and a catalogue of public cameras in two pull-to-refresh lists, and
 * drives camera installation and binding, live-view start, unbinding, leaving a share,
 * storage-card formatting and a banner carousel. Nearly every action sends an asynchronous request
 * through LVAPI.execute with apiHandler and an LVHttpResponse. The response code given there comes
 * back as msg.what, so the one handleMessage switch routes every reply, every timer tick and every
 * row action raised by the list adapters. The handlers are tied together by the pending-bind
 * camera kept in the settings store, by the in-progress flags and by the cached camera JSON.
 * onActivityCreated must create apiHandler before the views and adapters exist, and
 * setMainFragment must be called before any list reply arrives.
 */
package com.zalrerix.lelink2.cameras;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVBannerDetailStatisticsRequest;
import com.zalrerix.lelink2.api.LVBindCameraRequest;
import com.zalrerix.lelink2.api.LVDAMGetRealtimeStreamAddrRequest;
import com.zalrerix.lelink2.api.LVGetADLinkRequest;
import com.zalrerix.lelink2.api.LVGetCameraInfoRequest;
import com.zalrerix.lelink2.api.LVGetDeleteShareCameraRequest;
import com.zalrerix.lelink2.api.LVGetFeatureCamerasRequest;
import com.zalrerix.lelink2.api.LVGetPublicCameraCatsRequest;
import com.zalrerix.lelink2.api.LVGetPublicCamerasRequest;
import com.zalrerix.lelink2.api.LVGetSelfCamerasRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.api.LVLikePublicCameraRequest;
import com.zalrerix.lelink2.api.LVQuitCameraShareRequest;
import com.zalrerix.lelink2.api.LVUnbindCameraRequest;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.camera.LCNewCameraSettingActivity;
import com.zalrerix.lelink2.fragments.LVBaseFragment;
import com.zalrerix.lelink2.fragments.MainFragment;
import com.zalrerix.lelink2.main.LVPublicCameraCategoryListAdapter;
import com.zalrerix.lelink2.offline.SearchLocalCameras;
import com.zalrerix.lelink2.offline.SearchedListener;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.player.VideoConfig;
import com.zalrerix.lelink2.setting.LCNetPreferenceActivity;
import com.zalrerix.lelink2.setup.LVRebootCameraNotificationActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVConfirmDialog;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.RollViewPager;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.LVDialog;
import com.maxwin.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the pull-to-refresh listener for both XListViews and as the show listener of
 * confirmDialog, which onShow sets up again each time it opens.
 */
public class CamerasFragment extends LVBaseFragment implements
		XListView.IXListViewListener, DialogInterface.OnShowListener {

	private static final String TAG = "CamerasFragment";
	private LVApplication app = null;
	/**
	 * 0 while the own-camera page is shown and 1 while the public page is shown, set by
	 * refresh_self and refresh_public. onRefresh, the add-button checks and the player intent all
	 * read it.
	 */
	private int camerasSelectorIndex = 0;
	private XListView selfCameras = null;
	private XListView publicCameras = null;
	/**
	 * True when the last successful own-camera reply held at least one camera. It decides whether
	 * the parent shows its add-camera button.
	 */
	private boolean hasSelfCameras = false;
	/**
	 * Last own-camera JSON array from the service. The per-camera settings loop walks it, and the
	 * banner click reads its first entry.
	 */
	private JSONArray cameras = null;
	private JSONArray pubCameras = null;
	private LVCamerasListAdapter selfCamerasListAdapter = null;
	private LVCamerasListAdapter publicCamerasListAdapter = null;
	private View rootView = null;
	private RelativeLayout public_cameras_cat_layout = null;
	private ListView public_cameras_cat_list = null;
	private LVPublicCameraCategoryListAdapter publicCameraCatsAdapter = null;
	private RelativeLayout rl_addprom = null;
	private LVConfirmDialog confirmDialog = null;
	private RelativeLayout no_cameras_layout = null;
	private Button camera_setup = null;
	private Button camera_setup_yuyin = null;
	private Button camera_setup_swan = null;
	private Button camera_buy = null;
	/**
	 * Request codes for startActivityForResult, which onActivityResult branches on. Every setup
	 * flow is launched with Activity_Camera_Wifi_Setup, and a setup screen may also return that
	 * same value as its result code.
	 */
	public final int Activity_Camera_Setup = 10;
	public final int Activity_Camera_Setup_Wifi = 9;
	public final int Activity_Realtime_Player = 11;
	public final int Activity_Camera_Setting = 12;
	public final int Activity_Camera_Binding = 13;
	public final int Activity_Camera_Online_Waiting = 14;
	public final int Activity_Camera_Wifi_Setup = 15;

	//定义视频清晰度类
	private List<VideoConfig> videoDefinitionList = new ArrayList<VideoConfig>();
	
	// API call result handler

	public final static int Message_Camera_Setting = 101;
	/**
	 * Local codes in the 100s share the apiHandler switch with service reply codes (1004 and up)
	 * and adapter row actions (3006 and up), so a new code must not collide with any of these, nor
	 * with the storage-format code 132.
	 */
	public final static int Message_Camera_Delete = 109;
	public final int Message_GetRealtimeStreamAddr_Timeout = 100;
	public final int Message_WaitCameraOnline_Timeout = 102;
	public final int Message_WaitCameraBounded_Timeout = 103;
	public final int Message_To_Start_BindCamera = 104;
	public final int Message_Wait_CameraOnline_Timer = 105;
	public static final int API_GetDetectionFeatureCamerasResponse = 106;
	protected static final int FomattingTFOk = 107;
	protected static final int FomattingTFError = 108;
	/**
	 * Set while a live-stream address request is outstanding. Replies and the 50-second timeout
	 * are ignored once it is false, so clearing it cancels the attempt.
	 */
	private boolean getRealtimeStreamAddrInProcess = false;
	private MainFragment mainFragment = null;
	private SimpleDateFormat sf = null;
	/**
	 * Mac address and name of the camera just configured. They are read from the setup result and
	 * later handed to startBindCameraProcess.
	 */
	private String newlyBoundCameraId = null;
	private String newlyBoundCameraName = null;
	/**
	 * Settings keys that keep the pending bind across the request chain. A non-empty id keeps the
	 * get-info retry going, and every way the bind flow can end writes empty strings back to both
	 * keys.
	 */
	private final String PendingBindCameraId = "pendingBindCameraId";
	private final String PendingBindCameraName = "PendingBindCameraName";
	private LVDialog progressDialog = null;
	/**
	 * Seconds left on the wait-online countdown. It is reset to 119 before each wait, so the
	 * display starts at 01:59, in step with the 120-second timeout.
	 */
	private int waitCameraOnlineTimerCount = 119;
	/**
	 * Stops a second bind request from going out when several ready info replies arrive while one
	 * bind is still outstanding. handleBindCameraResponse clears it.
	 */
	private boolean bindingInProcess = false;
	private boolean isShwo = true;
	private boolean askedManualEnableWifi = false;
	public boolean confirm = true;

	/**
	 * Must run before list replies arrive: the self-list handler calls mainFragment, and the
	 * category handler posts to viewHandler.
	 */
	public void setMainFragment(MainFragment f, Handler viewHandler) {
		mainFragment = f;
		this.viewHandler = viewHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.cameras, container, false);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application object is kept for its lastTimestamp field, which each setup button sets
		// before it launches setup.
		app = (LVApplication) getActivity().getApplicationContext();
		ss = LVShowSnapshot.getInstance();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.setFragmentId(2);
		// apiHandler has to exist before setUIHandler runs, because the list adapters and the
		// category adapter keep the handler reference they are given at construction. getADLink
		// also needs it to deliver its reply.
		setApiHandler();
		getADLink();

		// Formats the last-refresh time written under each list after a list reply.
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		confirmDialog = new LVConfirmDialog(getActivity(),
				R.style.confirm_dialog, R.layout.confirm_dialog);
		// onShow fills in the dialog text and buttons on every show, based on the extras stored on
		// the dialog.
		confirmDialog.setOnShowListener(this);
		this.setUIHandler();
		this.applyCurrentTheme();

		// These requests run after setUIHandler, so the list views and adapters that their reply
		// handlers touch already exist.
		this.getPublicCameraCats();
		this.refresh(false);
	}

	/**
	 * Ends an install attempt. It clears both pending-bind keys, which also stops the get-info
	 * retries, and then opens the reboot notice. Callers remove the countdown and timeout messages
	 * themselves.
	 */
	private void cancelCameraSetupProgress() {
		if (LVAPI.getSettings(getActivity()) != null) {
			LVAPI.getSettings(getActivity()).edit()
					.putString(PendingBindCameraId, "").commit();
			LVAPI.getSettings(getActivity()).edit()
					.putString(PendingBindCameraName, "").commit();
		}

		Intent notification = new Intent(getActivity(),
				LVRebootCameraNotificationActivity.class);
		startActivity(notification);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing is done when the player screen returns.
		if (requestCode == Activity_Realtime_Player) {

		} else if (Activity_Camera_Wifi_Setup == requestCode) {

			mainFragment.invisible();
			// A result code equal to the request code asks for setup to start over, so the normal
			// setup button is clicked again.
			if (Activity_Camera_Wifi_Setup == resultCode) {
				camera_setup.performClick();
			}

			// WifiOrVoiceSuccsee scans the local network for the new camera and reloads the list
			// in the background.
			if (resultCode == LVAPIConstant.VOICE_RESULT_OK) {// 语音配置返回
				WifiOrVoiceSuccsee();
			}

		} else if (requestCode == Activity_Camera_Setting) {
			// Only an OK result from the settings screen reloads the list, with snapshot images
			// fetched again.
			if (resultCode == Activity.RESULT_OK) {
				this.selfCamerasListAdapter.setToRefreshImage(true);
				getSelfCameras();
			}
		} else if (requestCode == Activity_Camera_Online_Waiting
				|| requestCode == Activity_Camera_Binding) {
			// A cancelled wait or bind screen removes its own timeout, drops the pending bind and
			// shows the reboot notice.
			if (resultCode == Activity.RESULT_CANCELED) {// 摄像头安装失败
				if (requestCode == Activity_Camera_Online_Waiting) {
					MobclickAgent.onEvent(getActivity(),
							"BindCameraFailed:WaitOnlineCanceled");
					this.apiHandler
							.removeMessages(Message_WaitCameraOnline_Timeout);
				} else {
					MobclickAgent.onEvent(getActivity(),
							"BindCameraFailed:BindCanceled");
					this.apiHandler
							.removeMessages(Message_WaitCameraBounded_Timeout);
				}
				if (LVAPI.getSettings(getActivity()) != null) {
					LVAPI.getSettings(getActivity()).edit()
							.putString(PendingBindCameraId, "").commit();
					LVAPI.getSettings(getActivity()).edit()
							.putString(PendingBindCameraName, "").commit();
				}
				Intent notification = new Intent(getActivity(),
						LVRebootCameraNotificationActivity.class);
				startActivity(notification);
			}
		} else if (requestCode == Activity_Camera_Setup) {
			String error_message = null;
			boolean rebootCamera = false;

			// Each of these first four flags only logs an analytics event and returns early. The
			// user sees no message.
			if (data.getBooleanExtra("camera_ap_not_found", false)) {
				super.onActivityResult(requestCode, resultCode, data);
				MobclickAgent.onEvent(getActivity(),
						"BindCameraFailed:CameraAPNotFound");
				return;
			}

			if (data.getBooleanExtra("camera_select_canceled", false)) {
				super.onActivityResult(requestCode, resultCode, data);
				MobclickAgent.onEvent(getActivity(),
						"BindCameraFailed:CameraSelectCanceled");
				return;
			}

			if (data.getBooleanExtra("switch_camera_network_canceled", false)) {
				MobclickAgent.onEvent(getActivity(),
						"BindCameraFailed:SwitchCameraNetworkCanceled");
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}

			if (data.getBooleanExtra("camera_config_canceled", false)) {
				MobclickAgent.onEvent(getActivity(),
						"BindCameraFailed:CameraConfigCanceled");
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}

			// A set success flag skips every failure check. error_message stays null, which leads
			// into the bind flow below.
			if (data.getBooleanExtra("camera_config_success", false)) {

			} else if (data.getBooleanExtra("camera_ap_not_found", false)) {
				MobclickAgent.onEvent(getActivity(),
						"BindCameraFailed:CameraNetworkNotfound");
				error_message = "未能发现摄像头的AP网络，您可重新启动摄像头再次尝试";
				rebootCamera = true;
			} else if (data.getBooleanExtra("switch_to_camera_timeout", false)) {
				MobclickAgent.onEvent(getActivity(),
						"BindCameraFailed:SwitchToCameraTimeout");
				error_message = "无法接入摄像头所在网络，您可重新启动摄像头再次尝试";
				rebootCamera = true;
			} else if (data.getBooleanExtra("camera_discover_failed", false)) {
				MobclickAgent.onEvent(getActivity(),
						"BindCameraFailed:CameraNotfound");
				error_message = "在摄像头网络中无法发现摄像头，您可重新启动摄像头再次尝试";
				rebootCamera = true;
			} else if (data.getIntExtra("camera_setwifi_result_code", 0) != 200) {
				if (data.getIntExtra("camera_setwifi_result_code", 0) == 400) {
					MobclickAgent.onEvent(getActivity(),
							"BindCameraFailed:CameraUsed");
					error_message = "该摄像头已经使用其它用户账号进行过未成功的安装操作，请先重置摄像头再进行安装操作";
				} else {
					error_message = "配置摄像头连接网络失败，错误代码："
							+ data.getIntExtra("camera_setwifi_result_code", 0);
				}
				rebootCamera = true;
			} else if (data.getBooleanExtra("camera_setwifi_failed", false)) {
				MobclickAgent.onEvent(getActivity(),
						"BindCameraFailed:CameraSetWifiFailed");
				error_message = "配置摄像头连接互联网所需的网络配置信息失败，您可重新启动摄像头再次尝试";
				rebootCamera = true;
			} else if (data.getBooleanExtra("switch_to_mobile_timeout", false)) {
				MobclickAgent.onEvent(getActivity(),
						"BindCameraFailed:SwitchToMobileTimeout");
				error_message = "恢复手机与看家宝后台服务连接所需的网络连接失败，请检查手机系统设置是否正确";
			}

			// No failure flag matched. The camera's mac and name become the pending bind and are
			// kept both in fields and in settings.
			if (error_message == null) {
				this.newlyBoundCameraId = data
						.getStringExtra("camera_mac_address");
				this.newlyBoundCameraName = data.getStringExtra("camera_name");

				if (LVAPI.getSettings(getActivity()) != null) {
					LVAPI.getSettings(getActivity()).edit()
							.putString(PendingBindCameraId, newlyBoundCameraId)
							.commit();
					LVAPI.getSettings(getActivity()).edit()
							.putString(PendingBindCameraName, newlyBoundCameraName)
							.commit();
				}

				// The dialog is built once and reused, so the countdown, the info replies and the
				// bind reply all update the same instance.
				if (progressDialog == null) {
					progressDialog = new LVDialog(getActivity(), true);
				}

				progressDialog.setMessage("等待摄像头上线,2分钟左右,请稍候");
				// Cancel removes both the timeout and the countdown before clearing the pending
				// bind. The countdown reschedules itself, so it keeps ticking until its message is
				// removed.
				progressDialog.setSingleButton("取消",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(getActivity(),
										"BindCameraFailed:WaitCameraOnlineCanceled");
								apiHandler.removeMessages(Message_WaitCameraOnline_Timeout);

								apiHandler.removeMessages(Message_Wait_CameraOnline_Timer);

								cancelCameraSetupProgress();

							}
						});
				progressDialog.show();
				// The first countdown tick and the first info request both fire one second after
				// the dialog appears.
				waitCameraOnlineTimerCount = 119;
				apiHandler.sendEmptyMessageDelayed(Message_Wait_CameraOnline_Timer,1000);
								
				apiHandler.sendEmptyMessageDelayed(Message_To_Start_BindCamera,1000);
			} else {
				if (rebootCamera == true) {
					Intent notification = new Intent(getActivity(),
							LVRebootCameraNotificationActivity.class);
					startActivity(notification);
				} else {
					ToastUtil.showToast(getActivity(), error_message);
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Starts the bind chain by asking the service about the camera. The reply comes back as code
	 * 1047, with the mac, the name and the silent flag copied into the response so that retries
	 * and the bind request can reuse them. A silent value of 1 suppresses dialog updates and
	 * notices.
	 */
	private void startBindCameraProcess(String mac, String name, boolean silent) {
		// first to see if the camera is online and not bounded
		MobclickAgent.onEvent(getActivity(), "StartBindCameraProcess");

		LVGetCameraInfoRequest req = new LVGetCameraInfoRequest(null, mac);
		LVHttpResponse resp = new LVHttpResponse(1047);

		resp.putExtra("mac", mac);
		resp.putExtra("camera_name", name);
		resp.putExtra("silent", silent ? 1 : 0);

		LVAPI.execute(apiHandler, req, resp);

		//2分钟后发送一个绑定超时消息
		apiHandler.sendEmptyMessageDelayed(Message_WaitCameraOnline_Timeout, 1000 * 120);
		
		LogUtil.info("camera_binding", "start to send get camera info request");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * True only on the own-camera page, and only when at least one camera exists.
	 */
	public boolean shouldAddCameraButtonShown() {
		return camerasSelectorIndex == 0 && hasSelfCameras;
	}

	public boolean shoudCategoryAllButtonShown() {
		return camerasSelectorIndex == 1;
	}

	public void hideCategoryList() {
		this.public_cameras_cat_layout.setVisibility(View.GONE);

		LogUtil.info("pubcamera", "hideCategoryList");
	}

	@Override
	public void setApiHandler() {
		// Every reply, timer and row action goes through this one handler. It is created in
		// onActivityCreated with the no-argument constructor, so all the handlers below run on the
		// main thread.
		this.apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Drops messages that arrive after the fragment has left its activity, because
				// almost every branch needs getActivity.
				if (apiHandler == null || getActivity() == null) {
					return;
				}

				switch (msg.what) {
				case API_GetDetectionFeatureCamerasResponse:
					handleDetectionFeatureCamerasResponse(msg);
					break;
				// The numeric cases match the codes passed to LVHttpResponse by the request
				// methods below, for example 1004 in getSelfCameras and 1047 in
				// startBindCameraProcess.
				case 1004:

					try {
						handleGetSelfCamerasResponse(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1005:
					handleGetPublicCamerasResponse(msg);
					break;
				case 1006:
					handleBindCameraResponse(msg);
					break;
				case 1038:
					handleGetPublicCameraCatsResponse(msg);
					break;
				case 1007:
					try {
						handleDAMGetRealtimeStreamAddrResponse(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1018:
					handleUnbindCameraResponse(msg);
					break;
				case 1019:
					handleLikePublicCameraResponse(msg);
					break;
				case 1013:
					handleGetCameraInfoResponse(msg);
					break;
				case 1020:
					handleQuitCameraShareResponse(msg);
					break;
				case 1098:
					handleGetADLinkResponse(msg);
					break;
				case 1102:
					handleBannerDetailStatisticsResponse(msg);
					break;
				case 1047:
					handleGetCameraInfoForBindingResponse(msg);
					break;
				case Message_Camera_Setting:
					handleCameraSetting(msg);
					break;
				case Message_Camera_Delete:
					handleCameraDelete(msg);
					break;
				// 1125 is the code of the shared-camera delete request, so a finished delete
				// simply reloads the list.
				case 1125:
					getSelfCameras();
					break;
				case 1056:
					handleLocalCameraPlay(msg);
					break;
				case Message_GetRealtimeStreamAddr_Timeout:
					handleGetRealtimeStreamAddrTimeout();
					break;
				// Codes in the 3000s come from the list adapters, which hold this handler, and ask
				// the fragment to act on a row.
				case 3017:
					handleInternalGetCameraInfoRequest(msg);
					break;					 
				case 3016:
					handleInternalPublicCameraCatSelected(msg);
					break;
				case 3012:
					handlerInternalDAMGetRealtimeStreamAddr(msg);
					break;

				case 3007:
					handleInternalLikeCamera(msg);
					break;

				case 3008:
					handleInternalQuitCameraShare(msg);
					break;
				case 3006:
					handleInternalUnbindCamera(msg);
					break;
				case Message_WaitCameraOnline_Timeout:
					handleWaitCameraOnlineTimeout();
					break;
				case Message_WaitCameraBounded_Timeout:
					handleWaitCameraBoundedTimeout();
					break;
				case Message_To_Start_BindCamera:
					handleToStartBindCamera();
					break;
				case Message_Wait_CameraOnline_Timer:
					handleWaitCameraOnlineTimer();
					break;
				// FORMATTF is 132, the same code the add-prompt overlay sends when it is touched.
				case FORMATTF:
					formatTF();
					break;
				case 3018:
					handleCameraBindTimeout();
					break;		
				// Sent by the format thread started from the storage dialog. Both outcomes clear
				// isFormating and hide the progress view.
				case FomattingTFOk:
					{
						isFormating = false;
						showWaitProgress(false, "");
						ToastUtil.showToast(getActivity(), "初始化成功，存储卡已就绪。");
						getSelfCameras();
					}
					break;
				case FomattingTFError:
					{
						isFormating = false;
						showWaitProgress(false, "");
						ToastUtil.showToast(getActivity(), "存储卡初始化失败，设备自动重启后将再次初始化存储卡，请在设备上线后再检测!");
					}
					break;
				}
			}
		};
	}

	/**
	 * Ticks once per second while waiting for the new camera: it writes the remaining time into
	 * the dialog, decrements the count and schedules the next tick. Nothing in here stops it; the
	 * ticking ends only when a timeout, a cancel or an info reply removes
	 * Message_Wait_CameraOnline_Timer.
	 */
	private void handleWaitCameraOnlineTimer() {
		String toWait = null;

		// Renders the remaining seconds as mm:ss from a count that starts at 119. For example, 119
		// gives "01:59", 60 gives "01:00" and 9 gives "00:09". Counts below 60 take the "00:"
		// branch.
		if (this.waitCameraOnlineTimerCount >= 60) {
			// For example, a count of 75 gives 75 - 60 = 15, which has two digits, so the text is
			// 01:15.
			toWait = "01:"
					+ (((this.waitCameraOnlineTimerCount - 60) >= 10) ? (String
							.valueOf(this.waitCameraOnlineTimerCount - 60))
							: "0"
									+ (String.valueOf(this.waitCameraOnlineTimerCount - 60)));
		} else {
			toWait = "00:"
					+ ((this.waitCameraOnlineTimerCount >= 10) ? (String
							.valueOf(this.waitCameraOnlineTimerCount))
							: "0" + (String.valueOf(this.waitCameraOnlineTimerCount)));
		}

		progressDialog.setMessage("等待摄像头上线,2分钟左右,请稍候\n" + toWait);
		
		this.waitCameraOnlineTimerCount--;
		this.apiHandler.sendEmptyMessageDelayed(Message_Wait_CameraOnline_Timer, 1000);
	}

	private void handleToStartBindCamera() {
		startBindCameraProcess(this.newlyBoundCameraId,
				this.newlyBoundCameraName, false);
	}

	private void handleWaitCameraBoundedTimeout() {
	}

	/**
	 * Fires 120 seconds after startBindCameraProcess unless an info reply removed it first. It
	 * stops the countdown, closes the dialog and clears the pending bind, and clearing the pending
	 * bind also ends the retries.
	 */
	private void handleWaitCameraOnlineTimeout() {
		MobclickAgent.onEvent(getActivity(),
				"BindCameraFailed:WaitCameraOnlineTimeout");
		this.apiHandler.removeMessages(Message_Wait_CameraOnline_Timer);

		progressDialog.dismiss();

		cancelCameraSetupProgress();
	}

	/**
	 * Handles each get-info reply during binding. Any exception thrown here falls to the catch
	 * block, including the deliberate ones for an unreachable service in silent mode and for a
	 * camera that is not ready yet. That block queues the same request again for as long as a
	 * pending bind id is still stored.
	 */
	private void handleGetCameraInfoForBindingResponse(Message msg) {
		LogUtil.info("camera_binding", "get response for camera info request");

		LVHttpResponse resp = (LVHttpResponse) msg.obj;

		try {
			// A failed network call that is not silent keeps the dialog open with an OK button and
			// stops both timers, so this attempt ends without a retry.
			if (msg.arg1 != 200) {
				LogUtil.info("camera_binding",
						"msg.arg1 != LVAPIConstant.HTTPCode_OK");

				MobclickAgent.onEvent(getActivity(),
						"BindCameraFailed:NetworkUnreachable");

				if (resp.getIntExra("silent") != 0) {
					throw new Exception("lelink server unreachable");
				} else {
					progressDialog
							.setMessage("无法连接看家宝后台服务完成摄像头安装，请检查网络再重新安装");
					progressDialog.setSingleButton("确定",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									apiHandler
											.removeMessages(Message_WaitCameraOnline_Timeout);
									apiHandler
											.removeMessages(Message_Wait_CameraOnline_Timer);

									cancelCameraSetupProgress();

								}
							});

					apiHandler.removeMessages(Message_WaitCameraOnline_Timeout);
					apiHandler.removeMessages(Message_Wait_CameraOnline_Timer);
				}
			} else if (msg.arg2 != 2000) {

				LogUtil.info("camera_binding",
						"msg.arg2 != LVAPIConstant.ErrorCode_Success");

				MobclickAgent.onEvent(getActivity(),
						"BindCameraFailed:GetCameraInfoFailed");

				progressDialog.dismiss();
				ToastUtil.showToast(getActivity(),
						getString(R.string.camera_not_registed));
				apiHandler.removeMessages(Message_WaitCameraOnline_Timeout);
				apiHandler.removeMessages(Message_Wait_CameraOnline_Timer);
			} else if (resp.getJSONData().has("cameras")) {

				progressDialog.dismiss();
				ToastUtil.showToast(getActivity(),
						getString(R.string.camera_not_registed));
				apiHandler.removeMessages(Message_WaitCameraOnline_Timeout);
				apiHandler.removeMessages(Message_Wait_CameraOnline_Timer);

			} else {

				JSONObject camera = resp.getJSONData().getJSONObject("camera");

				LogUtil.info(
						"CamerasFragment",
						"get camera info response with online status : "
								+ camera.getString("is_online")
								+ " init_status : "
								+ camera.getInt("init_status"));

				// init_status 3 with a different owner means the camera belongs to another
				// account. The wait and the pending bind are dropped and, unless silent, the
				// reboot notice opens with reason 1.
				if (camera.getInt("init_status") == 3
						&& !camera
								.getString("owner")
								.equals(LVAPI.getSettings(getActivity())
										.getString("user_id", ""))) {
					apiHandler.removeMessages(Message_WaitCameraOnline_Timeout);			
					apiHandler.removeMessages(Message_Wait_CameraOnline_Timer);

					if (LVAPI.getSettings(getActivity()) != null) {
						LVAPI.getSettings(getActivity()).edit()
								.putString(PendingBindCameraId, "").commit();
						LVAPI.getSettings(getActivity()).edit()
								.putString(PendingBindCameraName, "").commit();
					}

					if (resp.getIntExra("silent") == 0) {
						progressDialog.dismiss();

						Intent notification = new Intent(getActivity(),
								LVRebootCameraNotificationActivity.class);
						notification.putExtra("reason", 1);
						startActivity(notification);
					}
				} else if ((!camera.getString("is_online").toUpperCase()
						.contains("Y")
						|| camera.getInt("init_status") != 2
						|| !camera
								.getString("owner")
								.equals(LVAPI.getSettings(getActivity())
										.getString("user_id", "")))
						&& (camera.getInt("init_status") != 3
						|| !camera
								.getString("owner")
								.equals(LVAPI.getSettings(getActivity())
										.getString("user_id", "")))) {
					// Reached unless one of two cases holds: the camera is online (is_online
					// contains Y in any case), has init_status 2 and is owned by this user; or it
					// has init_status 3 and is owned by this user. For example, is_online N with
					// init_status 2 throws and retries, while is_online N with init_status 3 and a
					// matching owner goes on to bind.
					throw new Exception("camera offline");
				} else {
					if (resp.getIntExra("silent") == 0) {
						progressDialog.setMessage("摄像头上线，绑定过程中,请稍候...");
					}

					apiHandler.removeMessages(Message_WaitCameraOnline_Timeout);
					apiHandler.removeMessages(Message_Wait_CameraOnline_Timer);

					// Retries can deliver several ready replies, and only the first of them sends
					// the bind request, coded 1006.
					if (bindingInProcess == false) {
						bindingInProcess = true;

						LVBindCameraRequest req = new LVBindCameraRequest(resp
								.getStringExtra("camera_name"),
								camera.getString("mac"));

						LVHttpResponse res = new LVHttpResponse(1006);

						res.putExtra("camera_id", camera.getString("camera_id"));
						res.putExtra("silent", resp.getIntExra("silent"));

						LVAPI.execute(apiHandler, req, res);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.info("camera_binding",
					" handle get camera info response with exception "
							+ e.toString());

			// The retry goes on only while a pending id is stored. Cancel, timeout, a foreign
			// owner and a successful bind all clear that id, which ends the retries. The new
			// request is queued with a delay argument of 3000.
			if (!LVAPI.getSettings(getActivity()).getString(PendingBindCameraId,
					"").equals("")) {
				LVGetCameraInfoRequest req = new LVGetCameraInfoRequest(null,
						resp.getStringExtra("mac"));
				LVHttpResponse response = new LVHttpResponse(1047);

				response.putExtra("mac", resp.getStringExtra("mac"));
				response.putExtra("camera_name",
						resp.getStringExtra("camera_name"));
				response.putExtra("silent", resp.getIntExra("silent"));

				LVAPI.execute(apiHandler, req, response, 3000);
			}

			e.printStackTrace();
		}
	}

	/**
	 * Removes any queued 3017 info request, hides the progress view and opens the reboot notice.
	 */
	private void handleCameraBindTimeout() {
		// 先清除获取摄像头信息的请求消息
		this.apiHandler.removeMessages(3017);
		
		showWaitProgress(false, "");		
		Intent notification = new Intent(getActivity(), LVRebootCameraNotificationActivity.class);
		startActivity(notification);
	}
	
	/**
	 * Left empty, so replies to the 3017 info request (code 1013) are received and ignored.
	 */
	private void handleGetCameraInfoResponse(Message msg) {

	}

	/**
	 * msg.obj carries the camera id, which is used both for the request and as its camera_id
	 * extra.
	 */
	private void handleInternalGetCameraInfoRequest(Message msg) {

		LVGetCameraInfoRequest req = new LVGetCameraInfoRequest(
				(String) msg.obj);

		LVHttpResponse resp = new LVHttpResponse(1013);

		resp.putExtra("camera_id", (String) msg.obj);
		LVAPI.execute(apiHandler, req, resp);
	}

	/**
	 * Opens the settings screen for a row. An OK result from that screen reloads the list in
	 * onActivityResult.
	 */
	private void handleCameraSetting(Message msg) {

		Intent intent = new Intent(getActivity(),
				LCNewCameraSettingActivity.class);
		intent.putExtra("camera_name", msg.getData().getString("camera_name"));
		intent.putExtra("camera_id", msg.getData().getString("camera_id"));

		intent.putExtra("camera_version_key",
				msg.getData().getString("camera_version_key"));

		startActivityForResult(intent, Activity_Camera_Setting);
	}

	/**
	 * Kept in a field so that the confirm click, which runs later, knows which shared camera to
	 * delete.
	 */
	private String camera_id_to_delete;

	private void handleCameraDelete(Message msg) {
		camera_id_to_delete = msg.getData().getString("camera_id");

		LVDialog dialog = new LVDialog(getActivity());
		dialog.setMessage("您确定要删除该分享的摄像头吗");

		View.OnClickListener okListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWaitProgress(true, "");
				LVGetDeleteShareCameraRequest req = new LVGetDeleteShareCameraRequest(
						camera_id_to_delete);
				LVHttpResponse resp = new LVHttpResponse(1125, 1);
				LVAPI.execute(apiHandler, req, resp);
			}

		};
		View.OnClickListener cancelListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		};
		dialog.add2Button("确定", okListener, "取消", cancelListener);

		dialog.show();
	}

	/**
	 * Acts only if the attempt is still flagged. A reply or a back key that already cleared the
	 * flag makes this timeout do nothing.
	 */
	private void handleGetRealtimeStreamAddrTimeout() {
		if (this.getRealtimeStreamAddrInProcess == true) {
			showWaitProgress(false, "");
			this.getRealtimeStreamAddrInProcess = false;

			ToastUtil.showToast(getActivity(), "未能成功连接实时视频，请检查您的网络");
		}
	}

	/**
	 * bindingInProcess is cleared first, so a later attempt can bind again whatever this reply
	 * says.
	 */
	private void handleBindCameraResponse(Message msg) {
		bindingInProcess = false;
		LVHttpResponse resp = (LVHttpResponse) msg.obj;

		if (resp.getIntExra("silent") == 0) {
			progressDialog.dismiss();
		}

		if (msg.arg1 == 200) {
			if (msg.arg2 == 2000) {

				MobclickAgent.onEvent(getActivity(), "BindCameraSuccess");

				if (resp.getIntExra("silent") == 0) {// 安装成功
					// The background task only sends the list request and then sleeps two seconds.
					// onPostExecute then reads camera_num, which reflects the new list only if
					// that reply has been handled by then. With exactly one camera it shows the
					// add prompt, and it then starts a local-network scan for the user's cameras.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... params) {

							try {
								getSelfCameras();

								Thread.sleep(2000);

							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							if (camera_num == 1) {
								rl_addprom.setVisibility(View.VISIBLE);
							} else {
								rl_addprom.setVisibility(View.GONE);
							}
							ToastUtil
									.showToast(getActivity(), "设备绑定成功，点击“确定”按钮，进入摄像头列表!");
							String iphoneIp = getPhoneIp();

							if (LVAPI.getSettings(getActivity()) != null) {

								String user_id = LVAPI
										.getSettings(getActivity()).getString(
												"user_id", "");
								BroadcastCameraIP.getInstance().GloablScanCamera(
										user_id, iphoneIp);
							}
						}

					}.execute();

				}

				
				// Success clears the pending bind, which also stops any get-info retries still
				// queued.
				if (LVAPI.getSettings(getActivity()) != null) {
					LVAPI.getSettings(getActivity()).edit()
							.putString(PendingBindCameraId, "").commit();
					LVAPI.getSettings(getActivity()).edit()
							.putString(PendingBindCameraName, "").commit();
				}


				this.selfCamerasListAdapter.setToRefreshImage(true);
				getSelfCameras();

				// Asks the fragment with id 3 to refresh through the app's lelink2.refresh
				// broadcast.
				Intent intent = new Intent("lelink2.refresh");
				intent.putExtra("fragment_id", 3);
				getActivity().sendBroadcast(intent);

			} else {
				// Any failure code other than 4020 is treated as a camera bound elsewhere and
				// opens the reboot notice. For 4020 the service's own msg text is shown when the
				// reply has one.
				if (msg.arg2 != 4020) {
					MobclickAgent.onEvent(getActivity(),
							"BindCameraFailed:Bounded");
					Intent notification = new Intent(getActivity(),
							LVRebootCameraNotificationActivity.class);
					startActivity(notification);
				} else {
					MobclickAgent.onEvent(getActivity(),
							"BindCameraFailed:" + msg.arg2);

					if (resp.getJSONData() != null
							&& resp.getJSONData().has("msg")) {
						try {
							ToastUtil.showToast(getActivity(),
									resp.getJSONData().getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						ToastUtil.showToast(getActivity(),
								LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
					}
				}
			}
		} else if (resp.getIntExra("silent") == 0) {
			ToastUtil.showToast(getActivity(),
					LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
		}
	}

	/**
	 * msg.obj is a String array whose first element is the category id. The same array is
	 * forwarded to viewHandler as message 1116.
	 */
	private void handleInternalPublicCameraCatSelected(Message msg) {

		this.public_cameras_cat_layout.setVisibility(View.GONE);

		String category_info[] = (String[]) msg.obj;

		category = category_info[0];
		this.getPublicCameras(category, 0, 100);
		LogUtil.info("pubcamera", "handleInternalPublicCameraCatSelected");
		
		Message msg1 = viewHandler.obtainMessage(1116);
		msg1.obj = msg.obj;
		msg1.sendToTarget();
	}

	/**
	 * On success the categories replace the adapter data and their images are fetched again. Any
	 * other result shows the error string for the two codes.
	 */
	private void handleGetPublicCameraCatsResponse(Message msg) {
		if (getActivity() != null) {
			if (msg.arg1 == 200
					&& msg.arg2 == 2000) {
				LVHttpResponse resp = (LVHttpResponse) msg.obj;

				try {
					JSONArray cats = resp.getJSONData().getJSONArray(
							"categories");
					this.publicCameraCatsAdapter
							.setToRefreshImage(true);
					this.publicCameraCatsAdapter.setDataArray(cats);
					this.publicCameraCatsAdapter.notifyDataSetChanged();
					LogUtil.info(
							"pubcamera",
							"handleGetPublicCameraCatsResponse , count : "
									+ publicCameraCatsAdapter.getCount());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showToast(getActivity(),
						LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
			}
		}
	}

	/**
	 * Video may play on any network unless the videoWifiOnly setting is on. In that case a
	 * non-null Wi-Fi BSSID is required.
	 */
	private boolean networkAvailableForVideo() {
		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		boolean wifi = (wifiManager.getConnectionInfo().getBSSID() != null);

		if (!LVAPI.getSettings(getActivity()).getBoolean("videoWifiOnly", false)) {
			wifi = true;
		}

		return wifi;
	}

	/**
	 * Model version of the camera being played, for example 7000. It is set from the row message
	 * and passed to the player as camera_version_key.
	 */
	private String appversion = "7000";
	/**
	 * Starts live view for a row (message 3012). A tap while a request is already outstanding is
	 * ignored. Otherwise it checks the network rule and the online flag, shows progress at the
	 * row's y position, arms a 50-second timeout and requests the stream address (code 1007). The
	 * row's data is copied into the response so the player intent can later be built from it.
	 */
	private void handlerInternalDAMGetRealtimeStreamAddr(Message msg) {

		appversion = msg.getData().getString("app_version");

		if (this.getRealtimeStreamAddrInProcess == false) {
			if (networkAvailableForVideo() == false) {
				LVDialog dialog = new LVDialog(this.getActivity());
				dialog.setMessage(R.string.camera_video_play_wifi_only);

				View.OnClickListener okListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								LCNetPreferenceActivity.class);
						getActivity().startActivity(intent);
					}
				};
				View.OnClickListener cancelListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				};
				dialog.add2Button("网络设置", okListener, "取消", cancelListener);
				dialog.show();
			} else {
				Bundle data = msg.getData();

				if (data.getBoolean("camera_online") == false) {
					ToastUtil.showToast(getActivity(),
							getResources().getString(R.string.camera_video_play_offline));
				} else {
					this.getRealtimeStreamAddrInProcess = true;
					this.showWaitProgress(true, "摄像头实时视频连接中，请稍候...", 0.0f,  data.getShort("y_pos"));
					this.apiHandler.sendEmptyMessageDelayed(Message_GetRealtimeStreamAddr_Timeout, 50000);

					getVideoDefinition(appversion);
					// The stored choice for this camera is an index into the list built just
					// above, which is sorted by descending rate. With no stored choice it uses
					// index 1, the second entry, so the list must hold at least two entries.
					int r_index = LVAPI.getSettings(getActivity()).getInt("nCurPopSelected-"+data.getString("camera_id"), 1);

					VideoConfig vdefinition = videoDefinitionList.get(r_index);
					vdefinition.getWidth();
					vdefinition.getHeight();
					LVDAMGetRealtimeStreamAddrRequest req = new LVDAMGetRealtimeStreamAddrRequest(data.getString("camera_id"),"","800p");
					LVHttpResponse resp = new LVHttpResponse(1007, 1);

					resp.putExtra("camera_id", data.getString("camera_id"));
					resp.putExtra("camera_name", data.getString("camera_name"));
					resp.putExtra("public_camera", data.getInt("public_camera", 0));
					resp.putExtra("shared_camera", data.getInt("shared_camera", 0));
					resp.putExtra("dvr_config", data.getString("dvr_config"));
					resp.putExtra("left_day", data.getString("left_day"));
					resp.putExtra("localip",data.getString("localip"));
					resp.putExtra("motion_record", data.getBoolean("motion_record") ? 1 : 0);
					resp.putExtra("alarm_switch", data.getBoolean("alarm_switch") ? 1 : 0);

					LVAPI.execute(apiHandler, req, resp, 100);
				}
			}
		}
	}

	// Collects the video definitions of the camera model given by the app
	// version, ordered by descending bit rate
	private void getVideoDefinition(String appVersion) {

		// The thousands digit selects the model family. For example, 7000 gives 7 and keeps serial
		// 1, 5123 gives 5 and keeps serial 2, and any value below 1000 gives 0 and keeps serial 4.
		// A family without its own case falls back to serial 1. A version string that is not a
		// number throws NumberFormatException.
		int iVersion = Integer.parseInt(appVersion);
		int fVersion = iVersion / 1000;

		// Walks LVApplication.players from the end and rebuilds videoDefinitionList from scratch
		// on every call.
		List<VideoConfig> allVideoDefinitionList = LVApplication.players;
		videoDefinitionList.clear();
		switch (fVersion) {
		case 7:
			for (int i = allVideoDefinitionList.size() - 1; i >= 0; i--) {
				VideoConfig vd = allVideoDefinitionList.get(i);
				if (vd.getSerial().equalsIgnoreCase("1")) {
					addVideoDefinitionList(vd);
				}
			}
			break;
		case 5:
			for (int i = allVideoDefinitionList.size() - 1; i >= 0; i--) {
				VideoConfig vd = allVideoDefinitionList.get(i);
				if (vd.getSerial().equalsIgnoreCase("2")) {
					addVideoDefinitionList(vd);
				}
			}
			break;
		case 3:
			for (int i = allVideoDefinitionList.size() - 1; i >= 0; i--) {
				VideoConfig vd = allVideoDefinitionList.get(i);
				if (vd.getSerial().equalsIgnoreCase("3")) {
					addVideoDefinitionList(vd);
				}
			}
			break;
		case 0:
			for (int i = allVideoDefinitionList.size() - 1; i >= 0; i--) {
				VideoConfig vd = allVideoDefinitionList.get(i);
				if (vd.getSerial().equalsIgnoreCase("4")) {
					addVideoDefinitionList(vd);
				}
			}
			break;
		case 8:
			for (int i = allVideoDefinitionList.size() - 1; i >= 0; i--) {
				VideoConfig vd = allVideoDefinitionList.get(i);
				if (vd.getSerial().equalsIgnoreCase("5")) {
					addVideoDefinitionList(vd);
				}
			}
			break;
		case 9:
			for (int i = allVideoDefinitionList.size() - 1; i >= 0; i--) {
				VideoConfig vd = allVideoDefinitionList.get(i);
				if (vd.getSerial().equalsIgnoreCase("6")) {
					addVideoDefinitionList(vd);
				}
			}
			break;
		default:
			for (int i = allVideoDefinitionList.size() - 1; i >= 0; i--) {
				VideoConfig vd = allVideoDefinitionList.get(i);
				if (vd.getSerial().equalsIgnoreCase("1")) {
					addVideoDefinitionList(vd);
				}
			}
			break;
		}
	}

	/**
	 * Inserts vd while keeping the list in descending order of its numeric name. Larger entries
	 * are passed over; the first smaller one is swapped out and carried forward in vd's place. For
	 * example, adding 1000 to [1500, 800] keeps 1500, swaps 800 out for 1000 and appends 800,
	 * giving [1500, 1000, 800]. An equal value is never swapped, so a new entry lands after
	 * existing equal ones.
	 */
	private void addVideoDefinitionList(VideoConfig vd) {

		int vdbr = Integer.parseInt(vd.getName());
		for (int i = 0; i < videoDefinitionList.size(); i++) {
			VideoConfig curvd = videoDefinitionList.get(i);
			int curvdbr = Integer.parseInt(curvd.getName());
			if (vdbr > curvdbr) {
				videoDefinitionList.set(i, vd);
				vd = curvd;
			}
		}
		videoDefinitionList.add(vd);
	}

	/**
	 * Asks for confirmation before leaving a shared camera (message 3008). The OK listener calls
	 * quitCameraShare.
	 */
	private void handleInternalQuitCameraShare(Message msg) {
		final String camera_id = (String) msg.obj;
		LVCameraQuitShareConfirmListener okListener = new LVCameraQuitShareConfirmListener(
				true, camera_id);
		LVCameraQuitShareConfirmListener cancelListener = new LVCameraQuitShareConfirmListener(
				false, camera_id);

		LVDialog dialog = new LVDialog(getActivity());
		okListener.setParentDialog(dialog);
		cancelListener.setParentDialog(dialog);
		dialog.setTitle(R.string.confirm_quit_camera_share);
		dialog.setMessage(R.string.confirm_quit_camera_share_hint);
		dialog.addButton("确定", okListener, "取消", cancelListener);
		dialog.show();

	}

	/**
	 * Adds one to the like count of the cached row at item_position, marks it liked and redraws
	 * the list. For example, a like of 5 becomes the string 6. A count that is not a number throws
	 * before isliked is set, so the row is redrawn unchanged.
	 */
	private void handleLikePublicCameraResponse(Message msg) {
		if (this.validAPIResponseMessage(msg)) {
			int pos = ((LVHttpResponse) msg.obj).getIntExra("item_position");
			JSONObject data = this.publicCamerasListAdapter.getItemAt(pos);
			if (data != null) {
				try {
					data.put(
							"like",
							String.valueOf(Integer.valueOf(data
									.getString("like")) + 1));
					data.put("isliked", true);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				this.publicCamerasListAdapter.notifyDataSetChanged();
			}
		}
	}

	private void handleInternalLikeCamera(Message msg) {
		String camera_id = (String) msg.obj;
		// arg1 carries the row position; it travels in the response as item_position so the reply
		// can update that row.
		int pos = msg.arg1;
		LVLikePublicCameraRequest req = new LVLikePublicCameraRequest(camera_id);
		LVHttpResponse resp = new LVHttpResponse(1019);
		resp.putExtra("item_position", pos);

		LVAPI.execute(this.apiHandler, req, resp);
	}

	/**
	 * Asks for confirmation before unbinding (message 3006). The OK listener calls unbindCamera.
	 */
	private void handleInternalUnbindCamera(Message msg) {

		String camera_id = (String) msg.obj;

		LVCameraUnbindConfirmListener okListener = new LVCameraUnbindConfirmListener(
				true, camera_id);

		LVCameraUnbindConfirmListener cancelListener = new LVCameraUnbindConfirmListener(
				false, camera_id);
		LVDialog dialog = new LVDialog(getActivity());
		okListener.setParentDialog(dialog);
		cancelListener.setParentDialog(dialog);

		dialog.setLeftAlignMessage(getString(R.string.confirm_unbind_camera_hint));
		dialog.addButton("确定", okListener, "取消", cancelListener);
		dialog.show();

	}

	private void unbindCamera(String camera_id) {
		this.showWaitProgress(true, "");

		LVUnbindCameraRequest req = new LVUnbindCameraRequest(camera_id);
		LVHttpResponse resp = new LVHttpResponse(1018, 1);

		resp.putExtra("camera_id", camera_id);

		LVAPI.execute(apiHandler, req, resp);
	}

	/**
	 * After a successful unbind the list reloads, and the fragments with ids 3 and 5 are told to
	 * refresh.
	 */
	private void handleUnbindCameraResponse(Message msg) {
		this.showWaitProgress(false, "");

		if (this.validAPIResponseMessage(msg)) {
			this.getSelfCameras();
			Intent intent = new Intent("lelink2.refresh");
			intent.putExtra("fragment_id", 3);
			getActivity().sendBroadcast(intent);
			
			Intent i = new Intent("lelink2.refresh");
			i.putExtra("fragment_id", 5);
			getActivity().sendBroadcast(i);		
			
		} else {
			ToastUtil.showToast(getActivity(),
					LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
		}
	}

	/**
	 * Ignored unless a live request is still flagged, so replies that arrive after the timeout or
	 * the back key do nothing. Result 4040 sends the request again with its extras copied and a
	 * delay argument of 2000. This repeats until another code arrives or the timeout clears the
	 * flag. Result 2000 opens the player with the returned stream_url.
	 */
	private void handleDAMGetRealtimeStreamAddrResponse(Message msg)
			throws JSONException {
		if (this.getRealtimeStreamAddrInProcess == true) {
			// A non-200 status, or any result other than 2000 and 4040, ends the attempt with an
			// error toast.
			if (msg.arg1 != 200
					|| (msg.arg2 != 2000 && msg.arg2 != 4040)) {

				getRealtimeStreamAddrInProcess = false;
				this.apiHandler
						.removeMessages(Message_GetRealtimeStreamAddr_Timeout);

				this.showWaitProgress(false, "");

				ToastUtil.showToast(getActivity(),
						LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
			} else {
				LVHttpResponse resp = (LVHttpResponse) msg.obj;

				if (msg.arg2 == 4040) {
					LVDAMGetRealtimeStreamAddrRequest req = new LVDAMGetRealtimeStreamAddrRequest(
							resp.getStringExtra("camera_id"),
							resp.getStringExtra("live_stream_server"),
							"800p");
					
					LVHttpResponse response = new LVHttpResponse(1007,
							1);

					response.putExtra("camera_id",
							resp.getStringExtra("camera_id"));
					response.putExtra("camera_name",
							resp.getStringExtra("camera_name"));
					response.putExtra("live_stream_server",
							resp.getStringExtra("live_stream_server"));
					response.putExtra("public_camera",
							resp.getIntExra("public_camera"));
					response.putExtra("shared_camera",
							resp.getIntExra("shared_camera"));
					response.putExtra("dvr_config",
							resp.getStringExtra("dvr_config"));
					response.putExtra("left_day",
							resp.getStringExtra("left_day"));
					response.putExtra("localip",
							resp.getStringExtra("localip"));
					response.putExtra("motion_record",
							resp.getIntExra("motion_record"));
					response.putExtra("alarm_switch",
							resp.getIntExra("alarm_switch"));

					LVAPI.execute(apiHandler, req, response, 2000);
				} else {
					getRealtimeStreamAddrInProcess = false;
					this.showWaitProgress(false, "");
					this.apiHandler
							.removeMessages(Message_GetRealtimeStreamAddr_Timeout);

					try {

						// media_source 0 marks a stream from the service. localCameraPlay uses 1
						// for a direct local-network stream.
						Intent intent = new Intent(getActivity(),
								LVZebraPlayerActivity.class);
						intent.putExtra("camerasSelectorIndex",
								camerasSelectorIndex);
						intent.putExtra("category", category);
						intent.putExtra("camera_version_key", appversion);
						intent.putExtra("media_source", 0);
						intent.putExtra("camera_id",
								resp.getStringExtra("camera_id"));
						intent.putExtra("camera_name",
								resp.getStringExtra("camera_name"));
						intent.putExtra("see", "1");
						intent.putExtra("rtsp_url", resp.getJSONData()
								.getString("stream_url"));
						intent.putExtra("public_camera",
								resp.getIntExra("public_camera"));
						intent.putExtra("shared_camera",
								resp.getIntExra("shared_camera"));
						intent.putExtra("dvr_config",
								resp.getStringExtra("dvr_config"));
						intent.putExtra("left_day",
								resp.getStringExtra("left_day"));
						intent.putExtra("localip",
								resp.getStringExtra("localip"));
						intent.putExtra("motion_record",
								resp.getIntExra("motion_record"));
						intent.putExtra("alarm_switch",
								resp.getIntExra("alarm_switch"));

						startActivityForResult(intent, Activity_Realtime_Player);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(getActivity(), "未能成功连接实时视频，请检查您的网络");
					}
				}
			}
		}
	}

	/**
	 * A successful leave reloads the own list. A failure shows the error string for the codes.
	 */
	private void handleQuitCameraShareResponse(Message msg) {
		if (msg.arg1 == 200
				&& msg.arg2 == 2000) {
			this.getSelfCameras();
		} else {
			ToastUtil.showToast(getActivity(),
					LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
		}
	}

	/**
	 * Stops the pull animation and stamps the time before checking the reply, so the list stops
	 * spinning on failure too.
	 */
	private void handleGetPublicCamerasResponse(Message msg) {
		this.publicCameras.stopRefresh();
		Calendar c = Calendar.getInstance();
		this.publicCameras.setRefreshTime(sf.format(c.getTime()));
		this.showWaitProgress(false, "");

		if (this.validAPIResponseMessage(msg)) {
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			try {

				this.pubCameras = resp.getJSONData().getJSONArray("cameras");
				this.publicCamerasListAdapter.setDataArray(pubCameras);
				this.publicCamerasListAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			this.showWaitProgress(false, "");
		}
	}

	/**
	 * Plays a camera found on the local network (message 1056), using the ip and config carried by
	 * the row.
	 */
	private void handleLocalCameraPlay(Message msg) {
		String localip = (String) msg.getData().get("localip");
		String dvr_config = msg.getData().getString("dvr_config");
		this.appversion = msg.getData().getString("app_version");
		localCameraPlay(localip,
				(String) msg.getData().get("camera_id"),
				(String) msg.getData().get("camera_name"), msg.getData()
						.getString("dvr_config"), msg.getData().getString(
						"left_day"));
	}

	/**
	 * These let the parent start the same flows as the buttons in the empty-list layout.
	 */
	public void handleAddCameraButtonClicked() {
		this.camera_setup.performClick();
	}

	public void handleAddCameraBySpeechClicked() {
		this.camera_setup_yuyin.performClick();
	}

	public void handleAddYuntaiCameraByClicked() {
		this.yuntai_install_btn.performClick();
	}

	public void handleAddCameraBySwanClicked() {
		this.camera_setup_swan.performClick();
	}

	/**
	 * Toggles the category panel. It opens only when an active network connection exists;
	 * otherwise a toast is shown.
	 */
	public void handleCategoryAllButtonClicked() {

		if (this.public_cameras_cat_layout.getVisibility() == View.VISIBLE) {
			this.public_cameras_cat_layout.setVisibility(View.GONE);
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();

			if ((info == null) ? false : info.isConnected()) {
				this.public_cameras_cat_layout.setVisibility(View.VISIBLE);
			} else {
				ToastUtil.showToast(getActivity(), getActivity()
						.getString(R.string.no_network_connection));
				return;
			}
		}

		LogUtil.info("pubcamera", "handleCategoryAllButtonClicked");
	}

	/**
	 * Processes the own-camera list. On success it replaces the adapter data, starts matching rows
	 * to local-network cameras and stores per-camera values in settings under keys ending with the
	 * camera id. On failure it asks once more. isFreshAgain is not cleared anywhere in this class,
	 * so later failures only show a toast.
	 */
	private void handleGetSelfCamerasResponse(Message msg) {
		selfCameras.stopRefresh();
		Calendar c = Calendar.getInstance();
		selfCameras.setRefreshTime(sf.format(c.getTime()));

		if (msg.arg1 == 200
				&& msg.arg2 == 2000) {
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			try {
				cameras = resp.getJSONData().getJSONArray("cameras");
				camera_num = cameras.length();
				hasSelfCameras = (cameras.length() > 0) ? true : false;

				if (hasSelfCameras) {
					selfCameras.setVisibility(View.VISIBLE);
					no_cameras_layout.setVisibility(View.GONE);

					this.selfCamerasListAdapter.setDataArray(cameras);
					selfCamerasListAdapter.notifyDataSetChanged();
					selfCameras.invalidate();
					
					// 开始搜索局域网摄像机
					searchLocalCameras();

										
					// Each camera must have a storage string and a left_time object holding
					// left_day. If one is missing, a JSONException ends the loop and skips the
					// add-button update below.
					for(int i = 0; i < camera_num; i++){	
						 camera_id1 = cameras.getJSONObject(i).getString("camera_id");
						 cameras.getJSONObject(i).getString("camera_name");
						 // sdcard_status defaults to 0 and infoStatus to an empty string when the
						 // field is absent.
						 String sdcard_status = "0";
						 if(cameras.getJSONObject(i).has("sdcard_status")){
							 sdcard_status = cameras.getJSONObject(i)
										.getString("sdcard_status");  
						 }
						 storage1 = cameras.getJSONObject(i).getString("storage");
						 left_day1 = cameras.getJSONObject(i)
									.getJSONObject("left_time").getString("left_day"); 
						 
						 String infoStatus = "";
						 if(cameras.getJSONObject(i).has("infoStatus")){
							 infoStatus = cameras.getJSONObject(i).getString("infoStatus");
						 }
						 boolean bSnowman = false;
						 String appVersion = cameras.getJSONObject(i).optString("app_version");
						 // An app_version starting with 7 stores bSnowMan as true for that camera.
						 if(appVersion != null && appVersion.startsWith("7")){
							 bSnowman = true;
						 }

						if(LVAPI.getSettings(getActivity()) != null){
							 LVAPI.getSettings(getActivity()).edit().putString("sdcard_status"+camera_id1, sdcard_status).commit();
							 LVAPI.getSettings(getActivity()).edit().putString("storage"+camera_id1, storage1).commit();
							 LVAPI.getSettings(getActivity()).edit().putString("left_day1"+camera_id1, left_day1).commit();
							 LVAPI.getSettings(getActivity()).edit().putString("infoStatus"+camera_id1, infoStatus).commit();
							 LVAPI.getSettings(getActivity()).edit().putBoolean("bSnowMan"+camera_id1, bSnowman).commit();
						 }
										
					}
					
					// The add button is shown only on the own-camera page, and only while the
					// parent's active tab is the cameras tab.
					if (camerasSelectorIndex == 0
							&& mainFragment.activeFragmentId == R.id.cameras_radio) {
						mainFragment.showAddCameraButton(true);
						LogUtil.info("camerasFragment",
								"show add camera button ");
					}
				} else {
					mainFragment.showAddCameraButton(false);

					selfCameras.setVisibility(View.GONE);
					no_cameras_layout.setVisibility(View.VISIBLE);
					LogUtil.info("camerasFragment",
							"hide add camera button ");

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (isFreshAgain == false) {
				isFreshAgain = true;
				showWaitProgress(false, "正在加载摄像头列表，请稍等...");
				this.getSelfCameras();
			} else {

				ToastUtil.showToast(getActivity(),
						LVAPIConstant.getErrorString(msg));
			}
		}
		showWaitProgress(false, "");

	}
	private boolean isFreshAgain = false;
	public String getPhoneIp() {

		WifiManager wifi = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifi.getConnectionInfo();
		int ipAddress = wifiinfo.getIpAddress();
		String ipString = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF)
				+ "." + ((ipAddress >> 16) & 0xFF) + "."
				+ (ipAddress >> 24 & 0xFF);

		if (ipString.equals("0.0.0.0")) {
			ipString = "255.255.255.255";
		}
		return ipString;
	}

	private RelativeLayout camera_self_layout = null;

	private RelativeLayout camera_public_layout = null;

	/**
	 * Number of own cameras in the last successful list reply, read by the add-prompt checks.
	 */
	public int camera_num = 0;

	private com.zalrerix.lelink2.util.LVShowSnapshot ss = null;

	private ImageView red_guide;
	private AnimationDrawable redguide_drawable = null;
	private String adPicUrl = ""; // 广告图片链接
	private String adDetailUrl = ""; // 广告详细链接
	private Handler viewHandler = null;
	private Button yuntai_install_btn;
	private int mScreenWidth;
	private String localip;
	public int count = 0;
	/**
	 * Shows the animated guide while the ad module is on and the poster has not been clicked;
	 * otherwise it shows a still image. Both paths leave the guide visible when the view exists.
	 */
	private void juageShowGuide() {
		boolean bClickedPoster = false;
		if (LVAPI.getSettings(getActivity()) != null) {
			bClickedPoster = LVAPI
					.getSettings(getActivity())
					.getBoolean("bClickedPoster", false);
		}

		if (LVAPIConstant.g_bShowADLinkModule && bClickedPoster == false && red_guide != null) {
			red_guide.setVisibility(View.VISIBLE);
			red_guide.setImageDrawable(this.getActivity().getResources()
					.getDrawable(R.drawable.head_guide));
			redguide_drawable = (AnimationDrawable) red_guide.getDrawable();
			redguide_drawable.start();
		} else {
			if (redguide_drawable != null)
				redguide_drawable.stop();
			if (red_guide != null) {
				red_guide.setImageResource(R.drawable.head_guide_1);
				red_guide.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Public category id. It is 0 at start and after refresh_public, and a category pick replaces
	 * it.
	 */
	private String category = "0";
	/**
	 * Dot views for the banner pager, rebuilt by initDot to match bannerInfo.
	 */
	private List<View> dotList = new ArrayList<View>();
	private ImageView snapshot;
	/**
	 * Banner entries from the ad reply. CameraInfo fields are used to carry banner data here,
	 * mapped as described in handleGetADLinkResponse.
	 */
	private List<CameraInfo> bannerInfo = null;
	private LinearLayout headerRollView;
	private LinearLayout dots_ll;
	private RelativeLayout headerRollViewLayout;
	/**
	 * Finds the views in the activity layout, builds the three adapters around apiHandler and
	 * wires up the setup buttons. Views are looked up through getActivity, so the fragment's
	 * layout must already be attached to the activity, as it is in onActivityCreated.
	 */
	@SuppressLint("NewApi")
	@Override
	public void setUIHandler() {

		camera_self_layout = (RelativeLayout) getActivity().findViewById(
				R.id.camera_self_layout);
		camera_public_layout = (RelativeLayout) getActivity().findViewById(
				R.id.camera_public_layout);

		this.selfCameras = (XListView) getActivity().findViewById(
				R.id.cameras_self_list);

		this.selfCamerasListAdapter = new LVCamerasListAdapter(getActivity(),
				this.apiHandler, 0);
		this.selfCameras.setAdapter(selfCamerasListAdapter);

		this.publicCameras = (XListView) getActivity().findViewById(
				R.id.cameras_public_list);

		this.publicCamerasListAdapter = new LVCamerasListAdapter(getActivity(),
				this.apiHandler, 1);
		this.publicCameras.setAdapter(publicCamerasListAdapter);
		this.public_cameras_cat_layout = (RelativeLayout) getActivity()
				.findViewById(R.id.public_cameras_cat_layout);
		// Tapping the panel's background hides it.
		this.public_cameras_cat_layout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						arg0.setVisibility(View.INVISIBLE);
					}
				});

		this.rl_addprom = (RelativeLayout) getActivity().findViewById(
				R.id.rl_addprom);
		// Touching the add prompt hides it, sets isFirst to 2 and sends 132, which runs formatTF
		// to check storage cards.
		this.rl_addprom.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rl_addprom.setVisibility(View.GONE);
				isFirst = 2;
				apiHandler.sendEmptyMessage(132);
				return true;
			}
		});
		this.public_cameras_cat_list = (ListView) getActivity().findViewById(
				R.id.public_cameras_cat_list);
		this.publicCameraCatsAdapter = new LVPublicCameraCategoryListAdapter(
				getActivity(), apiHandler);
		this.public_cameras_cat_list.setAdapter(publicCameraCatsAdapter);

		// Both lists support pull-to-refresh but not load-more, so onLoadMore stays empty.
		this.selfCameras.setXListViewListener(this);
		this.selfCameras.setPullLoadEnable(false);
		this.selfCameras.setPullRefreshEnable(true);

		this.publicCameras.setXListViewListener(this);
		this.publicCameras.setPullLoadEnable(false);
		this.publicCameras.setPullRefreshEnable(true);

		this.no_cameras_layout = (RelativeLayout) getActivity().findViewById(
				R.id.no_cameras_layout);
		this.yuntai_install_btn = (Button) no_cameras_layout.findViewById(R.id.yuntai_install_btn);
		this.camera_setup = (Button) no_cameras_layout
				.findViewById(R.id.camera_setup);
		this.camera_setup_yuyin = (Button) no_cameras_layout
				.findViewById(R.id.camera_setup_yuyin);
		this.camera_setup_swan = (Button) no_cameras_layout
				.findViewById(R.id.camera_tiane);

		/*** 自适应分辨率 **/

		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;

		// Each setup button spans the screen width with a 350:1080 height ratio. A 1080-pixel
		// screen gives 350 and a 720-pixel screen gives 233.
		ViewGroup.LayoutParams params0 = this.yuntai_install_btn.getLayoutParams();
		params0.width = mScreenWidth;
		params0.height = mScreenWidth * 350 / 1080;
		this.yuntai_install_btn.setLayoutParams(params0);
		
		ViewGroup.LayoutParams params = this.camera_setup_yuyin.getLayoutParams();
		params.width = mScreenWidth;
		params.height = mScreenWidth * 350 / 1080;
		this.camera_setup_yuyin.setLayoutParams(params);

		ViewGroup.LayoutParams params1 = this.camera_setup.getLayoutParams();
		params1.width = mScreenWidth;
		params1.height = mScreenWidth * 350 / 1080;
		this.camera_setup.setLayoutParams(params1);

		ViewGroup.LayoutParams params2 = this.camera_setup_swan.getLayoutParams();
		params2.width = mScreenWidth;
		params2.height = mScreenWidth * 350 / 1080;
		this.camera_setup_swan.setLayoutParams(params2);

		this.camera_buy = (Button) no_cameras_layout
				.findViewById(R.id.camera_buy);

		
		this.yuntai_install_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// isFirst 4 becomes 0 and any other value becomes 3. The field is static, so every
				// instance sees this value.
				if (isFirst == 4) {
					isFirst = 0;
				} else {
					isFirst = 3;
				}
				// Every setup flow returns under Activity_Camera_Wifi_Setup and is handled in
				// onActivityResult.
				app.lastTimestamp = 1;
				Intent intent = new Intent(getActivity(),
						SetupSMFirstStep.class);

				// Same first screen as the voice button, with the yuntai_controll_install flag
				// added.
				intent.putExtra("yuntai_controll_install", true);
				startActivityForResult(intent, Activity_Camera_Wifi_Setup);
			}
		});
		
		this.camera_setup_yuyin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFirst == 4) {
					isFirst = 0;
				} else {
					isFirst = 3;
				}
				app.lastTimestamp = 1;
				Intent intent = new Intent(getActivity(),
						SetupSMFirstStep.class);
				startActivityForResult(intent, Activity_Camera_Wifi_Setup);
			}
		});
		this.camera_setup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isFirst == 4) {
					isFirst = 0;
				} else {
					isFirst = 3;
				}
				app.lastTimestamp = 1;
				Intent intent = new Intent(getActivity(), ConfirmPowerOn.class);
				startActivityForResult(intent, Activity_Camera_Wifi_Setup);

			}
		});
		
	// Unlike the other setup buttons, this one leaves isFirst unchanged.
	this.camera_setup_swan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				app.lastTimestamp = 1;
				Intent intent = new Intent(getActivity(), LVSwanFirstStep.class);			
				startActivityForResult(intent, Activity_Camera_Wifi_Setup);

			}
		});

		this.camera_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * The reply arrives as code 1004 and is handled by handleGetSelfCamerasResponse.
	 */
	public void getSelfCameras() {
		LVGetSelfCamerasRequest req = new LVGetSelfCamerasRequest();
		LVHttpResponse resp = new LVHttpResponse(1004,1);
		LVAPI.execute(apiHandler, req, resp);
	}

	/**
	 * offset and limit go straight into the request. Every caller in this class asks for 100
	 * cameras from offset 0.
	 */
	public void getPublicCameras(String catId, int offset, int limit) {
		LVGetPublicCamerasRequest req = new LVGetPublicCamerasRequest(catId,
				offset, limit);
		LVHttpResponse resp = new LVHttpResponse(1005,1);
		LVAPI.execute(apiHandler, req, resp);
	}
	 /**
	  * showLoadingAnim is not read. The progress view is always shown, and both lists are
	  * requested.
	  */
	 @Override
	 public void refresh(boolean showLoadingAnim) {
	
		 LogUtil.info(TAG, "refresh called:");
	
		 showWaitProgress(true, "正在加载摄像头列表，请稍等...");
	
		 this.getSelfCameras();
	
		 this.getPublicCameras(category, 0, 100);
	
	 }

	private void getPublicCameraCats() {
		LVGetPublicCameraCatsRequest req = new LVGetPublicCameraCatsRequest();
		LVHttpResponse resp = new LVHttpResponse(1038);

		LVAPI.execute(apiHandler, req, resp);
	}

	private void quitCameraShare(String camera_id) {
		LVQuitCameraShareRequest req = new LVQuitCameraShareRequest(camera_id);

		LVHttpResponse resp = new LVHttpResponse(1020);

		LVAPI.execute(apiHandler, req, resp);
	}

	/**
	 * Clearing the flag cancels a live-view start: the later reply and the queued timeout both
	 * find it false and do nothing.
	 */
	@Override
	public void onReturnKeyDown() {
		if (this.getRealtimeStreamAddrInProcess == true) {
			showWaitProgress(false, "");
			this.getRealtimeStreamAddrInProcess = false;
		}
	}

	/**
	 * Click listener for both buttons of the unbind dialog. The positive one runs unbindCamera,
	 * and either one dismisses the dialog given by setParentDialog, which must be set before a
	 * click.
	 */
	public class LVCameraUnbindConfirmListener implements View.OnClickListener {
		private boolean positiveListener = false;
		private String camera_id = null;
		private LVDialog dialog = null;

		public LVCameraUnbindConfirmListener(boolean positive, String camera_id) {
			this.positiveListener = positive;
			this.camera_id = camera_id;
		}

		@Override
		public void onClick(View v) {
			if (this.positiveListener) {
				unbindCamera(this.camera_id);
			}
			this.dialog.dismiss();
		}

		public void setParentDialog(LVDialog d) {
			this.dialog = d;
		}
	}

	/**
	 * Same pattern as the unbind listener, except that the positive button calls quitCameraShare.
	 */
	public class LVCameraQuitShareConfirmListener implements View.OnClickListener {
		private boolean positiveListener = false;
		private String camera_id = null;
		private LVDialog dialog = null;

		public LVCameraQuitShareConfirmListener(boolean positive,
				String camera_id) {
			this.positiveListener = positive;
			this.camera_id = camera_id;
		}

		@Override
		public void onClick(View v) {
			if (this.positiveListener) {
				quitCameraShare(this.camera_id);
			}
			this.dialog.dismiss();
		}

		public void setParentDialog(LVDialog d) {
			this.dialog = d;
		}
	}

	/**
	 * Fills in the confirm dialog each time it shows. The quitCameraShare extra chooses between
	 * the leave-share and the unbind text and listeners, both built for the stored camera_id.
	 */
	@Override
	public void onShow(DialogInterface arg0) {

		if (this.confirmDialog.getBooleanExtra("quitCameraShare")) {
			this.confirmDialog.setConfirmContentResource(
					R.string.confirm_quit_camera_share,
					R.string.confirm_quit_camera_share_hint);
			LVCameraQuitShareConfirmListener okListener = new LVCameraQuitShareConfirmListener(
					true, this.confirmDialog.getStringExtra("camera_id"));
			LVCameraQuitShareConfirmListener cancelListener = new LVCameraQuitShareConfirmListener(
					false, this.confirmDialog.getStringExtra("camera_id"));

			this.confirmDialog.setButtonClickListener(okListener,
					cancelListener);
		} else {
			this.confirmDialog.setConfirmContentResource(
					R.string.confirm_unbind_camera,
					R.string.confirm_unbind_camera_hint);

			LVCameraUnbindConfirmListener okListener = new LVCameraUnbindConfirmListener(
					true, this.confirmDialog.getStringExtra("camera_id"));

			LVCameraUnbindConfirmListener cancelListener = new LVCameraUnbindConfirmListener(
					false, this.confirmDialog.getStringExtra("camera_id"));

			this.confirmDialog.setButtonClickListener(okListener,
					cancelListener);
		}
	}

	@Override
	public void enableSelectAll(boolean enable) {

	}

	/**
	 * Reloads the theme and reapplies the category list background. The public list is redrawn
	 * only once its adapter exists.
	 */
	@Override
	public void applyCurrentTheme() {
		LogUtil.info("camerasFragment", "applycurrentTheme called");

		ListView listView = (ListView) getActivity().findViewById(
				R.id.public_cameras_cat_list);

		this.resourceManager.reloadStyle();

		this.resourceManager.setBackgroundDrawable(listView, "pub_cameras_cats");

		if (this.publicCamerasListAdapter != null) {
			this.publicCamerasListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void prepareToQuit() {
		if (redguide_drawable != null)
			redguide_drawable.stop();
	}

	/**
	 * Pull-to-refresh on either list. The own list also reloads the banner and fetches snapshot
	 * images again; the public list reloads the current category.
	 */
	@Override
	public void onRefresh() {
		if (this.camerasSelectorIndex == 0) {
			this.getADLink();
			this.selfCamerasListAdapter.setToRefreshImage(true);
			this.getSelfCameras();
		} else {
			this.publicCamerasListAdapter.setToRefreshImage(true);
			this.getPublicCameras(category, 0, 100);
		}
	}

	@Override
	public void onLoadMore() {
	}

	public void setCurrentPageIndex() {
	}


	/**
	 * Every resume reloads the own list, so returning from setup or settings shows the new state.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		juageShowGuide();
		
		if (this.askedManualEnableWifi == true) {
			this.askedManualEnableWifi = false;
			this.camera_setup.performClick();
		}
		if(isFirst ==0){
			
		}
		this.getSelfCameras();

	}

	// 开始格式化
	private final int FORMATTF = 132;
	private boolean isFormating = false;
	/**
	 * Runs when message 132 arrives. The background step only sends the list request. Two seconds
	 * later a thread posts a pass over the rows back to apiHandler, and each row whose is_online
	 * is exactly Y goes to getDetectionFeature. The rows read are those the adapter holds at that
	 * moment.
	 */
	public void formatTF() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				getSelfCameras();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				new Thread() {

					public void run() {

						try {
							Thread.sleep(2000);
							apiHandler.post(new Runnable() {
							public void run() {
							JSONObject obj = null;
							if (selfCamerasListAdapter != null
									&& selfCamerasListAdapter.getCount() > 0) {
								for (int i = 0; i < selfCamerasListAdapter
										.getCount(); i++) {
									obj = selfCamerasListAdapter.getItemAt(i);
									try {
										String cameraId = obj
												.getString("camera_id");
										String camera_name = obj
												.getString("camera_name");
										String storage = obj
												.getString("storage");
										String supportStorage = obj
												.getString("supportStorage");

										if (obj.getString("is_online").equals(
												"Y")) {
											getDetectionFeature(cameraId,
													camera_name, storage,
													supportStorage);
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					};
				}.start();

				super.onPostExecute(result);
			}

		}.execute();
	}

	/** 搜索局域网在线摄像头 */
	public void searchLocalCameras() {
		// 搜索结果监听
		SearchLocalCameras.setOnResearchedListener(new SearchedListener() {
			// Registers a listener for the local camera search. When the search finishes, each
			// row's localip is replaced with the address found or removed, and that address is
			// saved under localip plus the camera id, or set to null when no camera was found. The
			// redraw is posted to apiHandler so the views are touched on its thread. A row that
			// throws is skipped.
			int localNum = 0;

			@Override
			public void onFinshed() {

				if (selfCamerasListAdapter != null) {
					for (int i = 0; i < selfCamerasListAdapter.getCount(); i++) {
						try {

							JSONObject obj = selfCamerasListAdapter
									.getItemAt(i);
							if (obj.has("localip")) {
								obj.remove("localip");
							}
							String cameraId = obj.getString("camera_id");
							Log.i("AABB", "cameraId" + cameraId);
							SearchLocalCameras.LocalCameraEntity lce = SearchLocalCameras
									.getLocalCamera(cameraId);
							if (lce != null) {
								obj.put("localip",
										lce.IpAddress.getHostAddress());
								if (LVAPI.getSettings(getActivity()) != null) {
									LVAPI.getSettings(getActivity())
											.edit()
											.putString(
													"localip" + cameraId,
													lce.IpAddress
															.getHostAddress())
											.commit();
								}
								localNum++;
							} else {
								if (LVAPI.getSettings(getActivity()) != null) {
									LVAPI.getSettings(getActivity()).edit()
											.putString(("localip" + cameraId),
													null).commit();
								}
							}
						} catch (Exception e) {
						}
					}
					// Both branches post the same redraw and reset the count.
					if (localNum > 0) {
						apiHandler.post(new Runnable() {
							public void run() {
								selfCamerasListAdapter.notifyDataSetChanged();
								selfCameras.invalidate();
								localNum = 0;
								showWaitProgress(false, "");
							}
						});
					} else {
						apiHandler.post(new Runnable() {
							public void run() {
								selfCamerasListAdapter.notifyDataSetChanged();
								selfCameras.invalidate();
								localNum = 0;
								showWaitProgress(false, "");
							}
						});
					}

				}

			}
		});
		// Also caches the user id in uid.
		if(LVAPI.getSettings(getActivity()) != null){
			this.uid = LVAPI
					.getSettings(getActivity()).getString("user_id", "");
		}
	}

	private String camera_id1, storage1, left_day1;
	private String uid;

	/**
	 * Builds the local stream addresses from the ip: rtsp on its default port with path /live, and
	 * http on port 8080 with the same path. It then opens the player with media_source 1. Unlike
	 * the service stream path, it starts the player without asking for a result.
	 */
	public void localCameraPlay(String ipaddress, String camera_id,
			String camera_name, String dvr_config, String left_day) {

		String wormUrl = "http://" + ipaddress + ":8080/live";
		String rtspUrl = "rtsp://" + ipaddress + "/live";

		Intent intent = new Intent();
		intent.setClass(getActivity(), LVZebraPlayerActivity.class);
		intent.putExtra("camerasSelectorIndex", camerasSelectorIndex);
		intent.putExtra("category", category);
		intent.putExtra("camera_version_key", appversion);
		intent.putExtra("media_source", 1);
		intent.putExtra("rtsp_url", rtspUrl);

		intent.putExtra("see", "1");

		intent.putExtra("worm_url", wormUrl);
		intent.putExtra("camera_id", camera_id);
		intent.putExtra("camera_name", camera_name);
		intent.putExtra("localip", ipaddress);
		intent.putExtra("dvr_config", dvr_config);
		intent.putExtra("left_day", left_day);
		startActivity(intent);

	}
	
		/**
		 * Shared by all instances. The setup buttons, the add prompt, the voice-success path and
		 * the storage flows all write it.
		 */
		public static int isFirst = 0;
		/**
		 * Asks for a camera's storage features only when supportStorage is 1 or 2, storage is N
		 * and the broadcast scan knows a local ip for it. The reply arrives as code 106 with the
		 * name, ip and id attached.
		 */
		private void getDetectionFeature(String c_id, String camera_name, String storage,
				String supportStorage) {

			if((supportStorage.equals("1") || supportStorage.equals("2"))
					&& storage.equals("N")){
				String localip = BroadcastCameraIP.getInstance().GetCameraIp(c_id);
				if(localip != null && !localip.equals("")){
					LVGetFeatureCamerasRequest req = new LVGetFeatureCamerasRequest(c_id);
					LVHttpResponse resp = new LVHttpResponse(
							API_GetDetectionFeatureCamerasResponse);
					resp.putExtra("camera_name", camera_name);
					resp.putExtra("localip", localip);
					resp.putExtra("camera_id", c_id);			
					LVAPI.execute(apiHandler, req, resp);
				}		
			}

		}

	/**
	 * Saves the card status and then offers a format when the status is 2 and localsavable is
	 * true. The offer is skipped when the camera is on noFormatTFList or a format dialog is
	 * already up. Cancel adds the camera to that list, so it is not asked again while the list
	 * holds it.
	 */
	protected void handleDetectionFeatureCamerasResponse(Message msg) {
		if (msg.arg1 == 200
				&& msg.arg2 == 2000) {
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			try {
				JSONObject setting_values = resp.getJSONData()
						.getJSONObject("setting_values");
				String sdcard_status = setting_values
						.getString("sdcard_status");
				String localsavable = setting_values.optString("localsavable");
				final String camera_id = resp.getStringExtra("camera_id");
				// The ip is kept in a field and read again when the format button is clicked, so
				// the click uses the ip from the latest detection reply.
				localip = BroadcastCameraIP.getInstance()
						.GetCameraIp(camera_id);
				final String camera_name = resp.getStringExtra("camera_name");
				
				if(LVAPI.getSettings(getActivity()) != null){
					LVAPI.getSettings(getActivity()).edit()
					.putString("sdcard_status"+camera_id, sdcard_status)
					.commit();
				}
				
				if(LVAPIConstant.noFormatTFList.contains(camera_id)){}
				else if(!isFormating){
					// 检测是否需要格式化TF卡
					if (sdcard_status.equals("2") && localsavable.equalsIgnoreCase("true")) {
						isFormating = true;
						final LVDialog dialog = new LVDialog(getActivity());		
						
						// The dialog cannot be dismissed by back or outside touch; only its two
						// buttons close it.
						dialog.setCancelable(false);
						if(TextUtils.isEmpty(camera_name)){
							dialog.setMessage("您摄像头的存储卡需要进行格式化,才可正常使用");
						}else{
							dialog.setMessage("您“"+camera_name+"”摄像头的存储卡需要进行格式化,才可正常使用");	
						}
						dialog.addButton("格式化", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							// Formatting talks to the camera directly, so it needs the local ip.
							// Without one, a toast says the phone must be on the same network.
							if(localip != null && !localip.equals("")){
								showWaitProgress(true, "初始化存储卡中...");
								
								// The HTTP call runs off the main thread. Its outcome returns as
								// FomattingTFOk or FomattingTFError, and a null reply counts as an
								// error.
								new Thread(){
									public void run() {
										try {
										JSONObject jso = formattingTF(localip);
										if(jso != null) {
											if(jso.getString("result_code").equals("2000")){
												apiHandler.sendEmptyMessage(FomattingTFOk);
											}else{
												apiHandler.sendEmptyMessage(FomattingTFError);
											}
										}else{
											apiHandler.sendEmptyMessage(FomattingTFError);
										}
										} catch (JSONException e) {
											apiHandler.sendEmptyMessage(FomattingTFError);
											isFirst = 0;
											isFormating = false;
											e.printStackTrace();
										}
									};
								}.start();
							}else{
								isFormating = false;
								ToastUtil.showToast(getActivity(), "初始化TF卡必须在同一网络环境下进行。");
								isFirst = 0;
							}
							// isFormating is cleared as soon as the dialog closes, before the
							// format thread reports back.
							isFormating = false;
							confirm = false;
							dialog.dismiss();
							}
						}, "取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isFirst = 0;
								isFormating = false;
								confirm = false;
								// Remembering the camera here is what keeps the format offer from
								// reappearing on later detection replies.
								LVAPIConstant.noFormatTFList.add(camera_id);
								dialog.dismiss();
							}
						});
						isFirst = 0;
						dialog.show();
					}										
				}
			} catch (JSONException e) {
				isFormating = false;
				isFirst = 0;
				getString(R.string.error_domain_config_invalid_json);
				e.printStackTrace();
			}
		

		} else {
			// 报错信息
			String error = LVAPIConstant.getErrorString(msg.arg1, msg.arg2);
			// A failed detection reply shows the error string and releases the formatting guard.
			ToastUtil.showToast(getActivity(), error);
			isFormating = false;
			isFirst = 0;
		}
	}

	/**
	 * Follows a successful voice setup. In the background it starts a local-network scan for the
	 * user's cameras when both the ip and the user id are known, requests the list and waits two
	 * seconds. It then shows the add prompt and sets isFirst to 1 if camera_num is 1 at that
	 * point.
	 */
	private void WifiOrVoiceSuccsee() {

		new AsyncTask<Void, Void, Void>() {

			private String iphoneIp;
			private String user_id;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					iphoneIp = getPhoneIp();
					if(LVAPI.getSettings(getActivity()) != null){
						user_id = LVAPI
								.getSettings(getActivity()).getString("user_id", "");
					}
					if (!TextUtils.isEmpty(iphoneIp)
							&& !TextUtils.isEmpty(user_id)) {

						new Thread() {

							public void run() {
								BroadcastCameraIP.getInstance().GloablScanCamera(
										user_id, iphoneIp);
							};

						}.start();

					}

					getSelfCameras();

					Thread.sleep(2000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (camera_num == 1) {// 只有至少一个摄像头的添加才会有此引导
					rl_addprom.setVisibility(View.VISIBLE);
					isFirst = 1;
				} else {
					rl_addprom.setVisibility(View.GONE);
				}

			}

		}.execute();

	}

	/**
	 * POSTs a fixed JSON body to the camera's port 8080 at path /format/tfcard and returns the
	 * reply parsed as JSON. A non-200 status, an I/O error or a body that is not JSON all return
	 * null. The connection is closed in finally whenever it was opened.
	 */
	private JSONObject formattingTF(String localip) {
		JSONObject object = null;
		HttpURLConnection httpConn = null;
		try {
			String pathUrl = "http://" + localip + ":8080/format/tfcard";
			URL url = new URL(pathUrl);
			httpConn = (HttpURLConnection) url
					.openConnection();
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestMethod("POST");

			String content = "{\"formatblock\":\"true\",\"operate\":\"format\"}";
			byte[] requestStringBytes = content.getBytes("UTF-8");

			// The declared length is the UTF-8 byte count of the body, which is the exact number
			// of bytes written below.
			httpConn.setRequestProperty("Content-length", "" + requestStringBytes.length);
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Charset", "UTF-8");

			OutputStream outputStream = httpConn.getOutputStream();
			outputStream.write(requestStringBytes);
			outputStream.close();

			int responseCode = httpConn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				StringBuffer sb = new StringBuffer();
				String readLine = new String();
				BufferedReader responseReader = new BufferedReader(
						new InputStreamReader(httpConn.getInputStream(),
								"UTF-8"));

				try {
					while ((readLine = responseReader.readLine()) != null) {
						sb.append(readLine).append("\n");
					}
				} finally {
					responseReader.close();
				}
				object = new JSONObject(sb.toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}

		return object;
	}

	/**
	 * Switches to the own-camera page, reloads it and sets the parent's add button from the last
	 * known hasSelfCameras.
	 */
	public void refresh_self() {
		camerasSelectorIndex = 0;
		this.getSelfCameras();
		camera_self_layout.setVisibility(View.VISIBLE);
		camera_public_layout.setVisibility(View.GONE);
		mainFragment.showAddCameraButton(hasSelfCameras);

		public_cameras_cat_layout.setVisibility(View.GONE);
	}

	/**
	 * Switches to the public page and resets the category to 0 before loading.
	 */
	public void refresh_public() {
		category = "0";
		camerasSelectorIndex = 1;
		this.getPublicCameras(category, 0, 100);
		camera_self_layout.setVisibility(View.GONE);
		camera_public_layout.setVisibility(View.VISIBLE);

	}
	
	private void getADLink() {
		LVGetADLinkRequest req = new LVGetADLinkRequest();
		LVHttpResponse resp = new LVHttpResponse(1098);
		LVAPI.execute(apiHandler, req, resp);
	}

	/**
	 * Builds the banner carousel from the ad reply. A non-200 status or result 5000 turns the ad
	 * module off, an empty data array does the same, and any result other than 2000 changes
	 * nothing.
	 */
	@SuppressLint("NewApi")
	private void handleGetADLinkResponse(Message msg) {
		if (msg.arg1 != 200 || msg.arg1 == 200 && msg.arg2 == 5000) {
		    LVAPIConstant.g_bShowADLinkModule = false;
			return;
		}

		if (msg.arg2 == 2000) {
			//幻灯片
			LVHttpResponse resp = (LVHttpResponse) msg.obj;

			try {
				if(bannerInfo == null){
					bannerInfo = new ArrayList<CameraInfo>();
				}else{
					bannerInfo.clear();
				}
				
				JSONArray jsonArray = resp.getJSONData().getJSONArray("data");

				if (jsonArray == null || jsonArray.length() < 1) {
					LVAPIConstant.g_bShowADLinkModule = false;
					return;
				}
				
				Boolean hasShowedBanner = LVAPI.getSettings(getActivity()).getBoolean("HasShowedBanner" + LVAPI.getSettings(getActivity()).getString("mobile",""), false);
				CameraInfo readBanner = (CameraInfo) LVAPI.getObjFromPreferences(getActivity(), "banner_info"+LVAPI.getSettings(getActivity()).getString("mobile",""));
				JSONObject json = null;
				CameraInfo bannerinfo = null;
				String link_url = null;
				String alertImg = null;
				String share_url = null;
				boolean bHasAlertImg = false;
				// Each entry is mapped into CameraInfo fields: deviceId holds the banner image,
				// deviceName the link, ip the alert image, password the share text, port the share
				// image, ssid the share title and mac the share link.
				for(int i=0;i<jsonArray.length();i++){
					json = (JSONObject) jsonArray.get(i);
					bannerinfo = new CameraInfo();
					bannerinfo.setDeviceId(json.optString("banner"));
					link_url = json.optString("android_link_url");
					if (!TextUtils.isEmpty(link_url)) {
						// The user id is inserted just after the 8-character &userid= marker. For
						// example, a marker found at index 20 puts the id at index 28, right after
						// the equals sign. A marker at index 0, or no marker, leaves the link
						// unchanged.
						int pos = link_url.indexOf("&userid=");
						if (pos > 0) {
							StringBuffer sb = new StringBuffer(link_url);
							sb.insert(pos + 8, LVAPI.getSettings(getActivity()).getString("user_id", ""));
							link_url = sb.toString();
						}
					}
					
					bannerinfo.setDeviceName(link_url);
					alertImg = json.optString("alert_img");
					bannerinfo.setIp(alertImg);
					bannerinfo.setPassword(json.optString("share_content"));
					bannerinfo.setPort(json.optString("share_img"));
					bannerinfo.setSsid(json.optString("share_title"));
					share_url = json.optString("share_url");
					if (!TextUtils.isEmpty(share_url)) {
						int pos = share_url.indexOf("&userid=");
						if (pos > 0) {
							StringBuffer sb = new StringBuffer(share_url);
							sb.insert(pos + 8,LVAPI.getSettings(getActivity()).getString("user_id", ""));
							share_url = sb.toString();
						}
					}
					
					bannerinfo.setMac(share_url);
					
					// An alert image that differs from the stored banner's ip field, or any alert
					// image when none is stored, is saved under the mobile number, and the
					// HasShowedBanner flag for that number is reset to false.
					if (!TextUtils.isEmpty(alertImg)
							&& !TextUtils.equals(alertImg, "null")) {
						
						if((readBanner != null && !TextUtils.equals(readBanner.getIp(), alertImg)) || readBanner == null){
							LVAPI.setObjToPreferences(getActivity(), "banner_info"+LVAPI.getSettings(getActivity()).getString("mobile",""), bannerinfo);
							LVAPI.getSettings(getActivity()).edit().putBoolean("HasShowedBanner" + LVAPI.getSettings(getActivity()).getString("mobile",""), false).commit();
						}
						
						bHasAlertImg = true;
					}
					
					// A banner image name containing advertisement_banner turns the ad module on.
					if(bannerinfo.getDeviceId().contains("advertisement_banner")){
						LVAPIConstant.g_bShowADLinkModule = true;
					}
					bannerInfo.add(bannerinfo);
				}		
				
				// With no alert image in any entry, an empty CameraInfo is stored in place of an
				// earlier alert banner.
				if(bHasAlertImg == false){
					CameraInfo bannerInfo = new CameraInfo();
					bannerInfo.setIp("");
					LVAPI.setObjToPreferences(getActivity(), "banner_info"+LVAPI.getSettings(getActivity()).getString("mobile",""), bannerInfo);
				}
				
				// The header is inflated and added to the list only once. Later replies reuse it
				// and only swap the pager inside.
				if(headerRollViewLayout == null){
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					headerRollViewLayout = (RelativeLayout) inflater.inflate(
							R.layout.layout_roll_view, null);
					headerRollView = (LinearLayout) headerRollViewLayout
							.findViewById(R.id.top_news_viewpager);
					dots_ll = (LinearLayout) headerRollViewLayout
							.findViewById(R.id.dot_layout);
					selfCameras.addHeaderView(headerRollViewLayout);
				}
				
				RollViewPager rollViewPager = new RollViewPager(getActivity());
				rollViewPager.setOnViewClickListener(new RollViewPager.OnViewClickListener
						() {
					
					@Override
					public void onItemClick(int position) {
						LogUtil.info(TAG, "===rollViewPager setOnViewPagerItemClickListener===");
						
						// Takes the part after the last slash, minus a four-character extension,
						// as the statistics name. For example, img/ad_1.png gives pos 3 and pos1
						// 8, so ad_1 is sent. If fewer than three characters follow the last
						// slash, the whole string is used.
						String banner_url = bannerInfo.get(position).getDeviceId();
						int pos = banner_url.lastIndexOf("/");
						int pos1 = (banner_url.length()) - 4;
						String banner_url_name = (pos1<pos?banner_url:banner_url.substring(pos + 1, pos1));
						bannerDetailStatistics(banner_url_name, "1");
						
						try {
							Intent intent = new Intent(getActivity(), BannerDetailActivity.class);
							Bundle bundle = new Bundle();    
							bundle.putSerializable("bannerinfo", (Serializable) bannerInfo.get(position));
							intent.putExtras(bundle);
							
							// The first own camera's id and name are attached to the detail
							// screen.
							JSONObject json = cameras.getJSONObject(0);
							String camera_id = json.getString("camera_id");
							String camera_name = json.getString("camera_name");
							intent.putExtra("camera_id", camera_id);
							intent.putExtra("camera_name", camera_name);
							getActivity().startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
				// Dots are built before the list is handed to the pager. With one banner or none,
				// the dots are hidden and the pager gets no dot views.
				initDot();				
				rollViewPager.setCameraList(bannerInfo);
				
				if (dotList.size() <= 1) {
					rollViewPager.setDotViews(null);
					dots_ll.setVisibility(View.GONE);
				} else {
					rollViewPager.setDotViews(dotList);
					dots_ll.setVisibility(View.VISIBLE);
				}
				
				rollViewPager.refresh();
				headerRollView.removeAllViews();
				headerRollView.addView(rollViewPager);

				Display defaultDisplay = getActivity().getWindowManager()
						.getDefaultDisplay();
				Point outSize = new Point();
				defaultDisplay.getSize(outSize);
				
				int width = outSize.x;
				// The header height keeps a 552:1242 ratio to the screen width; a width of 1080
				// pixels gives 479.
				AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(width, width * 552/1242);
				headerRollViewLayout.setLayoutParams(layoutParam);
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports a banner event, sent with type 1 when a banner is clicked. Its reply, code 1102, is
	 * not acted on.
	 */
	protected void bannerDetailStatistics(String ad_name, String types) {
		LVBannerDetailStatisticsRequest req = new LVBannerDetailStatisticsRequest(ad_name, types);
		LVHttpResponse resp = new LVHttpResponse(1102);
		LVAPI.execute(apiHandler, req, resp);
	}

	protected void handleBannerDetailStatisticsResponse(Message msg) {
		if (msg.arg1 == 200 && msg.arg2 == 2000) {
			
		}
		
	}
	
	/**
	 * Adds one 20 by 20 pixel dot per banner with a 20-pixel right margin, and the first dot shows
	 * as selected.
	 */
	private void initDot() {
		dots_ll.removeAllViews();
		dotList.clear();

		for (int i = 0; i < bannerInfo.size(); i++) {
			View view = new View(getActivity());
			if (i == 0) {
				view.setBackgroundResource(R.drawable.point_press);
			} else {
				view.setBackgroundResource(R.drawable.point_empty);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					20, 20);
			layoutParams.setMargins(0, 0, 20, 0);
			dots_ll.addView(view, layoutParams);
			dotList.add(view);
		}

	}

}
