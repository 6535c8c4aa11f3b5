package com.zalrerix.lelink2.util;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open shopping and order screens; the newest added is the current one.
 */
public class LVAppUtil {

	private static LVAppUtil instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private LVAppUtil() {
	}

	public static synchronized LVAppUtil getInstance() {
		if (instance == null) {
			instance = new LVAppUtil();
		}
		return instance;
	}

	/** An activity already held is not added twice. */
	public void addActivity(Activity activity) {
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** Finishes and drops the newest activity still open; those already finishing are dropped. */
	public void finishCurrentActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
				return;
			}
		}
	}
}
