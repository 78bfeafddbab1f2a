/*
 * Shared activity base that gives each subclass screen one RequestHelper, one progress dialog, an
 * optional toolbar, an optional loading view and an optional pull-to-refresh layout. onCreate
 * builds the helper and the dialog, calls initHelper, inflates getLayoutId, hooks up the toolbar
 * and then passes the launch intent to handleIntent. onPostCreate then finds the loading view and
 * the refresh layout and calls initData last. The helper is given this activity as its
 * ResponseCallback, so subclasses send requests through the get, post and load wrappers and
 * override onResult to handle replies.
 */
package com.lornedex.yanglao.publics.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.http.RequestHelper;
import com.lornedex.yanglao.publics.common.http.RequestHelper.RequestMethod;
import com.lornedex.yanglao.publics.common.http.ResponseCallback;
import com.lornedex.yanglao.publics.common.umeng.UmengActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends UmengActivity implements
		SwipeRefreshLayout.OnRefreshListener, ResponseCallback {
	private Toolbar toolbar;
	private View loadingView;
	protected LayoutInflater inflater;
	private RequestHelper requestHelper;
	private ProgressDialog progressDialog;
	private SwipeRefreshLayout swipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is created before initHelper, which calls init on it, so an initHelper
		// override that skips super also skips that init.
		requestHelper = new RequestHelper(this, this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		inflater = getLayoutInflater();
		initHelper();
		// The layout must be set before initToolbar, because its toolbar lookup uses findViewById
		// on this content.
		setContentView(getLayoutId());
		initToolbar();
		if (getIntent() != null) {
			handleIntent(getIntent());
		}
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling the dialog makes later showProgressDialog calls do nothing instead of
			// touching a dialog that is already dismissed.
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// These views are looked up here, after the content is set; a layout without these ids
		// leaves the fields null, and the related helpers then skip their work.
		loadingView = findViewById(R.id.loadingView);
		initSwipeRefresh();
		// initData runs last, so subclasses can rely on the loading view and the refresh layout
		// already being resolved.
		initData();
	}

	private void initSwipeRefresh() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setColorSchemeResources(R.color.orange);
			swipeRefreshLayout.setOnRefreshListener(this);
			// Refresh starts disabled; a subclass must call enableRefresh before a pull gesture
			// reaches onRefresh and onRefreshData.
			disableRefresh();
		}
	}
	
	protected void setStatusBarColor(Integer color){
		// This needs API 19 or higher; below that, or when color is null, the status bar is left
		// unchanged.
		if (Build.VERSION.SDK_INT >= 19){
			com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
			
			if(color!=null){
				tintManager.setStatusBarTintEnabled(true);
				tintManager.setStatusBarTintColor(color.intValue());
			}
		}
	}

	protected void setActionBarTitle(int titleId) {
		this.setActionBarTitle(getString(titleId));
	}

	protected void setActionBarTitle(String title) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle(title);
	}
	
	protected void showProgress(String msg) {
		showProgressDialog(true, msg);
	}

	protected void showProgress(int msgId) {
		showProgressDialog(true, getString(msgId));
	}

	protected void handleIntent(Intent intent) {

	}

	protected void showAlert(String title, String msg,
			DialogInterface.OnClickListener confirmListener) {
		showAlert(title, msg, confirmListener, null);
	}

	protected void showAlert(String title, String msg,
			DialogInterface.OnClickListener confirmListener,
			DialogInterface.OnClickListener cancelListener) {
		// Fills in fixed default texts for the confirm and cancel buttons.
		showAlert(title, msg, confirmListener, cancelListener, "确定", "取消");
	}

	/**
	 * Empty by default; the helper was handed this activity as its callback, so subclasses
	 * override this to read the reply along with the extraData and extraRequestData they passed to
	 * getRequest.
	 */
	@Override
	public void onResult(int code, JSONObject json, String url,
			int extraData, Object extraRequestData) throws JSONException {

	}

	protected void showAlert(String title, String msg,
			DialogInterface.OnClickListener confirmListener,
			DialogInterface.OnClickListener cancelListener,
			DialogInterface.OnClickListener neutralListener,
			String confirmText, String cancelText, String neutralText) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(confirmText, confirmListener)
		.setNegativeButton(cancelText, cancelListener);
		// The neutral button is added only when a listener is given and its text is non-empty; the
		// six-argument overload passes null and an empty text, so its dialogs get no neutral
		// button.
		if(neutralListener!= null && !neutralText.isEmpty()){
			builder.setNeutralButton(neutralText, neutralListener);
		}
		builder.show();
	}

	protected void showAlert(String title, String msg,
			DialogInterface.OnClickListener confirmListener,
			DialogInterface.OnClickListener cancelListener, String confirmText,
			String cancelText) {
		showAlert(title, msg, confirmListener, cancelListener, null, confirmText, cancelText, "");
	}

	protected void showProgressDialog(boolean show, String msg) {
		if (progressDialog != null) {
			if (show) {
				progressDialog.setMessage(msg);
				progressDialog.show();
			} else {
				// hide is used rather than dismiss, so the next show reuses the same dialog.
				progressDialog.hide();
			}
		}
	}

	protected abstract int getLayoutId();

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

	protected abstract void initData();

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

	protected Toolbar initToolbar() {
		if (toolbar == null) {
			// The toolbar is cached after it is found, so repeat calls return the same one; if the
			// layout lacks this id, the field stays null and the lookup runs again on the next
			// call.
			toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
			if (toolbar != null)
				setSupportActionBar(toolbar);
		}
		return toolbar;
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

	protected void getRequest(String relativeUrl, String tag, int extraData,
			Object extraRequestData) {
		// Only this overload forwards extraData and extraRequestData; the other send wrappers pass
		// -1 and null.
		requestHelper.send(relativeUrl, null, tag, extraData,
				extraRequestData, RequestMethod.Get);
	}

	public void postRequest(String relativeUrl, RequestParams params,
			String tag) {
		requestHelper.send(relativeUrl, params, tag, -1, null,
				RequestMethod.Post);
	}

	protected void postRequest(String url, String tag) {
		requestHelper.send(url, null, tag, -1, null, RequestMethod.Post);
	}

	@Override
	public void onRefresh() {
		onRefreshData();
	}

	/**
	 * Empty hook, reached from a pull-to-refresh gesture once refresh has been enabled.
	 */
	public void onRefreshData() {

	}

	/**
	 * Issues a GET to the url, with its tag for onResult.
	 */
	@Override
	public void getRequest(String url, String tag) {
		requestHelper.send(url, null, tag, -1, null, RequestMethod.Get);
	}

	protected boolean isCached(String url) {
		return requestHelper.isCached(url);
	}

	protected void setProgressVisible(boolean isShow) {
		showProgressDialog(isShow, "");
	}
}
