/*
 * Base fragment that listens for app-wide refresh and theme broadcasts and owns a blocking loading
 * dialog that is built on first use. onActivityCreated registers both receivers with the host
 * activity, first dropping any left from an earlier call so a second call does not register twice.
 * onDestroy dismisses the dialog and unregisters both receivers. Refresh broadcasts go to the
 * subclass's onRefresh2 and theme broadcasts to onThemeChanged. Subclasses call setLoading to show
 * or hide the dialog, which createLoadingDialog builds the first time it is needed.
 */
package com.zalrerix.lelink2.basefragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.BaseFragment;
import com.zalrerix.lelink2.base.ThemeManager;
import com.zalrerix.lelink2.util.LogUtil;

public abstract class  BaseLoadingFragment extends BaseFragment {
    /**
     * Called by the refresh receiver on the main thread. The flag comes from the broadcast's
     * showLoadingAnim extra and is true when that extra is absent.
     */
    public abstract void onRefresh2(boolean showLoadingAnim);
    private boolean initialized = false;
    protected Handler handler   = null;
    protected BroadcastReceiver refreshReceiver = null;

    /**
     * Targets refresh broadcasts at this fragment. The receiver also accepts fragment_id 0, so an
     * intent with id 3 reaches only a fragment whose fragmentId is 3, while id 0 or a missing
     * extra reaches every one.
     */
    protected int fragmentId = 0;
    private ConnectivityManager connectivityManager = null;
    private BroadcastReceiver themeReceiver=null;
    protected ThemeManager themeManager=null;

    protected Dialog loadingDialog = null;
    /**
     * Holds the last tip passed to setLoading with show true. It is also the initial text when the
     * dialog is first built.
     */
    protected String tipText = "";
    public boolean loadingEnabled=false;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Old receivers are unregistered before new ones are made, so repeated activity creation
        // leaves one registration of each instead of two that both handle the same broadcast.
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        if (themeReceiver != null) {
            getActivity().unregisterReceiver(themeReceiver);
            themeReceiver = null;
        }

        refreshReceiver = new BroadcastReceiver () {
            @Override
            public void onReceive(Context context, Intent intent) {
                int id = intent.getIntExtra("fragment_id", 0);
                boolean showLoadingAnim = intent.getBooleanExtra("showLoadingAnim", true);
                if  (id == 0 || id == fragmentId)
                    onRefresh2(showLoadingAnim);
            }
        };
        
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("lelink2.refresh"));
        connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        themeManager = ThemeManager.getInstance(getActivity());
        
        themeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.debug("baseActivity", "theme change broadcast msg got");
				onThemeChanged();
				
			}
        };
        getActivity().registerReceiver(themeReceiver, new IntentFilter("ThemeChanged"));
        LogUtil.debug("baseActivity", "on activity created");
    }
    public abstract void onThemeChanged();
    
    @Override
	public void onDestroy() {
    	// The dialog is dismissed and dropped before the fragment goes away. Both receivers are
    	// released here, each only if it is still registered.
    	if (loadingDialog != null)
    		loadingDialog.dismiss();
    	loadingDialog=null;
    	if (themeReceiver != null) {
    		getActivity().unregisterReceiver(themeReceiver);
    		themeReceiver = null;
    	}
    	if (refreshReceiver != null) {
    		getActivity().unregisterReceiver(refreshReceiver);
    		refreshReceiver = null;
    	}
		super.onDestroy();
	}
    
    
    protected void setLoading(boolean show, String tip)
    {
    	// Builds the dialog on first use; if no activity is attached it stays null and the call
    	// does nothing. Any exception raised while building, updating or showing it is caught and
    	// ignored, so callers get no failure signal.
    	try{
    		if (loadingDialog == null)
    			createLoadingDialog();
    		if (loadingDialog != null) {
    			if (show == false)
    				loadingDialog.dismiss();
    			else {
    				// Storing the tip keeps it for a dialog built later, and the text of the
    				// current dialog is updated before it is shown.
    				this.tipText = tip;
    				((TextView)loadingDialog.findViewById(R.id.tipTextView)).setText(tip);
    				loadingDialog.show();
    			}
    		}
    	} catch (Exception e) {
    		
    	}
    }
    
    
    /**
     * Builds at most one dialog per fragment; while loadingDialog is set, later calls return at
     * once.
     */
    private void createLoadingDialog( ) {
    	
    	if (loadingDialog == null && getActivity() != null)
    	{
	        LayoutInflater inflater = LayoutInflater.from(getActivity());
	        View v = inflater.inflate(R.layout.loading_dialog, null);
	        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
	        TextView tipView = (TextView) v.findViewById(R.id.tipTextView);
	        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.dialog_image);
	        // The image's background must be an AnimationDrawable; any other type throws
	        // ClassCastException here, which setLoading catches.
	        AnimationDrawable anim = (AnimationDrawable) spaceshipImage.getBackground();
	        anim.start();
	        tipView.setText(tipText);
	        // 创建自定义样式dialog
	        loadingDialog = new Dialog(getActivity(), R.style.loading_dialog);
	        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
	        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
	                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
    	}
    }
	
}
