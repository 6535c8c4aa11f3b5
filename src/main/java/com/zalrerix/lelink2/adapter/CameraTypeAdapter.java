/*
 * Shows camera types in a RecyclerView, each row loading its image with Glide and showing the type
 * name, and puts a selected border on one row. The constructor copies the given list and works out
 * the selected index once, by searching the global LVApplication.cameraTypes list for
 * selectedTypeId, or for the id of the last global type when no id is given. bindItem then
 * compares that index with each adapter position of the copied list, so the border lands on the
 * right row only when both lists share the same order. Clicks go to the listener with the icon and
 * position and do not change the selection.
 */
package com.zalrerix.lelink2.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.cameras.ItemClickListener;
import com.zalrerix.lelink2.entity.CameraType;

import java.util.ArrayList;
import java.util.List;

public class CameraTypeAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * addAll copies the elements into this adapter's own list, so later adds or removes on the
     * caller's list do not change the rows.
     */
    private final List<CameraType> cameraTypes = new ArrayList<>();
    private final ItemClickListener listener;
    private final String selectedTypeId;
    /**
     * Stays -1 when no id is found; bindItem then leaves every background as it is.
     */
    private int selectedIndex = -1;

    public CameraTypeAdapter(Context context, List<CameraType> cameras, String selectedTypeId, ItemClickListener listener) {
        this.context = context;
        cameraTypes.addAll(cameras);
        this.selectedTypeId = selectedTypeId;
        this.listener = listener;
        String id = selectedTypeId;
        // Example: selectedTypeId is null or empty and the global list holds types with ids "a",
        // "b", "c"; id becomes "c" and the loop below sets selectedIndex to 2. With an empty
        // global list, id stays empty and selectedIndex stays -1.
        if (TextUtils.isEmpty(selectedTypeId)) {
            if (LVApplication.cameraTypes.size() > 0) {
                id = LVApplication.cameraTypes.get(LVApplication.cameraTypes.size() - 1).getCameratype_id();
            }
        }
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < LVApplication.cameraTypes.size(); i++) {
                // The first matching index wins if an id appears more than once.
                if (id.equals(LVApplication.cameraTypes.get(i).getCameratype_id())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    public CameraTypeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View root = View.inflate(parent.getContext(), R.layout.install_success_select_camera_type_item, null);
        CameraTypeViewHolder holder = new CameraTypeViewHolder(root);
        return holder;
    }

    public void bindItem(CameraTypeViewHolder holder, int position) {
        if (context != null) {
            // With a null context no image is loaded, so a recycled row keeps the image of the row
            // it showed before.
            Glide.with(context).load(cameraTypes.get(position).getCameratype_img()).into(holder.icon);
        }
        holder.titleView.setText(cameraTypes.get(position).getCameratype_name());
        // The selected row gets the selected border; other rows get back the background their
        // view was inflated with.
        if (selectedIndex != -1) {
            // Holders are recycled, so a holder that showed the selected border can be rebound to
            // another position and must get its inflated background back.
            if (selectedIndex == position) {
                holder.icon.setBackgroundResource(R.drawable.view_border_camera_type_selected);
            } else {
                holder.icon.setBackgroundDrawable(holder.defaultBackground);
            }
        }
    }

    @Override
    public int getItemCount() {
        return cameraTypes.size();
    }

    public class CameraTypeViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        private TextView titleView;
        private Drawable defaultBackground;

        public CameraTypeViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.camera_type_show_item_iv);
            // Read right after inflation, before any binding sets the border, so it is the
            // layout's own background; if the layout sets none this is null and restoring it
            // clears the background.
            defaultBackground = icon.getBackground();
            itemView.setTag(icon);
            titleView = (TextView) itemView.findViewById(R.id.camera_type_show_item_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Only reports the click; selectedIndex never changes after the
                        // constructor, so the border stays on the row chosen there.
                        listener.onItemClick(icon, getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemViewHolder via
        // onCreateViewHolder.
        bindItem((CameraTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
