/*
 * Binds the comments on an activity into rows with avatar, relative time, emoji-rendered text and
 * up to four image thumbnails. Items come in through setItems, and getView calls
 * OnReachBottomListener whenever the last row is bound, letting the owner load more comments.
 * Every thumbnail shares onImageClick, which reads the slot index and the comment stored in that
 * view's tags and opens ImagePagerActivity at that image.
 */
package com.lornedex.yanglao.publics.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.ImagePagerActivity;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.emoji.EmojiUtil;
import com.lornedex.yanglao.publics.model.CommunityActivity;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.DateUtils;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    public interface OnReachBottomListener {
        void onReachBottom();
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setItems is called; getCount treats that as an empty list.
     */
    private List<CommunityActivity.ActivityComment> items;

    /**
     * Optional; told each time the last row is bound.
     */
    private OnReachBottomListener listener;

    /**
     * Four thumbnail slots per row; further images are reachable only in the pager.
     */
    private static final int[] IMAGE_IDS = { R.id.iv_image0, R.id.iv_image1, R.id.iv_image2, R.id.iv_image3 };
    private static final int IMAGE_COUNT = IMAGE_IDS.length;

    public CommentAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public CommunityActivity.ActivityComment getItemAt(int index) {
        return items.get(index);
    }

    public void setListener(OnReachBottomListener listener) {
        this.listener = listener;
    }

    /**
     * The list is held as given, not copied, so later changes to it need another
     * notifyDataSetChanged.
     */
    public void setItems(ArrayList<CommunityActivity.ActivityComment> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        CommentViewHolder vh;
        if (view == null) {
            view = inflater.inflate(R.layout.activity_activity_comment_list_item, viewGroup, false);
            vh = new CommentViewHolder(view, onImageClick);
        } else {
            vh = (CommentViewHolder) view.getTag();
        }
        CommunityActivity.ActivityComment item = getItemAt(index);
        vh.nameView.setText(item.publisherName);
        vh.dateView.setText(DateUtils.formatRelativeTime(item.createTime));
        // A reply is prefixed with "回复 " and the replied-to name; the color span starts at index
        // 3, the length of that prefix, so e.g. a 4-character name is colored from 3 to 7.
        if (!item.tweetId.isEmpty()) {
            SpannableStringBuilder result = new SpannableStringBuilder(String.format("回复 %s ", item.tweetName));
            result.append(EmojiUtil.buildSpannable(context, item.content));
            result.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.font_blue_517187)),3, 3+item.tweetName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            vh.contentView.setText(result);
        } else {
            vh.contentView.setText(EmojiUtil.buildSpannable(context, item.content));
        }

        // The avatar is cropped to a circle, with a default head image shown while it loads.
        Glide.with(context)
                .load(AppUtils.getFileUrl(item.publisherAvatar)).bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
                .placeholder(R.drawable.ic_default_head_small)
                .into(vh.avatarView);

        if (item.imageUrls.size() == 0) {
            vh.imagesLayout.setVisibility(View.GONE);
        } else {
            vh.imagesLayout.setVisibility(View.VISIBLE);
            // One slot per image URL, the first IMAGE_COUNT of them.
            for (int i = 0; i < item.imageUrls.size() && i < IMAGE_COUNT; i++) {
                // Slot index and comment are stored as tags keyed by view ids, which onImageClick
                // reads back; each bind overwrites them so recycled rows point at the current
                // comment.
                vh.imageViews[i].setTag(R.id.iv_image0, i);
                vh.imageViews[i].setTag(R.id.iv_image1, item);
                vh.imageViews[i].setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(AppUtils.getThumbnailUrl(item.imageUrls.get(i)))
                        .centerCrop().into(vh.imageViews[i]);
            }
            // Unused slots keep their space but turn invisible; e.g. 2 images leave slots 2 and 3
            // invisible. With four or more images this loop does nothing.
            for (int i = item.imageUrls.size(); i < IMAGE_COUNT; i++) {
                vh.imageViews[i].setVisibility(View.INVISIBLE);
            }
        }
        // Binding the last row signals the listener so the owner can load more.
        if (listener != null && index == items.size() - 1) {
            listener.onReachBottom();
        }
        return view;
    }

    View.OnClickListener onImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (Integer) view.getTag(R.id.iv_image0);
            CommunityActivity.ActivityComment tweet = (CommunityActivity.ActivityComment) view.getTag(R.id.iv_image1);
            if (tweet != null) {
                // The pager gets every image of the comment at full-size URLs, not only the four
                // thumbnails, and opens at the tapped index.
                Intent intent = new Intent(context, ImagePagerActivity.class);
                intent.putExtra("EXTRA_CURRENT_POSITION", index);
                intent.putExtra("EXTRA_NEED_EDIT", false);
                ArrayList<String> urls = new ArrayList<>();
                for (int i = 0; i < tweet.imageUrls.size(); i++) {
                    urls.add(i, AppUtils.getImageUrl(tweet.imageUrls.get(i)));
                }
                intent.putStringArrayListExtra("EXTRA_URLS", urls);
                context.startActivity(intent);
            }
        }
    };

    /**
     * Holds one row's views; every thumbnail slot shares the adapter's click listener, and the
     * holder is stored as the row's tag.
     */
    static class CommentViewHolder {
        TextView nameView;
        TextView contentView;
        TextView dateView;
        ImageView avatarView;
        View imagesLayout;
        ImageView[] imageViews = new ImageView[IMAGE_COUNT];

        public CommentViewHolder(View view, View.OnClickListener onImageClick) {
            nameView = view.findViewById(R.id.tv_name);
            contentView = view.findViewById(R.id.tv_content);
            dateView = view.findViewById(R.id.tv_createDate);
            avatarView = view.findViewById(R.id.iv_avatar);
            for (int i = 0; i < IMAGE_COUNT; i++) {
                imageViews[i] = view.findViewById(IMAGE_IDS[i]);
                imageViews[i].setOnClickListener(onImageClick);
            }
            imagesLayout = view.findViewById(R.id.imagesLayout);
            view.setTag(this);
        }
    }
}
