/*
 * Connects the viewPager and tabLayout fields of an LVMainActivity to their views inside a source
 * view, and clears them again. The constructor looks up both views by id and type through Butter
 * Knife's required-view helper. unbind nulls both fields and drops the target, so a second unbind
 * throws IllegalStateException.
 */
package com.zalrerix.lelink2.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

public class LVMainActivity_ViewBinding<T extends LVMainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LVMainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.tabLayout = null;

    this.target = null;
  }
}
