/*
 * Supplies the four main tabs to a FragmentPagerAdapter. Each position maps to a fragment built
 * once with the adapter, a title from titles, and a normal or selected icon. getCount follows
 * titles.length, so titles and both icon arrays must stay the same length and in the same order as
 * the getItem switch.
 */
package com.zalrerix.lelink2.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.BaseFragment;
import com.zalrerix.lelink2.localnew.LVLocalFragment;
import com.zalrerix.lelink2.ui.fragment.CamerasFragment;
import com.zalrerix.lelink2.ui.fragment.LVMessagesFragment;
import com.zalrerix.lelink2.ui.fragment.LVMineFragment;
import com.zalrerix.lelink2.util.LogUtil;

public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Public, static and mutable; changing its length changes getCount for every instance.
     */
    public static String[] titles = {"看家", "相册", "消息", "我的"};

    private int[] normalIcons = {R.drawable.camera_normal, R.drawable.album_normal, R.drawable.message_normal, R.drawable.mine_normal};
    private int[] selectedIcons = {R.drawable.camera_selected, R.drawable.album_selected, R.drawable.message_selected, R.drawable.mine_selected};
    /**
     * Created with the adapter and returned on every getItem call, so each tab keeps one fragment
     * instance per adapter.
     */
    private CamerasFragment cameraFragment = CamerasFragment.newInstance();
    private LVLocalFragment localFragment = LVLocalFragment.newInstance();
    private LVMessagesFragment messagesFragment = LVMessagesFragment.newInstance();
    private LVMineFragment mineFragment = LVMineFragment.newInstance();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = cameraFragment;
                break;

            case 1:
                fragment = localFragment;
                break;
            case 2:
                fragment = messagesFragment;
                break;

            case 3:
                fragment = mineFragment;
                break;
            // An index outside 0 to 3 turns off debug logging through LogUtil and returns null.
            default:
                LogUtil.setDebugEnabled(false);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Indexes the selected or normal array by position; an index outside the arrays throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getIconRes(int position, boolean isSelected) {
        return isSelected ? selectedIcons[position] : normalIcons[position];
    }
}
