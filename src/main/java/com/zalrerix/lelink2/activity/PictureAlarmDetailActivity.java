/*
 * Shows one camera's alarm snapshots as swipeable full-width pages and lets the user play or buy
 * access to the matching recording. initTitleSwitch reads the alarm list, the start index and a
 * list of "key:version" strings from the launching intent. ZoomPagerAdapter builds one page per
 * alarm. loadPageImage fills each page from a record already on the MessageItem, from a local
 * RecordCache match, or from a delayed clip request; handleRecordResponse turns the reply into a
 * RecordInfo and stores it back on the item. selectPage keeps currentIndex, the title and the
 * play/buy visibility in step with the shown page, while orientation changes restyle the bottom
 * bar and the page images.
 */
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

/**
 * Activity that is also the ViewPager's page-change listener, so each swipe reaches selectPage;
 * currentIndex, alarmList and cameraVersions are shared by the page loading, the button handlers
 * and the response handler.
 */
@SuppressLint({"NewApi"})
public class PictureAlarmDetailActivity extends BaseSecondaryActivity
        implements ViewPager.OnPageChangeListener {
    // Pattern used to parse each alarm's time from MessageItem.getExtra in loadPageImage; the same
    // text is later passed as createtime when matching clips.
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ViewPager viewPager;
    private CameraAlarmSetting listData;
    private Context context;
    private List<MessageItem> alarmList;
    private SnapshotManager snapshotManager;
    // Page images are scaled to imageWidth by zoomHeight; both are fixed in onCreate from the
    // screen size at that moment.
    private int imageWidth;
    private int zoomHeight;
    private int screenHeight;
    private int screenWidth;
    private String cameraId = "";
    private String cameraName = "";
    private String storageState = "";
    private String placeholderText = "";
    // Filled from the "CameraVersionMap" extra, with the text before the first colon as key;
    // lookups use cameraId and give null when that camera has no entry.
    private Map<String, String> cameraVersions = new HashMap();
    private RecordCache clipSource;
    private int currentIndex = 0;
    // Title text for the current page, taken from the alarm's getContent; it stays empty until
    // selectPage first runs.
    private String currentItemId = "";
    private int drawableHeight;
    // Parsed from preferences per camera; the default string "20000000" makes an unknown value
    // count as days left, so play is shown instead of buy.
    private int leftDays = 0;
    private int drawableWidth;
    private RelativeLayout bottomLayout;
    private Button playBtn;
    private LinearLayout buyLayout;
    private TextView buyText;
    private Button buyBtn;

    // Message 10121 is the 6-second timeout that the play button posts to hide the spinner; 1012
    // carries every clip-list reply, from the play button or from page loading. Other codes only
    // reach super.handleMessage.
    protected void setApiHandler() {
        this.apiHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        break;
                    case 10121:
                        PictureAlarmDetailActivity.this.showWaitProgress(false, "");
                        break;
                    case 1012:
                        PictureAlarmDetailActivity.this.handleRecordResponse(msg);
                }
                super.handleMessage(msg);
            }
        };
    }

    protected void setUIHandler() {
    }

    // Read by initTitle, so the title always shows the currentItemId that selectPage sets before
    // it calls initTitle.
    @Override
    protected String getTitleText() {
        return currentItemId;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        imageWidth = screenWidth;
        // Integer math keeps the height at 56% of the width, e.g. a 1080 px screen gives 1080 * 56
        // / 100 = 604 px.
        zoomHeight = (imageWidth * 56 / 100);
        // Bounds for the play button's left drawable, used in both orientation styles.
        drawableHeight = CommonUtils.pxToDp(context, 22.0F);
        drawableWidth = CommonUtils.pxToDp(context, 25.0F);
        // Must run before the adapter is made, because getCount and instantiateItem read alarmList
        // and cameraVersions.
        initTitleSwitch();
        snapshotManager = SnapshotManager.getInstance();
        // Created before the delayed Runnable and the click handlers, which all post through
        // apiHandler.
        setApiHandler();
        bottomLayout = ((RelativeLayout) findViewById(R.id.picture_alarm_bottom_rl));
        playBtn = ((Button) findViewById(R.id.picture_alarm_detail_play_btn));
        playBtn.setVisibility(View.VISIBLE);
        playBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes straight to the player when the item's name starts with "local", or when
                // cloud is not disabled and the camera has no valid port version. Otherwise it
                // asks for the clip list first and plays once the reply arrives. initViews still
                // shows a toast if no record is attached.
                if (((!isCloudDisabled(cameraVersions)) && ((cameraVersions == null) || (!CommonUtils.isPortValid(
                        cameraVersions.get(cameraId))))) || alarmList.get(currentIndex)
                        .getFromName().startsWith("local")) {
                    PictureAlarmDetailActivity.this.initViews();
                }else {
                    PictureAlarmDetailActivity.this.showWaitProgress(true, "");
                    ApiCommand command = new ApiCommand(cameraId, alarmList.get(currentIndex)
                            .getFromName(), null, null, -1, -1);
                    // Reply code 1012 routes to handleRecordResponse; isAlarmWay 1 tells it the
                    // request came from this button, so it may toast, hide the spinner and open
                    // the player.
                    HttpResponse2 response = new HttpResponse2(1012);
                    response.putStringParam("camera_name", cameraName);
                    response.putStringParam("createtime", alarmList.get(currentIndex)
                            .getContent());
                    response.putStringParam("camera_id", cameraId);
                    response.putIntParam("listmessageinfo_pos", currentIndex);
                    response.putIntParam("isAlarmWay", 1);
                    ApiClient.sendRequestWithAuth(PictureAlarmDetailActivity.this.apiHandler, command,
                            response);
                    // Fallback that hides the spinner after 6 seconds if no reply has hidden it by
                    // then.
                    PictureAlarmDetailActivity.this.apiHandler.sendEmptyMessageDelayed(10121, 6000L);
                }
            }
        });
        buyLayout = ((LinearLayout) findViewById(R.id.picture_alarm_detail_buy_lly));
        buyLayout.setVisibility(View.GONE);
        buyText = ((TextView) findViewById(R.id.picture_alarm_detail_buy_tv));
        buyBtn = ((Button) findViewById(R.id.picture_alarm_detail_buy_btn));
        buyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(PictureAlarmDetailActivity.this, LVSMCloudStorageActivity.class));
            }
        });
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps one page on each side alive, which updateZoomViews relies on when it looks up
        // neighbours by id.
        viewPager.setOffscreenPageLimit(1);
        ZoomPagerAdapter adapter = new ZoomPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(this);
        viewPager.setEnabled(false);
        // Runs 30 ms later on apiHandler, after onCreate returns, to set the title and buttons for
        // the start page and apply the orientation style.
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

    // Opens the player for the current alarm's attached RecordInfo. The record comes from the
    // intent's data or from attachRecord after a local match or a clip reply; with none, it shows
    // a toast and returns.
    private void initViews() {
        RecordInfo record = alarmList.get(currentIndex).getCamera();
        if (record == null) {
            ToastUtil.showToast(context, "录像信息不存在");
            return;
        }
        Intent intent = new Intent(this, LVZebraPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", record);
        intent.putExtras(bundle);
        intent.putExtra("firstPlay", 1);
        // Tells the player whether the clip is local, by the same "local" name prefix used
        // everywhere else in this class.
        intent.putExtra("is_local", alarmList.get(currentIndex).getFromName().startsWith("local"));
        intent.putExtra("camera_id", cameraId);
        intent.putExtra("key_see_from", "3");
        intent.putExtra("camera_name", cameraName);
        intent.putExtra("b_play_clip", true);
        // May be null when the camera has no version entry; the extra is then stored as null.
        intent.putExtra("camera_version_key", cameraVersions.get(cameraId));
        startActivity(intent);
    }

    // setIntent comes first so initTitleSwitch reads the new extras; a fresh adapter then rebuilds
    // every page from the new list before the start page is selected. Version entries left from
    // earlier intents remain unless the new list overwrites them.
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initTitleSwitch();
        viewPager.setAdapter(new ZoomPagerAdapter());
        viewPager.setCurrentItem(currentIndex);
        selectPage(currentIndex);
    }

    // Takes cameraId and cameraName from the serialized CameraAlarmSetting, the alarm list, the
    // optional local RecordCache ("slc") and the start index, which defaults to 0.
    private void initTitleSwitch() {
        listData = ((CameraAlarmSetting) getIntent().getSerializableExtra("listData"));
        if (listData != null) {
            cameraId = listData.getEndTime();
            cameraName = listData.getStartTime();
        }
        alarmList = listData.getCameras();
        clipSource = ((RecordCache) getIntent().getSerializableExtra("slc"));
        // Each entry is split at its first colon: "cam1:2.0:beta" gives key "cam1" and version
        // "2.0:beta". Each entry must contain a colon for substring to succeed.
        ArrayList versionList = getIntent().getStringArrayListExtra("CameraVersionMap");
        currentIndex = getIntent().getIntExtra("message_alarm_index", 0);
        int i = versionList.size();
        for (int j = 0; j < i; j++) {
            String entry = (String) versionList.get(j);
            int colonIndex = entry.indexOf(":");
            String key = entry.substring(0, colonIndex);
            String version = entry.substring(colonIndex + 1);
            cameraVersions.put(key, version);
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // Every page swipe goes through selectPage, so the title and buttons always follow the visible
    // alarm.
    public void onPageSelected(int position) {
        selectPage(position);
    }

    // Both branches read the storage flag (default "Y") and leftDays for this camera. For a local
    // item: flag N with the SD card ready shows play; flag N without the card and leftDays <= 0
    // shows buy; flag Y with leftDays <= 0 shows buy; anything else shows play. For a cloud item,
    // leftDays > 0 shows play, and otherwise buy.
    private void selectPage(int position) {
        currentIndex = position;
        // currentItemId must be set before initTitle because getTitleText returns it.
        currentItemId = alarmList.get(currentIndex).getContent();
        initTitle();
        if ((!TextUtils.isEmpty(alarmList.get(currentIndex).getFromName())) && (
                alarmList.get(currentIndex).getFromName().contains("local"))) {
            storageState = ApiClient.getSettings(this).getString("storage" + cameraId, "Y");
            // parseInt throws on a stored value that is not a whole number. A stored "0" counts as
            // no days left and shows buy.
            leftDays = Integer.parseInt(ApiClient.getSettings(getApplicationContext())
                    .getString("left_day1" + cameraId, "20000000"));
            if ((storageState.equalsIgnoreCase("N")) && (CommonUtils.isSdcardReady(context, cameraId))) {
                buyLayout.setVisibility(View.GONE);
                playBtn.setVisibility(View.VISIBLE);
            }else if ((storageState.equalsIgnoreCase("N")) && (!CommonUtils.isSdcardReady(context, cameraId)) && (
                    leftDays <= 0)) {
                buyLayout.setVisibility(View.VISIBLE);
                playBtn.setVisibility(View.GONE);
            }else if ((storageState.equalsIgnoreCase("Y")) && (leftDays <= 0)) {
                buyLayout.setVisibility(View.VISIBLE);
                playBtn.setVisibility(View.GONE);
            }else {
                buyLayout.setVisibility(View.GONE);
                playBtn.setVisibility(View.VISIBLE);
            }
        }else {
            storageState = ApiClient.getSettings(this).getString("storage" + cameraId, "Y");
            leftDays = Integer.parseInt(ApiClient.getSettings(getApplicationContext())
                    .getString("left_day1" + cameraId, "20000000"));
            if (leftDays > 0) {
                buyLayout.setVisibility(View.GONE);
                playBtn.setVisibility(View.VISIBLE);
            }else {
                buyLayout.setVisibility(View.VISIBLE);
                playBtn.setVisibility(View.GONE);
            }
        }
    }

    // Fills a page image in one of three ways. It uses a record already attached to the item. For
    // a local item it searches the clip cache and attaches the closest match. Otherwise, under the
    // cloud condition, it sends a delayed clip request whose reply fills the image.
    private void loadPageImage(int position, ImageView imageView) {
        // A record attached earlier, by this method or by handleRecordResponse, avoids a second
        // search or request.
        RecordInfo cachedRecord = getRecordAt(Integer.valueOf(position));
        if (cachedRecord != null) {
            showPageImage(getAlarmItem(Integer.valueOf(position)), cachedRecord, imageView);
            return;
        }
        MessageItem item = alarmList.get(position);
        String alarmTime = item.getExtra();
        Date alarmDate = null;
        try {
            // If the alarm time cannot be parsed, the page keeps only its placeholder and no
            // search runs.
            alarmDate = timeFormat.parse(alarmTime);
        }catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // search window of 30 seconds around the alarm time
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(alarmDate);
        calendar.add(Calendar.SECOND, 30);
        Date endDate = calendar.getTime();
        calendar.setTime(alarmDate);
        calendar.add(Calendar.SECOND, -30);
        Date startDate = calendar.getTime();
        // Window ends in search format, e.g. an alarm at 10:00:00 gives a start of 09:59:30 and an
        // end of 10:00:30. Calendar works on the full timestamp, so a window that crosses midnight
        // also changes the date digits.
        SimpleDateFormat searchFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String endTime = searchFormat.format(endDate);
        String startTime = searchFormat.format(startDate);
        String fromName = item.getFromName();
        if (fromName.startsWith("local")) {
            if (clipSource != null) {
                // Picks the cached record nearest to the alarm time within the window. It may be
                // null; showPageImage then draws nothing, and attachRecord ignores it.
                RecordInfo record = findRecord(
                        clipSource.findRecords(cameraId, startTime, endTime, fromName),
                        alarmTime);
                showPageImage(item, record, imageView);
                attachRecord(record, Integer.valueOf(position));
            }else {
                showPageImage(item, null, imageView);
            }
        }else if ((!isCloudDisabled(cameraVersions)) && ((cameraVersions == null) || (!CommonUtils.isPortValid(
                cameraVersions.get(cameraId))) || (fromName.startsWith("local")))) {
            ApiCommand command = new ApiCommand(cameraId, fromName, null, null, -1, -1);
            HttpResponse2 response = new HttpResponse2(1012);
            response.putStringParam("camera_name", cameraName);
            response.putStringParam("createtime", alarmTime);
            response.putStringParam("camera_id", cameraId);
            response.putIntParam("listmessageinfo_pos", position);
            response.putViewParam("holder", imageView);
            ApiClient.sendRequestDelayed(apiHandler, command, response, 2000);
        }
    }

    // && binds tighter than ||, so the method returns early when cloud is disabled, or when the
    // version has a valid port and a non-null item is not local. instantiateItem loads those
    // pages' thumbnails by image id. With item null, as in handleRecordResponse, only the disabled
    // check can stop it.
    private void showPageImage(MessageItem item, RecordInfo record,
                               final ImageView imageView) {
        if ((isCloudDisabled(cameraVersions)) ||
                (cameraVersions != null) && (CommonUtils.isPortValid(
                        cameraVersions.get(cameraId))) &&
                        (item != null) && (!item.getFromName().startsWith("local"))) {
            return;
        }
        // A record is shown when the version has no valid port, or when the record has an event
        // id.
        if ((record != null) && ((!CommonUtils.isPortValid(
                cameraVersions.get(cameraId))) || (!TextUtils.isEmpty(record.getEventId())))) {
            if (!TextUtils.isEmpty(record.getImgPath())) {
                String imageUrl;
                // Adds the types=1 query suffix to every image path except ones served from
                // ":8080/rec/", which are used as given.
                if (!record.getImgPath().contains(":8080/rec/")) {
                    imageUrl = record.getImgPath() + "&types=1";
                }else {
                    imageUrl = record.getImgPath();
                }
                Glide.with(context).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                GlideAnimation<? super Bitmap> glideAnimation) {
                        if (imageView != null) {
                            PictureAlarmDetailActivity.this.showScaledBitmap(imageView,
                                    resource);
                        }
                    }
                });
            }
        }else if ((item != null) && (cameraVersions != null) && (CommonUtils
                .isPortValid(cameraVersions.get(cameraId)))) {
            String thumbUrl = "http://cloud-api.example:443/v1/storage/getthumb?types=1&camera_id=" +
                    cameraId + "&img_id=" +
                    item.getFromName();
            Glide.with(context).load(thumbUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource,
                                            GlideAnimation<? super Bitmap> glideAnimation) {
                    if (imageView != null) {
                        PictureAlarmDetailActivity.this.showScaledBitmap(imageView,
                                resource);
                    }
                }
            });
        }
    }

    // Ignores a null or zero-width bitmap, so a failed or empty load leaves the placeholder in
    // place; any other bitmap is scaled to imageWidth by zoomHeight.
    private void showScaledBitmap(ImageView imageView, Bitmap bitmap) {
        if ((bitmap != null) && (bitmap.getWidth() > 0)) {
            bitmap = BitmapUtil.scaleBitmap(bitmap, imageWidth, zoomHeight);
            imageView.setImageBitmap(bitmap);
        }
    }

    // Returns null when the list is null or empty, or when position is at or past its end.
    private MessageItem getAlarmItem(Integer position) {
        List cameras = listData.getCameras();
        if ((cameras == null) || (cameras.size() <= 0) || (
                cameras.size() <= position.intValue())) {
            return null;
        }
        return (MessageItem) cameras.get(position.intValue());
    }

    // Same bounds rules as getAlarmItem, but returns the RecordInfo attached to that item, which
    // may itself be null.
    private RecordInfo getRecordAt(Integer position) {
        List cameras = listData.getCameras();
        if ((cameras == null) || (cameras.size() <= 0) || (
                cameras.size() <= position.intValue())) {
            return null;
        }
        return ((MessageItem) cameras.get(position.intValue())).getCamera();
    }

    // Delegates the choice of the record closest to the alarm time.
    private RecordInfo findRecord(List<RecordInfo> records, String alarmTime) {
        return CommonUtils.findClosestRecord(records, alarmTime);
    }

    // Delegates the choice of the clip object closest to the request's createtime.
    private JSONObject findClip(JSONArray clips, String createTime) {
        return CommonUtils.findClosestJson(clips, createTime);
    }

    // Stores the record on the MessageItem so that loadPageImage and initViews reuse it; a null
    // record leaves the item unchanged.
    private void attachRecord(RecordInfo record, Integer position) {
        if (record != null) {
            MessageItem item = alarmList.get(position.intValue());
            item.setCamera(record);
        }
    }

    // This is true only when a version is known for this camera and passes
    // isPortAboveLowerBound12000. A null map counts as not disabled.
    private boolean isCloudDisabled(Map<String, String> versions) {
        return (versions != null) && (CommonUtils.isPortAboveLowerBound12000(
                versions.get(cameraId)));
    }

    // Only play-button requests (isAlarmWay 1) show toasts, hide the spinner and open the player;
    // page-load replies update the image silently. Success requires arg1 200 and arg2 2000, and a
    // JSONException from the reply is only printed.
    private void handleRecordResponse(Message msg) {
        boolean fromPlayButton;
        if (((HttpResponse2) msg.obj).getIntParam("isAlarmWay") == 1) {
            fromPlayButton = true;
        }else {
            fromPlayButton = false;
        }
        if ((msg.arg1 == 200) && (msg.arg2 == 2000)) {
            try {
                HttpResponse2 response = (HttpResponse2) msg.obj;
                int position = response.getIntParam("listmessageinfo_pos");
                ImageView imageView = (ImageView) response.getViewParam("holder");
                JSONArray clips = response.getJson().getJSONArray("clips");
                // An empty clip list attaches nothing, so a later play tap sends a new request.
                if (clips.length() == 0) {
                    if (fromPlayButton) {
                        ToastUtil.showToast(this, "录像正在生成中，请稍候");
                    }
                }else {
                    JSONObject clip = findClip(clips,
                            response.getStringParam("createtime"));
                    String filePath = clip.optString("file_path");
                    String clipId = clip.optString("clip_id");
                    // Clips without a readable field count as readable with value 1.
                    Integer readable = Integer.valueOf(1);
                    if (clip.has("readable")) {
                        readable = Integer.valueOf(clip.getInt("readable"));
                    }
                    // Inserts the port before "/v1" and appends the token, e.g. "…/v1/a.mp4"
                    // becomes "…:443/v1/a.mp4?token=T".
                    String downloadUrl = clip.optString("download_url").replace("/v1", ":443/v1") +
                            "?token=" + ApiClient.getToken();
                    String clipCameraId = "";
                    if ((clip.has("camera_id")) && (
                            !TextUtils.isEmpty(clip.getString("camera_id")))) {
                        clipCameraId = clip.getString("camera_id");
                    }
                    String eventId = "";
                    if ((clip.has("event_id")) && (
                            !TextUtils.isEmpty(clip.getString("event_id")))) {
                        eventId = clip.getString("event_id");
                    }
                    // The version check uses LVMessagesFragment's static map, keyed by the clip's
                    // own camera_id, not this activity's map. Without a version that passes
                    // isPort7060Plus plus a non-empty event id, the image is the download URL with
                    // every "mp4" replaced by "png" and device_id appended, e.g.
                    // "…/a.png?token=T&device_id=C".
                    String imageUrl;
                    if ((LVMessagesFragment.cameraVersions == null) || (!CommonUtils.isPort7060Plus(
                            LVMessagesFragment.cameraVersions.get(clipCameraId))) || (TextUtils
                            .isEmpty(eventId))) {
                        imageUrl = downloadUrl.replace("mp4", "png") + "&device_id=" +
                                clip.optString("camera_id");
                    }else {
                        imageUrl = "http://cloud-api.example:443/v1/storage/getthumb?camera_id=" +
                                clipCameraId + "&img_id=" +
                                eventId;
                    }
                    // the token is not written to the log
                    String logUrl = imageUrl.contains("?token=") ? imageUrl.substring(0, imageUrl.indexOf("?token=")) : imageUrl;
                    LogUtil.error("PictureAlarmDetailActivity", "snapshot_path: url:" + logUrl);
                    // A missing duration stays 0.
                    long duration = 0L;
                    if (clip.has("duration")) {
                        duration = clip.optInt("duration");
                    }
                    String startTime = "";
                    if (clip.has("start_time")) {
                        startTime = clip.optString("start_time");
                    }
                    RecordInfo record = new RecordInfo();
                    record.setClipId(clipId);
                    record.setReadable(readable.intValue());
                    record.setDownloadUrl(downloadUrl);
                    record.setFilePath(filePath);
                    record.setImgPath(imageUrl);
                    record.setFileDuration(duration);
                    try {
                        // If start_time is missing or has another format, the parse fails, the
                        // start date is not set and the record is still used.
                        record.setStartDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime));
                    }catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Called with a null item, so the page image shows unless cloud is disabled
                    // for this camera.
                    showPageImage(null, record, imageView);
                    attachRecord(record, Integer.valueOf(position));
                    // Runs after attachRecord, so initViews finds the new record on the current
                    // alarm.
                    if (fromPlayButton) {
                        initViews();
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (msg.arg2 == 4040) {
            if (fromPlayButton) {
                ToastUtil.showToast(this, "录像正在生成中，请稍候");
            }
        }else if (msg.arg2 == 4024) {
            if (fromPlayButton) {
                ToastUtil.showToast(this, "录像获取失败");
            }
        }else if (fromPlayButton) {
            ToastUtil.showToast(this, ApiConfig.getResultMessage(msg));
        }
        // The 6-second 10121 message may still arrive later and hides the spinner once more.
        if (fromPlayButton) {
            showWaitProgress(false, "");
        }
    }

    // Restyles the bottom bar first, then the current page and its neighbours, without rebuilding
    // the pages.
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForOrientation();
        updateZoomViews();
    }

    // Any orientation other than portrait or landscape leaves the current style unchanged.
    private void adjustLayoutForOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyPortraitStyle();
        }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeStyle();
        }
    }

    // Finds pages by the id set to their position in instantiateItem and reads their two
    // ImageViews from the view tags. Only the previous page is null-checked; the current and next
    // pages are expected to be among the views the pager keeps.
    private void updateZoomViews() {
        View pageView = viewPager.findViewById(currentIndex);
        ImageView imageView1 = (ImageView) pageView.getTag(
                R.id.messagesnew_alarm_zoom_imageview);
        ImageView imageView2 = (ImageView) pageView.getTag(
                R.id.messagesnew_alarm_zoom_imageview_bg);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView2.setBackgroundColor(getResources().getColor(R.color.white_common));
            imageView2.setImageResource(R.drawable.iv_message_alarmfail_4_zoom);
        }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView2.setBackgroundColor(getResources().getColor(R.color.transparent_common));
            imageView2.setImageResource(R.drawable.iv_message_alarmfail_4_zoom_big);
        }
        ImageView imageView3;
        if (currentIndex - 1 >= 0) {
            pageView = viewPager.findViewById(currentIndex - 1);
            if (pageView != null) {
                imageView3 = (ImageView) pageView.getTag(R.id.messagesnew_alarm_zoom_imageview);
                imageView1 = (ImageView) pageView.getTag(R.id.messagesnew_alarm_zoom_imageview_bg);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    imageView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView1.setBackgroundColor(getResources().getColor(R.color.white_common));
                    imageView1.setImageResource(R.drawable.iv_message_alarmfail_4_zoom);
                }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView1.setBackgroundColor(getResources().getColor(R.color.transparent_common));
                    imageView1.setImageResource(R.drawable.iv_message_alarmfail_4_zoom_big);
                }
            }
        }
        if (currentIndex + 1 <= alarmList.size() - 1) {
            View nextPageView = viewPager.findViewById(currentIndex + 1);
            imageView1 = (ImageView) nextPageView.getTag(R.id.messagesnew_alarm_zoom_imageview);
            imageView3 = (ImageView) nextPageView.getTag(R.id.messagesnew_alarm_zoom_imageview_bg);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView3.setBackgroundColor(getResources().getColor(R.color.white_common));
                imageView3.setImageResource(R.drawable.iv_message_alarmfail_4_zoom);
            }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView3.setBackgroundColor(getResources().getColor(R.color.transparent_common));
                imageView3.setImageResource(R.drawable.iv_message_alarmfail_4_zoom_big);
            }
        }
    }

    // Shows the bottom bar if hidden, for example after a landscape tap, and places the pager
    // above it, with gray button and text styling.
    private void applyPortraitStyle() {
        if (bottomLayout.getVisibility() != View.VISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        bottomLayout.setBackgroundColor(getResources().getColor(R.color.transparent_common));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();

        // Anchors the pager above the bar, so the bar does not cover the image in portrait.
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

    // Uses a colored bar background and white styling for landscape.
    private void applyLandscapeStyle() {
        bottomLayout.setBackgroundColor(getResources().getColor(R.color.picture_alarm_ls_bg));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // Replaces the BELOW and ABOVE anchors with -1, so the anchor to the bar's id set in
        // portrait no longer applies.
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


    // Creates one page per alarm in alarmList and tags each page's image views for
    // updateZoomViews.
    class ZoomPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        private View currentView;

        public ZoomPagerAdapter() {
            inflater = LayoutInflater.from(PictureAlarmDetailActivity.this);
            decodeOptions.inSampleSize = 1;
        }

        /**
         * Inflates the page, sets the placeholder style for the current orientation, starts its
         * image load and gives it its position as view id.
         */
        public Object instantiateItem(ViewGroup container, final int position) {
            View pageView = LayoutInflater.from(PictureAlarmDetailActivity.this)
                    .inflate(R.layout.zoom_image_layout, null);
            final ImageView imageView1 = (ImageView) pageView.findViewById(R.id.zoom_image_view);
            final ImageView imageView2 = (ImageView) pageView.findViewById(R.id.zoom_image_view_bg);
            // The background placeholder is sized to the same zoomHeight that loaded bitmaps are
            // scaled to.
            imageView2.getLayoutParams().height = zoomHeight;
            pageView.setTag(R.id.messagesnew_alarm_zoom_imageview, imageView1);
            pageView.setTag(R.id.messagesnew_alarm_zoom_imageview_bg, imageView2);
            if (getResources().getConfiguration()
                    .orientation == Configuration.ORIENTATION_PORTRAIT) {
                imageView1
                        .setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView2.setBackgroundColor(getResources()
                        .getColor(R.color.white_common));
                imageView2.setImageResource(R.drawable.iv_message_alarmfail_4_zoom);
            }else if (getResources().getConfiguration()
                    .orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageView1
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                imageView2.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_common));
                imageView2.setImageResource(R.drawable.iv_message_alarmfail_4_zoom_big);
            }
            String thumbUrl = "";
            // Same precedence as the guard in showPageImage: a thumbnail by image id is loaded
            // when cloud is disabled, or when a valid port version is present and the item is not
            // local. Those are the pages showPageImage skips. listData.getEndTime() is the same
            // value initTitleSwitch stores as cameraId.
            if ((alarmList != null) && (
                    (isCloudDisabled(cameraVersions)) || (cameraVersions != null) && (CommonUtils
                            .isPortValid(
                                    cameraVersions.get(cameraId))) && (!alarmList
                            .get(position).getFromName().startsWith("local")))) {
                thumbUrl = "http://cloud-api.example:443/v1/storage/getthumb?types=1&camera_id=" +
                        listData.getEndTime() + "&img_id=" +
                        alarmList.get(position).getFromName();
                Glide.with(context).load(thumbUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                GlideAnimation<? super Bitmap> glideAnimation) {
                        if (imageView1 != null) {
                            PictureAlarmDetailActivity.this.showScaledBitmap(imageView1, resource);
                        }
                    }
                });
            }
            LogUtil.error("PictureAlarmDetailActivity", "show snapshot_path: url:" + thumbUrl);
            // Still called for every page; under the condition above, showPageImage returns early,
            // so only the thumbnail fills such pages.
            loadPageImage(position, imageView1);
            container.addView(pageView);
            // Setting the id to the position lets updateZoomViews find pages with
            // viewPager.findViewById(position).
            pageView.setId(position);
            // A tap on the image shows or hides the bottom bar, and only in landscape; in portrait
            // the bar stays visible.
            imageView1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (getResources().getConfiguration()
                            .orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (bottomLayout.getVisibility() == View.VISIBLE) {
                            bottomLayout.setVisibility(View.GONE);
                        }else {
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return pageView;
        }

        /**
         * Page count follows alarmList, so onNewIntent must replace the adapter when the list
         * changes.
         */
        public int getCount() {
            return alarmList.size();
        }

        /**
         * Each page's key object is its own root view, so the two must be the same instance.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            currentView = (View) object;
        }
    }
}
