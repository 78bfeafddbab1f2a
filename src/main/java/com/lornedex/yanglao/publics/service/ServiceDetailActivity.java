/*
 * Shows the detail page of one service: the id from the intent drives a detail request, and a
 * successful result is stored as a ProductDetail and rendered as the single row of an outer
 * RecyclerView. That row holds the header image, price, description, merchant data, an evaluation
 * header that opens EvaluateListActivity, an order button that requires login, and a nested
 * vertical image list served by a second adapter. Both adapters read the shared service field and
 * report no items while it is null. A scroll listener on the outer list pins a sticky section and
 * moves the header image at half speed.
 */
package com.lornedex.yanglao.publics.service;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.ProductDetail;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.order.OrderCreateActivity;
import com.lornedex.yanglao.publics.third.BabushkaText;
import com.lornedex.yanglao.publics.third.PriceFormatter;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetailActivity extends BackActivity {

    private View blankView;
    private RecyclerView recyclerView;

    /**
     * Null until a detail request succeeds; replaced wholesale on each successful result.
     */
    private ProductDetail service;
    /**
     * Read once from a dimension resource; used as the height of images whose size is unknown.
     */
    private int imageHeight;

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }

    /**
     * Holds the views of the one detail row; headerBinder is not set here but assigned by the
     * adapter right after construction.
     */
    static class DetailViewHolder extends RecyclerView.ViewHolder {
        ImageView headImgView;
        ImageView serviceImgView;
        TextView nameView;
        BabushkaText priceView;
        TextView marketPriceView;
        RecyclerView imageList;
        Button createButton;
        TextView contentView;
        TextView merchantNameView;
        TextView merchantAddressView;
        TextView merchantPhonesView;
        TextView evaluateHeadView;
        TextView coverAreaView;
        View stickyLayout;
        EvaluateHolder headerBinder;

        public DetailViewHolder(View itemView) {
            super(itemView);

            this.headImgView = (ImageView) itemView.findViewById(R.id.iv_headImg);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.stickyLayout = itemView.findViewById(R.id.stickyLayout);
            this.priceView = (BabushkaText) itemView.findViewById(R.id.tv_price);
            this.marketPriceView = (TextView) itemView.findViewById(R.id.tv_marketPrice);
            // setFlags replaces the paint's flags, leaving strike-through and anti-aliasing, so
            // the market price is drawn crossed out.
            this.marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            this.createButton = (Button) itemView.findViewById(R.id.btn_create);
            this.imageList = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            this.contentView = (TextView) itemView.findViewById(R.id.tv_content);

            this.evaluateHeadView = (TextView) itemView.findViewById(R.id.tv_evaluateHead);
            this.serviceImgView = (ImageView) itemView.findViewById(R.id.iv_serviceImg);
            this.merchantNameView = (TextView) itemView.findViewById(R.id.tv_merchantName);
            this.coverAreaView = (TextView) itemView.findViewById(R.id.tv_coverArea);
            this.merchantAddressView = (TextView) itemView.findViewById(R.id.tv_merchantAddress);
            this.merchantPhonesView = (TextView) itemView.findViewById(R.id.tv_merchantPhones);
        }
    }

    private void loadDetail() {
        // The template is the request key that onResult matches against.
        getRequest(buildDetailUrl(), "http://203.0.113.10:10390/api/service/detail?id=%s");
    }

    /**
     * Given to the blank view after a failed load; hides it, shows loading and requests the detail
     * again.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewStateHelper.hide(blankView);
            setLoadingVisible(true);
            loadDetail();
        }
    };

    RecyclerView.Adapter detailAdapter = new RecyclerView.Adapter() {

        // Listeners, the nested layout manager and the evaluation binder are set once per holder,
        // not on every bind.
        public DetailViewHolder createDetailHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.activity_service_detail_item, parent, false);
            DetailViewHolder vh = new DetailViewHolder(itemView);

            vh.createButton.setOnClickListener(orderClickListener);
            vh.imageList.setLayoutManager(new LinearLayoutManager(ServiceDetailActivity.this,
                    LinearLayoutManager.VERTICAL, false));
            vh.headerBinder = new EvaluateHolder(vh.itemView, evaluateClickListener);

            return vh;
        }

        public void bindDetail(DetailViewHolder vh, int position) {
            vh.nameView.setText(service.name);

            // PriceFormatter writes the price into priceView from the service's price flags, price
            // and unit.
            PriceFormatter.format(ServiceDetailActivity.this, vh.priceView, service.isDiscussPrice, service.isMinPrice, service.price,
                    1, service.unit);
            // With no market price the text is empty; otherwise the item_price string is filled
            // with the market price and put after a market-price label.
            vh.marketPriceView.setText(service.marketPrice == null ? "" :
                    String.format("市场价:%s",
                            String.format(String.format(getString(R.string.item_price), service.marketPrice))));
            // Hidden when there is no market price or when isDiscussPrice is set, even if a market
            // price exists.
            vh.marketPriceView.setVisibility(service.marketPrice == null || service.isDiscussPrice ? View.GONE
                    : View.VISIBLE);
            // The nested list uses the activity-wide imageAdapter, which reads service.images.
            vh.imageList.setAdapter(imageAdapter);
            vh.contentView.setText(service.content);

            vh.evaluateHeadView.setText(String.format(Locale.getDefault(), "服务评价(%d)", service.evaluateCount));

            vh.headerBinder.bind(service);

            // service.merchant must be non-null here, since its fields are read directly.
            vh.merchantNameView.setText(service.merchant.name);
            vh.coverAreaView.setText(service.merchant.coverArea);
            vh.merchantAddressView.setText(service.merchant.address);
            vh.merchantPhonesView.setText(service.merchant.phones);

            Glide.with(ServiceDetailActivity.this)
                    .load(AppUtils.getMerchantFileUrl(service.originalUrl))
                    .centerCrop()
                    .crossFade()
                    .into(vh.headImgView);

            Glide.with(ServiceDetailActivity.this)
                    .load(AppUtils.getMerchantImageUrl(service.merchant.thumbnailPath))
                    .centerCrop().into(vh.serviceImgView);
        }

        @Override
        public int getItemCount() {
            // At most one row, present only once the detail has loaded.
            return service == null ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createDetailHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDetail((DetailViewHolder) holder, position);
        }

        // Passes the id received in the intent, not one read from the loaded ProductDetail.
        View.OnClickListener evaluateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ServiceDetailActivity.this, EvaluateListActivity.class);
                it.putExtra("EXTRA_ID", serviceId);
                startActivity(it);
            }
        };

        View.OnClickListener orderClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to login and the order screen is not opened.
                if (!UserProfile.isLoggedIn()) {
                    AppUtils.gotoLogin(ServiceDetailActivity.this);
                    return;
                }
                Intent it = new Intent(ServiceDetailActivity.this, OrderCreateActivity.class);
                // The whole ProductDetail goes into the intent, so it must be Parcelable or
                // Serializable for putExtra to accept it.
                it.putExtra("EXTRA_SERVICE", service);
                startActivity(it);
            }
        };
    };

    RecyclerView.Adapter imageAdapter = new RecyclerView.Adapter() {

        public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.activity_service_detail_item_image, parent, false);
            ImageViewHolder vh = new ImageViewHolder(itemView);
            return vh;
        }

        public void bindImage(ImageViewHolder vh, int position) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vh.imageView.getLayoutParams();
            ProductDetail.ProductImage image = service.images.get(position);
            // keep the image's aspect ratio; fall back to the default height when its size is unknown
            if (image.imageWidth == 0 || image.imageHeight == 0) {
                lp.height = imageHeight;
            } else {
                // The height is scaled to the outer list's width minus margins, with integer
                // division: width 1080, margins 20 and 20, image 800x600 gives 1040*600/800 = 780.
                lp.height = (recyclerView.getWidth() - lp.leftMargin - lp.rightMargin) * image.imageHeight / image.imageWidth;
            }
            vh.imageView.setLayoutParams(lp);
            // The image url is loaded as given, without the AppUtils URL helpers used for the
            // header images.
            Glide.with(ServiceDetailActivity.this).load(image.url).crossFade()
                    .into(vh.imageView);
        }

        @Override
        public int getItemCount() {
            // Zero when the detail is not loaded or has no image list.
            return service == null || service.images == null ? 0 : service.images.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImage((ImageViewHolder) holder, position);
        }
    };

    /**
     * Only the outer adapter is notified; rebinding the detail row attaches imageAdapter to the
     * nested list again.
     */
    private void refreshAdapter() {
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * Taken from the intent; used for the detail URL and passed on to the comment list.
     */
    private String serviceId;

    private String buildDetailUrl() {
        // As in the comment list, a missing id is formatted as the text "null".
        return String.format("http://203.0.113.10:10390/api/service/detail?id=%s", serviceId);
    }

    @Override
    protected void handleIntent(Intent intent) {
        serviceId = intent.getStringExtra("EXTRA_ID");
    }

    @Override
    protected void initData() {
        blankView = findViewById(R.id.blankLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(detailAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Sum of all dy values since the listener was added, used as the list's total scroll
            // distance.
            int scrollY;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollY += dy;
                // The detail holder is null while position 0 is not laid out; scrollY has already
                // been updated, so the total stays correct.
                DetailViewHolder vh = (DetailViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
                if (vh == null) {
                    return;
                }
                // pin the sticky layout and move the header image at half the scroll speed
                int offset = Math.max(scrollY - vh.stickyLayout.getTop(), 0);
                vh.stickyLayout.setTranslationY(offset);
                int driver = vh.headImgView.getHeight();
                // With a header 400 tall: scrollY 300 moves the image by 150, and scrollY 1000 is
                // capped at 400, moving it by 200.
                int distance = Math.min(scrollY, driver);
                vh.headImgView.setTranslationY(distance / 2);
            }
        });
        ViewStateHelper.hide(blankView);
        setLoadingVisible(true);
        loadDetail();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageHeight = getResources().getDimensionPixelSize(R.dimen.default_service_detail_image_height);
        trackEvent("service_detail", "服务详情");
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        if ("http://203.0.113.10:10390/api/service/detail?id=%s".equals(url)) {
            setLoadingVisible(false);
            if (code == 200) {
                // The response's data object is parsed into a new ProductDetail and the page is
                // redrawn from it.
                service = new ProductDetail(json.getJSONObject("data"));
                refreshAdapter();
            } else {
                ToastUtil.showBottomApiError(code, json);
                // Reports zero items and a failed load, handing retryListener to the blank view.
                ViewStateHelper.showState(0, false, blankView, retryListener);
            }
        }
    }

}
