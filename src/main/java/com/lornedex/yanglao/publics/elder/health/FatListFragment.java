/*
 * Shows one elder's body fat records as a paged list in which at most one row is open, with BMI,
 * weight, BMR and fat content drawn as circle views. initViews first computes circleWidth, which
 * each new row holder uses to size three of its circles; it then starts the first load through
 * onRetry. onResult appends the parsed data.list records and clears them first only when
 * initHelper has marked a refresh. Binding the last row requests more. The tap handler and getView
 * share the expand fields that pick which row animates open or shut.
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
import com.lornedex.yanglao.publics.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//脂肪
public class FatListFragment extends BaseFragment implements LoadMoreFooter.OnRetryListener {
    /**
     * Taken from the EXTRA_ElDERID argument and formatted into the request; null if the argument
     * is absent.
     */
    private String elderId; // 老人id
    private View blankLayout; // 空视图整版
    private ListView listView; // 脂肪列表view
    private LoadMoreFooter pageLoader = new LoadMoreFooter(); // 页码加载footer
    private List<HealthData.BodyFatRecord> records = new ArrayList<>();
    /**
     * Set by initHelper and reset at the end of each matching onResult; while it is set, a success
     * clears the list and a failure cancels requests.
     */
    private boolean refreshing = false; // 是否刷新请求
    /**
     * Computed once in initViews, before any row is inflated, and passed to each new
     * FatViewHolder.
     */
    private int circleWidth; // 圆圈宽度

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // The unformatted template is the key onRetry passes to loadData, so only that request's
        // responses are handled here.
        if ("http://203.0.113.10:10390/api/healthHouse/selectHealthFatDatas?id=%s&pageCount=10".equals(url)) {
            setLoadingVisible(false);
            setRefreshing(false);

            // 请求类型为刷新则清空已有数据
            if (code == 200) {
                if (refreshing) {
                    // Refreshed data starts with its first row open.
                    expandedPosition = 0;
                    records.clear();
                }

                // A missing data or list throws JSONException out of onResult; each entry is
                // appended after the existing records.
                JSONArray recordsJson = json.getJSONObject("data").getJSONArray("list");
                if (recordsJson.length() > 0) {
                    for (int i = 0; i < recordsJson.length(); i++) {
                        records.add(new HealthData.BodyFatRecord(recordsJson.getJSONObject(i)));
                    }
                }

                adapter.notifyDataSetChanged();
                enableRefresh();

                ViewStateHelper.showState(records.size(), true, blankLayout, retryListener, getString(R.string.no_health_data));
            } else {
                ToastUtil.showBottomApiError(code, json);
                // Existing records are left in place, since the list is cleared only on success.
                if (refreshing) cancelRequests();
                ViewStateHelper.showState(records.size(), false, blankLayout, retryListener);
            }

            pageLoader.handleResult(code, isCached(url), records.size());
            // Reset after the branches so both read the flag of this response's request.
            refreshing = false;
        }
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        elderId = arguments.getString("EXTRA_ElDERID");
    }

    @Override
    protected void initViews() {
        // Must run before setAdapter, because every holder created afterwards copies circleWidth.
        computeCircleWidth();

        blankLayout = findViewById(R.id.blankLayout);
        listView = (ListView) findViewById(R.id.listView);
        pageLoader.attach(listView, layoutInflater, this);
        listView.setAdapter(adapter);

        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
        // The first load skips initHelper, so refreshing is false; records starts empty, but a
        // failure here does not call cancelRequests.
        onRetry();
    }

    // 计算圆圈宽度
    private void computeCircleWidth() {
        int itemPadding = ViewUtil.dp2px(getActivity().getApplicationContext(), 20.0F);
        int gap = ViewUtil.dp2px(getActivity().getApplicationContext(), 12.0F);
        // Three circles share the row width left after two gaps and two paddings. Example: on a
        // 1080 px screen, if dp2px gives 60 for 20 dp and 36 for 12 dp, the result is (1080 - 72 -
        // 120) / 3 = 296; integer division drops any remainder.
        circleWidth = (ViewUtil.getScreenWidth(getActivity()) - gap * 2 - itemPadding * 2) / 3;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_elder_fat_list;
    }

    @Override
    public void onRefreshData() {
        // initHelper marks the request as a refresh before onRetry sends it.
        initHelper();
        onRetry();
    }

    @Override
    public void onRetry() {  // 重试
        // Used for the first load, refresh, footer retry and load-more, each time with the same
        // formatted URL.
        loadData(buildRequestUrl(), "http://203.0.113.10:10390/api/healthHouse/selectHealthFatDatas?id=%s&pageCount=10");
    }

    /**
     * Given to ViewStateHelper.showState; it hides the blank view, shows loading and refreshes
     * fully.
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
        // %s takes elderId; a null id is written as "null".
        return String.format("http://203.0.113.10:10390/api/healthHouse/selectHealthFatDatas?id=%s&pageCount=10", elderId);
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        refreshing = true;
    }

    /**
     * -1 when no row is open.
     */
    private int expandedPosition = 0; // 展开列表位置(只有一个展开)

    /**
     * Consumed by the first bind of the newly opened row, so only that bind animates.
     */
    private boolean expandPending = false; // 是否等待展开行为

    /**
     * The bind that closes this row plays the collapse and resets it to -1.
     */
    private int previousPosition = -1; // listView数据绑定时第一个收起的item位置

    BaseAdapter adapter = new BaseAdapter() {
        public HealthData.BodyFatRecord getRecord(int position) {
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
            FatViewHolder holder;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.fragment_elder_fat_list_item, parent, false);
                // Only newly inflated views get a holder and a tap listener; recycled ones return
                // theirs from the tag.
                holder = new FatViewHolder(convertView, circleWidth);
                holder.topArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        // Example: with row 0 open, tapping row 4 sets previousPosition 0 and
                        // expandedPosition 4, so the rebind animates row 4 open and row 0 shut;
                        // tapping row 4 again closes it with animation.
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
                holder = (FatViewHolder) convertView.getTag();
            }
            holder.topArea.setTag(position);

            HealthData.BodyFatRecord record = getRecord(position);
            holder.resultText.setTextColor(getResources().getColor(record.bodyTypeColor));
            holder.resultText.setText(record.bodyType);
            holder.collectDateText.setText(record.collectDate);
            holder.bmiView.setSubTitle(record.bmi + "");
            holder.weightView.setSubTitle(String.format("%skg", record.weight));
            holder.bmrView.setSubTitle(record.bmr + "");
            // fatContent is passed as the progress value of the fat circle.
            holder.fatProgressView.setProgress(record.fatContent);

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
                    // Rows neither open nor just closed are hidden at once, which resets recycled
                    // views.
                    holder.contentArea.setVisibility(View.GONE);
                }
            }

            // Any bind of the last row, including rebinds after taps, sends the request again.
            if (position == records.size() - 1) { // 如果显示最后一条则尝试加载更多
                onRetry();
            }

            return convertView;
        }
    };

    static class FatViewHolder {
        View topArea; // 顶部整个区域
        TextView resultText; // 结果
        TextView collectDateText; // 采集日期
        ImageView arrowIcon; // 展开收起
        HealthCircleView bmiView; // bmi
        HealthCircleView weightView; // 体重
        HealthCircleView bmrView; // 身体基础代谢率
        HealthCircleProgressView fatProgressView; // 脂肪含量
        View contentArea; // 内容区域

        public FatViewHolder(View root, int circleWidth) {
            this.topArea = root.findViewById(R.id.healthTopArea);
            this.resultText = (TextView) root.findViewById(R.id.tv_result);
            this.collectDateText = (TextView) root.findViewById(R.id.tv_collectDate);
            this.arrowIcon = (ImageView) root.findViewById(R.id.iv_arrowRightDown);
            this.bmiView = (HealthCircleView) root.findViewById(R.id.hcv_bmi);
            this.weightView = (HealthCircleView) root.findViewById(R.id.hcv_weight);
            this.bmrView = (HealthCircleView) root.findViewById(R.id.hcv_bmr);
            this.fatProgressView = (HealthCircleProgressView) root.findViewById(R.id.hcpv_fat);
            // Sizing happens once in the constructor, so the weight, BMR and fat views become
            // circleWidth squares, while bmiView keeps the size set in the layout.
            ViewGroup.LayoutParams weightLayoutParams = weightView.getLayoutParams();
            ViewGroup.LayoutParams bmrLayoutParams = bmrView.getLayoutParams();
            ViewGroup.LayoutParams fatProgressLayoutParams = fatProgressView.getLayoutParams();
            weightLayoutParams.width = circleWidth;
            weightLayoutParams.height = circleWidth;
            bmrLayoutParams.width = circleWidth;
            bmrLayoutParams.height = circleWidth;
            fatProgressLayoutParams.width = circleWidth;
            fatProgressLayoutParams.height = circleWidth;

            this.contentArea = root.findViewById(R.id.contentArea);

            // The holder is stored on the root so getView can recover it from a recycled
            // convertView.
            root.setTag(this);
        }
    }
}
