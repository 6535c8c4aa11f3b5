/*
 * Attaches the four optional views of a landscape clip-group row holder by resource id when
 * constructed, and clears them in unbind(). unbind nulls the fields and then the target, so a
 * binding can be released only once.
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

public class ILVClipsLandCamerasListAdapter$DayPlaybackDataHolder_ViewBinding<T extends ILVClipsLandCamerasListAdapter.DayPlaybackDataHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ILVClipsLandCamerasListAdapter$DayPlaybackDataHolder_ViewBinding(T target, View source) {
    this.target = target;

    // An id missing from the layout leaves its field null rather than throwing.
    target.playBack = Utils.findOptionalViewAsType(source, R.id.thumb_playback, "field 'playBack'", ImageView.class);
    target.timeRange = Utils.findOptionalViewAsType(source, R.id.time_range_text, "field 'timeRange'", TextView.class);
    target.moveMark = Utils.findOptionalViewAsType(source, R.id.move_mark, "field 'moveMark'", ImageView.class);
    target.countPlaybacks = Utils.findOptionalViewAsType(source, R.id.count_playbacks_text, "field 'countPlaybacks'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Only reachable on a repeated unbind, since the first call ends by nulling target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.playBack = null;
    target.timeRange = null;
    target.moveMark = null;
    target.countPlaybacks = null;

    this.target = null;
  }
}
