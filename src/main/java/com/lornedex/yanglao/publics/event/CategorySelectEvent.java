/*
 * Wraps one ProductDetail.ProductCategory as the event payload. The field is public and can be
 * reassigned.
 */
package com.lornedex.yanglao.publics.event;

import com.lornedex.yanglao.publics.model.ProductDetail;

public class CategorySelectEvent {
    public ProductDetail.ProductCategory category;

    public CategorySelectEvent(ProductDetail.ProductCategory category) {
        this.category = category;
    }
}
