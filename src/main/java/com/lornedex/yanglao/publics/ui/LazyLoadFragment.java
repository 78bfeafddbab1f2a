/*
 * Fragment base that calls lazyLoad once the view exists and the page is visible to the user,
 * whichever happens last, and calls it once more after the view has been rebuilt.
 */
package com.lornedex.yanglao.publics.ui;

import android.os.Bundle;
import android.view.View;

public abstract class LazyLoadFragment extends BaseFragment {

	private boolean viewCreated = false;
	private boolean needLoad = true;
	private boolean visible = false;

	/**
	 * Resetting the flags makes a recreated view load again; a page still visible to the user stays
	 * visible.
	 */
	@Override
	public void onDestroyView() {
		needLoad = true;
		visible = getUserVisibleHint();
		viewCreated = false;
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewCreated = true;
		loadIfReady();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visible = isVisibleToUser;
		loadIfReady();
	}

	private void loadIfReady() {
		// For example, a visible hint that arrives before onViewCreated only records the flag;
		// onViewCreated then triggers the load, and needLoad blocks any repeat.
		if (viewCreated && visible && needLoad) {
			lazyLoad();
			needLoad = false;
		}
	}

	public abstract void lazyLoad();
}
