/*
 * Shows one elder's heart records (result label, average heart rate with a bar, ST status and wave
 * description) as a paged list in which at most one row is open. The first load calls onRetry
 * directly, while the blank-view retry and onRefreshData go through initHelper to mark a refresh.
 * onResult appends the parsed data.list entries, clearing the list first only for a refresh.
 * Binding the last row requests more. The tap handler and getView share three fields that decide
 * which row opens with animation, which closes with animation and which is simply hidden.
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

//脉象
public class EcgListFragment extends BaseFragment implements LoadMoreFooter.OnRetryListener {
    /**
     * Read from the EXTRA_ElDERID argument; buildRequestUrl puts it into the request, and a
     * missing argument leaves it null.
     */
    private String elderId; // elder id
    private View blankLayout; // 空记录整个view
    private ListView listView; // 列表view
    private LoadMoreFooter pageLoader = new LoadMoreFooter(); // 列表分页加载控件对象
    private List<HealthData.EcgRecord> records = new ArrayList<>(); // 脉象列表
    /**
     * True from initHelper until the end of the next matching onResult; it decides whether a
     * success clears the list and whether a failure cancels requests.
     */
    private boolean refreshing = false; // 是否刷新请求

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // Matches on the unformatted template that onRetry uses as its loadData key, so other
        // responses are ignored.
        if ("http://203.0.113.10:10390/api/healthHouse/selectHealthEcgStructDatas?id=%s&pageCount=10".equals(url)) {
            setLoadingVisible(false);
            setRefreshing(false);

            if (code == 200) {
                if (refreshing) {
                    // Resetting to 0 makes the first row of refreshed data open.
                    expandedPosition = 0;
                    records.clear();
                }

                // A response without data.list throws JSONException out of onResult; the entries
                // are appended in order behind the records already held.
                JSONArray recordsJson = json.getJSONObject("data").getJSONArray("list");
                if (recordsJson.length() > 0) {
                    for (int i = 0; i < recordsJson.length(); i++) {
                        records.add(new HealthData.EcgRecord(recordsJson.getJSONObject(i)));
                    }
                }

                adapter.notifyDataSetChanged();
                enableRefresh();

                ViewStateHelper.showState(records.size(), true, blankLayout, retryListener, getString(R.string.no_health_data));
            } else {
                ToastUtil.showBottomApiError(code, json);
                // Records stay as they were, because clearing happens only on a successful
                // response.
                if (refreshing) cancelRequests();
                ViewStateHelper.showState(records.size(), false, blankLayout, retryListener);
            }

            pageLoader.handleResult(code, isCached(url), records.size()); // 修改列表分页视图控件状态

            // Reset after both branches so each of them saw the flag of the finished request.
            refreshing = false;
        }
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        elderId = arguments.getString("EXTRA_ElDERID");
    }

    @Override
    protected void initViews() {
        blankLayout = findViewById(R.id.blankLayout);
        listView = (ListView) findViewById(R.id.listView);
        pageLoader.attach(listView, layoutInflater, this);
        listView.setAdapter(adapter);

        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
        // This skips initHelper, so refreshing stays false for the first load; records is still
        // empty, so nothing needs clearing, but a failure of this request does not call
        // cancelRequests.
        onRetry();
    }

    /**
     * Unlike the first load, this retry runs a full refresh, so a later success replaces the list.
     */
    View.OnClickListener retryListener = new View.OnClickListener() { // view状态控件的重试监听器
        @Override
        public void onClick(View view) {
            ViewStateHelper.hide(blankLayout);
            setLoadingVisible(true);
            onRefreshData();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_elder_ecg_list;
    }

    @Override
    public void onRefreshData() {
        // Sets the refresh flag before onRetry sends the request.
        initHelper();
        onRetry();
    }

    // 重试
    @Override
    public void onRetry() {
        loadData(buildRequestUrl(), "http://203.0.113.10:10390/api/healthHouse/selectHealthEcgStructDatas?id=%s&pageCount=10");
    }

    // 构建请求列表链接
    private String buildRequestUrl() {
        // elderId fills %s; a null id becomes "null".
        return String.format("http://203.0.113.10:10390/api/healthHouse/selectHealthEcgStructDatas?id=%s&pageCount=10", elderId);
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        refreshing = true;
    }

    /**
     * Position of the single open row, or -1 for none; 0 opens the first row.
     */
    private int expandedPosition = 0;
    /**
     * Raised by a tap that opens a row and consumed by that row's next bind, so only that bind
     * animates.
     */
    private boolean expandPending = false;
    /**
     * The row open before the last tap; the bind that closes it animates and sets this back to -1.
     */
    private int previousPosition = -1;

    BaseAdapter adapter = new BaseAdapter() {
        public HealthData.EcgRecord getRecord(int position) {
            return records.get(position);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            return getRecord(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            EcgViewHolder holder;

            // The listener is set only on new views; recycled views keep theirs and rely on the
            // tag for the current position.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.fragment_elder_ecg_list_item, parent, false);
                holder = new EcgViewHolder(convertView);
                holder.topArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        // Example: with row 1 open, tapping row 1 sets previousPosition 1 and
                        // expandedPosition -1, so row 1 animates shut; tapping row 3 instead sets
                        // expandedPosition 3 with a pending expand, and row 1 animates shut while
                        // row 3 animates open.
                        previousPosition = expandedPosition;
                        if (expandedPosition == position) {
                            expandedPosition = -1;
                        } else {
                            expandedPosition = position;
                            expandPending = true;
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder = (EcgViewHolder) convertView.getTag();
            }
            holder.topArea.setTag(position);

            HealthData.EcgRecord record = getRecord(position);
            // The same rateColor tints both the result label and the average rate line below.
            holder.resultText.setTextColor(getResources().getColor(record.rateColor));
            holder.resultText.setText(record.rateLabel);
            holder.collectDateText.setText(record.collectDate);
            holder.avrHeartRateText.setTextColor(getResources().getColor(record.rateColor));
            // Example: an avgHeartRate of 72 gives "平均心率72 bmp".
            holder.avrHeartRateText.setText(String.format("平均心率%s bmp", record.avgHeartRate));
            holder.stText.setText(record.stisNormal);
            holder.wholeWaveText.setText(record.wholeWave);
            // The same average value that is printed above also sets the bar's progress.
            holder.heartBar.setProgress(record.avgHeartRate);

            if (expandedPosition == position) {
                holder.arrowIcon.setImageResource(R.drawable.ic_arrow_down);
                if (expandPending) {
                    ExpandAnimationHelper.expand(holder.contentArea);
                    expandPending = false;
                } else {
                    ExpandAnimationHelper.expandInstantly(holder.contentArea);
                }
            } else {
                holder.arrowIcon.setImageResource(R.drawable.ic_arrow_right);
                if (previousPosition == position) {
                    ExpandAnimationHelper.collapse(holder.contentArea);
                    previousPosition = -1;
                } else {
                    // Closed rows that were not just collapsed are hidden at once, which also
                    // clears a recycled view that was open.
                    holder.contentArea.setVisibility(View.GONE);
                }
            }

            // Each bind of the last row calls onRetry, including rebinds caused by taps.
            if (position == records.size() - 1) { // 如果显示最后一条则尝试加载更多
                onRetry();
            }

            return convertView;
        }
    };

    static class EcgViewHolder {
        View topArea; // 顶部整个区域
        TextView resultText; // 结果
        TextView collectDateText; // 采集日期
        ImageView arrowIcon; // 展开收起
        View contentArea; // 内容区域
        TextView avrHeartRateText; // 平均心率
        HeartBar heartBar; // 心率信息view
        TextView wholeWaveText; // 波形描述
        TextView stText; // ST正常与否

        public EcgViewHolder(View root) {
            this.topArea = root.findViewById(R.id.healthTopArea);
            this.resultText = (TextView) root.findViewById(R.id.tv_result);
            this.collectDateText = (TextView) root.findViewById(R.id.tv_collectDate);
            this.arrowIcon = (ImageView) root.findViewById(R.id.iv_arrowRightDown);
            this.avrHeartRateText = (TextView) root.findViewById(R.id.tv_avrHeartrate);
            this.heartBar = (HeartBar) root.findViewById(R.id.heartBar);
            this.contentArea = root.findViewById(R.id.contentArea);
            this.wholeWaveText = (TextView) root.findViewById(R.id.tv_wholewave);
            this.stText = (TextView) root.findViewById(R.id.tv_st);

            // Keeps the holder on the root for reuse when convertView is recycled.
            root.setTag(this);
        }
    }
}
