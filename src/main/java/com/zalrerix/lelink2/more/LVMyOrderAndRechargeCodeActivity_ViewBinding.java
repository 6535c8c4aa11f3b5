/*
 * Connects the tab strip, the pager and the back button of LVMyOrderAndRechargeCodeActivity to
 * their views, and undoes that later. The constructor looks up each view by id in source, stores
 * it in the target's fields and sends back-view clicks to onClickBack. unbind clears those fields
 * and the listener.
 */
package com.zalrerix.lelink2.more;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class LVMyOrderAndRechargeCodeActivity_ViewBinding<T extends LVMyOrderAndRechargeCodeActivity> implements Unbinder {
  protected T target;

  private View backView;

  @UiThread
  public LVMyOrderAndRechargeCodeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails if the id is absent or the view has another type; the quoted text names the field in
    // that error.
    target.titlePageIndicator = Utils.findRequiredViewAsType(source, R.id.orders_title, "field 'titlePageIndicator'", MagicIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.orders_viewpager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onClickBack'");
    backView = view;
    // The debouncing listener filters repeated clicks before forwarding to onClickBack.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickBack(clickedView);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlePageIndicator = null;
    target.viewPager = null;

    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
