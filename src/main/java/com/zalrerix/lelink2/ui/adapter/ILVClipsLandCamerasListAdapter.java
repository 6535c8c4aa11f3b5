/*
 * Lists clip groups in a landscape picker dialog, showing one row per group with the group's key
 * text, clip count, event marker and first-clip thumbnail. Rows follow the given map's iteration
 * order. The row at the index passed to the constructor is highlighted, and a tap posts that
 * group's first clip on the bus and then asks the dialog to close.
 */
package com.zalrerix.lelink2.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.clip.RecordInfo;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.DeviceUtil;
import com.zalrerix.lelink2.view.scroll.ListScrollHelper;

import java.util.ArrayList;
import java.util.Map;

public class ILVClipsLandCamerasListAdapter extends RecyclerView.Adapter<ILVClipsLandCamerasListAdapter.DayPlaybackDataHolder> {

    /**
     * Row order is this map's iteration order, because each bind indexes into an array of its
     * entries.
     */
    private Map<String, ArrayList<RecordInfo>> groups;
    private final RecyclerView recyclerView;

    /**
     * A row position, set only by the constructor, so tapping a row does not move the highlight.
     */
    private int selectedIndex = -1;

    public ILVClipsLandCamerasListAdapter(Map<String, ArrayList<RecordInfo>> data, RecyclerView recyclerView, int index) {
        this.recyclerView = recyclerView;
        this.groups = data;
        this.selectedIndex = index;
    }


    @Override
    public DayPlaybackDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // Runs on every holder creation when the device check passes, setting up scrolling on the
        // stored RecyclerView.
        if (DeviceUtil.isSupported()) {
            ListScrollHelper.setUp(recyclerView, 1);
        }


        // With the parent given, the root's layout_ attributes are resolved against the
        // RecyclerView.
        view = inflater.inflate(R.layout.video_playback_item, parent, false);


        return new DayPlaybackDataHolder(view);
    }

    @Override
    public void onBindViewHolder(DayPlaybackDataHolder holder, int position) {

        // There are no extra date rows, so the adapter position is the entry index directly.
        final Map.Entry<String, ArrayList<RecordInfo>> entry = groups.entrySet().toArray(new Map.Entry[0])[position];
        holder.countPlaybacks.setText(entry.getValue().size() + "段");
        holder.timeRange.setText(entry.getKey());
        // Unlike the portrait adapter, the size check comes before get(0), so an empty group hides
        // the marker and loads no thumbnail.
        holder.moveMark.setVisibility(entry.getValue().size() > 0 && CommonUtils.isNotEmpty(entry.getValue().get(0).getEventId()) ? View.VISIBLE : View.GONE);
        if (entry.getValue().size() > 0) {
            String url = entry.getValue().get(0).getImgPath();
            Glide.with(holder.itemView.getContext()).load(url).into(holder.playBack);
        }
        holder.itemView.setSelected(selectedIndex == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clip is posted first and the dismiss request second, so subscribers see the
                // selection before the dialog closes.
                FApplication.getBus().post(entry.getValue().get(0));
                FApplication.getBus().post("clips_land_dialog_dismiss");
            }
        });


    }


    @Override
    public int getItemCount() {
        // A null map shows no rows.
        return groups == null ? 0 : groups.size();
    }


    public static class DayPlaybackDataHolder extends RecyclerView.ViewHolder {

        @Nullable
        @BindView(R.id.thumb_playback)
        ImageView playBack;
        @Nullable
        @BindView(R.id.time_range_text)
        TextView timeRange;
        @Nullable
        @BindView(R.id.move_mark)
        ImageView moveMark;

        @Nullable
        @BindView(R.id.count_playbacks_text)
        TextView countPlaybacks;


        public DayPlaybackDataHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
