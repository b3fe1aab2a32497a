/*
 * Feeds a ViewPager one preview fragment per Media item, creating each through
 * Fragmentt.getInstance with the item's path. FragmentPagerAdapter keeps the fragments it has
 * created in the fragment manager, so getItem runs only for pages it has not built yet.
 */
package com.dalvomex.hap.plugin.weex.photoSelector.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvomex.hap.plugin.weex.photoSelector.entity.Media;
import com.dalvomex.hap.plugin.weex.photoSelector.view.Fragmentt;

import java.util.List;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Media> mlist;
    private FragmentManager mfragmentManager;

    public TabFragmentPagerAdapter(FragmentManager fm, List<Media> list) {
        super(fm);
        this.mlist = list;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public Fragment getItem(int position) {
        return Fragmentt.getInstance(mlist.get(position).path);
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the page count.
        return mlist.size();
    }
}
