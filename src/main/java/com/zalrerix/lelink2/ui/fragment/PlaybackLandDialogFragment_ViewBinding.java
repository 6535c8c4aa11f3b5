/*
 * Looks up the required RecyclerView with id playback_land_recyclerview in the dialog's root and
 * stores it in the target's recyclerView field. Unbind clears that field and the target reference,
 * and a second call throws IllegalStateException.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

public class PlaybackLandDialogFragment_ViewBinding<T extends PlaybackLandDialogFragment> implements Unbinder {
    protected T target;

    @UiThread
    public PlaybackLandDialogFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.playback_land_recyclerview, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recyclerView = null;

        this.target = null;
    }
}
