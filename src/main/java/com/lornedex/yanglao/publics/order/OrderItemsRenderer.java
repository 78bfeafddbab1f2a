/*
 * Fills the activity's itemArea container with order item rows for one merchant order. A
 * "commodity" order gets one row per product; any other type gets a single row for its service.
 * Each row uses the same layout and is bound through OrderItemViewHolder.
 */
package com.lornedex.yanglao.publics.order;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.ServiceModels;

import java.util.ArrayList;

public class OrderItemsRenderer {
    private ViewGroup itemContainer;
    private Activity activity;

    public OrderItemsRenderer(Activity activity) {
        this.activity = activity;
        // Looked up once here, so the activity's content view must already be set when this
        // renderer is built.
        this.itemContainer = (ViewGroup) activity.findViewById(R.id.itemArea);
    }

    public void renderItems(ServiceModels.MerchantOrderDetail merchantOrder) {
        // Clearing first lets renderItems run again for a refreshed order without duplicating
        // rows; an empty products list leaves the area empty.
        itemContainer.removeAllViews();
        if("commodity".equals(merchantOrder.type)) {
            ArrayList<ServiceModels.ProductItem> products = merchantOrder.products;
            for(int i = 0; i < products.size(); i++) {
                View view = activity.getLayoutInflater().inflate(R.layout.activity_order_detail_item_item, null);
                OrderItemViewHolder holder = new OrderItemViewHolder(view);
                holder.bind(activity, products.get(i), merchantOrder.payStateText);
                itemContainer.addView(view);
            }
        } else {
            View view = activity.getLayoutInflater().inflate(R.layout.activity_order_detail_item_item, null);
            OrderItemViewHolder holder = new OrderItemViewHolder(view);
            holder.bind(activity, merchantOrder.service, merchantOrder.payStateText);
            itemContainer.addView(view);
        }
    }
}
