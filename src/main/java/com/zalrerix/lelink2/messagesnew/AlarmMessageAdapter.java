/*
 * Binds the alarm message list: rows whose alarm type is 1 show a date header, and every other row
 * shows a camera name, a time and up to three alarm thumbnails, plus a "more" row when there are
 * over three items. How each thumbnail slot is filled depends on the camera's entry in
 * cameraVersions. It can use server thumbnails, clips found in the RecordCache passed to
 * setClipFetcher, or a clip request sent through ApiClient whose reply comes back on handler5 to
 * handleClipResponse. Found clips are stored on their MessageItem by storeClip, so later binds
 * read them back with getClip instead of searching again. Each slot layout carries tags (alarm
 * setting, item index, clip) that the click and touch handlers read to open the detail screens or
 * the no-service dialog. Without setClipFetcher, local items get no clip. Without cameraVersions,
 * every item row goes through loadClips.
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
import com.zalrerix.lelink2.activity.PictureAlarmDetailActivity;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiCommand;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.clip.RecordCache;
import com.zalrerix.lelink2.clip.RecordInfo;
import com.zalrerix.lelink2.more.LVShoppingMallActivity;
import com.zalrerix.lelink2.ui.fragment.LVMessagesFragment;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.widget.MessageDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works on the base adapter's messages list of CameraAlarmSetting and its inflater and activity.
 * Each entry of messages is one list row, and getView hands every row to buildView.
 */
public class AlarmMessageAdapter extends LVBaseAdapter {

    /**
     * Log tag, used for the snapshot URL logged in handleClipResponse.
     */
    private static String TAG = "LVMessagesAlarmAdapter";
    private ImageView m_mask;

    /**
     * Parses MessageItem.getExtra() event times such as 2017-01-01 12:12:12 in buildView and
     * loadClips before the ±30 s clip search window is built.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Receives clip replies for requests sent by requestClip; it is created once, in the
     * constructor, by initHandler.
     */
    private Handler handler5 = null;


    /**
     * Searches local recordings for items whose file name starts with "local", and is also passed
     * as "slc" to the detail and "more" screens. While it is null, local items are bound with no
     * clip.
     */
    private RecordCache clipFetcher = null;
    private SnapshotManager imageLoader = null;
    private boolean cloudChecked = false;
    /**
     * Keyed by CameraAlarmSetting.getEndTime(), the same value sent as camera_id in thumbnail URLs
     * and clip requests; the values go to the CommonUtils version checks. While it is null, every
     * item row takes the loadClips path and bindClip never uses its thumbnail branch.
     */
    public Map<String, String> cameraVersions = null;

    /**
     * The activity and the caller's handler go to the base adapter; handler5 is separate and used
     * only for clip replies.
     */
    public AlarmMessageAdapter(Activity activity, Handler handler) {
        super(activity,handler);
        this.activity = activity;
        imageLoader = SnapshotManager.getInstance();
        initHandler();
    }


    public void setClipFetcher(RecordCache clipFetcher) {
        this.clipFetcher = clipFetcher;
    }

    private void initHandler() {
        // A no-argument Handler binds to the Looper of the thread that builds the adapter, so clip
        // replies are handled on that thread. Only what == 1012 is acted on; that is the id
        // requestClip gives each HttpResponse2. Every message, handled or not, is then passed on
        // to the base handleMessage.
        handler5 = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 1012:
                        handleClipResponse(msg);
                        break;
                    default:
                        break;
                }

                super.handleMessage(msg);
            }

        };
    }

    @Override
    public int getCount() {
        // A null messages list counts as zero rows, so the list never asks buildView for a row in
        // that state.
        return (null != messages ? messages.size() : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    /**
     * Picks the layout by alarm type and reuses convertView only when its holder is of the
     * matching kind, then fills either the date text or the camera row. For item rows, all three
     * slots are first reset to the default alarm image with empty labels. That way a recycled row
     * never keeps another alarm's pictures in slots this alarm does not fill. The fill path is
     * then chosen from cameraVersions.
     */
    public View buildView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        int type = 0;
        type = messages.get(position).getAlarmType();
        final CameraAlarmSetting data = messages.get(position);
        // type 1 is a date header row
        if (type == 1) {
            // A header holder is recognised by a non-null dateText and an item holder by a
            // non-null picture1. Each creation path nulls the other field, so a recycled view of
            // the wrong kind is replaced by a newly inflated one instead of being reused.
            if (convertView != null && (ViewHolder) convertView.getTag() != null && ((ViewHolder) convertView.getTag()).dateText != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                System.out.println("date:if" + position + "   \r\n");
                convertView = inflater.inflate(R.layout.messages_alarm_item_tag, null);
                viewHolder = new ViewHolder();
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
                viewHolder.picture1 = null;
                viewHolder.rootView = convertView;
                convertView.setTag(viewHolder);
            }
        } else {
            if (convertView != null && (ViewHolder) convertView.getTag() != null && ((ViewHolder) convertView.getTag()).picture1 != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.messages_alarm_item, null);
                viewHolder = new ViewHolder();
                viewHolder.dateText = null;
                viewHolder.picture1 = (ImageView) convertView.findViewById(R.id.iv_message_1);
                viewHolder.picture2 = (ImageView) convertView.findViewById(R.id.iv_message_2);
                viewHolder.picture3 = (ImageView) convertView.findViewById(R.id.iv_message_3);
                viewHolder.text1 = (TextView) convertView.findViewById(R.id.tv_message_1);
                viewHolder.text2 = (TextView) convertView.findViewById(R.id.tv_message_2);
                viewHolder.text3 = (TextView) convertView.findViewById(R.id.tv_message_3);
                viewHolder.layout1 = (RelativeLayout) convertView.findViewById(R.id.layout_message_1);
                viewHolder.layout2 = (RelativeLayout) convertView.findViewById(R.id.layout_message_2);
                viewHolder.layout3 = (RelativeLayout) convertView.findViewById(R.id.layout_message_3);
                viewHolder.imageContainer = (LinearLayout) convertView.findViewById(R.id.ll_messages_image);
                viewHolder.cameraOnline = (ImageView) convertView.findViewById(R.id.iv_camera_online);
                viewHolder.cameraName = (TextView) convertView.findViewById(R.id.tv_camera_name);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_messages_time);
                viewHolder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.messages_more);
                viewHolder.moreText = (TextView) convertView.findViewById(R.id.tv_message_more);
                viewHolder.mask1 = (ImageView) convertView.findViewById(R.id.iv_message_mask_1);
                viewHolder.mask2 = (ImageView) convertView.findViewById(R.id.iv_message_mask_2);
                viewHolder.mask3 = (ImageView) convertView.findViewById(R.id.iv_message_mask_3);
                viewHolder.spacer = (ImageView) convertView.findViewById(R.id.iv_spacer);
                convertView.setTag(viewHolder);
            }

        }
        if (type == 1) {
            // On a header row, getCameraId() holds the day as yyyyMMdd and must have at least
            // eight characters, or substring throws; for example 20170101 is shown as 2017-01-01.
            String ct = messages.get(position).getCameraId();
            String y = ct.substring(0, 4);
            String m = ct.substring(4, 6);
            String d = ct.substring(6, 8);
            viewHolder.dateText.setText(y + "-" + m + "-" + d);
        } else {
            // The spacer under an item row is hidden when the next row is a date header, so no gap
            // is drawn before the next day; this check only runs when a next row exists.
            if (position + 1 < messages.size()) {
                if (messages.get(position + 1).getAlarmType() == 1) {
                    viewHolder.spacer.setVisibility(View.GONE);
                } else {
                    viewHolder.spacer.setVisibility(View.VISIBLE);
                }
            }
            imageLoader.loadResourceImage(R.drawable.iv_message_alarm, viewHolder.picture1);
            imageLoader.loadResourceImage(R.drawable.iv_message_alarm, viewHolder.picture2);
            imageLoader.loadResourceImage(R.drawable.iv_message_alarm, viewHolder.picture3);

            viewHolder.text1.setText("");
            viewHolder.text2.setText("");
            viewHolder.text3.setText("");

            // All three slot layouts carry the camera id (getEndTime) and camera name
            // (getStartTime) under their own keys. onClipClicked reads the name key as the title
            // of the no-service dialog.
            viewHolder.layout1.setTag(R.id.messagesnew_alarm_pos_camera_id, data.getEndTime());
            viewHolder.layout2.setTag(R.id.messagesnew_alarm_pos_camera_id, data.getEndTime());
            viewHolder.layout3.setTag(R.id.messagesnew_alarm_pos_camera_id, data.getEndTime());

            viewHolder.layout1.setTag(R.id.messagesnew_alarm_pos_camera_name, data.getStartTime());
            viewHolder.layout2.setTag(R.id.messagesnew_alarm_pos_camera_name, data.getStartTime());
            viewHolder.layout3.setTag(R.id.messagesnew_alarm_pos_camera_name, data.getStartTime());

            // Slots start clickable; bindClip or handleClipResponse turn a slot off when its clip
            // cannot be found.
            viewHolder.layout1.setClickable(true);
            viewHolder.layout2.setClickable(true);
            viewHolder.layout3.setClickable(true);

            // Sizes the thumbnail strip from the screen width minus 8 dp: a third of that width at
            // a 210:140 ratio. On a 1080 px screen at density 3, m_w = 1056 and h = 1056 × 0.33 ×
            // 140 / 210 ≈ 232 px.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) viewHolder.imageContainer.getLayoutParams();

            float ds = activity.getResources().getDisplayMetrics().density;
            int m_w = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() - 8 * ds); // 手机分辨率
            int h = (int) (m_w * 0.33 * 140 / 210);
            p.height = h;
            viewHolder.imageContainer.setLayoutParams(p);


            // The camera name label shows getStartTime() and the time label shows getCameraName();
            // loadClips sends the same getStartTime() value as camera_name.
            viewHolder.cameraName.setText(data.getStartTime());

            viewHolder.timeText.setText(data.getCameraName());
            List<MessageItem> ml = data.getCameras();
            // With more than three items, all slots are shown plus the "more" row with the full
            // count, so five items read 更多（5）. Otherwise one or two items hide the unused slots as
            // INVISIBLE, which keeps their space. Zero items or a null list leave all three slots
            // visible with the reset placeholder.
            if (ml != null && ml.size() > 3) {
                viewHolder.moreLayout.setVisibility(View.VISIBLE);

                viewHolder.layout1.setVisibility(View.VISIBLE);
                viewHolder.layout2.setVisibility(View.VISIBLE);
                viewHolder.layout3.setVisibility(View.VISIBLE);

                viewHolder.moreText.setText("更多（" + Integer.toString(ml.size()) + "）");
                viewHolder.moreLayout.setClickable(true);
            } else {

                viewHolder.moreLayout.setClickable(false);
                viewHolder.moreLayout.setVisibility(View.GONE);
                int len = ml != null ? ml.size() : 0;
                if (len == 1) {

                    viewHolder.layout1.setVisibility(View.VISIBLE);
                    viewHolder.layout2.setVisibility(View.INVISIBLE);
                    viewHolder.layout3.setVisibility(View.INVISIBLE);
                } else if (len == 2) {
                    viewHolder.layout1.setVisibility(View.VISIBLE);
                    viewHolder.layout2.setVisibility(View.VISIBLE);
                    viewHolder.layout3.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.layout1.setVisibility(View.VISIBLE);
                    viewHolder.layout2.setVisibility(View.VISIBLE);
                    viewHolder.layout3.setVisibility(View.VISIBLE);
                }
            }


            // This tag is the identity check in handleClipResponse: a reply is applied only while
            // the holder's moreLayout still carries the same CameraAlarmSetting object. It is set
            // on every bind of an item row, before any clip request for the row goes out.
            viewHolder.moreLayout.setTag(R.id.messagesnew_alarm_more, data);

            // The "more" row opens the full list for this alarm with the same extras the detail
            // screen gets, except the item index.
            viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LVMessagesAlarmMoreActivity.class);
                    Bundle b = new Bundle();
                    CameraAlarmSetting listData = (CameraAlarmSetting) v.getTag(R.id.messagesnew_alarm_more);

                    b.putSerializable("listData", listData);
                    b.putSerializable("slc", clipFetcher);
                    intent.putExtras(b);
                    // The version map travels as key:value strings built by toCameraVersionList.
                    intent.putStringArrayListExtra("CameraVersionMap", toCameraVersionList(cameraVersions));
                    activity.startActivity(intent);
                }
            });

            // The branch depends on the firmware version recorded for this camera.
            // isPortAboveLowerBound12000 uses server thumbnails for every item. isPortValid uses server thumbnails for
            // non-"local" items and resolves "local" ones through the clip cache. Any other
            // version, or no version map, goes to loadClips.
            if (cameraVersions != null && CommonUtils.isPortAboveLowerBound12000(cameraVersions.get(data.getEndTime()))) {
                if (ml != null) {
                    // Server thumbnail URL for this camera; each item's getFromName() is appended
                    // as img_id.
                    String snapshotHost = "http://" + "api.example" + ":" + "443";
                    String imgPath = snapshotHost + "/v1/storage/getthumb" + "?camera_id=" + data.getEndTime() + "&img_id=";
                    // Only the first three items get a slot; later items are reached through the
                    // "more" row.
                    for (int i = 0; i < ml.size(); i++) {
                        if (i < 3) {
                            ImageView imgView = null;
                            m_mask = null;
                            TextView txtView = null;
                            RelativeLayout imgLayout = null;
                            if (i == 0) {
                                imgView = viewHolder.picture1;
                                txtView = viewHolder.text1;
                                imgLayout = viewHolder.layout1;
                                m_mask = viewHolder.mask1;
                            }
                            if (i == 1) {
                                imgView = viewHolder.picture2;
                                txtView = viewHolder.text2;
                                imgLayout = viewHolder.layout2;
                                m_mask = viewHolder.mask2;

                            }
                            if (i == 2) {
                                imgView = viewHolder.picture3;
                                txtView = viewHolder.text3;
                                imgLayout = viewHolder.layout3;
                                m_mask = viewHolder.mask3;
                            }
                            imageLoader.loadImageWithPlaceholder(imgPath + ml.get(i).getFromName(), R.drawable.iv_message_alarmfail, imgView);
                            txtView.setText(extractTimeLabel(ml.get(i).getContent()));

                            // Clearing the clip tag makes onClipClicked skip its readability check
                            // and open the detail screen. Removing the touch listener drops any
                            // mask handling left from an earlier bindClip on this recycled layout.
                            imgLayout.setTag(R.id.messagesnew_alarm_pos_record, null);
                            imgLayout.setTag(R.id.messagesnew_alarm_more, data);
                            // The index tag tells the detail screen which of the alarm's items was
                            // tapped (0 to 2).
                            imgLayout.setTag(R.id.messagesnew_alarm_message_index, Integer.valueOf(i));
                            imgLayout.setClickable(true);
                            imgLayout.setOnTouchListener(null);
                            imgLayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    onClipClicked(v);
                                }

                            });

                        }
                    }
                }
            } else if (cameraVersions != null && CommonUtils.isPortValid(cameraVersions.get(data.getEndTime()))) {
                if (ml != null) {
                    String snapshotHost = "http://" + "api.example" + ":" + "443";
                    String imgPath = snapshotHost + "/v1/storage/getthumb" + "?camera_id=" + data.getEndTime() + "&img_id=";
                    for (int i = 0; i < ml.size(); i++) {
                        if (i < 3) {
                            // Items not named "local…" use server thumbnails. Local items are
                            // looked up in clipFetcher, and this branch sends no network request.
                            if (!(ml.get(i).getFromName()).startsWith("local")) {
                                ImageView imgView = null;
                                m_mask = null;
                                TextView txtView = null;
                                RelativeLayout imgLayout = null;
                                if (i == 0) {
                                    imgView = viewHolder.picture1;
                                    txtView = viewHolder.text1;
                                    imgLayout = viewHolder.layout1;
                                    m_mask = viewHolder.mask1;
                                }
                                if (i == 1) {
                                    imgView = viewHolder.picture2;
                                    txtView = viewHolder.text2;
                                    imgLayout = viewHolder.layout2;
                                    m_mask = viewHolder.mask2;
                                }
                                if (i == 2) {
                                    imgView = viewHolder.picture3;
                                    txtView = viewHolder.text3;
                                    imgLayout = viewHolder.layout3;
                                    m_mask = viewHolder.mask3;
                                }

                                // Local items skip this block, so their slots keep the default
                                // image until the clip lookup below binds them.
                                imageLoader.loadImageWithPlaceholder(imgPath + ml.get(i).getFromName(), R.drawable.iv_message_alarmfail, imgView);
                                txtView.setText(extractTimeLabel(ml.get(i).getContent()));

                                imgLayout.setTag(R.id.messagesnew_alarm_more, data);
                                imgLayout.setTag(R.id.messagesnew_alarm_message_index, Integer.valueOf(i));
                                imgLayout.setClickable(true);
                                imgLayout.setOnTouchListener(null);
                                imgLayout.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Thumbnail-only slots go straight to openAlarmDetail,
                                        // which does not check readability.
                                        openAlarmDetail(v);
                                    }

                                });

                            } else {
                                // A clip stored on this item by an earlier bind is reused; the row
                                // position and slot index identify it.
                                RecordInfo cachedMessage = getClip(Integer.valueOf(position), Integer.valueOf(i));
                                if (cachedMessage != null) {
                                    bindClip(ml.get(i), cachedMessage, Integer.valueOf(i), viewHolder, data);
                                } else {
                                    // getExtra() holds the event time as "yyyy-MM-dd HH:mm:ss". A
                                    // failed parse binds the slot with no clip.
                                    String createTime = ml.get(i).getExtra();
                                    // Under this version check, bindClip shows a found clip only
                                    // if it has an event id. With no clip, or a clip without an
                                    // event id, bindClip falls back to the thumbnail built from
                                    // the item name, because mi is passed and the camera passes
                                    // isPortValid.
                                    Date eventStartTime = null;
                                    try {
                                        eventStartTime = createTime == null ? null : timeFormat.parse(createTime);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    if (eventStartTime == null) {
                                        bindClip(ml.get(i), null, Integer.valueOf(i), viewHolder, data);
                                        continue;
                                    }

                                    // search window of 30 seconds around the event
                                    Calendar curr = Calendar.getInstance();
                                    // The calendar is set back to the event time before
                                    // subtracting, so the start is 30 s before the event and not
                                    // 30 s before the window's end.
                                    curr.setTime(eventStartTime);
                                    curr.add(Calendar.SECOND, 30);
                                    Date endTimeDate = curr.getTime();
                                    curr.setTime(eventStartTime);
                                    curr.add(Calendar.SECOND, -30);
                                    Date startTimeDate = curr.getTime();
                                    SimpleDateFormat multiTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                    String endTime = multiTimeFormat.format(endTimeDate);
                                    String startTime = multiTimeFormat.format(startTimeDate);

                                    String clipFile = ml.get(i).getFromName();

                                    if (clipFile.startsWith("local")) {
                                        if (clipFetcher != null) {
                                            // findRecords searches this camera's recordings
                                            // between startTime and endTime for clipFile, and
                                            // findClip keeps the record closest to createTime. A
                                            // null result is not stored, so the next bind of this
                                            // row searches again.
                                            List<RecordInfo> records = clipFetcher.findRecords(data.getEndTime(), startTime, endTime, clipFile);
                                            RecordInfo clip = findClip(records, createTime);
                                            bindClip(ml.get(i), clip, Integer.valueOf(i), viewHolder, data);
                                            storeClip(clip, Integer.valueOf(position), Integer.valueOf(i));
                                        } else {
                                            bindClip(ml.get(i), null, Integer.valueOf(i), viewHolder, data);
                                        }
                                    }
                                }

                            }
                        }

                    }

                }
            } else {
                // Versions unknown, or failing both checks: loadClips fills the slots and sends a
                // clip request for each non-local item.
                loadClips(position, viewHolder);
            }
        }

        return convertView;
    }

    /**
     * 时间戳处理
     */
    public String extractTimeLabel(String dateStr) {
        String timeLabel = "";
        try {
            if (TextUtils.isEmpty(dateStr)) {
                return timeLabel;
            }

            if (dateStr.length() >= 8) {
                timeLabel = dateStr.substring(dateStr.length() - "hh:mm:ss".length(), dateStr.length() - 3);
            }
        } catch (Exception e) {
        }
        return timeLabel;
    }

    /**
     * Flattens the version map into "key:value" strings for an Intent extra, so key k with value v
     * becomes k:v. The order follows the map's iteration, and a null map gives an empty list.
     */
    private ArrayList<String> toCameraVersionList(Map<String, String> cameraVersions) {
        ArrayList<String> list = new ArrayList<String>();
        if (cameraVersions == null) {
            return list;
        }
        for (Map.Entry<String, String> entry : cameraVersions.entrySet()) {
            String info = entry.getKey() + ":" + entry.getValue();
            list.add(info);
        }
        return list;
    }

    /**
     * 加载messages
     *
     * @param position
     * @param holder
     */
    private void loadClips(int position, ViewHolder holder) {
        CameraAlarmSetting cameraAlarmSetting = messages.get(position);
        String cameraId = cameraAlarmSetting.getEndTime();
        String cameraName = cameraAlarmSetting.getStartTime();
        List<MessageItem> messageInfoList = cameraAlarmSetting.getCameras();
        if (messageInfoList != null && messageInfoList.size() > 0) {
            for (int messageInfoPos = 0; messageInfoPos < messageInfoList.size(); messageInfoPos++) {  // for messages in one category
                if (messageInfoPos < 3) {
                    RecordInfo cachedMessage = getClip(position, messageInfoPos);
                    if (cachedMessage != null) {
                        bindClip(messageInfoList.get(messageInfoPos), cachedMessage, messageInfoPos, holder, cameraAlarmSetting);
                    } else {
                        String createTime = messageInfoList.get(messageInfoPos).getExtra();
                        //解析eventStartTime， 2017-01-01 12:12:12
                        Date eventStartTime = null;
                        try {
                            eventStartTime = createTime == null ? null : timeFormat.parse(createTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // A missing or unparseable event time binds no clip. Since loadClips only
                        // runs when the camera did not pass isPortValid, bindClip then shows the
                        // failure image and disables the slot.
                        if (eventStartTime == null) {
                            bindClip(messageInfoList.get(messageInfoPos), null, messageInfoPos, holder, cameraAlarmSetting);
                            continue;
                        }

                        // search window of 30 seconds around the event
                        Calendar curr = Calendar.getInstance();
                        curr.setTime(eventStartTime);
                        curr.add(Calendar.SECOND, 30);
                        Date endTimeDate = curr.getTime();
                        curr.setTime(eventStartTime);
                        curr.add(Calendar.SECOND, -30);
                        Date startTimeDate = curr.getTime();
                        // For an event at 2017-01-01 12:12:12, the search runs from 20170101121142
                        // to 20170101121242.
                        SimpleDateFormat multiTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        String endTime = multiTimeFormat.format(endTimeDate);
                        String startTime = multiTimeFormat.format(startTimeDate);

                        String clipFile = messageInfoList.get(messageInfoPos).getFromName();

                        if (clipFile.startsWith("local")) {
                            if (clipFetcher != null) {
                                List<RecordInfo> records = clipFetcher.findRecords(cameraId, startTime, endTime, clipFile);
                                RecordInfo clip = findClip(records, createTime);
                                bindClip(messageInfoList.get(messageInfoPos), clip, messageInfoPos, holder, cameraAlarmSetting);
                                // Stores the found clip so the next bind of this row takes the
                                // cached path above.
                                storeClip(clip, Integer.valueOf(position), messageInfoPos);
                            } else {
                                bindClip(messageInfoList.get(messageInfoPos), null, messageInfoPos, holder, cameraAlarmSetting);
                            }
                        } else {
                            // Non-local clips are fetched from the server; the slot keeps its
                            // reset placeholder until the reply arrives.
                            requestClip(cameraId, clipFile, cameraName, createTime, position, messageInfoPos, holder);
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the server for clipFile of this camera. What handleClipResponse needs later is attached
     * as params on the HttpResponse2 and read back from msg.obj: the slot index, the holder to
     * update, createtime for picking the closest clip, and the alarm setting.
     */
    private void requestClip(String cameraId, String clipFile, String cameraName, String createTime, int position, int messageInfoPos, ViewHolder viewHolder) {
        ApiCommand cmd = new ApiCommand(cameraId, clipFile, null, null, -1, -1);
        HttpResponse2 rep = new HttpResponse2(1012);
        rep.putStringParam("camera_name", cameraName);
        rep.putStringParam("createtime", createTime);
        rep.putStringParam("camera_id", cameraId);
        rep.putIntParam("listalarm_pos", position);
        rep.putIntParam("listmessageinfo_pos", messageInfoPos);
        // The holder is the live row; the list may rebind it to another alarm before the reply
        // comes, so the setting sent alongside is compared with the holder's moreLayout tag before
        // anything is drawn.
        rep.putObjectParam("holder", viewHolder);
        rep.putObjectParam("setting", messages.get(position));
        ApiClient.sendRequestWithAuth(handler5, cmd, rep);
    }

    /**
     * GET_CLIP_RSP
     */
    private void handleClipResponse(Message msg) {
        int result = msg.arg1;
        int command = msg.arg2;
        // Success needs both HTTP 200 in arg1 and command 2000 in arg2. Any other pair takes the
        // else branch: that slot gets the failure image and stops responding to touch, unless the
        // holder now shows another alarm.
        if (result == 200 && command == 2000) {
            try {
                HttpResponse2 rsp = ((HttpResponse2) msg.obj);
                // Slot indexes 0 to 2 select picture1 to picture3 and their layouts; any other
                // index changes nothing on screen.
                final Integer listmessageinfo_pos = (Integer) rsp.getIntParam("listmessageinfo_pos");
                final Integer listalarm_pos = (Integer) rsp.getIntParam("listalarm_pos");
                final ViewHolder holder = (ViewHolder) rsp.getObjectParam("holder");
                JSONArray clips = rsp.getJson().getJSONArray("clips");
                // An empty clips array is handled like a failed request: failure image and no
                // touch handling for the slot, provided the holder still shows this alarm.
                if (clips.length() == 0) {
                    if (holder.moreLayout.getTag(R.id.messagesnew_alarm_more) != rsp.getObjectParam("setting")) {
                        return;
                    }
                    if (listmessageinfo_pos == 0) {
                        imageLoader.loadResourceImage(R.drawable.iv_message_alarmfail, holder.picture1);
                        if (holder.layout1 != null) {
                            holder.layout1.setOnTouchListener(null);
                            holder.layout1.setClickable(false);
                        }
                    }
                    if (listmessageinfo_pos == 1) {
                        imageLoader.loadResourceImage(R.drawable.iv_message_alarmfail, holder.picture2);
                        if (holder.layout2 != null) {
                            holder.layout2.setOnTouchListener(null);
                            holder.layout2.setClickable(false);
                        }
                    }
                    if (listmessageinfo_pos == 2) {
                        imageLoader.loadResourceImage(R.drawable.iv_message_alarmfail, holder.picture3);

                        if (holder.layout3 != null) {
                            holder.layout3.setOnTouchListener(null);
                            holder.layout3.setClickable(false);
                        }
                    }
                } else {
                    String createTime = rsp.getStringParam("createtime");
                    // Picks the clip whose time is closest to the event's createtime, as loadClips
                    // does for local records.
                    JSONObject clip = findClipJson(clips, createTime);
                    String file_path = clip.optString("file_path");
                    String clip_id = clip.optString("clip_id");
                    // readable defaults to 1 when absent, so onClipClicked opens the detail
                    // screen; a 0 leads to the no-service dialog instead.
                    Integer readable = 1;
                    if (clip.has("readable")) {
                        readable = clip.getInt("readable");
                    }
                    String downloadPath = clip.optString("download_url");
                    // Puts the port before each "/v1" in the download URL and appends the current
                    // auth token as a query parameter. The snapshot fallback below is built from
                    // this URL, token included.
                    String downloadUrl = downloadPath.replace("/v1", ":443/v1") + "?token=" + ApiClient.getToken();
                    String cameraId = "";
                    // cameraId stays empty and eventId null when their fields are absent or empty;
                    // a null eventId always sends the snapshot to the download-URL fallback.
                    if (clip.has("camera_id") && !TextUtils.isEmpty(clip.getString("camera_id"))) {
                        cameraId = clip.getString("camera_id");
                    }
                    String eventId = null;
                    if (clip.has("event_id") && !TextUtils.isEmpty(clip.getString("event_id"))) {
                        eventId = clip.getString("event_id");
                    }
                    String snapshotPath;
                    // This check reads the static LVMessagesFragment.cameraVersions, keyed by the
                    // clip's own camera_id, not this adapter's map. With a matching version and an
                    // event id, the server thumbnail for that event is used. Otherwise the
                    // download URL is used with every "mp4" turned into "png" and the clip's
                    // camera_id appended as device_id.
                    if (LVMessagesFragment.cameraVersions != null && CommonUtils.isPort7060Plus(LVMessagesFragment.cameraVersions.get(cameraId))
                            && !TextUtils.isEmpty(eventId)) {
                        String snapshotHost = "http://" + "api.example" + ":" + "443";
                        snapshotPath = snapshotHost + "/v1/storage/getthumb" + "?camera_id=" + cameraId +"&img_id=" + eventId;
                    } else {
                        snapshotPath = downloadUrl.replace("mp4", "png") + "&device_id=" + clip.optString("camera_id");
                    }
                    // keep the auth token out of the log
                    int tokenStart = snapshotPath.indexOf("?token=");
                    LogUtil.error(TAG, "snapshot_path: url:" + (tokenStart >= 0 ? snapshotPath.substring(0, tokenStart) : snapshotPath));
                    // duration and start_time fall back to 0 and an empty string. An empty or
                    // malformed start_time fails the parse below, which leaves the start date
                    // unset.
                    long file_duration = 0;
                    if (clip.has("duration")) {
                        file_duration = clip.optInt("duration");
                    }
                    String start_time = "";
                    if (clip.has("start_time")) {
                        start_time = clip.optString("start_time");
                    }
                    RecordInfo recordInfo = new RecordInfo();
                    recordInfo.setClipId(clip_id);
                    recordInfo.setReadable(readable);
                    recordInfo.setDownloadUrl(downloadUrl);
                    recordInfo.setFilePath(file_path);
                    recordInfo.setImgPath(snapshotPath);
                    recordInfo.setFileDuration(file_duration);
                    try {
                        // A separate formatter with the same pattern as timeFormat parses the
                        // server's start_time.
                        recordInfo.setStartDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start_time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The result is bound only while the holder still shows the alarm that asked
                    // for it. storeClip then caches it on that alarm so the next
                    // getView binds it from cache instead of sending another request.
                    CameraAlarmSetting setting = (CameraAlarmSetting) rsp.getObjectParam("setting");
                    if (holder.moreLayout.getTag(R.id.messagesnew_alarm_more) == setting) {
                        bindClip(null, recordInfo, listmessageinfo_pos, holder, setting);
                    }
                    // The index is found again from the setting object, so the clip is cached on
                    // the right item even if rows shifted after the request. An alarm no longer in
                    // messages is not cached.
                    int settingPos = messages != null ? messages.indexOf(setting) : -1;
                    if (settingPos >= 0) {
                        storeClip(recordInfo, settingPos, listmessageinfo_pos);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            HttpResponse2 rsp = ((HttpResponse2) msg.obj);
            final Integer listmessageinfo_pos = (Integer) rsp.getIntParam("listmessageinfo_pos");

            final ViewHolder holder = (ViewHolder) rsp.getObjectParam("holder");
            if (holder.moreLayout.getTag(R.id.messagesnew_alarm_more) != rsp.getObjectParam("setting")) {
                return;
            }
            if (listmessageinfo_pos == 0) {
                imageLoader.loadResourceImage(R.drawable.iv_message_alarmfail, holder.picture1);
                if (holder.layout1 != null) {
                    holder.layout1.setOnTouchListener(null);
                    holder.layout1.setClickable(false);
                }
            }
            if (listmessageinfo_pos == 1) {
                imageLoader.loadResourceImage(R.drawable.iv_message_alarmfail, holder.picture2);
                if (holder.layout2 != null) {
                    holder.layout2.setOnTouchListener(null);
                    holder.layout2.setClickable(false);
                }
            }
            if (listmessageinfo_pos == 2) {
                imageLoader.loadResourceImage(R.drawable.iv_message_alarmfail, holder.picture3);

                if (holder.layout3 != null) {
                    holder.layout3.setOnTouchListener(null);
                    holder.layout3.setClickable(false);
                }
            }
        }
    }

    /**
     * Fills one slot (i of 0, 1 or 2; other values change nothing) in one of three ways. A given
     * clip is shown with its own image and start time when there is no version map, the camera
     * fails isPortValid, or the clip has an event id. Failing that, a given item on an isPortValid
     * camera shows its server thumbnail. Everything else gets the failure image and no click.
     * handleClipResponse passes a null mi, so its clips never take the thumbnail branch.
     */
    private void bindClip(MessageItem mi, RecordInfo cachedClip, Integer i, ViewHolder viewHolder, CameraAlarmSetting cameraAlarmSetting) {
        if (cachedClip != null
                && (cameraVersions == null || !CommonUtils.isPortValid(cameraVersions.get(cameraAlarmSetting.getEndTime()))
                        || !TextUtils.isEmpty(cachedClip.getEventId()))) {
            // The label here comes from the clip's start time, not from the item's content as in
            // the thumbnail paths.
            String txt = cachedClip.getStartTimeText();
            if (i.intValue() == 0) {
                viewHolder.text1.setText(txt);
                imageLoader.loadImageWithPlaceholder(cachedClip.getImgPath(), R.drawable.iv_message_alarmfail, viewHolder.picture1);
                // The holder is stored as the layout's plain tag so the touch listener can reach
                // mask1; the keyed tags feed onClipClicked.
                viewHolder.layout1.setTag(viewHolder);
                viewHolder.layout1.setTag(R.id.messagesnew_alarm_pos_record, cachedClip);
                // The click listener is cleared because ACTION_UP in the touch listener already
                // calls onClipClicked. Since onTouch returns false, the layout still processes the
                // event as a click, and an old listener would launch a second screen.
                viewHolder.layout1.setOnClickListener(null);
                viewHolder.layout1.setTag(R.id.messagesnew_alarm_more, cameraAlarmSetting);
                viewHolder.layout1.setTag(R.id.messagesnew_alarm_message_index, Integer.valueOf(0));
                viewHolder.layout1.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        ViewHolder tag = (ViewHolder) view.getTag();
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // The mask darkens the slot while pressed, but only if the slot is
                                // clickable. ACTION_UP hides the mask and opens the clip;
                                // ACTION_CANCEL only hides it.
                                if (view.isClickable()) {
                                    tag.mask1.setVisibility(View.VISIBLE);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                tag.mask1.setVisibility(View.GONE);
                                onClipClicked(view);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                tag.mask1.setVisibility(View.GONE);
                                break;
                        }
                        return false;
                    }
                });
                viewHolder.layout1.setClickable(true);
            }
            // Slot 1 mirrors slot 0 with its own views and mask2.
            if (i.intValue() == 1) {
                viewHolder.text2.setText(txt);
                imageLoader.loadImageWithPlaceholder(cachedClip.getImgPath(), R.drawable.iv_message_alarmfail, viewHolder.picture2);
                viewHolder.layout2.setTag(viewHolder);
                viewHolder.layout2.setTag(R.id.messagesnew_alarm_pos_record, cachedClip);
                viewHolder.layout2.setOnClickListener(null);
                viewHolder.layout2.setTag(R.id.messagesnew_alarm_more, cameraAlarmSetting);
                viewHolder.layout2.setTag(R.id.messagesnew_alarm_message_index, Integer.valueOf(1));
                viewHolder.layout2.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        ViewHolder tag = (ViewHolder) view.getTag();
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (view.isClickable()) {
                                    tag.mask2.setVisibility(View.VISIBLE);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                tag.mask2.setVisibility(View.GONE);
                                onClipClicked(view);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                tag.mask2.setVisibility(View.GONE);
                                break;
                        }
                        return false;
                    }
                });
                viewHolder.layout2.setClickable(true);
            }
            // Slot 2 mirrors slot 0 with its own views and mask3.
            if (i.intValue() == 2) {
                viewHolder.text3.setText(txt);

                imageLoader.loadImageWithPlaceholder(cachedClip.getImgPath(), R.drawable.iv_message_alarmfail, viewHolder.picture3);
                viewHolder.layout3.setTag(R.id.messagesnew_alarm_pos_record, cachedClip);
                viewHolder.layout3.setOnClickListener(null);
                viewHolder.layout3.setTag(viewHolder);
                viewHolder.layout3.setTag(R.id.messagesnew_alarm_more, cameraAlarmSetting);
                viewHolder.layout3.setTag(R.id.messagesnew_alarm_message_index, Integer.valueOf(2));
                viewHolder.layout3.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        ViewHolder tag = (ViewHolder) view.getTag();
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (view.isClickable()) {
                                    tag.mask3.setVisibility(View.VISIBLE);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                tag.mask3.setVisibility(View.GONE);
                                onClipClicked(view);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                tag.mask3.setVisibility(View.GONE);
                                break;
                        }
                        return false;
                    }
                });
                viewHolder.layout3.setClickable(true);
            }
        } else if (mi != null
                && (cameraVersions != null)
                && CommonUtils.isPortValid(cameraVersions.get(cameraAlarmSetting.getEndTime()))) {
            // Thumbnail URL built from the item name, as in buildView's version paths.
            String snapshotHost = "http://" + "api.example" + ":" + "443";
            String imgPath = snapshotHost + "/v1/storage/getthumb" + "?camera_id=" + cameraAlarmSetting.getEndTime() + "&img_id=" + mi.getFromName();
            if (i.intValue() == 0) {
                imageLoader.loadImageWithPlaceholder(imgPath, R.drawable.iv_message_alarmfail, viewHolder.picture1);
                viewHolder.layout1.setOnClickListener(null);
                viewHolder.text1.setText(extractTimeLabel(mi.getContent()));
                viewHolder.layout1.setTag(viewHolder);
                viewHolder.layout1.setTag(R.id.messagesnew_alarm_more, cameraAlarmSetting);
                viewHolder.layout1.setTag(R.id.messagesnew_alarm_message_index, Integer.valueOf(0));
                viewHolder.layout1.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        ViewHolder tag = (ViewHolder) view.getTag();
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (view.isClickable()) {
                                    tag.mask1.setVisibility(View.VISIBLE);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                tag.mask1.setVisibility(View.GONE);
                                // With no clip there is no readability to check, so releasing the
                                // touch opens the detail screen at this slot directly.
                                openAlarmDetail(view);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                tag.mask1.setVisibility(View.GONE);
                                break;
                        }
                        return false;
                    }
                });
            }
            if (i.intValue() == 1) {
                imageLoader.loadImageWithPlaceholder(imgPath, R.drawable.iv_message_alarmfail, viewHolder.picture2);
                viewHolder.layout2.setOnClickListener(null);
                viewHolder.text2.setText(extractTimeLabel(mi.getContent()));
                viewHolder.layout2.setTag(viewHolder);
                viewHolder.layout2.setTag(R.id.messagesnew_alarm_more, cameraAlarmSetting);
                viewHolder.layout2.setTag(R.id.messagesnew_alarm_message_index, Integer.valueOf(1));
                viewHolder.layout2.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        ViewHolder tag = (ViewHolder) view.getTag();
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (view.isClickable()) {
                                    tag.mask2.setVisibility(View.VISIBLE);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                tag.mask2.setVisibility(View.GONE);
                                openAlarmDetail(view);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                tag.mask2.setVisibility(View.GONE);
                                break;
                        }
                        return false;
                    }
                });
            }
            if (i.intValue() == 2) {
                imageLoader.loadImageWithPlaceholder(imgPath, R.drawable.iv_message_alarmfail, viewHolder.picture3);
                viewHolder.layout3.setOnClickListener(null);
                viewHolder.text3.setText(extractTimeLabel(mi.getContent()));
                viewHolder.layout3.setTag(viewHolder);
                viewHolder.layout3.setTag(R.id.messagesnew_alarm_more, cameraAlarmSetting);
                viewHolder.layout3.setTag(R.id.messagesnew_alarm_message_index, Integer.valueOf(2));
                viewHolder.layout3.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        ViewHolder tag = (ViewHolder) view.getTag();
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (view.isClickable()) {
                                    tag.mask3.setVisibility(View.VISIBLE);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                tag.mask3.setVisibility(View.GONE);
                                openAlarmDetail(view);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                tag.mask3.setVisibility(View.GONE);
                                break;
                        }
                        return false;
                    }
                });
            }
        } else {
            // No clip and no thumbnail to fall back to. The failure image is shown, and the touch
            // listener is removed so an earlier bind on this recycled layout cannot open another
            // alarm.
            if (i.intValue() == 0) {
                imageLoader.loadResourceImage(R.drawable.iv_message_alarmfail, viewHolder.picture1);
                //先设置无效
                viewHolder.layout1.setOnTouchListener(null);
                viewHolder.layout1.setClickable(false);
            }
            if (i.intValue() == 1) {
                imageLoader.loadResourceImage(R.drawable.iv_message_alarmfail, viewHolder.picture2);
                viewHolder.layout2.setOnTouchListener(null);
                viewHolder.layout2.setClickable(false);
            }
            if (i.intValue() == 2) {
                imageLoader.loadResourceImage(R.drawable.iv_message_alarmfail, viewHolder.picture3);

                viewHolder.layout3.setOnTouchListener(null);
                viewHolder.layout3.setClickable(false);
            }
        }
    }

    /**
     * A slot tagged with a clip whose readable is 0 shows the no-service dialog, titled with the
     * camera name tag and previewing the clip image. Anything else, including slots with no clip
     * tag, opens PictureAlarmDetailActivity at the tagged item index.
     */
    private void onClipClicked(View v) {
        RecordInfo cachedMessage = (RecordInfo) v.getTag(R.id.messagesnew_alarm_pos_record);
        if (cachedMessage!=null && cachedMessage.getReadable() == 0) {
            showNoCloudDialog((String) v.getTag(R.id.messagesnew_alarm_pos_camera_name), cachedMessage.getImgPath());
        } else {
            Intent intent = new Intent(activity, PictureAlarmDetailActivity.class);
            Bundle b = new Bundle();
            CameraAlarmSetting listData = (CameraAlarmSetting) v.getTag(R.id.messagesnew_alarm_more);

            b.putSerializable("listData", listData);
            b.putSerializable("slc", clipFetcher);
            intent.putExtras(b);
            intent.putStringArrayListExtra("CameraVersionMap", toCameraVersionList(cameraVersions));
            // message_alarm_index is the slot index (0 to 2) tagged by buildView or bindClip; the
            // detail screen receives the whole alarm as listData.
            intent.putExtra("message_alarm_index", (Integer) v.getTag(R.id.messagesnew_alarm_message_index));
            activity.startActivity(intent);
        }
    }

    /**
     * Same launch as the detail path of onClipClicked, but with no readability check; used for
     * slots showing server thumbnails.
     */
    private void openAlarmDetail(View v) {
        Intent intent = new Intent(activity, PictureAlarmDetailActivity.class);
        Bundle b = new Bundle();
        CameraAlarmSetting listData = (CameraAlarmSetting) v.getTag(R.id.messagesnew_alarm_more);

        b.putSerializable("listData", listData);
        b.putSerializable("slc", clipFetcher);
        intent.putExtras(b);
        intent.putStringArrayListExtra("CameraVersionMap", toCameraVersionList(cameraVersions));
        intent.putExtra("message_alarm_index", (Integer) v.getTag(R.id.messagesnew_alarm_message_index));
        activity.startActivity(intent);

    }

    /**
     * Caches a clip on the MessageItem at this row and slot through setCamera. Null clips and
     * out-of-range indexes are ignored, so a search that found nothing is retried on the next
     * bind.
     */
    private void storeClip(RecordInfo clip, Integer position, Integer messageInfoPos) {
        if (clip != null) {
            if (messages != null && messages.size() > 0 && messages.size() > position.intValue()) {
                List<MessageItem> messagesInfo = messages.get(position).getCameras();
                if (messagesInfo != null && messagesInfo.size() > 0 && messagesInfo.size() > messageInfoPos.intValue()) {
                    messagesInfo.get(messageInfoPos).setCamera(clip);
                }
            }
        }
    }

    /**
     * Reads back what storeClip saved; returns null for out-of-range indexes or items with nothing
     * cached.
     */
    private RecordInfo getClip(Integer position, Integer messageInfoPos) {
        RecordInfo clip = null;
        if (messages != null && messages.size() > 0 && messages.size() > position.intValue()) {
            List<MessageItem> messagesInfo = messages.get(position).getCameras();
            if (messagesInfo != null && messagesInfo.size() > 0 && messagesInfo.size() > messageInfoPos.intValue()) {
                clip = messagesInfo.get(messageInfoPos).getCamera();
            }
        }
        return clip;
    }

    /**
     * Both finders leave the choice of the record nearest createTime to CommonUtils: this one for
     * RecordInfo lists from clipFetcher, the next for the clips JSON array of a server reply.
     */
    private RecordInfo findClip(List<RecordInfo> records, String createTime) {
        return CommonUtils.findClosestRecord(records, createTime);
    }

    private JSONObject findClipJson(JSONArray records, String createTime) {
        return CommonUtils.findClosestJson(records, createTime);
    }

    /**
     * One holder type serves both layouts: header holders set only dateText and rootView, and item
     * holders set the rest. Besides being the convertView tag, an item holder becomes the plain
     * tag of each slot layout that bindClip fills, which is how the touch listeners find the
     * masks.
     */
    public final class ViewHolder {
        TextView dateText;
        ImageView picture1;
        ImageView mask1;
        ImageView mask2;
        ImageView mask3;
        TextView text1;
        ImageView picture2;
        TextView text2;
        ImageView picture3;
        TextView text3;
        ImageView spacer;
        RelativeLayout layout1;
        RelativeLayout layout2;
        RelativeLayout layout3;
        LinearLayout imageContainer;
        ImageView cameraOnline;
        TextView cameraName;
        TextView timeText;
        TextView moreText;
        RelativeLayout moreLayout;
        View rootView;
    }

    /**
     * Shown for a clip marked unreadable. The dialog previews the clip image, and its message asks
     * the user to enable cloud storage to watch the recording. Tapping the image or the confirm
     * button closes the dialog and opens LVShoppingMallActivity; the cancel button only closes it.
     * An empty camera name gives a fixed title.
     */
    private void showNoCloudDialog(String cameraName, String previewImageUrl) {
        final MessageDialog dialog = new MessageDialog(activity);
        if (TextUtils.isEmpty(cameraName)) {
            dialog.setTitle("看家宝(无服务)");
        } else {
            dialog.setTitle(cameraName + "(无服务)");
        }
        dialog.setImageUrl(previewImageUrl);
        dialog.setMessage("该事件录像以为您免费存储在云端.如需观看,请开通云端存储服务.");
        dialog.loadImage();
        dialog.setImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity, LVShoppingMallActivity.class);
                activity.startActivity(intent);
            }
        });
        dialog.setTwoButtons("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, "立即开通", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity, LVShoppingMallActivity.class);
                activity.startActivity(intent);
            }
        });
        dialog.show();
    }
}
