/*
 * Wraps one food item as a section entry; mProduct must be assigned separately after construction.
 */
package com.welvilin.food.mvp.model.entity;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.welvilin.food.app.http.business.loan.Order;

public class OrderSection extends SectionEntity<Order.Product.Food>  {
    public OrderSection(Order.Product.Food t) {
        super(t);
    }
    public Order.Product mProduct;
}
