/*
 * Shows camera information rows from dataArray, each JSON object's title and content going into
 * two text views of a reused row layout, with the row's arrow image hidden. getCount returns zero
 * for a null or empty array.
 */
package com.zalrerix.lelink2.camera;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCameraInfoListAdapter extends LVBaseAdapter {

    public SetCameraInfoListAdapter(Activity act, Handler handler) {
        super(act, handler);
    }

    @Override
    public int getCount() {
        return (dataArray == null || dataArray.length() == 0) ? 0 : dataArray.length();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lcsetting_view_camerainfo_item, null);
        }
        try {
            // If the JSON for a row cannot be read, the exception is only printed and a recycled
            // view keeps what it showed before.
            JSONObject json = dataArray.getJSONObject(position);
            LinearLayout infoLayout = (LinearLayout) ViewHolder.get(convertView, R.id.camera_info);
            String content = json.optString("content");
            // A missing content and the literal text "null", as a JSON null can read through
            // optString, both display as empty.
            if (TextUtils.isEmpty(content) || TextUtils.equals(content, "null")) {
                content = "";
            }
            // The text views are looked up inside the camera_info layout fetched through
            // ViewHolder, not directly on the row view.
            TextView tv = (TextView) infoLayout.findViewById(R.id.first_tv);
            tv.setText(json.optString("title"));
            TextView tv_second = (TextView) infoLayout.findViewById(R.id.second_tv);
            tv_second.setText(content);
            ImageView iv_next = (ImageView) infoLayout.findViewById(R.id.next_iv);
            //隐藏iv_next
            iv_next.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
