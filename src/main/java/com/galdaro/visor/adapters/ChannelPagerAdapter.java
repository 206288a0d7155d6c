/*
 * Supplies a view pager with one page per channel. Each page is a HomeFragment built from the
 * channel's id and name, and the page title is the channel name.
 */
package com.galdaro.visor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galdaro.rsslibrary.classes.Channel;
import com.galdaro.visor.fragments.HomeFragment;

import java.util.ArrayList;

public class ChannelPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Channel> mChannels;

    public ChannelPagerAdapter(ArrayList<Channel> channels, FragmentManager fm) {
        super(fm);
        // The channels are copied into the adapter's own list, so later changes to the caller's
        // list do not change the page count the pager was given.
        mChannels = new ArrayList<>();
        mChannels.addAll(channels);
    }

    @Override
    public Fragment getItem(int position) {
        return HomeFragment.newInstance(mChannels.get(position).getId(),
                mChannels.get(position).getName());
    }

    @Override
    public int getCount() {
        return mChannels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mChannels.get(position).getName();
    }
}
