/*
 * Lists the current user's volunteer activity records page by page, under a header showing their
 * total service duration and remaining points. initData wires the list and requests the first
 * page. onResult appends each record, or replaces the list after a refresh started through
 * initHelper. Binding the last row asks for the next page, and tapping a record opens its detail
 * screen.
 */
package com.lornedex.yanglao.publics.user;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedex.yanglao.publics.MyApp;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.activity.volunteer.VolunteerActivityDetailActivity;
import com.lornedex.yanglao.publics.model.ActivityRecord;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.DateUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserVolunteersActivity extends BackActivity
    implements AdapterView.OnItemClickListener, LoadMoreFooter.OnRetryListener {
  private LoadMoreFooter pageHelper = new LoadMoreFooter();
  private ListView listView;
  private TextView serviceDurationText;
  private TextView pointsLeftText;
  private ArrayList<ActivityRecord> volunteers = new ArrayList<>();
  /**
   * Set by initHelper and cleared after each handled response; while it is true, onResult empties
   * the list before adding.
   */
  private boolean refreshing = false;

  @Override
  protected void initData() {
    enableRefresh();

    listView = (ListView)findViewById(R.id.listView);
    pageHelper.attach(listView, inflater, this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    initHeader();

    // The first request goes out without initHelper, so refreshing stays false and records append
    // to the empty list.
    onRetry();
  }

  // Adds the header showing the user's total service duration and remaining points
  private void initHeader() {
    View head = inflater.inflate(R.layout.activity_user_volunteers_head, null);
    serviceDurationText = (TextView)head.findViewById(R.id.tv_serviceDuration);
    pointsLeftText = (TextView)head.findViewById(R.id.tv_pointsLeft);

    // Both values are read from MyApp.currentUser once, when the header is built; onRefreshData
    // does not rebuild the header.
    serviceDurationText.setText("" + MyApp.currentUser.myDuration);
    pointsLeftText.setText("" + MyApp.currentUser.myPoints);

    // Added as a header that cannot be selected, which shifts list positions by one; onItemClick
    // subtracts it.
    listView.addHeaderView(head, null, false);
  }

  BaseAdapter adapter = new BaseAdapter() {
    public ActivityRecord getVolunteer(int position) {
      return volunteers.get(position);
    }

    @Override
    public int getCount() {
      return volunteers.size();
    }

    @Override
    public Object getItem(int position) {
      return getVolunteer(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      VolunteerViewHolder viewHolder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.activity_user_volunteers_item, parent, false);
        viewHolder = new VolunteerViewHolder(convertView);
      } else {
        viewHolder = (VolunteerViewHolder)convertView.getTag();
      }

      ActivityRecord volunteer = getVolunteer(position);

      viewHolder.titleText.setText(volunteer.theme);
      viewHolder.startTimeText.setText(DateUtils.formatMonthDayTime(volunteer.startTime));

      String durationStr;
      String pointsStr;

      // Active records get a leading plus sign; for example, 3 hours and 20 points show as "+3小时"
      // and "+20积分", while other records show the plain numbers.
      if (volunteer.isActive()) {
        durationStr = String.format("+%d小时", volunteer.serviceDuration);
        pointsStr = String.format("+%d积分", volunteer.points);
      } else {
        durationStr = String.format("%d小时", volunteer.serviceDuration);
        pointsStr = String.format("%d积分", volunteer.points);
      }
      viewHolder.durationText.setText(durationStr);
      viewHolder.pointsText.setText(pointsStr);

      // Binding the last record requests the next page.
      if (position == volunteers.size() - 1) {
        onRetry();
      }

      return convertView;
    }
  };

  static class VolunteerViewHolder {
    TextView titleText;
    TextView startTimeText;
    TextView durationText;
    TextView pointsText;

    public VolunteerViewHolder(View itemView) {
      titleText = (TextView)itemView.findViewById(R.id.tv_theme);
      startTimeText = (TextView)itemView.findViewById(R.id.tv_startTime);
      durationText = (TextView)itemView.findViewById(R.id.tv_serviceDuration);
      pointsText = (TextView)itemView.findViewById(R.id.tv_points);
      itemView.setTag(this);
    }
  }

  @Override
  public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
    // The same literal is used for both arguments in onRetry; responses for any other url are
    // ignored.
    if ("http://203.0.113.10:10390/api/volunteer/activity/list/my?pageCount=10".equals(url)) {
      setRefreshing(false);
      if (code == 200) {
        if (refreshing) {
          volunteers.clear();
        }
        JSONArray array = json.getJSONObject("data").getJSONArray("list");
        // An empty page adds nothing, but the adapter is still notified, so a refresh that cleared
        // the list shows it empty.
        if (array.length() > 0) {
          for (int i = 0; i < array.length(); i++) {
            ActivityRecord volunteer = new ActivityRecord(array.getJSONObject(i));
            volunteers.add(volunteer);
          }
        }
        adapter.notifyDataSetChanged();
      } else {
        ToastUtil.showBottomApiError(code, json);
        // Only a failed refresh cancels outstanding requests.
        if (refreshing) {
          cancelRequests();
        }
      }
      // Called on both outcomes with the code, the cache flag and the current record count.
      pageHelper.handleResult(code, isCached(url), volunteers.size());
      refreshing = false;
    }
  }

  @Override
  public void onRefreshData() {
    // initHelper must run before onRetry so that the response replaces the records instead of
    // appending to them.
    initHelper();
    onRetry();
  }

  @Override
  public void onRetry() {
    loadData("http://203.0.113.10:10390/api/volunteer/activity/list/my?pageCount=10",
        "http://203.0.113.10:10390/api/volunteer/activity/list/my?pageCount=10");
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_user_volunteers;
  }

  @Override
  protected void initHelper() {
    super.initHelper();
    refreshing = true;
  }

  @Override
  public void onActivityResult(int reqCode, int resultCode, Intent data) {
    super.onActivityResult(reqCode, resultCode, data);

    switch (reqCode) {
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Position 0 is the header, so record n sits at position n+1.
    if (position != 0) {
      ActivityRecord volunteerRecord = volunteers.get(position - 1);
      Intent intent = new Intent(UserVolunteersActivity.this, VolunteerActivityDetailActivity.class);
      intent.putExtra("EXTRA_ID", volunteerRecord.id);
      startActivityForResult(intent, 1);
    }
  }
}
