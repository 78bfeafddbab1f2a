package com.lornedex.yanglao.publics.home;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.g_2;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.MenuItem2;
import com.lornedex.yanglao.publics.util.AppUtils;

import java.util.ArrayList;

/**
 * Menu grid section: four columns with 10dp margins and gaps on a white background.
 */
public class MenuAdapter extends com.alibaba.android.vlayout.a_2.a_3 {

    private Context context;
    private ArrayList<MenuItem2> items;
    private View.OnClickListener clickListener;


    @Override
    public int a() {
        // Returns 0 when items is null.
        return items == null ? 0 : items.size();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindViewHolder(MenuViewHolder holder, int i) {
        // The whole MenuItem2 is stored as the tag; HomeFragment's menu listener casts it back.
        MenuItem2 item = items.get(i);
        holder.itemView.setTag(item);
        holder.nameView.setText(item.menuName);
        g_2.b(context)
                .a(AppUtils.getFileUrl(item.menuIcon))
                .a(holder.iconView);
    }

    public void setItems(ArrayList<MenuItem2> items) {
        // The list instance is reused; null input just clears the grid. f() then refreshes the
        // view.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        f();
    }

    @Override
    public com.alibaba.android.vlayout.b b() {
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.dp_10);
        // Four columns per row.
        com.alibaba.android.vlayout.a.e gridLayoutHelper = new com.alibaba.android.vlayout.a.e(4);
        gridLayoutHelper.a(false);
        gridLayoutHelper.c(ContextCompat.getColor(context, R.color.white));
        gridLayoutHelper.a(margin, margin, margin, margin);
        gridLayoutHelper.f(margin);
        gridLayoutHelper.h(margin);
        return gridLayoutHelper;
    }


    public MenuAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public MenuAdapter.MenuViewHolder createViewHolder(ViewGroup parent, int viewType) {
        MenuViewHolder holder = new MenuViewHolder(LayoutInflater.from(context).
                inflate(R.layout.home_menu_area_item, parent, false));
        // The listener is read at click time, so setClickListener may also be called after holders
        // exist.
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
    public void a(RecyclerView.ViewHolder holder, int position) {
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

    @Override
    public int b(int viewType) {
        // A single fixed view type for every menu cell.
        return 21;
    }

    @Override
    public RecyclerView.ViewHolder b(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }
}
