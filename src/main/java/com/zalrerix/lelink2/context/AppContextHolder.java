/*
 * Holds process-wide static references to the Application, its application context and an app
 * name, so code without a Context can reach them. init must run with a non-null Application before
 * getApplicationInfo is called; otherwise applicationContext is still null and that call throws.
 * The fields are not synchronized.
 */
package com.zalrerix.lelink2.context;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppContextHolder {
	private static String appName = null;
	private static Context context = null;
	private static Application application = null;
	private static Context applicationContext = null;

	public static void setAppName(String appName) {
		AppContextHolder.appName = appName;
	}
	public static String getAppName(){ return appName; }

	public static void init(Application app) {
		context = app;
		AppContextHolder.application = app;
		if (app != null) {
			applicationContext = app.getApplicationContext();
		}
	}

	public static Application getApplication() {
		return application;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}
	public static ApplicationInfo getApplicationInfo() {
		return applicationContext.getApplicationInfo();
	}
	public static Context getContext(){
		return context;
	}
}
