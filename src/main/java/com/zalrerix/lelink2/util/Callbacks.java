/*
 * Groups small listener interfaces through which components report page validation, page
 * selection, progress and completion, finished work and user actions.
 */
package com.zalrerix.lelink2.util;

public interface Callbacks {
	interface OnValidateListener {
		boolean onValidate(int page, int direction);
	}
	
	interface OnSelectListener {
		void onSelect(int page);
	}
	
	interface OnProgressListener {
		void onProgress(int progress);
		
		void onComplete();
	}
	
	interface OnDoneListener {
		void onDone();
	}
	
	interface OnActionListener {
		void onAction();
	}
}
