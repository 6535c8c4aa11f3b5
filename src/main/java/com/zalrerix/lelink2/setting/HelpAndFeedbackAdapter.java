/*
 * Lays out help entries in cells one third of the screen wide and reports taps to the owning
 * handler. Items come either from loadDefaultItems, as three fixed entries of types 1 to 3, or
 * from setItems. Both update itemCount, which the divider check in getView reads. getView sizes
 * each cell, binds it by item type, and stores the type, URL and name as view tags. The click
 * listener reads those tags back and sends them in message 3024 as a three-element String array.
 */
package com.zalrerix.lelink2.setting;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SnapshotManager;

import java.util.ArrayList;
import java.util.List;

public class HelpAndFeedbackAdapter extends BaseAdapter {
	protected List<HelpItem> items = null;
	protected Activity activity = null;
	protected Handler handler = null;
	
	private SnapshotManager imageLoader = null;
	
	private int itemCount = 0;
	
	private int columnWidth = 0;
	
	public HelpAndFeedbackAdapter(LCHelpAndFeedbackActivity activity,
			Handler handler) {
		this.activity = activity;
		this.handler = handler;
		
		this.imageLoader = SnapshotManager.getInstance();

		Display mDisplay = activity.getWindowManager().getDefaultDisplay();
		// Fixed at construction; for example, a display 1080 pixels wide gives cells 360 pixels
		// wide.
		columnWidth = mDisplay.getWidth() / 3;
	}

	@Override
	public int getCount() {
		return (items != null && items.size() > 0) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HelpViewHolder holder;
		// A view is reused only when it was last bound to this same position; the position's item
		// type may still differ, so each type sets the visibilities it relies on.
		if (convertView != null
				&& convertView.getTag(R.id.item_position) != null
				&& (Integer)convertView.getTag(R.id.item_position) == position) {
			LogUtil.debug("haqa", " reuseable item view exists");
			holder = (HelpViewHolder) convertView.getTag();
		} else {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.help_and_qa_item, null);
			holder = new HelpViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_haqa);
			holder.line1View = (ImageView) convertView.findViewById(R.id.line1_haqa);
			holder.line2View = (ImageView) convertView.findViewById(R.id.line2_haqa);
			holder.labelView = (TextView) convertView.findViewById(R.id.tv_haqa);		
			holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.more_item);
			
			convertView.setTag(holder);
			LogUtil.debug("haqa", " reuseable item view not found");
		}
		
		// Tagged on every bind so the next getView call for this view can tell whether it still
		// belongs to the same position.
		convertView.setTag(R.id.item_position, Integer.valueOf(position));

		// Default sizes use integer arithmetic from left to right. With columnWidth 360, the cell
		// is 360*146/134 = 392 pixels high, and the icon is 180 wide by 360*244/2/190 = 231 high.
		// Type 0 below overrides these with a square cell and an icon one third of the cell.
		int itemHeight = (columnWidth * 146 / 134);
		holder.moreLayout.getLayoutParams().height = itemHeight;
		holder.iconView.getLayoutParams().width = columnWidth / 2;
		holder.iconView.getLayoutParams().height = columnWidth * 244 / 2 / 190;
		
		HelpItem item = items.get(position);
		int type = item.getType();
		// Stored as a String because the click listener casts this tag to String.
		convertView.setTag(R.id.item_type, type + "");
		
		switch (type) {
		// Type 0 is the only case that sets the URL and name tags and loads its icon from
		// item.getIconUrl(), passing haqa_problem as the placeholder argument.
		case 0:
			convertView.setTag(R.id.item_url, item.getUrl());
			convertView.setTag(R.id.item_name, item.getName());
			
			holder.moreLayout.getLayoutParams().height = columnWidth;
			holder.iconView.getLayoutParams().width = columnWidth / 3;
			holder.iconView.getLayoutParams().height = columnWidth / 3;
			
			this.imageLoader.loadImageWithPlaceholder(item.getIconUrl(), R.drawable.haqa_problem, holder.iconView);
			
			// Hides the divider when fewer than three items follow. With itemCount 7, positions 4
			// to 6 hide it and position 3 shows it.
			if (position + 3 >= itemCount) {
				holder.line1View.setVisibility(View.GONE);
			} else {
				holder.line1View.setVisibility(View.VISIBLE);
			}
			holder.labelView.setVisibility(View.VISIBLE);
			holder.labelView.setText(item.getName());
			break;
			
		// Types 1 to 3 show only a bundled icon, with the label and divider hidden. Their click
		// carries whatever URL and name tags the view holds, which are null on a freshly inflated
		// view.
		case 1:
			this.imageLoader.loadResourceImage(R.drawable.haqa_problem, holder.iconView);
			holder.line1View.setVisibility(View.GONE);
			holder.labelView.setVisibility(View.GONE);

			break;

		case 2:
			this.imageLoader.loadResourceImage(R.drawable.haqa_advise, holder.iconView);
			holder.line1View.setVisibility(View.GONE);
			holder.labelView.setVisibility(View.GONE);

			break;
			
		case 3:
			this.imageLoader.loadResourceImage(R.drawable.haqa_wechat, holder.iconView);
			holder.line1View.setVisibility(View.GONE);
			holder.labelView.setVisibility(View.GONE);
			
			break;

		default:
			break;
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Everything is read from the clicked view's tags at click time rather than from
				// the item bound in this call.
				Message msg2 = handler.obtainMessage(3024);
				String[] msgValue = new String[3];
				msgValue[0] = (String) v.getTag(R.id.item_type);
				msgValue[1] = (String) v.getTag(R.id.item_url);
				msgValue[2] = (String) v.getTag(R.id.item_name);
				msg2.obj = msgValue;
				msg2.sendToTarget();
			}
		});

		return convertView;
	}
	
	/**
	 * Reuses the existing list when there is one, so a list passed earlier to setItems is emptied
	 * and refilled in place.
	 */
	public void loadDefaultItems() {
		if (items == null) {
			items = new ArrayList<HelpItem>();
		} else {
			items.clear();
		}
		
		HelpItem helpItem = new HelpItem(1, "问题反馈");
		items.add(helpItem);
		
		helpItem = new HelpItem(2, "产品建议");
		items.add(helpItem);
		
		helpItem = new HelpItem(3, "微信咨询");
		items.add(helpItem);
		
		itemCount = items.size();
	}
	
	/**
	 * Keeps the caller's list itself and counts it now. A later change to that list leaves
	 * itemCount stale until setItems is called again, and a null list throws here.
	 */
	public void setItems(List<HelpItem> items) {
		this.items = items;
		itemCount = items.size();
	}	
		
	public final class HelpViewHolder {
		ImageView iconView;
		TextView labelView;
		RelativeLayout moreLayout;
		ImageView line1View;
		ImageView line2View;
	}
}
