/*
 * Lists the current user's addresses, fetched page by page from the server into the addresses list
 * that addressAdapter displays. Each request is tagged with the URL template, and onResult uses
 * that tag to pick out the list responses. A refresh runs through initHelper, which sets
 * isRefreshing so that the next successful response replaces the rows instead of appending to
 * them. Adding an address or opening one starts another activity for a result, and on return the
 * list is reset and loaded again. The adapter asks for more data when it binds the last row.
 */
package com.lornedex.yanglao.publics.user;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.address.AddressAddActivity;
import com.lornedex.yanglao.publics.address.AddressDetailActivity;
import com.lornedex.yanglao.publics.address.AddressSelectActivity;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.Address;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAddressListActivity extends BackActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		LoadMoreFooter.OnRetryListener {
	private View blankView;
	private ListView listView;
	private LoadMoreFooter listHelper = new LoadMoreFooter();
	private View contentView;
	private ArrayList<Address> addresses = new ArrayList<Address>();
	private Button addButton;

	/**
	 * The address type is fixed to all, and every request asks for pages of 10.
	 */
	private String buildListUrl() {
		return String.format(
				"http://203.0.113.10:10390/api/address/list/my?type=%s&pageCount=10",
				AddressSelectActivity.AddressType.all);
	}

	/**
	 * Set only by initHelper and cleared at the end of every handled list response. It decides
	 * whether a success clears the list first and whether a failure cancels requests.
	 */
	private boolean isRefreshing = false;

	@Override
	public void onResult(int code, JSONObject json, String url,
			int extraData, Object extraRequestData) throws JSONException {
		// requests are tagged with the unformatted URL template
		if ("http://203.0.113.10:10390/api/address/list/my?type=%s&pageCount=10"
				.equals(url)) {
			setLoadingVisible(false);
			setRefreshing(false);
			if (code == 200) {
				contentView.setVisibility(View.VISIBLE);
				// On a refresh the old rows are dropped first, so the incoming page replaces them
				// rather than being added after them.
				if (isRefreshing) {
					addresses.clear();
				}
				JSONArray ary = json.getJSONObject("data").getJSONArray(
						"list");
				// An empty page adds nothing, and the rows already shown stay as they are.
				if (ary.length() > 0) {
					for (int i = 0; i < ary.length(); ++i) {
						addresses.add(new Address(ary.getJSONObject(i)));
					}
				}
				addressAdapter.notifyDataSetChanged();
				enableRefresh();
				ViewStateHelper.showState(addresses.size(), true, blankView,
						retryListener);
			} else {
				ToastUtil.showBottomApiError(code, json);
				// A refresh that fails also cancels outstanding requests, while a failed page load
				// in append mode leaves them running.
				if (isRefreshing) {
					cancelRequests();
				}
				ViewStateHelper.showState(addresses.size(), false, blankView,
						retryListener);
			}
			// The footer gets the status code, whether the response came from cache and the row
			// count, so it can show the right load-more or retry state.
			listHelper.handleResult(code, isCached(url), addresses.size());
			isRefreshing = false;
		}
	}

	/**
	 * Passed to ViewStateHelper so that tapping the blank or error view hides it, shows loading
	 * and runs a full refresh.
	 */
	View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewStateHelper.hide(blankView);
			setLoadingVisible(true);
			onRefreshData();
		}
	};

	@Override
	public void onRefreshData() {
		initHelper();
		onRetry();
	}

	@Override
	public void onRetry() {
		loadData(buildListUrl(),
				"http://203.0.113.10:10390/api/address/list/my?type=%s&pageCount=10");
	}

	@Override
	protected void initData() {
		blankView = findViewById(R.id.blankLayout);
		contentView = findViewById(R.id.contentLayout);
		listView = (ListView) findViewById(R.id.listView);
		listHelper.attach(listView, inflater, this);
		listView.setAdapter(addressAdapter);
		listView.setOnItemClickListener(this);
		addButton = (Button) findViewById(R.id.btn_add);
		addButton.setOnClickListener(this);
		contentView.setVisibility(View.INVISIBLE);
		ViewStateHelper.hide(blankView);
		setLoadingVisible(true);
		onRetry();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_address_list;
	}

	@Override
	protected void initHelper() {
		super.initHelper();
		isRefreshing = true;
	}

	/**
	 * Puts the screen back in its initial loading state. Refresh is disabled until the next
	 * successful list response calls enableRefresh.
	 */
	public void resetList() {
		contentView.setVisibility(View.INVISIBLE);
		listHelper.hide();
		addresses.clear();
		addressAdapter.notifyDataSetChanged();
		disableRefresh();
		ViewStateHelper.hide(blankView);
		setLoadingVisible(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Code 1 comes from the add button and code 2 from opening a row. Both reload the whole
		// list whatever the result code was.
		case 1:
		case 2:
			resetList();
			onRefreshData();
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_add:
			startActivityForResult(new Intent(this, AddressAddActivity.class),
					1);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Address ad = addresses.get(position);
		if (ad != null) {
			Intent intent = new Intent(this, AddressDetailActivity.class);
			intent.putExtra("EXTRA_ADDRESS", ad);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Caches a row's views and stores itself as the view's tag, so recycled rows in getView can
	 * get it back without calling findViewById again.
	 */
	static class ViewHolder {
		TextView nameView, phoneView, addressView, defaultView;
		View selectedView;

		public ViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.tv_name);
			phoneView = (TextView) view.findViewById(R.id.tv_phone);
			addressView = (TextView) view.findViewById(R.id.tv_address);
			defaultView = (TextView) view.findViewById(R.id.tv_default);
			selectedView = view.findViewById(R.id.v_selected);
			view.setTag(this);
		}
	}

	BaseAdapter addressAdapter = new BaseAdapter() {

		public Address getAddress(int location) {
			return addresses.get(location);
		}

		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public Object getItem(int location) {
			return getAddress(location);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_user_address_list_item, parent,
						false);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Address ad = getAddress(position);
			holder.nameView.setText(ad.contactName);
			holder.phoneView.setText(ad.phone);
			// The compact region text is followed directly by the street detail, with no separator
			// between them.
			holder.addressView.setText(new StringBuilder(ad.region.formatCompact()).append(
					ad.detail));
			// The default badge uses GONE so it takes no space, while the selected marker uses
			// INVISIBLE so it keeps its space in the row.
			if (ad.defaultAddress) {
				holder.defaultView.setVisibility(View.VISIBLE);
				holder.selectedView.setVisibility(View.VISIBLE);
			} else {
				holder.defaultView.setVisibility(View.GONE);
				holder.selectedView.setVisibility(View.INVISIBLE);
			}
			// showing the last item loads the next page
			if (position == addresses.size() - 1) {
				onRetry();
			}
			return convertView;
		}
	};

}
