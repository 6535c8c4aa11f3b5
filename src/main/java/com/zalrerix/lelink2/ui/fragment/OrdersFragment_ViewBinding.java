/*
 * Binds OrdersFragment's list view field to the required XListView with id my_order_listview in
 * the given root, and clears it on unbind. A missing view makes the lookup throw, and a second
 * unbind throws IllegalStateException.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;
import com.maxwin.xlistview.XListView;

public class OrdersFragment_ViewBinding<T extends OrdersFragment> implements Unbinder {
    protected T target;

    @UiThread
    public OrdersFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.my_order_listview = Utils.findRequiredViewAsType(source, R.id.my_order_listview, "field 'my_order_listview'", XListView.class);
    }

    @Override
    @CallSuper public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.my_order_listview = null;

        this.target = null;
    }
}
