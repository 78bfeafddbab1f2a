/*
 * Fills a list header with one activity's details and lets the user open its location in a map
 * app. bindHeaderView inflates and attaches the header on the first call only, then rebinds every
 * field from the inherited activity object on each call, so it can be rerun after that object
 * changes. Tapping the location text goes through locationClickListener to loadActivity, which
 * shows a chooser and hands the activity's coordinates and address to MapUtils.
 */
package com.lornedex.yanglao.publics.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.DateUtils;
import com.lornedex.yanglao.publics.util.MapUtils;

public class ActivityDetailFragment extends ActivityDetailBaseFragment {

    @Override
    protected void bindHeaderView() {
        // The header is created and added only on the first call; later calls reuse it and just
        // refresh its contents.
        if (headerView == null) {
            headerView = layoutInflater.inflate(R.layout.fragment_carecenter_activity_detail_head, null, false);
            // 空点击监听, 吞掉头部的点击事件
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { }
            });
            // 添加headerView, 刷新适配器内容
            if (listView.getAdapter() != null) {
                listView.setAdapter(null);
            }
            listView.addHeaderView(headerView, null, false);
            listView.setAdapter(adapter);
        }
        ImageView userImageView = headerView.findViewById(R.id.iv_headImg);
        TextView titleView = headerView.findViewById(R.id.tv_theme);
        TextView statusView = headerView.findViewById(R.id.tv_status);
        TextView timeView = headerView.findViewById(R.id.tv_acTime);
        TextView orgNameView = headerView.findViewById(R.id.tv_acOrgName);
        TextView addressView = headerView.findViewById(R.id.tv_acAddress);
        TextView locationView = headerView.findViewById(R.id.tv_location);
        locationView.setOnClickListener(locationClickListener);

        refreshJoinCount();
        WebView contentView = headerView.findViewById(R.id.wv_content);
        titleView.setText(activity.theme);
        statusView.setText(activity.joinTimeText);
        // forever == 1 shows a fixed long-term label; otherwise, if DateUtils.isSameYear holds for
        // both start and end, the shorter month-day format is used, else both times go through
        // parseFormat.
        timeView.setText(activity.forever == 1 ? "活动时间：长期" : DateUtils.isSameYear(activity.startTime) && DateUtils.isSameYear(activity.endTime) ?
                String.format("活动时间：%s—%s", DateUtils.formatMonthDayTime(activity.startTime), DateUtils.formatMonthDayTime(activity.endTime)) :
                String.format("活动时间：%s—%s", DateUtils.parseFormat.format(activity.startTime),  DateUtils.parseFormat.format(activity.endTime)));
        orgNameView.setText(String.format("组织单位：%s", activity.careCenterName));

        String address = activity.address;
        addressView.setText(String.format("活动地址：%s", address));
        // The map link is hidden when the address is empty, since there would be no place to open.
        locationView.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);

        // Content is HTML loaded with an empty base URL; an empty body hides the WebView instead
        // of leaving a blank area.
        if (TextUtils.isEmpty(activity.content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.loadDataWithBaseURL("", activity.content, "text/html", "UTF-8", "");
            contentView.setVisibility(View.VISIBLE);
        }

        Glide.with(this).load(AppUtils.getCareCenterFileUrl(activity.imageUrl)).centerCrop().crossFade().into(userImageView);
    }

    public View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_location: {
                    // Without a bound activity there are no coordinates to pass, so the tap is
                    // ignored.
                    if (activity != null) {
                        loadActivity();
                    }
                    break;
                }
            }
        }
    };

    private void loadActivity() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择")
                .setItems(R.array.map_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choice 0 of R.array.map_items opens Baidu Map and any other choice opens
                        // Gaode Map, so the array's order must match these branches.
                        if (which == 0) {
                            MapUtils.openBaiduMap(getActivity(), activity.latitude, activity.longitude, activity.address);
                        } else {
                            MapUtils.openGaodeMap(getActivity(), activity.latitude, activity.longitude, activity.address);
                        }
                    }
                }).create().show();
    }
}
