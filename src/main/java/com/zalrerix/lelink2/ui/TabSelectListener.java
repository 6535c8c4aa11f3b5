package com.zalrerix.lelink2.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

/**
 * Switches the main pager to a tapped tab at once, without the page-scrolling animation.
 */
public class TabSelectListener extends TabLayout.ViewPagerOnTabSelectedListener {
    private final ViewPager viewPager;

    public TabSelectListener(ViewPager viewPager) {
        super(viewPager);
        this.viewPager = viewPager;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition(), false);
    }
}
