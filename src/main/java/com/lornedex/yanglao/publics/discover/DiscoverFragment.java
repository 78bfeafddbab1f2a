/*
 * Hosts the discover tabs: a ViewPager filled by DiscoverPagerAdapter and a TabLayout that takes
 * its tabs and titles from that pager. Activity results received by this fragment are passed on to
 * whichever page is currently primary.
 */
package com.lornedex.yanglao.publics.discover;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ui.BaseFragment;

public class DiscoverFragment extends BaseFragment {
    private ViewPager viewPager;
    private DiscoverPagerAdapter pagerAdapter;
    private TabLayout tabLayout;// title

    @Override
    protected void initViews() {
        viewPager = ((ViewPager) findViewById(R.id.pagerFragmentDiscover));
        pagerAdapter = new DiscoverPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // 4dp converted to pixels for the current screen density, used as the gap between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabLayout = ((TabLayout) findViewById(R.id.tabLayout));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pagerAdapter is null before initViews, and the current fragment stays null until the
        // pager has chosen a primary page.
        if (pagerAdapter != null) {
            if (pagerAdapter.getCurrentFragment() != null) {
                pagerAdapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Constant names are sent as the list request's categoryId via toString, so renaming a
     * constant changes what the server is asked for.
     */
    public static enum DiscoverType {
        news, charisma
    }
}
