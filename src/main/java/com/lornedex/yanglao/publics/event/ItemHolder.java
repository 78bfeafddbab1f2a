package com.lornedex.yanglao.publics.event;

import com.lornedex.yanglao.publics.model.ProductDetail;

public class ItemHolder {
    public ProductDetail.ProductCategory item;

    public ItemHolder(ProductDetail.ProductCategory item) {
        this.item = item;
    }
}
