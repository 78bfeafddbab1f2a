/*
 * Fills a product page's review section from a ProductDetail, using two fixed review slots, an
 * empty-state view and a "more" button. The constructor looks up the slots once. bind then either
 * shows the empty view when no reviews are loaded, or fills the first slots in order, hides the
 * unused ones and decides whether the more button appears. Clicks on the more button go to the
 * listener passed to the constructor.
 */
package com.lornedex.yanglao.publics.service;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.emoji.EmojiUtil;
import com.lornedex.yanglao.publics.model.ProductDetail;
import com.lornedex.yanglao.publics.model.ServiceComment;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.DateUtils;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;

public class EvaluateHolder {

    private View rootView; // 父布局
    private View evaluateArea;
    private View emptyView;
    private View moreButton;

    /**
     * One holder per entry in evaluateIds, in the same order.
     */
    private EvaluateItemHolder[] items;

    /**
     * Slot view ids; their count caps how many reviews bind can show.
     */
    private static final int[] evaluateIds = {
            R.id.evaluate0,
            R.id.evaluate1,
    };

    private static final int evaluateCount = evaluateIds.length;

    public EvaluateHolder(View container, View.OnClickListener clickListener) {
        rootView = container;
        evaluateArea = container.findViewById(R.id.evaluateArea);
        emptyView = container.findViewById(R.id.emptyEvaluate);
        moreButton = container.findViewById(R.id.evaluateMore);
        moreButton.setOnClickListener(clickListener);

        items = new EvaluateItemHolder[evaluateIds.length];
        for (int i = 0; i < evaluateIds.length; i++) {
            items[i] = new EvaluateItemHolder(container.findViewById(evaluateIds[i]));
        }
    }

    public void bind(ProductDetail productDetail) {
        // The list must be non-null; an empty list switches to the empty state.
        ArrayList<ServiceComment> els = productDetail.evaluates;
        if (els.isEmpty()) {
            evaluateArea.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            evaluateArea.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            int i = 0;
            // Example: with 5 loaded reviews and 2 slots, len is 2; with 1 review, len is 1 and
            // the next loop hides slot 1.
            int len = Math.min(evaluateCount, productDetail.evaluates.size());

            for (; i < len; i++) {
                // Visibility and divider are reset on every bind, since an earlier bind may have
                // hidden them.
                items[i].setItemVisibility(View.VISIBLE);
                items[i].setDividerVisibility(View.VISIBLE);
                items[i].bindEvaluation(els.get(i), rootView);
            }

            for (; i < evaluateCount; i++) {
                items[i].setItemVisibility(View.GONE);
            }

            // The button appears when the total count exceeds either the slot count or the loaded
            // list size. Example: a total of 3 with 3 loaded and 2 slots shows it; a total of 2
            // with 2 loaded hides it.
            if (productDetail.evaluateCount > evaluateCount || productDetail.evaluateCount > productDetail.evaluates.size()) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                // Hides the last visible divider when no button follows; len is at least 1 since
                // the list is non-empty. The next bind shows it again.
                items[len - 1].setDividerVisibility(View.INVISIBLE);
                moreButton.setVisibility(View.GONE);
            }
        }
    }

    static class EvaluateItemHolder {
        private View itemView;
        private ImageView avatar;
        private TextView nameView;
        private TextView dateView;
        private TextView contentView;
        private View divider;

        public EvaluateItemHolder(View root) {
            itemView = root;
            avatar = (ImageView) root.findViewById(R.id.iv_avatar);
            nameView = (TextView) root.findViewById(R.id.tv_name);
            dateView = (TextView) root.findViewById(R.id.tv_createDate);
            contentView = (TextView) root.findViewById(R.id.tv_content);

            divider = root.findViewById(R.id.divide);
        }

        public void setItemVisibility(int visibility) {
            itemView.setVisibility(visibility);
        }

        /**
         * Name, relative date and emoji-rendered text come from the comment. The avatar loads from
         * its file URL, cropped to a circle, with a default head as the placeholder.
         */
        public void bindEvaluation(ServiceComment comment, View rootView) {
            nameView.setText(comment.puName);
            dateView.setText(DateUtils.formatRelativeTime(comment.createDate));
            contentView.setText(EmojiUtil.buildSpannable(itemView.getContext(), comment.content));

            Glide.with(rootView.getContext())
                    .load(AppUtils.getFileUrl(comment.puAvatar))
                    .bitmapTransform(new CropCircleTransformation(Glide.get(rootView.getContext()).getBitmapPool()))
                    .placeholder(R.drawable.ic_default_head_small)
                    .into(avatar);
        }

        public void setDividerVisibility(int visibility) {
            divider.setVisibility(visibility);
        }
    }
}
