/*
 * Pages a ViewPager through a caller-supplied list of fragments: getItem returns the fragment at
 * the requested position and getCount the list size, so page order is list order.
 */
package com.galravio.cloud_comm.bsj.personal.homepage;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galravio.cloud_comm.bsj.main.BaseFragment;

import java.util.List;

/**
 * The home page news carousel: one page per fragment of the list.
 */
public class NewsAdapter extends FragmentPagerAdapter {
    /**
     * Kept by reference, so later edits the caller makes to the list are what the pager sees.
     */
    private final List<BaseFragment> fragments;

    public NewsAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
