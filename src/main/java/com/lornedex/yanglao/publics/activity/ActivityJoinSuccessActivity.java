/*
 * Confirms a successful sign-up for an activity. The start and end times from the intent are
 * formatted into a notice saying that changes will be announced by phone. Two click handlers
 * either go back to the previous screen or jump to the main screen.
 */
package com.lornedex.yanglao.publics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lornedex.yanglao.publics.MainActivity;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.DateUtils;

public class ActivityJoinSuccessActivity extends BackActivity {
    private TextView tipsView;
    private long startTime;
    private long endTime;

    public void backToDetail(View v) {
        onBackPressed();
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Missing time extras default to 0, and that value is still passed to DateUtils for
        // formatting.
        this.startTime = intent.getLongExtra("EXTRA_STARTTIME", 0);
        this.endTime = intent.getLongExtra("EXTRA_ENDTIME", 0);
    }

    public void intentToMain(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("action", "activity.join.success.home");
        // CLEAR_TOP removes any screens above an existing MainActivity, and the action extra marks
        // this return as coming from a successful join.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void initData() {
        this.tipsView = (TextView) findViewById(R.id.tv_tips);
        tipsView.setText(String.format("本次活动时间为%s 至 %s，活动如有变动，我们将采用电话方式通知！",
                DateUtils.formatDateTime(this.startTime), DateUtils.formatDateTime(this.endTime)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activity_join_success;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
