/*
 * Shows the user's orders in tabs backed by a ViewPager and opens on the page that matches an
 * OrderType. handleIntent reads the type from the EXTRA_TYPE extra and falls back to all when it
 * is absent. initData then uses that value to choose the starting page.
 */
package com.lornedex.yanglao.publics.user;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ui.BackActivity;

public class UserOrderActivity extends BackActivity {

    public enum OrderType {
        all, waitPay, waitService, waitEvaluate, finished
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private UserOrderPagerAdapter pagerAdapter;

    private OrderType orderType;

    @Override
    protected void handleIntent(Intent intent) {
        orderType = (OrderType) intent.getSerializableExtra("EXTRA_TYPE");
        if (orderType == null) {
            orderType = OrderType.all;
        }
    }

    @Override
    protected void initData() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new UserOrderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for the current screen density; at a density of 2.0 this gives 8
        // px between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // Only waitPay, waitService and finished move the pager, to pages 1, 2 and 3. all and
        // waitEvaluate both stay on page 0. The page is selected after setupWithViewPager, so the
        // tab strip follows it.
        switch (orderType) {
            case all:
                break;
            case waitPay:
                viewPager.setCurrentItem(1);
                break;
            case waitService:
                viewPager.setCurrentItem(2);
                break;
            case finished:
                viewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_order;
    }
}
