/*
 * Shows the comments of one activity in a paged list with a load-more footer and an empty or error
 * state. The first page loads in initData. More pages load when the adapter reports reaching the
 * bottom or when the footer's retry is used. A refresh marks the next result to replace the list
 * rather than extend it. Tapping a comment or the comment button sends a logged-in user to
 * CommentCreateActivity, and a new comment returned from there goes to the top of the list.
 */
package com.lornedex.yanglao.publics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.CommunityActivity.ActivityComment;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BackActivity implements CommentAdapter.OnReachBottomListener, LoadMoreFooter.OnRetryListener {
    private String acId;
    private ListView listView;
    private View blankLayout;
    private View commentButton;
    private LoadMoreFooter listPager = new LoadMoreFooter();
    private CommentAdapter adapter;
    private ArrayList<ActivityComment> comments = new ArrayList<>();
    /**
     * Set by initHelper when a refresh starts. The next handled result clears the list before
     * adding its items, then sets this back to false.
     */
    private boolean refreshing = false;

    private String buildListUrl() {
        return String.format("http://203.0.113.10:10390/api/activity/comment/list?pageCount=10&acId=%s", this.acId);
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // The response is matched against the unformatted address, the same value onRetry passes
        // as the second argument of loadData.
        if ("http://203.0.113.10:10390/api/activity/comment/list?pageCount=10&acId=%s".equals(url)) {
            setLoadingVisible(false);
            setRefreshing(false);

            if (code == 200) {
                if (this.refreshing) {
                    this.comments.clear();
                }
                JSONArray dataArray = json.getJSONObject("data").getJSONArray("list");

                // Items are added in server order. An empty list adds nothing but still updates
                // the adapter and the blank state.
                if (dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        ActivityComment comment = new ActivityComment(dataArray.getJSONObject(i));
                        this.comments.add(comment);
                    }
                }
                this.adapter.setItems(this.comments);

                enableRefresh();

                // The blank layout, with its retry action, shows when the list ends up empty; on
                // failure the same helper is called with false.
                ViewStateHelper.showState(this.comments.size(), true, blankLayout, refreshListener, getString(R.string.comments_is_null));
            } else {
                ToastUtil.showBottomApiError(code, json);
                // A failed refresh cancels the requests still pending.
                if (this.refreshing) {
                    cancelRequests();
                }
                ViewStateHelper.showState(this.comments.size(), false, blankLayout, refreshListener);
            }
            // The footer is updated with the result code, whether the response was cached, and the
            // current item count.
            listPager.handleResult(code, isCached(url), this.comments.size());

            this.refreshing = false;
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        this.acId = intent.getStringExtra("EXTRA_ID");
    }

    @Override
    public void onRefreshData() {
        // initHelper runs first, so refreshing is already true when the request goes out.
        initHelper();
        onRetry();
    }

    @Override
    public void onRetry() {
        String url = buildListUrl();

        loadData(url, "http://203.0.113.10:10390/api/activity/comment/list?pageCount=10&acId=%s");
    }

    @Override
    protected void initData() {
        blankLayout = findViewById(R.id.blankLayout);
        listView = (ListView) findViewById(R.id.listView);
        listPager.attach(listView, inflater, this);
        adapter = new CommentAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);

        commentButton = findViewById(R.id.btn_comment);
        commentButton.setOnClickListener(commentClickListener);

        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
        onRetry();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activity_comment_list;
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        this.refreshing = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    public void onReachBottom() {
        // Reaching the bottom issues the same list request as the first load.
        onRetry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter's reach-bottom listener is set again on each resume.
        adapter.setListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is used both for replies and for new comments. The created comment is
            // inserted at index 0, the list scrolls to the top, and RESULT_OK is passed back to
            // this screen's caller.
            case 1:
                if (resultCode == RESULT_OK) {
                    ActivityComment newComment = (ActivityComment) data.getSerializableExtra("EXTRA_NEWCOMMENT");
                    comments.add(0, newComment);
                    adapter.setItems(comments);
                    listView.setSelection(0);
                    setResult(RESULT_OK);
                }
                break;
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Users who are not logged in are sent to login. Otherwise the tapped comment is
            // passed as EXTRA_COMMENT, so the editor opens in reply mode.
            if (!UserProfile.isLoggedIn()) {
                AppUtils.gotoLogin(CommentListActivity.this);
            } else {
                ActivityComment replyTo = adapter.getItemAt(position);
                Intent intent = new Intent(CommentListActivity.this, CommentCreateActivity.class);
                intent.putExtra("EXTRA_ID", acId);
                intent.putExtra("EXTRA_COMMENT", replyTo);
                startActivityForResult(intent, 1);
            }
        }
    };

    View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewStateHelper.hide(blankLayout);
            setLoadingVisible(true);
            onRefreshData();
        }
    };
    View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!UserProfile.isLoggedIn()) {
                AppUtils.gotoLogin(CommentListActivity.this);
            } else {
                Intent intent = new Intent(CommentListActivity.this, CommentCreateActivity.class);
                intent.putExtra("EXTRA_ID", acId);
                startActivityForResult(intent, 1);
            }
        }
    };
}
