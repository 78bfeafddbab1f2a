/*
 * Builds the user center screen: a header with avatar and nickname or a login prompt, order
 * shortcut buttons with count badges, and a grid of feature menu items. initViews wires the views,
 * shows an initial menu and sends three requests (hotline, user detail, order counts). Their
 * replies come back through onResult, keyed by request URL, and redraw the header, badges or menu.
 * The per-city hotline is read from a file cache in onCreate and written back when the server
 * returns one, so the menu can show a number before the request finishes. Most actions check login
 * state first and send the user to login otherwise.
 */
package com.lornedex.yanglao.publics.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.MyApp;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.WebActivity;
import com.lornedex.yanglao.publics.model.FileCache;
import com.lornedex.yanglao.publics.model.ServiceModels;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.LocalStorage;
import com.lornedex.yanglao.publics.util.ViewUtil;
import com.lornedex.yanglao.publics.ui.BaseFragment;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the header and the five order buttons itself; grid taps go through
 * menuItemClickListener instead.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 同城的全局信息（热线电话）
     */
    public static class HotlineInfo implements Serializable {

        public String key = "";

        public String phone = "";

        public HotlineInfo() {
            super();
        }

        public HotlineInfo(String key, String phone) {
            super();
            this.key = key;
            this.phone = phone;
        }

        /**
         * Scans the cached list for the first entry whose key equals cityCode; with no match it
         * returns a fresh object whose key and phone are empty strings, so callers can read phone
         * without a null check.
         */
        public static HotlineInfo findHotline(Context context, String cityCode) {
            FileCache<HotlineInfo> cache = new FileCache<HotlineInfo>();
            ArrayList<HotlineInfo> lst = cache.loadList(context, "GLOBAL_HOTLINE");
            for (HotlineInfo hotline : lst) {
                if (hotline.key.equals(cityCode)) {
                    return hotline;
                }
            }
            return new HotlineInfo();
        }

        /**
         * Replaces rather than appends: every cached entry with the same key is removed, the new
         * one is added at the end, and the whole list is written back.
         */
        public static void saveHotline(Context context, HotlineInfo hotline) {
            FileCache<HotlineInfo> cache = new FileCache<HotlineInfo>();
            ArrayList<HotlineInfo> lst = cache.loadList(context, "GLOBAL_HOTLINE");
            for (int i = 0; i < lst.size(); i++) {
                if (lst.get(i).key.equals(hotline.key)) {
                    // The i-- undoes the loop increment so the element that slides into slot i is
                    // checked too. With keys [A, A, B], saving A removes index 0, rechecks index 0
                    // and removes again, leaves B, and the list ends as [B, A].
                    lst.remove(i--);
                }
            }
            lst.add(hotline);
            cache.save(context, lst, "GLOBAL_HOTLINE");
        }
    }

    /**
     * Caches the two text views of a grid cell and stores itself as the cell's tag, so recycled
     * cells skip findViewById.
     */
    static class MenuItemViewHolder {
        TextView titleView;
        TextView subtitleView;

        public MenuItemViewHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            itemView.setTag(this);
        }
    }

    /**
     * An entry in the feature grid; iconRes also serves as the item's identity, since the click
     * listener switches on it.
     */
    private static class MenuItem {
        int iconRes;
        String title;
        /**
         * Defaults to empty so items built with the two-argument constructor show a blank subtitle
         * rather than null.
         */
        String subtitle = "";

        public MenuItem(int iconRes, String title, String subtitle) {
            super();
            this.iconRes = iconRes;
            this.title = title;
            this.subtitle = subtitle;
        }

        public MenuItem(int iconRes, String title) {
            super();
            this.iconRes = iconRes;
            this.title = title;
        }
    }

    private ImageView avatarImage;
    private String avatarUrl;
    private TextView nicknameText;
    private TextView loginStateText;
    private View userInfoLayout;
    private View userOrderButton;
    private View waitPayButton;
    private View waitServiceButton;
    private View waitEvaluateButton;
    private View finishButton;
    private BadgeView waitPayBadge;
    private BadgeView waitServiceBadge;
    private BadgeView waitEvaluateBadge;
    private GridView menuGrid;
    /**
     * Hotline for the current city; assigned in onCreate, replaced when the hotline request
     * succeeds, and read by loadMenuItems and the dial action.
     */
    private HotlineInfo hotline;

    /**
     * Backing list for menuAdapter; loadMenuItems follows each rebuild with notifyDataSetChanged.
     */
    private ArrayList<MenuItem> menuItems = new ArrayList<>();

    /**
     * A null argument hides all three badges, which is used when logged out and before counts
     * arrive. Otherwise each badge shows the text from AppUtils.badgeText and is hidden when that
     * text is empty. INVISIBLE keeps the badge's layout space. The finished-orders button has no
     * badge.
     */
    private void showOrderCounts(ServiceModels.OrderStatusCount owc) {
        if (owc == null) {
            waitPayBadge.setVisibility(View.INVISIBLE);
            waitServiceBadge.setVisibility(View.INVISIBLE);
            waitEvaluateBadge.setVisibility(View.INVISIBLE);

        } else {
            // 更新订单角标
            String wpCount = AppUtils.badgeText(owc.waitPayCount);
            String wsCount = AppUtils.badgeText(owc.waitServiceCount);
            String weCount = AppUtils.badgeText(owc.waitEvaluateCount);

            if (wpCount.isEmpty())
                waitPayBadge.setVisibility(View.INVISIBLE);
            else {
                waitPayBadge.setText(wpCount);
                waitPayBadge.setVisibility(View.VISIBLE);
            }
            if (wsCount.isEmpty())
                waitServiceBadge.setVisibility(View.INVISIBLE);
            else {
                waitServiceBadge.setText(wsCount);
                waitServiceBadge.setVisibility(View.VISIBLE);
            }

            if (weCount.isEmpty())
                waitEvaluateBadge.setVisibility(View.INVISIBLE);
            else {
                waitEvaluateBadge.setText(weCount);
                waitEvaluateBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Draws the header from MyApp.currentUser when logged in. Otherwise it shows the login prompt,
     * resets the avatar and hides the badges. Called on every resume and after the user detail
     * reply.
     */
    private void refreshUserInfo() {

        if (UserProfile.isLoggedIn()) {
            // 有登录账号，显示用户信息

            UserProfile user = MyApp.currentUser;

            // 更新昵称
            loginStateText.setVisibility(View.GONE);
            String name = user.nickname;
            // Falls back to the phone number when the nickname is null or empty.
            if (name == null || name.isEmpty()) {
                name = user.phone;
                // 手机号码中间4位替换为星号
                if (name != null && name.length() >= 11) {
                    // Keeps the first three and last four characters, so 12345678901 becomes
                    // 123****8901. Shorter values are shown unchanged, and a null phone leaves the
                    // text null.
                    name = new StringBuilder(name.substring(0, 3)).append("****").append(name.substring(name.length() - 4)).toString();
                }
            }
            nicknameText.setText(name);
            nicknameText.setVisibility(View.VISIBLE);

            // 更新头像
            if (avatarUrl == null || !avatarUrl.equals(user.avatar)) {
                avatarUrl = user.avatar;
                Glide.with(this).load(AppUtils.getFileUrl(avatarUrl)).placeholder(R.drawable.ic_default_head_large).crossFade().into(avatarImage);
            }

        } else {
            // 没登录账号

            loginStateText.setVisibility(View.VISIBLE);

            // 清空昵称
            nicknameText.setVisibility(View.INVISIBLE);

            // 清空头像
            avatarImage.setImageResource(R.drawable.ic_default_head_large);
            // Cleared so that after a later login the comparison above differs and the avatar is
            // loaded again.
            avatarUrl = null;

            // 隐藏订单角标
            showOrderCounts(null);

        }
    }

    /**
     * 准备功能菜单项
     */
    private void loadMenuItems() {
        // Rebuilt from scratch on each call, so subtitles pick up the latest hotline phone and
        // points value.
        menuItems.clear();

        menuItems.add(new MenuItem(R.drawable.user_elder_home, "家有老人"));
        menuItems.add(new MenuItem(R.drawable.user_service_address, "收货地址"));
        menuItems.add(new MenuItem(R.drawable.user_feedback, "意见反馈"));
        menuItems.add(new MenuItem(R.drawable.user_hotline, "服务热线", hotline.phone));
        menuItems.add(new MenuItem(R.drawable.user_vcard, "老人帮名片"));
        // Points appear only when logged in; otherwise the subtitle is empty.
        menuItems.add(new MenuItem(R.drawable.user_points, "我的积分",
                UserProfile.isLoggedIn() ? String.valueOf(MyApp.currentUser.myPoints) : ""));

        String city = MyApp.currentCity.name;
        // 舟山地区显示志愿服务
        if ("舟山".equals(city) || "舟山市".equals(city)) {
            // Inserted at index 2 after the list is built, so the volunteer item sits third,
            // between the address and feedback items.
            menuItems.add(2, new MenuItem(R.drawable.user_volunteer_service, "志愿服务"));
        }

        menuAdapter.notifyDataSetChanged();
    }

    /**
     * 查询用户资料
     */
    private void fetchUserDetail() {
        // Skipped when logged out; the reply is handled in the user detail branch of onResult.
        if (!UserProfile.isLoggedIn()) {
            // 未登录，不刷新用户信息
            return;
        }
        // onResult routes the reply by comparing its url argument with this exact string, so both
        // copies must stay identical.
        loadData("http://203.0.113.10:10390/api/user/detail", "http://203.0.113.10:10390/api/user/detail");
    }

    /**
     * 查询订单数量
     */
    private void fetchOrderCount() {
        if (!UserProfile.isLoggedIn()) {
            // 未登录，不刷新订单
            return;
        }

        loadData("http://203.0.113.10:10390/api/order/list/my/count", "http://203.0.113.10:10390/api/order/list/my/count");
    }

    /**
     * 请求联系电话
     */
    private void fetchHotline() {
        // Sent regardless of login state, because the hotline is stored per city rather than per
        // user.
        loadData("http://203.0.113.10:10390/api/getHotline", "http://203.0.113.10:10390/api/getHotline");
    }

    /**
     * Routes each reply by matching url against the string its fetch method passed to loadData.
     * Replies with a code other than 200 are ignored and leave the screen unchanged. Missing JSON
     * fields throw JSONException to the caller.
     */
    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        if ("http://203.0.113.10:10390/api/user/detail".equals(url)) {
            // 查询用户信息
            if (code == 200) {
                // 保存用户信息
                UserProfile user = new UserProfile(json.getJSONObject("data"));
                LocalStorage.saveAccount(getActivity(), user);
                MyApp.currentUser = user;

                refreshUserInfo();
                loadMenuItems();
            }

        } else if ("http://203.0.113.10:10390/api/order/list/my/count".equals(url)) {
            // 我的订单数量
            if (code == 200) {
                JSONObject d = json.getJSONObject("data");
                ServiceModels.OrderStatusCount owc = new ServiceModels.OrderStatusCount(d);
                showOrderCounts(owc);
            }
        } else if ("http://203.0.113.10:10390/api/getHotline".equals(url)) {
            if (code == 200) {
                // The number arrives as a plain string in data. It is cached under the current
                // city id, replacing any older entry, and the menu is rebuilt to show it.
                String phone = json.getString("data");
                hotline = new HotlineInfo(MyApp.currentCity.id, phone);
                HotlineInfo.saveHotline(getActivity().getApplicationContext(), hotline);

                loadMenuItems();
            }

        }
    }

    /**
     * Order matters: the adapter is attached before loadMenuItems calls notifyDataSetChanged, and
     * all requests are sent only after every view field they update has been found.
     */
    @Override
    protected void initViews() {

        loginStateText = (TextView) findViewById(R.id.tv_loginState);
        userInfoLayout = findViewById(R.id.userInfoLayout);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);

        userOrderButton = findViewById(R.id.btn_userOrder);
        waitPayButton = findViewById(R.id.btn_orderWaitPay);
        waitServiceButton = findViewById(R.id.btn_orderWaitService);
        waitEvaluateButton = findViewById(R.id.btn_orderWaitEvaluate);
        finishButton = findViewById(R.id.btn_orderFinish);

        waitPayBadge = (BadgeView) findViewById(R.id.bv_orderWaitPay);
        waitPayBadge.setTypeface(Typeface.DEFAULT);
        waitServiceBadge = (BadgeView) findViewById(R.id.bv_orderWaitService);
        waitServiceBadge.setTypeface(Typeface.DEFAULT);
        waitEvaluateBadge = (BadgeView) findViewById(R.id.bv_orderWaitEvaluate);
        waitEvaluateBadge.setTypeface(Typeface.DEFAULT);

        menuGrid = (GridView) findViewById(R.id.gridView);
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(menuItemClickListener);

        userInfoLayout.setOnClickListener(this);
        userOrderButton.setOnClickListener(this);
        waitPayButton.setOnClickListener(this);
        waitServiceButton.setOnClickListener(this);
        waitEvaluateButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // Initial state before any reply: hidden badges and a menu built from the cached hotline.
        // loadMenuItems dereferences hotline, so onCreate must have set it first.
        showOrderCounts(null);
        loadMenuItems();

        // 获取联系电话
        fetchHotline();

        // 获取用户最新资料
        fetchUserDetail();

        // 获取订单数量
        fetchOrderCount();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_usercenter;
    }

    /**
     * Request code 1 is what the order buttons pass to startActivityForResult; for it and for 1000
     * the order badges are refreshed on return.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
        case 1000:
            // 返回后刷新订单数量
            fetchOrderCount();
            break;
        }
    }

    /**
     * Each order button opens the order list filtered by the OrderType in EXTRA_TYPE, using
     * request code 1 so that returning refreshes the badges.
     */
    @Override
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()) {
        case R.id.userInfoLayout:
            if (UserProfile.isLoggedIn()) {
                intent = new Intent(getActivity(), UserDetailEditActivity.class);
                startActivity(intent);
            } else {
                // The header passes false to gotoLogin, while the order buttons and menu items use
                // the one-argument form.
                AppUtils.gotoLogin(this, false);
            }
            break;

        case R.id.btn_userOrder:
            if (UserProfile.isLoggedIn()) {
                intent = new Intent(getActivity(), UserOrderActivity.class);
                intent.putExtra("EXTRA_TYPE", UserOrderActivity.OrderType.all);
                startActivityForResult(intent, 1);
            } else {
                AppUtils.gotoLogin(this);
            }
            break;

        case R.id.btn_orderWaitPay:
            if (UserProfile.isLoggedIn()) {
                intent = new Intent(getActivity(), UserOrderActivity.class);
                intent.putExtra("EXTRA_TYPE", UserOrderActivity.OrderType.waitPay);
                startActivityForResult(intent, 1);
            } else {
                AppUtils.gotoLogin(this);
            }
            break;

        case R.id.btn_orderWaitService:
            if (UserProfile.isLoggedIn()) {
                intent = new Intent(getActivity(), UserOrderActivity.class);
                intent.putExtra("EXTRA_TYPE", UserOrderActivity.OrderType.waitService);
                startActivityForResult(intent, 1);
            } else {
                AppUtils.gotoLogin(this);
            }
            break;

        case R.id.btn_orderWaitEvaluate:
            if (UserProfile.isLoggedIn()) {
                intent = new Intent(getActivity(), UserOrderActivity.class);
                intent.putExtra("EXTRA_TYPE", UserOrderActivity.OrderType.waitEvaluate);
                startActivityForResult(intent, 1);
            } else {
                AppUtils.gotoLogin(this);
            }
            break;

        case R.id.btn_orderFinish:
            if (UserProfile.isLoggedIn()) {
                intent = new Intent(getActivity(), UserOrderActivity.class);
                intent.putExtra("EXTRA_TYPE", UserOrderActivity.OrderType.finished);
                startActivityForResult(intent, 1);
            } else {
                AppUtils.gotoLogin(this);
            }
            break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded from the file cache here so the menu has a hotline before any network reply
        // arrives.
        hotline = HotlineInfo.findHotline(getActivity().getApplicationContext(), MyApp.currentCity.id);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the badges whenever the fragment is shown again after being hidden.
        if (!hidden) {
            fetchOrderCount();
        }
    }

    @Override
    public void onResume() {

        // Redrawn on every resume so a login or profile edit made in another activity shows up on
        // return.
        refreshUserInfo();

        super.onResume();
    }

    AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // Items are matched by iconRes, not position, because the volunteer item shifts the
            // later items by one. Filler cells are disabled through isEnabled, so taps on them do
            // not reach here.
            MenuItem item = menuItems.get(i);
            switch (item.iconRes) {
            case R.drawable.user_feedback:// 意见反馈
                if (UserProfile.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), UserFeedbackActivity.class));
                } else {
                    AppUtils.gotoLogin(UserCenterFragment.this);
                }
                break;

            case R.drawable.user_service_address:// 收货地址
                if (UserProfile.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), UserAddressListActivity.class));
                } else {
                    AppUtils.gotoLogin(UserCenterFragment.this);
                }
                break;

            case R.drawable.user_hotline:// 拨号呼叫中心
                trackEvent("user", "拨打呼叫中心");
                // Dials only when a number is known; with no cached or fetched hotline, the tap
                // only records the event.
                if (!TextUtils.isEmpty(hotline.phone)) {
                    AppUtils.dialPhone(getActivity(), hotline.phone);
                }
                break;

            case R.drawable.user_elder_home:// 家有老人
                if (UserProfile.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), UserElderListActivity.class));
                } else {
                    AppUtils.gotoLogin(UserCenterFragment.this);
                }
                // The event is recorded whether or not the user was logged in.
                trackEvent("elder", "家有老人");
                break;

            case R.drawable.user_points:// 我的积分
                if (UserProfile.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), UserPointActivity.class));
                } else {
                    AppUtils.gotoLogin(UserCenterFragment.this);
                }
                break;

            case R.drawable.user_volunteer_service:// 志愿服务
                if (UserProfile.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), UserVolunteersActivity.class));
                } else {
                    AppUtils.gotoLogin(UserCenterFragment.this);
                }
                break;

            case R.drawable.user_vcard: {// 老人帮名片
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("EXTRA_TITLE", "老人帮名片");
                intent.putExtra("EXTRA_URL", "http://203.0.113.10:10390/api/qrcodeDownload/page");
                startActivity(intent);
            }
                break;

            }
        }
    };

    /**
     * Pads the grid with blank filler cells so the last row is full.
     */
    BaseAdapter menuAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            if (menuItems.size() > 0) {
                int cols = menuGrid.getNumColumns();
                // Rounds the count up to a multiple of the column count. With 7 items and 4
                // columns, 7 % 4 = 3, so 7 + 4 - 3 = 8 cells, one of them a filler.
                return menuItems.size() % cols == 0 ? menuItems.size() : menuItems.size() + cols - menuItems.size() % cols;
            } else {
                return menuItems.size();
            }
        }

        @Override
        public MenuItem getItem(int i) {
            return i < menuItems.size() ? menuItems.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep real cells and filler cells from being recycled into each other,
            // which getView relies on.
            return 2;
        }

        @Override
        public int getItemViewType(int i) {
            return i < menuItems.size() ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int i) {
            // Filler positions are disabled so they cannot be clicked or selected.
            return i < menuItems.size();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View v;
            MenuItemViewHolder h;
            if (convertView == null) {
                v = layoutInflater.inflate(R.layout.fragment_usercenter_grid_item, viewGroup, false);
                h = new MenuItemViewHolder(v);
                // Filler cells have their text hidden once, when inflated. Recycled views come
                // back with the same type, so this never needs resetting.
                if (getItemViewType(i) == 1) {
                    h.titleView.setVisibility(View.INVISIBLE);
                    h.subtitleView.setVisibility(View.INVISIBLE);
                }
            } else {
                v = convertView;
                h = (MenuItemViewHolder) v.getTag();
            }

            // Only real items are bound. The icon is set as the title's top drawable, keeping the
            // padding the view already has.
            if (getItemViewType(i) == 0) {
                MenuItem item = menuItems.get(i);
                ViewUtil.setTopDrawable(h.titleView, item.iconRes, h.titleView.getCompoundDrawablePadding());
                h.titleView.setText(item.title);
                h.subtitleView.setText(item.subtitle);
            }

            return v;
        }
    };
}
