/*
 * Footer for paged lists that shows a loading spinner, a tap-to-retry text, or nothing. attach
 * inflates it, adds it to a ListView or RecyclerView and starts it gone. handleResult then picks
 * the state after each page reply, and a retry tap calls the listener and switches back to the
 * spinner.
 */
package com.lornedex.yanglao.publics.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lornedex.yanglao.publics.R;

public class LoadMoreFooter {

	View footerLayout;
	View retryView;
	View progressBar;

	/**
	 * In the hidden state, this many pixels of negative top padding pull the footer up so it takes
	 * no visible room.
	 */
	int hiddenOffset = 1000;

	private void setFooterState(boolean show,boolean loading){
		if (footerLayout != null) {
			if (show) {
				footerLayout.setVisibility(View.VISIBLE);
				footerLayout.setPadding(0, 0, 0, 0);
				if (loading) {
					// Spinner shown, retry text hidden but keeping its space.
					retryView.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
				} else {
					retryView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				}
			} else {
				footerLayout.setVisibility(View.INVISIBLE);
				// INVISIBLE keeps the view in the layout, so it is the negative top padding that
				// takes back its space.
				footerLayout.setPadding(0, -hiddenOffset, 0, 0);
			}
		}
	}
	
	public void showLoading() {
		setFooterState(true, true);
	}

	public void showRetry() {
		setFooterState(true, false);
	}

	public void hide() {
		setFooterState(false, true);
	}

	public void handleResult(int resultCode, boolean isLastPage, int pagesize) {
		// With resultCode 200, isLastPage false and pagesize 20 the spinner shows for the next
		// page; any other code shows retry; the last page or a pagesize of 0 hides the footer.
		if (isLastPage || pagesize == 0) {
			hide();
		} else {
			if (resultCode == 200) {
				showLoading();
			} else {
				showRetry();
			}
		}
	}

	public void attach(Object targetView, LayoutInflater inflater,final OnRetryListener retryListener) {
		View footer = inflater.inflate(R.layout.listview_foot, null, false);
		footerLayout = footer.findViewById(R.id.layout);
		footerLayout.setOnClickListener(new View.OnClickListener() {
			// The empty listener consumes taps on the footer area outside the retry text.
			@Override
			public void onClick(View v) {

			}
		});
		retryView = footer.findViewById(R.id.textView);
		retryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retryListener.onRetry();
				showLoading();
			}
		});
		progressBar = footer.findViewById(R.id.progressBar);
		if (targetView instanceof ListView) {
			((ListView) targetView).addFooterView(footer);
		} else if (targetView instanceof RecyclerView) {
			com.lornedex.yanglao.publics.third.recyclerview.RecyclerViewUtils.setFooterView((RecyclerView)targetView, footer);
		} else {
			throw new RuntimeException(
					"first param listView must is ListView or RecyclerView");
		}
		footerLayout.setVisibility(View.GONE);
	}

	public interface OnRetryListener {
		void onRetry();
	}
}
