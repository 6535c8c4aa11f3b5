/*
 * Shows a three-page welcome pager: two image pages and an IntroFragment last, with a circle
 * indicator under it. The boolean extra "inabout" decides whether a close button is shown that
 * ends the activity. The same flag is passed to IntroFragment in its arguments. The fragment must
 * exist before the pager adapter is built, because the adapter's field initializer reads it.
 */
package com.zalrerix.lelink2.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.InjectableActivity;
import com.zalrerix.lelink2.ui.fragment.ImageFragment;
import com.zalrerix.lelink2.ui.fragment.IntroFragment;

import me.relex.circleindicator.CircleIndicator;

public class IntroActivity extends InjectableActivity {

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    @BindView(R.id.indicator)
    CircleIndicator indicator;

    @BindView(R.id.close_welcome)
    ImageView closeWelcome;

    private IntroFragment introFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.intro;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        introFragment = new IntroFragment();

        Bundle args = new Bundle();

        // A missing extra counts as false, giving the hidden-close-button path.
        if (getIntent().getBooleanExtra("inabout", false)) {
            args.putBoolean("inabout", true);
            closeWelcome.setVisibility(ImageView.VISIBLE);
            closeWelcome.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finish();
                }
            });
        } else {
            closeWelcome.setVisibility(ImageView.GONE);
            args.putBoolean("inabout", false);
        }

        // Arguments are attached before the fragment reaches the pager adapter and the fragment
        // manager.
        introFragment.setArguments(args);

        // Built only after introFragment is assigned; the adapter's array initializer reads that
        // field, and building it earlier would make the third page null.
        IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    private class IntroPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The array is filled once per adapter, so getItem hands back the same instances each
         * time, including the IntroFragment that carries the arguments.
         */
        private Fragment[] fragments = {
                ImageFragment.newInstance(R.drawable.intro1),
                ImageFragment.newInstance(R.drawable.intro2), introFragment,
        };

        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Valid positions are 0 to 2, matching getCount.
            return fragments[position];
        }

        @Override public int getCount() {
            return fragments.length;
        }
    }
}
