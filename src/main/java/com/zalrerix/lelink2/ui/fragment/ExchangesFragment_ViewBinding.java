/*
 * Connects an ExchangesFragment's pull-to-refresh list to its layout and clears it in unbind. The
 * constructor throws if the id is missing or is not an XListView. Calling unbind a second time
 * throws IllegalStateException.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;
import com.maxwin.xlistview.XListView;

public class ExchangesFragment_ViewBinding<T extends ExchangesFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ExchangesFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.my_recharge_listview = Utils.findRequiredViewAsType(source, R.id.my_recharge_listview, "field 'my_recharge_listview'", XListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.my_recharge_listview = null;

    this.target = null;
  }
}
