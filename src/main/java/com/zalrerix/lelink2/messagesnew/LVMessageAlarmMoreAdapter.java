/*
 * Fills the rows of an alarm message list for one camera. Each row shows the start time and
 * snapshot of the recorded clip nearest the alarm time, and opens clip playback when tapped.
 * getView binds a recycled row and calls getClipsInfo, which reuses a Record already cached on the
 * MessageInfo or else looks for clips from 30 seconds before to 30 seconds after the event. Event
 * ids starting with "local" are searched at once through slc; other ids become an asynchronous
 * request whose reply reaches apiHandler, which routes it by message code to a handler that builds
 * or queries a Record, shows it and caches it with saveMessageInfo. Every request carries the row
 * position and ViewHolder as extras so its reply can find the row it belongs to.
 */
package com.zalrerix.lelink2.messagesnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVGetCameraClipsRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.api.LVLocalClipFromDayRequest;
import com.zalrerix.lelink2.api.LVLocalClipsDaysByDayFromCloudRequest;
import com.zalrerix.lelink2.api.LVLocalIPCClipsOneDayFromCloudRequest;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.clipsnew.LVClipsListActivity;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.offline.Record;
import com.zalrerix.lelink2.offline.SearchCameraClips;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.LVUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.LVDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVMessageAlarmMoreAdapter extends LVBaseAdapter {
	
	private static String TAG = "LVMessagesAlarmMoreAdapter";
	
	private String camera_id;						//摄像机ID
	private String camera_name;						//摄像机的标题
	
	/**
	 * Parses the event clip time of each MessageInfo; the string must follow this pattern,
	 * otherwise parse throws ParseException.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Receives every asynchronous reply started by this adapter; it is created once, in the
	 * constructor.
	 */
	private Handler apiHandler = null;
	private SearchCameraClips slc = null;
	/**
	 * Backs the rows; each MessageInfo also caches its chosen Record through setClipRecord, so
	 * rebinding a row does not repeat the lookup.
	 */
	private List<MessageInfo> alarmMessageInfoList = null;
	private LVShowSnapshot ss = null;
	
	/**
	 * Maps camera id to version string; the version picks the parse and request variant and is
	 * passed on to playback. Only copyCameraVersionMap fills it.
	 */
	private Map<String, String> CameraVersionMap= new HashMap<String, String>();

	/**
	 * slc may be null, in which case "local" events show the failure image. Because a Handler is
	 * created here, the adapter must be built on a thread with a Looper, normally the UI thread.
	 */
	public LVMessageAlarmMoreAdapter(Activity activity, Handler viewHandler, String camera_id, String camera_name, SearchCameraClips slc) {
		super(activity, viewHandler);
		this.activity = activity;
		this.camera_id = camera_id;
		this.camera_name = camera_name;
		this.slc = slc;
		this.ss = LVShowSnapshot.getInstance();
		setApiHandler();
	}
	
	/**
	 * Keeps the caller's list reference, so later changes to it are seen by getCount, getView and
	 * saveMessageInfo.
	 */
	public void setAlarmMessageInfoList(List<MessageInfo> alarmMessageInfoList) {
		this.alarmMessageInfoList = alarmMessageInfoList;
	}

	/**
	 * 拷贝摄像机版本号表
	 */
	public void copyCameraVersionMap(Map<String, String> versionmap) {
		// Merges entries: a camera id already present is overwritten and other entries are kept.
		CameraVersionMap.putAll(versionmap);
	}
	
	/**
	 * 初始化HTTP请求返回的Handler
	 */
	private void setApiHandler() {
		// A Handler built without a Looper argument binds to the constructing thread, so every
		// handle method below runs there and may update row views. Each request creates its
		// LVHttpResponse with the code matched by one of these cases.
		apiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1012:		//请求摄像机SD卡录像事件的返回
					handleGetCameraClipsResponse(msg);
					break;
				case 1068://请求本地存储录像
					handleLocalClipsByDayFromLocal(msg);
					break;
				case 1070: //请求停用的本地存储录像
					handleLocalClipsByDayFromCloud(msg);
					break;
				case 1131://请求停用的新本地存储录像
					handleLocalIPCClipsByDayFromCloud(msg);
					break;
				}
				// Codes with no case above get only the default handling.
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for a row before a list is set.
		return (alarmMessageInfoList != null ? alarmMessageInfoList.size() : 0) ;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position indexes the list directly, so the list must not shrink between getCount and
		// getView.
		MessageInfo info = alarmMessageInfoList.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.messagesnew_alarm_more_item,null);
			holder = new ViewHolder();
			holder.iv_alarm = (ImageView)convertView.findViewById(R.id.iv_alarm);
			holder.tv_message = (TextView)convertView.findViewById(R.id.tv_message);
			holder.more_item = (RelativeLayout)convertView.findViewById(R.id.more_item);
			holder.alarm_mask = (ImageView)convertView.findViewById(R.id.iv_alarm_mask);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// A recycled row still holds the previous message's text, so it is cleared. pos records
		// which row this holder now serves, and asynchronous replies check it before drawing.
		holder.tv_message.setText("");
		holder.pos = position;
		
		//图像先预先加载空图片
		ss.loadPicToImageView(R.drawable.iv_message_alarm, holder.iv_alarm);
		//单击事件，调至录像回放列表界面
		holder.more_item.setClickable(false);
		// These tags are read back from the tapped view in startClipsListActivity; camera id and
		// name are the same for every row.
		holder.more_item.setTag(R.id.messagesnew_alarm_pos_camera_id, camera_id);	//摄像机ID
		holder.more_item.setTag(R.id.messagesnew_alarm_pos_camera_name, camera_name);	//摄像机名称
		
		LinearLayout.LayoutParams messagesImageParams = (LinearLayout.LayoutParams) holder.more_item.getLayoutParams();
		float density = activity.getResources().getDisplayMetrics().density;
		// The arithmetic is integer and runs left to right. A screen 1080 pixels wide gives
		// 1080*985=1063800, then /1188=895, then /3=298, and the next line sets the row height to
		// 298*2/3=198 pixels.
		int widh = activity.getWindowManager().getDefaultDisplay().getWidth() * 985/1188/3;
		messagesImageParams.height = (widh * 2 / 3);
		holder.more_item.setLayoutParams(messagesImageParams);

		// Runs on every bind, including rebinding after a scroll; the Record cached in MessageInfo
		// keeps this from querying again once a clip has been found.
		getClipsInfo(position,holder);
		return convertView;
	}

	private void getClipsInfo(int listpos, ViewHolder holder) {

		BroadcastCameraIP.getInstance().GetCameraIp(camera_id);

		// Non-null only when a previous lookup stored a clip through saveMessageInfo.
		Record record = getMessageInfo(listpos);
		if (record != null) {
			showRecordInfo(record, listpos, holder);
		} else {
			// 获取事件时间
			MessageInfo mi = alarmMessageInfoList.get(listpos);
			String eventClipTime = mi.getEventClipTime();// 事件发生时间 
			
			// 事件发生前后时间范围
			Date date = null;
			try {
				date = sf.parse(eventClipTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// For an event at 12:00:00, endDate is 12:00:30 and beginDate is 11:59:30. setTime is
			// called again before subtracting, so the minus 30 seconds counts from the event and
			// not from endDate.
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.add(Calendar.SECOND, 30);
			Date endDate = c.getTime();
			c.setTime(date);
			c.add(Calendar.SECOND, -30);
			Date beginDate = c.getTime();
			// This compact form lets callers take the day as the first 8 characters, as in
			// endTime.substring(0, 8).
			SimpleDateFormat sfs = new SimpleDateFormat("yyyyMMddHHmmss");
			String dtEndtime = sfs.format(endDate); // 事件发生后30秒
			String dtBegintime = sfs.format(beginDate); // 事件发生前30秒
			String event_id = mi.getEvent_id();
			// 请求网络数据
			if (event_id.startsWith("local")) { // 本地录像
				// The operation tag is 1 for the local database path and 0 for the camera request;
				// it reaches playback as the "operation" extra.
				holder.more_item.setTag(R.id.messagesnew_alarm_pos_operation, 1);
				if (slc != null) {
					// 查询本地录像数据列表
					List<Record> list = slc.getClipsByRangeAndEventID(camera_id, dtBegintime, dtEndtime, event_id);
					// 查找最接近报警信息生成的录像
					Record record1 = findCloserClip(list, eventClipTime);
					// 界面显示
					showRecordInfo(record1, listpos, holder);
					// 保存
					saveMessageInfo(record1, listpos);
				} else {
					showRecordInfo(null, listpos, holder);
				}
			} else { // 本地或者云端的录像(查询动作都在摄像机进行)
				// Any id not starting with "local" is resolved by the server, and the row is
				// filled later in handleGetCameraClipsResponse.
				holder.more_item.setTag(R.id.messagesnew_alarm_pos_operation, 0);
				// 构造获取录像请求
				LVGetCameraClipsRequest req = new LVGetCameraClipsRequest(camera_id, event_id, null, null, -1, -1);
				// 构造分发异步响应数据
				LVHttpResponse resp = new LVHttpResponse(1012);
				// The handler reads listmessageinfo_pos, holder, createtime and camera_id back
				// from these extras.
				resp.putExtra("camera_name", camera_name);
				resp.putExtra("createtime", eventClipTime);
				resp.putExtra("camera_id", camera_id);
				resp.putExtra("listmessageinfo_pos", listpos);
				resp.putExtra("holder", holder);
				// 获取事件录像
				LVAPI.execute(apiHandler, req, resp, 2000);
			}
		}
	}

	/**
	 * Checks the local database for the range first. If it finds nothing, it asks the device at
	 * localip for the whole day, taken from endTime. A window that crosses midnight, such as an
	 * event at 23:59:50 with its end at 00:00:20, therefore asks for the later day.
	 */
	private void getLocalClipsByDayFromLocal(String localip, String camera_id, String beginTime, String endTime, int listMessageinfoPos, ViewHolder holder, String create_time) {
		// 查询本地数据库
		List<Record> list = slc.getClipsByRange(camera_id, beginTime, endTime);
		if (list != null && list.size() > 0) {
			// 存在数据
			Record record = findCloserClip(list, create_time);
			// 界面显示
			showRecordInfo(record, listMessageinfoPos, holder);
			// 记录
			saveMessageInfo(record, listMessageinfoPos);
		} else {
			// 无本地录像数据(请求网络,发起本地录像请求)
			LogUtil.info(TAG, "getClips   more  getLocalClipsByDayFromLocal");
			
			//请求本地某天的录像信息
			LVLocalClipFromDayRequest req = new LVLocalClipFromDayRequest(localip, endTime.substring(0, 8));
			// Code 1068 routes the reply to handleLocalClipsByDayFromLocal. The camera id goes
			// under "cameraid", the key that handler reads.
			LVHttpResponse resp = new LVHttpResponse(1068,3);
			resp.putExtra("cameraid", camera_id);
			resp.putExtra("beginTime", beginTime);
			resp.putExtra("endTime", endTime);
			resp.putExtra("listmessageinfo_pos", listMessageinfoPos);
			resp.putExtra("holder", holder);
			resp.putExtra("createtime", create_time);
			
			LVAPI.execute(apiHandler, req, resp);
		}
	}

	/**
	 * 处理本地录像返回的数据
	 * 
	 * @param msg
	 */
	private void handleLocalClipsByDayFromLocal(Message msg) {
		// Stores the XML day listing in slc through analyClipsByDay before checking the status.
		// The row is filled only when arg1 is 200 and the stored count is positive; in that case
		// the range is queried again from the database and the closest clip is shown and cached.
		LVHttpResponse resp = (LVHttpResponse) msg.obj;
		String xmlClips = resp.getTextData();
		String camera_id = resp.getStringExtra("cameraid");
		String beginTime = resp.getStringExtra("beginTime");
		String endTime = resp.getStringExtra("endTime");
		Integer listMessageinfoPos = resp.getIntExra("listmessageinfo_pos");
		ViewHolder holder = resp.getAlarmMoreHolderExtra("holder");
		String create_time = resp.getStringExtra("createtime");
		// 存库
		String version = CameraVersionMap.get(camera_id);
		Integer nCount = 0;
		// A camera with no known version is parsed in the older format, because
		// isNewLocalStorgeVer returns false for null.
		if (isNewLocalStorgeVer(version)) {
			nCount = slc.analyClipsByDay(camera_id, xmlClips, LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL, true);
		} else {
			nCount = slc.analyClipsByDay(camera_id, xmlClips, LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL);
		}
		if (msg.arg1 != 200) { // 网络不通
			showRecordInfo(null, listMessageinfoPos, holder);
			return;
		}
		if (nCount <= 0) {
			// 当天没有录像
			showRecordInfo(null, listMessageinfoPos, holder);
		} else {
			// 当天有录像
			// 查询本地数据库
			List<Record> list = slc.getClipsByRange(camera_id, beginTime, endTime);
			// 查找最接近报警时间的录像
			Record record = findCloserClip(list, create_time);
			// 界面显示
			showRecordInfo(record, listMessageinfoPos, holder);
			// 记录
			saveMessageInfo(record, listMessageinfoPos);
		}
	}

	/**
	 * Returns false for null without calling LVUtil; otherwise LVUtil.checkIPCVersion alone
	 * decides.
	 */
	public boolean isNewLocalStorgeVer(String app_version){
		if(app_version==null) return false;
		
		return LVUtil.checkIPCVersion(app_version);
	}
	/**
	 * 通过云端请求某天的本地存储录像
	 */
	private void getLocalClipsByDayFromCloud(String camera_id, String beginTime, String endTime, int listMessageinfoPos, ViewHolder holder, String create_time) {
		// 查询本地数据库
		List<Record> list = slc.getClipsByRange(camera_id, beginTime, endTime);
		// Cloud path: like the local path, the database is checked first, and a network request is
		// made only when the range is empty.
		if (list != null && list.size() > 0) {
			// 存在数据
			Record record = findCloserClip(list, create_time);
			// 界面显示
			showRecordInfo(record, listMessageinfoPos, holder);
			// 记录
			saveMessageInfo(record, listMessageinfoPos);
		} else {
			// 无本地录像数据(请求网络,发起本地录像请求)
			LogUtil.info(TAG, "getClips   more  getLocalClipsByDayFromCloud");
			
			// 获取摄像机版本号
			String app_version = CameraVersionMap.get(camera_id);
			// An unknown version becomes "0", so the version check is still passed on to
			// LVUtil.checkIPCVersion rather than returning false early.
			if (app_version == null) {
				app_version = "0";
			}
			
			// 是否是过滤存储的新版本IPC
			if (isNewLocalStorgeVer(app_version)) {
				//新本地录像请求
				LVLocalIPCClipsOneDayFromCloudRequest req = new LVLocalIPCClipsOneDayFromCloudRequest(camera_id, null, endTime.substring(0, 8));
				// Code 1131 sends the reply to handleLocalIPCClipsByDayFromCloud, which reads
				// binary data.
				LVHttpResponse resp = new LVHttpResponse(1131,2);
				resp.putExtra("camera_id", camera_id);
				resp.putExtra("beginTime", beginTime);
				resp.putExtra("endTime", endTime);
				resp.putExtra("listmessageinfo_pos", listMessageinfoPos);
				resp.putExtra("holder", holder);
				resp.putExtra("createtime", create_time);
				
				LVAPI.execute(apiHandler, req, resp);
			} else {
				//请求本地某天的录像信息
				LVLocalClipsDaysByDayFromCloudRequest req = new LVLocalClipsDaysByDayFromCloudRequest(camera_id, endTime.substring(0, 8));
				// Code 1070 sends the reply to handleLocalClipsByDayFromCloud, which reads JSON.
				LVHttpResponse resp = new LVHttpResponse(1070,1);
				resp.putExtra("camera_id", camera_id);
				resp.putExtra("beginTime", beginTime);
				resp.putExtra("endTime", endTime);
				resp.putExtra("listmessageinfo_pos", listMessageinfoPos);
				resp.putExtra("holder", holder);
				resp.putExtra("createtime", create_time);
				
				LVAPI.execute(apiHandler, req, resp);
			}
		}
	}

	/**
	 * 处理新版停用的本地录像返回的数据
	 * 
	 * @param msg
	 */
	private void handleLocalIPCClipsByDayFromCloud(Message msg) {
		LVHttpResponse resp = (LVHttpResponse) msg.obj;
		// On a failed status this shows a toast and returns, leaving the row image as it was.
		if (msg.arg1 != 200) { // 网络不通
			ToastUtil.showToast(activity, "读取录像信息失败！");
			return;
		} 
		
		String camera_id = resp.getStringExtra("camera_id");
		String beginTime = resp.getStringExtra("beginTime");
		String endTime = resp.getStringExtra("endTime");
		Integer listMessageinfoPos = resp.getIntExra("listmessageinfo_pos");
		ViewHolder holder = resp.getAlarmMoreHolderExtra("holder");
		String create_time = resp.getStringExtra("createtime");
		// 存库
		Integer nCount = slc.analyClipsByDay(camera_id, resp.getBinaryData(), LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);
		if (msg.arg1!=200 || msg.arg2 != 2000) { // 网络不通
			showRecordInfo(null, listMessageinfoPos, holder);
			return;
		}
		if (nCount <= 0) {
			// 当天没有录像
			showRecordInfo(null, listMessageinfoPos, holder);
		} else {
			// 当天有录像
			// 查询本地数据库
			List<Record> list = slc.getClipsByRange(camera_id, beginTime, endTime);
			// 查找最接近报警时间的录像
			Record record = findCloserClip(list, create_time);
			// 界面显示
			showRecordInfo(record, listMessageinfoPos, holder);
			// 记录
			saveMessageInfo(record, listMessageinfoPos);
		}
	}

	/**
	 * 处理停用的本地录像返回的数据
	 * 
	 * @param msg
	 */
	private void handleLocalClipsByDayFromCloud(Message msg) {
		LVHttpResponse resp = (LVHttpResponse) msg.obj;
		String camera_id = resp.getStringExtra("camera_id");
		String beginTime = resp.getStringExtra("beginTime");
		String endTime = resp.getStringExtra("endTime");
		Integer listMessageinfoPos = resp.getIntExra("listmessageinfo_pos");
		ViewHolder holder = resp.getAlarmMoreHolderExtra("holder");
		String create_time = resp.getStringExtra("createtime");
		// 存库
		String version = CameraVersionMap.get(camera_id);
		Integer nCount = 0;
		// The JSON reply is turned into a string and stored before the status is checked, just as
		// in the XML path.
		String xmlClips = resp.getJSONData().toString();
		if (isNewLocalStorgeVer(version)) {
			nCount = slc.analyClipsByDay(camera_id, xmlClips, LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL, true);
		} else {
			nCount = slc.analyClipsByDay(camera_id, xmlClips, LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL);
		}
		if (msg.arg1 != 200 || msg.arg2 != 2000) { // 网络不通
			showRecordInfo(null, listMessageinfoPos, holder);
			return;
		}
		if (nCount <= 0) {
			// 当天没有录像
			showRecordInfo(null, listMessageinfoPos, holder);
		} else {
			// 当天有录像
			// 查询本地数据库
			List<Record> list = slc.getClipsByRange(camera_id, beginTime, endTime);
			// 查找最接近报警时间的录像
			Record record = findCloserClip(list, create_time);
			// 界面显示
			showRecordInfo(record, listMessageinfoPos, holder);
			// 记录
			saveMessageInfo(record, listMessageinfoPos);
		}
	}

	/**
	 * 处理摄像机SD卡录像的HTTP请求返回数据
	 * @param msg
	 */
	private void handleGetCameraClipsResponse(Message msg) {
		// With arg2 equal to 4000 the method returns silently. Any other failure shows a toast
		// with the text from LVAPIConstant.getErrorString. In both cases the row keeps the
		// placeholder drawn in getView.
		if (msg.arg1 != 200 || msg.arg2 != 2000) {
			if (msg.arg2 == 4000) {
				try {
					LVHttpResponse resp = (LVHttpResponse) msg.obj;
					String strdevid = resp.getStringExtra("camera_id"); 
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			ToastUtil.showToast(activity, LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
			return;
		}
		try {
			LVHttpResponse resp = (LVHttpResponse) msg.obj;
			Integer listMessageInfoPos = resp.getIntExra("listmessageinfo_pos");
			ViewHolder holder = resp.getAlarmMoreHolderExtra("holder");
			// If the "clips" key is missing, a JSONException is thrown and caught at the end, and
			// the row is left unchanged.
			JSONArray clips = resp.getJSONData().getJSONArray("clips");
			// When the list is empty, the failure image is drawn only if the holder still serves
			// the requested row. No Record is cached, so the next bind asks the server again.
			if (clips.length() == 0) {
				String s = "http://api.example:443/v1/camera/snapshot?camera_id=" + resp.getStringExtra("camera_id");	//请求备用图像
				if (holder.pos == listMessageInfoPos) {
					ss.loadPicToImageView(R.drawable.iv_message_alarmfail, holder.iv_alarm);
				}
			} else {
				String createtime = resp.getStringExtra("createtime");
				JSONObject clip = findCloserClip(clips, createtime);	//找出最接近的录像片段
				
				String file_path = clip.optString("file_path"); 	
				String clip_id = clip.optString("clip_id");
				// Readable defaults to 1 when the key is absent; a value of 0 makes a tap open the
				// renew dialog instead of playback.
				Integer readable = 1;
				if(clip.has("readable")) {
					readable = clip.getInt("readable");
				}
				// Inserts ":443" before every "/v1" in the URL, then appends the session token as
				// a query parameter.
				String download_url = clip.optString("download_url").replace("/v1", ":443/v1");
				download_url += "?token=" + LVAPI.getToken();
				// Every "mp4" in the whole URL is replaced by "png", and device_id is appended
				// after the token.
				String snapshot_path = download_url.replace("mp4", "png") + "&device_id=" + clip.optString("camera_id");
				
				long duration = 0;
				if (clip.has("duration")) {
					duration = clip.optInt("duration");
				}
				
				// A missing start_time stays empty; parsing "" throws ParseException, which is
				// caught, and the start date is left unset.
				String startTime = "";
				if (clip.has("start_time")) {
					startTime = clip.optString("start_time");
				}
				
				Record record = new Record();
				record.setClip_id(clip_id);
				record.setReadable(readable);
				record.setDownload_url(download_url);
				record.setFilePath(file_path);
				record.setImgPath(snapshot_path);
				record.setFileDuration(duration);
				
				try {
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = sdf.parse(startTime);
					record.setStartDate(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The Record is drawn only if the recycled holder still serves this row, but it is
				// cached either way, so a later bind of the row finds it through getMessageInfo.
				if (holder.pos == listMessageInfoPos) {
					showRecordInfo(record, listMessageInfoPos, holder);
				}
				saveMessageInfo(record, listMessageInfoPos);
			}
		}  catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 找出最接近指定时间的录像片段
	 * @param list  -录像列表
	 * @param compareTime -指定几点时间
	 * @return 返回最接近指定时间的录像
	 */
	private Record findCloserClip(List<Record> list,String compareTime) {

		// The rule for choosing the closest clip lies in LVUtil.findCloserClip.
		return LVUtil.findCloserClip(list, compareTime);
	}
	private JSONObject findCloserClip(JSONArray clipsJson,String compareTime){
		return LVUtil.findCloserClip(clipsJson, compareTime);
	}
	
	/**
	 * 记录最接近报警信息生成时间的录像
	 * @param record -录像文件片段
	 * @param listMessageInfoPos -列表索引
	 */
	private void saveMessageInfo(Record record,Integer listMessageInfoPos) {
		// Null results are not cached, so the row tries its lookup again on its next bind.
		if (record == null) {
			return;
		}
		// 向集合中放入数据
		if (alarmMessageInfoList != null && alarmMessageInfoList.size() > 0) {
			// The bounds check covers replies that arrive after the list was replaced with a
			// shorter one.
			if (alarmMessageInfoList.size() > listMessageInfoPos) {
				// 获取消息信息
				MessageInfo mi = alarmMessageInfoList.get(listMessageInfoPos);
				// 更新列表数据
				mi.setClipRecord(record);
			}
		}
	}

	/**
	 * 获得列表中某一项已记录的录像
	 * @param listMessageInfoPos -列表索引
	 * @return 已记录的录像，没有则为null
	 */
	private Record getMessageInfo(Integer listMessageInfoPos) {
		Record record = null;
		// Returns null for a null, empty or too-short list, which makes getClipsInfo start a fresh
		// lookup.
		if (alarmMessageInfoList != null && alarmMessageInfoList.size() > 0) {
			if (alarmMessageInfoList.size() > listMessageInfoPos) {
				MessageInfo mi = alarmMessageInfoList.get(listMessageInfoPos);
				record = mi.getClipRecord();
			}
		}
		return record;
	}

	/**
	 * 显示录像信息
	 * @param record 
	 * @param pos -本地插入位置
	 */
	private void showRecordInfo(Record record, Integer pos,ViewHolder holder) {
		// A null record only draws the failure image; clickability stays as getView set it.
		if (record == null) {
			// 本地找不到，找原来图片显示
			ss.loadPicToImageView(R.drawable.iv_message_alarmfail, holder.iv_alarm);
		} else {
			// 显示记录信息和图片信息
			String tv_duration = record.getStartDateString();
			holder.tv_message.setText(tv_duration);
			// An empty image path falls back to the failure drawable, which also serves as the
			// fallback while a remote image loads.
			if (!TextUtils.isEmpty(record.getImgPath())) {
				ss.loadPicToImageView(record.getImgPath(), R.drawable.iv_message_alarmfail, holder.iv_alarm);
			} else {
				ss.loadPicToImageView(R.drawable.iv_message_alarmfail, holder.iv_alarm);
			}
			// The Record is stored under an id tag and the holder under the plain tag; the touch
			// listener and startClipsListActivity read both back from the view.
			holder.more_item.setTag(R.id.messagesnew_alarm_pos_record, record);
			holder.more_item.setTag(holder);
			holder.more_item.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ViewHolder curHolder = (ViewHolder) v.getTag();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The mask appears on press only when the row is clickable. Release hides
						// it and opens playback, and cancel only hides it. Returning false leaves
						// the event unconsumed.
						if (v.isClickable()) {
							curHolder.alarm_mask.setVisibility(View.VISIBLE);
						}
						break;
					case MotionEvent.ACTION_UP:
						curHolder.alarm_mask.setVisibility(View.GONE);
						startClipsListActivity(v);
						break;
					case MotionEvent.ACTION_CANCEL:
						curHolder.alarm_mask.setVisibility(View.GONE);
						break;
					}
					return false;
				}
			});
			holder.more_item.setClickable(true);
		}
	}

	/**
	 * 播放视频界面
	 * @param v -被点击的列表项
	 */
	private void startClipsListActivity(View v) {
		// Reads the tags set in getView and showRecordInfo on the tapped view.
		Record curRecord = (Record) v.getTag(R.id.messagesnew_alarm_pos_record);
		String titleMsg = (String) v.getTag(R.id.messagesnew_alarm_pos_camera_name);
		// A readable value of 0 shows the renew dialog with the clip's snapshot; any other value
		// opens LVClipsListActivity with the Record and the camera details.
		if(curRecord.getReadable() == 0){//不可回放，加载提示框
			showRenewDialog(titleMsg,curRecord.getImgPath());
		}else{
			//进入录像播放界面
			Intent intent = new Intent(activity, LVClipsListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("record", curRecord);
			intent.putExtras(bundle);
			intent.putExtra("firstPlay", 1);		//第一次播放
			
			String strdevid = (String) v.getTag(R.id.messagesnew_alarm_pos_camera_id);
			intent.putExtra("camera_id", strdevid);		//摄像机ID
			intent.putExtra("see", "5");
			intent.putExtra("camera_name", (String) v.getTag(R.id.messagesnew_alarm_pos_camera_name));
			intent.putExtra("operation", (Integer) v.getTag(R.id.messagesnew_alarm_pos_operation));
			// This is null when copyCameraVersionMap supplied no entry for this camera.
			intent.putExtra("app_version", CameraVersionMap.get(strdevid));// 存储摄像机的应用版本号
			activity.startActivity(intent);
		}
	}
	/**
	 * 显示录像过期提示框
	 * @param titleMsg 	提示框标题
	 * @param url 		提示框图片地址
	 */
	private void showRenewDialog(String titleMsg,String url){
		// An empty camera name falls back to a fixed title. Tapping the image or the confirm
		// button dismisses the dialog and opens LVShoppingMallActivity; the cancel button only
		// dismisses it.
		final LVDialog dialog = new LVDialog(activity);
		if(TextUtils.isEmpty(titleMsg)){
			dialog.setTitle("看家宝(无服务)");
		}else{
			dialog.setTitle(titleMsg+"(无服务)");
		}
		
		dialog.setMessage("该事件录像以为您免费存储在云端.如需观看,请开通云端存储服务.");
		dialog.setImageUrl(url);
		dialog.fetchImage();
		dialog.setImageClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(activity,LVShoppingMallActivity.class);
				activity.startActivity(intent);
			}
		});
		dialog.addButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, "立即开通", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(activity,LVShoppingMallActivity.class);
				activity.startActivity(intent);
			}
		});
		dialog.show();
	}
	/**
	 * 列表项视图缓存
	 */
	public final class ViewHolder{
		ImageView iv_alarm;
		TextView tv_message;
		RelativeLayout more_item;
		/**
		 * Made visible while the row is pressed and hidden on release or cancel.
		 */
		ImageView alarm_mask; //加载阴影图像
		int pos;
	}
}
