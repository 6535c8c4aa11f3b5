/*
 * List adapter that shows contacts from a JSONArray of objects with "name", "mobile" and
 * "soft_key" keys, grouping rows under letter headers. getView compares the first letter of each
 * row's soft_key with the previous row's to decide whether a header shows. Tapping a row does not
 * call a listener directly; it sends message 3005 with the row position to the handler held by the
 * base adapter. setData swaps the backing array, and getCount, getItem and getView all read from
 * it.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.base.ThemeManager;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class InviteContactAdapter extends LVBaseAdapter {
	
	public final class ViewHolder {
		public TextView firstCharHint;
		public TextView nameView;
		public TextView mobileView;
		public TextView inviteView;
		public ImageView inviteIcon;
	}

	
	private LayoutInflater inflater2; 
	private View.OnClickListener itemClickListener;
	
	private JSONArray tempData = null ;//临时存放分享列表
	
	/**
	 * Backing rows read by every getter; replaced as a whole by the constructor argument or
	 * setData.
	 */
	private JSONArray data = null ;

	public InviteContactAdapter(Activity activity, Handler handler,
			Context context, String names[], View.OnClickListener l, 
			 Map<String, String> firstLetterMap,
			 Map<String, String> secondLetterMap, 
			 JSONArray data) {
		 super(activity,handler);
		 this.tempData = new JSONArray() ;
		 this.data = new JSONArray() ;
		 // Overwrites the empty array created just above, so the adapter reads the caller's array
		 // itself.
		 this.data = data ;
         this.inflater2 = LayoutInflater.from(context);
         this.itemClickListener = l;
	}
	
	
	
	@Override
	public int getCount() {
		return data.length();
	}


	@Override
	public Object getItem(int position) {
		String name = null;
		// Returns null for an empty array, or when the row has no "name" and the JSONException is
		// caught.
		if(data.length() > 0){
			try {
				name = data.getJSONObject(position).getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return name;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View reusedView, ViewGroup parent) {
		 ViewHolder holder;
	        // General ListView optimization code.
		 if (reusedView == null) {
	            reusedView = inflater2.inflate(R.layout.list_item, null);
	            holder = new ViewHolder();
	            holder.firstCharHint = (TextView)reusedView.findViewById(R.id.text_first_char_hint);
	            holder.nameView = (TextView)reusedView.findViewById(R.id.name);
	            holder.mobileView = (TextView)reusedView.findViewById(R.id.mobile);
	            holder.inviteView = (TextView)reusedView.findViewById(R.id.invite);
	            holder.inviteIcon = (ImageView)reusedView.findViewById(R.id.invite_icon);
	            reusedView.setTag(holder);
		 }else{
			holder = (ViewHolder)reusedView.getTag();
		 }
		 
		 // Theme colour and icon are reapplied on every bind, so recycled views pick up the
		 // current theme.
		 ThemeManager.getInstance(activity).applyTextColor(holder.inviteView,activity.getString(R.string.theme_blue_button_color));
		 ThemeManager.getInstance(activity).applyImage(holder.inviteIcon, "share_camera_invite");
		 
		 try {
			 String name = data.getJSONObject(pos).getString("name");
			 String mobile = data.getJSONObject(pos).getString("mobile");
			 holder.nameView.setText(name);
			 holder.mobileView.setText(mobile);
			 
			 // The space placeholder stands in for the previous letter at row 0, so the first
			 // row's letter always differs from it and gets a header.
			 char b = ' ';
			 
			 if(pos-1 >= 0){
				 b = data.getJSONObject(pos-1).getString("soft_key").toUpperCase().charAt(0);
			 }
			 
			 //取得拼音soft_key首字母
			 char a = data.getJSONObject(pos).getString("soft_key").toUpperCase().charAt(0);
			 
			//如果当前首字母与前一项首字母不同，则加分组头
			if( a != b ){
				
				//是字母，显示该字母
				if(isLetter(a)) { 
					// Both branches set VISIBLE; recycled views may carry GONE from an earlier
					// row, so visibility is set on every path. Example with soft_keys
					// "an","bo","#x","@y": row 0 'A' vs ' ' shows "A"; row 1 'B' shows "B"; row 2
					// '#' is not a letter but 'B' is, so "*"; row 3 '@' after '#' hides the
					// header.
					if(pos!= 0){
						holder.firstCharHint.setVisibility(View.VISIBLE);
					}else{
						holder.firstCharHint.setVisibility(View.VISIBLE);
					}
					holder.firstCharHint.setText(String.valueOf(a));
				}else if(isLetter(b)){//非字母且前一项是字母，显示*
					holder.firstCharHint.setVisibility(View.VISIBLE);
					holder.firstCharHint.setText("*");
				}else{
					holder.firstCharHint.setVisibility(View.GONE);
				}
				
			}else{
				holder.firstCharHint.setVisibility(View.GONE);
			}
					 
		} catch (JSONException e) {
			e.printStackTrace();
		}

	    
		// The position is stored on the view at each bind, so a recycled view reports its current
		// row when clicked.
		reusedView.setTag(R.id.item_position, pos);
		
		reusedView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				// The receiving handler must treat 3005 as a row tap, with arg1 holding the
				// position.
				msg.what = 3005;
				msg.arg1 = (Integer)v.getTag(R.id.item_position);
				msg.sendToTarget();
				
			}
		});
	        
	        
	    return reusedView;
	}
	
	 /**
     * 判断是否为字母，如果是字母为true
     * @param item
     * @return
     */
	public boolean isLetter(char item) {
        // Only ASCII A–Z and a–z match, so digits, symbols and Chinese characters count as
        // non-letters.
        return Pattern.compile("^[A-Za-z]+$").matcher(String.valueOf(item)).matches();
    }
    
    /**
     * Stores the array only; nothing in this adapter reads tempData.
     */
    public void setTempData(JSONArray data){
    	this.tempData = data ;
    }
	    
    /**
     * Replaces the rows without redrawing; the list changes only when the adapter's data is next
     * read.
     */
    public void setData(JSONArray data){
    	this.data = data ;
    }
    
    public void setFirstMap(Map<String,String> firstMap){
    	
    }
    
    public void setSecondMap(Map<String,String> seckondMap){
    	
    }
    
    public void setNames(String[] names){
    	
    }

}
