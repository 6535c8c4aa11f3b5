/*
 * Lists a camera's recorded clips in a pull-to-refresh list, taking them from a cloud clip service
 * or from the camera's storage card. The card is reached at localip when an address is known, or
 * otherwise through a cloud copy of its index. onCreate reads cached account and card state from
 * settings, picks a source and records it in showType; every later refresh, load-more and date
 * pick branches on that value. Requests go through LVAPI, and apiHandler routes each reply by its
 * code to a handler method. Local listing is paged by day: handlers walk listRecordDays and add
 * each day's clip count to nReadFileCount until a page of nReadLimit clips is covered, then
 * getLocalClips takes that page from the shared SearchLocalClips cache. Deleting a clip starts
 * from a result delivered to onActivityResult.
 */
package com.zalrerix.lelink2.clips;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVDeleteClipRequest;
import com.zalrerix.lelink2.api.LVDeleteLocalClipFromCloudRequest;
import com.zalrerix.lelink2.api.LVDeleteLocalClipRequest;
import com.zalrerix.lelink2.api.LVGetCameraClipsRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.api.LVLocalClipFromDayRequest;
import com.zalrerix.lelink2.api.LVLocalClipsDaysByDayFromCloudRequest;
import com.zalrerix.lelink2.api.LVLocalClipsDaysFromCloudRequest;
import com.zalrerix.lelink2.api.LVLocalClipsDaysRequest;
import com.zalrerix.lelink2.api.LVLocalClipsRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.offline.Record;
import com.zalrerix.lelink2.offline.SearchLocalClips;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.TimeSelectDialogDateOnly;
import com.zalrerix.lelink2.widget.LVDialog;
import com.maxwin.xlistview.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVCameraClipsActivity extends LVBaseActivity implements XListView.IXListViewListener
{
	
	private XListView              clipsListView = null;
	private LVCameraClipsListAdapter clipsListAdapter = null;
	/**
	 * Camera address looked up once at creation; when it is empty, local clips are read through
	 * the cloud (showType 2) instead of from the camera (showType 1).
	 */
	private String localip =null;
	private String camera_id = null;
	private String start_time = null;
	private String end_time = null;
	private String ss_ip = null; 
	/**
	 * Page size sent with each cloud clip request; the offset sent with it is the number of rows
	 * already shown.
	 */
	private int limit = 20;
	private String camera_name = null;
	private Button returnButton=null;
	private ImageView calendar_button = null;
	public final static int Activity_VideoPlayer = 1;
	/**
	 * True when the next result replaces the list (pull-to-refresh, date pick, after a delete) and
	 * false when it is appended (load more); it also decides whether cloud and local offsets
	 * restart at zero.
	 */
	private boolean is_refresh = false;
	private TimeSelectDialogDateOnly timeSelectDialog = null;
	/**
	 * Day being viewed as yyyyMMdd, or null; a null day makes getCLoudClips query the whole 2000
	 * to 2100 range.
	 */
	private String strSearchDay = null;
	/**
	 * Cache of the local record index keyed by camera_id, filled by the day-list and per-day
	 * handlers and read back by getLocalClips.
	 */
	private SearchLocalClips slc = new SearchLocalClips();
	private List<Record> list = new ArrayList<Record>();
	/**
	 * Read from settings as "Y" or "N"; together with infoStatus, left_day and sdcard_status it
	 * chooses the clip source in onCreate.
	 */
	public String clipsStorage = "Y";
	private String infoStatus;
	private int left_day;
	private String sdcard_status;
	/**
	 * Must be true for the cloud handler to show the switch-network dialog, and is cleared as soon
	 * as that dialog is shown so it does not repeat.
	 */
	private boolean flag1=false;
	private String left_day1;
	/**
	 * Days with local recordings in the order slc returns them; index 0 becomes strFirstDay and
	 * nReadRecordIndex walks forward from it.
	 */
	private List<String> listRecordDays = null;
	private String strFirstDay = "";
	/**
	 * Position in listRecordDays of the day most recently read; it is -1 when a searched day is
	 * not in the list.
	 */
	private int nReadRecordIndex = 0;
	/**
	 * Clips counted across the days read so far for the page being built; reset to 0 each time a
	 * page is served.
	 */
	private int nReadFileCount = 0;
	private int timeSpan = 0;
	/**
	 * Last day included in the page being built; getLocalClips passes it with the search day so
	 * slc knows the day range.
	 */
	private String strLastDay = "";
	/**
	 * Starts at -20 because a load-more step adds 20, so the first non-refresh call lands on
	 * offset 0; reset to -20 whenever a day range runs out.
	 */
	private int localClipsOffset = -20;
	private int showType = 0;//0--cloud,1--local,2--cloud mirror
	/**
	 * Cloud-side path of a local clip being deleted, taken from the returned result; when
	 * non-empty, a second delete is sent to the cloud after the camera confirms.
	 */
	private String delete_path = "";
	/**
	 * Clips wanted per local page; reading further days stops once the running count reaches this.
	 */
	private static final int nReadLimit = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Recreation from saved state finishes the activity at once, so the screen only ever
		// starts from its intent extras.
		if (savedInstanceState != null) {
			Log.i("LVCameraClipsActivity", "on create with savedInstanceState");
			finish();
		} else {
			setContentView(R.layout.camera_clips);		
			camera_id = getIntent().getStringExtra("camera_id");
			camera_name = getIntent().getStringExtra("camera_name");
			ss_ip = getIntent().getStringExtra("ss_ip");
			localip = BroadcastCameraIP.getInstance().GetCameraIp(camera_id);
			// A missing left_day1 defaults to "20000000", which parses to a positive day count and
			// so is treated as not expired.
			left_day1 = LVAPI.getSettings(getApplicationContext()).getString("left_day1" + camera_id, "20000000");
			left_day = Integer.parseInt(left_day1);
			infoStatus = LVAPI.getSettings(getApplicationContext()).getString("infoStatus"+camera_id, "");
			sdcard_status = LVAPI.getSettings(getApplicationContext()).getString("sdcard_status"+camera_id, "0");
			// apiHandler must exist before setUIHandler hands it to the adapter, and both must
			// exist before any request below is sent.
			setApiHandler();
			setUIHandler();
			applyCurrentTheme();
			clipsStorage = LVAPI.getSettings(this).getString("storage"+camera_id, "Y");
			// Status "0" and "2" allow cloud clips when storage is "Y", with an expiry dialog when
			// left_day is 0. Status "1" and "2" allow card clips when storage is "N" and
			// sdcard_status is "0". Status "2" with "N" and any other card status falls back to
			// cloud, and "3" only shows the purchase dialog. Other combinations send no request.
			if(infoStatus.equals("0")){
				if(left_day == 0  && clipsStorage.equals("Y")){
					NotifyServiceExpiration2();
				}else if(left_day > 0 && clipsStorage.equals("Y")){
					showType = 0;
					getCLoudClips(null);
				}
			}
			else if(infoStatus.equals("1")){
				if(clipsStorage.equals("N") && sdcard_status.equals("0")) {
					// Without a known camera address, the card's day list is fetched from the
					// cloud (showType 2); otherwise it comes straight from the camera (showType
					// 1).
					if (TextUtils.isEmpty(localip)) {
						showType = 2;
						getLocalClipsDaysFromCloud();
					}else {
						showType = 1;
						getLocalCameraClipsDays();
					}
				}
				else{
					NotifyServiceExpiration4(); 
				}
				
			}
			else if(infoStatus.equals("2")) {

				if(left_day == 0  && clipsStorage.equals("Y")){
					NotifyServiceExpiration2();
				}else if(left_day > 0 && clipsStorage.equals("Y")){
					showType = 0;
					getCLoudClips(null);
				}else if(clipsStorage.equals("N")){
					if(sdcard_status.equals("0")){
						if (TextUtils.isEmpty(localip)) {
							showType = 2;
							getLocalClipsDaysFromCloud();
						}else {
							showType = 1;
							getLocalCameraClipsDays();
						}
					}
					else{
						showType = 0;
						getCLoudClips(null);
					}
				}		
						
			}

			else if(infoStatus.equals("3")){

				NotifyServiceExpiration1();
			}
			
			// Runs after the branches so the adapter receives the final showType; paths that start
			// no request leave showType at 0.
			clipsListAdapter.setCameraParams(camera_id, camera_name,ss_ip,localip,showType);
		}
		
	}
	
	@Override
	protected void applyCurrentTheme()
	{
		// Tints the title bar after the base theme is applied; skipped when the layout has no
		// title bar.
		super.applyCurrentTheme();
		title_bar = (RelativeLayout)this.findViewById(R.id.main_actionbar);
		if(title_bar != null){
			resourceManager.applyBackgroundColor(title_bar, "title_bar_color");
		}
	}
	
	/**
	 * Asks the camera for its list of recording days; the reply comes back with code 1067 and is
	 * handled by handleLocalClipsDays.
	 */
	private void getLocalCameraClipsDays(){
		showWaitProgress(true,"");
		LVLocalClipsDaysRequest req = new LVLocalClipsDaysRequest(localip);
		LVHttpResponse      resp = new LVHttpResponse(1067, 3);
		LVAPI.execute(apiHandler, req, resp);		
	}
	
	private void getLocalCameraClipsByDay(final String strDay){
		
		// Points nReadRecordIndex at the requested day before the fetch, so handleLocalClipsByDay
		// continues the walk from the right place.
		nReadRecordIndex = dayIndexOfRecordDays(strDay);
		showWaitProgress(true, "");
		LVLocalClipFromDayRequest req = new LVLocalClipFromDayRequest(localip, strDay);
		LVHttpResponse      resp = new LVHttpResponse(1068, 3);
		LVAPI.execute(apiHandler, req, resp);	
	}
	
	private void getLocalCameraClips(){
		LVLocalClipsRequest req = new LVLocalClipsRequest(localip);
		LVHttpResponse      resp = new LVHttpResponse(1057, 3);
		LVAPI.execute(apiHandler, req, resp);		
	}
	
	@Override
	protected void setApiHandler()
	{
		// Created during onCreate, so each handler runs on the main thread and may touch views.
		// The code in each case is the first argument given to LVHttpResponse when the request was
		// sent, and codes that are not listed are ignored.
		apiHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case 1057:
					handleLocalCameraClips(msg);
					break;
				case 1012:
					hanldeGetCameraClipsResponse(msg);
					break;
				case 1035:
					handleDeleteClipResponse(msg);
					break;
				case 1067:
					handleLocalClipsDays(msg);
					break;
				case 1068:
					handleLocalClipsByDay(msg);
					break;
				case 1069:
					handleGetLocalClipsDaysFromCloud(msg);
					break;
				case 1070:
					handleGetLocalClipsByDayFromCloud(msg);
					break;
				case 1062:
					handleDeleteLocalClipResponse(msg);
					break;
				case 1072:
					handleDeleteLocalClipFromCloud(msg);
					break;
				}
			}
		};
	}
	
	/**
	 * Only a 200/2000 reply loads the day list. It then starts reading from the first day with the
	 * index and search day reset, and an empty day list clears the view. Other arg2 values under a
	 * 200 reply show one of two toasts or nothing.
	 */
	private void handleLocalClipsDays(Message msg){
		showWaitProgress(false, "");
		LVHttpResponse resp = (LVHttpResponse)msg.obj;	
		String xmlClips = resp.getTextData();
		if(msg.arg1 == 200){
			if(msg.arg2 == 2000){
				// slc parses the XML day list and getRecordDays returns it; index 0 is also kept
				// in strFirstDay as the anchor for later refreshes.
				slc.initalizeDays(camera_id, xmlClips);
				listRecordDays = slc.getRecordDays(camera_id);
				if(listRecordDays != null && listRecordDays.size() > 0){
					strFirstDay = listRecordDays.get(0);
					strSearchDay = strFirstDay;
					nReadRecordIndex = 0;
					getLocalCameraClipsByDay(strFirstDay);
					
				}else{
					//空白
					setLocalListNull();		
				}
			}else if(msg.arg2 == 404){
				ToastUtil.showToast(getApplicationContext(), "未检测到存储卡！");
			}else if(msg.arg2 == 401){
				ToastUtil.showToast(getApplicationContext(), "存储卡未就绪！");
			}
		}
		else{
			ToastUtil.showToast(getApplicationContext(), LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
		}
		
	}

	/**
	 * Handles one day's index from the camera. A failed reply empties the list; on success slc
	 * parses and caches the day, and the method then reads the next day or builds the page.
	 */
	private void handleLocalClipsByDay(Message msg){
		LVHttpResponse resp = (LVHttpResponse)msg.obj;	
		
		String xmlClips = resp.getTextData();

		if(msg.arg1 != 200){
			showWaitProgress(false, "");
			setLocalListNull();
		}else{
			Integer nCount = slc.analyClipsByDay(camera_id, xmlClips);
			showWaitProgress(false, "");
			// Example with nReadLimit 20: days of 8 and 7 clips give 15, so the next day is read;
			// a third day of 6 makes 21, so the page is built with strLastDay set to that third
			// day. When no days remain, the page is built from whatever was read.
			nReadFileCount += nCount;
			if(nReadFileCount < nReadLimit){
				if(nReadRecordIndex < listRecordDays.size() - 1){
					//继续读取
					nReadRecordIndex = nReadRecordIndex + 1;
					readLocalClipsByDay(listRecordDays.get(nReadRecordIndex));
				}else{
					strLastDay = listRecordDays.get(nReadRecordIndex);
					nReadFileCount = 0;
					// The page covers strSearchDay through strLastDay; nReadFileCount is cleared
					// first so the next page counts from zero.
					getLocalClips(strSearchDay);
				}
			}else{
				strLastDay = listRecordDays.get(nReadRecordIndex);
				nReadFileCount = 0;
				getLocalClips(strSearchDay);
			}
		}
	}
	
	protected void handleDeleteLocalClipResponse(Message msg)
	{
		// The clip is dropped from slc using the key cut from its file path in onActivityResult,
		// and the list is rebuilt with is_refresh set so the offset restarts at 0.
		if(msg.arg1 == 200 ) {
			if (slc.deleteClipsListByString(camera_id, strDeleteFilePath)) {   //实现删除list中某条数据
				is_refresh = true;
				clipsListAdapter.notifyDataSetChanged();
				getLocalClips(strSearchDay);
			}

			//删除云端同步录像数据
			if (delete_path != null && !delete_path.equals("")) {
				// This runs whenever the camera reported 200, even if slc had no matching entry;
				// its reply goes to handleDeleteLocalClipFromCloud.
				LVDeleteLocalClipFromCloudRequest req = new LVDeleteLocalClipFromCloudRequest(delete_path);
				LVHttpResponse resp = new LVHttpResponse(1072);
				LVAPI.execute(apiHandler, req, resp);
			}
		}else
			ToastUtil.showToast(getApplicationContext(), "删除失败，请重试");
		
	}

	private void handleDeleteClipResponse(Message msg)
	{	
		// A cloud delete only counts with 200/2000; the list then reloads from offset 0 for the
		// current search day, or for all clips when that day is null.
		if(msg.arg1 == 200 && msg.arg2 == 2000) {
			is_refresh = true;
			getCLoudClips(strSearchDay);
		}else
			ToastUtil.showToast(getApplicationContext(), "删除失败，请重试");
	}
	
	private void hanldeGetCameraClipsResponse(Message msg)
	{
		showWaitProgress(false, "");
		if(msg.arg1 == 200){
			LVHttpResponse resp = (LVHttpResponse)msg.obj;
			try {
				if(msg.arg2 == 2000){
					JSONArray cameras = resp.getJSONData().getJSONArray("clips");
					Log.i("DDDD","is_refresh"+is_refresh);
					// On refresh the page replaces the list, and load-more stays on only if the
					// page is non-empty. On load-more the page is appended, and load-more is
					// judged by the reply's count field instead.
					if(is_refresh == true){
						clipsListView.stopRefresh();	
						clipsListAdapter.setDataArray(cameras);
						if(cameras.length() == 0){
							clipsListView.setPullLoadEnable(false);

						}else{
							clipsListView.setPullLoadEnable(true);

						}
					}else{
						clipsListView.stopLoadMore();
						clipsListAdapter.extendData(cameras);
						if(resp.getJSONData().getInt("count") == 0){
							clipsListView.setPullLoadEnable(false);
							
						}else{
							clipsListView.setPullLoadEnable(true);
							
						}
					}

					clipsListAdapter.notifyDataSetChanged();
					clipsListView.invalidate();
					Calendar c = Calendar.getInstance();
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
					// Stamps the list header with the current time to the minute, with seconds
					// fixed at 00.
					clipsListView.setRefreshTime(sf.format(c.getTime()));
					// An empty list with flag1 set and sdcard_status "0" offers the switch-network
					// dialog once.
					if(clipsListAdapter.getCount() == 0  && flag1 && sdcard_status.equals("0")){
						flag1 =false ;
						NotifyServiceExpiration3();
					}
				}
				else if(msg.arg2 == 4000 && resp.getJSONData().has("msg")){
					if(flag1 && sdcard_status.equals("0")){
						flag1= false;
						NotifyServiceExpiration3();
					}
					if(is_refresh == true){
						clipsListView.stopRefresh();	
					}
				}
				else{
					ToastUtil.showToast(getApplicationContext(), LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
				}
									
			} catch (JSONException e) {
				// JSON errors are only logged; the progress indicator was already hidden on entry.
				e.printStackTrace();
			}
		}
		else{
			ToastUtil.showToast(getApplicationContext(), LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
		}
		
		
		
	}

	/**
	 * One-button dialog; the button closes this screen and opens LVShoppingMallActivity with an
	 * empty id.
	 */
	private void NotifyServiceExpiration1(){

		final LVDialog  dialog = new LVDialog(LVCameraClipsActivity.this);	
		dialog.setMessage("您未购买7天录像服务") ;	
		dialog.addButton("购买", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LVCameraClipsActivity.this.finish();
				Intent intent = new Intent(LVCameraClipsActivity.this, LVShoppingMallActivity.class);
				intent.putExtra("id", "");
				startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * Same flow as NotifyServiceExpiration1 with its own message; reached when left_day is 0 and
	 * storage is "Y".
	 */
	private void NotifyServiceExpiration2(){

		final LVDialog  dialog = new LVDialog(LVCameraClipsActivity.this);	
		dialog.setMessage("您的7天录像服务已过期") ;	
		dialog.addButton("续费", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LVCameraClipsActivity.this.finish();
				Intent intent = new Intent(LVCameraClipsActivity.this, LVShoppingMallActivity.class);
				intent.putExtra("id", "");
				startActivity(intent);
			}
		});
		dialog.show();
	}

	private void NotifyServiceExpiration4(){

		// Only a toast; the screen stays open and no request is started.
		ToastUtil.showToast(getApplicationContext(), "您的存储卡未就绪");
	}
	private void NotifyServiceExpiration3(){

		// Two-button dialog where both buttons finish this screen. The first also opens the system
		// Wi-Fi settings, or the wireless settings on API level 10 and below.
		final LVDialog  dialog = new LVDialog(LVCameraClipsActivity.this);	
		dialog.setMessage("本地录像只有在同一网络环境下才能观看，请切换网络") ;	
		dialog.addButton("切换网络", new View.OnClickListener() {			
			public void onClick(View v) {
				dialog.dismiss();		
				finish();
				if (Build.VERSION.SDK_INT > 10 ) {
					Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				} else {
					Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
			}
		},"取消",new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
		}
	});		
		
		dialog.show();
	}	
	
	@Override
	protected void setUIHandler()
	{
		// Binds the title, the back and calendar buttons and the list, and builds the adapter with
		// apiHandler. Both pull directions start enabled, and responses turn load-more off when a
		// source runs out.
		TextView tv = (TextView)findViewById(R.id.camera_name);
		tv.setText(camera_name);
		returnButton=(Button)findViewById(R.id.return_button);
		returnButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});		
		calendar_button = (ImageView)findViewById(R.id.calendar_button);
		calendar_button.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View arg0)
			{
				showDatePicker();
			}
		});			
		clipsListView = (XListView)findViewById(R.id.camera_clips_list);		
		clipsListAdapter = new LVCameraClipsListAdapter(this, apiHandler);
		clipsListView.setAdapter(clipsListAdapter);
		clipsListView.setXListViewListener(this);
		clipsListView.setPullLoadEnable(true);
		clipsListView.setPullRefreshEnable(true);
	}
	private void getClips(String strCurDay){
		if(clipsStorage.equals("Y")){
			getCLoudClips(strCurDay);
		}
		else if (localip!=null&&!("").equals(localip))
		{
			getLocalClips(strCurDay);
		}else{
			getCLoudClips(strCurDay);
		}
	
	}

	private void getCLoudClips(String strSearch) {

		// A null search day asks for everything from 2000 to 2100. A day yyyyMMdd becomes begin
		// yyyyMMdd000000 and end yyyyMMdd235900, and the reply returns as code 1012.
		String strBeginTime = "";
		String strEndTime = "";
		if(strSearch == null){//查询所有
			strBeginTime = "20000101000000";
			strEndTime = "21000101000000";
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date dtEnd = null;
			try {
				// Only the first 8 characters are parsed; the setYear, setMonth and setDate calls
				// copy the same day back, then the time is set to 23:59:00, the last minute in the
				// range.
				Date date = sdf.parse(strSearch.substring(0, 8));
				dtEnd = new Date(date.getTime());
				dtEnd.setYear(date.getYear());
				dtEnd.setMonth(date.getMonth());
				dtEnd.setDate(date.getDate());
				dtEnd.setHours(23);
				dtEnd.setMinutes(59);
				dtEnd.setSeconds(0);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmm00");
			strEndTime = sf.format(dtEnd);
			strBeginTime = strSearch.substring(0, 8)+"000000";
		}
		int i;
		// Offset is 0 on refresh and otherwise the number of rows already shown, so with limit 20
		// and 40 rows shown, load-more asks for the third page.
		if (is_refresh == true) {
			i = 0;
		}else{
			i = clipsListAdapter.getCount();
		}
		
		Log.i("DDDD", "offset"+i);
		
		showWaitProgress(true, "");
		LVGetCameraClipsRequest  req = new LVGetCameraClipsRequest(camera_id, null, strBeginTime, strEndTime, limit, i);
		LVHttpResponse      resp = new LVHttpResponse(1012, 1);
		LVAPI.execute(apiHandler, req, resp);
	}

	private void getLocalClips(String strCurDay) {
		// Refresh restarts at offset 0; load-more steps by 20, so from the initial -20 the first
		// call reads offset 0 and the next reads offset 20.
		if (is_refresh == true) {
			localClipsOffset = 0;
		}else{
			localClipsOffset = localClipsOffset + 20;
		}
		try {
			// slc returns up to nReadLimit cached clips between strCurDay and strLastDay, starting
			// at localClipsOffset.
			list=slc.getClipsByDay(camera_id, strLastDay, strCurDay,localClipsOffset,nReadLimit);
			if(is_refresh == true){
				clipsListView.stopRefresh();
				clipsListAdapter.setLocalList(list);
				if(list != null){
					if(list.size() == 0){
						clipsListView.setPullLoadEnable(false);
						
					}else{
						clipsListView.setPullLoadEnable(true);
						
					}
				}else{
					clipsListView.setPullLoadEnable(true);
					
				}
			}else{
				clipsListView.stopLoadMore();						
				clipsListAdapter.extendLocalList(list);
				if(list != null){
					// A page shorter than 20 means the current day range is used up. The offset
					// returns to -20, and if days remain, reading resumes from the next day with
					// the short page's size already counted toward the next page; otherwise
					// load-more is turned off.
					if(list.size() < 20){
						localClipsOffset = -20;
						if(nReadRecordIndex < listRecordDays.size() - 1){
							showWaitProgress(true, "");
							nReadFileCount = list.size();
							nReadRecordIndex += 1;
							// strSearchDay moves forward so the next page's range begins at this
							// new day.
							strSearchDay = listRecordDays.get(nReadRecordIndex);
							readLocalClipsByDay(strSearchDay);							
						}else{
							clipsListView.setPullLoadEnable(false);
							
						}
					}else{
						clipsListView.setPullLoadEnable(true);
						
					}
				}else{
					clipsListView.setPullLoadEnable(true);
					
				}
			}
			clipsListAdapter.notifyDataSetChanged();
			clipsListView.invalidate();
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
			clipsListView.setRefreshTime(sf.format(c.getTime()));
		} catch (Exception e) {
			// Any exception ends a pending refresh and leaves load-more enabled.
			clipsListView.stopRefresh();
			clipsListView.setFilterText("123123");
			clipsListView.setPullLoadEnable(true);
		}

	}
	
	private void handleLocalCameraClips(Message msg){
		LVHttpResponse resp = (LVHttpResponse)msg.obj;	
		String xmlClips = resp.getTextData();
		
		slc.initalize(camera_id, xmlClips);
	
		getClips(strSearchDay);	
	}
	
	
	@Override
	public void onReturnKeyDown()
	{
		super.onReturnKeyDown();		
	}
	
	private void showDatePicker()
	{
		// The dialog is built once and reused, so its listeners always read the same
		// timeSelectDialog.
		if(timeSelectDialog == null)
		{
			timeSelectDialog = new TimeSelectDialogDateOnly(this);
			timeSelectDialog.setTitle(R.string.clips_date_picker_title);
			View.OnClickListener leftClickLsn = new View.OnClickListener()
			{
				
				public void onClick(View v)
				{
					dismissDatePicker();
					
					// The picked date becomes strSearchDay and the list is replaced. Cloud reloads
					// from offset 0. Local clears the page count and starts at the day's index,
					// and a day that is neither in listRecordDays nor cached in slc empties the
					// list.
					Date date = timeSelectDialog.getTime();
					SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
					strSearchDay = sf.format(date);					
					is_refresh = true;	
					
					if(showType == 0)
						getCLoudClips(strSearchDay);
					else{
						showWaitProgress(true, "");
						nReadFileCount  = 0;
						nReadRecordIndex = dayIndexOfRecordDays(strSearchDay);
						readLocalClipsByDay(strSearchDay);	
					}
					
				}
			};
			View.OnClickListener rightClickLsn = new View.OnClickListener()
			{
				
				public void onClick(View v)
				{	
					dismissDatePicker();				
					
				}
			};
			timeSelectDialog.addButton("确定", leftClickLsn, "取消", rightClickLsn);
		}
	
		timeSelectDialog.show();
	}
	
	private void dismissDatePicker()
	{
		if(timeSelectDialog != null && timeSelectDialog.isShowing())		
			timeSelectDialog.dismiss();
		
	}

	

	/**
	 * Continues building a local page from one day. A day already cached in slc is counted without
	 * a request, and the walk recurses with the same 20-clip rule as the response handlers. An
	 * uncached day is fetched from the camera or the cloud by showType, and that fetch's handler
	 * continues the walk. Inputs shorter than 8 characters are ignored.
	 */
	private void readLocalClipsByDay(final String strDay){
		
		if(strDay==null || strDay.length() < 8){
			return;
		}else{
			// Hides any progress shown by the caller; a fetch below shows it again.
			showWaitProgress(false, "");
			if(slc.bExistRecordDate(camera_id, strDay)){
				//本地已读取过的直接加载
				nReadFileCount += slc.gerRecordCountByDay(camera_id,strDay);
				if(nReadFileCount < nReadLimit){
					if(nReadRecordIndex < listRecordDays.size() - 1){
						//继续读取
						nReadRecordIndex = nReadRecordIndex + 1;
						readLocalClipsByDay(listRecordDays.get(nReadRecordIndex));
					}else{
						strLastDay = listRecordDays.get(nReadRecordIndex);
						nReadFileCount = 0;
						getLocalClips(strSearchDay);
					}
				}else{
					strLastDay = listRecordDays.get(nReadRecordIndex);
					nReadFileCount = 0;
					getLocalClips(strSearchDay);
				}
				return;
			}else{
				// Only days present in listRecordDays are fetched; any other day empties the list.
				if(dayIndexOfRecordDays(strDay.substring(0,8))>=0){
					if(showType == 1)//本地读取
						getLocalCameraClipsByDay(strDay.substring(0,8));
					else
						getLocalClipsByDayFromCloud(strDay.substring(0, 8));
				}else{
					setLocalListNull();
				}
			}
		}
	}

	public void onRefresh()
	{
		// Cloud reloads the current search day from offset 0. Local restarts at the first recorded
		// day with the counters cleared; before a day list has loaded, strFirstDay is still empty
		// and the refresh just stops.
		is_refresh = true;
		if(showType == 0)
			getCLoudClips(strSearchDay);
		else{
			if(strFirstDay==null||strFirstDay.length()<8){
				clipsListView.stopRefresh();
				
			}
			else{
				nReadFileCount = 0;
				strSearchDay = strFirstDay;
				nReadRecordIndex = 0;
				strLastDay = listRecordDays.get(nReadRecordIndex);
				readLocalClipsByMultiDays();
			}
				
		}
			
	}

	private void readLocalClipsByMultiDays(){

		// 从strFirstDay开始重新读取，并在今天有录像时把strFirstDay移到今天
		long lCur = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		if(strFirstDay==null||strFirstDay.length()<8){
			return;
		}else{
			try {
				Date  date;
				date = sdf.parse(strFirstDay);
				long lFirstDay = date.getTime();
				// Whole days between local midnight of strFirstDay and now; for example, 36 hours
				// gives 1.
				timeSpan = (int)((lCur - lFirstDay)/(1000*24*60*60));
					// The read starts from the previous strFirstDay held here, so moving
					// strFirstDay only affects the next refresh.
					String strDay = strFirstDay;
					String strCur = DateFormat.format("yyyyMMdd", lCur).toString();
					// When today has no recordings, strFirstDay goes back to index 0 of
					// listRecordDays.
					if(dayIndexOfRecordDays(strCur) >= 0)
						strFirstDay = strCur;
					else
						strFirstDay = listRecordDays.get(0);
					if(showType == 1)
						getLocalCameraClipsByDay(strDay);
					else
						getLocalClipsByDayFromCloud(strDay);	
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
			
	}

	public void onLoadMore()
	{
		// Cloud continues from the current row count. Local asks getLocalClips for the next 20
		// from slc, and with no recording days it only stops the spinner.
		is_refresh = false;
		if(showType == 0)
			getCLoudClips(strSearchDay);
		else{
			if (listRecordDays != null && listRecordDays.size() > 0) {
				getLocalClips(strSearchDay);
			}else{
				clipsListView.stopLoadMore();
				
			}
		}
		
	}
	
	/**
	 * Linear search on the first 8 characters of strDay, so a longer yyyyMMddHHmmss value still
	 * matches its day. It returns the first match, or -1 when there is no list, the input is null
	 * or short, or nothing matches.
	 */
	private Integer dayIndexOfRecordDays(final String strDay){
		if(listRecordDays != null && listRecordDays.size() > 0){
			if(strDay != null && strDay.length() >= 8){
				for(int i=0;i<listRecordDays.size();i++){
					if(listRecordDays.get(i).equals(strDay.substring(0, 8))){
						return i;
					}
				}
			}
		}
		
		return -1;
	}
	/**
	 * Key slc uses to drop a deleted local clip: the 14 characters that end 4 before the end of
	 * the file path, such as a 14-character file name before a 4-character extension like ".mp4".
	 */
	private String strDeleteFilePath;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a RESULT_OK result with data is acted on. A result without clip_id is a card clip
		// and is deleted on the camera by file_path (reply 1062); otherwise the cloud clip is
		// deleted by clip_id (reply 1035).
		if (resultCode == RESULT_OK) {
			
			if(data == null) {
				return;
			}
			String clip_id = data.getStringExtra("clip_id");
			data.getStringExtra("localip");
			String file_path = data.getStringExtra("file_path");
			// Paths of 18 characters or fewer leave the previous key in place.
			if(file_path!=null  && file_path.length() > 18){
				strDeleteFilePath = file_path.substring(file_path.length() - 18, file_path.length() - 4);
			}
			if ((clip_id == null)) {
				delete_path = data.getStringExtra("delete_path");
				LVDeleteLocalClipRequest req = new LVDeleteLocalClipRequest(file_path);
				LVHttpResponse      resp = new LVHttpResponse(1062);			
				LVAPI.execute(apiHandler, req, resp);
			}else{
				LVDeleteClipRequest req = new LVDeleteClipRequest(clip_id);
				LVHttpResponse      resp = new LVHttpResponse(1035);						
				LVAPI.execute(apiHandler, req, resp);
			}		
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getLocalClipsDaysFromCloud() {
		// Fetches the card's recording days from the cloud by camera_id; the reply code 1069 leads
		// to handleGetLocalClipsDaysFromCloud.
		showWaitProgress(true,"");
		LVLocalClipsDaysFromCloudRequest req = new LVLocalClipsDaysFromCloudRequest(camera_id);
		LVHttpResponse      resp = new LVHttpResponse(1069, 1);
		LVAPI.execute(apiHandler, req, resp);		
	}

	private void getLocalClipsByDayFromCloud(final String strSearchDay) {
		// The parameter hides the field of the same name, so this only names the day to fetch and
		// does not change strSearchDay; the reply code 1070 leads to
		// handleGetLocalClipsByDayFromCloud.
		showWaitProgress(true, "");
		LVLocalClipsDaysByDayFromCloudRequest req = new LVLocalClipsDaysByDayFromCloudRequest(camera_id, strSearchDay);
		LVHttpResponse      resp = new LVHttpResponse(1070, 1);
		LVAPI.execute(apiHandler, req, resp);	
	}
	private void handleGetLocalClipsDaysFromCloud(Message msg) {
		// Cloud counterpart of handleLocalClipsDays: the day list arrives as JSON, and any reply
		// other than 200/2000 shows the error toast.
		showWaitProgress(false,"");
		if(msg.arg1 == 200 && msg.arg2 == 2000){
			LVHttpResponse resp = (LVHttpResponse)msg.obj;
			JSONObject result = resp.getJSONData();
			slc.initalizeDaysFromCloud(camera_id, result);
			listRecordDays = slc.getRecordDays(camera_id);
			if(listRecordDays != null && listRecordDays.size() > 0){
				strFirstDay = listRecordDays.get(0);
				strSearchDay = strFirstDay;
				nReadRecordIndex = 0;
				getLocalClipsByDayFromCloud(strFirstDay);
				
			}else{
				setLocalListNull();
			}
		}else
			ToastUtil.showToast(getApplicationContext(), LVAPIConstant.getErrorString(msg.arg1, msg.arg2));
	}
	private void handleGetLocalClipsByDayFromCloud(Message msg) {
		LVHttpResponse resp = (LVHttpResponse)msg.obj;	
		
		// Cloud counterpart of handleLocalClipsByDay with the same 20-clip page rule; a failed
		// reply clears the list.
		if(msg.arg1 == 200 && msg.arg2 == 2000)
		{
			JSONObject result = resp.getJSONData();
			Integer nCount = slc.analyClipsByDayJson(camera_id, result);
			showWaitProgress(false, "");
			nReadFileCount += nCount;
			if(nReadFileCount < nReadLimit){
				if(nReadRecordIndex < listRecordDays.size() - 1){
					//继续读取
					nReadRecordIndex = nReadRecordIndex + 1;
					readLocalClipsByDay(listRecordDays.get(nReadRecordIndex));
				}else{
					strLastDay = listRecordDays.get(nReadRecordIndex);
					nReadFileCount = 0;
					getLocalClips(strSearchDay);
				}
			}else{
				strLastDay = listRecordDays.get(nReadRecordIndex);
				nReadFileCount = 0;
				getLocalClips(strSearchDay);
			}
		}else{
			showWaitProgress(false, "");
			setLocalListNull();
		}
	}
	private void handleDeleteLocalClipFromCloud(Message msg){
		// Only failure is reported; the local list was already rebuilt by
		// handleDeleteLocalClipResponse.
		if(msg.arg1 != 200){
			ToastUtil.showToast(getApplicationContext(), "同步云端录像失败。");
		}
		
	}
	private void setLocalListNull(){
		// Stops both pull indicators and disables load-more, then hands the emptied shared list to
		// the adapter, so the screen shows no clips until the next refresh or date pick.
		clipsListView.stopRefresh();
		clipsListView.stopLoadMore();						
		list.clear();
		clipsListAdapter.setLocalList(list);
		clipsListView.setPullLoadEnable(false);	
		clipsListAdapter.notifyDataSetChanged();
		clipsListView.invalidate();
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
		clipsListView.setRefreshTime(sf.format(c.getTime()));
	}

}
