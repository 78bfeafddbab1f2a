/*
 * Shows one discover article: a list header with title, time, source, cover image and text, and
 * one list row per article image, each sized to its aspect ratio. handleIntent reads the article
 * id, and initData attaches the adapter (which reports zero rows while article is null) and starts
 * the detail request. onResult parses the response, fills header and rows through refreshUi, and
 * posts the article's hit count on the EventBus so other screens can update it. A failed request
 * shows the blank view, whose retry listener hides it and requests again.
 */
package com.lornedex.yanglao.publics.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.event.ArticleHitsEvent;
import com.lornedex.yanglao.publics.model.Article;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.DateUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.util.ViewUtil;
import com.lornedex.yanglao.publics.ui.BackActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverDetailActivity extends BackActivity {
    private BaseAdapter adapter;
    private String discoverId;
    private View blankView;
    private View headerView;
    private ListView detailList;
    private Article article;
    /**
     * Retry path from the blank state: it hides that state, shows loading and reissues the same
     * request, in the same order as initData.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewStateHelper.hide(blankView);
            setLoadingVisible(true);
            loadDetail();
        }
    };
    /**
     * Screen width in pixels, set in initData; row image heights are derived from it minus the row
     * image's horizontal margins.
     */
    private int imageWidth;
    /**
     * Row height used when the server gives no size for an image.
     */
    private int defaultImageHeight;

    {
        // Rows are only the article's images; the title, time, source and text live in the header
        // view added in bindViews.
        adapter = new BaseAdapter() {
            public Article.ArticleImage getImage(int position) {
                return article.images.get(position);
            }

            @Override
            public int getCount() {
                // Zero rows until onResult has stored an article, so the adapter can be attached
                // in initData before any data arrives.
                return article == null || article.images == null ? 0 : article.images.size();
            }

            @Override
            public Object getItem(int position) {
                return getImage(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.activity_discover_detail_item, parent,
                            false);
                    holder = new ViewHolder(convertView);
                } else {
                    holder = (ViewHolder) convertView.getTag();

                }
                Article.ArticleImage image = getImage(position);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.coverImage
                        .getLayoutParams();
                // A zero width or height gives no usable ratio (and a zero width would divide by
                // zero), so the default height is used. Otherwise the height keeps the image's
                // ratio at the available width, multiplying before dividing so integer division
                // truncates once: screen 1080, margins 20 and 20, image 800×600 gives 1040 × 600 /
                // 800 = 780.
                if (image.imageWidth == 0 || image.imageHeight == 0) {
                    lp.height = defaultImageHeight;
                } else {
                    lp.height = (imageWidth - lp.leftMargin - lp.rightMargin) * image.imageHeight
                            / image.imageWidth;
                }
                holder.coverImage.setLayoutParams(lp);
                Glide.with(DiscoverDetailActivity.this)
                        .load(AppUtils.getFileUrl(image.imageId))
                        .crossFade()
                        .into(holder.coverImage);

                return convertView;
            }

            class ViewHolder {
                ImageView coverImage;

                /**
                 * Stores itself as the row view's tag so getView can take it back from a recycled
                 * view.
                 */
                public ViewHolder(View view) {
                    coverImage = (ImageView) view.findViewById(R.id.iv_image);
                    view.setTag(this);
                }
            }

        };
    }

    private void loadDetail() {
        // The unformatted template passed as the second argument is the string onResult compares
        // url with, so the two literals must stay identical.
        getRequest(buildDetailUrl(), "http://203.0.113.10:10390/api/discover/detail?id=%s");
    }

    private void bindViews() {
        // The header is inflated and added only on the first successful load; later loads just
        // rebind its fields.
        if (headerView == null) {
            headerView = inflater.inflate(R.layout.activity_discover_detail_head, null, false);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Detaches any adapter before addHeaderView and reattaches it after, since older
            // platform versions accept header views only while no adapter is set.
            if (detailList.getAdapter() != null)
                detailList.setAdapter(null);
            detailList.addHeaderView(headerView, null, false);
            detailList.setAdapter(adapter);
        }
        // These lookups find the header's views through the activity, so they work only after the
        // header has been added to the list above.
        TextView txtTitle = (TextView) findViewById(R.id.tv_title);
        TextView txtTime = (TextView) findViewById(R.id.tv_time);
        TextView txtSource = (TextView) findViewById(R.id.tv_source);
        ImageView imgHead = (ImageView) findViewById(R.id.iv_headImg);
        TextView txtContent = (TextView) findViewById(R.id.tv_content);

        txtTime.setText(DateUtils.formatDateTime(article.createTime));
        txtTitle.setText(article.title);
        txtSource.setText(String.format("来源：%s", article.source));
        txtContent.setText(article.content);
        Glide.with(this)
                .load(AppUtils.getFileUrl(article.imageUrl))
                .centerCrop()
                .crossFade()
                .into(imgHead);
    }

    private void refreshUi() {
        bindViews();
        adapter.notifyDataSetChanged();
    }

    private String buildDetailUrl() {
        return String.format("http://203.0.113.10:10390/api/discover/detail?id=%s", discoverId);
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData)
            throws JSONException {
        // Only the detail request's response is handled here; other urls are ignored.
        if ("http://203.0.113.10:10390/api/discover/detail?id=%s".equals(url)) {
            setLoadingVisible(false);
            if (code == 200) {
                // A null "data" with code 200 means there is no article to show: a toast appears
                // and the screen closes instead of binding.
                if (!json.isNull("data")) {
                    article = new Article(json.getJSONObject("data"));
                    refreshUi();
                    // Lets screens that show this article, such as the discover list, update its
                    // hit count.
                    EventBus.getDefault().post(new ArticleHitsEvent(discoverId, article.hits));
                } else {
                    ToastUtil.showBottom("该资讯已经撤消");
                    finish();
                }
            } else {
                ToastUtil.showBottomApiError(code, json);
                // A zero count with the failure flag shows the blank state carrying the retry
                // listener.
                ViewStateHelper.showState(0, false, blankView, retryListener);
            }
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        discoverId = intent.getStringExtra("EXTRA_DISCOVERID");
    }

    @Override
    protected void initData() {
        // Must run before any row is laid out, since getView reads imageWidth and
        // defaultImageHeight.
        imageWidth = ViewUtil.getScreenWidth(getApplicationContext());
        defaultImageHeight = getResources().getDimensionPixelSize(R.dimen.default_discover_detail_image_height);
        blankView = findViewById(R.id.blankLayout);
        detailList = (ListView) findViewById(R.id.listView);
        detailList.setAdapter(adapter);
        ViewStateHelper.hide(blankView);
        setLoadingVisible(true);
        loadDetail();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_discover_detail;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
