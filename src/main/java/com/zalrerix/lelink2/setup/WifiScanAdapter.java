/*
 * Shows scanned Wi-Fi networks as a list of SSIDs and reports taps back to the Handler given at
 * construction. Each row's position is stored as a view tag. On a tap, that position is sent in a
 * message, so the handler's owner must look the network up in its own copy of the list.
 * setScanResults swaps the list and redraws the rows.
 */
package com.zalrerix.lelink2.setup;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrerix.lelink2.R;

import java.util.List;

public class WifiScanAdapter extends BaseAdapter {
    private Activity activity = null;
    private Handler handler = null;
    private List<ScanResult> scanResults = null;

    public WifiScanAdapter(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * 设置扫描到的wifi列表
     */
    public void setScanResults(List<ScanResult> result) {
        // The list is kept as given, and null is accepted; getCount then reports zero rows, so
        // getView is never asked to read from it.
        scanResults = result;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return scanResults == null ? 0 : scanResults.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the ScanResult at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when the list has no recycled view to hand back.
            convertView = activity.getLayoutInflater()
                    .inflate(R.layout.camera_scan_result_item, null);
        }
        TextView wifiName = (TextView) convertView.findViewById(R.id.camera_wifi_name);
        wifiName.setText(scanResults.get(position).SSID);
        // Tag and listener are reset on every call, so a recycled view reports the position of the
        // row it now shows, not the one it showed before.
        convertView.setTag(R.id.item_position, Integer.valueOf(position));
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = handler.obtainMessage();
                // 101: a wifi entry was selected; arg1 carries its position
                msg.what = 101;
                // Unboxes the Integer stored under the same tag key in getView.
                msg.arg1 = (Integer) v.getTag(R.id.item_position);
                msg.sendToTarget();
            }
        });
        return convertView;
    }

}
