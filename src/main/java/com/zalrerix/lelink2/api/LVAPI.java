package com.zalrerix.lelink2.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.zalrerix.lelink2.login.CountryInfo;

import java.util.List;

/**
 * Runs the LV* requests and gives their callers the account state. Each request runs on its own
 * LVAPIAsyncTask, which sends the handler a Message whose what is the response type and obj the
 * LVHttpResponse (arg1 the HTTP status, arg2 the result code). Settings, token, cookie, device
 * uuid and country list are the ones ApiClient keeps.
 */
public class LVAPI {

	public static void execute(Handler handler, LVHttpRequest request, LVHttpResponse response) {
		LVAPIAsyncTask task = new LVAPIAsyncTask();
		task.handler = handler;
		task.backupReq = request;
		task.apiResponse = response;
		task.message = handler.obtainMessage(response.getResponseType(), response);
		task.execute(request);
	}

	/**
	 * Starts the request after delay milliseconds, on the handler's thread.
	 */
	public static void execute(final Handler handler, final LVHttpRequest request, final LVHttpResponse response, int delay) {
		handler.postDelayed(new Runnable() {
			public void run() {
				execute(handler, request, response);
			}
		}, delay);
	}

	public static SharedPreferences getSettings(Context context) {
		return ApiClient.getSettings(context);
	}

	/**
	 * True when the user chose video over Wi-Fi only.
	 */
	public static boolean isNetworkPreferWifi(Context context) {
		return getSettings(context).getBoolean(LVAPIConstant.VideoWifiOnly, false);
	}

	public static String getToken() {
		return ApiClient.getToken();
	}

	public static void setToken(String token) {
		ApiClient.setToken(token);
	}

	public static String getCookie() {
		return ApiClient.getCookie();
	}

	/**
	 * The device uuid that the login screen keeps as ApiClient's account.
	 */
	public static String getUuid() {
		return ApiClient.getAccount();
	}

	public static int getCurrentMode() {
		return ApiClient.getState();
	}

	public static List<CountryInfo> getCountryInfoList() {
		return ApiClient.getDeviceList();
	}

	public static String getContactNameByNumber(Context context, String number) {
		return ApiClient.getContactName(context, number);
	}

	public static boolean setObjToPreferences(Context context, String key, Object object) {
		return ApiClient.saveObject(context, key, object);
	}

	public static Object getObjFromPreferences(Context context, String key) {
		return ApiClient.loadObject(context, key);
	}
}
