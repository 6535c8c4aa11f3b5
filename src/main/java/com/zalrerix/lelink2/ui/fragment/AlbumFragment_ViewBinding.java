/*
 * Connects an AlbumFragment's list view and empty-state ScrollView to its layout, and clears them
 * again in unbind. A missing or wrongly typed view makes the constructor throw. A second unbind
 * throws IllegalStateException because the target is already null.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

public class AlbumFragment_ViewBinding<T extends AlbumFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AlbumFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name is used in the error thrown when this id is missing or is not a
    // ListView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.local_main_listview, "field 'listView'", ListView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.local_main_empty, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;
    target.scrollView = null;

    this.target = null;
  }
}
