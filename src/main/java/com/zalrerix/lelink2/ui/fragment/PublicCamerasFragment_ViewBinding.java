/*
 * Binds PublicCamerasFragment's loaderView and recyclerView to views found by id under the given
 * root, checking each view's type, and clears both fields on unbind.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.view.ContentLoaderView;
import com.zalrerix.lelink2.view.FXRecyclerView;

public class PublicCamerasFragment_ViewBinding<T extends PublicCamerasFragment> implements Unbinder {
  protected T target;

  @UiThread
  public PublicCamerasFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is missing or the view has
    // another type.
    target.loaderView = Utils.findRequiredViewAsType(source, R.id.content_loader, "field 'loaderView'", ContentLoaderView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", FXRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loaderView = null;
    target.recyclerView = null;

    this.target = null;
  }
}
