/*
 * Binds the loaded activity into a header placed above the comment list: theme, time range or
 * "long-term", address, optional HTML content, join count and a cropped image. The header is
 * inflated and attached only on the first bind; later binds just refill its views.
 */
package com.lornedex.yanglao.publics.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.DateUtils;

/**
 * Detail header for a community activity: image, theme, time, address and HTML content.
 */
public class ActivityDetailHeadFragment extends ActivityDetailBaseFragment {

    @Override
    protected void bindHeaderView() {
        if (headerView == null) {
            headerView = layoutInflater.inflate(R.layout.fragment_activity_detail_head, null, false);
            // The adapter is detached and set again around addHeaderView because older Android
            // versions allow adding a header only before an adapter is set.
            listView.setAdapter(null);
            listView.addHeaderView(headerView, null, false);
            listView.setAdapter(adapter);
        }
        ((TextView) headerView.findViewById(R.id.tv_theme)).setText(activity.theme);
        ((TextView) headerView.findViewById(R.id.tv_acTime)).setText(activity.forever == 1 ? "活动时间：长期"
                : String.format("活动时间：%s—%s", DateUtils.formatMonthDayTime(activity.startTime), DateUtils.formatMonthDayTime(activity.endTime)));
        ((TextView) headerView.findViewById(R.id.tv_acAddress)).setText(String.format("活动地址：%s", activity.address));
        WebView contentView = (WebView) headerView.findViewById(R.id.wv_content);
        // Empty content hides the WebView entirely rather than leaving an empty HTML area.
        if (TextUtils.isEmpty(activity.content)) {
            contentView.setVisibility(View.GONE);
        } else {
            // The HTML is rendered as UTF-8 text with an empty base URL, so relative links in it
            // have no base to resolve against.
            contentView.loadDataWithBaseURL("", activity.content, "text/html", "UTF-8", "");
            contentView.setVisibility(View.VISIBLE);
        }
        // The join count and button live outside the header; redrawing them here keeps them
        // current after each detail load.
        refreshJoinCount();
        Glide.with(this).load(AppUtils.getFileUrl(activity.imageUrl)).centerCrop().into((ImageView) headerView.findViewById(R.id.iv_headImg));
    }
}
