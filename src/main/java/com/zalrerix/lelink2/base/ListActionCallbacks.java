/*
 * Contract a list page implements: its mode, reset, active state and secondary start/stop hooks.
 */
package com.zalrerix.lelink2.base;

public interface ListActionCallbacks {
    /** 返回此页面的模式 */
    public int getMode();

    /** 重置状态 */
    public void reset();

    public boolean isActive();

    public void onStart2();

    public void onStop2();
}
