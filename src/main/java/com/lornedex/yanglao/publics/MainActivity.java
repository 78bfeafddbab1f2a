/*
 * Main screen with four tabs. Each tab is a fragment created on first use and kept in a
 * `SparseArray` keyed by tab index; switching tabs hides the current fragment and shows or adds
 * the target one. The screen also handles the current city, which can change through the city
 * picker or through a location lookup on resume that offers to switch. Switching city clears the
 * cached ads and roll messages, saves the new region, sets it in `MyApp`, resets the API headers,
 * and rebuilds the fragments on the same tab. `onCreate` starts the advert fetch and opens any
 * pending advert target. `onPostCreate` then wires the city and search views, shows the home tab,
 * starts a background update check whose result arrives over EventBus, asks for location
 * permission, and may show the elder binding dialog.
 */
package com.lornedex.yanglao.publics;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrirex.permission.PermissionHelper;
import com.lornedex.yanglao.publics.activity.ActivityListFragment;
import com.lornedex.yanglao.publics.common.http.ApiClient;
import com.lornedex.yanglao.publics.discover.DiscoverFragment;
import com.lornedex.yanglao.publics.elder.ElderBindDialogFragment;
import com.lornedex.yanglao.publics.event.UpdateCheckEvent;
import com.lornedex.yanglao.publics.home.HomeFragment;
import com.lornedex.yanglao.publics.home.LocationHelper;
import com.lornedex.yanglao.publics.login.LoginActivity;
import com.lornedex.yanglao.publics.model.Region;
import com.lornedex.yanglao.publics.service.ServiceSearchActivity;
import com.lornedex.yanglao.publics.ui.BaseActivity;
import com.lornedex.yanglao.publics.update.CheckUpdateService;
import com.lornedex.yanglao.publics.user.UserCenterFragment;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.LocalStorage;
import com.lornedex.yanglao.publics.util.Logger;
import com.lornedex.yanglao.publics.util.PreferenceStore;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.util.UpdateDialogs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private static final String LOG_TAG = Logger.tag(MainActivity.class);
	/**
	 * The array order fixes the tab indices 0–3 used by `showTab`, `updateTabSelection` and
	 * `onClick`.
	 */
	private static final String[] FRAGMENT_CLASSES = new String[] {
			HomeFragment.class.getName(), ActivityListFragment.class.getName(),
			DiscoverFragment.class.getName(), UserCenterFragment.class.getName() };

	private ImageButton homeTab, activityTab, discoverTab, myTab;
	private TextView cityText;
	private View searchButton;

	/**
	 * This activity's copy of the city. `switchCity` compares against it by id, not against
	 * `MyApp.currentCity`.
	 */
	private Region currentCity;
	private PreferenceStore locationPrompt;
	private SparseArray<Fragment> fragments = new SparseArray<>();
	private Fragment currentFragment;
	private long lastBackPressTime = 0;
	/**
	 * When true, `onResume` skips the location prompt. It is set by a picker result or by
	 * `EXTRA_CITY_SELECT`, and cleared on state restore.
	 */
	private boolean citySelected = false;

	/**
	 * `SparseArray.indexOfValue` compares by identity. A fragment that isn't stored, including
	 * null, maps to tab 0 (home).
	 */
	private int indexOfFragment(Fragment f) {
		int i = fragments.indexOfValue(f);

		return i >= 0 ? fragments.keyAt(i) : 0;
	}

	/**
	 * Commits only when at least one fragment was removed. It then empties the map and drops
	 * `currentFragment`, so the next `showTab` creates fresh fragments.
	 */
	private void removeFragments() {
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		boolean dirty = false;

		for (int i = 0; i < fragments.size(); i++) {
			Fragment f = fragments.valueAt(i);

			if (f == null) {
				continue;
			}
			dirty = true;
			t.remove(f);
		}
		if (dirty) {
			t.commit();
		}
		fragments.clear();
		currentFragment = null;
	}

	/**
	 * Changes visibility only when it differs from the wanted state. It does nothing if the
	 * activity has no action bar.
	 */
	private void setActionBarVisible(boolean visible) {
		ActionBar bar = getSupportActionBar();

		if (bar != null) {
			if (visible) {
				if (!bar.isShowing()) {
					bar.show();
				}
			} else {
				if (bar.isShowing()) {
					bar.hide();
				}
			}
		}
	}

	/**
	 * `index` must be 0–3; the array order matches `FRAGMENT_CLASSES`. Every tab is cleared first,
	 * so exactly one ends up selected.
	 */
	private void updateTabSelection(int index) {
		for (View v : new View[] { homeTab, activityTab, discoverTab, myTab }) {
			v.setSelected(false);
		}

		View[] tabs = { homeTab, activityTab, discoverTab, myTab };

		tabs[index].setSelected(true);
	}

	/**
	 * Creates the fragment on first use. Showing the tab that is already current returns before
	 * any transaction or UI change. This needs `searchButton`, which `onPostCreate` assigns before
	 * its first call here.
	 */
	private void showTab(int index) {
		Fragment f = fragments.get(index);

		if (f == null) {
			f = Fragment.instantiate(this, FRAGMENT_CLASSES[index]);
			fragments.put(index, f);
		}

		if (currentFragment == f) {
			return;
		}

		FragmentTransaction t = getSupportFragmentManager().beginTransaction();

		if (currentFragment != null) {
			if (currentFragment.isAdded()) {
				t.hide(currentFragment);
			}
		}

		// A fragment added earlier is only un-hidden, which keeps its views and state. A new one
		// is added into the container.
		if (f.isAdded()) {
			t.show(f);
		} else {
			t.add(R.id.container, f);
		}
		t.commit();

		currentFragment = f;
		updateTabSelection(index);
		// The action bar is hidden only on tab 3 (user center). The search button shows only on
		// home; INVISIBLE keeps its layout space.
		setActionBarVisible(index != 3);
		searchButton.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Exits on a second press within 2000 ms. Presses at 0 and 1500 ms finish the activity.
	 * Presses at 0 and 2500 ms show the toast again and restart the window.
	 */
	private void exitOnDoubleBack() {
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			ToastUtil.showBottom("再按一次退出老人帮");
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * The dialog appears only when `isBindGuideShown` returns true; `markBindGuideShown` is called
	 * before it is shown.
	 */
	private void checkElderBinding() {
		if (!LocalStorage.isBindGuideShown(this)) {
			return;
		}
		LocalStorage.markBindGuideShown(this);
		new ElderBindDialogFragment().show(getSupportFragmentManager(),
				"elderBindDialog");
	}

	@Override
	protected void handleIntent(Intent intent) {
		// Only a true extra sets the flag; nothing here clears it.
		if (intent.getBooleanExtra("EXTRA_CITY_SELECT", false)) {
			citySelected = true;
		}
	}

	@Override
	protected void initData() {
		homeTab = (ImageButton) findViewById(R.id.tab_home);
		// Matches the home tab that `onPostCreate` shows first.
		homeTab.setSelected(true);
		activityTab = (ImageButton) findViewById(R.id.tab_activity);
		discoverTab = (ImageButton) findViewById(R.id.tab_discover);
		myTab = (ImageButton) findViewById(R.id.tab_my);
		for (View v : new View[] { homeTab, activityTab, discoverTab, myTab }) {
			v.setOnClickListener(this);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the city-picker launch in `onClick`. `switchCity` still acts if
		// `MyApp.currentCity` already holds the new region, because it compares with this
		// activity's field.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			citySelected = true;
			switchCity(MyApp.currentCity);
		}
	}

	@Override
	public void onBackPressed() {
		exitOnDoubleBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home:
			showTab(0);
			break;
		case R.id.tab_activity:
			showTab(1);
			break;
		case R.id.tab_discover:
			showTab(2);
			break;
		case R.id.tab_my:
			showTab(3);
			break;
		case R.id.tv_curCity:
			Intent i = new Intent(this, CitySelectActivity.class);
			startActivityForResult(i, 1);
			break;
		case R.id.action_search:
			Intent intent = new Intent(this, ServiceSearchActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColor(getResources().getColor(R.color.color_primary));
		setTitle("");
		locationPrompt = new PreferenceStore(getApplicationContext());
		currentCity = MyApp.currentCity;

		// The advert fetch is asynchronous, so `openAdTarget` acts on a target set before this
		// point, not on the list being fetched.
		new EntranceAdvertManager(this).loadAds();
		EntranceAdvertManager.openAdTarget(this);
		// Registration is undone in `onDestroy`; without that the bus would keep a reference to
		// this activity.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventCheckUpdate(UpdateCheckEvent event) {
		// Only background checks with result 0x01 show the dialog; foreground checks and other
		// results are ignored.
		if (!event.background || event.result != 0x01)
			return;
		UpdateDialogs.showUpdateDialog(this, event.info);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String action = intent.getStringExtra("action");
		if (TextUtils.isEmpty(action))
			return;
		if (action.equals("activity.join.success.home")) {
			showTab(0);
		} else if (action.equals("login.timeout.relogin")) {
			showTab(0);
			AppUtils.gotoLogin(this, false);
		} else if (action.equals("user.setPhone.success.relogin")) {
			// Starts login from the current fragment while it is attached to an activity;
			// otherwise from this activity.
			if (currentFragment != null
					&& currentFragment.getActivity() != null) {
				AppUtils.gotoLogin(currentFragment, false);
			} else {
				AppUtils.gotoLogin(this, false);
			}
		} else if (action.equals("user.modifyPassword.success.relogin")) {
			if (currentFragment != null
					&& currentFragment.getActivity() != null) {
				AppUtils.gotoLogin(currentFragment, false,
						LoginActivity.LoginType.PASSWORD_LOGIN);
			} else {
				AppUtils.gotoLogin(this, false, LoginActivity.LoginType.PASSWORD_LOGIN);
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		cityText = (TextView) findViewById(R.id.tv_curCity);
		// `currentCity` is never null here, because `MyApp` falls back to the all-cities region.
		cityText.setText(currentCity.name);
		cityText.setOnClickListener(this);
		searchButton = findViewById(R.id.action_search);
		searchButton.setOnClickListener(this);
		// Called after `searchButton` is assigned, which `showTab` depends on.
		showTab(0);

		// 检查更新
		Intent i = new Intent(this, CheckUpdateService.class);
		i.putExtra("EXTRA_BACKGROUND", true);
		i.putExtra("EXTRA_DEL_OLD_APK", true);
		startService(i);

		PermissionHelper.checkLocationPermission(this);
		checkElderBinding();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring state clears the flag, so the location check can run again in `onResume`.
		citySelected = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Skips the lookup once a city has been chosen, or when the store reports no check is
		// needed.
		if (citySelected || !locationPrompt.needsCityCheck()) {
			return;
		}
		// 检查定位
		LocationHelper locationHelper = new LocationHelper(this,
				new LocationHelper.LocationCallback() {
					@Override
					public void onLocation(boolean success, String cityName,
							String districtName, double lat, double lng) {
						// The callback may arrive after the activity has started finishing, when
						// showing a dialog is no longer possible.
						if (isFinishing()) {
							return;
						}
						if (success) {
							final Region region = Region.loadByName(
									getApplicationContext(), cityName);

							// Prompts only when the located city is known to `Region` and differs
							// by id from the current one. The message asks whether to switch to
							// the detected city.
							if (region != null
									&& !region.id.equals(currentCity.id)) {
								showAlert(
										"提示",
										String.format(
												"系统定位到您在%s，需要切换至%s吗？",
												region.name, region.name),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switchCity(region);
											}
										});
								// Marks the check done as soon as the prompt is shown, whether or
								// not the user accepts.
								locationPrompt.markCityChecked();
							}
						}
					}
				});

		locationHelper.startLocation();
	}

	/**
	 * Leaves the bundle empty. Without the super call, the fragment manager and views write no
	 * state into it, so a recreated activity builds its tabs from scratch.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

	}

	private void switchCity(Region region) {
		// A null region or the same id returns early, so a repeated pick does not rebuild the
		// tabs.
		if (region == null || region.id.equals(currentCity.id)) {
			return;
		}

		LocalStorage.clearAds(getApplicationContext());
		LocalStorage.clearRollMessages(getApplicationContext());
		LocalStorage.saveCurrentCity(getApplicationContext(), region);
		MyApp.currentCity = region;
		// Runs after `MyApp.currentCity` is set, so the headers are rebuilt with the new region
		// already stored globally.
		ApiClient.initHeaders(getApplicationContext());

		currentCity = region;
		cityText.setText(currentCity.name);
		// Must run before `removeFragments`, which nulls `currentFragment`. For example, on the
		// discover tab idx is 2, and `showTab(2)` then creates a new `DiscoverFragment` for the
		// new city.
		final int idx = indexOfFragment(currentFragment);

		removeFragments();
		showTab(idx);
	}

}
