/*
 * Shows the user's points: a header with avatar, display name and total, and below it a paged list
 * of point records. Both request tags come back through onResult. TAG_ALL_POINTS fills the total,
 * and TAG_USER_POINT appends records and reports to the LoadMoreFooter helper. A refresh goes
 * through initHelper, which sets the refreshing flag so the next records reply replaces the list
 * instead of appending to it. Binding the last row requests more records, and scrolling tints the
 * toolbar by how far the header has moved.
 */
package com.lornedex.yanglao.publics.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.MyApp;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.PointsRecord;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.ui.widget.ObservableListView;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.DateUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.util.ViewUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPointActivity extends BackActivity implements LoadMoreFooter.OnRetryListener, ObservableListView.OnScrollChangedListener {

    /**
     * Caches the three text views of a row and stores itself as the row's tag, so recycled rows
     * are bound without new lookups.
     */
    static class ViewHolder {
        TextView usageView;
        TextView dateView;
        TextView changeView;

        public ViewHolder(View view){
            usageView = (TextView) view.findViewById(R.id.tv_usage);
            dateView = (TextView) view.findViewById(R.id.tv_createDate);
            changeView = (TextView) view.findViewById(R.id.tv_pointsChange);
            view.setTag(this);
        }
    }

    private TextView pointsTotalView;
    private ObservableListView listView;

    private int primaryColor;
    private int headerHeight;

    private LoadMoreFooter listHelper = new LoadMoreFooter();
    private ArrayList<PointsRecord> records = new ArrayList<>();
    /**
     * Set by initHelper and cleared after the next TAG_USER_POINT reply. While it is true,
     * onResult clears the old records before adding the new ones.
     */
    private boolean refreshing = false;

    BaseAdapter listAdapter = new BaseAdapter() {
        
        public PointsRecord getRecord(int index){
            return records.get(index);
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
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            if (v == null) {
                v = inflater.inflate(R.layout.activity_user_point_list_item, parent, false);
                holder = new ViewHolder(v);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            PointsRecord item = getRecord(position);
            holder.usageView.setText(item.usage);
            String finalChange = null;
            int finalColorId = -1;
            // Completed records show the amount with a plus sign in orange, and all others with a
            // minus sign in red. A pointsChange of 15 shows as "+15" or "-15".
            if(item.isCompleted()){
            	finalChange = String.format("+%d", item.pointsChange);
            	finalColorId = R.color.font_orange_ff8822; 
            }else{
            	finalChange = String.format("-%d", item.pointsChange);
            	finalColorId = R.color.font_red_e62c07; 
            }
            holder.changeView.setText(finalChange); 
            holder.changeView.setTextColor(getResources().getColor(finalColorId));
            
            holder.dateView.setText(DateUtils.parseFormat.format(item.createDate));
            // Binding the last row calls onRetry, so the next records request is made as the list
            // reaches its end.
            if (position == records.size() - 1) {
                onRetry();
            }
            return v;
        }
    };

    private void initHeader() {
        UserProfile userProfile = MyApp.currentUser;
        View headerView = inflater.inflate(R.layout.activity_user_point_head, null);
        ImageView avatarView = (ImageView) headerView.findViewById(R.id.iv_avatar);
        TextView nicknameView = (TextView) headerView.findViewById(R.id.tv_nickname);

        // Fall back to the masked phone number when no nickname is set
        String phone = userProfile.nickname;
        // A phone of 11 or more characters shows its first three and last four around four
        // asterisks, so "12345678901" becomes "123****8901". Shorter values are shown unchanged.
        if (phone == null || phone.isEmpty()) {
            phone = userProfile.phone;
            if (phone != null && phone.length() >= 11) {
                phone = new StringBuilder(phone.substring(0, 3)).append("****").append(phone.substring(phone.length() - 4)).toString();
            }
        }
        nicknameView.setText(phone);
        nicknameView.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(AppUtils.getFileUrl(userProfile.avatar))
                .placeholder(R.drawable.ic_default_head_large)
                .crossFade()
                .into(avatarView);

        pointsTotalView = (TextView)headerView.findViewById(R.id.tv_pointAll);
        pointsTotalView.setText("");

        // Passing false makes the header unselectable. The adapter's positions count records only,
        // so the header does not shift getView's index.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(listAdapter);

        // The total stays blank until this request's reply arrives under TAG_ALL_POINTS.
        getRequest("http://203.0.113.10:10390/api/user/point/points", "TAG_ALL_POINTS");
    }

    @Override
    public void onScrollChanged(int scrollY, int deltaY) {
        // The ratio grows from 0 at the top to 1 once scrollY reaches the header height and then
        // stays capped. With headerHeight 366 px and scrollY 183, it is 0.5.
        float ratio = Math.min(1, scrollY / (float) headerHeight);
        Toolbar toolbar = initToolbar();
        if (toolbar != null) {
            toolbar.setBackgroundColor(AppUtils.withAlpha(ratio, primaryColor));
        }
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        if ("TAG_USER_POINT".equals(url)) {
            setRefreshing(false);
            if (code == 200) {
                // On a refresh the first reply replaces the list instead of extending it.
                if(refreshing){
                    records.clear();
                }
                JSONObject dataObject = json.getJSONObject("data");
                JSONArray listJsonArray = dataObject.getJSONArray("list");
                if (listJsonArray.length() > 0) {
                    for (int i = 0; i < listJsonArray.length(); i += 1) {
                        records.add(new PointsRecord(listJsonArray.getJSONObject(i)));
                    }
                }
                listAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.showBottomApiError(code, json);
                // A failed refresh also calls cancelRequests.
                if(refreshing){
                    cancelRequests();
                }
            }
            // Runs on success and failure alike, using the record count after this reply, and
            // before refreshing is reset.
            listHelper.handleResult(code, isCached(url), records.size());
            refreshing = false;
        }else if ("TAG_ALL_POINTS".equals(url)) {
        	if (code == 200) {
        		// optInt yields 0 when data is missing or not numeric, so the total then shows
        		// "0".
        		int pointsAll = json.optInt("data");
        		pointsTotalView.setText(""+pointsAll);
            } else {
                ToastUtil.showBottomApiError(code, json);
            }
        }
    }

    @Override
    public void onRefreshData() {
        // initHelper sets the refresh flag before any request goes out, so the records reply that
        // follows clears the list first.
        initHelper();
        getRequest("http://203.0.113.10:10390/api/user/point/points", "TAG_ALL_POINTS");
        onRetry();
    }

    @Override
    public void onRetry() {
        // The URL fixes the page size at 10 and carries no page index; which page comes back is
        // left to loadData.
        loadData("http://203.0.113.10:10390/api/user/point/records?pageCount=10", "TAG_USER_POINT");
    }

    @Override
    protected void initData() {
        // listView must be found before initHeader, which attaches the header and the adapter to
        // it.
        enableRefresh();
        listView = (ObservableListView) findViewById(R.id.listView);
        listView.addOnScrollChangedListener(this);
        listHelper.attach(listView, inflater, this);
        initHeader();
        onRetry();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_point;
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        refreshing = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        primaryColor = getResources().getColor(R.color.color_primary);
        // Converts 183 dp to pixels. onScrollChanged treats this height as the point where tinting
        // is complete.
        headerHeight = ViewUtil.dp2px(getApplicationContext(), 183);
    }
}
