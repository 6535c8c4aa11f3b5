/*
 * Connects the four share dialog views to ShareDialogFragment's click methods and keeps each view
 * so that unbind can remove its listener. Every listener is a DebouncingOnClickListener, which
 * ignores further clicks until the current one has been posted through, so a quick double tap does
 * not send two link requests.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

public class ShareDialogFragment_ViewBinding<T extends ShareDialogFragment> implements Unbinder {
  protected T target;

  private View cancelView;

  private View weiboView;

  private View pengyouquanView;

  private View weixinView;

  @UiThread
  public ShareDialogFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the method, if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.clips_share_tv, "method 'onClickCancle'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCancle(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_weibo, "method 'onClickWeibo'");
    weiboView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickWeibo(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_pengyouquan, "method 'onClickPengyq'");
    pengyouquanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickPengyq(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_weixin, "method 'onClickWexin'");
    weixinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickWexin(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Listeners are removed before the references are dropped so that the views stop calling into
    // the fragment.
    cancelView.setOnClickListener(null);
    cancelView = null;
    weiboView.setOnClickListener(null);
    weiboView = null;
    pengyouquanView.setOnClickListener(null);
    pengyouquanView = null;
    weixinView.setOnClickListener(null);
    weixinView = null;

    this.target = null;
  }
}
