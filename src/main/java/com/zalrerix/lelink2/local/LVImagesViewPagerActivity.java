/*
 * Shows a swipeable full-screen list of local pictures and clips, given as a JSON array in the
 * images extra and opened at the index extra. Each array entry becomes one pager page in order,
 * and currentIndex drives the title and the delete, share and play actions. Pages for entries with
 * video_duration show a snapshot and open LVZebraForClipActivity for playback. The top and bottom
 * bars hide 4 s after the last touch, through a Runnable posted on apiHandler. No file is removed
 * here: the delete action, and a clip player that returns RESULT_OK with a file_path, hand that
 * path back to the caller as this activity's result and finish.
 */
package com.zalrerix.lelink2.local;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.player.LVZebraForClipActivity;
import com.zalrerix.lelink2.util.ShareHelper;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.widget.LVZoomImageView;
import com.zalrerix.lelink2.widget.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the page-change callbacks, only onPageSelected does any work.
 */
@SuppressLint("NewApi")
public class LVImagesViewPagerActivity extends LVBaseActivity implements ViewPager.OnPageChangeListener{

    private ViewPager viewPager = null;
    /**
     * Stays null if the extra does not parse; each entry is read for file_path, video_duration,
     * clip_snapshot_url, camera_id and camera_name.
     */
    private JSONArray images = null;
    /**
     * Starts from the caller's index extra and then follows onPageSelected. JSON lookups use it
     * directly, so the extra is expected to lie within the array.
     */
    private int currentIndex = 0;

    /**
     * Filled in array order by setUIHandler, with one view for each entry that reads as a JSON
     * object.
     */
    private List<View> pageViews = new ArrayList<View>();
    private ViewListPagerAdapter pagerAdapter = null;

    private RelativeLayout actionBarLayout = null;
    private LinearLayout controlLayout = null;
    private ImageView returnButton = null;
    private RelativeLayout returnLayout = null;
    private RelativeLayout shareButtonLayout = null;
    private RelativeLayout deleteLayout = null;
    private TextView titleText = null;
    private ImageView shareButton = null;
    private ImageView deleteButton = null;

    private View.OnClickListener confirmDeleteListener = null;
    private View.OnClickListener cancelDeleteListener = null;

    private MessageDialog deleteDialog = null;

    /**
     * Delay in ms before hideControlsTask hides the bars; every touch-down restarts it.
     */
    private int hideDelayMs = 4000;
    /**
     * Read by dispatchTouchEvent to decide whether a tap should only bring the bars back.
     */
    private boolean controlsVisible = true;

    private LinearLayout shareLayout;
    private LinearLayout weixinLayout;
    private LinearLayout friendsLayout;
    private LinearLayout weiboLayout;
    private TextView shareCancelText;
    private ShareHelper shareHelper = null;

    /**
     * Shared by the return arrow and the layout around it, so both hit areas behave the same.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onReturnKeyDown();
        }
    };

    /**
     * Also hides the share panel; showControls brings back only the two bars, so the panel stays
     * closed until share is tapped again.
     */
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            actionBarLayout.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            controlsVisible = false;
        }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String imagesStr = intent.getStringExtra("images");

        try {
            images = new JSONArray(imagesStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (images == null || images.length() == 0) {
            // finish() only schedules the close, so onCreate still runs to the end and
            // setUIHandler builds an empty pager with a count of zero.
            finish();
        }

        shareHelper = new ShareHelper(this);
        currentIndex = intent.getIntExtra("index", 0);

        // apiHandler must exist before setUIHandler runs, because setUIHandler posts
        // hideControlsTask on it.
        setApiHandler();
        setUIHandler();
    }

    @Override
    protected void setApiHandler() {
        // Created on the main thread in onCreate, so its posted tasks run there and may touch
        // views.
        apiHandler = new Handler();
    }

    /**
     * Builds the layout, one page per entry, and all click handlers. The delete, share and play
     * handlers read currentIndex at click time, not when they are made.
     */
    @Override
    protected void setUIHandler() {
        setContentView(R.layout.image_pagers);

        actionBarLayout = (RelativeLayout)findViewById(R.id.main_actionbar);
        controlLayout = (LinearLayout)findViewById(R.id.image_flipper_control_layout);
        shareButton = (ImageView)findViewById(R.id.image_share);
        deleteButton = (ImageView)findViewById(R.id.image_delete);
        returnLayout = (RelativeLayout)findViewById(R.id.return_layout);
        returnButton = (ImageView)findViewById(R.id.return_button);
        titleText = (TextView)findViewById(R.id.page_title);
        shareLayout = (LinearLayout)findViewById(R.id.clips_share_layout);
        weixinLayout = (LinearLayout)findViewById(R.id.layout_weixin);
        friendsLayout = (LinearLayout)findViewById(R.id.layout_pengyouquan);
        weiboLayout = (LinearLayout)findViewById(R.id.layout_weibo);
        shareCancelText = (TextView)findViewById(R.id.clips_share_tv);

        returnButton.setOnClickListener(backClickListener);
        returnLayout.setOnClickListener(backClickListener);

        viewPager = (ViewPager)findViewById(R.id.image_view_pager);

        // Cleared first so that a repeated call does not append a second set of pages.
        pageViews.clear();

        int count = 0;
        if (images != null) {
            count = images.length();
        }

        for (int i = 0; i < count; i++) {
            try {
                // Entries without video_duration are images. Entries with it are clips, shown as a
                // snapshot with a play button. A clip whose clip_snapshot_url does not decode gets
                // a page with no snapshot and no play button.
                if (false == images.getJSONObject(i).has("video_duration")) {
                    // optString gives an empty path when file_path is missing, and the page is
                    // still added.
                    LVZoomImageView page = new LVZoomImageView(this);
                    JSONObject j = images.optJSONObject(i);
                    String filePath = j.optString("file_path");
                    page.setImagePath(filePath);
                    pageViews.add(page);
                } else {
                    RelativeLayout page = new RelativeLayout(this);
                    ImageView thumbnail = new ImageView(this);
                    ImageView playButton = new ImageView(this);
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp2.addRule(RelativeLayout.CENTER_VERTICAL);
                    page.addView(thumbnail, lp1);
                    page.addView(playButton, lp2);
                    // The snapshot is decoded from a local file path; decodeFile returns null on
                    // any failure.
                    Bitmap slateBmp = BitmapFactory.decodeFile(images.optJSONObject(i).optString("clip_snapshot_url"));
                    if (null != slateBmp) {
                        thumbnail.setImageBitmap(slateBmp);
                        playButton.setImageResource(R.drawable.newclips_play_red);
                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Uses currentIndex, the page on screen, not the loop index. A
                                    // missing file_path, camera_id or camera_name throws
                                    // JSONException, and nothing is started.
                                    Intent intent = new Intent(LVImagesViewPagerActivity.this, LVZebraForClipActivity.class);
                                    intent.putExtra("clip_source", 1);
                                    intent.putExtra("local_file_path", images.getJSONObject(currentIndex).getString("file_path"));
                                    intent.putExtra("camera_id", images.getJSONObject(currentIndex).getString("camera_id"));
                                    intent.putExtra("camera_name", images.getJSONObject(currentIndex).getString("camera_name"));

                                    // Request code 1 is the one onActivityResult forwards.
                                    startActivityForResult(intent, 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        pageViews.add(page);
                    } else {
                        try {
                            // Throws and catches its own exception only to print a trace; the bare
                            // page is still added so page positions keep matching the array.
                            throw new Exception("thumbnail bitmap create failed ");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pageViews.add(page);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        pagerAdapter = new ViewListPagerAdapter((pageViews));

        viewPager.setAdapter(pagerAdapter);
        // The listener is set after setCurrentItem, so the first page is never reported to
        // onPageSelected; updateTitle is called directly instead.
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(this);
        updateTitle();

        // The first hide comes 4 s after the layout is built, unless a touch restarts the
        // countdown.
        apiHandler.postDelayed(hideControlsTask, hideDelayMs);

        // Hands the current entry's file_path back as RESULT_OK; if the entry has no file_path,
        // the result is RESULT_CANCELED. Either way the dialog is dropped and the activity
        // finishes.
        confirmDeleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("file_path", images.getJSONObject(currentIndex).getString("file_path"));

                    setResult(RESULT_OK, intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    setResult(RESULT_CANCELED);
                }

                deleteDialog.dismiss();
                deleteDialog = null;

                finish();
            }
        };

        // Setting the dialog to null makes the next delete tap build a fresh one.
        cancelDeleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                deleteDialog = null;
            }
        };

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built lazily and reused until one of its buttons clears the field.
                if (deleteDialog == null) {
                    deleteDialog = new MessageDialog((LVImagesViewPagerActivity.this));

                    deleteDialog.setMessageResource(R.string.local_image_delete_hint);
                    deleteDialog.setTwoButtons("取消", cancelDeleteListener, "确定", confirmDeleteListener);
                }

                deleteDialog.show();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    shareLayout.setVisibility(View.VISIBLE);
                    // bringToFront keeps the panel drawn above the pager.
                    shareLayout.bringToFront();
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        });

        shareButtonLayout = (RelativeLayout)findViewById(R.id.share_layout);
        shareButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareLayout.setVisibility(View.VISIBLE);
                shareLayout.bringToFront();
            }
        });
        deleteLayout = (RelativeLayout)findViewById(R.id.delete_layout);
        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The surrounding layout reuses the delete button's handler through performClick,
                // so both paths show the same dialog.
                deleteButton.performClick();
            }
        });
        // Flag 0 here, and 1 for the friends panel below, is passed on to ShareHelper. Pictures go
        // through shareImage as files and clips through shareToWeixin as video. The panel closes
        // whatever the outcome.
        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(!images.getJSONObject(currentIndex).has("video_duration"))
                        shareImage(0);
                    else
                        shareToWeixin(0);
                } catch (Exception e) {
                    LogUtil.debug("image_share", "share to weixin failed with " + e.toString());
                    ToastUtil.show(LVImagesViewPagerActivity.this, getString(R.string.share_weixin_failed));
                }
                shareLayout.setVisibility(View.GONE);
            }
        });
        friendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(!images.getJSONObject(currentIndex).has("video_duration"))
                        shareImage(1);
                    else
                        shareToWeixin(1);
                } catch (Exception e) {
                    LogUtil.debug("image_share", "share to friends failed with " + e.toString());
                    ToastUtil.show(LVImagesViewPagerActivity.this, getString(R.string.share_weixin_failed));
                }
                shareLayout.setVisibility(View.GONE);
            }
        });
        // Pictures go through shareImage(2). A clip is shared to weibo as its snapshot image,
        // because this branch runs only for entries with video_duration.
        weiboLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(!images.getJSONObject(currentIndex).has("video_duration"))
                        shareImage(2);
                    else{
                        String img = null;
                        try {
                            if(images.getJSONObject(currentIndex).has("video_duration")) {
                                img = images.getJSONObject(currentIndex).getString("clip_snapshot_url");
                            } else {
                                img = images.getJSONObject(currentIndex).getString("file_path");
                            }
                            // A false return or any exception shows the weibo failure toast.
                            boolean status = shareHelper.shareImageToWeibo(img, getString(R.string.share_dec_img),false);
                            if(status == false){
                                ToastUtil.show(LVImagesViewPagerActivity.this, getString(R.string.share_weibo_failed));
                            }
                        } catch (Exception e) {
                            ToastUtil.show(LVImagesViewPagerActivity.this, getString(R.string.share_weibo_failed));
                            LogUtil.debug("image_share", "share iamge to weibo failed with "+e.toString());
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
                shareLayout.setVisibility(View.GONE);
            }
        });
        shareCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Flags 0 and 1 share the current file through shareFilesToWeixin, flag 2 through
     * shareFilesToWeibo, and any other value shows a parameter-error toast. Any exception, such as
     * a missing file_path, ends the method with no toast.
     */
    public void shareImage(int flag){
        try {
            String filePath = images.getJSONObject(currentIndex).getString("file_path");
            File[] imageFiles = {new File(filePath)};
            switch(flag){
                case 0:
                case 1:{
                    boolean status = shareHelper.shareFilesToWeixin(flag, imageFiles);
                    if(status == false){
                        ToastUtil.show(getApplicationContext(), getString(R.string.share_weixin_failed));
                    }
                    break;
                }
                case 2:{
                    boolean status = shareHelper.shareFilesToWeibo(getString(R.string.share_dec_img), imageFiles);
                    if(status == false){
                        ToastUtil.show(getApplicationContext(), getString(R.string.share_weibo_failed));
                    }
                    break;
                }
                default:{
                    ToastUtil.show(getApplicationContext(), "分享参数错误");
                    break;
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Shares the clip's file_path as video with the given flag. On success it empties the static
     * LocalVideoAdapter.selectedClips; on failure it shows the weixin failure toast.
     */
    private void shareToWeixin(int flag){
        try {
            String filePath = images.getJSONObject(currentIndex).getString("file_path");
            boolean status = shareHelper.shareVideoToWeixin(flag, filePath);;
            if (status) {
                LocalVideoAdapter.selectedClips = new JSONArray("[]");
            }else {
                ToastUtil.show(LVImagesViewPagerActivity.this,
                        getString(R.string.share_weixin_failed));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Numbers are 1-based: currentIndex 2 in a 5-entry array shows 第3张(共5张). Nothing is set for a
     * null or empty array.
     */
    private void updateTitle() {
        if (images != null && images.length() != 0) {
            titleText.setText("第" + (currentIndex + 1) + "张" + "(共" + images.length() + "张)");
        }
    }

    /**
     * Restores only the two bars; the share panel is left as it is.
     */
    private void showControls() {
        controlsVisible = true;
        actionBarLayout.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Every touch-down restarts the hide countdown. When the bars are hidden, that touch-down is
     * consumed: it shows the bars, returns false and skips super, so the views under it never see
     * it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = true;

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                apiHandler.removeCallbacks(hideControlsTask);
                apiHandler.postDelayed(hideControlsTask, hideDelayMs);

                // 控件隐藏时，第一次点击只用于重新显示控件
                if (false == controlsVisible) {
                    showControls();
                    result = false;
                    break;
                }

            // A touch-down with the bars visible falls through to here, as do all other actions.
            // An exception from the view tree is logged and result stays true.
            default:
                try{
                    result = super.dispatchTouchEvent(event);
                }catch(Exception e){
                    LogUtil.debug("LVImagesViewPagerActivity", "dispatchTouchEvent failed"+e.toString());
                }
        }
        return result;
    }
    /**
     * Hides the share panel so that a share started there acts on the page the user now sees.
     */
    @Override
    public void onPageSelected(int arg0) {
        currentIndex = arg0;
        updateTitle();
        shareLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Request 1 is the clip player. A RESULT_OK carrying file_path is passed up unchanged as this
     * activity's result, the same shape the delete confirmation uses, and the activity finishes;
     * other results leave the pager open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String filePath = data.getStringExtra("file_path");

                if (null != filePath) {
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("file_path", filePath);

                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
