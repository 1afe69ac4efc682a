/*
 * Lists a user's orders for a chosen past range (yesterday, the day before, this week or this
 * month) and sends actions on those orders to other screens or out over EventBus. initEventAndData
 * builds the list, then fakes a click on the yesterday tab, so onViewClicked selects it and calls
 * getLoansByTime, which refills mOrders and refreshes the adapter. The selected state of the four
 * tab views is the only record of the current range, and onOrderEvent and the footer's summary
 * button both read it back. mOrders is shared by the adapter, the click handlers and the delete
 * dialog, so adapter positions index straight into it. The fragment joins EventBus after the first
 * load starts and leaves it in onDestroyView.
 */
package com.welvilin.food.mvp.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welvilin.food.R;
import com.welvilin.food.app.base.SimpleFragment;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.app.http.business.loan.Order;
import com.welvilin.food.app.utils.DateFormatUtil;
import com.welvilin.food.mvp.model.message.OrderEvent;
import com.welvilin.food.mvp.ui.activity.DetailActivity;
import com.welvilin.food.mvp.ui.activity.PlaceActivity;
import com.welvilin.food.mvp.ui.activity.SummaryActivity;
import com.welvilin.food.mvp.ui.adapter.PullToRefreshAdapter;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.dialog.DoubleDialog;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

/**
 * 历史账单
 */
public class HistoryFragment extends SimpleFragment {

    @BindView(R.id.tv_yesterday)
    TextView tvYesterday;
    @BindView(R.id.tv_before_yesterday)
    TextView tvBeforeYesterday;
    @BindView(R.id.tv_week)
    TextView tvWeek;
    @BindView(R.id.tv_month)
    TextView tvMonth;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.ll_top)
    AutoLinearLayout llTop;

    /**
     * Created in initEventAndData, before the first call to getLoansByTime needs it.
     */
    private LoanLoader mLoanLoader;
    private PullToRefreshAdapter pullToRefreshAdapter;
    /**
     * The adapter is built from this list and told about each change, so getLoansByTime clears and
     * refills it rather than assigning a new list.
     */
    private ArrayList<Order> mOrders = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history_order;
    }

    @Override
    protected void initEventAndData() {
        mLoanLoader = new LoanLoader();
        rvList.setLayoutManager(new LinearLayoutManager(mContext));
        initAdapter();
        // performClick runs the ButterKnife click binding. No tab is selected yet, so
        // onViewClicked gets past its guard and loads yesterday's range.
        tvYesterday.performClick(); //相应用户点击事件
        // Registered only after the first load has started, so events posted before this point
        // never reach onOrderEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Only ACTION_REFRESH is handled. It reloads the range of whichever tab is selected, using the
     * same date pairs as onViewClicked. If no tab is selected, both bounds stay empty strings and
     * are still sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderEvent(OrderEvent event) {
        switch (event.mAction) {
            case OrderEvent.ACTION_REFRESH: // reload the currently selected time range
                String startTime = "";
                String endTime = "";
                if (tvYesterday.isSelected()) {
                    startTime = DateFormatUtil.getDayStart(-1);
                    endTime = DateFormatUtil.getDayStart(0);
                } else if (tvBeforeYesterday.isSelected()) {
                    startTime = DateFormatUtil.getDayStart(-2);
                    endTime = DateFormatUtil.getDayStart(-1);
                } else if (tvWeek.isSelected()) {
                    startTime = DateFormatUtil.getWeekDayStart();
                    endTime = DateFormatUtil.getWeekDayEnd();
                } else if (tvMonth.isSelected()) {
                    startTime = DateFormatUtil.getMonthStart();
                    endTime = DateFormatUtil.getMonthEnd();
                }
                getLoansByTime(startTime, endTime);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initEventAndData. Without it the bus would keep calling
        // onOrderEvent after the bound views are gone.
        EventBus.getDefault().unregister(this);
    }

    private void initAdapter() {
        // mContext and mUser come from SimpleFragment. The adapter receives mOrders itself, not a
        // copy.
        pullToRefreshAdapter = new PullToRefreshAdapter(mContext, mOrders, mUser);
        pullToRefreshAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_RIGHT);
        pullToRefreshAdapter.bindToRecyclerView(rvList);
        // Shown in place of rows whenever mOrders is empty, for example after a range with no
        // orders.
        pullToRefreshAdapter.setEmptyView(R.layout.layout_empty);
        DividerItemDecoration decoration = new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.bg_decoration));
        rvList.addItemDecoration(decoration);
        pullToRefreshAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Orders with status 0 open nothing here; they are handled by the edit and delete
                // buttons instead. Other orders reach DetailActivity through the "cache_order"
                // cache entry, not through Intent extras.
                Order order = mOrders.get(position);
                if (order.status != 0) {
                    mACache.put("cache_order", order);
                    startActivity(new Intent(mContext, DetailActivity.class));
                }
            }
        });
        pullToRefreshAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final Order order = mOrders.get(position);
                int id = view.getId();
                OrderEvent event = new OrderEvent();
                // Joins the loan ids of every product with a trailing comma, so products 5 and 7
                // give "5,7,". An order with no products gives an empty string.
                StringBuilder loan_id = new StringBuilder();
                for (Order.Product product : order.detail) {
                    loan_id.append(product.loan_id).append(",");
                }
                event.loan_id = loan_id.toString();
                switch (id) {
                    case R.id.tv_share:     //分享
                        event.mAction = OrderEvent.ACTION_SHARE;
                        event.pact_number = order.pact_number;
                        // create_at must hold a number as text. Any other value makes
                        // Long.parseLong throw NumberFormatException before the event is posted.
                        event.title = getString(R.string.wx_share_title, order.shop_name + DateFormatUtil.getMonthDay(Long.parseLong(order.create_at)));
                        event.wxContent = CommonUtil.getWXContent(order);
                        event.qqContent = CommonUtil.getShareContent(order);
                        break;
                    case R.id.tv_refuse:    //店铺拒绝
                        event.mAction = OrderEvent.ACTION_AUDIT_FAIL;
                        event.pact_number = order.pact_number;
                        break;
                    case R.id.tv_edit: //编辑订单
                        // Editing is offered only for status 0. PlaceActivity is opened with the
                        // "type_order" marker and picks up the order from the same cache key as
                        // DetailActivity.
                        if (order.status == 0) {
                            mACache.put("cache_order", order);
                            Intent intent = new Intent(mContext, PlaceActivity.class);
                            intent.putExtra("intent_type", "type_order");
                            startActivity(intent);
                        }
                        break;
                    case R.id.tv_del: //删除订单
                        // Deletion is likewise limited to status 0 and waits for the user to
                        // confirm in showDelDialog.
                        if (order.status == 0) {
                            showDelDialog(position);
                        }
                        break;
                    case R.id.tv_agree: //店铺申请订单
                        // Status 2 turns the agree button into an audit-success action. Every
                        // other status posts a plain agree.
                        event.mAction = order.status == 2 ? OrderEvent.ACTION_AUDIT_SUC : OrderEvent.ACTION_AGREE;
                        event.pact_number = order.pact_number;
                        break;
                }
                // Posted for every child click, including edit and delete, where mAction keeps
                // whatever default OrderEvent gives it.
                EventBus.getDefault().post(event);
            }
        });
        View footerView = LayoutInflater.from(mContext).inflate(R.layout.layout_order_footer, null);
        // Translates the selected tab into a SummaryActivity type. Yesterday is the fallback when
        // no tab is selected.
        footerView.findViewById(R.id.tv_summary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SummaryActivity.class);
                int type = SummaryActivity.TYPE_YESTERYDAY;
                if (tvYesterday.isSelected()) {
                    type = SummaryActivity.TYPE_YESTERYDAY;
                } else if (tvBeforeYesterday.isSelected()) {
                    type = SummaryActivity.TYPE_BEFORE_YESTERYDAY;
                } else if (tvWeek.isSelected()) {
                    type = SummaryActivity.TYPE_WEEK;
                } else if (tvMonth.isSelected()) {
                    type = SummaryActivity.TYPE_MONTH;
                }
                intent.putExtra("bundle_value", type);
                startActivity(intent);
            }
        });
        // The footer is added once, here, so it stays below the rows across every reload.
        pullToRefreshAdapter.addFooterView(footerView);
    }

    /**
     * position is captured when the dialog is built and read only once the user confirms.
     */
    private void showDelDialog(final int position) {
        final DoubleDialog dialog = new DoubleDialog(mContext, R.string.empty, R.string.order_del_info);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The row is deleted from the local database by tableId, then from mOrders.
                // notifyItemRemoved then removes just that one row instead of redrawing the whole
                // list.
                mDatabase.delOrder(mOrders.get(position).tableId);
                mOrders.remove(position);
                pullToRefreshAdapter.notifyItemRemoved(position);
            }
        });
        dialog.show();
    }


    @OnClick({R.id.tv_yesterday, R.id.tv_before_yesterday, R.id.tv_week, R.id.tv_month})
    public void onViewClicked(View view) {
        // Clicking the tab that is already selected does nothing, so it never starts a second
        // identical request. Otherwise all four tabs are cleared and one is reselected, which
        // keeps exactly one selected.
        if (!view.isSelected()) {
            tvYesterday.setSelected(false);
            tvBeforeYesterday.setSelected(false);
            tvWeek.setSelected(false);
            tvMonth.setSelected(false);
            String startTime = "";
            String endTime = "";
            switch (view.getId()) {
                case R.id.tv_yesterday:
                    tvYesterday.setSelected(true);
                    startTime = DateFormatUtil.getDayStart(-1);
                    endTime = DateFormatUtil.getDayStart(0);
                    break;
                case R.id.tv_before_yesterday:
                    tvBeforeYesterday.setSelected(true);
                    startTime = DateFormatUtil.getDayStart(-2);
                    endTime = DateFormatUtil.getDayStart(-1);
                    break;
                case R.id.tv_week:
                    tvWeek.setSelected(true);
                    startTime = DateFormatUtil.getWeekDayStart();
                    endTime = DateFormatUtil.getWeekDayEnd();
                    break;
                case R.id.tv_month:
                    tvMonth.setSelected(true);
                    startTime = DateFormatUtil.getMonthStart();
                    endTime = DateFormatUtil.getMonthEnd();
                    break;
            }
            getLoansByTime(startTime, endTime);
        }
    }


    public void getLoansByTime(String startTime, String endTime) {
        // Both callbacks below dismiss this dialog, so it closes whether the request succeeds or
        // fails.
        showProgressDialog();
        mLoanLoader.getLoansByTime(mUser.getId(), startTime, endTime, "1").
                subscribe(new Action1<ArrayList<Order>>() {
                    @Override
                    public void call(ArrayList<Order> orders) {
                        dismissProgressDialog();
                        // Refilled in place so the adapter's list stays the same object. The
                        // footer summary and onOrderEvent rely on these rows matching the selected
                        // tab.
                        mOrders.clear();
                        mOrders.addAll(orders);
                        pullToRefreshAdapter.notifyDataSetChanged();
                        // Load-more is re-enabled after both success and failure.
                        pullToRefreshAdapter.setEnableLoadMore(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                        // On failure mOrders is left as it was, so the previous range's rows stay
                        // on screen under the newly selected tab.
                        CommonUtil.httpError(throwable);
                        pullToRefreshAdapter.setEnableLoadMore(true);
                    }
                });
    }
}
