/*
 * Rebuilds the product rows inside itemArea: each call to showItems clears the area, then inflates
 * one row per item and binds it through OrderItemHolder.
 */
package com.lornedex.yanglao.publics.order;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.ServiceModels;

import java.util.ArrayList;

public class OrderItemsBinder
{
    private ViewGroup itemArea;
    private Activity activity;

    public OrderItemsBinder(Activity activity)
    {
        this.activity = activity;
        // The activity's layout must already be set, because itemArea is looked up once here.
        itemArea = (ViewGroup)activity.findViewById(R.id.itemArea);
    }

    public void showItems(ArrayList<ServiceModels.ProductItem> items)
    {
        // Clearing first means repeated calls replace the rows instead of adding to them; a null
        // or empty list leaves the area empty.
        itemArea.removeAllViews();
        if(items != null && !items.isEmpty())
            for(int i=0; i<items.size(); i++)
            {
                View view = activity.getLayoutInflater().inflate(R.layout.activity_order_cancel_item_item, null);
                new OrderItemHolder(view).bind(activity, items.get(i));
                itemArea.addView(view);
            }
    }
}
