/*
 * Loads one activity's detail by id or acNum and, on success, fills the comment adapter and calls
 * the subclass's bindHeaderView to draw the header. Join and comment actions first send a
 * logged-out user to login, and act only once activity has loaded. A successful join updates the
 * count locally, broadcasts an ActivityChangeEvent and opens the success screen. Returning
 * RESULT_OK from writing or listing comments reloads the whole detail. A failed load shows a blank
 * state whose retry calls loadDetail again.
 */
package com.lornedex.yanglao.publics.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.event.ActivityChangeEvent;
import com.lornedex.yanglao.publics.model.CommunityActivity;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.ui.BaseFragment;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity's detail: loads it by "EXTRA_ID" (or "EXTRA_ACNUM"), shows the header that a subclass
 * binds above its comments, the join count and the join and comment buttons.
 */
public abstract class ActivityDetailBaseFragment extends BaseFragment {
    private static final String DETAIL_URL = "http://203.0.113.24:10390/api/activity/detail?id=%s&acNum=%s";
    private static final String JOIN_URL = "http://203.0.113.24:10390/api/activity/join";
    /**
     * Shared by the comment-writing and comment-list screens, so a change from either triggers the
     * same reload.
     */
    private static final int REQUEST_COMMENT = 1;

    protected View headerView;
    protected ListView listView;
    protected CommentAdapter adapter;
    /**
     * Null until the first successful detail answer; click handlers check it, and the join answer
     * and refreshJoinCount assume it is set.
     */
    protected CommunityActivity activity;

    private String activityId;
    private String acNum;
    private View blankLayout;
    private TextView joinCountText;
    private Button joinButton;

    /** Inflates the header into the list on first use and fills it from activity. */
    protected abstract void bindHeaderView();

    @Override
    protected void handleArguments(Bundle arguments) {
        activityId = arguments.getString("EXTRA_ID");
        acNum = arguments.getString("EXTRA_ACNUM");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_detail;
    }

    @Override
    protected void initViews() {
        blankLayout = findViewById(R.id.blankLayout);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new CommentAdapter(getActivity());
        listView.setAdapter(adapter);
        joinCountText = (TextView) findViewById(R.id.tv_joinCount);
        joinButton = (Button) findViewById(R.id.btn_join);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join();
            }
        });
        findViewById(R.id.btn_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserProfile.isLoggedIn()) {
                    AppUtils.gotoLogin(ActivityDetailBaseFragment.this);
                } else if (activity != null) {
                    Intent intent = new Intent(getActivity(), CommentCreateActivity.class);
                    intent.putExtra("EXTRA_ID", activity.activityId);
                    // Started for a result so that a posted comment (RESULT_OK) reloads the detail
                    // and its comment list.
                    startActivityForResult(intent, REQUEST_COMMENT);
                }
            }
        });
        findViewById(R.id.tv_allComments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    Intent intent = new Intent(getActivity(), CommentListActivity.class);
                    intent.putExtra("EXTRA_ID", activity.activityId);
                    startActivityForResult(intent, REQUEST_COMMENT);
                }
            }
        });
        loadDetail();
    }

    private void loadDetail() {
        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
        // A missing id or acNum becomes an empty string, so the URL always carries both
        // parameters, for example "id=&acNum=X" when opened by acNum alone.
        getRequest(String.format(DETAIL_URL, activityId == null ? "" : activityId, acNum == null ? "" : acNum), DETAIL_URL);
    }

    /** Shows how many have joined, and whether the user has. */
    protected void refreshJoinCount() {
        // Needs activity to be loaded; a joined user sees a disabled button so a second join
        // cannot be sent.
        joinCountText.setText(String.format("已报名 %d 人", activity.joinCount));
        joinButton.setEnabled(!activity.joined);
        joinButton.setText(activity.joined ? "已报名" : "我要报名");
    }

    private void join() {
        if (!UserProfile.isLoggedIn()) {
            AppUtils.gotoLogin(this);
        } else if (activity != null && !activity.joined) {
            RequestParams params = new RequestParams();
            params.put("acId", activity.activityId);
            showProgress(R.string.waiting);
            postRequest(JOIN_URL, params, JOIN_URL);
        }
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        if (DETAIL_URL.equals(url)) {
            setLoadingVisible(false);
            if (code == 200) {
                // The comments are handed to the adapter before the header is bound, so the header
                // is added over a list that already has its rows.
                activity = new CommunityActivity(json.getJSONObject("data"));
                adapter.setItems(activity.comments);
                bindHeaderView();
            } else {
                ToastUtil.showBottomApiError(code, json);
                // The blank layout carries retryListener, which repeats the same detail request.
                ViewStateHelper.showState(0, false, blankLayout, retryListener);
            }
        } else if (JOIN_URL.equals(url)) {
            setProgressVisible(false);
            if (code == 200) {
                // The joined flag and count are changed in place instead of reloading, then
                // redrawn; a join of 12 people shows 13.
                activity.joined = true;
                activity.joinCount++;
                refreshJoinCount();
                // Lets other screens listing this activity mark it joined, passing along the
                // appraisal and praise counts unchanged.
                EventBus.getDefault().post(new ActivityChangeEvent(activity.activityId, true, activity.appraisalCount, activity.praiseCount));
                Intent intent = new Intent(getActivity(), ActivityJoinSuccessActivity.class);
                intent.putExtra("EXTRA_STARTTIME", activity.startTime);
                intent.putExtra("EXTRA_ENDTIME", activity.endTime);
                startActivity(intent);
            } else {
                ToastUtil.showCenterApiError(code, json);
            }
        }
    }

    private final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadDetail();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK) {
            // Reloads the whole detail so the new comment and updated counts come from the server.
            loadDetail();
        }
    }
}
