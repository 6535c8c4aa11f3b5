/*
 * Connects a playback list holder to its layout. The constructor finds R.id.time_text as the
 * startTime TextView and R.id.thumb_playback as the playBack ImageView, throwing if either is
 * absent or of the wrong type. unbind nulls both fields and the target, so a repeat call throws
 * IllegalStateException.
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

public class RecordNavAdapter$PlaybackDataHolder_ViewBinding<T extends RecordNavAdapter.PlaybackDataHolder> implements Unbinder {
  protected T target;

  @UiThread
  public RecordNavAdapter$PlaybackDataHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.startTime = Utils.findRequiredViewAsType(source, R.id.time_text, "field 'startTime'", TextView.class);
    target.playBack = Utils.findRequiredViewAsType(source, R.id.thumb_playback, "field 'playBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.startTime = null;
    target.playBack = null;

    this.target = null;
  }
}
