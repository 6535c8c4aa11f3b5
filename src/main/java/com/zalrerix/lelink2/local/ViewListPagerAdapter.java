/*
 * Pages through a fixed list of prebuilt views supplied by the caller.
 */
package com.zalrerix.lelink2.local;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter{
	
	private List<View> views;
	
	public ViewListPagerAdapter(List<View> views) {
		this.views = views;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
	
	/**
	 * Each view serves as its own page key: it is added to the container and returned, so
	 * isViewFromObject compares by identity and destroyItem removes that same view.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

}
