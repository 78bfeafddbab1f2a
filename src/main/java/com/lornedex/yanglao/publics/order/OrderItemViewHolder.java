/*
 * Holds the views of one order item row and fills them from either a product or a service entry.
 * Both public bind overloads copy their model's fields into the shared bindItem. bindItem sets the
 * texts, formats the price through PriceFormatter and loads the thumbnail with Glide.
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

public class OrderItemViewHolder {
    private ImageView itemImage;
    private TextView nameText;
    private BabushkaText priceText;
    private TextView quantityText;
    private TextView payStateText;

    public OrderItemViewHolder(View view) {
        this.itemImage = (ImageView)view.findViewById(R.id.iv_itemImage);
        this.nameText = (TextView)view.findViewById(R.id.tv_itemName);
        this.priceText = (BabushkaText) view.findViewById(R.id.tv_itemPrice);
        this.payStateText = (TextView) view.findViewById(R.id.tv_payState);
        this.quantityText = (TextView)view.findViewById(R.id.tv_itemQuantity);
    }

    /**
     * payState goes to TextView.setText(int), so it must be a string resource id, not a raw status
     * code. A quantity of 3 becomes "x3". The image path is turned into a URL by
     * AppUtils.getMerchantFileUrl and centre-cropped into itemImage.
     */
    private void bindItem(Activity activity, int payState, String name, double price, String priceUnit, int quantity, String imagePath, boolean discussPrice) {
        this.nameText.setText(name);
        this.payStateText.setText(payState);
        PriceFormatter.format(activity, priceText, discussPrice, price, priceUnit);
        this.quantityText.setText(String.format("x%d", quantity));

        Glide.with(activity).load(AppUtils.getMerchantFileUrl(imagePath)).centerCrop().into(itemImage);
    }

    public void bind(Activity context, ServiceModels.ProductItem item, int payState) {
        bindItem(context, payState, item.productName, item.price, item.unit, item.quantity, item.thumbnailPath, item.discussPrice);
    }

    public void bind(Activity context, ServiceModels.ServiceDetail serviceDetail, int payState) {
        bindItem(context, payState, serviceDetail.serviceName, serviceDetail.price, serviceDetail.serviceUnit, serviceDetail.serviceQuantity, serviceDetail.thumbnailPath, serviceDetail.discussPrice);
    }
}
