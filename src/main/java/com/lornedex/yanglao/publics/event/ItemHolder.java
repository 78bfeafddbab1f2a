package com.lornedex.yanglao.publics.event;

import com.lornedex.yanglao.publics.model.ProductDetail;

public class ItemHolder {
    public ProductDetail item;

    public ItemHolder(ProductDetail item) {
        this.item = item;
    }
}
