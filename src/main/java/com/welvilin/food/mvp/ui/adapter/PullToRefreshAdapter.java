/*
 * Binds each Order into an order row. convert fills the text fields, then setStatus picks the
 * status text and which action and remark views show, then the status color is taken from
 * show_color, and finally one detail row is inflated per product. The status wording depends on
 * the order's status code, its show_color and whether its supplier is registered, and also on the
 * role and mobile of the User passed in. The action views only get click listeners registered
 * here; reacting to them is up to whoever listens on the adapter.
 */
package com.welvilin.food.mvp.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvilin.food.R;
import com.welvilin.food.app.App;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.http.business.loan.Order;
import com.welvilin.food.app.utils.DateFormatUtil;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class PullToRefreshAdapter extends BaseQuickAdapter<Order, BaseViewHolder> {

    private User mUser;
    private Context mContext;
    /**
     * Indexed directly by status, so codes 0 to 7 have an entry. setStatus falls back to this
     * array for status 1 and for codes without their own branch, and a code above 7 would throw
     * ArrayIndexOutOfBoundsException.
     */
    private int[] mStatusArray = new int[]{R.string.status_0,R.string.status_1, R.string.status_2, R.string.status_3,
            R.string.status_4, R.string.status_5, R.string.status_6, R.string.status_7};
    private int[] mTextColor;

    public PullToRefreshAdapter(Context context, ArrayList<Order> data, User user) {
        super(R.layout.adapter_order,data);
        mContext = context;
        // Indexed by show_color. Slot 0 is never assigned and stays 0, so show_color 0 yields
        // color value 0, and any show_color outside 0 to 3 throws.
        mTextColor = new int[4];
        Resources res =  App.getInstance().getResources();
        mTextColor[1] = res.getColor(R.color.text_gray);
        mTextColor[2] = res.getColor(R.color.text_blue);
        mTextColor[3] = res.getColor(R.color.text_red);
        mUser = user;
    }

    @Override
    protected void convert(BaseViewHolder helper, Order item) {
        // create_at must parse as a long, or Long.parseLong throws NumberFormatException and the
        // bind fails.
        helper.setText(R.id.tv_number,item.show_order_id)
                .setText(R.id.tv_shop,item.shop_name)
                .setText(R.id.tv_place,mContext.getString(R.string.place_user,item.c_user_name))
                .setText(R.id.tv_time,mContext.getString(R.string.order_time,
                        DateFormatUtil.getTime(Long.parseLong(item.create_at))))
                .setText(R.id.tv_remark,item.remark)
                .setVisible(R.id.tv_remark, !CommonUtil.isEmpty(item.remark))
                .setVisible(R.id.tv_reason, !CommonUtil.isEmpty(item.remark));
        // Runs after the text bindings, so its visibility choices for tv_remark and tv_reason
        // replace the ones set just above.
        setStatus(helper, item.status, item);

        helper.setTextColor(R.id.tv_status,mTextColor[item.show_color]);

        helper.addOnClickListener(R.id.tv_share)
                .addOnClickListener(R.id.tv_agree)
                .addOnClickListener(R.id.tv_refuse)
                .addOnClickListener(R.id.tv_del)
                .addOnClickListener(R.id.tv_edit);
        // Rows are recycled, so product rows added for a previous order are cleared first; without
        // this they would pile up on each rebind.
        final ViewGroup ll = helper.getView(R.id.rl_content);
        ll.removeAllViews();
        for (Order.Product product : item.detail) {
            addContentView(mContext, product, ll);
        }
    }
    /**
     * Adds one category/content row for a product and skips products whose content is empty, so an
     * order can show fewer rows than it has products.
     */
    private void addContentView(Context context, Order.Product product, ViewGroup parent) {
        String detail = product.getContent();
        if (!CommonUtil.isEmpty(detail)) {
            // Inflated without a parent, so the row's root layout attributes are not applied;
            // addView then gives it the container's default params.
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_order_detail, null);
            TextView tvCategory = (TextView) view.findViewById(R.id.tv_cateogry);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvCategory.setText(product.product_name);
            tvContent.setText(product.getContent());
            parent.addView(view);
        }
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // Scales the inflated row's dimensions through the auto-layout helper before the base
        // class builds the holder, so sizing happens once per created row rather than on each
        // bind.
        AutoUtils.autoSize(view);
        return super.createBaseViewHolder(view);
    }

    /**
     * Resets the per-status views on every bind, since a recycled holder still carries the
     * previous order's state: agree and refuse start hidden, and edit and delete show only for
     * status 0.
     */
    private void setStatus(BaseViewHolder holder, int status, Order item) {
        holder.setVisible(R.id.tv_agree, false).setVisible(R.id.tv_refuse, false)
                .setVisible(R.id.tv_edit, status == 0).setVisible(R.id.tv_del, status == 0);

        if (status == 1) {
            holder.setText(R.id.tv_status, mStatusArray[status]);
        } else if (status == 2) {
            if (item.show_color == 3) {
                holder.setText(R.id.tv_status, R.string.status_21);
                holder.setVisible(R.id.tv_agree, true).setVisible(R.id.tv_refuse, true);
            }else {
                holder.setText(R.id.tv_status, mContext.getString(R.string.status_2, item.aduitor_name));
            }
        } else {
            // For any status other than 1 and 2, an unregistered supplier takes priority over the
            // status-specific wording. For example, status 4 with supplier_is_register 0 shows
            // no_register with the supplier name, not status_41.
            if (item.supplier_is_register == 0) {
                holder.setText(R.id.tv_status, mContext.getString(R.string.no_register, item.supplier_name));
            } else if (status == 3) {
                if (item.show_color == 3){
                    holder.setText(R.id.tv_status, R.string.status_31);
                    holder.setVisible(R.id.tv_agree, true).setVisible(R.id.tv_refuse, false);
                }else {
                    holder.setText(R.id.tv_status, mContext.getString(R.string.status_3,item.supplier_name));
                }

            } else if (status == 4) {
                // At status 4 the text depends on the viewing user's role: a supplier sees
                // status_41, everyone else sees status_4 with the supplier name.
                if (mUser.role == Constants.TYPE_SUPPLIER) {
                    holder.setText(R.id.tv_status, R.string.status_41);
                } else {
                    holder.setText(R.id.tv_status, mContext.getString(R.string.status_4, item.supplier_name));
                }
            } else {
                // Reached for the remaining codes with a registered supplier, such as 0 or 5 to 7.
                holder.setText(R.id.tv_status, mStatusArray[status]);
            }
        }

        // Share and the register-dependent remark rule apply only at status 3 when show_color is
        // not 3; tv_unregister is hidden in every case. Example: status 3, show_color 2, shareFlag
        // true, supplier_is_register 0 and remark "x" give share shown with remark and reason
        // hidden. The same order with supplier_is_register 1 hides share and shows both.
        if (status == 3 && item.show_color != 3){
            if (item.shareFlag(mUser.mobile)) {
                holder.setVisible(R.id.tv_share, item.supplier_is_register==0)
                        .setVisible(R.id.tv_unregister,false)
                        .setVisible(R.id.tv_remark, !CommonUtil.isEmpty(item.remark)&&item.supplier_is_register!=0)
                        .setVisible(R.id.tv_reason, (CommonUtil.isEmpty(item.remark) || item.supplier_is_register == 0)?false:true);
            } else {
                holder.setVisible(R.id.tv_share, false)
                        .setVisible(R.id.tv_unregister,false)
                        .setVisible(R.id.tv_remark, !CommonUtil.isEmpty(item.remark))
                        .setVisible(R.id.tv_reason, CommonUtil.isEmpty(item.remark)?false:true);
            }
        }else {
            // In every other case share is hidden, and remark and reason follow only whether the
            // remark is non-empty.
            holder.setVisible(R.id.tv_share, false)
                    .setVisible(R.id.tv_unregister,false)
                    .setVisible(R.id.tv_remark, !CommonUtil.isEmpty(item.remark))
                    .setVisible(R.id.tv_reason, CommonUtil.isEmpty(item.remark)?false:true);
        }


    }
}
