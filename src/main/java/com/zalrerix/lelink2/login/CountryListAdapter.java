/*
 * Lists countries and puts an upper-case letter header above each row whose pinyin starts with a
 * different letter than the row before it. Every call inflates a new row. A click posts a message
 * to the supplied Handler with the row position in arg1, and the handler's owner uses it to look
 * up the country.
 */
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
import com.zalrerix.lelink2.api.ApiClient;

import java.util.List;

public class CountryListAdapter extends BaseAdapter{
	
	List<CountryInfo> countries;
	private LayoutInflater inflater;

	private TextView countryNameView;
	private TextView countryNumberView;
	private String sectionLetter = "?";
	private Handler handler;
	
	public CountryListAdapter(Context context, Handler handler){
		inflater = LayoutInflater.from(context);
		this.handler = handler;
		// The list is fetched once, at construction; getCount treats a null result as empty.
		countries = ApiClient.getDeviceList();
	}

	@Override
	public int getCount() {
		return countries == null ? 0 : countries.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		CountryInfo country = countries.get(position);
		// Compares each row with the previous entry's first letter, so the list must already be
		// sorted by pinyin for each letter to get a single header. Position 0 is compared with
		// "?", so it gets a header unless its pinyin starts with "?". For example, with "a…" then
		// "b…", row 1 sees "a" and shows header B.
		sectionLetter = position == 0 ? "?" : countries.get(position - 1).getPinyin().substring(0, 1);
		if(country.getPinyin().startsWith(sectionLetter)){
			v = inflater.inflate(R.layout.list_item_country,null);
		}else{
			v = inflater.inflate(R.layout.list_item_country_pinyin,null);
            TextView sectionView = (TextView) v.findViewById(R.id.tv_country_pinyin);
            sectionLetter = country.getPinyin().substring(0, 1);
            sectionView.setText(sectionLetter.toUpperCase());
		}
		countryNameView = (TextView) v.findViewById(R.id.tv_country);
		countryNumberView = (TextView) v.findViewById(R.id.tv_country_number);
		countryNameView.setText(countries.get(position).getCountryName());
		countryNumberView.setText(countries.get(position).getCountryNumber());
		
		// The position is kept on the view's tag because the listener reads it back from the
		// clicked view at click time.
		v.setTag(R.id.item_position, position);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = 3025; // 选择国家
				msg.arg1 = (Integer) v.getTag(R.id.item_position);
				msg.sendToTarget();
			}
		});
		return v;
	}

}
