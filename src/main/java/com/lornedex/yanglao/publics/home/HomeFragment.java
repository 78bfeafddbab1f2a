/*
 * Builds the home screen as one RecyclerView split into four stacked sections: a banner, a menu
 * grid, an activity area and recommended services, each with its own sub-adapter under a vlayout
 * DelegateAdapter. initViews wires the sections and their click listeners, then onRefreshData
 * sends four GET requests. onResult matches each response by its url, parses the JSON into model
 * lists and hands each list to its adapter. Clicked views carry the bound item in their tag, and
 * the listeners turn it into an Intent for a detail, list or search screen. Banner turning starts
 * on resume or show and stops on pause or hide.
 */
package com.lornedex.yanglao.publics.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.WebActivity;
import com.lornedex.yanglao.publics.activity.ActivityDetailActivity;
import com.lornedex.yanglao.publics.activity.volunteer.VolunteerActivityDetailActivity;
import com.lornedex.yanglao.publics.activity.volunteer.VolunteerActivityListActivity;
import com.lornedex.yanglao.publics.carecenter.CareCenterListActivity;
import com.lornedex.yanglao.publics.carecenter.supermarket.SupermarketDetailActivity;
import com.lornedex.yanglao.publics.merchant.MerchantListActivity;
import com.lornedex.yanglao.publics.model.Advertisement;
import com.lornedex.yanglao.publics.model.HomeMenuItem;
import com.lornedex.yanglao.publics.model.ProductDetail;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.service.ServiceListActivity;
import com.lornedex.yanglao.publics.service.ServiceSearchActivity;
import com.lornedex.yanglao.publics.ui.BaseFragment;
import com.lornedex.yanglao.publics.user.UserElderListActivity;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.LocalStorage;
import com.lornedex.yanglao.publics.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    private static final String TAG = Logger.tag(HomeFragment.class);

    private RecyclerView recyclerView;
    private BannerAdapter bannerAdapter;
    private MenuAdapter menuAdapter;
    private ActivityAreaAdapter activityAdapter;
    private ServiceAdapter serviceAdapter;
    /**
     * Created on the first startAutoScroll and then reused, so removeCallbacks in both start and
     * stop can find the same instance.
     */
    private Runnable scrollRunnable;


    /**
     * Dispatches on the request url. A response whose code isn't 200 leaves its section unchanged.
     * A JSONException from a required key propagates out before the adapter is updated, so the old
     * items stay.
     */
    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        if ("http://203.0.113.10:10390/api/activity/recommend_v3".equals(url)) {
            // Only the activity response ends the refresh indicator, and it does so whatever the
            // code is; the other three responses don't touch it.
            setRefreshing(false);
            if (code == 200) {
                JSONObject data = json.getJSONObject("data");

                // Volunteer items go in first with index 2, then ordinary activities with index 1.
                // For example, 2 volunteer and 3 ordinary items give positions 0–1 volunteer and
                // 2–4 ordinary. activityClickListener branches on these two values, so a new kind
                // needs a matching branch there.
                ArrayList<ActivityAreaAdapter.ActivityItem> areaItems = new ArrayList<>();

                // Either array may be absent or JSON null; that kind is then skipped instead of
                // throwing.
                if (data.has("volunteerActivity") && !data.isNull("volunteerActivity")) {
                    JSONArray volunteerItems = data.getJSONArray("volunteerActivity");
                    for (int i = 0; i < volunteerItems.length(); ++i) {
                        JSONObject jsonObject = volunteerItems.getJSONObject(i);
                        ActivityAreaAdapter.ActivityItem activityItem = new ActivityAreaAdapter.ActivityItem(jsonObject, 2);
                        areaItems.add(activityItem);
                    }
                }

                if (data.has("activity") && !data.isNull("activity")) {
                    JSONArray activityItems = data.getJSONArray("activity");
                    for (int i = 0; i < activityItems.length(); ++i) {
                        JSONObject jsonObject = activityItems.getJSONObject(i);
                        ActivityAreaAdapter.ActivityItem activityItem = new ActivityAreaAdapter.ActivityItem(jsonObject, 1);
                        areaItems.add(activityItem);
                    }
                }

                // Reached even when both arrays are missing, in which case an empty list is
                // passed.
                activityAdapter.setActivities(areaItems);
            }
        } else if ("http://203.0.113.10:10390/api/index/service".equals(url)) {
            if (code == 200) {
                ArrayList<ServiceAdapter.ServicePlate> plates = new ArrayList<>();
                // Here data must be an object holding a list array, and getJSONObject and
                // getJSONArray throw if either is missing. Each element then goes through the
                // ServicePlate(JSONObject) constructor, which has its own required keys.
                JSONArray array = json.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    ServiceAdapter.ServicePlate servicePlate = new ServiceAdapter.ServicePlate(jsonObject);
                    plates.add(servicePlate);
                }
                serviceAdapter.setItems(plates);
            }
        } else if ("http://203.0.113.10:10390/api/menu/list".equals(url)) {
            if (code == 200) {
                ArrayList<HomeMenuItem> items = new ArrayList<>();
                // Same shape as the service response: data.list, with one HomeMenuItem per
                // element.
                JSONArray array = json.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    HomeMenuItem menu = new HomeMenuItem(jsonObject);
                    items.add(menu);
                }
                menuAdapter.setItems(items);
            }
        } else if ("http://203.0.113.10:10390/api/ad/list".equals(url)) {
            if (code == 200) {
                // Unlike the other three responses, data here is the array itself.
                JSONArray array = json.getJSONArray("data");
                ArrayList<Advertisement> ads = new ArrayList<>();
                for (int i = 0; i < array.length(); ++i) {
                    Advertisement ad = new Advertisement(array.optJSONObject(i));
                    ads.add(ad);
                }
                // The parsed ads are written to local storage before the banner is updated.
                LocalStorage.saveAds(getActivity(), ads);
                bannerAdapter.setBanners(ads);
            }
        }
    }

    /**
     * Position 0 is the banner row only while bannerAdapter, the first sub-adapter, has items;
     * otherwise the holder there has another type and the runnable does nothing. The runnable
     * fires 100 ms after posting, and if no holder is laid out at position 0 by then, the lookup
     * returns null and turning does not start.
     */
    private void startAutoScroll() {
        if (scrollRunnable == null) {
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(0);
                    if (vh == null || !(vh instanceof BannerAdapter.BannerViewHolder)) {
                        return;
                    }
                    BannerAdapter.BannerViewHolder bannerViewHolder = (BannerAdapter.BannerViewHolder) vh;
                    // Passes 3000 as the turning interval to the banner.
                    bannerViewHolder.banner.startTurning(3000L);
                }
            };
        }
        // An earlier post still pending is dropped, here and when stopping, so turning starts
        // once and not after a pause or hide.
        recyclerView.removeCallbacks(scrollRunnable);
        recyclerView.postDelayed(scrollRunnable, 100);
    }

    /**
     * Cancels a pending start first, then stops a banner that is already turning; when the banner
     * row isn't bound at position 0, only the cancel happens.
     */
    private void stopAutoScroll() {
        recyclerView.removeCallbacks(scrollRunnable);
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(0);
        if (vh == null || !(vh instanceof BannerAdapter.BannerViewHolder)) {
            return;
        }
        BannerAdapter.BannerViewHolder bannerViewHolder = (BannerAdapter.BannerViewHolder) vh;
        bannerViewHolder.banner.stopTurning();
    }


    @Override
    protected void initViews() {
        enableRefresh();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // With the true flag, the sub-adapters' own item view types are used as given, so the
        // types of the different sections (21 for the menu, 41 and 42 for services) must not
        // collide.
        com.alibaba.android.vlayout.DelegateAdapter delegateAdapter = new com.alibaba.android.vlayout.DelegateAdapter(layoutManager, true);
        recyclerView.setAdapter(delegateAdapter);

        // The listener fields are instance initializers, so they are already non-null here.
        // MenuAdapter and ServiceAdapter forward their item clicks to them.
        bannerAdapter = new BannerAdapter(getActivity());
        bannerAdapter.setOnItemClickListener(adClickListener);
        menuAdapter = new MenuAdapter(getActivity());
        menuAdapter.setClickListener(menuClickListener);
        activityAdapter = new ActivityAreaAdapter(getActivity());
        activityAdapter.setOnItemClickListener(activityClickListener);
        serviceAdapter = new ServiceAdapter(getActivity());
        serviceAdapter.setClickListener(serviceClickListener);

        // The add order is the on-screen order from top to bottom, and it puts the banner at
        // position 0, which startAutoScroll and stopAutoScroll rely on.
        delegateAdapter.addAdapter(bannerAdapter);
        delegateAdapter.addAdapter(menuAdapter);
        delegateAdapter.addAdapter(activityAdapter);
        delegateAdapter.addAdapter(serviceAdapter);

        // Loading starts only after every adapter field is assigned, because onResult dereferences
        // those fields.
        onRefreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onRefreshData() {
        // initHelper runs before the four requests. onResult recognises each response only by
        // comparing its url with these same literals, so an endpoint must be changed in both
        // places.
        initHelper();
        getRequest("http://203.0.113.10:10390/api/menu/list", "http://203.0.113.10:10390/api/menu/list");
        getRequest("http://203.0.113.10:10390/api/ad/list", "http://203.0.113.10:10390/api/ad/list");
        getRequest("http://203.0.113.10:10390/api/activity/recommend_v3", "http://203.0.113.10:10390/api/activity/recommend_v3");
        getRequest("http://203.0.113.10:10390/api/index/service", "http://203.0.113.10:10390/api/index/service");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page event is recorded once per fragment creation, not on every show.
        trackEvent("home", "首页");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding and showing stop and restart turning, in the same way that pause and resume do
        // below.
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopAutoScroll();
        } else {
            startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAutoScroll();
    }

    /**
     * The ad comes from the tag stored under the R.id.ad key. A non-empty link takes precedence
     * and opens a web page titled with the ad content. Otherwise a non-empty activity number opens
     * the activity detail with EXTRA_FROM 1. With neither, no screen opens and no click is
     * tracked.
     */
    View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object ptag = view.getTag(R.id.ad);
            if (ptag != null) {
                Advertisement ad = (Advertisement) ptag;
                Intent intent = null;
                if (!TextUtils.isEmpty(ad.link)) {
                    intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("EXTRA_TITLE", ad.content);
                    intent.putExtra("EXTRA_URL", ad.link);
                } else if (!TextUtils.isEmpty(ad.acNumber)) {
                    intent = new Intent(getActivity(), ActivityDetailActivity.class);
                    intent.putExtra("EXTRA_FROM", 1);
                    intent.putExtra("EXTRA_ACNUM", ad.acNumber);
                }
                if (intent != null) {
                    startActivity(intent);
                    trackEvent("home_ad", "点击广告");
                }
            }
        }
    };

    /**
     * The HomeMenuItem comes from the view tag that MenuAdapter sets when binding. menuType picks
     * the screen: service, serviceAll and discountService all open the service list with a
     * category built from typeId and menuName. An unmatched type does nothing.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object ptag = view.getTag();
            if (ptag != null) {
                HomeMenuItem menu = (HomeMenuItem) ptag;
                Intent intent;
                if ("service".equals(menu.menuType)) {
                    intent = new Intent(getActivity(), ServiceListActivity.class);
                    ProductDetail.ProductCategory productCategory =
                            new ProductDetail.ProductCategory(menu.typeId, menu.menuName);
                    intent.putExtra("EXTRA_CATEGORY", productCategory);
                    startActivity(intent);
                    trackEvent("home_menu_service", "点击服务菜单");
                } else if ("serviceAll".equals(menu.menuType)) {
                    intent = new Intent(getActivity(), ServiceListActivity.class);
                    ProductDetail.ProductCategory productCategory =
                            new ProductDetail.ProductCategory(menu.typeId, menu.menuName);
                    intent.putExtra("EXTRA_CATEGORY", productCategory);
                    startActivity(intent);
                    trackEvent("home_menu_service", "点击服务菜单");
                } else if ("discountService".equals(menu.menuType)) {
                    intent = new Intent(getActivity(), ServiceListActivity.class);
                    ProductDetail.ProductCategory productCategory =
                            new ProductDetail.ProductCategory(menu.typeId, menu.menuName);
                    intent.putExtra("EXTRA_CATEGORY", productCategory);
                    startActivity(intent);
                    trackEvent("home_menu_service", "点击服务菜单");
                } else if ("volunteerActivity".equals(menu.menuType)) {
                    intent = new Intent(getActivity(), VolunteerActivityListActivity.class);
                    startActivity(intent);
                } else if ("elder".equals(menu.menuType)) {
                    // The elder list needs a logged-in user, and the login screen opens instead
                    // when there is none; the event is tracked in both cases.
                    if (!UserProfile.isLoggedIn()) {
                        AppUtils.gotoLogin(getActivity());
                    } else {
                        intent = new Intent(getActivity(), UserElderListActivity.class);
                        startActivity(intent);
                    }
                    trackEvent("elder", "家有老人");
                } else if ("merchant".equals(menu.menuType)) {
                    intent = new Intent(getActivity(), MerchantListActivity.class);
                    startActivity(intent);
                } else if ("supermarket".equals(menu.menuType)) {
                    intent = new Intent(getActivity(), SupermarketDetailActivity.class);
                    // For the supermarket, typeId is passed as the detail id.
                    intent.putExtra("EXTRA_ID", menu.typeId);
                    startActivity(intent);
                } else if ("daycareCenter".equals(menu.menuType)) {
                    intent = new Intent(getActivity(), CareCenterListActivity.class);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * The tag is an ActivityItem whose index was set in onResult: 1 for an ordinary activity and 2
     * for a volunteer one. Any other index opens nothing.
     */
    View.OnClickListener activityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object ptag = view.getTag();
            if (ptag != null) {
                ActivityAreaAdapter.ActivityItem activity = (ActivityAreaAdapter.ActivityItem) ptag;
                if (activity.index == 1) {
                    Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                    intent.putExtra("EXTRA_ID", activity.activityId);
                    startActivity(intent);
                } else if (activity.index == 2) {
                    Intent intent = new Intent(getActivity(), VolunteerActivityDetailActivity.class);
                    intent.putExtra("EXTRA_ID", activity.activityId);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * The tag is the plate or service name that ServiceAdapter stores on the head and slot views.
     * Empty slots carry a null tag, so tapping them does nothing. The name becomes the search
     * condition, flagged as coming from the home services.
     */
    View.OnClickListener serviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object ptag = view.getTag();
            if (ptag != null) {
                String serviceName = (String) ptag;
                Intent intent = new Intent(getActivity(), ServiceSearchActivity.class);
                intent.putExtra("EXTRA_HOME_SERVICE", true);
                intent.putExtra("EXTRA_CONDITION", serviceName);
                startActivity(intent);
                trackEvent("home_service_recommend", "点击推荐服务");
            }
        }
    };

}
