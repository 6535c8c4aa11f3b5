/*
 * Full-screen translucent dialog that shows time choices in a five-column RecyclerView grid. The
 * adapter comes from outside through setAdapter and must be set before the view is built. initData
 * adds a GridLayoutManager and the adapter only where the recycler has none yet, and gives the
 * recycler to the adapter. Dismissing posts FragmentEvent.DESTROY on the app event bus.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.BaseDialogFragment;
import com.zalrerix.lelink2.base.BaseDialogFragment2;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.ui.adapter.LVTimeGridListAdapter;
import com.trello.rxlifecycle.FragmentEvent;

public class TimeSelectDialogFragment extends BaseDialogFragment2 {
    @BindView(R.id.selected_time_textview)
    TextView timeSelected;
    @BindView(R.id.time_change_recycler)
    RecyclerView timeChangeRecycler;

    public static TimeSelectDialogFragment newInstance(Bundle bundle, BaseDialogFragment.Callback callback)
    {
        TimeSelectDialogFragment fragment = new TimeSelectDialogFragment();
        // The style is set before the dialog is created so that it takes effect.
        fragment.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        fragment.setArguments(bundle);
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted on every dismiss, after the base handling.
        FApplication.getEventBus().post(FragmentEvent.DESTROY);
    }

    @Override
    public int getLayoutId() {
        return R.layout.time_select;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Guarded so that running initData again on the same view keeps the existing layout
        // manager and adapter.
        if (timeChangeRecycler.getLayoutManager() == null) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
            timeChangeRecycler.setLayoutManager(gridLayoutManager);
        }
        if (timeChangeRecycler.getAdapter() == null && adapter != null) {
            // setAdapter must be called before this runs. When the fragment is recreated by the
            // system without it, the grid is left empty.
            timeChangeRecycler.setAdapter(adapter);
            adapter.setRecyclerView(timeChangeRecycler);
        }
    }

    /**
     * Kept only in this field and never put in saved state.
     */
    private LVTimeGridListAdapter adapter;

    public void setAdapter(LVTimeGridListAdapter newAdapter) {
        adapter = newAdapter;
    }

    public LVTimeGridListAdapter getAdapter() {
        return adapter;
    }
}
