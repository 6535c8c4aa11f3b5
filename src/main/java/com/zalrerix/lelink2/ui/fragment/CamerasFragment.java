/*
 * Hosts two child camera lists in a ViewPager with a tab strip, and an action button whose job
 * changes with the page: on the first page it opens camera installation, on the second it toggles
 * a category popup. One Handler, built in createLoadingDialog, receives both API responses and
 * internal timer messages. API responses are keyed by the code given to HttpResponse2, with arg1
 * compared to the HTTP status and arg2 to the service result code. Binding repeatedly requests
 * camera info until the camera is online and owned by the current user, then sends the bind
 * request. The pending-bind keys in ApiClient settings are cleared once binding completes. The
 * handler is created first in onCreateView, so the CategoryAdapter and the category request
 * receive it, and onDestroyView clears its queue and nulls it.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.ApiRequest2;
import com.zalrerix.lelink2.api.CameraBindRequest2;
import com.zalrerix.lelink2.api.CameraInfoRequest;
import com.zalrerix.lelink2.api.CameraUnbindRequest;
import com.zalrerix.lelink2.api.DeleteCameraRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.ShareQuitRequest;
import com.zalrerix.lelink2.basefragment.BaseLoadingFragment;
import com.zalrerix.lelink2.base.ActionBarFragmentActivity;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.camera.LCNewCameraSettingActivity;
import com.zalrerix.lelink2.camera.SetCameraNameActivity;
import com.zalrerix.lelink2.cameras.CameraInfo;
import com.zalrerix.lelink2.entity.BusEvent;
import com.zalrerix.lelink2.main.CategoryAdapter;
import com.zalrerix.lelink2.main.CategoryCallback;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.player.VideoConfig;
import com.zalrerix.lelink2.setup.LVRebootCameraNotificationActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.ConfirmDialog;
import com.zalrerix.lelink2.util.DensityUtil;
import com.zalrerix.lelink2.util.DeviceIdUtil;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.widget.MessageDialog;
import com.maxwin.xlistview.HorizontalListView;
import com.maxwin.xlistview.XListView;
import com.trello.rxlifecycle.FragmentEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Listens for page changes to swap the action button, and for dialog shows to set up the unbind or
 * quit-share confirmation. It also implements the category and list callbacks that the child pages
 * work with.
 */
public class CamerasFragment extends BaseLoadingFragment implements DialogInterface.OnShowListener, ViewPager.OnPageChangeListener, CategoryCallback, XListView.IXListViewListener {


    @BindView(R.id.cameras_title)
    MagicIndicator titlePageIndicator;

    @BindView(R.id.cameras_viewpager)
    ViewPager viewPager;

    /**
     * The action button is shared by both pages: onPageSelected replaces its image and click
     * listener on every page change, and updateCameraIcon repaints it with the chosen category
     * image.
     */
    @BindView(R.id.camera_btn)
    ImageView cameraBtn;


    /**
     * This button is only clicked from code, in onResume, when pendingAutoClick is set.
     */
    private Button bindButton;
    private ConfirmDialog confirmDialog;
    public final int msgTen = 10;
    public final int msgNine = 9;
    public final int msgEleven = 11;
    public final int msgTwelve = 12;
    public final int msgThirteen = 13;
    public final int msgFourteen = 14;
    public final int msgFifteen = 15;

    /**
     * Internal timer message codes share the handler with the API response codes routed in
     * createLoadingDialog (1006, 1047, 1038, ...), so any new code must not collide with one of
     * those.
     */
    public final int msgLiveTimeout = 100;
    public final int msgBindTimeout = 102;
    public final int msgIdle = 103;
    public final int msgBindRetry = 104;
    public final int msgCountdownTick = 105;
    /**
     * Only while this is true does onLiveTimeout hide the loading view and show the connection
     * toast; onLiveTimeout resets it.
     */
    private boolean liveConnecting = false;
    private SimpleDateFormat dateFormat = null;
    private String bindCameraId = null;
    private String bindCameraName = null;
    /**
     * These keys name the bind in progress in ApiClient settings. While the id is non-empty,
     * handleCameraInfoResponse keeps retrying after failures. The success, foreign-owner and
     * timeout paths write both keys back to empty.
     */
    private final String pendingBindIdKey = "pendingBindCameraId";
    private final String pendingBindNameKey = "PendingBindCameraName";
    private MessageDialog progressDialog = null;
    /**
     * Decremented once per tick; tickCountdown shows 60..119 as 01:SS and lower values as 00:SS.
     */
    private int countdownSeconds = 119;                // 绑定倒计时，默认沿用 119 秒
    /**
     * Prevents a second bind request while one is outstanding: it is set just before
     * CameraBindRequest2 is sent and cleared when the 1006 response arrives.
     */
    private boolean bindInProgress = false;
    private boolean firstLoad = true;
    private boolean pendingAutoClick = false;
    private String cameraIp;
    /**
     * Both format-card button handlers set this to false once the user answers the prompt.
     */
    public boolean formatPromptEnabled = true;
    private final int msgReserved = 132;
    /**
     * Stays true while the format prompt is open, so handleSdCardStatus does not stack a second
     * prompt; the 107 and 108 results, the dialog buttons and every error branch clear it.
     */
    private boolean formatInProgress = false;
    private RelativeLayout tabLayout = null;
    private RelativeLayout contentLayout = null;
    public int bindStep = 0;
    private SnapshotManager appConfig = null;
    private AnimationDrawable loadingAnimation = null;
    private String textPrimary = "";
    private String textSecondary = "";
    /**
     * This id is sent with category_change bus events and passed to the player as the category
     * extra.
     */
    private String currentCategoryId = "0";   // "0" 表示全部分类


    private List<View> pageViews = new ArrayList<>();
    private List<CameraInfo> cameraList = null;
    private String deleteCameraId;
    public int currentTab = 0;
    /**
     * Passed to the live player as camerasSelectorIndex.
     */
    private int selectorIndex = 0;
    /**
     * Holds either a drawable resource id (Integer) or an image URL (String); onPageSelected and
     * updateCameraIcon branch on that type.
     */
    private Object categoryIcon = R.drawable.camera_category;
    /**
     * Overwritten by each live-info message and passed to the player as camera_version_key.
     */
    private String appVersion = "7000";

    private List<VideoConfig> playerList = new ArrayList<>();
    private PopupWindow categoryPopup;
    private CategoryAdapter categoryAdapter;
    private FragmentPagerAdapter pagerAdapter;
    private boolean loadingFlag = false;
    /**
     * Static, so the value is shared by every instance of this fragment; the format-card error and
     * cancel paths reset it to 0.
     */
    public static int formatPromptState = 0;
    private boolean pendingFlag = false;

    /**
     * Takes the SnapshotManager singleton and subscribes to the application bus before any view
     * exists, so the subscription covers the fragment until its DESTROY event.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.error("cycle:","CamerasFragment onCreate:0");

        super.onCreate(savedInstanceState);
        appConfig = SnapshotManager.getInstance();
        subscribeBus();
        LogUtil.error("cycle:","CamerasFragment onCreate:1");

    }



    /**
     * The handler is built before anything else, because CategoryAdapter is constructed with it
     * and requestCategories sends it along with its request. viewPager, cameraBtn and
     * titlePageIndicator are only touched after super.onCreateView has inflated the layout from
     * getLayoutId.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        createLoadingDialog();
        categoryAdapter = new CategoryAdapter(getActivity(), handler);
        LogUtil.error("cycle:","CamerasFragment onCreateView:0");
        View view = super.onCreateView(inflater, container, savedInstanceState);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Both child pages are created once with the adapter and returned by index, so getItem
        // always gives back the same instances; setLoading relies on this to reach the first page
        // without creating a fragment.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            Fragment[] pages = {
                    PrivateCamerasFragment.newInstance(),
                    PublicCamerasFragment.newInstance()
            };
            String[] titles = {"我的摄像机", "公共摄像机"};

            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                // Must stay equal to the lengths of pages and titles, since getItem and
                // getPageTitle index those arrays directly.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {

                return titles[position];
            }

        };

        viewPager.setAdapter(pagerAdapter);


        // Tab strip: one ColorTransitionPagerTitleView per adapter page, black when idle and
        // app_red when selected, under a fixed-width line indicator.
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return viewPager.getAdapter().getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.app_red));
                colorTransitionPagerTitleView.setText(viewPager.getAdapter().getPageTitle(index));
                colorTransitionPagerTitleView.setTextSize(15f);
                colorTransitionPagerTitleView.setPadding(75, 0, 75, 0);
                // Tapping a title switches the pager to that page; the index is captured as final
                // for the listener.
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });

                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // When the fragment is detached, dp can't be converted, so raw pixel sizes of 82
                // wide and 4 high are used instead.
                indicator.setLineWidth(getActivity() != null ? CommonUtils.dpToPx(getActivity(), 38) : 82);
                indicator.setLineHeight(getActivity() != null ? CommonUtils.dpToPx(getActivity(), 2) : 4);
                if (getActivity() != null) {
                    indicator.setColors(getActivity().getResources().getColor(R.color.red_common));
                } else {
                    indicator.setColors(Color.RED);
                }
                return indicator;
            }
        });

        // Called by hand because the page listener is not registered yet and ViewPager does not
        // report its initial page; this gives page 0 its add-camera button.
        onPageSelected(0);


        titlePageIndicator.setNavigator(commonNavigator);
        // Keeps the indicator's scroll position in sync with the pager's swipes.
        ViewPagerHelper.bind(titlePageIndicator, viewPager);
        viewPager.addOnPageChangeListener(this);

        // onShow sets up the dialog's text and buttons each time it appears, reading the
        // quitCameraShare and camera_id extras stored on the dialog.
        confirmDialog = new ConfirmDialog(getActivity(), R.style.confirm_dialog, R.layout.confirm_dialog);
        confirmDialog.setOnShowListener(this);
        setupViews();
        onThemeChanged();
        requestCategories();

        onRefresh2(false);
        LogUtil.error("cycle:","CamerasFragment onCreateView:1");
        return view;
    }


    /**
     * Listens on the application-wide event stream, delivered on the main thread and disposed at
     * FragmentEvent.DESTROY. Only Pair events are inspected, keyed by their first element, and any
     * exception inside is swallowed so the subscription stays alive. The error action only logs,
     * writing "null" when no throwable is given.
     */
    private void subscribeBus() {
        FApplication.getInstance().toObservable()
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o instanceof Pair) {
                            Pair<String, Object> originEvent = (Pair<String, Object>) o;
                            try {
                                if (originEvent.first.equals("public_cameras_category_image")) {
                                }
                            } catch (Exception e) {
                            }
                        }

                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        logError((Throwable) o);
                    }

                    public void logError(Throwable throwable) {
                        LogUtil.info("bus", throwable == null ? "null" : throwable.getLocalizedMessage());
                    }
                });
    }


    @Override
    public int getLayoutId() {
        return R.layout.cameras;
    }


    /**
     * Clears both pending-bind keys when settings are available, then opens the reboot
     * notification screen with no reason extra. It is used by the bind timeout and by the button
     * of the unreachable-server dialog.
     */
    private void finishPendingBind() {
        if (ApiClient.getSettings(getActivity()) != null) {
            ApiClient.getSettings(getActivity()).edit().putString(pendingBindIdKey, "").commit();
            ApiClient.getSettings(getActivity()).edit().putString(pendingBindNameKey, "").commit();
        }
        Intent intent = new Intent(getActivity(), LVRebootCameraNotificationActivity.class);
        this.startActivity(intent);
    }

    /**
     * Sends one camera-info request for a MAC. The mac, name and silent flag ride on the
     * HttpResponse2, so the 1047 handler can rebuild the next request and pass silent on to the
     * bind step. Each call also queues another 120000 ms bind timeout; every stop branch removes
     * all queued timeouts at once, since removeMessages matches by code.
     */
    private void requestCameraInfo(String mac, String name, boolean silent) {
        CameraInfoRequest request = new CameraInfoRequest(null, mac);
        HttpResponse2 response = new HttpResponse2(1047);
        response.putStringParam("mac", mac);
        response.putStringParam("camera_name", name);
        response.putIntParam("silent", silent ? 1 : 0);
        ApiClient.sendRequestWithAuth(handler, request, response);
        handler.sendEmptyMessageDelayed(msgBindTimeout, 120 * 1000); // 2 分钟超时
        LogUtil.debug("camera_binding", "start to send get camera info request");
    }

    /**
     * Builds the handler that every request in this fragment reports to. msg.what picks the
     * branch: response codes route to the matching handle method, and the msg* constants route to
     * the timer steps.
     */
    public void createLoadingDialog() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (handler != null || getActivity() != null) {
                    switch (msg.what) {
                        case 1010:
                            openRenameCamera(msg);
                            break;
                        case 109:
                            confirmDeleteShare(msg);
                            break;
                        case 101:
                            openCameraSettings(msg);
                            break;
                        case 1047:
                            handleCameraInfoResponse(msg);
                            break;
                        case 1056:
                            handleLiveInfo(msg);
                            break;
                        case 1006:
                            handleBindResponse(msg);
                            break;
                        case msgLiveTimeout:
                            onLiveTimeout();
                            break;
                        case msgBindTimeout:
                            onBindTimeout();
                            break;
                        case msgIdle:
                            onEmptyMessage();
                            break;
                        case msgBindRetry:
                            retryBind();
                            break;
                        case msgCountdownTick:
                            tickCountdown();
                            break;
                        case 3016:
                            handleCategorySelected(msg);
                            break;
                        case 3018:
                            onRebootRequired();
                            break;
                        case 106:
                            //判断SD是否存在，状态是否为2，能否存储setting_values/localsavable 是否为true
                            handleSdCardStatus(msg);
                            break;
                        // Codes 107 and 108 come from the format thread in handleSdCardStatus.
                        // Both clear formatInProgress and hide the loading view, but only a
                        // success refreshes the private list through the bus.
                        case 107:
                            formatInProgress = false;
                            setLoading(false, "");
                            ToastUtil.show(getActivity(), "初始化成功，存储卡已就绪。");
                            FApplication.getInstance().post(PrivateCamerasFragment.refreshListEvent);
                            //顺便刷新列表
                            break;
                        case 108:
                            formatInProgress = false;
                            setLoading(false, "");
                            ToastUtil.show(getActivity(), "存储卡初始化失败，设备自动重启后将再次初始化存储卡，请在设备上线后再检测!");
                            break;
                        // 1125 is the delete-share response from confirmDeleteShare; the list is
                        // refreshed without checking the result.
                        case 1125:
                            FApplication.getInstance().post(PrivateCamerasFragment.refreshListEvent);
                            break;
                        case 1102:
                            handleVoidResponse(msg);
                            break;
                        // 1116 is posted by handleCategorySelected with the same Object[] payload.
                        case 1116:
                            updateCameraIcon(msg);
                            break;
                        case 1038:
                            handleCategoryResponse(msg);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    public void setupViews() {

    }

    /**
     * Stores the selected category's image from payload index 1, so onPageSelected can restore it
     * later. Any Integer shows the default camera_category drawable, whatever its value, while a
     * String is loaded by Glide as an image URL.
     */
    private void updateCameraIcon(Message msg) {
        Object[] objects = (Object[]) msg.obj;
        categoryIcon = objects[1];
        if (categoryIcon instanceof Integer) {
            cameraBtn.setImageResource(R.drawable.camera_category);
        } else {
            Glide.with(getActivity()).load((String) objects[1]).into(cameraBtn);
        }
    }

    /**
     * Redraws the countdown in the progress dialog and queues itself again each second until the
     * bind timeout or a camera-info response removes msgCountdownTick. Examples: 119 gives 01:59,
     * 65 gives 01:05, 9 gives 00:09. progressDialog must already exist when the first tick runs.
     */
    private void tickCountdown() {
        String text = "00:";
        if (countdownSeconds >= 60) {
            text = "01:" + (countdownSeconds - 60 >= 10 ? String.valueOf(countdownSeconds - 60) : "0" + String.valueOf(countdownSeconds - 60));
        } else {
            text = "00:" + (countdownSeconds >= 10 ? String.valueOf(countdownSeconds) : "0" + String.valueOf(countdownSeconds));
        }

        progressDialog.setMessage("等待摄像机上线,2分钟左右,请稍候\n" + text);

        countdownSeconds--;
        handler.sendEmptyMessageDelayed(msgCountdownTick, 1000);
    }

    /**
     * Reuses the stored bind id as the MAC, and the name, for a non-silent request.
     */
    private void retryBind() {
        requestCameraInfo(bindCameraId, bindCameraName, false);
    }


    private void onEmptyMessage() {
    }

    /**
     * Fires 120 s after a camera-info request; it stops the countdown, closes the progress dialog
     * and ends the pending bind.
     */
    private void onBindTimeout() {
        handler.removeMessages(msgCountdownTick);
        progressDialog.dismiss();
        finishPendingBind();
    }

    /**
     * Chooses the next binding step from a camera-info response. A cameras key or a non-2000
     * result means the id is not registered, and the polling stops. If another user owns a camera
     * with init_status 3, the polling also stops and the reboot screen opens with reason 1. A
     * camera owned by the current user that is online with init_status 2, or has init_status 3,
     * triggers the bind. Any other state throws, and the catch polls again after 3 s while a
     * pending bind id is stored.
     */
    private void handleCameraInfoResponse(Message msg) {
        LogUtil.debug("camera_binding", "get response for camera info request");
        HttpResponse2 response = (HttpResponse2) msg.obj;
        try {
            if (msg.arg1 == HttpURLConnection.HTTP_OK) {
                if (msg.arg2 == 2000) {
                    if (response.getJson().has("cameras")) {
                        // no camera found for bind ID
                        progressDialog.dismiss();
                        ToastUtil.show(getActivity(), getString(R.string.camera_not_registed));
                        handler.removeMessages(msgBindTimeout);
                        handler.removeMessages(msgCountdownTick);
                    } else {
                        JSONObject camera = response.getJson().getJSONObject("camera");
                        LogUtil.debug("CamerasFragment", "get camera info response with online status : " + camera.getString("is_online") + " init_status : " + camera.getInt("init_status"));
                        // The owner is compared with the user_id saved in settings, which defaults
                        // to an empty string.
                        if (camera.getInt("init_status") == 3 && !camera.getString("owner").equals(ApiClient.getSettings(getActivity()).getString("user_id", ""))) {
                            handler.removeMessages(msgBindTimeout);
                            handler.removeMessages(msgCountdownTick);
                            if (ApiClient.getSettings(getActivity()) != null) {
                                ApiClient.getSettings(getActivity()).edit().putString(pendingBindIdKey, "").commit();
                                ApiClient.getSettings(getActivity()).edit().putString(pendingBindNameKey, "").commit();
                            }
                            // In silent mode the pending keys are still cleared, but no dialog or
                            // screen is shown.
                            if (response.getIntParam("silent") == 0) {
                                progressDialog.dismiss();
                                //该摄像机被其他用户绑定
                                Intent intent = new Intent(getActivity(), LVRebootCameraNotificationActivity.class);
                                intent.putExtra("reason", 1);
                                startActivity(intent);
                            }
                        } else if ((camera.getString("is_online").toUpperCase().contains("Y") && camera.getInt("init_status") == 2 && camera.getString("owner").equals(ApiClient.getSettings(getActivity()).getString("user_id", ""))) || (camera.getInt("init_status") == 3 && camera.getString("owner").equals(ApiClient.getSettings(getActivity()).getString("user_id", "")))) {
                            if (response.getIntParam("silent") == 0) {
                                progressDialog.setMessage("摄像机上线，绑定过程中,请稍候...");
                            }
                            handler.removeMessages(msgBindTimeout);
                            handler.removeMessages(msgCountdownTick);
                            // A late response can reach this branch again after the bind was
                            // already sent; the flag keeps it to a single bind request until
                            // handleBindResponse clears it.
                            if (!bindInProgress) {
                                bindInProgress = true;
                                CameraBindRequest2 request = new CameraBindRequest2(response.getStringParam("camera_name"), camera.getString("mac"));
                                // Response code 1006 routes the result to handleBindResponse, and
                                // silent is carried over so that step stays quiet as well.
                                HttpResponse2 response2 = new HttpResponse2(1006);
                                response2.putStringParam("camera_id", camera.getString("camera_id"));
                                response2.putIntParam("silent", response.getIntParam("silent"));
                                ApiClient.sendRequestWithAuth(handler, request, response2);
                            }
                        } else {
                            // An offline or still-initializing camera is sent to the catch on
                            // purpose, where the next request is scheduled.
                            throw new Exception("camera offline");
                        }
                    }
                } else {
                    LogUtil.debug("camera_binding", "msg.arg2 != LVAPIConstant.ErrorCode_Success");
                    progressDialog.dismiss();
                    ToastUtil.show(getActivity(), getString(R.string.camera_not_registed));
                    handler.removeMessages(msgBindTimeout);
                    handler.removeMessages(msgCountdownTick);
                }
            } else {
                LogUtil.debug("camera_binding", "msg.arg1 != LVAPIConstant.HTTPCode_OK");
                // In silent mode a network failure is retried through the catch instead of showing
                // the dialog.
                if (response.getIntParam("silent") != 0) {
                    throw new Exception("lelink server unreachable");
                }

                // Without silent mode, the progress dialog becomes a one-button notice; pressing
                // it stops the timers and ends the pending bind.
                progressDialog.setMessage("无法连接看家宝后台服务完成摄像机安装，请检查网络再重新安装");
                progressDialog.setSingleButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handler.removeMessages(msgBindTimeout);
                        handler.removeMessages(msgCountdownTick);
                        finishPendingBind();
                    }
                });
                handler.removeMessages(msgBindTimeout);
                handler.removeMessages(msgCountdownTick);
            }
        } catch (Exception e) {
            LogUtil.debug("camera_binding", " handle get camera info response with exception " + e.toString());

            // The retry happens only while a pending bind id is stored, so clearing that key is
            // what ends the loop. The new request reuses the saved mac, name and silent flag and
            // is sent after 3000 ms.
            if (!ApiClient.getSettings(getActivity()).getString(pendingBindIdKey, "").equals("")) {
                CameraInfoRequest request = new CameraInfoRequest(null, response.getStringParam("mac"));
                HttpResponse2 response2 = new HttpResponse2(1047);
                response2.putStringParam("mac", response.getStringParam("mac"));
                response2.putStringParam("camera_name", response.getStringParam("camera_name"));
                response2.putIntParam("silent", response.getIntParam("silent"));
                int retryMs = 3000;
                ApiClient.sendRequestDelayed(handler, request, response2, retryMs);

            }
            e.printStackTrace();
        }
    }

    /**
     * Reached through message 3018. It drops any queued 3017 message, hides the loading view and
     * opens the reboot notification screen.
     */
    private void onRebootRequired() {
        handler.removeMessages(3017);
        setLoading(false, "");
        Intent intent = new Intent(getActivity(), LVRebootCameraNotificationActivity.class);
        this.startActivity(intent);
    }

    /**
     * Copies the camera fields from the message bundle into the settings screen's extras and
     * starts it with request code 12.
     */
    private void openCameraSettings(Message msg) {
        Intent intent = new Intent(getActivity(), LCNewCameraSettingActivity.class);
        intent.putExtra("camera_name", msg.getData().getString("camera_name"));
        intent.putExtra("camera_id", msg.getData().getString("camera_id"));
        intent.putExtra("camera_type_id", msg.getData().getString("camera_type_id"));
        intent.putExtra("camera_version_key", msg.getData().getString("camera_version_key"));
        startActivityForResult(intent, 12);
    }

    /**
     * Opens the rename screen with the camera fields from the bundle, using request code 1010.
     */
    private void openRenameCamera(Message msg) {
        Intent intent = new Intent(getActivity(), SetCameraNameActivity.class);
        intent.putExtra("camera_name", msg.getData().getString("camera_name"));
        intent.putExtra("camera_id", msg.getData().getString("camera_id"));
        intent.putExtra("camera_type_id", msg.getData().getString("camera_type_id"));
        startActivityForResult(intent, 1010);
    }

    /**
     * The id is kept in a field because the confirm listener runs later; a second request of this
     * kind before confirming replaces it. Confirm shows the loading view and sends the delete,
     * whose response arrives as 1125, while cancel only closes the dialog.
     */
    private void confirmDeleteShare(Message msg) {
        deleteCameraId = msg.getData().getString("camera_id");
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setMessage("您确定要删除该分享的摄像机吗");
        dialog.setTwoButtonsAutoDismiss("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoading(true, "");
                DeleteCameraRequest request = new DeleteCameraRequest(deleteCameraId);
                HttpResponse2 response = new HttpResponse2(1125, 1);
                ApiClient.sendRequestWithAuth(handler, request, response);
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * Acts only while liveConnecting is true, so a timeout that arrives after the flag was cleared
     * is ignored.
     */
    private void onLiveTimeout() {
        if (liveConnecting) {
            setLoading(false, "");
            liveConnecting = false;
            ToastUtil.show(getActivity(), "未能成功连接实时视频，请检查您的网络");
        }
    }


    /**
     * Handles the result of CameraBindRequest2, clearing bindInProgress first so a later response
     * can bind again. Result 2000 clears the pending keys, refreshes the private list over the bus
     * and broadcasts lelink2.refresh with fragment_id 3. Result 4020 shows the server's msg, or
     * the mapped error if there is none. Any other result code opens the reboot screen, and HTTP
     * failures show a toast only when not silent.
     */
    private void handleBindResponse(Message msg) {
        bindInProgress = false;
        HttpResponse2 response = (HttpResponse2) msg.obj;
        if (response.getIntParam("silent") == 0) {
            progressDialog.dismiss();
        }

        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            if (msg.arg2 == 2000) {
                if (response.getIntParam("silent") == 0) {

                    // The 2 s wait runs in doInBackground so the main thread is not blocked;
                    // onPostExecute then runs on the main thread, where the toast and the LAN scan
                    // start. The scan gets the user id and this device's MAC.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                FApplication.getInstance().post(PrivateCamerasFragment.refreshListEvent);
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            if (bindStep == 1) {
                            }
                            ToastUtil.show(getActivity(), "设备绑定成功，点击“确定”按钮，进入摄像机列表!");
                            //系统广播查找新增摄像机
                            String Iphone_mac = DeviceIdUtil.getMacAddress();
                            if (ApiClient.getSettings(getActivity()) != null) {
                                String userid = ApiClient.getSettings(getActivity()).getString("user_id", "");
                                BroadcastCameraIP.getInstance().GloablScanCamera(userid, Iphone_mac);
                            }
                        }
                    }.execute();
                }

                if (ApiClient.getSettings(getActivity()) != null) {
                    ApiClient.getSettings(getActivity()).edit().putString(pendingBindIdKey, "").commit();
                    ApiClient.getSettings(getActivity()).edit().putString(pendingBindNameKey, "").commit();
                }
                FApplication.getInstance().post(PrivateCamerasFragment.refreshListEvent);      //更新摄像机列表
                Intent intent1 = new Intent("lelink2.refresh");
                intent1.putExtra("fragment_id", 3);
                // getActivity() must be non-null here; this branch has no detach check.
                getActivity().sendBroadcast(intent1);
            } else if (msg.arg2 == 4020) {//绑定失败

                if (response.getJson() != null && response.getJson().has("msg")) {
                    try {
                        ToastUtil.show(getActivity(), response.getJson().getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String error = ApiConfig.getErrorMessage(msg.arg1, msg.arg2);
                    ToastUtil.show(getActivity(), error);
                }
            } else {
                startActivity(new Intent(getActivity(), LVRebootCameraNotificationActivity.class));
            }
        } else {
            if (response.getIntParam("silent") == 0) {
                String error = ApiConfig.getErrorMessage(msg.arg1, msg.arg2);
                ToastUtil.show(getActivity(), error);
            }
        }

    }

    /**
     * The payload is an Object[] with the category id at index 0 and its image at index 1. The
     * category_change event carries the new id, and the same payload is forwarded as 1116 so
     * updateCameraIcon repaints the button.
     */
    private void handleCategorySelected(Message msg) {
        if (categoryPopup != null) {
            categoryPopup.dismiss();
        }
        Object[] objects = (Object[]) msg.obj;
        currentCategoryId = (String) objects[0];
        FApplication.getInstance().post(new BusEvent("category_change", currentCategoryId));
        LogUtil.debug("pubcamera", "handleInternalPublicCameraCatSelected");
        Message msg1 = handler.obtainMessage(1116);
        msg1.obj = msg.obj;
        msg1.sendToTarget();
    }

    /**
     * Does nothing once detached. On success it puts a synthetic all entry with category_id "0"
     * (the default of currentCategoryId) ahead of the server's list, so server entry i lands at
     * adapter index i + 1. For example, 5 server categories give 6 adapter items, with all at
     * index 0. Any other result shows the mapped error message.
     */
    private void handleCategoryResponse(Message msg) {
        if (getActivity() != null) {
            if (msg.arg1 == HttpURLConnection.HTTP_OK) {
                if (msg.arg2 == 2000) {
                    HttpResponse2 response = (HttpResponse2) msg.obj;
                    try {

                        JSONArray data = response.getJson().getJSONArray("data");
                        JSONObject attributes = new JSONObject();
                        attributes.put("category_id", "0");
                        attributes.put("category_name", "全部");
                        attributes.put("images", "2130837667");
                        JSONArray dataNew = new JSONArray();
                        dataNew.put(0, attributes);
                        for (int i = 0; i < data.length(); i++) {
                            dataNew.put(i + 1, data.getJSONObject(i));
                        }
                        categoryAdapter.setEditable(true);
                        categoryAdapter.setDataArray(dataNew);
                        categoryAdapter.notifyDataSetChanged();
                        LogUtil.debug("pubcamera", "handleGetPublicCameraCatsResponse , count : " + categoryAdapter.getCount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String error = ApiConfig.getErrorMessage(msg.arg1, msg.arg2);
                    ToastUtil.show(getActivity(), error);
                }
            } else {
                String error = ApiConfig.getErrorMessage(msg.arg1, msg.arg2);
                ToastUtil.show(getActivity(), error);
            }
        }

    }

    /**
     * Shows the loading view and sends the unbind, with the camera id carried on the response
     * under response code 1018.
     */
    private void unbindCamera(String cameraId) {
        setLoading(true, "");
        CameraUnbindRequest request = new CameraUnbindRequest(cameraId);
        HttpResponse2 response = new HttpResponse2(1018, 1);
        response.putStringParam("camera_id", cameraId);
        ApiClient.sendRequestWithAuth(handler, request, response);
    }

    /**
     * Reads the live-view fields from the message bundle, remembers app_version for the player
     * extras and opens the player.
     */
    private void handleLiveInfo(Message msg) {
        String localip = (String) msg.getData().get("localip");
        msg.getData().getString("dvr_config");
        appVersion = msg.getData().getString("app_version");
        String camera_id = (String) msg.getData().get("camera_id");
        String camera_name = (String) msg.getData().get("camera_name");
        String dvr_config = msg.getData().getString("dvr_config");
        String left_day = msg.getData().getString("left_day");
        startLivePlayer(localip, camera_id, camera_name, dvr_config, left_day);
    }

    /**
     * Sends the quit-share request under response code 1020.
     */
    private void quitShare(String cameraId) {
        ShareQuitRequest request = new ShareQuitRequest(cameraId);
        HttpResponse2 response = new HttpResponse2(1020);
        ApiClient.sendRequestWithAuth(handler, request, response);
    }

    /**
     * Runs every time confirmDialog is shown and picks its mode from the quitCameraShare extra:
     * quit-share text and listeners, or unbind text and listeners. Each mode gets a confirming
     * listener (true) and a cancelling one (false) for the same camera_id.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        if (confirmDialog.getBooleanExtra("quitCameraShare")) {
            confirmDialog.setActionResIds(R.string.confirm_quit_camera_share, R.string.confirm_quit_camera_share_hint);
            QuitShareClickListener l1 = new QuitShareClickListener(true, confirmDialog.getStringExtra("camera_id"));
            QuitShareClickListener l2 = new QuitShareClickListener(false, confirmDialog.getStringExtra("camera_id"));
            confirmDialog.setButtons(l1, l2);
        } else {
            confirmDialog.setActionResIds(R.string.confirm_unbind_camera, R.string.confirm_unbind_camera_hint);
            UnbindClickListener l1 = new UnbindClickListener(true, confirmDialog.getStringExtra("camera_id"));
            UnbindClickListener l2 = new UnbindClickListener(false, confirmDialog.getStringExtra("camera_id"));
            confirmDialog.setButtons(l1, l2);
        }
    }

    /**
     * A pending auto click replays bindButton once and is cleared before the click so it can't
     * repeat. Every resume also posts a private-list refresh on the bus.
     */
    @Override
    public void onResume() {
        LogUtil.error("cycle:","CamerasFragment onResume:0");

        super.onResume();
        if (pendingAutoClick) {
            pendingAutoClick = false;
            bindButton.performClick();
        }

        if (formatPromptState == 0) {
        }

        FApplication.getInstance().post(PrivateCamerasFragment.refreshListEvent);
        LogUtil.error("cycle:","CamerasFragment onResume:1");

    }

    @Override
    public void onRefresh2(boolean silent) {

    }

    /**
     * The categories response arrives as 1038 and is handled by handleCategoryResponse.
     */
    private void requestCategories() {
        ApiRequest2 request = new ApiRequest2();
        HttpResponse2 response = new HttpResponse2(1038);
        ApiClient.sendRequestWithAuth(handler, request, response);
    }
    /**
     * Gives the fragment an empty arguments bundle, so getArguments() is non-null.
     */
    public static CamerasFragment newInstance() {
        CamerasFragment fragment = new CamerasFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void startLivePlayer(String localip, String camera_id, String camera_name, String dvr_config, String left_day) {

        String url = "http://" + localip + ":8080/live";
        String rtsp_url = "rtsp://" + localip + "/live";
        Intent intent = new Intent();
        intent.setClass(getActivity(), LVZebraPlayerActivity.class);
        intent.putExtra("camerasSelectorIndex",selectorIndex);
        intent.putExtra("category",currentCategoryId);
        intent.putExtra("camera_version_key", appVersion);
        intent.putExtra("rtsp_url", rtsp_url);
        intent.putExtra("key_see_from", "1");
        intent.putExtra("worm_url", url);
        intent.putExtra("camera_id", camera_id);
        intent.putExtra("camera_name", camera_name);
        intent.putExtra("localip", localip);
        intent.putExtra("dvr_config", dvr_config);
        intent.putExtra("left_day", left_day);
        startActivity(intent);

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Page 0 turns the button into the add-camera entry, which opens InstallCameraFragment inside
     * ActionBarFragmentActivity. Any other page shows the current category image and makes the
     * button toggle the category popup.
     */
    @Override
    public void onPageSelected(int position) {

        if (position == 0) {
            cameraBtn.setImageResource(R.drawable.camera_add);
            cameraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fragment_class_name", InstallCameraFragment.class.getName());
                    bundle.putInt("fragment_title", R.string.camera_install_title);
                    Intent intent1 = new Intent(getContext(), ActionBarFragmentActivity.class);
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                }
            });
        } else {
            if (categoryIcon instanceof Integer) {
                cameraBtn.setImageResource((Integer) categoryIcon);
            } else {
                Glide.with(getActivity()).load((String) categoryIcon).into(cameraBtn);
            }

            cameraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping while the popup is open closes it and drops the reference, so the
                    // next tap builds a fresh popup around the shared categoryAdapter.
                    if (categoryPopup != null && categoryPopup.isShowing()) {
                        categoryPopup.dismiss();
                        categoryPopup = null;
                        return;
                    } else {
                        View view = getActivity().getLayoutInflater().inflate(R.layout.category_popup_layout, null);
                        HorizontalListView recyclerView = (HorizontalListView) view.findViewById(R.id.recycler);
                        recyclerView.setAdapter(categoryAdapter);
                        categoryAdapter.setListView(recyclerView);
                        // 244 is used as the height in pixels only when detached; otherwise the
                        // cameras_selected_type dimension applies. The popup width is the full
                        // screen width.
                        float height = 244;
                        if (getActivity() != null) {
                            height = getActivity().getResources().getDimension(R.dimen.cameras_selected_type);
                        }
                        categoryPopup = new PopupWindow(view, DensityUtil.getScreenWidth(), (int) height);
                        categoryPopup.setAnimationStyle(R.style.AnimFade);
                        // A background drawable together with outside-touchable lets a touch
                        // outside the popup dismiss it.
                        categoryPopup.setBackgroundDrawable(new BitmapDrawable());
                        categoryPopup.setFocusable(true);
                        categoryPopup.setOutsideTouchable(true);
                        categoryPopup.update();
                    }
                    categoryPopup.showAsDropDown(cameraBtn, 0, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onThemeChanged() {

    }

    /**
     * Removes every message and callback queued on the handler, including the countdown, the
     * timeouts and pending tick messages, then nulls the field before the view is torn down. The
     * loading animation is stopped if one was started.
     */
    @Override
    public void onDestroyView() {
        LogUtil.error("cycle:","CamerasFragment onDestroyView:0");

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        super.onDestroyView();
        LogUtil.error("cycle:","CamerasFragment onDestroyView:1");

    }

    @Override
    public void onDestroy() {
        LogUtil.error("cycle:","CamerasFragment onDestroy:0");

        super.onDestroy();
        LogUtil.error("cycle:","CamerasFragment onDestroy:1");

    }

    /**
     * Bound to one camera id: the confirming instance sends the quit-share request, and both
     * instances close confirmDialog.
     */
    public class QuitShareClickListener implements View.OnClickListener {
        private boolean confirmed = false;
        private String cameraId = null;
        private MessageDialog dialog = null;

        public QuitShareClickListener(boolean confirmed, String cameraId) {
            this.confirmed = confirmed;
            this.cameraId = cameraId;
        }

        @Override
        public void onClick(View v) {
            if (confirmed) {
                quitShare(cameraId);
            }
            confirmDialog.dismiss();
        }
    }

    /**
     * Bound to one camera id: the confirming instance sends the unbind request, and both instances
     * close confirmDialog.
     */
    public class UnbindClickListener implements View.OnClickListener {
        private boolean confirmed = false;
        private String cameraId = null;
        private MessageDialog dialog = null;

        public UnbindClickListener(boolean confirmed, String cameraId) {
            this.confirmed = confirmed;
            this.cameraId = cameraId;
        }

        @Override
        public void onClick(View v) {
            if (confirmed) {
                unbindCamera(cameraId);
            }
            confirmDialog.dismiss();
        }
    }


    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void saveState(Bundle outState) {

    }

    /**
     * Forwards the loading state only to the first page, and only if it implements
     * CategoryCallback. getItem returns the stored instance, so no fragment is created here.
     */
    @Override
    public void setLoading(boolean loading) {
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            Fragment fragment = pagerAdapter.getItem(0);
            if (fragment instanceof CategoryCallback) {
                ((CategoryCallback) fragment).setLoading(loading);
            }

        }
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.error("cycle:","CamerasFragment onAttach activity:0");

        super.onAttach(activity);
        LogUtil.error("cycle:","CamerasFragment onAttach activity:1");

    }

    @Override
    public void onAttach(Context context) {
        LogUtil.error("cycle:","CamerasFragment onAttach context:0");

        super.onAttach(context);
        LogUtil.error("cycle:","CamerasFragment onAttach context:1");

    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        LogUtil.error("cycle:","CamerasFragment onAttachFragment:0");

        super.onAttachFragment(childFragment);
        LogUtil.error("cycle:","CamerasFragment onAttachFragment:1");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.error("cycle:","CamerasFragment onActivityCreated:0");

        super.onActivityCreated(savedInstanceState);
        LogUtil.error("cycle:","CamerasFragment onActivityCreated:1");

    }


    @Override
    public void onStart() {
        LogUtil.error("cycle:","CamerasFragment onStart:0");

        super.onStart();
        LogUtil.error("cycle:","CamerasFragment onStart:1");

    }

    @Override
    public void onPause() {
        LogUtil.error("cycle:","CamerasFragment onPause:0");

        super.onPause();
        LogUtil.error("cycle:","CamerasFragment onPause:1");

    }

    @Override
    public void onStop() {
        LogUtil.error("cycle:","CamerasFragment onStop:0");

        super.onStop();
        LogUtil.error("cycle:","CamerasFragment onStop:1");

    }

    @Override
    public void onDetach() {
        LogUtil.error("cycle:","CamerasFragment onDetach:0");

        super.onDetach();
        LogUtil.error("cycle:","CamerasFragment onDetach:1");

    }

    /**
     * Handles response 106. It stores the card status per camera under the key sdcard_status plus
     * the camera id. A format prompt appears only when the camera is not in ApiConfig.cameraIds,
     * no prompt is active, sdcard_status is "2" and localsavable equals "true" in any letter case.
     * Cancel adds the id to cameraIds, so that camera is not prompted again while the list holds
     * it.
     */
    protected void handleSdCardStatus(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            if (msg.arg2 == 2000) {
                HttpResponse2 response2 = (HttpResponse2) msg.obj;
                try {
                    JSONObject setting = response2.getJson().getJSONObject("setting_values");
                    String sdcard_status = setting.getString("sdcard_status");
                    String localsavable = setting.optString("localsavable");

                    String cameraId = response2.getStringParam("camera_id");
                    // The LAN address comes from broadcast discovery and is kept in a field
                    // because the format button reads it later.
                    cameraIp = BroadcastCameraIP.getInstance().GetCameraIp(cameraId);
                    String name = response2.getStringParam("camera_name");
                    if (ApiClient.getSettings(getActivity()) != null) {
                        ApiClient.getSettings(getActivity()).edit().putString("sdcard_status" + cameraId, sdcard_status).commit();
                    }
                    if (!ApiConfig.cameraIds.contains(cameraId) && !formatInProgress) {
                        if (sdcard_status.equals("2") && localsavable.equalsIgnoreCase("true")) {
                            formatInProgress = true;
                            final MessageDialog dialog = new MessageDialog(getActivity());
                            dialog.setCancelable(false);
                            if (TextUtils.isEmpty(name)) {
                                dialog.setMessage("您摄像机的存储卡需要进行格式化,才可正常使用");
                            } else {
                                dialog.setMessage("您“" + name + "”摄像机的存储卡需要进行格式化,才可正常使用");
                            }

                            // Formatting needs the LAN address. With one, a worker thread sends
                            // the command and reports 107 when result_code is "2000", or 108 for
                            // any other code or a null reply. Without one, a toast asks the user
                            // to be on the same network.
                            dialog.setTwoButtons("格式化", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (cameraIp != null && !cameraIp.equals("")) {
                                        setLoading(true, "初始化存储卡中...");
                                        // The handler is captured now so the thread still has a
                                        // target if onDestroyView nulls the field while the
                                        // request runs.
                                        final Handler formatHandler = handler;
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSONObject result = formatSdCard(cameraIp);
                                                    if (result != null) {
                                                        if (result.getString("result_code").equals("2000")) {
                                                            formatHandler.sendEmptyMessage(107);
                                                        } else {
                                                            formatHandler.sendEmptyMessage(108);
                                                        }
                                                    } else {
                                                        formatHandler.sendEmptyMessage(108);
                                                    }

                                                    super.run();
                                                } catch (JSONException e) {
                                                    formatPromptState = 0;
                                                    formatInProgress = false;
                                                    formatHandler.sendEmptyMessage(108);
                                                    e.printStackTrace();
                                                }
                                            }
                                        }.start();
                                    } else {
                                        formatInProgress = false;
                                        ToastUtil.show(getActivity(), "初始化TF卡必须在同一网络环境下进行。");
                                        formatPromptState = 0;
                                    }
                                    // These lines run right after the thread starts, so
                                    // formatInProgress is already false while the format request
                                    // is still in flight.
                                    formatInProgress = false;
                                    formatPromptEnabled = false;
                                    dialog.dismiss();
                                }
                            }, "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    formatPromptState = 0;
                                    formatInProgress = false;
                                    formatPromptEnabled = false;
                                    ApiConfig.cameraIds.add(cameraId);
                                    dialog.dismiss();
                                }
                            });
                            // The prompt is non-cancelable, so it can only be closed through one
                            // of its two buttons.
                            formatPromptState = 0;
                            dialog.show();
                        }
                    }


                } catch (JSONException e) {
                    formatInProgress = false;
                    formatPromptState = 0;
                    getString(R.string.error_domain_config_invalid_json);
                    e.printStackTrace();
                }

            } else {
                String error = ApiConfig.getErrorMessage(msg.arg1, msg.arg2);
                ToastUtil.show(getActivity(), error);
                formatInProgress = false;
                formatPromptState = 0;
            }
        } else {
            String error = ApiConfig.getErrorMessage(msg.arg1, msg.arg2);
            ToastUtil.show(getActivity(), error);
            formatInProgress = false;
            formatPromptState = 0;
        }
    }


    /**
     * Posts a fixed JSON format command to the camera's HTTP service on port 8080 and returns the
     * parsed reply. It returns null when the status is not 200 or when any step throws, including
     * a body that isn't JSON, and the caller treats null as a failure (108). It does blocking
     * network I/O, so it must run off the main thread.
     */
    private JSONObject formatSdCard(String ip) {
        JSONObject jo = null;
        try {
            String url = "http://" + ip + ":8080/format/tfcard";
            URL obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            conn.setDoOutput(true);//需要输出
            conn.setDoInput(true);//需要输入
            conn.setUseCaches(false);//不允许缓存
            conn.setRequestMethod("POST");// 设置连接方式
            String text = "{\"formatblock\":\"true\",\"operate\":\"format\"}";
            byte[] textByte = text.getBytes("UTF-8");
            conn.setRequestProperty("Content-length", "" + textByte.length);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            OutputStream outStream = conn.getOutputStream();
            outStream.write(textByte);
            outStream.close();
            // Only a 200 reply is read; each line is appended with a newline before the whole text
            // is parsed as one JSON object, and the reader and connection are closed in finally.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {

                StringBuffer strBuffer = new StringBuffer();
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(conn
                            .getInputStream(), "UTF-8"));
                    String strRead = null;
                    while ((strRead = reader.readLine()) != null) {
                        strBuffer.append(strRead).append("\n");
                    }
                    jo = new JSONObject(strBuffer.toString());
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                    conn.disconnect();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return jo;
    }

    protected void handleVoidResponse(Message msg) {
        if (msg.arg1 == HttpURLConnection.HTTP_OK) {
            if (msg.arg2 == 2000) {
            }
        } else {
        }
    }
}
