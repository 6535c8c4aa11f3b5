/*
 * Connects a CamerasFragment to its page indicator, view pager and camera button in the layout.
 * The constructor stores each view on the target and throws if an id is missing or has the wrong
 * type. unbind sets those three fields to null and drops the target, so it can run only once.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class CamerasFragment_ViewBinding<T extends CamerasFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CamerasFragment_ViewBinding(T target, View source) {
    this.target = target;

    // MagicIndicator is looked up like any platform view; only the class check differs.
    target.titlePageIndicator = Utils.findRequiredViewAsType(source, R.id.cameras_title, "field 'titlePageIndicator'", MagicIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.cameras_viewpager, "field 'viewPager'", ViewPager.class);
    target.cameraBtn = Utils.findRequiredViewAsType(source, R.id.camera_btn, "field 'cameraBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // This stops a second unbind, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlePageIndicator = null;
    target.viewPager = null;
    target.cameraBtn = null;

    this.target = null;
  }
}
