/*
 * Lists the service packages that fit the chosen purchase duration. Each recycled row shows the
 * package name from the inherited JSON array on a fixed rounded background.
 */
package com.zalrerix.lelink2.more;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择购买时长中的可满足套餐列表
 */
public class ServiceListAdapter extends LVBaseAdapter {

    private Activity activity4;
    public ServiceListAdapter(Activity activity, Handler handlers) {
        super(activity, handlers);
        activity4 = activity;
    }

    @Override
    public int getCount() {
        // A null or empty array both give zero rows.
        return ((dataArray == null || dataArray.length() == 0) ? 0
                : dataArray.length());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.more_smcs_listserviceitem, null);
            holder.serviceNameTv = (TextView) convertView
                    .findViewById(R.id.tv_servicename);
            holder.background = (RelativeLayout) convertView.findViewById(R.id.layoutBg);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            JSONObject jsonObject = dataArray.getJSONObject(position);

            // epack_name is read with optString, so a missing name shows as empty text.
            holder.serviceNameTv.setText(jsonObject.optString("epack_name"));
            
            // The same drawable is applied on every bind, replacing any background a recycled row
            // had before.
            holder.background.setBackgroundResource(R.drawable.shape_sm_cloudstorage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public class ViewHolder {
        TextView serviceNameTv;
        RelativeLayout background;
    }
}
