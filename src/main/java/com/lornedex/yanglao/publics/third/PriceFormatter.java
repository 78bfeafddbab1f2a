package com.lornedex.yanglao.publics.third;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.lornedex.yanglao.publics.R;

/**
 * The price text of an item: "面议" for a negotiated price, otherwise the amount (times the count)
 * with its unit, and "起" after a lowest price.
 */
public final class PriceFormatter {

    public static void format(Context context, BabushkaText view, boolean discussPrice, boolean minPrice,
                              double price, int count, String unit) {
        int priceColor = ContextCompat.getColor(context, R.color.font_orange);
        int unitColor = ContextCompat.getColor(context, R.color.font_gray);
        view.reset();
        if (discussPrice) {
            view.addPiece(context.getString(R.string.price_face2face), priceColor, 1f);
        } else {
            view.addPiece(String.format(context.getString(R.string.item_price), price * count), priceColor, 1f);
            if (unit != null && !unit.isEmpty()) {
                view.addPiece("/" + unit, unitColor, 0.8f);
            }
            if (minPrice) {
                view.addPiece("起", unitColor, 0.8f);
            }
        }
        view.display();
    }

    public static void format(Context context, BabushkaText view, boolean discussPrice, double price, String unit) {
        format(context, view, discussPrice, false, price, 1, unit);
    }

    public static void format(Context context, BabushkaText view, double price, String unit) {
        format(context, view, false, false, price, 1, unit);
    }
}
