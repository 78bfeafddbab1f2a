/*
 * Shows a web page in a `WebView`. The URL and title come from the `EXTRA_URL` and `EXTRA_TITLE`
 * extras, and the URL is passed through `ApiHost.resolve`. JavaScript is on, every link opens
 * inside the same view, and a progress bar tracks loading until it reaches 100.
 */
package com.lornedex.yanglao.publics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lornedex.yanglao.publics.common.http.ApiHost;
import com.lornedex.yanglao.publics.ui.BackActivity;

public class WebActivity extends BackActivity {

	/**
	 * Loads every requested URL into the same `WebView` and returns true, so link taps stay in
	 * this screen.
	 */
	public static class UrlOverrideClient extends WebViewClient {

		Context context;

		public UrlOverrideClient(Context context) {
			this.context = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
			// 对所有的URL都进行重定向跳转
			view.loadUrl(url);
			return true;
		}

	}

	private ProgressBar progressBar;
	private WebView webView;
	private String title = "";
	private String url;
	
	/**
	 * Needs `url` from `handleIntent`, and `progressBar` and `webView` from `initData`, before it
	 * runs.
	 */
	private void initWebView() {
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onReceivedTitle(WebView view, String title) {

			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Loading is done at 100: the bar is hidden and a 500 ms fade is started. Any
				// lower value keeps the bar visible.
				if (newProgress == 100) {
					progressBar.setVisibility(View.INVISIBLE);
					AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
					alpha.setDuration(500);
					alpha.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							progressBar.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					progressBar.startAnimation(alpha);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Lays the page out at its declared viewport width and zooms out so the whole width fits
		// the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new UrlOverrideClient(this));
		webView.loadUrl(ApiHost.resolve(url));
	}

	@Override
	protected void handleIntent(Intent intent) {
		title = intent.getStringExtra("EXTRA_TITLE");
		url = intent.getStringExtra("EXTRA_URL");
	}

	@Override
	protected void initData() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webView);
		initWebView();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_web;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(title);

	}

	@Override
	protected void onDestroy() {
		// Releases the `WebView`'s resources before the activity goes. The field is nulled so
		// nothing uses the destroyed view.
		webView.destroy();
		webView = null;
		super.onDestroy();
	}
}
