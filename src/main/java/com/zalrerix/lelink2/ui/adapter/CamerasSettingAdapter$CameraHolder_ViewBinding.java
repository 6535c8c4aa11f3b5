/*
 * Fills CameraHolder's image and text fields from the row view by id, failing through
 * ButterKnife's required-view lookup if either is missing or of another type. unbind nulls both
 * fields and the target, so only one unbind call per binding succeeds.
 */
package com.zalrerix.lelink2.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

public class CamerasSettingAdapter$CameraHolder_ViewBinding<T extends CamerasSettingAdapter.CameraHolder> implements Unbinder {
  protected T target;

  @UiThread
  public CamerasSettingAdapter$CameraHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.camera_iv, "field 'imageView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.camera_text, "field 'textView'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;
    target.textView = null;

    this.target = null;
  }
}
