/*
 * Connects LVMessagesFragment's tab strip and pager fields to views in the inflated layout by id,
 * and clears both fields again when unbound.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class LVMessagesFragment_ViewBinding<T extends LVMessagesFragment> implements Unbinder {
  protected T target;

  @UiThread
  public LVMessagesFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not of the given type.
    target.titlePageIndicator = Utils.findRequiredViewAsType(source, R.id.cameras_title, "field 'titlePageIndicator'", MagicIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.cameras_viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlePageIndicator = null;
    target.viewPager = null;

    this.target = null;
  }
}
