package com.zalrerix.lelink2.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.DefaultBaseView;

public class KnownFragment extends DefaultBaseView {

    @BindView(R.id.image_tip)
    ImageView imageView;

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The arguments must be non-null, or this throws; -1 means no image was given, and the
        // layout's own image is left in place.
        if (getArguments().getInt("image_tip_source", -1) != -1) {
            Glide.with(getActivity())
                    .load(getArguments().getInt("image_tip_source", -1))
                    .into(imageView);
        }
    }

    @OnClick(R.id.iknow_tv)
    public void onClickIKnow(View view) {
        getActivity().finish();
    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onStop2() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.known_tip;
    }

    @Override
    public boolean isActive() {

        // Each call finishes the host activity before returning true.
        getActivity().finish();
        return true;
    }
}
