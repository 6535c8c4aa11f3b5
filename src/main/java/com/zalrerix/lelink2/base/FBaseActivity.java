package com.zalrerix.lelink2.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity: keeps the stack of open activities (oldest first) so that logout can close them
 * all, and asks for runtime permissions on behalf of services.
 */
public class FBaseActivity extends LVBaseActivity {

	protected static final List<FBaseActivity> activityStack = new ArrayList<FBaseActivity>();
	private static final int PERMISSION_REQUEST = 0x7001;

	private Runnable onGranted;
	private Runnable onDenied;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityStack.add(this);
	}

	@Override
	protected void onDestroy() {
		activityStack.remove(this);
		super.onDestroy();
	}

	public static List<FBaseActivity> getActivityStack() {
		return activityStack;
	}

	public static void finishAll() {
		for (FBaseActivity activity : new ArrayList<FBaseActivity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}

	public static void finishAllActivities() {
		finishAll();
	}

	public static void onLogout() {
		finishAll();
	}

	/**
	 * Runs granted at once when every permission is held, else asks for them and runs granted or
	 * denied with the answer.
	 */
	public void requestPermission(Runnable granted, Runnable denied, String... permissions) {
		List<String> missing = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= 23) {
			for (String permission : permissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
		}
		if (missing.isEmpty()) {
			granted.run();
			return;
		}
		onGranted = granted;
		onDenied = denied;
		requestPermissions(missing.toArray(new String[missing.size()]), PERMISSION_REQUEST);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != PERMISSION_REQUEST || onGranted == null) {
			return;
		}
		boolean all = grantResults.length > 0;
		for (int result : grantResults) {
			all &= result == PackageManager.PERMISSION_GRANTED;
		}
		Runnable next = all ? onGranted : onDenied;
		onGranted = null;
		onDenied = null;
		if (next != null) {
			next.run();
		}
	}
}
