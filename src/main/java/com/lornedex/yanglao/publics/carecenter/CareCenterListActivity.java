/*
 * Shows a paged list of care centers and opens the detail screen for a tapped row. Each page
 * request goes through loadData with LIST_URL, which is also the tag that onResult matches. The
 * refreshing flag decides whether the next successful page replaces careCenters or is appended to
 * it. It is set by initHelper and cleared after every result. The adapter asks for the next page
 * when it binds the last row, and LoadMoreFooter receives each result's code and the running item
 * count.
 */
package com.lornedex.yanglao.publics.carecenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.Facility;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareCenterListActivity extends BackActivity implements LoadMoreFooter.OnRetryListener {
	/**
	 * The rows shown by the adapter; only onResult adds to or clears it.
	 */
	private ArrayList<Facility> careCenters = new ArrayList<Facility>();
	private ListView listView;
	private View blankLayout;
	/**
	 * When true, the next successful response clears the list before adding rows, so a refresh
	 * replaces the list instead of growing it.
	 */
	private boolean refreshing = false;
	private LoadMoreFooter pager = new LoadMoreFooter();
	
	
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Facility careCenter = careCenters.get(position);
			if (careCenter != null) {
				Intent intent = new Intent(CareCenterListActivity.this,CareCenterDetailActivity.class);
				// The row's facilityId becomes the detail screen's "EXTRA_ID".
				intent.putExtra("EXTRA_ID", careCenter.facilityId);
				startActivity(intent);
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_carecenter_list;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void initHelper() {
		super.initHelper();
		// Marks the next result as a fresh first load so it replaces the current rows.
		refreshing = true;
	}

	/**
	 * Used both as the request address and as the tag compared in onResult.
	 */
	private static final String LIST_URL = "http://203.0.113.10:10390/api/careCenter/list?pageCount=10";

	@Override
	protected void initData() {
		blankLayout = findViewById(R.id.blankLayout);
		listView = (ListView) findViewById(R.id.listView);
		pager.attach(listView, inflater, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		ViewStateHelper.hide(blankLayout);
		setLoadingVisible(true);
		// Sends the first page request, using the same path that later pages use.
		onRetry();
	}

	BaseAdapter adapter = new BaseAdapter() {

		public Facility getItemAt(int position) {
			return careCenters.get(position);
		}

		@Override
		public int getCount() {
			// Reports 0 rows if the list were null.
			return careCenters == null ? 0 : careCenters.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CareCenterViewHolder holder;
			
			// Rows without a thumbnail alternate placeholders by parity: even positions use
			// merchant1 and odd positions use merchant2, e.g. position 3 gets merchant2.
			int merchantAllDef = R.drawable.ic_default_image_merchant1;// 默认
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_carecenter_list_item, parent, false);
				holder = new CareCenterViewHolder(convertView);
			} else {
				// The holder was stored as the view's tag by its own constructor.
				holder = (CareCenterViewHolder) convertView.getTag();
			}

			Facility facility = getItemAt(position);
			
			if (TextUtils.isEmpty(facility.thumbnailPath)) {
				if(position%2 ==0){
					holder.iconView.setImageResource(merchantAllDef);
				}else {
					holder.iconView.setImageResource(R.drawable.ic_default_image_merchant2);
				}
			} else {
				// The same parity rule picks the error image when the thumbnail fails to load.
				Glide.with(CareCenterListActivity.this).load(facility.thumbnailPath)
						.error((position%2 ==0)?merchantAllDef:R.drawable.ic_default_image_merchant2).centerCrop().crossFade()
						.into(holder.iconView);
			}

			holder.nameView.setText(facility.name);
			holder.addressView.setText(facility.address);
			holder.phoneView.setText(facility.phone);
			
			// Binding the last row asks for the next page, e.g. with 10 rows, binding position 9
			// calls onRetry.
			if (position == careCenters.size() - 1) {
				onRetry();
			}
			return convertView;
		}
	};

	// 日间照料
	static class CareCenterViewHolder {

		ImageView iconView;// 头像
		TextView nameView;// 名称
		TextView addressView;// 地址
		TextView phoneView;// 电话

		public CareCenterViewHolder(View view) {
			iconView = (ImageView) view.findViewById(R.id.iv_icon);
			nameView = (TextView) view.findViewById(R.id.tv_name);
			addressView = (TextView) view.findViewById(R.id.tv_address);
			phoneView = (TextView) view.findViewById(R.id.tv_phone);
			// Tagging the view is what lets recycled rows get their holder back in getView.
			view.setTag(this);
		}
	}

	@Override
	public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
		if (LIST_URL.equals(url)) {
			setLoadingVisible(false);
			// The loading and refresh indicators stop whatever the outcome.
			setRefreshing(false);
			if (code == 200) {
				if (refreshing) {
					// Cleared only on a refresh; later pages are appended after the existing rows.
					careCenters.clear();
				}
				// A 200 response must contain data.list; if it does not, getJSONObject throws a
				// JSONException, which leaves this method through its throws clause.
				JSONArray list = json.getJSONObject("data").getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					careCenters.add(new Facility(list.getJSONObject(i)));
				}
				adapter.notifyDataSetChanged();
				enableRefresh();
				// With zero rows, the blank layout appears with refreshListener so a tap restarts
				// the load.
				ViewStateHelper.showState(careCenters.size(), true, blankLayout, refreshListener);
			} else {
				ToastUtil.showBottomApiError(code, json);
				if (refreshing) {
					// A failed refresh also cancels the other pending requests.
					cancelRequests();
				}
				ViewStateHelper.showState(careCenters.size(), false, blankLayout, refreshListener);
			}
			// The footer gets the result code, whether the response came from cache, and the total
			// row count.
			pager.handleResult(code, isCached(url), careCenters.size());
			// Reset after every result so the following pages append.
			refreshing = false;
		}
	}

	@Override
	public void onRefreshData() {
		// initHelper sets refreshing first, so the reload replaces the current rows.
		initHelper();
		onRetry();
	}

	@Override
	public void onRetry() {
		loadData(LIST_URL, LIST_URL);
	}

	View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewStateHelper.hide(blankLayout);
			setLoadingVisible(true);
			onRefreshData();
		}
	};
}
