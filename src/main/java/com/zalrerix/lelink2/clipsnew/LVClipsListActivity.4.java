package com.zalrerix.lelink2.clipsnew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.offline.Record;
import com.zalrerix.lelink2.player.LVZebraPlayerView;
import com.zalrerix.lelink2.player.ObservableScrollView;
import com.zalrerix.lelink2.player.ZoomDetectorHost;
import com.zalrerix.lelink2.player.ZoomViewDetector;
import com.zalrerix.lelink2.util.LELogger;
import com.zalrerix.lelink2.util.LVUtil;
import com.zalrerix.lelink2.util.ToastUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

/*
 * Activity that manages clip playback, guide and campaign hints,
 * orientation locking and zoom handling for video clips.
 */
@SuppressLint("NewApi")
public class LVClipsListActivity extends LVBaseActivity {
    private LVZebraPlayerView mVideoView = null;

    private HorizontalScrollView scrollViewSurface = null;
    private ObservableScrollView mVideoScrollView = null;

    private Button operation_download = null;

    private Context context;
    private AnimationDrawable pro_downloading_drawable = null;

    private String link_id;

    private ImageView iv_download;

    private int nIndexOfRecord;

    private AnimationDrawable downloading_drawable;
    private AnimationDrawable redguide_drawable;
    private TimerTask task;
    private Timer timer;
    private boolean change;

    private int mVideoViewWidth;
    private int mVideoViewHeight;

    private float mZoomFactor;
    private boolean bUseZoom;
    private ImageView red_guide;
    private ZoomViewDetector mZoomDetector;
    private boolean mIsZooming;
    private PointF mPivotPoint, mPivotView;
    private String user_id;
    /**
     * 云台设备切换横竖屏
     */
    private int startRotation;
    private OrientationEventListener mOrientationListener;

    // 屏幕方向锁定
    private int isLockOrientation; // 0代表没有锁定

    private void handlePermanentPreservation(Message msg) {
        // Only this exact arg1/arg2 pair counts as success. Every other combination shows the
        // cannot-join message.
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            LVHttpResponse resp = (LVHttpResponse) msg.obj;
            JSONObject result = resp.getJSONData().optJSONObject("link");
            String video_url = result.optString("video_path");
            String img_url = result.optString("image_path");
            // link_id is stored even when the URLs turn out empty and no activity is started.
            link_id = result.optString("link_id");
            // Both URLs must be non-empty before the join screen is opened.
            if(video_url != null && video_url.length() > 0 && img_url != null && img_url.length() > 0) {
                Intent intent = new Intent(LVClipsListActivity.this, LVJionInActivity.class);
                intent.putExtra("user_id", user_id);
                intent.putExtra("video_url", video_url);
                intent.putExtra("play_snapshot_url", img_url);
                // The result returns under request code 100.
                startActivityForResult(intent, 100);
            }
            else {
                ToastUtils.showToast(this, getString(R.string.cannot_join_campaign));
            }
        }
        else {
            ToastUtils.showToast(this, getString(R.string.cannot_join_campaign));
        }
    }

    private TextView tv_join_campaign;

    private void juageGuideState() {
        boolean isFirstGuide = LVUtil.juageShowGuide(this);
        if (!isFirstGuide) {
            red_guide.setVisibility(View.GONE);
        } else {
            red_guide.setVisibility(View.VISIBLE);
            red_guide.setImageDrawable(getResources().getDrawable(R.drawable.red_guide));
            // The red_guide drawable resource must be an AnimationDrawable for this cast to
            // succeed.
            redguide_drawable = (AnimationDrawable) red_guide.getDrawable();
            redguide_drawable.start();
        }
    }

    private void juageShareGuideState() {

        boolean isFirstGuide = LVUtil.juageShowGuide(this);
        if (!isFirstGuide) {
            // Once the guide is no longer due, the blinking is stopped before the fixed grey
            // colour is applied, so the timer cannot overwrite it.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (task != null) {
                task.cancel();
                task = null;
            }
            tv_join_campaign.setVisibility(View.VISIBLE);
            tv_join_campaign.setTextColor(Color.parseColor("#ff585858"));
        } else {
            // An existing timer and task pair is left running, so repeated calls do not stack
            // blinking timers.
            if (timer == null || task == null) {
                // Timer callbacks run off the UI thread, so the blink is posted back with
                // runOnUiThread. It alternates red and transparent every 300 ms, starting after 1
                // ms.
                task = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (change) {
                                    change = false;
                                    tv_join_campaign.setTextColor(Color.TRANSPARENT);
                                } else {
                                    change = true;
                                    tv_join_campaign.setTextColor(Color.RED);
                                }
                            }
                        });
                    }
                };
                timer = new Timer();
                timer.schedule(task, 1, 300);
            }
        }
    }

    private void stopDownload() {
        // Each icon is reset only if its animation was ever created. The resource name depends on
        // isNewYuntaiVersion().
        if (downloading_drawable != null) {
            downloading_drawable.stop();
            if (isNewYuntaiVersion())
                resourceManager.setImageResource(iv_download, "yuntai_newclips_download_landsp");
            else
                resourceManager.setImageResource(iv_download, "newclips_download_landsp");

        }
        if (pro_downloading_drawable != null) {
            pro_downloading_drawable.stop();
            if (isNewYuntaiVersion())
                resourceManager.setBackgroundDrawable(operation_download, "yuntai_newclips_download");
            else
                resourceManager.setBackgroundDrawable(operation_download, "newclips_download");
        }
    }

    public ArrayList<Record> listRecord;

    private String getCurrentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        // Characters 4-5 of yyyyMMdd are the month and 6-7 are the day, giving "MM月dd日" with
        // leading zeros kept, in the device's default time zone.
        str = str.substring(4, 6) + "月" + str.substring(6, 8)
                + "日";
        return str;
    }


    private void findCloseToRulerAndPlay(float fValue) {
        if (listRecord != null && listRecord.size() > 0) {
            LELogger.i("LVClipsListActivityLog", "LVClips findCloseToRulerAndPlay fValue=" + fValue + "  listRecord.size= " + listRecord.size());

            // Scans from the highest index down and plays the first record whose last minute
            // reaches fValue. If none qualifies, index 0 is played as the fallback. A null or
            // empty list plays nothing.
            for (int i = listRecord.size() - 1; i >= 0; i--) {
                Record record = listRecord.get(i);

                java.util.Date date1 = record.getStartDate();
                // dateMinute is the last minute of the day this record covers: start hour*60 +
                // minute + duration - 1. For example, a record starting at 10:20 and lasting 5
                // minutes gives 620 + 5 - 1 = 624, so fValue 622 selects it.
                float dateMinute = date1.getHours() * 60 + date1.getMinutes() + record.getnFileDurMinute() - 1;
                if (dateMinute >= fValue || ((dateMinute < fValue) && i == 0)) {

                    LELogger.i("LVClipsListActivityLog", "LVClips findCloseToRulerAndPlay setRecordToPlay参数" + i);
                    setRecordToPlay(i);
                    break;
                }

            }

        }
    }

    /**
     * 开始监听屏幕方向变化
     */
    private final void startListener() {
        mOrientationListener = new OrientationEventListener(LVClipsListActivity.this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // -2 marks "no baseline yet", so the first reading after enabling becomes the
                // reference angle.
                if (startRotation == -2) {
                    startRotation = rotation;
                }

                // 检测实际转动角度
                int tempRotation = Math.abs(startRotation - rotation);
                // 取两个角度之间较小的夹角
                tempRotation = tempRotation > 180 ? 360 - tempRotation : tempRotation;

                // After more than 30 degrees of real turning, rotation is handed to the sensor and
                // the listener disables itself, so this runs at most once per enable.
                if (tempRotation > 30) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    disable();
                }

            }
        };
        // Both branches force portrait and drop pending message 103. The only difference is that
        // the rotation listener is enabled only when isLockOrientation is non-zero.
        if (isLockOrientation == 0) {
            mOrientationListener.disable();
            apiHandler.removeMessages(103);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            mOrientationListener.enable();
            apiHandler.removeMessages(103);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 播放下一段(日期小于当前日期)
     */
    private void playNextClip() {
        if (listRecord != null && listRecord.size() > 0) {
            // 点击下一段，设置下一段的位置变量
            if (nIndexOfRecord <= 0) {
                ToastUtils.showToast(context, "当天没有下一段录像信息！");
                return;
            } else {
                nIndexOfRecord--;
                setRecordToPlay(nIndexOfRecord);
            }
        }
    }

    /**
     * 播放上一段(日期大于当前日期)
     */
    private void playPreClip() {

        if (listRecord != null && listRecord.size() > 0) {

            // "Previous" means the higher index, capped at size - 1.
            if (nIndexOfRecord >= listRecord.size() - 1) {
                ToastUtils.showToast(context, "当天没有上一段录像信息！");
                return;
            } else {
                nIndexOfRecord++;
                setRecordToPlay(nIndexOfRecord);
            }
        }
    }

    private void initScrollBar() {
        mZoomDetector = new ZoomViewDetector(new ZoomDetectorHost() {
            @Override
            public Context getContext() {
                return LVClipsListActivity.this;
            }

            @Override
            public void onScaleBegin(float scaleOrigionX, float scaleOrigionY) {
                if (!bUseZoom) return;

                mPivotPoint.x = scaleOrigionX;
                mPivotPoint.y = scaleOrigionY;
                mIsZooming = true;

                float factor = mZoomFactor;
                float doffx = scrollViewSurface.getScrollX();
                float doffy = mVideoScrollView.getScrollY();
                float dwidth = scrollViewSurface.getWidth();
                float dheight = mVideoScrollView.getHeight();
                float mmaxx = scrollViewSurface.getMaxScrollAmount();
                float mmaxy = mVideoScrollView.getMaxScrollAmount();

                RelativeLayout.LayoutParams lypm = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();

                // The pivot is stored as a fraction of the current video size, including scroll
                // offset. For example, scrollX 200 plus touch x 100 over width 1200 gives 0.25.
                mPivotView.x = (doffx + scaleOrigionX) / lypm.width;
                mPivotView.y = (doffy + scaleOrigionY) / lypm.height;

                // factor, dwidth, dheight, mmaxx and mmaxy feed only this log line.
                Log.i("LVClipsListActivityLog", "F=" + factor + " S=" + (int) doffx + "," + (int) doffy + " D=" + (int) dwidth + "x" + (int) dheight + " X=" + (int) scaleOrigionX + "," + (int) scaleOrigionY + " M=" + (int) mmaxx + "," + (int) mmaxy + " " + "L=" + lypm.width + "," + lypm.height + " V=" + mPivotView.x + "," + mPivotView.y);
            }

            @Override
            public void onZoomView(float scaleFactor, float scaleDeltaX, float scaleDeltaY) {
                if (!bUseZoom) return;
                mZoomFactor = scaleFactor;
                float factor = mZoomFactor;

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();

                // The size always comes from the base dimensions times the absolute factor, so
                // repeated callbacks do not compound. For example, 640x360 at factor 1.5 becomes
                // 960x540, truncated to int.
                float width = (int) (mVideoViewWidth * factor);
                float height = (int) (mVideoViewHeight * factor);

                layoutParams.height = (int) height;
                layoutParams.width = (int) width;
                mVideoView.setLayoutParams(layoutParams);

            }

            @Override
            public void onScaleEnd() {
                // This is cleared even when bUseZoom is false, so the flag never stays set after a
                // gesture.
                mIsZooming = false;
            }
        });
    }
}
