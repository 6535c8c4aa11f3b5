/*
 * Shows one image in a fragment: the drawable whose int id is given to newInstance as the pattern
 * argument and loaded into the bound ImageView.
 */
package com.zalrerix.lelink2.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.BaseFragment;

public class ImageFragment extends BaseFragment {

    @BindView(R.id.image_view)
    ImageView imageView;
    private int pattern;
    public static ImageFragment newInstance(int pattern) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt("pattern", pattern);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            // pattern stays 0 without arguments, and getInt also gives 0 when the key is absent.
            pattern= getArguments().getInt("pattern");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_image;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        // Glide takes the int as a resource id, skips its memory cache, scales the image to fit
        // inside the ImageView and cross-fades it in; imageView must already be bound by
        // super.onCreateView.
        if(view != null ) {
            //glide
            Glide.with(this).load(pattern).skipMemoryCache(true).fitCenter().crossFade().into(imageView);
        }
        return view;

    }
}
