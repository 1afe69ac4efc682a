/*
 * Home screen fragment that builds a role-dependent shortcut grid, runs a banner pager, shows a
 * one-shot location city label and lists the user's latest messages. getUserMessage refills the
 * shared mMessageList in place; MessageAdapter, the row click listener and shopInvite all read
 * that same list. Tapping a message opens a DoubleDialog whose buttons call shopInvite or
 * updatePurchase with code 2 (agree) or 1 (ignore). mShopId and mShopName are captured at tap time
 * and read back only when an invitation acceptance succeeds. The loaders and mLocationClient are
 * created in initEventAndData, so later callbacks and onDestroyView depend on it having run first.
 */
package com.welvilin.food.mvp.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleFragment;
import com.welvilin.food.app.http.Fault;
import com.welvilin.food.app.http.business.base.Banner;
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.app.http.business.message.MessageInfo;
import com.welvilin.food.app.http.business.message.MessageLoader;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.model.message.RefreshEvent;
import com.welvilin.food.mvp.ui.activity.MessageActivity;
import com.welvilin.food.mvp.ui.activity.PlaceActivity;
import com.welvilin.food.mvp.ui.activity.PurchaseActivity;
import com.welvilin.food.mvp.ui.activity.ShopActivity;
import com.welvilin.food.mvp.ui.activity.WebActivity;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.dialog.DoubleDialog;
import com.welvilin.food.mvp.ui.widget.MyPagerGalleryView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class HomeFragment extends SimpleFragment {

    @BindView(R.id.rv_menu)
    RecyclerView rvMenu;

    /**
     * Backing list for GridAdapter, which receives this same instance, so initGridView's
     * clear-and-refill is what the grid displays.
     */
    private ArrayList<Menu> mMenus = new ArrayList<>();
    @BindView(R.id.auto_viewpager)
    MyPagerGalleryView autoViewpager;
    @BindView(R.id.ll_indication)
    LinearLayout llIndication;
    /**
     * Local drawable array handed to the pager with the image URLs; initGridView sets it before
     * the first pager start.
     */
    private int[] mBannerArray;
    private LoanLoader mLoanLoader;
    private ArrayList<Banner> mBanners;

    /**
     * Stays null until initPager fills it from the banner list, so the first pager start in
     * initEventAndData gets whatever value it holds then.
     */
    private String[] urlImageList;
    /**
     * Set true only after a successful message load and false on failure; onResume and
     * refreshMessage refetch only while it is false.
     */
    private boolean mGetMessageFlag = false;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.rv_container)
    RecyclerView rvContainer;
    @BindView(R.id.iv_right)
    ImageView ivRight;

    /**
     * Parallel to grid_text: index i pairs an icon with its label. initGridView loops over
     * grid_icon's length and hides supplier entries by index, so both arrays must keep the same
     * length and order.
     */
    private int[] grid_icon = {
            R.drawable.menu_place,
            R.drawable.menu_report,
            R.drawable.menu_cashier,
            R.drawable.menu_shop,
            R.drawable.menu_loan,
            R.drawable.menu_help};
    private int[] grid_text = {
            R.string.menu_place,
            R.string.menu_report,
            R.string.menu_cashier,
            R.string.menu_shop,
            R.string.menu_loan,
            R.string.menu_help};
    /**
     * Shared by MessageAdapter, the row click listener (lookup by position), getUserMessage
     * (cleared and refilled) and shopInvite (lookup by id).
     */
    private ArrayList<MessageInfo.Msg> mMessageList = new ArrayList<>();
    private MessageAdapter mMessageAdapter;
    private MessageLoader mMessageLoader;
    /**
     * Hold the shop from the most recently tapped invitation until shopInvite succeeds with code 2
     * and copies them into mUser.
     */
    private int mShopId = 0;
    private String mShopName = "";
    private DoubleDialog mDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    static final private int REQUEST_CODE_PICK_CITY = 0;

    @BindView(R.id.v_bar)
    View vBar;
    @Override
    protected void initEventAndData() {
        tvTitle.setText(R.string.app_name);
        // Fills mMenus and mBannerArray; the pager start further down reads mBannerArray.
        initGridView();
        // Four columns: the six non-supplier entries take two rows (4 + 2), and the three supplier
        // entries fit in one row.
        GridLayoutManager mgr = new GridLayoutManager(mContext,4);
        rvMenu.setLayoutManager(mgr);
        GridAdapter adapter = new GridAdapter();
        rvMenu.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Dispatch goes by the label resource rather than the position, because suppliers
                // get a shorter list; for a supplier, position 0 is the report entry labelled
                // menu_report_s.
                Menu menu = mMenus.get(position);
                // Built up front but used only by the web-page cases; the place and shop cases
                // start their own intents.
                Intent intent = new Intent(mContext, WebActivity.class);
                switch (menu.title) {
                    case R.string.menu_place: {
                        startActivity(new Intent(getActivity(), PurchaseActivity.class));
                        break;
                    }
                    case R.string.menu_report_s:
                    case R.string.menu_report: {
                        // The page address is the base constant with the user id appended; the
                        // title is passed as a resource id.
                        intent.putExtra("bundle_value", Constants.URL_REPORT + mUser.id);
                        intent.putExtra("bundle_title", R.string.menu_report);
                        startActivity(intent);
                        break;
                    }
                    case R.string.menu_cashier: {
                        intent.putExtra("bundle_value", Constants.URL_CASHIER + mUser.id);
                        intent.putExtra("bundle_title", R.string.menu_cashier);
                        startActivity(intent);
                        break;
                    }
                    case R.string.menu_shop: {
                        startActivity(new Intent(mContext, ShopActivity.class));
                        break;
                    }
                    case R.string.menu_loan: {
                        intent.putExtra("bundle_value", Constants.URL_LOAN + mUser.id);
                        intent.putExtra("bundle_title", R.string.menu_loan);
                        startActivity(intent);
                        break;
                    }
                    case R.string.menu_help: {
                        intent.putExtra("bundle_value", Constants.URL_HELP);
                        intent.putExtra("bundle_title", R.string.help_center);
                        startActivity(intent);
                        break;
                    }
                }
            }
        });
        rvContainer.setLayoutManager(new LinearLayoutManager(mContext));
        mMessageAdapter = new MessageAdapter();
        mMessageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mMessageList directly. The adapter shows at most five rows,
                // so only indices 0 to 4 are reachable.
                MessageInfo.Msg info = mMessageList.get(position);
                // A positive shop_id marks an invitation whatever its type, and it is routed as
                // TYPE_INVITE. Other rows open a dialog only when tagged TYPE_DEMO in
                // getUserMessage.
                if (info.shop_id > 0) {
                    mShopId = info.shop_id;
                    mShopName = info.shop_name;
                    showInvitationDialog(getString(R.string.home_invitation_1, info.inviter_name + info.inviter_mobile, info.shop_name), info.id, MessageInfo.Msg.TYPE_INVITE);
                } else if(info.type == MessageInfo.Msg.TYPE_DEMO){
                    showInvitationDialog(info.message, info.id, info.type);
                }
                if (info.is_read == 0) {
                }
            }
        });
        rvContainer.setAdapter(mMessageAdapter);
        rvContainer.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        // Both loaders must exist before getUserMessage below and before any click handler calls
        // them.
        mLoanLoader = new LoanLoader();
        mMessageLoader = new MessageLoader();

        getUserMessage();

        // Sizes the spacer view to the status bar height. The cast requires vBar's parent to be a
        // LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vBar.getLayoutParams();
        lp.height = CommonUtil.getStatusBarHeight(getActivity());
        vBar.setLayoutParams(lp);
        // Starts the pager with the current URL array; initPager restarts it once banners arrive.
        autoViewpager.start(getActivity(), urlImageList, mBannerArray,3000, llIndication, R.drawable.icon_indicator_s, R.drawable.icon_indicator_u, mBanners);
        initLocation();
    }

    /**
     * Suppliers skip indices 0, 2 and 3 (place, cashier, shop) and get index 1 relabelled as
     * menu_report_s, which leaves report, loan and help.
     */
    private  void initGridView() {
        mMenus.clear();
        for (int i=0; i < grid_icon.length; i++) {
            Menu menu = new Menu();
            menu.icon = grid_icon[i];
            menu.title = grid_text[i];
            if (mUser.getRole() == Constants.TYPE_SUPPLIER) {
                if (i == 0 || i == 2 || i == 3) {
                    continue;
                } else if (i == 1) {
                    menu.title = R.string.menu_report_s;
                }
            }
            mMenus.add(menu);
        }
        if (mUser.getRole() == Constants.TYPE_SUPPLIER) {
            mBannerArray = new int[]{R.drawable.bg_banner};
        } else {
            mBannerArray = new int[]{R.drawable.bg_banner};
        }
    }

    public void initPager(ArrayList<Banner> list){
        mBanners = list;
        // The list must be non-null. An empty list yields a zero-length array, so the pager is not
        // restarted and keeps its earlier content.
        urlImageList = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            urlImageList[i] = list.get(i).getBanner_pic();
        }
        if (urlImageList.length > 0) {
            autoViewpager.start(getActivity(), urlImageList, mBannerArray,3000, llIndication, R.drawable.icon_indicator_s, R.drawable.icon_indicator_u, list);
        }

        autoViewpager.setMyOnItemClickListener(new MyPagerGalleryView.MyOnItemClickListener() {
            @Override
            public void onItemClick(int curIndex) {
            }
        });
    }

    class Menu {
        int icon;
        int title;
    }

    class GridAdapter extends BaseQuickAdapter<Menu, BaseViewHolder> {

        public GridAdapter() {
            super(R.layout.grid_cell_home, mMenus);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            // Scales the inflated cell with AutoUtils before the holder wraps it.
            AutoUtils.autoSize(view);
            return super.createBaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, Menu menu) {
            helper.setText(R.id.tv_title, menu.title)
                    .setImageResource(R.id.iv_icon, menu.icon);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick({R.id.tv_city, R.id.iv_right, R.id.ll_top})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_city:
                // Re-runs the one-shot location request; the result arrives in the listener set in
                // initLocation.
                mLocationClient.startLocation();
                break;
            case R.id.iv_right:
                startActivity(new Intent(mContext, MessageActivity.class));
                break;
        }
    }
    @BindView(R.id.tv_city)
    TextView mTvCity;
    public AMapLocationClient mLocationClient;
    /**
     * With once-location enabled, each startLocation call produces a single result and then stops.
     */
    private void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(getActivity());
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //只定位一次
        option.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(option);
        //设置定位回调监听，用于接收异步返回的定位结果
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null result leaves the label unchanged; any non-success error code shows
                // location_fail instead of a city.
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        String city = aMapLocation.getCity();
                        String district = aMapLocation.getDistrict();
                        mTvCity.setText(city);
                    } else {
                        mTvCity.setText(R.string.location_fail);
                    }
                }
            }
        });
        mLocationClient.startLocation();
    }

    /**
     * Loads the shop's loans. An empty result opens PurchaseActivity; otherwise the list goes into
     * mACache under "cache_loan_list" instead of the intent, and PlaceActivity opens with
     * intent_type "type_shop". On error the progress dialog closes and only a Fault shows a toast.
     */
    public void getShopPurchase() {
        showProgressDialog();
        mLoanLoader.getModelDemos(mUser.getShop_id()).subscribe(new Action1<ArrayList<Loan>>() {
            @Override
            public void call(ArrayList<Loan> list) {
                dismissProgressDialog();
                if (list.size() == 0) {
                    startActivity(new Intent(getActivity(), PurchaseActivity.class));
                } else {
                    mACache.put("cache_loan_list", list);
                    Intent intent = new Intent(mContext, PlaceActivity.class);
                    intent.putExtra("intent_type", "type_shop");
                    startActivity(intent);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                if (throwable instanceof Fault) {
                    Fault fault = (Fault)throwable;
                    ToastUtil.shortShow(fault.getMessage());
                }
            }
        });
    }

    // Each view starts its own client in initLocation.
    @Override
    public void onDestroyView() {
        // Releases the client built by initLocation, so initLocation must have run for this view.
        mLocationClient.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume until one load has succeeded.
        if (!mGetMessageFlag) {
            getUserMessage();
        }
    }

    public void refreshMessage() {
        if (!mGetMessageFlag) {
            getUserMessage();
        }
    }

    private void getUserMessage() {
        mMessageLoader.getUserMessage(mUser.id).subscribe(new Action1<MessageInfo>() {
            @Override
            public void call(MessageInfo info) {
                // Rebuilds the list in place so the adapter, which holds this same instance, sees
                // the change. The order is invitations, then demo messages, then push messages;
                // the sort below then reorders them.
                mMessageList.clear();
                mMessageList.addAll(info.invite_msg);
                for (MessageInfo.Msg msg : info.demo_message) {
                    // Overwrites each demo message's type so the click listener routes it to the
                    // demo dialog.
                    msg.type = MessageInfo.Msg.TYPE_DEMO;
                }
                mMessageList.addAll(info.demo_message);
                mMessageList.addAll(info.push_msg);
                // Sorts by create_at descending: o2 is compared with o1, so when o1 is older the
                // result is positive and o1 moves after o2, putting the newest first.
                Collections.sort(mMessageList, new Comparator<MessageInfo.Msg>() {
                    @Override
                    public int compare(MessageInfo.Msg o1, MessageInfo.Msg o2) {
                        return o2.create_at.compareTo(o1.create_at);
                    }
                });
                // Caches the merged, sorted list under "message_list".
                mACache.put("message_list", mMessageList);
                mMessageAdapter.notifyDataSetChanged();
                mGetMessageFlag = true;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mGetMessageFlag = false;
            }
        });
    }

    private void readMessage(int message_id, String type) {
        showProgressDialog();
        mMessageLoader.readMessage(message_id, type).subscribe(new Action1<String>() {
            @Override
            public void call(String str) {
                dismissProgressDialog();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                CommonUtil.httpError(throwable);
            }
        });
    }

    /**
     * Code 2 accepts and code 1 ignores, as wired in showInvitationDialog. On success with code 2,
     * if messageId is still in the list, the user takes the shop stored in mShopId and mShopName,
     * is saved to mDatabase, and a REFRESH_SHOP event is posted. The loop stops at the first
     * matching id.
     */
    private void shopInvite(final int messageId, final int type) {
        showProgressDialog();
        mMessageLoader.shopInvite(messageId, type).subscribe(new Action1<String>() {
            @Override
            public void call(String str) {
                dismissProgressDialog();
                for (MessageInfo.Msg msg : mMessageList) {
                    if (msg.id == messageId) {
                        if (type == 2) {
                            mUser.shop_id = mShopId;
                            mUser.shop_name = mShopName;
                            mDatabase.updateUser(mUser);
                            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_SHOP));
                        }
                        break;
                    }
                }
                mMessageAdapter.notifyDataSetChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                CommonUtil.httpError(throwable);
            }
        });
    }

    /**
     * Sends the agree (2) or ignore (1) choice for a demo message. Success only closes the
     * progress dialog; errors go to CommonUtil.httpError.
     */
    private void updatePurchase(final int messageId, final int type) {
        showProgressDialog();
        mMessageLoader.updatePurchase(messageId, type).subscribe(new Action1<String>() {
            @Override
            public void call(String str) {
                dismissProgressDialog();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                CommonUtil.httpError(throwable);
            }
        });
    }

    class MessageAdapter extends BaseQuickAdapter<MessageInfo.Msg, BaseViewHolder> {

        public MessageAdapter() {
            super(R.layout.item_message, mMessageList);
        }

        // Only the newest five messages are shown on the home page
        @Override
        public int getItemCount() {
            // Caps the row count, not the list: with eight messages this returns 5, while all
            // eight remain in mMessageList.
            return mMessageList.size() <= 5 ? super.getItemCount() : 5;
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageInfo.Msg item) {
            // Uses the same shop_id test as the click listener, so invitation rows render from the
            // template with inviter name and mobile joined.
            if (item.shop_id > 0) {
                helper.setText(R.id.tv_content, getString(R.string.home_invitation, item.inviter_name + item.inviter_mobile, item.shop_name));
            } else {
                helper.setText(R.id.tv_content, item.message);
            }
        }
    }

    private void showInvitationDialog(String message, final int messageId, final int type) {
        // Empty title. The positive label is agree_add for invitations and agree for demo
        // messages; the negative label is always ignore.
        mDialog = new DoubleDialog(mContext, "", message, R.string.ignore, type == MessageInfo.Msg.TYPE_INVITE ? R.string.agree_add : R.string.agree);
        mDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (type == MessageInfo.Msg.TYPE_INVITE) {
                    // Confirm sends code 2; cancel below sends code 1. Types other than invite and
                    // demo only close the dialog.
                    shopInvite(messageId, 2);
                } else if (type == MessageInfo.Msg.TYPE_DEMO) {
                    updatePurchase(messageId, 2);
                }
            }
        });
        mDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (type == MessageInfo.Msg.TYPE_INVITE) {
                    shopInvite(messageId, 1);
                } else if (type == MessageInfo.Msg.TYPE_DEMO) {
                    updatePurchase(messageId, 1);
                }
            }
        });
        // Any exception from show is swallowed, so the dialog just does not appear.
        try {
            mDialog.show();
        } catch (Exception e) {}
    }
}
