/*
 * Supplies four order tabs, each a new UserOrderListFragment whose "mType" argument is the
 * OrderType at the same index as its title. titles and orderTypes are parallel arrays and getCount
 * reads titles, so both must keep the same length.
 */
package com.lornedex.yanglao.publics.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lornedex.yanglao.publics.user.UserOrderActivity.OrderType;

class UserOrderPagerAdapter extends FragmentStatePagerAdapter {
  private String[] titles = { "全部", "待付款", "待收货", "已完成" };
  private OrderType[] orderTypes =
      { OrderType.all, OrderType.waitPay, OrderType.waitService, OrderType.finished };

  public UserOrderPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  /**
   * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
   */
  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  @Override
  public Fragment getItem(int position) {
    Fragment fragment = new UserOrderListFragment();
    Bundle args = new Bundle();
    args.putSerializable("mType", orderTypes[position]);
    fragment.setArguments(args);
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
