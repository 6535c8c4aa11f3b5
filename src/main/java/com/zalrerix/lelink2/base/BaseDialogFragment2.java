/*
 * Lets a dialog subclass supply only its layout and two hooks; the view bindings live from
 * onCreateView until onDestroyView releases them.
 */
package com.zalrerix.lelink2.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Dialog fragment with a layout: inflates getLayoutId(), binds the views, then calls initView
 * and initData (with the arguments).
 */
public abstract class BaseDialogFragment2 extends BaseDialogFragment {

	private Unbinder unbinder;

	public abstract int getLayoutId();

	protected void initView(Bundle savedInstanceState) {
	}

	protected void initData(Bundle arguments) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		unbinder = ButterKnife.bind(this, view);
		initView(savedInstanceState);
		// getArguments() is null when the opener set none, so initData overrides must allow for
		// null.
		initData(getArguments());
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (unbinder != null) {
			// Nulling after unbind keeps a repeated onDestroyView from unbinding twice.
			unbinder.unbind();
			unbinder = null;
		}
	}
}
