/*
 * Shows an intro image and a done button. When the fragment is given the argument "inabout" as
 * true, the button is hidden and its handler returns early. Otherwise a tap stores count = 1 in
 * SettingsPrefs, opens LVLoginActivity and finishes the current activity.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.BaseFragment;
import com.zalrerix.lelink2.login.LVLoginActivity;
import com.zalrerix.lelink2.util.SettingsPrefs;

public class IntroFragment extends BaseFragment {
    @BindView(R.id.done_btn)
    Button done;

    @BindView(R.id.image_view)
    ImageView imageView;

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // skipMemoryCache keeps the intro drawable out of Glide's memory cache, and crossFade
        // fades it in once it has loaded.
        Glide.with(this)
                .load(R.drawable.intro3)
                .skipMemoryCache(true)
                .fitCenter()
                .crossFade()
                .into(imageView);

        // Missing arguments, or a missing "inabout" key, count as false, so the button stays
        // visible.
        if (getArguments() != null) {
            boolean inabout = getArguments().getBoolean("inabout", false);
            if (inabout) {
                done.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @OnClick(R.id.done_btn)
    void onClickDone() {

        if (getArguments() != null) {
            // Checked again here, so the handler does nothing in about mode even if the button is
            // reached.
            boolean inabout = getArguments().getBoolean("inabout", false);
            if (inabout) {
                return;
            }
        }

        // The count preference is written before the login screen starts.
        SettingsPrefs.putInt("count", 1);

        getActivity().startActivity(new Intent(getContext(), LVLoginActivity.class));
        // Finishing the activity means Back from the login screen does not return to the intro.
        getActivity().finish();

    }

    @Override
    public int getLayoutId() {
        return R.layout.intro_done;
    }
}
