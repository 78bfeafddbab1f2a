/*
 * Shows an elder's blood-oxygen records in a list whose rows expand to reveal pulse and oxygen
 * details. initViews wires up the list, footer and adapter and fires the first request; onResult
 * parses each response's data.list into oxygenItems, then updates the adapter, the blank layout
 * and the footer. The refreshing flag, set by initHelper and cleared after each handled response,
 * decides whether a response replaces the list or is appended to it. Binding the last row requests
 * more data, and a tap on a row header moves the single expanded position, which getView turns
 * into expand or collapse animations.
 */
package com.lornedex.yanglao.publics.elder.health;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.HealthData;
import com.lornedex.yanglao.publics.ui.BaseFragment;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OxygenListFragment extends BaseFragment implements LoadMoreFooter.OnRetryListener {

    private View blankLayout;
    private ListView listView;
    private LoadMoreFooter listHelper = new LoadMoreFooter();

    private static final String PAGE_PATH_SELECTHEALTHOXYGENDATAS = "http://203.0.113.10:10390/api/healthHouse/selectHealthOxygenDatas?id=%s&pageCount=10";
    private String elderId;

    private List<HealthData.OxygenRecord> oxygenItems = new ArrayList<>();


    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // Only responses for the oxygen request are handled here; other urls pass through
        // untouched.
        if (PAGE_PATH_SELECTHEALTHOXYGENDATAS.equals(url)) {
            setLoadingVisible(false);
            setRefreshing(false);
            if (code == 200) {
                // A refresh replaces the list and reopens the first row, so neither stale rows nor
                // an old expanded index survive it.
                if (refreshing) {
                    expandedPosition = 0;
                    oxygenItems.clear();
                }
                JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        oxygenItems.add(new HealthData.OxygenRecord(jsonArray.getJSONObject(i)));
                    }
                }
                adapter.notifyDataSetChanged();
                enableRefresh();
                ViewStateHelper.showState(oxygenItems.size(), true, blankLayout, retryListener, getString(R.string.no_health_data));
            } else {
                ToastUtil.showBottomApiError(code, json);
                if (refreshing) {
                    // On a failed refresh, outstanding requests are cancelled and the current
                    // items stay; showState is told the load failed.
                    cancelRequests();
                }
                ViewStateHelper.showState(oxygenItems.size(), false, blankLayout, retryListener);
            }
            listHelper.handleResult(code, isCached(url), oxygenItems.size());
            // Cleared only after the footer has seen the result, so later responses are appended
            // unless another refresh sets the flag again.
            refreshing = false;
        }
    }

    private String buildOxygenUrl() {
        return String.format(PAGE_PATH_SELECTHEALTHOXYGENDATAS, elderId);
    }

    @Override
    protected void handleArguments(Bundle args) {
        // The key is read as spelled here; the id fills the single %s in the request url.
        elderId = args.getString("EXTRA_ElDERID");
    }

    @Override
    protected void initViews() {
        blankLayout = findViewById(R.id.blankLayout);
        listView = (ListView) findViewById(R.id.listView);

        listHelper.attach(listView, layoutInflater, this);
        listView.setAdapter(adapter);
        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
        // Starts the first load; the blank layout stays hidden and the loading indicator shows
        // until onResult runs.
        onRetry();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_elder_oxygen_list;
    }

    private boolean refreshing = false;

    @Override
    public void onRefreshData() {
        initHelper();
        onRetry();
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        // Set after the base reset so that the coming response clears oxygenItems instead of
        // appending to them.
        refreshing = true;
    }

    @Override
    public void onRetry() {
        loadData(buildOxygenUrl(), PAGE_PATH_SELECTHEALTHOXYGENDATAS);
    }

    /**
     * The retry button on the blank layout always does a full refresh, not an append.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewStateHelper.hide(blankLayout);
            setLoadingVisible(true);
            onRefreshData();
        }
    };

    static class OxygenViewHolder {
        View topArea;
        View contentArea;
        TextView resultText;
        TextView dateText;
        ImageView arrowIcon;
        TextView pulseText;
        TextView oxygenText;
        HealthCircleProgressView oxygenProgress;

        public OxygenViewHolder(View view) {
            topArea = view.findViewById(R.id.healthTopArea);
            resultText = (TextView) view.findViewById(R.id.tv_result);
            dateText = (TextView) view.findViewById(R.id.tv_collectDate);
            arrowIcon = (ImageView) view.findViewById(R.id.iv_arrowRightDown);
            contentArea = view.findViewById(R.id.contentArea);
            pulseText = (TextView) view.findViewById(R.id.tv_pluse);
            oxygenText = (TextView) view.findViewById(R.id.tv_oxygen);
            oxygenProgress = (HealthCircleProgressView) view.findViewById(R.id.hcpv_oxygen);
            view.setTag(this);
        }
    }

    // 当前展开的条目、是否需要播放展开动画、需要播放收起动画的条目
    private int expandedPosition = 0;
    private boolean expandPending = false;
    /**
     * expandedPosition is -1 when no row is open, and collapsePosition is -1 when no collapse
     * animation is owed; getView consumes each pending animation the first time it binds the
     * matching row.
     */
    private int collapsePosition = -1;

    BaseAdapter adapter = new BaseAdapter() {

        public HealthData.OxygenRecord getOxygenItem(int position) {
            return oxygenItems.get(position);
        }

        @Override
        public int getCount() {
            return oxygenItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getOxygenItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            OxygenViewHolder viewHolder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.fragment_elder_oxygen_list_item, parent, false);
                viewHolder = new OxygenViewHolder(view);

                viewHolder.topArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the row's current position, reset on every bind, because
                        // this listener is attached only once per inflated view while recycled
                        // views move between positions.
                        int expandPosition = (Integer) v.getTag();
                        // The row that was open is always marked for collapse. Example: with row 0
                        // open, tapping row 2 gives collapsePosition 0, expandedPosition 2 and
                        // expandPending true; tapping row 2 again gives collapsePosition 2 and
                        // expandedPosition -1, so no row stays open.
                        collapsePosition = expandedPosition;
                        if (expandedPosition == expandPosition) {
                            expandedPosition = -1;
                        } else {
                            expandedPosition = expandPosition;
                            expandPending = true;
                        }
                        // Rebinding every visible row lets getView play the pending expand and
                        // collapse animations.
                        notifyDataSetChanged();
                    }
                });

            } else {
                viewHolder = (OxygenViewHolder) view.getTag();
            }

            viewHolder.topArea.setTag(position);

            HealthData.OxygenRecord oxygenRecord = getOxygenItem(position);
            viewHolder.dateText.setText(oxygenRecord.collectDate);
            viewHolder.pulseText.setText(oxygenRecord.pulse + "");
            viewHolder.oxygenText.setText(oxygenRecord.oxygen + "%");
            viewHolder.oxygenProgress.setProgress(oxygenRecord.oxygen);

            /**
                 血氧检测 正常 和 不正常标准:
                 血氧>85  + 脉率在50~110之间，属于正常，其他不正常
             */
            if (oxygenRecord.oxygen > 85 && oxygenRecord.pulse >= 50 && oxygenRecord.pulse <= 110) {
                // Example: oxygen 90 with pulse 120 shows red 不正常, while oxygen 86 with pulse 50
                // shows green 正常.
                viewHolder.resultText.setText("正常");
                viewHolder.resultText.setTextColor(getResources().getColor(R.color.font_green_49bc2f));
            } else {
                viewHolder.resultText.setText("不正常");
                viewHolder.resultText.setTextColor(getResources().getColor(R.color.font_red_ff3201));
            }

            if (expandedPosition == position) {
                viewHolder.arrowIcon.setImageResource(R.drawable.ic_arrow_down);
                // Only the first bind after a tap animates; later rebinds of the same row, such as
                // scrolling it back into view, set the full height at once.
                if (expandPending) {
                    ExpandAnimationHelper.expand(viewHolder.contentArea);
                    expandPending = false;
                } else {
                    ExpandAnimationHelper.expandInstantly(viewHolder.contentArea);
                }
            } else {
                viewHolder.arrowIcon.setImageResource(R.drawable.ic_arrow_right);
                // A collapse plays once, for the row that was open before; every other closed row
                // is simply hidden.
                if (collapsePosition == position) {
                    ExpandAnimationHelper.collapse(viewHolder.contentArea);
                    collapsePosition = -1;
                } else {
                    viewHolder.contentArea.setVisibility(View.GONE);
                }
            }

            // Binding the last row issues the same request again, and onResult appends the
            // response because refreshing is false.
            if (position == oxygenItems.size() - 1) {
                onRetry();
            }
            return view;
        }
    };
}
