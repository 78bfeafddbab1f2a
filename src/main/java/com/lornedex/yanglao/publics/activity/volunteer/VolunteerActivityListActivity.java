/*
 * Hosts VolunteerActivityListFragment in the content_frame layout, attaching a new instance in
 * onPostCreate with a replace transaction.
 */
package com.lornedex.yanglao.publics.activity.volunteer;

import android.os.Bundle;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ui.BackActivity;

public class VolunteerActivityListActivity extends BackActivity {

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.content_frame;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        VolunteerActivityListFragment fragment = new VolunteerActivityListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Not calling super means no fragment state is saved, so after recreation onPostCreate's new
     * fragment is the only one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
