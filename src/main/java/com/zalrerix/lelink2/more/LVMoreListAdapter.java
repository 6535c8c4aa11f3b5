/*
 * Feeds a fixed menu of eight entries to a list, pairing each icon with a label by index, and
 * forwards taps to the view handler as MSG_ITEM_CLICKED with the row position in arg1.
 * Construction starts a cameras request whose reply arrives on apiHandler with what 1004. The
 * reply stores each camera's storage flag in settings and decides whether the entry at index 2
 * shows a hint badge. showRenewalHint and storage are the state shared between that reply and
 * getView, which reads the flag on every bind.
 */
package com.zalrerix.lelink2.more;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVGetSelfCamerasRequest;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.LVUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVMoreListAdapter extends LVBaseAdapter {

    /**
     * Must keep the same length and order as labelResourceArray: getCount uses this array's
     * length, getView indexes both arrays by position, and the fragment's click switch uses the
     * same indices.
     */
    private int[] iconResourceArray = {
            R.drawable.sys_setting_default,                 //0、 网络设置 sys_setting_default
            R.drawable.change_password_default,             //1、修改密码  change_password_default.png
            R.drawable.service_purchase_default,            //2、服务续费 service_purchase_default.png
            R.drawable.renewal_fees_record,                 //3、服务续费记录
            R.drawable.renewal_fees_particulars,            //4、服务续费交易明细
            R.drawable.new_version_detect_default,          //5、新版本检测 new_version_detect_default.png
            R.drawable.feedback_default,                    //6、帮助与反馈 feedback_default.png
            R.drawable.about_default                        //7、关于 about_default.png
    };
    /**
     * Read by getView for row 2 only and set by getSelfCamerasResponse, which refreshes the list
     * after each change.
     */
    public boolean showRenewalHint = false;

    /**
     * Bound to the looper of the thread that builds the adapter; only what 1004 is routed, which
     * matches the code given to LVHttpResponse in getSelfCameras.
     */
    Handler apiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1004:
                    getSelfCamerasResponse(msg);
                    break;
            }

            super.handleMessage(msg);
        }
    };


    private int[] labelResourceArray = {
            R.string.more_network_setting,
            R.string.more_change_password,
            R.string.more_renewal_fees,
            R.string.more_renewal_fees_record,
            R.string.more_renewal_fees_particulars,
            R.string.more_new_version,
            R.string.more_feedback,
            R.string.more_about
    };
    private Context mContext;



    /**
     * The cameras request is sent during construction, so each new adapter makes one network call.
     */
    public LVMoreListAdapter(Activity activity, Handler viewHandler) {
        super(activity, viewHandler);
        mContext = activity;
        getSelfCameras();
    }

    @Override
    public int getCount() {
        return iconResourceArray.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.more_item, null);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.more_item_icon);
        icon.setImageResource(iconResourceArray[position]);

        ImageView hint = (ImageView) convertView.findViewById(R.id.more_item_hint);
        // Only the entry at index 2 can show the hint; setting GONE on every other row matters
        // because a recycled view may arrive with it visible.
        if (position == 2) {
            if (showRenewalHint) {
                hint.setVisibility(View.VISIBLE);
            } else {
                hint.setVisibility(View.GONE);
            }
        } else {
            hint.setVisibility(View.GONE);
        }

        TextView label = (TextView) convertView.findViewById(R.id.more_item_label);

        TextView listDivider = (TextView) convertView.findViewById(R.id.list_divider);

        themeManager.applyBackground(listDivider, "more_divider");

        // Forces each row to 51 dp, converted to pixels; a recycled row already has params, which
        // are edited in place, while a fresh one gets new MATCH_PARENT params.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
        if (params != null) {
            params.height = LVUtil.convertDpToPx(activity, 51);
        } else {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    LVUtil.convertDpToPx(activity, 51));
        }

        label.setText(labelResourceArray[position]);
        convertView.setLayoutParams(params);

        TextView view = (TextView) convertView.findViewById(R.id.more_list_label);

        // Stored under a keyed tag so the listener reads the position current at click time, even
        // after the view has been recycled.
        convertView.setTag(R.id.item_position, position);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int pos = (Integer) arg0.getTag(R.id.item_position);

                // handler comes from the base adapter and was given to the constructor, so the
                // click is handled by the owner rather than here.
                Message msg = handler.obtainMessage();
                msg.what = LVMoreListFragment.MSG_ITEM_CLICKED;
                msg.arg1 = pos;
                msg.sendToTarget();
            }
        });

        return convertView;
    }

    public void getSelfCameras() {
        LVGetSelfCamerasRequest req = new LVGetSelfCamerasRequest();
        LVHttpResponse resp = new LVHttpResponse(1004, 1);
        LVAPI.execute(apiHandler, req, resp);
    }


    /**
     * The last storage flag read; it defaults to Y, which is also assumed for a camera without the
     * key.
     */
    public String storage = "Y";

    /**
     * Walks the cameras in order. A camera with storage Y and 30 or fewer days left sets the hint
     * and returns at once, so later cameras are neither checked nor saved to settings. Any other
     * case clears the hint, and the next camera may set it again. For example, left days 40 then
     * 10 show the hint, and 10 then 40 also show it because the loop stops at the first.
     */
    private void getSelfCamerasResponse(Message msg) {
        if (validAPIResponseMessage(msg)) {
            LVHttpResponse resp = (LVHttpResponse) msg.obj;

            try {
                JSONArray cameras = resp.getJSONData().getJSONArray("cameras");
                for (int i = 0; i < cameras.length(); i++) {
                    JSONObject camera = cameras.getJSONObject(i);
                    if (camera.has("storage")) {
                        storage = camera.getString("storage");
                        if (LVAPI.getSettings(activity) != null) {
                            // Saves the flag per camera under the key storage plus camera_id;
                            // commit writes it synchronously.
                            LVAPI.getSettings(activity).edit().putString("storage" + camera.getString("camera_id"), storage).commit();
                        }
                    } else {
                        storage = "Y";
                    }

                    String cameraServiceLeftDay = camera.getJSONObject("left_time").getString("left_day");

                    if (storage.equals("Y")) {
                        if (Integer.valueOf(cameraServiceLeftDay) <= 30) {
                            showRenewalHint = true;
                            notifyDataSetChanged();
                            return;

                        } else {
                            showRenewalHint = false;
                            notifyDataSetChanged();

                        }
                    } else {
                        showRenewalHint = false;
                        notifyDataSetChanged();

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts only arg1 200 together with arg2 2000; any other pair leaves showRenewalHint
     * unchanged.
     */
    protected boolean validAPIResponseMessage(Message msg) {
        if (msg.arg1 == 200 && msg.arg2 == 2000) {
            return true;
        }

        return false;
    }
}
