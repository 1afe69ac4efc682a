/*
 * Reads an order from the "cache_order" entry, fills the header texts, colours the status, lists
 * the ordered items by category and inflates one row per history entry. getSections turns the
 * order's detail into a flat list of header and item sections for OrderCategoryAdapter.
 * getStatusText picks the status wording from status, show_color, supplier registration and the
 * user's role. The refill button writes the same order back to the entry before opening
 * PlaceActivity.
 */
package com.welvilin.food.mvp.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.business.loan.Order;
import com.welvilin.food.app.utils.DateFormatUtil;
import com.welvilin.food.mvp.model.entity.OrderSection;
import com.welvilin.food.mvp.ui.adapter.OrderCategoryAdapter;
import com.welvilin.food.mvp.ui.common.CommonUtil;

import java.util.ArrayList;

/**
 * One sent order (status other than 0) from the "cache_order" entry: number, shop, supplier,
 * status, the ordered items per category, its history and its remark or refusal reason. A
 * refused order (status 1) can be filled in again by the one who placed it.
 */
public class DetailActivity extends SimpleActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_shop)
    TextView tvShop;
    @BindView(R.id.tv_supplier)
    TextView tvSupplier;
    @BindView(R.id.tv_place)
    TextView tvPlace;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_remark)
    TextView tvRemark;
    @BindView(R.id.rv_content)
    RecyclerView rvContent;
    @BindView(R.id.ll_logs)
    LinearLayout llLogs;
    @BindView(R.id.tv_refill)
    TextView tvRefill;

    private Order mOrder;

    @Override
    protected int getLayout() {
        return R.layout.activity_detail;
    }

    @Override
    protected void initEventAndData() {
        // Without an order in the entry there is nothing to show, so the screen closes at once.
        mOrder = (Order) mACache.getAsObject("cache_order");
        if (mOrder == null) {
            finish();
            return;
        }
        // The detail list is built from products only when it is missing; an order without
        // products keeps an empty list, so getSections yields no sections.
        if (mOrder.detail == null) {
            mOrder.detail = new ArrayList<>();
            if (!CommonUtil.isEmpty(mOrder.products)) {
                mOrder.initDetail();
            }
        }

        tvStatus.setText(getStatusText());
        // Indexed by show_color: 0 and 1 gray, 2 blue, 3 red; a value outside 0 to 3 leaves the
        // layout's own colour.
        int[] colors = new int[]{R.color.text_gray, R.color.text_gray, R.color.text_blue,
                R.color.text_red};
        Resources res = getResources();
        if (mOrder.show_color >= 0 && mOrder.show_color < colors.length) {
            tvStatus.setTextColor(res.getColor(colors[mOrder.show_color]));
        }
        tvNumber.setText(getString(R.string.detail_number, text(mOrder.show_order_id)));
        tvShop.setText(getString(R.string.detail_shop, text(mOrder.shop_name)));
        tvSupplier.setText(getString(R.string.to_supplier, text(mOrder.supplier_name)));
        tvPlace.setText(getString(R.string.place_user, text(mOrder.c_user_name)));
        tvTime.setText(getString(R.string.order_time, getTime(mOrder.create_at)));
        if (!CommonUtil.isEmpty(mOrder.remark)) {
            // The same remark field reads as a refusal reason for status 1 and as a plain remark
            // otherwise; with no remark the view keeps its layout visibility.
            tvRemark.setText(getString(mOrder.status == 1 ? R.string.detail_reason
                    : R.string.detail_remark, mOrder.remark));
            tvRemark.setVisibility(View.VISIBLE);
        }

        rvContent.setLayoutManager(new LinearLayoutManager(mContext));
        rvContent.setAdapter(new OrderCategoryAdapter(R.layout.adapter_detail_food,
                R.layout.adapter_detail_head, getSections()));

        if (mOrder.logs != null && mOrder.logs.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (Order.Log log : mOrder.logs) {
                // Inflated with the container as parent but not attached, so the row gets its
                // layout parameters and addView attaches it once.
                View view = inflater.inflate(R.layout.adapter_detail_log, llLogs, false);
                ((TextView) view.findViewById(R.id.tv_time)).setText(getTime(log.create_at));
                ((TextView) view.findViewById(R.id.tv_content)).setText(text(log.remark));
                llLogs.addView(view);
            }
            llLogs.setVisibility(View.VISIBLE);
        }

        // Refill shows only for a refused order, and only for the user that isPlacer accepts.
        tvRefill.setVisibility(mOrder.status == 1 && isPlacer() ? View.VISIBLE : View.GONE);
    }

    /**
     * A header per category, then its items that carry an amount; categories without one are
     * left out, as in the order list.
     */
    private ArrayList<OrderSection> getSections() {
        ArrayList<OrderSection> sections = new ArrayList<>();
        for (Order.Product product : mOrder.detail) {
            ArrayList<OrderSection> foods = new ArrayList<>();
            for (Order.Product.Food food : product.getFoods()) {
                // An item counts when food_value is neither empty nor exactly the text "0"; the
                // check compares strings, so a value such as "0.0" still counts.
                if (!CommonUtil.isEmpty(food.food_value) && !"0".equals(food.food_value)) {
                    OrderSection section = new OrderSection(food);
                    section.mProduct = product;
                    foods.add(section);
                }
            }
            // The header is added only after its items are collected, so a category whose items
            // all lack an amount leaves no empty header.
            if (foods.size() > 0) {
                OrderSection head = new OrderSection(null);
                head.isHeader = true;
                head.mProduct = product;
                sections.add(head);
                sections.addAll(foods);
            }
        }
        return sections;
    }

    /**
     * The same texts as the order list (PullToRefreshAdapter) shows for each status.
     */
    private String getStatusText() {
        int status = mOrder.status;
        if (status == 1) {
            return getString(R.string.status_1);
        } else if (status == 2) {
            // For status 2, show_color 3 selects status_21 without a name; otherwise the auditor's
            // name fills status_2.
            return mOrder.show_color == 3 ? getString(R.string.status_21)
                    : getString(R.string.status_2, text(mOrder.aduitor_name));
        } else if (mOrder.supplier_is_register == 0) {
            // This check comes after statuses 1 and 2, so an unregistered supplier replaces the
            // text of status 3, 4 and every other status, but not of 1 or 2.
            return getString(R.string.no_register, text(mOrder.supplier_name));
        } else if (status == 3) {
            return mOrder.show_color == 3 ? getString(R.string.status_31)
                    : getString(R.string.status_3, text(mOrder.supplier_name));
        } else if (status == 4) {
            // A supplier sees status_41 for status 4; everyone else, including when no user is
            // logged in, sees the supplier's name.
            return mUser != null && mUser.role == Constants.TYPE_SUPPLIER ? getString(R.string.status_41)
                    : getString(R.string.status_4, text(mOrder.supplier_name));
        }
        int[] texts = new int[]{R.string.status_0, R.string.status_1, R.string.status_2,
                R.string.status_3, R.string.status_4, R.string.status_5, R.string.status_6,
                R.string.status_7};
        // Reached for status 0 and 5 to 7 with a registered supplier; a status outside 0 to 7
        // shows an empty text.
        return status >= 0 && status < texts.length ? getString(texts[status]) : "";
    }

    /**
     * Whether the logged-in user placed the order: by mobile, or by user id when the order
     * carries no mobile.
     */
    private boolean isPlacer() {
        // A supplier never counts as the placer, and neither does anyone when no user is logged
        // in.
        if (mUser == null || mUser.role == Constants.TYPE_SUPPLIER) {
            return false;
        }
        if (!CommonUtil.isEmpty(mOrder.c_user_mobile)) {
            return mOrder.c_user_mobile.equals(mUser.mobile);
        }
        // Without a mobile on the order, a u_id of 0 also counts as a match.
        return mOrder.u_id == 0 || mOrder.u_id == mUser.id;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * create_at is Unix seconds as digits; anything else is shown as it is.
     */
    private static String getTime(String seconds) {
        try {
            // Digits are parsed and formatted by DateFormatUtil; null or non-digit text throws
            // NumberFormatException and is shown as it is, with null as an empty text.
            return DateFormatUtil.getTime(Long.parseLong(seconds));
        } catch (NumberFormatException e) {
            return text(seconds);
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_refill})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_refill:
                // PlaceActivity reads the order back from the same entry and, for status 1,
                // sends it again as a re-edit of this order.
                mACache.put("cache_order", mOrder);
                Intent intent = new Intent(mContext, PlaceActivity.class);
                intent.putExtra("intent_type", "type_order");
                startActivity(intent);
                break;
        }
    }
}
