package com.zalrerix.lelink2.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiCommand;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.clip.RecordCache;
import com.zalrerix.lelink2.clip.RecordInfo;
import com.zalrerix.lelink2.messagesnew.CameraAlarmSetting;
import com.zalrerix.lelink2.messagesnew.MessageItem;
import com.zalrerix.lelink2.more.LVSMCloudStorageActivity;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.ui.fragment.LVMessagesFragment;
import com.zalrerix.lelink2.util.BitmapUtil;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi"})
public class PictureAlarmDetailActivity extends BaseSecondaryActivity
        implements ViewPager.OnPageChangeListener {
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ViewPager viewPager;
    private CameraAlarmSetting listData;
    private Context context;
    private List<MessageItem> alarmList;
    private SnapshotManager session;
    private int imageWidth;
    private int zoomHeight;
    private int screenHeight;
    private int screenWidth;
    private String cameraId = "";
    private String cameraName = "";
    private String storageState = "";
    private String placeholderText = "";
    private Map<String, String> cameraVersions = new HashMap();
    private RecordCache clipSource;
    private int currentIndex = 0;
    private String currentItemId = "";
    private int drawableHeight;
    private int leftDays = 0;
    private int drawableWidth;
    private RelativeLayout bottomLayout;
    private Button playBtn;
    private LinearLayout buyLayout;
    private TextView buyText;
    private Button buyBtn;

    protected void setApiHandler() {
        this.apiHandler = new Handler() {
            // Message 1012 is the last case, so it needs no break. Both cases still reach
            // super.handleMessage.
            public void handleMessage(Message paramAnonymousMessage) {
                switch (paramAnonymousMessage.what) {
                    default:
                        break;
                    case 10121:
                        PictureAlarmDetailActivity.this.showWaitProgress(false, "");
                        break;
                    case 1012:
                        PictureAlarmDetailActivity.this.handleRecordResponse(paramAnonymousMessage);
                }
                super.handleMessage(paramAnonymousMessage);
            }
        };
    }

    protected void setUIHandler() {
    }

    @Override
    protected String getTitleText() {
        return currentItemId;
    }

    // initTitleSwitch must run before the adapter is set, since getCount reads alarmList.
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        context = this;
        Display localDisplay = getWindowManager().getDefaultDisplay();
        Point localPoint = new Point();
        localDisplay.getSize(localPoint);
        screenWidth = localPoint.x;
        screenHeight = localPoint.y;
        imageWidth = screenWidth;
        // The image area keeps a 100:56 ratio to the screen width, e.g. 1080 px wide gives 604 px
        // high.
        zoomHeight = (imageWidth * 56 / 100);
        drawableHeight = CommonUtils.pxToDp(context, 22.0F);
        drawableWidth = CommonUtils.pxToDp(context, 25.0F);
        initTitleSwitch();
        session = SnapshotManager.getInstance();
        setApiHandler();
        bottomLayout = ((RelativeLayout) findViewById(R.id.picture_alarm_bottom_rl));
        playBtn = ((Button) findViewById(R.id.picture_alarm_detail_play_btn));
        playBtn.setVisibility(0);
        playBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                // This opens the player at once when the item is local, or when cloud is not
                // disabled and the camera version fails isPortValid. Otherwise it first fetches
                // the clip list, and the response opens the player.
                if (((!isCloudDisabled(cameraVersions)) && ((cameraVersions == null) || (!CommonUtils.isPortValid(
                        (String) cameraVersions.get(cameraId))))) || ((MessageItem) alarmList.get(currentIndex))
                        .getFromName().startsWith("local")) {
                    PictureAlarmDetailActivity.this.initViews();
                }else {
                    PictureAlarmDetailActivity.this.showWaitProgress(true, "");
                    ApiCommand localApiCommand = new ApiCommand(cameraId, ((MessageItem) alarmList.get(currentIndex))
                            .getFromName(), null, null, -1, -1);
                    HttpResponse2 localHttpResponse2 = new HttpResponse2(1012);
                    localHttpResponse2.putStringParam("camera_name", cameraName);
                    localHttpResponse2.putStringParam("createtime", ((MessageItem) alarmList.get(currentIndex))
                            .getContent());
                    localHttpResponse2.putStringParam("camera_id", cameraId);
                    // currentIndex is only correct after selectPage has run, which the delayed
                    // post at the end of onCreate ensures for the first page.
                    localHttpResponse2.putIntParam("listmessageinfo_pos", currentIndex);
                    localHttpResponse2.putIntParam("isAlarmWay", 1);
                    ApiClient.sendRequestWithAuth(PictureAlarmDetailActivity.this.apiHandler, localApiCommand,
                            localHttpResponse2);
                    // Message 10121 hides the progress after 6 s in case no response arrives. It
                    // is not cancelled, so it may also fire after a response has already hidden
                    // it.
                    PictureAlarmDetailActivity.this.apiHandler.sendEmptyMessageDelayed(10121, 6000L);
                }
            }
        });
        buyLayout = ((LinearLayout) findViewById(R.id.picture_alarm_detail_buy_lly));
        buyLayout.setVisibility(8);
        buyText = ((TextView) findViewById(R.id.picture_alarm_detail_buy_tv));
        buyBtn = ((Button) findViewById(R.id.picture_alarm_detail_buy_btn));
        buyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                startActivity(new Intent(PictureAlarmDetailActivity.this, LVSMCloudStorageActivity.class));
            }
        });
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(1);
        ZoomPagerAdapter localZoomPagerAdapter = new ZoomPagerAdapter();
        viewPager.setAdapter(localZoomPagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // The listener is attached after setCurrentItem, so the first page is not reported through
        // onPageSelected. The delayed post below selects it, 30 ms later.
        viewPager.setOnPageChangeListener(this);
        // Page swiping is still left to ViewPager's own touch handling.
        viewPager.setEnabled(false);
        apiHandler.postDelayed(new Runnable() {
            public void run() {
                PictureAlarmDetailActivity.this.selectPage(currentIndex);
                PictureAlarmDetailActivity.this.adjustLayoutForOrientation();
            }
        }, 30L);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.picture_alarm_detail;
    }

    // This needs a RecordInfo already attached to the current item; without one it shows a toast
    // and does nothing.
    private void initViews() {
        RecordInfo localRecordInfo = ((MessageItem) alarmList.get(currentIndex)).getCamera();
        if (localRecordInfo == null) {
            ToastUtil.showToast(context, "录像信息不存在");
            return;
        }
        Intent localIntent = new Intent(this, LVZebraPlayerActivity.class);
        Bundle localBundle = new Bundle();
        localBundle.putSerializable("record", localRecordInfo);
        localIntent.putExtras(localBundle);
        localIntent.putExtra("firstPlay", 1);
        // The player is told the clip is local by the same "local" prefix on getFromName that the
        // rest of this class uses.
        localIntent.putExtra("is_local", ((MessageItem) alarmList.get(currentIndex)).getFromName().startsWith("local"));
        localIntent.putExtra("camera_id", cameraId);
        localIntent.putExtra("key_see_from", "3");
        localIntent.putExtra("camera_name", cameraName);
        localIntent.putExtra("b_play_clip", true);
        localIntent.putExtra("camera_version_key", (String) cameraVersions.get(cameraId));
        startActivity(localIntent);
    }

    // setIntent must come before initTitleSwitch, which reads getIntent().
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        setIntent(paramIntent);
        initTitleSwitch();
        viewPager.setAdapter(new ZoomPagerAdapter());
        viewPager.setCurrentItem(currentIndex);
        selectPage(currentIndex);
    }

    // This reads everything from getIntent(), so onNewIntent must call setIntent first. Version
    // entries are added to cameraVersions and never cleared, so a repeated camera id is
    // overwritten by the newest value.
    private void initTitleSwitch() {
        listData = ((CameraAlarmSetting) getIntent().getSerializableExtra("listData"));
        if (listData != null) {
            // cameraId comes from getEndTime and cameraName from getStartTime. These two values
            // feed every request and thumbnail URL.
            cameraId = listData.getEndTime();
            cameraName = listData.getStartTime();
        }
        alarmList = listData.getCameras();
        clipSource = ((RecordCache) getIntent().getSerializableExtra("slc"));
        ArrayList localArrayList = getIntent().getStringArrayListExtra("CameraVersionMap");
        currentIndex = getIntent().getIntExtra("message_alarm_index", 0);
        // Each entry is split at its first colon, so "abc:1:2" maps "abc" to "1:2". An entry
        // without a colon makes substring throw.
        int i = localArrayList.size();
        for (int j = 0; j < i; j++) {
            String str1 = (String) localArrayList.get(j);
            int k = str1.indexOf(":");
            String str2 = str1.substring(0, k);
            String str3 = str1.substring(k + 1);
            cameraVersions.put(str2, str3);
        }
    }

    public void onPageScrollStateChanged(int paramInt) {
    }

    public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
    }

    public void onPageSelected(int paramInt) {
        selectPage(paramInt);
    }

    private void selectPage(int paramInt) {
        currentIndex = paramInt;
        // currentItemId must be set before initTitle because getTitleText returns it.
        currentItemId = ((MessageItem) alarmList.get(currentIndex)).getContent();
        initTitle();
        if ((!TextUtils.isEmpty(((MessageItem) alarmList.get(currentIndex)).getFromName())) && (
                ((MessageItem) alarmList.get(currentIndex)).getFromName().contains("local"))) {
            // When stored values are missing, storage defaults to "Y" and the days to 20000000, so
            // the play button shows. A stored non-numeric day count makes parseInt throw.
            storageState = ApiClient.getSettings(this).getString("storage" + cameraId, "Y");
            leftDays = Integer.parseInt(ApiClient.getSettings(getApplicationContext())
                    .getString("left_day1" + cameraId, "20000000"));
            // For local items the buy prompt replaces play only when days are 0 or below and
            // either storage is "Y", or storage is "N" with no SD card ready. Every other case
            // shows play.
            if ((storageState.equalsIgnoreCase("N")) && (CommonUtils.isSdcardReady(context, cameraId))) {
                buyLayout.setVisibility(8);
                playBtn.setVisibility(0);
            }else if ((storageState.equalsIgnoreCase("N")) && (!CommonUtils.isSdcardReady(context, cameraId)) && (
                    leftDays <= 0)) {
                buyLayout.setVisibility(0);
                playBtn.setVisibility(8);
            }else if ((storageState.equalsIgnoreCase("Y")) && (leftDays <= 0)) {
                buyLayout.setVisibility(0);
                playBtn.setVisibility(8);
            }else {
                buyLayout.setVisibility(8);
                playBtn.setVisibility(0);
            }
        }else {
            storageState = ApiClient.getSettings(this).getString("storage" + cameraId, "Y");
            leftDays = Integer.parseInt(ApiClient.getSettings(getApplicationContext())
                    .getString("left_day1" + cameraId, "20000000"));
            // For cloud items only the remaining days decide: more than 0 shows play, otherwise
            // the buy prompt.
            if (leftDays > 0) {
                buyLayout.setVisibility(8);
                playBtn.setVisibility(0);
            }else {
                buyLayout.setVisibility(0);
                playBtn.setVisibility(8);
            }
        }
    }

    private void loadPageImage(int paramInt, ImageView paramImageView) {
        // A record already attached to the item is shown at once. Only items without one go on to
        // search locally or ask the server.
        RecordInfo localRecordInfo1 = getRecordAt(Integer.valueOf(paramInt));
        if (localRecordInfo1 != null) {
            showPageImage(getAlarmItem(Integer.valueOf(paramInt)), localRecordInfo1, paramImageView);
            return;
        }
        MessageItem localMessageItem = (MessageItem) alarmList.get(paramInt);
        String str1 = localMessageItem.getExtra();
        Date localDate1 = null;
        try {
            localDate1 = timeFormat.parse(str1);
        }catch (ParseException localParseException) {
            localParseException.printStackTrace();
            return;
        }
        // search window of 30 seconds around the alarm time
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTime(localDate1);
        localCalendar.add(13, 30);
        Date localDate2 = localCalendar.getTime();
        localCalendar.setTime(localDate1);
        localCalendar.add(13, -30);
        Date localDate3 = localCalendar.getTime();
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String str2 = localSimpleDateFormat.format(localDate2);
        String str3 = localSimpleDateFormat.format(localDate3);
        String fromName = localMessageItem.getFromName();
        if (fromName.startsWith("local")) {
            // For local items the closest record in the cached clip list is attached. Without a
            // clip cache, showPageImage gets no record and shows nothing new.
            if (clipSource != null) {
                RecordInfo localRecordInfo2 = findRecord(
                        clipSource.findRecords(cameraId, str3, str2, fromName),
                        str1);
                showPageImage(localMessageItem, localRecordInfo2, paramImageView);
                attachRecord(localRecordInfo2, Integer.valueOf(paramInt));
            }else {
                showPageImage(localMessageItem, null, paramImageView);
            }
        }else if ((!isCloudDisabled(cameraVersions)) && ((cameraVersions == null) || (!CommonUtils.isPortValid(
                (String) cameraVersions.get(cameraId))) || (fromName.startsWith("local")))) {
            // The request waits 2000 ms and carries the ImageView as "holder" and the page
            // position. handleRecordResponse uses both to fill this page and attach the record.
            ApiCommand localApiCommand = new ApiCommand(cameraId, fromName, null, null, -1, -1);
            HttpResponse2 localHttpResponse2 = new HttpResponse2(1012);
            localHttpResponse2.putStringParam("camera_name", cameraName);
            localHttpResponse2.putStringParam("createtime", str1);
            localHttpResponse2.putStringParam("camera_id", cameraId);
            localHttpResponse2.putIntParam("listmessageinfo_pos", paramInt);
            localHttpResponse2.putViewParam("holder", paramImageView);
            ApiClient.sendRequestDelayed(apiHandler, localApiCommand, localHttpResponse2, 2000);
        }
    }

    private void showPageImage(MessageItem paramMessageItem, RecordInfo paramRecordInfo,
                               final ImageView paramImageView) {
        // This returns early in the same cases where instantiateItem already loaded the thumbnail
        // by img_id, so the image is not fetched twice.
        if ((isCloudDisabled(cameraVersions)) ||
                (cameraVersions != null) && (CommonUtils.isPortValid(
                        (String) cameraVersions.get(cameraId))) &&
                        (paramMessageItem != null) && (!paramMessageItem.getFromName().startsWith("local"))) {
            return;
        }
        if ((paramRecordInfo != null) && ((!CommonUtils.isPortValid(
                (String) cameraVersions.get(cameraId))) || (!TextUtils.isEmpty(paramRecordInfo.getEventId())))) {
            if (!TextUtils.isEmpty(paramRecordInfo.getImgPath())) {
                String str2;
                // "&types=1" is added unless the path contains ":8080/rec/". The path must already
                // hold a query string for the "&" to fit.
                if (!paramRecordInfo.getImgPath().contains(":8080/rec/")) {
                    str2 = paramRecordInfo.getImgPath() + "&types=1";
                }else {
                    str2 = paramRecordInfo.getImgPath();
                }
                Glide.with(context).load(str2).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap paramAnonymousBitmap,
                                                GlideAnimation<? super Bitmap> paramAnonymousGlideAnimation) {
                        if (paramImageView != null) {
                            PictureAlarmDetailActivity.this.showScaledBitmap(paramImageView,
                                    paramAnonymousBitmap);
                        }
                    }
                });
            }
        }else if ((paramMessageItem != null) && (cameraVersions != null) && (CommonUtils
                .isPortValid((String) cameraVersions.get(cameraId)))) {
            String str1 = "http://cloud-api.example:443/v1/storage/getthumb?types=1&camera_id=" +
                    cameraId + "&img_id=" +
                    paramMessageItem.getFromName();
            Glide.with(context).load(str1).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap paramAnonymousBitmap,
                                            GlideAnimation<? super Bitmap> paramAnonymousGlideAnimation) {
                    if (paramImageView != null) {
                        PictureAlarmDetailActivity.this.showScaledBitmap(paramImageView,
                                paramAnonymousBitmap);
                    }
                }
            });
        }
    }

    // Null or zero-width bitmaps are ignored, so a failed load leaves the page's current image in
    // place.
    private void showScaledBitmap(ImageView paramImageView, Bitmap paramBitmap) {
        if ((paramBitmap != null) && (paramBitmap.getWidth() > 0)) {
            paramBitmap = BitmapUtil.scaleBitmap(paramBitmap, imageWidth, zoomHeight);
            paramImageView.setImageBitmap(paramBitmap);
        }
    }

    // An empty list or an index at or beyond the size returns null instead of throwing.
    private MessageItem getAlarmItem(Integer paramInteger) {
        List localList = listData.getCameras();
        if ((localList == null) || (localList.size() <= 0) || (
                localList.size() <= paramInteger.intValue())) {
            return null;
        }
        return (MessageItem) localList.get(paramInteger.intValue());
    }

    // This returns the record cached on the item, or null under the same bounds rules as
    // getAlarmItem.
    private RecordInfo getRecordAt(Integer paramInteger) {
        List localList = listData.getCameras();
        if ((localList == null) || (localList.size() <= 0) || (
                localList.size() <= paramInteger.intValue())) {
            return null;
        }
        return ((MessageItem) localList.get(paramInteger.intValue())).getCamera();
    }

    private RecordInfo findRecord(List<RecordInfo> paramList, String paramString) {
        return CommonUtils.findClosestRecord(paramList, paramString);
    }

    // This picks the clip closest to the alarm's createtime. The caller assumes it returns a
    // non-null object for a non-empty array.
    private JSONObject findClip(JSONArray paramJSONArray, String paramString) {
        return CommonUtils.findClosestJson(paramJSONArray, paramString);
    }

    // A null record is ignored, so an earlier cached record is never cleared by a failed search.
    private void attachRecord(RecordInfo paramRecordInfo, Integer paramInteger) {
        if (paramRecordInfo != null) {
            MessageItem localMessageItem = (MessageItem) alarmList.get(paramInteger.intValue());
            localMessageItem.setCamera(paramRecordInfo);
        }
    }

    // This is true only when a version is known for this camera and passes
    // isPortAboveLowerBound12000. A null map counts as not disabled.
    private boolean isCloudDisabled(Map<String, String> paramMap) {
        return (paramMap != null) && (CommonUtils.isPortAboveLowerBound12000(
                (String) paramMap.get(cameraId)));
    }

    // isAlarmWay is 1 only on requests sent from the play button, so toasts, opening the player
    // and hiding the progress all happen just for those. Page-image requests go without it and
    // only fill the image.
    private void handleRecordResponse(Message paramMessage) {
        boolean bool2;
        if (((HttpResponse2) paramMessage.obj).getIntParam("isAlarmWay") == 1) {
            bool2 = true;
        }else {
            bool2 = false;
        }
        // Success needs both the HTTP status in arg1 and the API result 2000 in arg2. Other arg2
        // values fall to the branches below and keep the activity unchanged.
        if ((paramMessage.arg1 == 200) && (paramMessage.arg2 == 2000)) {
            try {
                HttpResponse2 localHttpResponse2 = (HttpResponse2) paramMessage.obj;
                int i = localHttpResponse2.getIntParam("listmessageinfo_pos");
                ImageView localImageView = (ImageView) localHttpResponse2.getViewParam("holder");
                JSONArray localJSONArray = localHttpResponse2.getJson().getJSONArray("clips");
                if (localJSONArray.length() == 0) {
                    if (bool2) {
                        ToastUtil.showToast(this, "录像正在生成中，请稍候");
                    }
                }else {
                    JSONObject localJSONObject = findClip(localJSONArray,
                            localHttpResponse2.getStringParam("createtime"));
                    String str1 = localJSONObject.optString("file_path");
                    String str2 = localJSONObject.optString("clip_id");
                    Integer localInteger2 = Integer.valueOf(1);
                    if (localJSONObject.has("readable")) {
                        localInteger2 = Integer.valueOf(localJSONObject.getInt("readable"));
                    }
                    // Every "/v1" in download_url gets the port, so ".../v1/x.mp4" becomes
                    // "...:443/v1/x.mp4?token=...". The token goes in as a query parameter.
                    String str3 = localJSONObject.optString("download_url").replace("/v1", ":443/v1") +
                            "?token=" + ApiClient.getToken();
                    String str4 = "";
                    if ((localJSONObject.has("camera_id")) && (
                            !TextUtils.isEmpty(localJSONObject.getString("camera_id")))) {
                        str4 = localJSONObject.getString("camera_id");
                    }
                    String str5 = "";
                    if ((localJSONObject.has("event_id")) && (
                            !TextUtils.isEmpty(localJSONObject.getString("event_id")))) {
                        str5 = localJSONObject.getString("event_id");
                    }
                    String str6;
                    // This looks up the static version map in LVMessagesFragment, keyed by the
                    // clip's own camera_id, not by this activity's cameraVersions. The thumbnail
                    // service is used only when that version passes isPort7060Plus and the clip
                    // has an event_id. Otherwise the image is the download URL with every "mp4"
                    // turned into "png".
                    if ((LVMessagesFragment.cameraVersions == null) || (!CommonUtils.isPort7060Plus(
                            (String) LVMessagesFragment.cameraVersions.get(str4))) || (TextUtils
                            .isEmpty(str5))) {
                        str6 = str3.replace("mp4", "png") + "&device_id=" +
                                localJSONObject.optString("camera_id");
                    }else {
                        str6 = "http://cloud-api.example:443/v1/storage/getthumb?camera_id=" +
                                str4 + "&img_id=" +
                                str5;
                    }
                    // the token is not written to the log
                    String logUrl = str6.contains("?token=") ? str6.substring(0, str6.indexOf("?token=")) : str6;
                    LogUtil.error("PictureAlarmDetailActivity", "snapshot_path: url:" + logUrl);
                    long l = 0L;
                    if (localJSONObject.has("duration")) {
                        l = localJSONObject.optInt("duration");
                    }
                    String str7 = "";
                    if (localJSONObject.has("start_time")) {
                        str7 = localJSONObject.optString("start_time");
                    }
                    RecordInfo localRecordInfo = new RecordInfo();
                    localRecordInfo.setClipId(str2);
                    localRecordInfo.setReadable(localInteger2.intValue());
                    localRecordInfo.setDownloadUrl(str3);
                    localRecordInfo.setFilePath(str1);
                    localRecordInfo.setImgPath(str6);
                    localRecordInfo.setFileDuration(l);
                    // If start_time is missing or unparsable, the record's start time is left
                    // unset rather than the clip being dropped.
                    try {
                        localRecordInfo.setStartDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str7));
                    }catch (ParseException localParseException) {
                        localParseException.printStackTrace();
                    }
                    // A null item means the early return in showPageImage fires only when cloud is
                    // disabled. attachRecord then stores the record so later loads and initViews
                    // reuse it instead of asking again.
                    showPageImage(null, localRecordInfo, localImageView);
                    attachRecord(localRecordInfo, Integer.valueOf(i));
                    if (bool2) {
                        initViews();
                    }
                }
            }catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
        }else if (paramMessage.arg2 == 4040) {
            if (bool2) {
                ToastUtil.showToast(this, "录像正在生成中，请稍候");
            }
        }else if (paramMessage.arg2 == 4024) {
            if (bool2) {
                ToastUtil.showToast(this, "录像获取失败");
            }
        }else if (bool2) {
            ToastUtil.showToast(this, ApiConfig.getResultMessage(paramMessage));
        }
        if (bool2) {
            showWaitProgress(false, "");
        }
    }

    // Rotation restyles the bars and also every page that exists, since pages do not rebuild
    // themselves.
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        adjustLayoutForOrientation();
        updateZoomViews();
    }

    private void adjustLayoutForOrientation() {
        if (getResources().getConfiguration().orientation == 1) {
            applyPortraitStyle();
        }else if (getResources().getConfiguration().orientation == 2) {
            applyLandscapeStyle();
        }
    }

    // Pages are found by view id, which instantiateItem sets to the page position. Only the
    // current page and its two neighbours are restyled, matching the offscreen limit of 1.
    private void updateZoomViews() {
        View localView1 = viewPager.findViewById(currentIndex);
        ImageView localImageView1 = (ImageView) localView1.getTag(
                R.id.messagesnew_alarm_zoom_imageview);
        ImageView localImageView2 = (ImageView) localView1.getTag(
                R.id.messagesnew_alarm_zoom_imageview_bg);
        if (getResources().getConfiguration().orientation == 1) {
            localImageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            localImageView2.setBackgroundColor(getResources().getColor(R.color.white_common));
            localImageView2.setImageResource(R.drawable.iv_message_alarmfail_4_zoom);
        }else if (getResources().getConfiguration().orientation == 2) {
            localImageView1.setScaleType(ImageView.ScaleType.FIT_XY);
            localImageView2.setBackgroundColor(getResources().getColor(R.color.transparent_common));
            localImageView2.setImageResource(R.drawable.iv_message_alarmfail_4_zoom_big);
        }
        ImageView localImageView3;
        if (currentIndex - 1 >= 0) {
            localView1 = viewPager.findViewById(currentIndex - 1);
            if (localView1 != null) {
                localImageView3 = (ImageView) localView1.getTag(R.id.messagesnew_alarm_zoom_imageview);
                localImageView1 = (ImageView) localView1.getTag(R.id.messagesnew_alarm_zoom_imageview_bg);
                if (getResources().getConfiguration().orientation == 1) {
                    localImageView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    localImageView1.setBackgroundColor(getResources().getColor(R.color.white_common));
                    localImageView1.setImageResource(R.drawable.iv_message_alarmfail_4_zoom);
                }else if (getResources().getConfiguration().orientation == 2) {
                    localImageView3.setScaleType(ImageView.ScaleType.FIT_XY);
                    localImageView1.setBackgroundColor(getResources().getColor(R.color.transparent_common));
                    localImageView1.setImageResource(R.drawable.iv_message_alarmfail_4_zoom_big);
                }
            }
        }
        if (currentIndex + 1 <= alarmList.size() - 1) {
            View localView2 = viewPager.findViewById(currentIndex + 1);
            localImageView1 = (ImageView) localView2.getTag(R.id.messagesnew_alarm_zoom_imageview);
            localImageView3 = (ImageView) localView2.getTag(R.id.messagesnew_alarm_zoom_imageview_bg);
            if (getResources().getConfiguration().orientation == 1) {
                localImageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                localImageView3.setBackgroundColor(getResources().getColor(R.color.white_common));
                localImageView3.setImageResource(R.drawable.iv_message_alarmfail_4_zoom);
            }else if (getResources().getConfiguration().orientation == 2) {
                localImageView1.setScaleType(ImageView.ScaleType.FIT_XY);
                localImageView3.setBackgroundColor(getResources().getColor(R.color.transparent_common));
                localImageView3.setImageResource(R.drawable.iv_message_alarmfail_4_zoom_big);
            }
        }
    }

    // Portrait always shows the bottom bar again, because a tap in landscape may have hidden it,
    // and keeps the pager above it.
    private void applyPortraitStyle() {
        if (bottomLayout.getVisibility() != 0) {
            bottomLayout.setVisibility(0);
        }
        bottomLayout.setBackgroundColor(getResources().getColor(R.color.transparent_common));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();

        layoutParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        Drawable d = getResources().getDrawable(R.drawable.replay_portrait_portrait);
        d.setBounds(0, 0, drawableWidth, drawableHeight);
        playBtn.setCompoundDrawables(d, null, null, null);
        playBtn.setTextColor(getResources().getColor(R.color.gray_front_common));
        playBtn.setBackground(getResources().getDrawable(R.drawable.view_border_gray));
        playBtn.setPadding(20, 0, 0, 0);
        buyBtn.setTextColor(getResources().getColor(R.color.gray_front_common));
        buyBtn.setBackground(getResources().getDrawable(R.drawable.view_border_gray));
        buyText.setTextColor(getResources().getColor(R.color.gray_front_common));
    }

    // Landscape lets the pager span the screen under a tinted bottom bar that a tap on the image
    // toggles.
    private void applyLandscapeStyle() {
        bottomLayout.setBackgroundColor(getResources().getColor(R.color.picture_alarm_ls_bg));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, -1);
        layoutParams.addRule(RelativeLayout.ABOVE, -1);
        Drawable d = getResources().getDrawable(R.drawable.replay_portrait_landscape);
        d.setBounds(0, 0, drawableWidth, drawableHeight);
        playBtn.setCompoundDrawables(d, null, null, null);
        playBtn.setTextColor(getResources().getColor(R.color.white_common));
        playBtn.setBackground(getResources().getDrawable(R.drawable.view_border_white));
        playBtn.setPadding(20, 0, 0, 0);
        buyBtn.setTextColor(getResources().getColor(R.color.white_common));
        buyBtn.setBackground(getResources().getDrawable(R.drawable.view_border_white));
        buyText.setTextColor(getResources().getColor(R.color.white_common));
    }


    // Builds one zoomable image page per alarm item. Each page's root view stores its image and
    // background views as tags for restyling on rotation.
    class ZoomPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        private View currentView;

        public ZoomPagerAdapter() {
            inflater = LayoutInflater.from(PictureAlarmDetailActivity.this);
            decodeOptions.inSampleSize = 1;
        }

        public Object instantiateItem(ViewGroup paramViewGroup, final int paramInt) {
            View localView = LayoutInflater.from(PictureAlarmDetailActivity.this)
                    .inflate(R.layout.zoom_image_layout, null);
            final ImageView imageView1 = (ImageView) localView.findViewById(R.id.zoom_image_view);
            final ImageView imageView2 = (ImageView) localView.findViewById(R.id.zoom_image_view_bg);
            // The background placeholder is fixed at the 100:56 height computed in onCreate.
            imageView2.getLayoutParams().height = zoomHeight;
            localView.setTag(R.id.messagesnew_alarm_zoom_imageview, imageView1);
            localView.setTag(R.id.messagesnew_alarm_zoom_imageview_bg, imageView2);
            if (getResources().getConfiguration()
                    .orientation == 1) {
                imageView1
                        .setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView2.setBackgroundColor(getResources()
                        .getColor(R.color.white_common));
                imageView2.setImageResource(R.drawable.iv_message_alarmfail_4_zoom);
            }else if (getResources().getConfiguration()
                    .orientation == 2) {
                imageView1
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                imageView2.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_common));
                imageView2.setImageResource(R.drawable.iv_message_alarmfail_4_zoom_big);
            }
            String str1 = "";
            // When cloud is disabled, or the version passes isPortValid and the item is not local,
            // the thumbnail is loaded directly by img_id. loadPageImage below then covers the
            // remaining cases.
            if ((alarmList != null) && (
                    (isCloudDisabled(cameraVersions)) || (cameraVersions != null) && (CommonUtils
                            .isPortValid(
                                    (String) cameraVersions.get(cameraId))) && (!((MessageItem) alarmList
                            .get(paramInt)).getFromName().startsWith("local")))) {
                str1 = "http://cloud-api.example:443/v1/storage/getthumb?types=1&camera_id=" +
                        listData.getEndTime() + "&img_id=" +
                        ((MessageItem) alarmList.get(paramInt)).getFromName();
                Glide.with(context).load(str1).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap paramAnonymousBitmap,
                                                GlideAnimation<? super Bitmap> paramAnonymousGlideAnimation) {
                        if (imageView1 != null) {
                            PictureAlarmDetailActivity.this.showScaledBitmap(imageView1, paramAnonymousBitmap);
                        }
                    }
                });
            }
            LogUtil.error("PictureAlarmDetailActivity", "show snapshot_path: url:" + str1);
            loadPageImage(paramInt, imageView1);
            paramViewGroup.addView(localView);
            // The id is set to the position so updateZoomViews can find this page with
            // findViewById.
            localView.setId(paramInt);
            imageView1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    // Taps only toggle the bottom bar in landscape; in portrait the bar stays
                    // visible.
                    if (getResources().getConfiguration()
                            .orientation == 2) {
                        if (bottomLayout.getVisibility() == 0) {
                            bottomLayout.setVisibility(8);
                        }else {
                            bottomLayout.setVisibility(0);
                        }
                    }
                }
            });
            return localView;
        }

        public int getCount() {
            return alarmList.size();
        }

        /**
         * Pages are keyed by their own root view, which instantiateItem returns.
         */
        public boolean isViewFromObject(View paramView, Object paramObject) {
            return paramView == paramObject;
        }

        public void destroyItem(ViewGroup paramViewGroup, int paramInt,
                                Object paramObject) {
            paramViewGroup.removeView((View) paramObject);
        }

        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            currentView = (View) object;
        }
    }
}
