/*
 * Holds the views of one product row, looked up once in the constructor, and fills them from a
 * ProductItem in bind. bind sets the name, the price through PriceFormatter, the quantity and a
 * center-cropped thumbnail loaded by Glide. The view passed in must contain all four ids.
 */
package com.lornedex.yanglao.publics.order;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.ServiceModels;
import com.lornedex.yanglao.publics.third.BabushkaText;
import com.lornedex.yanglao.publics.third.PriceFormatter;
import com.lornedex.yanglao.publics.util.AppUtils;

public class OrderItemHolder
{
    private ImageView itemImage;
    private TextView nameText;
    private BabushkaText priceText;
    private TextView quantityText;

    private ServiceModels.ProductItem item;

    public OrderItemHolder(View view)
    {
        itemImage = (ImageView)view.findViewById(R.id.iv_itemImage);
        nameText = (TextView)view.findViewById(R.id.tv_itemName);
        priceText = (BabushkaText)view.findViewById(R.id.tv_itemPrice);
        quantityText = (TextView)view.findViewById(R.id.tv_itemQuantity);
    }

    public void bind(Activity activity, ServiceModels.ProductItem item)
    {
        this.item = item;
        nameText.setText(item.productName);
        PriceFormatter.format(activity, priceText, item.discussPrice, item.price, item.unit);
        // A quantity of 3 is shown as "x3".
        quantityText.setText(String.format("x%d", item.quantity));
        Glide.with(activity).load(AppUtils.getMerchantFileUrl(item.thumbnailPath)).centerCrop().into(itemImage);
    }
}
