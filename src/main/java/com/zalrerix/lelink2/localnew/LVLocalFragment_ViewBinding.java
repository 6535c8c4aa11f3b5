/*
 * Sets LVLocalFragment's bound view fields from an inflated layout and sends clicks on the camera
 * button to onClickDownload. unbind clears those fields and the listener, and it may run only once
 * per binding.
 */
package com.zalrerix.lelink2.localnew;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.util.NewFontTextView;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class LVLocalFragment_ViewBinding<T extends LVLocalFragment> implements Unbinder {
  protected T target;

  private View cameraView;

  @UiThread
  public LVLocalFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.emptyAllText = Utils.findRequiredViewAsType(source, R.id.count_righttext, "field 'emptyAllText'", TextView.class);
    target.all_count_text = Utils.findRequiredViewAsType(source, R.id.count_text, "field 'all_count_text'", NewFontTextView.class);
    target.titlePageIndicator = Utils.findRequiredViewAsType(source, R.id.album_title, "field 'titlePageIndicator'", MagicIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.album_viewpager, "field 'viewPager'", ViewPager.class);
    // findRequiredView throws if the id is missing from the layout. The description names both the
    // field and the method so that the error identifies them.
    View view = Utils.findRequiredView(source, R.id.camera_btn, "field 'cameraBtn' and method 'onClickDownload'");
    target.cameraBtn = Utils.castView(view, R.id.camera_btn, "field 'cameraBtn'", ImageView.class);
    // Kept so that unbind can remove the click listener.
    cameraView = view;
    // DebouncingOnClickListener ignores a further click until the current one has been handled, so
    // a double tap opens the download screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDownload(v);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emptyAllText = null;
    target.all_count_text = null;
    target.titlePageIndicator = null;
    target.viewPager = null;
    target.cameraBtn = null;

    cameraView.setOnClickListener(null);
    cameraView = null;

    this.target = null;
  }
}
