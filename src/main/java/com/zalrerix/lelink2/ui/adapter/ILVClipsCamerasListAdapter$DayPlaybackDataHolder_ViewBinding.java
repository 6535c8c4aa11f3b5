/*
 * Attaches the seven optional views of a clip-group row holder by resource id when constructed,
 * and detaches them in unbind(). The constructor and unbind() work as a pair: unbind nulls every
 * field the constructor set and then drops the target, so each binding can be released only once.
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

public class ILVClipsCamerasListAdapter$DayPlaybackDataHolder_ViewBinding<T extends ILVClipsCamerasListAdapter.DayPlaybackDataHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ILVClipsCamerasListAdapter$DayPlaybackDataHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findOptionalViewAsType leaves a field null when its id is absent, so one holder type can
    // serve the group-row layout and the date-row layouts, which use different subsets of these
    // ids.
    target.playBack = Utils.findOptionalViewAsType(source, R.id.thumb_playback, "field 'playBack'", ImageView.class);
    target.timeRange = Utils.findOptionalViewAsType(source, R.id.time_range_text, "field 'timeRange'", TextView.class);
    target.moveMark = Utils.findOptionalViewAsType(source, R.id.move_mark, "field 'moveMark'", ImageView.class);
    target.countPlaybacks = Utils.findOptionalViewAsType(source, R.id.count_playbacks_text, "field 'countPlaybacks'", TextView.class);
    target.timeText = Utils.findOptionalViewAsType(source, R.id.time_text, "field 'timeText'", TextView.class);
    target.timeArrow = Utils.findOptionalViewAsType(source, R.id.time_arrow, "field 'timeArrow'", ImageView.class);
    target.timeTip = Utils.findOptionalViewAsType(source, R.id.time_tip, "field 'timeTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call lands here because target was already nulled at the end of the first call, and
    // it throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.playBack = null;
    target.timeRange = null;
    target.moveMark = null;
    target.countPlaybacks = null;
    target.timeText = null;
    target.timeArrow = null;
    target.timeTip = null;

    this.target = null;
  }
}
