/*
 * Static helpers used across the app: dp and px conversion, standard confirm dialogs, and a
 * progress screen started for a result and later driven by broadcasts. It also holds network and
 * file checks, nearest-clip lookup by time, list height fitting, and version threshold tests. The
 * class holds no state of its own; each method reads what it needs from the context, stored
 * settings or its arguments.
 */
package com.zalrerix.lelink2.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.fragments.LVBaseFragment;
import com.zalrerix.lelink2.offline.Record;
import com.zalrerix.lelink2.setup.LVCameraSetupProgressActivity;
import com.zalrerix.lelink2.widget.LVDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVUtil {
	/**
	 * Declared native, so calling it needs the library that provides it already loaded, or an
	 * UnsatisfiedLinkError is thrown.
	 */
	public static native int crypto(boolean decrypt, String key, byte[] in, byte[] out);

	
	/**
	 * Divides by the default display's density factor and rounds. For example, 300 px at density
	 * 2.0 gives 150 dp, and 5 px at 1.5 gives round(3.33) = 3.
	 */
	public static int convertPxToDp(Context context, int px) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		float logicalDensity = metrics.density;
		return Math.round(px / logicalDensity);   
	}
	
	/**
	 * Uses the resources' display metrics rather than the window manager's display; 10 dp at
	 * density 2.0 gives 20 px.
	 */
	public static int convertDpToPx(Context context, float dp){
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));

    }
	
	/**
	 * On the single button, sets RESULT_OK when what is true and RESULT_CANCELED otherwise, then
	 * finishes the activity. A caller that started it with startActivityForResult gets that
	 * outcome.
	 */
	public static void showConfirmAndFinishDialog(final Activity activity, String content, final boolean what) {
		LVDialog dialog = new LVDialog(activity);
		dialog.setMessage(content);
		dialog.setSingleButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (what) {
					activity.setResult(Activity.RESULT_OK);
				} else {
					activity.setResult(Activity.RESULT_CANCELED);
				}
				activity.finish();
			}
		});
		dialog.show();
	}
	
	/**
	 * Unlike the Activity overload, this one finishes nothing; the callback decides what happens,
	 * so callback must be non-null.
	 */
	public static void showConfirmAndFinishDialog(final Context context, String content, final LVDialogCallback callback) {
		LVDialog dialog = new LVDialog(context);
		dialog.setLeftAlignMessage(content);
		dialog.setSingleButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.dialogConfirmCallback();
			}
		});
		dialog.show();
	}
	
	/**
	 * Text lines and button label resource ids are stored as extras and applied in the show
	 * listener, so the dialog's views are filled only when it is shown. setCancelable(false) keeps
	 * back and outside touches from closing it. The caller must still call show() on the returned
	 * dialog.
	 */
	public static LVConfirmDialog getOKCancelDialog(Context context, 
			String s_line1, String s_line2, 
			int ok_text, int cancel_text,  
			View.OnClickListener okCallbac, View.OnClickListener cancelCallback) {
		LVConfirmDialog confirmDialog = new LVConfirmDialog(context, R.style.confirm_dialog, R.layout.confirm_dialog);
		confirmDialog.putExtra("line1", s_line1);
		confirmDialog.putExtra("line2", s_line2);		
		confirmDialog.putExtra("ok_id", ok_text);
		confirmDialog.putExtra("cancel_id", cancel_text);
		confirmDialog.setCancelable(false);
		confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				LVConfirmDialog dialog = (LVConfirmDialog)arg0;
				String line1 = dialog.getStringExtra("line1");
				String line2 = dialog.getStringExtra("line2");	
				dialog.setConfirmContentString(line1, line2);
				// 0 is the fallback when an id extra is absent.
				int ok_id = dialog.getIntExtra("ok_id", 0);
				int cancel_id = dialog.getIntExtra("cancel_id", 0);
				dialog.setButtonClickListener(okCallbac, cancelCallback);
				dialog.setButtonContentResource(ok_id, cancel_id);
			}
			
		});
		return confirmDialog;
	}

	/**
	 * Formats as mm:ss and drops whole hours. For example, 3,725,000 ms is 3725 s: seconds 5,
	 * minutes 62 % 60 = 2, giving 02:05.
	 */
	public static String getClipTimeLength(long ms) {
		long s = ms / 1000;
		long seconds = s % 60;
		long minutes = s / 60 % 60;
		return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
	}

	/**
	 * Opens the progress activity for a result with the zoom transition; the tip and cancelable
	 * extras configure it. The fragment overloads start it from the fragment, so the result comes
	 * back to the fragment.
	 */
	public static void startWaitProgressActivity(Activity activity, int requestCode, String tip, boolean cancelable) {
		Intent intent = new Intent(activity, LVCameraSetupProgressActivity.class);
		intent.putExtra("tip", tip);
		intent.putExtra("cancelable", cancelable);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	public static void startWaitProgressActivity(LVBaseFragment fragment, int requestCode, 
			String tip, boolean cancelable, int cancelableDelay) {
		Intent intent = new Intent(fragment.getActivity(), LVCameraSetupProgressActivity.class);
		intent.putExtra("tip", tip);
		intent.putExtra("cancelable", cancelable);
		// Only this overload sends the cancelableDelayed extra.
		intent.putExtra("cancelableDelayed", cancelableDelay);
		fragment.startActivityForResult(intent, requestCode);
		fragment.getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
	
	public static void startWaitProgressActivity(LVBaseFragment fragment, int requestCode, 
			String tip, boolean cancelable) {
		Intent intent = new Intent(fragment.getActivity(), LVCameraSetupProgressActivity.class);
		intent.putExtra("tip", tip);
		intent.putExtra("cancelable", cancelable);
		fragment.startActivityForResult(intent, requestCode);
		fragment.getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	/**
	 * These three senders talk to the progress activity through a broadcast with action
	 * command_for_progress, differing only in the extra they carry.
	 */
	public static void setWaitProgressActivityTip(Context context, String tip) {
		Intent intent = new Intent("command_for_progress");
		intent.putExtra("tip", tip);
		context.sendBroadcast(intent);
	}

	public static void exitWaitProgressActivity(Context context, boolean result_ok) {
		Intent intent = new Intent("command_for_progress");
		intent.putExtra("result_ok", result_ok);
		context.sendBroadcast(intent);
	}

	public static void exitWaitProgressActivity(Context context) {
		Intent intent = new Intent("command_for_progress");
		context.sendBroadcast(intent);
	}
	
	/**
	 * Unlike LVConnectivityManager, this checks every network the system lists, not just the
	 * active one. It returns true as soon as any is CONNECTED; a missing service or empty list
	 * gives false.
	 */
	public static boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] networkInfo = connectivityManager
                    .getAllNetworkInfo();
            if (networkInfo == null || networkInfo.length < 1) {
                return false;
            }
            for (int i = 0; i < networkInfo.length; i++) {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
	
	/**
	 * True for directories as well as files; folderExits also requires a directory.
	 */
	public static boolean fileExits(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}
	
	public static boolean folderExits(String filePath) {
		File file = new File(filePath);
		return file.exists() && file.isDirectory();
	}
    /** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 10.3 dp
        // at density 1.5 is 15.45, plus 0.5 is 15.95, cast to 15.
        return (int) (dpValue * scale + 0.5f);  
    }  
  
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    } 
    
    /**
     * Returns the record whose start time is nearest compareTime, counting only matches closer
     * than 100,000 ms (100 s). A one-item list is returned without parsing. When no record is that
     * close, or compareTime fails to parse, the first record is returned. A null or empty list
     * returns null.
     */
    public static Record findCloserClip(List<Record> list, String compareTime) {
        Record record = null;
        if (list != null && list.size()>0) {
            if (list.size() == 1) {
                return list.get(0);
            }
            
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long nDis = 100000; 
            
            try {
                long lCompareTime = sf.parse(compareTime).getTime();
                for (int i=0; i<list.size(); ++i) {
                    Record rec = list.get(i);
                    long startTime = rec.getStartDate().getTime();
                    long dis = Math.abs(startTime - lCompareTime);
                    // Strict less-than keeps the earliest record among equal distances.
                    if (dis < nDis) {
                        record = rec;
                        nDis = dis;
                    }                    
                }
            } catch (ParseException e) {
            }            
            
            if (record == null) {
                record = list.get(0);
            }
            
        }
        
        return record;
    }
    
    /**
     * Same rule applied to commit_time strings; items without commit_time are skipped. A parse
     * failure or JSONException ends the search and returns whatever was chosen so far, possibly
     * null, because the first-item fallback is skipped.
     */
    public static JSONObject findCloserClip(JSONArray clipsJson, String compareTime) {
        JSONObject record = null;
        if (clipsJson != null && clipsJson.length()>0) {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long nDis = 100000; 
            try {
                if (clipsJson.length() == 1) {
                    return clipsJson.getJSONObject(0);
                }
                long lCompareTime = sf.parse(compareTime).getTime();
                for (int i=0; i<clipsJson.length(); ++i) {
                    JSONObject rec = clipsJson.getJSONObject(i);
                    String strTime = rec.optString("commit_time", null);
                    if (strTime != null) {
                        long startTime = sf.parse(strTime).getTime();
                        long dis = Math.abs(startTime - lCompareTime);
                        if (dis < nDis) {
                            record = rec;
                            nDis = dis;
                        }
                    }
                }
                
                if (record == null) {
                    record = clipsJson.getJSONObject(0);
                }
                
            } catch (JSONException | ParseException e) {
            }            
        }          
        return record;
    }
    
    /**
     * Sets the list's height to the summed measured heights of its first nShowLine items, or all
     * items when nShowLine is 0 or less, plus one divider between each. Example: 5 rows of 40 px,
     * nShowLine 3, divider 1: three rows are measured, index ends at 3, and the height is 120 + 2
     * = 122.
     */
    public static void fixListViewHeight(ListView listView, int nShowLine) {
         ListAdapter listAdapter = listView.getAdapter();
         if (listAdapter == null) { 
            return; 
        } 
        int totalHeight = 0; 
        int index = 0;
        //can show count
        for (int len = listAdapter.getCount(); index < len; index++) {  
            View listViewItem = listAdapter.getView(index, null, listView);  
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listViewItem.measure(0, 0);  // measure the child element
            totalHeight += listViewItem.getMeasuredHeight();  
            if (nShowLine > 0 ) {
            	if (index >= nShowLine - 1) {
            		// Bumped before break so index equals the number of measured rows, as it does
            		// when the loop ends normally.
            		index++;
            		break;
            	}
            }
        } 
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(index - 1, 0));  
        listView.setLayoutParams(params);
    }
    
    /**
     * True only when the ad-link module flag is on and the settings show the poster clicked but
     * the campaign not clicked. Missing settings count as neither clicked.
     */
    public static boolean juageShowGuide(Context context) {
	    boolean bShowADLinkModule = LVAPIConstant.g_bShowADLinkModule;
	    boolean bClickedPoster = false;
        boolean bClickedCampaign = false;
        
        if( LVAPI.getSettings(context)!=null) {
            bClickedPoster = LVAPI.getSettings(context).getBoolean("bClickedPoster", false);
            bClickedCampaign = LVAPI.getSettings(context).getBoolean("bClickedCampaign", false);
        }
        
        boolean showGuide = false;	    
	    if (bShowADLinkModule && (bClickedPoster && !bClickedCampaign)) {
	        showGuide = true;	        
        }
	    
	    return showGuide;
	    
    }

    public static void showConfirmOnlyDialog(Context context, String content) {
		// Any failure while building or showing the dialog is ignored, so this call never throws.
		try{
            LVDialog dialog = new LVDialog(context);
            dialog.setCancelable(false);
            dialog.setLeftAlignMessage(content);
            dialog.setSingleButton("确定", null);
            dialog.show();
		} catch (Exception exception){

		}
    }

	/**
	 * Uninstalls nothing: returns whether a package with this name is installed, false when the
	 * package manager reports it not found.
	 */
	public static  boolean uninstallSoftware(Context context , String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean isInstalled;
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			isInstalled = pi != null;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			isInstalled = false;
		}
		return isInstalled;
	}
	
	public static long getTotalRxBytes(Context context){   
	    // Returns 0 when per-UID stats are unsupported for this app. Otherwise it returns
	    // device-wide received bytes divided by 1024, truncated to KB.
	    return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid)==TrafficStats.UNSUPPORTED ? 0 :(TrafficStats.getTotalRxBytes()/1024);//转为KB
	}

	/**
	 * The version is parsed as a decimal integer, so a non-numeric string throws
	 * NumberFormatException. True for 8050 and above or 7190 through 7999; for example 7500 is
	 * true and 8020 is false.
	 */
	public static boolean checkIPCVersion(String iPcVersion) {
		boolean isOversize = false;
		int intVersion = Integer.parseInt(iPcVersion);
		if (intVersion >= 8050 || (intVersion >= 7190 && intVersion < 8000)) {
			isOversize = true;
		}
		return isOversize;
	}

	/**
	 * True only from 7000 through 9999 inclusive, with the same parsing rule as checkIPCVersion.
	 */
	public static boolean checkSoundWaveVersion(String iPcVersion) {
		boolean isOversize = false;
		int intVersion = Integer.parseInt(iPcVersion);
		if (intVersion >= 7000 && intVersion < 10000) {
			isOversize = true;
		}
		return isOversize;
	}

}
