/*
 * Only shows the static lcsetting_view_cameraupdate layout; onCreate never calls the empty
 * setApiHandler, setUIHandler or applyCurrentTheme overrides, so the screen has no network calls
 * or click handling.
 */
package com.zalrerix.lelink2.camera;

import android.os.Bundle;
import android.view.Window;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;

public class SetCameraUpdateActivity extends LVBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window. FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcsetting_view_cameraupdate);			
	}
	
	@Override
	protected void applyCurrentTheme() {		
		super.applyCurrentTheme();
	}
	
	@Override
	protected void setApiHandler() {

	}
	
	@Override
	protected void setUIHandler() {

	}
}
