/*
 * Supplies the pages of a fragment pager: three guide pages followed by the protocol page.
 */
package com.ralladex.jixiaomi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralladex.jixiaomi.fragment.GuideFragment;
import com.ralladex.jixiaomi.fragment.ProtocolFragment;

/**
 * 引导协议适配器
 */
public class GuideAndProtocolAdapter extends FragmentPagerAdapter {
    public GuideAndProtocolAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Positions 0 to 2 become guide pages given that index, and position 3 becomes the
        // protocol page. The count of 4 must change together with this bound.
        if (position <= 2){
            fragment = GuideFragment.newInstance(position);
        }else {
            fragment = new ProtocolFragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
