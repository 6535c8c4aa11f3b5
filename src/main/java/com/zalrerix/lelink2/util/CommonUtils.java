/*
 * Static helpers shared across the app: unit conversions, duration formatting, modal dialogs built
 * on MessageDialog and ConfirmDialog, connectivity and package checks, and picking the list entry
 * whose timestamp is nearest a reference time. It also holds a family of tests on port strings.
 * The methods are independent and keep no state of their own. The few that depend on stored values
 * read SettingsPrefs, ApiClient.getSettings or LVApplication static fields at call time. Most port
 * tests return false for empty or non-digit text rather than throwing.
 */
package com.zalrerix.lelink2.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.clip.RecordInfo;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.widget.MessageDialog;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

	/**
	 * Rounds to the nearest pixel; e.g. 10 dp at density 2.0 gives 20 px.
	 */
	public static int dpToPx(Context context, float dpValue) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics()));
	}

	/**
	 * The single button sets RESULT_OK when success is true and RESULT_CANCELED otherwise, then
	 * finishes the activity.
	 */
	public static void showResultDialog(final Activity activity, String message, final boolean success) {
		MessageDialog msgDlg = new MessageDialog(activity);
		msgDlg.setMessage(message);
		msgDlg.setSingleButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(success)
					activity.setResult(Activity.RESULT_OK);
				else
					activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			}
		});
		msgDlg.show();
	}


	/**
	 * The listener is called only from the button click, so it must be non-null by then or the
	 * click throws a NullPointerException.
	 */
	public static void showDialogWithCallback(Context context, String msg, final Listener listener){
		MessageDialog msgDlg = new MessageDialog(context);
		msgDlg.setMessageLeftAligned(msg);
		msgDlg.setSingleButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onChanged2();
			}
		});
		msgDlg.show();
	}

	/**
	 * Returns the dialog without showing it; the texts and button ids are stored as extras and
	 * applied only in the show listener, so they take effect when the caller calls show().
	 */
	public static ConfirmDialog createConfirmDialog(Context context,
			String line1, String line2, int okId, int cancelId,
			final OnClickListener positiveListener,
			final OnClickListener negativeListener) {

		ConfirmDialog dlg = new ConfirmDialog(context, R.style.confirm_dialog,
				R.layout.confirm_dialog);
		dlg.setStringExtra("line1", line1);
		dlg.setStringExtra("line2", line2);
		dlg.setIntExtra("ok_id", okId);
		dlg.setIntExtra("cancel_id", cancelId);
		// The dialog cannot be cancelled with the back key, so one of the two buttons must close
		// it.
		dlg.setCancelable(false);

		dlg.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				ConfirmDialog dlg = (ConfirmDialog) dialog;
				String text1 = dlg.getStringExtra("line1");
				String text2 = dlg.getStringExtra("line2");
				dlg.setActionTexts(text1, text2);

				// 0 is the fallback if an id extra is missing.
				int okText = dlg.getIntExtra("ok_id", 0);
				int cancelText = dlg.getIntExtra("cancel_id", 0);
				dlg.setButtons(positiveListener, negativeListener);
				dlg.setConfirmTexts(okText, cancelText);
			}
		});

		return dlg;
	}

	/**
	 * Takes milliseconds and returns mm:ss with hours dropped; e.g. 3725000 ms is 3725 s, minutes
	 * (3725/60)%60 = 2, seconds 5, giving "02:05". Sub-second remainders are truncated.
	 */
	public static String formatDuration(long duration) {
		duration = duration / 1000;
		String durationStr = String.format("%02d",(duration / 60) % 60) + ":" + String.format("%02d",duration % 60);
		return durationStr;
	}

	/**
	 * True as soon as any network reported by getAllNetworkInfo is CONNECTED; false when the
	 * service or the list is unavailable.
	 */
	public static boolean isNetworkConnected(Activity activity) {
		boolean b_conn = false;
		ConnectivityManager cm = (ConnectivityManager)activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null) return b_conn;
		
		NetworkInfo[] childInfo = cm.getAllNetworkInfo();
		if(childInfo == null || childInfo.length <= 0) return b_conn;
		
		for(int i = 0; i < childInfo.length; i++) {
			if(childInfo[i].getState() == NetworkInfo.State.CONNECTED) {
				b_conn = true;
				break;
			}
		}

		return b_conn;
	}

	/**
	 * Multiplies by display density and rounds half up; e.g. 10 at density 3.0 gives 30.
	 */
	public static int pxToDp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}

	/**
	 * Returns null for a null or empty list, and returns the only element of a one-element list
	 * without parsing reftm. reftm must match yyyy-MM-dd HH:mm:ss; if it does not, the first
	 * record is returned.
	 */
	public static RecordInfo findClosestRecord(List<RecordInfo> rlist, String reftm) {
		RecordInfo ri = null;
		if(rlist == null || rlist.size() <= 0) return ri;
		if(rlist.size() == 1) return rlist.get(0);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		long refTick = 0;
		try {
			refTick = sdf.parse(reftm).getTime();
		} catch (ParseException e2) {
			return rlist.get(0);
		}
		
		// Only records starting within 100000 ms (100 s) of the reference are candidates; e.g.
		// with starts 30 s and 90 s away the first wins, and if every record is 5 minutes away
		// none qualifies and the first record is returned below. Ties keep the earlier record
		// because the test is strict.
		long minTickDiff = 100000;
		for(int i = 0; i < rlist.size(); i++) {
			RecordInfo record = rlist.get(i);
			long currentTick = record.getStartDate().getTime();
			long diff = Math.abs(currentTick - refTick);
			if(diff < minTickDiff) {
				minTickDiff = diff;
				ri = record;
			}
		}
		
		if(ri == null) ri = rlist.get(0);
		
		return ri;
	}

	/**
	 * Makes the same nearest-time choice over a JSON array, keyed on each entry's commit_time;
	 * entries without commit_time are skipped. Any JSONException or ParseException ends the search
	 * and returns whatever was chosen so far, which is null if reftm itself fails to parse.
	 */
	public static JSONObject findClosestJson(JSONArray jtasklist, String reftm) {
		JSONObject ro = null;
		if(jtasklist == null || jtasklist.length() <= 0) return ro;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			if(jtasklist.length() == 1) 
				return jtasklist.getJSONObject(0);
			
			long refTick = sdf.parse(reftm).getTime();
			// Again a 100 s window; with no entry inside it, the first entry is used.
			long minTickDiff = 100000;
			for(int i = 0; i < jtasklist.length(); i++) {
				JSONObject jojob = jtasklist.getJSONObject(i);
				String commitTime = jojob.optString("commit_time", null);
				if(commitTime != null) {
					long currentTick = sdf.parse(commitTime).getTime();
					long diff = currentTick - refTick;
					if(diff < 0)
						diff = -diff;
					if(diff < minTickDiff) {
						minTickDiff = diff;
						ro = jojob;
					}
				}
			}
			if(ro == null) ro = jtasklist.getJSONObject(0);
		} catch (JSONException e) {
		} catch (ParseException e2) {
		}

		return ro;
	}
	
	/**
	 * Sizes a ListView to the total height of its first maxTerms rows, or of all rows when
	 * maxTerms is 0 or less, plus the dividers between them.
	 */
	public static void setListViewHeight(ListView lv, int maxTerms) {
	    ListAdapter adapter = lv.getAdapter();
	    if(adapter == null) return;
	    
	    int totalHeight = 0;
	    int i,count = adapter.getCount();
	    for (i = 0; i < count; i++) {
	        View listItem = adapter.getView(i, null, lv);
	        // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	        if(maxTerms > 0 && i >= (maxTerms - 1)) { // 只处理前几项
	        	// i is bumped before breaking so that after the loop i equals the number of
	        	// measured rows in both exit paths; e.g. maxTerms 3 over 10 items stops with i =
	        	// 3, adding three row heights and two dividers.
	        	i++;
	        	break;
	        }
	    }

	    ViewGroup.LayoutParams params = lv.getLayoutParams();
	    // Dividers sit only between rows, so their count is one fewer than the row count; Math.max
	    // keeps an empty adapter at zero.
	    params.height = totalHeight + (lv.getDividerHeight() * Math.max(i - 1, 0));
	    lv.setLayoutParams(params);
	}
	
	/**
	 * The dialog is non-cancelable and its button has no listener; any exception while building or
	 * showing it is swallowed.
	 */
	public static void showMessageDialog(Context view, String msg) {
		try {
			MessageDialog msgDialog = new MessageDialog(view);
			msgDialog.setCancelable(false);
			msgDialog.setMessageLeftAligned(msg);
			msgDialog.setSingleButton("确定", null);
			msgDialog.show();
		} catch(Exception e) {}
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an absent package; the catch leaves info
	 * null, which maps to false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(info == null)
			return false;
		else
			return true;
	}
	
	/**
	 * Returns 0 when per-UID receive stats are unsupported; otherwise returns the device-wide
	 * bytes received since boot, in KiB (integer division by 1024).
	 */
	public static long getTrafficKb(Context context) {
		int uid = context.getApplicationInfo().uid;
		if(TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED) {
			return 0;
		}
		return TrafficStats.getTotalRxBytes() / 1024;
	}

	/**
	 * True for 8050 and above or for 7190 to 7999; e.g. 8020 is false and 7200 is true. Null or
	 * empty gives false, but non-numeric text makes Integer.parseInt throw.
	 */
	public static boolean isHighPort(String vendor) {
		boolean b_high = false;
		if(TextUtils.isEmpty(vendor) == false) {
			int iport = Integer.parseInt(vendor);
			if(iport >= 8050 || (iport >= 7190 && iport < 8000)) {
				b_high = true;
			}
		}
		return b_high;
	}

	/**
	 * Non-digit text is treated as 0, so it returns false instead of throwing.
	 */
	public static boolean isPort8000Plus(String port) {
		if(TextUtils.isEmpty(port)) return false;

		int iport = 0;
		if(TextUtils.isDigitsOnly(port)) {
			iport = Integer.parseInt(port);
		}

		return iport >= 8000;
	}

	/**
	 * Parses without checks, so null, empty or non-digit input throws NumberFormatException. The
	 * range runs from 7000 inclusive to 12000 exclusive.
	 */
	public static boolean isPort7000Range(String port) {
		int iport = Integer.parseInt(port);

		return iport >= 7000 && iport < 12000;
	}

	/**
	 * Accepts 9000 to 11999; empty or non-digit text gives false.
	 */
	public static boolean isPort9000Range(String port) {
		boolean b_range = false;
		if(!TextUtils.isEmpty(port)) {
			if(TextUtils.isDigitsOnly(port)) {
				int iport = Integer.parseInt(port);
				if(iport >= 9000 && iport < 12000)
					b_range = true;
			}
		}
		return b_range;
	}

	/**
	 * Both bounds are exclusive here, so only 3001 to 3999 pass.
	 */
	public static boolean isPort3000Range(String port) {
		boolean b_range = false;
		if(!TextUtils.isEmpty(port)) {
			if(TextUtils.isDigitsOnly(port)) {
				int iport = Integer.parseInt(port);
				if(iport > 3000 && iport < 4000)
					b_range = true;
			}
		}
		return b_range;
	}

	/**
	 * Accepts two half-open ranges whose lower bounds come from LVApplication static fields read
	 * on each call, capped at 9000 and 8000.
	 */
	public static boolean isPortValid(String port){
		boolean ret = false;
		if(!TextUtils.isEmpty(port)) {
			if(TextUtils.isDigitsOnly(port)) {
				int iport = Integer.parseInt(port);
				if((iport >= LVApplication.scanState && iport < 9000) || (iport >= LVApplication.scanProgress && iport < 8000)) {
					ret = true;
				}
			}
		}
		return ret;
	}

	public static boolean isPort7060Plus(String port){
		boolean ret = false;
		if(!TextUtils.isEmpty(port)) {
			if(TextUtils.isDigitsOnly(port)) {
				int iport = Integer.parseInt(port);
				if(iport >= 7060) {
					ret = true;
				}
			}
		}
		return ret;
	}

	public static boolean isPortInRanges(String port){
		boolean ret = false;
		if(!TextUtils.isEmpty(port)) {
			if(TextUtils.isDigitsOnly(port)) {
				int iport = Integer.parseInt(port);
				// Adds a third range, from LVApplication.streamStatusCode up to 11999, to the two
				// ranges checked by isPortValid.
				if((iport >= LVApplication.streamStatusCode && iport < 12000) || (iport >= LVApplication.scanState && iport < 9000) || (iport >= LVApplication.scanProgress && iport < 8000)) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Unlike the other port tests, this one trims whitespace before checking, and its lower bound
	 * is exclusive.
	 */
	public static boolean isPortAboveLowerBound12000(String port){
		boolean ret = false;
		if(!TextUtils.isEmpty(port)) {
			if(TextUtils.isDigitsOnly(port.trim())) {
				int iport = Integer.parseInt(port.trim());
				if(iport > LVApplication.streamStatusCode && iport < 12000) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Reads a per-device status code saved under "sdcard_status" plus the device id. Only "0" and
	 * "4" count as ready; every other value, a missing entry or a non-numeric one gives false.
	 */
	public static boolean isSdcardReady(Context context, String deviceID) {
		boolean b_good = false;
		if(TextUtils.isEmpty(deviceID)) return b_good;
		
		String key = "sdcard_status" + deviceID;
		String sdstatus = SettingsPrefs.getString2(key, "");
		if(TextUtils.isEmpty(sdstatus))
			return b_good;
		
		if(TextUtils.isDigitsOnly(sdstatus.trim().toString())) {
			if(sdstatus.equals("1"))
				b_good = false;
			else if(sdstatus.equals("2"))
				b_good = false;
			else if(sdstatus.equals("3"))
				b_good = false;
			else if(sdstatus.equals("5"))
				b_good = false;
			else if(sdstatus.equals("0"))
				b_good = true;
			else if(sdstatus.equals("4"))
				b_good = true;
		}

		return b_good;
	}
	
	/**
	 * An empty id short-circuits to an empty string instead of querying the BroadcastCameraIP
	 * singleton.
	 */
	public static String getCameraIp(String cameraId) {
		if(TextUtils.isEmpty(cameraId))
			return "";
		
		return BroadcastCameraIP.getInstance().GetCameraIp(cameraId);
	}
	
	public static boolean hasCameraIp(String cameraId) {
		String ip = getCameraIp(cameraId);
		return !TextUtils.isEmpty(ip);
	}

	public static boolean isStorageEnabled(Context context, String deviceID) {
		SharedPreferences sp = ApiClient.getSettings(context);

		// A missing entry defaults to "Y", so storage counts as enabled unless a value other than
		// Y or y was saved.
		String bRecord = sp.getString("storage" + deviceID, "Y");
		// 存储标志
		if(bRecord.equals("Y") || bRecord.equals("y"))
			return true;
		else
			return false;
	}

	public static boolean isPort8000Series(String port){
		// Integer division by 1000 makes this true from 8000 upward; e.g. 7999 gives 7 and false,
		// while 8000 gives 8 and true. Short-circuiting keeps parseInt from seeing empty or
		// non-digit text.
		return  !TextUtils.isEmpty(port) && TextUtils.isDigitsOnly(port) && Integer.parseInt(port)/1000 >= 8;
	}

	public static boolean isNotEmpty(String str){
		return !TextUtils.isEmpty(str);
	}

	/**
	 * Starts from the framework's config_showNavigationBar resource, then lets the
	 * qemu.hw.mainkeys system property override it: "1" means no bar and "0" forces one.
	 * SystemProperties is hidden API, so it is reached by reflection, and any failure keeps the
	 * resource value.
	 */
	public static boolean hasNavigationBar(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		boolean hasNav = false;
		if (id > 0) {
			hasNav = resources.getBoolean(id);
		}
		// 检查系统属性
		try {
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method method = systemPropertiesClass.getMethod("get", String.class);
			// get is static, so the object passed to invoke is ignored.
			String navBarOverride = (String) method.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNav = false;
			} else if ("0".equals(navBarOverride)) {
				hasNav = true;
			}
		} catch (Exception e) {}
		return hasNav;
	}

	public static boolean isNullOrEmptyText(CharSequence charSequence) {
		// Also treats the literal text "null" as empty.
		return TextUtils.isEmpty(charSequence) || charSequence.equals("null");
	}

	public static String optStringSafe(JSONObject object, String name) {
		// isNull is true both for a missing key and for a JSON null, so either case yields an
		// empty string.
		return object.isNull(name) ? "" : object.optString(name);
	}

}
