/*
 * Connects a timeline holder to whichever layout it was inflated from. The constructor fetches the
 * thumbnail, time range, event mark, count and header views with optional lookups, so any id
 * missing from the layout leaves its field null instead of throwing. This lets one holder type
 * serve both the header and clip layouts, which bind different views. unbind nulls all five fields
 * and the target, and a second call throws IllegalStateException.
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

public class TimelineClipsAdapter$DayPlaybackDataHolder_ViewBinding<T extends TimelineClipsAdapter.DayPlaybackDataHolder> implements Unbinder {
  protected T target;

  @UiThread
  public TimelineClipsAdapter$DayPlaybackDataHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.playBack = Utils.findOptionalViewAsType(source, R.id.thumb_playback, "field 'playBack'", ImageView.class);
    target.timeRange = Utils.findOptionalViewAsType(source, R.id.time_range_text, "field 'timeRange'", TextView.class);
    target.moveMark = Utils.findOptionalViewAsType(source, R.id.move_mark, "field 'moveMark'", ImageView.class);
    target.countPlaybacks = Utils.findOptionalViewAsType(source, R.id.count_playbacks_text, "field 'countPlaybacks'", TextView.class);
    target.headerText = Utils.findOptionalViewAsType(source, R.id.timeline_text, "field 'headerText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.playBack = null;
    target.timeRange = null;
    target.moveMark = null;
    target.countPlaybacks = null;
    target.headerText = null;

    this.target = null;
  }
}
