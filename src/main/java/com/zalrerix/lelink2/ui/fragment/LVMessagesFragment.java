/*
 * Shows a two-tab messages screen: a ViewPager holding an AlarmFragment and a HintFragment, with a
 * MagicIndicator tab strip bound to it. When the view is built it requests the camera list through
 * ApiClient, passing a Handler. It reloads the list whenever refreshAction arrives on the
 * application bus, until the view is destroyed. The Handler routes results with what 1011 to
 * handleCameraList, which stores each camera's version in the static cameraVersions map.
 * handleCameraList then posts a refresh event chosen by the selected tab, which onPageSelected
 * keeps in currentPage. The Handler must exist before loadMessages runs, so onCreate creates it
 * and onCreateView creates it again after onDestroyView has cleared it.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.CamerasRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.base.BaseFragment;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.HashMap;
import java.util.Map;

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

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The fragment is also the pager's page-change listener, which is how currentPage follows the
 * selected tab.
 */
public class LVMessagesFragment extends BaseFragment implements android.support.v4.view.ViewPager.OnPageChangeListener{

    @BindView(R.id.cameras_title)
    MagicIndicator titlePageIndicator;

    @BindView(R.id.cameras_viewpager)
    ViewPager viewPager;
    /**
     * Text form of the last camera-list JSON body received by handleCameraList.
     */
    private String cachedResponse;
    /**
     * Receives ApiClient results for the camera-list request; it is set to null in onDestroyView
     * and rebuilt by initHandler.
     */
    private Handler handler;
    /**
     * A bus event equal to this object, compared with equals, makes the fragment reload the camera
     * list without the loading animation.
     */
    public static final java.lang.Object refreshAction = "messages_fragment refresh";

    @Override
    public int getLayoutId() {
        return R.layout.messagesnew;
    }

    @Override
    protected void initView(Bundle savedInstanceState){

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    public void initHandler() {
        // The no-argument Handler uses the looper of the thread that calls initHandler, which is
        // the main thread in both lifecycle callbacks that call it.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // 1011 is the code passed to HttpResponse2 in loadMessages; messages with any
                    // other what value fall through and are ignored.
                    case 1011:
                        handleCameraList(msg);
                        break;
                }
            }

        };

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.error("cycle:", "LVMessagesFragment onCreate:0");
        super.onCreate(savedInstanceState);
        // The handler is created here so it is ready before onCreateView calls loadMessages.
        initHandler();
        LogUtil.error("cycle:", "LVMessagesFragment onCreate:1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        LogUtil.error("cycle:", "LVMessagesFragment onCreateView:0");
        // viewPager and titlePageIndicator are read right after this call, so the base call must
        // come first.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            // Both child fragments are created once with the adapter; position 0 is AlarmFragment,
            // which the currentPage check in handleCameraList relies on.
            Fragment[] fragments = {AlarmFragment.newInstance(),HintFragment.newInstance()};
            String[] titles = {"报警", "提示"};
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                // The fixed count must match the lengths of fragments and titles, or getItem and
                // getPageTitle index past the arrays.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });


        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count is taken from the pager adapter, so the strip always shows one
                // title per page.
                return viewPager.getAdapter().getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int i) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.app_red));
                colorTransitionPagerTitleView.setTextSize(15);
                colorTransitionPagerTitleView.setPadding(100,0,100,0);
                colorTransitionPagerTitleView.setText(viewPager.getAdapter().getPageTitle(i));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title selects its page, which in turn fires onPageSelected.
                        viewPager.setCurrentItem(i);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // With an attached activity the line is 38 wide and 2 high, converted by pxToDp;
                // without one, fixed values of 82 and 4 are used.
                indicator.setLineWidth(getActivity()!=null? CommonUtils.pxToDp(getActivity(),38.0F) :82);
                indicator.setLineHeight(getActivity()!=null? CommonUtils.pxToDp(getActivity(),2.0F) :4);
                if(getActivity()!=null){
                    indicator.setColors(getActivity().getResources().getColor(R.color.red_common));
                }else{
                    indicator.setColors(Color.RED);
                }

                indicator.setColors(Color.RED);
                return indicator;
            }
        });
        titlePageIndicator.setNavigator(commonNavigator);
        // Centers the tab titles inside the strip.
        commonNavigator.getTitleContainer().setGravity(Gravity.CENTER);
        // bind makes the indicator follow pager scrolling; the listener added next keeps
        // currentPage in step.
        ViewPagerHelper.bind(titlePageIndicator, viewPager);
        viewPager.addOnPageChangeListener(this);

        // onDestroyView nulls the handler while the fragment may live on, so a rebuilt view needs
        // a new one before loadMessages passes it to ApiClient.
        if (handler == null) {
            initHandler();
        }
        // The first load asks for the loading animation; loads triggered by the bus do not.
        loadMessages(true);
        // bindUntilEvent ends this subscription at DESTROY_VIEW, so each rebuilt view subscribes
        // once. Events are delivered on the main thread, where the handler lives.
        FApplication.getBus().observe().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Any other bus event is ignored here.
                if (o.equals(refreshAction)) {
                    loadMessages(false);
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                // The error callback casts its argument to Throwable and logs "null" when none is
                // given.
                Throwable error = (Throwable) o;
                LogUtil.info("bus", error == null ? "null" : error.getLocalizedMessage());
            }
        });
        LogUtil.error("cycle:", "LVMessagesFragment onCreateView:1");
        return view;
    }

    /**
     * 摄像机版本号表
     */
    public static Map<String, String> cameraVersions = new HashMap<String, String>();

    /**
     * Reads the "cameras" array and maps each camera_id to its app_version. optString gives ""
     * when the version is missing, and a repeated id overwrites the earlier entry. For example,
     * [{camera_id:"a",app_version:"2"},{camera_id:"b"}] yields a→"2", b→"". A missing camera_id
     * throws JSONException, which keeps the entries already stored and returns before any refresh
     * is posted. A null JSON body leaves the map unchanged but still posts the refresh.
     */
    private void handleCameraList(Message msg) {
        HttpResponse2 response = (HttpResponse2) msg.obj;
        try {
            if (response.getJson() != null) {
                cachedResponse = response.getJson().toString();
                JSONArray cameras = response.getJson().getJSONArray("cameras");
                int count = cameras.length();
                for (int i = 0; i < count; i++) {
                    String cid = cameras.getJSONObject(i).getString("camera_id");
                    String version = cameras.getJSONObject(i).optString("app_version");
                    cameraVersions.put(cid, version);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }
        // Page 0 is the alarm tab, so it gets AlarmFragment's own event; any other page gets the
        // plain "refresh" string.
        if(currentPage==0){
            FApplication.getBus().post(AlarmFragment.alarmRefreshEvent);
        }else{
            FApplication.getBus().post("refresh");
        }
    }

    /**
     * 获取摄像机列表
     *
     * @param showLoadingAnim true:显示加载动画
     */
    public void loadMessages(boolean showLoadingAnim) {
        CamerasRequest request = new CamerasRequest();
        // Result code 1011 is what brings the response back to the handler's case for
        // handleCameraList.
        HttpResponse2 response = new HttpResponse2(1011, 1);
        // The flag is sent as an int: 1 when the animation is wanted, 0 otherwise.
        response.putIntParam("showLoadingAnim", showLoadingAnim ? 1 : 0);//1:弹出进度框 0:不弹出进度框
        ApiClient.sendRequest(handler, request, response);
    }

    public static LVMessagesFragment newInstance() {
        LVMessagesFragment testFragmentA = new LVMessagesFragment();
        Bundle bundle = new Bundle();
        testFragmentA.setArguments(bundle);
        return testFragmentA;
    }
    public static int initialPage = 1;
    public static final int alarmSettingRequestCode = 1;
    private int pendingPage = 0;
    /**
     * Index of the selected tab, starting at 0 like the pager; only onPageSelected changes it.
     */
    private int currentPage = 0;

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        LogUtil.error("message:","onPageSelected position:"+position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onAttach(Activity activity) {
        // This and the other lifecycle overrides below only log before and after the super call.
        LogUtil.error("cycle:", "LVMessagesFragment onAttach activity:0");
        super.onAttach(activity);
        LogUtil.error("cycle:", "LVMessagesFragment onAttach activity:1");
    }

    @Override
    public void onAttach(Context context) {
        LogUtil.error("cycle:", "LVMessagesFragment onAttach context:0");
        super.onAttach(context);
        LogUtil.error("cycle:", "LVMessagesFragment onAttach context:1");
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        LogUtil.error("cycle:", "LVMessagesFragment onAttachFragment:0");
        super.onAttachFragment(childFragment);
        LogUtil.error("cycle:", "LVMessagesFragment onAttachFragment:1");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.error("cycle:", "LVMessagesFragment onActivityCreated:0");
        super.onActivityCreated(savedInstanceState);
        LogUtil.error("cycle:", "LVMessagesFragment onActivityCreated:1");
    }

    @Override
    public void onStart() {
        LogUtil.error("cycle:", "LVMessagesFragment onStart:0");
        super.onStart();
        LogUtil.error("cycle:", "LVMessagesFragment onStart:1");
    }

    @Override
    public void onResume() {
        LogUtil.error("cycle:", "LVMessagesFragment onResume:0");
        super.onResume();
        LogUtil.error("cycle:", "LVMessagesFragment onResume:1");
    }

    @Override
    public void onPause() {
        LogUtil.error("cycle:", "LVMessagesFragment onPause:0");
        super.onPause();
        LogUtil.error("cycle:", "LVMessagesFragment onPause:1");
    }

    @Override
    public void onStop() {
        LogUtil.error("cycle:", "LVMessagesFragment onStop:0");
        super.onStop();
        LogUtil.error("cycle:", "LVMessagesFragment onStop:1");
    }

    @Override
    public void onDestroyView() {
        LogUtil.error("cycle:", "LVMessagesFragment onDestroyView:0");
        // Pending ApiClient results are dropped with the handler, so none are handled after the
        // view is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
        LogUtil.error("cycle:", "LVMessagesFragment onDestroyView:1");
    }

    @Override
    public void onDestroy() {
        LogUtil.error("cycle:", "LVMessagesFragment onDestroy:0");
        super.onDestroy();
        LogUtil.error("cycle:", "LVMessagesFragment onDestroy:1");
    }

    @Override
    public void onDetach() {
        LogUtil.error("cycle:", "LVMessagesFragment onDetach:0");
        super.onDetach();
        LogUtil.error("cycle:", "LVMessagesFragment onDetach:1");
    }

    /**
     * Scrolls to position with animation; only 0 and 1 exist, and a change of page updates
     * currentPage through onPageSelected.
     */
    public void selectPage(int position) {
        viewPager.setCurrentItem(position,true);
    }
}
