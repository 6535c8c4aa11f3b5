package com.zalrerix.lelink2.base;

import com.trello.rxlifecycle.components.support.RxDialogFragment;

/**
 * Base dialog fragment that carries the callback its opener hands in.
 */
public abstract class BaseDialogFragment extends RxDialogFragment {

	/** What the opener of a dialog hands in to hear back from it. */
	public interface Callback {
	}

	protected Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
