/*
 * Connects a DayTimeLineListDialogFragment's clip list and day text view to its layout, and clears
 * them in unbind. The constructor throws if either id is missing or has the wrong type. Only one
 * unbind is allowed, because the second call finds no target.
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

public class DayTimeLineListDialogFragment_ViewBinding<T extends DayTimeLineListDialogFragment> implements Unbinder {
  protected T target;

  @UiThread
  public DayTimeLineListDialogFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.timeline_recycler, "field 'recyclerView'", RecyclerView.class);
    // The quoted name goes into the exception thrown when timeline_timerange is missing or is not
    // a TextView.
    target.timeSelected = Utils.findRequiredViewAsType(source, R.id.timeline_timerange, "field 'timeSelected'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.timeSelected = null;

    this.target = null;
  }
}
