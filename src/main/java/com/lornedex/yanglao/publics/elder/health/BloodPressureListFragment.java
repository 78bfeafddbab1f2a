/*
 * Shows one elder's blood pressure records as a paged list in which at most one row is open,
 * revealing pulse, systolic and diastolic values and doctor advice. initViews hooks up the list
 * and footer and starts a refresh. onRefreshData sets the refresh flag through initHelper before
 * onRetry sends the request. onResult turns data.list into records and clears the old ones only
 * when that flag is set. Binding the last row calls onRetry to ask for more. The row tap handler
 * and getView share expandedPosition, previousPosition and expandPending, so a rebind knows which
 * row to animate open and which to animate shut.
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

//血压
public class BloodPressureListFragment extends BaseFragment implements LoadMoreFooter.OnRetryListener {
    /**
     * Read from the EXTRA_ElDERID argument and formatted into the request by buildRequestUrl; a
     * missing argument leaves it null.
     */
    private String elderId; // 老人id
    private View blankLayout; // 空记录view
    private ListView listView; // 血压列表view
    /**
     * Attached to the list in initViews with this fragment as its retry listener, and given the
     * outcome of every matching response.
     */
    private LoadMoreFooter pageLoader = new LoadMoreFooter(); // 列表分页加载控件对象
    private List<HealthData.BloodPressureRecord> records = new ArrayList<>(); // 血压列表
    /**
     * Set by initHelper and cleared at the end of each matching onResult; while it is set, a
     * success clears the list first and a failure cancels requests.
     */
    private boolean refreshing = false; // 是否刷新请求

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // The unformatted template is the key that onRetry hands to loadData, so only responses to
        // that request get past this check.
        if ("http://203.0.113.10:10390/api/healthHouse/selectHealthBloodPressureDatas?id=%s&pageCount=10".equals(url)) {
            setLoadingVisible(false);
            setRefreshing(false);

            // 请求类型为刷新则清空已有数据
            if (code == 200) {
                // A refresh replaces the whole list and reopens the first row, so the newest first
                // record starts expanded.
                if (refreshing) {
                    expandedPosition = 0;
                    records.clear();
                }

                // A missing data object or list array throws JSONException out of onResult;
                // otherwise each element is appended in response order after any records already
                // loaded.
                JSONArray recordsJson = json.getJSONObject("data").getJSONArray("list");
                if (recordsJson.length() > 0) {
                    for (int i = 0; i < recordsJson.length(); i++) {
                        records.add(new HealthData.BloodPressureRecord(recordsJson.getJSONObject(i)));
                    }
                }

                adapter.notifyDataSetChanged();
                enableRefresh();

                ViewStateHelper.showState(records.size(), true, blankLayout, retryListener, getString(R.string.no_health_data));
            } else {
                ToastUtil.showBottomApiError(code, json);
                // The records already shown are kept, since the list is only cleared on success.
                if (refreshing) cancelRequests();
                ViewStateHelper.showState(records.size(), false, blankLayout, retryListener);
            }

            pageLoader.handleResult(code, isCached(url), records.size()); // 修改列表分页视图控件状态

            // Cleared last so that both branches above read the flag of the request that just
            // finished.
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
        // Starting through onRefreshData sets the refresh flag, so the first successful response
        // is handled as a refresh.
        setLoadingVisible(true);
        onRefreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_elder_bloodpressure_list;
    }

    @Override
    public void onRefreshData() {
        // The flag must be set before the request goes out, so that the matching response clears
        // the list.
        initHelper();
        onRetry();
    }

    // 重试
    @Override
    public void onRetry() {
        // Serves the first load, refreshes, footer retries and load-more alike, each time with the
        // same formatted URL.
        loadData(buildRequestUrl(), "http://203.0.113.10:10390/api/healthHouse/selectHealthBloodPressureDatas?id=%s&pageCount=10");
    }

    /**
     * Passed to ViewStateHelper.showState; it hides the blank view, shows loading and runs a full
     * refresh.
     */
    View.OnClickListener retryListener = new View.OnClickListener() { // view状态控件的重试监听器
        @Override
        public void onClick(View view) {
            ViewStateHelper.hide(blankLayout);
            setLoadingVisible(true);
            onRefreshData();
        }
    };

    // 构建请求列表链接
    private String buildRequestUrl() {
        // %s becomes elderId; a null elderId is written as the text "null".
        return String.format("http://203.0.113.10:10390/api/healthHouse/selectHealthBloodPressureDatas?id=%s&pageCount=10", elderId);
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        refreshing = true;
    }

    /**
     * -1 means every row is closed; starting at 0 opens the first row.
     */
    private int expandedPosition = 0; // 展开列表位置(只有一个展开)

    /**
     * Set only by a tap that opens a row and cleared by the first bind of that row, so that bind
     * animates and later rebinds open it without animation.
     */
    private boolean expandPending = false; // 是否等待展开行为

    /**
     * Holds the row that was open before the last tap; the bind that closes that row plays the
     * collapse and resets this to -1.
     */
    private int previousPosition = -1; // listView数据绑定时第一个收起的item位置

    BaseAdapter adapter = new BaseAdapter() {
        // 获取record对象
        public HealthData.BloodPressureRecord getRecord(int position) {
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
            BloodPressureViewHolder holder;

            // The tap listener is added once per inflated view, and a recycled view keeps it, so
            // the listener reads the position from the tag at click time.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.fragment_elder_bloodpressure_list_item, parent, false);
                holder = new BloodPressureViewHolder(convertView);
                holder.topArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is rewritten on every bind, so a recycled row reports the
                        // position it shows now.
                        int position = (int) v.getTag();

                        // Example: with row 0 open, tapping row 2 gives previousPosition 0,
                        // expandedPosition 2 and a pending expand, so the rebind animates row 2
                        // open and row 0 shut. Tapping row 2 again gives previousPosition 2 and
                        // expandedPosition -1, so row 2 animates shut.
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
                holder = (BloodPressureViewHolder) convertView.getTag();
            }
            holder.topArea.setTag(position);

            HealthData.BloodPressureRecord record = getRecord(position);
            holder.resultText.setTextColor(getResources().getColor(record.levelColor));
            holder.resultText.setText(record.levelLabel);
            holder.collectDateText.setText(record.collectDate);
            holder.pulseText.setText(record.pulse + "");
            holder.systolicText.setText(record.systolicPressure + "");
            holder.diastolicText.setText(record.diastolicPressure + "");
            holder.doctorAdviceText.setText(String.format("医生建议：%s", record.doctorAdvice));
            // With no advice the advice text is removed, and the divider is hidden but keeps its
            // space.
            holder.doctorAdviceText.setVisibility(record.doctorAdvice.isEmpty() ? View.GONE : View.VISIBLE);
            holder.divider.setVisibility(record.doctorAdvice.isEmpty() ? View.INVISIBLE : View.VISIBLE);

            // 展开折叠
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
                    // Rows that are neither open nor just closed are hidden directly, which also
                    // resets a recycled view that last showed an open row.
                    holder.contentArea.setVisibility(View.GONE);
                }
            }

            // Any bind of the last row, including a rebind after a tap, sends the request again.
            if (position == records.size() - 1) { // 如果显示最后一条则尝试加载更多
                onRetry();
            }

            return convertView;
        }
    };

    static class BloodPressureViewHolder {
        View topArea; // 顶部整个区域
        TextView collectDateText; // 采集日期
        ImageView arrowIcon; // 展开收起
        View contentArea; // 内容区域
        TextView pulseText; // 脉搏值
        TextView systolicText; // 收缩压
        TextView diastolicText; // 舒张压
        TextView resultText; // 结果
        View divider; // 分割线
        TextView doctorAdviceText; // 医嘱

        public BloodPressureViewHolder(View root) {
            this.topArea = root.findViewById(R.id.healthTopArea);
            this.collectDateText = (TextView) root.findViewById(R.id.tv_collectDate);
            this.arrowIcon = (ImageView) root.findViewById(R.id.iv_arrowRightDown);
            this.contentArea = root.findViewById(R.id.contentArea);
            this.pulseText = (TextView) root.findViewById(R.id.tv_pluse);
            this.systolicText = (TextView) root.findViewById(R.id.tv_systolicPressure);
            this.diastolicText = (TextView) root.findViewById(R.id.tv_diastolicPressure);
            this.resultText = (TextView) root.findViewById(R.id.tv_result);
            this.divider = root.findViewById(R.id.divide);
            this.doctorAdviceText = (TextView) root.findViewById(R.id.tv_doctorAdvice);

            // The holder is stored on the root so getView can get it back from a recycled
            // convertView.
            root.setTag(this);
        }
    }
}
