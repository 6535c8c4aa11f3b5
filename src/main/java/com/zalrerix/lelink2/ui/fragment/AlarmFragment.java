/*
 * Shows camera alarm messages in a pull-to-refresh list, grouped by day. For cameras whose events
 * are marked local, it also loads that day's recordings into a cache the list adapter uses. A
 * refresh first queries the alarm-switch settings, and that reply starts the fetch for today's
 * alarms; load-more fetches the day the server named as next. Every network reply comes back
 * through one Handler, chosen by message code. The reply handlers share cameraReadState and redraw
 * the list only when no recording read is still waiting or in flight. The screen shows one of four
 * layouts, picked from the switch state and whether any messages exist.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.AlarmListRequest;
import com.zalrerix.lelink2.api.AlarmSettingQueryRequest;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.EventDeleteRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.IpcStorageDayRecordsRequest;
import com.zalrerix.lelink2.api.LocalStorageDayListRequest;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.base.BaseFragment;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.clip.RecordCache;
import com.zalrerix.lelink2.messagesnew.AlarmMessageAdapter;
import com.zalrerix.lelink2.messagesnew.CameraAlarmSetting;
import com.zalrerix.lelink2.messagesnew.LVMessagesAlarmSetting;
import com.zalrerix.lelink2.messagesnew.MessageItem;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.NewFontTextView;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.ToastUtil;
import com.maxwin.xlistview.XListView;
import com.trello.rxlifecycle.FragmentEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Loads and shows one day of alarms at a time. Pull-to-refresh and load-more both reach it through
 * XListView's listener callbacks.
 */
public class AlarmFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Bus event that triggers onRefresh. It is matched with equals, so any posted object equal to
     * this string counts.
     */
    public static final Object alarmRefreshEvent = "alarm_fragment_refresh";


    @BindView(R.id.list_alarm)
    XListView list_alarm;
    private AlarmMessageAdapter alarmAdapter;

    private SimpleDateFormat dateFormat;

    @BindView(R.id.open_alarm)
    RelativeLayout openAlarm;
    RelativeLayout closeAlarmLayout;                  //关闭布局
    RelativeLayout alarmOpenLayout;                      //开启布局

    ImageView openAlarmIcon;                                       //报警开启图标

    @BindView(R.id.message_alarm_open)
    RelativeLayout messageAlarmOpen;
    @BindView(R.id.message_alarm_unopen)
    RelativeLayout messageAlarmUnopen;
    @BindView(R.id.message_close_layout)
    LinearLayout messageClose;

    private TextView noMessageText;
    private NewFontTextView countText;
    /**
     * Count shown in the header badge. It is only set from replies for today's date, and a refresh
     * resets it to zero.
     */
    private int alarmCount;

    /**
     * Settings array from the last switch query or from the settings screen. While it is null,
     * openAlarmSetting does nothing.
     */
    private JSONArray alarmSettings;
    private ImageView statusCloseIcon; // 报警关闭状态的提示图片
    @BindView(R.id.tv_date)
    TextView tv_date;


    private Handler handler;

    /**
     * Recording-read state per camera id: -1 means no local events, 0 means a read is needed, 1
     * means a request is in flight, 2 means done. requestAlarmsByDate clears it before each alarm
     * fetch.
     */
    private HashMap<String, Integer> cameraReadState = new HashMap<>();

    private String userId = "";

    /**
     * Recordings cache filled by the clip responses and handed to the adapter in updateAlarmList.
     */
    private RecordCache clipCache = new RecordCache();
    private final String logTag = "AlarmFragment";

    /**
     * Set while a load-more request is in flight, so a second pull cannot start another one.
     */
    private boolean loadingMore = false;
    private boolean alarmSwitchOn = false;

    /**
     * True when alarmItems holds at least one entry after the last parsed reply. Together with
     * alarmSwitchOn it picks the layout.
     */
    private boolean hasAlarmMessages = false;
    /**
     * Day being shown, in yyyyMMdd form. The alarm parser overwrites it with each body's date, so
     * after parsing it holds the last day seen.
     */
    private String currentDate = "";

    /**
     * Screen height in dp and integer display density, both set in onCreate. They size the spacer
     * above the empty-state prompt.
     */
    private int screenHeightDp = 1;
    private int density = 1;

    /**
     * Flat rows for the adapter: a type 1 item marks the start of a date, and type 2 items are
     * camera entries for that date.
     */
    private List<CameraAlarmSetting> alarmItems = new ArrayList<CameraAlarmSetting>();

    /**
     * next_day value from the last alarm reply. onLoadMore requests it, and an empty value means
     * there are no older days.
     */
    private String nextDay = "";
    /**
     * True when the next alarm reply should replace the list, false when it should be appended to
     * it.
     */
    private boolean refreshing = true;
    /**
     * Guards fetchAlarmSwitch against a second query. The 1076 handler case clears it after the
     * reply is handled.
     */
    boolean fetchingSwitch = false;


    /**
     * Returns a fragment with an empty arguments bundle; no values are passed in.
     */
    public static AlarmFragment newInstance() {
        AlarmFragment fragment = new AlarmFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.error("cycle:", "AlarmFragment onCreateView:0");

        View root = super.onCreateView(inflater, container, savedInstanceState);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Stays null if no user id is stored. fetchAlarmSwitch then shows a toast instead of
        // sending a request.
        userId = ApiClient.getSettings(getActivity()).getString("user_id", null);
        list_alarm.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (alarmItems != null && alarmItems.size() > 0) {
                    if (firstVisibleItem > 1) {
                        tv_date.setVisibility(View.VISIBLE);
                        int firstVisibleItemR = firstVisibleItem - 2;//在alarmItems中的原始索引
                        if (firstVisibleItemR >= 0 && firstVisibleItemR < alarmItems.size()) {
                            // Both item types store their date string in the camera-id field. The
                            // first eight characters are read as yyyyMMdd and shown as yyyy-MM-dd.
                            String alarmDate = alarmItems.get(firstVisibleItemR).getCameraId();
                            String year = alarmDate.substring(0, 4);
                            String month = alarmDate.substring(4, 6);
                            String day = alarmDate.substring(6, 8);
                            tv_date.setText(year + "-" + month + "-" + day);
                        }
                    } else {
                        tv_date.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The header holds the open and closed switch banners and the alarm count. Its views are
        // looked up here because they are not part of the fragment layout.
        View titleView = View.inflate(getActivity().getApplicationContext(), R.layout.messagesnew_header, null);
        closeAlarmLayout = (RelativeLayout) titleView.findViewById(R.id.list_alarm_close);
        openAlarmIcon = (ImageView) titleView.findViewById(R.id.list_alarm_open);
        alarmOpenLayout = (RelativeLayout) titleView.findViewById(R.id.alarm_open_layout);

        countText = (NewFontTextView) titleView.findViewById(R.id.count_text);

        list_alarm.addHeaderView(titleView);
        // onCreate calls initHandler before the first onCreateView; onDestroyView clears it, so a
        // recreated view builds it again here and the adapter gets a live handler.
        if (handler == null) {
            initHandler();
        }
        alarmAdapter = new AlarmMessageAdapter(getActivity(), handler);
        // The adapter shares the version map that requestClipsForCamera and
        // handleLocalClipResponse also read.
        alarmAdapter.cameraVersions = LVMessagesFragment.cameraVersions;
        list_alarm.setAdapter(alarmAdapter);
        list_alarm.setXListViewListener(this);
        list_alarm.setPullLoadEnable(true);
        list_alarm.setPullRefreshEnable(true);

        SnapshotManager.getInstance().loadResourceImage(R.drawable.messages_alarm_bg, openAlarmIcon);

        countText.getPaint().setFakeBoldText(true);

        noMessageText = (TextView) root.findViewById(R.id.no_message_zhanwei);
        statusCloseIcon = (ImageView) root.findViewById(R.id.message_alarm_status_close_iv);

        Glide.with(this)
                .load(R.drawable.message_alarm_status_close)
                .dontAnimate()
                .into(statusCloseIcon);


        // Any bus event equal to alarmRefreshEvent refetches the alarm switch state and, through
        // it, today's alarms. The subscription ends at DESTROY_VIEW and delivers on the main thread.
        FApplication.getInstance().toObservable()
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                               @Override
                               public void call(Object o) {
                                   // equals is called on the event itself, so a null event on the
                                   // bus would throw here.
                                   if (o.equals(alarmRefreshEvent)) {
                                       onRefresh();
                                   }
                               }
                           },
                        //Error handler
                        new Action1() {
                            @Override
                            public void call(Object throwable) {
                                LogUtil.info("bus", throwable == null ? "null" : ((Throwable) throwable).getLocalizedMessage());
                            }
                        }
                );
        // Starts loading as soon as the view exists. The bus also calls this for later refreshes.
        onRefresh();
        LogUtil.error("cycle:", "AlarmFragment onCreateView:1");

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.error("cycle:", "AlarmFragment onCreate:0");
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = (int) getResources().getDisplayMetrics().density;
        screenHeightDp = (int) (dm.heightPixels / density + 0.5f);
        initHandler();
        LogUtil.error("cycle:", "AlarmFragment onCreate:1");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LVMessagesFragment.alarmSettingRequestCode && resultCode == Activity.RESULT_OK) {
            String str = data.getStringExtra("dataList");
            try {
                alarmSettings = new JSONArray(str);
                alarmSwitchOn = false;

                for (int i = 0; i < alarmSettings.length(); i++) {
                    JSONObject ipc = alarmSettings.getJSONObject(i);

                    if (ipc.has("alarm_switch")) {
                        if (ipc.getString("alarm_switch").equalsIgnoreCase("Y")) {
                            alarmSwitchOn = true;
                            break;
                        }
                    }
                }
                updateLayoutState();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the settings screen with the current settings as JSON. The result comes back through
     * onActivityResult with the same request code.
     */
    public void openAlarmSetting() {

        if (alarmSettings != null) {
            Intent intent = new Intent(getActivity(), LVMessagesAlarmSetting.class);
            intent.putExtra("data_json", alarmSettings.toString());
            startActivityForResult(intent, LVMessagesFragment.alarmSettingRequestCode);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.alarm_layout;
    }


    /**
     * Reply to the switch query (code 1076). On success, the first entry with alarm_switch Y shows
     * the open banner and stops the scan. An entry with any other value shows the closed banner.
     * Entries without the key are skipped, so if no entry has it the previous switch state stands.
     * Every successful reply, including one whose parsing throws, then fetches today's alarms. A
     * failed reply stops there and shows the closed banner.
     */
    private void handleAlarmSwitchResponse(Message msg) {
        if (LVBaseActivity.validAPIResponseMessage(msg)) {
            try {
                JSONObject r = ((HttpResponse2) msg.obj).getJson();

                if (r.has("data")) {
                    alarmSettings = r.getJSONArray("data");

                    for (int i = 0; i < alarmSettings.length(); i++) {
                        JSONObject ipc = alarmSettings.getJSONObject(i);

                        if (ipc.has("alarm_switch")) {
                            if (ipc.getString("alarm_switch").equalsIgnoreCase("Y")) {
                                alarmSwitchOn = true;
                                alarmOpenLayout.setVisibility(View.VISIBLE);
                                closeAlarmLayout.setVisibility(View.GONE);
                                break;
                            }

                            alarmOpenLayout.setVisibility(View.GONE);
                            closeAlarmLayout.setVisibility(View.VISIBLE);
                            alarmSwitchOn = false;
                        }
                    }
                } else {
                    ToastUtil.show(getActivity(), "未读取到摄像机设置信息");
                    alarmOpenLayout.setVisibility(View.GONE);
                    closeAlarmLayout.setVisibility(View.VISIBLE);
                    alarmSwitchOn = false;
                    alarmSettings = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The alarm fetch is chained here so the switch state is known before the list layout
            // is chosen in updateLayoutState.
            currentDate = getTodayDate();
            requestAlarmsByDate(currentDate);
        } else {
            ToastUtil.show(getActivity(), ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
            alarmOpenLayout.setVisibility(View.GONE);
            closeAlarmLayout.setVisibility(View.VISIBLE);
            alarmSwitchOn = false;
            alarmSettings = null;
        }
    }

    /**
     * Returns today's date in the GMT+8 zone as yyyyMMdd. Month and day are zero-padded to two
     * digits, so month 7 and day 12 give the year followed by 0712.
     */
    private String getTodayDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String year = String.valueOf(cal.get(Calendar.YEAR));
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        if (month.length() == 1) {
            if (day.length() == 1)
                return year + "0" + month + "0" + day;
            else {
                return year + "0" + month + day;
            }

        } else {
            if (day.length() == 1)
                return year + month + "0" + day;
            else
                return year + month + day;
        }
    }


    /**
     * Ends any load-more or refresh spinner and pushes the rows and recordings cache into the
     * adapter. The list's refresh time is set to the current device time.
     */
    private void updateAlarmList() {
        loadingMore = false;
        if (list_alarm != null) {
            LogUtil.debug(logTag, "getClips  bLoadingmore = false  setAlarmAdapter");
            list_alarm.stopLoadMore();
            list_alarm.stopRefresh();
            alarmAdapter.setMessages(alarmItems);
            alarmAdapter.setClipFetcher(clipCache);
            list_alarm.setPullLoadEnable(true);
            Calendar cal = Calendar.getInstance();
            list_alarm.setRefreshTime(dateFormat.format(cal.getTime()));
            alarmAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses one of four layouts from alarmSwitchOn and hasAlarmMessages. The two with messages
     * show the list and may start recording reads; the two empty layouts hide the list and show a
     * prompt instead.
     */
    private void updateLayoutState() {
        if (list_alarm != null) {
            if (!alarmSwitchOn && !hasAlarmMessages) {
                showAlarmClosedEmpty();
            } else if (alarmSwitchOn && !hasAlarmMessages) {
                showAlarmOpenEmpty();
                // The closed-empty prompt is hidden in the other three layouts so it does not stay
                // up from an earlier state.
                messageAlarmUnopen.setVisibility(View.GONE);
            } else if (!alarmSwitchOn && hasAlarmMessages) {
                showAlarmClosedWithMessages();
                messageAlarmUnopen.setVisibility(View.GONE);
            } else if (alarmSwitchOn && hasAlarmMessages) {
                showAlarmOpenWithMessages();
                messageAlarmUnopen.setVisibility(View.GONE);
            } else {
                LogUtil.debug(logTag, "getClips  参数错误");
                loadingMore = false;
                list_alarm.stopLoadMore();
                list_alarm.stopRefresh();
                ToastUtil.show(getActivity(), "参数错误");
            }
        }
    }

    /**
     * Switch on with messages: shows the open banner with today's alarm count, then loads any
     * pending recordings before the list is redrawn.
     */
    private void showAlarmOpenWithMessages() {
        list_alarm.setVisibility(View.VISIBLE);
        messageClose.setVisibility(View.GONE);
        openAlarmIcon.setVisibility(View.VISIBLE);
        alarmOpenLayout.setVisibility(View.VISIBLE);
        closeAlarmLayout.setVisibility(View.GONE);
        countText.setText(Integer.toString(alarmCount));
        loadPendingClips();
    }

    /**
     * Switch off with messages: shows the list under the closed banner. Pending recordings are
     * still loaded.
     */
    private void showAlarmClosedWithMessages() {
        list_alarm.setVisibility(View.VISIBLE);
        messageClose.setVisibility(View.GONE);
        closeAlarmLayout.setVisibility(View.VISIBLE);
        openAlarmIcon.setVisibility(View.GONE);
        alarmOpenLayout.setVisibility(View.GONE);
        loadPendingClips();
    }

    /**
     * Starts a recording request for each camera in state 0 and marks it 1. A camera whose cached
     * day already exists, and whose day is not today, is marked 2 and not fetched, so today's
     * recordings are always reloaded. put only replaces values of existing keys, so the map can be
     * changed while it is iterated. If no request started, the list is redrawn at once; otherwise
     * the last reply to finish redraws it.
     */
    private void loadPendingClips() {
        boolean bRead = false;

        for (Map.Entry<String, Integer> entry : cameraReadState.entrySet()) {


            if (entry.getValue() == 0) {
                String camera_id = entry.getKey();

                BroadcastCameraIP.getInstance().GetCameraIp(camera_id);


                if (clipCache.findIndex(camera_id, currentDate) == -1 || currentDate.equals(getTodayDate())) {
                    cameraReadState.put(camera_id, 1);
                    requestClipsForCamera(camera_id, currentDate);
                    bRead = true;
                } else {
                    cameraReadState.put(camera_id, 2);
                }
            }
        }

        if (bRead == false) {
            LogUtil.debug(logTag, "getClips  bRead=false  getCloudClips");
            updateAlarmList();
        }
    }

    /**
     * Switch off with no messages: hides the list and shows the closed prompt, which opens the
     * settings screen on tap. The spacer height is (screenHeightDp - 610) / 2 dp converted to px.
     * For example, 640 dp at density 3 gives 15 × 3 = 45 px; any result of zero or less becomes 1.
     */
    private void showAlarmClosedEmpty() {
        loadingMore = false;
        LogUtil.debug(logTag, "getClips  bLoadingmore = false  setAlarmCloseAndNoMessageUI");
        list_alarm.stopLoadMore();
        list_alarm.stopRefresh();

        list_alarm.setVisibility(View.GONE);
        messageClose.setVisibility(View.VISIBLE);
        messageAlarmUnopen.setVisibility(View.VISIBLE);
        messageAlarmOpen.setVisibility(View.GONE);
        openAlarm.setVisibility(View.GONE);
        int contentHeight = (int) (((screenHeightDp - 610) / 2) * density + 0.5f);
        if(contentHeight <= 0){
            contentHeight = 1;
        }
        noMessageText.getLayoutParams().height = contentHeight;
        openAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlarmSetting();
            }
        });
    }

    /**
     * Switch on with no messages: shows the open prompt. The spacer uses 510 instead of 610, so
     * 640 dp at density 3 gives 65 × 3 = 195 px, with the same minimum of 1.
     */
    private void showAlarmOpenEmpty() {
        loadingMore = false;
        LogUtil.debug(logTag, "getClips  bLoadingmore = false  setAlarmOpenAndNoMessageUI");
        list_alarm.stopLoadMore();
        list_alarm.stopRefresh();
        messageClose.setVisibility(View.VISIBLE);
        messageAlarmUnopen.setVisibility(View.GONE);
        messageAlarmOpen.setVisibility(View.VISIBLE);
        openAlarm.setVisibility(View.GONE);
        list_alarm.setVisibility(View.GONE);
        int contentHeight = (int) (((screenHeightDp - 510) / 2) * density + 0.5f);

        if(contentHeight <= 0){
            contentHeight = 1;
        }
        noMessageText.setHeight(contentHeight);
    }

    /**
     * Runs on message 3009, whose obj must be the event id String. It sends the delete, and the
     * reply returns as 1021.
     */
    private void deleteAlarm(Message msg) {
        String eventId = (String) msg.obj;
        EventDeleteRequest request = new EventDeleteRequest(eventId);
        HttpResponse2 response = new HttpResponse2(1021);
        ApiClient.sendRequestWithAuth(handler, request, response);
    }

    /**
     * On success it posts "refresh" on the bus. This fragment's own bus subscriber reacts only to
     * alarmRefreshEvent, so that post does not call onRefresh here.
     */
    private void handleDeleteResponse(Message message) {
        if (LVBaseActivity.validAPIResponseMessage(message)) {
            FApplication.getInstance().post("refresh");
            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles a day-recordings reply given as text (code 1068). The camera is marked done, and the
     * pending check runs before the reply is parsed, so the redraw decision does not depend on
     * whether parsing succeeds. The last boolean passed to locateRecord follows isCameraOnline for
     * the camera's version.
     */
    private void handleLocalClipResponse(Message message) {
        HttpResponse2 response = (HttpResponse2) message.obj;
        String clipText = response.getText();
        String cameraId = response.getStringParam("camera_id");

        String cameraVersion = LVMessagesFragment.cameraVersions.get(cameraId);

        cameraReadState.put(cameraId, 2);
        boolean bRead = false;

        for (Map.Entry<String, Integer> entry : cameraReadState.entrySet()) {
            if (entry.getValue() == 1 || entry.getValue() == 0)
                bRead = true;

        }

        if (message.arg1 == 200 && !TextUtils.isEmpty(clipText)) {

            if (isCameraOnline(cameraVersion)) {

                clipCache.locateRecord(cameraId, clipText, ApiConfig.Operation.OPERATION_LOCAL, true);
            } else {
                clipCache.locateRecord(cameraId, clipText, ApiConfig.Operation.OPERATION_LOCAL, false);
            }
        } else {
            LogUtil.error(logTag, "handleLocalClipsByDayFromLocal 录像读取失败");
        }


        if (bRead == false) {

            updateAlarmList();
        }
    }

    /**
     * Returns false for a null version; otherwise the result comes from CommonUtils.isHighPort.
     */
    public boolean isCameraOnline(String version) {
        if (version == null) return false;
        return CommonUtils.isHighPort(version);
    }


    /**
     * Picks the request by camera version, treating a missing version as "0". A false
     * isCameraOnline sends a LocalStorageDayListRequest answered as 1070, and true sends an
     * IpcStorageDayRecordsRequest answered as 1131. The camera id is stored on the response so the
     * reply handler knows which camera finished.
     */
    private void requestClipsForCamera(String deviceId, String day) {
        LogUtil.debug(logTag, "getClips   getLocalClipsByDayFromCloud camera_id=" + deviceId);

        String cameraVersion = LVMessagesFragment.cameraVersions.get(deviceId);
        if (TextUtils.isEmpty(cameraVersion)) cameraVersion = "0";

        if (!isCameraOnline(cameraVersion)) {
            LocalStorageDayListRequest request = new LocalStorageDayListRequest(deviceId, day);
            HttpResponse2 response = new HttpResponse2(1070, 1);
            response.putStringParam("camera_id", deviceId);
            ApiClient.sendRequestWithAuth(handler, request, response);
        } else {
            IpcStorageDayRecordsRequest request = new IpcStorageDayRecordsRequest(deviceId, null, day);
            HttpResponse2 response = new HttpResponse2(1131, 2);
            response.putStringParam("camera_id", deviceId);
            ApiClient.sendRequestWithAuth(handler, request, response);
        }
    }


    /**
     * Reply code 1070. A null JSON body is cached as an empty string. The camera is then marked
     * done, and the list is redrawn once no camera is left in state 0 or 1.
     */
    private void handleCloudClipResponse(Message message) {
        HttpResponse2 response = (HttpResponse2) message.obj;
        String deviceId = response.getStringParam("camera_id");
        JSONObject json = response.getJson();

        clipCache.locateRecord(deviceId, json == null ? "" : json.toString(), ApiConfig.Operation.OPERATION_LOCALCLOUD, false);

        cameraReadState.put(deviceId, 2);
        boolean bRead = false;
        for (Map.Entry<String, Integer> entry : cameraReadState.entrySet()) {

            if (entry.getValue() == 1 || entry.getValue() == 0)
                bRead = true;
        }

        if (bRead == false) {
            updateAlarmList();
        }
    }

    /**
     * Reply code 1131. The body is raw bytes and is passed to addRecordsFromZip only when arg1 is
     * 200. A failed reply still marks the camera done, so one failed camera does not block the
     * redraw.
     */
    private void handleLocalIpcClipResponse(Message message) {

        HttpResponse2 response = (HttpResponse2) message.obj;
        String deviceId = response.getStringParam("camera_id");

        cameraReadState.put(deviceId, 2);
        boolean bRead = false;
        for (Map.Entry<String, Integer> entry : cameraReadState.entrySet()) {

            if (entry.getValue() == 1 || entry.getValue() == 0)
                bRead = true;
        }


        if (message.arg1 != 200) {
            LogUtil.error(logTag, "handleLocalIPCClipsByDayFromCloud 录像读取失败 resultCode:" + message.arg1 + "resultCode2:" + message.arg2);
        } else {

            byte[] ja = ((HttpResponse2) message.obj).getData();
            clipCache.addRecordsFromZip(deviceId, ja, ApiConfig.Operation.OPERATION_LOCALCLOUD);
        }
        if (bRead == false) {

            updateAlarmList();
        }
    }

    //报警
    private void handleAlarmListResponse(Message msg) {
       // Parses one day of alarms (code 1077) into date-header and camera rows. A valid reply, or
       // arg1 200 with arg2 2001, is parsed. arg1 200 with arg2 4020 keeps the existing rows, and
       // any other failure stops the spinners and returns without changing the layout.
       if(alarmItems == null){
           alarmItems = new ArrayList<>();
       }
        // A refresh drops old rows here, before the reply is checked, so a failed refresh leaves
        // the list empty.
        if (refreshing) {
            alarmItems.clear();
            alarmCount = 0;
        }
        if (!LVBaseActivity.validAPIResponseMessage(msg) && (msg.arg1 != 200 || msg.arg2 != 2001)) {
            if (msg.arg1 == 200 && msg.arg2 == 4020) {
                if (alarmItems != null && alarmItems.size() > 0) {
                    hasAlarmMessages = true;
                } else {
                    hasAlarmMessages = false;
                }
            } else {
                ToastUtil.show(getActivity(), "获取报警信息失败！");
                loadingMore = false;
                LogUtil.debug(logTag, "getClips  bLoadingmore = false  获取报警信息失败");
                if (list_alarm != null) {
                    list_alarm.stopLoadMore();
                    list_alarm.stopRefresh();
                }
                return;
            }
        } else {
            try {
                JSONObject r = ((HttpResponse2) msg.obj).getJson();

                // Saved for onLoadMore; if the reply has no next_day, the previous value is kept.
                if (r.has("next_day")) {
                    nextDay = r.getString("next_day");
                }


                if (r.has("bodys")) {
                    JSONArray bodys = r.getJSONArray("bodys");
                    // The badge count comes only from today's reply, and it is zero when arg2 is
                    // 2001. The check uses currentDate from before the loop below changes it.
                    if (currentDate.equals(getTodayDate())) {
                        if (msg.arg2 == 2001) {
                            alarmCount = 0;
                        } else {
                            alarmCount = bodys.length();
                        }
                    }

                    String mTime = "";
                    for (int i = 0; i < bodys.length(); i++) {
                        JSONObject body = bodys.getJSONObject(i);

                        if (body.has("date")) {
                            String date = body.getString("date");
                            // A new header row is added whenever a body's date differs from the
                            // previous body's date, so bodies must arrive grouped by date for each
                            // day to get one header.
                            if (!date.equals(mTime)) {
                                CameraAlarmSetting fileTime = new CameraAlarmSetting();
                                fileTime.setAlarmType(1);
                                fileTime.setCameraId(date);
                                alarmItems.add(fileTime);
                                mTime = date;
                                currentDate = date;
                            }
                            CameraAlarmSetting cameraAlarm = new CameraAlarmSetting();
                            cameraAlarm.setAlarmType(2);
                            String camera_id = body.optString("camera_id");
                            // Bodies without a camera_id add no row. The setters hold different
                            // data from their names: endTime gets the camera id, startTime the
                            // camera name, cameraId the date, and cameraName the time span.
                            if(!TextUtils.isEmpty(camera_id)){
                                cameraAlarm.setEndTime(camera_id);
                                cameraAlarm.setStartTime(body.optString("camera_name"));
                                cameraAlarm.setCameraId(date);
                                // A missing or empty is_online value is treated as Y.
                                if(body.optString("is_online").equals("")){
                                    cameraAlarm.setAlarmSwitch("Y");
                                }else{
                                    cameraAlarm.setAlarmSwitch(body.optString("is_online"));
                                }
                                String starttime = body.optString("stattime");
                                String endtime = body.optString("endtime");
                                // Characters 8–11 of stattime and endtime are read as HHmm. For
                                // example, 0930 and 1015 give 09:30-10:15, and a string shorter
                                // than 12 characters throws, which ends parsing in the catch
                                // below.
                                cameraAlarm.setCameraName(starttime.substring(8, 10) + ":" + starttime.substring(10, 12) + "-" + endtime.substring(8, 10) + ":" + endtime.substring(10, 12));

                                // A body without events adds no camera row and no read state,
                                // although its date header was already added above.
                                if (body.has("events")) {
                                    List<MessageItem> cameras = new ArrayList<MessageItem>();
                                    JSONArray ja = body.getJSONArray("events");
                                    boolean bLocalEvent = false;
                                    for (int j = 0; j < ja.length(); j++) {
                                        JSONObject event = ja.getJSONObject(j);
                                        MessageItem item = new MessageItem();
                                        String eventId = event.optString("event_id");
                                        if (eventId.startsWith("local"))
                                            bLocalEvent = true;

                                        // Only event ids containing T are kept. The digits after
                                        // the last T are read as epoch seconds and shifted back
                                        // 28800 s (8 h) before formatting. For example, a suffix
                                        // of 28800 becomes epoch 0, shown in the device's time
                                        // zone.
                                        if (eventId != null && eventId.contains("T")) {

                                            int eventIndex = eventId.lastIndexOf("T");
                                            item.setFromName(eventId);
                                            String timestamp = eventId.substring(eventIndex + 1, eventId.length());
                                            long lenow = Long.parseLong(timestamp);
                                            lenow = lenow - 28800;
                                            Date now = new Date(1000l * lenow);
                                            item.setContent(event.optString("ctime"));
                                            item.setExtra(dateFormat.format(now));
                                            cameras.add(item);
                                        }
                                    }
                                    cameraAlarm.setCameras(cameras);
                                    alarmItems.add(cameraAlarm);
                                    // Any event id starting with "local" marks the camera 0, so
                                    // loadPendingClips will fetch its recordings. A new camera
                                    // without such events gets -1, which never blocks the redraw.
                                    // A known camera keeps its state when it has no local events.
                                    if (this.cameraReadState.containsKey(camera_id)) {
                                        if (bLocalEvent) {
                                            this.cameraReadState.put(camera_id, 0);
                                        }
                                    } else {
                                        if (bLocalEvent) {
                                            this.cameraReadState.put(camera_id, 0);
                                        } else {
                                            this.cameraReadState.put(camera_id, -1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    ToastUtil.show(getActivity(), "未获取到报警信息");
                    hasAlarmMessages = false;
                }
                if (alarmItems != null && alarmItems.size() > 0) {
                    hasAlarmMessages = true;
                } else {
                    hasAlarmMessages = false;
                }
            } catch (Exception ex) {
                loadingMore = false;
                LogUtil.debug(logTag, "getClips  bLoadingmore = false  Exception");
                list_alarm.stopLoadMore();
                list_alarm.stopRefresh();
                ex.printStackTrace();
            }
        }
        updateLayoutState();
    }


    /**
     * Clears the per-camera read state so that only cameras in this reply are tracked. The same
     * date is sent as both range ends, so the request covers one day.
     */
    private void requestAlarmsByDate(String date) {
        cameraReadState.clear();
        AlarmListRequest request = new AlarmListRequest(userId, date, date, null);
        HttpResponse2 response = new HttpResponse2(1077);
        ApiClient.sendRequestWithAuth(handler, request, response);
    }


    @Override
    public void onDestroy() {
        LogUtil.error("cycle:", "AlarmFragment onDestroy:0");
        super.onDestroy();
        LogUtil.error("cycle:", "AlarmFragment onDestroy:1");
    }

    @Override
    public void onDestroyView() {
        LogUtil.error("cycle:", "AlarmFragment onDestroyView:0");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
        LogUtil.error("cycle:", "AlarmFragment onDestroyView:1");
    }

    /**
     * Sends the switch query unless the user id is missing or a query is already pending. Its
     * reply, code 1076, then starts the alarm fetch.
     */
    private void fetchAlarmSwitch() {
        if (userId == null) {
            ToastUtil.show(getActivity(), getString(R.string.self_user_id_not_found));
            return;
        } else if (fetchingSwitch) {
            // DO NOTHING
        } else {
            fetchingSwitch = true;
            AlarmSettingQueryRequest request = new AlarmSettingQueryRequest(userId);
            HttpResponse2 response = new HttpResponse2(1076);
            ApiClient.sendRequestWithAuth(handler, request, response);
        }
    }

    /**
     * Builds the Handler that sends each API reply to its handler method by message code. It is
     * created on the thread that calls this method, normally the main thread.
     */
    public void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1077:
                        LogUtil.error(logTag, "log API_GetAlarmsResponse getActivity==null:" + (getActivity() == null));
                        LogUtil.error("cycle:", "AlarmFragment API_GetAlarmsResponse:");
                        handleAlarmListResponse(msg);
                        break;
                    case 1076:
                        handleAlarmSwitchResponse(msg);
                        // Cleared only after handling, so another refresh during handling cannot
                        // send a second query.
                        fetchingSwitch = false;
                        break;
                    case 3009: {
                        // 3009 starts a delete rather than answering one. Its obj must be the
                        // event id String.
                        deleteAlarm(msg);
                        break;
                    }
                    case 1021: {
                        handleDeleteResponse(msg);
                        break;
                    }
                    case 1068:
                        handleLocalClipResponse(msg);
                        break;
                    case 1131:

                        handleLocalIpcClipResponse(msg);
                        break;
                    case 1070:

                        handleCloudClipResponse(msg);
                        break;

                }

            }
        };
    }

    /**
     * Empty. Setup happens in onCreateView and onCreate instead.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onRefresh() {
        refreshing = true;
        currentDate = getTodayDate();
        fetchAlarmSwitch();
    }

    @Override
    public void onLoadMore() {
        if (loadingMore) {
            LogUtil.debug(logTag, "getClips  bLoadingmore = true  onLoadmore  return ");
            return;
        } else {
            refreshing = false;
            currentDate = nextDay;
            if (TextUtils.isEmpty(currentDate)) {
                list_alarm.stopLoadMore();
                ToastUtil.show(getActivity(), "已查询到最后一天报警！");
                loadingMore = false;
                LogUtil.debug(logTag, "getClips  bLoadingmore = false  查询到最后一天 ");
                return;
            } else {
                loadingMore = true;
                LogUtil.debug(logTag, "getClips  bLoadingmore = true  onLoadmore ");
                requestAlarmsByDate(currentDate);
            }
        }
    }

    /**
     * This and the lifecycle overrides below only wrap the superclass call in log lines.
     */
    @Override
    public void onAttach(Activity activity) {
        LogUtil.error("cycle:", "AlarmFragment onAttach activity:0");
        super.onAttach(activity);
        LogUtil.error("cycle:", "AlarmFragment onAttach activity:1");
    }

    @Override
    public void onAttach(Context context) {
        LogUtil.error("cycle:", "AlarmFragment onAttach context:0");
        super.onAttach(context);
        LogUtil.error("cycle:", "AlarmFragment onAttach context:1");
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        LogUtil.error("cycle:", "AlarmFragment onAttachFragment:0");
        super.onAttachFragment(childFragment);
        LogUtil.error("cycle:", "AlarmFragment onAttachFragment:1");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.error("cycle:", "AlarmFragment onActivityCreated:0");
        super.onActivityCreated(savedInstanceState);
        LogUtil.error("cycle:", "AlarmFragment onActivityCreated:1");
    }

    @Override
    public void onStart() {
        LogUtil.error("cycle:", "AlarmFragment onStart:0");
        super.onStart();
        LogUtil.error("cycle:", "AlarmFragment onStart:1");
    }

    @Override
    public void onResume() {
        LogUtil.error("cycle:", "AlarmFragment onResume:0");
        super.onResume();
        LogUtil.error("cycle:", "AlarmFragment onResume:1");
    }

    @Override
    public void onPause() {
        LogUtil.error("cycle:", "AlarmFragment onPause:0");
        super.onPause();
        LogUtil.error("cycle:", "AlarmFragment onPause:1");
    }

    @Override
    public void onStop() {
        LogUtil.error("cycle:", "AlarmFragment onStop:0");
        super.onStop();
        LogUtil.error("cycle:", "AlarmFragment onStop:1");
    }


    @Override
    public void onDetach() {
        LogUtil.error("cycle:", "AlarmFragment onDetach:0");
        super.onDetach();
        LogUtil.error("cycle:", "AlarmFragment onDetach:1");
    }
}
