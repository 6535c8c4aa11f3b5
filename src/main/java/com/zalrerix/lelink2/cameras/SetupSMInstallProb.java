/*
 * Help screen that shows a title image and a back button; pressing back finishes it and nothing
 * else happens.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.util.SnapshotManager;

public class SetupSMInstallProb extends Activity {
	private RelativeLayout returnButton ;
	
	private ImageView titleImage;
	
	private ImageView backImage ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setupsm_installprob);
		initViews();
	}
	
	private void initViews(){
		titleImage = (ImageView)findViewById(R.id.title_img);
		backImage = (ImageView)findViewById(R.id.step_back);
		// Both images go through SnapshotManager rather than being set from the layout.
		SnapshotManager snapshotManager = SnapshotManager.getInstance();
		snapshotManager.loadResourceImage(R.drawable.setupsm_installprob_title, titleImage);
		snapshotManager.loadResourceImage(R.drawable.step_back, backImage);
		
		returnButton = (RelativeLayout)findViewById(R.id.return_button);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish() ;
			}
		});		
	}

}
