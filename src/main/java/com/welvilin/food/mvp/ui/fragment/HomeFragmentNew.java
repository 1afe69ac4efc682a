/*
 * Builds the home screen: a role-filtered menu grid, a banner pager, a city label from a one-shot
 * location fix, and a short list of the user's messages. initEventAndData sets these up in a fixed
 * order. The menu list and banner drawables come first because the grid adapter and the first
 * pager start read them. The loaders must exist before the first message fetch. The fetch merges
 * three message groups into mMessageList, which the adapter shares, and sorts them. Tapping a
 * message opens a dialog whose buttons send either an accept code (2) or an ignore code (1)
 * through shopInvite or updatePurchase. Accepting a shop invite moves the user into the shop
 * remembered in mShopId and mShopName.
 */
package com.welvilin.food.mvp.ui.fragment;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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

public class HomeFragmentNew extends SimpleFragment {

    /**
     * Created in initLocation. The city tap restarts it, and onDestroyView releases it, so both of
     * those need initLocation to have run first.
     */
    public AMapLocationClient mLocationClient;
    @BindView(R.id.scrolling_img_toolbar)
    Toolbar scrollingImgToolbar;
    @BindView(R.id.scrolling_img_coll_layout)
    CollapsingToolbarLayout scrollingImgCollLayout;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.scrolling_img_app_bar)
    AppBarLayout scrollingImgAppBar;
    @BindView(R.id.rv_menu)
    RecyclerView rvMenu;

    @BindView(R.id.v_bar)
    View vBar;
    @BindView(R.id.auto_viewpager)
    MyPagerGalleryView autoViewpager;
    @BindView(R.id.ll_indication)
    LinearLayout llIndication;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.rv_container)
    RecyclerView rvContainer;
    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.scrolling_img_coor)
    CoordinatorLayout scrollingImgCoor;
    private static final int REQUEST_CODE_PICK_CITY = 0;

    /**
     * Local banner drawables, set by initGridView to one image. The pager shows them on its first
     * start, and initPager passes them again when it restarts with remote images.
     */
    private int[] mBannerArray;

    /**
     * Shared by reference with GridAdapter. The grid click handler indexes it by position, so it
     * must hold exactly the items shown.
     */
    private ArrayList<Menu> mMenus = new ArrayList<>();
    private MessageAdapter mMessageAdapter;
    private ArrayList<Banner> mBanners;
    /**
     * Becomes true only after a successful message fetch. While it is true, onResume and
     * refreshMessage skip fetching. A failed fetch sets it back to false so the next resume
     * retries.
     */
    private boolean mGetMessageFlag = false;
    private LoanLoader mLoanLoader;
    private MessageLoader mMessageLoader;
    /**
     * Holds the latest dialog; both button listeners dismiss it through this field.
     */
    private DoubleDialog mDialog;

    /**
     * Paired by index with grid_text. initGridView loops over grid_icon's length, so grid_text
     * must be at least as long.
     */
    private int[] grid_icon = new int[]{
        R.drawable.menu_place,
        R.drawable.menu_report,
        R.drawable.menu_cashier,
        R.drawable.menu_shop,
        R.drawable.menu_loan,
        R.drawable.menu_help,
    };

    private int[] grid_text = new int[]{
        R.string.menu_place,
        R.string.menu_report,
        R.string.menu_cashier,
        R.string.menu_shop,
        R.string.menu_loan,
        R.string.menu_help,
    };
    /**
     * The backing list of MessageAdapter. getUserMessage clears and refills this same instance
     * rather than replacing it, so the adapter keeps seeing it.
     */
    private ArrayList<MessageInfo.Msg> mMessageList = new ArrayList<>();
    /**
     * Copied from the tapped invitation and read back only when shopInvite succeeds with the
     * accept code. Each new invitation tap overwrites them.
     */
    private int mShopId = 0;
    private String mShopName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_new;
    }

    @Override
    protected void initEventAndData() {
        tvTitle.setText(R.string.app_name);
        // Must come before addHead and autoViewpager.start: the grid adapter wraps mMenus, and the
        // pager reads mBannerArray.
        initGridView();

        rvContainer.setLayoutManager(new LinearLayoutManager(mContext));
        mMessageAdapter = new MessageAdapter();
        mMessageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter shows the first entries of this same list, so the click position
                // indexes it directly.
                MessageInfo.Msg info = mMessageList.get(position);
                // A positive shop_id is treated as a shop invitation, even when the message's type
                // is the demo type. Otherwise only TYPE_DEMO opens a dialog, and other types do
                // nothing.
                if (info.shop_id > 0) {
                    mShopId = info.shop_id;
                    mShopName = info.shop_name;
                    showInvitationDialog(getString(R.string.home_invitation_1,
                        info.inviter_name + info.inviter_mobile, info.shop_name),
                        info.id, MessageInfo.Msg.TYPE_INVITE);

                } else if (info.type == MessageInfo.Msg.TYPE_DEMO) {
                    showInvitationDialog(info.message, info.id, info.type);
                }

                if (info.is_read == 0) {
                }
            }
        });
        // Sets up the menu grid in rvMenu; the message list itself is attached on the next line.
        addHead();
        rvContainer.setAdapter(mMessageAdapter);
        rvContainer.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        mLoanLoader = new LoanLoader();
        // Both loaders must exist before getUserMessage subscribes on the next line.
        mMessageLoader = new MessageLoader();
        getUserMessage();
        // Push the content below the status bar
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vBar.getLayoutParams();
        lp.height = CommonUtil.getStatusBarHeight(getActivity());
        vBar.setLayoutParams(lp);
        // Started with no URL list and no banner data, so only mBannerArray is shown until
        // initPager restarts the pager with remote images.
        autoViewpager.start(getActivity(), null, mBannerArray, 3000, llIndication,
            R.drawable.icon_indicator_s, R.drawable.icon_indicator_u, null);

        // Runs last and immediately starts a location request.
        initLocation();

    }

    private void addHead() {

        // Four columns. The full six-item menu fills two rows (4 + 2), and the supplier's reduced
        // three-item menu fills one row.
        GridLayoutManager mgr = new GridLayoutManager(mContext, 4);
        rvMenu.setLayoutManager(mgr);
        GridAdapter adapter = new GridAdapter();
        rvMenu.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Dispatches on the title string resource rather than the position, so it still
                // works after role filtering removes items.
                Menu menu = mMenus.get(position);
                Intent intent = new Intent(mContext, WebActivity.class);
                switch (menu.title) {
                    case R.string.menu_cashier:

                        // Web pages receive a URL in bundle_value and a string resource id, not
                        // text, in bundle_title. Here the user id is appended to the cashier URL.
                        intent.putExtra("bundle_value", Constants.URL_CASHIER + mUser
                            .id);
                        intent.putExtra("bundle_title", R.string.menu_cashier);
                        startActivity(intent);
                        break;

                    case R.string.menu_loan:
                        intent.putExtra("bundle_value", Constants.URL_LOAN + mUser
                            .id);
                        intent.putExtra("bundle_title", R.string.menu_loan);
                        startActivity(intent);
                        break;

                    case R.string.menu_shop:
                        startActivity(new Intent(mContext, ShopActivity.class));
                        break;

                    case R.string.menu_report:
                    // The supplier's renamed report entry shares this branch, so both roles open
                    // the same report URL and title.
                    case R.string.menu_report_s:
                        intent.putExtra("bundle_value", Constants.URL_REPORT + mUser
                            .id);
                        intent.putExtra("bundle_title", R.string.menu_report);
                        startActivity(intent);
                        break;

                    // Opens PurchaseActivity directly, without the shop lookup in getShopPurchase.
                    case R.string.menu_place:
                        startActivity(new Intent(getActivity(), PurchaseActivity.class));
                        break;

                    case R.string.menu_help:
                        // The help URL is the only web entry sent without the user id.
                        intent.putExtra("bundle_value", Constants.URL_HELP);
                        intent.putExtra("bundle_title", R.string.help_center);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    private void initGridView() {
        // Cleared first so that calling this again does not duplicate menu entries.
        mMenus.clear();
        for (int i = 0; i < grid_icon.length; i++) {
            Menu menu = new Menu();
            menu.icon = grid_icon[i];
            menu.title = grid_text[i];

            // Role 2 only sees a reduced menu
            if (mUser.getRole() == Constants.TYPE_SUPPLIER) {
                // For suppliers, indices 0, 2 and 3 (place, cashier, shop) are skipped via
                // continue, and index 1 gets the supplier report title. Indices 4 and 5 fall
                // through unchanged, leaving report, loan and help.
                switch (i) {
                    case 0:
                    case 2:
                    case 3:
                        continue;
                    case 1:
                        menu.title = R.string.menu_report_s;
                        break;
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

    /**
     * Keeps the banner list and maps each banner to its picture URL. An empty list leaves the
     * pager as it was, but the do-nothing click listener is still attached.
     */
    public void initPager(ArrayList<Banner> list) {

        mBanners = list;

        String[] urlImageList = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            urlImageList[i] = list.get(i).getBanner_pic();
        }

        if (urlImageList.length > 0) {
            autoViewpager.start(getActivity(), urlImageList, mBannerArray, 3000, llIndication,
                R.drawable.icon_indicator_s, R.drawable.icon_indicator_u, list);
        }

        autoViewpager.setMyOnItemClickListener(new MyPagerGalleryView
            .MyOnItemClickListener() {
            @Override
            public void onItemClick(int curIndex) {
            }
        });
    }

    /**
     * Renders mMenus, with each cell showing a title resource and an icon resource.
     */
    class GridAdapter extends BaseQuickAdapter<Menu, BaseViewHolder> {

        public GridAdapter() {
            super(R.layout.grid_cell_home, mMenus);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {

            // Scales the inflated cell with the autolayout utility before the holder is created
            // from it.
            AutoUtils.autoSize(view);
            return super.createBaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, Menu menu) {
            helper.setText(R.id.tv_title, menu.title).setImageResource(R.id.iv_icon, menu.icon);
        }
    }

    /**
     * icon is a drawable resource id and title a string resource id. title also serves as the key
     * for click dispatch.
     */
    class Menu {
        int icon;
        int title;
    }

    /**
     * Confirm sends code 2 and cancel sends code 1. Invitations go to shopInvite and demo messages
     * to updatePurchase. The confirm label also differs for invitations.
     */
    private void showInvitationDialog(String message, int messageId, int type) {
        mDialog = new DoubleDialog(mContext, "", message, R.string.ignore,
            type == MessageInfo.Msg.TYPE_INVITE ? R.string.agree_add : R.string.agree);
        mDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                if (type == MessageInfo.Msg.TYPE_INVITE) {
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
        // Any exception from show is swallowed, so no dialog appears and no request is sent.
        try {
            mDialog.show();
        } catch (Exception e) {

        }
    }

    @OnClick({R.id.tv_city, R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_city:
                // Reruns the one-shot fix; the listener set in initLocation updates tvCity.
                mLocationClient.startLocation();
                break;
            case R.id.iv_right:
                startActivity(new Intent(mContext, MessageActivity.class));
                break;
        }
    }

    private void initLocation() {
        mLocationClient = new AMapLocationClient(getActivity());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度模式
        // With once-location set, each startLocation call delivers a single result to the
        // listener.
        option.setOnceLocation(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null result leaves the label unchanged, and any error code shows the failure
                // text.
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        String city = aMapLocation.getCity();
                        String district = aMapLocation.getDistrict();
                        tvCity.setText(city);

                    } else {
                        tvCity.setText(R.string.location_fail);
                    }
                }
            }
        });
        mLocationClient.startLocation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches model demos for the user's shop. An empty result opens PurchaseActivity. Otherwise
     * the list is cached under cache_loan_list, and PlaceActivity opens with intent_type type_shop
     * to read it.
     */
    public void getShopPurchase() {

        showProgressDialog();

        mLoanLoader.getModelDemos(mUser.getShop_id())
            .subscribe(new Action1<ArrayList<Loan>>() {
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
                    // Only a Fault error shows a toast; other errors just close the progress
                    // dialog.
                    if (throwable instanceof Fault) {
                        Fault fault = (Fault) throwable;
                        ToastUtil.shortShow(fault.getMessage());
                    }
                }
            });
    }

    // Each view starts its own client in initLocation.
    @Override
    public void onDestroyView() {
        // Releases the client created for this view before the superclass tears the view down.
        mLocationClient.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mGetMessageFlag) {
            getUserMessage();
        }
    }

    /**
     * Uses the same guard as onResume, so after one successful load this does nothing until a
     * fetch fails.
     */
    public void refreshMessage() {
        if (!mGetMessageFlag) {
            getUserMessage();
        }
    }

    private void getUserMessage() {
        mMessageLoader.getUserMessage(mUser.id)
            .subscribe(new Action1<MessageInfo>() {
                @Override
                public void call(MessageInfo info) {

                    // Merges invitations, demo messages and push messages in that order, then
                    // sorts the combined list.
                    mMessageList.clear();
                    mMessageList.addAll(info.invite_msg);
                    // Demo messages are handled as purchase requests (type 3)
                    for (MessageInfo.Msg msg : info.demo_message) {
                        // The type is overwritten before merging so the click handler routes these
                        // messages to updatePurchase.
                        msg.type = MessageInfo.Msg.TYPE_DEMO;
                    }
                    mMessageList.addAll(info.demo_message);
                    mMessageList.addAll(info.push_msg);

                    // Newest first
                    Collections.sort(mMessageList, new Comparator<MessageInfo.Msg>() {
                        @Override
                        public int compare(MessageInfo.Msg o1, MessageInfo.Msg o2) {
                            // Comparing o2 to o1 reverses the natural order of create_at.
                            return o2.create_at.compareTo(o1.create_at);
                        }
                    });

                    // Caches the merged and sorted list under message_list.
                    mACache.put("message_list", mMessageList);
                    mMessageAdapter.notifyDataSetChanged();
                    // Set only after the list and the adapter are updated.
                    mGetMessageFlag = true;
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                    mGetMessageFlag = false;
                }
            });
    }

    /**
     * Reports a message as read. Success only closes the progress dialog, and errors go to
     * CommonUtil.httpError.
     */
    private void readMessage(int message_id, String type) {
        showProgressDialog();
        mMessageLoader.readMessage(message_id, type)
            .subscribe(new Action1<String>() {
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
     * type is the dialog code: 2 accepts, 1 ignores. On success the matching message is looked up
     * by id. Only acceptance changes the user's shop, saves the user, and posts REFRESH_SHOP.
     */
    private void shopInvite(final int messageId, final int type) {
        showProgressDialog();
        mMessageLoader.shopInvite(messageId, type)
            .subscribe(new Action1<String>() {
                @Override
                public void call(String str) {
                    dismissProgressDialog();

                    for (MessageInfo.Msg msg : mMessageList) {

                        // Stops at the first message with this id.
                        if (msg.id == messageId) {

                            // Accepted: the user now belongs to the inviting shop
                            if (type == 2) {
                                mUser.shop_id = mShopId;
                                mUser.shop_name = mShopName;
                                mDatabase.updateUser(mUser);

                                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_SHOP));
                            }
                            break;
                        }
                    }

                    // The list itself is not changed here; this only redraws the rows.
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
     * Uses the same codes as shopInvite (2 accept, 1 ignore). On success it only closes the
     * progress dialog.
     */
    private void updatePurchase(final int messageId, final int type) {
        showProgressDialog();
        mMessageLoader.updatePurchase(messageId, type)
            .subscribe(new Action1<String>() {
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

        // The home page shows at most five messages
        @Override
        public int getItemCount() {
            // Caps the rows at five. For example, 8 messages show 5 rows, and 3 messages show all
            // 3.
            return mMessageList.size() <= 5 ? super.getItemCount() : 5;
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageInfo.Msg item) {

            // Uses the same shop_id rule as the click handler, so invitation rows and invitation
            // dialogs match.
            if (item.shop_id > 0) {
                helper.setText(R.id.tv_content,
                    getString(R.string.home_invitation,
                        item.inviter_name + item.inviter_mobile, item.shop_name));

            } else {
                helper.setText(R.id.tv_content, item.message);
            }
        }
    }


}
