/*
 * Shows the user's event list in a pull-to-refresh XListView and reacts to taps and pushed
 * messages from it. Every network call goes through ApiClient.sendRequestWithAuth with mHandler
 * and an HttpResponse2 whose code is one of the cases in mHandler's switch. The parameters stored
 * on that HttpResponse2, such as camera_id or item_position, are how a request's context reaches
 * the method that handles its answer. Opening a camera is a chain of steps: a Wi-Fi check, then a
 * check against the camera list, then a camera info request that launches the player. isRefreshing
 * and isLoadingMore are shared by the pull callbacks, loadEvents and handleEventsResponse, and
 * decide whether a page replaces or extends the adapter's data. The view, handler, receiver and
 * bus subscription are set up in onCreateView and torn down in onDestroyView.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CameraInfoRequest;
import com.zalrerix.lelink2.api.CameraSelfRequest;
import com.zalrerix.lelink2.api.EventsRequest2;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.ShareAcceptRequest;
import com.zalrerix.lelink2.api.ShareDeclineRequest;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.base.BaseFragment;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.base.OnDeleteListener;
import com.zalrerix.lelink2.messagesnew.MessageAdapter;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.setting.LCNetPreferenceActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;
import com.maxwin.xlistview.XListView;
import com.trello.rxlifecycle.FragmentEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Serves as its own XListView listener for the pull gestures and as the adapter's
 * OnDeleteListener.
 */
public class HintFragment extends BaseFragment implements OnDeleteListener, XListView.IXListViewListener {

    /**
     * Assigned by HintFragment_ViewBinding and set to null on unbind, so code that can run after
     * the view is gone checks it for null, as handleEventsResponse does.
     */
    @BindView(R.id.hint_list)
    XListView list_hint;

    /**
     * Passed to every request and to the adapter; built without a Looper argument, it processes
     * messages on the thread that created it, which is the main thread in these lifecycle
     * callbacks.
     */
    private Handler mHandler;
    /**
     * Rebuilt on each onCreateView; its getCount is the offset loadEvents uses for the next page.
     */
    private MessageAdapter messageAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.hint_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    public void initHandler() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Routes by msg.what. 1078, 1004, 1132, 1009 and 1010 are the codes this class
                // gives its own HttpResponse2 objects, while 3002 and 3003 carry their data in
                // arg1, arg2, obj or the data Bundle, as their handlers read them. Any other code
                // is ignored.
                switch (msg.what) {
                    case 3002:
                        handleDeleteMessage(msg);
                        break;
                    case 1078:
                        handleEventsResponse(msg);
                        break;
                    case 1009:
                        handleMessageDeleted(msg);
                        break;
                    case 1010:
                        handleMessageDeleteResult(msg);
                        break;
                    case 1035:
                        handleVideoDeleted(msg);
                        break;
                    case 1132:
                        handleCameraInfo(msg);
                        break;
                    case 1004:
                        handleCameraList(msg);
                        break;
                    case 3003: {
                        handleCameraClick(msg);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Expects the data Bundle to hold camera_id, camera_name and shared_camera; a missing int
     * reads as 0 and missing strings as null.
     */
    private void handleCameraClick(Message msg) {
        playCamera(msg.getData().getString("camera_id"),msg.getData().getString("camera_name"),msg.getData().getInt("shared_camera"));
    }

    /**
     * When Wi-Fi is required but absent, a two-button dialog offers to open the network settings
     * screen instead of playing, and the second button only dismisses it. Otherwise the chain goes
     * on with requestCameraInfo.
     */
    private void playCamera(String camera_id, String name, int shared_camera) {
        boolean isWifiAvailable = isWifiAvailable();
        if(!isWifiAvailable) {
            MessageDialog dialog = new MessageDialog(getActivity());
            dialog.setMessageResource(R.string.camera_video_play_wifi_only);
            dialog.setTwoButtonsAutoDismiss("修改网络设置", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), LCNetPreferenceActivity.class);
                    getActivity().startActivity(i);
                }
            }, "取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            dialog.show();
        } else {
            requestCameraInfo(camera_id,name,shared_camera);
        }

    }

    /**
     * Sends a CameraSelfRequest with code 1004, carrying the three camera values as parameters so
     * handleCameraList can check and forward them.
     */
    public void requestCameraInfo(String camera_id, String name, int shared_camera) {
        LogUtil.debug("HintFragment", "LVGetSelfCamerasRequest getSelfCameras:");
        CameraSelfRequest request = new CameraSelfRequest();
        HttpResponse2 httpResponse = new HttpResponse2(1004, 1);
        httpResponse.putStringParam("camera_id", camera_id);
        httpResponse.putStringParam("camera_name", name);
        httpResponse.putIntParam("shared_camera", shared_camera);
        ApiClient.sendRequestWithAuth(mHandler, request, httpResponse);
    }

    private void handleCameraList(Message msg) {
        // Proceeds only when arg1 is 200 and arg2 is 2000; any other result, or a body without a
        // cameras array, ends in a network-error toast.
        if(msg.arg1 == 200 && msg.arg2 == 2000) {
            HttpResponse2 response = (HttpResponse2) msg.obj;
            try {
                JSONObject jsonObject =  response.getJson();
                JSONArray jsonArray = jsonObject.getJSONArray("cameras");
                boolean isContain = false;
                // Linear scan for the clicked camera_id among the returned cameras. An entry
                // without camera_id yields an empty string from optString, so it never matches a
                // non-empty id.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if(object.optString("camera_id").equals(response.getStringParam("camera_id"))) {
                        isContain = true;
                    }
                }

                // Only a listed camera gets the second request, a CameraInfoRequest with code
                // 1132, again carrying id, name and shared flag so handleCameraInfo can build the
                // player intent.
                if(isContain) {
                    CameraInfoRequest infoRequest = new CameraInfoRequest(response.getStringParam("camera_id"));
                    HttpResponse2 cameraResponse = new HttpResponse2(1132);
                    cameraResponse.putStringParam("camera_id", response.getStringParam("camera_id"));
                    cameraResponse.putStringParam("camera_name", response.getStringParam("camera_name"));
                    cameraResponse.putIntParam("shared_camera", response.getIntParam("shared_camera"));
                    ApiClient.sendRequestWithAuth(mHandler, infoRequest, cameraResponse);
                } else {
                    ToastUtil.show(LVApplication.getAppContext(), "不存在此摄像头");
                }
            } catch (JSONException e) {
                ToastUtil.show(LVApplication.getAppContext(), "网络异常");
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(LVApplication.getAppContext(), "网络异常");
        }
    }

    /**
     * 获取单个摄像头信息的返回
     * @param msg
     */
    protected void handleCameraInfo(Message msg) {
        // Returns early when the fragment is detached, because the intent and the toasts below
        // need an Activity.
        if (getActivity() == null) {
            return;
        }
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            HttpResponse2 response = (HttpResponse2) msg.obj;
            try {
                JSONObject jsonObject = response.getJson().getJSONObject("camera");
                // getString throws if is_online is absent, which lands in the catch and its toast.
                // Any value containing Y or y counts as online: "Y" and "yes" give true, "N" gives
                // false.
                String is_online_value = jsonObject.getString("is_online");
                boolean is_online = false;
                if (is_online_value.contains("Y") || is_online_value.contains("y")) {
                    is_online = true;
                }
                // Hands the values carried from the click, through both requests, to the player,
                // plus the online flag and key_see_from set to 4.
                Intent intent = new Intent(getActivity(), LVZebraPlayerActivity.class);
                intent.putExtra("camera_id",response.getStringParam("camera_id"));
                intent.putExtra("camera_name",response.getStringParam("camera_name"));
                intent.putExtra("shared_camera", response.getIntParam("shared_camera"));
                intent.putExtra("camera_online", is_online);
                intent.putExtra("key_see_from", "4");
                getActivity().startActivity(intent);
            } catch (JSONException e) {
                ToastUtil.show(getActivity(), "无法查看该摄像机");
                e.printStackTrace();
            }

        } else {
            ToastUtil.show(getActivity(), "无法查看该摄像机");
        }
    }


    private void handleDeleteMessage(Message msg) {
        // arg1 of 1 accepts the share and any other value declines it. obj must be the String
        // passed to the request constructor, and arg2 is the list position, stored as
        // item_position. Accept requests are coded 1009 and decline requests 1010.
        int is_accept = msg.arg1;
        if (is_accept == 1) { // 确定
            ShareAcceptRequest request = new ShareAcceptRequest((String)msg.obj);
            HttpResponse2 httpResponse = new HttpResponse2(1009, 1);
            httpResponse.putIntParam("item_position", msg.arg2);
            ApiClient.sendRequestWithAuth(mHandler, request, httpResponse);
        } else {
            ShareDeclineRequest request = new ShareDeclineRequest((String)msg.obj);
            HttpResponse2 httpResponse = new HttpResponse2(1010, 1);
            httpResponse.putIntParam("item_position", msg.arg2);
            ApiClient.sendRequestWithAuth(mHandler, request, httpResponse);
        }
    }

    /**
     * Handles the accept result. On 200/2000 it posts LVMessagesFragment.refreshAction on the
     * RxBus and broadcasts lelink2.refresh with fragment_id 2 and no loading animation. On 200
     * with another arg2 it toasts the server's msg field. Any other arg1 gets ApiConfig's message
     * for the arg1/arg2 pair.
     */
    private void handleMessageDeleted(Message msg) {
        if (msg.arg1 == 200) {
            HttpResponse2 response = (HttpResponse2) msg.obj;
            if (msg.arg2 == 2000) {
                FApplication.getRxBus().post( LVMessagesFragment.refreshAction);
                Intent i = new Intent("lelink2.refresh");
                i.putExtra("fragment_id", 2 );
                i.putExtra("showLoadingAnim", false);
                // Only the broadcast is skipped when detached; the bus post above still happens.
                if (getActivity() != null) {
                    getActivity().sendBroadcast(i);
                }
            } else {
                try {
                    String extra = response.getJson().getString("msg");
                    ToastUtil.show(getActivity(), extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtil.show(getActivity(), ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
        }
    }

    /**
     * Works like handleMessageDeleted for the decline result, except that success only posts the
     * bus refresh and sends no broadcast.
     */
    private void handleMessageDeleteResult(Message msg) {
        if (msg.arg1 == 200) {
            HttpResponse2 response = (HttpResponse2) msg.obj;
            if (msg.arg2 == 2000) {
                FApplication.getRxBus().post( LVMessagesFragment.refreshAction);
            } else {
                try {
                    String extra = response.getJson().getString("msg");
                    ToastUtil.show(getActivity(), extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtil.show(getActivity(), ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
        }
    }

    /*
    * 判断是否可以播放视频：仅WiFi播放时需连接上wifi网络
    * */
    private boolean isWifiAvailable() {
        // Needs an attached Activity, since getActivity() is used without a null check.
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Wi-Fi counts as connected when the current connection reports a BSSID.
        boolean isWifi = wifiInfo.getBSSID() == null ? false : true;
        SharedPreferences settings = ApiClient.getSettings(getActivity());
        boolean wifiOnly = settings.getBoolean("videoWifiOnly", false);
        // With videoWifiOnly false, which is the default, the answer is always true. With it true,
        // the answer is whether a BSSID exists, so a null BSSID blocks playback.
        return wifiOnly? isWifi: true;
    }

    private void handleVideoDeleted(Message msg) {
        // Both branches call getActivity() without a null check, so this needs the fragment
        // attached.
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            ToastUtil.show(getActivity().getApplicationContext(), "您查看的视频已经删除！");
        } else {
            ToastUtil.show(getActivity().getApplicationContext(), ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
        }
    }

    /**
     * Created in onCreateView and used only for the refresh time label in handleEventsResponse.
     */
    private SimpleDateFormat dateFormat = null;
    /**
     * Holds the receiver from the latest registerMqttReceiver call, which is the one onDestroyView
     * unregisters.
     */
    private BroadcastReceiver cameraReceiver = null;

    /**
     * 获取事件列表
     */
    private void loadEvents() {
        // Does nothing without an attached Activity or settings. A missing user_id shows a toast
        // and sends nothing, leaving isLoadingMore unchanged.
        if ((getActivity() != null) && ApiClient.getSettings(getActivity()) != null) {
            String user_id = ApiClient.getSettings(getActivity())
                    .getString("user_id", null);
            if (user_id == null) {
                Toast.makeText(getActivity(), R.string.self_user_id_not_found,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // A refresh starts at offset 0. A load-more starts at the adapter's count: with 20
            // items shown it asks for items 20 onward, pageSize of them.
            int start = 0;
            if(!isRefreshing){
                start = messageAdapter.getCount();
            }
            EventsRequest2 request = new EventsRequest2(user_id, null, null, null, pageSize, start);
            HttpResponse2 httpResponse = new HttpResponse2(1078);
            // Set before sending, so onRefresh and onLoadMore refuse a second request until
            // handleEventsResponse or onDestroyView clears it. It is set for refreshes as well as
            // for load-more.
            isLoadingMore = true;
            ApiClient.sendRequestWithAuth(mHandler, request, httpResponse);
        }
    }

    private boolean isLoadingMore = false;
    private boolean isRefreshing = true; //刷新/刷新更多 标识

    /**
     * Also the threshold in handleEventsResponse, where a page shorter than this turns off
     * pull-to-load-more.
     */
    private int pageSize = 10;  //每次刷新请求的条目。默认10条


    /**
     * Listens for lelink2.mqtt_msg broadcasts whose message extra must be a JSON object string;
     * text that fails to parse is ignored. Each call creates and registers a new receiver object.
     */
    private void registerMqttReceiver() {
        cameraReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    JSONObject mqtt_msg = new JSONObject(
                            intent.getStringExtra("message"));
                    // Messages with the moving or authorize trait are dropped. Any other message
                    // goes to the top of the list without a server round trip.
                    if (mqtt_msg.optString("message_trait").equals("moving")
                            || mqtt_msg.optString("message_trait").equals(
                            "authorize")) {
                        return;
                    }
                    messageAdapter.prependData(mqtt_msg);
                    messageAdapter.notifyDataSetChanged();
                    Intent i = new Intent("lelink2.refresh");
                    int fragment_id;
                    // The refresh broadcast targets fragment_id 0 when ApiConfig.enabled is true,
                    // and 5 otherwise.
                    fragment_id = (ApiConfig.enabled ? 0 : 5);
                    i.putExtra("fragment_id", fragment_id);
                    i.putExtra("showLoadingAnim", false);
                    // getActivity() is not null-checked here; the receiver is registered on the
                    // Activity and is removed in onDestroyView.
                    getActivity().sendBroadcast(i);
                } catch (JSONException e) {
                }
            }
        };
        getActivity().registerReceiver(cameraReceiver,
                new IntentFilter("lelink2.mqtt_msg"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.debug("cycle:","HintFragment onCreate:0");
        super.onCreate(savedInstanceState);
        // Built here so it exists before onCreateView creates the adapter with it.
        initHandler();
        LogUtil.debug("cycle:","HintFragment onCreate:1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug("cycle:","HintFragment onCreateView:0");
        View v = super.onCreateView(inflater, container, savedInstanceState);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // onDestroyView sets mHandler to null. A fragment whose view is recreated, for example one
        // coming back from the back stack, gets onCreateView again without onCreate, so the
        // handler is rebuilt here.
        if (mHandler == null) {
            initHandler();
        }
        messageAdapter = new MessageAdapter(getActivity(), mHandler);
        messageAdapter.setDeleteListener(this);
        // list_hint is used right after super.onCreateView, so it must already be bound by then.
        list_hint.setAdapter(messageAdapter);
        list_hint.setXListViewListener(this);
        list_hint.setPullLoadEnable(true);
        list_hint.setPullRefreshEnable(true);
        registerMqttReceiver();
        loadEvents();
        // The subscription lasts until DESTROY_VIEW and delivers on the main thread. Only an event
        // equal to the string refresh reloads, using whichever isRefreshing mode is current.
        // Errors are only logged.
        FApplication.getRxBus().observe().compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        if(event.equals("refresh")) {
                            loadEvents();
                        }
                    }
                    },new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable)o);
                    }
                    public void handleError(final Throwable throwable) {
                        LogUtil.info("bus", throwable == null ? "null" : throwable.getLocalizedMessage());
                    }
                });
        LogUtil.debug("cycle:","HintFragment onCreateView:1");

        return v;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }


    private void handleEventsResponse(Message msg) {
        // Clears isLoadingMore first, even on failure, so pull gestures work again. All view work
        // is skipped when list_hint is null. A response that
        // LVBaseActivity.validAPIResponseMessage rejects leaves the list as it is, apart from
        // stopping both spinners.
        isLoadingMore = false;
        if (list_hint != null) {
            list_hint.stopLoadMore();
            list_hint.stopRefresh();
            if (LVBaseActivity.validAPIResponseMessage(msg)) {
                HttpResponse2 response = (HttpResponse2) msg.obj;
                try {
                    JSONArray events = response.getJson().getJSONArray("events");
                    // A refresh replaces the adapter data; a load-more appends to it.
                    if (isRefreshing) {
                        messageAdapter.setDataArray(events);
                    } else {
                        messageAdapter.extendData(events);
                    }
                    // A short page means there is no more data. With pageSize 10, a page of 7
                    // events turns off pull-to-load-more, while a page of 10 keeps it on, even if
                    // the next page turns out empty.
                    if (events.length() < pageSize) {
                        list_hint.setPullLoadEnable(false);
                    } else {
                        list_hint.setPullLoadEnable(true);
                    }
                    Calendar calendar = Calendar.getInstance();
                    list_hint.setRefreshTime(dateFormat.format(calendar
                            .getTime()));
                    messageAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This and the other lifecycle overrides below only log before and after the superclass call.
     */
    @Override
    public void onDestroy() {
        LogUtil.debug("cycle:","HintFragment onDestroy:0");
        super.onDestroy();
        LogUtil.debug("cycle:","HintFragment onDestroy:1");
    }

    @Override
    public void onRefresh() {
        // While any events request is outstanding, the gesture is cancelled rather than starting a
        // second request.
        if (isLoadingMore) {
            list_hint.stopRefresh();
        } else {
            isRefreshing = true;
            loadEvents();
        }
    }

    @Override
    public void onLoadMore() {
        if (isLoadingMore) {
            list_hint.stopLoadMore();
        } else {
            // With isRefreshing false, loadEvents uses the adapter count as the offset and
            // handleEventsResponse appends.
            isRefreshing = false;
            loadEvents();
        }
    }

    @Override
    public void onDelete(JSONObject event) {

    }

    public static HintFragment newInstance() {
        HintFragment fragment = new HintFragment();
        // The arguments Bundle is empty; this fragment reads no arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.debug("cycle:","HintFragment onAttach activity:0");
        super.onAttach(activity);
        LogUtil.debug("cycle:","HintFragment onAttach activity:1");
    }

    @Override
    public void onAttach(Context context) {
        LogUtil.debug("cycle:","HintFragment onAttach context:0");
        super.onAttach(context);
        LogUtil.debug("cycle:","HintFragment onAttach context:1");
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        LogUtil.debug("cycle:","HintFragment onAttachFragment:0");
        super.onAttachFragment(childFragment);
        LogUtil.debug("cycle:","HintFragment onAttachFragment:1");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.debug("cycle:","HintFragment onActivityCreated:0");
        super.onActivityCreated(savedInstanceState);
        LogUtil.debug("cycle:","HintFragment onActivityCreated:1");
    }

    @Override
    public void onStart() {
        LogUtil.debug("cycle:","HintFragment onStart:0");
        super.onStart();
        LogUtil.debug("cycle:","HintFragment onStart:1");
    }

    @Override
    public void onResume() {
        LogUtil.debug("cycle:","HintFragment onResume:0");
        super.onResume();
        LogUtil.debug("cycle:","HintFragment onResume:1");
    }

    @Override
    public void onPause() {
        LogUtil.debug("cycle:","HintFragment onPause:0");
        super.onPause();
        LogUtil.debug("cycle:","HintFragment onPause:1");
    }

    @Override
    public void onStop() {
        LogUtil.debug("cycle:","HintFragment onStop:0");
        super.onStop();
        LogUtil.debug("cycle:","HintFragment onStop:1");
    }

    @Override
    public void onDestroyView() {
        LogUtil.debug("cycle:","HintFragment onDestroyView:0");

        // Drops queued messages and callbacks so no handler case runs for a view being torn down.
        // isLoadingMore is reset so the next view's pull gestures are not refused.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
            isLoadingMore = false;
        }
        // Unregisters only while an Activity is attached; the receiver was registered on that
        // Activity in onCreateView.
        if (cameraReceiver != null) {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(cameraReceiver);
            }
        }

        super.onDestroyView();
        LogUtil.debug("cycle:","HintFragment onDestroyView:1");
    }

    @Override
    public void onDetach() {
        LogUtil.debug("cycle:","HintFragment onDetach:0");
        super.onDetach();
        LogUtil.debug("cycle:","HintFragment onDetach:1");
    }
}
