/*
 * Binds OrderSection entries in a sectioned list. Header rows show the product name and hide the
 * info field, and item rows show a food's name and amount. createBaseViewHolder scales each new
 * row with AutoUtils.autoSize before the base class wraps it.
 */
package com.welvilin.food.mvp.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvilin.food.R;
import com.welvilin.food.mvp.model.entity.OrderSection;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class OrderCategoryAdapter extends BaseSectionQuickAdapter<OrderSection, BaseViewHolder> {

    public OrderCategoryAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // Runs for each holder the base class creates, so every row is scaled before binding.
        AutoUtils.autoSize(view);
        return super.createBaseViewHolder(view);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, OrderSection item) {
        helper.setText(R.id.tv_name, item.mProduct.product_name)
                .setVisible(R.id.tv_info, false)
                .setText(R.id.tv_supplier, "getSupplier_name");
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderSection item) {
        // A food id of -2 marks a placeholder row
        if (item.t.food_id == -2) {
            helper.setVisible(R.id.iv_add, false)
                    .setVisible(R.id.tv_name, false)
                    .setVisible(R.id.tv_cout, false);
        } else {
            // Value and unit are joined with no space between them. tv_name and tv_cout are made
            // visible again because a holder last used for a placeholder row has them hidden.
            helper.setText(R.id.tv_name, item.t.food_name)
                    .setText(R.id.tv_cout, item.t.food_value + item.t.unit_name)
                    .setVisible(R.id.iv_add, false)
                    .setVisible(R.id.tv_name, true)
                    .setVisible(R.id.tv_cout, true);
        }
    }
}
