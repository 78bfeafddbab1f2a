/*
 * Supplies the three discover tabs: the first two are DiscoverListFragment instances for the news
 * and charisma categories, the third an ElderOrgListFragment, with titles taken from titles. It
 * also remembers the page the pager last made primary, so DiscoverFragment can pass activity
 * results to it.
 */
package com.lornedex.yanglao.publics.discover;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

class DiscoverPagerAdapter extends FragmentStatePagerAdapter {
    private Fragment currentFragment;

    public DiscoverPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Its length sets the page count, and the position checks in getItem must match this order.
     */
    private String[] titles = new String[]{"养老资讯", "健康养生", "养老机构"};

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so notifyDataSetChanged makes the pager rebuild all its
        // pages.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int pos) {
        Log.d("", "all p " + pos);
        Fragment fragment;
        if (pos == 2) {
            fragment = new ElderOrgListFragment();
        } else {
            fragment = new DiscoverListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("mType", pos == 0 ? DiscoverFragment.DiscoverType.news : DiscoverFragment.DiscoverType.charisma);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this for the page being shown, which keeps getCurrentFragment up to date
        // as the user swipes.
        this.currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
