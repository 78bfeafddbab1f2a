/*
 * Renders a list of activity comments, where each row shows the publisher name, a relative time,
 * emoji-rendered text (with a reply prefix when tweetId is non-empty), a circular avatar and up to
 * four thumbnails. setComments supplies the list, and getView reads it through getComment, reusing
 * a CommentViewHolder kept as the row's tag. Each bound thumbnail carries its index and comment as
 * view tags. The shared imageClickListener reads those tags to open ImagePagerActivity. Binding
 * the final row notifies the optional OnLoadMoreListener.
 */
package com.lornedex.yanglao.publics.activity.volunteer;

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
import com.lornedex.yanglao.publics.model.VolunteerActivity;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.DateUtils;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<VolunteerActivity.ActivityComment> comments;
    private OnLoadMoreListener loadMoreListener;
    /**
     * The order of these ids fixes which view is slot i, and the length sets IMAGE_COUNT. The
     * first two ids are also reused below as tag keys on the thumbnail views.
     */
    private static final int[] IMAGE_IDS = {R.id.iv_image0, R.id.iv_image1, R.id.iv_image2, R.id.iv_image3};
    private static final int IMAGE_COUNT = IMAGE_IDS.length;

    public CommentListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public VolunteerActivity.ActivityComment getComment(int index) {
        return comments.get(index);
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * The given list itself is stored, not a copy, so later changes by the caller appear only
     * after another notifyDataSetChanged. Passing null empties the list because getCount returns
     * 0.
     */
    public void setComments(ArrayList<VolunteerActivity.ActivityComment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setComments is called the list is null, so the adapter reports zero rows.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;

        // A holder is built only for a newly inflated row; its constructor stores it as the row
        // tag, which is how the else branch recovers it from a reused view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_volunteer_activity_comment_list_item, parent, false);
            holder = new CommentViewHolder(convertView, imageClickListener);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        VolunteerActivity.ActivityComment comment = getComment(position);

        holder.nameView.setText(comment.publisherName);
        holder.dateView.setText(DateUtils.formatRelativeTime(comment.createTime));
        if (!comment.tweetId.isEmpty()) {
            // highlight the name of the comment being replied to
            SpannableStringBuilder builder = new SpannableStringBuilder(String.format("回复 %s ", comment.tweetName)).append(EmojiUtil.buildSpannable(context, comment.content));
            // The formatted prefix is two characters plus a space, so the name starts at index 3.
            // For a tweetName of length 4 the span covers indices 3 to 6, ending before the
            // trailing space.
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.font_blue_517187)), 3, 3 + comment.tweetName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.contentView.setText(builder);
        } else{
            holder.contentView.setText(EmojiUtil.buildSpannable(context, comment.content));
        }

        Glide.with(context)
                .load(AppUtils.getFileUrl(comment.publisherAvatar))
                .bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
                .placeholder(R.drawable.ic_default_head_small)
                .into(holder.avatarView);

        // A reused row may still show another comment's images, so visibility is set on every bind
        // and not only on inflation.
        if (comment.imageUrls.size() == 0) {
            holder.imagesLayout.setVisibility(View.GONE);
        } else {
            holder.imagesLayout.setVisibility(View.VISIBLE);
            // The first IMAGE_COUNT (4) image urls of the comment are shown.
            for (int i = 0; i < comment.imageUrls.size() && i < IMAGE_COUNT; ++i) {
                // The index and comment are stored under the keys R.id.iv_image0 and
                // R.id.iv_image1 so that the shared click listener knows which image of which
                // comment was tapped.
                holder.imageViews[i].setTag(R.id.iv_image0, i);
                holder.imageViews[i].setTag(R.id.iv_image1, comment);
                holder.imageViews[i].setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(AppUtils.getThumbnailUrl(comment.imageUrls.get(i)))
                        .centerCrop()
                        .into(holder.imageViews[i]);
            }
            // Blanks the unused slots. With 2 URLs, slots 0 and 1 are loaded above and slots 2 and
            // 3 become INVISIBLE. When there are four or more URLs this loop does not run.
            for (int i = comment.imageUrls.size(); i < IMAGE_COUNT; ++i) {
                holder.imageViews[i].setVisibility(View.INVISIBLE);
            }
        }

        // This runs on every bind of the last row, so the listener can be called more than once
        // for the same position.
        if (loadMoreListener != null && position == this.comments.size() - 1) {
            loadMoreListener.onReachBottom();
        }

        return convertView;
    }

    static class CommentViewHolder {
        TextView nameView;
        TextView contentView;
        TextView dateView;
        ImageView avatarView;
        ImageView[] imageViews = new ImageView[IMAGE_COUNT];
        View imagesLayout;

        public CommentViewHolder(View rowView, View.OnClickListener listener) {
            nameView = (TextView) rowView.findViewById(R.id.tv_name);
            contentView = (TextView) rowView.findViewById(R.id.tv_content);
            dateView = (TextView) rowView.findViewById(R.id.tv_createDate);
            avatarView = (ImageView) rowView.findViewById(R.id.iv_avatar);

            for (int i = 0; i < IMAGE_COUNT; ++i) {
                imageViews[i] = (ImageView) rowView.findViewById(IMAGE_IDS[i]);
                // All four slots share one listener, which tells them apart only by the tags set
                // in getView.
                imageViews[i].setOnClickListener(listener);
            }

            imagesLayout = rowView.findViewById(R.id.imagesLayout);
            rowView.setTag(this);
        }
    }

    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag(R.id.iv_image0);
            VolunteerActivity.ActivityComment comment = (VolunteerActivity.ActivityComment) v.getTag(R.id.iv_image1);
            // The listener returns without opening the pager when no comment tag has been set on
            // the view.
            if (comment == null) {
                return;
            }

            Intent intent = new Intent(context, ImagePagerActivity.class);
            intent.putExtra("EXTRA_CURRENT_POSITION", index);
            intent.putExtra("EXTRA_NEED_EDIT", false);


            // The pager gets full-size URLs from getImageUrl, while the grid shows getThumbnailUrl
            // thumbnails. Every URL of the comment is included, even those past the four shown,
            // and the tapped index selects the starting page.
            ArrayList<String> imageUrls = new ArrayList<>();
            for (int i = 0; i < comment.imageUrls.size(); ++i) {
                imageUrls.add(i, AppUtils.getImageUrl(comment.imageUrls.get(i)));
            }
            intent.putStringArrayListExtra("EXTRA_URLS", imageUrls);

            context.startActivity(intent);
        }
    };

    public interface OnLoadMoreListener {
        void onReachBottom();
    }
}
