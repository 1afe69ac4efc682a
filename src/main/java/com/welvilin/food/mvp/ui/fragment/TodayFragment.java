/*
 * Shows the current user's orders for one day in a pull-to-refresh list and turns taps on rows and
 * row buttons into screen launches, local deletions or OrderEvent posts. getLoansByTime is the
 * single loading path: it runs on resume, on swipe and on the refresh events this fragment
 * subscribes to. Each time it refills mOrders in place, putting locally stored orders first for
 * restaurant users. The click handlers look rows up in mOrders by adapter position, so that list
 * must match what the adapter shows.
 */
package com.welvilin.food.mvp.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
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

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

/**
 * 今日账目
 */
public class TodayFragment extends SimpleFragment implements SwipeRefreshLayout.OnRefreshListener {

  @BindView(R.id.swipeLayout) SwipeRefreshLayout swipeLayout;
  @BindView(R.id.rv_list) RecyclerView rvList;

  private LoanLoader mLoanLoader;

  private PullToRefreshAdapter pullToRefreshAdapter;
  /**
   * Backing rows for the list: local records (restaurant role only) followed by server orders,
   * rebuilt on every load.
   */
  private ArrayList<Order> mOrders = new ArrayList<>();
  /**
   * Replaced by a fresh database query on each restaurant-role load, so it only holds the latest
   * snapshot.
   */
  private ArrayList<Order> mLocalOrders = new ArrayList<>();

  @Override protected int getLayoutId() {
    return R.layout.fragment_today_order;
  }

  @Override protected void initEventAndData() {
    mLoanLoader = new LoanLoader();
    swipeLayout.setOnRefreshListener(this);
    swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

    rvList.setLayoutManager(new LinearLayoutManager(mContext));
    DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
    itemDecoration.setDrawable(getResources().getDrawable(R.drawable.bg_decoration));
    rvList.addItemDecoration(itemDecoration);
    // The layout manager and divider are set before the adapter binds to rvList, so the first bind
    // already uses them.
    initAdapter();

    // Registered once per view and unregistered in onDestroyView; EventBus rejects a second
    // register of the same subscriber.
    EventBus.getDefault().register(this);
  }

  /**
   * Delivered on the main thread, so the reload it triggers can update views directly; any other
   * action is ignored here.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onOrderEvent(OrderEvent event) {
    switch (event.mAction) {
      case OrderEvent.ACTION_REFRESH://欠款结清
      case OrderEvent.ACTION_TODAY_REFRESH://重新欠款
        getLoansByTime();
        break;
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }

  private void initAdapter() {
    pullToRefreshAdapter = new PullToRefreshAdapter(mContext, mOrders, mUser);
    pullToRefreshAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
    pullToRefreshAdapter.bindToRecyclerView(rvList);
    pullToRefreshAdapter.setEmptyView(R.layout.layout_empty);
    pullToRefreshAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The order goes to the next screen through mACache under "cache_order", not in the
        // intent; status 0 opens the editable PlaceActivity, any other status opens
        // DetailActivity.
        Order order = mOrders.get(position);
        mACache.put("cache_order", order);
        if (order.status == 0) {
          Intent intent = new Intent(mContext, PlaceActivity.class);
          intent.putExtra("intent_type", "type_order");
          startActivity(intent);
        } else startActivity(new Intent(mContext, DetailActivity.class));
      }
    });

    pullToRefreshAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
      @Override public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        Order order = mOrders.get(position);
        if (order.status == 0) showDelDialog(position);
        // Returns false so the long press is not marked consumed.
        return false;
      }
    });

    pullToRefreshAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        Order order = mOrders.get(position);
        int id = view.getId();
        OrderEvent event = new OrderEvent();
        // Joins each product's loan_id with a trailing comma, e.g. loan ids 7 and 9 give "7,9,".
        StringBuilder loan_id = new StringBuilder();
        for (Order.Product product : order.detail) {
          loan_id.append(product.loan_id).append(",");
        }
        event.loan_id = loan_id.toString();
        switch (id) {
          case R.id.tv_del:
            if (order.status == 0) showDelDialog(position);
            break;
          case R.id.tv_share:
            event.mAction = OrderEvent.ACTION_SHARE;
            event.pact_number = order.pact_number;
            // create_at must be numeric text, or Long.parseLong throws before the event is posted.
            event.title = getString(R.string.wx_share_title, order.shop_name + DateFormatUtil.getMonthDay(Long.parseLong(order.create_at)));
            event.wxContent = CommonUtil.getWXContent(order);
            event.qqContent = CommonUtil.getShareContent(order);
            break;
          case R.id.tv_edit:
            if (order.status == 0) {
              mACache.put("cache_order", order);
              Intent intent = new Intent(mContext, PlaceActivity.class);
              intent.putExtra("intent_type", "type_order");
              startActivity(intent);
            }
            break;
          case R.id.tv_refuse:
            event.mAction = OrderEvent.ACTION_AUDIT_FAIL;
            event.pact_number = order.pact_number;
            break;
          case R.id.tv_agree:
            // The same button posts ACTION_AUDIT_SUC when status is 2 and ACTION_AGREE otherwise.
            event.mAction = (order.status == 2 ? OrderEvent.ACTION_AUDIT_SUC : OrderEvent.ACTION_AGREE);
            event.pact_number = order.pact_number;
            break;
        }
        // Posted after every child click; only the share, refuse and agree branches set an action
        // and pact number on it.
        EventBus.getDefault().post(event);
      }
    });
  }

  //增加订单汇总
  public void addFooter() {
    // The footer-count check makes repeated calls add at most one summary footer, so every load
    // may call this.
    if (pullToRefreshAdapter.getFooterLayoutCount() == 0) {
      View footer = LayoutInflater.from(mContext).inflate(R.layout.layout_order_footer, null);
      footer.findViewById(R.id.tv_summary).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Intent intent = new Intent(mContext, SummaryActivity.class);
          intent.putExtra("bundle_value", SummaryActivity.TYPE_TODAY);
          startActivity(intent);
        }
      });
      pullToRefreshAdapter.addFooterView(footer);
    }
  }

  private void showDelDialog(final int position) {
    final DoubleDialog dialog = new DoubleDialog(mContext, R.string.empty, R.string.order_del_info);
    dialog.setConfirmClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
        // Position is fixed when the dialog opens; the database row is removed by tableId first,
        // then the row, and notifyItemRemoved animates just that row.
        mDatabase.delOrder(mOrders.get(position).tableId);  // 数据清理
        mOrders.remove(position);  //订单清理
        pullToRefreshAdapter.notifyItemRemoved(position);
      }
    });
    dialog.show();
  }

  /******************************************
   * NetWork Method
   ******************************************/
  @Override
  public void onResume() {
    super.onResume();
    // Reloads each time the fragment comes back to the foreground, not only on first show.
    onRefresh();
  }

  @Override public void onRefresh() {
    // Load-more stays off while a fetch is running; both result callbacks turn it back on.
    pullToRefreshAdapter.setEnableLoadMore(false);
    getLoansByTime();
  }

  /**
   * 获取本日订单
   */
  public void getLoansByTime() {
    // Requests orders between DateFormatUtil.getDayStart(0) and getDayStart(1) for the user; the
    // callbacks below handle the outcome.
    mLoanLoader.getLoansByTime(mUser.getId(), DateFormatUtil.getDayStart(0), DateFormatUtil.getDayStart(1), "1")
        .subscribe(new Action1<ArrayList<Order>>() {
          @Override public void call(ArrayList<Order> orders) {
            mOrders.clear();
            // Local orders need initDetail before display, and they go in ahead of the server
            // orders.
            if (mUser.role == Constants.TYPE_RESTAURANT) { //该角色额外展示本地记录
              mLocalOrders = mDatabase.queryOrders(mUser.id);
              for (Order order : mLocalOrders) order.initDetail();
              mOrders.addAll(mLocalOrders);
            }
            mOrders.addAll(orders);
            // The footer is added only when the server returned orders; local records alone do not
            // add it.
            if (orders.size() > 0) addFooter();
            pullToRefreshAdapter.notifyDataSetChanged();
            swipeLayout.setRefreshing(false);
            pullToRefreshAdapter.setEnableLoadMore(true);
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            // On failure the shown rows are left unchanged; only the spinner and load-more state
            // are reset.
            CommonUtil.httpError(throwable);
            swipeLayout.setRefreshing(false);
            pullToRefreshAdapter.setEnableLoadMore(true);
          }
        });
  }
}
