/*
 * Shows a scrolling list of community activities loaded from one API URL, and opens the detail
 * screen for a tapped row. initViews sizes the thumbnails, wires the list, adapter and
 * LoadMoreFooter, then starts a refresh. onRefreshData sets the refreshing flag through initHelper
 * before onRetry sends the request, and onResult either replaces or appends items depending on
 * that flag. The adapter calls onRetry again whenever the last row is bound, which is how more
 * rows are requested. An EventBus subscription, registered in onCreate and removed in onDestroy,
 * patches the join state and counts of a listed item when another screen changes them.
 */
package com.lornedex.yanglao.publics.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.lornedex.yanglao.publics.event.ActivityChangeEvent;
import com.lornedex.yanglao.publics.model.CommunityActivity;
import com.lornedex.yanglao.publics.ui.BaseFragment;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.util.ViewUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListFragment extends BaseFragment implements LoadMoreFooter.OnRetryListener {

    /**
     * Footer that shows load-more progress and retry; it calls back into onRetry through
     * OnRetryListener.
     */
    private LoadMoreFooter loader = new LoadMoreFooter();
    private List<CommunityActivity> items = new ArrayList<>();
    /**
     * Pixel size of each thumbnail, computed once in initImageSizes and handed to every view
     * holder.
     */
    private int imageWidth, imageHeight;
    /*是否正在刷新, 刷新即清除原始数据*/
    private boolean refreshing = false;

    private View blankView;
    private ListView listView;

    /**
     * Three thumbnail slots per row; thumbnails beyond the third are not shown.
     */
    private static final int[] IMAGE_IDS = { R.id.iv_image0, R.id.iv_image1, R.id.iv_image2 };
    private static final int IMAGE_COUNT = IMAGE_IDS.length;

    /**
     * Retry action for the blank view: hides it, shows loading and restarts from a refresh so old
     * items are replaced.
     */
    View.OnClickListener onRetryClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewStateHelper.hide(blankView);
            setLoadingVisible(true);
            onRefreshData();
        }
    };


    private void initImageSizes() {
        // Three thumbnails share the screen width minus 12dp padding on each side and two 3dp
        // gaps, at a 4:3 ratio; e.g. a 1080px screen with 36px padding and 9px gaps leaves 1080 -
        // 72 - 18 = 990, giving 330 by 247 pixels.
        int itemSpace = ViewUtil.dp2px(getContext(), 3);
        int horizontalSpace = ViewUtil.dp2px(getContext(), 12);
        int availableWidth = ViewUtil.getScreenWidth(getContext()) - horizontalSpace * 2 - itemSpace * 2;
        imageWidth = availableWidth / 3;
        imageHeight = availableWidth / 4;
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // The request URL doubles as the request key, so responses to other requests reaching this
        // callback are ignored here.
        if ("http://203.0.113.24:10390/api/activity/list?pageCount=10".equals(url)) {
            setLoadingVisible(false);
            setRefreshing(false);
            if (code == HttpURLConnection.HTTP_OK) {
                // A refresh response replaces the list; any other successful response is appended.
                if (refreshing) {
                    items.clear();
                }
                JSONArray arr = json.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < arr.length(); i++) {
                    CommunityActivity song = new CommunityActivity(arr.getJSONObject(i));
                    items.add(song);
                }
                adapter.notifyDataSetChanged();
                enableRefresh();
                ViewStateHelper.showState(items.size(), true, blankView, onRetryClick);
            } else {
                // On failure the current items are kept; a failed refresh also cancels pending
                // requests.
                ToastUtil.showBottomApiError(code, json);
                if (refreshing) {
                    cancelRequests();
                }
                ViewStateHelper.showState(items.size(), false, blankView, onRetryClick);
            }
            // The footer is updated from the status code, whether the response came from cache,
            // and the item count; refreshing is cleared afterwards so the next response appends.
            loader.handleResult(code, isCached(url), items.size());
            refreshing = false;
        }
    }

    @Override
    protected void initViews() {
        initImageSizes();
        blankView = findViewById(R.id.blankLayout);
        listView = (ListView) findViewById(R.id.listView);
        loader.attach(listView, layoutInflater, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                CommunityActivity item = items.get(index);
                if (item != null) {
                    Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);

                    // source 1 opens the normal detail and source 2 the care-center detail; any
                    // other source sends no EXTRA_TYPE, only the id.
                    if (item.source == 1)
                        intent.putExtra("EXTRA_TYPE", ActivityDetailActivity.DetailType.NORMAL);
                    else if (item.source == 2)
                        intent.putExtra("EXTRA_TYPE", ActivityDetailActivity.DetailType.CARE_CENTER);
                    intent.putExtra("EXTRA_ID", item.activityId);

                    startActivity(intent);
                }
            }
        });
        // 默认显示loading, 加载到数据再删掉loading
        ViewStateHelper.hide(blankView);
        setLoadingVisible(true);
        onRefreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_list;
    }

    @Override
    public void onRefreshData() {
        // initHelper marks the next response as a refresh before the first page is requested.
        initHelper();
        onRetry();
    }

    @Override
    public void onRetry() {
        // The same string is passed as both arguments and is what onResult compares against, so
        // changing it here requires the same change there.
        String URL = "http://203.0.113.24:10390/api/activity/list?pageCount=10";
        loadData(URL, URL);
    }

    @Override
    protected void initHelper() {
        // Keeps the base reset and marks the next onResult as a refresh.
        super.initHelper();
        refreshing = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotifyItem(ActivityChangeEvent event) {
        // Only the first item with a matching activityId is updated, then the list is redrawn.
        for (CommunityActivity item : items) {
            if (item.activityId.equals(event.activityId)) {
                item.joined = event.joined;
                item.appraisalCount = event.appraisalCount;
                item.praiseCount = event.praiseCount;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    BaseAdapter adapter = new BaseAdapter() {
        public CommunityActivity getItemAt(int index) {
            return items.get(index);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int index) {
            return getItemAt(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            ActivityListViewHolder vh;
            // Rows are recycled: a new row gets a holder stored as its tag, a reused row gets its
            // holder back from that tag.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.fragment_activity_list_item, viewGroup, false);
                vh = new ActivityListViewHolder(view, imageWidth, imageHeight);
            } else {
                vh = (ActivityListViewHolder) view.getTag();
            }
            final CommunityActivity item = getItemAt(index);
            vh.titleView.setText(item.theme);
            vh.joinedBadge.setVisibility(item.joined ? View.VISIBLE : View.INVISIBLE);
            vh.statusView.setText(item.joinTimeText);
            vh.praiseCountView.setText("" + item.praiseCount);
            vh.commentCountView.setText("" + item.appraisalCount);
            // Only care-center activities (source 2) show the center's name, and their thumbnails
            // are resolved through the care-center file URL instead of the general one.
            if (item.source == 2) {
                vh.careCenterNameView.setVisibility(View.VISIBLE);
                vh.careCenterNameView.setText(item.careCenterName);
            } else {
                vh.careCenterNameView.setVisibility(View.GONE);
            }
            if (item.thumbnailUrls.size() == 0) {
                vh.imagesLayout.setVisibility(View.GONE);
            } else {
                vh.imagesLayout.setVisibility(View.VISIBLE);
                // Only the first IMAGE_COUNT thumbnails are loaded into slots.
                for (int i = 0; i < item.thumbnailUrls.size(); i++) {
                    if (i < IMAGE_COUNT) {
                        Glide.with(ActivityListFragment.this)
                                .load(item.source == 2 ? AppUtils.getCareCenterFileUrl(item.thumbnailUrls.get(i)) : AppUtils.getFileUrl(item.thumbnailUrls.get(i)))
                                .centerCrop().into(vh.images[i]);
                    }
                }
            }
            // Slot visibility follows the thumbnail count: 1 shows one slot and 2 show two; case 3
            // runs on into default, so 3 or more show all three. A count of 0 also reaches
            // default, but imagesLayout is already gone then.
            switch (item.thumbnailUrls.size()) {
                case 1:
                    vh.images[0].setVisibility(View.VISIBLE);
                    vh.images[1].setVisibility(View.INVISIBLE);
                    vh.images[2].setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    vh.images[0].setVisibility(View.VISIBLE);
                    vh.images[1].setVisibility(View.VISIBLE);
                    vh.images[2].setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    vh.images[0].setVisibility(View.VISIBLE);
                    vh.images[1].setVisibility(View.VISIBLE);
                    vh.images[2].setVisibility(View.VISIBLE);
                default:
                    vh.images[0].setVisibility(View.VISIBLE);
                    vh.images[1].setVisibility(View.VISIBLE);
                    vh.images[2].setVisibility(View.VISIBLE);
            }
            // 滚动到底自动加载
            if (index == items.size() - 1) {
                // Binding the last row requests the same URL again through onRetry; the URL itself
                // carries no page number.
                onRetry();
            }
            return view;
        }
    };

    /**
     * Caches one row's views and sizes its thumbnail slots once, when the row is inflated.
     */
    static class ActivityListViewHolder {
        TextView titleView;
        View joinedBadge;
        TextView praiseCountView, commentCountView,careCenterNameView;
        TextView statusView;
        View imagesLayout;
        ImageView[] images = new ImageView[IMAGE_COUNT];

        public ActivityListViewHolder(View view, int imageWidth, int imageHeight) {
            titleView = view.findViewById(R.id.tv_theme);
            joinedBadge = view.findViewById(R.id.iv_joined);
            praiseCountView = view.findViewById(R.id.tv_praise_count);
            commentCountView = view.findViewById(R.id.tv_comment_count);
            statusView = view.findViewById(R.id.tv_status);
            careCenterNameView = view.findViewById(R.id.tv_careCenterName);

            for (int i = 0; i < IMAGE_COUNT; i++) {
                images[i] = view.findViewById(IMAGE_IDS[i]);
                // The layout params are changed in place, giving every slot the width and height
                // from initImageSizes.
                ViewGroup.LayoutParams params = images[i].getLayoutParams();
                params.width = imageWidth;
                params.height = imageHeight;
            }
            imagesLayout = view.findViewById(R.id.imagesLayout);

            // Stored as the row's tag so getView can reuse it for recycled rows.
            view.setTag(this);
        }
    }
}
