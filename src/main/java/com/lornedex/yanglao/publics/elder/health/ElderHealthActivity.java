/*
 * Shows the readings list for one elder and one kind of health measurement. The intent supplies
 * the measurement kind and the elder id. During creation the kind picks the action bar title, and
 * after creation it picks the list fragment placed in the content frame, which gets the elder id
 * as its argument.
 */
package com.lornedex.yanglao.publics.elder.health;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ui.BackActivity;

public class ElderHealthActivity extends BackActivity {

    /**
     * The six measurement kinds. Each has its own title, while blood pressure and pulse share one
     * list fragment.
     */
    public enum HealthType {
        BloodPressure, Pulse, Ecg, Fat, Oxygen, Weight
    }

    private HealthType healthType;
    private String elderId;

    @Override
    protected void handleIntent(Intent intent) {
        // showTitle and onPostCreate both switch on healthType, so it must be filled from the
        // intent before either of them runs.
        healthType = (HealthType) intent.getSerializableExtra("EXTRA_TYPE");
        elderId = intent.getStringExtra("EXTRA_ElDERID");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.content_frame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.showTitle();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        String tag = "Fragment";
        // After recreation the fragment manager already holds a fragment under this tag. A new one
        // is built only when this lookup finds nothing, so the existing fragment and its state are
        // kept rather than replaced.
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            switch (healthType) {
                case BloodPressure:
                // Pulse falls through to the blood pressure list, so the two kinds differ only in
                // their title.
                case Pulse:
                    fragment = new BloodPressureListFragment();
                    break;
                case Weight:
                    fragment = new WeightListFragment();
                    break;
                case Fat:
                    fragment = new FatListFragment();
                    break;
                case Oxygen:
                    fragment = new OxygenListFragment();
                    break;
                case Ecg:
                    fragment = new EcgListFragment();
                    break;
            }

            if (fragment != null) {
                Bundle args = new Bundle();
                // The elder id is passed on under the same key the activity's intent used for it.
                args.putString("EXTRA_ElDERID", elderId);
                fragment.setArguments(args);
                FragmentTransaction ft = fm.beginTransaction();
                // Adding the fragment with this tag is what lets the lookup above find it on the
                // next creation.
                ft.replace(R.id.content_frame, fragment, tag);
                ft.commit();
            }
        }
    }

    private void showTitle() {
        switch (healthType) {
            case BloodPressure:
                setActionBarTitle(R.string.title_activity_bloodPressure);
                break;
            case Pulse:
                setActionBarTitle(R.string.title_activity_pulse);
                break;
            case Weight:
                setActionBarTitle(R.string.title_activity_weight);
                break;
            case Fat:
                setActionBarTitle(R.string.title_activity_fat);
                break;
            case Oxygen:
                setActionBarTitle(R.string.title_activity_oxygen);
                break;
            case Ecg:
                setActionBarTitle(R.string.title_activity_ecg);
                break;
        }
    }
}
