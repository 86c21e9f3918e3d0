/*
 * Feeds a fixed list of already built views to a ViewPager as its pages. Each page view is added
 * to the container when the pager creates it and removed when the pager destroys it.
 */
package com.galravio.cloud_comm.bsj.company.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 欢迎界面的viewpage适配器
 */
public class WelcomeAdapter extends PagerAdapter {
    private List<View> list;

    public WelcomeAdapter(List<View> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    //判断当前的view是否来自于该对象（instantiateItem方法所返回的）
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity check works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    //对超出范围的资源进行销毁
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes by position from the list rather than the passed object; both are the same view.
        container.removeView(list.get(position));
    }

    //对ViewPager页号资源的管理
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(list.get(position));
        return list.get(position);
    }
}
