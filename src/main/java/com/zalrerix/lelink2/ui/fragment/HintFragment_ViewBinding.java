/*
 * Butter Knife binding that fills HintFragment.list_hint from the view with id hint_list, failing
 * if it is missing or is not an XListView, and clears it again on unbind.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;
import com.maxwin.xlistview.XListView;

public class HintFragment_ViewBinding<T extends HintFragment> implements Unbinder {
  protected T target;

  @UiThread
  public HintFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.list_hint = Utils.findRequiredViewAsType(source, R.id.hint_list, "field 'list_hint'", XListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.list_hint = null;

    this.target = null;
  }
}
