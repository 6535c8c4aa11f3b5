package com.zalrerix.lelink2.widget.wheelview;

/**
 * Notified when a wheel begins scrolling and again when scrolling ends.
 */
public interface OnWheelScrollListener {
    /**
     * Invokes when youkuvideo wheel scrolling starts
     *
     * @param wheel the youkuvideo wheel
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Invokes when youkuvideo wheel scrolling ends
     *
     * @param wheel the youkuvideo wheel
     */
    void onScrollingFinished(WheelView wheel);
}
