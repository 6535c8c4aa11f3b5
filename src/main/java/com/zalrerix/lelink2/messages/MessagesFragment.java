/*
 * Shows the user's event messages as a paged pull-to-refresh list, adds pushed messages to it
 * live, and for a chosen motion event finds the recorded clip nearest the event time and shows a
 * dialog that plays that clip or opens live view. Every request goes out through LVAPI.execute
 * with apiHandler, and each reply comes back to that handler's switch under the code its
 * LVHttpResponse was created with. A clip is looked up in one of three ways: from the cloud by
 * event id, from the camera over the LAN, or from the cloud store of the camera's own recordings.
 * The last two are two-step chains in which a day-list reply starts a per-day clip request.
 * handleCheckMotionClip sets camera_id, camera_name, localip, create_time and the time window, and
 * the later handlers read them. Each new event replaces view_clip_dialog and its listeners, and
 * watching_video blocks repeat taps for two seconds.
 */
package com.zalrerix.lelink2.messages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVAPIConstant.OPERATION_TYPE;
import com.zalrerix.lelink2.api.LVAcceptCameraShareRequest;
import com.zalrerix.lelink2.api.LVDAMGetRealtimeStreamAddrRequest;
import com.zalrerix.lelink2.api.LVDeleteClipRequest;
import com.zalrerix.lelink2.api.LVDeleteEventsRequest;
import com.zalrerix.lelink2.api.LVGetCameraClipsRequest;
import com.zalrerix.lelink2.api.LVGetCameraInfoRequest;
import com.zalrerix.lelink2.api.LVGetEventListRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.api.LVLocalClipFromDayRequest;
import com.zalrerix.lelink2.api.LVLocalClipsDaysByDayFromCloudRequest;
import com.zalrerix.lelink2.api.LVLocalClipsDaysFromCloudRequest;
import com.zalrerix.lelink2.api.LVLocalClipsDaysRequest;
import com.zalrerix.lelink2.api.LVRejectCameraShareRequest;
import com.zalrerix.lelink2.base.LVBaseAdapterSelectedItemPerformActionCallback;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.fragments.LVBaseFragment;
import com.zalrerix.lelink2.offline.Record;
import com.zalrerix.lelink2.offline.SearchCameraClips;
import com.zalrerix.lelink2.player.LVZebraForClipActivity;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.setting.LCNetPreferenceActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.LVDialog;
import com.maxwin.xlistview.XListView;
import com.maxwin.xlistview.XListView.IXListViewListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own pull-refresh/load-more listener for the list view, and its own
 * selection-action callback for the list adapter.
 */
@SuppressLint("SimpleDateFormat")
public class MessagesFragment extends LVBaseFragment implements IXListViewListener, LVBaseAdapterSelectedItemPerformActionCallback{
	/**
	 * Registered in initReceiver, which setUIHandler calls, and unregistered in onDestroy.
	 */
	private BroadcastReceiver mqttReceiver=null;
	private XListView messages=null;
	private LVMessagesListAdapter messagesAdapter=null;
	private final String LogTag="Lelink2.Fragments.Messages";
	/**
	 * Each event-list request asks for this many items. A reply with fewer items turns off
	 * load-more.
	 */
	private int messages_page_size=50;
	/**
	 * When true, the next event-list reply replaces the list and is requested from offset 0. When
	 * false, the reply is appended and is requested from the current item count.
	 */
	private boolean is_refresh=true;
	/**
	 * Set by enableSelectAll. While it is true, pull-to-refresh and load-more stop at once, so the
	 * list is not reloaded under a selection.
	 */
	private boolean inDeleteListItemProcess=false;
	/**
	 * Parses and formats "yyyy-MM-dd HH:mm:ss" strings, both event create_time values and the
	 * list's refresh-time label. It is created in onActivityCreated.
	 */
	private SimpleDateFormat sf=null;
	private OnClickListener view_clip_listener=null;
	private OnClickListener view_live_listener=null;
	/**
	 * Guards the live-view chain against a second start. It is set when a live button starts
	 * startRealtimeRequest, and cleared on each outcome in handleGetCameraInfoResponse and
	 * handleAskRealtimeResponse.
	 */
	private boolean view_live_preparing=false;
	private OnShowListener clip_view_show_listener=null;
	/**
	 * At most one clip dialog is kept. Each new event dismisses it and builds a new one, and the
	 * listeners read clip details back from its string extras when they are clicked.
	 */
	private LVDialog view_clip_dialog=null;
	private final int Activity_Clip_View=100;
	private final int Activity_Live_View=101;
	/**
	 * Posted with a 2000 ms delay after each dialog button tap. Its value, 200, is the case in the
	 * handler switch that clears watching_video.
	 */
	private final int Message_Reset_Watching_Video=200;
	private final int Activity_Watching_Message_Clip=201;
	/**
	 * Tap debounce for the dialog buttons. A tap sets it, and it resets 2 s later, so a second tap
	 * within that time does nothing.
	 */
	private boolean watching_video=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.messages, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Id 5 is the same fragment_id that the push receiver puts in its refresh broadcast while
		// the main activity is running.
		this.setFragmentId(5);
		sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// setApiHandler must run before setUIHandler, because setUIHandler hands apiHandler to the
		// list adapter. In the reverse order the adapter would get whatever apiHandler held
		// before.
		setApiHandler();
		setUIHandler();
	}

	@Override
	public void setApiHandler() {
		this.apiHandler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each case is the code a request's LVHttpResponse was created with in this class.
				// Codes 3001, 3002, 3003 and 3009 are never issued by this class;
				// LVMessagesListAdapter is handed apiHandler in setUIHandler.
				switch(msg.what) {
					case 200:
						watching_video=false;
					break;
					case 1007:
						handleAskRealtimeResponse(msg);
					break;
					case 1014:
						handleGetEventListResponse(msg);
					break;
					case 3001:
						handleCheckMotionClip(msg);
					break;
					case 1012:
						handleGetCameraClipsResponse(msg);
					break;
					case 3002:
						handleCameraShare(msg);
					break;
					case 1009:
						handleAcceptCameraShareResponse(msg);
					break;
					case 1010:
						handleRejectCameraShareResponse(msg);
					break;
					case 1021:
						handleDeleteEventsResponse(msg);
					break;
					case 3009:
						handleInternalDeleteEvents(msg);
					break;
					case 3003:
						handleCameraRelatimeVideo(msg);
					break;
					case 1013:
						handleGetCameraInfoResponse(msg);
					break;
					case 1051:
						handleCheckCameraOnlineResponse(msg);
					break;
					case 1035:
						handleDeleteClipResponse(msg);
					break;
					case 1067:
						handleLocalClipsDaysFromLocal(msg);
					break;
					case 1068:
						handleLocalClipsByDayFromLocal(msg);
					break;
					case 1069:
						handleLocalClipsDaysFromCloud(msg);
					break;
					case 1070:
						handleLocalClipsByDayFromCloud(msg);
					break;
					default:
					break;
				}
			}
		};
	}

	private void handleAskRealtimeResponse(Message msg) {
		// Cleared first, so that success, failure and exceptions all let the live button start a
		// new request.
		view_live_preparing=false;
		if(msg.arg1==200 && msg.arg2==2000) {
			LVHttpResponse resp=(LVHttpResponse)msg.obj;
			try{
				Intent intent=new Intent(this.getActivity(),LVZebraPlayerActivity.class);
				// A non-empty localip comes from the last handleCheckMotionClip and applies only to
				// that event's camera. When it applies, playback uses the camera's LAN RTSP URL with
				// media_source 1, and the server's stream_url is ignored.
				String lanip=(camera_id!=null && camera_id.equals(resp.getStringExtra("camera_id")))?localip:null;
				if(!TextUtils.isEmpty(lanip)){
					intent.putExtra("media_source", 1);
				}else{
					intent.putExtra("media_source", 0);
				}
				intent.putExtra("camera_id", resp.getStringExtra("camera_id"));
				intent.putExtra("camera_name", resp.getStringExtra("camera_name"));
				if(!TextUtils.isEmpty(lanip)){
					intent.putExtra("rtsp_url", "rtsp://"+lanip+"/live");
				}else{
					intent.putExtra("rtsp_url", resp.getJSONData().getString("stream_url"));
				}
				// The value is 0 when the user owns the camera and 1 when the camera is shared. It
				// is computed in handleGetCameraInfoResponse.
				intent.putExtra("shared_camera", resp.getIntExra("shared_camera"));
				startActivityForResult(intent,Activity_Live_View);
			}catch(Exception e) {
				e.printStackTrace();
			}
		} else
			ToastUtil.showToast(getActivity(), "无法观看该摄像头");
	}

	private void handleInternalDeleteEvents(Message msg) {
		// msg.obj carries the string the delete request is built from. The reply comes back as
		// 1021 to handleDeleteEventsResponse, which reloads the list.
		LVDeleteEventsRequest req=new LVDeleteEventsRequest((String)msg.obj);
		LVHttpResponse resp=new LVHttpResponse(1021);
		LVAPI.execute(apiHandler, req, resp);
	}

	/**
	 * Starts the live chain for the camera id in the message bundle: camera info (1013), then
	 * stream address (1007), then the player.
	 */
	private void handleCameraRelatimeVideo(Message msg) {
		showWaitProgress(true, "");
		startRealtimeRequest(msg.getData().getString("camera_id"));
	}

	/**
	 * Second step of the live chain. The camera must be online, and video must be allowed on the
	 * current network, before the stream address is requested. Every path that stops the chain
	 * clears view_live_preparing.
	 */
	private void handleGetCameraInfoResponse(Message msg) {
		showWaitProgress(false, "");
		if(this.validAPIResponseMessage(msg)){
			try{
				LVHttpResponse resp=(LVHttpResponse)msg.obj;
				JSONObject camera=resp.getJSONData().getJSONObject("camera");
				// Only "N", in any case, counts as offline. Any other is_online value goes on to
				// the network check.
				if(camera.getString("is_online").toUpperCase().equals("N")) {
					ToastUtil.showToast(this.getActivity(), "该摄像头当前不在线，无法观看直播视频");
					this.view_live_preparing=false;
				} else  if(!this.networkAvailableForVideo()){
					// Playback is blocked by the wifi-only setting. Both buttons clear the flag,
					// and one of them opens the network settings screen.
					LVDialog dialog=new LVDialog(this.getActivity());
					dialog.setMessage(R.string.camera_video_play_wifi_only);
					OnClickListener okListener=new OnClickListener() {
						public void onClick(View v) {
							view_live_preparing=false;
							Intent intent=new Intent(MessagesFragment.this.getActivity(),LCNetPreferenceActivity.class);
							MessagesFragment.this.getActivity().startActivity(intent);
						}
					};
					OnClickListener cancelListener=new OnClickListener() {
						public void onClick(View v) {
							view_live_preparing=false;
						}
					};
					dialog.add2Button("修改网络设置", okListener, "取消", cancelListener);
					dialog.show();
				} else {
					LVDAMGetRealtimeStreamAddrRequest req=new LVDAMGetRealtimeStreamAddrRequest(camera.getString("camera_id"),"8.8.8.8","800");
					LVHttpResponse res=new LVHttpResponse(1007);
					// The camera id and name ride along on the response, so
					// handleAskRealtimeResponse can build the player intent without fetching
					// camera info again.
					res.putExtra("camera_id", camera.getString("camera_id"));
					res.putExtra("camera_name", camera.getString("camera_name"));
					String self_user_id=LVAPI.getSettings(this.getActivity()).getString("user_id","");
					int role_type;
					// The camera counts as owned only when the stored user_id equals the camera's
					// owner. Otherwise it is treated as shared, and shared_camera becomes 1.
					if(self_user_id.equals(camera.getString("owner"))) {
						role_type=1;
					} else {
						role_type=2;
					}
					res.putExtra("shared_camera", role_type==1? 0 : 1);
					LVAPI.execute(apiHandler, req, res);
				}
			} catch(JSONException e) {
				this.view_live_preparing=false;
			    e.printStackTrace();
			}
		} else
			this.view_live_preparing=false;
	}

	/**
	 * Uses the same camera-info request as the live chain, under code 1051. buttonIndex records
	 * the dialog layout that asked: 0 for the live-only layout, 1 for the clip-plus-live layout.
	 * The progress indicator comes up after the request is queued.
	 */
	private void checkCameraOnline(String cameraId,int buttonIndex) {
		LVGetCameraInfoRequest req=new LVGetCameraInfoRequest(cameraId);
		LVHttpResponse resp=new LVHttpResponse(1051);
		resp.putExtra("buttonIndex", buttonIndex);
		LVAPI.execute(apiHandler, req, resp);
		showWaitProgress(true, "");
	}

	/**
	 * Calls enableButton on the current dialog with these arguments. For layout 0: online gives
	 * (true,false), offline gives (false,false). For layout 1: online gives (true,true), offline
	 * gives (true,false).
	 */
	private void handleCheckCameraOnlineResponse(Message msg) {
		showWaitProgress(false, "");
		if(msg.arg1==200 && msg.arg2==2000) {
			LVHttpResponse resp=(LVHttpResponse)msg.obj;
			try{
				String isOnline=resp.getJSONData().getJSONObject("camera").getString("is_online");
				if(isOnline.toUpperCase().equals("Y")){
					LogUtil.info(LogTag, "is online");
					if(resp.getIntExra("buttonIndex")==0)
						view_clip_dialog.enableButton(true, false);
					else
						view_clip_dialog.enableButton(true, true);
				} else {
					if(resp.getIntExra("buttonIndex")==0)
						view_clip_dialog.enableButton(false, false);
					else
						view_clip_dialog.enableButton(true, false);
				}
			}catch(JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void startRealtimeRequest(String cameraId){
		// The reply comes back as 1013 to handleGetCameraInfoResponse, unlike checkCameraOnline,
		// which uses 1051 for the same request.
		LVGetCameraInfoRequest req=new LVGetCameraInfoRequest(cameraId);
		LVHttpResponse resp=new LVHttpResponse(1013);
		LVAPI.execute(apiHandler, req,resp);
	}

	private void handleDeleteEventsResponse(Message msg) {
		// After a successful delete, the list reloads from offset 0 and a confirmation toast is
		// shown.
		if(this.validAPIResponseMessage(msg)){
			this.is_refresh=true;
			this.getEventList();
			Toast.makeText(this.getActivity(), "删除成功",Toast.LENGTH_LONG).show();
		}
	}

	private void handleAcceptCameraShareResponse(Message msg) {
		// arg1 is checked first, and anything other than 200 is turned into text by
		// getErrorString. With arg1 at 200, arg2 2000 means success, and any other arg2 shows the
		// server's "msg" field. On success this list reloads quietly, and a refresh broadcast goes
		// to fragment 2.
		if(msg.arg1==200) {
			LVHttpResponse resp=(LVHttpResponse)msg.obj;
			if(msg.arg2==2000) {
				this.refresh(false);
				Intent refresh=new Intent("lelink2.refresh");
				refresh.putExtra("fragment_id", 2);
				refresh.putExtra("showLoadingAnim", false);
				this.getActivity().sendBroadcast(refresh);
			} else
				try {
					ToastUtil.showToast(this.getActivity(), resp.getJSONData().getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		} else 
			ToastUtil.showToast(this.getActivity(), LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
	}

	private void handleRejectCameraShareResponse(Message msg) {
		// Same result handling as accepting a share, but a success only reloads this list.
		if(msg.arg1==200) {
			LVHttpResponse resp=(LVHttpResponse)msg.obj;
			if(msg.arg2==2000) {
				this.refresh(false);
			} else
				try {
					ToastUtil.showToast(this.getActivity(), resp.getJSONData().getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		} else 
			ToastUtil.showToast(this.getActivity(), LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
	}

	private void handleCameraShare(Message msg) {
		// arg1 equal to 1 accepts the share, and any other value rejects it. msg.obj is the string
		// the request is built from, and arg2 is kept as item_position on the response.
		if(msg.arg1==1) {
			LVAcceptCameraShareRequest req=new LVAcceptCameraShareRequest((String)msg.obj);
			LVHttpResponse resp=new LVHttpResponse(1009,1);
			resp.putExtra("item_position", msg.arg2);
			LVAPI.execute(apiHandler, req, resp);
		} else {
			LVRejectCameraShareRequest req=new LVRejectCameraShareRequest((String)msg.obj);
			LVHttpResponse resp=new LVHttpResponse(1010,1);
			resp.putExtra("item_position", msg.arg2);
			LVAPI.execute(apiHandler, req, resp);
		}
	}
	
	// Video may play anywhere unless the "wifi only" setting is on, then only on wifi.
	private boolean networkAvailableForVideo() {
		WifiManager mWifiManager=(WifiManager) this.getActivity().getSystemService(Context.WIFI_SERVICE);
		// The device counts as on wifi when the current connection info reports a BSSID.
		boolean wifi=(mWifiManager.getConnectionInfo().getBSSID()!=null);
		if(LVAPI.getSettings(this.getActivity()).getBoolean("videoWifiOnly", false)) {
			return wifi;
		} else
			return true;
	}

	/**
	 * Handles the cloud clip lookup started in handleCheckMotionClip. There are three branches. A
	 * full success builds the clip dialog. arg2 4000, with any arg1, builds a live-only dialog.
	 * Anything else shows an error toast.
	 */
	private void handleGetCameraClipsResponse(Message msg) {
		showWaitProgress(false, "");
		if(msg.arg1==200 && msg.arg2==2000){
			try{
				LVHttpResponse resp=(LVHttpResponse)msg.obj;
				JSONArray clips=resp.getJSONData().getJSONArray("clips");
				// The old dialog is always discarded, so the null check below always passes. The
				// listeners are then rebuilt for the new dialog, and they read the field
				// view_clip_dialog when clicked.
				if(view_clip_dialog!=null){
					view_clip_dialog.dismiss();
					view_clip_dialog=null;
				}
				if(view_clip_dialog==null) {
					view_clip_dialog=new LVDialog(this.getActivity());
					view_clip_listener=new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							view_clip_dialog.dismiss();
							if(watching_video==false) {
								watching_video=true;
								apiHandler.sendEmptyMessageDelayed(Message_Reset_Watching_Video, 2000);
								// When the wifi-only setting blocks playback, a settings prompt is
								// shown instead of the player. watching_video still resets after 2
								// s.
								if(!networkAvailableForVideo()){
									LVDialog dialog=new LVDialog(MessagesFragment.this.getActivity());
									dialog.setMessage(R.string.camera_video_play_wifi_only);
									OnClickListener okListener=new OnClickListener() {
										public void onClick(View v) {
											Intent intent=new Intent(MessagesFragment.this.getActivity(),LCNetPreferenceActivity.class);
											MessagesFragment.this.getActivity().startActivity(intent);
										}
									};
									OnClickListener cancelListener=new OnClickListener() {
										public void onClick(View v) {
										}
									};
									dialog.add2Button("更改设置", okListener, "取消", cancelListener);
									dialog.show();
								} else {
									// The clip details are read back from the dialog extras stored
									// in the clips branch below.
									String rtsp_url=view_clip_dialog.getStringExtra("rtsp_url");
									String file_path=view_clip_dialog.getStringExtra("record_path");
									Intent intent=new Intent(MessagesFragment.this.getActivity(),LVZebraForClipActivity.class);
									// "&" is used because the stored URL already carries
									// "?token=...". For example, "x.mp4?token=T" becomes
									// "x.mp4?token=T&device_id=C".
									intent.putExtra("rtsp_url",rtsp_url+"&device_id="+view_clip_dialog.getStringExtra("camera_id"));
									intent.putExtra("camera_name", view_clip_dialog.getStringExtra("camera_name"));
									intent.putExtra("camera_id", view_clip_dialog.getStringExtra("camera_id"));
									intent.putExtra("recorded_at", view_clip_dialog.getStringExtra("recorded_at"));
									intent.putExtra("clip_source", 0);
									intent.putExtra("clip_snapshot_url",view_clip_dialog.getStringExtra("clip_snapshot_url"));
									intent.putExtra("download_url",view_clip_dialog.getStringExtra("download_url")+"&device_id="+view_clip_dialog.getStringExtra("camera_id"));
									intent.putExtra("record_path",view_clip_dialog.getStringExtra("record_path"));
									// file_size was stored as the decimal string of the clip's
									// "length", and is parsed back to an int here.
									intent.putExtra("file_size",Integer.valueOf(view_clip_dialog.getStringExtra("file_size")));
									intent.putExtra("clip_id", view_clip_dialog.getStringExtra("clip_id"));
									intent.putExtra("showType", 0);
									intent.putExtra("download_server", LVAPIConstant.TwinkleServer_Address);
									// The result returns to onActivityResult under
									// Activity_Watching_Message_Clip, where RESULT_OK deletes the
									// clip on the server.
									startActivityForResult(intent, Activity_Watching_Message_Clip);
								}
							}
						}
					};
					view_live_listener=new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							view_clip_dialog.dismiss();
							if(watching_video==false) {
								watching_video=true;
								apiHandler.sendEmptyMessageDelayed(Message_Reset_Watching_Video, 2000);
								// The live chain starts only if none is already in flight.
								// Otherwise the tap only dismisses the dialog.
								if(view_live_preparing==false) {
									view_live_preparing=true;
									startRealtimeRequest(view_clip_dialog.getStringExtra("camera_id"));
								}
							}
						}
					};
					// Fetches the image again each time the dialog is shown. In the clips branch
					// this is set as the dialog's show listener.
					clip_view_show_listener=new OnShowListener() {
						@Override
						public void onShow(DialogInterface arg0) {
							view_clip_dialog.fetchImage();
						}
					};
				}
				view_clip_dialog.setCancelable(true);
				// With no clips, the dialog shows the camera snapshot and only a live button. That
				// button starts disabled, and checkCameraOnline with index 0 decides it.
				if(clips.length()==0) {
					String url="http://camera-api.example:443/v1/camera/snapshot?camera_id="+resp.getStringExtra("camera_id");
					view_clip_dialog.setImageUrl(url);
					view_clip_dialog.addButton(R.string.view_live, view_live_listener);
					view_clip_dialog.putStringExtra("camera_id", resp.getStringExtra("camera_id"));
					view_clip_dialog.enableButton(false,false);
					checkCameraOnline(resp.getStringExtra("camera_id"), 0);
				}else 
				{
					// Chooses the clip whose commit_time lies nearest the event's create_time; see
					// the JSONArray overload of findCloserClip.
					JSONObject clip=findCloserClip(clips,create_time);
					String file_path=clip.getString("file_path");
					String clip_id=clip.getString("clip_id");
					// String.replace changes every "/v1", and the token is then appended as the
					// first query parameter. For example, "h/v1/x.mp4" becomes
					// "h:443/v1/x.mp4?token=T".
					String download_url=clip.getString("download_url").replace("/v1", ":443/v1");
					download_url+="?token="+LVAPI.getToken();
					// Every "mp4" becomes "png", and the device id is appended. For example,
					// "h:443/v1/x.mp4?token=T" becomes "h:443/v1/x.png?token=T&device_id=C".
					String snapshot_path=download_url.replace("mp4", "png")+"&device_id="+clip.getString("camera_id");
					view_clip_dialog.putStringExtra("rtsp_url", download_url);
					view_clip_dialog.putStringExtra("clip_snapshot_url", snapshot_path);
					view_clip_dialog.putStringExtra("camera_name", resp.getStringExtra("camera_name"));
					view_clip_dialog.putStringExtra("camera_id", clip.getString("camera_id"));
					view_clip_dialog.putStringExtra("clip_id", clip_id);
					view_clip_dialog.putStringExtra("recorded_at", clip.optString("commit_time", null));
					view_clip_dialog.putStringExtra("record_path", file_path);
					view_clip_dialog.putStringExtra("download_url", download_url);
					view_clip_dialog.putStringExtra("file_size",String.valueOf(clip.getInt("length")));
					view_clip_dialog.addButton(R.string.view_clip, view_clip_listener, R.string.view_live, view_live_listener);
					view_clip_dialog.setOnShowListener(clip_view_show_listener);
					view_clip_dialog.setImageUrl(snapshot_path);
					// The buttons start as (true,false), and checkCameraOnline with index 1 then
					// updates them from the camera's online state.
					view_clip_dialog.enableButton(true, false);
					checkCameraOnline(resp.getStringExtra("camera_id"), 1);
				}
				view_clip_dialog.fetchImage();
				// recorded_at holds the event's create_time, put on the response in
				// handleCheckMotionClip.
				view_clip_dialog.setMessage("报警时间:"+resp.getStringExtra("recorded_at"));
				view_clip_dialog.show();
			}catch(JSONException e){
				e.printStackTrace();
			}
		}else if(msg.arg2==4000) {
			try{
				LVHttpResponse resp=(LVHttpResponse)msg.obj;
				final String camera_id=resp.getStringExtra("camera_id");
				if(view_clip_dialog!=null){
					view_clip_dialog.dismiss();
					view_clip_dialog=null;
				}
				if(view_clip_dialog==null) {
					view_clip_dialog=new LVDialog(this.getActivity());
					// Unlike the other live listeners, this one leaves the dialog open when
					// tapped.
					view_live_listener=new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if(watching_video==false) {
								watching_video=true;
								apiHandler.sendEmptyMessageDelayed(Message_Reset_Watching_Video, 2000);
								if(view_live_preparing==false){
									view_live_preparing=true;
									startRealtimeRequest(view_clip_dialog.getStringExtra("camera_id"));
								}
							}
						}
					};
					clip_view_show_listener=new OnShowListener() {
						@Override
						public void onShow(DialogInterface arg0) {
							view_clip_dialog.fetchImage();
						}
					};
				}
				view_clip_dialog.setCancelable(true);
				String url="http://camera-api.example:443/v1/camera/snapshot?camera_id="+resp.getStringExtra("camera_id");
				view_clip_dialog.setImageUrl(url);
				view_clip_dialog.addButton(R.string.view_live, view_live_listener);
				view_clip_dialog.putStringExtra("camera_id", resp.getStringExtra("camera_id"));
				view_clip_dialog.enableButton(false,false);
				checkCameraOnline(resp.getStringExtra("camera_id"), 0);
				view_clip_dialog.fetchImage();
				view_clip_dialog.setMessage("报警时间:"+resp.getStringExtra("recorded_at"));
				view_clip_dialog.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}else
			ToastUtil.showToast(getActivity(), LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
	}

	/**
	 * The fields from here to localip belong to the motion-event flow. handleCheckMotionClip sets
	 * them, and the local-clip handlers and showDialog read them later. A newer event overwrites
	 * them before earlier replies arrive.
	 */
	private String dtBegintime;
	private String dtEndtime;
	private String camera_id;
	private String camera_name;
	private String message;
	private String create_time;
	/**
	 * The camera's LAN address as returned by BroadcastCameraIP. A null or empty value sends
	 * lookups and live view through the cloud instead.
	 */
	String localip;
	/**
	 * Entry point for a tapped motion event (3001), with msg.obj as the event's JSON. It builds a
	 * clip window from 15 s before to 1 min after create_time, formatted as yyyyMMddHHmmss. For
	 * example, an event at 10:00:00 gives the window 09:59:45 to 10:01:00.
	 */
	private void handleCheckMotionClip(Message msg) {
		JSONObject motion=(JSONObject)msg.obj;
		try{
			showWaitProgress(true, "");
			camera_id=motion.getString("camera_id");
			camera_name=motion.getString("camera_name");	
			localip=BroadcastCameraIP.getInstance().GetCameraIp(camera_id);	
			create_time=motion.getString("create_time");
			Date date=sf.parse(create_time);
			Calendar c=Calendar.getInstance();
			c.setTime(date);
			c.add(Calendar.SECOND, -15);
			Date beginDate=c.getTime();
			c.setTime(date);
			c.add(Calendar.MINUTE, 1);
			Date endDate=c.getTime();
			SimpleDateFormat sfs=new SimpleDateFormat("yyyyMMddHHmmss");
			dtEndtime=sfs.format(endDate);
			dtBegintime=sfs.format(beginDate);
			// Event ids starting with "local" are looked up among the camera's own recordings:
			// over the LAN when localip is known, otherwise through the cloud copy. All other
			// events query cloud clips by event id.
			if(motion.getString("event_id").startsWith("local")) {
				showWaitProgress(true, "");
				if(!TextUtils.isEmpty(localip)){
					// The day searched is the event's own day (yyyyMMdd), so an event at 23:59:30
					// is looked up on that same day.
					getLocalClipsDaysFromLocal(sfs.format(date).substring(0, 8));
				}else{
					getLocalClipsDaysFromCloud(sfs.format(date).substring(0, 8));
				}
			} else {
				LVGetCameraClipsRequest req=new LVGetCameraClipsRequest(motion.getString("camera_id"),motion.getString("event_id"),null,null,-1,-1);
				LVHttpResponse resp=new LVHttpResponse(1012);
				// These extras are read back by handleGetCameraClipsResponse for the dialog title,
				// the snapshot and the no-clip case.
				resp.putExtra("camera_name", motion.getString("camera_name"));
				resp.putExtra("recorded_at", motion.getString("create_time"));
				resp.putExtra("camera_id", motion.getString("camera_id"));
				LVAPI.execute(apiHandler, req, resp, 2000);
				LogUtil.info(LogTag,"get motion clip for camera_id: "+motion.getString("camera_id")+" event_id: "+motion.getString("event_id"));
			}
        } catch (Exception e) {
        	 // A parse or JSON failure hides the progress indicator and opens no dialog.
        	 showWaitProgress(false, "");
            e.printStackTrace();
		}
	}

	private void initReceiver() {
		// Each broadcast carries a JSON message, which is added to the top of the list. A refresh
		// broadcast then names fragment 5 while the main activity is running, and fragment 0
		// otherwise. A message that is not valid JSON is dropped silently.
		mqttReceiver=new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.info(LogTag, "mqtt message received with " + intent.getStringExtra("message"));
				try{
					JSONObject msg=new JSONObject(intent.getStringExtra("message"));
					messagesAdapter.prependData(msg);
					messagesAdapter.notifyDataSetChanged();
					Intent refresh=new Intent("lelink2.refresh");
					refresh.putExtra("fragment_id", !LVAPIConstant.mainActivityStopped?5:0);
					refresh.putExtra("showLoadingAnim", false);
					MessagesFragment.this.getActivity().sendBroadcast(refresh);
				}catch(JSONException e){
				}
			}
		};
		this.getActivity().registerReceiver(mqttReceiver, new IntentFilter("lelink2.mqtt_msg"));
		LogUtil.info(LogTag,"mqttReceiver registered");
	}

	@Override
	public void setUIHandler() {
		// The list is found through the activity's view tree, which holds this fragment's inflated
		// layout by the time onActivityCreated runs.
		messages=(XListView)this.getActivity().findViewById(R.id.messages_list);
		messagesAdapter=new LVMessagesListAdapter(this.getActivity(),apiHandler);
		messagesAdapter.setSelectedItemActionCallback(this);
		messages.setAdapter(messagesAdapter);
		messages.setXListViewListener(this);
		// Load-more starts enabled, and handleGetEventListResponse switches it by the size of each
		// reply.
		messages.setPullLoadEnable(true);
		messages.setPullRefreshEnable(true);
		initReceiver();
	}

	@Override
	public void onReturnKeyDown() {
		
	}

	@Override
	public void refresh(boolean showLoadingAnim) {
		// A programmatic full reload. Unlike onRefresh, it does not check inDeleteListItemProcess.
		this.showWaitProgress(showLoadingAnim, "");
		this.is_refresh=true;
		getEventList();
	}

	@Override
	public void onRefresh() {
		// During a selection, the pull gesture is ended at once without any request.
		if(this.inDeleteListItemProcess) {
			messages.stopRefresh();
		} else {
			is_refresh=true;
			getEventList();
		}
	}

	@Override
	public void onLoadMore() {
		if(this.inDeleteListItemProcess) {
			messages.stopLoadMore();
		} else {
			is_refresh=false;
			getEventList();
		}
	}

	/**
	 * Requests one page of events. For example, with 100 items shown, load-more asks for offset
	 * 100 and page size 50, while a refresh asks for offset 0. Without a stored user_id, only a
	 * toast is shown.
	 */
	private void getEventList() {
		String user_id=LVAPI.getSettings(this.getActivity()).getString("user_id", null);
		if(user_id==null) {
			Toast.makeText(this.getActivity(), R.string.self_user_id_not_found, Toast.LENGTH_SHORT).show();
		} else {
			int offset=is_refresh?0:messagesAdapter.getCount();
			LVGetEventListRequest req=new LVGetEventListRequest(user_id,null,null,null,messages_page_size,offset);
			LVHttpResponse resp=new LVHttpResponse(1014);
			LVAPI.execute(apiHandler, req, resp);
		}
	}

	/**
	 * Compares the newest event's create_time (element 0) with the stored value as text. This
	 * works because the fixed-width "yyyy-MM-dd HH:mm:ss" form sorts in time order. When it is
	 * newer, the method broadcasts a refresh for fragment 1 and stores the new value.
	 */
	private void notifyForNewEvents(JSONArray events) {
		try{
			if(events.length()==0)
				return;
			String create_time=events.getJSONObject(0).getString("create_time");
			String last_create_time=LVAPI.getSettings(this.getActivity()).getString("last_event_create_time", "1970-01-01 00:00:00");
			if(create_time.compareTo(last_create_time)>0) {
				Intent intent=new Intent("lelink2.refresh");
				intent.putExtra("fragment_id",1);
				this.getActivity().sendBroadcast(intent);
				if(LVAPI.getSettings(this.getActivity())!=null) {
					LVAPI.getSettings(this.getActivity()).edit().putString("last_event_create_time", create_time).commit();
				}
			}
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both pull spinners stop before the reply is checked, and the progress indicator hides
	 * afterwards, so a failed request does not leave them running.
	 */
	private void handleGetEventListResponse(Message msg) {
		messages.stopLoadMore();
		messages.stopRefresh();
		if(this.validAPIResponseMessage(msg)){
			LVHttpResponse resp=(LVHttpResponse)msg.obj;
			try{
				JSONArray events=resp.getJSONData().getJSONArray("events");
				if(is_refresh) {
					messagesAdapter.setDataArray(events);
				} else
					messagesAdapter.extendData(events);
				// A short page means the server has no more events. For example, 37 events against
				// a page size of 50 turns load-more off.
				if(events.length()<this.messages_page_size)
					messages.setPullLoadEnable(false);
				else
					messages.setPullLoadEnable(true);
				Calendar c=Calendar.getInstance();
				messages.setRefreshTime(sf.format(c.getTime()));
				messagesAdapter.notifyDataSetChanged();
			}catch(JSONException e) {
				e.printStackTrace();
			}
		}
		showWaitProgress(false, "");
	}

	@Override
	public void performActionOnItem(JSONObject item) {
		
	}

	@Override
	public void enableSelectAll(boolean enable) {
		// Also blocks onRefresh and onLoadMore until selection mode is turned off.
		inDeleteListItemProcess=enable;
		messagesAdapter.setAllItemSelectAble(enable);
	}

	@Override
	protected void selectAll(boolean allSelected) {
		messagesAdapter.selectAll(allSelected);
	}

	@Override
	protected void performActionOnSelection(boolean confirm) {
		// Cancelling does nothing, and the selected items run the adapter's action only on
		// confirm.
		if(confirm)
			messagesAdapter.performItemsSelectedAction();
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered here, matching its registration in initReceiver.
		this.getActivity().unregisterReceiver(mqttReceiver);
		super.onDestroy();
	}

	@Override
	public void prepareToQuit() {
		
	}

	@Override
	public void applyCurrentTheme() {
		this.messagesAdapter.notifyDataSetChanged();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==Activity_Watching_Message_Clip){
			if(view_clip_dialog!=null){
				view_clip_dialog.dismiss();
			}
			if(resultCode==Activity.RESULT_OK){
				try{
					LVDeleteClipRequest req=new LVDeleteClipRequest(data.getStringExtra("clip_id"));
					LVHttpResponse resp=new LVHttpResponse(1035);
					LVAPI.execute(apiHandler, req,resp);
				}catch(Exception e){
					LogUtil.info(LogTag,"get zebraforclip activity back , processed with exception "+e.toString());
				}
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	private void handleDeleteClipResponse(Message msg){
		// Both outcomes show a toast with the application context.
		if(msg.arg1==200 && msg.arg2==2000) {
			ToastUtil.showToast(getActivity().getApplicationContext(),"您查看的视频已经删除！");
		} else
			ToastUtil.showToast(getActivity().getApplicationContext(), LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
	}
	
	/**
	 * slc accumulates the parsed recording days and clips for each camera. list holds the last
	 * range of clips taken from it.
	 */
	private SearchCameraClips slc=new SearchCameraClips();
	private OPERATION_TYPE enumCurClipsType=OPERATION_TYPE.OPERATION_CLOUD;
	private List<Record> list=new ArrayList<Record>();
	/**
	 * First step of the LAN lookup: asks the camera at localip for its recording days. The event's
	 * day rides along as "time" for the second step, and the reply comes back as 1067.
	 */
	private void getLocalClipsDaysFromLocal(String strDay) {
		showWaitProgress(true, "");
		LVLocalClipsDaysRequest req=new LVLocalClipsDaysRequest(localip);
		LVHttpResponse resp=new LVHttpResponse(1067,3);
		resp.putExtra("time", strDay);
		LVAPI.execute(apiHandler, req,resp);
	}

	/**
	 * On success the XML day list goes to slc as OPERATION_LOCAL before the day's clips are
	 * requested. On failure, showDialog with no list gives the live-only dialog.
	 */
	private void handleLocalClipsDaysFromLocal(Message msg) {
		LVHttpResponse resp = (LVHttpResponse) msg.obj; 
		String xmlClips = resp.getTextData();
		if(msg.arg1==200 && msg.arg2 ==2000){
			slc.initalizeDays(camera_id, xmlClips,LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL);
			String strDay=resp.getStringExtra("time");
			getLocalClipsByDayFromLocal(strDay);
		}else{
			showDialog(null,-1);
		}
	}
	
	private void getLocalClipsByDayFromLocal(String strDay) {
		// Requests that day's clips directly from the camera. The reply comes back as 1068.
		LVLocalClipFromDayRequest req=new LVLocalClipFromDayRequest(localip, strDay);
		LVHttpResponse resp=new LVHttpResponse(1068,3);
		LVAPI.execute(apiHandler, req, resp);
	}
	
	/**
	 * Only arg1 is checked here. The day's clips are parsed into slc, and then only those inside
	 * the event window are kept. showType 1 marks clips found over the LAN.
	 */
	private void handleLocalClipsByDayFromLocal(Message msg) {
		LVHttpResponse resp = (LVHttpResponse) msg.obj; 
		String xmlClips = resp.getTextData();
		if(msg.arg1 != 200){
			showDialog(null,-1);
		}else{
			slc.analyClipsByDay(camera_id, xmlClips,LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL);
			list = slc.getClipsByRange(camera_id, dtBegintime, dtEndtime);
			showDialog(list,1);
		}
		
	}
	
	private void getLocalClipsDaysFromCloud(String strDay) {
		showWaitProgress(true, "");
		// The cloud copy is keyed by camera_id rather than the LAN address. The reply comes back
		// as 1069.
		LVLocalClipsDaysFromCloudRequest req =new LVLocalClipsDaysFromCloudRequest(camera_id);
		LVHttpResponse resp = new LVHttpResponse(1069,1);
		resp.putExtra("time", strDay);
		LVAPI.execute(apiHandler,req , resp);
	}

	private void handleLocalClipsDaysFromCloud(Message msg) {
		if(msg.arg1 == 200 && msg.arg2 ==2000){
			LVHttpResponse resp = (LVHttpResponse) msg.obj; 
			JSONObject result = resp.getJSONData();
			// The JSON reply is passed to slc as text, tagged OPERATION_LOCALCLOUD.
			slc.initalizeDays(camera_id, result.toString(), LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);
			String strDay=resp.getStringExtra("time");
			getLocalClipsByDayFromCloud(strDay);
		}else{
			showDialog(null,-1);
		}
	}
	
	private void getLocalClipsByDayFromCloud(String strSearchDay) {
			// The reply comes back as 1070 to handleLocalClipsByDayFromCloud.
			LVLocalClipsDaysByDayFromCloudRequest req = new LVLocalClipsDaysByDayFromCloudRequest(camera_id, strSearchDay);
			LVHttpResponse resp = new LVHttpResponse(1070,1);
			LVAPI.execute(apiHandler, req, resp);
	}
	
	private void handleLocalClipsByDayFromCloud(Message msg) {	
		LVHttpResponse resp = (LVHttpResponse) msg.obj;
		if(msg.arg1 == 200 && msg.arg2 ==2000){
			// The same window filter as the LAN path, but showType 2 marks clips from the cloud
			// copy.
			slc.analyClipsByDay(camera_id, resp.getJSONData().toString(),LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);
			list = slc.getClipsByRange(camera_id, dtBegintime, dtEndtime);
			showDialog(list,2);
		}else{
			showDialog(null,-1);
		}
		
	}
	
	/**
	 * Builds the dialog for the local-recording paths. A null or empty list gives the live-only
	 * layout with an online check. Otherwise it shows the clip nearest create_time with both
	 * buttons enabled. showType is passed on to the clip player.
	 */
	private void showDialog( List<Record> list ,final int showType) {
		showWaitProgress(false, "");
		if(view_clip_dialog!=null){
			view_clip_dialog.dismiss();
			view_clip_dialog=null;
		}
		if(view_clip_dialog==null) {
			view_clip_dialog=new LVDialog(this.getActivity());
			view_clip_listener=new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					view_clip_dialog.dismiss();
					if(watching_video==false) {
						watching_video=true;
						apiHandler.sendEmptyMessageDelayed(Message_Reset_Watching_Video, 2000);
							String rtsp_url=view_clip_dialog.getStringExtra("rtsp_url");
							String file_path=view_clip_dialog.getStringExtra("record_path");
							Intent intent=new Intent(getActivity(),LVZebraForClipActivity.class);
							intent.putExtra("clip_source", 0);
							intent.putExtra("rtsp_url",rtsp_url);
							// Camera name and id come from the fields at tap time, not from the
							// dialog extras.
							intent.putExtra("camera_name", camera_name);
							intent.putExtra("camera_id", camera_id);
							intent.putExtra("clip_snapshot_url",view_clip_dialog.getStringExtra("clip_snapshot_url"));
							intent.putExtra("recorded_at", view_clip_dialog.getStringExtra("recorded_at"));
							intent.putExtra("download_url", view_clip_dialog.getStringExtra("download_url"));
							intent.putExtra("record_path", view_clip_dialog.getStringExtra("record_path"));
							intent.putExtra("localip", localip);
							intent.putExtra("showType", showType);
							intent.putExtra("delete_path", view_clip_dialog.getStringExtra("delete_path"));
							intent.putExtra("delete_filename", view_clip_dialog.getStringExtra("delete_filename"));
							// Started through the activity, so the result is delivered to the
							// activity, not to this fragment's onActivityResult.
							getActivity().startActivityForResult(intent,1);
					}
				}
			};
			view_live_listener=new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					view_clip_dialog.dismiss();
					if(watching_video==false) {
						watching_video=true;
						apiHandler.sendEmptyMessageDelayed(Message_Reset_Watching_Video, 2000);
						// Without a LAN address, live view goes through the cloud chain; this path
						// does not set view_live_preparing. With one, the player opens at once on
						// the camera's LAN stream URLs, with media_source 1 and no result
						// expected.
						if(localip==null||localip.equals("")){
							startRealtimeRequest(view_clip_dialog.getStringExtra("camera_id"));
						}else{
							String wormUrl = "http://"+localip+":8080/live";
							String rtspUrl = "rtsp://"+localip+"/live";	
							Intent intent=new Intent();
							intent.setClass(getActivity(),LVZebraPlayerActivity.class);
							intent.putExtra("media_source", 1);
							intent.putExtra("rtsp_url",rtspUrl);
							intent.putExtra("worm_url", wormUrl);
							intent.putExtra("camera_id", camera_id);
							intent.putExtra("camera_name", camera_name);
							intent.putExtra("localip", localip);
							startActivity(intent);
						}
					}
				}
			};
			clip_view_show_listener=new OnShowListener() {
					@Override
					public void onShow(DialogInterface arg0) {
						view_clip_dialog.fetchImage();
					}
				};
		}
		view_clip_dialog.setCancelable(true);
		if(list!=null && list.size()>0) {
			// The clip's download URL serves as the play URL, the record path and the download
			// URL. file_size is fixed at "0".
			Record clip = findCloserClip(list,create_time);
			String file_path=clip.getDownload_url();
			String download_url=file_path;
			String snapshot_path=clip.getImgPath();
			view_clip_dialog.putStringExtra("rtsp_url", download_url);
			view_clip_dialog.putStringExtra("clip_snapshot_url", snapshot_path);
			view_clip_dialog.putStringExtra("camera_name",camera_name );
			view_clip_dialog.putStringExtra("camera_id", camera_id);
			view_clip_dialog.putStringExtra("recorded_at", create_time);
			view_clip_dialog.putStringExtra("record_path", file_path);
			view_clip_dialog.putStringExtra("download_url", download_url);
			view_clip_dialog.putStringExtra("file_size","0");
			view_clip_dialog.putStringExtra("delete_path",clip.getDelete_path());
			view_clip_dialog.putStringExtra("delete_filename",clip.getFilePath());
			view_clip_dialog.addButton(R.string.view_clip, view_clip_listener, R.string.view_live, view_live_listener);
			view_clip_dialog.setOnShowListener(clip_view_show_listener);
			view_clip_dialog.setImageUrl(snapshot_path);
			view_clip_dialog.enableButton(true, true);
		}else {
			String url="http://camera-api.example:443/v1/camera/snapshot?camera_id="+camera_id;
			view_clip_dialog.setImageUrl(url);
			view_clip_dialog.addButton(R.string.view_live, view_live_listener);
			view_clip_dialog.putStringExtra("camera_id", camera_id);
			view_clip_dialog.enableButton(false,false);
			// Index 0 matches the live-only layout, so the online check decides whether the single
			// live button is enabled.
			checkCameraOnline(camera_id, 0);
		}
		view_clip_dialog.fetchImage();
		view_clip_dialog.setMessage("报警时间:"+create_time);
		view_clip_dialog.show();
	}
	
	/**
	 * Picks the record whose start time is nearest compareTime. Null or empty input returns null,
	 * and a single record is returned as is. Otherwise only gaps strictly under 100000 ms count,
	 * and a tie keeps the earlier record. For example, with compareTime 10:00:00, starts at
	 * 09:59:50 and 10:00:30 give gaps of 10 s and 30 s, so the first record wins. Starts at
	 * 09:58:00 and 10:03:00 are both 100 s or more away, so the method falls back to element 0.
	 */
	private Record findCloserClip(List<Record> list,String compareTime){
		Record record=null;
		if(list==null || list.size() <= 0) {
			return record;
		}
		int len=list.size();
		if(len ==1)
		{
			record=list.get(0);
		}else{
			long nDis=100000;
			try{
				// If compareTime cannot be parsed, the loop is skipped and element 0 is returned.
				Date compareDate=sf.parse(compareTime);
				long lCompareTime=compareDate.getTime();
				
				for(int i=0;i<list.size();i++){
					Record rec=list.get(i);
					Date startDate=rec.getStartDate();
					long startTime=startDate.getTime();
					long dis=Math.abs(startTime-lCompareTime);
					if(dis<nDis){
						nDis=dis;
						record=rec;
					}
				}
			}catch(ParseException e){
			}
			if(record==null)
				record=list.get(0);
		}
		return record;
	}
	
	/**
	 * The same nearest-time rule as the List overload, using each clip's commit_time. Clips
	 * without commit_time are skipped. A JSON or parse error, or no clip within 100000 ms, falls
	 * back to element 0, read through optJSONObject. Null or empty input returns null.
	 */
	private JSONObject findCloserClip(JSONArray clipsJson,String compareTime){
		JSONObject record=null;
		if(clipsJson==null || clipsJson.length()<=0) {
			return record;
		}
		int len=clipsJson.length();
		try {
			if(len ==1)
			{
				record=clipsJson.getJSONObject(0);
			}else{
				long nDis=100000;
				Date compareDate=sf.parse(compareTime);
				long lCompareTime=compareDate.getTime();
				
				for(int i=0;i<clipsJson.length();i++){
					JSONObject rec=clipsJson.getJSONObject(i);
					String strTime=rec.optString("commit_time", null);
					if(strTime!=null){
						Date startDate=sf.parse(strTime);
						long startTime=startDate.getTime();
						long dis=Math.abs(startTime-lCompareTime);
						if(dis<nDis){
							nDis=dis;
							record=rec;
						}
					}
				}
				if(record==null)
					record=clipsJson.getJSONObject(0);
			}
		} catch (JSONException e) {
		} catch (ParseException e) {
		}
		if(record==null)
			record=clipsJson.optJSONObject(0);
		return record;
	}
	
}
