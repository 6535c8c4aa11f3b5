/*
 * Butter Knife binding: the constructor looks up scroll_view in the source view and stores it in
 * the target activity's scrollView field, and unbind nulls that field and drops the target.
 */
package com.zalrerix.lelink2.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

public class LCNewCameraSettingActivity_ViewBinding<T extends LCNewCameraSettingActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LCNewCameraSettingActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Because the target is cleared below, a second unbind call throws here instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.scrollView = null;

    this.target = null;
  }
}
