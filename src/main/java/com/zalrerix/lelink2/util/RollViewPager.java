/*
 * Shows camera snapshots as a looping banner that advances on its own every 5000 ms. refresh
 * installs or updates the adapter and schedules AutoRollTask on rollHandler; the task picks the
 * next page, and the handler moves to it and calls refresh again, closing the loop. With more than
 * one camera the adapter reports Integer.MAX_VALUE pages and maps each position to a camera by
 * modulo, so paging wraps. Touching a page pauses the loop until the finger lifts, and
 * dispatchTouchEvent decides when the parent may take over a drag.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.cameras.CameraInfo;

import java.util.List;

public class RollViewPager extends ViewPager {
    /**
     * Page the next roll moves to; written by onPageSelected and AutoRollTask, read by
     * rollHandler.
     */
    private int currentPage = 0;
    /**
     * Must hold a non-null list before refresh or any adapter call, since both read its size
     * unchecked.
     */
    private List<CameraInfo> cameraList;
    private List<View> dotViews;
    private PageAdapter pageAdapter;
    private String logTag = "RollViewPager";
    /**
     * Touch-down position kept between events so ACTION_MOVE can tell the drag direction.
     */
    private int downX;
    private int downY;
    private OnViewClickListener viewClickListener;

    public RollViewPager(Context context) {
        super(context);

        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Dots are matched by page modulo the dot count, so with three dots page 7 lights
                // dot 1 and empties the other two.
                if (dotViews != null) {
                    for (int i = 0; i < dotViews.size(); i++) {
                        View dotView = dotViews.get(i);
                        if (arg0 % dotViews.size() == i) {
                            dotView.setBackgroundResource(R.drawable.point_press);
                        } else {
                            dotView.setBackgroundResource(R.drawable.point_empty);
                        }
                    }
                }
                currentPage = arg0;
            }
        });
    }

    public void setOnViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops both the pending roll task and any queued roll message so nothing moves the pager
        // after it leaves the window.
        rollHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.debug(logTag, "===MyViewPager MotionEvent.ACTION_DOWN===");
                // Claims the gesture at first; the move branch below may hand it back to the
                // parent.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.debug(logTag, "===MyViewPager MotionEvent.ACTION_MOVE===");
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                // A mainly vertical drag goes to the parent: down at (100, 100) and moved to (105,
                // 140) is 40 vertical against 5 horizontal. A horizontal drag stays here unless it
                // pushes past the first or last page.
                if (Math.abs(moveY - downY) > Math.abs(moveX - downX))
                    getParent().requestDisallowInterceptTouchEvent(false);
                else {
                    if (moveX - downX < 0 && getCurrentItem() == getAdapter().getCount() - 1)//滑到最右则滑动viewParent
                        getParent().requestDisallowInterceptTouchEvent(false);
                    else if (moveX - downX < 0 && getCurrentItem() < getAdapter().getCount() - 1)
                        getParent().requestDisallowInterceptTouchEvent(true);
                    else if (moveX - downX > 0 && getCurrentItem() == 0)
                        getParent().requestDisallowInterceptTouchEvent(false);
                    else if (moveX - downX > 0 && getCurrentItem() > 0)
                        getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.debug(logTag, "===MyViewPager MotionEvent.ACTION_UP===");
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtil.debug(logTag, "===MyViewPager MotionEvent.ACTION_CANCEL===");
                break;
        }
        // The event always reaches ViewPager, whatever was decided for the parent.
        return super.dispatchTouchEvent(ev);
    }

    public void setCameraList(List<CameraInfo> cameraList) {
        // A null argument is ignored and the earlier list kept; setDotViews follows the same rule.
        if (cameraList != null) {
            this.cameraList = cameraList;
        }
    }

    public void setDotViews(List<View> dotViews) {
        if (dotViews != null) {
            this.dotViews = dotViews;
        }
    }

    public void refresh() {
        // The first call creates and installs the adapter; later calls reuse it and only notify it
        // of a change.
        if (pageAdapter == null) {
            pageAdapter = new PageAdapter();
            this.setAdapter(pageAdapter);
        } else {
            pageAdapter.notifyDataSetChanged();
        }
        // Each refresh replaces any pending roll with one 5000 ms later. The handler calls refresh
        // again, which keeps the loop going. A single camera never rolls.
        rollHandler.removeCallbacks(autoRollTask);
        if (cameraList.size() != 1) {
            rollHandler.postDelayed(autoRollTask, 5000);
        }
    }

    /**
     * Built without a Looper argument, so it runs on the thread that created the view.
     */
    private Handler rollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setCurrentItem(currentPage);
            refresh();
        }
    };

    private AutoRollTask autoRollTask = new AutoRollTask();

    class AutoRollTask implements Runnable {
        @Override
        public void run() {
            // Steps from the page actually shown rather than from currentPage, so a page the user
            // swiped to becomes the base.
            currentPage = getCurrentItem() + 1;
            rollHandler.obtainMessage().sendToTarget();
        }
    }

    class PageAdapter extends PagerAdapter {
        private SnapshotManager imageLoader = SnapshotManager.getInstance();

        @Override
        public int getCount() {
            // One camera gives one page and no wrap; otherwise the huge count lets paging go on as
            // a loop.
            if (cameraList.size() == 1)
                return cameraList.size();
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(getContext(), R.layout.cameralist_header, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.snapshot);
            ImageView guideRed = (ImageView) view.findViewById(R.id.guide_red);
            // Many positions share one camera: with three cameras, positions 1, 4 and 7 all show
            // camera 1.
            final int index = position % cameraList.size();

            imageLoader.loadImageUrl(cameraList.get(index).getDeviceId(), imageView);

            view.setOnTouchListener(new View.OnTouchListener() {
                private int touchDownX;
                private long downTime;
                private long upTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            LogUtil.debug(logTag, "===MyPagerAdapter onTouch.ACTION_DOWN===");
                            // Touching a page stops the roll; ACTION_UP and ACTION_CANCEL call
                            // refresh, which restarts it with a fresh 5000 ms delay.
                            rollHandler.removeCallbacksAndMessages(null);
                            touchDownX = (int) event.getX();
                            downTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            LogUtil.debug(logTag, "===MyPagerAdapter onTouch.ACTION_UP===");
                            int touchUpX = (int) event.getX();
                            upTime = System.currentTimeMillis();
                            // Every lift reports this page's list index, not its pager position,
                            // to the click listener.
                            if (viewClickListener != null) {
                                viewClickListener.onItemClick(index);
                            }
                            refresh();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            LogUtil.debug(logTag, "===MyPagerAdapter onTouch.ACTION_CANCEL===");
                            refresh();
                            break;
                    }
                    // Returning true keeps the rest of the gesture coming to this listener.
                    return true;
                }
            });

            if (cameraList.get(index).getDeviceId().contains("advertisement_banner")) {
                guideRed.setVisibility(View.VISIBLE);
            } else {
                guideRed.setVisibility(View.GONE);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Only removes the view; instantiateItem inflates a new one and reloads its snapshot
            // when a page comes back.
            container.removeView((View) object);
        }
    }

    public interface OnViewClickListener {
        void onItemClick(int position);
    }
}
