/*
 * Hosts the merchant list fragment in content_container, with a drop-down region filter in
 * search_container over a tappable mask. The location menu action toggles between the two states.
 * showSearch puts the reusable OrgSearchFragment into search_container and shows the mask;
 * hideSearch puts back an empty placeholder fragment and animates the mask out. A chosen region
 * arrives as an OrgSelectEvent on the main thread. If its id differs from the current one, the
 * title is updated and a fresh list fragment is created with that region as its argument.
 * mainShown records which fragment is in search_container and drives the back key and the menu
 * toggle.
 */
package com.lornedex.yanglao.publics.merchant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lornedex.yanglao.publics.OrgSearchFragment;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.event.OrgSelectEvent;
import com.lornedex.yanglao.publics.model.Region;
import com.lornedex.yanglao.publics.ui.BackActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 服务机构列表
 */
public class MerchantListActivity extends BackActivity {
    /**
     * True while search_container holds the empty placeholder rather than the filter.
     */
    private boolean mainShown = true;
    private View mask;
    private Animation dropdownOutAnimation;
    private Fragment mainFragment = new Fragment();

    /**
     * Created lazily on the first menu tap and reused on later taps.
     */
    private OrgSearchFragment filterFragment;
    /**
     * Starts with every district; updateTitle treats an empty id as "all" for the title.
     */
    private Region org = Region.createAllDistricts();

    private void showSearch(Fragment fragment) {
        mask.setVisibility(View.VISIBLE);
        // Uses dropdown_in when the filter enters and no exit animation.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.dropdown_in, 0).replace(R.id.search_container, fragment).commit();
        mainShown = false;
    }

    private void updateTitle() {
        // An empty region id gives the 全部商家 title; any other region shows its name.
        setTitle(org.id.isEmpty()? "全部商家" : org.name);
    }

    private void hideSearch() {
        getSupportFragmentManager().beginTransaction().replace(R.id.search_container, mainFragment).commit();
        mainShown = true;

        // Clearing first restarts the fade from the beginning. The animation listener sets the
        // mask to GONE when the fade ends.
        mask.clearAnimation();
        mask.startAnimation(dropdownOutAnimation);
    }

    /**
     * Each call creates a new fragment. The "org" key is read back by
     * MerchantListFragment.handleArguments.
     */
    private void loadListFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("org", org);
        MerchantListFragment listFragment = new MerchantListFragment();
        listFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, listFragment).commit();
    }

    View.OnClickListener maskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSearch();
        }
    };

    @Override
    protected void initData() {
        mainShown = true;

        mask = findViewById(R.id.mask);
        mask.setOnClickListener(maskClickListener);
        mask.setVisibility(View.GONE);
        dropdownOutAnimation = AnimationUtils.loadAnimation(this, R.anim.dropdown_mask_out);
        // When the fade ends, the listener hides the mask and clears its animation, so the mask
        // stops intercepting taps.
        dropdownOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mask.setVisibility(View.GONE);
                mask.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_list;
    }

    @Override
    public void onBackPressed() {
        // With the filter open, back closes it instead of leaving the activity.
        if (!mainShown) {
            hideSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Skips super, so no instance state is saved. onPostCreate adds a fresh list fragment on every
     * creation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //no super
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateTitle();
        // Registered here and unregistered in onDestroy, which matches the activity's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.merchant_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSearchOrgSelect(OrgSelectEvent event) {
        hideSearch();
        // Choosing the current region only closes the drop-down and keeps the loaded list.
        if (!org.id.equals(event.org.id)) {
            org = event.org;
            updateTitle();
            loadListFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_location:
                // The same menu item opens the filter when it is closed and closes it when it is
                // open.
                if (mainShown) {
                    if (filterFragment == null) {
                        filterFragment = new OrgSearchFragment();
                    }
                    showSearch(filterFragment);
                } else {
                    hideSearch();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first list fragment is added here, after onCreate has set the title.
        loadListFragment();
    }

}
