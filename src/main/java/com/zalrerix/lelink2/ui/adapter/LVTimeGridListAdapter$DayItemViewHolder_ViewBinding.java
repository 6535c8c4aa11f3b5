/*
 * Connects a time-grid day holder to its layout. The constructor finds R.id.textView in the item
 * and stores it as the holder's timeTextView, throwing if the view is absent or not a TextView.
 * unbind clears that field and the stored target.
 */
package com.zalrerix.lelink2.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

public class LVTimeGridListAdapter$DayItemViewHolder_ViewBinding<T extends LVTimeGridListAdapter.DayItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public LVTimeGridListAdapter$DayItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'timeTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeTextView = null;

    this.target = null;
  }
}
