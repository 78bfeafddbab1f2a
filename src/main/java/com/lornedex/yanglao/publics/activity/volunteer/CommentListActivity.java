/*
 * Shows the comments of the volunteer activity voId in a list with a load-more footer, and opens
 * CommentCreateActivity for a new comment or a reply. Every load goes through onRetry, which
 * requests the formatted list URL tagged with the raw listUrl. onResult appends the parsed
 * comments to the shared comments list, clearing it first when initHelper has set needRefresh. A
 * comment created on request 1 is put at the top locally, without a reload, and this screen's own
 * result is set to OK.
 */
package com.lornedex.yanglao.publics.activity.volunteer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.VolunteerActivity;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BackActivity implements CommentListAdapter.OnLoadMoreListener,
		LoadMoreFooter.OnRetryListener {

	private ListView listView;
	private CommentListAdapter adapter;

	/**
	 * Attached to the list in initData. After each response it gets the code, whether the response
	 * was cached, and the current comment count.
	 */
	private LoadMoreFooter refreshHelper = new LoadMoreFooter();
	/**
	 * The one list handed to the adapter after every change. Pages are appended in the order they
	 * arrive.
	 */
	private ArrayList<VolunteerActivity.ActivityComment> comments = new ArrayList<VolunteerActivity.ActivityComment>();
	/**
	 * Set by initHelper, read by the next list response to clear the old comments, and reset after
	 * that response.
	 */
	private boolean needRefresh = false;
	private String voId;
	private View commentButton;
	private View emptyView;

	@Override
	protected void handleIntent(Intent intent) {
		voId = intent.getStringExtra("EXTRA_ID");
	}

	@Override
	public void onRefreshData() {
		// initHelper sets needRefresh first, so the response that follows replaces the list
		// instead of extending it.
		initHelper();
		onRetry();
	}

	@Override
	public void onRetry() {
		// The request goes to the formatted URL but is tagged with the unformatted listUrl, which
		// is the value onResult compares against.
		loadData(buildListUrl(), listUrl);
	}

	@Override
	protected void initData() {
		emptyView = findViewById(R.id.blankLayout);
		listView = (ListView) findViewById(R.id.listView);
		refreshHelper.attach(listView, inflater, this);

		adapter = new CommentListAdapter(this);
		adapter.setLoadMoreListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		commentButton = findViewById(R.id.btn_comment);
		commentButton.setOnClickListener(commentClickListener);

		// Hides the empty view and shows loading until the first response arrives.
		ViewStateHelper.hide(emptyView);
		setLoadingVisible(true);

		onRetry();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Replying requires a login. The tapped comment goes along as EXTRA_COMMENT, which
			// puts CommentCreateActivity into reply mode.
			if (!UserProfile.isLoggedIn()) {
				AppUtils.gotoLogin(CommentListActivity.this);
				return;
			}

			VolunteerActivity.ActivityComment comment = adapter.getComment(position);
			Intent intent = new Intent(CommentListActivity.this, CommentCreateActivity.class);
			intent.putExtra("EXTRA_ID", voId);
			intent.putExtra("EXTRA_COMMENT", comment);
			// Request code 1 is shared with commentClickListener, so new comments and replies are
			// handled by the same case in onActivityResult.
			startActivityForResult(intent, 1);
		}
	};

	View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewStateHelper.hide(emptyView);
			setLoadingVisible(true);
			onRefreshData();
		}
	};

	private String buildListUrl() {
		return String.format(listUrl, voId);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_volunteer_activity_comment_list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					VolunteerActivity.ActivityComment newComment =
							(VolunteerActivity.ActivityComment) data.getSerializableExtra("EXTRA_NEWCOMMENT");
					// Index 0 puts the new comment first, and setSelection(0) scrolls to it.
					comments.add(0, newComment);
					adapter.setComments(comments);
					listView.setSelection(0);
					setResult(RESULT_OK);
				}
				break;
		}
	}

	private static final String listUrl = "http://203.0.113.10:10390/api/volunteer/activity/comment/list?pageCount=10&voId=%s";

	@Override
	public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
		if (listUrl.equals(url)) {
			setLoadingVisible(false);
			setRefreshing(false);
			if (code == 200) {
				if (needRefresh)
					comments.clear();
				JSONArray array = json.getJSONObject("data").getJSONArray("list");
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						comments.add(new VolunteerActivity.ActivityComment(array.getJSONObject(i)));
					}
				}
				adapter.setComments(comments);
				enableRefresh();
				// The comment count and the success flag decide whether the empty view or the list
				// shows. The same refreshListener is used for retrying.
				ViewStateHelper.showState(comments.size(), true, emptyView, refreshListener, getString(R.string.comments_is_null));
			} else {
				ToastUtil.showBottomApiError(code, json);
				if (needRefresh)
					cancelRequests();
				// On failure the error state is shown with refreshListener as its retry action.
				ViewStateHelper.showState(comments.size(), false, emptyView, refreshListener);
			}
			refreshHelper.handleResult(code, isCached(url), comments.size());
			// The flag is reset here after each list response, so only the first response after a
			// refresh clears the list.
			needRefresh = false;
		}
	}

	@Override
	protected void initHelper() {
		super.initHelper();
		needRefresh = true;
	}

	@Override
	public void onReachBottom() {
		// Reaching the bottom sends the same request as onRetry without setting needRefresh, so
		// the results are appended.
		onRetry();
	}

	View.OnClickListener commentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!UserProfile.isLoggedIn()) {
				AppUtils.gotoLogin(CommentListActivity.this);
				return;
			}
			Intent intent = new Intent(CommentListActivity.this, CommentCreateActivity.class);
			intent.putExtra("EXTRA_ID", voId);
			startActivityForResult(intent, 1);
		}
	};
}
