/*
 * Lists nearby Wi-Fi networks in a pull-to-refresh list and returns the one the user taps.
 * refreshWifiList requests a scan, reads the manager's current results into scanResults, and then
 * either shows them through WifiListAdapter or shows the tvHint text in place of the list.
 * onCreate makes the first call, and later calls come from pull-to-refresh and from tapping the
 * hint. Tapping a row that has a name finishes with result code 16 and the SSID in "wifi_name",
 * while the return controls finish with RESULT_CANCELED. The adapter reads scanResults directly,
 * so it always reflects the latest refresh.
 */
package com.zalrerix.lelink2.setup;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.maxwin.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LVCameraYuyinSetupSelectActivity extends LVBaseActivity implements XListView.IXListViewListener{
	private RelativeLayout returnLayout = null;
	private ImageView returnButton = null;
	private TextView refreshText = null;
	private TextView tvHint = null;
	/**
	 * Shared with WifiListAdapter; it stays null until a refresh runs with Wi-Fi enabled, and
	 * getCount treats null as zero rows.
	 */
	private List<ScanResult> scanResults = null;
	private XListView listView = null;
	private WifiListAdapter adapter;
	private SimpleDateFormat dateFormat = null;
    private Calendar calendar = null;
	
	@Override
	protected void setApiHandler() {
	}

	@Override
	protected void setUIHandler() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_yuyin_setup);
		returnLayout = (RelativeLayout)findViewById(R.id.return_layout);
		returnButton = (ImageView)findViewById(R.id.return_button);
		listView = (XListView)findViewById(R.id.aware_network_list);
		// Only pull-down refresh is on, so onRefresh is the one list callback that does any work.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        calendar = Calendar.getInstance();
        // Header timestamp for the last refresh, formatted in the device's default time zone.
        listView.setRefreshTime(dateFormat.format(calendar.getTime()));
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				LVCameraYuyinSetupSelectActivity.this.finish();
			}
		});
		
		returnLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Reuses the button's listener, so both views share one cancel path.
				returnButton.performClick();
			}
		});
		
		refreshText = (TextView) findViewById(R.id.manual_refresh_ap_list);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		tvHint.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				refreshWifiList();
			}
		});
		refreshWifiList();
		
	}
	
	private void refreshWifiList() {
		final WifiManager manager  = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		// The scan runs asynchronously, so the results read below are whatever the manager holds
		// now and can come from an earlier scan.
		manager.startScan();
		
		// Any Wi-Fi state other than enabled, including enabling, shows the hint in place of the
		// list.
		if(manager.getWifiState()==WifiManager.WIFI_STATE_ENABLED){
			scanResults = new ArrayList<ScanResult>();
			tvHint.setVisibility(View.GONE);
			refreshText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			scanResults = manager.getScanResults();
			// Ends the pull-to-refresh animation that onRefresh started.
			listView.stopRefresh();
			if(scanResults.size()!=0)
			{
				// A new adapter is set on every non-empty refresh, so all rows are rebuilt from
				// the new scanResults.
				adapter = new WifiListAdapter();
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				listView.invalidate();
			}
			else
			{
				// An empty scan is shown the same way as Wi-Fi being off.
				tvHint.setVisibility(View.VISIBLE);
				refreshText.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			}
		}else{
			tvHint.setVisibility(View.VISIBLE);
			refreshText.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
	}
	/**
	 * Keeps a row's child views in the row's tag so that recycled rows skip findViewById;
	 * signalIcon is looked up but never set in this adapter.
	 */
	static class ViewHolder {
		TextView nameText;
		ImageView authIcon;
        ImageView signalIcon;
	};

	public class WifiListAdapter extends BaseAdapter {



        public int getCount() {
            return scanResults != null ? scanResults.size() : 0;
        }



        /**
         * Returns the position rather than the ScanResult; rows read scanResults directly.
         */
        public Object getItem(int position) {
            return position;
        }



        public long getItemId(int position) {
            return position;
        }



        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder = null;
            // A recycled row already carries the ViewHolder attached in the else branch below.
            if (null != convertView) {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            else {
                convertView = View.inflate(getApplicationContext(), R.layout.camera_aware_wifi, null);
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView)convertView.findViewById(R.id.name);
                viewHolder.authIcon = (ImageView)convertView.findViewById(R.id.wifi_auth);
                viewHolder.signalIcon = (ImageView)convertView.findViewById(R.id.wifi_signal);
                convertView.setTag(viewHolder);
            }
            final ScanResult scanResult = scanResults.get(position);
            // A row with an empty SSID shows no name and no auth icon, and its click handler
            // ignores taps.
            if (!scanResult.SSID.equals("")) {
	            viewHolder.nameText.setText(scanResult.SSID);
	            // Hidden only when the capabilities mention WEP in any letter case: "[WEP][ESS]"
	            // hides the icon, while "[WPA2-PSK-CCMP][ESS]" or "[ESS]" shows it.
	            if (scanResult.capabilities.toLowerCase().indexOf("wep") != -1) {
	            	viewHolder.authIcon.setVisibility(View.GONE);
	            }
	            else {
	            	viewHolder.authIcon.setVisibility(View.VISIBLE);
	            }
            }
            else {
            	viewHolder.nameText.setText("");
            	viewHolder.authIcon.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind, so a recycled row always acts on the
            // scanResult it currently shows.
            convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (scanResult.SSID.equals("")) {
						return;
					}
					Intent intent2 = new Intent();
					intent2.putExtra("wifi_name", scanResult.SSID);
					// The caller receives result code 16 for a chosen network, with the SSID under
					// "wifi_name".
					setResult(16, intent2);
					LVCameraYuyinSetupSelectActivity.this.finish();
				}});
            return convertView;

        }

    }



	

	@Override
	public void onRefresh() {
		// Restamps the header time before rescanning, so the timestamp marks when the pull
		// happened.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        calendar = Calendar.getInstance();
        listView.setRefreshTime(dateFormat.format(calendar.getTime()));
		refreshWifiList();
		
	}

	@Override
	public void onLoadMore() {
		
	}

}
