/*
 * Callback given the clicked view and its adapter position.
 */
package com.zalrerix.lelink2.cameras;

import android.view.View;

/**
 * 给RecycleView设置点击监听回调
 */
public  interface ItemClickListener{
	public void onItemClick(View view, int position);
}
