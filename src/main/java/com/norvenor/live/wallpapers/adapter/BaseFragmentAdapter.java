/*
 * Page adapter over fragments created up front; the pager asks it for the fragment at each
 * position, the count and the titles.
 */
package com.norvenor.live.wallpapers.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norvenor.live.wallpapers.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a fixed list of fragments, with optional tab titles. It keeps the older behaviour of
 * calling setUserVisibleHint on the page that becomes current, which the fragments' page events
 * and the game push rely on.
 */
public class BaseFragmentAdapter extends FragmentPagerAdapter {
    /**
     * The wildcard type lets both constructors' list types fit; the adapter only reads the list.
     */
    private final List<? extends Fragment> mFragments;
    private final String[] mTitles;

    public BaseFragmentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mFragments = fragments;
        mTitles = null;
    }

    public BaseFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mFragments = fragments;
        mTitles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance; FragmentPagerAdapter calls this only when the fragment
        // manager holds no fragment for that position.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // When titles are given, the array must have an entry for every position, or this throws.
        return mTitles == null ? null : mTitles[position];
    }
}
