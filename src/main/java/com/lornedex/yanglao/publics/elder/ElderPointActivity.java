/*
 * Shows the points records of one elder, whose id comes from the launching intent, below a fixed
 * header row. initData wires up the list and starts the first load. onRetry sends the request
 * through the base class's loadData and tags it with the URL template. onResult matches that tag,
 * turns each JSON entry of data.list into a PointsRecord and tells the adapter to redraw. The
 * refreshing flag, set by initHelper during a refresh, decides whether a result replaces the
 * records or is appended to them.
 */
package com.lornedex.yanglao.publics.elder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.PointsRecord;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.DateUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElderPointActivity extends BackActivity implements LoadMoreFooter.OnRetryListener  {

	/**
	 * Builds the real request URL by putting elderId into the query; the unformatted template is
	 * used separately as the tag that onResult compares against.
	 */
	private String buildRecordsUrl() {
		return String.format("http://203.0.113.24:10390/api/elder/point/records?elderId=%s&pageCount=10", elderId);
	}

	ListView listView;

	private LoadMoreFooter listHelper = new LoadMoreFooter();

	/**
	 * Backing list for the adapter; every successful result appends to it, and it is cleared only
	 * when a refresh result arrives.
	 */
	private ArrayList<PointsRecord> records = new ArrayList<PointsRecord>();
	/**
	 * True only between initHelper and the next matching response, so a refresh response replaces
	 * the list while other loads append.
	 */
	private boolean refreshing = false;
	private String elderId;

	@Override
	public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
		if ("http://203.0.113.24:10390/api/elder/point/records?elderId=%s&pageCount=10".equals(url)) {
			setRefreshing(false);
			if (code == 200) {
				// Old rows are cleared only after a refresh succeeds, so a failed refresh leaves
				// the previous records on screen.
				if(refreshing)
					this.records.clear();
				JSONArray list = json.getJSONObject("data").getJSONArray("list");
				if (list.length() > 0) {
					for (int i = 0; i < list.length(); i++) {
						PointsRecord tag = new PointsRecord(list.getJSONObject(i));
						this.records.add(tag);
					}

				}
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showBottomApiError(code, json);

				// A refresh that fails also cancels pending requests through the base class.
				if(refreshing)
					cancelRequests();
			}

			// The footer helper gets the code, whether the response was cached, and the row count
			// after every matching response, success or failure.
			listHelper.handleResult(code, isCached(url), records.size());

			// Reset after every matching response so that later loads append.
			refreshing = false;
		}
	}

	@Override
	protected void handleIntent(Intent intent) {
		elderId = intent.getStringExtra("EXTRA_ELDERID");
	}

	@Override
	public void onRefreshData() {
		// initHelper is overridden below to also set refreshing, so calling it first makes the
		// reload replace the list instead of appending.
		initHelper();

		onRetry();
	}

    @Override
    public void onRetry() {
		loadData(buildRecordsUrl(), "http://203.0.113.24:10390/api/elder/point/records?elderId=%s&pageCount=10");
	}

	@Override
	protected void initData() {
		enableRefresh();

		listView = (ListView) findViewById(R.id.listView);
		// The helper receives this activity as its retry listener, which is why onRetry is a
		// public override.
		listHelper.attach(listView, inflater, this);

		View header = inflater.inflate(R.layout.activity_elder_point_head, null);
		// The header is added as not selectable, so tapping it does nothing.
		listView.addHeaderView(header, null, false);

		listView.setAdapter(adapter);

		//加载数据
		onRetry();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_elder_point;
	}

	/**
	 * Caches the three text views of a row; the constructor stores itself as the row's tag so
	 * getView can get it back from a recycled view.
	 */
	static class PointViewHolder {
		TextView usageText;
		TextView createDateText;
		TextView pointsChangeText;


		public PointViewHolder(View layout) {
			usageText = (TextView) layout.findViewById(R.id.tv_usage);
			createDateText = (TextView) layout.findViewById(R.id.tv_createDate);
			pointsChangeText = (TextView) layout.findViewById(R.id.tv_pointsChange);

			layout.setTag(this);
		}
	}

	@Override
	protected void initHelper() {
		super.initHelper();
		refreshing = true;
	}

	BaseAdapter adapter = new BaseAdapter() {
		public PointsRecord getRecord(int position) {
			return records.get(position);
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return getRecord(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PointViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_user_point_list_item, parent, false);
				holder = new PointViewHolder(convertView);
			} else
				holder = (PointViewHolder) convertView.getTag();

			PointsRecord pointsRecord = getRecord(position);

			holder.usageText.setText(pointsRecord.usage);
			String pointsChange;
			int colorId;
			// A completed record shows its value with a plus sign in orange, and any other record
			// with a minus sign in red. For example, pointsChange 5 becomes "+5" or "-5".
			if(pointsRecord.isCompleted()) {
				pointsChange = String.format("+%d", pointsRecord.pointsChange);
				colorId = R.color.font_orange_ff8822;
			}
			else {
				pointsChange = String.format("-%d", pointsRecord.pointsChange);
				colorId = R.color.font_red_e62c07;
			}

			holder.pointsChangeText.setText(pointsChange);
			holder.pointsChangeText.setTextColor(getResources().getColor(colorId));
			holder.createDateText.setText(DateUtils.parseFormat.format(pointsRecord.createDate));
			// Binding the last row calls onRetry, so scrolling to the end of the list sends
			// another load of the records URL.
			if (position == records.size() - 1)
				onRetry();

			return convertView;
		}
	};
	
}
