/*
 * Lists the devices from an HTTP response that arrives inside a Message. The response's data array
 * is parsed once, in the constructor, into SettingEntry rows. Each row shows a device's name,
 * model and time, and a tap opens LCAccountProtectButtonList with that row's entry. Array elements
 * that are not objects, or that lack any of the five expected keys, produce no row.
 */
package com.zalrerix.lelink2.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.base.LVBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCAccountProtectDeviceListAdapter extends LVBaseAdapter {

    public final class ViewHolder {
        LinearLayout device_info;
        TextView device_info_name;
        TextView device_info_model;
        TextView device_info_time;
    }

    /**
     * Entry fields map as follows: first is ctime, second device_model, third device_name, fourth
     * device_uuid and fifth status. The list stays empty when parsing fails early.
     */
    private List<SettingEntry> deviceList = null;
    private Activity activity;

    public LCAccountProtectDeviceListAdapter(Activity activity, Handler viewHandler, Message msg) {
        super(activity, viewHandler);
        this.activity = activity;
        // The list is filled only here, so a new response needs a new adapter.
        getDeviceList(msg);
    }

    private void getDeviceList(Message msg) {
        deviceList = new ArrayList<SettingEntry>();

        // msg.obj must be an LVHttpResponse, otherwise this cast throws.
        LVHttpResponse resp = (LVHttpResponse) msg.obj;
        JSONObject json = resp.getJSONData();
        JSONArray jsonArray;
        // Without a data key the list stays empty and getCount returns 0.
        if (json.has("data")) {
            try {
                jsonArray = json.getJSONArray("data");
            }
            catch (JSONException e) {
                e.printStackTrace();
                // If data is not an array, no rows are added at all.
                return;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonO;
                try {
                    jsonO = jsonArray.getJSONObject(i);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // An element that is not an object is skipped, and the rest of the array is
                    // still read.
                    continue;
                }

                // All five keys must be present, because getString throws on a missing one. A
                // partly filled entry is then discarded instead of added.
                SettingEntry deviceInfo = new SettingEntry();
                try {
                    deviceInfo.setFirst(jsonO.getString("ctime"));
                    deviceInfo.setSecond(jsonO.getString("device_model"));
                    deviceInfo.setThird(jsonO.getString("device_name"));
                    deviceInfo.setFourth(jsonO.getString("device_uuid"));
                    deviceInfo.setFifth(jsonO.getString("status"));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                deviceList.add(deviceInfo);
            }
        } // end of if (json.has("data"))
    }

    @Override
    public int getCount() {
        return deviceList != null ? deviceList.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Builds a new row when there is no view to reuse or the view carries no ViewHolder tag.
        if (convertView == null || (ViewHolder) convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.account_protect_device_info, null);
            holder.device_info = (LinearLayout) convertView.findViewById(R.id.device_info);
            holder.device_info_name = (TextView) convertView.findViewById(R.id.device_info_name);
            holder.device_info_model = (TextView) convertView.findViewById(R.id.device_info_model);
            holder.device_info_time = (TextView) convertView.findViewById(R.id.device_info_time);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        SettingEntry deviceInfo = deviceList.get(position);
        // A status of 1 appends a this-device suffix to the name; any other status shows the bare
        // name.
        if (!deviceInfo.getFifth().isEmpty() && deviceInfo.getFifth().equalsIgnoreCase("1")) {
            holder.device_info_name.setText(deviceInfo.getThird() + "(本机)");
        }
        else {
            holder.device_info_name.setText(deviceInfo.getThird());
        }

        holder.device_info_model.setText(deviceInfo.getSecond());
        holder.device_info_time.setText(deviceInfo.getFirst());
        // The position is stored on the clicked view's tag, so the listener reads it from the view
        // at tap time.
        holder.device_info.setTag(R.id.account_protect_device_position, position);
        holder.device_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag(R.id.account_protect_device_position);
                showDialog(position);
            }
        });
        return convertView;
    }

    /**
     * Passes the chosen SettingEntry as a serializable extra, so SettingEntry must stay Serializable.
     */
    protected void showDialog(int position) {
        Intent intent = new Intent();
        intent.setClass(activity, LCAccountProtectButtonList.class);

        Bundle bundle = new Bundle();
        // The receiving activity must read the entry back under the key deviceInfo.
        bundle.putSerializable("deviceInfo", deviceList.get(position));
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

}
