/*
 * Binds two views of an LVLoginActivity to its fields through Butterknife helpers when
 * constructed, and clears them in unbind.
 */
package com.zalrerix.lelink2.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;

public class LVLoginActivity_ViewBinding<T extends LVLoginActivity> implements Unbinder {
    protected T target;

    @UiThread
    public LVLoginActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing from source or the view has another
        // type; the quoted field name goes into that error.
        target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mMainLayout'", LinearLayout.class);
        target.scrollToView = Utils.findRequiredViewAsType(source, R.id.login_login_btn_red, "field 'scrollToView'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one nulls target at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mMainLayout = null;
        target.scrollToView = null;

        this.target = null;
    }
}
