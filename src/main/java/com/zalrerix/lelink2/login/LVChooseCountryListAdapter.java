package com.zalrerix.lelink2.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;

import java.util.List;

/**
 * 选择国家的adapter
 * 
 */
public class LVChooseCountryListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	List<CountryInfo> country;

	private Handler viewHandler;
	private TextView tv_country;
	private TextView tv_country_number;

	/**
	 * First letter of the last group header drawn. Whether a row gets a header depends on
	 * the row before it in the list, not on this field.
	 */
	private String shouzimu = "?";

	public LVChooseCountryListAdapter(Context context, Handler handler) {
		layoutInflater = LayoutInflater.from(context);
		this.viewHandler = handler;
		country = LVAPI.getCountryInfoList();
	}

	@Override
	public int getCount() {
		return country.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View reuseView, ViewGroup parent) {
		View view = null;
		CountryInfo countryInfo = country.get(position);
		TextView tv_country_pinyin;
		// A row whose pinyin starts with the previous row's first letter joins the current group.
		// Otherwise the header layout is used and the letter is updated.
		if (position > 0 && countryInfo.getPinyin().startsWith(country.get(position - 1).getPinyin().substring(0, 1))) {// 如果不包含拼音首字母前缀，则只显示 “国家”名称 与国家代码

			// reuseView is never used, so every call inflates a fresh row.
			view = layoutInflater.inflate(R.layout.list_item_country, null);
		} else {// 如果包含拼音首字母前缀，显示 首字母分类 + 国家名 + 国家代码

			view = layoutInflater.inflate(R.layout.list_item_country_pinyin, null);
			tv_country_pinyin = (TextView) view.findViewById(R.id.tv_country_pinyin);
			shouzimu = countryInfo.getPinyin().substring(0, 1);
			tv_country_pinyin.setText(shouzimu.toUpperCase());
		}
		tv_country = (TextView) view.findViewById(R.id.tv_country);
		tv_country_number = (TextView) view.findViewById(R.id.tv_country_number);
		tv_country.setText(country.get(position).getCountryName());
		tv_country_number.setText(country.get(position).getCountryNumber());
		view.setTag(R.id.item_position, position);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = viewHandler.obtainMessage();
				msg.what = 3025;
				// The row index travels in arg1, read back from the item_position tag set above.
				msg.arg1 = (Integer) v.getTag(R.id.item_position);
				msg.sendToTarget();
			}
		});
		return view;
	}
}
