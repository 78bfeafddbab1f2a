package com.lornedex.yanglao.publics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

/**
 * The launcher: shows a cached start-page advert for a moment, then the main window. A tap on the
 * advert sets its link or activity for MainActivity to open; with no cached advert the main window
 * comes at once.
 */
public class EntranceActivity extends Activity {
	private final Handler handler = new Handler();
	private final Runnable toMain = new Runnable() {
		@Override
		public void run() {
			startMain();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EntranceAdvertManager.AdvertItem ad = new EntranceAdvertManager(this).pickRandomAd();
		// With no cached image, the advert is never shown and nothing is posted.
		if (!ad.isCached(this)) {
			startMain();
			return;
		}
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageDrawable(Drawable.createFromPath(ad.getImageFile(this).getPath()));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(ad.link)) {
					EntranceAdvertManager.setAd(ad.title, ad.link);
				} else {
					EntranceAdvertManager.setActivityNumber(ad.acNum);
				}
				startMain();
			}
		});
		setContentView(image);
		// After 3000 ms the main window opens, unless a tap on the advert got there first.
		handler.postDelayed(toMain, 3000);
	}

	private void startMain() {
		// startMain can run twice, once from the tap and once from the delayed runnable. After the
		// first finish() the second call does nothing.
		if (isFinishing()) {
			return;
		}
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
