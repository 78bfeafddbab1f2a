/*
 * Shows a paged list of volunteer activities and opens the detail screen when a row is tapped.
 * onResult handles only responses for the list URL: it turns each element of data.list into a
 * VolunteerActivity, then updates the adapter, the blank-state view and the LoadMoreFooter.
 * onRetry issues the request. onRefreshData first calls initHelper, which raises isRefreshing so
 * that the next result clears the list, whereas the adapter calls onRetry alone. EventBus events
 * patch a matching row in place between onCreate and onDestroy.
 */
package com.lornedex.yanglao.publics.activity.volunteer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.lornedex.yanglao.publics.event.VolunteerActivityChangeEvent;
import com.lornedex.yanglao.publics.model.VolunteerActivity;
import com.lornedex.yanglao.publics.ui.BaseFragment;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolunteerActivityListFragment extends BaseFragment implements LoadMoreFooter.OnRetryListener {
    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // Responses for any other URL fall through untouched. For this one, both the loading
        // indicator and the pull-to-refresh state are turned off before the code is checked.
        if ("http://203.0.113.10:10390/api/volunteer/activity/list?pageCount=10".equals(url)) {
            setLoadingVisible(false);
            setRefreshing(false);
            if (code == 200) {
                // A refresh replaces the list, while a load-more page is appended. This flag is
                // set by initHelper and cleared only after the result is handled.
                if (isRefreshing) {
                    activities.clear();
                }

                // A body without data.list makes getJSONObject or getJSONArray throw the
                // JSONException that this method declares.
                JSONArray array = json.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < array.length(); ++i) {
                    VolunteerActivity activity = new VolunteerActivity(array.getJSONObject(i));
                    activities.add(activity);
                }

                adapter.notifyDataSetChanged();
                enableRefresh();
                // The current row count and a success flag let the helper decide whether blankView
                // shows an empty or an error state. On failure, blankView's retry reruns a full
                // refresh.
                ViewStateHelper.showState(activities.size(), true, blankView, retryClickListener);
            } else {
                ToastUtil.showBottomApiError(code, json);
                if (isRefreshing) {
                    // Pending requests are cancelled only when a refresh fails; a failed load-more
                    // page leaves them as they are.
                    cancelRequests();
                }
                ViewStateHelper.showState(activities.size(), false, blankView, retryClickListener);
            }

            // The footer is told the outcome on both success and failure, together with whether
            // the response came from cache and the new row count.
            listHelper.handleResult(code, isCached(url), activities.size());

            // This flag is reset on errors too, so the next onRetry without initHelper appends
            // instead of clearing.
            isRefreshing = false;
        }
    }

    private ListView listView;
    private View blankView;
    private LoadMoreFooter listHelper = new LoadMoreFooter();
    /**
     * This one list is read by the adapter, the item click handler and the event handler, and
     * onResult is its only writer apart from field changes in the event handler.
     */
    private List<VolunteerActivity> activities = new ArrayList<>();

    private boolean isRefreshing = false;

    private static final int[] IMAGE_IDS = {R.id.iv_image0, R.id.iv_image1, R.id.iv_image2};
    private static final int IMAGE_COUNT = IMAGE_IDS.length;

    private int itemWidth;
    private int itemHeight;

    private void calculateItemSize() {
        // For example, if dp2px yields 9 and 36 on a 1080 px screen, the usable width is 1080 - 72
        // = 1008. Less two gaps that leaves 990, giving tiles of 330 by 247, because 990 / 4 =
        // 247.5 truncates. Three tiles and two gaps fill the row at a 4:3 ratio.
        int tileSpacing = ViewUtil.dp2px(getContext(), 3);
        int padding = ViewUtil.dp2px(getContext(), 12);
        int noPadding = ViewUtil.getScreenWidth(getContext()) - padding * 2;
        int leftSpacing = noPadding - 2 * tileSpacing;
        itemWidth = leftSpacing / 3;
        itemHeight = leftSpacing / 4;
    }

    @Override
    protected void initViews() {
        // Holders read itemWidth and itemHeight when they are created, so these must be set before
        // the adapter starts inflating rows.
        calculateItemSize();

        blankView = findViewById(R.id.blankLayout);
        listView = (ListView) findViewById(R.id.listView);
        listHelper.attach(listView, layoutInflater, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VolunteerActivityDetailActivity.class);
                // The position indexes activities directly.
                intent.putExtra("EXTRA_ID", activities.get(position).id);
                startActivity(intent);
            }
        });

        ViewStateHelper.hide(blankView);
        // The first load runs as a refresh through onRefreshData, so isRefreshing is set before
        // the request goes out.
        setLoadingVisible(true);
        onRefreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_volunteer_activity_list;
    }


    @Override
    public void onRefreshData() {
        initHelper();
        onRetry();
    }

    @Override
    public void onRetry() {
        // The same list URL is passed as both arguments, and it is the string that onResult
        // compares against.
        loadData("http://203.0.113.10:10390/api/volunteer/activity/list?pageCount=10", "http://203.0.113.10:10390/api/volunteer/activity/list?pageCount=10");
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        // Set after the superclass reset, so that onResult replaces the list with the next
        // response.
        isRefreshing = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy ties event delivery to the
        // fragment instance rather than to its view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotifyItem(VolunteerActivityChangeEvent activity) {
        // Only the first match is updated.
        for (VolunteerActivity item : activities) {
            // The event's activityId is compared with equals against each row id. Only joined
            // state and the two counts are copied, and the rest of the row keeps its loaded
            // values.
            if (item.id.equals(activity.activityId)) {
                item.joined = activity.joined;
                item.appraisalCount = activity.appraisalCount;
                item.praiseCount = activity.praiseCount;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeats the startup sequence from initViews: hide the blank state, show loading,
            // then refresh.
            ViewStateHelper.hide(blankView);
            setLoadingVisible(true);
            onRefreshData();
        }
    };

    BaseAdapter adapter = new BaseAdapter() {

        public VolunteerActivity getItemAt(int position) {
            return activities.get(position);
        }

        @Override
        public int getCount() {
            return activities.size();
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
            ActivityViewHolder holder;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.fragment_volunteer_activity_list_item, parent, false);
                // The tile sizes reach the holder only here, when a row is inflated; reused rows
                // keep the sizes already applied.
                holder = new ActivityViewHolder(convertView, itemWidth, itemHeight);
            } else {
                holder = (ActivityViewHolder) convertView.getTag();
            }

            holder.bindData(VolunteerActivityListFragment.this, getItemAt(position));
            // load the next page once the last row is shown
            if (position == activities.size() - 1) {
                // Because onRetry skips initHelper, this request appends to the list. It is issued
                // on every bind of the last row.
                onRetry();
            }

            return convertView;
        }
    };

    static class ActivityViewHolder {
        TextView titleView;
        View joinedIcon;
        TextView praiseCountView;
        TextView commentCountView;
        TextView statusView;
        ImageView[] imageViews = new ImageView[IMAGE_COUNT];
        View imagesLayout;


        public ActivityViewHolder(View rowView, int itemWidth, int itemHeight) {
            titleView = (TextView) rowView.findViewById(R.id.tv_theme);
            joinedIcon = rowView.findViewById(R.id.iv_joined);
            praiseCountView = (TextView) rowView.findViewById(R.id.tv_praise_count);
            commentCountView = (TextView) rowView.findViewById(R.id.tv_comment_count);
            statusView = (TextView) rowView.findViewById(R.id.tv_status);

            for (int i = 0; i < IMAGE_COUNT; ++i) {
                imageViews[i] = (ImageView) rowView.findViewById(IMAGE_IDS[i]);
                // The existing LayoutParams object is changed in place with the computed tile
                // size.
                ViewGroup.LayoutParams lp = imageViews[i].getLayoutParams();
                lp.width = itemWidth;
                lp.height = itemHeight;
            }

            imagesLayout = rowView.findViewById(R.id.imagesLayout);
            rowView.setTag(this);
        }

        public void bindData(Fragment fragment, VolunteerActivity activity) {
            titleView.setText(activity.theme);
            joinedIcon.setVisibility(activity.joined ? View.VISIBLE : View.INVISIBLE);
            // Only voStatus values 3, 4 and 5 produce status text; any other value clears it, so a
            // reused row keeps no stale status.
            switch (activity.voStatus) {
                case 3:
                    statusView.setText(activity.joinTimeToNow);
                    break;
                case 4:
                    statusView.setText(R.string.activity_started);
                    break;
                case 5:
                    statusView.setText(R.string.activity_end);
                    break;
                default:
                    statusView.setText("");
            }

            // The counts are concatenated to strings because TextView.setText(int) would treat a
            // bare int as a string resource id.
            praiseCountView.setText("" + activity.praiseCount);
            commentCountView.setText("" + activity.appraisalCount);

            // Up to IMAGE_COUNT (3) thumbnails are loaded; later ones are not shown.
            if (activity.thumbnailUrls.size() == 0) {
                imagesLayout.setVisibility(View.GONE);
            } else {
                imagesLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < activity.thumbnailUrls.size() && i < IMAGE_COUNT; ++i) {
                    Glide.with(fragment)
                            .load(AppUtils.getThumbnailUrl(activity.thumbnailUrls.get(i)))
                            .centerCrop()
                            .into(imageViews[i]);
                }
            }

            // For example, 5 thumbnails give min(5, 3) = 3, and all three views are shown. A count
            // of 0 matches no case, and the GONE layout above already hides the views.
            switch (Math.min(activity.thumbnailUrls.size(), IMAGE_COUNT)) {
                case 1:
                    imageViews[0].setVisibility(View.VISIBLE);
                    imageViews[1].setVisibility(View.INVISIBLE);
                    imageViews[2].setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    imageViews[0].setVisibility(View.VISIBLE);
                    imageViews[1].setVisibility(View.VISIBLE);
                    imageViews[2].setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    imageViews[0].setVisibility(View.VISIBLE);
                    imageViews[1].setVisibility(View.VISIBLE);
                    imageViews[2].setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
