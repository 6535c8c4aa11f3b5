/*
 * Shows the signed-in user's own cameras in a pull-to-refresh list, with install cards when the
 * list is empty, an ad banner header, and flows for binding a freshly configured camera,
 * unbinding, quitting a share, deleting, formatting a camera's storage card and opening the
 * player. Requests go out through ApiClient together with this fragment's handler, and each
 * HttpResponse2 is built with an id that matches one of the cases in handleMessage. Results of the
 * install activities come back as ResultData objects on the FApplication event bus. Bind progress
 * is shared state across the bus, handler timers and responses: pendingMac, pendingName, the
 * pending keys in settings, binding and countdown. The handler must exist before the adapter or
 * any request is created, and onDestroyView nulls it so late messages are dropped.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.AdBannerRequest;
import com.zalrerix.lelink2.api.AdClickRequest;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.CameraBindRequest2;
import com.zalrerix.lelink2.api.CameraInfoRequest;
import com.zalrerix.lelink2.api.CameraLikeRequest;
import com.zalrerix.lelink2.api.CameraSelfRequest;
import com.zalrerix.lelink2.api.CameraUnbindRequest;
import com.zalrerix.lelink2.api.DeleteCameraRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LiveInitRequest;
import com.zalrerix.lelink2.api.ShareQuitRequest;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.context.AppContextHolder;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.base.BaseFragment;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.camera.LCNewCameraSettingActivity;
import com.zalrerix.lelink2.camera.SetCameraNameActivity;
import com.zalrerix.lelink2.cameras.BannerDetailActivity;
import com.zalrerix.lelink2.cameras.CameraInfo;
import com.zalrerix.lelink2.cameras.ConfirmPowerOn;
import com.zalrerix.lelink2.cameras.LVSwanFirstStep;
import com.zalrerix.lelink2.cameras.SetupSMFirstStep;
import com.zalrerix.lelink2.clip.EventRegistry;
import com.zalrerix.lelink2.clip.RegistryListener;
import com.zalrerix.lelink2.entity.ResultData;
import com.zalrerix.lelink2.main.CategoryCallback;
import com.zalrerix.lelink2.player.GuidePopup;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.player.VideoConfig;
import com.zalrerix.lelink2.setup.LVRebootCameraNotificationActivity;
import com.zalrerix.lelink2.ui.adapter.LVCamerasListAdapter;
import com.zalrerix.lelink2.util.CameraTypePrefs;
import com.zalrerix.lelink2.util.DensityUtil;
import com.zalrerix.lelink2.util.ConfirmDialog;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.RollViewPager;
import com.zalrerix.lelink2.util.SettingsPrefs;
import com.zalrerix.lelink2.util.SharedPrefsUtils;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.view.ContentLoaderView;
import com.zalrerix.lelink2.view.FXRecyclerView;
import com.zalrerix.lelink2.view.SpaceItemDecoration;
import com.zalrerix.lelink2.widget.MessageDialog;
import com.trello.rxlifecycle.FragmentEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Acts as its own dialog show listener, refresh listener, load-more listener and item callback for
 * the loader view, so list events and API responses all land on this one object.
 */
public class PrivateCamerasFragment extends BaseFragment  implements DialogInterface.OnShowListener, CategoryCallback, ContentLoaderView.OnRefreshListener, ContentLoaderView.LoadMoreListener, ContentLoaderView.OnItemClickListener {

    /**
     * Sent as "camerasSelectorIndex" in player intents; no shown code changes it from 0.
     */
    private int cameraIndex = 0;
    /**
     * Set from the length of the last list page; showFirstRunGuides uses it to pick which
     * first-run guide pages appear.
     */
    private boolean hasCameras = false;
    /**
     * Built in onCreateView with the handler and this fragment, so list items can post messages
     * into handleMessage.
     */
    private LVCamerasListAdapter cameraAdapter;
    /**
     * Created in onCreateView; onShow picks its texts and buttons from its "quitCameraShare" extra
     * every time it is shown.
     */
    private ConfirmDialog confirmDialog = null;
    /**
     * Replaced by each initHandler call and set to null in onDestroyView; handleMessage returns
     * early once it is null.
     */
    private Handler handler;
    @BindView(R.id.recycler)
    FXRecyclerView selfCameras;
    @BindView(R.id.content_loader)
    ContentLoaderView loaderView;
    @BindView(R.id.no_cameras_layout)
    ScrollView no_cameras_layout;

    /**
     * While false, a stream-address response only posts the adapter's done event; every success or
     * failure path of a stream request clears it.
     */
    private boolean streamConnecting = false;

    @BindView(R.id.camera_setup_yuyin)
    ImageView camera_install_snowman;
    @BindView(R.id.yuntai_install_btn)
    ImageView camera_install_yuntai;
    @BindView(R.id.yuntai_sr_install_btn)
    ImageView camera_sr_install_yuntai;
    @BindView(R.id.camera_tiane)
    ImageView camera_install_2_0;
    @BindView(R.id.camera_setup)
    ImageView camera_install_mini;

    private LVApplication app;

    private SimpleDateFormat dateFormat = null;

    /**
     * Reused as the loop variable while parsing the list, so after a load it holds the id of the
     * last camera on the page.
     */
    private String currentCameraId;
    /**
     * Written by confirmDeleteCamera and read later by the dialog's confirm listener, so the id
     * deleted is whichever dialog opened most recently.
     */
    private String deleteCameraId;
    /**
     * MAC address and name from a successful network configuration; retryBind sends both to the
     * camera-info request.
     */
    private String pendingMac = null;
    private String pendingName = null;
    /**
     * Settings key for the pending MAC; its literal value is also read directly in
     * handleCameraInfo's retry path, so the two must stay equal.
     */
    private final String pendingIdKey = "pendingBindCameraId";
    private final String pendingNameKey = "PendingBindCameraName";
    /**
     * Created on the first bind and reused afterwards; it shows the countdown and the bind status
     * texts.
     */
    private MessageDialog bindDialog = null;
    /**
     * Seconds left on the bind dialog; set to 119 when binding starts and decremented once per 105
     * tick.
     */
    private int countdown = 119;
    /**
     * True from the moment a bind request is sent until handleBindResult runs, so overlapping
     * camera-info responses cannot send a second bind.
     */
    private boolean binding = false;

    private boolean firstLoad = true;
    /**
     * When true, onResume clears it and posts the install refresh event once.
     */
    private boolean pendingInstallRefresh = false;

    /**
     * Keeps a second format dialog from opening while one is showing or a format is running; every
     * exit path of the format flow sets it back to false.
     */
    private boolean formatting = false;
    private String userId;
    /**
     * Set to false after either format dialog button is pressed.
     */
    public boolean showFormatPrompt = true;

    public int displayMode = 0;

    /**
     * Number of cameras in the last list page; rescanCameras reads it to decide whether to set the
     * install step.
     */
    public int cameraCount = 0;

    /**
     * Camera LAN address looked up for each settings response and read later by the format
     * button's background thread.
     */
    private String cameraIp;
    /**
     * Last values parsed in the list loop; each is written to settings under a key suffixed with
     * the camera id.
     */
    private String storage;
    private String leftDay;


    /**
     * Inflated on the first banner response and then kept, so the header is added to the list only
     * once.
     */
    private RelativeLayout bannerContainer;

    /**
     * Frame animation of the guide image; stopped when the guide switches back to the static
     * image.
     */
    private AnimationDrawable animation = null;

    private String unusedText = "";
    private String unusedText2 = "";
    private Handler spareHandler = null;
    /**
     * Passed as "category" in player intents.
     */
    private String category = "0";
    /**
     * bannerPager holds the current RollViewPager, and dotLayout holds one indicator dot per
     * banner.
     */
    private LinearLayout bannerPager, dotLayout;
    /**
     * Rebuilt by rebuildDots from banners; with one or no entries the dots are hidden.
     */
    private List<View> dotViews = new ArrayList<View>();
    /**
     * Cleared and refilled on each banner response; its positions are the click positions reported
     * by the RollViewPager.
     */
    private List<CameraInfo> banners = null;
    private ImageView guideImage;

    /**
     * 0 after a pull-to-refresh and the page index after load-more; handleCameraList reads it to
     * choose between replacing and appending adapter items.
     */
    private int pageOffset = 0;

    /**
     * Version key sent to the player; startLivePlayer replaces this default with the value from
     * its message bundle.
     */
    private String cameraVersionKey = "7000";

    public static final Object refreshListEvent = "refresh_list";

    /**
     * The first failed list response triggers one automatic retry and sets this flag; every
     * failure after that shows a toast instead.
     */
    private boolean listFailed = false;

    private List<VideoConfig> pendingPlayers = new ArrayList<VideoConfig>();

    /**
     * Returns a fragment with an empty arguments bundle; nothing in this class reads the
     * arguments.
     */
    public static PrivateCamerasFragment newInstance() {

        Bundle args = new Bundle();
        PrivateCamerasFragment fragment = new PrivateCamerasFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onCreate:0");
        super.onCreate(savedInstanceState);
        // The install card handlers write lastTimestamp through this application object.
        app = (LVApplication) getActivity().getApplicationContext();
        // Created here so bus events that arrive before the view exists still find a handler;
        // subscribeEvents only needs it when events are delivered.
        initHandler();
        subscribeEvents();
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onCreate:1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built again because onDestroyView nulls the field; a new handler must exist before it is
        // handed to the adapter below.
        initHandler();
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onCreateView:0");
        // The bound views used below are read only after this call, which inflates the layout
        // named by getLayoutId.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter gets the handler, so its item actions arrive as messages in handleMessage.
        cameraAdapter = new LVCamerasListAdapter(handler,true,this);
        loaderView.setAdapter(cameraAdapter);
        // Puts a 10 dp gap, converted to pixels, between list items.
        loaderView.getRecycler().addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(10f)));

        loaderView.setOnRefreshListener(this);
        loaderView.setMoreListener(this);
        loaderView.setUpdateStateResourceCallback(this);
        selfCameras.setHasFixedSize(true);
        selfCameras.setItemAnimator(new DefaultItemAnimator());
        selfCameras.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Load-more on the recycler itself is off; paging goes through the loader view's
        // onLoadMore callback.
        selfCameras.setLoadingMoreEnabled(false);
        // The loader stays in its loading state until the first list response arrives.
        loaderView.startLoading();

        // Banners are requested once per view creation; the response comes back as message 1098.
        requestBanners();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        confirmDialog = new ConfirmDialog(getActivity(), R.style.confirm_dialog, R.layout.confirm_dialog);
        // The dialog's buttons are set up in onShow, not here.
        confirmDialog.setOnShowListener(this);

        // Sizes and loads the install card images for the empty-list layout.
        setupCardImages();
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onCreateView:1");
        return view;
    }

    private void subscribeEvents() {

        // Bus events are delivered on the main thread and only until the fragment's DESTROY event.
        // This method runs once, from onCreate, so a single subscription handles each event.
        FApplication.getInstance()
                .toObservable()
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                               @Override
                               public void call(Object o) {
                                   // Only ResultData objects are handled here; other bus values,
                                   // such as the install refresh tag, fall through untouched.
                                   if (o instanceof ResultData) {
                                       ResultData data = (ResultData) o;
                                       int resultCode = data.getResultCode();
                                       int requestCode = data.getRequestCode();
                                       int intentResult = 0;
                                       Intent resultData = data.getData();

                                       // Request code 11 is used when opening the player; its
                                       // result is ignored.
                                       if (requestCode == 11) {

                                       } else if (requestCode == 15) {
                                           // Request code 15 is used by every install card in this
                                           // class. Result 15 asks the install screen to refresh,
                                           // and VOICE_RESULT_OK starts a LAN rescan with a list reload.
                                           if (15 == resultCode) {
                                               FApplication.getInstance().postEvent(InstallCameraFragment.installMiniTag);
                                           }
                                           if (resultCode == LVAPIConstant.VOICE_RESULT_OK) {
                                               rescanCameras();
                                           }
                                       } else if(requestCode == 10) {

                                           // Request code 10 carries the outcome of network
                                           // configuration as intent extras; resultMessage stays
                                           // null on success, and intentResult 1 sends the user to
                                           // the reboot notice instead of a toast.
                                           String resultMessage = null;
                                           intentResult = 0;

                                           // If AP-not-found or any cancel flag is set, the event
                                           // ends here with no message and no bind attempt.
                                           if (resultData.getBooleanExtra("camera_ap_not_found", false)) {

                                           } else if (resultData.getBooleanExtra("camera_select_canceled", false)
                                                   || resultData.getBooleanExtra("switch_camera_network_canceled", false)
                                                   || resultData.getBooleanExtra("camera_config_canceled", false)) {
                                           } else {
                                               // Failure flags are tested in a fixed order and the
                                               // first match picks the message. Example:
                                               // config_success false with no flags and no setwifi
                                               // code gives getIntExtra 0, which is not 200, so the
                                               // message carries error code 0 and intentResult
                                               // becomes 1.
                                               if (resultData.getBooleanExtra("camera_config_success", false) == false) {
                                                   if (resultData.getBooleanExtra("camera_ap_not_found", false)) {
                                                       resultMessage = "\u672a\u80fd\u53d1\u73b0\u6444\u50cf\u673a\u7684AP\u7f51\u7edc\uff0c\u60a8\u53ef\u91cd\u65b0\u542f\u52a8\u6444\u50cf\u673a\u518d\u6b21\u5c1d\u8bd5";
                                                       intentResult = 1;
                                                   } else if (resultData.getBooleanExtra("switch_to_camera_timeout", false)) {
                                                       resultMessage = "\u65e0\u6cd5\u63a5\u5165\u6444\u50cf\u673a\u6240\u5728\u7f51\u7edc\uff0c\u60a8\u53ef\u91cd\u65b0\u542f\u52a8\u6444\u50cf\u673a\u518d\u6b21\u5c1d\u8bd5";
                                                       intentResult = 1;
                                                   } else if (resultData.getBooleanExtra("camera_discover_failed", false)) {
                                                       resultMessage = "\u5728\u6444\u50cf\u673a\u7f51\u7edc\u4e2d\u65e0\u6cd5\u53d1\u73b0\u6444\u50cf\u673a\uff0c\u60a8\u53ef\u91cd\u65b0\u542f\u52a8\u6444\u50cf\u673a\u518d\u6b21\u5c1d\u8bd5";
                                                       intentResult = 1;
                                                   } else if (resultData.getIntExtra("camera_setwifi_result_code", 0) != 200) {
                                                       // A setwifi code of 400 gets its own text; any other
                                                       // non-200 code is appended to a generic text.
                                                       if (resultData.getIntExtra("camera_setwifi_result_code", 0) == 400) {
                                                           resultMessage = "\u8be5\u6444\u50cf\u673a\u5df2\u7ecf\u4f7f\u7528\u5176\u5b83\u7528\u6237\u8d26\u53f7\u8fdb\u884c\u8fc7\u672a\u6210\u529f\u7684\u5b89\u88c5\u64cd\u4f5c\uff0c\u8bf7\u5148\u91cd\u7f6e\u6444\u50cf\u673a\u518d\u8fdb\u884c\u5b89\u88c5\u64cd\u4f5c";
                                                       } else {
                                                           resultMessage = "\u914d\u7f6e\u6444\u50cf\u673a\u8fde\u63a5\u7f51\u7edc\u5931\u8d25\uff0c\u9519\u8bef\u4ee3\u7801\uff1a" + resultData.getIntExtra("camera_setwifi_result_code", 0);
                                                       }
                                                       intentResult = 1;
                                                   } else if (resultData.getBooleanExtra("camera_setwifi_failed", false)) {
                                                       resultMessage = "\u914d\u7f6e\u6444\u50cf\u673a\u8fde\u63a5\u4e92\u8054\u7f51\u6240\u9700\u7684\u7f51\u7edc\u914d\u7f6e\u4fe1\u606f\u5931\u8d25\uff0c\u60a8\u53ef\u91cd\u65b0\u542f\u52a8\u6444\u50cf\u673a\u518d\u6b21\u5c1d\u8bd5";
                                                       intentResult = 1;
                                                   } else if (resultData.getBooleanExtra("switch_to_mobile_timeout", false)) {
                                                       resultMessage = "\u6062\u590d\u624b\u673a\u4e0e\u770b\u5bb6\u5b9d\u540e\u53f0\u670d\u52a1\u8fde\u63a5\u6240\u9700\u7684\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u7cfb\u7edf\u8bbe\u7f6e\u662f\u5426\u6b63\u786e";
                                                   }
                                               }
                                               // Null here means either config_success was true, or
                                               // it was false with setwifi code 200 and none of the
                                               // failure flags set.
                                               if (resultMessage == null) {
                                                   pendingMac = resultData.getStringExtra("camera_mac_address");
                                                   pendingName = resultData.getStringExtra("camera_name");
                                                   // The pending MAC and name are saved so the
                                                   // camera-info polling in handleCameraInfo can tell
                                                   // whether a bind is still wanted.
                                                   if (ApiClient.getSettings(getActivity()) != null) {
                                                       ApiClient.getSettings(getActivity()).edit().putString(pendingIdKey, pendingMac).commit();
                                                       ApiClient.getSettings(getActivity()).edit().putString(pendingNameKey, pendingName).commit();
                                                   }
                                                   if(bindDialog == null) {
                                                       bindDialog = new MessageDialog(getActivity(), true);
                                                   }
                                                   bindDialog.setMessage("\u7b49\u5f85\u6444\u50cf\u673a\u4e0a\u7ebf,2\u5206\u949f\u5de6\u53f3,\u8bf7\u7a0d\u5019");
                                                   // Cancel stops the timeout (102) and the countdown
                                                   // (105), then goToRebootNotice clears the pending
                                                   // keys, which stops further polling.
                                                   bindDialog.setSingleButton("\u53d6\u6d88", new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View v) {
                                                           handler.removeMessages(102);
                                                           handler.removeMessages(105);
                                                           goToRebootNotice();
                                                       }
                                                   });
                                                   bindDialog.show();
                                                   // 119 shows as "01:59" on the first tick; 105 starts
                                                   // the once-a-second countdown, and 104 fires
                                                   // retryBind after one second, which sends the first
                                                   // camera-info request and arms the 120-second
                                                   // timeout.
                                                   countdown = 119;
                                                   handler.sendEmptyMessageDelayed(105, 1000);
                                                   handler.sendEmptyMessageDelayed(104, 1000);
                                               } else {
                                                   if (intentResult == 1) {
                                                       Intent intent = new Intent(getActivity(), LVRebootCameraNotificationActivity.class);
                                                       startActivity(intent);
                                                   } else {
                                                       ToastUtil.show(getActivity(), resultMessage);
                                                   }
                                               }
                                           }
                                       } else if (requestCode == 14 || requestCode == 13){
                                           // A zero result for request code 14 or 13 cancels that
                                           // code's timer, clears the pending bind keys and opens
                                           // the reboot notice.
                                           if(resultCode == 0){
                                               if(requestCode == 14)
                                                   handler.removeMessages(102);
                                               else
                                                   handler.removeMessages(103);
                                               if (ApiClient.getSettings(getActivity()) != null) {
                                                   ApiClient.getSettings(getActivity()).edit().putString(pendingIdKey, "").commit();
                                                   ApiClient.getSettings(getActivity()).edit().putString(pendingNameKey, "").commit();
                                               }

                                               Intent intent = new Intent(getActivity(), LVRebootCameraNotificationActivity.class);
                                               startActivity(intent);
                                           }

                                       }
                                   }
                               }
                           }, new Action1() {
                               @Override
                               public void call(Object o) {
                                   handleError((Throwable) o);
                               }

                               // Bus errors are only logged; once the error callback runs, this
                               // subscription delivers no more events.
                               public void handleError(Throwable error) {
                                   LogUtil.info("bus", null == error ? "null" : error.getLocalizedMessage());
                               }

                           }
                );
    }

    @Override
    public int getLayoutId() {
        // BaseFragment inflates this layout in its onCreateView.
        return R.layout.camera_private;
    }


    /**
     * Clearing both pending keys to "" makes handleCameraInfo's retry path stop resending info
     * requests, then the reboot notice opens.
     */
    private void goToRebootNotice() {
        if (ApiClient.getSettings(getActivity()) != null) {
            ApiClient.getSettings(getActivity()).edit().putString(pendingIdKey, "").commit();
            ApiClient.getSettings(getActivity()).edit().putString(pendingNameKey, "").commit();
        }
        Intent intent = new Intent(getActivity(), LVRebootCameraNotificationActivity.class);
        startActivity(intent);
    }


    /**
     * Asks the server about a camera by MAC. The response id 1047 routes the answer to
     * handleCameraInfo, and mac, name and silent ride along so a retry can be rebuilt from the
     * response alone.
     */
    private void requestCameraInfo(String pendingId, String cameraName, boolean silent) {
        CameraInfoRequest cameraInfoRequest = new CameraInfoRequest(null, pendingId);
        HttpResponse2 httpResponse2 = new HttpResponse2(1047);
        httpResponse2.putStringParam("mac", pendingId);
        httpResponse2.putStringParam("camera_name", cameraName);
        // Stored as 1 or 0; the handlers test silent against 0 to decide whether the bind dialog
        // and toasts are touched.
        httpResponse2.putIntParam("silent", silent ? 1 : 0);

        ApiClient.sendRequestWithAuth(
                handler,
                cameraInfoRequest,
                httpResponse2);

        // Each call queues another 120 000 ms timeout (102); every removeMessages(102) clears all
        // of them together.
        handler.sendEmptyMessageDelayed(102, 1000 * 120);
        LogUtil.debug("camera_binding", "start to send get camera info request");
    }


    public void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Returns when either the handler field or the activity is gone, so a message
                // that arrives after onDestroyView is dropped.
                if (handler == null || (getActivity() == null)) {
                    return;
                }
                // Cases 1004, 1006, 1007, 1018, 1020, 1047, 1098, 1102 and 1125 match
                // HttpResponse2 ids built in this class; the other codes are timers posted here or
                // messages from other senders holding this handler.
                switch (msg.what) {

                    case 100:
                        showStreamError();
                        break;

                    case 101: {
                        openCameraSettings(msg);
                        break;
                    }

                    case 102:
                        cancelBindTimeout();
                        break;

                    case 103:
                        noOp();
                        break;

                    case 104: {
                        retryBind();
                        break;
                    }

                    case 105: {
                        updateCountdown();
                        break;
                    }

                    case 106:
                        handleSettingsResponse(msg);
                        break;

                    // Posted by the format thread when the camera answers with result_code "2000";
                    // reloads the list so storage status is refreshed.
                    case 107: {

                        formatting = false;
                        ToastUtil.show(getActivity(), "\u521d\u59cb\u5316\u6210\u529f\uff0c\u5b58\u50a8\u5361\u5df2\u5c31\u7eea\u3002");
                        requestCameraList(0, 10);
                        break;
                    }
                    // Posted by the format thread on any other result, a null reply or a JSON
                    // error; only the flag and a toast change.
                    case 108: {
                        formatting = false;
                        ToastUtil.show(getActivity(), "\u5b58\u50a8\u5361\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bbe\u5907\u81ea\u52a8\u91cd\u542f\u540e\u5c06\u518d\u6b21\u521d\u59cb\u5316\u5b58\u50a8\u5361\uff0c\u8bf7\u5728\u8bbe\u5907\u4e0a\u7ebf\u540e\u518d\u68c0\u6d4b!");
                        break;
                    }

                    case 109: {
                        confirmDeleteCamera(msg);
                        break;
                    }

                    case 1004:
                        handleCameraList(msg);
                        break;

                    case 1006:
                        handleBindResult(msg);
                        break;

                    case 1007:
                        LogUtil.verbose("cycle:" , "PrivateCamerasFragment: API_DAMGetRealtimeStreamAddrResponse");
                        try {
                            handleStreamAddress(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 1010: {
                        openRenameCamera(msg);
                        break;
                    }

                    case 1018: {
                        handleDeleteResult(msg);
                        break;
                    }

                    case 1020:
                        handleSetupResult(msg);
                        break;

                    case 1047:
                        handleCameraInfo(msg);
                        break;

                    case 1056: {
                        startLivePlayer(msg);
                        break;
                    }

                    case 1098: {
                        handleBannerResponse(msg);
                        break;
                    }
                    case 1102: {
                        onBannerClickResult(msg);
                        break;
                    }

                    case 1125: {
                        requestCameraList(0, 10);
                        break;
                    }

                    case 3006: {
                        confirmUnbind(msg);
                        break;
                    }

                    case 3007: {
                        updateItemPosition(msg);
                        break;
                    }

                    case 3008: {
                        confirmQuitShare(msg);
                        break;
                    }

                    // Builds the player intent from the message bundle; with b_play_clip set, the
                    // whole bundle is copied after the explicit extras, so a same-named bundle key
                    // replaces the value set above, including key_see_from.
                    case 3012: {
                        Bundle bundle = msg.getData();
                        Intent intent = new Intent(getActivity(), LVZebraPlayerActivity.class);
                        intent.putExtra("camera_version_key",bundle.getString("camera_version_key"));
                        intent.putExtra("camera_id", bundle.getString("camera_id"));
                        intent.putExtra("camera_name", bundle.getString("camera_name"));
                        intent.putExtra("key_see_from", "1");
                        intent.putExtra("shared_camera", bundle.getInt("shared_camera"));
                        intent.putExtra("left_day", bundle.getString("left_day"));
                        intent.putExtra("localip", bundle.getString("localip"));
                        intent.putExtra("camera_online", bundle.getBoolean("camera_online"));
                        intent.putExtra("sdcard_status", bundle.getString("sdcard_status"));
                        if (bundle.getBoolean("b_play_clip", false)) {
                            intent.putExtras(bundle);
                        }
                        startActivityForResult(intent,11);
                        break;
                    }

                    case 3017: {
                        requestCameraDetail(msg);
                        break;
                    }

                    case 3018:
                        showRebootNotice();
                        break;

                    // Unknown codes are ignored.
                    default: {
                    }
                }
            }
        };
    }

    /**
     * Formats the remaining seconds as mm:ss for values from 0 to 119. Example: 119 gives "01:59",
     * 65 gives "01:05", 9 gives "00:09". It reschedules itself every second until message 105 is
     * removed.
     */
    private void updateCountdown() {
        String time = countdown >= 60 ? "01:" + ((countdown -60) >= 10 ? String.valueOf(countdown - 60) : "0" + String.valueOf(countdown - 60 )) : "00:" + (countdown >= 10 ? String.valueOf(countdown) : ("0" + String.valueOf(countdown)));
        bindDialog.setMessage("\u7b49\u5f85\u6444\u50cf\u673a\u4e0a\u7ebf,2\u5206\u949f\u5de6\u53f3,\u8bf7\u7a0d\u5019\n" + time);
        countdown--;
        handler.sendEmptyMessageDelayed(105, 1000);
    }


    /**
     * Non-silent, so server failures show in the bind dialog instead of being retried quietly.
     */
    private void retryBind() {
        requestCameraInfo(pendingMac, pendingName, false);
    }

    private void noOp() {
    }


    /**
     * Runs when the 120-second timeout fires: it stops the ticking, closes the dialog and opens
     * the reboot notice, which also clears the pending keys.
     */
    private void cancelBindTimeout() {
        handler.removeMessages(105);
        bindDialog.dismiss();
        goToRebootNotice();
    }


    /**
     * Decides the next bind step from the camera-info reply. Silent HTTP failures and offline
     * cameras throw into the catch, which polls again every 3 s while the pending key is set. An
     * unknown camera shows a toast, a camera initialised by another owner ends the flow, and an
     * online camera of this owner, or one initialised by this owner, triggers one bind request.
     */
    private void handleCameraInfo(Message msg) {

        LogUtil.debug("camera_binding", "get response for camera info request");
        HttpResponse2 httpResponse2 = (HttpResponse2) msg.obj;

        try {
            // arg1 is the HTTP status and arg2 the API result code, as the log texts beside each
            // test show.
            if (msg.arg1 != 200) {
                LogUtil.debug("camera_binding", "msg.arg1 != LVAPIConstant.HTTPCode_OK");
                // Silent requests do not touch the dialog; throwing routes them into the retry in
                // the catch block.
                if (httpResponse2.getIntParam("silent") != 0) {
                    throw new Exception("lelink server unreachable");
                } else {
                    // Non-silent HTTP failures are final: the dialog shows an error with an OK
                    // button and both timers stop, with no retry.
                    bindDialog.setMessage("\u65e0\u6cd5\u8fde\u63a5\u770b\u5bb6\u5b9d\u540e\u53f0\u670d\u52a1\u5b8c\u6210\u6444\u50cf\u673a\u5b89\u88c5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u518d\u91cd\u65b0\u5b89\u88c5");
                    bindDialog.setSingleButton("\u786e\u5b9a", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handler.removeMessages(102);
                            handler.removeMessages(105);
                            goToRebootNotice();
                        }
                    });
                    handler.removeMessages(102);
                    handler.removeMessages(105);
                }
            } else {

                if (msg.arg2 != 2000) {
                    LogUtil.debug("camera_binding", "msg.arg2 != LVAPIConstant.ErrorCode_Success");

                    bindDialog.dismiss();
                    ToastUtil.show(getActivity(), getString(R.string.camera_not_registed));
                    handler.removeMessages(102);
                    handler.removeMessages(105);

                } else {
                    // A reply holding a "cameras" field is treated like an unknown camera and ends
                    // the flow.
                    if (httpResponse2.getJson().has("cameras")) {
                        bindDialog.dismiss();
                        ToastUtil.show(getActivity(), getString(R.string.camera_not_registed));
                        handler.removeMessages(102);
                        handler.removeMessages(105);
                        return;
                    }
                    JSONObject camera = httpResponse2.getJson().getJSONObject("camera");
                    LogUtil.debug("CamerasFragment", "get camera info response with online status : " + camera.getString("is_online") + " init_status : " + camera.getInt("init_status"));
                    // Owner is compared with the stored user_id, which defaults to "" when
                    // missing. Init status 3 with another owner clears the pending keys, so
                    // polling stops; only non-silent runs open the notice with reason 1.
                    if (camera.getInt("init_status") == 3 && !camera.getString("owner").equals(ApiClient.getSettings(getActivity()).getString("user_id", ""))) {
                        handler.removeMessages(102);
                        handler.removeMessages(105);

                        if (ApiClient.getSettings(getActivity()) != null) {
                            ApiClient.getSettings(getActivity()).edit().putString(pendingIdKey, "").commit();
                            ApiClient.getSettings(getActivity()).edit().putString(pendingNameKey, "").commit();
                        }
                        if (httpResponse2.getIntParam("silent") == 0) {
                            bindDialog.dismiss();
                            Intent intent = new Intent(getActivity(), LVRebootCameraNotificationActivity.class);
                            intent.putExtra("reason", 1);
                            startActivity(intent);
                        }
                    } else if ((camera.getString("is_online").toUpperCase().contains("Y") && (camera.getInt("init_status") == 2) && (camera.getString("owner").equals(ApiClient.getSettings(getActivity()).getString("user_id", ""))))||(camera.getInt("init_status") == 3 && camera.getString("owner").equals(ApiClient.getSettings(getActivity()).getString("user_id", "") ))) {
                        if (httpResponse2.getIntParam("silent") == 0) {
                            bindDialog.setMessage("\u6444\u50cf\u673a\u4e0a\u7ebf\uff0c\u7ed1\u5b9a\u8fc7\u7a0b\u4e2d,\u8bf7\u7a0d\u5019...");
                        }
                        handler.removeMessages(102);
                        handler.removeMessages(105);

                        // Polling can deliver more than one matching reply; the flag lets only the
                        // first send a bind, and handleBindResult resets it.
                        if (!binding) {
                            binding = true;
                            CameraBindRequest2 cameraBindRequest = new CameraBindRequest2(httpResponse2.getStringParam("camera_name"), camera.getString("mac"));
                            // Response id 1006 routes to handleBindResult; camera_id and silent
                            // are carried over so the result handler knows whether to touch the
                            // dialog.
                            HttpResponse2 bindResponse2 = new HttpResponse2(1006);
                            bindResponse2.putStringParam("camera_id", camera.getString("camera_id"));
                            bindResponse2.putIntParam("silent", httpResponse2.getIntParam("silent"));
                            ApiClient.sendRequestWithAuth(handler, cameraBindRequest, bindResponse2);
                        }
                    } else {
                        throw new Exception("camera offline");
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.debug("camera_binding", " handle get camera info response with exception " + e.toString());

            // "pendingBindCameraId" is the same key as pendingIdKey. Once a bind succeeds, is
            // cancelled or times out, the key is "" and polling stops.
            String pendingBindCameraId =ApiClient.getSettings(getActivity()).getString("pendingBindCameraId", "");
            if (!pendingBindCameraId.equals("")) {
                CameraInfoRequest cameraInfoRequest = new CameraInfoRequest(null, httpResponse2.getStringParam("mac"));
                HttpResponse2 httpResponse22 = new HttpResponse2(1047);
                httpResponse22.putStringParam("mac", httpResponse2.getStringParam("mac"));
                httpResponse22.putStringParam("camera_name", httpResponse2.getStringParam("camera_name"));
                httpResponse22.putIntParam("silent", httpResponse2.getIntParam("silent"));

                // Resent after 3000 ms without arming a new timeout, so the 120-second deadline
                // from the first request still ends the polling.
                ApiClient.sendRequestDelayed(
                        handler,
                        cameraInfoRequest,
                        httpResponse22,
                        3000);
            }
            e.printStackTrace();
        }
    }



    /**
     * Removes any queued detail request (3017) before opening the notice.
     */
    private void showRebootNotice() {
        handler.removeMessages(3017);
        Intent unavailableIntent = new Intent(getActivity(), LVRebootCameraNotificationActivity.class);
        startActivity(unavailableIntent);
    }


    /**
     * The camera id comes in msg.obj as a String and is sent with response id 1013.
     */
    private void requestCameraDetail(Message msg) {
        CameraInfoRequest cameraInfoRequest = new CameraInfoRequest((String) msg.obj);
        HttpResponse2 httpResponse2 = new HttpResponse2(1013);
        httpResponse2.putStringParam("camera_id", (String) msg.obj);

        ApiClient.sendRequestWithAuth(
                handler,
                cameraInfoRequest,
                httpResponse2);
    }

    /**
     * Copies name, id, type and version from the message bundle into the settings screen, opened
     * with request code 12.
     */
    private void openCameraSettings(Message msg) {
        Intent intent = null;
        intent = new Intent(getActivity(), LCNewCameraSettingActivity.class);

        intent.putExtra("camera_name", msg.getData().getString("camera_name"));
        intent.putExtra("camera_id", msg.getData().getString("camera_id"));
        intent.putExtra("camera_type_id", msg.getData().getString("camera_type_id"));
        intent.putExtra("camera_version_key", msg.getData().getString("camera_version_key"));
        startActivityForResult(intent,12);
    }

    private void openRenameCamera(Message msg) {
        Intent intent = null;
        intent = new Intent(getActivity(), SetCameraNameActivity.class);

        intent.putExtra("camera_name", msg.getData().getString("camera_name"));
        intent.putExtra("camera_id", msg.getData().getString("camera_id"));
        intent.putExtra("camera_type_id", msg.getData().getString("camera_type_id"));
        startActivityForResult(intent, 1010);
    }

    /**
     * The id goes into a field, not a captured local, so the confirm listener reads whatever id
     * was stored last. The delete response id 1125 reloads the list whatever the result.
     */
    private void confirmDeleteCamera(Message msg) {
        this.deleteCameraId = msg.getData().getString("camera_id");
        MessageDialog delDialog = new MessageDialog(getActivity());
        delDialog.setMessage("\u60a8\u786e\u5b9a\u8981\u5220\u9664\u8be5\u5206\u4eab\u7684\u6444\u50cf\u673a\u5417");
        delDialog.setTwoButtonsAutoDismiss("\u786e\u5b9a", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteCameraRequest cameraRequest = new DeleteCameraRequest(
                        deleteCameraId
                );
                HttpResponse2 httpResponse2 = new HttpResponse2(
                        1125, 1);

                ApiClient.sendRequestWithAuth(handler, cameraRequest,
                        httpResponse2);
            }
        }, "\u53d6\u6d88", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        delDialog.show();
    }



    /**
     * The toast shows once per attempt because the flag is cleared before it.
     */
    private void showStreamError() {
        if (streamConnecting) {
            streamConnecting = false;
            ToastUtil.show(getActivity(), "\u672a\u80fd\u6210\u529f\u8fde\u63a5\u5b9e\u65f6\u89c6\u9891\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
        }
    }

    /**
     * Resets binding first so a later info reply can bind again. On success both silent and
     * non-silent runs clear the pending keys, reload the list and broadcast a refresh; only
     * non-silent runs also show the success toast and start a LAN scan.
     */
    private void handleBindResult(Message msg) {
        binding = false;
        HttpResponse2 httpResponse2 = (HttpResponse2) msg.obj;
        if (httpResponse2.getIntParam("silent") == 0) {
            bindDialog.dismiss();
        }

        if (msg.arg1 == 200) {
            if (msg.arg2 == 2000) {
                if(httpResponse2.getIntParam("silent") == 0) {
                    // The background task reloads the list and waits 2 s, so the toast and LAN
                    // scan in onPostExecute come after the reload has been sent.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                requestCameraList(0, 10);
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            if (cameraCount == 1) {
                            }
                            ToastUtil.show(getActivity(), "\u8bbe\u5907\u7ed1\u5b9a\u6210\u529f\uff0c\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u6309\u94ae\uff0c\u8fdb\u5165\u6444\u50cf\u673a\u5217\u8868!");
                            // The local IP, or the broadcast address when Wi-Fi has none, is where
                            // the camera scan is sent.
                            String localip = getLocalIp();
                            if (ApiClient.getSettings(getActivity()) != null) {
                                String userId = ApiClient.getSettings(getActivity()).getString("user_id", "");
                                BroadcastCameraIP.getInstance().GloablScanCamera(userId, localip);
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }
                    }.execute();
                }

                if (ApiClient.getSettings(getActivity()) != null) {
                    ApiClient.getSettings(getActivity()).edit().putString(pendingIdKey, "").commit();
                    ApiClient.getSettings(getActivity()).edit().putString(pendingNameKey, "").commit();
                }
                requestCameraList(0, 10);
                // Asks another receiver to refresh, identified by fragment_id 3.
                Intent intent = new Intent("lelink2.refresh");
                intent.putExtra("fragment_id", 3);
                getActivity().sendBroadcast(intent);
            } else {
                // For result code 4020 the server's own "msg" text is shown when present; any
                // other failed result code opens the reboot notice.
                if (msg.arg2 == 4020) {
                    if (httpResponse2.getJson() != null && httpResponse2.getJson().has("msg")) {
                        try {
                            ToastUtil.show(getActivity(), httpResponse2.getJson().getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        ToastUtil.show(getActivity(), ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
                }else{
                    Intent intent = new Intent(getActivity(), LVRebootCameraNotificationActivity.class);
                    startActivity(intent);
                }
            }
        } else {
            // HTTP failures only toast in non-silent runs.
            if (httpResponse2.getIntParam("silent") == 0) {
                ToastUtil.show(getActivity(), ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
            }
        }
    }

    /**
     * Both listeners share one dialog. setDialog must run before the dialog is shown, because each
     * listener dismisses through it. Confirm leads to cancelShare, whose response 1020 reloads the
     * list.
     */
    private void confirmQuitShare(Message msg) {
        String cameraId = (String) msg.obj;
        QuitShareClickListener confirmQuitShare = new QuitShareClickListener(true, cameraId);
        QuitShareClickListener cancelQuitShare = new QuitShareClickListener(false, cameraId);
        MessageDialog unbindDialog = new MessageDialog(getActivity());
        confirmQuitShare.setDialog(unbindDialog);
        cancelQuitShare.setDialog(unbindDialog);

        unbindDialog.setTitle(R.string.confirm_quit_camera_share);
        unbindDialog.setMessageResource(R.string.confirm_quit_camera_share_hint);
        unbindDialog.setTwoButtons("\u786e\u5b9a", confirmQuitShare, "\u53d6\u6d88", cancelQuitShare);
        unbindDialog.show();
    }

    /**
     * Sends a like request for the camera in msg.obj; the list position from arg1 rides along as
     * item_position under response id 1019.
     */
    private void updateItemPosition(Message msg) {
        String cameraId = (String) msg.obj;
        int position = msg.arg1;
        CameraLikeRequest cameraLikeRequest = new CameraLikeRequest(
                cameraId);
        HttpResponse2 response2 = new HttpResponse2(
                1019);
        response2.putIntParam("item_position", position);
        ApiClient.sendRequestWithAuth(handler, cameraLikeRequest,
                response2);
    }

    /**
     * Same pattern as confirmQuitShare; confirm calls unbindCamera, whose response 1018 goes to
     * handleDeleteResult.
     */
    private void confirmUnbind(Message msg) {
        String cameraId = (String) msg.obj;
        UnbindClickListener confirmUnbind = new UnbindClickListener(true, cameraId);
        UnbindClickListener cancelUnbind = new UnbindClickListener(false, cameraId);
        MessageDialog unbindDialog = new MessageDialog(getActivity());
        confirmUnbind.setDialog(unbindDialog);
        cancelUnbind.setDialog(unbindDialog);

        unbindDialog.setMessageLeftAligned(getString(R.string.confirm_unbind_camera_hint));
        unbindDialog.setTwoButtons("\u786e\u5b9a", confirmUnbind, "\u53d6\u6d88", cancelUnbind);
        unbindDialog.show();
    }

    private void unbindCamera(String cameraId) {
        CameraUnbindRequest unbindRequest = new CameraUnbindRequest(cameraId);
        HttpResponse2 httpResponse2 = new HttpResponse2(1018, 1);
        httpResponse2.putStringParam("camera_id", cameraId);
        ApiClient.sendRequestWithAuth(handler, unbindRequest, httpResponse2);
    }

    /**
     * On a valid response, reloads the list and broadcasts refresh requests for fragment ids 3 and
     * 5; otherwise shows the mapped error.
     */
    private void handleDeleteResult(Message msg) {
        if (LVBaseActivity.validAPIResponseMessage(msg)) {
            requestCameraList(0, 10);
            Intent intent = new Intent("lelink2.refresh");
            intent.putExtra("fragment_id", 3);
            getActivity().sendBroadcast(intent);
            Intent intent2 = new Intent("lelink2.refresh");
            intent2.putExtra("fragment_id", 5);
            getActivity().sendBroadcast(intent2);
        } else {
            ToastUtil.show(getActivity(), ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
        }
    }

    /**
     * Handles stream-address replies only while streamConnecting is true. Result 2000 opens the
     * player with the stream URL, 4040 asks for a live init and loops back here, and any other
     * result or HTTP failure shows an error. Each path except a successful player launch posts the
     * adapter's done event.
     */
    private void handleStreamAddress(Message msg) throws JSONException {
        if (!streamConnecting) {
            FApplication.getInstance().postEvent(LVCamerasListAdapter.gotoPlayerDoneAction);
        } else {
            if (msg.arg1 == 200) {
                if (msg.arg2 == 2000 || msg.arg2 == 4040) {
                    HttpResponse2 httpResponse2 = (HttpResponse2) msg.obj;
                    if (msg.arg2 != 4040) {
                        streamConnecting = false;
                        handler.removeMessages(100);
                        try {
                            LogUtil.verbose("cycle:", "PrivateCamerasFragment: API_DAMGetRealtimeStreamAddrResponse2");
                           Intent intent = new Intent(getActivity(), LVZebraPlayerActivity.class);
                           // Response extras are copied first, so the explicit extras below
                           // replace any keys of the same name.
                           intent.putExtras(httpResponse2.getExtras());
                           intent.putExtra("camerasSelectorIndex", cameraIndex);
                            intent.putExtra("category", category);
                           intent.putExtra("camera_version_key", cameraVersionKey);
                           intent.putExtra("camera_id", httpResponse2.getStringParam("camera_id"));
                           intent.putExtra("camera_name", httpResponse2.getStringParam("camera_name"));
                           intent.putExtra("key_see_from", "1");
                           intent.putExtra("rtsp_url", httpResponse2.getJson().getString("stream_url"));
                           intent.putExtra("public_camera", httpResponse2.getIntParam("public_camera"));
                           intent.putExtra("shared_camera", httpResponse2.getIntParam("shared_camera"));
                           intent.putExtra("dvr_config", httpResponse2.getStringParam("dvr_config"));
                           intent.putExtra("left_day", httpResponse2.getStringParam("left_day"));
                           intent.putExtra("localip", httpResponse2.getStringParam("localip"));
                            intent.putExtra("motion_record", httpResponse2.getIntParam("motion_record"));
                            intent.putExtra("alarm_switch", httpResponse2.getIntParam("alarm_switch"));
                            startActivityForResult(intent, 11);
                        } catch (Exception error) {
                            FApplication.getInstance().postEvent(LVCamerasListAdapter.gotoPlayerDoneAction);
                        }
                    } else {

                        // Requests live init at "800p" on the same stream server; its response
                        // reuses id 1007, so the reply comes back into this method after the 2000
                        // ms delay.
                        LiveInitRequest liveInitRequest = new LiveInitRequest(httpResponse2.getStringParam("camera_id"), httpResponse2.getStringParam("live_stream_server"), "800p");
                        HttpResponse2 response2 = new HttpResponse2(1007, 1);

                        response2.setExtras(httpResponse2.getExtras());
                        response2.putStringParam("camera_id", httpResponse2.getStringParam("camera_id"));
                        response2.putStringParam("camera_name", httpResponse2.getStringParam("camera_name"));
                        response2.putStringParam("live_stream_server", httpResponse2.getStringParam("live_stream_server"));
                        response2.putIntParam("public_camera", httpResponse2.getIntParam("public_camera"));
                        response2.putIntParam("shared_camera", httpResponse2.getIntParam("shared_camera"));
                        response2.putStringParam("dvr_config", httpResponse2.getStringParam("dvr_config"));
                        response2.putStringParam("left_day", httpResponse2.getStringParam("left_day"));
                        response2.putStringParam("localip", httpResponse2.getStringParam("localip"));

                        ApiClient.sendRequestDelayed(handler, liveInitRequest, response2, 2000);
                        FApplication.getInstance().postEvent(LVCamerasListAdapter.gotoPlayerDoneAction);
                    }
                } else {
                    streamConnecting = false;
                    handler.removeMessages(100);
                    ToastUtil.show(getActivity(), ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
                    FApplication.getInstance().postEvent(LVCamerasListAdapter.gotoPlayerDoneAction);
                }
            } else {
                streamConnecting = false;
                handler.removeMessages(100);
                ToastUtil.show(getActivity(), ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
                FApplication.getInstance().postEvent(LVCamerasListAdapter.gotoPlayerDoneAction);
            }
        }
    }

    /**
     * Receives the share-quit response (1020): on success the list is reloaded, otherwise the
     * mapped error is shown.
     */
    private void handleSetupResult(Message msg) {
        if (msg.arg1 == 200) {
            if (msg.arg2 == 2000) {
                requestCameraList(0, 10);
            } else {
                ToastUtil.show(getActivity(), ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
            }
        } else {
            ToastUtil.show(getActivity(), ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
        }
    }


    /**
     * Stores the bundle's version key in the field before startZebraPlayer reads it.
     */
    private void startLivePlayer(Message msg) {
        String localip = (String) msg.getData().get("localip");
        cameraVersionKey = msg.getData().getString("camera_version_key");
        startZebraPlayer(localip,
                (String) msg.getData().get("camera_id"),
                (String) msg.getData().get("camera_name"),
                msg.getData().getString("dvr_config")
                , msg.getData().getString("left_day")
                , msg.getData());
    }

    /**
     * Replaces or appends adapter items from the "cameras" array, then stores each camera's
     * storage, card, days-left, info status, version and type in settings keyed by its camera id.
     */
    private void handleCameraList(Message msg) {
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            HttpResponse2 httpResponse2 = (HttpResponse2) msg.obj;
            try {
                cameraArray = httpResponse2.getJson().getJSONArray("cameras");

                // pageOffset 0 means a refresh, so the list is replaced; any other value appends
                // the page.
                if(pageOffset == 0) {
                    cameraAdapter.setCameraList(cameraArray);
                } else {
                    cameraAdapter.appendCameras(cameraArray);
                }
                cameraAdapter.setCameraList(cameraArray);
                 // Counts only the cameras on this page, not the whole adapter.
                 cameraCount = cameraArray.length();

                hasCameras = cameraArray.length() > 0;
                loaded = true;
                // Sets loaded first, so first-run guides can appear if the loader has already
                // reported visible.
                showFirstRunGuides();

                if (hasCameras) {
                    loadUserId();
                    for (int i = 0; i < cameraCount; i++) {
                        currentCameraId = cameraArray.getJSONObject(i).getString("camera_id");

                        String cameraName = cameraArray.getJSONObject(i).getString("camera_name");

                        // Missing sdcard_status is stored as "0" and missing infoStatus as "".
                        String sdcardStatus = cameraArray.getJSONObject(i).has("sdcard_status")
                                ? cameraArray.getJSONObject(i).getString("sdcard_status")
                                : "0";
                        storage = cameraArray.getJSONObject(i).getString("storage");

                        // getString and getJSONObject throw when a camera lacks "storage" or
                        // "left_time"; the catch then shows the loader error and stops the loop,
                        // after the adapter has already received this page.
                        leftDay = cameraArray.getJSONObject(i).getJSONObject("left_time").getString("left_day");

                        String infoStatus = "";

                        if (cameraArray.getJSONObject(i).has("infoStatus")) {
                            infoStatus = cameraArray.getJSONObject(i).getString("infoStatus");
                        }
                        String version = cameraArray.getJSONObject(i).optString("app_version");
                        // Stored under "camera_version_key" plus the camera id, with optString
                        // giving "" when missing.
                        SettingsPrefs.putString("camera_version_key" + currentCameraId, version);

                        if (version != null && version.startsWith("7")) {
                        }


                        JSONObject jsonObject = cameraArray.getJSONObject(i);

                        String supportStorage = jsonObject.optString("supportStorage");
                        String hasStorage = jsonObject.optString("storage");
                        String version2 = jsonObject.optString("app_version");


                        if (supportStorage.equals("0") || supportStorage.equals("1")) {

                        } else if (supportStorage.equals("2")) {
                            if (hasStorage.equals("N")) {

                            }

                        }



                        if (ApiClient.getSettings(getActivity()) != null) {
                            ApiClient.getSettings(getActivity()).edit().putString("sdcard_status" + currentCameraId, sdcardStatus).commit();
                            ApiClient.getSettings(getActivity()).edit().putString("storage" + currentCameraId, storage).commit();
                            ApiClient.getSettings(getActivity()).edit().putString("left_day1" + currentCameraId, leftDay).commit();
                            ApiClient.getSettings(getActivity()).edit().putString("infoStatus" + currentCameraId, infoStatus).commit();
                            // The camera type is saved only when settings are available, like the
                            // other per-camera values.
                            CameraTypePrefs.saveCameraType(getActivity(), currentCameraId, cameraArray.getJSONObject(i).optString("cameraType"));
                        }

                    }


                    cameraAdapter.setCameraList(cameraArray);

                    no_cameras_layout.setVisibility(View.GONE);

                } else {
                    // An empty page shows the install layout.
                    no_cameras_layout.setVisibility(View.VISIBLE);
                    LogUtil.debug("camerasFragment", "hide add camera button ");
                }
            } catch (JSONException e) {
                loaderView.showError(e);

            }
        } else {
            // The first failure retries once silently; later failures toast the mapped result
            // message.
            if (!listFailed) {
                listFailed = true;
                requestCameraList(0,10);
            } else {
                ToastUtil.show(getActivity(), ApiConfig.getResultMessage(msg));
            }
        }
    }

    public String getLocalIp() {

        WifiManager wifiManager = (WifiManager) AppContextHolder.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
        if (ip.equals("0.0.0.0")) ip = "255.255.255.255";
        return ip;
    }

    /**
     * Like the other install card handlers, this switches the shared install step from 4 to 0 and
     * any other value to 3, sets lastTimestamp, and opens setup with request code 15, whose result
     * arrives through the bus subscription.
     */
    @OnClick({R.id.yuntai_sr_install_btn})
    public void onClickYuntaiSrInstall(View v) {
        if (InstallCameraFragment.installStep == 4) {
            InstallCameraFragment.installStep = 0;
        } else {
            InstallCameraFragment.installStep = 3;
        }
        app.lastTimestamp = 1;
        Intent intent = null;
        intent = new Intent(getActivity(), SetupSMFirstStep.class);
        // The same first step as the plain install card, with extra "yuntai_controll_install" set
        // to 1 here and to 0 in the next handler.
        intent.putExtra("yuntai_controll_install", 1);

        startActivityForResult(intent, 15);
    }

    @OnClick({R.id.yuntai_install_btn})
    public void onClickYuntaiInstall(View v) {
        if (InstallCameraFragment.installStep == 4) {
            InstallCameraFragment.installStep = 0;
        } else {
            InstallCameraFragment.installStep = 3;
        }
        app.lastTimestamp = 1;
        Intent intent = null;
        intent = new Intent(getActivity(), SetupSMFirstStep.class);
        intent.putExtra("yuntai_controll_install", 0);
        startActivityForResult(intent, 15);

    }

    @OnClick({R.id.camera_setup_yuyin})
    public void onClickCameraSetupYuyin(View v) {
        if (InstallCameraFragment.installStep == 4) {
            InstallCameraFragment.installStep = 0;
        } else {
            InstallCameraFragment.installStep = 3;
        }
        app.lastTimestamp = 1;
        Intent intent = null;
        intent = new Intent(getActivity(), SetupSMFirstStep.class);
        startActivityForResult(intent, 15);

    }

    /**
     * Opens the power-on confirmation screen instead of the setup first step; the step and
     * timestamp handling is the same as the other cards.
     */
    @OnClick({R.id.camera_setup})
    public void installMini(View v) {
        if (InstallCameraFragment.installStep == 4) {
            InstallCameraFragment.installStep = 0;
        } else {
            InstallCameraFragment.installStep = 3;
        }
        app.lastTimestamp = 1;
        Intent intent = null;
        intent = new Intent(getActivity(), ConfirmPowerOn.class);
        startActivityForResult(intent, 15);
    }

    /**
     * Unlike the other install cards, this one leaves the install step unchanged.
     */
    @OnClick({R.id.camera_tiane})
    public void setCamera_install_2_0(View v) {
        app.lastTimestamp = 1;
        Intent intent = null;
        intent = new Intent(getActivity(), LVSwanFirstStep.class);
        startActivityForResult(intent, 15);
    }


    /**
     * Shows the static guide image when the cloud feature is off, the poster was clicked or there
     * is no guide view; otherwise loads the animated drawable and starts it. A running animation
     * is stopped before the image is switched to static.
     */
    private void updateGuideImage() {
        boolean clickedPoster;
        if (ApiClient.getSettings(getActivity()) != null)
            clickedPoster = ApiClient.getSettings(getActivity()).getBoolean("bClickedPoster",  false);
        else
            clickedPoster = false;

        if (!ApiConfig.cloudEnabled || clickedPoster || guideImage == null) {
            if (animation != null) {
                animation.stop();
            }
            if(guideImage!=null){
                guideImage.setImageResource(R.drawable.head_guide_1);
                guideImage.setVisibility(View.VISIBLE);
            }
        } else {
            guideImage.setVisibility(View.VISIBLE);
            guideImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.head_guide));
            animation = (AnimationDrawable) guideImage.getDrawable();
            animation.start();
        }
    }

    /**
     * Last received page; banner clicks read its first camera to fill the detail screen.
     */
    private JSONArray cameraArray;

    @Override
    public void updateStateView(int position, ImageView ivState, TextView tvStatus) {
    }
    /**
     * Offset and limit are sent as strings, and response id 1004 routes the reply to
     * handleCameraList.
     */
    public void requestCameraList(int offset, int limit) {
        LogUtil.verbose("PrivateCamerasFragment" , "LVGetSelfCamerasRequest getSelfCameras:");
        CameraSelfRequest cameraSelfRequest = new CameraSelfRequest(
                "" + offset, "" + limit);

        HttpResponse2 response2 = new HttpResponse2(
                1004, 1);
        ApiClient.sendRequestWithAuth(handler, cameraSelfRequest,
                response2);
    }

    /**
     * Guides show only when both are true; setLoading sets visible and handleCameraList sets
     * loaded, and each calls showFirstRunGuides, so either order works.
     */
    boolean visible;
    boolean loaded;

    @Override
    public void setLoading(boolean loading) {
        visible = loading;
        showFirstRunGuides();
    }

    /**
     * Each guide page appears once: a settings flag defaulting to true is checked and then written
     * false. With cameras and no "app_is_first_l" flag, pages 3 and 1 can both open in one call;
     * otherwise only page 2 is offered.
     */
    private void showFirstRunGuides() {
        if (visible && loaded) {
            if (!getActivity().isFinishing()) {
                boolean isFirst = SharedPrefsUtils.getBoolean(getActivity(), "sharedPreferences_file", "app_is_first_l", false);
                if (!isFirst && hasCameras) {
                    if (SharedPrefsUtils.getBoolean(getActivity(), "sharedPreferences_file", "camera_share_so_on", true)) {
                        showGuidePage(getActivity(), 3);
                        SharedPrefsUtils.putBoolean(getActivity(), "sharedPreferences_file", "camera_share_so_on", false);
                    }
                    if (SharedPrefsUtils.getBoolean(getActivity(), "sharedPreferences_file", "play_clip_merge", true)) {
                        showGuidePage(getActivity(), 1);
                        SharedPrefsUtils.putBoolean(getActivity(), "sharedPreferences_file", "play_clip_merge", false);
                    }
                } else {
                    if (SharedPrefsUtils.getBoolean(getActivity(), "sharedPreferences_file", "camera_is_install", true)) {
                        showGuidePage(getActivity(), 2);
                        SharedPrefsUtils.putBoolean(getActivity(), "sharedPreferences_file", "camera_is_install", false);
                    }
                }
            }
        }
    }

    /**
     * Inflates the guide layout and shows it at the bottom; flag selects the page inside
     * GuidePopup.
     */
    private void showGuidePage(Context context, int flag) {

        LogUtil.verbose("PrivateCamerasFragment", " openPageViewData " + flag);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_guide_page, null);
        GuidePopup guidePopupWindow = new GuidePopup(context, contentView, new GuidePopup.GuideCallback() {
            @Override
            public void onGuideDismissed() {
            }
        }, flag);

        guidePopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Response id 1020 routes the reply to handleSetupResult.
     */
    private void cancelShare(String cameraId) {
        ShareQuitRequest shareQuitRequest = new ShareQuitRequest(cameraId);
        HttpResponse2 response2 = new HttpResponse2(1020);
        ApiClient.sendRequestWithAuth(handler, shareQuitRequest,
                response2);
    }

    /**
     * Chooses quit-share or unbind texts and listeners from the dialog's extras each time it is
     * shown.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        if (confirmDialog.getBooleanExtra("quitCameraShare")) {
            confirmDialog.setActionResIds(R.string.confirm_quit_camera_share, R.string.confirm_quit_camera_share_hint);
            QuitShareClickListener confirmQuitShare = new QuitShareClickListener(true, confirmDialog.getStringExtra("camera_id"));
            QuitShareClickListener cancelQuitShare = new QuitShareClickListener(false, confirmDialog.getStringExtra("camera_id"));
            confirmDialog.setButtons(confirmQuitShare, cancelQuitShare);

        } else {
            confirmDialog.setActionResIds(R.string.confirm_unbind_camera, R.string.confirm_unbind_camera_hint);
            UnbindClickListener confirmUnbind = new UnbindClickListener(true, confirmDialog.getStringExtra("camera_id"));
            UnbindClickListener cancelUnbind = new UnbindClickListener(false, confirmDialog.getStringExtra("camera_id"));
            confirmDialog.setButtons(confirmUnbind, cancelUnbind);
        }
    }

    /**
     * confirm decides whether a click unbinds; both buttons dismiss the dialog, so setDialog has
     * to be called before either is clicked.
     */
    public class UnbindClickListener implements View.OnClickListener {
        private boolean confirm = false;
        private String cameraId = null;
        private MessageDialog dialog = null;

        public UnbindClickListener(boolean confirm, String cameraId) {
            this.confirm = confirm;
            this.cameraId = cameraId;
        }

        @Override
        public void onClick(View v) {
            if (confirm) {
                unbindCamera(this.cameraId);
            }
            dialog.dismiss();
        }

        public void setDialog(MessageDialog dialog) {
            this.dialog = dialog;
        }
    }

    /**
     * Same shape as UnbindClickListener, but a confirming click calls cancelShare.
     */
    public class QuitShareClickListener implements View.OnClickListener {
        private boolean confirm = false;
        private String cameraId = null;
        private MessageDialog dialog = null;

        public QuitShareClickListener(boolean confirm, String cameraId) {
            this.confirm = confirm;
            this.cameraId = cameraId;
        }

        @Override
        public void onClick(View v) {
            if (confirm) {
                cancelShare(this.cameraId);
            }
            dialog.dismiss();
        }

        public void setDialog(MessageDialog dialog) {
            this.dialog = dialog;
        }
    }

    /**
     * Every resume refreshes the guide image and reloads the first page of cameras.
     */
    @Override
    public void onResume() {
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onResume:0");
        super.onResume();
        updateGuideImage();
        if (pendingInstallRefresh) {
            pendingInstallRefresh = false;
            FApplication.getInstance().postEvent(InstallCameraFragment.installMiniTag);
        }
        requestCameraList(0, 10);
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onResume:1");
    }


    /**
     * Each call passes a new listener to EventRegistry.register, then caches user_id when settings
     * are available.
     */
    public void loadUserId() {
        EventRegistry.register(new RegistryListener() {
            int count = 0;
        });
        if (ApiClient.getSettings(getActivity()) != null)
            userId = ApiClient.getSettings(getActivity()).getString("user_id", "");

    }


    @Deprecated
    public void startZebraPlayer(String localip, String camera_id, String camerName, String dvr_config, String left_day, Bundle msg) {
        String worm_url = "http://" + localip + ":8080/live";
        String rtsp_url = "rtsp://" + localip + "/live";
        Intent intent = new Intent();
        intent.setClass(getActivity(), LVZebraPlayerActivity.class);
        intent.putExtras(msg);
        intent.putExtra("camerasSelectorIndex", cameraIndex);
        intent.putExtra("category", category);
        intent.putExtra("camera_version_key", cameraVersionKey);
        intent.putExtra("rtsp_url", rtsp_url);
        intent.putExtra("key_see_from", "1");
        intent.putExtra("worm_url", worm_url);
        intent.putExtra("camera_id", camera_id);
        intent.putExtra("camera_name", camerName);
        intent.putExtra("localip", localip);
        intent.putExtra("dvr_config", dvr_config);
        intent.putExtra("left_day", left_day);

        startActivity(intent);
    }

    /**
     * Stores the camera's card status, then offers a format dialog only if the camera is not in
     * ApiConfig.cameraIds, no format is in progress, sdcard_status is "2" and localsavable is
     * "true" in any case. Formatting needs the camera's LAN address; the work runs on a background
     * thread and reports back through 107 or 108.
     */
    protected void handleSettingsResponse(Message msg) {
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            HttpResponse2 httpResponse2 = (HttpResponse2) msg.obj;
            try {
                JSONObject setting_value = httpResponse2.getJson().getJSONObject("setting_values");
                final String sdcard_status = setting_value.getString("sdcard_status");
                String localsavable = setting_value.optString("localsavable");
                final String cameraId = httpResponse2.getStringParam("camera_id");
                cameraIp = BroadcastCameraIP.getInstance().GetCameraIp(cameraId);
                final String camera_name = httpResponse2.getStringParam("camera_name");

                if (ApiClient.getSettings(getActivity()) != null)
                    ApiClient.getSettings(getActivity()).edit().putString("sdcard_status" + cameraId, sdcard_status).commit();

                // Cancel adds the camera to ApiConfig.cameraIds, which this test checks, so the
                // prompt does not return while the id stays there.
                if (!ApiConfig.cameraIds.contains(cameraId) && !formatting && sdcard_status.equals("2")
                        && localsavable.equalsIgnoreCase("true")) {

                    formatting = true;
                    final MessageDialog dialog = new MessageDialog(getActivity());
                    // The dialog is not cancelable, so the format flag is cleared only through one
                    // of its two buttons.
                    dialog.setCancelable(false);
                    String title = "";
                    if (!TextUtils.isEmpty(camera_name)) {
                        title = "\u60a8\u201c" + camera_name + "\u201d\u6444\u50cf\u673a\u7684\u5b58\u50a8\u5361\u9700\u8981\u8fdb\u884c\u683c\u5f0f\u5316,\u624d\u53ef\u6b63\u5e38\u4f7f\u7528";
                    } else {
                        title = "\u60a8\u6444\u50cf\u673a\u7684\u5b58\u50a8\u5361\u9700\u8981\u8fdb\u884c\u683c\u5f0f\u5316,\u624d\u53ef\u6b63\u5e38\u4f7f\u7528";
                    }
                    dialog.setMessage(title);

                    dialog.setTwoButtons("\u683c\u5f0f\u5316", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cameraIp != null && !cameraIp.equals("")) {
                                // The network call must stay off the main thread; the result is
                                // handed back through the handler so the toast and reload run on
                                // the main thread.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject json = formatSdCard(cameraIp);
                                            if (null != json) {
                                                if (json.getString("result_code").equals("2000")) {

                                                    handler.sendEmptyMessage(107);

                                                } else {
                                                    handler.sendEmptyMessage(108);
                                                }
                                            } else {
                                                handler.sendEmptyMessage(108);
                                            }
                                            super.run();
                                        } catch (JSONException e) {

                                            InstallCameraFragment.installStep = 0;
                                            formatting = false;
                                            handler.sendEmptyMessage(108);

                                            e.printStackTrace();
                                        }

                                    }
                                }.start();

                            } else {

                                // With no LAN address for the camera, no request is made; the flag
                                // and install step are reset and a toast is shown.
                                formatting = false;

                                ToastUtil.show(getActivity(), "\u521d\u59cb\u5316TF\u5361\u5fc5\u987b\u5728\u540c\u4e00\u7f51\u7edc\u73af\u5883\u4e0b\u8fdb\u884c\u3002");
                                InstallCameraFragment.installStep = 0;
                            }

                            showFormatPrompt = false;
                            dialog.dismiss();
                        }
                    }, "\u53d6\u6d88", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            InstallCameraFragment.installStep = 0;

                            formatting = false;
                            showFormatPrompt = false;
                            ApiConfig.cameraIds.add(cameraId);
                            dialog.dismiss();
                        }
                    });

                    // Reset before showing, so the install step is 0 whichever button is chosen.
                    InstallCameraFragment.installStep = 0;
                    dialog.show();
                }

            } catch (JSONException e) {
                // A malformed settings reply resets the flag and install step without telling the
                // user.
                formatting = false;

                InstallCameraFragment.installStep = 0;

                String errMsg = getString(R.string.error_domain_config_invalid_json);
                e.printStackTrace();

            }
        } else {
            String errMsg = ApiConfig.getErrorMessage(msg.arg1, msg.arg2);
            ToastUtil.show(getActivity(), errMsg);

            formatting = false;
            InstallCameraFragment.installStep = 0;

        }

    }

    /**
     * Off the main thread, reads the local IP and user id, starts a LAN scan on its own thread
     * when both are non-empty, then requests the list and waits 2 s. onPostExecute sets the
     * install step to 1 if the count seen by then is exactly one camera.
     */
    private void rescanCameras() {
        new AsyncTask<Void, Void, Void>() {
            private String ipAddressValue;
            private String userId;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ipAddressValue = getLocalIp();
                    if (ApiClient.getSettings(getActivity()) != null)
                        userId = ApiClient.getSettings(getActivity()).getString("user_id", "");
                    if (!TextUtils.isEmpty(ipAddressValue) && !TextUtils.isEmpty(userId)) {
                        new Thread() {
                            @Override
                            public void run() {
                                BroadcastCameraIP.getInstance().GloablScanCamera(userId, ipAddressValue);
                            }
                        }.start();
                    }
                    requestCameraList(0, 10);
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (cameraCount == 1) {
                    InstallCameraFragment.installStep = 1;
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }
        }.execute();

    }

    /**
     * POSTs a fixed JSON body to port 8080 of the camera and parses the reply only when the status
     * is 200. Any other status or any exception returns null, which the caller treats as failure;
     * the connection is disconnected in every case.
     */
    private JSONObject formatSdCard(String cameraIp2) {
        JSONObject json = null;
        HttpURLConnection conn = null;
        try {
            String url = "http://" + cameraIp2 + ":8080/format/tfcard";
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            String content = "{\"formatblock\":\"true\",\"operate\":\"format\"}";

            byte[] data = content.getBytes("UTF-8");
            // The length is taken from the UTF-8 bytes actually written, not from the string
            // length.
            conn.setRequestProperty("Content-length", "" + data.length);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            OutputStream outStream = conn.getOutputStream();

            outStream.write(data);
            outStream.close();

            if (200 == conn.getResponseCode()) {
                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line).append("\n");
                }
                reader.close();
                json = new JSONObject(buffer.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return json;
    }

    @Override
    public void onDestroy() {
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onDestroy:0");
        super.onDestroy();
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onDestroy:1");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    /**
     * Response id 1098 routes the reply to handleBannerResponse.
     */
    private void requestBanners() {
        AdBannerRequest adBannerRequest = new AdBannerRequest();
        HttpResponse2 response2 = new HttpResponse2(1098);
        ApiClient.sendRequestWithAuth(handler, adBannerRequest,
                response2);
    }

    /**
     * The test amounts to HTTP 200 with result code other than 5000; within it only result 2000 is
     * processed. Any other HTTP status, or 5000, turns the cloud feature off.
     */
    private void handleBannerResponse(Message msg) {
        if (200 == msg.arg1 && !(200 == msg.arg1 && 5000 == msg.arg2)) {
            if (msg.arg2 == 2000) {
                HttpResponse2 httpResponse2 = (HttpResponse2) msg.obj;
                try {
                    if (banners == null)
                        banners = new ArrayList<CameraInfo>();
                    else
                        banners.clear();

                    JSONArray adArray = httpResponse2.getJson().getJSONArray("data");
                    Boolean showAnsyn = false;
                    if (adArray != null && adArray.length() >= 1) {
                        // The shown-flag and the saved banner are both keyed by the stored mobile
                        // value, so each account keeps its own state.
                        showAnsyn = ApiClient.getSettings(getActivity()).getBoolean("HasShowedBanner" + ApiClient.getSettings(getActivity()).getString("mobile", ""), false);
                        CameraInfo cameraInfo = (CameraInfo) ApiClient.loadObject(getActivity(), "banner_info" + ApiClient.getSettings(getActivity()).getString("mobile", ""));
                        boolean alertImg = false;
                        for (int i = 0; i < adArray.length(); i++) {
                            JSONObject adInfo = (JSONObject) adArray.get(i);
                            CameraInfo cameraInfo2 = new CameraInfo();
                            cameraInfo2.setDeviceId(adInfo.optString("banner"));
                            String url1 = adInfo.optString("android_link_url");
                            if (!TextUtils.isEmpty(url1)) {
                                // Inserts the user id right after "&userid=". Example:
                                // "a?b=1&userid=" has index 5, so the id goes in at position 13,
                                // the end. An index of 0 or -1 leaves the URL unchanged.
                                int index = url1.indexOf("&userid=");
                                if (index > 0) {
                                    StringBuffer buffer = new StringBuffer(url1);
                                    buffer.insert(index + 8, ApiClient.getSettings(getActivity()).getString("user_id", ""));
                                    url1 = buffer.toString();
                                }
                            }
                            // CameraInfo fields hold banner data here: deviceId the banner image,
                            // deviceName the link, ip the alert image, password the share text,
                            // port the share image, ssid the title and mac the share URL.
                            cameraInfo2.setDeviceName(url1);
                            String pictureUrl = adInfo.optString("alert_img");
                            cameraInfo2.setIp(pictureUrl);

                            String description = adInfo.optString("share_content");
                            cameraInfo2.setPassword(description);
                            String bottomAdvUrl = adInfo.optString("share_img");
                            cameraInfo2.setPort(bottomAdvUrl);
                            String title = adInfo.optString("share_title");
                            cameraInfo2.setSsid(title);
                            String url = adInfo.optString("share_url");
                            if (!TextUtils.isEmpty(url)) {
                                int index = url.indexOf("&userid=");
                                if (index > 0) {
                                    StringBuffer buffer = new StringBuffer(url);
                                    buffer.insert(index + 8, ApiClient.getSettings(getActivity()).getString("user_id", ""));
                                    url = buffer.toString();
                                }
                            }
                            cameraInfo2.setMac(url);
                            // An alert image other than empty or "null" that differs from the
                            // saved one replaces it and resets the shown flag, so a new alert
                            // image is shown again.
                            if (!TextUtils.isEmpty(pictureUrl) && !TextUtils.equals(pictureUrl, "null")) {
                                if ((cameraInfo != null && !TextUtils.equals(cameraInfo.getIp(), pictureUrl)) || null == cameraInfo) {
                                    ApiClient.saveObject(getActivity(), "banner_info" + ApiClient.getSettings(getActivity()).getString("mobile", ""), cameraInfo2);
                                    ApiClient.getSettings(getActivity()).edit().putBoolean("HasShowedBanner" + ApiClient.getSettings(getActivity()).getString("mobile", ""), false).commit();
                                }
                                alertImg = true;
                            }
                            // A banner image path containing "advertisement_banner" turns the
                            // cloud feature on; an empty banner array turns it off.
                            if (cameraInfo2.getDeviceId().contains("advertisement_banner")) {
                                ApiConfig.cloudEnabled = true;
                            }
                            banners.add(cameraInfo2);
                        }
                        // With no alert image in any banner, an entry with an empty ip is saved,
                        // so the next alert image counts as new.
                        if (!alertImg) {
                            CameraInfo cameraInfo3 = new CameraInfo();
                            cameraInfo3.setIp("");
                            ApiClient.saveObject(getActivity(), "banner_info" + ApiClient.getSettings(getActivity()).getString("mobile", ""), cameraInfo3);
                        }
                        // The header is inflated and added to the list once; its pull-up control
                        // swaps between the shown and hidden banner views.
                        if (bannerContainer == null) {
                            bannerContainer = (RelativeLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_roll_view, selfCameras, false);
                            bannerPager = (LinearLayout) bannerContainer.findViewById(R.id.top_news_viewpager);
                            dotLayout = (LinearLayout) bannerContainer.findViewById(R.id.dot_layout);
                            bannerContainer.findViewById(R.id.ad_pull_up).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bannerContainer.findViewById(R.id.ads_shown).setVisibility(View.GONE);
                                    bannerContainer.findViewById(R.id.ads_hide).setVisibility(View.VISIBLE);
                                    bannerContainer.findViewById(R.id.ads_hide).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bannerContainer.findViewById(R.id.ads_shown).setVisibility(View.VISIBLE);
                                            bannerContainer.findViewById(R.id.ads_hide).setVisibility(View.GONE);
                                        }
                                    });
                                }
                            });

                            selfCameras.addHeaderView(bannerContainer);
                        }

                        // A new pager is built for every response and replaces the previous one
                        // inside bannerPager.
                        RollViewPager rollViewPager = new RollViewPager(getActivity());
                        rollViewPager.setOnViewClickListener(new RollViewPager.OnViewClickListener() {

                            @Override
                            public void onItemClick(int pos) {
                                LogUtil.debug("PrivateCamerasFragment", "===rollViewPager setOnViewPagerItemClickListener===");
                                // Takes the text between the last "/" and the final four
                                // characters of the banner path. Example: ".../img/123.jpg" gives
                                // "123". If the path is too short for that cut, the whole path is
                                // used.
                                String aid = banners.get(pos).getDeviceId();
                                int index1 = aid.lastIndexOf("/");
                                int index2 = aid.length() - 4;

                                if (index2 >= index1) {
                                    aid = aid.substring(index1 + 1, index2);
                                }
                                recordBannerClick(aid, "1");

                                try {
                                    Intent intent = new Intent(getActivity(), BannerDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("bannerinfo", (Serializable) banners.get(pos));
                                    intent.putExtras(bundle);
                                    // The click is recorded even when no camera list has arrived
                                    // yet; only opening the detail screen is skipped.
                                    if (cameraArray == null) return;
                                    JSONObject object = cameraArray.getJSONObject(0);
                                    String cameraId = object.getString("camera_id");
                                    String cameraName = object.getString("camera_name");
                                    intent.putExtra("camera_id", cameraId);
                                    intent.putExtra("camera_name", cameraName);
                                    getActivity().startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Dots are rebuilt before the pager receives the list, so the size check
                        // below sees the new count.
                        rebuildDots();

                        rollViewPager.setCameraList(banners);

                        // One or no banner means no indicator dots.
                        if (dotViews.size() <= 1) {
                            rollViewPager.setDotViews(null);
                            dotLayout.setVisibility(View.GONE);
                        } else {
                            rollViewPager.setDotViews(dotViews);
                            dotLayout.setVisibility(View.VISIBLE);
                        }

                        rollViewPager.refresh();
                        bannerPager.removeAllViews();
                        bannerPager.addView(rollViewPager);

                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);

                    } else {
                        ApiConfig.cloudEnabled = false;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ApiConfig.cloudEnabled = false;
        }
    }

    /**
     * Response id 1102 routes the reply to onBannerClickResult, which takes no action on it.
     */
    protected void recordBannerClick(String advId, String advType) {
        AdClickRequest adClickRequest = new AdClickRequest(advId, advType);
        HttpResponse2 response2 = new HttpResponse2(1102);
        ApiClient.sendRequestWithAuth(handler, adClickRequest,
                response2);
    }

    protected void onBannerClickResult(Message msg) {
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
        }
    }

    /**
     * Creates one 20×20 px dot per banner with a 20 px right margin; the first starts in the
     * pressed state.
     */
    private void rebuildDots() {
        dotLayout.removeAllViews();
        dotViews.clear();

        for (int i = 0; i < banners.size(); i++) {
            View view = new View(getActivity());
            if (i == 0)
                view.setBackgroundResource(R.drawable.point_press);
            else
                view.setBackgroundResource(R.drawable.point_empty);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.setMargins(0, 0, 20, 0);
            dotLayout.addView(view, params);

            dotViews.add(view);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Resets paging so handleCameraList replaces the adapter contents.
     */
    @Override
    public void refreshList(boolean pullToRefresh) {
        pageOffset = 0;
        requestCameraList(pageOffset, 10);
    }

    /**
     * offset is a page index; multiplying by the page size of 10 gives the item offset. Example:
     * offset 2 requests items 20 to 29.
     */
    @Override
    public void onLoadMore(int offset) {
        pageOffset = offset;
        requestCameraList(pageOffset * 10, 10);
    }
    @Override
    public void onAttach(Activity activity) {
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onAttach activity:0");
        super.onAttach(activity);
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onAttach activity:1");
    }

    @Override
    public void onAttach(Context context) {
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onAttach context:0");
        super.onAttach(context);
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onAttach context:1");
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onAttachFragment:0");
        super.onAttachFragment(childFragment);
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onAttachFragment:1");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onActivityCreated:0");
        super.onActivityCreated(savedInstanceState);
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onActivityCreated:1");
    }

    @Override
    public void onStart() {
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onStart:0");
        super.onStart();
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onStart:1");
    }

    @Override
    public void onPause() {
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onPause:0");
        super.onPause();
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onPause:1");
    }

    @Override
    public void onStop() {
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onStop:0");
        super.onStop();
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onStop:1");
    }


    /**
     * Pending timers and delayed messages are removed and the handler is nulled before the view
     * goes away; handleMessage's null check drops anything posted later.
     */
    @Override
    public void onDestroyView() {
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onDestroyView:0");
        if(null!=handler){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onDestroyView:1");
    }

    @Override
    public void onDetach() {
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onDetach:0");
        super.onDetach();
        LogUtil.verbose("cycle:" , "PrivateCamerasFragment onDetach:1");
    }

    /**
     * Each install card spans the full screen width with height width × 350 / 1080 in integer
     * math. Example: 720 px wide gives 252 000 / 1080 = 233 px. Glide then loads the image at
     * exactly that size with no animation.
     */
    public void setupCardImages() {

        int width = getResources().getDisplayMetrics().widthPixels;

        ViewGroup.LayoutParams lp2 = camera_sr_install_yuntai.getLayoutParams();
        lp2.width = width;
        lp2.height = (width * 350) / 1080;
        camera_sr_install_yuntai.setLayoutParams(lp2);

        Glide.with(this).load(R.drawable.yuntai_install_thinklife_sr)
                .override(lp2.width, lp2.height)
                .dontAnimate()
                .into(camera_sr_install_yuntai);


        ViewGroup.LayoutParams lp = camera_install_yuntai.getLayoutParams();
        lp.width = width;
        lp.height = (width * 350) / 1080;
        camera_install_yuntai.setLayoutParams(lp);

        Glide.with(this).load(R.drawable.yuntai_install_thinklife)
                .override(lp.width, lp.height)
                .dontAnimate()
                .into(camera_install_yuntai);


        ViewGroup.LayoutParams lp3 = camera_install_snowman.getLayoutParams();
        lp3.width = width;
        lp3.height = (width * 350) / 1080;
        camera_install_snowman.setLayoutParams(lp3);

        Glide.with(this).load(R.drawable.btn_shengboanzhuang)
                .override(lp3.width, lp3.height)
                .dontAnimate()
                .into(camera_install_snowman);


        ViewGroup.LayoutParams lp4 = camera_install_mini.getLayoutParams();
        lp4.width = width;
        lp4.height = (width * 350) / 1080;
        camera_install_mini.setLayoutParams(lp4);

        Glide.with(this).load(R.drawable.btn_wifianzhuang)
                .override(lp4.width, lp4.height)
                .dontAnimate()
                .into(camera_install_mini);


        ViewGroup.LayoutParams lp5 = camera_install_2_0.getLayoutParams();
        lp5.width = width;
        lp5.height = (width * 350) / 1080;
        camera_install_2_0.setLayoutParams(lp5);

        Glide.with(this).load(R.drawable.btn_tianeanzhuang)
                .override(lp5.width, lp5.height)
                .dontAnimate()
                .into(camera_install_2_0);
    }

}
