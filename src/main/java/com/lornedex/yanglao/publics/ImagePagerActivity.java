/*
 * Reads the URL list, start position and edit flag from the intent, then backs a ViewPager with
 * one fragment per URL. The title shows "current/total" and is redrawn on every page change and
 * every deletion. In edit mode a delete action removes the current URL from the working list,
 * remembers it in deletedUrls and rebuilds the pages. Going back reports deletedUrls, and deleting
 * the last image goes back at once. Tapping an image toggles the action bar.
 */
package com.lornedex.yanglao.publics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.lornedex.yanglao.publics.ui.BackActivity;

import java.util.ArrayList;

/**
 * Shows the images of "EXTRA_URLS" page by page from "EXTRA_CURRENT_POSITION". With
 * "EXTRA_NEED_EDIT" the user may delete images; going back then returns the deleted ones as
 * "EXTRA_DELURLS".
 */
public class ImagePagerActivity extends BackActivity implements ImagePagerFragment.OnClickImageListener {
    /**
     * The working list that deletions shrink; it starts empty when the intent has no URLs, so the
     * pager then shows no pages.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private final ArrayList<String> deletedUrls = new ArrayList<>();
    private int currentPosition;
    private boolean needEdit;
    private ViewPager viewPager;

    @Override
    protected void handleIntent(Intent intent) {
        ArrayList<String> extraUrls = intent.getStringArrayListExtra("EXTRA_URLS");
        if (extraUrls != null) {
            // A copy is taken so removing entries never changes the list held by the intent.
            urls = new ArrayList<>(extraUrls);
        }
        currentPosition = intent.getIntExtra("EXTRA_CURRENT_POSITION", 0);
        needEdit = intent.getBooleanExtra("EXTRA_NEED_EDIT", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_pager;
    }

    @Override
    protected void initData() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ImagePagerFragment.newInstance(urls.get(position));
            }

            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so a
                // deleted URL's fragment is dropped instead of staying at its old position.
                return POSITION_NONE;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateTitle();
            }
        });
        // currentPosition comes from the intent unchecked, so it must fall inside the URL list for
        // the pager to start there.
        viewPager.setCurrentItem(currentPosition);
        updateTitle();
    }

    private void updateTitle() {
        // Position is shown from one: at index 0 of 3 images the title reads "1/3"; with no images
        // it reads "0/0" rather than "1/0".
        setActionBarTitle(String.format("%d/%d", urls.isEmpty() ? 0 : currentPosition + 1, urls.size()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (needEdit) {
            menu.add(Menu.NONE, R.id.action_delete, Menu.NONE, "删除").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_delete && !urls.isEmpty()) {
            // The image on screen is removed and its URL remembered; the guard on an empty list
            // keeps remove from throwing.
            deletedUrls.add(urls.remove(currentPosition));
            if (urls.isEmpty()) {
                onBackPressed();
                return true;
            }
            // Keeps the index inside the shorter list: deleting the last of 3 images (index 2)
            // leaves 2, and min(2, 1) moves to index 1.
            currentPosition = Math.min(currentPosition, urls.size() - 1);
            viewPager.getAdapter().notifyDataSetChanged();
            updateTitle();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        if (needEdit) {
            // Only an editing caller gets a result; the list may be empty when nothing was
            // deleted.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_DELURLS", deletedUrls));
        }
        super.onBackPressed();
    }

    @Override
    public void onImageClick() {
        if (getSupportActionBar() == null) {
            return;
        }
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
    }
}
