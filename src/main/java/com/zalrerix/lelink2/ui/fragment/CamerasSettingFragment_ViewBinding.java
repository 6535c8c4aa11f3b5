/*
 * Connects a CamerasSettingFragment's RecyclerView to its layout and clears it in unbind. The
 * constructor throws if the id is missing or is not a RecyclerView. Calling unbind a second time
 * throws IllegalStateException.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

public class CamerasSettingFragment_ViewBinding<T extends CamerasSettingFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CamerasSettingFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
