/*
 * Assigns the fragment's four image and text view fields from the inflated layout by id, and
 * unbind later clears them so the fragment stops holding the views.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

public class VideoSourceSelectDialogFragment_ViewBinding<T extends VideoSourceSelectDialogFragment> implements Unbinder {
    protected T target;

    @UiThread public VideoSourceSelectDialogFragment_ViewBinding(T target, View source) {
        this.target = target;
        // Each lookup fails with an exception naming the field if the id is absent or the view has
        // a different type.
        target.cloudSource = Utils.findRequiredViewAsType(source, R.id.cloudSource, "field 'cloudSource'", ImageView.class);
        target.cloudSourceText = Utils.findRequiredViewAsType(source, R.id.cloudSourceText, "field 'cloudSourceText'", TextView.class);
        target.localSource = Utils.findRequiredViewAsType(source, R.id.localSource, "field 'localSource'", ImageView.class);
        target.localSourceText = Utils.findRequiredViewAsType(source, R.id.localSourceTextView, "field 'localSourceText'", TextView.class);
    }

    @CallSuper @Override public void unbind() {
        T target = this.target;
        // A second unbind throws because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.cloudSource = null;
        target.cloudSourceText = null;
        target.localSource = null;
        target.localSourceText = null;
        this.target = null;
    }
}
