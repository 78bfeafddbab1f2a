/*
 * Hosts an activity detail screen. It reads the display type, a source marker, the activity id and
 * the activity number from the launching intent. After creation it picks one of two fragments by
 * type, gives that fragment those three values as arguments, and puts it in the single content
 * frame.
 */
package com.lornedex.yanglao.publics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ui.BackActivity;

public class ActivityDetailActivity extends BackActivity {
    enum DetailType {
        NORMAL,
        CARE_CENTER
    }

    private DetailType type;
    private String activityId;
    private String acNum;
    private int from = 0;

    @Override
    protected void handleIntent(Intent intent) {
        // A null type means the extra was absent, so it is replaced by NORMAL and one of the two
        // fragment branches below always matches. A missing EXTRA_FROM becomes 0.
        this.type = (DetailType) intent.getSerializableExtra("EXTRA_TYPE");
        if (this.type == null) {
            this.type = DetailType.NORMAL;
        }
        this.from = intent.getIntExtra("EXTRA_FROM", 0);
        this.activityId = intent.getStringExtra("EXTRA_ID");
        this.acNum = intent.getStringExtra("EXTRA_ACNUM");
    }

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
        Fragment fragment = null;
        // NORMAL shows ActivityDetailHeadFragment and CARE_CENTER shows ActivityDetailFragment.
        if (this.type == DetailType.NORMAL) {
            fragment = new ActivityDetailHeadFragment();
        } else if (this.type == DetailType.CARE_CENTER) {
            fragment = new ActivityDetailFragment();
        }
        if (fragment != null) {
            // The arguments reuse the intent's extra keys, so the fragment reads EXTRA_FROM,
            // EXTRA_ID and EXTRA_ACNUM under the same names the launcher used.
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_FROM", this.from);
            bundle.putString("EXTRA_ID", this.activityId);
            bundle.putString("EXTRA_ACNUM", this.acNum);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
}
