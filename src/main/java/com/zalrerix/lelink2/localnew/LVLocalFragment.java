/*
 * Shows a three-page local album (all, photos, videos) and fills it from a bound download service.
 * When the service connects, the first load runs; after that, onResume and onRefresh2 reload while
 * the service is bound. Each load runs loadLocalImages, then loadLocalVideos, then buildAllGroups,
 * in that order, because buildAllGroups reuses the counts and JSON text the first two leave in
 * fields. Each loader groups entries by create_date, keeps only entries whose file_path passes a
 * name filter, and posts a "data_change" event with its page index and groups. Selecting a page
 * posts "view_change" with the matching count.
 */
package com.zalrerix.lelink2.localnew;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.base.OnDeleteListener;
import com.zalrerix.lelink2.basefragment.BaseLoadingFragment;
import com.zalrerix.lelink2.download.DownloadService;
import com.zalrerix.lelink2.download.LVClipDownloadManagerActivity;
import com.zalrerix.lelink2.download.LVClipDownloadService;
import com.zalrerix.lelink2.entity.BusEvent;
import com.zalrerix.lelink2.ui.fragment.AlbumFragment;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.NewFontTextView;

import java.util.ArrayList;
import java.util.Collections;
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
import org.json.JSONObject;

public class LVLocalFragment extends BaseLoadingFragment implements ViewPager.OnPageChangeListener, OnDeleteListener {

    @BindView(R.id.album_title)
    MagicIndicator titlePageIndicator;
    @BindView(R.id.album_viewpager)
    ViewPager viewPager;
    @BindView(R.id.camera_btn)
    ImageView cameraBtn;
    @BindView(R.id.count_text)
    NewFontTextView all_count_text;
    @BindView(R.id.count_righttext)
    TextView emptyAllText;

    /**
     * Set once by bindDownloadService and cleared in onDestroy. While it is non-null a bind has
     * been requested, so onCreateView does not bind again.
     */
    private ServiceConnection serviceConnection;
    /**
     * Null until onServiceConnected and null again after a disconnect. Every load path checks it
     * first, because the loaders call it with no null check of their own.
     */
    private DownloadService downloadService;

    /**
     * One inner array per create_date that kept at least one entry. Each stays null until its
     * loader first succeeds, and onPageSelected uses that null to skip the header update.
     */
    private JSONArray imagesJsonArray;
    private JSONArray videoGroups;
    private JSONArray allGroups;

    /**
     * Raw date-list JSON from the last image and video loads. buildAllGroups parses it again to
     * collect every date.
     */
    private String imagesJson;
    private String videosJson;
    private String mobile;

    /**
     * Counts of entries kept after filtering, not of dates. allCount is set in buildAllGroups as
     * videoCount plus imageCount.
     */
    private int imageCount = 0;
    private int videoCount = 0;
    private int allCount = 0;
    /**
     * Index of the selected page. buildAllGroups reads it to choose which label and count to show.
     */
    int currentPage = 0;

    public static LVLocalFragment newInstance() {
        LVLocalFragment pageFragment = new LVLocalFragment();
        Bundle bundle = new Bundle();
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Refresh broadcasts for the album (snapshots, downloads, deletions) carry fragment_id 4.
        fragmentId = 4;
        if (serviceConnection == null) {
            bindDownloadService();
        }
        // Sets up the pager and tabs. It runs after super.onCreateView because it uses the bound
        // views straight away.
        createLoadingDialog();
        // Read before any load can run, since the service connection callback arrives later on the
        // main thread. Every loader matches file paths against this value.
        mobile = ApiClient.getSettings(getActivity()).getString("mobile", "");
        return view;
    }

    @Override
    public void onThemeChanged() {

    }

    @OnClick(R.id.camera_btn)
    public void onClickDownload(View v) {
        Intent intent = new Intent(getActivity(), LVClipDownloadManagerActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.localnew_main_layout;
    }

    public void createLoadingDialog() {
        all_count_text.getPaint().setFakeBoldText(true);

        // With three pages, a limit of 2 keeps every AlbumFragment alive, so each one keeps the
        // data posted to it while it is off screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            // The page position is the index passed to AlbumFragment.newInstance and the index
            // carried in data_change and view_change events: 0 is all, 1 is photos, 2 is videos.
            // All three pages share the fragment's handler.
            Fragment[] fragments = new Fragment[]{
                    AlbumFragment.newInstance(0, handler),
                    AlbumFragment.newInstance(1, handler),
                    AlbumFragment.newInstance(2, handler)};
            String[] pageTitles = new String[]{"全部", "照片", "视频"};

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles[position];
            }
        });

        final CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows the pager adapter, so tabs and pages stay in step.
                return viewPager.getAdapter().getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.app_red));
                colorTransitionPagerTitleView.setTextSize(15);
                colorTransitionPagerTitleView.setPadding(70, 0, 70, 0);

                colorTransitionPagerTitleView.setText(viewPager.getAdapter().getPageTitle(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                        LogUtil.error("", "");
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // Falls back to fixed sizes when no Activity is attached, because pxToDp needs
                // one.
                indicator.setLineWidth(getActivity() != null ? CommonUtils.pxToDp(getActivity(),38) : 82);
                indicator.setLineHeight(getActivity() != null ? CommonUtils.pxToDp(getActivity(),2) : 4);

                if (getActivity() != null) {
                    indicator.setColors(getActivity().getResources().getColor(R.color.red_common));
                } else {
                    indicator.setColors(Color.RED);
                }
                return indicator;
            }
        });

        titlePageIndicator.setNavigator(commonNavigator);
        // This binding moves the indicator as the pages swipe. The tab click listener moves the
        // pager in the other direction.
        ViewPagerHelper.bind(titlePageIndicator, viewPager);
        // The fragment listens as well, so that onPageSelected can update the header count.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Stored so that a later buildAllGroups shows the label and count for the page in view.
        currentPage = position;

        // Each branch updates the header and posts view_change only if that page's groups exist,
        // that is, once its loader has finished at least once. Otherwise it only logs, and the
        // header keeps its previous text.
        if (0 == position) {
            if (null != allGroups) {
                emptyAllText.setText(" 份照片和录像");
                all_count_text.setText(Integer.toString(allCount));
                FApplication.getInstance().postEvent(new BusEvent("view_change", new Pair<>(0, allCount)));
            } else {
                Log.e(LVLocalFragment.class.getSimpleName(), "imgAndVideoJsonArray==null");
            }
        } else if (1 == position) {
            if (null != imagesJsonArray) {
                emptyAllText.setText(" 份照片");
                all_count_text.setText(Integer.toString(imageCount));
                FApplication.getInstance().postEvent(new BusEvent("view_change", new Pair<>(1, imageCount)));
            } else {
                Log.e(LVLocalFragment.class.getSimpleName(), "imagesJsonObject==null");
            }
        } else if (2 == position) {
            if (null != videoGroups) {
                emptyAllText.setText(" 份录像");
                all_count_text.setText(Integer.toString(videoCount));
                FApplication.getInstance().postEvent(new BusEvent("view_change", new Pair<>(2, videoCount)));
            } else {
                Log.e(LVLocalFragment.class.getSimpleName(), "videoJsonArray==null");
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onDelete(JSONObject object) {

    }

    /**
     * Loading happens in onResume or onRefresh2 once downloadService is set, and once when the
     * service connects.
     */
    private void bindDownloadService() {
        // onServiceConnected runs on the main thread after onCreateView has returned, so the views
        // and mobile are already set before the first load.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                downloadService = DownloadService.DownloadServiceStub.asInterface(service);
                // This is the initial load. Later loads come from onResume or onRefresh2.
                onRefresh2(false);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                downloadService = null;
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running. The binding lasts until
        // onDestroy unbinds it.
        getActivity().bindService(new Intent(getActivity(), LVClipDownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Merges photo and video entries into one list of groups for page 0, one group per distinct
     * create_date. It must run after loadLocalImages and loadLocalVideos, because it uses their
     * counts and the imagesJson and videosJson they store. Any exception is only logged, and then
     * no data_change event is posted.
     */
    private void buildAllGroups() {
        LogUtil.error(LVLocalFragment.class.getSimpleName(), "getLocalAll:");
        try {
            // The header is updated before the merge, so it changes even if parsing below fails.
            allCount = videoCount + imageCount;

            if (0 == currentPage) {
                emptyAllText.setText(" 份照片和录像");
                all_count_text.setText(Integer.toString(allCount));
            } else if (1 == currentPage) {
                emptyAllText.setText(" 份照片");
                all_count_text.setText(Integer.toString(imageCount));
            } else if (2 == currentPage) {
                emptyAllText.setText(" 份录像");
                all_count_text.setText(Integer.toString(videoCount));
            }

            JSONArray imageJsonArray = new JSONArray(imagesJson);
            List<String> dates = new ArrayList<String>();
            for (int i = 0; i < imageJsonArray.length(); i++) {
                dates.add(imageJsonArray.getJSONObject(i).getString("create_date"));
            }

            JSONArray videoArray = new JSONArray(videosJson);

            for (int j = 0; j < videoArray.length(); j++) {
                dates.add(videoArray.getJSONObject(j).getString("create_date"));
            }

            // Keeps the first occurrence of each date. For example, image dates [d1, d2] and video
            // dates [d2, d3] give [d1, d2, d3].
            List<String> dates2 = new ArrayList<String>();
            for (String date : dates) {
                if (!dates2.contains(date)) {
                    dates2.add(date);
                }
            }


            allGroups = new JSONArray();

            // newest date first
            Collections.sort(dates2);
            // The sort uses String order, so newest-first holds only if the create_date strings
            // sort in time order.
            Collections.reverse(dates2);

            for (int i = 0; i < dates2.size(); i++) {
                // For each date, images come from getTaskStatus and videos from getTaskInfo, the
                // same calls the two loaders use.
                String task1 = downloadService.getTaskStatus(dates2.get(i));
                String task2 = downloadService.getTaskInfo(dates2.get(i));

                JSONArray videosTemp = new JSONArray(task1);
                JSONArray video1Temp = new JSONArray(task2);
                JSONArray array = new JSONArray();

                for (int tj = 0; tj < videosTemp.length(); tj++) {
                    JSONObject temp = (JSONObject) videosTemp.get(tj);
                    int index1 = temp.optString("file_path").lastIndexOf("/");
                    int index2 = temp.optString("file_path").lastIndexOf(".");


                    // Same filter as both loaders: keep a path that contains mobile, or one whose
                    // name between the last '/' and the last '.' is under 20 characters. For
                    // example, "/a/IMG_01.jpg" gives 2 and 9, a difference of 7, so it is kept.
                    if (temp.optString("file_path").contains(mobile) || index2 - index1 < 21) {
                        array.put(temp);
                    }
                }

                // insert each video before the first entry with an older create_time
                for (int j = 0; j < video1Temp.length(); j++) {
                    JSONObject temp1 = video1Temp.getJSONObject(j);
                    int index1 = temp1.optString("file_path").lastIndexOf("/");
                    int index2 = temp1.optString("file_path").lastIndexOf(".");

                    if (temp1.optString("file_path").contains(mobile) || index2 - index1 < 21) {
                        if (array.length() > 0) {
                            for (int k = 0; k < array.length(); k++) {
                                JSONObject abc = array.getJSONObject(k);
                                if (temp1.getLong("create_time") > abc.getLong("create_time")) {
                                    // A copy is taken before slot k is overwritten, and the loop
                                    // then shifts the old entries from k onward one place right.
                                    // For example, with times [30, 10] and a video at 20: at k=1,
                                    // slot 1 becomes 20 and the old 10 moves to slot 2, giving
                                    // [30, 20, 10].
                                    JSONArray newArray = new JSONArray(array.toString());
                                    array.put(k, temp1);
                                    for (int m = k; m < newArray.length(); m++) {
                                        array.put(m + 1, newArray.getJSONObject(m));
                                    }
                                    break;
                                } else if (k == array.length() - 1) {
                                    array.put(temp1);
                                    break;
                                }
                            }
                        } else {
                            array.put(temp1);
                        }
                    }
                }

                // A date whose entries were all filtered out adds no group, so group positions
                // need not match the positions in dates2.
                if (array.length() != 0) {
                    allGroups.put(array);
                }
            }

            LogUtil.error(LVLocalFragment.class.getSimpleName(), "getLocalAll json:" + allGroups);
            // Index 0 sends the groups to the all page.
            FApplication.getInstance().postEvent(new BusEvent("data_change", new Pair<>(0, allGroups)));
        } catch (Exception e) {
            Log.e("LVLocalFragment", "getLocalAll Exception:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Builds imagesJsonArray from the date list returned by getVersion, fetching each date's
     * entries with getTaskStatus and filtering them by file path. imageCount is reset first and
     * then summed group by group.
     */
    private void loadLocalImages() {
        LogUtil.error(LVLocalFragment.class.getSimpleName(), "getLocalImages:");
        try {
            imageCount = 0;

            // Stored for buildAllGroups, which reads the same dates again.
            imagesJson = downloadService.getVersion();
            JSONArray imageJsonArray = new JSONArray(imagesJson);
            imagesJsonArray = new JSONArray();
            for (int i = 0; i < imageJsonArray.length(); i++) {
                String date = imageJsonArray.getJSONObject(i).getString("create_date");
                String data1 = downloadService.getTaskStatus(date);
                JSONArray jsonArray1 = new JSONArray(data1);
                JSONArray imageArray = new JSONArray();


                for (int j = 0; j < jsonArray1.length(); j++) {
                    int index1 = ((JSONObject) jsonArray1.get(j)).optString("file_path").lastIndexOf("/");
                    int index2 = ((JSONObject) jsonArray1.get(j)).optString("file_path").lastIndexOf(".");

                    if (((JSONObject) jsonArray1.get(j)).optString("file_path").contains(mobile) || index2 - index1 < 21) {
                        imageArray.put(jsonArray1.get(j));
                    }
                }

                // Counted before the empty check, so an empty group adds zero and is then dropped.
                imageCount += imageArray.length();

                if (imageArray.length() != 0) {
                    imagesJsonArray.put(imageArray);
                }
            }

            // This sets the header to the image count whatever page is selected. loadLocalVideos
            // then overwrites it, and buildAllGroups sets the selected page's own text last.
            emptyAllText.setText(" 份珍贵的照片");
            all_count_text.setText(Integer.toString(imageCount));
            LogUtil.error(LVLocalFragment.class.getSimpleName(), "getLocalImages json:" + imagesJsonArray);
            FApplication.getInstance().postEvent(new BusEvent("data_change", new Pair<>(1, imagesJsonArray)));
        } catch (Exception e) {
            Log.e("LVLocalFragment", "getLocalImages Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Mirrors loadLocalImages for videos: dates come from getCurrentTask and entries from
     * getTaskInfo, with the same filter. The result goes into videoGroups and videoCount and is
     * posted with index 2.
     */
    private void loadLocalVideos() {
        LogUtil.error(LVLocalFragment.class.getSimpleName(), "getLocalVideos:");
        try {
            videoCount = 0;

            videosJson = downloadService.getCurrentTask();
            JSONArray localVideoJsonArray = new JSONArray(videosJson);
            videoGroups = new JSONArray();

            for (int j = 0; j < localVideoJsonArray.length(); j++) {
                String date = localVideoJsonArray.getJSONObject(j).getString("create_date");
                String data2 = downloadService.getTaskInfo(date);
                JSONArray jsonArray2 = new JSONArray(data2);
                JSONArray videoArray = new JSONArray();


                for (int k = 0; k < jsonArray2.length(); k++) {
                    int index1 = ((JSONObject) jsonArray2.get(k)).optString("file_path").lastIndexOf("/");
                    int index2 = ((JSONObject) jsonArray2.get(k)).optString("file_path").lastIndexOf(".");

                    if (((JSONObject) jsonArray2.get(k)).optString("file_path").contains(mobile) || index2 - index1 < 21) {
                        videoArray.put(jsonArray2.get(k));
                    }
                }

                videoCount += videoArray.length();

                if (videoArray.length() != 0) {
                    videoGroups.put(videoArray);
                }
            }

            all_count_text.setText(Integer.toString(videoCount));
            emptyAllText.setText(" 份珍贵的录像");
            LogUtil.error("LVLocalFragment", "getLocalVideos json:" + videoGroups);
            FApplication.getInstance().postEvent(new BusEvent("data_change", new Pair<>(2, videoGroups)));
        } catch (Exception e) {
            Log.e(LVLocalFragment.class.getSimpleName(), "getLocalVideos Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh2(boolean isRefreshing) {
        LogUtil.error("LVLocalFragment", "refresh:" + isRefreshing);
        if (downloadService != null) {
            loadLocalImages();
            loadLocalVideos();
            buildAllGroups();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.error(LVLocalFragment.class.getSimpleName(), "onResume:");
        if (downloadService != null) {
            loadLocalImages();
            loadLocalVideos();
            buildAllGroups();
        }
    }

    @Override
    public void onDestroy() {
        // The getActivity() check guards the unbind, because unbinding goes through the Activity.
        if (serviceConnection != null && getActivity() != null) {
            getActivity().unbindService(serviceConnection);
            serviceConnection = null;
        }

        if (handler != null) {
            // Drops pending messages so none arrive after destruction. The same handler was given
            // to all three AlbumFragments.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
