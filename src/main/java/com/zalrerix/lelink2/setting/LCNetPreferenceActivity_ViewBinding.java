/*
 * Wires the logout_button view in the given source to the target's onClickLogoutBtn through a
 * debouncing click listener, and unbind detaches that listener.
 */
package com.zalrerix.lelink2.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

public class LCNetPreferenceActivity_ViewBinding<T extends LCNetPreferenceActivity> implements Unbinder {
  protected T target;

  private View logoutButtonView;

  @UiThread
  public LCNetPreferenceActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails, using the given description, when logout_button is absent from
    // source.
    view = Utils.findRequiredView(source, R.id.logout_button, "method 'onClickLogoutBtn'");
    logoutButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickLogoutBtn(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbind may be called once. A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    logoutButtonView.setOnClickListener(null);
    logoutButtonView = null;

    this.target = null;
  }
}
