/*
 * Lists the recordings of one day entry as thumbnail cells with start times, tracking one selected
 * index. The constructor and updateData both go through selectItem, which finds the index of a
 * RecordInfo in the entry's list, flips the selected flags on the affected child views and scrolls
 * there. Binding then re-applies the flag from selectedIndex. A click posts the clicked RecordInfo
 * and then closeTag through FApplication, without changing the selection.
 */
package com.zalrerix.lelink2.ui.adapter;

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

public class RecordNavAdapter extends RecyclerView.Adapter {
    private final RecyclerView recyclerView;
    /**
     * The entry's value list holds the rows; a null entry means an empty list.
     */
    private Map.Entry<String, ArrayList<RecordInfo>> dayEntry;
    /**
     * -1 means nothing is selected; indexOf also gives -1 when selectItem's record is not in the
     * list.
     */
    private int selectedIndex = -1;
    int itemWidth;
    int itemHeight;

    private boolean selectionEnabled = true;


    public RecordNavAdapter(Map.Entry<String, ArrayList<RecordInfo>> entry, RecyclerView recyclerView, RecordInfo firstRecordInfo) {
        this.dayEntry = entry;
        this.recyclerView = recyclerView;
        // Runs before the size fields are set; the RecyclerView must already have a layout manager
        // whenever the record's index differs from -1.
        selectItem(firstRecordInfo);

        // 160 is passed through CommonUtils.pxToDp, and the height keeps a 16:9 ratio with integer
        // division: a width of 100 gives 900 / 16 = 56.
        itemWidth = CommonUtils.pxToDp(recyclerView.getContext(), 160.0F);
        itemHeight = itemWidth * 9 / 16;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlaybackHolder(parent, viewType);
    }

    public PlaybackDataHolder createPlaybackHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playback_item_layout, parent, false);
        // When DeviceUtil.isSupported() is true, ListScrollHelper.setUp is applied to the list
        // each time a holder is created.
        if (DeviceUtil.isSupported()) {
            ListScrollHelper.setUp(recyclerView, 0);
        }
        return new PlaybackDataHolder(view);
    }

    /**
     * Matches with indexOf, so it uses RecordInfo.equals and the first match wins. Does nothing
     * with a null entry or when the index is unchanged.
     */
    public void selectItem(RecordInfo playBackItemBean) {
        if (dayEntry == null) {
            return;
        }

        int position = dayEntry.getValue().indexOf(playBackItemBean);
        if (selectedIndex != position) {
            View oldPositionView = recyclerView.getLayoutManager().getChildAt(selectedIndex);
            if (oldPositionView != null) {
                oldPositionView.setSelected(false);
            }

            View newPositionView = recyclerView.getLayoutManager().getChildAt(position);
            if (newPositionView != null) {
                newPositionView.setSelected(true);
            }
            selectedIndex = position;

            recyclerView.smoothScrollToPosition(position);
        }

    }

    public void updateData(Map.Entry<String, ArrayList<RecordInfo>> stringArrayListEntry, RecordInfo recordInfo) {
        this.dayEntry = stringArrayListEntry;
        // The selection is set before the rebind so bindPlaybackHolder sees the new selectedIndex.
        selectItem(recordInfo);
        notifyDataSetChanged();

    }


    public static final Object closeTag = "navrecord_close";

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPlaybackHolder((PlaybackDataHolder) holder, position);
    }

    public void bindPlaybackHolder(final PlaybackDataHolder holder, int position) {
        final RecordInfo playBackItemBean = dayEntry.getValue().get(position);
        holder.startTime.setText(playBackItemBean.getStartTimeText());

        holder.itemView.setSelected(selectedIndex == position);



        // load thumbnail
        Glide.with(holder.itemView.getContext()).load(playBackItemBean.getImgPath()).error(R.drawable.camera_default).placeholder(R.drawable.camera_default).into(holder.playBack);

        // Posts the record before closeTag; selectedIndex is left as it was.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FApplication.getInstance().post(playBackItemBean);
                FApplication.getInstance().post(closeTag);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dayEntry == null ? 0 : dayEntry.getValue().size();
    }

    /**
     * Inner holder whose startTime and playBack fields are filled by ButterKnife through the
     * generated binding.
     */
    public class PlaybackDataHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.time_text)
        TextView startTime;
        @BindView(R.id.thumb_playback)
        ImageView playBack;

        public PlaybackDataHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
