/*
 * Shows purchasable mini cameras with a quantity stepper per row. Quantities live in a
 * position-keyed map that survives view recycling. Each add or subtract click updates the map and
 * the row, then reports the position and new quantity to the owning handler.
 */
package com.zalrerix.lelink2.more;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.SnapshotManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniCameraBuyAdapter extends LVBaseAdapter {
    private SnapshotManager imageLoader = SnapshotManager.getInstance();
    /**
     * Maps row position to chosen quantity. Rows never touched read as 1.
     */
    private SparseIntArray counts = new SparseIntArray();

    public MiniCameraBuyAdapter(Activity activity, Handler handlers) {
        super(activity, handlers);
    }

    @Override
    public int getCount() {
        return ((dataArray == null || dataArray.length() == 0) ? 0
                : dataArray.length());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.more_sm_buymini_listitem,
                    null);
            holder.miniCameraLayout = (RelativeLayout) convertView.findViewById(R.id.mini_camera);
            holder.priceTv = (TextView) convertView.findViewById(R.id.price);
            holder.subtractBtn = (RelativeLayout) convertView
                    .findViewById(R.id.subtract);
            holder.addBtn = (RelativeLayout) convertView.findViewById(R.id.add);
            holder.numTv = (TextView) convertView.findViewById(R.id.num);
            holder.subtractIcon = (ImageView) convertView.findViewById(R.id.iv_substract);
            holder.originalPriceTv = (TextView) convertView.findViewById(R.id.original_price);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // The count comes from the map, not the recycled holder. A reused view therefore shows
            // its new row's quantity, not the old one.
            holder.count = counts.get(position, 1);
            JSONObject jsonObject = dataArray.getJSONObject(position);

            holder.priceTv.setText("¥" + jsonObject.optString("actual_price"));
            holder.originalPriceTv.setText("¥" + jsonObject.optString("order_price"));
            holder.numTv.setText(Integer.toString(holder.count));
            holder.nameTv.setText(jsonObject.optString("name"));
            imageLoader.loadImageUrl(jsonObject.optString("image_url"), holder.imageView);

            // At a count of 1, subtract is disabled and shows the unclickable icon, so the stepper
            // cannot go below 1.
            holder.subtractIcon.setBackgroundResource(holder.count > 1
                    ? R.drawable.more_sm_cs_reduction_click
                    : R.drawable.more_sm_cs_reduction_unclick);
            holder.subtractBtn.setEnabled(holder.count > 1);
            // The holder and the position are stored on the button itself. The listener reads the
            // row it is currently bound to, not the one it was first created for.
            holder.subtractBtn.setTag(holder);
            holder.subtractBtn.setTag(R.id.more_sm_bm_camera_pos,
                    position);
            holder.subtractBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder tempHolder = (ViewHolder) v.getTag();
                    Integer pos = (Integer) v
                            .getTag(R.id.more_sm_bm_camera_pos);
                    // For example, row 2 at count 3 drops to 2, counts[2] becomes 2, and
                    // sendQuantity(2, 2) is posted. Reaching 1 disables the button.
                    tempHolder.count--;
                    counts.put(pos, tempHolder.count);
                    if (tempHolder.count == 1) {
                        tempHolder.subtractBtn.setEnabled(false);
                        tempHolder.subtractIcon.setBackgroundResource(R.drawable.more_sm_cs_reduction_unclick);
                    }
                    tempHolder.numTv.setText(
                            Integer.toString(tempHolder.count));
                    sendQuantity(pos, tempHolder.count);
                }
            });

            holder.addBtn.setTag(holder);
            holder.addBtn.setTag(R.id.more_sm_bm_camera_pos_add,
                    position);
            holder.addBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder tempHolder = (ViewHolder) v.getTag();
                    Integer pos = (Integer) v
                            .getTag(R.id.more_sm_bm_camera_pos_add);
                    // Any increase makes subtract usable again, because the count is now at least
                    // 2.
                    tempHolder.subtractBtn.setEnabled(true);
                    tempHolder.subtractIcon.setBackgroundResource(R.drawable.more_sm_cs_reduction_click);
                    tempHolder.count++;
                    counts.put(pos, tempHolder.count);
                    tempHolder.numTv.setText(
                            Integer.toString(tempHolder.count));
                    sendQuantity(pos, tempHolder.count);

                }

            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public class ViewHolder {
        RelativeLayout miniCameraLayout;
        TextView priceTv;
        TextView numTv; //数量
        RelativeLayout subtractBtn;
        RelativeLayout addBtn;
        ImageView subtractIcon;
        int count;
        TextView originalPriceTv;    //原价
        TextView nameTv;
        ImageView imageView;
    }

    /**
     * Posts message 100 with the row position in obj and the quantity in arg1 to the handler given
     * at construction.
     */
    public void sendQuantity(int pos, int quantity) {
        Message msg = new Message();
        msg.what = 100;
        msg.obj = pos;
        msg.arg1 = quantity;
        handler.sendMessage(msg);
    }

}
