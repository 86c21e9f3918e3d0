package com.galravio.cloud_comm.bsj.company.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages fragments in a ViewPager that may sit outside the activity's view tree (the vehicle list
 * PopupWindow of CompanyMonitorActivity), where a FragmentManager can't find the pager's id: each
 * fragment is added without a container, and its view is put into the pager here.
 */
public class FragmentAdapter extends PagerAdapter {

    private final FragmentManager fm;
    private final List<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        this.fm = fm;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            // The tag holds the container's hash and the position, so pagers sharing one manager
            // don't collide. commitNow makes getView usable on the next line.
            fm.beginTransaction().add(fragment, "FragmentAdapter:" + container.hashCode() + ":" + position).commitNowAllowingStateLoss();
        }
        // Each fragment must build a view in onCreateView, because this view is added directly.
        View view = fragment.getView();
        // A view can have only one parent, so it is detached from an earlier container first, or
        // addView throws.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only the view is removed; the fragment stays added and is reused on the next
        // instantiateItem.
        container.removeView(((Fragment) object).getView());
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }
}
