/*
 * Renders a JSON array of categories as equal-width cells in a horizontal list, each with an icon
 * and a name, and tracks one selected position. dataArray and activity come from the base adapter.
 * setListView must be called before any cell is tapped, because the click handler reads the list
 * to clear the old highlight. A tap highlights the cell and posts message 3016 to the handler
 * given at construction, carrying the category id and the image source chosen for that cell.
 */
package com.zalrerix.lelink2.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.util.DensityUtil;
import com.maxwin.xlistview.HorizontalListView;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends LVBaseAdapter {

    private HorizontalListView listView;

    /**
     * Starts at 0, so the first cell is highlighted before any tap; only the click handler changes
     * it.
     */
    private int selectedPosition = 0;
    /**
     * Full screen width in pixels, read once and split evenly among the cells in getView.
     */
    private final int itemWidth = DensityUtil.getScreenWidth();

    public CategoryAdapter(Activity context, Handler handler) {
        super(context, handler);
    }

    @Override
    public int getCount() {
        return dataArray == null ? 0 : dataArray.length();
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {

        // Only a new cell inflates its layout and looks up its child views; a recycled cell reuses
        // the holder stored as its tag.
        if (itemView == null) {
            itemView = LayoutInflater.from(activity).inflate(R.layout.public_camera_cat, parent, false);
            ViewHolder newHolder = new ViewHolder();
            newHolder.container = (RelativeLayout) itemView.findViewById(R.id.camera_cat_rl);
            newHolder.nameText = (TextView) itemView.findViewById(R.id.cat_name);
            newHolder.imageView = (ImageView) itemView.findViewById(R.id.cat_image);

            itemView.setTag(newHolder);
        }

        final ViewHolder holder = (ViewHolder) itemView.getTag();

        // Each cell gets an equal share of the screen width, e.g. 1080px / 6 items = 180px.
        // The guard avoids dividing by zero, and every bound view gets the current width.
        if (getCount() > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
            layoutParams.width = itemWidth / getCount();
            holder.container.setLayoutParams(layoutParams);
        }

        // If the lookup fails, itemObject stays null and the cell is returned without being filled
        // in or given a click listener.
        JSONObject itemObject = null;
        try {
            itemObject = (JSONObject) dataArray.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (itemObject != null) {
            try {
                holder.nameText.setText(itemObject.getString("category_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Defaults to the drawable id, an Integer, and stays so for position 0;
            // LVTrialActivity checks this type to load a resource instead of a URL.
            Object imageUrl = R.drawable.camera_category;

            try {
                if (position == 0) {
                    holder.imageView.setImageResource(R.drawable.camera_category);
                } else {
                    // Drops the last three characters of the base string, adds the https scheme,
                    // then appends the item's "images" path.
                    imageUrl = "https://" + "camera-api.example:443/v1"
                            .substring(0, "camera-api.example:443/v1".length() - 3) + itemObject.getString("images");
                    Glide.with(parent.getContext()).load(imageUrl).into(holder.imageView);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Both states are set explicitly because a recycled cell may still carry the highlight
            // from another position.
            if (selectedPosition == position) {
                holder.nameText.setSelected(true);
                holder.imageView.setSelected(true);
            } else {
                holder.nameText.setSelected(false);
                holder.imageView.setSelected(false);
            }

            final JSONObject finalItemObject = itemObject;
            final Object finalImageUrl = imageUrl;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the highlight on the child at the old index; getChildAt returns null
                    // when no child sits at that index, and the guard then skips it.
                    if (selectedPosition != position) {
                        View lastView = listView.getChildAt(selectedPosition);
                        selectedPosition = position;
                        if (lastView != null) {
                            lastView.setTag(R.id.item_position, position);
                            TextView nameText = (TextView) lastView.findViewById(R.id.cat_name);
                            ImageView imageView = (ImageView) lastView.findViewById(R.id.cat_image);
                            nameText.setSelected(false);
                            imageView.setSelected(false);
                        }
                        selectedPosition = position;
                    }

                    holder.nameText.setSelected(true);
                    holder.imageView.setSelected(true);

                    // The payload is {category_id, image source}; if category_id is missing, an
                    // empty array is sent instead.
                    Message msgObj = handler.obtainMessage(3016);
                    Object[] data = new Object[0];
                    try {
                        data = new Object[]{
                                finalItemObject.getString("category_id"),
                                finalImageUrl
                        };
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    msgObj.obj = data;
                    msgObj.sendToTarget();
                }
            });
        }

        return itemView;
    }

    /**
     * Must be called before any tap, since the click handler uses this list.
     */
    public void setListView(HorizontalListView listView) {
        this.listView = listView;
    }

    public class ViewHolder {
        public RelativeLayout container;
        public TextView nameText;
        public ImageView imageView;
    }

}
