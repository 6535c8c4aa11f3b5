/*
 * Binds IntroFragment's image view and done button from the inflated layout. It routes the
 * button's click to onClickDone and undoes all of this in unbind.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

public class IntroFragment_ViewBinding<T extends IntroFragment> implements Unbinder {
    protected T target;

    private View doneView;

    @UiThread
    public IntroFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // Throws if image_view is missing or is not an ImageView.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);


        // The done button is both a field and the click source, so it is looked up once and then
        // cast.
        View view = Utils.findRequiredView(source, R.id.done_btn, "field 'done' and method 'onClickDone'");
        target.done = Utils.castView(view, R.id.done_btn, "field 'done'", Button.class);
        doneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // onClickDone takes no View, so the clicked view is not passed on.
                target.onClickDone();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A repeated unbind throws here, because target was nulled by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.imageView = null;
        target.done = null;

        // The listener is removed through the saved reference, because target.done has already
        // been nulled.
        doneView.setOnClickListener(null);
        doneView = null;

        this.target = null;
    }
}
