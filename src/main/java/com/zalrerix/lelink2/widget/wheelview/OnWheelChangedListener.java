package com.zalrerix.lelink2.widget.wheelview;

/**
 * Receives the previous and the new current item of a wheel whenever its selection changes.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel    the youkuvideo wheel
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
