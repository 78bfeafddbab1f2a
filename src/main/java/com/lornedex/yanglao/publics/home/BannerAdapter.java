/*
 * A vlayout section adapter with one row: a self-turning pager of advertisement images with a page
 * indicator. The list starts with adverts from LocalStorage, and setBanners replaces it. Each bind
 * gives the pager a new BannerPagerAdapter over a copy of the current list, so a pager's pages
 * never change under it. Each page is an ImageView tagged with its Advertisement and wired to the
 * shared click listener, while the holder's page listener keeps the indicator in step. Banner, the
 * pager view, turns itself through a main-thread Handler between startTurning and stopTurning.
 */
package com.lornedex.yanglao.publics.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.Advertisement;
import com.lornedex.yanglao.publics.ui.widget.IndicatorView;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.LocalStorage;

import java.util.ArrayList;

/**
 * Banner section of the home screen: the adverts turn in a pager, each page carrying its
 * Advertisement under the R.id.ad tag for the click listener. Until the server answers, the adverts
 * saved last time are shown.
 */
public class BannerAdapter extends com.alibaba.android.vlayout.DelegateAdapter.Adapter {

    private Context context;
    private ArrayList<Advertisement> banners = new ArrayList<>();
    private View.OnClickListener itemClickListener;

    public BannerAdapter(Context context) {
        this.context = context;
        // If storage returns null, the list stays empty and the pager shows no pages until
        // setBanners.
        ArrayList<Advertisement> saved = LocalStorage.loadAds(context);
        if (saved != null) {
            banners.addAll(saved);
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Null counts as no adverts. The section row stays and shows an empty pager.
     */
    public void setBanners(ArrayList<Advertisement> ads) {
        banners.clear();
        if (ads != null) {
            banners.addAll(ads);
        }
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public int getItemCount() {
        // There is always exactly one row whatever the advert count. The adverts are pages inside
        // that row.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A constant type for the single banner row.
        return 11;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerViewHolder(LayoutInflater.from(context).inflate(R.layout.home_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BannerViewHolder bannerHolder = (BannerViewHolder) holder;
        // A copy is passed so that setBanners clearing and refilling banners cannot change the
        // count of an adapter already attached. notifyDataSetChanged leads to a rebind with a new
        // adapter instead.
        bannerHolder.banner.setAdapter(new BannerPagerAdapter(new ArrayList<>(banners)));
        // A recycled holder is bound off the window, where setAdapter adds no page: its next layout does.
        bannerHolder.banner.requestLayout();
        // The indicator restarts at position 0 with the new page count.
        bannerHolder.indicator.updateIndicator(banners.size(), 0);
    }

    private class BannerPagerAdapter extends PagerAdapter {
        private final ArrayList<Advertisement> ads;

        BannerPagerAdapter(ArrayList<Advertisement> ads) {
            this.ads = ads;
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is the ImageView itself, as returned from instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Advertisement ad = ads.get(position);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setContentDescription(ad.content);
            // Stored under R.id.ad, not the plain tag, so the click listener must read it with the
            // same id.
            imageView.setTag(R.id.ad, ad);
            // Read when each page is built, so a listener set later reaches only pages built after
            // that.
            imageView.setOnClickListener(itemClickListener);
            Glide.with(context).load(AppUtils.getFileUrl(ad.advertisementUrl)).centerCrop().into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page the pager no longer keeps. It is built again by instantiateItem when
            // needed.
            container.removeView((View) object);
        }
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {
        Banner banner;
        IndicatorView indicator;

        BannerViewHolder(View itemView) {
            super(itemView);
            banner = (Banner) itemView.findViewById(R.id.banner);
            indicator = (IndicatorView) itemView.findViewById(R.id.indicator);
            // Registered once per holder. It reads the count from whatever adapter is current, so
            // it stays correct after rebinds.
            banner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    indicator.updateIndicator(banner.getAdapter().getCount(), position);
                }
            });
        }
    }

    /** A pager that turns to its next page every interval while turning. */
    public static class Banner extends ViewPager {
        /**
         * Bound to the main looper, so turns run on the UI thread, where view changes must happen.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private long interval;
        private final Runnable turn = new Runnable() {
            @Override
            public void run() {
                PagerAdapter adapter = getAdapter();
                // With three pages, page 2 moves to (2 + 1) % 3 = 0 and wraps to the first. With
                // zero or one page nothing moves, but the runnable still posts itself again, so
                // turning resumes once more pages arrive.
                if (adapter != null && adapter.getCount() > 1) {
                    setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
                }
                // Posting again keeps the cycle going until stopTurning removes it.
                handler.postDelayed(this, interval);
            }
        };

        public Banner(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void startTurning(long interval) {
            this.interval = interval;
            // Removing first leaves at most one pending turn, so repeated calls restart the timer
            // instead of stacking turns.
            handler.removeCallbacks(turn);
            handler.postDelayed(turn, interval);
        }

        public void stopTurning() {
            // Cancels the pending turn. Without this call the handler keeps posting the runnable,
            // and with it this view.
            handler.removeCallbacks(turn);
        }
    }
}
