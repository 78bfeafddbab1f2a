/*
 * Lists discover articles of one category in pages, with a load-more footer. The category comes
 * from the arguments, loading starts lazily through lazyLoad and onRefreshData, and each onResult
 * appends the parsed articles (clearing first on a refresh) and updates the footer and blank
 * state. Tapping a row opens DiscoverDetailActivity with the article id, and the fragment stays
 * registered on the EventBus from onCreate to onDestroy so hit counts posted by that screen are
 * written back into the list.
 */
package com.lornedex.yanglao.publics.discover;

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
import com.lornedex.yanglao.publics.event.ArticleHitsEvent;
import com.lornedex.yanglao.publics.model.Article;
import com.lornedex.yanglao.publics.ui.LazyLoadFragment;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverListFragment extends LazyLoadFragment implements LoadMoreFooter.OnRetryListener {
    private DiscoverFragment.DiscoverType type;
    /**
     * Load-more footer: attached to the list in initViews, it calls onRetry for retries and is
     * told the outcome of every list response.
     */
    private LoadMoreFooter pageHelper = new LoadMoreFooter();
    private ListView listView;
    /**
     * True from initHelper until the next list response is handled; marks that response as
     * replacing the list rather than adding a page.
     */
    private boolean isRefreshing = false;
    private ArrayList<Article> articles = new ArrayList<Article>();

    private View blankView;

    private String buildListUrl() {
        // type must already be set by handleArguments, or toString throws here.
        return String.format("http://203.0.113.10:10390/api/discover/list?categoryId=%s&pageCount=10", type.toString());
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData)
            throws JSONException {
        // Matched against the same template passed to loadData in onRetry.
        if ("http://203.0.113.10:10390/api/discover/list?categoryId=%s&pageCount=10".equals(url)) {
            setLoadingVisible(false);
            setRefreshing(false);
            if (code == 200) {
                // On a refresh the old rows are dropped only when new data has arrived, so they
                // stay visible while the refresh is in flight.
                if (isRefreshing) articles.clear();
                JSONArray list = json.getJSONObject("data").getJSONArray("list");
                for (int k = 0; k < list.length(); k++) {
                    Article article = new Article(list.getJSONObject(k));
                    articles.add(article);
                }
                adapter.notifyDataSetChanged();
                enableRefresh();
                // Shows the blank state only if the list ended up empty.
                ViewStateHelper.showState(articles.size(), true, blankView, retryListener);
            } else {
                ToastUtil.showBottomApiError(code, json);
                if (isRefreshing) cancelRequests();
                ViewStateHelper.showState(articles.size(), false, blankView, retryListener);
            }
            // Runs after success and failure alike, with the current row count, so the footer
            // reflects the latest outcome.
            pageHelper.handleResult(code, isCached(url), articles.size());
            // Reset after every response, so later responses count as further pages.
            isRefreshing = false;
        }
    }

    @Override
    public void handleArguments(Bundle bundle) {
        // 立即设置好类别
        type = (DiscoverFragment.DiscoverType) bundle.getSerializable("mType");
    }

    @Override
    protected void initViews() {
        blankView = findViewById(R.id.blankLayout);
        listView = (ListView) findViewById(R.id.listView);
        pageHelper.attach(listView, layoutInflater, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击item，跳到详情
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DiscoverDetailActivity.class);
                // position indexes articles directly, which holds because the list has no header
                // views.
                intent.putExtra("EXTRA_DISCOVERID", articles.get(position).articleId);
                startActivity(intent);
            }
        });
        ViewStateHelper.hide(blankView);
        // No request is sent here; the first load starts from lazyLoad.
        setLoadingVisible(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover_list;
    }

    @Override
    public void onRefreshData() {
        // initHelper runs first so isRefreshing is set before the request, making its response
        // clear the old rows.
        initHelper();
        onRetry();
    }

    @Override
    public void onRetry() {
        // Used for the first page and every later one; the url built from type carries no page
        // number itself.
        loadData(buildListUrl(), "http://203.0.113.10:10390/api/discover/list?categoryId=%s&pageCount=10");
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        // Set after the base class's own reset, so onResult treats the next response as a fresh
        // first page.
        isRefreshing = true;
    }

    @Override
    public void lazyLoad() {
        onRefreshData();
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
    public void onEventNotifyItem(ArticleHitsEvent event) {
        // Only the first article with the matching id is updated, and the list is redrawn even if
        // the hits were already equal.
        for (Article model : articles) {
            if (model.articleId.equals(event.articleId)) {
                if (model.hits != event.hits)
                    model.hits = event.hits;
                adapter.notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * Full refresh from the blank state, following the same path as the first load.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewStateHelper.hide(blankView);
            setLoadingVisible(true);
            onRefreshData();
        }
    };

    BaseAdapter adapter = new BaseAdapter() {
        public Article getArticle(int position) {
            return articles.get(position);
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Object getItem(int position) {
            return getArticle(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView =
                        layoutInflater.inflate(R.layout.fragment_discover_list_item, parent,
                                false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Article discover = getArticle(position);
            holder.titleView.setText(discover.title);
            holder.contentView.setText(discover.content);
            holder.sourceView.setText("来源：" + discover.source);
            // Concatenating with an empty string passes text; an int passed to setText would be
            // read as a string resource id.
            holder.hitsView.setText(discover.hits + "");
            Glide.with(DiscoverListFragment.this).load(AppUtils.getFileUrl(discover.thumbnailUrl)).centerCrop()
                    .into(holder.coverImage);
            // Runs whenever the last row is bound, including redraws caused by
            // notifyDataSetChanged, such as after a hits event.
            if (position == articles.size() - 1) {// 底部，自动加载下一页
                DiscoverListFragment.this.onRetry();
            }

            return convertView;
        }

        class ViewHolder {
            ImageView coverImage;
            TextView titleView;
            TextView contentView;
            TextView sourceView;
            TextView hitsView;

            public ViewHolder(View view) {
                coverImage = (ImageView) view.findViewById(R.id.iv_icon);
                titleView = (TextView) view.findViewById(R.id.tv_title);
                contentView = (TextView) view.findViewById(R.id.tv_content);
                sourceView = (TextView) view.findViewById(R.id.tv_source);
                hitsView = (TextView) view.findViewById(R.id.tv_hits);
                view.setTag(this);
            }
        }
    };
}
