/*
 * Feeds the home menu section: a four-column grid of icon-and-name cells built from HomeMenuItem
 * objects. setItems replaces the data, and onCreateViewHolder inflates a cell whose click is
 * forwarded to the listener given through setClickListener. bindViewHolder fills each cell and
 * loads its icon with Glide from the url that AppUtils.getFileUrl builds.
 */
package com.lornedex.yanglao.publics.home;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.HomeMenuItem;
import com.lornedex.yanglao.publics.util.AppUtils;

import java.util.ArrayList;

public class MenuAdapter extends com.alibaba.android.vlayout.DelegateAdapter.Adapter {

    private Context context;
    private ArrayList<HomeMenuItem> items;
    private View.OnClickListener clickListener;


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindViewHolder(MenuViewHolder holder, int i) {
        // The whole HomeMenuItem is stored as the tag; HomeFragment's menu listener casts it back.
        HomeMenuItem item = items.get(i);
        holder.itemView.setTag(item);
        holder.nameView.setText(item.menuName);
        Glide.with(context)
                .load(AppUtils.getFileUrl(item.menuIcon))
                .into(holder.iconView);
    }

    public void setItems(ArrayList<HomeMenuItem> items) {
        // The list instance is reused; null input just clears the grid. notifyDataSetChanged() then refreshes the
        // view.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public com.alibaba.android.vlayout.LayoutHelper onCreateLayoutHelper() {
        // The dp_10 offset is used for the outer margin on all four sides and for both the row and
        // column gaps. With 4 columns and auto-expand off, a last row of 2 items keeps them at
        // column width and does not stretch them across the row.
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.dp_10);
        com.alibaba.android.vlayout.layout.GridLayoutHelper gridLayoutHelper = new com.alibaba.android.vlayout.layout.GridLayoutHelper(4);
        gridLayoutHelper.setAutoExpand(false);
        gridLayoutHelper.setBgColor(ContextCompat.getColor(context, R.color.white));
        gridLayoutHelper.setMargin(margin, margin, margin, margin);
        gridLayoutHelper.setVGap(margin);
        gridLayoutHelper.setHGap(margin);
        return gridLayoutHelper;
    }


    public MenuAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public MenuAdapter.MenuViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        MenuViewHolder holder = new MenuViewHolder(LayoutInflater.from(context).
                inflate(R.layout.home_menu_area_item, parent, false));
        // The listener field is read at click time, so setClickListener may be called before or
        // after holders exist; with no listener set, clicks are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((MenuViewHolder) holder, position);
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Every cell shares view type 21, whatever its position.
     */
    @Override
    public int getItemViewType(int viewType) {
        return 21;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
