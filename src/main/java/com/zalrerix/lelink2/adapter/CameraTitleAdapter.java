/*
 * Binds a JSONArray of camera objects to RecyclerView rows, each showing a snapshot loaded by its
 * camera_id and the camera_name text, with at most one row marked selected. selectedPosition is
 * shared by bindItem, which sets the container's selected state from it, and the row click
 * handler, which updates it before handing the icon and adapter position to the listener. The
 * click handler does not redraw rows, so a click changes the highlight only when rows are bound
 * again; setSelectedPosition sets the value and redraws every row at once.
 */
package com.zalrerix.lelink2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.cameras.ItemClickListener;
import com.zalrerix.lelink2.util.SnapshotManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraTitleAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final JSONArray cameras;
    private final ItemClickListener listener;
    /**
     * -1 matches no adapter position, so no row starts selected.
     */
    private int selectedPosition = -1;

    public CameraTitleAdapter(Context context, JSONArray cameras, ItemClickListener listener) {
        this.context = context;
        // The array is kept as given, not copied, so the row count and contents follow the
        // caller's JSONArray whenever rows are bound.
        this.cameras = cameras;
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public CameraTitleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout attributes of the row's root in the XML are not
        // applied as its RecyclerView layout params.
        View root = View.inflate(parent.getContext(), R.layout.camera_title_select_item, null);
        CameraTitleViewHolder holder = new CameraTitleViewHolder(root);
        return holder;
    }

    public void bindItem(CameraTitleViewHolder holder, int position) {
        try {
            // JSONArray.get throws JSONException for an index out of range; optString gives an
            // empty string for a missing key. Both lookups run before any view is changed, so the
            // caught exception leaves the row's views as they were.
            SnapshotManager.getInstance().loadSnapshot(((JSONObject) cameras.get(position)).optString("camera_id"), holder.icon);
            holder.titleView.setText(((JSONObject) cameras.get(position)).optString("camera_name"));
            // Every binding sets the state either way, which clears a highlight left on a recycled
            // holder that used to show the selected row.
            holder.container.setSelected(selectedPosition == position ? true : false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return cameras.length();
    }

    public class CameraTitleViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        private TextView titleView;
        public RelativeLayout container;

        public CameraTitleViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.camera_type_show_item_iv);
            itemView.setTag(icon);
            titleView = (TextView) itemView.findViewById(R.id.camera_type_show_item_tv);
            container = (RelativeLayout) itemView.findViewById(R.id.camera_type_show_item_rl);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row
                        // is being removed or the adapter has pending updates; that value then
                        // clears the selection and is passed to the listener too. Nothing is
                        // stored when no listener was given.
                        selectedPosition = getAdapterPosition();
                        listener.onItemClick(icon, getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemViewHolder.
        bindItem((CameraTitleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
