/*
 * Shows five health category buttons for one elder; each tap opens ElderHealthActivity with the
 * elder's id and the matching HealthType. The elder comes from the "mData" argument, and one click
 * handler tells the buttons apart by view id.
 */
package com.lornedex.yanglao.publics.elder.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.ElderProfile;
import com.lornedex.yanglao.publics.ui.BaseFragment;

// 健康
public class HealthFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set by handleArguments from the serializable mData argument; onClick reads its id, so it
     * must be set before any button is tapped.
     */
    private ElderProfile elderInfo; // 老人信息
    private View bloodPressureButton; // 血压按钮
    private View weightButton; // 体重按钮
    private View fatButton; // 脂肪按钮
    private View ecgButton; // 脉象按钮
    private View oxygenButton; //  血氧按钮

    @Override
    public void handleArguments(Bundle arguments) {
        elderInfo = (ElderProfile) arguments.getSerializable("mData");
    }

    @Override
    protected void initViews() {
        bloodPressureButton = findViewById(R.id.btn_bp);
        weightButton = findViewById(R.id.btn_weight);
        fatButton = findViewById(R.id.btn_fat);
        ecgButton = findViewById(R.id.btn_ecg);
        oxygenButton = findViewById(R.id.btn_oxygen);

        // All five buttons share this fragment as their listener, and onClick picks the branch by
        // view id.
        bloodPressureButton.setOnClickListener(this);
        weightButton.setOnClickListener(this);
        fatButton.setOnClickListener(this);
        ecgButton.setOnClickListener(this);
        oxygenButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_elder_health;
    }

    @Override
    public void onClick(View v) {
        // Each branch uses the EXTRA_ElDERID key name that the list fragments read from their
        // arguments; views with other ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_bp:
                startActivity(new Intent(getActivity(), ElderHealthActivity.class)
                        .putExtra("EXTRA_ElDERID", elderInfo.id)
                        .putExtra("EXTRA_TYPE", ElderHealthActivity.HealthType.BloodPressure));
                break;
            case R.id.btn_ecg:
                startActivity(new Intent(getActivity(), ElderHealthActivity.class)
                        .putExtra("EXTRA_ElDERID", elderInfo.id)
                        .putExtra("EXTRA_TYPE", ElderHealthActivity.HealthType.Ecg));
                break;
            case R.id.btn_fat:
                startActivity(new Intent(getActivity(), ElderHealthActivity.class)
                        .putExtra("EXTRA_ElDERID", elderInfo.id)
                        .putExtra("EXTRA_TYPE", ElderHealthActivity.HealthType.Fat));
                break;
            case R.id.btn_oxygen:
                startActivity(new Intent(getActivity(), ElderHealthActivity.class)
                        .putExtra("EXTRA_ElDERID", elderInfo.id)
                        .putExtra("EXTRA_TYPE", ElderHealthActivity.HealthType.Oxygen));
                break;
            case R.id.btn_weight:
                startActivity(new Intent(getActivity(), ElderHealthActivity.class)
                        .putExtra("EXTRA_ElDERID", elderInfo.id)
                        .putExtra("EXTRA_TYPE", ElderHealthActivity.HealthType.Weight));
                break;
        }
    }
}
