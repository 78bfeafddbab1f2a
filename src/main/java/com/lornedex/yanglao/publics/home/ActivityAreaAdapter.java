/*
 * A vlayout section adapter that shows recommended activities in a linear layout, one row per
 * ActivityItem. setActivities replaces the list and refreshes. Each row's view gets the shared
 * click listener once, when created, and the current item as its tag at every bind, so the
 * listener reads the tag to know what was tapped. The kind label comes from index, and the picture
 * loads through Glide from AppUtils.getFileUrl.
 */
package com.lornedex.yanglao.publics.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Activity area of the home screen: recommended volunteer and community activities, one row each,
 * the ActivityItem set as the row's tag for the click listener.
 */
public class ActivityAreaAdapter extends com.alibaba.android.vlayout.DelegateAdapter.Adapter {

    /** A recommended activity; index 1 is a community activity, 2 a volunteer one. */
    public static class ActivityItem {
        public String activityId;
        public String theme;
        public String imgUrl;
        public int index;

        /**
         * optString turns missing keys into empty strings, so a partial JSON object still builds
         * an item.
         */
        public ActivityItem(JSONObject json, int index) {
            this.activityId = json.optString("id");
            this.theme = json.optString("theme");
            this.imgUrl = json.optString("imgUrl");
            this.index = index;
        }
    }

    private Context context;
    /**
     * setActivities copies the items into this list, so later changes to the caller's list do not
     * show here.
     */
    private ArrayList<ActivityItem> activities = new ArrayList<>();
    /**
     * onCreateViewHolder reads this once per new row, so a listener set after rows exist reaches
     * only rows created later.
     */
    private View.OnClickListener itemClickListener;

    public ActivityAreaAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setActivities(ArrayList<ActivityItem> items) {
        activities.clear();
        activities.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same type, 31, which differs from the banner section's 11.
        return 31;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_activity_area_item, parent, false);
        view.setOnClickListener(itemClickListener);
        return new ActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActivityItem item = activities.get(position);
        ActivityViewHolder vh = (ActivityViewHolder) holder;
        // The tag is set again on every bind, so a recycled row's click reports the item it now
        // shows.
        vh.itemView.setTag(item);
        vh.themeView.setText(item.theme);
        // Any index other than 2, including 1 and unexpected values, shows the community label.
        vh.kindView.setText(item.index == 2 ? R.string.volunteer_activity : R.string.community_activity);
        Glide.with(context).load(AppUtils.getFileUrl(item.imgUrl)).centerCrop().into(vh.imageView);
    }

    static class ActivityViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView themeView;
        TextView kindView;

        ActivityViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            themeView = (TextView) itemView.findViewById(R.id.tv_theme);
            kindView = (TextView) itemView.findViewById(R.id.tv_kind);
        }
    }
}
