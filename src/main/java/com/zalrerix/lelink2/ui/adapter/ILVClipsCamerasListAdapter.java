/*
 * Shows one day of a camera's recorded clips in a RecyclerView, merged into time-range group rows,
 * with an optional row at the top and bottom that jumps to a neighbouring day. setMinuteGap must
 * run before setData, because grouping only happens once a gap is set. setData then finds the
 * neighbouring days in the per-day maps, splits the clip list on event-flag changes and on time
 * gaps, and re-keys each group as "start-end". When binding, the adapter subtracts the top row
 * from each position to get a group index, and it reports taps over the application bus.
 * selectRecord and getGroupByRecordIndex convert a flat clip index into a group index.
 */
package com.zalrerix.lelink2.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.entity.BusEvent;
import com.zalrerix.lelink2.clip.RecordInfo;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.DensityUtil;
import com.zalrerix.lelink2.util.DeviceUtil;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.view.scroll.ListScrollHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ILVClipsCamerasListAdapter extends RecyclerView.Adapter<ILVClipsCamerasListAdapter.DayPlaybackDataHolder> {

    /**
     * setData clears and refills this map in place, so the caller's map passed to the constructor
     * changes too. Rows appear in TreeMap key order, which is the string order of the final
     * "start-end" keys.
     */
    private TreeMap<String, ArrayList<RecordInfo>> groupedPlaybacks;
    /**
     * -1 means no gap has been chosen yet; while it stays -1, setData empties the groups instead
     * of building them.
     */
    private int minuteGap = -1;
    private RecyclerView recyclerView;
    private int viewMode;
    private int thumbWidth;
    private String firstDate;
    private String lastDate;
    private List<RecordInfo> items;
    /**
     * Holds one map per day. The first key of each map is read as a date string whose characters
     * 4–6 and 6–8 are the month and day. The day on display is the map that contains cameraKey.
     */
    private final ArrayList<Map<String, Integer>> playbackMaps;
    /**
     * Holds a group index, not an adapter position, so the top date row does not shift it; -1
     * means nothing is selected.
     */
    private int selectedIndex = -1;
    private String cloudAccount = "";
    private String cameraId = "";
    private ApiConfig.Operation operationMode;
    private String cameraKey;

    public ILVClipsCamerasListAdapter(TreeMap<String, ArrayList<RecordInfo>> groupedPlaybacks, ArrayList<Map<String, Integer>> playbackMaps, final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.playbackMaps = playbackMaps;
        this.groupedPlaybacks = groupedPlaybacks;
        this.cameraKey = null;
        initThumbWidth();
    }

    public ILVClipsCamerasListAdapter(TreeMap<String, ArrayList<RecordInfo>> groupedPlaybacks, ArrayList<Map<String, Integer>> playbackMaps, String cameraKey, final RecyclerView recyclerView) {
        this.playbackMaps = playbackMaps;
        this.recyclerView = recyclerView;
        this.groupedPlaybacks = groupedPlaybacks;
        this.cameraKey = cameraKey;
        initThumbWidth();
    }

    public void setCloudAccount(String cloudAccount) {
        this.cloudAccount = cloudAccount;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setOperationMode(ApiConfig.Operation operationMode) {
        this.operationMode = operationMode;
    }

    private void initThumbWidth() {
        this.thumbWidth = DensityUtil.getThumbWidth();
    }


    /**
     * Maps a time mode to the largest gap, in minutes, between consecutive clips that may still
     * share a group: 1→10, 2→5, 4→2, 5→1, and any other value, including 3, gives 3. This only
     * stores the gap and redraws; the groups are rebuilt on the next setData call.
     */
    public void setMinuteGap(int timeMode) {
        int gap = 3;
        switch (timeMode) {
            case 1:
                gap = 10;
                break;
            case 2:
                gap = 5;
                break;
            case 4:
                gap = 2;
                break;
            case 5:
                gap = 1;
                break;
        }
        this.minuteGap = gap;
        notifyDataSetChanged();
    }


    @Override
    public DayPlaybackDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LogUtil.error("ILVClipsCamerasListAdapter", "onCreateViewHolder");

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        if (DeviceUtil.isSupported()) {
            ListScrollHelper.setUp(recyclerView, 1);
        }

        // View type 0 is the top date row, 1 is a group row and 2 is the bottom date row, as
        // returned by getItemViewType.
        if (viewType == 1) {
            view = inflater.inflate(R.layout.video_playback_item, parent, false);
        } else if (viewType == 0) {
            view = inflater.inflate(R.layout.video_playback_footer, parent, false);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.video_playback_header, parent, false);
        } else {
            view = null;
        }

        return new DayPlaybackDataHolder(view);
    }

    @Override
    public void onBindViewHolder(DayPlaybackDataHolder holder, final int position) {
        LogUtil.error("ILVClipsCamerasListAdapter", "onCreateViewHolder");
        if (holder.getItemViewType() == 0) {
            // Integer.parseInt drops a leading zero, so a month of "03" displays as 3 followed by
            // 月.
            holder.timeText.setText(Integer.parseInt(firstDate.substring(4, 6))
                    + "月" + Integer.parseInt(firstDate.substring(6, 8)) + "日");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subscribers recognise this event by its key R.id.timeShow and read the date
                    // to load from getValue. setValue does nothing.
                    FApplication.getBus().post(new Map.Entry() {
                        @Override
                        public Object getKey() {
                            return R.id.timeShow;
                        }

                        @Override
                        public Object getValue() {
                            return firstDate;
                        }

                        @Override
                        public Object setValue(Object value) {
                            return null;
                        }
                    });
                    LogUtil.error("ILVClipsCamerasListAdapter", "date header click:");
                }
            });
        } else if (holder.getItemViewType() == 1) {
            // When firstDate is set, position 0 is the date row, so the group index is position
            // minus one; for example, position 3 maps to group 2.
            final int clickIndex = firstDate != null ? position - 1 : position;
            // Turns the TreeMap entries into an array in key order on every bind, so that the
            // group index can be used as an array index.
            final Map.Entry<String, ArrayList<RecordInfo>> entry = groupedPlaybacks.entrySet().toArray(new Map.Entry[0])[clickIndex];
            holder.countPlaybacks.setText(entry.getValue().size() + "段");
            holder.timeRange.setText(entry.getKey());
            // The event marker reflects only the first clip. setData sorts each group by start
            // time, so this is the earliest clip.
            holder.moveMark.setVisibility(CommonUtils.isNotEmpty(entry.getValue().get(0).getEventId()) ? View.VISIBLE : View.GONE);
            if (entry.getValue().size() > 0) {
                // In cloud mode with an account set, the thumbnail comes from the storage service,
                // keyed by cameraId and the first clip's event id. Otherwise it comes from the
                // clip's own image path. Both use the default camera drawable as placeholder and
                // on error.
                if (CommonUtils.isNotEmpty(cloudAccount) && operationMode == ApiConfig.Operation.OPERATION_CLOUD) {
                    String url = String.format("https://storage.example:443/v1/storage/getthumb?camera_id=%s&img_id=%s", cameraId, entry.getValue().get(0).getEventId());
                    LogUtil.error("ILVClipsCamerasListAdapter", "new cloud image: url:" + url);
                    Glide.with(holder.itemView.getContext()).load(url).error(R.drawable.camera_default).placeholder(R.drawable.camera_default).into(holder.playBack);
                } else {

                    String url = entry.getValue().get(0).getImgPath();
                    LogUtil.error("ILVClipsCamerasListAdapter", "image: url:" + url);
                    Glide.with(holder.itemView.getContext()).load(url).error(R.drawable.camera_default).placeholder(R.drawable.camera_default).into(holder.playBack);
                }

            }
            // Selection is stored as a group index, so it is compared with clickIndex rather than
            // with position. The tag mirrors the same state as a Boolean.
            holder.itemView.setSelected(selectedIndex == clickIndex);
            holder.itemView.setTag(selectedIndex == clickIndex);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.error("ILVClipsCamerasListAdapter", "itemView:onClick");
                    // While the player screen is alive, tapping a different group selects it and
                    // posts its earliest clip for playback, and the full redraw then moves the
                    // highlight. Tapping the selected group again posts R.id.nav_records instead.
                    if (LVZebraPlayerActivity.activityAlive) {
                        if (selectedIndex != clickIndex) {
                            LogUtil.error("ILVClipsCamerasListAdapter", "itemView:not same onClick");
                            selectedIndex = clickIndex;
                            FApplication.getBus().post(entry.getValue().get(0));
                            notifyDataSetChanged();
                        } else {
                            LogUtil.error("ILVClipsCamerasListAdapter", "itemView:same onClick");
                            FApplication.getBus().post(R.id.nav_records);
                        }

                    } else {
                        // Otherwise the RecyclerView's tag is expected to hold a View whose click
                        // handler accepts a Pair of cameraKey and clip. When no such view is set,
                        // the tap only logs.
                        Object old = recyclerView.getTag();
                        if (old == null) {
                            LogUtil.error("ILVClipsCamerasListAdapter", "itemView:recyclerView.getTag():null");
                        } else {
                            LogUtil.error("ILVClipsCamerasListAdapter", "itemView:not null");
                            // Temporarily swap the tagged view's tag to pass the selected clip to its click handler
                            View view = (View) old;
                            Object tag = view.getTag();
                            view.setTag(new Pair<>(cameraKey, entry.getValue().get(0)));
                            // Posted before callOnClick, so subscribers receive it before that
                            // view's handler runs.
                            FApplication.getBus().post(LVCamerasListAdapter.gotoPlayerDoneAction);
                            view.callOnClick();
                            // Restored right after the synchronous click, so the view's original
                            // tag is back once the handler returns.
                            view.setTag(tag);
                        }
                    }

                }
            });

        } else if (holder.getItemViewType() == 2) {
            // Same format as the top row: characters 4–6 and 6–8 of lastDate become the month and
            // day.
            holder.timeText.setText(Integer.parseInt(lastDate.substring(4, 6))
                    + "月" + Integer.parseInt(lastDate.substring(6, 8)) + "日");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FApplication.getBus().post(new Map.Entry() {
                        @Override
                        public Object getKey() {
                            return R.id.timeShow;
                        }

                        @Override
                        public Object getValue() {
                            return lastDate;
                        }

                        @Override
                        public Object setValue(Object value) {
                            return null;
                        }
                    });
                    LogUtil.error("ILVClipsCamerasListAdapter", "date footer click:");
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // For example, with both dates set and 3 groups, position 0 is the top row, positions 1–3
        // are groups and position 4 is the bottom row.
        if (position == 0 && firstDate != null) {
            return 0;
        } else if (position == getItemCount() - 1 && lastDate != null) {
            return 2;
        }
        return 1;

    }

    public int getGroupCount() {
        return groupedPlaybacks == null ? 0 : groupedPlaybacks.size();
    }

    @Override
    public int getItemCount() {
        // Each neighbouring date adds one row to the group count, so 3 groups with both dates set
        // give 5 rows.
        return (firstDate == null ? 0 : 1) + (lastDate == null ? 0 : 1) + (groupedPlaybacks != null ? groupedPlaybacks.size() : 0);
    }


    /**
     * Adds up the clip counts of all groups in key order.
     */
    public int getRecordCount() {
        int result = 0;
        for (String s : groupedPlaybacks.keySet()) {
            result += groupedPlaybacks.get(s).size();
        }
        return result;
    }

    public Map.Entry<String, ArrayList<RecordInfo>>
    getGroupByRecordIndex(int index) {

        // Keeps a running clip total over the groups in key order and stops at the first group
        // whose total reaches index. For example, with sizes 2 and 3 and index 3, the totals are 2
        // and then 5; 5-1>=3, so the result is group 1. It returns null once index is past the
        // last clip.
        if (getRecordCount() >= index + 1) {
            int listIndex = -1;
            int selectedStart = 0;

            for (String s : groupedPlaybacks.keySet()) {
                listIndex++;
                selectedStart += groupedPlaybacks.get(s).size();

                if (selectedStart - 1 >= index) {
                    break;

                }
            }
            return groupedPlaybacks.entrySet().toArray(new Map.Entry[0])[listIndex];
        }
        return null;
    }

    public void selectRecord(int index) {
        LogUtil.error("ILVClipsCamerasListAdapter", "index:" + index);
        // Walks the groups the same way, but counts listIndex up after the check, so it starts at
        // 0. An index past the last clip leaves listIndex equal to the group count. The scroll
        // target adds one when the top date row exists.
        if (index != -1) {
            int listIndex = 0;
            int selectedStart = 0;
            for (String s : groupedPlaybacks.keySet()) {
                selectedStart += groupedPlaybacks.get(s).size();

                if (selectedStart - 1 >= index) {
                    break;
                }
                listIndex++;
            }
            this.selectedIndex = listIndex;
            recyclerView.scrollToPosition(firstDate != null ? listIndex + 1 : listIndex);
            notifyDataSetChanged();
        } else {
            this.selectedIndex = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns true when there are clips, or when at least one neighbouring-day row can be shown.
     * It returns false when grouping is skipped.
     */
    public boolean setData(List<RecordInfo> dataList,
                     ArrayList<Map<String, Integer>> playbackMaps,
                     String cameraKey) {
        boolean newData = false;

        this.items = dataList;
        this.lastDate = null;
        this.firstDate = null;
        this.cameraKey = cameraKey;

        // playbackMaps is final, so new maps are copied into it rather than swapped in. A null
        // argument leaves the list empty.
        this.playbackMaps.clear();
        if (playbackMaps != null) {
            this.playbackMaps.addAll(playbackMaps);
        }

        // The map found after the current day supplies lastDate and the one before supplies
        // firstDate. Neither date is set when cameraKey is missing or the day sits at that end of
        // the list.
        for (int i = 0; i < this.playbackMaps.size(); i++) {
            Map<String, Integer> item = this.playbackMaps.get(i);
            if (item.keySet().contains(cameraKey)) {
                // last day
                if (i < this.playbackMaps.size() - 1) {
                    this.lastDate = this.playbackMaps.get(i + 1).keySet().toArray(new String[0])[0];
                }
                // first day
                if (i > 0) {
                    this.firstDate = this.playbackMaps.get(i - 1).keySet().toArray(new String[0])[0];
                }
                break;
            }
        }

        if (minuteGap != -1 && dataList != null) {
            groupedPlaybacks.clear();
            // Counting from 1000 gives four-digit keys, so the TreeMap keeps the temporary groups
            // in creation order up to key 9999.
            int intervalIndex = 1000;
            String map = null;
            RecordInfo old = null;

            Boolean isMove = null;
            // With minuteGap 3 the limit is 180000 ms. Two event-free clips whose starts are 4
            // minutes apart land in separate groups, while 2 minutes apart share one. The first
            // clip always opens a group because isMove is still null.
            for (RecordInfo playback : dataList) {
                // Start a new group when the move flag changes or the gap to the previous clip exceeds the limit
                if (isMove == null || ((CommonUtils.isNotEmpty(playback.getEventId()) != isMove) || (CommonUtils.isNotEmpty(playback.getEventId()) == isMove && (60 * 1000 * minuteGap) < Math.abs(playback.getStartDate().getTime() - old.getStartDate().getTime())))) {
                    map = intervalIndex + "";
                    intervalIndex++;
                    LogUtil.debug("playback", "movemark:" + isMove + "id:" + playback.getEventId() + " duration:" + (old == null ? "null" : Math.abs(playback.getStartDate().getTime() - old.getStartDate().getTime())) + " time:" + minuteGap);
                    this.groupedPlaybacks.put(map, new ArrayList<RecordInfo>());
                }
                this.groupedPlaybacks.get(map).add(playback);
                isMove = !TextUtils.isEmpty(playback.getEventId());
                old = playback;

            }

            // Re-key each group by its "start-end" time range
            Set<String> keepBUilding = new HashSet<>();
            // The loop below removes and inserts keys, so it walks a copy of the temporary keys.
            keepBUilding.addAll(this.groupedPlaybacks.keySet());
            for (String s : keepBUilding) {
                ArrayList<RecordInfo> recordInfos = this.groupedPlaybacks.get(s);
                Date min = null;
                String minTime = null;
                String maxTime = null;
                Date max = null;


                // maxTime is the latest start time, not the end of that clip, so a group with a
                // single clip is keyed "t-t".
                for (RecordInfo playback : recordInfos) {
                    if (min == null || playback.getStartDate().before(min)) {
                        min = playback.getStartDate();
                        minTime = playback.getStartTimeText();
                    }
                    if (max == null || playback.getStartDate().after(max)) {
                        max = playback.getStartDate();
                        maxTime = playback.getStartTimeText();
                    }
                }

                // An earlier group that was already re-keyed to the same range text has its clips
                // appended here, before the put below replaces that entry.
                ArrayList<RecordInfo> same = this.groupedPlaybacks.get(minTime + "-" + maxTime);
                if (same != null) {
                    recordInfos.addAll(same);
                }
                // Sorting ascending puts the earliest clip at index 0. Binding uses that clip for
                // the thumbnail and event marker, and taps send it.
                Collections.sort(recordInfos, new Comparator<RecordInfo>() {
                    @Override
                    public int compare(RecordInfo o1, RecordInfo o2) {
                        return o1.getStartDate().compareTo(o2.getStartDate());
                    }
                });
                // If two groups produce the same range text, the second put replaces the first with
                // the combined clips, so one group remains.
                this.groupedPlaybacks.remove(s);
                this.groupedPlaybacks.put(minTime + "-" + maxTime, recordInfos);

            }
            notifyDataSetChanged();
            // Pulling is disabled whenever a previous-day top row exists and enabled otherwise.
            if (firstDate != null) {
                FApplication.getBus().post(new BusEvent("pullable_enabled", false));
            } else {
                FApplication.getBus().post(new BusEvent("pullable_enabled", true));
            }
            // The second clause reduces to "firstDate or lastDate is set", so an empty day still
            // counts as new data if a neighbouring day can be reached.
            newData = getRecordCount() > 0 || (getRecordCount() == 0 && (lastDate != null || firstDate != null));
        } else {
            // firstDate and lastDate were already computed above, so the date rows can still show
            // here while no group rows do.
            groupedPlaybacks.clear();
            notifyDataSetChanged();
        }

        return newData;
    }


    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }


    /**
     * Serves all three row layouts. The date rows use timeText, and the group rows use playBack,
     * timeRange, moveMark and countPlaybacks; every field is optional.
     */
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

        @Nullable
        @BindView(R.id.time_text)
        TextView timeText;

        @Nullable
        @BindView(R.id.time_arrow)
        ImageView timeArrow;

        @Nullable
        @BindView(R.id.time_tip)
        TextView timeTip;


        public DayPlaybackDataHolder(View view) {
            super(view);
            // Fills the annotated fields from the view through the matching _ViewBinding class.
            ButterKnife.bind(this, view);
        }
    }

}
