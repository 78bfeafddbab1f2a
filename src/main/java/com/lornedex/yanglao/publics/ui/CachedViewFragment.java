/*
 * Fragment base that inflates and initializes its layout only once and returns that same root view
 * on every later onCreateView, so the screen's views and their state outlive the framework's view
 * teardown.
 */
package com.lornedex.yanglao.publics.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class CachedViewFragment extends BaseFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		if (swipeRefreshLayout != null) {
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setRefreshing(true);
			}
		}
		super.onResume();
	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(getLayoutId(), container, false);

			initLoadingView();
			initHelper();
			initSwipeRefresh();
			initViews();
		}

		// A reused root may still be attached to its old container, so it is removed here to let
		// the new container add it.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

}
