/*
 * A focusable popup that, when clicked while it is showing, runs its callback once and then closes
 * itself.
 */
package com.zalrerix.lelink2.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

@SuppressLint("NewApi")
public class ActionPopup extends PopupWindow implements  View.OnClickListener{
	

	private Context context;
	private int selectedIndex = 0;
	private int initialIndex = -1;
	public interface ActionCallback {
		public void onAction();
	}
	ActionCallback callback;




	@SuppressLint("NewApi")
	public ActionPopup(Context context, final View parent, ActionCallback callback,int selectedIndex,int wid) {
		// parent becomes the popup's content view. The width matches the parent, the height is
		// wid, and true makes the window focusable.
		super(parent, LayoutParams.MATCH_PARENT, wid, true);
		this.callback = callback;
		this.context = context;
		this.initialIndex = selectedIndex;

	}
	@Override
	public void onClick(View v) {
		if(isShowing()){

				callback.onAction();
				dismiss();

		}
	}
	
}
