// Stand-in for the SuperSLiM LayoutManager (not served): lays the sections' headers and items out in one vertical list.
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LayoutManager extends LinearLayoutManager {

    private boolean mSmoothScrollEnabled = true;

    public LayoutManager(Context context) {
        super(context);
    }

    public void setSmoothScrollEnabled(boolean enabled) {
        mSmoothScrollEnabled = enabled;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (mSmoothScrollEnabled) {
            super.smoothScrollToPosition(recyclerView, state, position);
        } else {
            scrollToPosition(position);
        }
    }
}
