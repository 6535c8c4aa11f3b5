/*
 * Static introduction page shown from a layout, with a back icon and a surrounding bar that both
 * close it; the bar forwards its click to the icon. No requests are made, so the handler hooks
 * stay empty.
 */
package com.zalrerix.lelink2.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;

public class LCIntroduceActivity  extends LVBaseActivity{

	private ImageView returnButton;

	private RelativeLayout returnLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		//去掉窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcintroduce_view);
		returnLayout = (RelativeLayout) this.findViewById(R.id.return_layout);
		returnButton = (ImageView) this.findViewById(R.id.return_button);
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		
		// The whole bar forwards its click to the back icon.
		returnLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				returnButton.performClick();
			}
			
		});	
		applyCurrentTheme();

	}
		
	public void closeActivity() {
		finish();
	}

	@Override
	protected void setApiHandler() {
		
	}

	@Override
	protected void setUIHandler() {
		
	}
}
