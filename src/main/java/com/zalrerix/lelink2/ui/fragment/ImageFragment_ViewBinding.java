/*
 * Butter Knife binding that fills ImageFragment.imageView from the view with id image_view,
 * failing if it is missing or is not an ImageView, and clears it again on unbind.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

public class ImageFragment_ViewBinding<T extends ImageFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ImageFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;

    this.target = null;
  }
}
