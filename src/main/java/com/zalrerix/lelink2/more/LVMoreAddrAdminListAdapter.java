/*
 * Binds a JSON array of consignee addresses from the base adapter's dataArray to list rows,
 * showing name, phone, area plus address, and a default-address mark. Each row's edit area carries
 * its position as a tag. A tap reads that position back, copies the record's fields into an intent
 * with type 2, and opens the add-or-edit activity for a result under request code REFRESH_LIST.
 */
package com.zalrerix.lelink2.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class LVMoreAddrAdminListAdapter extends LVBaseAdapter {
    /**
     * Request code given to startActivityForResult when an address is opened for editing; the
     * launching activity gets it back in its result callback.
     */
    public static final int REFRESH_LIST = 300;
    private Activity activity;

    public LVMoreAddrAdminListAdapter(Activity activity, Handler viewHandler) {
        super(activity, viewHandler);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null dataArray gives zero rows instead of a NullPointerException.
        return dataArray == null || dataArray.length() == 0 ? 0 : dataArray.length();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Child views are looked up only for a freshly inflated row; recycled rows reuse the
        // holder stored in their tag, so the tag must be set when the row is built.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.more_consignees_addr_item, null);

            holder.consignees_name = (TextView) convertView.findViewById(R.id.consignees_name);
            holder.consignees_phone = (TextView) convertView.findViewById(R.id.consignees_phone);
            holder.consignees_addr = (TextView) convertView.findViewById(R.id.consignees_addr);
            holder.consignees_select = (ImageView) convertView.findViewById(R.id.consignees_select);
            holder.consignees_compile = (RelativeLayout) convertView.findViewById(R.id.consignees_compile);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject jsonData = dataArray.getJSONObject(position);
            holder.consignees_name.setText(jsonData.optString("name"));
            holder.consignees_phone.setText(jsonData.optString("tell"));
            // Area and address are joined with no separator; optString gives an empty string for a
            // missing key, so a record with only an area shows just the area.
            holder.consignees_addr.setText(jsonData.optString("area") + jsonData.optString("address"));

            // Only the exact string 1 shows the default mark, and any other value hides it;
            // INVISIBLE keeps the space so rows stay aligned, and resetting it matters because
            // recycled rows may arrive with the mark shown.
            String is_default = jsonData.optString("is_default");
            if(is_default != null){
                if (is_default.equals("1")){
                    holder.consignees_select.setVisibility(View.VISIBLE);
                }else{
                    holder.consignees_select.setVisibility(View.INVISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The position is stored again on every bind because recycled rows are rebound to other
        // positions; the listener reads it from the tag at click time.
        holder.consignees_compile.setTag(position);
        holder.consignees_compile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds an Integer, which unboxes to the current row index.
                int position = (int) v.getTag();
                try {
                    JSONObject jsonData = dataArray.getJSONObject(position);
                    Intent intent = new Intent(activity, LVMoreAddOrCompileAddrActivity.class);
                    intent.putExtra("id"  , jsonData.optString("id"));
                    intent.putExtra("name", jsonData.optString("name"));
                    intent.putExtra("tell", jsonData.optString("tell"));
                    intent.putExtra("address", jsonData.optString("address"));
                    intent.putExtra("area" , jsonData.optString("area"));
                    intent.putExtra("is_default" , jsonData.optString("is_default"));
                    intent.putExtra("postcode", jsonData.optString("postcode"));
                    // All record fields are sent as strings from optString, so missing keys arrive
                    // as empty strings.
                    intent.putExtra("type", 2);
                    activity.startActivityForResult(intent, REFRESH_LIST);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    /**
     * Inner row cache for this adapter, separate from the messagesnew ViewHolder; one instance
     * lives in each inflated row's tag.
     */
    public class ViewHolder {
        TextView consignees_name;
        TextView consignees_phone;
        TextView consignees_addr;
        ImageView consignees_select;
        RelativeLayout consignees_compile;
    }
}
