/*
 * Gives list fragments fixed defaults: mode 0, a reset that does nothing, and never active.
 */
package com.zalrerix.lelink2.base;

public abstract class DefaultBaseView extends BaseFragment implements ListActionCallbacks {

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean isActive() {
        return false;
    }
}
