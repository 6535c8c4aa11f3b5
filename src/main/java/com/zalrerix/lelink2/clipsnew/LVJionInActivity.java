package com.zalrerix.lelink2.clipsnew;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.LVShowSnapshot;

/**
 * Enters a preserved clip into the campaign. Joining returns RESULT_OK; leaving without joining
 * returns RESULT_CANCELED, and the clips screen then deletes the preserved copy.
 */
public class LVJionInActivity extends LVBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clips_join_in);

		ImageView snapshot = (ImageView) findViewById(R.id.join_snapshot);
		LVShowSnapshot.getInstance().loadPicToImageView(
				getIntent().getStringExtra("play_snapshot_url"), snapshot);

		RelativeLayout returnButton = (RelativeLayout) findViewById(R.id.return_button);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReturnKeyDown();
			}
		});

		Button joinButton = (Button) findViewById(R.id.join_button);
		joinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joined: the guide that points at the campaign is no longer shown.
				LVAPI.getSettings(LVJionInActivity.this).edit()
						.putBoolean("bClickedCampaign", true).commit();
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
