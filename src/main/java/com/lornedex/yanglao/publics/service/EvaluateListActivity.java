/*
 * Shows the list of comments for one service, whose id comes from the launching intent. initData
 * wires the list, the footer helper and the adapter and fires the first request; onRetry issues
 * the list request under the URL template as its key, and onResult, matched on that same key,
 * parses the comments and appends them. A refresh first sets the refreshing flag so the next
 * successful result replaces the old items instead of adding to them. The adapter calls onRetry
 * whenever it binds the last row, and the footer helper and blank view show the outcome of each
 * result.
 */
package com.lornedex.yanglao.publics.service;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.ServiceComment;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.DateUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateListActivity extends BackActivity implements LoadMoreFooter.OnRetryListener {

    private ListView listView;
    private View blankView;

    /**
     * Attached to the list in initData with this activity as its OnRetryListener; after each
     * result it gets the code, whether the response was cached and the total item count.
     */
    private LoadMoreFooter listHelper = new LoadMoreFooter();

    private List<ServiceComment> evaluations = new ArrayList<>();

    /**
     * Set by initHelper, read by onResult to decide whether to clear the list or cancel requests,
     * and reset after every matched result so later loads append.
     */
    private boolean refreshing = false;
    private String serviceId;

    /**
     * Caches the four row views and stores itself as the row's tag, so recycled rows skip
     * findViewById.
     */
    static class EvaluateViewHolder {
        TextView nameView;
        TextView contentView;
        TextView dateView;
        ImageView avatarView;

        public EvaluateViewHolder(View itemView) {
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.contentView = (TextView) itemView.findViewById(R.id.tv_content);
            this.dateView = (TextView) itemView.findViewById(R.id.tv_createDate);
            this.avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            itemView.setTag(this);
        }
    }

    /**
     * Handed to the blank view on each result; it hides that view, shows loading and restarts
     * through onRefreshData so old items are replaced.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewStateHelper.hide(blankView);
            setLoadingVisible(true);
            onRefreshData();
        }
    };

    BaseAdapter evaluateAdapter = new BaseAdapter() {

        public ServiceComment getComment(int position) {
            return evaluations.get(position);
        }

        @Override
        public int getCount() {
            return evaluations.size();
        }

        @Override
        public Object getItem(int position) {
            return getComment(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EvaluateViewHolder vh;
            // A null convertView means a new row is inflated; a recycled row already carries its
            // holder as the tag set in the holder's constructor.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_service_evaluate_list_item, parent, false);
                vh = new EvaluateViewHolder(convertView);
            } else {
                vh = (EvaluateViewHolder) convertView.getTag();
            }
            ServiceComment evaluate = getComment(position);
            vh.nameView.setText(evaluate.puName);
            vh.dateView.setText(DateUtils.formatRelativeTime(evaluate.createDate));
            vh.contentView.setText(evaluate.content);
            // The avatar is cropped to a circle using Glide's shared bitmap pool, with the small
            // default head shown as a placeholder.
            Glide.with(EvaluateListActivity.this).load(AppUtils.getFileUrl(evaluate.puAvatar))
                    .bitmapTransform(new CropCircleTransformation(Glide.get(getApplicationContext()).getBitmapPool()))
                    .placeholder(R.drawable.ic_default_head_small).into(vh.avatarView);
            // reaching the last row requests the next page
            if (position == evaluations.size() - 1) {
                onRetry();
            }
            return convertView;
        }
    };

    /**
     * serviceId fills the %s; if the intent carried no id, String.format inserts the text "null".
     */
    private String buildListUrl() {
        return String.format("http://203.0.113.10:10390/api/service/evaluate/list?serviceId=%s", serviceId);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Callers such as ServiceDetailActivity put the service id under EXTRA_ID before starting
        // this screen.
        serviceId = intent.getStringExtra("EXTRA_ID");
    }

    @Override
    public void onRefreshData() {
        // initHelper sets refreshing first, so the result of this request clears the old list.
        initHelper();
        onRetry();
    }

    @Override
    public void onRetry() {
        // The unformatted template is passed as the request key; onResult compares the url against
        // the same literal, so the two strings must stay identical.
        loadData(buildListUrl(), "http://203.0.113.10:10390/api/service/evaluate/list?serviceId=%s");
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        refreshing = true;
    }

    @Override
    protected void initData() {
        blankView = findViewById(R.id.blankLayout);
        listView = (ListView) findViewById(R.id.listView);
        listHelper.attach(listView, inflater, this);
        listView.setAdapter(evaluateAdapter);
        ViewStateHelper.hide(blankView);
        setLoadingVisible(true);
        // The first load does not go through initHelper, so refreshing stays false; the list is
        // empty at this point anyway.
        onRetry();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_evaluate_list;
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        if ("http://203.0.113.10:10390/api/service/evaluate/list?serviceId=%s".equals(url)) {
            setLoadingVisible(false);
            setRefreshing(false);
            if (code == 200) {
                if (refreshing) {
                    evaluations.clear();
                }
                JSONArray array = json.getJSONObject("data").getJSONArray("list");
                // An empty array adds nothing, but the adapter, refresh control and blank-view
                // state are still updated below.
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        evaluations.add(new ServiceComment(array.getJSONObject(i)));
                    }
                }
                evaluateAdapter.notifyDataSetChanged();
                enableRefresh();
                ViewStateHelper.showState(evaluations.size(), true, blankView, retryListener);
            } else {
                ToastUtil.showBottomApiError(code, json);
                // On a failed refresh, outstanding requests are cancelled; the old items stay,
                // since they are only cleared on success.
                if (refreshing) {
                    cancelRequests();
                }
                ViewStateHelper.showState(evaluations.size(), false, blankView, retryListener);
            }
            listHelper.handleResult(code, isCached(url), evaluations.size());
            // Cleared after both success and failure, so only the first result after a refresh can
            // clear the list.
            refreshing = false;
        }
    }

}
