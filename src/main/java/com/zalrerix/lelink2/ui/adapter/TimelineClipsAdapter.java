/*
 * Shows recordings grouped by hour in a SuperSLiM sectioned list. buildClips flattens a map of
 * time keys to RecordInfo lists into rows, inserting a header row whenever the hour changes. Each
 * row is a Pair of a label and a list: header rows hold one synthetic RecordInfo flagged isHeader,
 * and clip rows hold the caller's own list. getItemViewType and binding read the first RecordInfo
 * of a row, so every list must be non-empty. Clicking a clip row moves selectedPosition, which
 * counts all rows including headers, and posts the row's first record then closeTag.
 */
package com.zalrerix.lelink2.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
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
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TimelineClipsAdapter extends RecyclerView.Adapter {
    private List<Pair<String, ArrayList<RecordInfo>>> clips = new ArrayList<>();
    private int selectedPosition = -1;
    /**
     * Copied into each header's headerDisplay when it is bound.
     */
    private int headerDisplayMode = 18;
    /**
     * When true, headers span the width unless they are overlaid, and they keep fixed margins.
     */
    private boolean headerAtStart = true;
    private RecyclerView recyclerView;

    public static class DayPlaybackDataHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.thumb_playback)
        public ImageView playBack;

        @Nullable
        @BindView(R.id.count_playbacks_text)
        public TextView countPlaybacks;

        @Nullable
        @BindView(R.id.move_mark)
        public ImageView moveMark;

        @Nullable
        @BindView(R.id.time_range_text)
        public TextView timeRange;

        @Nullable
        @BindView(R.id.timeline_text)
        public TextView headerText;

        public DayPlaybackDataHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public TimelineClipsAdapter(Map<String, ArrayList<RecordInfo>> data, int selectedPosition, RecyclerView recyclerView) {
        buildClips(data);
        this.selectedPosition = selectedPosition;
        this.recyclerView = recyclerView;
    }

    /**
     * Example with keys starting 08, 08, 09 in the map's iteration order: the first key opens
     * section 08:00 with its header at row 0 and sectionFirstPosition 0, and clips go to rows 1
     * and 2. The third key opens 09:00 with sectionFirstPosition = position 2 + headerCount 1 = 3,
     * so its header is row 3 and its clip row 4. sectionFirstPosition is thus the row index of the
     * section's header. Keys need at least two characters.
     */
    private void buildClips(Map<String, ArrayList<RecordInfo>> data) {
        // group by section
        clips.clear();
        int position = 0;
        int sectionFirstPosition = 0;
        String lastSectionKey = "";
        int headerCount = 0;
        for (String key : data.keySet()) {
            String startHour = String.format("%s:00", key.substring(0, 2));
            boolean sectionChanged = !TextUtils.equals(lastSectionKey, startHour);
            if (sectionChanged) {
                sectionFirstPosition = position + headerCount;
                RecordInfo headerRecordInfo = new RecordInfo();
                headerRecordInfo.header = startHour;
                headerRecordInfo.isHeader = true;
                headerRecordInfo.sectionFirstPosition = sectionFirstPosition;
                ArrayList<RecordInfo> tempTimeClip = new ArrayList<>();
                tempTimeClip.add(headerRecordInfo);
                clips.add(new Pair<>(startHour, tempTimeClip));
                lastSectionKey = startHour;
                headerCount++;
            }

            ArrayList<RecordInfo> recordInfos = data.get(key);
            // Marks the caller's own RecordInfo objects and stores the caller's list in the row,
            // so later changes to that list show up in the adapter.
            for (RecordInfo recordInfo : recordInfos) {
                recordInfo.isHeader = false;
                recordInfo.sectionFirstPosition = sectionFirstPosition;
            }
            clips.add(new Pair<>(key, recordInfos));

            position++;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for header rows, 0 for clip rows.
        return clips.get(position).second.get(0).isHeader ? 1 : 0;
    }

    /**
     * Returns the row itself for a header, otherwise the nearest header at or above it, or 0 if
     * none is found.
     */
    public int findHeaderPosition(int viewPosition) {
        int headerPosition;
        if (getItemViewType(viewPosition) == 1) {
            headerPosition = viewPosition;
        } else {
            headerPosition = 0;
            for (int i = viewPosition; i >= 0; i--) {
                if (getItemViewType(i) == 1) {
                    headerPosition = i;
                    break;
                }
            }
        }
        return headerPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayPlaybackHolder(parent, viewType);
    }

    public DayPlaybackDataHolder createDayPlaybackHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_header_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_playback_timeline_item, parent, false);
        }
        return new DayPlaybackDataHolder(view);


    }

    public static final Object closeTag = "dissmiss_timeline_dialog";

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDayPlaybackHolder((DayPlaybackDataHolder) holder, position);
    }

    public void bindDayPlaybackHolder(final DayPlaybackDataHolder holder, final int position) {
        String text = clips.get(position).first;
        RecordInfo recordInfo = clips.get(position).second.get(0);

        GridSLM.LayoutParams gridSLP = GridSLM.LayoutParams.from(holder.itemView.getLayoutParams());
        // A header gets MATCH_PARENT width when inline, or when headerAtStart is set and it is not
        // overlaid; otherwise WRAP_CONTENT. Auto margins are on only when headerAtStart is false.
        if (recordInfo.isHeader) {
            // Override default layout for headers.
            gridSLP.headerDisplay = headerDisplayMode;
            if (gridSLP.isHeaderInline() ||
                    (headerAtStart && !gridSLP.isHeaderOverlay())) {
                gridSLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                gridSLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            gridSLP.headerEndMarginIsAuto = !headerAtStart;
            gridSLP.headerStartMarginIsAuto = !headerAtStart;
            holder.headerText.setText(text);
        } else {

            // Shows the number of records in this row, followed by a suffix.
            holder.countPlaybacks.setText(clips.get(position).second.size() + "段");
            holder.timeRange.setText(text);
            // The event mark shows only when the first record has an event id.
            holder.moveMark.setVisibility(clips.get(position).second.get(0).getEventId() == null ? View.GONE : View.VISIBLE);

            if (clips.get(position).second.size() > 0) {
                String filePath = clips.get(position).second.get(0).getImgPath();
                Glide.with(holder.itemView.getContext()).load(filePath)
                        .error(R.drawable.iv_message_alarmfail)
                        .placeholder(R.drawable.loading)
                        .into(holder.playBack);
            }

            holder.itemView.setSelected(selectedPosition == position);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previously selected holder is found by adapter position. If it is off
                    // screen, the lookup gives null and only the new row is marked; the old row's
                    // flag is reset on its next bind.
                    RecyclerView.ViewHolder selectedHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                    View selectedView = selectedHolder == null ? null : selectedHolder.itemView;
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    holder.itemView.setSelected(true);
                    selectedPosition = position;
                    FApplication.getInstance().post(clips.get(position).second.get(0));
                    FApplication.getInstance().post(closeTag);
                }
            });
        }

        // Every row, header or clip, uses the linear section manager and points at its section's
        // header row, as computed in buildClips.
        gridSLP.setSlm(LinearSLM.ID);
        gridSLP.setFirstPosition(recordInfo.sectionFirstPosition);
        holder.itemView.setLayoutParams(gridSLP);

        int debugPosition = -1;
        for (int i = position; i >= 0; i--) {
            if (getItemViewType(i) == 0) {
                debugPosition++;
            }
        }
    }

    @Override
    public int getItemCount() {
        return clips.size();
    }


}
