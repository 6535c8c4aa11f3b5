/*
 * Callback that reports a wheel's old and new selected index.
 */
package com.zalrerix.lelink2.widget.wheelview;

public interface OnChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
