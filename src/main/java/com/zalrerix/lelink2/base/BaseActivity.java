/*
 * Wraps each layout passed to setContentView in a vertical stack with a TopBar above it. The bar
 * is themed from the title_bar_color setting, and its home button finishes the activity.
 */
package com.zalrerix.lelink2.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;

public class BaseActivity extends Activity implements View.OnClickListener{

	private TopBar topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void setContentView(int layoutResID) {
		//新建顶部栏
		topBar = new TopBar(this);
        //顶部栏背景色
        ThemeManager.getInstance(this.getApplicationContext()).applyBackgroundColor(topBar, "title_bar_color");
        topBar.setHomeIcon(R.drawable.backbutton);
        topBar.setOnHomeClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
        
        LinearLayout viewGroup = new LinearLayout(this);
        viewGroup.setOrientation(LinearLayout.VERTICAL);
        
        LayoutInflater inflate=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent, so its root layout params are not applied; the
		// fill params passed to addView are used instead.
		View childView=inflate.inflate(layoutResID,null);
		
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The bar height scales 60 px against an 800 px reference screen height; for example,
		// heightPixels 1600 gives scale 2 and a 120 px bar.
		float scaleHeight = 1f * dm.heightPixels / 800f;
		int topBarHeight = (int) (60 * scaleHeight);
		
		viewGroup.addView(topBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topBarHeight));
		viewGroup.addView(childView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		super.setContentView(viewGroup);	
	}

	/**
	 * Null until setContentView has run.
	 */
	public TopBar getTopBar() {
		return topBar;
	}
	
}
