/*
 * Lists the elders bound to the user so that one can be picked and returned to the caller, and
 * marks the one passed in the launching intent as selected. initData shows a loading state and
 * calls onRetry, which loads the list through the base class's loadData. onResult fills elders
 * from data.list, redraws the adapter and passes the result to ViewStateHelper for the blank
 * layout. Tapping a row finishes the activity with that ElderProfile under the same key it was
 * received with. The options menu offers binding a new elder, and a successful bind triggers a
 * full refresh through onActivityResult.
 */
package com.lornedex.yanglao.publics.elder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.ElderProfile;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElderSelectActivity extends BackActivity implements AdapterView.OnItemClickListener, LoadMoreFooter.OnRetryListener {

	ListView listView;

    @Override
    public void onRetry() {
        // The same string is the URL and the tag that onResult compares against to recognise this
        // response.
        loadData("http://203.0.113.24:10390/api/elder/list/my/select?pageCount=10", "http://203.0.113.24:10390/api/elder/list/my/select?pageCount=10");
    }

    private LoadMoreFooter listHelper = new LoadMoreFooter();

	private View blankLayout;
	private ElderProfile selectedElder;
	private ArrayList<ElderProfile> elders = new ArrayList<ElderProfile>();
	/**
	 * Starts true, so the first response is treated as a refresh and clears the list; initHelper
	 * sets it again for each refresh or retry.
	 */
	private boolean refreshing = true;

	@Override
	public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
		if ("http://203.0.113.24:10390/api/elder/list/my/select?pageCount=10".equals(url)) {
			// Both the loading and the refresh indicators are turned off for any matching
			// response, success or failure.
			setLoadingVisible(false);
			setRefreshing(false);
			if (code == 200) {
				// Old entries are dropped only when a refresh succeeds, so a failed refresh keeps
				// the last list on screen.
				if (refreshing)
					elders.clear();
				JSONArray list = json.getJSONObject("data").getJSONArray("list");
				if (list.length() > 0) {
					for (int i = 0; i < list.length(); i++) {
						ElderProfile tag = new ElderProfile(list.getJSONObject(i));
						elders.add(tag);
					}

				}

				adapter.notifyDataSetChanged();

				// Refresh is enabled only after a successful load, not in initData.
				enableRefresh();

				// Hands ViewStateHelper the row count, a success flag, the blank layout and the
				// retry listener; the failure branch passes false with the same arguments.
				ViewStateHelper.showState(elders.size(), true, blankLayout, retryListener);
			} else {
				ToastUtil.showBottomApiError(code, json);

				if (refreshing)
					cancelRequests();

				ViewStateHelper.showState(elders.size(), false, blankLayout, retryListener);
			}

			// The footer helper gets the code, the cached flag and the count after every matching
			// response.
			listHelper.handleResult(code, isCached(url), elders.size());

			refreshing = false;
		}
	}

	@Override
	protected void handleIntent(Intent intent) {
		// The extra is optional; without it selectedElder stays null and no row gets the selected
		// mark.
		Serializable self = intent.getSerializableExtra("EXTRA_ELDER");
		if (self != null) {
			selectedElder = (ElderProfile) self;
		}
	}

	/**
	 * Retrying from the blank layout hides it, shows the loading indicator and runs a full
	 * refresh, so the list is replaced rather than appended.
	 */
	View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewStateHelper.hide(blankLayout);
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
    protected void initData() {
		blankLayout = findViewById(R.id.blankLayout);

        listView = (ListView) findViewById(R.id.listView);
        listHelper.attach(listView, inflater, this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

		// Hides the blank layout and shows loading before the first request; onResult later turns
		// the loading indicator off.
		ViewStateHelper.hide(blankLayout);
		setLoadingVisible(true);

		//加载数据
		onRetry();
	}

	static class SelectViewHolder {
		TextView nameText;
		View selectedMark;

		public SelectViewHolder(View layout) {
			nameText = (TextView) layout.findViewById(R.id.tv_name);
			selectedMark = layout.findViewById(R.id.v_selected);

			layout.setTag(this);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_elder_select;
	}

	@Override
	protected void initHelper() {
		super.initHelper();
		refreshing = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used when starting ElderBindActivity from the bind dialog; a
		// RESULT_OK reply reloads the list so the new binding shows.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				//刷新数据
				onRefreshData();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.elder_select, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position is used directly as an index into elders.
		ElderProfile elder = elders.get(position);

		Intent intent = new Intent();
		intent.putExtra("EXTRA_ELDER", elder);

		// The caller gets the chosen ElderProfile under EXTRA_ELDER, and this activity closes.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isBack = true;
		switch (item.getItemId()) {
			case R.id.action_bind:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The index of the tapped dialog item picks the bind mode: 0 sets the QR-scan
				// flag, 1 the health-card flag, and any other index starts ElderBindActivity with
				// neither flag.
				builder.setTitle("绑定老人").setItems(R.array.elder_bind_modes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ElderSelectActivity.this, ElderBindActivity.class);
						if (which == 0)
							intent.putExtra("EXTRA_QRSCAN_BIND", true);
						else if (which == 1)
							intent.putExtra("EXTRA_HEALTHCARD_BIND", true);

						startActivityForResult(intent, 1);
					}
				});
				builder.create().show();
				break;

			default:
				isBack = false;
				break;
		}

		// Returns true when the bind item was handled; every other item goes to the superclass.
		return isBack ? true : super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	BaseAdapter adapter = new BaseAdapter() {
		public ElderProfile getElder(int position) {
			return elders.get(position);
		}

		@Override
		public int getCount() {
			return elders.size();
		}

		@Override
		public Object getItem(int position) {
			return getElder(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_elder_select_item, parent, false);
				holder = new SelectViewHolder(convertView);
			} else
				holder = (SelectViewHolder) convertView.getTag();

			ElderProfile elder = getElder(position);
			holder.nameText.setText(elder.name);
			// Rows are matched to selectedElder by id, not by object identity. Both branches set
			// the visibility because recycled rows may still carry the mark from another elder,
			// and INVISIBLE keeps the mark's space so the layout does not shift.
			if (selectedElder != null && elder.id.equals(selectedElder.id))
				holder.selectedMark.setVisibility(View.VISIBLE);
			else
				holder.selectedMark.setVisibility(View.INVISIBLE);

			// Binding the last row calls onRetry, so reaching the end of the list sends another
			// load.
			if (position == elders.size() - 1)
				onRetry();

			return convertView;
		}
	};

}
