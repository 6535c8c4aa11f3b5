/*
 * Shows a list of day cells, one for each map in the days list, where each map's key is a date
 * string that starts with yyyyMMdd digits. setData supplies the list and triggers a full rebind,
 * and setRecyclerView must be called before selection changes can reach on-screen views.
 * bindDayItem labels each cell and marks the cell at selectedPosition as selected. A click moves
 * the selection, then posts the chosen key and a close signal through FApplication. Binding,
 * clicks and setSelectedPosition all share the selected index.
 */
package com.zalrerix.lelink2.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class LVTimeGridListAdapter extends RecyclerView.Adapter {
    /**
     * Null until setData runs; getItemCount then reports zero, so bindDayItem is not reached
     * without data.
     */
    private ArrayList<Map<String, Integer>> days = null;

    private ApiConfig.Operation callback;
    /**
     * Adapter index of the highlighted cell; starts at the first cell.
     */
    private int selectedPosition = 0;

    private RecyclerView recyclerView;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDayItem((DayItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayItemHolder(parent, viewType);
    }

    public void setData(ArrayList<Map<String, Integer>> data, ApiConfig.Operation operation) {
        this.days = data;
        this.callback = operation;
        notifyDataSetChanged();
    }

    /**
     * Takes -1 to clear the highlight on the child at the current index, or a non-negative index
     * to move it; other negative values do nothing. When the index changes, the old and new
     * children lose and gain the selected flag directly, then the list scrolls to the new index. A
     * full rebind follows either way, so bindDayItem re-applies the flag to every bound cell.
     * Without a RecyclerView, only selectedPosition is updated and nothing is redrawn.
     */
    public void setSelectedPosition(final int position) {
        if (position == -1) { // reset position
            if (recyclerView != null && recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().getChildAt(selectedPosition) != null) {
                recyclerView.getLayoutManager().getChildAt(selectedPosition).setSelected(false);
                notifyDataSetChanged();
            }
        }
        if (position >= 0) {
            // Captured before the field is overwritten so the previously highlighted child can
            // still be found.
            final int oldPosition = selectedPosition;
            this.selectedPosition = position;

            if (recyclerView != null) {
                if (oldPosition != position ) {
                    View oldPositionView = recyclerView.getLayoutManager().getChildAt(oldPosition);
                    if (oldPositionView != null) {
                        oldPositionView.setSelected(false);
                    }

                    View newPositionView = recyclerView.getLayoutManager().getChildAt(position);
                    if (newPositionView != null) {
                        newPositionView.setSelected(true);
                    }
                    selectedPosition = position;
                    LogUtil.error("LVTimeGridListAdapter", "position:" + position);


                    recyclerView.smoothScrollToPosition(position);
                }

                notifyDataSetChanged();

            }
        }
    }

    public DayItemViewHolder createDayItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.day_item, null);
        return new DayItemViewHolder(view);
    }

    public static final Object closeTag = "timegrid_close";

    public void bindDayItem(DayItemViewHolder holder, final int position) {
        TextView textView = holder.timeTextView;
        String day = "";

        // Takes the key of this position's map; if a map has several entries, the last one
        // iterated wins, and an empty map leaves day empty.
        Map<String, Integer> childMap = days.get(position);
        for (Map.Entry<String, Integer> entry : childMap.entrySet()) {
            day = entry.getKey();
            int currentSupportCount = entry.getValue();
        }

        // Today's date in the same yyyyMMdd form as the start of the keys, using the device's
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String today = sdf.format(new Date(System.currentTimeMillis()));


        String showText = "";

        // Only the first two positions can get a relative label: position 0 gets the today label
        // when its key contains today's date, and position 1 gets the yesterday label when its key
        // contains the date from 86400000 ms (24 hours) earlier.
        if(position == 0) {
            if(day.contains(today)) {
                showText = "今天";
            }
        } else if (position == 1){
            String dateString = sdf.format(new Date(System.currentTimeMillis() - 86400000L));
            if(day.contains(dateString)) {
                showText = "昨天";
            }
        }

        // Any other case shows characters 4-5 and 6-7 joined by a dot, which are the month and day
        // digits of the yyyyMMdd prefix; keys shorter than 8 characters, including the empty key,
        // throw StringIndexOutOfBoundsException here.
        if (showText == null || showText.isEmpty()) {
            showText = day.substring(4, 6) + "." + day.substring(6, 8);;
        }



        // This is how selection spreads: setSelectedPosition ends with notifyDataSetChanged, and
        // this line sets or clears the flag on each bound cell.
        if (selectedPosition == position) {
            holder.timeTextView.setSelected(true);
        } else {
            holder.timeTextView.setSelected(false);
        }

        textView.setText(showText);

        // Copied into a final local so the anonymous listener can read it.
        final String capturedKey = day;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
                // A hand-written Map.Entry whose key is R.id.timeShow and whose value is the day
                // key; setValue ignores its argument and returns null. It is posted before
                // closeTag.
                FApplication.getInstance().post(new Map.Entry<Object, Object>() {
                    @Override
                    public Object getKey() {
                        return R.id.timeShow;
                    }

                    @Override
                    public Object getValue() {
                        return capturedKey;
                    }

                    @Override
                    public Object setValue(Object object) {
                        return null;
                    }
                });

                FApplication.getInstance().post(LVTimeGridListAdapter.closeTag);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero.
        if (days == null || days.size() <= 0)
            return 0;
        else
            return days.size();
    }

    /**
     * Needed by setSelectedPosition to update child views and scroll.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Inner (non-static) holder; ButterKnife.bind fills timeTextView through the generated binding
     * class.
     */
    public class DayItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.textView)
        TextView timeTextView;

        public DayItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
