/*
 * Starts the app: loads the saved account and city into static fields that other screens read. It
 * then initialises the Baidu map SDK, the API headers and the toast helper; the headers are set
 * after the city has been loaded.
 */
package com.lornedex.yanglao.publics;

import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;
import com.lornedex.yanglao.publics.common.http.ApiClient;
import com.lornedex.yanglao.publics.model.Region;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.util.LocalStorage;
import com.lornedex.yanglao.publics.util.ToastUtil;

public class MyApp extends MultiDexApplication {

	/**
	 * Static app-wide state, such as `currentCity`, which `MainActivity` reads and replaces when
	 * the city changes.
	 */
	public static UserProfile currentUser;
	public static int initCount = 0;
	public static int emojiSize;
	public static Region currentCity;

	private void initBaiduSdk() {
		SDKInitializer.initialize(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		emojiSize = getResources().getDimensionPixelSize(R.dimen.emoji_normal);
		initBaiduSdk();
		currentUser = LocalStorage.loadAccount(this);
		currentCity = LocalStorage.loadCurrentCity(this);
		// Until a city is chosen the app shows all cities.
		if (currentCity == null) {
			currentCity = Region.createAll();
		}
		ApiClient.initHeaders(this);
		ToastUtil.init(this);
	}
}
