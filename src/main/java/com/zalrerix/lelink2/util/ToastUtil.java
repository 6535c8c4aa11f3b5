/*
 * Every show variant ends in showToast(Context, String), which cancels the toast held in the
 * static field before making the next one. The overloads without a context use AppContextHolder's
 * context, and showMessageDialog hands off to CommonUtils instead of toasting.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;
import android.widget.Toast;

import com.zalrerix.lelink2.context.AppContextHolder;

/**
 * Short toasts. Only one toast shows at a time: a new text replaces the one on screen.
 */
public class ToastUtil {

	private static Toast toast = null;

	public static void showToast(Context context, String text) {
		cancel();
		// Built on the application context, so the static field never holds on to the caller's
		// activity.
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToast(String text) {
		showToast(AppContextHolder.getContext(), text);
	}

	public static void show(Context context, String text) {
		showToast(context, text);
	}

	public static void show(String text) {
		showToast(text);
	}

	public static void showMessageDialog(Context context, String text) {
		CommonUtils.showMessageDialog(context, text);
	}

	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
