/*
 * Hosts two swipeable pages, the order list and the exchange records, under a MagicIndicator tab
 * strip. The ViewPager owns both fragments through a FragmentPagerAdapter. The tab navigator reads
 * its count and titles from that adapter, so tabs and pages stay in step, and ViewPagerHelper
 * keeps the indicator following the pager. A new intent picks the page to show and posts a refresh
 * event for that page's fragment through FApplication. The activity adds itself to LVAppUtil on
 * create and removes itself on destroy.
 */
package com.zalrerix.lelink2.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.ui.fragment.ExchangesFragment;
import com.zalrerix.lelink2.ui.fragment.OrdersFragment;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LVAppUtil;
import com.maxwin.xlistview.XListView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class LVMyOrderAndRechargeCodeActivity extends BaseSecondaryActivity implements ViewPager.OnPageChangeListener,XListView.IXListViewListener{

	/**
	 * These fields are used right after super.onCreate, so they must already be bound by the time
	 * it returns.
	 */
	@BindView(R.id.orders_viewpager)
	ViewPager viewPager;

	@BindView(R.id.orders_title)
	MagicIndicator titlePageIndicator;



	/**
	 * OnCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LVAppUtil.getInstance().addActivity(this);

		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			// Both fragments are created once with the adapter and reused. The fixed 2 from
			// getCount must match the length of this array and of titles.
			Fragment[] fragments = {OrdersFragment.newInstance(),ExchangesFragment.newInstance()};
			String[] titles = { "我的订单","兑换记录" };
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});



		CommonNavigator navigator = new CommonNavigator(getApplicationContext());
		navigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				// The count is read from the pager adapter, which gives one tab per page.
				return viewPager.getAdapter().getCount();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
				colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
				colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.app_red));
				colorTransitionPagerTitleView.setText(viewPager.getAdapter().getPageTitle(index));
				colorTransitionPagerTitleView.setTextSize(15f);
				colorTransitionPagerTitleView.setPadding(75,0,75,0);
				colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a tab moves the pager to that index, and the bound indicator
						// follows.
						viewPager.setCurrentItem(index);
					}
				});
				return colorTransitionPagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				LinePagerIndicator indicator = new LinePagerIndicator(context);
				indicator.setMode(2);
				indicator.setLineWidth(CommonUtils.pxToDp(LVMyOrderAndRechargeCodeActivity.this, 38f));
				indicator.setLineHeight(CommonUtils.pxToDp(LVMyOrderAndRechargeCodeActivity.this, 2f));
				indicator.setColors(getResources().getColor(R.color.red_common));
				return indicator;
			}
		});

		titlePageIndicator.setNavigator(navigator);
		ViewPagerHelper.bind(titlePageIndicator, viewPager);
		viewPager.addOnPageChangeListener(this);


		setApiHandler();
        setUIHandler();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.more_my_order_and_recharge;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the one that started
		// the activity.
		setIntent(intent);
		// A missing extra counts as false, so any intent without it opens page 1 and refreshes the
		// exchange records.
		if(intent.getBooleanExtra("is_show_left_view",false)){
			viewPager.setCurrentItem(0);
			FApplication.getInstance().postEvent(OrdersFragment.REFRESH_EVENT);
		}else{
			viewPager.setCurrentItem(1);
			FApplication.getInstance().postEvent(ExchangesFragment.refreshEvent);
		}
	}

	@OnClick(R.id.back)
	public void onClickBack(View v) {
		finish();
	}


	 /**
	  * Empty; in this class the only refresh trigger is the event posted in onNewIntent.
	  */
	 @Override
	 public void onRefresh() 
	 {
		 
	 }

	 @Override
	 public void onLoadMore() 
	 {
		 
	 }
	
	 @Override
	 protected void onResume()
	 {
		 super.onResume();
	 }	
	
	 @Override
	 protected void onDestroy() 
	 {
		 super.onDestroy();
		 // Pairs with addActivity in onCreate, so LVAppUtil drops this activity once it is
		 // destroyed.
		 LVAppUtil.getInstance().removeActivity(this);
	 }
	 
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// LVAppUtil finishes the activity, and the default back handling still runs
			// afterwards.
			LVAppUtil.getInstance().finishCurrentActivity();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
