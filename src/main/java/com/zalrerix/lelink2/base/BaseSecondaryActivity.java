/*
 * Gives secondary screens a swipe-to-close gesture. setContentView puts the subclass layout inside
 * a SlidingLayout and places a snapshot of the preceding activity from activityStack behind it.
 * While the user slides, onSlide moves the snapshot from a left offset toward zero and closes the
 * activity once the slide completes. finish plays the reverse transition, and onDestroy recycles
 * the snapshot bitmap. The left action bar button becomes a back arrow that finishes the activity.
 */
package com.zalrerix.lelink2.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.util.DensityUtil;
import com.zalrerix.lelink2.util.KeyboardUtil;
import com.zalrerix.lelink2.util.ViewCaptureUtil;
import com.zalrerix.lelink2.view.SlidingLayout;
import com.zalrerix.lelink2.view.TopCropImageView;

public abstract class BaseSecondaryActivity extends BaseActionBarMockingActivity implements SlidingLayout.SlidingListener {

    private View previousContentView;
    private TopCropImageView previewImage;
    private float slideDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The slide_layout shell becomes the content view, and the requested layout is added into
        // its content_view container.
        super.setContentView(R.layout.slide_layout);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        LayoutInflater inflater = LayoutInflater.from(this);
        // The snapshot starts shifted left by a third of the screen width, for example -360 px on
        // a 1080 px wide screen.
        slideDistance = -2f / 6f * dm.widthPixels;
        previewImage = (TopCropImageView) findViewById(R.id.iv_preview);
        FrameLayout container = (FrameLayout) findViewById(R.id.content_view);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout
                        .LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
        containerParams.setMargins(0, 0, 0, 0);
        View ll = inflater.inflate(layoutResID, null);
        container.addView(ll, containerParams);
        SlidingLayout rootView = (SlidingLayout) findViewById(R.id.slide_layout);
        rootView.setShadowResource(R.drawable.sliding_back_shadow);
        rootView.setSlidingListener(this);
        Activity previousActivity = null;
        // With fewer than two entries in activityStack the edge size is 0; otherwise it is 40 dp
        // in pixels, for example 120 px at density 3.
        if (activityStack.size() < 2) {
            rootView.setEdgeSize(0);
        } else {
            rootView.setEdgeSize((int) (dm.density * 40));
            // Walks activityStack from the end and takes the entry just before this activity as
            // the one to preview.
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                Activity activity = activityStack.get(i);
                if (activity.equals(this)) {
                    previousActivity = activityStack.get(i - 1);
                }
            }
            if (previousActivity == null) {
                rootView.setEdgeSize(0);
            } else {
                // The player screen gets edge size 0 but still receives the snapshot below.
                if (this.getClass().getName().equals(LVZebraPlayerActivity.class.getName())) {
                    rootView.setEdgeSize(0);
                }
                // Show a snapshot of the previous activity behind this one while sliding
                previousContentView = previousActivity.findViewById(android.R.id.content);
                int statusBarHeight = DensityUtil.getStatusBarHeight(previousActivity);
                // On SDK 22 and below the clip height is 0; on newer versions it is the previous
                // activity's status bar height.
                previewImage.setClipHeight(Build.VERSION.SDK_INT <= 22 ? 0 : statusBarHeight);
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    previewImage.setBackground(new BitmapDrawable(getResources(), ViewCaptureUtil.captureView(previousContentView)));
                } else {
                    previewImage.setBackgroundDrawable(new BitmapDrawable(getResources(), ViewCaptureUtil.captureView(previousContentView)));
                }
            }
        }
    }

    @Override
    public void onSlide(View view, float slideOffset) {
        KeyboardUtil.hideKeyboard(view);
        // Offsets of 0 or below leave the snapshot untouched. Between 0 and 1 it moves linearly,
        // so -360 px at offset 0.25 gives -270. At 1 or more it is reset and the activity closes.
        if (!(slideOffset <= 0)) {
            if (slideOffset < 1) {
                previewImage.setTranslationX(slideDistance * (1 - slideOffset));
            } else {
                previewImage.setTranslationX(0);
                finish();
                // Replaces the transition set in finish, so no animation plays after a completed
                // slide.
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.arrow_back;
    }

    @Override
    protected void onLeftClick() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Reverse of the open transition pair set in setContentView.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onDestroy() {
        if (previousContentView != null) {
            previousContentView.setDrawingCacheEnabled(false);
            // clears the cache
            previousContentView.destroyDrawingCache();
            // 防止泄露
            previousContentView = null;
        }
        // The snapshot bitmap is recycled and detached, so the background no longer refers to it.
        Drawable drawable = previewImage.getBackground();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                previewImage.setBackground(null);
            } else {
                previewImage.setBackgroundDrawable(null);
            }
        }
        super.onDestroy();
    }
}
