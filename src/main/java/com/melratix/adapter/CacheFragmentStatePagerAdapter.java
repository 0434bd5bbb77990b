/*
 * getItem only forwards to createItem, so subclasses supply each page's fragment.
 * FragmentStatePagerAdapter calls it only when it holds no fragment for that position, and this
 * class keeps no cache of its own.
 */
package com.melratix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public CacheFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return createItem(position);
    }

    protected abstract Fragment createItem(int position);
}
