/*
 * Callback run when the user presses a dialog's single confirm button.
 */
package com.zalrerix.lelink2.util;

public interface LVDialogCallback {
	void dialogConfirmCallback();
}
