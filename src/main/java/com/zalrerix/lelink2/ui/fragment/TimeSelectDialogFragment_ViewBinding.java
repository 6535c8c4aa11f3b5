/*
 * Binds TimeSelectDialogFragment's timeChangeRecycler and timeSelected to views by id, checking
 * each view's type, and nulls both fields on unbind.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

public class TimeSelectDialogFragment_ViewBinding<T extends TimeSelectDialogFragment> implements Unbinder {
  protected T target;

  @UiThread
  public TimeSelectDialogFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws, naming the field, if the id is missing or the view is not a RecyclerView.
    target.timeChangeRecycler = Utils.findRequiredViewAsType(source, R.id.time_change_recycler, "field 'timeChangeRecycler'", RecyclerView.class);
    target.timeSelected = Utils.findRequiredViewAsType(source, R.id.selected_time_textview, "field 'timeSelected'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeChangeRecycler = null;
    target.timeSelected = null;

    this.target = null;
  }
}
