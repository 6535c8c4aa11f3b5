/*
 * Shows each JSON item of the inherited dataArray as a row with a price, an original price, a
 * name, an image and a quantity stepper. Rows are recycled through a ViewHolder kept as the view's
 * tag. Each bind resets the row's count to 1 and disables the minus button. The plus and minus
 * buttons change the count held in the holder and pass the row position and new count to the
 * inherited handler through sendToSetPrices.
 */
package com.zalrerix.lelink2.more;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.LVShowSnapshot;

import org.json.JSONException;
import org.json.JSONObject;

public class LVSMBuyMiniAdapter extends LVBaseAdapter {
	/**
	 * Loads each row's image_url into the row's ImageView.
	 */
	private LVShowSnapshot ss = LVShowSnapshot.getInstance();
	
	public LVSMBuyMiniAdapter(Activity context, Handler handler) {
		super(context, handler);
	}

	public int getCount() {
		// A null array counts as zero rows.
		return dataArray != null && dataArray.length() != 0 ? dataArray.length() : 0;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			// Views are inflated and looked up only for a new row; a recycled row reuses the
			// holder stored in its tag.
			convertView = inflater.inflate(R.layout.more_sm_buymini_listitem, null);
			holder.cameraLayout = (RelativeLayout) convertView.findViewById(R.id.mini_camera);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.subtract = (RelativeLayout) convertView.findViewById(R.id.subtract);
			holder.add = (RelativeLayout) convertView.findViewById(R.id.add);
			holder.num = (TextView)convertView.findViewById(R.id.num);
			holder.iv_substract = (ImageView)convertView.findViewById(R.id.iv_substract);
			holder.original_price  = (TextView)convertView.findViewById(R.id.original_price);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
			
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		try {
			// The count lives in the holder, not in the data, so a recycled row starts again at 1
			// instead of keeping another row's quantity.
			holder.nCurNum = 1;
			JSONObject jObj = dataArray.getJSONObject(position);
			// optString gives an empty string for a missing key, so the row then shows just the
			// currency sign.
			holder.price.setText("¥"+jObj.optString("actual_price"));
			holder.original_price.setText("¥"+jObj.optString("order_price"));
			holder.num.setText(Integer.toString(holder.nCurNum));
			holder.name.setText(jObj.optString("name"));
			ss.loadPicToImageView(jObj.optString("image_url"), holder.img);
			
			// Minus starts greyed out and disabled because 1 is the lowest count the stepper
			// allows.
			holder.iv_substract.setBackgroundResource(R.drawable.more_sm_cs_reduction_unclick);
			holder.subtract.setEnabled(false);
			
			// The holder and position ride on the button as tags, so the listener reads them from
			// the clicked view rather than from the bind-time locals. The position uses a keyed
			// tag so it does not replace the holder.
			holder.subtract.setTag(holder);
			holder.subtract.setTag(R.id.more_sm_bm_camera_pos, position);
			holder.subtract.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ViewHolder vh = (ViewHolder) v.getTag();
					final Integer pos = (Integer) v.getTag(R.id.more_sm_bm_camera_pos);
					vh.nCurNum--;
					// Minus is only enabled at 2 or more, so a click from 2 gives 1, and the
					// button is disabled again before the count could reach 0.
					if(vh.nCurNum==1){
						vh.subtract.setEnabled(false);
						vh.iv_substract.setBackgroundResource(R.drawable.more_sm_cs_reduction_unclick);
					}
					vh.num.setText(Integer.toString(vh.nCurNum));
					sendToSetPrices(pos, vh.nCurNum);
				}
			});
			
			holder.add.setTag(holder);
			holder.add.setTag(R.id.more_sm_bm_camera_pos_add, position);
			holder.add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder vh = (ViewHolder) v.getTag();
					Integer pos = (Integer) v.getTag(R.id.more_sm_bm_camera_pos_add);
					// Any increment moves the count off the minimum, so minus becomes clickable
					// again. For example, 1 goes to 2 with minus enabled.
					vh.subtract.setEnabled(true);
					vh.iv_substract.setBackgroundResource(R.drawable.more_sm_cs_reduction_click);
					vh.nCurNum++;
					vh.num.setText(Integer.toString(vh.nCurNum));
					sendToSetPrices(pos, vh.nCurNum);
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		RelativeLayout cameraLayout;
		TextView price;
		RelativeLayout subtract;
		RelativeLayout add;
		TextView num;
		ImageView iv_substract;
		TextView original_price;
		TextView name;
		ImageView img;
		int nCurNum;
	}
	
	/**
	 * Posts message code 100 with the boxed row position in obj and the new count in arg1, for the
	 * handler's owner to recompute prices.
	 */
	public void sendToSetPrices(int pos,int num){
		Message msg = new Message();
		msg.what = 100;
		msg.obj = pos;
		msg.arg1 = num;
		handler.sendMessage(msg);
	}
}
