/*
 * Supplies the four tabs of the elder screen: base info, health, assessment and order list, in
 * that order. Each fragment gets the same elder under the "mData" argument. The title array drives
 * both the page titles and the page count.
 */
package com.lornedex.yanglao.publics.elder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lornedex.yanglao.publics.elder.health.HealthFragment;
import com.lornedex.yanglao.publics.model.ElderProfile;

public class ElderPagerAdapter extends FragmentPagerAdapter {

    private String[] titles = new String[]{
            "基本信息",
            "健康指数",
            "评估指数",
            "订单记录",
    };

    private ElderProfile elder;

    public ElderPagerAdapter(FragmentManager fm, ElderProfile elder) {
        super(fm);
        this.elder = elder;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object tells ViewPager to treat all current pages as
        // changed whenever notifyDataSetChanged is called.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int i) {
        // Positions outside 0–3 return null without arguments; getCount keeps i within the four
        // titles.
        Fragment fragment = null;
        if (i == 0) {
            fragment = new ElderBaseInfoFragment();
        } else if (i == 1) {
            fragment = new HealthFragment();
        } else if (i == 2) {
            fragment = new ElderCpiFragment();
        } else if (i == 3) {
            fragment = new ElderOrderListFragment();
        }
        if (fragment != null) {
            Bundle args = new Bundle();
            // The three fragments in this package read this same key in handleArguments.
            args.putSerializable("mData", elder);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
