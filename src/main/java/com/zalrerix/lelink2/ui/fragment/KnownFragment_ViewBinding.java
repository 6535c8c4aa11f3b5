/*
 * Binds KnownFragment's tip image into its field and routes clicks on iknow_tv to onClickIKnow.
 * unbind clears both, and throws if the binding was already cleared.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

public class KnownFragment_ViewBinding<T extends KnownFragment> implements Unbinder {
    protected T target;

    private View iKnowView;

    @UiThread
    public KnownFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_tip, "field 'imageView'", ImageView.class);

        // iknow_tv is only a click source with no matching field, so it is not cast, and the error
        // text names just the method.
        View view = Utils.findRequiredView(source, R.id.iknow_tv, "method 'onClickIKnow'");
        iKnowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is passed through to onClickIKnow.
                target.onClickIKnow(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Only imageView is a fragment field; the click view is held in iKnowView instead.
        target.imageView = null;

        // Removing the listener drops this binding's hold on the fragment through the anonymous
        // listener.
        iKnowView.setOnClickListener(null);
        iKnowView = null;

        this.target = null;
    }
}
