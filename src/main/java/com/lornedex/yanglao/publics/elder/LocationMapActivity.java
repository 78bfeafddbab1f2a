/*
 * Shows an elder's last known position as a map marker with the time the position was taken.
 * Tapping the marker opens an info window with the address and location type. handleIntent reads
 * the ElderProfile and converts its GPS coordinates into the map's coordinate system; initData
 * then fills the time label, sets up the map and places the marker, in that order. The refresh
 * menu item asks the server for a fresh position at most once every 20 seconds. onResult stores
 * the new location on the elder, converts it and redraws the marker and time. The map view follows
 * the activity's pause, resume and destroy.
 */
package com.lornedex.yanglao.publics.elder;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.ElderProfile;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.DateUtils;
import com.lornedex.yanglao.publics.util.Logger;
import com.lornedex.yanglao.publics.util.MapUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationMapActivity extends BackActivity {

	private static final String logTag = Logger.tag(LocationMapActivity.class);

	private TextView timeText;
	private TextView instructionButton;
	private View progressLayout;
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Marker position in the map's coordinate system, already converted from the elder's GPS
	 * values; the info window is anchored here too.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Tracks whether an info window is open, so that showMarkerInfo works as a toggle.
	 */
	private boolean infoWindowShown;
	/**
	 * Elapsed-realtime milliseconds before which a new position request is refused; it is zero at
	 * start, so the first refresh is always allowed.
	 */
	private long nextLocateTime;

	private ElderProfile elder;

	/**
	 * Address used as the marker title; an empty title means no info window is shown.
	 */
	private String title = "";

	private View.OnClickListener instructionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(LocationMapActivity.this);
			builder.setMessage("为了提高定位的准确率，请不要频繁获取定位。卡片机与老年机定位分为基站定位与GPS定位，且室外定位比室内定位更为准确、稳定。").setPositiveButton("我知道了", null);
			builder.show();
		}
	};

	private void showMarkerInfo(Marker marker) {
		if (marker == null || mapView == null || baiduMap == null)
			return;

		// An empty title closes any open window instead of showing an empty one.
		if (marker.getTitle().isEmpty()) {
			baiduMap.hideInfoWindow();
			infoWindowShown = false;
		} else {
			if (infoWindowShown) {
				baiduMap.hideInfoWindow();
				infoWindowShown = false;
			} else {
				View infoWindowView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.locatino_map_point, null);
				ImageView locTypeImageView = (ImageView) infoWindowView.findViewById(R.id.iv_locType);
				TextView locTypeTextView = (TextView) infoWindowView.findViewById(R.id.tv_locType);
				// locType 1 and 2 both use the GPS icon with different labels, and 3 uses the
				// base-station icon; any other value leaves the layout's defaults.
				if (elder.location.locType == 1) {
					locTypeImageView.setImageResource(R.drawable.ic_gps);
					locTypeTextView.setText("GPS_ONE定位");
				} else if (elder.location.locType == 2) {
					locTypeImageView.setImageResource(R.drawable.ic_gps);
					locTypeTextView.setText("GPS定位");
				} else if (elder.location.locType == 3) {
					locTypeImageView.setImageResource(R.drawable.ic_base_station);
					locTypeTextView.setText("基站定位");
				}

				TextView infoWindowTextView = (TextView) infoWindowView.findViewById(R.id.textView);
				infoWindowTextView.setText(marker.getTitle());
				// Shifts the window 40dp up from the anchor point. The dp value is converted to
				// pixels and rounded, e.g. density 3.0 gives 120 + 0.5, truncated to 120.
				int py = (int) (0.5f + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
				InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoWindowView), new LatLng(latitude, longitude), -py, null);
				baiduMap.showInfoWindow(infoWindow);
				infoWindowShown = true;
			}
		}
	}

	private void updateLocateTime() {
		// Falls back to the raw locTime string when it cannot be parsed, so the label still shows
		// a value.
		String str = elder.location.locTime;
		try {
			long time = DateUtils.parseToMillis(elder.location.locTime);
			str = DateUtils.chineseMinuteFormat.format(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		timeText.setText(String.format("本次定位获取时间: %s", str));
	}

	private void addMarker() {
		LatLng latLng = new LatLng(latitude, longitude);
		OverlayOptions overlayOptions = new MarkerOptions().perspective(false).position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_point)).title(title).draggable(false);

		Marker marker = (Marker) baiduMap.addOverlay(overlayOptions);
		// Centres the map on the marker at zoom level 17.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 17f);

		baiduMap.setMapStatus(mapStatusUpdate);
		// The window is closed and the flag cleared first so that the toggle in showMarkerInfo
		// opens the window rather than closing it.
		baiduMap.hideInfoWindow();
		infoWindowShown = false;
		showMarkerInfo(marker);
	}

	/**
	 * 执行请求定位操作
	 */
	private void requestPosition() {
		// The limit is set when the request starts, not when it returns. Example: a request at
		// elapsed time 100000 ms sets it to 120000, so a refresh tap at 110000 only shows the
		// too-frequent toast.
		nextLocateTime = SystemClock.elapsedRealtime() + 20000;

		//显示进度条
		progressLayout.setVisibility(View.VISIBLE);
		String url = String.format("http://203.0.113.24:10390/api/equipment/positionInfo?elderId=%s", elder.id);
		// The unformatted template is the tag that onResult matches.
		getRequest(url, "http://203.0.113.24:10390/api/equipment/positionInfo?elderId=%s");
	}

	@Override
	public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
		if ("http://203.0.113.24:10390/api/equipment/positionInfo?elderId=%s".equals(url)) {
			// Progress is hidden for every matching response; with code 200 but missing or null
			// data, nothing else changes.
			progressLayout.setVisibility(View.GONE);
			if (code == 200) {
				if (json.has("data") && !json.isNull("data")) {
					ElderProfile.Location location = new ElderProfile.Location(json.getJSONObject("data"));
					elder.location = location;

					LatLng latLng = MapUtils.convertGpsToBaidu(new LatLng(elder.location.latitude, elder.location.longitude));
					longitude = latLng.longitude;
					latitude = latLng.latitude;
					title = location.locAddress;

					// refreshMarker clears all overlays before adding one, so a single marker
					// remains; updateLocateTime then reads the new elder.location.
					refreshMarker();
					updateLocateTime();
				}
			} else {
				ToastUtil.showBottomApiError(code, json);
			}
		}
	}

	@Override
	protected void handleIntent(Intent intent) {
		// Needs the ElderProfile extra and its location. The coordinates are converted once here,
		// so the marker and info window share them.
		elder = (ElderProfile) intent.getSerializableExtra("EXTRA_ELDER");
		LatLng latLng = MapUtils.convertGpsToBaidu(new LatLng(elder.location.latitude, elder.location.longitude));
		longitude = latLng.longitude;
		latitude = latLng.latitude;

		this.title = elder.location.locAddress;
	}

	@Override
	protected void initData() {
		timeText = (TextView) findViewById(R.id.tv_locTime);
		instructionButton = (TextView) findViewById(R.id.btn_locInstruction);
		instructionButton.setOnClickListener(instructionClickListener);

		progressLayout = findViewById(R.id.progressLayout);
		progressLayout.setVisibility(View.GONE);
		mapView = (MapView) findViewById(R.id.mapView);
		updateLocateTime();

		// initMap must run before addMarker, because addMarker uses baiduMap, which only initMap
		// assigns.
		initMap();

		addMarker();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.location_map;
	}

	protected final void initMap() {
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Every marker tap runs showMarkerInfo, so each tap toggles the window.
				showMarkerInfo(marker);
				return false;
			}
		});

		infoWindowShown = false;
	}

	public void clearMap() {
		baiduMap.clear();
	}

	public void refreshMarker() {
		clearMap();
		addMarker();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.elder_location_map, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The map view gets the destroy callback here, and pause and resume in the overrides
		// below.
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isBack = true;
		switch (item.getItemId()) {
			case R.id.action_refresh:
				// A tap within 20 seconds of the last request shows a toast instead of sending a
				// new request.
				if (nextLocateTime > SystemClock.elapsedRealtime())
					ToastUtil.showBottom("获取定位过于频繁");
				else
					requestPosition();
				break;

			default:
				isBack = false;
				break;
		}

		return isBack ? true : super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

}
