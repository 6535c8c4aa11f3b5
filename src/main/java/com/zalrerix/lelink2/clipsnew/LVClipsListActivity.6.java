package com.zalrerix.lelink2.clipsnew;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.api.LVDevicesLocalmediaReady;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.api.LVLocalClipsDaysByDayFromCloudRequest;
import com.zalrerix.lelink2.api.LVLocalIPCClipsOneDayFromCloudRequest;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.local.LVViewPager;
import com.zalrerix.lelink2.offline.Record;
import com.zalrerix.lelink2.offline.SearchCameraClips;
import com.zalrerix.lelink2.player.LVZebraPlayerView;
import com.zalrerix.lelink2.util.LELogger;
import com.zalrerix.lelink2.util.LVUtil;
import com.zalrerix.lelink2.util.NetWorkThread;
import com.zalrerix.lelink2.util.ToastUtils;
import com.zalrerix.lelink2.widget.DividingRuler;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Playback of a camera's recordings: loads local and cloud recordings for a
 * day, chooses and starts a recording, and lays the screen out for portrait
 * and landscape.
 */
@SuppressLint("NewApi")
public class LVClipsListActivity extends LVBaseActivity {

    private String camera_id = "";
    private LVZebraPlayerView mVideoView = null;
    private HorizontalScrollView scrollViewSurface = null;
    private SearchCameraClips slc = new SearchCameraClips();
    private ImageView fillScreenImage = null;
    private ImageView snapshot1 = null;
    private LinearLayout select_layout = null;

    private TextView timeShow = null;
    private Button operation_live = null;
    private Button operation_delete = null;
    private Button operation_soundoff = null;
    private Button operation_printscreen = null;
    private Button operation_download = null;
    private RelativeLayout operation_share = null;
    private DividingRuler dividingruler = null;
    private boolean bScreenLandscape = false;
    private String play_url = "";
    private String play_snapshot_url = "";
    private String play_start_date = "";
    private Integer readable = 1;
    private int restartPos = 0;
    private boolean playStarted = false;
    private int firstPlay;
    private String strCurSelectedDay;
    public ArrayList<Record> listRecord;
    private SeekBar playback_seek_bar;
    private ImageView play_eof_restart;
    private RelativeLayout timeSelectedLayout;
    private RelativeLayout belowLayout;
    private LinearLayout left_commands_layout;
    private LinearLayout right_commands_layout;
    private RelativeLayout zebraplayerLayout;
    private RelativeLayout btnLayout;
    private ImageView lineImage;
    private LinearLayout clips_select;
    private RelativeLayout timeLayout;
    private LVViewPager operationLayout;
    private RelativeLayout title_seek;
    private ImageView play_state;
    private String app_version;
    private Boolean bPlaying;
    private int nIndexOfRecord;
    private boolean soundOn;
    private boolean bFirstScrollTo;//第一次scrollview scrollto位置为中间位置
    private int Range;
    private int toX;
    private int snapshotLayoutHeight;
    private Record curRecord;
    private boolean bFirstPlayDone;
    private boolean showShareLayout;
    private boolean bUseZoom;
    private float mZoomFactor;
    private int mVideoViewHeight;
    private int mVideoViewWidth;
    private NetWorkThread mNetWorkThread;
    private FinalBitmap finalBtm;

    private LinearLayout clips_share_layout;

    private RelativeLayout openService;
    private ImageView shiye;
    private TextView tv_duration;
    private Button operation_empty1_,operation_empty2_;

    String current;
    /**
     * Viewing time per day. dateList holds yyyyMMdd keys and timeList the milliseconds spent on
     * the key at the same position (see switchRecordToPlay).
     */
    private List<String> dateList;
    private List<Long> timeList;
    private long startTime;

    private void getLocalClipsByDayFromCloud(String strSearchDay) {
        play_eof_restart.setVisibility(View.INVISIBLE);
        play_state.setClickable(false);

        showLoadingDrawable(true, "正在加载本地录像");
        LVLocalClipsDaysByDayFromCloudRequest req = new LVLocalClipsDaysByDayFromCloudRequest(camera_id, strSearchDay);
        LVHttpResponse resp = new LVHttpResponse(1070, 1);
        LVAPI.execute(apiHandler, req, resp);
    }

    private void getLocalIPCClipsByDayFromCloud(String strSearchDay) {
        play_eof_restart.setVisibility(View.INVISIBLE);
        play_state.setClickable(false);
        showLoadingDrawable(true, "正在加载本地录像");

        // The day's IPC clips are fetched by an XML archive name derived from the camera and day.
        String xml_id = this.slc.getXmlZipfilename(camera_id, strSearchDay);
        LVLocalIPCClipsOneDayFromCloudRequest req = new LVLocalIPCClipsOneDayFromCloudRequest(camera_id, xml_id, strSearchDay);
        LVHttpResponse resp = new LVHttpResponse(1131, 2);
        LVAPI.execute(apiHandler, req, resp);
    }

    private void handleLocalClipsByDayFromLocal(Message msg) {
        LVHttpResponse resp = (LVHttpResponse) msg.obj;
        String xmlClips = resp.getTextData();

        if (msg.arg1 != 200) {
            showLoadingDrawable(false);
            ToastUtils.showToast(this, "读取录像信息失败！");
            // Setting bFirstPlayDone on failure means a later successful load no longer tries to
            // reopen curRecord.
            bFirstPlayDone = true;
        } else {
            //新版本地存储格式使用另一种解析方式
            if (isNewLocalStorgeVer()) {
                slc.analyClipsByDay(camera_id, xmlClips, LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL, true);
            } else {
                slc.analyClipsByDay(camera_id, xmlClips, LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL);
            }
            showLoadingDrawable(false);
            initPlayer(LVAPIConstant.OPERATION_TYPE.OPERATION_LOCAL);
        }
    }

    private void handleLocalClipsByDayFromCloud(Message msg) {
        LVHttpResponse resp = (LVHttpResponse) msg.obj;

        // This reply counts as success only when both the HTTP status (arg1) is 200 and the
        // service code (arg2) is 2000. The IPC variant below checks only arg1.
        if (msg.arg1 != 200 || msg.arg2 != 2000) {
            showLoadingDrawable(false);
            ToastUtils.showToast(this, "读取录像信息失败！");
            bFirstPlayDone = true;
        } else {
            slc.analyClipsByDay(camera_id, resp.getJSONData().toString(), LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);
            showLoadingDrawable(false);
            initPlayer(LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);
        }
    }

    private void handleLocalIPCClipsByDayFromCloud(Message msg) {
        LVHttpResponse resp = (LVHttpResponse) msg.obj;

        if (msg.arg1 != 200) {
            showLoadingDrawable(false);
            ToastUtils.showToast(this, "读取录像信息失败！");
            bFirstPlayDone = true;
        } else {
            slc.analyClipsByDay(camera_id, resp.getBinaryData(), LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);
            showLoadingDrawable(false);
            initPlayer(LVAPIConstant.OPERATION_TYPE.OPERATION_LOCALCLOUD);
        }
    }


    /**
     * An empty or missing list for the selected day stops here with a message. Nothing is played,
     * and the first-play lookup is marked done.
     */
    private void initPlayer(LVAPIConstant.OPERATION_TYPE type) {
        listRecord = this.slc.getRecordListByDay(camera_id, strCurSelectedDay);
        if(listRecord==null){
            Log.e("ddd","ddd");
        }
        if (listRecord != null && listRecord.size() > 0) {
            // Only the first list loaded tries to reopen curRecord. If it is not in the day's
            // list, playback falls back to the first record. bFirstPlayDone then makes every later
            // load start at index 0.
            if (firstPlay == 1 && !bFirstPlayDone) {
                nIndexOfRecord = findRecordIndex(curRecord);
                if (nIndexOfRecord < 0) {
                    ToastUtils.showToast(this, "未找到您想查看的录像，为您播放其它录像");
                    nIndexOfRecord = 0;
                }
                bFirstPlayDone = true;
            } else
                nIndexOfRecord = 0;

            setRecordToPlay(nIndexOfRecord);
        } else {
            ToastUtils.showToast(this, "无录像信息！");
            bFirstPlayDone = true;
        }
    }

    /**
     * Records match only when both file path and duration are equal. Returns -1 for a null or
     * empty list or no match. record must not be null once the list has entries.
     */
    private Integer findRecordIndex(Record record) {
        if (null == listRecord || 0 >= listRecord.size())
            return -1;

        for (int i = 0; i < listRecord.size(); i++) {
            Record posRecord = listRecord.get(i);
            if (posRecord.getFilePath().equals(record.getFilePath()) && posRecord.getFileDuration() == record.getFileDuration())
                return i;
        }

        return -1;
    }
    private void handleDeviceLocalMediaReady(Message msg) {
        LVHttpResponse resp = (LVHttpResponse) msg.obj;

        // Service codes other than 2000 are shown as messages only; the current record keeps
        // playing.
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            if(listRecord==null){
                Log.e("ddd","ddd");
            }
            switchRecordToPlay(resp.getIntExra("Index"));
        } else if (msg.arg1 == 200 && msg.arg2 == 5012) {
            ToastUtils.showToast(this, "请求超时,请重试!");
        } else if (msg.arg1 == 200 && msg.arg2 == 5004) {
            ToastUtils.showToast(this, "摄像机暂时无法访问，稍后重试!");
        } else if (msg.arg1 == 200 && msg.arg2 == 5008) {
            ToastUtils.showToast(this, "当前录像通道忙，请重试");
        } else if (msg.arg1 == 200 && msg.arg2 == 5014) {
            ToastUtils.showToast(this, "摄像机文件上传中断，请重试");
        } else if (msg.arg1 == 200 && msg.arg2 == 5010) {
            ToastUtils.showToast(this, "服务器异常，请重试");
        } else {
            ToastUtils.showToast(this, "获取录像异常，请重试");
        }
    }

    /**
     * nIndex must be a valid index into a non-null listRecord; it is not checked here. Records on
     * the SiriusServer address must be fetched from the device first, so they start playing only
     * after the 1133 reply. All others play at once.
     */
    private void setRecordToPlay(int nIndex) {
        Record listRe = listRecord.get(nIndex);
        String strurl = listRe.getDownload_url();
        Date date = listRe.getStartDate();
        // Ruler position in minutes since midnight, 0 to 1439: a record starting at 13:45 gives 13
        // * 60 + 45 = 825.
        int nMinute = date.getHours() * 60 + date.getMinutes();
        this.dividingruler.setValue(nMinute);

        this.dividingruler.setRecordList(listRecord);

        //如果是设备本地接口拉到的录像，要先从设备拉取数据到本地的web端口
        if (strurl.contains(LVAPIConstant.SiriusServer_Address)) {
            if(apiHandler!=null)
            apiHandler.removeMessages(1133);
            if (null != mNetWorkThread && mNetWorkThread.isAlive()) {
                mNetWorkThread.setStop(true);
                mNetWorkThread.interrupt();
            }

            LVDevicesLocalmediaReady req = new LVDevicesLocalmediaReady(camera_id, listRe.getFilePath());
            LVHttpResponse resp = new LVHttpResponse(1133);
            // The index goes along with the request and comes back in the 1133 reply, where
            // handleDeviceLocalMediaReady reads it to start that record.
            resp.putExtra("Index", nIndex);

            mNetWorkThread = new NetWorkThread(apiHandler, req, resp);
            mNetWorkThread.start();
        } else {
            switchRecordToPlay(nIndex);
        }

    }

    private void switchRecordToPlay(int nIndex) {
        stopDownload();
        if (apiHandler != null)
            apiHandler.removeMessages(106);
        // Every newly chosen record plays from its beginning.
        restartPos = 0;
        play_eof_restart.setVisibility(View.INVISIBLE);
        play_state.setClickable(false);

        nIndexOfRecord = nIndex;
        if (listRecord != null && listRecord.size() > 0) {
            Record listRe = listRecord.get(nIndex);
            Date date = listRe.getStartDate();

            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
            // A startTime of 0 marks the first switch, so both lists start over and only the day
            // of the new record is noted. Later switches charge the time since the previous switch
            // to the day that was playing (current) and only then move current to the new record's
            // day.
            if (0 == startTime) {
                timeList.clear();
                dateList.clear();
                startTime = System.currentTimeMillis();
                current = sf.format(date);
                dateList.add(current);

            } else {
                int index = dateList.indexOf(current);
                if (timeList.size() == dateList.size()) {
                    // timeList runs parallel to dateList and is either the same length or one
                    // shorter, the missing entry being the last date added, which has not been
                    // timed yet. Equal lengths mean current already has a total, so the elapsed
                    // milliseconds are added to it. Otherwise they become its first total.
                    timeList.set(index, timeList.get(index) + System.currentTimeMillis() - startTime);
                } else {
                    timeList.add(System.currentTimeMillis() - startTime);
                }
                startTime = System.currentTimeMillis();
                // Days are keyed as yyyyMMdd strings, so two records on the same day share one
                // total, whatever their time of day.
                current = sf.format(date);
                if (!dateList.contains(current)) {
                    dateList.add(current);
                }
            }

            int i = date.getHours() * 60 + date.getMinutes();

            play_url = listRe.getDownload_url();
            play_snapshot_url = listRe.getImgPath();
            readable = listRe.getReadable();

            finalBtm.display(mVideoView, play_snapshot_url);
            timeShow.setText(formatDay(strCurSelectedDay));

            if (readable == 1) {
                LELogger.i("LVClipsListActivityLog", "LVClipsListActivity  setDataSource+++++++++++++");
                openService.setVisibility(View.GONE);
                playback_seek_bar.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                play_start_date = sdf.format(listRe.getStartDate());
                mVideoView.setDataSource(play_url, "", restartPos, true);

                showLoadingDrawable(true);
            } else {
                //不能读取的录像，显示开通服务提示，并按录像时长计时
                openService.setVisibility(View.VISIBLE);
                playback_seek_bar.setVisibility(View.INVISIBLE);
                belowLayout.setVisibility(View.VISIBLE);
                timeSelectedLayout.setVisibility(View.GONE);
                showLoadingDrawable(false);
                playStarted = false;
                long fileDuration = listRe.getFileDuration();
                // Unreadable records get no player, so a message is timed to the record's length
                // instead, in milliseconds: a 30 second file fires 106 after 30000 ms. The
                // removeMessages(106) at the top of switchRecordToPlay keeps a timer from an
                // earlier record from firing during the new one.
                apiHandler.sendEmptyMessageDelayed(106, fileDuration * 1000);
                tv_duration.setText("视频时长  " + fileDuration + "秒");
            }
        } else {
            ToastUtils.showToast(this, "无录像信息！");
            bFirstPlayDone = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setVideoViewParams();
    }

    /**
     * Only portrait and landscape change the layout. Any other orientation value leaves the screen
     * as it was.
     */
    private void setVideoViewParams() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mZoomFactor = 1.0f;
            bScreenLandscape = false;
            setProtraitView();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mZoomFactor = 1.0f;
            bScreenLandscape = true;
            setLandscapeView();
        }
    }


    @SuppressLint("NewApi")
    private void setProtraitView() {
        bUseZoom = false;
        select_layout.setVisibility(View.VISIBLE);
        btnLayout.setVisibility(View.VISIBLE);
        resourceManager.setBackgroundColor(btnLayout, "title_bar_color");
        lineImage.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.VISIBLE);
        operationLayout.setVisibility(View.VISIBLE);
        title_seek.setVisibility(View.GONE);
        clips_select.setVisibility(View.VISIBLE);
        right_commands_layout.setVisibility(View.GONE);
        left_commands_layout.setVisibility(View.GONE);

        shiye.setVisibility(View.VISIBLE);

        resourceManager.setDividingRuler(dividingruler, R.drawable.newclips_timebg, R.drawable.newclips_ruler, "newclips_time_selected", Color.parseColor("#FF7187a1"), Color.parseColor("#ff8c9db1"), Color.parseColor("#ff44515b"), LVUtil.convertDpToPx(this, 100), 22);
        this.dividingruler.setOfflineRecordColor(R.drawable.newclips_offline_record_blue);
        this.dividingruler.setVisibility(View.VISIBLE);
        if (isNewYuntaiVersion()) {
            resourceManager.setBackgroundDrawable(operation_soundoff, soundOn ? "yuntai_newclips_soundoff" : "yuntai_newclips_sound");
        } else {
            resourceManager.setBackgroundDrawable(operation_soundoff, soundOn ? "newclips_soundoff" : "newclips_sound");
        }
        fillScreenImage.setImageResource(R.drawable.newclips_fillscreen);
        play_eof_restart.setVisibility(bPlaying ? View.GONE : View.VISIBLE);

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        defaultDisplay.getSize(outSize);
        //outSize.x和outSize.y为手机窗口的大小
        int width = outSize.x;
        int height = outSize.y;
        RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        // The size is saved before it is overwritten. surfaceParams is the view's own params
        // object, so after the next two lines these values are gone.
        mVideoViewHeight = surfaceParams.height;
        mVideoViewWidth = surfaceParams.width;

        // The video is half the window height less 60 px, with a 16:9 width. On a 1080 x 1920
        // window that gives 900 x 1600, wider than the screen, which is why it sits in a
        // horizontal scroll view.
        surfaceParams.height = height / 2 - 60;
        surfaceParams.width = surfaceParams.height * 1280 / 720;//16/9=1280/720
        mVideoView.setLayoutParams(surfaceParams);

        // toX centres the video: 1600 / 2 - 1080 / 2 = 260. Range is one seventh of the overflow:
        // (1600 - 1080) / 7 = 74. Both are computed only while bFirstScrollTo is set. Otherwise
        // the last toX is kept.
        if (bFirstScrollTo) {
            Range = (surfaceParams.width - width) / 7;
            toX = surfaceParams.width / 2 - width / 2;
            shiye.setBackgroundResource(R.drawable.shiye_4);
        }
        // The scroll and the snapshot height are read 100 ms later, after the new layout params
        // have been laid out. Before that, the scroll range and height still reflect the old size.
        scrollViewSurface.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollViewSurface.scrollTo(toX, 0);
                snapshotLayoutHeight = snapshot1.getHeight();
            }
        }, 100);


        RelativeLayout.LayoutParams lpBtn = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, LVUtil.convertDpToPx(this, 46));
        lpBtn.height = LVUtil.convertDpToPx(this, 46);
        btnLayout.setLayoutParams(lpBtn);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = surfaceParams.height;
        lp.addRule(RelativeLayout.BELOW, R.id.btnLayout);
        zebraplayerLayout.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.BELOW, R.id.lineImage);
        belowLayout.setLayoutParams(lp2);

        //恢复分享背景部分
        if (!showShareLayout)
            clips_share_layout.setVisibility(View.GONE);
        else {
            // bringToFront keeps the share panel drawn above the views whose params were just
            // replaced.
            clips_share_layout.bringToFront();
            clips_share_layout.setVisibility(View.VISIBLE);
        }
        // app_version must be a decimal integer string or parseInt throws. Integer division drops
        // its last three digits before the version check.
        int iVersion = Integer.parseInt(app_version) / 1000;
        if (isNewYuntaiVersion(iVersion)) {
            int margins = 20;
            // In a row of four buttons the outer margins are 40 px and the inner ones 20 px: 40+20
            // + 20+20 + 20+20 + 20+40 = 200 = i1. Four squares of (width - 200) / 4 therefore fill
            // the width exactly. At 1080 px each side is 220.
            int i1 = margins * 10;
            ViewGroup.LayoutParams paramPager = operationLayout.getLayoutParams();
            paramPager.height = (width - margins * 10) / 4;
            operationLayout.setLayoutParams(paramPager);

            LinearLayout.LayoutParams paramLive = (LinearLayout.LayoutParams) operation_live.getLayoutParams();
            paramLive.height = (width - i1) / 4;
            paramLive.width = (width - i1) / 4;
            paramLive.setMargins(40, 0, margins, 0);
            operation_live.setLayoutParams(paramLive);

            LinearLayout.LayoutParams paramSound = (LinearLayout.LayoutParams) operation_soundoff.getLayoutParams();
            paramSound.height = (width - i1) / 4;
            paramSound.width = (width - i1) / 4;
            paramSound.setMargins(margins, 0, margins, 0);
            operation_soundoff.setLayoutParams(paramSound);

            LinearLayout.LayoutParams paramSnap = (LinearLayout.LayoutParams) operation_printscreen.getLayoutParams();
            paramSnap.height = (width - i1) / 4;
            paramSnap.width = (width - i1) / 4;
            paramSnap.setMargins(margins, 0, margins, 0);
            operation_printscreen.setLayoutParams(paramSnap);

            LinearLayout.LayoutParams paramDownload = (LinearLayout.LayoutParams) operation_download.getLayoutParams();
            paramDownload.height = (width - i1) / 4;
            paramDownload.width = (width - i1) / 4;
            paramDownload.setMargins(40, 0, margins, 0);
            operation_download.setLayoutParams(paramDownload);

            LinearLayout.LayoutParams paramShare = (LinearLayout.LayoutParams) operation_share.getLayoutParams();
            paramShare.height = (width - i1) / 4;
            paramShare.width = (width - i1) / 4;
            paramShare.setMargins(margins, 0, 40, 0);
            operation_share.setLayoutParams(paramShare);

            LinearLayout.LayoutParams paramDelete = (LinearLayout.LayoutParams) operation_delete.getLayoutParams();
            paramDelete.height = (width - i1) / 4;
            paramDelete.width = (width - i1) / 4;
            paramDelete.setMargins(margins, 0, margins, 0);
            operation_delete.setLayoutParams(paramDelete);

            LinearLayout.LayoutParams paramEmpty1 = (LinearLayout.LayoutParams) operation_empty1_.getLayoutParams();
            paramEmpty1.height = (width - i1) / 4;
            paramEmpty1.width = (width - i1) / 4;
            paramEmpty1.setMargins(margins, 0, margins, 0);
            operation_empty1_.setLayoutParams(paramEmpty1);

            LinearLayout.LayoutParams empty2Params = (LinearLayout.LayoutParams) operation_empty2_.getLayoutParams();
            empty2Params.height = (width - i1) / 4;
            empty2Params.width = (width - i1) / 4;
            empty2Params.setMargins(margins, 0, 40, 0);
            operation_empty2_.setLayoutParams(empty2Params);
        } else {
            // The older layout sets only the heights, to a quarter of the width. Widths stay as
            // the layout gives them.
            ViewGroup.LayoutParams paramPager = operationLayout.getLayoutParams();
            paramPager.height = width / 4;
            operationLayout.setLayoutParams(paramPager);

            ViewGroup.LayoutParams paramLive = operation_live.getLayoutParams();
            paramLive.height = width / 4;
            operation_live.setLayoutParams(paramLive);

            ViewGroup.LayoutParams paramSound = operation_soundoff.getLayoutParams();
            paramSound.height = width / 4;
            operation_soundoff.setLayoutParams(paramSound);

            ViewGroup.LayoutParams paramSnap = operation_printscreen.getLayoutParams();
            paramSnap.height = width / 4;
            operation_printscreen.setLayoutParams(paramSnap);

            ViewGroup.LayoutParams paramDownload = operation_download.getLayoutParams();
            paramDownload.height = width / 4;
            operation_download.setLayoutParams(paramDownload);

            ViewGroup.LayoutParams paramShare = operation_share.getLayoutParams();
            paramShare.height = width / 4;
            operation_share.setLayoutParams(paramShare);

            ViewGroup.LayoutParams paramDelete = operation_delete.getLayoutParams();
            paramDelete.height = width / 4;
            operation_delete.setLayoutParams(paramDelete);
        }

    }
}
