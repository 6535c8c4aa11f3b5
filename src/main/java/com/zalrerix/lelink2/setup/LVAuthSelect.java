/*
 * Lets the user pick one of eight Wi-Fi authentication types, marking the preselected one with a
 * check. The caller passes the preselected index as the "default_auth_item" extra. A tap returns
 * the tapped position as the result code, with an empty Intent, and closes the screen. The inner
 * adapter draws straight from the activity's authOptions and selectedIndex.
 */
package com.zalrerix.lelink2.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;

public class LVAuthSelect extends Activity {
	
	private String [] authOptions;

	private Button backButton;
	private ListView optionList = null;
	private WifiAuthAdapter adapter = null;
	private int selectedIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_auth);
		
		// Result codes are indexes into this array, so callers decode them by this order.
		// Reordering or inserting entries changes the meaning of every result after that point.
		authOptions = new String[] {
			getString(R.string.wifi_auth_no),
			getString(R.string.wifi_auth_wep),
			getString(R.string.wifi_auth_wpa),
			getString(R.string.wifi_auth_wpa2),
			getString(R.string.wifi_auth_wpa_qiye),
			getString(R.string.wifi_auth_wpa2_qiye),
			getString(R.string.wifi_auth_wpa1),
			getString(R.string.wifi_auth_wpa1_qiye),
		};
		
		backButton = (Button) findViewById(R.id.setup_auth_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				goBack();
			}
		});
		
		optionList = (ListView) findViewById(R.id.wifi_auth_listview);
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Repaints the check before finishing. The chosen index itself goes back as the
				// result code, since the Intent carries no extras.
				selectedIndex = position;
				adapter.notifyDataSetChanged();
				
				Intent intent = new Intent();
				LVAuthSelect.this.setResult(position, intent);
				LVAuthSelect.this.finish();
			}
		});
		adapter = new WifiAuthAdapter(this);
		optionList.setAdapter(adapter);
		
		// getExtras must not be null here, or this throws. The index is set after the adapter is
		// attached but before the list's first layout, so the first rows drawn already show it.
		Bundle args = getIntent().getExtras();
		selectedIndex = args.getInt("default_auth_item");
		
	}

	public void goBack() {
		finish();
	}

	/**
	 * An inner class, so it reads the activity's authOptions and selectedIndex directly and sees
	 * the current values on each bind.
	 */
	public class WifiAuthAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public WifiAuthAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return authOptions.length;
		}

		@Override
		public Object getItem(int position) {
			return authOptions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AuthViewHolder holder = null;

	        if (convertView == null) {

	            holder=new AuthViewHolder(); 
	            convertView = inflater.inflate(R.layout.wifi_auth_item, null);
	            holder.nameView = (TextView)convertView.findViewById(R.id.wifi_auth_name);
	            holder.checkView = (ImageView)convertView.findViewById(R.id.wifi_auth_pic);
	            convertView.setTag(holder);

	        } else {

	            holder = (AuthViewHolder)convertView.getTag();
	        }
	        
	        // Visibility is set in both branches because a recycled row may still show the check
	        // from its previous position.
	        if (position == selectedIndex) {
	        	holder.checkView.setVisibility(View.VISIBLE);
	        } else {
	        	holder.checkView.setVisibility(View.GONE);
	        }

	        holder.nameView.setText(authOptions[position]);
	        

	        return convertView;
		}
	}
	
	
	public final class AuthViewHolder {
	    public TextView nameView;
	    public ImageView checkView;
	}
}
