/*
 * A dialog that lists one day's recorded clips in a sectioned RecyclerView, with the day from the
 * "selected_day" argument shown as its title text. The host must call setClipsByDay before the
 * view is created, because onCreateView passes that map and the "selected_fragment" argument to
 * TimelineClipsAdapter. After each scroll, updateDayHeader gives every laid-out header a gray dot.
 * It then gives a red dot to the header of the section that holds the first visible item.
 * Dismissing the dialog posts FragmentEvent.DESTROY on the application bus.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.BaseDialogFragment2;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.clip.RecordInfo;
import com.zalrerix.lelink2.ui.adapter.TimelineClipsAdapter;
import com.zalrerix.lelink2.util.LogUtil;
import com.tonicartos.superslim.LayoutManager;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.ArrayList;
import java.util.Map;

public class DayTimeLineListDialogFragment extends BaseDialogFragment2 {
    @BindView(R.id.timeline_recycler)
    RecyclerView recyclerView;

    @BindView(R.id.timeline_timerange)
    TextView timeSelected;

    private Map<String, ArrayList<RecordInfo>> clipsByDay;

    private TimelineClipsAdapter adapter;

    /** The day's clip groups by start time ("HH:mm..."), given by the host before it shows the dialog. */
    public void setClipsByDay(Map<String, ArrayList<RecordInfo>> clipsByDay) {
        this.clipsByDay = clipsByDay;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View layoutView = super.onCreateView(inflater, container, savedInstanceState);
        if (recyclerView.getLayoutManager() == null) {
            LayoutManager llm = new LayoutManager(getContext());
            llm.setAutoMeasureEnabled(true);
            llm.setSmoothScrollEnabled(true);
            recyclerView.setLayoutManager(llm);
        }
        if (recyclerView.getAdapter() == null) {
            // Defaults to -1 when the argument is absent, and is passed to the adapter unchanged.
            int type = getArguments().getInt("selected_fragment", -1);
            recyclerView.setAdapter(new TimelineClipsAdapter(clipsByDay, type, recyclerView));
        }

        // View.OnScrollChangeListener exists only from API 23. Older devices use RecyclerView's
        // own scroll listener, and both paths call updateDayHeader after scrolling.
        if (Build.VERSION.SDK_INT >= 23) {
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    updateDayHeader();
                }
            });
        } else {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    updateDayHeader();
                }
            });
        }
        return layoutView;
    }

    private void updateDayHeader() {
        LayoutManager llm = (LayoutManager) recyclerView.getLayoutManager();
        // First pass: every header holder that is laid out gets the gray dot, which clears the red
        // dot from the previous header. Positions with no holder, and rows with no headerText, are
        // skipped.
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            TimelineClipsAdapter.DayPlaybackDataHolder holder = (TimelineClipsAdapter.DayPlaybackDataHolder) recyclerView.findViewHolderForLayoutPosition(i);
            if (holder != null && holder.headerText != null) {
                Drawable gray_dot = holder.itemView.getResources().getDrawable(R.drawable.gray_dot);
                // setCompoundDrawables draws a drawable only within its bounds, so the bounds are
                // set to its minimum size.
                gray_dot.setBounds(0, 0, gray_dot.getMinimumWidth(), gray_dot.getMinimumHeight());
                holder.headerText.setCompoundDrawables(null, null, gray_dot, null);
            }
        }
        int fpos = llm.findFirstVisibleItemPosition();
        LogUtil.warn("header", "first visible pos = data postion" + fpos);
        // The adapter maps the first visible item position to the position of its section header.
        int headerPos = ((TimelineClipsAdapter) recyclerView.getAdapter()).findHeaderPosition(fpos);
        LogUtil.warn("header", "header pos " + headerPos);
        TimelineClipsAdapter.DayPlaybackDataHolder holder = (TimelineClipsAdapter.DayPlaybackDataHolder) recyclerView.findViewHolderForLayoutPosition(headerPos);
        // If that header is scrolled off and has no holder, nothing is marked red.
        if (holder == null) {
            return;
        }
        Drawable red_dot = holder.itemView.getResources().getDrawable(R.drawable.red_dot);
        Drawable gray_dot = holder.itemView.getResources().getDrawable(R.drawable.gray_dot);
        // The offset is half the width difference. A 20px red dot and a 12px gray dot give (20 -
        // 12) / 2 = 4, so the red bounds run from 4 to 24.
        int relativeOffX = (red_dot.getMinimumWidth() - gray_dot.getMinimumWidth()) / 2;
        red_dot.setBounds(relativeOffX, 0, relativeOffX + red_dot.getMinimumWidth(), red_dot.getMinimumHeight());
        holder.headerText.setCompoundDrawables(null, null, red_dot, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.day_timeline_videos;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle argument) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The lifecycle constant is posted as a bus event, so other bus subscribers can react when
        // the dialog closes.
        FApplication.getBus().post(FragmentEvent.DESTROY);
    }

    @Override
    public void onResume() {
        // The title is set from the argument on every resume.
        String time = getArguments().getString("selected_day");
        timeSelected.setText(time);
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
            updateDayHeader();
        }
        super.onResume();
    }
}
