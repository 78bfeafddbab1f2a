/*
 * Fragment base that gives each subclass screen a RequestHelper, a progress dialog, an optional
 * loading view and an optional pull-to-refresh layout. onCreate hands the arguments to
 * handleArguments, then builds the helper and the dialog. onCreateView inflates getLayoutId,
 * resolves the loading view, inits the helper, sets up the refresh layout and calls initViews
 * last. The helper receives this fragment as its ResponseCallback, so replies come back through
 * onResult, and findViewById searches only the inflated root.
 */
package com.lornedex.yanglao.publics.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.http.RequestHelper;
import com.lornedex.yanglao.publics.common.http.RequestHelper.RequestMethod;
import com.lornedex.yanglao.publics.common.http.ResponseCallback;
import com.lornedex.yanglao.publics.common.umeng.UmengFragment;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends UmengFragment implements
		SwipeRefreshLayout.OnRefreshListener, ResponseCallback {
	protected View rootView;
	protected LayoutInflater layoutInflater;
	private RequestHelper requestHelper;

	protected SwipeRefreshLayout swipeRefreshLayout;
	private ProgressDialog progressDialog;
	private View loadingView;

	protected void handleArguments(Bundle arguments) {

	}

	// 重写
	protected abstract int getLayoutId();

	protected abstract void initViews();

	// 重写 end

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// handleArguments runs before super.onCreate and before the helper and dialog exist, so
		// overrides see only the bundle while requestHelper and progressDialog are still null.
		if (getArguments() != null) {
			handleArguments(getArguments());
		}
		super.onCreate(savedInstanceState);
		// getActivity() supplies the context, and the fragment itself is the callback for replies.
		requestHelper = new RequestHelper(getActivity(), this);
		layoutInflater = LayoutInflater.from(getActivity());
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutId(), container, false);

		// Each of these steps needs rootView, so all run after inflation; initViews comes last and
		// can use the views resolved before it.
		initLoadingView();
		initHelper();
		initSwipeRefresh();
		initViews();
		return rootView;
	}

	public void initLoadingView() {
		if (rootView != null) {
			loadingView = rootView.findViewById(R.id.loadingView);
		}
	}

	@Override
	public void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	public void initSwipeRefresh() {
		// rootView is read without a null check, so this must run only after onCreateView has
		// inflated it.
		swipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeRefreshLayout);

		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setColorSchemeResources(R.color.orange);

			swipeRefreshLayout.setOnRefreshListener(this);

			// Refresh starts disabled; enableRefresh lets a pull gesture reach onRefreshData.
			disableRefresh();
		}
	}

	protected final void setLoadingVisible(boolean visible) {
		if (loadingView != null) {
			loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	protected final void setRefreshing(boolean refreshing) {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(refreshing);
		}
	}

	protected void initHelper() {
		requestHelper.init();
	}

	protected void cancelRequests() {
		requestHelper.cancel();
	}

	protected void loadData(String url, String tag) {
		requestHelper.load(url, tag);
	}

	protected void postRequest(String relativeUrl, RequestParams params,
			String tag) {
		requestHelper.send(relativeUrl, params, tag, -1, null,
				RequestMethod.Post);
	}
	
	protected void showAlert(String title, String msg, DialogInterface.OnClickListener confirmListener){
		new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton("确定", confirmListener)
		.setNegativeButton("取消", null)
		.show();
	}
	
	protected void showProgress(int msgId) {
		showProgressDialog(true, getString(msgId));
	}
	
	protected void showProgress(String msg) {
		showProgressDialog(true, msg);
	}

	protected void showProgressDialog(boolean show, String msg) {
		if (progressDialog != null) {
			if (show) {
				progressDialog.setMessage(msg);
				progressDialog.show();
			} else {
				// hide keeps the dialog for the next show; onDestroy is where it is dismissed and
				// dropped.
				progressDialog.hide();
			}
		}
	}

	@Override
	public void onResult(int code, JSONObject json, String url,
			int extraData, Object extraRequestData) throws JSONException {

	}

	@Override
	public void onRefresh() {
		onRefreshData();
	}

	public void onRefreshData() {

	}

	@Override
	public void getRequest(String url, String tag) {
		requestHelper.send(url, null, tag, -1, null, RequestMethod.Get);
	}

	public boolean isCached(String url) {
		return requestHelper.isCached(url);
	}

	protected void setProgressVisible(boolean isShow) {
		showProgressDialog(isShow, "");
	}

	public View findViewById(int id) {
		// Returns null until onCreateView has inflated rootView.
		return rootView == null ? null : rootView.findViewById(id);
	}
	
	protected final void disableRefresh() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(false);
		}
	}
	
	protected final void enableRefresh() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(true);
		}
	}

}
