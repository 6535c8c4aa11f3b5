/*
 * Gives fragments a layout lifecycle with hooks to override: views are inflated and bound in
 * onCreateView and released in onDestroyView, and saved state goes out through saveState and comes
 * back through restoreState only when the fragment is recreated.
 */
package com.zalrerix.lelink2.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle.components.support.RxFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base fragment: inflates getLayoutId(), binds the views, then calls initView and initData.
 */
public abstract class BaseFragment extends RxFragment {

	private Unbinder unbinder;

	public abstract int getLayoutId();

	protected void initView(Bundle savedInstanceState) {
	}

	protected void initData(Bundle savedInstanceState) {
	}

	/** Called with the saved state when the fragment is created again. */
	protected void restoreState(Bundle savedInstanceState) {
	}

	protected void saveState(Bundle outState) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Runs after the superclass has written its own state, so saveState adds to the same
		// bundle.
		saveState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		unbinder = ButterKnife.bind(this, view);
		initView(savedInstanceState);
		// Unlike the dialog base, initData gets the saved state here, null on first creation, not
		// the arguments.
		initData(savedInstanceState);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
	}
}
