/*
 * Connects LVMineFragment's image, layout and phone-number fields to views by id, and routes
 * clicks on four rows to the fragment's onClick methods. unbind reverses this by removing the
 * listeners and clearing every reference.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.view.LVRelativeLayout;

public class LVMineFragment_ViewBinding<T extends LVMineFragment> implements Unbinder {
    protected T target;

    /**
     * The clickable views are kept so that unbind can remove their listeners.
     */
    private View mallView;
    private View orderView;
    private View serviceView;
    private View accountView;

    @UiThread
    public LVMineFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // Each lookup throws when its id is absent or the view has the wrong type.
        target.topIv = Utils.findRequiredViewAsType(source, R.id.top_iv, "field 'topIv'", ImageView.class);
        target.draggleLayout = Utils.findRequiredViewAsType(source, R.id.draggable_layout, "field 'draggleLayout'", LVRelativeLayout.class);
        target.cellPhone = Utils.findRequiredViewAsType(source, R.id.tv_cell_phone, "field 'cellPhone'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.rl_mall, "method 'onClickMall'");
        mallView = view;
        // DebouncingOnClickListener ignores repeat clicks that arrive before the main thread
        // re-enables it, so a double tap opens the mall once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMall(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_order, "method 'onClickOrder'");
        orderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickOrder(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_service, "method 'onClickService'");
        serviceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickService(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mine_iv, "method 'onClickAccount'");
        accountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickAccount(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.topIv = null;
        target.draggleLayout = null;
        target.cellPhone = null;

        // Listeners are removed before the references are dropped, so the views no longer call
        // into the fragment.
        mallView.setOnClickListener(null);
        mallView = null;
        orderView.setOnClickListener(null);
        orderView = null;
        serviceView.setOnClickListener(null);
        serviceView = null;
        accountView.setOnClickListener(null);
        accountView = null;

        this.target = null;
    }
}
