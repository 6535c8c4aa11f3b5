/*
 * Base activity that sets the content view from the subclass's getLayoutId, then binds ButterKnife
 * views.
 */
package com.zalrerix.lelink2.base;

import android.os.Bundle;

import butterknife.ButterKnife;

public abstract class InjectableActivity extends FBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(this.getLayoutId());
        ButterKnife.bind(this);

    }

    protected abstract int getLayoutId();
}
