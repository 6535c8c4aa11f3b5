/*
 * Connects an AlarmFragment to the views of its inflated layout and later disconnects it. The
 * constructor finds each required id in the source view, casts it to the field's type and stores
 * it on the target. unbind sets the same six fields to null and drops the target. A binding can be
 * unbound only once, because a second call finds no target and throws.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;
import com.maxwin.xlistview.XListView;

public class AlarmFragment_ViewBinding<T extends AlarmFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AlarmFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if the id is missing from source or the view has another
    // type; the quoted field name is used in that error message.
    target.list_alarm = Utils.findRequiredViewAsType(source, R.id.list_alarm, "field 'list_alarm'", XListView.class);
    target.messageAlarmUnopen = Utils.findRequiredViewAsType(source, R.id.message_alarm_unopen, "field 'messageAlarmUnopen'", RelativeLayout.class);
    target.messageAlarmOpen = Utils.findRequiredViewAsType(source, R.id.message_alarm_open, "field 'messageAlarmOpen'", RelativeLayout.class);
    target.openAlarm = Utils.findRequiredViewAsType(source, R.id.open_alarm, "field 'openAlarm'", RelativeLayout.class);
    target.messageClose = Utils.findRequiredViewAsType(source, R.id.message_close_layout, "field 'messageClose'", LinearLayout.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because the target is cleared below, calling unbind twice ends here with an
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.list_alarm = null;
    target.messageAlarmUnopen = null;
    target.messageAlarmOpen = null;
    target.openAlarm = null;
    target.messageClose = null;
    target.tv_date = null;

    this.target = null;
  }
}
