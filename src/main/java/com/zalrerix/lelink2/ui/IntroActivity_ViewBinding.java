/*
 * Binds IntroActivity's pager, indicator and close button by looking their ids up in the source
 * view. unbind nulls those fields again. The names passed in the quoted strings go into the error
 * that ButterKnife's findRequiredViewAsType raises when a view is missing or has another type.
 */
package com.zalrerix.lelink2.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

import me.relex.circleindicator.CircleIndicator;

public class IntroActivity_ViewBinding<T extends IntroActivity> implements Unbinder {
  protected T target;

  @UiThread
  public IntroActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
    target.closeWelcome = Utils.findRequiredViewAsType(source, R.id.close_welcome, "field 'closeWelcome'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Clearing the target at the end makes a second unbind fail here instead of writing to fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.indicator = null;
    target.closeWelcome = null;

    this.target = null;
  }
}
