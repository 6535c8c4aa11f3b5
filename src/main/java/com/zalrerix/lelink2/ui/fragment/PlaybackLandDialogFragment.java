/*
 * Shows a dialog that lists recorded clips, grouped by map key, in a vertical RecyclerView. The
 * host hands over the clip map and mode with setClips before the view is built, since initData
 * builds the adapter from them. A layout manager and an adapter are created only when the
 * RecyclerView has none, so a later setClips does not replace a list that is already set. An
 * optional VisibilityListener is told when the panel is shown, before the dialog is added, and
 * when it is dismissed, before the base dismiss handling runs.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.BaseDialogFragment2;
import com.zalrerix.lelink2.clip.RecordInfo;
import com.zalrerix.lelink2.ui.adapter.ILVClipsLandCamerasListAdapter;

import java.util.ArrayList;
import java.util.Map;

public class PlaybackLandDialogFragment extends BaseDialogFragment2 {
    /**
     * Callbacks for the host on show and on dismiss; both calls are skipped while no listener is
     * set.
     */
    public interface VisibilityListener {
        void onShown();
        void onDismissed();
    }

    private int mode;
    private Map<String, ArrayList<RecordInfo>> cameras;

    private VisibilityListener listener;

    /** The clip groups to list and the index of the one playing, given by the host before it shows the panel. */
    public void setClips(Map<String, ArrayList<RecordInfo>> cameras, int mode) {
        this.cameras = cameras;
        this.mode = mode;
    }

    @BindView(R.id.playback_land_recyclerview)
    RecyclerView recyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.playback_right;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (recyclerView.getLayoutManager() == null) {
            LinearLayoutManager lm = new LinearLayoutManager(getContext());
            lm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(lm);
        }
        if (recyclerView.getAdapter() == null) {
            ILVClipsLandCamerasListAdapter adapter =
                    new ILVClipsLandCamerasListAdapter(cameras, recyclerView, mode);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismissed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (listener != null) {
            listener.onShown();
        }
        super.show(manager, tag);
    }
}
