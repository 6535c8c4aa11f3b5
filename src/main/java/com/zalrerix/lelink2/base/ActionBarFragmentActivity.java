package com.zalrerix.lelink2.base;

import android.os.Bundle;

/**
 * Shows the fragment named by the "fragment_class_name" extra under an action bar titled by the
 * "fragment_title" string resource extra.
 */
public class ActionBarFragmentActivity extends InjectableFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int title = getIntent().getIntExtra("fragment_title", 0);
		if (title != 0) {
			setTitle(title);
		}
	}
}
