/*
 * Shows shop items from the inherited JSON array. Each row gets a name, title, subtitle and cover
 * image loaded by URL. Rows whose type is "2" also show an order price. View holders stored in
 * tags keep recycled rows cheap to rebind.
 */
package com.zalrerix.lelink2.more;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.SnapshotManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingAdapter extends LVBaseAdapter {

    private SnapshotManager imageLoader = SnapshotManager.getInstance();

    public ShoppingAdapter(Activity activity, Handler handler) {
        super(activity,handler);
    }

    @Override
    public int getCount() {
        // Only null gives zero rows; an empty array yields its length of 0 anyway.
        return dataArray == null ? 0 : dataArray.length();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.more_shoppingitem, null);

            holder = new ViewHolder();
            holder.coverIv = (ImageView) convertView
                    .findViewById(R.id.iv_cloudstorage);
            holder.nameTv = (TextView) convertView
                    .findViewById(R.id.shopping_name);
            holder.titleTv = (TextView) convertView
                    .findViewById(R.id.shopping_title);
            holder.subtitleTv = (TextView) convertView
                    .findViewById(R.id.shoppong_subtitle);
            holder.orderPriceTv = (TextView) convertView.findViewById(R.id.order_price_tv);
            holder.confirmTv = (TextView) convertView
                    .findViewById(R.id.shopping_confirm);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The first five fields use getString, which throws if a key is missing. The rest of this
        // row's binding is then skipped, and a recycled view keeps its previous content.
        try {
            JSONObject jsonObject = dataArray.getJSONObject(position);
            String name = jsonObject.getString("name");
            String title = jsonObject.getString("title");
            String subtitle = jsonObject.getString("subtitle");
            String imageUrl = jsonObject.getString("image_url");
            String type = jsonObject.getString("type");

            holder.nameTv.setText(name);
            holder.titleTv.setText(title);
            holder.subtitleTv.setText(subtitle);

            // Only type "2" shows the order price. Any other type, including empty, hides the
            // field with GONE so it takes no space.
            if(!TextUtils.isEmpty(type) && type.equals("2")){
                holder.orderPriceTv.setVisibility(View.VISIBLE);
                // The price uses optString, so a missing order_price shows only the currency sign.
                holder.orderPriceTv.setText("￥" + jsonObject.optString("order_price"));
            }else{
                holder.orderPriceTv.setVisibility(View.GONE);
            }
            // The cover is loaded through the shared SnapshotManager instance into this row's
            // image view.
            imageLoader.loadImageUrl(imageUrl, holder.coverIv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * confirmTv is looked up once at inflation but not changed during binding.
     */
    class ViewHolder {
        ImageView coverIv;
        TextView nameTv;
        TextView titleTv;
        TextView subtitleTv;
        TextView confirmTv;
        public TextView orderPriceTv;
    }

}
