/*
 * Binds a JSON array of consignee addresses to list rows and opens an edit screen when a row's
 * edit area is tapped. getView reuses row views through a ViewHolder kept in the view tag. It
 * fills name, phone and address from the row's JSON object and toggles an incompleteness marker
 * and a default marker. Each edit area carries its row position as a tag, so the click handler
 * reads the current row from the inherited dataArray and passes its fields to
 * LVMoreAddOrCompileAddrActivity for a result.
 */
package com.zalrerix.lelink2.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsigneeAddrAdapter extends LVBaseAdapter{
	private Activity context;

	public ConsigneeAddrAdapter( Activity context , Handler handler ) {
		super(context, handler );
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null or empty inherited array gives zero rows, so the list shows nothing.
		if ( dataArray == null || dataArray.length() == 0 ) {
	        return 0;
	    }
	    return dataArray.length();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if ( convertView == null ) {
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.more_consignees_addr_item, null);
			holder.nameView=(TextView)convertView.findViewById(R.id.consignees_name);
			holder.phoneView=(TextView)convertView.findViewById(R.id.consignees_phone);
			holder.addrView=(TextView)convertView.findViewById(R.id.consignees_addr);
			holder.selectView=(ImageView)convertView.findViewById(R.id.consignees_select);
			holder.compileView=(RelativeLayout)convertView.findViewById(R.id.consignees_compile);
			holder.incompleteView = (TextView)convertView.findViewById(R.id.consignees_addr_incomplete);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		try {
			JSONObject jObj=dataArray.getJSONObject(position);
			holder.nameView.setText(jObj.optString("name"));
			holder.phoneView.setText(jObj.optString("tell"));

			// Area and street address are joined with no separator between them.
			String address = jObj.optString("area") + jObj.optString("address");
			holder.addrView.setText(address);
			
			// The area counts as complete only with more than three space-separated parts. "A B C
			// D" splits into 4 and hides the marker, while "A B C" gives 3 and shows it, as does
			// an empty area.
			if (!TextUtils.isEmpty(jObj.optString("area")) && jObj.optString("area").trim().split(" ").length > 3){//判断地址是否选择是否完整
				((View)holder.incompleteView).setVisibility(View.GONE);
			}else{
				((View)holder.incompleteView).setVisibility(View.VISIBLE);
			}
			

			String is_null = jObj.optString("is_default");
			if( is_null != null ) {
				// Only the value "1" shows the default marker. Anything else hides it with
				// INVISIBLE, so the row keeps its layout; this includes a missing key, for which
				// optString returns an empty string.
				if( is_null.equals("1") ) {
					holder.selectView.setVisibility(View.VISIBLE);
				}else{
					holder.selectView.setVisibility(View.INVISIBLE);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The tag is reset on every bind because a recycled row still holds the position it had
		// before.
		holder.compileView.setTag(position);
		holder.compileView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
				try {
					JSONObject jObj=dataArray.getJSONObject(pos);
					Intent intent = new Intent(context, LVMoreAddOrCompileAddrActivity.class);
					intent.putExtra("id", jObj.optString("id"));
					intent.putExtra("name", jObj.optString("name"));
					intent.putExtra("tell", jObj.optString("tell"));
					intent.putExtra("address", jObj.optString("address"));
					intent.putExtra("area", jObj.optString("area"));
					intent.putExtra("is_default", jObj.optString("is_default"));
					intent.putExtra("postcode", jObj.optString("postcode"));
					intent.putExtra("type", 2);
					context.startActivityForResult(intent, 300);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		return convertView;
	}
	
	public class ViewHolder{
		TextView nameView;
		TextView phoneView;
		TextView addrView;
		ImageView selectView;
		RelativeLayout compileView;
		public TextView incompleteView;
	}

}
