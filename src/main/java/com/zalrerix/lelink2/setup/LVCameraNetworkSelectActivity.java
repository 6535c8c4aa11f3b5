/*
 * Shows a list of cameras passed in as a JSON array string under the "cameras" extra. It returns
 * RESULT_CANCELED when the user leaves through the return button, its surrounding layout or the
 * return key, or when the extra cannot be parsed.
 */
package com.zalrerix.lelink2.setup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;

import org.json.JSONArray;

public class LVCameraNetworkSelectActivity extends LVBaseActivity {
	
	private ImageView								returnButton		=		null;
	private RelativeLayout							returnLayout		=		null;
	private CameraScanResultAdapter					resultAdapter		=		null;
	private ListView								scanResultList		=		null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_network_select);
		setApiHandler();
		// setUIHandler must run before the try block, because it creates the resultAdapter that
		// the block fills.
		setUIHandler();
		try {
			JSONArray networkArray = new JSONArray(getIntent().getStringExtra("cameras"));
			resultAdapter.setScanResults(networkArray);
			resultAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		applyCurrentTheme();
	}
	
	@Override
	public void onReturnKeyDown() {
		setResult(Activity.RESULT_CANCELED);
		super.onReturnKeyDown();
	}

	@Override
	protected void setApiHandler() {

	}

	@Override
	protected void setUIHandler() {
		
		returnLayout = (RelativeLayout) findViewById(R.id.return_layout);
		returnButton = (ImageView) findViewById(R.id.return_button);
		returnButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		returnLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The layout forwards taps to the button, so both share one cancel path.
				returnButton.performClick();
			}
		});		
		scanResultList = (ListView) findViewById(R.id.scan_result_list);
		resultAdapter = new CameraScanResultAdapter(this);
		scanResultList.setAdapter(resultAdapter);
	}
}
