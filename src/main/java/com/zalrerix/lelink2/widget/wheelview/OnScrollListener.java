package com.zalrerix.lelink2.widget.wheelview;

/**
 * Reports only the start and end of scrolling. Index changes go to OnChangedListener.
 */
public interface OnScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
