/*
 * Hosts a service list filtered by four conditions, category, keyword, sort and org, each with its
 * own dropdown button. Tapping a button records its index in currentIndex, marks it selected and
 * slides the matching picker fragment into the condition container over a mask. Tapping the same
 * button again, tapping the mask or pressing Back closes the panel. Pickers report choices through
 * EventBus events, which this activity receives on the main thread between its register in
 * onCreate and unregister in onDestroy. Each handler closes the panel and updates the button
 * label. Only when the value actually changed does it build a fresh ServiceListFragment from the
 * current conditions.
 */
package com.lornedex.yanglao.publics.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lornedex.yanglao.publics.OrgSearchFragment;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.event.CategorySelectEvent;
import com.lornedex.yanglao.publics.event.KeywordSelectEvent;
import com.lornedex.yanglao.publics.event.OrgSelectEvent;
import com.lornedex.yanglao.publics.event.SortSelectEvent;
import com.lornedex.yanglao.publics.model.ProductDetail;
import com.lornedex.yanglao.publics.ui.BackActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceListActivity extends BackActivity {

    /**
     * Picker fragments are created on first tap and reused afterward; keywordFragment is also
     * rebuilt when the category changes.
     */
    private OrgSearchFragment orgFragment;
    private ServiceSortFragment sortFragment;
    private CategoryListFragment categoryFragment;
    private KeywordListFragment keywordFragment;
    private DropdownButton categoryButton;
    private DropdownButton keywordButton;
    private DropdownButton sortButton;
    private DropdownButton orgButton;
    /**
     * Current category filter, starting from the intent extra.
     */
    private ProductDetail.ProductCategory category;
    private Animation maskOutAnim;
    private View mask;
    private String keyword = "";
    /**
     * Stays 0 until a SortSelectEvent brings a different value.
     */
    private int sort = 0;
    /**
     * Starts empty and is compared by value against incoming org ids.
     */
    private String orgId = "";
    /**
     * Open dropdown: 0 category, 1 keyword, 2 sort, 3 org, -1 none.
     */
    private int currentIndex = -1;

    @Override
    protected void handleIntent(Intent intent) {
        // Must be non-null: initConditionViews reads category.name and the category event compares
        // category.id.
        category = (ProductDetail.ProductCategory) intent.getSerializableExtra("EXTRA_CATEGORY");
    }

    @Override
    protected void initData() {
        initConditionViews();
        // The first load uses the starting conditions: the intent category, an empty keyword and
        // org, and sort 0.
        loadServiceList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_list;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open dropdown before it leaves the screen.
        if (currentIndex != -1) {
            hideCondition();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");

        // Paired with the unregister in onDestroy so the @Subscribe handlers receive picker events
        // while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.service_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSearchCategorySelect(CategorySelectEvent event) {
        hideCondition();

        categoryButton.setText(event.category.name);

        // A new category makes the keyword choice stale, so the keyword is reset and its picker
        // rebuilt for the new category. Reselecting the same id only closes the panel.
        if (!category.id.equals(event.category.id)) {
            category = event.category;
            keyword = "";
            keywordButton.setText("\u5168\u90e8\u5206\u7c7b");
            keywordFragment = KeywordListFragment.newInstance(category);
            loadServiceList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSearchKeywordSelect(KeywordSelectEvent event) {
        hideCondition();

        keywordButton.setText(event.keyword);

        // The "all" entry clears the keyword, and reloads only if one was set.
        if (event.all) {
            if (!TextUtils.isEmpty(keyword)) {
                keyword = "";
                loadServiceList();
            }
        } else {
            if (!keyword.equals(event.keyword)) {
                keyword = event.keyword;
                loadServiceList();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSearchOrgSelect(OrgSelectEvent event) {
        hideCondition();
        orgButton.setText(event.org.name);

        // event.org.id is dereferenced first, so a null org id throws here.
        if (!event.org.id.equals(orgId)) {
            orgId = event.org.id;
            loadServiceList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSearchSortSelect(SortSelectEvent event) {
        hideCondition();

        sortButton.setText(event.label);

        // Picking the sort already in use only closes the panel.
        if (sort != event.sort) {
            sort = event.sort;
            loadServiceList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_search:
                startActivity(new Intent(this, ServiceSearchActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does not call super, so the activity saves no view or fragment state into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Binds the mask and the four dropdown buttons and sets their initial labels.
     */
    private void initConditionViews() {
        mask = findViewById(R.id.mask);
        mask.setOnClickListener(maskClickListener);
        mask.setVisibility(View.GONE);

        // The mask fades out with this animation and is set to GONE only when the fade ends, which
        // is why hideCondition starts the animation instead of hiding the mask directly.
        maskOutAnim = AnimationUtils.loadAnimation(this, R.anim.dropdown_mask_out);
        maskOutAnim.setAnimationListener(new Animation.AnimationListener() {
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

        categoryButton = (DropdownButton) findViewById(R.id.chooseCategory);
        categoryButton.setOnClickListener(tabClickListener);
        // The category button starts with the incoming category's name; the other three labels are
        // fixed defaults.
        categoryButton.setText(category.name);

        keywordButton = (DropdownButton) findViewById(R.id.chooseKeyword);
        keywordButton.setOnClickListener(tabClickListener);
        keywordButton.setText("\u5168\u90e8\u5206\u7c7b");

        sortButton = (DropdownButton) findViewById(R.id.chooseSort);
        sortButton.setOnClickListener(tabClickListener);
        sortButton.setText("\u9ed8\u8ba4\u6392\u5e8f");

        orgButton = (DropdownButton) findViewById(R.id.chooseOrg);
        orgButton.setOnClickListener(tabClickListener);
        orgButton.setText("\u5168\u90e8\u533a\u57df");
    }

    View.OnClickListener maskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideCondition();
        }
    };

    /**
     * Shared by all four buttons. In each branch, a tap on the button that is already open closes
     * the panel, and any other tap switches to that picker. Sort uses index 2 and org uses 3,
     * matching updateTabs.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.chooseCategory:
                    if (currentIndex != 0) {
                        currentIndex = 0;
                        updateTabs(currentIndex);
                        if (categoryFragment == null) {
                            // Created once with the category current at first open, then reused on
                            // later opens.
                            categoryFragment = CategoryListFragment.newInstance(category);
                        }
                        showFragment(categoryFragment);
                    } else {
                        hideCondition();
                    }
                    break;
                case R.id.chooseKeyword:
                    if (currentIndex != 1) {
                        currentIndex = 1;
                        updateTabs(currentIndex);
                        if (keywordFragment == null) {
                            keywordFragment = KeywordListFragment.newInstance(category);
                        }
                        showFragment(keywordFragment);
                    } else {
                        hideCondition();
                    }
                    break;

                case R.id.chooseOrg:
                    if (currentIndex != 3) {
                        currentIndex = 3;
                        updateTabs(currentIndex);
                        if (orgFragment == null) {
                            orgFragment = new OrgSearchFragment();
                        }
                        showFragment(orgFragment);
                    } else {
                        hideCondition();
                    }
                    break;
                case R.id.chooseSort:
                    if (currentIndex != 2) {
                        currentIndex = 2;
                        updateTabs(currentIndex);
                        if (sortFragment == null) {
                            sortFragment = new ServiceSortFragment();
                        }
                        showFragment(sortFragment);
                    } else {
                        hideCondition();
                    }
                    break;
            }
        }
    };

    private void showFragment(Fragment f) {
        // Stops any mask fade-out still running before the mask is shown again, so it appears
        // fully rather than mid-fade.
        mask.clearAnimation();
        mask.setVisibility(View.VISIBLE);
        // replace swaps out whichever picker was showing; only the entering fragment is animated.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.dropdown_in, 0)
                .replace(R.id.container_search_condition, f)
                .commit();
    }

    /**
     * Marks only the button for index as selected; -1 or any other value clears all four.
     */
    private void updateTabs(int index) {
        if (index == 0) {
            categoryButton.setSelected(true);
            keywordButton.setSelected(false);
            sortButton.setSelected(false);
            orgButton.setSelected(false);
        } else if (index == 1) {
            categoryButton.setSelected(false);
            keywordButton.setSelected(true);
            sortButton.setSelected(false);
            orgButton.setSelected(false);
        } else if (index == 2) {
            categoryButton.setSelected(false);
            keywordButton.setSelected(false);
            sortButton.setSelected(true);
            orgButton.setSelected(false);
        } else if (index == 3) {
            categoryButton.setSelected(false);
            keywordButton.setSelected(false);
            sortButton.setSelected(false);
            orgButton.setSelected(true);
        } else {
            categoryButton.setSelected(false);
            keywordButton.setSelected(false);
            sortButton.setSelected(false);
            orgButton.setSelected(false);
        }
    }

    /**
     * Blank fragment that takes the picker's place in the container when the panel closes.
     */
    private Fragment emptyFragment = new Fragment();

    /**
     * Resets the tab state, swaps out the picker and starts the mask fade; the animation listener
     * sets the mask to GONE when the fade ends.
     */
    private void hideCondition() {
        currentIndex = -1;
        updateTabs(currentIndex);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_search_condition, emptyFragment)
                .commit();

        mask.clearAnimation();
        mask.startAnimation(maskOutAnim);
    }

    /**
     * Each reload creates a new ServiceListFragment from the current condition fields and replaces
     * the old one, so the previous list fragment is discarded.
     */
    private void loadServiceList() {
        Bundle bundle = new Bundle();

        bundle.putSerializable("category", category);
        bundle.putSerializable("keyword", keyword);
        bundle.putString("orgId", orgId);
        bundle.putInt("sort", sort);

        ServiceListFragment fragment = new ServiceListFragment();

        fragment.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_service_list, fragment)
                .commit();
    }
}
